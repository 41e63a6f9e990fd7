/*
 * An empty ComponentAdapter subclass, so every component event is ignored.
 */
package net.Valnovan.Viewer;

import java.awt.event.ComponentAdapter;

class myComponentHandler extends ComponentAdapter {
}
