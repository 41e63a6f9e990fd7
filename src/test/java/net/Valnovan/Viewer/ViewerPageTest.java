/*
 * Runs the quote viewer applet end to end: each test opens an HTML page's applet against a local
 * price dispatcher, then checks grid cells, the clipboard, scroll bars, and the lines printed for
 * page script calls and opened links. Everything printed from setUp on is gathered in out, so
 * assertions match exact lines such as "JSObject[name].call ..." or "AppletContext.showDocument
 * ... in target". open waits until loading has ended and the last quote's field 25 holds a value,
 * so a test starts on a filled grid. tearDown restores output, closes the applet's window and
 * stops the dispatcher. The last test checks JSCallBackManager alone, against a bare Applet.
 */
package net.Valnovan.Viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.Valnovan.Utils.JSCallBackManager;
import standin.AppletPage;
import standin.PriceDispatcher;

/**
 * The jobs of sls/viewer.html: the quote viewer started by the page stand-in against the price
 * dispatcher stand-in; and the page helper JSCallBackManager.
 */
public class ViewerPageTest {
	/**
	 * One test replaces this with a dispatcher that requires an AuthorisationID, so tearDown stops
	 * whichever one is current.
	 */
	private PriceDispatcher dispatcher;
	/**
	 * Set by open or directly by a test; close skips it while null, as in the JSCallBackManager
	 * test, which opens no viewer.
	 */
	private Viewer v;
	/**
	 * Lines printed since setUp; assertions search it for page script calls and opened links.
	 */
	private List<String> out;

	@Before
	public void setUp() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		out = StandIn.capture();
	}

	@After
	public void tearDown() throws Exception {
		// Output is restored before closing, so nothing printed while the viewer shuts down lands
		// in out.
		System.setOut(StandIn.console);
		close();
		StandIn.awaitRelease();
		dispatcher.stop();
	}

	private void close() throws InterruptedException {
		if (v != null) {
			StandIn.awaitLoader(v);
			// The applet's parent is the Frame that AppletPage.open made. Disposing it does not
			// fire that frame's windowClosing listener, which would call System.exit, so stop is
			// called here by hand.
			v.stop();
			((Window) v.getParent()).dispose();
		}
	}

	private Viewer open(String html, String... params) throws Exception {
		v = StandIn.page(html, dispatcher, params);
		StandIn.waitFor("the grid", () -> !v.currentlyLoadingApplet);
		// The record is the text after the last comma of the quote list: "BHP,CBA,RIO,WBC" gives
		// PRICES/WBC.
		StandIn.waitFor("the last field", () -> !v.getFieldData("PRICES/" + v.getQuoteList().replaceAll(".*,", ""), "25").isEmpty());
		return v;
	}

	/**
	 * The line the page prints for a call or eval from this viewer, keyed by the applet's name.
	 */
	private String js(String call) {
		return "JSObject[" + v.getName() + "]." + call;
	}

	private void waitForLine(String line) throws InterruptedException {
		StandIn.waitFor(line, () -> out.contains(line));
	}

	/**
	 * Looks the row up by service and record rather than by position, so it still finds the right
	 * row after a sort has reordered rows.
	 */
	private Cell cell(String record, int column) {
		return v.viewerGrid.getCell(v.viewerGrid.getRowNumber("PRICES", record), column);
	}

	/**
	 * Goes through the dispatcher's put, which pushes the value to every watcher of that record,
	 * as a price move would.
	 */
	private void put(String record, int fid, String value) {
		dispatcher.put("PRICES", record, Collections.singletonMap((short) fid, value));
	}

	@Test
	public void thePagesParamsGiveTheLiveGridAndItsCallbacksReachThePage() throws Exception {
		open("sls/viewer.html");
		// The count includes the header row, so four quotes give 5.
		assertEquals(5, v.getRecordCount());
		assertEquals("Commonwealth Bank", cell("CBA", 1).getDisplayText());
		int init = out.indexOf(js("call onInit()"));
		assertTrue(init >= 0 && init < out.indexOf(js("call onLoad()")));
		waitForLine(js("call onData[PRICES\\WBC, 27.33, 25]"));
		assertTrue(out.contains(js("call onStatus[PRICES\\WBC, 25, 0]")));
		// Field 6 shows in column 2, so the cell check below proves that the pushed value reached
		// the grid as well as the callback.
		put("CBA", 6, "119.00");
		waitForLine(js("call onData[PRICES\\CBA, 119.00, 6]"));
		assertEquals("119.00", cell("CBA", 2).getDisplayText());
		// The dispatcher answers state 7 for a service it does not know, and the page sees that
		// through onService.
		v.request("NOSERVICE/BHP");
		waitForLine(js("call onService[NOSERVICE, 7]"));
	}

	@Test
	public void aLinkCellOpensItsLinkAndAScriptCellEvalsItsCallOnClickOrAfterHovering() throws Exception {
		open("sls/viewer.html");
		StandIn.click(cell("BHP", 1), 1);
		assertTrue(out.contains("AppletContext.showDocument http://localhost/quote?code=BHP&name=BHP Group&bid=45.08 in quote"));
		Cell last = cell("CBA", 2);
		StandIn.click(last, 1);
		assertTrue(out.contains(js("eval showQuote('CBA','118.40'," + last.getX() + "," + last.getY() + ")")));
		Cell change = cell("RIO", 3);
		// Entering the cell must not print the hover call at once; it appears only after a delay,
		// which waitForLine allows for.
		change.dispatchEvent(new MouseEvent(change, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
		assertFalse(out.contains(js("eval hover('RIO','0.00')")));
		waitForLine(js("eval hover('RIO','0.00')"));
	}

	@Test
	public void theMenuFromMenuListAndFromScriptFollowsTheChosenItemOnce() throws Exception {
		open("sls/viewer.html");
		StandIn.click(cell("WBC", 1), 3);
		PopupMenu menu = ((GridView) v.viewerGrid.getComponent(0)).popupMenu;
		Menu tools = v.addSubMenu(null, "Tools");
		v.addMenuItem(tools, "Alert", null, "alert('%n')", null);
		v.addMenuItem(null, "Web", "http://localhost/web?c=%n", "", "_blank");
		v.refreshMenu();
		assertEquals("Chart Trade - More Tools Web", labels(menu));
		// Indexes follow the labels above: 1 is Trade, 3 the More submenu, 5 Web. Tools, at 4, is
		// reached through its own Menu object.
		choose(menu.getItem(1));
		choose(((Menu) menu.getItem(3)).getItem(0));
		choose(tools.getItem(0));
		choose(menu.getItem(5));
		// Each choice must give exactly one eval or showDocument line, in order, so an action that
		// fired twice fails here. %n becomes the clicked record, WBC.
		assertEquals(Arrays.asList(js("eval trade('WBC','Westpac')"), "AppletContext.showDocument http://localhost/news?code=WBC&bid=27.31 in _self",
				js("eval alert('WBC')"), "AppletContext.showDocument http://localhost/web?c=WBC in _blank"),
				out.stream().filter(line -> line.contains(".eval ") || line.contains(".showDocument ")).collect(Collectors.toList()));
	}

	@Test
	public void aMenuLinkEndingInAnEscapeOpensAndACallEndingInAPercentSignRuns() throws Exception {
		open("sls/viewer.html");
		StandIn.click(cell("BHP", 1), 3);
		PopupMenu menu = ((GridView) v.viewerGrid.getComponent(0)).popupMenu;
		v.addMenuItem(null, "Folder", "http://localhost/files/%n%2f", "", null);
		v.addMenuItem(null, "Wide", null, "resize('%n',50%)", null);
		v.refreshMenu();
		// Folder and Wide come after the four items the menu already holds, at 4 and 5.
		choose(menu.getItem(4));
		choose(menu.getItem(5));
		// %n becomes BHP, and the trailing %2f stays as written; in the call, the trailing % also
		// stays.
		assertTrue(out.contains("AppletContext.showDocument http://localhost/files/BHP%2f in _self"));
		assertTrue(out.contains(js("eval resize('BHP',50%)")));
	}

	/**
	 * Joins the labels with single spaces; a separator counts, with the label "-".
	 */
	private static String labels(Menu menu) {
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < menu.getItemCount(); i++)
			labels.append(i > 0 ? " " : "").append(menu.getItem(i).getLabel());
		return labels.toString();
	}

	/**
	 * Fires the item's action directly, without showing the popup.
	 */
	private static void choose(MenuItem item) {
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
	}

	@Test
	public void f9CopiesTheGridAsTabSeparatedLines() throws Exception {
		open("sls/viewer.html");
		// A tab follows every cell, the last one too, and a newline ends every row, the header row
		// included.
		String grid = "Name\tLast\tChange\tBid\tAsk\t\nBHP Group\t45.10\t0.00\t45.08\t45.12\t\nCommonwealth Bank\t118.40\t0.00\t118.35\t118.45\t\n"
				+ "Rio Tinto\t121.75\t0.00\t121.70\t121.80\t\nWestpac\t27.32\t0.00\t27.31\t27.33\t\n";
		// each record's fields arrive on their own: F9 until all are in
		StandIn.waitFor("the whole grid on the clipboard", () -> {
			// Calls the applet's first key listener directly, with no key event going through the
			// event queue.
			v.getKeyListeners()[0].keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED));
			try {
				// getData throws while the clipboard holds no text, which counts as not yet.
				return grid.equals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aGridLargerThanTheWindowGetsScrollBarsThatMoveIt() throws Exception {
		open("sls/viewer.html");
		Scrollbar across = scrollbar(Scrollbar.HORIZONTAL);
		int x = cell("BHP", 2).getX();
		// Moving the horizontal bar to 30 must shift the cell 30 pixels left.
		across.dispatchEvent(new AdjustmentEvent(across, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 30));
		assertEquals(x - 30, cell("BHP", 2).getX());
		// Five rows fit in the window, so the vertical bar appears only once two more rows are
		// added.
		assertNull(scrollbar(Scrollbar.VERTICAL));
		v.addItem("PRICES/NAB,PRICES/ANZ");
		assertNotNull(scrollbar(Scrollbar.VERTICAL));
	}

	@Test
	public void aGridNarrowerButTallerThanTheWindowScrollsOverItsRowsAndThePaddingAtBothEnds() throws Exception {
		// Opened without open's waits. Fields=Name keeps the grid narrow enough to need no
		// horizontal bar.
		v = StandIn.page("sls/viewer.html", dispatcher, "Fields=Name");
		StandIn.waitFor("the grid", () -> !v.currentlyLoadingApplet);
		v.addItem("PRICES/NAB,PRICES/ANZ");
		assertNull(scrollbar(Scrollbar.HORIZONTAL));
		// The maximum adds one DEFAULTHEIGHT of padding at each end to the grid's height beyond
		// the window.
		assertEquals(2 * CellGrid.DEFAULTHEIGHT + v.viewerGrid.totalHeightPixels - v.getHeight(), scrollbar(Scrollbar.VERTICAL).getMaximum());
	}

	/**
	 * Scroll bars are children of the applet itself, not of the grid. Gives null when the applet
	 * has no bar of that orientation.
	 */
	private Scrollbar scrollbar(int orientation) {
		for (Component component : v.getComponents())
			if (component instanceof Scrollbar && ((Scrollbar) component).getOrientation() == orientation)
				return (Scrollbar) component;
		return null;
	}

	@Test
	public void scriptCallsAddDeleteReplaceAndStopTheRows() throws Exception {
		open("sls/viewer.html");
		// The list omits the PRICES service prefix.
		assertEquals("BHP,CBA,RIO,WBC", v.getQuoteList());
		v.addItem("PRICES/NAB");
		v.request("PRICES/ANZ,PRICES/QAN");
		// Four quotes, plus NAB, ANZ and QAN, plus the header row make 8.
		assertEquals(8, v.getRecordCount());
		v.deleteItem("PRICES/NAB");
		v.release("PRICES/ANZ,PRICES/BHP");
		assertEquals(-1, v.viewerGrid.getRowNumber("PRICES", "BHP"));
		// 8, less NAB, ANZ and BHP, leaves 5.
		assertEquals(5, v.getRecordCount());
		v.setQuoteList("RIO,WBC");
		// Two quotes plus the header make 3.
		StandIn.waitFor("the new list", () -> v.getRecordCount() == 3 && "121.75".equals(v.getFieldData("PRICES/RIO", "6")));
		assertEquals("RIO,WBC", v.getQuoteList());
		v.stopRowUpdates();
		put("RIO", 6, "1.00");
		Thread.sleep(300);
		// Row 1 is RIO, the first of the new list. After stopRowUpdates the pushed 1.00 must not
		// reach it within the 300 ms waited.
		assertEquals("121.75", v.viewerGrid.getCell(1, 2).getDisplayText());
		v.releaseAll();
		// The header row goes too, leaving 0.
		assertEquals(0, v.getRecordCount());
	}

	@Test
	public void rowsAddedToTheOpenPageGetEveryFieldTheFirstToo() throws Exception {
		open("sls/viewer.html");
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			put("N" + i, 3, "Name " + i);
			records.append(i > 0 ? "," : "").append("PRICES/N").append(i);
		}
		// Twenty records that exist only in the dispatcher are requested at once, and each one,
		// not just the first, must get its name field.
		v.request(records.toString());
		for (int i = 0; i < 20; i++) {
			String record = "PRICES/N" + i, name = "Name " + i;
			StandIn.waitFor(record + "'s name", () -> name.equals(v.getFieldData(record, "3")));
		}
	}

	@Test
	public void fieldsAreReadAndSetAndSubmittedTextIsStoredAndPushedBack() throws Exception {
		open("sls/viewer.html");
		v.setFieldData("PRICES/BHP", "3", "Hello");
		assertEquals("Hello", v.getFieldData("PRICES/BHP", "3"));
		for (int i = 0; i < 5; i++)
			v.submitText("PRICES/CBA", "3|22", "CBA " + i + "|1.0" + i);
		StandIn.waitFor("the last insert", () -> "CBA 4".equals(v.getFieldData("PRICES/CBA", "3")) && "1.04".equals(v.getFieldData("PRICES/CBA", "22")));
		// The stored value proves that the insert reached the dispatcher, not just the local
		// field.
		assertEquals("CBA 4", dispatcher.get("PRICES", "CBA", (short) 3));
		put("WBC", 6, "30.00");
		StandIn.waitFor("the rows to stream on", () -> "30.00".equals(v.getFieldData("PRICES/WBC", "6")));
	}

	@Test
	public void newRowsTakeTheScriptsAuthorisationIdAndMonitorAndCallbacks() throws Exception {
		// The default dispatcher is stopped before being replaced, so tearDown stops the new one.
		dispatcher.stop();
		dispatcher = StandIn.dispatcher("SECRET", 0);
		v = StandIn.page("sls/viewer.html", dispatcher, "AuthorisationID=WRONG");
		StandIn.waitFor("the refusal", () -> v.m_strTempConnectingMessage.startsWith("Unauthorised"));
		// setAuthorisationID answers the ID it replaces.
		assertEquals("WRONG", v.setAuthorisationID("SECRET"));
		v.deleteItem(v.getQuoteList());
		v.setMonitor(false);
		assertFalse(v.isMonitor());
		v.setOnData("data2");
		v.setOnStatus("status2");
		v.setOnService("service2");
		// BHP with no service prefix goes to PRICES; NOSERVICE/BHP gets state 7 from an unknown
		// service.
		v.setQuoteList("BHP,NOSERVICE/BHP");
		waitForLine(js("call data2[PRICES\\BHP, 45.10, 6]"));
		waitForLine(js("call service2[NOSERVICE, 7]"));
		// the service call follows the first field's status call, the second field's comes after it
		waitForLine(js("call status2[NOSERVICE\\BHP, 6, 7]"));
		put("BHP", 6, "50.00");
		Thread.sleep(300);
		// With monitor off, rows added afterwards must not take later pushes: BHP keeps 45.10
		// after 50.00 is put.
		assertEquals("45.10", v.getFieldData("PRICES/BHP", "6"));
	}

	@Test
	public void aHeaderClickSortsByItsColumnNumbersByValueBeforeTextThenReversesAndRowsKeepTheirRecords() throws Exception {
		open("sls/viewer.html");
		put("BHP", 6, "9.5");
		put("CBA", 6, "10");
		put("RIO", 6, "n/a");
		put("WBC", 6, "-1");
		StandIn.waitFor("the new prices", () -> "-1".equals(v.getFieldData("PRICES/WBC", "6")));
		// a header's menu click opens no menu
		StandIn.click(v.viewerGrid.getCell(0, 2), 3);
		assertNull(((GridView) v.viewerGrid.getComponent(0)).clickedCell);
		// Ascending by Last, numbers by value and before text: -1 WBC, 9.5 BHP, 10 CBA, then n/a
		// RIO. Compared as text, "10" would come before "9.5".
		StandIn.click(v.viewerGrid.getCell(0, 2), 1);
		assertEquals("WBC BHP CBA RIO", records());
		put("WBC", 6, "-2");
		StandIn.waitFor("WBC's price in its row", () -> "-2".equals(v.viewerGrid.getCell(1, 2).getDisplayText()));
		// WBC's name cell is in row 1 after the sort, and it must open WBC's own link.
		StandIn.click(v.viewerGrid.getCell(1, 1), 1);
		assertTrue(out.contains("AppletContext.showDocument http://localhost/quote?code=WBC&name=Westpac&bid=27.31 in quote"));
		// A second click on the same header reverses the order.
		StandIn.click(v.viewerGrid.getCell(0, 2), 1);
		assertEquals("RIO CBA BHP WBC", records());
		// Column 1 sorts by name, and the name order matches the record order here.
		StandIn.click(v.viewerGrid.getCell(0, 1), 1);
		assertEquals("BHP CBA RIO WBC", records());
	}

	/**
	 * Record codes from column 0, starting at row 1 to skip the header, joined with single spaces.
	 */
	private String records() {
		StringBuilder records = new StringBuilder();
		for (int i = 1; i < v.getRecordCount(); i++)
			records.append(i > 1 ? " " : "").append(v.viewerGrid.getCell(i, 0).getDisplayText());
		return records.toString();
	}

	@Test
	public void rowsOfAPageWithoutAURLAnswerLookupsAndSortWhole() throws Exception {
		// URL is empty and Server is set; the page is opened directly, without open's waits.
		v = (Viewer) AppletPage.open("sls/viewer.html", "URL=", "Server=127.0.0.1", "QuoteList=WBC,RIO,CBA,BHP");
		StandIn.waitFor("the rows", () -> v.viewerGrid != null && v.getRecordCount() == 5);
		assertEquals("", v.getFieldData("PRICES/BHP", "3"));
		// Quotes listed in reverse order come back sorted by record code.
		StandIn.click(v.viewerGrid.getCell(0, 0), 1);
		assertEquals("BHP CBA RIO WBC", records());
	}

	@Test
	public void aCallTemplateTakesTheEscapedTextRecordSizeAndOtherColumnsAndLeavesAnUnknownColumn() throws Exception {
		open("sls/viewer.html");
		Cell name = cell("BHP", 1);
		name.setCellData("O'Neil \"A\"");
		// %s becomes the cell text with quotes escaped by backslashes, %n the record, and %w and
		// %h the cell's size. %2f22 gives 45.08, BHP's field 22, while %2f99 names no column and
		// stays as written.
		assertEquals("f('O\\'Neil \\\"A\\\"','BHP'," + name.getWidth() + "," + name.getHeight() + ",45.08,%2f99)",
				((GridView) v.viewerGrid.getComponent(0)).runJSCall(name, "BHP", "f('%s','%n',%w,%h,%2f22,%2f99)"));
	}

	@Test
	public void recordAndTickerListsBuildTheQuoteListAndSnapKeepsTheLoadingMessageAway() throws Exception {
		open("sls/record.html", "Record=BHP,CBA", "Snap=true");
		// Two records plus the header make 3; with Snap=true, startLoading leaves the loading flag
		// off.
		assertEquals(3, v.getRecordCount());
		v.startLoading();
		assertFalse(v.currentlyLoadingApplet);
		close();
		open("sls/record.html", "Ticker=RIO,WBC");
		assertEquals("RIO,WBC", v.getQuoteList());
		assertEquals(3, v.getRecordCount());
		// Without Snap, startLoading turns the flag on.
		v.startLoading();
		assertTrue(v.currentlyLoadingApplet);
	}

	@Test
	public void eachCallbackOfTheManagerReachesThePageFunctionNamedForIt() throws Exception {
		Applet page = new Applet();
		page.setName("Page");
		JSCallBackManager manager = new JSCallBackManager(page, "load", "data", "status", "field", "menu", "user", "headline", "story", false);
		manager.doLoadCallback();
		manager.doDataCallback("22", "BHP", (short) 1, "", (short) 2, (short) 5, 3L);
		manager.doDataCallback("22", "BHP", (short) 1, "45.08", (short) 2, (short) 5, 3L);
		manager.doStateCallback(1);
		manager.doFieldClickCallback("PRICES", "BHP", "Bid");
		manager.doMenuClickCallback("menu", "Chart", "grid", "on");
		manager.doUserDefiniedCallback();
		manager.doHeadlineCallback("h1");
		manager.doStoryCallback("s1");
		// The data call whose value is empty prints nothing. The printed one lists the two shorts
		// after the value in reverse order: 2 and 5 become 5, 2. Load and user are evals of name +
		// "()"; the other callbacks use call.
		assertEquals(Arrays.asList("JSObject[Page].eval i = 1;", "JSObject[Page].eval load()", "JSObject[Page].call data[22, BHP, 1, 45.08, 5, 2, 3]",
				"JSObject[Page].call status[1]", "JSObject[Page].call field[PRICES, BHP, Bid]", "JSObject[Page].call menu[menu, Chart, grid, on]",
				"JSObject[Page].eval user()", "JSObject[Page].call headline[h1]", "JSObject[Page].call story[s1]"),
				out.stream().filter(line -> line.startsWith("JSObject[Page]")).collect(Collectors.toList()));
	}
}
