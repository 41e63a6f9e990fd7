package net.Valnovan.Viewer;

import java.awt.Component;

/**
 * These methods are required for the MouseLink class to access the parent
 * container object.
 *
 */

interface LinkToURLInterface {
    void mousePressed();

    void mouseRightClicked(int x, int y);

    void mouseEntered();

    void mouseExited();

    /**
     * MouseLink sends clicks to the returned component only if it also implements this interface.
     */
    Component getDeepestComponentAt(int x, int y);

} // end LinkToURLInterface class
