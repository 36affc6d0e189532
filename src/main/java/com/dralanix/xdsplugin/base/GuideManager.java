/*
 * Shows three highlight guides one after another over an activity's screen. startInitForGuide()
 * sets step 0 and calls startShowGuide(), which scrolls toward that step's target view and shows
 * its guide 100 ms later. Each guide's onDismiss calls startShowGuide() again, so guideNext moves
 * 0, 1, 2, then -1, after which calls return at once. A ScrollView touch listener consumes touches
 * for 1.5 s after each dismissal.
 */
package com.dralanix.xdsplugin.base;

import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;

import com.binioter.guideview.Component;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.view.Guide1View;
import com.dralanix.xdsplugin.view.Guide2View;
import com.dralanix.xdsplugin.view.Guide3View;

import java.lang.ref.WeakReference;

public class GuideManager {
    private static final String TAG = GuideManager.class.getSimpleName() + "_DEBUG";

    /**
     * Held weakly so this manager does not keep a finished activity alive.
     */
    private final WeakReference<BaseActivity> activity;
    private final ScrollView mScrollView;
    private final View guide1Base;
    private final View guide2Base;
    private final View guide3Base;
    /**
     * Index of the next guide: 0, 1, 2, then -1 after the last one has been scheduled.
     */
    private int guideNext = 0;
    /**
     * Time of the last dismissal in milliseconds, compared against by the ScrollView touch
     * listener.
     */
    private long lastUiGuideDismissTime;

    public GuideManager(BaseActivity activity, ScrollView scrollView, View guide1Base, View guide2Base, View guide3Base) {
        this.activity = new WeakReference<>(activity);
        this.mScrollView = scrollView;
        this.guide1Base = guide1Base;
        this.guide2Base = guide2Base;
        this.guide3Base = guide3Base;

        lastUiGuideDismissTime = 0;
        if (mScrollView != null) {
            // Swallow touches shortly after a guide was dismissed
            mScrollView.setOnTouchListener((view, motionEvent) ->
                    (System.currentTimeMillis() - lastUiGuideDismissTime < 1500));
            // Also set at construction, so touches are blocked for the first 1.5 s after the
            // manager is created.
            lastUiGuideDismissTime = System.currentTimeMillis();
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    public void startInitForGuide() {
        guideNext = 0;
        startShowGuide();
    }

    private void startShowGuide() {
        if (guideNext < 0) return;
        try {
            LogUtil.writeLog(TAG, "try show next userGuard.(" + guideNext + ")");
            if (guideNext == 0) {
                Guide1View view = new Guide1View();
                if (mScrollView != null) {
                    // Targets the base view's y plus the guide view's height. Steps 1 and 2 also
                    // add half the screen height.
                    int scrollY = (int) guide1Base.getY() + view.heightPix;
                    mScrollView.scrollTo((int) guide1Base.getX(), scrollY);
                }
                // guideNext advances only when this delayed runnable runs, so calling
                // startShowGuide() again within those 100 ms repeats the same step.
                new Handler(activity.get().getMainLooper()).postDelayed(() -> {
                    showNextGuide(guide1Base, view);
                    guideNext = 1;
                }, 100L);
            } else if (guideNext == 1) {
                Guide2View view = new Guide2View();
                if (mScrollView != null) {
                    int scrollY = (int) guide2Base.getY() + view.heightPix + ConstData.get().getLocalState().getScreenHeightPix() / 2;
                    mScrollView.scrollTo((int) guide2Base.getX(), scrollY);
                }
                new Handler(activity.get().getMainLooper()).postDelayed(() -> {
                    showNextGuide(guide2Base, view);
                    guideNext = 2;
                }, 100L);
            } else if (guideNext == 2) {
                Guide3View view = new Guide3View();
                if (mScrollView != null) {
                    int scrollY = (int) guide3Base.getY() + view.heightPix + ConstData.get().getLocalState().getScreenHeightPix() / 2;
                    mScrollView.scrollTo((int) guide3Base.getX(), scrollY);
                }
                new Handler(activity.get().getMainLooper()).postDelayed(() -> {
                    showNextGuide(guide3Base, view);
                    // -1 makes the next call, coming from this guide's dismissal, return at the
                    // first check.
                    guideNext = -1;
                }, 100L);
            } else {
                lastUiGuideDismissTime = 0;
                mScrollView.setOnTouchListener(null);
                LogUtil.writeLog(TAG, "all userGuard show end.(" + guideNext + ")");
            }
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, ex.toString());
        }
        LogUtil.writeLog(TAG, "checked userGuard end.");
    }

    private void showNextGuide(View view, Component component) {
        if (view == null || component == null)
            return;

        try {
            // Returns without showing when the activity is finishing or destroyed. No onDismiss
            // then fires, so the sequence stops at this step.
            if (activity.get().isFinishing() || activity.get().isDestroyed())
                return;

            GuideBuilder builder = new GuideBuilder();
            // Auto-dismiss is enabled, and dismissal reaches onDismiss below, which chains to the
            // next step.
            builder.setTargetView(view)
                    .setAlpha(0)
                    .setHighTargetCorner(5)
                    .setHighTargetPadding(1)
                    .setAutoDismiss(true);
            builder.addComponent(component);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    LogUtil.writeLog(TAG, "userGuard shown.(" + guideNext + ")");
                }

                @Override
                public void onDismiss() {
                    LogUtil.writeLog(TAG, "userGuard dismissed.(" + guideNext + ")");
                    // Stamped before the next step starts, so the touch listener blocks input for
                    // the following 1.5 s.
                    lastUiGuideDismissTime = System.currentTimeMillis();
                    startShowGuide();
                }
            });
            if (activity.get() != null) {
                Guide guide = builder.createGuide();
                guide.show(activity.get());
            }
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, ex.toString());
        }
    }
}
