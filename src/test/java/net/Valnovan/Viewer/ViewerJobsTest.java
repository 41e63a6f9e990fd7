/*
 * Starts the standalone Viewer through Viewer.main with a temporary SLS copy and checks it against
 * PriceDispatcher values. The tests cover quote list rows, record mode positions, field states,
 * partial inserts, a refused authorisation id and closing the window. start keeps the viewer so
 * that tearDown can wait for its loader, stop it and dispose of the frame. tearDown then waits for
 * the shared connection to be released before stopping the dispatcher.
 */
package net.Valnovan.Viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import net.Valnovan.ClientAPI.SingleHttpConnection;
import standin.PriceDispatcher;

/** The standalone viewer's jobs, started as Viewer.main starts them, against the price dispatcher stand-in. */
public class ViewerJobsTest {
	private PriceDispatcher dispatcher;
	private Viewer viewer;

	@After
	public void tearDown() throws Exception {
		// A test that closed the window itself sets viewer to null, so nothing is stopped twice.
		if (viewer != null) {
			StandIn.awaitLoader(viewer);
			viewer.stop();
			Viewer.frame.dispose();
		}
		StandIn.awaitRelease();
		dispatcher.stop();
	}

	private Viewer start(String sls) {
		Viewer.main(new String[] { sls });
		return viewer = (Viewer) Viewer.frame.getComponent(0);
	}

	private String value(String record, int fid) {
		return dispatcher.get("PRICES", record, (short) fid);
	}

	/**
	 * Reads Cell's private stale flag; RecordPageTest uses it too.
	 */
	static boolean isStale(Cell cell) throws ReflectiveOperationException {
		Field stale = Cell.class.getDeclaredField("stale");
		stale.setAccessible(true);
		return stale.getBoolean(cell);
	}

	@Test
	public void quoteListShowsARowPerRecordWithChangingValues() throws Exception {
		dispatcher = StandIn.dispatcher(null);
		Viewer v = start(StandIn.sls("quotes.sls", dispatcher));
		StandIn.waitFor("the connecting message to clear", () -> !v.currentlyLoadingApplet);
		StandIn.awaitLoader(v);
		// Five rows: the header row and one row for each of the four records.
		assertEquals(5, v.viewerGrid.getRowCount());
		assertEquals("Last", v.viewerGrid.getCell(0, 1).getDisplayText());
		assertEquals("WBC", v.viewerGrid.getCell(4, 0).getDisplayText());
		String[] records = { "BHP", "CBA", "RIO", "WBC" };
		String[] first = new String[4];
		for (int i = 0; i < 4; i++) {
			// A copy is made on each pass because the lambda below needs an effectively final
			// variable.
			String record = records[i];
			// Waits for each record's bid to match the dispatcher, then keeps its Last as the
			// value to move from.
			StandIn.waitFor(record + "'s bid", () -> v.getFieldData("PRICES/" + record, "22").equals(value(record, 22)));
			first[i] = v.getFieldData("PRICES/" + record, "6");
		}
		// Passes once any of the four Last values differs from the one kept, which needs the 100
		// ms tick.
		StandIn.waitFor("a Last to move", () -> {
			for (int i = 0; i < 4; i++)
				if (!v.getFieldData("PRICES/" + records[i], "6").equals(first[i]))
					return true;
			return false;
		});
	}

	@Test
	public void recordModePlacesTheRecordsFieldsAtTheirPositions() throws Exception {
		dispatcher = StandIn.dispatcher(null);
		Viewer v = start(StandIn.sls("record.sls", dispatcher));
		StandIn.waitFor("the connecting message to clear", () -> !v.currentlyLoadingApplet);
		StandIn.waitFor("the name", () -> "BHP Group".equals(v.getFieldData("PRICES/BHP", "3")));
		Cell last = cellAt(v, 60, 50);
		StandIn.waitFor("Last at 60 50", () -> last.getDisplayText().equals(value("BHP", 6)));
	}

	private static Cell cellAt(Viewer v, int x, int y) {
		for (Object cell : ((Requester) v.requesters.elementAt(0)).getCells())
			if (((Cell) cell).getX() == x && ((Cell) cell).getY() == y)
				return (Cell) cell;
		throw new AssertionError("no cell at " + x + " " + y);
	}

	@Test
	public void aNotPermissionedFieldGoesStaleAndAPartialInsertOverwritesFromItsOffset() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		Viewer v = start(StandIn.sls("record.sls", dispatcher));
		StandIn.waitFor("the name", () -> "BHP Group".equals(v.getFieldData("PRICES/BHP", "3")));
		Requester requester = (Requester) v.requesters.elementAt(0);
		Cell bid = cellAt(v, 60, 75);
		// Called directly on the requester, a not permissioned state turns the cell stale and sets
		// the connecting message.
		requester.FidUpdate("BHP", (short) 22, "", (short) Requester.NOT_PERMISSIONED_STATE, (short) 0, 0L);
		assertTrue(isStale(bid));
		assertEquals("<PRICES\\BHP> not permissioned", v.m_strTempConnectingMessage);

		// Writes "Ltd" into fid 3 from offset 4: "BHP Group" keeps "BHP ", "Gro" becomes "Ltd" and
		// "up" stays, giving "BHP Ltdup".
		SingleHttpConnection.makeInsert("PRICES", "BHP", new short[] { 3 }, new String[] { "Ltd" }, 4, 1);
		StandIn.waitFor("the partial update", () -> "BHP Ltdup".equals(v.getFieldData("PRICES/BHP", "3")));
	}

	@Test
	public void aRefusedAuthorisationIdShowsUnauthorisedAndStaleCells() throws Exception {
		dispatcher = StandIn.dispatcher("SECRET");
		// The AuthorisationID line goes under [Slingshot], while the dispatcher expects SECRET.
		Viewer v = start(StandIn.sls("record.sls", dispatcher, "AuthorisationID = WRONG"));
		StandIn.waitFor("the unauthorised message", () -> v.m_strTempConnectingMessage.startsWith("Unauthorised"));
		Requester requester = (Requester) v.requesters.elementAt(0);
		assertTrue(isStale((Cell) requester.getCells().elementAt(1)));
		// The refused connection is stopped but still set as ourConnection.
		assertFalse(SingleHttpConnection.ourConnection.isRunning());
	}

	@Test
	public void closingTheWindowStopsTheRequestersAndExits() throws Exception {
		dispatcher = StandIn.dispatcher(null);
		Viewer v = start(StandIn.sls("quotes.sls", dispatcher));
		StandIn.awaitLoader(v);
		assertTrue(SingleHttpConnection.ourConnection.isRunning());
		assertEquals("exit 0", StandIn.closeWindow());
		// Closing releases the shared connection; viewer is cleared so that tearDown does not stop
		// the viewer again.
		assertNull(SingleHttpConnection.ourConnection);
		viewer = null;
	}
}
