/*
 * Tests three things on the main page: the survey offer, answering the survey, and the first-start
 * user guide. The plug-in is driven through StartExample's static helpers, and outcomes are read
 * from HostStandIn. The offer depends on the registration time the host reports and on the last
 * tip-popup time that XdsSharedData keeps per serial, so tests set these before a start. Survey
 * screens are built directly from the intents the main page records. The guide is found as an
 * overlay child of the decor view. Timing matters: start runs the clock 6000 ms, and userGuide
 * waits in real time for the touch block to end.
 */
package com.dralanix.xdsplugin.act;

import static com.dralanix.xdsplugin.start.StartExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralanix.xdsplugin.MainActivity;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.huawei.smarthome.host.HostStandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyGuideTest {
    /**
     * Milliseconds per day, used to move registration and tip times; for example, 10 * DAY =
     * 864,000,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads only the tv_content child of the plug-in's toast layout; null when no toast has
        // been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    private static PopupWindow tipPopup() {
        // Only a popup that is still showing counts, so a tip closed by one of its buttons reads
        // as null.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** Starts the page (agreeing privacy on the first start) and runs past the survey check. */
    private static MainActivity start(ActivityController<MainActivity> c) {
        // Privacy is agreed only when its dialog is up, which happens on the first start.
        // runFor(6000) then runs the clock past the survey check and its host requests.
        if (privacyDialog() != null) agreePrivacy();
        runFor(6000);
        return c.get();
    }

    /** The survey icon and the tip popup (at most once in seven days) in the batch window, owner only. */
    @Test
    public void surveyOffer() throws Exception {
        startCloud();
        // Registered 10 days ago: outside the window 30-60 days of batch 1.
        ActivityController<MainActivity> c = launch();
        // The registration time is set after launch but before start runs the check, so this page
        // reads the shifted value.
        HostStandIn.get().registerTimeMillis = System.currentTimeMillis() - 10 * DAY;
        MainActivity m = start(c);
        // Outside the window the interval questions are asked for, but the questionnaire itself is
        // never fetched.
        assertNotNull(HostStandIn.get().lastRequest("getNpsIntervalQuestions"));
        assertNull(HostStandIn.get().lastRequest("getNpsQuestionnaireQuestions"));
        assertEquals(View.GONE, m.findViewById(R.id.iv_nps).getVisibility());
        assertNull(tipPopup());
        close(c);

        // 40 days (the host's default): icon and popup; "later" closes it.
        c = launch();
        m = start(c);
        assertNotNull(HostStandIn.get().lastRequest("getNpsQuestionnaireQuestions"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_nps).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_nps_point).getVisibility());
        PopupWindow pop = tipPopup();
        assertNotNull(pop);
        // Later closes the popup without starting any screen. The tip time it leaves behind is why
        // the next start shows the icon alone.
        pop.getContentView().findViewById(R.id.tv_tryLater).performClick();
        assertNull(tipPopup());
        assertNull(shadowOf(m).getNextStartedActivity());
        close(c);

        // Next start: the icon without the popup.
        c = launch();
        m = start(c);
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_nps).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.iv_nps_point).getVisibility());
        assertNull(tipPopup());
        close(c);

        // Eight days later the popup is back; "now" opens the survey.
        XdsSharedData.get().updateNpsTipShownTimeMillis(System.currentTimeMillis() - 8 * DAY, "XDS-SN-0001");
        c = launch();
        m = start(c);
        // Soon closes the popup and starts NpsPrepareActivity.
        tipPopup().getContentView().findViewById(R.id.tv_trySoon).performClick();
        assertNull(tipPopup());
        assertEquals(NpsPrepareActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        close(c);

        // A shared (family) user is never offered the survey.
        c = launch("role", "family");
        m = start(c);
        // For a family user the registration time is never requested, so the check ends before any
        // date comparison.
        assertNull(HostStandIn.get().lastRequest("getHiLinkDeviceRegisterTime"));
        assertEquals(View.GONE, m.findViewById(R.id.iv_nps).getVisibility());
        close(c);
    }

    /** Answers the four questions of the host's questionnaire; returns the toast after the last. */
    private static String answerAll(NpsStartActivity s) {
        ((RatingBar) s.findViewById(R.id.rb_ratingScore)).setRating(4);
        // The answers follow the host's default questionnaire in order: star rating 4, the single
        // option at position 1, the options at positions 0 and 2, then the essay text. Each
        // confirm moves on, and the last one submits.
        s.findViewById(R.id.tv_confirm).performClick();
        ListView lv = s.findViewById(R.id.lv_option);
        // performItemClick takes no view, then the position, then the id.
        lv.performItemClick(null, 1, 1);
        s.findViewById(R.id.tv_confirm).performClick();
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 2, 2);
        s.findViewById(R.id.tv_confirm).performClick();
        ((TextView) s.findViewById(R.id.et_essay_result)).setText("Great");
        s.findViewById(R.id.tv_confirm).performClick();
        return toast();
    }

    /** Taking the survey: icon → prepare (terms link) → questions one by one → submit; the three refusals. */
    @Test
    public void takeSurvey() throws Exception {
        startCloud();
        ActivityController<MainActivity> c = launch();
        MainActivity m = start(c);
        m.findViewById(R.id.iv_nps).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        NpsPrepareActivity p = Robolectric.buildActivity(NpsPrepareActivity.class, i).setup().get();

        TextView notice = p.findViewById(R.id.tv_nps_privacy_notice);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        Intent doc = shadowOf(p).getNextStartedActivity();
        assertEquals(H5DocumentActivity.class.getName(), doc.getComponent().getClassName());
        assertTrue(doc.getStringExtra(H5DocumentActivity.TAG_H5_PAGE_URL).contains("terms.htm"));

        p.findViewById(R.id.tv_start_nps).performClick();
        // Starting the survey finishes the prepare screen. Its intent si is reused below to build
        // fresh survey screens.
        Intent si = shadowOf(p).getNextStartedActivity();
        assertTrue(p.isFinishing());
        NpsStartActivity s = Robolectric.buildActivity(NpsStartActivity.class, si).setup().get();

        // Step by step: the required star is refused while empty.
        assertTrue(text(s, R.id.tv_question_text).startsWith("How satisfied"));
        s.findViewById(R.id.tv_confirm).performClick();
        assertEquals(str(R.string.star_force), toast());
        assertTrue(text(s, R.id.tv_question_text).startsWith("How satisfied"));
        ((RatingBar) s.findViewById(R.id.rb_ratingScore)).setRating(4);
        s.findViewById(R.id.tv_confirm).performClick();
        assertTrue(text(s, R.id.tv_question_text).startsWith("Would you recommend"));
        s.findViewById(R.id.tv_confirm).performClick();   // required option left empty: stays
        assertTrue(text(s, R.id.tv_question_text).startsWith("Would you recommend"));
        ListView lv = s.findViewById(R.id.lv_option);
        lv.performItemClick(null, 1, 1);
        s.findViewById(R.id.tv_confirm).performClick();
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 2, 2);
        s.findViewById(R.id.tv_confirm).performClick();
        // On the last question the confirm button reads as submit.
        assertEquals(str(R.string.btn_submit), text(s, R.id.tv_confirm));
        ((TextView) s.findViewById(R.id.et_essay_result)).setText("Great");
        s.findViewById(R.id.tv_confirm).performClick();
        // Submission counts as done only when the host has recorded the answers and the screen is
        // finishing.
        until(() -> !HostStandIn.get().npsAnswers.isEmpty() && s.isFinishing());
        assertEquals("Thanks, see you on the next ride!", toast());
        // The answers are stored under the serial followed by ":1". The star value is sent as a
        // float string (4 becomes "4.0"), the single option as its text, the multiple choice as a
        // JSON array string in click order, and the essay as typed.
        JSONArray answers = HostStandIn.get().npsAnswers.get("XDS-SN-0001:1");
        assertEquals("4.0", answers.getJSONObject(0).getString("answer"));
        assertEquals("Maybe", answers.getJSONObject(1).getString("answer"));
        assertEquals("[\"Seek car\",\"Navigation\"]", answers.getJSONObject(2).getString("answer"));
        assertEquals("Great", answers.getJSONObject(3).getString("answer"));

        // Two required stars, then two required essays: each starts empty, so an unanswered one stays.
        String q = "{\"id\":\"%s\",\"type\":\"%s\",\"question\":\"%s\",\"required\":\"true\"}";
        String twoOfEach = "{\"responseCode\":\"200\",\"responseDesc\":\"success\",\"responseData\":{\"id\":\"32-2\","
                + "\"npsContent\":{\"endDesc\":\"Thanks\",\"questions\":[" + String.format(q, "s1", "star", "Speed?") + ","
                + String.format(q, "s2", "star", "Range?") + "," + String.format(q, "e1", "essay", "Best?") + ","
                + String.format(q, "e2", "essay", "Worst?") + "," + String.format(q, "s3", "star", "Overall?") + "]}}}";
        NpsStartActivity s2 = Robolectric.buildActivity(NpsStartActivity.class,
                new Intent(si).putExtra(NpsStartActivity.TAG_NPS_DATA, twoOfEach)).setup().get();
        ((RatingBar) s2.findViewById(R.id.rb_ratingScore)).setRating(4);
        s2.findViewById(R.id.tv_confirm).performClick();
        // The rating set above answers Speed?; this second confirm meets Range?, whose star starts
        // empty again, so the screen stays.
        s2.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Range?", text(s2, R.id.tv_question_text));
        ((RatingBar) s2.findViewById(R.id.rb_ratingScore)).setRating(2);
        s2.findViewById(R.id.tv_confirm).performClick();
        ((TextView) s2.findViewById(R.id.et_essay_result)).setText("Quiet");
        // Best? is answered with Quiet. The next confirm meets Worst?, whose essay field starts
        // empty, so it is refused.
        s2.findViewById(R.id.tv_confirm).performClick();
        s2.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Worst?", text(s2, R.id.tv_question_text));

        // Refusals, checked in the order network, registration, host (each stays on the phone).
        int sent = HostStandIn.get().requests.size();
        ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both marked disconnected, and the broadcast then lets the plug-in
        // update its network state; until waits for ConstData to report no network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        until(() -> !ConstData.get().getLocalState().isNetAvailable());
        // The causes pile up: the network stays off while the device is marked unregistered, and
        // both remain when the host connection drops. So the registration toast is expected with
        // the network off, and the bind toast with all three present. Each attempt uses a fresh
        // screen built from si.
        assertEquals(str(R.string.sub_fail_net_exp), answerAll(Robolectric.buildActivity(NpsStartActivity.class, si).setup().get()));
        ConstData.get().getDevice().setNotRegister(true);
        assertEquals(str(R.string.sub_fail_not_reg), answerAll(Robolectric.buildActivity(NpsStartActivity.class, si).setup().get()));
        for (android.content.ServiceConnection sc : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            sc.onServiceDisconnected(null);   // the host program went away
        }
        assertEquals(str(R.string.sub_fail_not_bind), answerAll(Robolectric.buildActivity(NpsStartActivity.class, si).setup().get()));
        assertEquals(sent, HostStandIn.get().requests.size());
        close(c);
    }

    /** The guide overlay in the decor view, or null. */
    private static View guide(Activity a) {
        // Scans only the decor view's direct children for one whose class comes from the guide
        // overlay's package.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int k = 0; k < decor.getChildCount(); k++) {
            if (decor.getChildAt(k).getClass().getName().startsWith("com.binioter.guideview.")) return decor.getChildAt(k);
        }
        return null;
    }

    private static void tap(View v, float x, float y) {
        // A down and an up 50 ms apart at the same point, dispatched straight to the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View v, float x, float y0, float y1) {
        // Down at y0, then ten moves 10 ms apart, each a further tenth of the way, then up at 120
        // ms. For example, 400 to 100 passes through 370, 340 and so on down to 100, which scrolls
        // the content downward.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** User guide: after the privacy agreement the three guides show over their targets, then the page scrolls. */
    @Test
    public void userGuide() throws Exception {
        startCloud();
        ActivityController<MainActivity> c = launch();
        agreePrivacy();
        MainActivity m = c.get();
        // Targets and texts pair by index: guide n must show texts[n] just below targets[n].
        int[] targets = {R.id.v_showGearTipMark, R.id.v_showCarPosTipMark, R.id.v_showNaviBleTipMark};
        int[] texts = {R.string.dlg_guide_1, R.string.dlg_guide_2, R.string.dlg_guide_3};
        for (int n = 0; n < 3; n++) {
            // Waits until the overlay holds exactly one tip child; that tip's first child is its
            // text.
            until(() -> guide(m) != null && ((ViewGroup) guide(m)).getChildCount() == 1);
            ViewGroup g = (ViewGroup) guide(m);
            View tip = g.getChildAt(0);
            TextView tv = (TextView) ((ViewGroup) tip).getChildAt(0);
            assertEquals(str(texts[n]), tv.getText().toString());
            int[] tl = new int[2];
            int[] gl = new int[2];
            m.findViewById(targets[n]).getLocationInWindow(tl);
            tip.getLocationInWindow(gl);
            // The tip's top in the window must be at or below the target's bottom, that is, its
            // top plus its height.
            assertTrue(gl[1] >= tl[1] + m.findViewById(targets[n]).getHeight());   // just below its target
            // A tap anywhere on the overlay, here at 10,10, dismisses it at once.
            tap(g, 10, 10);
            assertNull(guide(m));   // the next one follows 100 ms later
        }
        runFor(500);
        // No fourth overlay follows the third guide.
        assertNull(guide(m));
        ScrollView sv = m.findViewById(R.id.sv_main);
        // Starting from scroll 0 means any scroll afterwards comes from the drag.
        sv.scrollTo(0, 0);
        drag(sv, 100, 400, 100);
        assertEquals(0, sv.getScrollY());   // touches are swallowed for 1500 ms after the last guide closed
        // The wait is in real time, 100 ms longer than the 1500 ms block.
        Thread.sleep(1600);
        drag(sv, 100, 400, 100);
        assertTrue(sv.getScrollY() > 0);
        close(c);
    }
}
