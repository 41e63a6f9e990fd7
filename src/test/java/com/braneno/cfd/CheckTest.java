/*
 * Feeds Check.errCheck hand-built JSON answers with different ResultCode values and reads the
 * prompt each one raises through Robolectric's shadows. Code 1 raises no dialog or toast. Code 0
 * shows an alert with ResultDesc. Code 2 and an unknown code each show a toast. Check.responseCode
 * keeps the last code parsed.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.bean.Check;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Check's reading of a server answer's ResultCode: 1 passes, 0 shows the server's message, 2 and
 * any other code the network error.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {

	@Test
	public void resultCodePicksThePrompt() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityMgr.getAppManager().addActivity(screen);

		// errCheck returns false for an answer that passes and true when it raised a prompt.
		assertFalse(Check.errCheck(answer("1", "Success")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		assertTrue(Check.errCheck(answer("0", "Watchlist 9 not found")));
		assertEquals("Watchlist 9 not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertTrue(Check.errCheck(answer("2", "Busy")));
		assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());
		// The count of 2 covers both the "2" and the "7" answers, so an unknown code toasts like a
		// network error instead of showing a dialog.
		assertTrue(Check.errCheck(answer("7", "Odd")));
		assertEquals(2, ShadowToast.shownToastCount());
		// responseCode holds the number parsed from the last answer, 7 here.
		assertEquals(7, Check.responseCode);
	}

	private static String answer(String code, String desc) {
		// answer("1", "Success") gives {"ResultCode":"1","ResultDesc":"Success","RowData":""}.
		// Both values are pasted in unescaped, so they must not contain quotes or backslashes.
		return "{\"ResultCode\":\"" + code + "\",\"ResultDesc\":\"" + desc + "\",\"RowData\":\"\"}";
	}
}
