package net.Valnovan.Viewer;

/**
 * This class is used to update highlight/dehighlight the Cells in a ViewerGrid.
 *
 *
 */
public final class HighlightTimer extends Thread {

    /**
     * Cleared by delete, finalize or an exception in run, and the loop then exits at its next
     * check.
     */
    private boolean running = false;

    CellGrid grid;

    Cell[] cells;

    private boolean useGrid = true;

    /**
     * CellGrid Specific Constructor
     * Initializes the CellGrid reference, Starts the Timer
     */
    public HighlightTimer(CellGrid _parentGrid) {
        useGrid = true;
        grid = _parentGrid;

        // Only run sets running to true, so it is still false here and the thread always starts at
        // construction, after grid has been assigned.
        if (!running) {
            this.setName("Viewer:HighlightTimer:CellGrid");
            start();
        } // end if-else
    } // end CellGrid Specific Constructor

    /**
     * ViewerCell Specific Constructor
     * Initializes the reference to the Cell array that is used, and starts the Timer.
     */
    public HighlightTimer(Cell[] _cells) {
        useGrid = false;
        cells = _cells;

        // As above, the thread always starts here, after the cell array has been assigned.
        if (!running) {
            this.setName("Viewer:HighlightTimer:Array");
            start();
        } // end if-else
    } // end ViewerCell Specific Constructor

    /**
     * The Highligh/DeHighlight method. This checks to see if the cell is allowed
     * to be Dehighlighted, and does so. Or, if the cell is allowed to be
     * highlighted, it will do so. Afterwhich, it redraws the grid.
     */
    private synchronized void updateCellArray() {
        // One timestamp per pass, so every cell in the pass is compared against the same time.
        long timeNow = System.currentTimeMillis();
        // An exception ends the current pass without a message and skips the remaining cells, but
        // the thread goes on to the next pass.
        try {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].callbackClass != null) {
                    cells[i].callbackClass.applyHighlight(cells[i], timeNow);
                } // end if-else
            } // end for

            if (cells != null) {
                // One repaint covers the whole array: the parent applet if it is set, otherwise
                // the first cell.
                if (cells[0].parentApplet != null) {
                    cells[0].parentApplet.repaint();
                } else {
                    cells[0].repaint();
                } // end if-else
            } // end if-else
        } catch (Exception e) {}
    } // updateCellArray

    /**
     * The Highligh/DeHighlight method. This checks to see if the cell is allowed
     * to be Dehighlighted, and does so. Or, if the cell is allowed to be
     * highlighted, it will do so. Afterwhich, it redraws the grid.
     */
    private synchronized void updateGrid() {
        long timeNow = System.currentTimeMillis();
        try {
            for (int i = 0; i < grid.width; i++)
                for (int j = 0; j < grid.height; j++) {
                    // The height index is passed first and the width index second.
                    Cell cell = grid.getCell(j, i);

                    if (cell.callbackClass != null) {
                        cell.callbackClass.applyHighlight(cell, timeNow);
                    } // end if-else
                } // end for j
        } // end try
        catch (Exception e) {}

        // Repaint runs even when the cell loop ended early with an exception.
        if (grid.parent != null) {
            grid.parent.repaint();
        } else {
            grid.repaint();
        } // end if-else-if-else
    } // end updateGrid

    /**
     * Deletes the Highlight Time a.k.a. stops the thread.
     */
    public synchronized void delete() {
        // The thread stops at the next loop check, after its current pass and sleep.
        running = false;
    } // end delete

    /**
     * Finalizes reference
     */
    @Override
    public void finalize() {
        running = false;
    } // end finalize

    /**
     * The Representation of the thread
     */
    @Override
    public final void run() {
        running = true;
        int sleepCount = 0;
        if (!useGrid) {
            while (running) {
                sleepCount++;
                try {
                    updateCellArray();
                    // Every 12000th pass calls System.gc() instead of sleeping. At 50 ms per sleep
                    // that is roughly every 10 minutes, plus the time spent updating.
                    if (sleepCount < 12000) {
                        Thread.sleep(50);
                    } else {
                        sleepCount = 0;
                        System.gc();
                    } // end if-else-if
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, stops the thread for
                    // good.
                    running = false;
                    System.out.println("HighlightTimer: run: ERROR: Exception caught. Exitting Timer Thread.");
                    e.printStackTrace();
                } // end trap
            } // end while
            // The array loop ends the thread here, so the grid loop below runs only for the grid
            // constructor.
            return;
        } // end if-then
        while (running) {
            sleepCount++;
            try {
                updateGrid();
                if (sleepCount < 12000) {
                    Thread.sleep(50);
                } else {
                    sleepCount = 0;
                    System.gc();
                } // end if-else-if
            } catch (Exception e) {
                running = false;
                System.out.println("HighlightTimer: run: ERROR: Exception caught. Exitting Timer Thread.");

                e.printStackTrace();
            } // end trap
        } // end while
    } // end run
} // end HighlightTimer Class Declaration
