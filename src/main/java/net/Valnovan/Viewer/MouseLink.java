package net.Valnovan.Viewer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 *  MouseLink class handles mouse events for viewer components
 *  This class works with objects that implement "LinkToURLInterface"
 */
public final class MouseLink extends MouseAdapter implements MouseMotionListener {

    private LinkToURLInterface linkTarget;
    private boolean m_fUseLeftClickForMenu = false;

    /**
     *  MouseLink constructor
     *
     * @param _link-  LinkUnrlInterface object
     */
    public MouseLink(LinkToURLInterface _link) {
        linkTarget = _link;
    } // end MouseLink

    /**
     *  Catch a  Mouse Pressed and Mouse Released in time intervals to make
     *  a mouse clicked
     *
     * @event External MouseEvent
     */
    @Override
    public final void mouseClicked(MouseEvent _event) {

        int x = _event.getX();
        int y = _event.getY();

        // x and y are relative to the component that received the event.
        Component deepestComponent = linkTarget.getDeepestComponentAt(x, y);

        if (deepestComponent instanceof LinkToURLInterface) {
            // With left-click-for-menu on, every click opens the menu. Otherwise only a plain left
            // click (modifiers exactly 16, BUTTON1_MASK) calls mousePressed, and any other button
            // or held modifier key opens the menu.
            if (m_fUseLeftClickForMenu) {
                ((LinkToURLInterface) deepestComponent).mouseRightClicked(x, y);
            } else if (_event.getModifiers() == MouseEvent.BUTTON1_MASK) {
                ((LinkToURLInterface) deepestComponent).mousePressed();
            } else {
                ((LinkToURLInterface) deepestComponent).mouseRightClicked(x, y);
            }
        } // end if-then

    } // end mouseClicked

    /**
     * Ignores mouse drags
     *
     * @event External MouseEvent
     */
    @Override
    public final void mouseDragged(MouseEvent _event) // Defined in MouseMotionListener
    {
    } // end mouseDragged

    /**
     * The overrididing version of the MouseEntered method within the
     * MouseAdapter class.  Just acks it.
     *
     * @event  External MouseEvent
     */
    @Override
    public void mouseEntered(MouseEvent _event) {
        int x = 0;
        int y = 0;

        x = _event.getX();
        y = _event.getY();

        Component deepestComponent = linkTarget.getDeepestComponentAt(x, y);

        if (deepestComponent != null) {
            // Entry is passed on only when the pointer is over the target itself, not over one of
            // its children.
            if (deepestComponent == linkTarget) {
                if (deepestComponent instanceof LinkToURLInterface) {
                    linkTarget.mouseEntered();
                } // end if-then

            } // end if-then

        } // end if-then

    } // end mouseEntered

    /**
     * The overridding from MouseAdapter. Mouse exited component
     *
     * @event External MouseEvent
     */
    @Override
    public void mouseExited(MouseEvent _event) {
        // Exit is always passed on, whatever lies under the pointer.
        if (linkTarget != null) {
            linkTarget.mouseExited();
        } // end if-then

    } // mouseExited

    /**
     * Ignores mouse movement. Defined in MouseMotionListener
     *
     * @event External MouseEvent
     */
    @Override
    public final void mouseMoved(MouseEvent _event) // Defined in MouseMotionListener
    {
    } // end mouseMoved

    public void setLeftClickForMenu(boolean fInput) {
        m_fUseLeftClickForMenu = fInput;
    }

} // end MouseLink
