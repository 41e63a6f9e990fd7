/*
 * Drives the app's screens from tests the way a user would: it clicks header buttons, list cells
 * and popup items, then waits through TradingStandIn.waitFor until the expected activity is on top
 * or a message dialog is showing. Each helper acts on whatever app.top() gives at the moment of
 * the call, so callers must already have waited for the right screen. menu, tap and waitFor return
 * the new top activity for the next step. The popup and dialog helpers read the latest one
 * Robolectric recorded, so they only see the most recent popup or alert.
 */
package com.braneno.cfd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braneno.cfd.activity.MainMenuActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The taps a user makes on the market, trade and order screens, for the tests of those screens.
 */
class Screens {

	/** Opens the main menu with the header's drawer button, picks an entry and waits for its page. */
	static Activity menu(AppStart app, int entry, Class<? extends Activity> page) throws Exception {
		// The main menu is its own activity, so the wait that follows checks the top activity
		// rather than a view on this screen.
		app.top().findViewById(R.id.drawer).performClick();
		TradingStandIn.waitFor(app, "the main menu", () -> app.top() instanceof MainMenuActivity);
		app.top().findViewById(entry).performClick();
		return waitFor(app, page);
	}

	/**
	 * isInstance lets a subclass of the page count as well; the simple name only labels the
	 * timeout message.
	 */
	static Activity waitFor(AppStart app, Class<? extends Activity> page) throws Exception {
		TradingStandIn.waitFor(app, page.getSimpleName(), () -> page.isInstance(app.top()));
		return app.top();
	}

	/** Taps the cell of a list or grid on the top screen that shows the label, once it shows. */
	static Activity tap(AppStart app, int list, String label, Class<? extends Activity> page) throws Exception {
		AdapterView<?> view = (AdapterView<?>) app.top().findViewById(list);
		TradingStandIn.waitFor(app, label, () -> cell(view, label) >= 0);
		// The index is looked up again after the wait because the wait keeps no result; it is a
		// child index, valid only among the rows laid out now.
		int position = cell(view, label);
		// performItemClick takes an adapter position, so the first visible position is added to
		// the child index: child 2 with the list scrolled to position 10 is item 12.
		view.performItemClick(view.getChildAt(position), position + view.getFirstVisiblePosition(), 0);
		return waitFor(app, page);
	}

	/** The child showing the label, or -1. */
	static int cell(AdapterView<?> list, String label) {
		// Only laid-out children are searched, so a label scrolled off the screen gives -1.
		// findViewsWithText matches case-insensitive substrings, so the equals check keeps exact
		// labels only: searching "Group" also finds a cell reading "Some Group", which equals then
		// rejects.
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> texts = new ArrayList<View>();
			list.getChildAt(i).findViewsWithText(texts, label, View.FIND_VIEWS_WITH_TEXT);
			for (View text : texts)
				if (label.equals(((TextView) text).getText().toString()))
					return i;
		}
		return -1;
	}

	/** Opens the header search on the top screen and types the word. */
	static void search(Activity screen, String word) {
		// Setting the text is the only input; results come from the screen reacting to it, so
		// callers wait for them.
		screen.findViewById(R.id.ib_search).performClick();
		((TextView) screen.findViewById(R.id.et_search)).setText(word);
	}

	/** Picks an item of the header popup last shown (its items are every other child). */
	static void pick(int item) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Item 2 is child 4; the odd children are never clicked.
		items.getChildAt(2 * item).performClick();
	}

	/**
	 * Waits until no worker thread that the class (a screen, a dialog or a widget) started is
	 * left in a message loop: such a thread never ends.
	 */
	static void workersEnd(AppStart app, Class<?> starter) throws Exception {
		// A thread counts when its class name starts with the starter's name plus '$', which
		// covers its nested and anonymous classes, and when Looper.loop is on its stack. Threads
		// that have ended or never loop are ignored, and a timeout fails the test.
		TradingStandIn.waitFor(app, "the worker threads of " + starter.getSimpleName() + " to end", () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(thread -> thread.getKey().getClass().getName().startsWith(starter.getName() + "$")
						&& Arrays.stream(thread.getValue()).anyMatch(frame -> "android.os.Looper".equals(frame.getClassName()) && "loop".equals(frame.getMethodName()))));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not on that screen.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for a message dialog other than the progress spinner, and gives its message. */
	static String answer(AppStart app) throws Exception {
		TradingStandIn.waitFor(app, "a message", () -> message() != null);
		String message = message();
		// The positive button closes the dialog after its message is taken, so the next answer
		// call waits for a new dialog instead of returning this one again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return message;
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so it is excluded here. A dismissed dialog
		// stays the latest one recorded, which is why isShowing is checked.
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing())
			return null;
		CharSequence message = shadowOf(dialog).getMessage();
		return message == null ? null : message.toString();
	}
}
