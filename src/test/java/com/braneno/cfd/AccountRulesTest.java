/*
 * Checks the arithmetic and range rules of the account pages with AccountJobsTest's static
 * helpers. Totals are verified by walking a list's laid-out rows top down, adding record rows into
 * a running sum, comparing it at each subtotal row, then converting it to AUD through
 * ExchangeRate.exRates for the final row. One test hands a parsed TransHistory reply to the
 * history page's handler through reflection; another finishes every activity and runs the
 * application's onCreate again to see settings kept.
 */
package com.braneno.cfd;

import static com.braneno.cfd.AccountJobsTest.amount;
import static com.braneno.cfd.AccountJobsTest.fill;
import static com.braneno.cfd.AccountJobsTest.menu;
import static com.braneno.cfd.AccountJobsTest.open;
import static com.braneno.cfd.AccountJobsTest.pickDate;
import static com.braneno.cfd.AccountJobsTest.tap;
import static com.braneno.cfd.AccountJobsTest.text;
import static com.braneno.cfd.AccountJobsTest.textOf;
import static com.braneno.cfd.AccountJobsTest.texts;
import static com.braneno.cfd.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braneno.cfd.activity.AccountSummaryActivity;
import com.braneno.cfd.activity.ClosedPositionsActivity;
import com.braneno.cfd.activity.LoadActivity;
import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.activity.OpenPositionsActivity;
import com.braneno.cfd.activity.SettingsActivity;
import com.braneno.cfd.activity.TradeActivity;
import com.braneno.cfd.activity.TradeDoneActivity;
import com.braneno.cfd.activity.TransactionHistoryActivity;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.TransHistory;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the account screens rest on: subtotals and totals per currency, date ranges, and the
 * settings kept across a start of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccountRulesTest {
	private final AppStart app = new AppStart();

	@Test
	public void positionSubtotalsAddEachCurrencyAndTheTotalConvertsThemToAud() throws Exception {
		TradingStandIn.logIn(app);
		Activity positions = menu(app, R.id.menu_positions, OpenPositionsActivity.class);
		// The same check runs on the open list, then on the closed list reached from the summary
		// with a 30-day range.
		checkPositionTotals((ViewGroup) positions.findViewById(R.id.positions_list));

		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity closed = open(app, R.id.btn_closed_positions, ClosedPositionsActivity.class);
		pickDate(app, R.id.btn_from_date, -30);
		checkPositionTotals((ViewGroup) closed.findViewById(R.id.closed_positions_list));
	}

	/** Rows up to a currency's subtotal add up to it; the base total adds the subtotals in AUD. */
	private void checkPositionTotals(ViewGroup list) throws Exception {
		TradingStandIn.waitFor(app, "the base total", () -> texts(list, R.id.sub_total_title).contains("BASE AUD Total Pnl"));
		assertTrue(texts(list, R.id.sub_total_title).contains("HKD Subtotal"));
		double sum = 0, total = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String title = textOf(row, R.id.sub_total_title);
			// A row with no subtotal title is a position row; its upnl joins the running sum of
			// the current currency.
			if (title == null) {
				sum += amount(textOf(row, R.id.upnl));
			} else if (title.endsWith(" Subtotal")) {
				assertEquals(sum, amount(textOf(row, R.id.sub_total_sum)), 0.011);
				// The title's first three letters name the currency, and dividing converts to AUD:
				// with 5 stored for HKD, an HKD subtotal of 100 adds 20; a currency missing from
				// the map makes the unboxing throw.
				total += sum / ExchangeRate.exRates.get(title.substring(0, 3));
				// Resetting lets the next currency's rows start from zero.
				sum = 0;
			} else {
				// Any other titled row is the base total, which must equal the AUD sum of every
				// subtotal before it.
				assertEquals(total, amount(textOf(row, R.id.sub_total_sum)), 0.011);
			}
		}
	}

	@Test
	public void historySubtotalsAddEachCurrencyOfADayAndTheGrandTotalConvertsThemToAud() throws Exception {
		TradingStandIn.logIn(app);
		fill("HKEX", "0005", "1", 400);
		fill("HKEX", "0005", "2", 400);
		fill("ASX", "BHP", "2", 100);
		fill("ASX", "BHP", "1", 100);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity history = open(app, R.id.btn_transaction_history, TransactionHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.tran_history_list);
		TradingStandIn.waitFor(app, "the grand total", () -> texts(list, R.id.subtotal_desc).contains("GrandTotal AUD"));
		double sum = 0, total = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String title = textOf(row, R.id.subtotal_desc);
			// A row with an rpnl value is a record and joins the running sum of its day and
			// currency.
			if (textOf(row, R.id.rpnl) != null) {
				sum += amount(textOf(row, R.id.rpnl));
			} else if (textOf(row, R.id.tv_date) != null) {
				assertEquals(0, sum, 0);
			} else if (title.startsWith("SubTotal ")) {
				assertEquals(sum, amount(textOf(row, R.id.subtotal_rpnl)), 0.011);
				// "SubTotal " is 9 characters long, so substring(9) of "SubTotal HKD" gives HKD as
				// the rate key.
				total += sum / ExchangeRate.exRates.get(title.substring(9));
				sum = 0;
			} else {
				assertEquals(total, amount(textOf(row, R.id.subtotal_rpnl)), 0.011);
			}
		}

		// records that come with a later day before two earlier ones stand each under its day, and
		// a day's large amounts add up to the cent
		TransHistory reply = TransHistory.parse("{\"ResultCode\":\"1\",\"ResultDesc\":\"Success\",\"RowData\":["
				+ record("2024-05-09", "1.00") + "," + record("2024-05-02", "1.00") + "," + record("2024-05-06", "1234567.89") + ","
				+ record("2024-05-06", "1234567.89") + "]}");
		// The reply reaches the page as a message with what 1 on its private mHandler, read
		// through reflection, so the page lays out this parsed reply directly.
		Field handler = TransactionHistoryActivity.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		((Handler) handler.get(history)).obtainMessage(1, reply).sendToTarget();
		// Four records on three days must give three date headers.
		TradingStandIn.waitFor(app, "the records", () -> texts(list, R.id.tv_date).size() == 3);
		// The later day arrived first, yet headers must come out ascending with each description
		// under its own day.
		assertEquals(Arrays.asList("2024-05-02", "2024-05-06", "2024-05-09"), texts(list, R.id.tv_date));
		assertEquals(Arrays.asList("on 2024-05-02", "on 2024-05-06", "on 2024-05-06", "on 2024-05-09"), texts(list, R.id.desc));
		// Two records of 1,234,567.89 add to 2,469,135.78, and the subtotal must show exactly
		// that, to the cent.
		assertTrue(texts(list, R.id.subtotal_rpnl).contains("(2,469,135.78)"));
	}

	/** A history record of the day as the server sends it. */
	private static String record(String day, String amount) {
		// Each record is in AUD, with a description of "on" plus its day, so the desc texts show
		// which day every record was placed under.
		return "{\"ReportDate\":\"" + day + "\",\"Description\":\"on " + day + "\",\"CurCode\":\"AUD\",\"RPnL\":\"" + amount + "\"}";
	}

	@Test
	public void aRangeMustNotEndBeforeItStartsAndHoldsBothOfItsDays() throws Exception {
		TradingStandIn.logIn(app);
		fill("ASX", "BHP", "1", 100);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity trades = open(app, R.id.btn_trades_done, TradeDoneActivity.class);
		ListView list = (ListView) trades.findViewById(R.id.trade_done_list);
		// Trade rows show dates as dd/MM/yyyy, so today is formatted that way.
		String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
		TradingStandIn.waitFor(app, "today's trades", () -> list.getChildCount() > 0);
		assertTrue(texts(list, R.id.date).stream().allMatch(today::equals));

		pickDate(app, R.id.btn_from_date, -30);
		TradingStandIn.waitFor(app, "earlier trades", () -> !texts(list, R.id.date).stream().allMatch(today::equals));
		// The row count over 30 days is kept, so moving the to date to yesterday must leave fewer
		// rows.
		int rows = list.getChildCount();
		pickDate(app, R.id.btn_to_date, -1);
		TradingStandIn.waitFor(app, "no trade of today", () -> list.getChildCount() < rows);
		assertTrue(!texts(list, R.id.date).contains(today));

		// a from date after the to date is refused on both range screens and asks nothing
		refused(list);
		menu(app, R.id.menu_acc_summary, AccountSummaryActivity.class);
		Activity closed = open(app, R.id.btn_closed_positions, ClosedPositionsActivity.class);
		pickDate(app, R.id.btn_from_date, -30);
		ViewGroup pairs = (ViewGroup) closed.findViewById(R.id.closed_positions_list);
		TradingStandIn.waitFor(app, "the closed positions", () -> pairs.getChildCount() > 0);
		refused(pairs);

		// the range refused is not the one HSBC's pairs are then fetched for
		int groups = pairs.getChildCount();
		// tap needs an AdapterView, so the closed list is cast back; more children then means the
		// pairs were fetched for the kept range.
		tap((AdapterView<?>) pairs, "HSBC Holdings", 0);
		TradingStandIn.waitFor(app, "the pairs", () -> pairs.getChildCount() > groups);
	}

	/** Moves the from date to tomorrow, after the to date. */
	private void refused(ViewGroup list) throws Exception {
		int rows = list.getChildCount();
		pickDate(app, R.id.btn_from_date, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The refusal dialog must show the dg_check_date_msg string of the current page.
		assertEquals(app.top().getString(R.string.dg_check_date_msg), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		// Twenty steps give the page time to act; the unchanged child count shows the refused
		// range asked for nothing.
		for (int i = 0; i < 20; i++)
			app.step();
		assertEquals(rows, list.getChildCount());
	}

	@Test
	public void languageAndPasswordProtectionAreKeptAcrossAStart() throws Exception {
		// TradingStandIn.start is used rather than its logIn, so this test drives the login screen
		// itself.
		TradingStandIn.start();
		logIn(start(), MainMenuActivity.class).findViewById(R.id.menu_settings).performClick();
		Activity settings = waitFor(app, SettingsActivity.class);
		settings.findViewById(R.id.checktv_pass).performClick();
		settings.findViewById(R.id.select_lang).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		TradingStandIn.waitFor(app, "Chinese", () -> "设置".equals(text(app.top(), R.id.tv_title)));

		// the app ends and starts again: its activities close, the application is created anew
		ActivityMgr.getAppManager().finishAllActivity();
		// The step lets the finished activities go before the application's onCreate runs again.
		app.step();
		RuntimeEnvironment.getApplication().onCreate();
		Activity login = start();
		// The login button's text shows the kept language already on the login screen.
		assertEquals("登录", text(login, R.id.btn_login));
		// After the first start, login leads to the watch list rather than the main menu.
		Activity watchlist = logIn(login, WatchlistActivity.class);

		ListView rows = (ListView) watchlist.findViewById(R.id.wlst_list);
		TradingStandIn.waitFor(app, "the watch list", () -> rows.getChildCount() > 0);
		rows.getChildAt(0).findViewById(R.id.title_value3).performClick();
		Activity trade = waitFor(app, TradeActivity.class);
		// price_value is checked for presence first, since text() on a missing view would throw.
		TradingStandIn.waitFor(app, "the first quote", () -> trade.findViewById(R.id.price_value) != null
				&& !text(trade, R.id.price_value).isEmpty());
		trade.findViewById(R.id.btn_submit).performClick();
		// The submit dialog showing its password confirmation field is how the kept protection
		// shows.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.et_pass_confirm).getVisibility());
	}

	/** Starts the app from its launcher screen; gives the login screen it leads to. */
	private Activity start() throws Exception {
		app.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		return waitFor(app, LoginActivity.class);
	}

	/** Logs in with the seeded account; the first start of the app shows the main menu first. */
	private Activity logIn(Activity login, Class<? extends Activity> page) throws Exception {
		LoginJobsTest.type(login, "DEMO01", "demo1234");
		return waitFor(app, page);
	}
}
