/*
 * Turns a scrollbar's absolute values into relative moves of a CellGrid along one axis. Each event
 * moves the grid by the previous value minus the new one. For example, scrolling from 0 to 30
 * calls moveBy(-30, 0) when horizontal, so the content moves opposite to the thumb.
 */
package net.Valnovan.Viewer;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollEventHandler implements AdjustmentListener
{
    /**
     * Starts at 0, so the first delta is measured from 0.
     */
    private int      lastValue;
    private final boolean  horizontal;
    private final CellGrid grid;

    ScrollEventHandler( CellGrid grid , boolean horizontal)
    {
        this.horizontal = horizontal;
        this.grid       = grid;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent ev)
    {
        int newValue = ev.getValue();

        if (horizontal)
            grid.moveBy(lastValue- newValue, 0);
        else
            grid.moveBy(0, lastValue- newValue);

        lastValue = newValue;
    }
}
