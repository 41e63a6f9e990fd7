/*
 * Checks the watch list rules through ApiRequest, after each test has started TradingStandIn and
 * signed in. newList creates a list and fills it with three items. items and counters read the
 * list back, as item ids or as code and type pairs. Each call's boolean return only shows that the
 * call went through. The server's verdict is read from the static Check.responseCode straight
 * after the call, before another call can overwrite it.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.bean.Watchlist;
import com.braneno.cfd.bean.WatchlistDetail;
import com.braneno.cfd.service.ApiRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-in's watch list rules as the app's calls read them: items keep the order they were
 * added in until an order is saved, which puts the named items first; a delete takes all the
 * named items or none.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistRulesTest {
	private static final String FIRM = UserInfo.firmId, ACCT = "DEMO01";

	@Before
	public void logIn() throws Exception {
		TradingStandIn.start();
		assertTrue(ApiRequest.presession());
		assertTrue(ApiRequest.verifyUser(ACCT, UserInfo.toE2EEPassword("demo1234")));
	}

	@Test
	public void savedOrderPutsTheNamedItemsFirst() {
		String list = newList("Order");
		List<Integer> items = items(list);
		assertEquals(Arrays.asList("BHP CFD", "CBA CFD", "RIO DMA"), counters(list));

		// Naming items 2 and 0 puts them first, in that order, and leaves item 1 after them, so
		// [i0, i1, i2] becomes [i2, i0, i1].
		assertTrue(ApiRequest.updateWatchlistDetailSeq(FIRM, ACCT, list, items.get(2) + "," + items.get(0)));
		assertEquals(1, Check.responseCode);
		assertEquals(Arrays.asList(items.get(2), items.get(0), items.get(1)), items(list));

		// an item of another list is refused and the order stays
		int other = items(newList("Other")).get(0);
		// The call itself still returns true; the refusal shows only as response code 0.
		assertTrue(ApiRequest.updateWatchlistDetailSeq(FIRM, ACCT, list, other + "," + items.get(1)));
		assertEquals(0, Check.responseCode);
		assertEquals(Arrays.asList(items.get(2), items.get(0), items.get(1)), items(list));
	}

	@Test
	public void deleteTakesAllTheNamedItemsOrNone() {
		String list = newList("Delete");
		List<Integer> items = items(list);
		// The id 99999 is not one of the list's items, so the whole delete is refused and item 0
		// stays.
		assertTrue(ApiRequest.deleteWatchlistDetail(FIRM, ACCT, items.get(0) + ",99999"));
		assertEquals(0, Check.responseCode);
		assertEquals(items, items(list));

		// Both ids belong to the list, so both go: [i0, i1, i2] leaves [i1].
		assertTrue(ApiRequest.deleteWatchlistDetail(FIRM, ACCT, items.get(0) + "," + items.get(2)));
		assertEquals(1, Check.responseCode);
		assertEquals(Arrays.asList(items.get(1)), items(list));

		assertTrue(ApiRequest.deleteWatchlist(FIRM, ACCT, list));
		assertFalse(ApiRequest.getWatchlist(FIRM, ACCT).getWatchlistIds().contains(Integer.valueOf(list)));
	}

	/** Creates a list and adds BHP and CBA as CFDs, then RIO as DMA; gives its id. */
	private static String newList(String name) {
		assertTrue(ApiRequest.createWatchlist(FIRM, ACCT, name));
		Watchlist lists = ApiRequest.getWatchlist(FIRM, ACCT);
		// The new list's id is found at the index of its name, so with two lists of one name
		// indexOf picks the first.
		String id = String.valueOf(lists.getWatchlistIds().get(lists.getWatchlistNames().indexOf(name)));
		for (String counter : new String[] { "BHP:1", "CBA:1", "RIO:2" })
			assertTrue(ApiRequest.insertWatchlistDetail(FIRM, ACCT, id, counter.split(":")[0], counter.split(":")[1]));
		return id;
	}

	/**
	 * The ids come in the order the server returns the items, which is the order the rules under
	 * test are about.
	 */
	private static List<Integer> items(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (WatchlistDetail item : ApiRequest.getWatchlistDetail(FIRM, ACCT, list).getList())
			ids.add(item.getWlstDtId());
		return ids;
	}

	private static List<String> counters(String list) {
		List<String> counters = new ArrayList<String>();
		for (WatchlistDetail item : ApiRequest.getWatchlistDetail(FIRM, ACCT, list).getList())
			counters.add(item.getComCd() + " " + item.getcType());
		return counters;
	}
}
