/*
 * Exercises the watch list screen against the local TradingServer: choosing columns and tapping
 * cells; creating, renaming and deleting lists; adding and removing counters through the header
 * search; lists shown while the screen is searched, paused or stopped; and the edit screen. Most
 * tests log in with logIn, which waits until the first list has rows, then act through popups
 * picked by label and dialogs answered through LoginJobsTest. WatchlistActivity keeps its lists,
 * chosen position and column names in static fields, so the tests that need a first run clear them
 * with newProcess. The reading helpers see only the rows laid out at that moment, so conditions
 * are polled through TradingStandIn.waitFor.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braneno.cfd.activity.CounterDetailsActivity;
import com.braneno.cfd.activity.LoadActivity;
import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.activity.MarketListActivity;
import com.braneno.cfd.activity.TradeActivity;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.activity.WatchlistEditActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.TradingServer;

/**
 * The watch list screen's jobs, logged in against the stand-ins: prices and taps, lists, search,
 * and editing.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobsTest {

	/**
	 * Moves Ask into the first column, then checks what each cell opens. The first column (Ask
	 * now) opens trade with Direction 1, the third (Bid) opens trade with Direction 2, and the
	 * second opens the counter's details. Each intent carries the row's company name.
	 */
	@Test
	public void pricesStreamAndCellsOpenTradeOrDetails() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		// the columns: Last, Change, Bid, Ask; then Ask chosen for the first
		screen.findViewById(R.id.tv_title0).performClick();
		pick("Ask");
		// The first cell must hold a price rather than '-', and it must equal the fourth column
		// (Ask), which shows that the choice took effect.
		TradingStandIn.waitFor(app, "Ask in the first column",
				() -> !"-".equals(cell(list, 0, R.id.title_value0)) && cell(list, 0, R.id.title_value3).equals(cell(list, 0, R.id.title_value0)));
		String name = cell(list, 0, R.id.com_name);

		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap reads only
		// its own intent.
		Intent ask = tap(list, R.id.title_value0);
		assertEquals(TradeActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(1, ask.getIntExtra("Direction", 0));
		assertEquals(name, ask.getStringExtra("CompanyName"));
		assertEquals(2, tap(list, R.id.title_value2).getIntExtra("Direction", 0));
		Intent details = tap(list, R.id.title_value1);
		assertEquals(CounterDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(name, details.getStringExtra("CompanyName"));
	}

	/**
	 * Creates a list, renames it and deletes it. After the delete, the screen must fall back to
	 * the first name in WatchlistActivity.watchlistNames.
	 */
	@Test
	public void createRenameAndDeleteAList() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		action(screen, "Create new watchlist", "Miners");
		// The static name list is polled before the 'Done.' message is taken.
		TradingStandIn.waitFor(app, "the new list", () -> WatchlistActivity.watchlistNames.contains("Miners"));
		assertEquals("Done.", LoginJobsTest.answer(app));

		// layout_title opens the popup of list names. The new list has to be chosen before Rename
		// and Delete act on it.
		screen.findViewById(R.id.layout_title).performClick();
		pick("Miners");
		action(screen, "Rename", "Metals");
		assertEquals("Done.", LoginJobsTest.answer(app));
		assertEquals("Metals", title(screen));

		action(screen, "Delete", null);
		assertEquals("Done.", LoginJobsTest.answer(app));
		TradingStandIn.waitFor(app, "the first list", () -> !"Metals".equals(title(screen)));
		assertFalse(WatchlistActivity.watchlistNames.contains("Metals"));
		assertEquals(WatchlistActivity.watchlistNames.get(0), title(screen));
	}

	/**
	 * Searches the same counter three times: closing with nothing changed, then adding it, then
	 * removing it. Each close must bring back the list with the right rows and prices that still
	 * move.
	 */
	@Test
	public void searchAddsAndRemovesACounter() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		// This row count is the baseline that a search closed without changes must restore.
		int rows = list.getChildCount();
		// a search closed with nothing changed: the list's prices go on
		ListView found = search(app, screen, "fortescue");
		assertEquals("Fortescue", ((TextView) found.getChildAt(0).findViewById(R.id.counter_name)).getText().toString());
		screen.findViewById(R.id.iv_search).performClick();
		TradingStandIn.waitFor(app, "the whole list", () -> list.getChildCount() == rows);
		priceMoves(app, list);

		// The same arrow icon adds a counter that is not in the list and removes one that is, so
		// the second tap undoes the first.
		search(app, screen, "fortescue").getChildAt(0).findViewById(R.id.arrow_icon).performClick();
		assertEquals("Done.", LoginJobsTest.answer(app));
		screen.findViewById(R.id.iv_search).performClick();
		TradingStandIn.waitFor(app, "the list with Fortescue", () -> names(list).contains("Fortescue"));

		search(app, screen, "fortescue").getChildAt(0).findViewById(R.id.arrow_icon).performClick();
		assertEquals("Done.", LoginJobsTest.answer(app));
		screen.findViewById(R.id.iv_search).performClick();
		TradingStandIn.waitFor(app, "the list without Fortescue", () -> list.getChildCount() == rows && !names(list).contains("Fortescue"));
		Screens.workersEnd(app, WatchlistActivity.class);
	}

	@Test
	public void aListsRowsThatComeWhileTheSearchIsOpenLeaveTheSearchWorking() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		// the search opens before the picked list's rows come: first before any word was searched,
		// then after one, with no icon tapped yet
		screen.findViewById(R.id.layout_title).performClick();
		pick("Banks");
		ListView found = search(app, screen, "fortescue");
		screen.findViewById(R.id.iv_search).performClick();
		// Once the search closes, the found list must be empty, and the rows of the picked list
		// must still arrive.
		TradingStandIn.waitFor(app, "the Banks list, the search cleared", () -> found.getChildCount() == 0 && names(list).contains("Westpac"));

		screen.findViewById(R.id.layout_title).performClick();
		pick("My Watchlist");
		View icon = search(app, screen, "fortescue").getChildAt(0).findViewById(R.id.arrow_icon);
		icon.performClick();
		assertEquals("Done.", LoginJobsTest.answer(app));
		// The icon's tag is a list whose first item is a Boolean: true once the counter is in the
		// shown list, false when it can be added. The waits follow it flipping after each tap.
		TradingStandIn.waitFor(app, "the icon of a counter in the list", () -> (Boolean) ((List<?>) icon.getTag()).get(0));
		icon.performClick();
		assertEquals("Done.", LoginJobsTest.answer(app));
		TradingStandIn.waitFor(app, "the icon of a counter to add", () -> !(Boolean) ((List<?>) icon.getTag()).get(0));
		screen.findViewById(R.id.iv_search).performClick();
		TradingStandIn.waitFor(app, "the list's prices", () -> names(list).contains("BHP Group") && !names(list).contains("Fortescue")
				&& !"-".equals(cell(list, 0, R.id.title_value0)));
	}

	@Test
	public void theAppComingBackWhileTheSearchIsOpenStreamsOnlyTheShownList() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		search(app, screen, "fortescue");
		// The top screen is resumed while the search is still open, and the search is closed
		// afterwards.
		app.resumeTop();
		screen.findViewById(R.id.iv_search).performClick();
		// The header search button reappearing marks the search as closed.
		TradingStandIn.waitFor(app, "the search closed", () -> screen.findViewById(R.id.ib_search).getVisibility() == View.VISIBLE);
		// a shorter list, then the longer one again: each with its own prices, none from the other
		for (String[] shown : new String[][] { { "Banks", "Westpac" }, { "My Watchlist", "BHP Group" } }) {
			screen.findViewById(R.id.layout_title).performClick();
			pick(shown[0]);
			TradingStandIn.waitFor(app, "the " + shown[0] + " list's prices", () -> names(list).contains(shown[1])
					&& !"-".equals(cell(list, 0, R.id.title_value0)));
			priceMoves(app, list);
		}
	}

	@Test
	public void aListPickedThenLeftBeforeItsRowsComeStreamsWhenShownAgain() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		// a shorter list, then the longer one: each time the screen stops before the rows come
		for (String[] shown : new String[][] { { "Banks", "Westpac" }, { "My Watchlist", "BHP Group" } }) {
			screen.findViewById(R.id.layout_title).performClick();
			pick(shown[0]);
			// The screen is stopped right after the pick, so the rows arrive while it is not in
			// front. It is then restarted and resumed, and prices must still begin to move.
			ActivityController<? extends Activity> stopped = app.stopTop();
			TradingStandIn.waitFor(app, "the " + shown[0] + " list's rows", () -> names(list).contains(shown[1]));
			stopped.restart().resume();
			TradingStandIn.waitFor(app, "the " + shown[0] + " list's prices", () -> !"-".equals(cell(list, 0, R.id.title_value0)));
			priceMoves(app, list);
		}
	}

	@Test
	public void editReordersAndDeletesItems() throws Exception {
		AppStart app = new AppStart();
		Activity screen = logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		screen.findViewById(R.id.layout_title).performClick();
		pick("Banks");
		TradingStandIn.waitFor(app, "the Banks list", () -> names(list).contains("Westpac"));
		List<String> order = names(list);

		DragSortListView edit = edit(app, screen);
		// moveItem(0, 2) takes the first row to the third place. The expected order gets the same
		// move: A, B, C, D becomes B, C, A, D.
		edit.moveItem(0, 2);
		app.top().findViewById(R.id.tv_done).performClick();
		order.add(2, order.remove(0));
		back(app, screen);
		TradingStandIn.waitFor(app, "the saved order", () -> names(list).equals(order));

		edit = edit(app, screen);
		// An item click selects the second row. Delete then asks for confirmation and reports the
		// result, so two dialogs are answered in turn.
		edit.performItemClick(edit.getChildAt(1), 1, 0);
		app.top().findViewById(R.id.ib_delete).performClick();
		assertEquals("Delete the selected items?", LoginJobsTest.answer(app));
		assertEquals("Done.", LoginJobsTest.answer(app));
		app.top().findViewById(R.id.ib_back).performClick();
		// remove(1) removes by index, matching the row clicked at position 1.
		order.remove(1);
		back(app, screen);
		TradingStandIn.waitFor(app, "the list without the deleted item", () -> names(list).equals(order));
		Screens.workersEnd(app, WatchlistEditActivity.class);
	}

	@Test
	public void inTheFirstSessionCounterDetailsAddToAListThatThenShowsIt() throws Exception {
		// Clears the static state so that the watch list screen behaves as on a first run.
		newProcess();
		TradingStandIn.start();
		AppStart app = new AppStart();
		// Starts from LoadActivity instead of logIn, so the path from loading to the login screen
		// is run as well.
		app.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		TradingStandIn.waitFor(app, "the login screen", () -> app.top() instanceof LoginActivity);
		LoginJobsTest.type(app.top(), "DEMO03", "demo1234");
		// on the first run the watch list screen opens the main menu over itself
		TradingStandIn.waitFor(app, "the main menu", () -> app.top() instanceof MainMenuActivity);
		app.top().findViewById(R.id.menu_counter_details).performClick();
		Screens.search(Screens.waitFor(app, MarketListActivity.class), "fortescue");
		Activity details = Screens.tap(app, R.id.listview, "Fortescue", CounterDetailsActivity.class);
		details.findViewById(R.id.ib_more).performClick();
		// The first entry of the details screen's 'more' popup adds the counter to a list.
		Screens.pick(0);
		assertEquals("Added to the watchlist.", Screens.answer(app));
		details.onBackPressed();
		// One step lets the back press finish the details screen before the header of the screen
		// underneath is read.
		app.step();
		// the search is closed before the drawer button opens the menu again
		app.top().findViewById(R.id.iv_search).performClick();
		TradingStandIn.waitFor(app, "the search to close", () -> app.top().findViewById(R.id.ib_search).getVisibility() == View.VISIBLE);
		ListView list = (ListView) Screens.menu(app, R.id.menu_watchlist, WatchlistActivity.class).findViewById(R.id.wlst_list);
		// The row is found by name because its place in the list is not fixed.
		TradingStandIn.waitFor(app, "Fortescue's prices", () -> names(list).contains("Fortescue")
				&& !"-".equals(cell(list, names(list).indexOf("Fortescue"), R.id.title_value0)));
	}

	@Test
	public void anAccountWithNoListCreatesItsFirstAndStreamsWhatIsAdded() throws Exception {
		newProcess();
		AppStart app = new AppStart();
		// declined at the first log in, the search still shows what it finds
		Activity declined = TradingStandIn.logIn(app, "DEMO02");
		// decline clicks the negative button. The screen left behind must still run its search.
		assertEquals("There is no watchlist yet. Create one?", decline(app));
		assertEquals("Fortescue", cell(search(app, declined, "fortescue"), 0, R.id.counter_name));
		// Logging in again brings the question back. This time it is accepted, and name gives the
		// list its name.
		Activity screen = TradingStandIn.logIn(app, "DEMO02");
		assertEquals("There is no watchlist yet. Create one?", LoginJobsTest.answer(app));
		name("First");
		// The title must show the new name and no progress dialog may be showing, so the list has
		// finished loading before the column title is checked.
		TradingStandIn.waitFor(app, "the new list, loaded", () -> "First".equals(title(screen))
				&& ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
		// A new list's first column is Last.
		assertEquals("Last", Screens.text(screen, R.id.tv_title0));
		search(app, screen, "fortescue").getChildAt(0).findViewById(R.id.arrow_icon).performClick();
		assertEquals("Done.", LoginJobsTest.answer(app));
		screen.findViewById(R.id.iv_search).performClick();
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		TradingStandIn.waitFor(app, "Fortescue's prices", () -> names(list).equals(Arrays.asList("Fortescue"))
				&& !"-".equals(cell(list, 0, R.id.title_value0)));
	}

	@Test
	public void aServerWithNoExchangeLeavesTheScreenUpWithoutItsSpinner() throws Exception {
		newProcess();
		TradingStandIn.start();
		int port = TradingStandIn.server.getPort();
		Path seed = Files.createTempFile("trading", ".txt");
		// The new seed keeps only the user, rate and ordtype lines; every other kind of line is
		// dropped.
		Files.write(seed, Files.readAllLines(Paths.get("stubs/standin/trading.txt")).stream()
				.filter(line -> line.matches("(user|rate|ordtype)\t.*")).collect(Collectors.toList()));
		// The old server is stopped first so that its port can go to the new one. The port is
		// reused because cfd.api.uri already names it.
		TradingStandIn.server.stop();
		TradingStandIn.server = new TradingServer(port, seed.toString(), 200);
		try {
			AppStart app = new AppStart();
			Activity screen = TradingStandIn.logIn(app);
			TradingStandIn.waitFor(app, "the spinner to close",
					() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
			// One more step after the spinner closes gives the screen a chance to finish itself.
			// It must still be on top and not finishing.
			app.step();
			assertSame(screen, app.top());
			assertFalse(screen.isFinishing());
		} finally {
			TradingStandIn.server.stop();
			TradingStandIn.server = new TradingServer(port, "stubs/standin/trading.txt", 200);
		}
	}

	/** The lists, columns and chosen list of a process just started. */
	private static void newProcess() throws ReflectiveOperationException {
		// With these statics cleared, the next WatchlistActivity loads them anew. colNames is
		// cleared through reflection, and set(null, null) works because it is a static field.
		WatchlistActivity.watchlistIds = null;
		WatchlistActivity.watchlistNames = null;
		WatchlistActivity.location = 0;
		Field colNames = WatchlistActivity.class.getDeclaredField("colNames");
		colNames.setAccessible(true);
		colNames.set(null, null);
	}

	/** Logs in and waits for the first list's items. */
	static Activity logIn(AppStart app) throws Exception {
		Activity screen = TradingStandIn.logIn(app);
		ListView list = (ListView) screen.findViewById(R.id.wlst_list);
		// Waiting for rows means the first list has arrived before the test reads or taps it.
		TradingStandIn.waitFor(app, "the list's items", () -> list.getChildCount() > 0);
		return screen;
	}

	/** Picks the item showing the text in the popup list last shown. */
	static void pick(String text) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Children that are not TextViews are skipped. A label that is absent fails the test
		// instead of clicking nothing.
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof TextView && text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no " + text + " in the popup");
	}

	/** A header action; its dialog gets the name, if any, and is confirmed. */
	private static void action(Activity screen, String action, String name) {
		// The action's dialog must be the latest dialog by the time name runs.
		screen.findViewById(R.id.ib_more).performClick();
		pick(action);
		name(name);
	}

	/** Waits for a question and declines it; gives its message. */
	private static String decline(AppStart app) throws Exception {
		// Same checks as Screens.message: an alert, not a progress dialog, and still showing.
		TradingStandIn.waitFor(app, "a question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Gives the open name dialog the name, if any, and confirms it. */
	private static void name(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no name, as for Delete, the dialog is confirmed as it stands.
		if (name != null)
			((EditText) dialog.findViewById(R.id.et_pass)).setText(name);
		dialog.findViewById(R.id.dg_confirm).performClick();
	}

	/** Opens the header search, types the word and waits for the one counter found. */
	private static ListView search(AppStart app, Activity screen, String word) throws Exception {
		screen.findViewById(R.id.ib_search).performClick();
		((EditText) screen.findViewById(R.id.et_search)).setText(word);
		ListView found = (ListView) screen.findViewById(R.id.search_list);
		// Every word searched in these tests finds exactly one counter, so one row marks the
		// result as ready.
		TradingStandIn.waitFor(app, "the search result", () -> found.getChildCount() == 1);
		return found;
	}

	private static DragSortListView edit(AppStart app, Activity screen) throws Exception {
		screen.findViewById(R.id.ib_more).performClick();
		pick("Edit");
		TradingStandIn.waitFor(app, "the edit screen", () -> app.top() instanceof WatchlistEditActivity);
		DragSortListView list = (DragSortListView) app.top().findViewById(R.id.edit_list);
		TradingStandIn.waitFor(app, "the items", () -> list.getChildCount() > 0);
		return list;
	}

	/** Waits for the edit screen to close, then the watch list screen comes back to the front. */
	private static void back(AppStart app, Activity screen) throws Exception {
		// The edit screen has closed once the watch list screen is back on top; resumeTop then
		// resumes it.
		TradingStandIn.waitFor(app, "the watch list screen", () -> app.top() == screen);
		app.resumeTop();
	}

	/** Taps a cell and gives the intent it started. */
	private static Intent tap(ListView list, int cell) {
		// Always taps a cell of the first row.
		list.getChildAt(0).findViewById(cell).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String cell(ListView list, int row, int cell) {
		// row is a child index among the rows laid out now, not an adapter position.
		return ((TextView) list.getChildAt(row).findViewById(cell)).getText().toString();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_item)).getText().toString();
	}

	/** Waits for a price shown in the list to move. */
	private static void priceMoves(AppStart app, ListView list) throws Exception {
		// A snapshot of every cell of every shown row; a change in any single cell counts as a
		// move.
		String prices = prices(list);
		TradingStandIn.waitFor(app, "a price to move", () -> !prices(list).equals(prices));
	}

	private static String prices(ListView list) {
		StringBuilder prices = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			for (int cell : new int[] { R.id.title_value0, R.id.title_value1, R.id.title_value2, R.id.title_value3 })
				prices.append(cell(list, i, cell)).append(' ');
		return prices.toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Names come in child order, so two lists compare equal only when the rows show in the
		// same order.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(cell(list, i, R.id.com_name));
		return names;
	}
}
