package net.Valnovan.Viewer;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * Manages the standalone application's frame.
 */

class ViewerFrame extends Frame {
    private final Applet parent;

    /**
     * @param title The title of the frame
     * @param parent The applet that is managed by the frame
     */

    public ViewerFrame(String title, Applet parent) {
        super(title);
        this.parent = parent;

    }

    @Override
    public boolean handleEvent(Event event) {
        // On window close, the applet is stopped and destroyed before the frame is disposed and
        // the process exits. For a Ticker, this closes its requesters and timer.
        switch (event.id) {
            case Event.WINDOW_DESTROY:
                setVisible(false);
                parent.stop();
                parent.destroy();
                dispose();
                System.exit(0);
                return true;
            default:
                return super.handleEvent(event);
        }
    }

    @Override
    public void paint(final Graphics g) {
        super.paint(g);
    }

    @Override
    public void update(Graphics g) {
        // Calls paint directly, skipping the default background clear.
        paint(g);
    }

}
