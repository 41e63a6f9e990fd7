/*
 * Holds two Cells and, when its timer calls run, invokes runDeferredJSCall on the second one
 * passed to the constructor. Both the constructor and run print a trace line only while
 * Cell.isDebugEnabled() is true.
 */
package net.Valnovan.Viewer;

/**
 * Timer task that runs the target cell's deferred JavaScript call once the delay expires.
 */
final class JSCallDeferredReqTask
    extends SlsTaskTimerTask
{

    private Cell ownerCell;

    private Cell targetCell;

    public JSCallDeferredReqTask(Cell cell1, Cell cell2)
    {
        ownerCell = cell1;
        if(Cell.isDebugEnabled())
            System.out.println("JSCallDeferredReqTask::JSCallDeferredReqTask");
        targetCell = cell2;
    }

    public void run()
    {
        if(Cell.isDebugEnabled())
            System.out.println("JSCallDeferredReqTask:run()");
        targetCell.runDeferredJSCall();
    }
}
