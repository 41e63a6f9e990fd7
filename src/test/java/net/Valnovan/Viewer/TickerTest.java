/*
 * Starts the Ticker through Ticker.main with a temporary copy of ticker.sls and follows its first
 * row of cells. The tests check the first cell's text and position, its colours, how many fields
 * load, and what closing the window leaves behind. Closing goes through StandIn.closeWindow, which
 * reports the exit the frame asks for.
 */
package net.Valnovan.Viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import net.Valnovan.ClientAPI.SingleHttpConnection;
import standin.PriceDispatcher;

public class TickerTest {
	private PriceDispatcher dispatcher;

	@After
	public void tearDown() {
		dispatcher.stop();
	}

	private Ticker start(String sls) {
		// main builds the frame, and the ticker is its first component.
		Ticker.main(new String[] { sls });
		return (Ticker) Viewer.frame.getComponent(0);
	}

	private static Cell firstCell(Ticker ticker) throws InterruptedException {
		// The row is filled by the ticker's own thread, so its first cell exists only after a
		// wait.
		StandIn.waitFor("the first column", () -> ticker.cellRows[0] != null && ticker.cellRows[0].size() > 0);
		return (Cell) ticker.cellRows[0].elementAt(0);
	}

	@Test
	public void quotesScrollAcrossTheWindowAndUpdateUntilItCloses() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		Ticker ticker = start(StandIn.sls("ticker.sls", dispatcher));
		Cell first = firstCell(ticker);
		assertEquals("BHP " + dispatcher.get("PRICES", "BHP", (short) 6), first.getDisplayText());
		int x = first.getX();
		// x is taken from the same cell, so a smaller value means the column has scrolled left.
		StandIn.waitFor("the column to scroll left", () -> first.getX() < x);

		dispatcher.put("PRICES", "BHP", Collections.singletonMap((short) 6, "50.00"));
		StandIn.waitFor("a column with the new price", () -> {
			// The row is iterated under its lock, as a Vector changed by another thread needs.
			synchronized (ticker.cellRows[0]) {
				for (Object cell : ticker.cellRows[0])
					if (((Cell) cell).getDisplayText().equals("BHP 50.00"))
						return true;
			}
			return false;
		});

		assertEquals("exit 0", StandIn.closeWindow());
		assertNull(SingleHttpConnection.ourConnection);
	}

	@Test
	public void aFieldWithoutADataBundleColourTakesTheNormalColours() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		// The NormalColour line goes under [Slingshot], and the first cell must take its fill and
		// text colours from it.
		Ticker ticker = start(StandIn.sls("ticker.sls", dispatcher, "NormalColour = 0xffffff 0x800000 0x000000"));
		Cell first = firstCell(ticker);
		assertEquals(new Color(0, 0, 128), StandIn.field(first, "currentFill"));
		assertEquals(Color.white, StandIn.field(first, "currentText"));
		assertEquals("exit 0", StandIn.closeWindow());
	}

	@Test
	public void aFieldWithoutADataSourceIsLeftOutAndTheOtherScrolls() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		// Removing that DataSource text leaves one field without a source; that field is left out,
		// so fieldCount is 1.
		Ticker ticker = start(StandIn.edit(StandIn.sls("ticker.sls", dispatcher), "DataSource = 22, / ,25", ""));
		assertEquals("BHP " + dispatcher.get("PRICES", "BHP", (short) 6), firstCell(ticker).getDisplayText());
		assertEquals(1, ticker.fieldCount);
		assertEquals("exit 0", StandIn.closeWindow());
	}

	@Test
	public void closingTheWindowWhileTheQuotesLoadExitsAndAnotherStopEndsWhatTheLoaderMadeAfter() throws Exception {
		dispatcher = StandIn.dispatcher(null, 0);
		Ticker ticker = start(StandIn.sls("ticker.sls", dispatcher));
		// Closed before the loader has read the URL, the ticker finds none and exits with -10.
		StandIn.waitFor("the URL", () -> ticker.m_strURL.length() > 0);
		// With the URL already read, closing exits with 0.
		assertEquals("exit 0", StandIn.closeWindow());
		// The loader may still be running after the close; once its thread is gone, stop releases
		// whatever it made later, leaving no shared connection.
		StandIn.waitFor("the loader", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("TickererStartupThread")));
		ticker.stop();
		assertNull(SingleHttpConnection.ourConnection);
	}
}
