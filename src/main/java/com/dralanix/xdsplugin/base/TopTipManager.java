/*
 * Keeps the set of active tip codes, hands them out one at a time in a round robin, and maps each
 * code to its title, reason and solution strings. All pool methods are synchronized on the
 * instance, so updates and reads from different threads see one consistent list and cursor. The
 * static text methods share one switch table, so a code has either all three texts or none.
 */
package com.dralanix.xdsplugin.base;

import android.content.res.Resources;

import com.dralanix.xdsplugin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of the active top tips of the main screen: 11/12 4G card (12 = expired), 13 no 4G signal,
 * others are device fault codes. The board shows the active codes in turn.
 */
public class TopTipManager {

    // active codes in the order they came in
    private final List<Integer> tipList = new ArrayList<>();
    // index of the code the next getNextTipCode returns
    private int nextIndex = 0;

    // an active code joins the pool once; an inactive one leaves it
    public synchronized void addOrUpdateItem(int code, boolean active) {
        // indexOf boxes the int code and so finds it by value; -1 means the code is not in the
        // pool.
        int idx = tipList.indexOf(code);
        // Activating a code that is already pooled changes nothing, so each code is kept once and
        // keeps its place in the order.
        if (active && idx < 0) {
            tipList.add(code);
        } else if (!active && idx >= 0) {
            // remove with an int argument removes by position, using the index found above.
            tipList.remove(idx);
            // Removing an entry before the cursor shifts later entries left, so the cursor moves
            // back to stay on the same next code. Example: pool [11, 101, 13] with nextIndex 2
            // (next is 13); removing 11 gives [101, 13] with nextIndex 1, still 13. Removing the
            // entry at the cursor leaves the cursor as it is, so it then points at the following
            // code.
            if (idx < nextIndex) {
                nextIndex--;
            }
        }
    }

    public synchronized void removeAllItem() {
        tipList.clear();
        nextIndex = 0;
    }

    public synchronized boolean isTipDetected() {
        return !tipList.isEmpty();
    }

    // the active codes one per call, starting again after the last; -1 when the pool is empty
    public synchronized int getNextTipCode() {
        if (tipList.isEmpty()) {
            return -1;
        }
        // The cursor can sit past the end after the last code was returned or after removals, and
        // it then wraps to 0. With [11, 13], successive calls give 11, 13, 11.
        if (nextIndex >= tipList.size()) {
            nextIndex = 0;
        }
        return tipList.get(nextIndex++);
    }

    public static String getTipTitle(Resources res, int code) {
        int[] ids = getTipResIds(code);
        // An unknown code gives an empty title instead of a resource lookup.
        return ids == null ? "" : res.getString(ids[0]);
    }

    // forListItem: true gives the reason, false the solution; "" for a code without texts
    public static String getTipContent(Resources res, int code, boolean forListItem) {
        int[] ids = getTipResIds(code);
        return ids == null ? "" : res.getString(forListItem ? ids[1] : ids[2]);
    }

    // a tip with texts leads to a page (recharge or fault details)
    public static boolean isNeedJump(int code) {
        return getTipResIds(code) != null;
    }

    // {title, reason, solution} or null for an unknown code
    private static int[] getTipResIds(int code) {
        // Codes 11, 12, 13, 101 and 104 to 114 have texts; any other code, such as 102, falls to
        // default.
        switch (code) {
            case 11:
                return new int[]{R.string.top_tip_title_11, R.string.top_tip_reason_11, R.string.top_tip_solution_11};
            case 12:
                return new int[]{R.string.top_tip_title_12, R.string.top_tip_reason_12, R.string.top_tip_solution_12};
            case 13:
                return new int[]{R.string.top_tip_title_13, R.string.top_tip_reason_13, R.string.top_tip_solution_13};
            case 101:
                return new int[]{R.string.top_tip_title_101, R.string.top_tip_reason_101, R.string.top_tip_solution_101};
            case 104:
                return new int[]{R.string.top_tip_title_104, R.string.top_tip_reason_104, R.string.top_tip_solution_104};
            case 105:
                return new int[]{R.string.top_tip_title_105, R.string.top_tip_reason_105, R.string.top_tip_solution_105};
            case 106:
                return new int[]{R.string.top_tip_title_106, R.string.top_tip_reason_106, R.string.top_tip_solution_106};
            case 107:
                return new int[]{R.string.top_tip_title_107, R.string.top_tip_reason_107, R.string.top_tip_solution_107};
            case 108:
                return new int[]{R.string.top_tip_title_108, R.string.top_tip_reason_108, R.string.top_tip_solution_108};
            case 109:
                return new int[]{R.string.top_tip_title_109, R.string.top_tip_reason_109, R.string.top_tip_solution_109};
            case 110:
                return new int[]{R.string.top_tip_title_110, R.string.top_tip_reason_110, R.string.top_tip_solution_110};
            case 111:
                return new int[]{R.string.top_tip_title_111, R.string.top_tip_reason_111, R.string.top_tip_solution_111};
            case 112:
                return new int[]{R.string.top_tip_title_112, R.string.top_tip_reason_112, R.string.top_tip_solution_112};
            case 113:
                return new int[]{R.string.top_tip_title_113, R.string.top_tip_reason_113, R.string.top_tip_solution_113};
            case 114:
                return new int[]{R.string.top_tip_title_114, R.string.top_tip_reason_114, R.string.top_tip_solution_114};
            default:
                return null;
        }
    }
}
