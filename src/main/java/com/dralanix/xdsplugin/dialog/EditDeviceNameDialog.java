/*
 * Bottom-anchored, full-width dialog for editing a device name and passing the accepted text to an
 * EditDeviceNameListener. A TextWatcher recounts the name after every change. When the weighted
 * count goes past MAX_CHAR_LIMIT, it turns the hint and its underline to the error color, and it
 * trims the tail once the count is more than two over. Tapping confirm runs the checks again in a
 * fixed order and only calls confirm and dismisses when all of them pass; cancel always notifies
 * and dismisses. The views are bound in the constructor, so setDeviceName and setListener can be
 * called at any time after construction.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;

public class EditDeviceNameDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = EditDeviceNameDialog.class.getSimpleName() + "_DEBUG";
    //用于显示提示信息的文字
    private TextView tv_hint;
    //提示信息下方的横线；仅在提示信息发生变化时，才更换为对应的颜色
    private View v_line_hint;
    //设备名称输入框
    private EditText et_device_name;
    //设置错误提示的颜色
    private final int COLOR_HINT_ERR = Color.parseColor("#FFFF0000");
    //所有字符总和上限
    private final int MAX_CHAR_LIMIT = 40;

    /**
     * The content view is set before the window is adjusted and before initView, because
     * findViewById only finds the views once the layout is inflated.
     */
    public EditDeviceNameDialog(Context context) {
        super(context, R.style.MyDialogInfoDayNight);
        setContentView(R.layout.dialog_edit_device_name);
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // The window spans the full width and sits at the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        tv_hint = findViewById(R.id.tv_hint);
        v_line_hint = findViewById(R.id.v_line_hint);
        // The underline starts in the neutral line color, and the hint text keeps the layout's own
        // color until the first edit.
        int defColor = getContext().getColor(R.color.dn_line);
        v_line_hint.setBackgroundColor(defColor);

        et_device_name = findViewById(R.id.et_device_name);
        // Only afterTextChanged does any work. It runs after every edit, including programmatic
        // setText calls from setDeviceName and from the trim below.
        et_device_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    final String inputText = s.toString();
                    final int len = inputText.length();
                    //检查字符长度（英文算一个字符，中文算2个字符）
                    final int defColor = getContext().getColor(R.color.dn_text);
                    // The weighted count comes from chkMixedDeviceNameCount, so 20 wide characters
                    // already reach the limit of 40.
                    int mixedLen = chkMixedDeviceNameCount(inputText);
                    if (mixedLen > MAX_CHAR_LIMIT) {
                        tv_hint.setTextColor(COLOR_HINT_ERR);
                        v_line_hint.setBackgroundColor(COLOR_HINT_ERR);
                        tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_char_len_over_limit));
                        //超出上限过多时移除最后一个字符，并将光标置于末尾
                        if (mixedLen > (MAX_CHAR_LIMIT + 2)) {
                            // This setText re-enters afterTextChanged with the shorter text, so
                            // characters are removed one at a time until the count is at most 42.
                            // Each step removes 1 or 2, so a pasted name counting 46 ends at 41 or
                            // 42; it stays flagged, and confirm will still reject it.
                            et_device_name.setText(inputText.substring(0, len - 1));
                            // len - 1 is the new text length, so the cursor lands at the end.
                            et_device_name.setSelection(len - 1);
                        }
                    } else {
                        tv_hint.setTextColor(defColor);
                        v_line_hint.setBackgroundColor(defColor);
                        tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_edit_dev_name_warning));
                    }
                } catch (Exception e) {
                    // Any exception in the count or the view updates is only logged, and the text
                    // stays as typed.
                    LogUtil.writeLog(TAG, e.toString());
                }
            }
        });
    }

    /**
     * 计算字符总和，英文算一个字符，中文算2个字符
     *
     * @param chkTxt 需要检查的文本
     * @return 以中英文的多字节形式统计（中文占2英文占1）字符数量总和
     */
    private int chkMixedDeviceNameCount(String chkTxt) {
        // Null or empty text counts as 0.
        int mixedLen = 0;
        if (chkTxt != null && !chkTxt.isEmpty()) {
            //先按每个字符占2计算，再减去ASCII字符数
            mixedLen = chkTxt.length() * 2;
            // Example: for "ab中", 3 × 2 = 6, and if StringUtil.calcAsciiCharactersCount counts the
            // two ASCII letters, the result is 4. Length is measured in UTF-16 units, so a
            // character outside the BMP starts at 4.
            mixedLen -= StringUtil.calcAsciiCharactersCount(chkTxt);
        }
        return mixedLen;
    }

    @Override
    public void onClick(View v) {
        // Cancel notifies the listener before dismissing and ignores the text entirely.
        if (v.getId() == R.id.tv_cancel) {
            if (mListener != null) {
                mListener.cancel();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            // Each failed check below shows its own error hint and returns before the listener or
            // dismiss run, so the dialog stays open for correction.
            String deviceName = et_device_name.getText().toString();
            //检查设备名称内容是否合法？
            if ("".equals(deviceName)) {
                tv_hint.setTextColor(COLOR_HINT_ERR);
                v_line_hint.setBackgroundColor(COLOR_HINT_ERR);
                tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_dev_name_empty));
                return;
            } else {
                //有输入内容 但内容全是空格
                if (deviceName.length() > 0 && deviceName.trim().isEmpty()) {
                    tv_hint.setTextColor(COLOR_HINT_ERR);
                    v_line_hint.setBackgroundColor(COLOR_HINT_ERR);
                    tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_dev_name_is_all_space));
                    return;
                } else {
                    //开头或结尾空格
                    if (deviceName.startsWith(" ") || deviceName.endsWith(" ")) {
                        tv_hint.setTextColor(COLOR_HINT_ERR);
                        v_line_hint.setBackgroundColor(COLOR_HINT_ERR);
                        tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_dev_name_start_or_end_with_space));
                        return;
                    } else {
                        //检测不允许的特殊字符
                        if (!StringUtil.isNumEngChsOrEmpty(deviceName.replace(" ", ""))) {
                            tv_hint.setTextColor(COLOR_HINT_ERR);
                            v_line_hint.setBackgroundColor(COLOR_HINT_ERR);
                            tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_devi_name_contain_special_char));
                            return;
                        } else {
                            //二次检查字符长度（英文算一个字符，中文算2个字符）
                            int len = chkMixedDeviceNameCount(deviceName);
                            if (len > MAX_CHAR_LIMIT) {
                                tv_hint.setTextColor(COLOR_HINT_ERR);
                                v_line_hint.setBackgroundColor(COLOR_HINT_ERR);
                                tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_char_len_over_limit));
                                return;
                            } else {
                                // On success the hint is reset before the listener runs.
                                int defColor = getContext().getColor(R.color.dn_line);
                                tv_hint.setTextColor(defColor);
                                v_line_hint.setBackgroundColor(defColor);
                                tv_hint.setText(XdsApplication.get().getResStr(R.string.hint_edit_dev_name_warning));
                            }
                        }
                    }
                }
            }
            // With no listener, the name goes nowhere but the dialog still closes.
            if (mListener != null) {
                mListener.confirm(deviceName);
            }
            dismiss();
        }
    }

    /**
     * Null or empty input keeps the current text. setText fires the watcher, so a preset name over
     * the limit is flagged or trimmed at once.
     */
    public void setDeviceName(String name) {
        if (name != null && !name.isEmpty()) {
            et_device_name.setText(name);
        }
    }

    public void setListener(EditDeviceNameListener listener) {
        this.mListener = listener;
    }

    /**
     * Null until setListener is called; every callback site checks it.
     */
    private EditDeviceNameListener mListener;

    /**
     * confirm receives the untrimmed text, and only after every check has passed.
     */
    public interface EditDeviceNameListener {
        void cancel();

        void confirm(String deviceName);
    }
}
