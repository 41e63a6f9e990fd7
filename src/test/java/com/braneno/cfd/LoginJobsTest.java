/*
 * Drives logging in and out end to end through AppStart, waiting on conditions with
 * TradingStandIn.waitFor. answer waits for an alert that is not a progress dialog, presses OK and
 * returns its text, so each prompt must be answered before the next action. type fills both fields
 * and presses Login. The tests cover the empty-field prompts, a failed login followed by a new
 * PreSession.sessionId, the landscape index list, a logout made on the server side and Logout from
 * the menu.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braneno.cfd.activity.FinishActivity;
import com.braneno.cfd.activity.LoadActivity;
import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.PreSession;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.service.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logging in and out against the stand-ins: the login screen's prompts and indices, a session the
 * server has ended, and Logout from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Test
	public void logInAfterPromptsAndASpentPreSession() throws Exception {
		TradingStandIn.start();
		AppStart app = new AppStart();
		app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Activity login = app.top();
		login.findViewById(R.id.btn_login).performClick();
		// With both fields empty, Login asks for the name first; the password prompt comes only
		// once a name is filled in.
		assertEquals("Please enter your login name.", answer(app));
		type(login, "DEMO01", "");
		assertEquals("Please enter your password.", answer(app));

		// the wrong password spends the pre-session; the next login is told it expired
		type(login, "DEMO01", "wrong1");
		assertEquals("Invalid User ID or Password", answer(app));
		// Kept to prove that the successful login below ran with a different PreSession id than
		// the rejected one.
		String spent = PreSession.sessionId;
		type(login, "DEMO01", "demo1234");
		TradingStandIn.waitFor(app, "the watch list screen", () -> app.top() instanceof WatchlistActivity);
		assertNotEquals(spent, PreSession.sessionId);
		Screens.workersEnd(app, LoginActivity.class);
	}

	@Test
	public void landscapeLoginShowsLiveIndices() throws Exception {
		TradingStandIn.start();
		// "+land" adds the landscape qualifier, so the login screen launched next inflates its
		// landscape layout, which the list_indices lookup relies on.
		RuntimeEnvironment.setQualifiers("+land");
		AppStart app = new AppStart();
		app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		ListView list = (ListView) app.top().findViewById(R.id.list_indices);
		// Waits until there are three rows and the third row's ask is no longer "-", which means a
		// price has arrived.
		TradingStandIn.waitFor(app, "index prices", () -> list.getChildCount() == 3 && !"-".equals(text(list, 2, R.id.ask)));
		assertEquals("Hang Seng Index", text(list, 2, R.id.name));
		// Throws NumberFormatException, failing the test, if the last price is not a number.
		Double.parseDouble(text(list, 2, R.id.last));
		Screens.workersEnd(app, LoginActivity.class);

		// Back on the indices leaves the app, as it does on the login form
		app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts FinishActivity instead of finishing the screen. The intent is read straight
		// from the shadow queue because no step runs to take it.
		assertEquals(FinishActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sessionEndedOnTheServerLeadsBackToLogin() throws Exception {
		AppStart app = new AppStart();
		Activity screen = WatchlistJobsTest.logIn(app);
		// The account is logged out from the test side, so the app's token is dead while its
		// screen is still showing.
		ApiRequest.logout(UserInfo.acctId);
		screen.findViewById(R.id.layout_title).performClick();
		WatchlistJobsTest.pick("Banks");
		assertEquals("Session Expired", answer(app));
		// Once OK is pressed on the prompt, the app returns to the login screen.
		TradingStandIn.waitFor(app, "the login screen", () -> app.top() instanceof LoginActivity);
	}

	@Test
	public void logoutFromTheMenuEndsTheSession() throws Exception {
		TradingStandIn.start();
		AppStart app = new AppStart();
		app.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		TradingStandIn.waitFor(app, "the login screen", () -> app.top() instanceof LoginActivity);
		type(app.top(), "DEMO01", "demo1234");
		// on the first run the watch list screen opens the main menu over itself
		TradingStandIn.waitFor(app, "the main menu", () -> app.top() instanceof MainMenuActivity);
		app.top().findViewById(R.id.menu_logout).performClick();
		TradingStandIn.waitFor(app, "the login screen", () -> app.top() instanceof LoginActivity);
		// the old token no longer opens the server's pages
		TradingStandIn.waitFor(app, "the session to end",
				() -> ApiRequest.getWatchlist(UserInfo.firmId, UserInfo.acctId) == null && Check.responseCode == 401);
	}

	@Test
	public void afterLogoutAnotherAccountOpensAtItsFirstList() throws Exception {
		AppStart app = new AppStart();
		Activity screen = WatchlistJobsTest.logIn(app);
		screen.findViewById(R.id.layout_title).performClick();
		WatchlistJobsTest.pick("Banks");
		Screens.menu(app, R.id.menu_logout, LoginActivity.class);
		// The new account must open at its own first list, Miners, and not at Banks, which the
		// previous account had chosen.
		Activity one = TradingStandIn.logIn(app, "DEMO03");
		TradingStandIn.waitFor(app, "its one list", () -> "Miners".equals(Screens.text(one, R.id.tv_item)));
	}

	/** Waits for a message dialog, gives its message and presses OK. */
	static String answer(AppStart app) throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a loading
		// spinner would be taken for the message.
		TradingStandIn.waitFor(app, "a message", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		app.step();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// shown by the main thread, as windows must be
		assertSame(Looper.getMainLooper(), dialog.getWindow().getDecorView().getHandler().getLooper());
		// The step after OK lets the app act on the answer, for example by opening the login
		// screen, before the text is returned from the shadow.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.step();
		return shadowOf(dialog).getMessage().toString();
	}

	static void type(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pass)).setText(password);
		// Both fields are set before the click, so each call is one full login attempt; an empty
		// string leaves a field blank.
		login.findViewById(R.id.btn_login).performClick();
	}

	private static String text(ListView list, int row, int id) {
		// row is a child index among the rows laid out at the moment, not an adapter position.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
