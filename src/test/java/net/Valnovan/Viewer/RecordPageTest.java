/*
 * Opens sls/record.html through AppletPage with its Viewer pointed at a PriceDispatcher. The tests
 * drive the page as a user would, typing into RequestBar fields, clicking cells and pressing
 * buttons through StandIn. Results are read from the viewer, from the dispatcher and from the
 * captured standard output. cellAt finds a cell by its position among the first requester's cells,
 * bar finds the viewer's RequestBar, and dialog finds the visible chat name dialog. setUp starts
 * capturing output before any page can print.
 */
package net.Valnovan.Viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.TextField;
import java.awt.Window;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AppletPage;
import standin.PriceDispatcher;

/** The jobs of sls/record.html: record mode with its request bar, started by the page stand-in. */
public class RecordPageTest {
	private PriceDispatcher dispatcher;
	private Viewer v;
	private List<String> out;

	@Before
	public void setUp() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		out = StandIn.capture();
	}

	@After
	public void tearDown() throws Exception {
		// The console is restored first so nothing after the test is captured. The loader must
		// finish before stop, and the dispatcher is stopped only after the rows have let go of the
		// connection.
		System.setOut(StandIn.console);
		StandIn.awaitLoader(v);
		v.stop();
		((Window) v.getParent()).dispose();
		StandIn.awaitRelease();
		dispatcher.stop();
	}

	private Cell cellAt(int x, int y) {
		// Coordinates must match exactly, so a moved cell in the page's layout fails with the
		// AssertionError below.
		for (Object cell : ((Requester) v.requesters.elementAt(0)).getCells())
			if (((Cell) cell).getX() == x && ((Cell) cell).getY() == y)
				return (Cell) cell;
		throw new AssertionError("no cell at " + x + " " + y);
	}

	private RequestBar bar() {
		for (Component component : v.getComponents())
			if (component instanceof RequestBar)
				return (RequestBar) component;
		return null;
	}

	private static ChatNameEntryDialog dialog() {
		for (Window window : Window.getWindows())
			if (window instanceof ChatNameEntryDialog && window.isVisible())
				return (ChatNameEntryDialog) window;
		return null;
	}

	private void waitForName(String record, String name) throws InterruptedException {
		// The key takes the PRICES/record form that getFieldData uses, and fid 3 holds the name
		// these tests wait for.
		StandIn.waitFor(record + "'s name", () -> name.equals(v.getFieldData("PRICES/" + record, "3")));
	}

	@Test
	public void aRequestSwitchesTheRecordAndFieldStatesReachThePageButPending() throws Exception {
		v = StandIn.page("sls/record.html", dispatcher);
		waitForName("BHP", "BHP Group");
		v.request("PRICES/CBA");
		StandIn.waitFor("CBA's ask", () -> "118.45".equals(v.getFieldData("PRICES/CBA", "25")));
		Requester requester = (Requester) v.requesters.elementAt(0);
		// Drives the requester directly. A pending state must neither reach the page nor mark the
		// cell; a stale state must do both.
		requester.FidUpdate("CBA", (short) 22, "", (short) Requester.REQUEST_PENDING_STATE, (short) 0, 0L);
		requester.FidUpdate("CBA", (short) 25, "", (short) Requester.FID_STALE_STATE, (short) 0, 0L);
		// The status call names the record with a backslash, PRICES\CBA, where getFieldData takes
		// PRICES/CBA; the doubled backslash is a single one in the string.
		String status = "JSObject[" + v.getName() + "].call onStatus[PRICES\\CBA, ";
		assertFalse(out.contains(status + "22, 1]"));
		assertFalse(ViewerJobsTest.isStale(cellAt(60, 75)));
		assertTrue(out.contains(status + "25, 2]"));
		assertTrue(ViewerJobsTest.isStale(cellAt(60, 100)));
	}

	@Test
	public void theBarRequestsATypedRecordAndContributesToTheClickedField() throws Exception {
		v = StandIn.page("sls/record.html", dispatcher);
		waitForName("BHP", "BHP Group");
		// Mouse listeners on the Last cell show that the bar is wired before the request is typed.
		StandIn.waitFor("the bar", () -> cellAt(60, 50).getMouseListeners().length > 0);
		TextField request = StandIn.field(bar(), "requestField");
		request.setText("CBA");
		StandIn.press(request);
		StandIn.waitFor("CBA's last", () -> "118.40".equals(v.getFieldData("PRICES/CBA", "6")));
		Cell last = cellAt(60, 50);
		RequestBar cellsBar = StandIn.field(last, "requestBar");
		// The click copies the cell's current value into the contribute field, which the assertion
		// below checks.
		StandIn.click(last, 1);
		TextField contribution = StandIn.field(cellsBar, "contributeField");
		assertEquals("118.40", contribution.getText());
		contribution.setText("120.00");
		// addToList queues the new value and contributeButton sends the queue; both the page and
		// the dispatcher must then show 120.00.
		StandIn.press(StandIn.field(cellsBar, "addToList"));
		StandIn.press(StandIn.field(cellsBar, "contributeButton"));
		StandIn.waitFor("the contribution", () -> "120.00".equals(v.getFieldData("PRICES/CBA", "6")));
		assertEquals("120.00", dispatcher.get("PRICES", "CBA", (short) 6));
	}

	@Test
	public void inChatModeTheBarAsksTheNameFirstThenChatsIntoTheClickedField() throws Exception {
		v = StandIn.page("sls/record.html", dispatcher, "ChatApplet=true");
		waitForName("BHP", "BHP Group");
		StandIn.waitFor("the name dialog", () -> dialog() != null);
		ChatNameEntryDialog dialog = dialog();
		// In chat mode no RequestBar exists until a name has been given.
		assertNull(bar());
		StandIn.<TextField>field(dialog, "nameField").setText("Ann");
		StandIn.press(StandIn.field(dialog, "submitButton"));
		// Submitting the name writes a login notice into fid 2 of BHP.
		StandIn.waitFor("the login notice", () -> "Ann has just logged in".equals(dispatcher.get("PRICES", "BHP", (short) 2)));
		StandIn.waitFor("the bar", () -> cellAt(10, 20).getMouseListeners().length > 0);
		StandIn.click(cellAt(10, 20), 1);
		TextField line = StandIn.field(bar(), "contributeField");
		assertEquals("BHP Group", line.getText());
		line.setText("hello all");
		// Pressing the line sends at once, without addToList, and fid 1 then gets a line starting
		// with the name.
		StandIn.press(line);
		waitForName("BHP", "hello all");
		assertTrue(dispatcher.get("PRICES", "BHP", (short) 1).startsWith("Ann at "));
	}

	@Test
	public void pendingContributionsToFieldsWhoseIdsBeginAlikeAreAllSent() throws Exception {
		// Moving that cell's DataSource from 22 to 32 gives two pending fields, 32 and 3, whose
		// ids begin alike; one press must send both.
		String sls = StandIn.edit(StandIn.sls("record.sls", dispatcher), "DataSource = 22", "DataSource = 32");
		v = StandIn.page("sls/record.html", dispatcher, "SRC=../" + sls);
		waitForName("BHP", "BHP Group");
		StandIn.waitFor("the bar", () -> cellAt(60, 75).getMouseListeners().length > 0);
		RequestBar cellsBar = StandIn.field(cellAt(60, 75), "requestBar");
		TextField contribution = StandIn.field(cellsBar, "contributeField");
		StandIn.click(cellAt(60, 75), 1);
		contribution.setText("1000");
		StandIn.press(StandIn.field(cellsBar, "addToList"));
		StandIn.click(cellAt(10, 20), 1);
		contribution.setText("BHP Ltd");
		StandIn.press(StandIn.field(cellsBar, "addToList"));
		StandIn.press(StandIn.field(cellsBar, "contributeButton"));
		waitForName("BHP", "BHP Ltd");
		assertEquals("1000", dispatcher.get("PRICES", "BHP", (short) 32));
	}

	@Test
	public void aPageWhoseURLCannotBeUsedLeavesTheNextPageToCloseItsConnection() throws Exception {
		// An ftp URL cannot serve the page, yet a bar still appears and takes a request.
		v = (Viewer) AppletPage.open("sls/record.html", "URL=ftp://127.0.0.1/PRICES");
		StandIn.waitFor("the bar", () -> bar() != null);
		TextField request = StandIn.field(bar(), "requestField");
		request.setText("CBA");
		StandIn.press(request);
		StandIn.awaitLoader(v);
		// This first page is stopped and closed by hand, and the page opened next must still load
		// BHP; tearDown closes only that second page.
		v.stop();
		((Window) v.getParent()).dispose();
		v = StandIn.page("sls/record.html", dispatcher);
		waitForName("BHP", "BHP Group");
	}
}
