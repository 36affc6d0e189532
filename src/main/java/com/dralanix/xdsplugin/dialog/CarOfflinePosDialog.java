/*
 * Shows a dialog at the bottom of the screen saying the car is offline, with its last known date
 * and location, plus cancel and confirm buttons. After construction, callers fill the message
 * through setCarOfflinePosDesc, which puts the two values into a format string resource. Until
 * then the text view shows the layout's own text. Each button calls the matching NavigateListener
 * method, if one is set, and then dismisses.
 */
package com.dralanix.xdsplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * @描述 车机离线显示车辆最近位置提醒
 */
public class CarOfflinePosDialog extends Dialog implements View.OnClickListener {

    /**
     * Log tag made of the simple class name plus "_DEBUG".
     */
    private static final String TAG = CarOfflinePosDialog.class.getSimpleName() + "_DEBUG";

    private NavigateListener mListener;
    private TextView tv_car_offline_pos_desc;

    public CarOfflinePosDialog(Context context) {
        super(context, R.style.MyDialogInfoDay);
        setContentView(R.layout.dialog_car_offline_pos);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initUI();
    }

    //初始化UI
    private void initUI(){
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        tv_car_offline_pos_desc = findViewById(R.id.tv_car_offline_pos_desc);
    }

    /**
     * 设置车辆最近位置描述
     * @param date  上次定位日期
     * @param location    上次定位附近位置
     */
    public void setCarOfflinePosDesc(String date,String location){
        // Any exception, such as a format resource whose placeholders don't accept two strings, is
        // logged and the previous text stays.
        try{
            // A null or empty date becomes the default date string resource, and a null or empty
            // location becomes "--". For example, (null, "") formats the default date with "--".
            if(date == null || date.isEmpty()){
                date = XdsApplication.get().getResStr(R.string.car_last_pos_date_dft);
            }
            if(location == null || location.isEmpty()){
                location = "--";
            }
            String text = String.format(XdsApplication.get().getResStr(R.string.fmt_car_offline_detail_desc),date,location);
            tv_car_offline_pos_desc.setText(text);
        }catch (Exception e){
            LogUtil.writeLog(TAG,e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and confirm each call the optional listener first and then dismiss.
        if(v.getId() == R.id.tv_cancel){
            if (mListener != null) {
                mListener.cancel();
            }
            dismiss();

        } else if(v.getId() == R.id.tv_confirm){
            if (mListener != null) {
                mListener.confirm();
            }
            dismiss();
        }
    }

    public void setListener(NavigateListener mListener) {
        this.mListener = mListener;
    }

    public interface NavigateListener {

        void cancel();

        void confirm();
    }
}
