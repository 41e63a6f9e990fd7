package net.Valnovan.Viewer;

/**
 *  Highlight Callback
 * Holds the highlight information that HighlightTimer applies to a cell.
 *
 */

final class HighlightCallback {

    public boolean HighLight = false;
    private int highlightMode = 0;
    private int highlightStyle = 0;
    private boolean useAltStyle = false;
    private boolean highlighted = false;
    /**
     * The default is 3000 ms. setHighlightDelay ignores zero and negative values, so the delay is
     * always positive.
     */
    private long highlightDelay = 3000;

    public long HighlightTimeout;

    /**
     * Sets how long the Cell should be Highlighted for. Upon setting this, a
     * timeout is set. As long as the timeout has not expired, the cell will
     * remain highlighted.
     *
     * @param _time (in milliseconds) to set the cells highlight time.
     */
    final void setHighlightDelay(long _time) {
        if (_time > 0) {
            highlightDelay = _time;
        } // end if-else
    } // end setHighlightDelay

    /**
     * Sets the cell's highlight state
     *
     * @param _highLight If TRUE, the cell will be set to become HIGHLIGHTED,
     *            FALSE for the cell to be set to become de-highlighted
     * @param altStyle If TRUE, the cell will use the Alternate Specified Style,
     *            FALSE for the cell to use it's default style
     * @param newStyle Sets the highlight style to take upon highlight if
     *            HighLight == TRUE, For now, this is hard-coded: 0 = HD_NORMAL,
     *            1 = HD_BOLD, 2 = HD_UP, 3 = HD_DOWN.
     */
    final void startHighlight(boolean _highLight, boolean altStyle, int newStyle) {
        this.HighLight = _highLight;
        this.useAltStyle = altStyle;

        // Set or clear the highlight flags
        if (HighLight) {
            // Style and mode take the same code while highlighting, and both are reset to 0 when
            // the highlight is cleared.
            this.highlightStyle = newStyle;
            this.highlightMode = newStyle;
        } else {
            this.highlightStyle = 0;
            this.highlightMode = 0;
        } // end if-else
    } // end startHighlight

    /**
     * Applies the Highlight state specified in previous call to startHighlight()
     *
     * @param cell The cell to apply the highlight settings to.
     */
    final void applyHighlight(Cell cell, long timeNow) {
        // If the cell has been Asked to highlight, we do as asked ;-)
        if (HighLight) {
            // 2 = up, 3 = down
            if ((highlightMode == 2 && cell.upHighlightEnabled)
                    || (highlightMode == 3 && cell.downHighlightEnabled)) {
                // The up and down styles are applied only if the cell enables that direction.
                // Otherwise the alternate style 1 or the default style 0 is used, and the
                // requested mode is kept.
                cell.setHighlightState(highlightStyle, highlightMode);
            } else if (useAltStyle)
                cell.setHighlightState(1, highlightMode);
            else
                cell.setHighlightState(0, highlightMode);

            // ON to OFF
            HighLight = false;

            // OFF to ON
            highlighted = true;

            // Set the Callback's expire time.
            HighlightTimeout = highlightDelay + timeNow;
        } else if (highlighted && (timeNow > HighlightTimeout)) {
            // Clear the Cell Rectangle
            cell.clearPartialCellString();

            // Clear the highlight state and mode
            cell.clearHighlight();

            // The highlight is cleared once, on the first timer pass after the timeout. For
            // example, a highlight applied at 10000 with a 3000 ms delay is cleared on the first
            // pass after 13000.
            highlighted = false;
        } // end if-else
    } // end applyHighlight
}
