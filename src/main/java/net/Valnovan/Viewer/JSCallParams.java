package net.Valnovan.Viewer;

/**
 * Title:        JSCallParams Description:  JavaScript Call Params to place
 * on the backstop for a callback
 */

class JSCallParams {
    /**
     * JavaScript function call
     */
    public String _strJSCall;

    /**
     * Wait mode indicator
     */
    public int _wait;

    /**
     * Callback from mouse hovering over cell.
     */
    public boolean _hover = false;
}
