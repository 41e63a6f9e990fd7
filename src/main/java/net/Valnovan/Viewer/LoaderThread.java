/*
 * Loads the viewer on its own thread: getArgs with "Viewer", a status line, then OnLoad. Whether
 * these succeed or throw, it then makes sure a HighlightTimer exists, built from dataCells when
 * that is set and from viewerGrid otherwise, and prints the elapsed time when debugging is on.
 * owner and viewer are the same Viewer object.
 */
package net.Valnovan.Viewer;

/*	this is used to load the arguments and it is run
	as a separate thread  */

final class LoaderThread  implements Runnable {

	private Viewer owner;
	private final Viewer viewer;

    LoaderThread(Viewer viewer) {
        this.owner = viewer;
        this.viewer = viewer;
    }
	@Override
	public void run() {
		long lTime1 = System.currentTimeMillis();

		try {
			viewer.getArgs("Viewer");

			viewer.showStatus("Finished loading arguments");
			// On any failure, the highlight timer is stopped and released.
			owner.OnLoad();
		}
		catch (Exception e) {
			// Any exception from the three steps lands here, and the timer is deleted and cleared
			// so the code below builds a new one.
			if (viewer != null) {
				if (viewer.highlightTimer != null) {
					viewer.highlightTimer.delete();
					viewer.highlightTimer = null;
				}
			}
		}

		// This also runs after a failure, so a released timer is rebuilt. dataCells takes
		// precedence over viewerGrid.
		if (viewer.dataCells != null) {
			if (viewer.highlightTimer == null)  {
				// copyInto fills an array sized to dataCells.size() at this moment.
				Cell[] cellList = new Cell[owner.dataCells.size()];
				owner.dataCells.copyInto(cellList);
				viewer.highlightTimer = new HighlightTimer(cellList);
			}
		}
		else if (viewer.viewerGrid != null) {
			if (viewer.highlightTimer == null)  {
				viewer.highlightTimer = new HighlightTimer(owner.viewerGrid);
			}
		}

		// Measured after the timer is built, so the time covers both loading and timer creation.
		long lDiff = (System.currentTimeMillis() - lTime1);

		// Load time is printed only with debugging enabled.
		if (Viewer.isDebugEnabled(owner)) {
			System.out.println("["+viewer.m_strViewerCounter+"]*************\t"+
				"Time to load arguments = " + lDiff + " milliseconds.\t*********************");
		}
	}
}
