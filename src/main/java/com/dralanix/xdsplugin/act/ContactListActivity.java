/*
 * Displays up to two stored contact phone numbers in two swipeable rows and lets the user add,
 * change or delete them through a chain of dialogs. A tap first checks that the network is
 * available, then an edit dialog validates the input, a confirm dialog asks again, and a request
 * carrying the cloud token and device identifiers is posted asynchronously. The screen never edits
 * its own list on success: response() copies both contact slots from the reply into the shared car
 * settings, and updateViewForContactList() rebuilds allContactList and both rows from those
 * settings. Click handlers index into that rebuilt list, with row A at index 0 and row B at index
 * 1.
 */
package com.dralanix.xdsplugin.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.AddContactReqBean;
import com.dralanix.xdsplugin.data.xds.CurContactRspBean;
import com.dralanix.xdsplugin.data.xds.MdfContactReqBean;
import com.dralanix.xdsplugin.data.xds.RmvContactReqBean;
import com.dralanix.xdsplugin.dialog.ConfirmContactDialog;
import com.dralanix.xdsplugin.dialog.DelContactDialog;
import com.dralanix.xdsplugin.dialog.EditContactDialog;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.view.SwipeMenuLayout;

import java.util.ArrayList;

/**
 * The activity registers itself as the click listener for the back icon, the add button, both row
 * bodies and both row delete buttons, so every tap is routed through onClick below.
 */
public class ContactListActivity extends BaseActivity {

    /**
     * Prefix for every log line this screen writes.
     */
    private static final String TAG = ContactListActivity.class.getSimpleName() + "_DEBUG";

    private ViewGroup lay_bg_no_contact;
    private TextView tv_add_contact;
    private SwipeMenuLayout sml_contact_a;
    private TextView tv_contact_name_a;
    private TextView tv_contact_phone_a;
    private SwipeMenuLayout sml_contact_b;
    private TextView tv_contact_name_b;
    private TextView tv_contact_phone_b;

    /**
     * Rebuilt only by updateViewForContactList from the shared settings, so it never holds more
     * than two entries and never holds null or empty strings.
     */
    private final ArrayList<String> allContactList = new ArrayList<>();

    /**
     * One field per dialog kind; each show method dismisses and replaces its previous instance, so
     * at most one dialog of each kind is open at a time.
     */
    private EditContactDialog addContactDialog;
    private EditContactDialog mdfContactDialog;
    private ConfirmContactDialog confirmContactDialog;
    private DelContactDialog  delContactDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there looks up
        // views in this layout.
        setContentView(R.layout.activity_contact_list);

        initView();
    }

    private void initView() {
        TextView tlt_2_tv_title = findViewById(R.id.tlt_2_tv_title);
        tlt_2_tv_title.setText(getResStr(R.string.emg_contact));

        findViewById(R.id.tlt_2_ima_left).setOnClickListener(this);

        tv_add_contact = (TextView) findViewById(R.id.tv_add_contact);
        tv_add_contact.setOnClickListener(this);

        sml_contact_a = (SwipeMenuLayout) findViewById(R.id.sml_contact_a);
        sml_contact_a.findViewById(R.id.lay_contact_item_a).setOnClickListener(this);
        tv_contact_name_a = sml_contact_a.findViewById(R.id.tv_contact_name_a);
        tv_contact_phone_a = sml_contact_a.findViewById(R.id.tv_contact_phone_a);
        sml_contact_a.findViewById(R.id.btnDeleteA).setOnClickListener(this);

        sml_contact_b = (SwipeMenuLayout) findViewById(R.id.sml_contact_b);
        sml_contact_b.findViewById(R.id.lay_contact_item_b).setOnClickListener(this);
        tv_contact_name_b = sml_contact_b.findViewById(R.id.tv_contact_name_b);
        tv_contact_phone_b = sml_contact_b.findViewById(R.id.tv_contact_phone_b);
        sml_contact_b.findViewById(R.id.btnDeleteB).setOnClickListener(this);

        lay_bg_no_contact = (ViewGroup) findViewById(R.id.lay_bg_no_contact);

        // Draws the initial state from whatever contacts are already stored in the shared
        // settings, before any request is made.
        updateViewForContactList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {

            this.finish();

        } else if (v.getId() == R.id.tv_add_contact) {

            // With two contacts the tap does nothing and shows no message; the dimmed 0.6 alpha
            // set in updateViewForContactList is the only visual hint.
            if (allContactList.size() < 2) { // 仅列表不满2位时允许添加联系人
                if (ConstData.get().getLocalState().isNetAvailable()) {
                    showAddContactDialog();
                } else {
                    showLimitHwShortToast(getResStr(R.string.net_exp_cannot_operate));
                }
            }

        } else if (v.getId() == R.id.btnDeleteA) {

            // Closes the swiped-open menu so the row is back in its resting position behind the
            // dialog.
            sml_contact_a.quickClose();

            if (ConstData.get().getLocalState().isNetAvailable()) {
                // If row A is tapped while the list is empty, get(0) throws; the exception is
                // caught and only logged, so no dialog appears.
                try {
                    showDeleteContactDialog(allContactList.get(0));
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            } else {
                showLimitHwShortToast(getResStr(R.string.net_exp_cannot_operate));
            }

        } else if (v.getId() == R.id.btnDeleteB) {

            sml_contact_b.quickClose();

            if (ConstData.get().getLocalState().isNetAvailable()) {
                try {
                    // Index 1 exists only when both slots are filled; with a single contact the
                    // throw is caught and logged.
                    showDeleteContactDialog(allContactList.get(1));
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            } else {
                showLimitHwShortToast(getResStr(R.string.net_exp_cannot_operate));
            }

        } else if (v.getId() == R.id.lay_contact_item_a) {

            if (ConstData.get().getLocalState().isNetAvailable()) {
                try {
                    showMdfContactDialog(allContactList.get(0));
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            } else {
                showLimitHwShortToast(getResStr(R.string.net_exp_cannot_operate));
            }

        } else if (v.getId() == R.id.lay_contact_item_b) {

            if (ConstData.get().getLocalState().isNetAvailable()) {
                try {
                    showMdfContactDialog(allContactList.get(1));
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            } else {
                showLimitHwShortToast(getResStr(R.string.net_exp_cannot_operate));
            }
        }
    }

    /**
     * The contact is captured by the listener, so the number sent for removal is the one the row
     * showed when tapped, even if the list is rebuilt while the dialog is open.
     */
    private void showDeleteContactDialog(final String contact) {
        if (delContactDialog != null) {
            delContactDialog.dismiss();
            delContactDialog = null;
        }

        delContactDialog = new DelContactDialog(this);
        delContactDialog.setContactDesc(contact);
        delContactDialog.setListener(new DelContactDialog.Listener() {
            public void cancel() {
                // do nothing now
            }

            public void del() {
                // Deleting goes straight to the request without a further confirm dialog, unlike
                // add and modify.
                sendReqForRemoveContact(contact);
            }
        });
        delContactDialog.show();
    }

    private void showAddContactDialog() {
        if (addContactDialog != null) {
            addContactDialog.dismiss();
            addContactDialog = null;
        }

        // Returning false from confirm shows a toast and leaves the input unaccepted; true hands
        // off to the confirm dialog.
        addContactDialog = new EditContactDialog(this);
        addContactDialog.setListener(new EditContactDialog.EditEmgContactListener() {
            public void cancel() {
                // do nothing now
            }

            public boolean confirm(String etContact) {
                // Spaces are stripped only for this emptiness test, so a string of only spaces
                // counts as empty.
                if (etContact.replace(" ", "").isEmpty()) {
                    showLimitHwShortToast(getResStr(R.string.phone_cannot_empty));
                    return false;
                }

                // The length test uses the raw input, spaces included; for example "1380000000"
                // (10 characters) fails here before the format check runs.
                if (etContact.length() != 11) {
                    showLimitHwShortToast(getResStr(R.string.phone_less_than_11));
                    return false;
                }

                // Format validity is decided by StringUtil.isChinaCellphoneLegal; this screen only
                // reacts to its boolean.
                if (!StringUtil.isChinaCellphoneLegal(etContact)) {
                    showLimitHwShortToast(getResStr(R.string.phone_not_available));
                    return false;
                }

                // An exact string match against either stored contact rejects the number, so the
                // same phone cannot occupy both slots.
                for (String contact : allContactList) {
                    if (contact.equals(etContact)) {
                        showLimitHwShortToast(getResStr(R.string.phone_exist_when_add));
                        return false;
                    }
                }

                // For an add the third argument is unused, because the confirm dialog is given
                // contactStr when isAdd is true.
                showConfirmContactDialog(true, etContact, null);

                return true;
            }
        });
        addContactDialog.show();
    }

    /**
     * contactStr is the stored number of the tapped row, captured so the modify request can name
     * which contact to replace.
     */
    private void showMdfContactDialog(final String contactStr) {
        if (mdfContactDialog != null) {
            mdfContactDialog.dismiss();
            mdfContactDialog = null;
        }

        mdfContactDialog = new EditContactDialog(this);
        mdfContactDialog.setListener(new EditContactDialog.EditEmgContactListener() {
            public void cancel() {
                // do nothing now
            }

            public boolean confirm(String contactStrMdf) {
                if (contactStrMdf.replace(" ", "").isEmpty()) {
                    showLimitHwShortToast(getResStr(R.string.phone_cannot_empty));
                    return false;
                }

                if (contactStrMdf.length() != 11) {
                    showLimitHwShortToast(getResStr(R.string.phone_less_than_11));
                    return false;
                }

                if (!StringUtil.isChinaCellphoneLegal(contactStrMdf)) {
                    showLimitHwShortToast(getResStr(R.string.phone_not_available));
                    return false;
                }

                // The original number is still in allContactList, so entering it unchanged matches
                // here and is rejected with the modify duplicate message.
                for (String contact : allContactList) {
                    if (contact.equals(contactStrMdf)) {
                        showLimitHwShortToast(getResStr(R.string.phone_exist_when_mdf));
                        return false;
                    }
                }

                // Passes both the old number and the edited one; the confirm dialog shows the
                // edited one and the request uses both.
                showConfirmContactDialog(false, contactStr, contactStrMdf);

                return true;
            }
        });
        // Prefills the dialog with the current number before it is shown.
        mdfContactDialog.setContact(contactStr);
        mdfContactDialog.show();
    }

    /**
     * isAdd selects both what the dialog displays and which request is sent on confirm, so the two
     * flows share this one dialog.
     */
    private void showConfirmContactDialog(final boolean isAdd, final String contactStr, final String contactStrMdf) {
        if (confirmContactDialog != null) {
            confirmContactDialog.dismiss();
            confirmContactDialog = null;
        }

        confirmContactDialog = new ConfirmContactDialog(this);
        confirmContactDialog.setListener(new ConfirmContactDialog.Listener() {
            public void cancel() {
                // do nothing now
            }

            // For an add the number comes from the dialog's phone argument; for a modify the
            // captured old and new strings are used and phone is ignored.
            public void confirm(String phone) {
                if (isAdd) { // 新增联系人确认
                    sendReqForAddNewContact(phone);
                } else { // 编辑联系人确认
                    sendReqForMdfContact(contactStr, contactStrMdf);
                }
            }
        });
        // Worked case: modifying 13800000000 to 13900000000 displays 13900000000, while adding
        // 13700000000 displays 13700000000.
        confirmContactDialog.setContact(isAdd, (!isAdd) ? contactStrMdf : contactStr);
        confirmContactDialog.show();
    }

    /**
     * Handles failed replies by request kind; the stored contacts and the list are left untouched,
     * so the rows keep showing the last known state.
     */
    public void error(FailureBean bean) {
        switch (bean.getPathsEnum()) {
            case xdsAddContact:
                LogUtil.writeLog(TAG, "received xdsAddContact rsp error." + "(" + bean.toString() + ")");
                showHwShortToast(getResStr(R.string.phone_add_no_net));
                break;
            case xdsModifyContact:
                LogUtil.writeLog(TAG, "received xdsModifyContact rsp error." + "(" + bean.toString() + ")");
                showHwShortToast(getResStr(R.string.phone_mdf_no_net));
                break;
            case xdsRemoveContact:
                LogUtil.writeLog(TAG, "received xdsRemoveContact rsp error." + "(" + bean.toString() + ")");
                showHwShortToast(getResStr(R.string.phone_del_no_net));
                // 刷新界面
                sml_contact_a.quickClose();
                sml_contact_b.quickClose();
                break;
            default:
                LogUtil.writeLog(TAG, "received unknown rsp error." + "(" + bean.toString() + ")");
                break;
        }
    }

    /**
     * Each handled kind reads a CurContactRspBean holding the full current pair, so add, modify
     * and remove all finish the same way: overwrite both slots, then redraw.
     */
    public void response(SuccessBean bean) {
        switch (bean.getPathsEnum()) {
            case xdsAddContact:
                LogUtil.writeLog(TAG, "received xdsAddContact rsp." + "(" + bean.toString() + ")");

                // The cast assumes the data bean for these request kinds is a CurContactRspBean;
                // any other type would throw here.
                CurContactRspBean rsp1 = (CurContactRspBean) bean.getDataBean();
                // Both slots are overwritten even when only one changed, so an empty second slot
                // in the reply clears the second row after redraw.
                ConstData.get().getCarSettingData().setContactFirst(rsp1.getContactFirst());
                ConstData.get().getCarSettingData().setContactSecond(rsp1.getContactSecond());

                updateViewForContactList();
                break;
            case xdsModifyContact:
                LogUtil.writeLog(TAG, "received xdsModifyContact rsp." + "(" + bean.toString() + ")");

                CurContactRspBean rsp2 = (CurContactRspBean) bean.getDataBean();
                ConstData.get().getCarSettingData().setContactFirst(rsp2.getContactFirst());
                ConstData.get().getCarSettingData().setContactSecond(rsp2.getContactSecond());

                updateViewForContactList();
                break;
            case xdsRemoveContact:
                LogUtil.writeLog(TAG, "received xdsRemoveContact rsp." + "(" + bean.toString() + ")");

                CurContactRspBean rsp3 = (CurContactRspBean) bean.getDataBean();
                ConstData.get().getCarSettingData().setContactFirst(rsp3.getContactFirst());
                ConstData.get().getCarSettingData().setContactSecond(rsp3.getContactSecond());

                updateViewForContactList();
                break;
            default:
                LogUtil.writeLog(TAG, "received unknown rsp." + "(" + bean.toString() + ")");
                break;
        }
    }

    /**
     * All three senders share one pattern: without a usable token no request is built and the user
     * is told to try later.
     */
    private void sendReqForAddNewContact(String addingContact) {
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {

            AddContactReqBean req = new AddContactReqBean();
            req.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            // The request carries two device identifiers, the serial number and the device id,
            // both taken from the shared device data.
            req.setDeviceId(ConstData.get().getDevice().getSn());
            req.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            req.setContact(addingContact);

            // The request is only posted here; the outcome arrives later through response() or
            // error(), which update the screen.
            getUrl().postAsyncOrJson(req);
        } else {
            LogUtil.writeLog(TAG, "try req addContact while token not available.");
            showHwShortToast(getResStr(R.string.net_exp_try_later));
        }
    }

    private void sendReqForMdfContact(String oldContact, String newContact) {
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {

            MdfContactReqBean req = new MdfContactReqBean();
            req.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            req.setDeviceId(ConstData.get().getDevice().getSn());
            req.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            req.setContact(oldContact);
            req.setNewContact(newContact);

            getUrl().postAsyncOrJson(req);
        } else {
            LogUtil.writeLog(TAG, "try req mdfContact while token not available.");
            showHwShortToast(getResStr(R.string.net_exp_try_later));
        }
    }

    private void sendReqForRemoveContact(String removingContact) {
        if (ConstData.get().getXdsCloudData().isXdsTokenAvailable()) {

            RmvContactReqBean req = new RmvContactReqBean();
            req.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            req.setDeviceId(ConstData.get().getDevice().getSn());
            req.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            req.setContact(removingContact);

            getUrl().postAsyncOrJson(req);
        } else {
            LogUtil.writeLog(TAG, "try req removeContact while token not available.");
            showHwShortToast(getResStr(R.string.net_exp_try_later));
        }
    }

    /**
     * Rebuilds the list from the settings and then sets visibility, text and add-button alpha for
     * exactly the number of contacts found.
     */
    private void updateViewForContactList() {
        // Clearing first keeps stale entries from surviving when a slot has been emptied by the
        // latest reply.
        allContactList.clear();

        String contactFirst = ConstData.get().getCarSettingData().getContactFirst();
        String contactSecond = ConstData.get().getCarSettingData().getContactSecond();
        // Null and empty slots are skipped, so a stored second contact with an empty first slot
        // lands at index 0 and is shown in row A.
        if (contactFirst != null && !contactFirst.isEmpty()) {
            allContactList.add(contactFirst);
        }
        if (contactSecond != null && !contactSecond.isEmpty()) {
            allContactList.add(contactSecond);
        }

        int listSize = allContactList.size();
        // Only two slots are read, so the size never exceeds two; the cap keeps the switch to its
        // three cases.
        if (listSize > 2) listSize = 2;
        // Every case calls quickClose on both rows, so no delete menu stays swiped open after a
        // redraw.
        switch (listSize) {
            case 0:
                lay_bg_no_contact.setVisibility(View.VISIBLE); // 显示无联系人背景

                // Hidden rows also get empty text, so nothing from a removed contact remains in
                // the views.
                tv_contact_name_a.setText("");
                tv_contact_phone_a.setText("");
                sml_contact_a.quickClose();
                sml_contact_a.setVisibility(View.GONE); // 隐藏A条目

                tv_contact_name_b.setText("");
                tv_contact_phone_b.setText("");
                sml_contact_b.quickClose();
                sml_contact_b.setVisibility(View.GONE); // 隐藏B条目

                tv_add_contact.setAlpha(1.0F); // 可以添加
                break;
            case 1:
                lay_bg_no_contact.setVisibility(View.GONE);

                tv_contact_name_a.setText(getResStr(R.string.contact1));
                // The number is shown masked through StringUtil.getTelephoneMask, while the list
                // keeps the full number for requests and duplicate checks.
                tv_contact_phone_a.setText(StringUtil.getTelephoneMask(allContactList.get(0)));
                sml_contact_a.quickClose();
                sml_contact_a.setVisibility(View.VISIBLE); // 显示A条目

                tv_contact_name_b.setText("");
                tv_contact_phone_b.setText("");
                sml_contact_b.quickClose();
                sml_contact_b.setVisibility(View.GONE); // 隐藏B条目

                tv_add_contact.setAlpha(1.0F); // 可以添加
                break;
            case 2:
            default:
                lay_bg_no_contact.setVisibility(View.GONE);

                sml_contact_a.setVisibility(View.VISIBLE); // 显示A条目
                tv_contact_name_a.setText(getResStr(R.string.contact1));
                tv_contact_phone_a.setText(StringUtil.getTelephoneMask(allContactList.get(0)));
                sml_contact_a.quickClose();

                tv_contact_name_b.setText(getResStr(R.string.contact2));
                tv_contact_phone_b.setText(StringUtil.getTelephoneMask(allContactList.get(1)));
                sml_contact_b.quickClose();
                sml_contact_b.setVisibility(View.VISIBLE); // 显示B条目

                // Dimming signals that the list is full; the click on tv_add_contact is still
                // delivered but ignored by the size check in onClick.
                tv_add_contact.setAlpha(0.6F); // 不可以添加
                break;
        }
    }
}
