/*
 * Logs in against the local TradingServer and works the trade screen: it switches between order
 * forms, submits through the confirm dialog, and checks the quantity, price and margin figures
 * that the form computes. Each test logs in through TradingStandIn and opens a counter's trade
 * screen with openTrade. openTrade waits for the first quote, so the price field is filled before
 * any tap. Submissions pass through the confirm dialog and Screens.answer, which also clicks the
 * result away. Some tests end by waiting for a class's looping worker threads to stop, so that
 * none outlive the test.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braneno.cfd.activity.MarketListActivity;
import com.braneno.cfd.activity.OrderStatusActivity;
import com.braneno.cfd.activity.SettingsActivity;
import com.braneno.cfd.activity.TradeActivity;
import com.braneno.cfd.common.OrderTradeConfirmDialog;
import com.braneno.cfd.widget.OtContigencyOrder;
import com.braneno.cfd.widget.OtIfDoneOrder;
import com.braneno.cfd.widget.OtOcoOrder;
import com.braneno.cfd.widget.OtStopLimitOrder;
import com.braneno.cfd.widget.OtTrailingStopOrder;

import java.text.DecimalFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Order entry against the trading server stand-in, and the rules of its order forms.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own AppStart. The server
	 * started by TradingStandIn is shared by the whole JVM.
	 */
	private final AppStart app = new AppStart();

	/**
	 * Checks the labels of the two fixed order buttons and that each entry of the 'more' popup
	 * puts in its own form widget. A market sell then shows no password field, ends with the
	 * server's confirmation and lands on the order status list with the order done.
	 */
	@Test
	public void marketOrderIsConfirmedSubmittedAndShownInOrderStatus() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("bhp", "BHP Group");
		assertEquals("Limit", Screens.text(trade, R.id.btn_limit));
		assertEquals("Market", Screens.text(trade, R.id.btn_mkt));
		Class<?>[] others = { OtStopLimitOrder.class, OtTrailingStopOrder.class, OtIfDoneOrder.class, OtOcoOrder.class,
				OtContigencyOrder.class };
		// btn_more is clicked every round so that pick reads a freshly shown popup. Entry i must
		// make others[i] the first child of the form container.
		for (int i = 0; i < others.length; i++) {
			trade.findViewById(R.id.btn_more).performClick();
			Screens.pick(i);
			assertTrue(others[i].isInstance(form(trade)));
		}

		// Sell and Market are both chosen before submit, so the confirm dialog must reflect both.
		// The dialog is the latest one recorded.
		trade.findViewById(R.id.btn_sell).performClick();
		trade.findViewById(R.id.btn_mkt).performClick();
		trade.findViewById(R.id.btn_submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Sell", ((TextView) confirm.findViewById(R.id.tv_trade_type)).getText().toString());
		// This test never turns password protection on in settings, so the confirm dialog hides
		// its password field.
		assertEquals(View.GONE, confirm.findViewById(R.id.et_pass_confirm).getVisibility());
		confirm.findViewById(R.id.dg_confirm).performClick();
		assertEquals("The order has been submitted.", Screens.answer(app));
		// Waits for the confirm dialog's looping worker threads to end, so that none carries on
		// after the test.
		Screens.workersEnd(app, OrderTradeConfirmDialog.class);

		// No tap is made here: once the confirmation is clicked away, the app moves to the order
		// status screen by itself.
		Activity orders = Screens.waitFor(app, OrderStatusActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.orders_list);
		// The list fills only after its server reply, so the first row is read only once a child
		// exists.
		TradingStandIn.waitFor(app, "the order", () -> list.getChildCount() > 0);
		assertEquals("BHP Group", ((TextView) list.getChildAt(0).findViewById(R.id.com_name)).getText().toString());
		assertEquals("Done", ((TextView) list.getChildAt(0).findViewById(R.id.status_desc)).getText().toString());
	}

	/**
	 * Searching for a second counter from the trade screen replaces the counter shown in the same
	 * activity, which is why the waits use this same trade object. The 'more' order types must
	 * disappear for a counter that has only two types.
	 */
	@Test
	public void aCounterFoundOnTheTradeScreenGetsItsOwnOrderTypesAndFirstQuote() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("bhp", "BHP Group");
		assertEquals(View.VISIBLE, trade.findViewById(R.id.layout_more).getVisibility());
		Screens.search(trade, "tencent");
		Screens.tap(app, R.id.listview, "Tencent Holdings", TradeActivity.class);
		// BHP trades near 45 AUD, Tencent near 378 HKD with two order types
		TradingStandIn.waitFor(app, "Tencent's first quote", () -> Screens.text(trade, R.id.ask_value).matches("[0-9]{3}\\..*"));
		// Commas are removed because the price field shows grouping separators.
		assertTrue(Double.parseDouble(Screens.text(trade, R.id.price_value).replace(",", "")) > 200);
		assertEquals(View.GONE, trade.findViewById(R.id.layout_more).getVisibility());
		Screens.workersEnd(app, TradeActivity.class);
	}

	/**
	 * Turns on password protection in settings. A wrong password must then be refused while the
	 * confirm dialog stays usable, and the right password must submit the order.
	 */
	@Test
	public void limitOrderAsksThePasswordAgainWhenProtectionIsOn() throws Exception {
		TradingStandIn.logIn(app);
		Screens.menu(app, R.id.menu_settings, SettingsActivity.class).findViewById(R.id.checktv_pass).performClick();
		Activity trade = openTrade("westpac", "Westpac");
		trade.findViewById(R.id.btn_submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// No form is chosen, so submit uses the form shown first, whose confirm dialog must repeat
		// the trade screen's price as the limit price.
		assertEquals(Screens.text(trade, R.id.price_value), ((TextView) confirm.findViewById(R.id.tv_limit_price)).getText().toString());
		((TextView) confirm.findViewById(R.id.et_pass_confirm)).setText("demo");
		confirm.findViewById(R.id.dg_confirm).performClick();
		assertEquals("The password is not correct.", Screens.answer(app));
		((TextView) confirm.findViewById(R.id.et_pass_confirm)).setText("demo1234");
		confirm.findViewById(R.id.dg_confirm).performClick();
		assertEquals("The order has been submitted.", Screens.answer(app));
		Screens.waitFor(app, OrderStatusActivity.class);
	}

	@Test
	public void refusedQuantityOrPriceShowsTheServerMessage() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("bhp", "BHP Group");
		// Each row holds a quantity, a price and the exact refusal text expected back. Both orders
		// get past the form and are refused only after they are confirmed.
		String[][] orders = { { "150", "45.10", "Quantity must be a multiple of 100" },
				{ "100", "45.105", "Price must be in steps of 0.01 at 45.105" } };
		for (String[] order : orders) {
			((TextView) trade.findViewById(R.id.qty_value)).setText(order[0]);
			((TextView) trade.findViewById(R.id.price_value)).setText(order[1]);
			trade.findViewById(R.id.btn_submit).performClick();
			// The dialog is confirmed without a password; protection is off in this test.
			ShadowDialog.getLatestDialog().findViewById(R.id.dg_confirm).performClick();
			assertEquals(order[2], Screens.answer(app));
		}
	}

	/**
	 * For the market form and then the limit form, quantities are typed and stepped. A minus at
	 * 100 stays at 100, a plus from 99,900 reaches 100,000, and a second plus stays there. So the
	 * step is 100 and the range is 100 to 100,000, shown with grouping commas.
	 */
	@Test
	public void quantityStepsStayWithinTheCounterLimits() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("bhp", "BHP Group");
		for (int button : new int[] { R.id.btn_mkt, R.id.btn_limit }) {
			trade.findViewById(button).performClick();
			TextView qty = (TextView) trade.findViewById(R.id.qty_value);
			String[] steps = { "100", "100", "99,900", "100,000", "100,000" };
			// A 0 in taps means type the expected text; any other value is a button id to click.
			// After either, the field must read that step's text.
			int[] taps = { 0, R.id.qty_down, 0, R.id.qty_up, R.id.qty_up };
			for (int i = 0; i < steps.length; i++) {
				if (taps[i] == 0)
					qty.setText(steps[i]);
				else
					trade.findViewById(taps[i]).performClick();
				assertEquals(steps[i], qty.getText().toString());
			}
			// One step down from the top gives 99,900, so staying at the cap did not change the
			// step size.
			trade.findViewById(R.id.qty_down).performClick();
			assertEquals("99,900", qty.getText().toString());
		}
	}

	@Test
	public void limitPriceStepsFollowThePriceBandsAndLimits() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("hsbc", "HSBC Holdings");
		TextView price = (TextView) trade.findViewById(R.id.price_value);
		// HKEX steps: 0.02 below 20, 0.05 from 20 to 100; the price range is 43.45 to 80.75
		String[] steps = { "19.98", "20.000", "20.050", "80.70", "80.750", "80.750", "43.45", "43.45", "43.500" };
		// Traced: 19.98 up one 0.02 step gives 20.000. From 20 the step is 0.05, so the next is
		// 20.050. 80.70 up reaches the top, 80.750, and stays there. At the bottom, 43.45 down
		// stays put and up gives 43.500. Typed prices keep their typed text, while stepped prices
		// come back with three decimals.
		int[] taps = { 0, R.id.price_up, R.id.price_up, 0, R.id.price_up, R.id.price_up, 0, R.id.price_down, R.id.price_up };
		for (int i = 0; i < steps.length; i++) {
			if (taps[i] == 0)
				price.setText(steps[i]);
			else
				trade.findViewById(taps[i]).performClick();
			assertEquals(steps[i], price.getText().toString());
		}
	}

	@Test
	public void marginIsTheContractValueInAudTimesTheMarginRate() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("hsbc", "HSBC Holdings");
		((TextView) trade.findViewById(R.id.price_value)).setText("62.50");
		// 400 x 62.50 HKD; 5.12 HKD to the AUD; 10% margin
		assertEquals("25,000.00 HKD", Screens.text(trade, R.id.contract_value));
		// Traced: 400 × 62.50 = 25,000 HKD, and 25,000 / 5.12 = 4,882.81 AUD, which is the
		// required credit. Ten percent of that is 488.28 AUD of margin.
		assertEquals("488.28 AUD", Screens.text(trade, R.id.required_margin_value));
		assertEquals("4,882.81 AUD", Screens.text(trade, R.id.required_credit_value));

		// the market form prices at the ask
		double ask = Double.parseDouble(Screens.text(trade, R.id.ask_value));
		// The expected values are worked out from the ask read just before. For example, an ask of
		// 62.55 gives 25,020.00 HKD and 25,020 / 5.12 × 10 / 100 = 488.67 AUD.
		trade.findViewById(R.id.btn_mkt).performClick();
		// Same pattern as the screen: grouping commas and two decimals, so 4882.8125 reads
		// 4,882.81.
		DecimalFormat money = new DecimalFormat("###,##0.00");
		assertEquals(money.format(400 * ask) + " HKD", Screens.text(trade, R.id.contract_value));
		assertEquals(money.format(400 * ask / 5.12 * 10 / 100) + " AUD", Screens.text(trade, R.id.required_margin_value));
	}

	/**
	 * Leaves and reopens the trade screen 51 times, and every new screen must still receive a
	 * quote.
	 */
	@Test
	public void tradeScreensLeftEndTheirStreamsSoTheNextStillGetsItsQuote() throws Exception {
		TradingStandIn.logIn(app);
		Activity trade = openTrade("bhp", "BHP Group");
		// more screens than the price dispatcher takes sessions, each opened as the list opened the first
		for (int i = 0; i < 51; i++) {
			// Back finishes the screen, and one step lets the app handle it before the same intent
			// opens a fresh screen.
			trade.onBackPressed();
			app.step();
			app.launch(trade.getIntent());
			Activity next = app.top();
			// The lambda captures next, because trade is reassigned each round and so cannot be
			// captured by a lambda.
			TradingStandIn.waitFor(app, "quote " + i, () -> next.findViewById(R.id.price_value) != null
					&& !Screens.text(next, R.id.price_value).isEmpty());
			trade = next;
		}
	}

	/** Chooses Trade in the main menu, opens a counter found by search and waits for its first quote. */
	private Activity openTrade(String word, String name) throws Exception {
		// Each Screens call waits for its screen, so every step starts from the right top
		// activity.
		Screens.menu(app, R.id.menu_trade, MarketListActivity.class);
		Screens.search(app.top(), word);
		Activity trade = Screens.tap(app, R.id.listview, name, TradeActivity.class);
		// The null check covers a layout that has no price field yet; after that, the field must
		// be non-empty.
		TradingStandIn.waitFor(app, "the first quote", () -> trade.findViewById(R.id.price_value) != null
				&& !Screens.text(trade, R.id.price_value).isEmpty());
		return trade;
	}

	private static View form(Activity trade) {
		// The selected form widget is read as the first child of the order type container.
		return ((ViewGroup) trade.findViewById(R.id.layout_order_type)).getChildAt(0);
	}
}
