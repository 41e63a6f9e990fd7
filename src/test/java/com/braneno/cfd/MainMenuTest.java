/*
 * For each of the eight menu entries, opens the main menu from the current page with the drawer
 * button and then with a swipe from the left edge, and checks the page that the entry leads to. A
 * second test checks that choosing the page already shown leaves that same instance on top. A
 * third checks that the drawer button on a searching market list closes the search instead of
 * opening the menu.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.braneno.cfd.activity.AccountSummaryActivity;
import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.activity.MarketListActivity;
import com.braneno.cfd.activity.NewsResearchActivity;
import com.braneno.cfd.activity.OpenPositionsActivity;
import com.braneno.cfd.activity.OrderStatusActivity;
import com.braneno.cfd.activity.SettingsActivity;
import com.braneno.cfd.activity.WatchlistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main menu, opened from each page by the drawer button and by a swipe from the left edge.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final AppStart app = new AppStart();
	/**
	 * ENTRIES and PAGES are parallel arrays that must keep the same length and order; index i of
	 * one pairs with index i of the other. Both menu_trade and menu_counter_details lead to
	 * MarketListActivity.
	 */
	private static final int[] ENTRIES = { R.id.menu_trade, R.id.menu_orders, R.id.menu_positions, R.id.menu_counter_details,
			R.id.menu_acc_summary, R.id.menu_news_reseach, R.id.menu_settings, R.id.menu_watchlist };
	private static final Class<?>[] PAGES = { MarketListActivity.class, OrderStatusActivity.class, OpenPositionsActivity.class,
			MarketListActivity.class, AccountSummaryActivity.class, NewsResearchActivity.class, SettingsActivity.class,
			WatchlistActivity.class };

	@Test
	public void eachPageOpensFromTheDrawerButtonAndTheEdgeSwipe() throws Exception {
		TradingStandIn.logIn(app);
		for (int i = 0; i < ENTRIES.length; i++) {
			app.top().findViewById(R.id.drawer).performClick();
			TradingStandIn.waitFor(app, "the menu from the drawer button", () -> app.top() instanceof MainMenuActivity);
			// Closes the menu opened by the button, so the swipe below is made on the page itself.
			app.top().onBackPressed();
			app.step();
			swipeFromLeftEdge(app.top());
			TradingStandIn.waitFor(app, "the menu from the edge swipe", () -> app.top() instanceof MainMenuActivity);
			// The entry is chosen from the menu that the swipe opened.
			app.top().findViewById(ENTRIES[i]).performClick();
			Screens.waitFor(app, PAGES[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void choosingThePageAlreadyShownKeepsIt() throws Exception {
		TradingStandIn.logIn(app);
		// as on a device, an intent that names no screen fails
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int i = 0; i < ENTRIES.length; i++) {
			Activity page = Screens.menu(app, ENTRIES[i], PAGES[i].asSubclass(Activity.class));
			page.findViewById(R.id.drawer).performClick();
			TradingStandIn.waitFor(app, "the main menu", () -> app.top() instanceof MainMenuActivity);
			Activity menu = app.top();
			menu.findViewById(ENTRIES[i]).performClick();
			// If choosing the entry has not already finished the menu, Back closes it. In either
			// case the same page instance must end up on top and not finishing.
			if (!menu.isFinishing())
				menu.onBackPressed();
			app.step();
			assertSame(page, app.top());
			assertFalse(page.isFinishing());
		}
	}

	@Test
	public void theDrawerButtonClosesAnOpenSearch() throws Exception {
		TradingStandIn.logIn(app);
		Activity markets = Screens.menu(app, R.id.menu_trade, MarketListActivity.class);
		Screens.search(markets, "bhp");
		markets.findViewById(R.id.drawer).performClick();
		// ib_search becoming visible again shows that the search closed; the asserts after it show
		// that no menu opened and the page stayed.
		TradingStandIn.waitFor(app, "the search to close", () -> markets.findViewById(R.id.ib_search).getVisibility() == View.VISIBLE);
		assertSame(markets, app.top());
		assertFalse(markets.isFinishing());
	}

	/**
	 * A finger put down at the left edge and lifted more than half the screen further right, where no
	 * view takes the touch, so that it reaches the page itself.
	 */
	private static void swipeFromLeftEdge(Activity page) {
		// For a width w the finger goes down at x = 1 and up at x = w - 1; a width of 480, for
		// example, gives a 478-pixel move in 100 ms at a fixed y of 100.
		int width = page.getResources().getDisplayMetrics().widthPixels;
		long now = SystemClock.uptimeMillis();
		page.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 100, 0));
		// It uses the same downTime as the DOWN event with an eventTime 100 ms later, so the pair
		// reads as one gesture.
		page.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width - 1, 100, 0));
	}
}
