/*
 * Drives the account pages through the running app: each test logs in through TradingStandIn,
 * places market orders with fill, moves between pages with menu, open and waitFor, and reads only
 * the rows a list currently lays out and shows, through texts, textOf and rows. Every wait polls a
 * condition against app.top(), and Screens.workersEnd is called after a page's reads.
 * AccountRulesTest imports these static helpers, so their behaviour binds both classes.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneno.cfd.activity.AccountSummaryActivity;
import com.braneno.cfd.activity.ClosedPositionsActivity;
import com.braneno.cfd.activity.ClosedPositionsDetailActivity;
import com.braneno.cfd.activity.CounterDetailsActivity;
import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.activity.OpenPositionsActivity;
import com.braneno.cfd.activity.OpenPositionsDetailActivity;
import com.braneno.cfd.activity.SettingsActivity;
import com.braneno.cfd.activity.TradeDoneActivity;
import com.braneno.cfd.activity.TradeDoneDetailActivity;
import com.braneno.cfd.activity.TransactionHistoryActivity;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.FooterLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screens against the trading server stand-in: summary, open and closed positions,
 * trades done, transaction history, the footer balance and the settings. The screen is tall
 * enough to show every row of the seeded account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccountJobsTest {
	private final AppStart app = new AppStart();

	@Test
	public void summaryShowsAudAmountsThatMoveAfterAFill() throws Exception {
		TradingStandIn.logIn(app);
		Activity summary = menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		TradingStandIn.waitFor(app, "the summary", () -> !text(summary, R.id.initial_margin_value).isEmpty());
		assertEquals("AUD", text(summary, R.id.base_currency_value));
		assertEquals("250,000.00", text(summary, R.id.credit_limit_value));
		Screens.workersEnd(app, AccountSummaryActivity.class);
		// The margin before the order is kept so the later check sees only what the fill added.
		double margin = amount(text(summary, R.id.initial_margin_value));

		fill("ASX", "BHP", "1", 1000);
		// Going to another page and back through the menu gives a new summary activity, whose
		// figures are read afresh.
		open(app, R.id.btn_open_positions, OpenPositionsActivity.class);
		Activity again = menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		// After this wait the margin difference must fall within 200 of 4,500, that is between
		// 4,300 and 4,700.
		TradingStandIn.waitFor(app, "the summary", () -> !text(again, R.id.initial_margin_value).isEmpty());
		// 1000 BHP at about 45 AUD with 10% margin
		assertEquals(4500, amount(text(again, R.id.initial_margin_value)) - margin, 200);
	}

	@Test
	public void openPositionsAreGroupedByCurrencyAndOpenTheirContracts() throws Exception {
		TradingStandIn.logIn(app);
		// BHP holds two CFD lots at least
		fill("ASX", "BHP", "1", 100);
		Activity positions = menu(app, R.id.menu_positions, OpenPositionsActivity.class);
		ExpandableListView list = (ExpandableListView) positions.findViewById(R.id.positions_list);
		TradingStandIn.waitFor(app, "the positions", () -> list.getChildCount() > 0);
		List<String> subtotals = texts(list, R.id.sub_total_title);
		assertTrue(subtotals.contains("AUD Subtotal") && subtotals.contains("HKD Subtotal"));
		// texts keeps the top-down order of laid-out rows, so the last subtotal title must be the
		// base total row.
		assertEquals("BASE AUD Total Pnl", subtotals.get(subtotals.size() - 1));
		Screens.workersEnd(app, OpenPositionsActivity.class);

		// the two DMA lots of CBA and the CFD lots of BHP, asked for at once while the search box
		// is open on no word
		positions.findViewById(R.id.ib_search).performClick();
		// With nth 0, tap picks the group row itself; both groups are tapped before any wait, so
		// their rows are asked for together.
		tap(list, "Commonwealth Bank", 0);
		tap(list, "BHP Group", 0);
		// rows counts the group row as well as its children, so 3 means the group plus its two DMA
		// lots.
		TradingStandIn.waitFor(app, "the contracts", () -> rows(list, "Commonwealth Bank") == 3 && rows(list, "BHP Group") > 2);
		Screens.workersEnd(app, OpenPositionsActivity.class);
		// nth 1 is the first row below the group that carries the same name, its first contract.
		tap(list, "Commonwealth Bank", 1);
		Activity detail = waitFor(app, OpenPositionsDetailActivity.class);
		TradingStandIn.waitFor(app, "the contract", () -> !text(detail, R.id.contract_no).isEmpty());
		assertEquals("Commonwealth Bank", text(detail, R.id.contract_name));
		assertEquals("ASX", text(detail, R.id.exchange));
		assertEquals("AUD", text(detail, R.id.currency));
		Screens.workersEnd(app, OpenPositionsDetailActivity.class);

		// a group expanded in one search leaves its contracts to no group of the next
		detail.finish();
		waitFor(app, OpenPositionsActivity.class);
		// searchAndExpand waits for the named group to be the only name shown, so rows left from
		// the group expanded in the previous search fail it.
		searchAndExpand(list, "Commonwealth", "Commonwealth Bank");
		searchAndExpand(list, "BHP", "BHP Group");
	}

	@Test
	public void closedPositionsShowTheRangeItsPairsAndNothingOutsideIt() throws Exception {
		TradingStandIn.logIn(app);
		// BHP closes a second time; Rio Tinto's DMA closes once
		fill("ASX", "BHP", "1", 100);
		fill("ASX", "BHP", "2", 100);
		// The five-argument fill puts type 2 before the mode, so these two orders trade the DMA
		// line rather than the CFD one.
		fill("ASX", "RIO", "2", "1", 10);
		fill("ASX", "RIO", "2", "2", 10);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity closed = open(app, R.id.btn_closed_positions, ClosedPositionsActivity.class);
		ExpandableListView list = (ExpandableListView) closed.findViewById(R.id.closed_positions_list);
		pickDate(app, R.id.btn_from_date, -30);
		TradingStandIn.waitFor(app, "the closed positions", () -> list.getChildCount() > 0);
		assertTrue(texts(list, R.id.com_name).contains("HSBC Holdings"));
		Screens.workersEnd(app, ClosedPositionsActivity.class);

		// HSBC's short was closed in two parts; Rio Tinto's one pair opens straight away. Both are
		// asked for at once while the search box is open on no word.
		closed.findViewById(R.id.ib_search).performClick();
		// The single-pair group leads straight to its detail page, so that page is waited for and
		// finished before the other group's pairs are counted.
		tap(list, "HSBC Holdings", 0);
		tap(list, "Rio Tinto", 0);
		Activity rio = waitFor(app, ClosedPositionsDetailActivity.class);
		TradingStandIn.waitFor(app, "Rio Tinto's pair", () -> !text(rio, R.id.realized_pl).isEmpty());
		assertEquals("Rio Tinto", text(rio, R.id.contract_name));
		rio.finish();
		waitFor(app, ClosedPositionsActivity.class);
		TradingStandIn.waitFor(app, "the pairs", () -> rows(list, "HSBC Holdings") > 2);
		Screens.workersEnd(app, ClosedPositionsActivity.class);
		tap(list, "HSBC Holdings", 1);
		Activity detail = waitFor(app, ClosedPositionsDetailActivity.class);
		TradingStandIn.waitFor(app, "the pair", () -> !text(detail, R.id.realized_pl).isEmpty());
		assertEquals("Short", text(detail, R.id.open_action));
		assertEquals("Long", text(detail, R.id.closed_action));
		assertEquals("HKD", text(detail, R.id.closed_currency));
		Screens.workersEnd(app, ClosedPositionsDetailActivity.class);

		// a group expanded in one search leaves its pairs to no group of the next
		detail.finish();
		waitFor(app, ClosedPositionsActivity.class);
		searchAndExpand(list, "HSBC", "HSBC Holdings");
		searchAndExpand(list, "BHP", "BHP Group");
		// From 60 to 40 days back holds no pair, so the adapter itself must end with no groups,
		// not just no laid-out rows.
		pickDate(app, R.id.btn_from_date, -60);
		pickDate(app, R.id.btn_to_date, -40);
		TradingStandIn.waitFor(app, "an empty list", () -> list.getExpandableListAdapter().getGroupCount() == 0);
	}

	@Test
	public void tradesDoneOfARangeOpenTheirDetailAndCounter() throws Exception {
		TradingStandIn.logIn(app);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity trades = open(app, R.id.btn_trades_done, TradeDoneActivity.class);
		ListView list = (ListView) trades.findViewById(R.id.trade_done_list);
		pickDate(app, R.id.btn_from_date, -30);
		TradingStandIn.waitFor(app, "the trades", () -> texts(list, R.id.com_name).contains("HSBC Holdings"));
		Screens.workersEnd(app, TradeDoneActivity.class);
		// a from date after the to date is refused, and the list and its details keep the range fetched
		pickDate(app, R.id.btn_from_date, 1);
		// Moving the from date to tomorrow puts it after the to date, and Screens.answer must give
		// back the refusal message.
		assertEquals("The from date must not be after the to date.", Screens.answer(app));

		// position is a child index used as the adapter position, which matches only while the
		// first visible row is row 0.
		int position = texts(list, R.id.com_name).indexOf("HSBC Holdings");
		list.performItemClick(list.getChildAt(position), position, 0);
		Activity detail = waitFor(app, TradeDoneDetailActivity.class);
		TradingStandIn.waitFor(app, "the trade", () -> !text(detail, R.id.contract_no).isEmpty());
		assertEquals("HKEX", text(detail, R.id.exchange));
		assertEquals("HKD", text(detail, R.id.currency));
		Screens.workersEnd(app, TradeDoneDetailActivity.class);

		detail.findViewById(R.id.btn_view_counter).performClick();
		Activity counter = waitFor(app, CounterDetailsActivity.class);
		TradingStandIn.waitFor(app, "the counter", () -> !text(counter, R.id.margin_r_value).isEmpty());
		assertEquals("HSBC Holdings", text(counter, R.id.tv_title));
		assertEquals("Y", text(counter, R.id.trading_a_value));
	}

	@Test
	public void transactionHistoryShowsAMonthWithTotalsPerCurrency() throws Exception {
		TradingStandIn.logIn(app);
		// round trips in AUD and HKD close positions today
		fill("ASX", "BHP", "1", 100);
		// Each pair of orders repeats one quantity with modes 1 then 2, giving closed round trips
		// in AUD and, through the 0005 pair, in HKD.
		fill("ASX", "BHP", "2", 100);
		fill("ASX", "BHP", "1", 200);
		fill("ASX", "BHP", "2", 200);
		fill("HKEX", "0005", "1", 400);
		fill("HKEX", "0005", "2", 400);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity history = open(app, R.id.btn_transaction_history, TransactionHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.tran_history_list);
		TradingStandIn.waitFor(app, "the history", () -> list.getChildCount() > 0);
		// The history shows dates as yyyy-MM-dd, so today is formatted that way to be found among
		// the date headers.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
		assertTrue(texts(list, R.id.tv_date).contains(today));
		List<String> totals = texts(list, R.id.subtotal_desc);
		assertTrue(totals.contains("SubTotal AUD") && totals.contains("SubTotal HKD"));
		assertEquals("GrandTotal AUD", totals.get(totals.size() - 1));
		Screens.workersEnd(app, TransactionHistoryActivity.class);
		// The records and one row's height are taken while the whole list is still laid out, for
		// the check after the list is shrunk.
		List<String> records = texts(list, R.id.desc);
		int row = list.getChildAt(0).getHeight();

		// the month five back has no trades
		Spinner months = (Spinner) history.findViewById(R.id.sp_month_list);
		// The wait needs the spinner's text to show entry 5 and the latest dialog closed, so the
		// count read next is that month's.
		months.setSelection(5);
		TradingStandIn.waitFor(app, "the month", () -> months.getItemAtPosition(5).equals(text(history, R.id.tv_month_list))
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getAdapter().getCount());

		// this month again in a list three rows high: rows drawn out of turn, at a jump to its
		// end, show their own records
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * row));
		months.setSelection(0);
		TradingStandIn.waitFor(app, "this month", () -> list.getChildCount() > 0);
		// Selecting the last adapter position jumps to the end; app.step lets the list lay out the
		// rows there before they are read.
		list.setSelection(list.getAdapter().getCount() - 1);
		app.step();
		List<String> last = texts(list, R.id.desc);
		assertTrue(!last.isEmpty());
		// The rows now shown must equal the tail of records of the same length: with 3 shown, the
		// last 3 of the full list.
		assertEquals(records.subList(records.size() - last.size(), records.size()), last);

		// the page has no search, so its drawer button opens the main menu
		history.findViewById(R.id.drawer).performClick();
		TradingStandIn.waitFor(app, "the main menu", () -> app.top() instanceof MainMenuActivity);
	}

	@Test
	public void footerShowsTheBalanceAndMovesAfterAFill() throws Exception {
		Activity watchlist = TradingStandIn.logIn(app);
		TradingStandIn.waitFor(app, "the footer", () -> !text(watchlist, R.id.tv_avail_cash).isEmpty());
		double cash = amount(text(watchlist, R.id.tv_avail_cash)), pl = amount(text(watchlist, R.id.tv_running_pl));
		// Balance must equal cash plus the absolute running P/L within 0.011: cash 10,000.00 with
		// P/L (-3.10) needs a balance of 10,003.10.
		assertEquals(cash + Math.abs(pl), amount(text(watchlist, R.id.tv_balance)), 0.011);

		fill("ASX", "BHP", "1", 1000);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity again = menu(app, R.id.menu_watchlist, WatchlistActivity.class);
		// a new footer shows the kept balance, then fetches it again
		assertEquals(text(watchlist, R.id.tv_avail_cash), text(again, R.id.tv_avail_cash));
		// The new footer first shows the kept cash, then a fetched amount that must be over 4,000
		// lower after the 1000-unit fill.
		TradingStandIn.waitFor(app, "the new balance", () -> amount(text(again, R.id.tv_avail_cash)) < cash - 4000);
		Screens.workersEnd(app, FooterLayout.class);
	}

	@Test
	public void settingsSwitchTheLanguageAndThePasswordProtection() throws Exception {
		TradingStandIn.logIn(app);
		Activity settings = menu(app, R.id.menu_settings, SettingsActivity.class);
		CheckedTextView protection = (CheckedTextView) settings.findViewById(R.id.checktv_pass);
		protection.performClick();
		assertTrue(protection.isChecked());

		settings.findViewById(R.id.select_lang).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// clickOnItem(1) picks the second language entry of the dialog, which the wait below names
		// Chinese.
		shadowOf(dialog).clickOnItem(1);
		// app.top() is read rather than settings, since the page shown after a language switch may
		// be a new activity.
		TradingStandIn.waitFor(app, "Chinese", () -> "设置".equals(text(app.top(), R.id.tv_title)));
		assertEquals("中文", text(app.top(), R.id.select_lang));
		Activity summary = menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		assertEquals("未平仓头寸", text(summary, R.id.btn_open_positions));

		menu(app, R.id.menu_settings, SettingsActivity.class).findViewById(R.id.select_lang).performClick();
		// Entry 0 switches back; the protection set before both switches must still be checked on
		// the settings page then in front.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		TradingStandIn.waitFor(app, "English", () -> "Settings".equals(text(app.top(), R.id.tv_title)));
		assertTrue(((CheckedTextView) app.top().findViewById(R.id.checktv_pass)).isChecked());
	}

	// ---- the taps and readings of these screens

	/** Opens the main menu with the header's drawer button, picks an entry and waits for its page. */
	static Activity menu(AppStart app, int entry, Class<? extends Activity> page) throws Exception {
		app.top().findViewById(R.id.drawer).performClick();
		TradingStandIn.waitFor(app, "the main menu", () -> app.top() instanceof MainMenuActivity);
		app.top().findViewById(entry).performClick();
		return waitFor(app, page);
	}

	/** Taps a button of the top screen and waits for the page it opens. */
	static Activity open(AppStart app, int button, Class<? extends Activity> page) throws Exception {
		app.top().findViewById(button).performClick();
		return waitFor(app, page);
	}

	/**
	 * Polls until app.top() is an instance of page, labelling the wait with its simple name, and
	 * returns that activity.
	 */
	static Activity waitFor(AppStart app, Class<? extends Activity> page) throws Exception {
		TradingStandIn.waitFor(app, page.getSimpleName(), () -> page.isInstance(app.top()));
		return app.top();
	}

	/** Sets a date button of the top screen to today plus the days, through its date picker. */
	static void pickDate(AppStart app, int button, int days) throws Exception {
		app.top().findViewById(button).performClick();
		com.braneno.cfd.common.DatePickerDialog dialog = (com.braneno.cfd.common.DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// The date is confirmed with dg_set, then app.step lets the page act on it before the
		// caller waits or reads.
		dialog.findViewById(R.id.dg_set).performClick();
		app.step();
	}

	/** Taps the row showing the name, the nth of them (a group, then its children below it). */
	static void tap(AdapterView<?> list, String name, int nth) {
		// i starts at -1 and rises before each read, so the loop stops with i at the child index
		// of the nth row showing the name, for nth 1 the row right after an expanded group.
		int i = -1;
		for (int found = -1; found < nth;)
			if (name.equals(textOf(list.getChildAt(++i), R.id.com_name)))
				found++;
		// performItemClick needs the adapter position, so the first visible position is added:
		// first visible 4 and child 2 give position 6.
		list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
	}

	/** The rows shown that show the name. */
	static int rows(ViewGroup list, String name) {
		return Collections.frequency(texts(list, R.id.com_name), name);
	}

	/** Searches the top screen for the word, which finds the name alone, and expands it; waits for its rows. */
	void searchAndExpand(ExpandableListView list, String word, String name) throws Exception {
		Screens.search(app.top(), word);
		// The shown names must equal a one-item list of name, so any other named row, such as a
		// leftover child, keeps the wait going.
		TradingStandIn.waitFor(app, name, () -> texts(list, R.id.com_name).equals(Arrays.asList(name)));
		tap(list, name, 0);
		TradingStandIn.waitFor(app, "the rows of " + name, () -> rows(list, name) > 2);
	}

	/** The texts of the views with the id in the rows shown, top down. */
	static List<String> texts(ViewGroup list, int id) {
		// Only laid-out children are walked, so rows scrolled out of view are never included; rows
		// lacking the view or hiding it are skipped.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (textOf(list.getChildAt(i), id) != null)
				texts.add(textOf(list.getChildAt(i), id));
		return texts;
	}

	static String textOf(View row, int id) {
		View view = row.findViewById(id);
		// null both for a missing view and for one not shown; isShown is false when the view or
		// any ancestor is not visible.
		return view == null || !view.isShown() ? null : ((TextView) view).getText().toString();
	}

	static String text(Activity screen, int id) {
		// No visibility check here, unlike textOf; the id must be a TextView on the screen, or the
		// cast or getText throws.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A shown amount such as "AUD 1,234.50", "+12.00" or "(-3.10)". */
	static double amount(String text) {
		// Keeps only digits, dots, plus and minus: "AUD 1,234.50" gives 1234.50 and "(-3.10)"
		// gives -3.10; a text with no digits makes parseDouble throw.
		return Double.parseDouble(text.replaceAll("[^0-9.+-]", ""));
	}

	/** A market order of a CFD through the app's own request, as the trade screen sends it. */
	static void fill(String exchange, String code, String mode, long qty) {
		fill(exchange, code, "1", mode, qty);
	}

	/** A market order of the contract type (1 CFD, 2 DMA). */
	static void fill(String exchange, String code, String type, String mode, long qty) {
		// The currency follows the exchange code, AUD for the one tested here and HKD for any
		// other; a false return fails the test at once.
		assertTrue(ApiRequest.submitTrade(UserInfo.firmId, exchange, code, type, mode, String.valueOf(qty), "0",
				"ASX".equals(exchange) ? "AUD" : "HKD", "1", "", "", UserInfo.acctId));
	}
}
