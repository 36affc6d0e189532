/*
 * Checks how TopTipManager hands out active tip codes in turn and how its static lookups give
 * texts and jump pages per code. Robolectric runs the tests so that string resources resolve. The
 * first test drives one pool through adds, repeat adds, deactivations and a full clear, and
 * asserts the exact order that getNextTipCode returns. The second test walks fixed code lists
 * against the application's Resources.
 */
package com.dralanix.xdsplugin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopTipManagerTest {

    @Test
    public void activeCodesComeOutInTurn() {
        TopTipManager pool = new TopTipManager();
        // An empty pool reports no tip and answers -1 instead of throwing; a cleared pool gives
        // the same -1 later.
        assertFalse(pool.isTipDetected());
        assertEquals(-1, pool.getNextTipCode());

        // Codes come out in the order they were added, not sorted: 104 is added first and returned
        // first, although it is the largest.
        pool.addOrUpdateItem(104, true);
        pool.addOrUpdateItem(12, true);
        pool.addOrUpdateItem(13, true);
        pool.addOrUpdateItem(12, true);    // already there: no second entry
        pool.addOrUpdateItem(109, false);  // never active: nothing changes
        assertTrue(pool.isTipDetected());
        assertEquals(104, pool.getNextTipCode());
        assertEquals(12, pool.getNextTipCode());
        assertEquals(13, pool.getNextTipCode());
        // After the last entry the order wraps to the first, so the pool acts as a circular cursor
        // over its active codes.
        assertEquals(104, pool.getNextTipCode());

        // 12 was due next; once inactive it is skipped
        pool.addOrUpdateItem(12, false);
        // The pool now holds 104 and 13, and the cursor that last gave 104 moves on to 13, then
        // wraps back to 104.
        assertEquals(13, pool.getNextTipCode());
        assertEquals(104, pool.getNextTipCode());

        // removing the code just shown does not skip the one after it
        pool.addOrUpdateItem(104, false);
        // 105 goes in behind 13, so the pool is 13, 105; once 13 is removed below, 105 is the only
        // code left and comes next.
        pool.addOrUpdateItem(105, true);
        assertEquals(13, pool.getNextTipCode());
        pool.addOrUpdateItem(13, false);
        assertEquals(105, pool.getNextTipCode());

        pool.addOrUpdateItem(11, true);
        // The clear also resets the cursor: a code added afterwards is the first one returned.
        pool.removeAllItem();
        assertFalse(pool.isTipDetected());
        assertEquals(-1, pool.getNextTipCode());
        pool.addOrUpdateItem(101, true);
        assertEquals(101, pool.getNextTipCode());
    }

    @Test
    public void everyKnownCodeHasTextsAndJumps() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Every listed code must have a jump page, a title, and non-empty reason and solution
        // texts that differ; the boolean of getTipContent picks reason (true) or solution (false).
        int[] codes = {11, 12, 13, 101, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114};
        for (int code : codes) {
            assertTrue("jump " + code, TopTipManager.isNeedJump(code));
            String title = TopTipManager.getTipTitle(res, code);
            String reason = TopTipManager.getTipContent(res, code, true);
            String solution = TopTipManager.getTipContent(res, code, false);
            assertFalse("title " + code, title.isEmpty());
            assertFalse("reason " + code, reason.isEmpty());
            assertFalse("solution " + code, solution.isEmpty());
            assertNotEquals("reason/solution " + code, reason, solution);
        }
        // Codes 11 and 12 must resolve to different titles, so a lookup that gave neighbouring
        // codes one shared string would fail here.
        assertNotEquals(TopTipManager.getTipTitle(res, 11), TopTipManager.getTipTitle(res, 12));
        // 10 (offline) and unknown device codes have no texts and no page
        for (int code : new int[]{10, 2, 115}) {
            // Codes without texts give empty strings rather than null, and no jump page.
            assertFalse(TopTipManager.isNeedJump(code));
            assertEquals("", TopTipManager.getTipTitle(res, code));
            assertEquals("", TopTipManager.getTipContent(res, code, true));
        }
    }
}
