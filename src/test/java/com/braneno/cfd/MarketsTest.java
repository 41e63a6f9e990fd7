/*
 * Walks the market screens through the Screens helpers, which are given view ids, cell texts and
 * the screen class expected next. The trade path and the counter-details path carry the
 * CompanyCode and ContractType extras. The header search works at each level. Live prices reach
 * the detail fields in two-decimal form. A second add of the same counter to the watchlist is
 * refused. The page menus open fundamental info and news. JUnit builds a fresh test instance for
 * each test, so each test gets its own AppStart.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.braneno.cfd.activity.AnnouncementsActivity;
import com.braneno.cfd.activity.CounterDetailsActivity;
import com.braneno.cfd.activity.FundamentalInfoActivity;
import com.braneno.cfd.activity.LadderActivity;
import com.braneno.cfd.activity.MarketCategoriesListActivity;
import com.braneno.cfd.activity.MarketCategoryCountersListActivity;
import com.braneno.cfd.activity.MarketListActivity;
import com.braneno.cfd.activity.NewsResearchActivity;
import com.braneno.cfd.activity.TradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Browsing the markets, counter details, fundamental info, and the news, ladder and announcements
 * lists, against the trading server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

	@Test
	public void browsingOpensTradeOrCounterDetailsAsTheMenuChose() throws Exception {
		TradingStandIn.logIn(app);
		Screens.menu(app, R.id.menu_trade, MarketListActivity.class);
		Screens.tap(app, R.id.grid_cfd, "ASX", MarketCategoriesListActivity.class);
		Screens.tap(app, R.id.grid_alpha, "B", MarketCategoryCountersListActivity.class);
		Activity trade = Screens.tap(app, R.id.grid_alpha_counters, "BHP Group", TradeActivity.class);
		// The extra holds the code, BHP, not the name shown in the grid.
		assertEquals("BHP", trade.getIntent().getStringExtra("CompanyCode"));

		// Three Backs close the trade, counters and categories screens. Each is followed by a
		// step, so AppStart ends the finished screen before the next Back reaches app.top().
		for (int i = 0; i < 3; i++) {
			app.top().onBackPressed();
			app.step();
		}
		Screens.menu(app, R.id.menu_counter_details, MarketListActivity.class);
		Screens.tap(app, R.id.grid_dma, "ASX", MarketCategoriesListActivity.class);
		Screens.tap(app, R.id.grid_sector, "Financials", MarketCategoryCountersListActivity.class);
		Activity details = Screens.tap(app, R.id.grid_alpha_counters, "Westpac", CounterDetailsActivity.class);
		assertEquals("WBC", details.getIntent().getStringExtra("CompanyCode"));
		// The menu entry decides the final screen; the grid_dma path gives the DMA contract type.
		assertEquals("DMA", details.getIntent().getStringExtra("ContractType"));
	}

	@Test
	public void eachMarketScreenSearchesCountersByName() throws Exception {
		TradingStandIn.logIn(app);
		Screens.menu(app, R.id.menu_trade, MarketListActivity.class);
		// Parallel arrays that give the grid and cell tapped to go down one level after each pass.
		// Pass 0 taps ASX on the market list, pass 1 taps W on the categories, and pass 2 only
		// searches on the counters list.
		int[] grids = { R.id.grid_cfd, R.id.grid_alpha };
		String[] cells = { "ASX", "W" };
		for (int i = 0; i < 3; i++) {
			Activity screen = app.top();
			Screens.search(screen, "westpac");
			Activity trade = Screens.tap(app, R.id.listview, "Westpac", TradeActivity.class);
			assertEquals("WBC", trade.getIntent().getStringExtra("CompanyCode"));
			trade.onBackPressed();
			Screens.waitFor(app, screen.getClass()).findViewById(R.id.iv_search).performClick();
			Screens.workersEnd(app, screen.getClass());
			if (i < 2)
				Screens.tap(app, grids[i], cells[i], i == 0 ? MarketCategoriesListActivity.class : MarketCategoryCountersListActivity.class);
		}
	}

	@Test
	public void counterDetailsShowFiguresLivePricesAndOpenTheirPages() throws Exception {
		Activity details = openDetails("bhp", "BHP Group");
		for (int id : new int[] { R.id.bid_value, R.id.ask_value, R.id.last_done, R.id.pre_close_value })
			TradingStandIn.waitFor(app, "a live price", () -> Screens.text(details, id).matches("\\d+\\.\\d\\d"));
		assertEquals("45.10", Screens.text(details, R.id.pre_close_value));
		// the figures come before the stream starts
		assertEquals("10%", Screens.text(details, R.id.margin_r_value));
		assertEquals("Y", Screens.text(details, R.id.trading_a_value));
		assertEquals("4.35%", Screens.text(details, R.id.lfc_value));
		assertEquals("2.10%", Screens.text(details, R.id.sfc_value));

		details.findViewById(R.id.btn_trade).performClick();
		assertEquals("BHP", Screens.waitFor(app, TradeActivity.class).getIntent().getStringExtra("CompanyCode"));
		app.top().onBackPressed();
		details.findViewById(R.id.btn_fund_info).performClick();
		Screens.waitFor(app, FundamentalInfoActivity.class).onBackPressed();

		details.findViewById(R.id.ib_more).performClick();
		// Entry 1 of the menu opened by ib_more adds the counter to the watchlist, as the message
		// below shows.
		Screens.pick(1);
		assertEquals("Added to the watchlist.", Screens.answer(app));
		details.findViewById(R.id.ib_more).performClick();
		Screens.pick(1);
		// Adding the same counter a second time is refused, and the message names the list that
		// already holds it.
		assertEquals("BHP Group (CFD) is already in Banks", Screens.answer(app));

		// a counter found by the header search takes the shown one's place
		Screens.search(details, "westpac");
		Screens.tap(app, R.id.listview, "Westpac", CounterDetailsActivity.class);
		// The wait reads details, the screen first opened for BHP, so Westpac's pre-close of 27.32
		// must appear in that same instance.
		TradingStandIn.waitFor(app, "Westpac's prices", () -> Screens.text(details, R.id.pre_close_value).equals("27.32"));
		Screens.workersEnd(app, CounterDetailsActivity.class);
	}

	@Test
	public void fundamentalInfoShowsFiguresAndLiveBidAsk() throws Exception {
		openDetails("hsbc", "HSBC Holdings").findViewById(R.id.btn_fund_info).performClick();
		Activity info = Screens.waitFor(app, FundamentalInfoActivity.class);
		TradingStandIn.waitFor(app, "the figures", () -> Screens.text(info, R.id.industry_value).equals("Banking"));
		assertEquals("HKD", Screens.text(info, R.id.traded_curr_value));
		assertEquals("HKEX", Screens.text(info, R.id.exchange_value));
		assertEquals("53.200-68.450", Screens.text(info, R.id.ft_week_range_value));
		assertEquals("9.42", Screens.text(info, R.id.eps_value));
		TradingStandIn.waitFor(app, "live bid and ask", () -> Screens.text(info, R.id.bid_value).matches("\\d+\\.\\d\\d")
				&& Screens.text(info, R.id.ask_value).matches("\\d+\\.\\d\\d"));
		Screens.workersEnd(app, FundamentalInfoActivity.class);

		// the page menu reopens fundamental info for the same counter
		info.findViewById(R.id.layout_title).performClick();
		Screens.pick(3);
		// The wait needs an instance other than info, so reusing the shown screen would keep it
		// waiting.
		TradingStandIn.waitFor(app, "a new screen", () -> app.top() != info && app.top() instanceof FundamentalInfoActivity);
		Activity again = app.top();
		TradingStandIn.waitFor(app, "its live bid", () -> Screens.text(again, R.id.bid_value).matches("\\d+\\.\\d\\d"));
		again.findViewById(R.id.layout_title).performClick();
		Screens.pick(2);
		Screens.waitFor(app, NewsResearchActivity.class);
	}

	@Test
	public void newsAnnouncementsAndLadderOpenFromCounterDetailsWithTheirRows() throws Exception {
		Activity details = openDetails("bhp", "BHP Group");
		int[] buttons = { R.id.btn_news_research, R.id.btn_announcements, R.id.btn_ladder };
		// News and announcements share the list id news_research_list. Index i picks the button,
		// the list id and the screen class together.
		int[] lists = { R.id.news_research_list, R.id.news_research_list, R.id.ladder_list };
		Class<?>[] pages = { NewsResearchActivity.class, AnnouncementsActivity.class, LadderActivity.class };
		for (int i = 0; i < 3; i++) {
			details.findViewById(buttons[i]).performClick();
			Activity page = Screens.waitFor(app, pages[i].asSubclass(Activity.class));
			ListView list = (ListView) page.findViewById(lists[i]);
			TradingStandIn.waitFor(app, "rows", () -> list.getChildCount() > 0);
			// Row 0 is the first laid-out child; isShown also needs the list and its parents to be
			// visible.
			assertTrue(list.getChildAt(0).isShown());
			page.onBackPressed();
		}
		// the page menu's News & Research
		details.findViewById(R.id.layout_title).performClick();
		Screens.pick(2);
		Screens.waitFor(app, NewsResearchActivity.class);
	}

	@Test
	public void choosingTheShownPageInThePageMenuKeepsIt() throws Exception {
		Activity details = openDetails("bhp", "BHP Group");
		// as on a device, an intent that names no screen fails
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		details.findViewById(R.id.layout_title).performClick();
		// Entry 1 of the counter-details page menu, and entry 0 of the trade page menu below, name
		// the page already shown. Each must leave the same instance on top and not finishing.
		Screens.pick(1);
		app.step();
		assertSame(details, app.top());
		assertFalse(details.isFinishing());

		details.findViewById(R.id.btn_trade).performClick();
		Activity trade = Screens.waitFor(app, TradeActivity.class);
		trade.findViewById(R.id.layout_title).performClick();
		Screens.pick(0);
		app.step();
		assertSame(trade, app.top());
		assertFalse(trade.isFinishing());
		// the page menu's News & Research
		trade.findViewById(R.id.layout_title).performClick();
		Screens.pick(2);
		Screens.waitFor(app, NewsResearchActivity.class);
	}

	/**
	 * Declared after the tests, but like any field it is set when the test instance is built,
	 * before any test runs.
	 */
	private final AppStart app = new AppStart();

	/** Logs in, chooses Counter Details in the main menu and opens a counter found by search. */
	private Activity openDetails(String word, String name) throws Exception {
		TradingStandIn.logIn(app);
		Screens.menu(app, R.id.menu_counter_details, MarketListActivity.class);
		Screens.search(app.top(), word);
		return Screens.tap(app, R.id.listview, name, CounterDetailsActivity.class);
	}
}
