/*
 * Keeps a list of live BaseActivity instances in the order they registered, filled and emptied by
 * the activities themselves. It can dump that list to the log between banner lines.
 */
package com.dralanix.xdsplugin.act;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import com.dralanix.xdsplugin.util.LogUtil;

import java.util.ArrayList;

public class BaseApplication extends MultiDexApplication {

    private static final String TAG = BaseApplication.class.getSimpleName() + "_DEBUG";

    private static final String STACK_ADD = "+++++++++++++++++++++++++++++++++++++++++++++++++++++";

    private static final String STACK_RMV = "-----------------------------------------------------";

    /**
     * Allows duplicates; remove drops only the first matching entry and ignores an activity that
     * was never added.
     */
    private final ArrayList<BaseActivity> MyActList = new ArrayList<>();

    public void addActivity(BaseActivity activity) {
        MyActList.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        MyActList.remove(activity);
    }

    public void showMyActStack(boolean addFlag) {

        String flg;
        if (addFlag) {
            flg = STACK_ADD;
        } else {
            flg = STACK_RMV;
        }

        // A '+' banner marks a dump after an addition and a '-' banner marks one after a removal.
        LogUtil.writeLog(TAG, flg);
        for (Activity activity : MyActList) {
            LogUtil.writeLog(TAG, activity.getClass().getName());
        }
        LogUtil.writeLog(TAG, flg);

    }
}
