/*
 * Checks the order screens through AppStart. The orders list first shows today's order. Entry 1 of
 * the page menu switches it to the previous day's four orders, and a search narrows them to one.
 * The detail screen lists 11 fixed rows followed by one history row per status, which history
 * reads. A second test withdraws the open Rio Tinto order through OrderWithDrawConfirmDialog and
 * checks that the withdraw button is shown only while an order is open.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braneno.cfd.activity.CounterDetailsActivity;
import com.braneno.cfd.activity.OrderStatusActivity;
import com.braneno.cfd.activity.OrderStatusDetailActivity;
import com.braneno.cfd.common.OrderWithDrawConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Order status and order detail against the trading server stand-in, seeded with an open order of
 * today and done and expired orders of the previous trading day.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private final AppStart app = new AppStart();

	@Test
	public void ordersOfTodayAndYesterdayAreListedSearchedAndShownWithTheirHistory() throws Exception {
		TradingStandIn.logIn(app);
		Activity orders = Screens.menu(app, R.id.menu_orders, OrderStatusActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.orders_list);
		// A result of 0 or more from Screens.cell means a row has the text, and a negative one
		// means none does, as the check below uses.
		TradingStandIn.waitFor(app, "today's order", () -> Screens.cell(list, "Rio Tinto") >= 0);
		Screens.workersEnd(app, OrderStatusActivity.class);

		orders.findViewById(R.id.layout_title).performClick();
		Screens.pick(1);
		// The absence of Rio Tinto shows that the list has switched days, and four rows are the
		// previous day's set.
		TradingStandIn.waitFor(app, "yesterday's orders", () -> Screens.cell(list, "Rio Tinto") < 0 && list.getChildCount() == 4);
		Screens.search(orders, "bhp");
		TradingStandIn.waitFor(app, "the found order", () -> list.getChildCount() == 1);
		Activity detail = Screens.tap(app, R.id.orders_list, "BHP Group", OrderStatusDetailActivity.class);
		TradingStandIn.waitFor(app, "the detail", () -> Screens.text(detail, R.id.contract_name).equals("BHP Group"));
		assertEquals("Done", Screens.text(detail, R.id.status));
		assertEquals("BUY", Screens.text(detail, R.id.direction));
		assertEquals("500", Screens.text(detail, R.id.quantity));
		assertEquals("[Order Received, Done]", history(detail).toString());

		// back from the counter, the detail is read again
		detail.findViewById(R.id.btn_view_counter).performClick();
		Screens.waitFor(app, CounterDetailsActivity.class).onBackPressed();
		Screens.waitFor(app, OrderStatusDetailActivity.class);
		// Child 11 is the first history row; its reference is kept so the wait below can tell when
		// the rows have been built again.
		View first = ((ViewGroup) detail.findViewById(R.id.layout_info)).getChildAt(11);
		// AppStart leaves the screen beneath as it was when a screen above it closes, so resumeTop
		// runs onPause, onStop, onRestart and onResume to make the detail read again.
		app.resumeTop();
		TradingStandIn.waitFor(app, "the detail again", () -> ((ViewGroup) detail.findViewById(R.id.layout_info)).getChildAt(11) != first);
		// The rebuilt table must show the same two statuses, not the earlier rows a second time.
		assertEquals("[Order Received, Done]", history(detail).toString());
		Screens.workersEnd(app, OrderStatusDetailActivity.class);
	}

	@Test
	public void onlyAnOpenOrderCanBeWithdrawn() throws Exception {
		TradingStandIn.logIn(app);
		Screens.menu(app, R.id.menu_orders, OrderStatusActivity.class);
		Activity detail = Screens.tap(app, R.id.orders_list, "Rio Tinto", OrderStatusDetailActivity.class);
		TradingStandIn.waitFor(app, "the open order", () -> Screens.text(detail, R.id.status).equals("Order Received"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_withdraw).getVisibility());
		detail.findViewById(R.id.btn_withdraw).performClick();
		// Confirms through the dialog's own dg_confirm view.
		ShadowDialog.getLatestDialog().findViewById(R.id.dg_confirm).performClick();
		// Presses OK on the message that follows the withdrawal; its text is not checked here.
		Screens.answer(app);
		TradingStandIn.waitFor(app, "the withdrawn order", () -> Screens.text(detail, R.id.status).equals("Withdrawn"));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_withdraw).getVisibility());
		assertEquals("[Order Received, Withdrawn]", history(detail).toString());
		Screens.workersEnd(app, OrderWithDrawConfirmDialog.class);

		detail.onBackPressed();
		Activity orders = Screens.waitFor(app, OrderStatusActivity.class);
		orders.findViewById(R.id.layout_title).performClick();
		Screens.pick(1);
		// HSBC Holdings in the previous day's list is a done order, so its withdraw button stays
		// gone.
		Activity done = Screens.tap(app, R.id.orders_list, "HSBC Holdings", OrderStatusDetailActivity.class);
		TradingStandIn.waitFor(app, "the done order", () -> Screens.text(done, R.id.status).equals("Done"));
		assertEquals(View.GONE, done.findViewById(R.id.btn_withdraw).getVisibility());
	}

	/** The statuses in the detail's history rows, which follow its 11 fixed rows. */
	private static List<String> history(Activity detail) {
		ViewGroup table = (ViewGroup) detail.findViewById(R.id.layout_info);
		List<String> statuses = new ArrayList<String>();
		// Starts at index 11, so a detail with no history rows gives an empty list. Each history
		// row must contain a TextView with the id status.
		for (int i = 11; i < table.getChildCount(); i++)
			statuses.add(((TextView) table.getChildAt(i).findViewById(R.id.status)).getText().toString());
		return statuses;
	}
}
