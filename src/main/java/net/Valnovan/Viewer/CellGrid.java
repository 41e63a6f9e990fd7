/*
 * Wraps a GridView in an AWT container and forwards most calls to it, each guarded by a null check
 * on the view. After calls that change rows or column widths, it copies the view's pixel totals,
 * row and column counts, and its Rows and Cols vectors into public fields, then sizes itself to
 * those totals. refreshLayout compares the totals with the parent applet's size, which is recorded
 * at construction. It then adds, resizes or removes vertical and horizontal scroll bars in that
 * applet and starts or stops the view's cell timers. Calls that change the row set end with
 * refreshLayout, so the scroll bars follow the grid's size.
 */
package net.Valnovan.Viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.net.URL;
import java.util.Vector;

final class CellGrid extends Container {

    /**
     * These are the same Vector objects as the view's Rows and Cols, re-read by syncFromGrid;
     * width and height hold column and row counts, not pixels.
     */
    public Vector Cols;
    public Vector Rows;
    public int height;
    public Applet parent;
    public int totalHeightPixels;
    public int totalWidthPixels;
    public int width;

    /**
     * One row height (15) per scroll unit, three rows (45) per block, and one row of padding added
     * at each end of the vertical range.
     */
    private int blockIncrement = CellGrid.DEFAULTHEIGHT * 3;
    /**
     * The parent size is read once in the constructor and is 0 by 0 without an applet; setParent
     * does not refresh it, and both refreshLayout and update measure against it.
     */
    private int parentHeight;
    private int parentWidth;
    private int unitIncrement = CellGrid.DEFAULTHEIGHT;
    private int scrollPadding = CellGrid.DEFAULTHEIGHT;
    /**
     * Both flags start true, so the first refreshLayout with an applet lays out both scroll bars.
     */
    private boolean heightChanged = true;
    private boolean widthChanged = true;
    private boolean verticalScrollVisible = false;
    private boolean horizontalScrollVisible = false;
    private boolean apiDebug = false;
    private boolean monitor = true;
    private GridView gridView;
    private int _encoding;

    /**
     * Each is null whenever its bar is not shown; refreshLayout creates, reuses or drops them.
     */
    private Scrollbar verticalScrollbar;
    private Scrollbar horizontalScrollbar;

    public static final int DEFAULTWIDTH = 65;
    public static final int DEFAULTHEIGHT = 15;

    CellGrid(int columns, Applet parentApplet, boolean apiDebug, boolean monitor, int encoding) {
	Dimension dim = new Dimension();   // zero dimension

	this.apiDebug = apiDebug;
	this.monitor = monitor;
	_encoding = encoding;
	
	setLayout(new BorderLayout());

	parent = parentApplet;
	if (parentApplet != null) {
	    dim = parent.getSize();
	}
	parentWidth = dim.width;
	parentHeight = dim.height;

	// The view is built before syncFromGrid, so the mirrored fields and bounds come from it; the
	// encoding, debug and monitor flags pass straight through.
	gridView = new GridView(columns, this, apiDebug, monitor, _encoding);
	unitIncrement = CellGrid.DEFAULTHEIGHT;
	blockIncrement = unitIncrement * 3;
	scrollPadding = CellGrid.DEFAULTHEIGHT;

	add(gridView, "Center");
	syncFromGrid();
    }

    /**
     * Copies totals, counts and vector references from the view, then sets this container's bounds
     * to the pixel totals; with no view, the previous totals are used for the bounds.
     */
    private void syncFromGrid() {
      if (gridView != null) {
	totalWidthPixels = gridView.totalWidthPixels;
	totalHeightPixels = gridView.totalHeightPixels;
	width = gridView.getColumnCount();
	height = gridView.getRowCount();
	Rows = gridView.Rows;
	Cols = gridView.Cols;
      }
      setBounds(0, 0, totalWidthPixels, totalHeightPixels);
    }

    /**
     * Resyncs the mirrored fields but does not recheck the scroll bars.
     */
    public final void addHeaderRow(int height) {
		
	if (gridView != null) {
	    gridView.addHeaderRow(height);
	    syncFromGrid();
	}
    }

    public final void addRequester(Requester r) {
	if (gridView != null)
	    gridView.addRequester(r);
    }
    
    /**
     * Shorthand for an empty row: height -1, with no URLs, service, record, fields, viewer or
     * authorisation ID, and noMerge false.
     */
    public final Row addRow(int browser) {
	return addRow(-1, null, null, null, null, null, false, null, browser);
    }

    public final Row addRow(int height, URL[] urls, String serviceName,
			    String recordName, int[] fids, 
			    Viewer viewer, boolean noMerge,
			    String authorisationID, int browser) {
        Row thisRow = null;

	// Any exception from the view or the layout pass is printed and swallowed, so callers get null
	// and must check for it; when the view's addRow throws, refreshLayout is skipped.
	try {
	    if (gridView != null) {
		thisRow = gridView.addRow(height, urls, serviceName,
			  recordName, fids, viewer,
			  noMerge, authorisationID, browser);
		refreshLayout(parent);
	    }
	}
	catch (ArrayIndexOutOfBoundsException aioobe) {
	  System.out.println("CellGrid:AddRow invalid arr idx");
	}
	catch (Exception e) {
	  System.out.println("CellGrid:AddRow exception");
	}

	return thisRow;
    }

    public final void deleteAllRows() {

	if (gridView != null) {
	    gridView.deleteAllRows();
	}
	// Relays out after removal, so the scroll bars shrink or go away once the grid fits.
	refreshLayout(parent);
    }

    public final void deleteRow(int rowNum) {

	if (gridView != null) {
	    gridView.deleteRow(rowNum);
	}
	refreshLayout(parent);
    }
    
    public final void forceShutdown() {
	if (gridView != null) {
	    gridView.forceShutdown();
	}
	refreshLayout(parent);
    }

    public Cell getCell(int row, int col) {
	if (gridView != null) {
	    return gridView.getCell(row, col);
	}
	else
	    return null;
    }
    
    public final int getRowCount() {
      if (gridView != null)
	return gridView.getRowCount();
      else
	return 0;
    }

    /**
     * Returns -1 when there is no view.
     */
    public final int getRowNumber(String serviceName, String recordName) {
	if (gridView != null) {
	    return gridView.getRowNumber(serviceName, recordName);
	}
	else
	    return -1;
    }

    public final void makeInsert(String serviceName, String recordName, short[] fids,
				 String[] values) {
	if (gridView != null)
	    gridView.makeInsert(serviceName, recordName, fids, values);
    }
    
    /**
     * Unlike the other forwarders, this has no null check; after the shift it flags a full repaint
     * of the view.
     */
    protected void moveBy(int deltaX, int deltaY)
    {
        gridView.moveBy(deltaX, deltaY);
        gridView.setFullRepaint(true);
    }
    
    @Override
    public void paint(Graphics g) {
	if (gridView != null) {
	    gridView.paint(g);
	}
    }
    
    public final void removePopupMenu() {
      if (gridView != null)
	gridView.removePopupMenu();
    }			

    public final void set3DHighlight(boolean enabled) {
	if (gridView != null)
	    gridView.set3DHighlight(enabled);
    }  
    
    public final void set3DLabels(boolean enabled) {
	if (gridView != null)
	    gridView.set3DLabels(enabled);
    }
    
    public final void setAlterDelayDisplay(boolean enabled) {
	if (gridView != null)
	    gridView.setAlterDelayDisplay(enabled);
    }

    final void setAlternatingBGColors(Color[] bgColors) {
	if (gridView != null) {
	    gridView.setAlternatingBGColors(bgColors);
	}
    }

    final void setAlternatingBorderColors(Color[] bdColors) {
	if (gridView != null) {
	    gridView.setAlternatingBorderColors(bdColors);
	}
    }

    final void setAlternatingTextColors(Color[] textColors) {
	if (gridView != null) {
	    gridView.setAlternatingTextColors(textColors);
	}
    }

    public final void setBaseSources(Vector baseSources) {
	if (gridView != null) {
	  gridView.setBaseSources(baseSources);
	}
    }

    final void setColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setColor(background, foreground, border);
	}
    }

    public final void setColumnColors(Vector colors) {
	if (gridView != null) {
	    gridView.setColumnColors(colors);
	}
    }

    public final void setColumnDownColors(Vector colors) {
	if (gridView != null) {
	    gridView.setColumnDownColors(colors);
	}
    }

    public final void setColumnDownTickColors(Vector colors) {
	if (gridView != null) {
	    gridView.setColumnDownTickColors(colors);
	}
    }

    final void setColumnFonts(Vector fonts) {
      if (gridView != null) {
	gridView.setColumnFonts(fonts);
      }
    }

    public final void setColumnHeaderColours(Vector colours) {
	if (gridView != null)
	    gridView.setColumnHeaderColours(colours);
    }

    public final void setColumnHeaderFonts(Vector fonts) {
	if (gridView != null)
	    gridView.setColumnHeaderFonts(fonts);
    }

    public final void setColumnHeaders(Vector names) {
	if (gridView != null)
	    gridView.setColumnHeaders(names);
    }

    public final void setColumnNoTickColors(Vector colors) {
	if (gridView != null) {
	    gridView.setColumnNoTickColors(colors);
	}
    }

    public final void setColumnUpColors(Vector colors) {
	if (gridView != null) {
	    gridView.setColumnUpColors(colors);
	}
    }

    public final void setColumnUpTickColors(Vector colors) {
	if (gridView != null) {
	    gridView.setColumnUpTickColors(colors);
	}
    }

    final void setDownHighlightColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setDownHighlightColor(background, foreground, border);
	}
    }
    
    final void setDownTickColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setDownTickColor(background, foreground, border);
	}
    }
    
    @Override
    public void setFont(Font newFont) {
	if (gridView != null) {
	    gridView.setFont(newFont);
	}
    }
    
    public final void setHeaderRightAligned(Vector hdrAlign) {
	if (gridView != null)
	    gridView.setHeaderRightAligned(hdrAlign);
    }

    final void setHighlightColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setHighlightColor(background, foreground, border);
	}
    }

    final void setHyperLinkColor(Color hyperLinkColor) {
	if (gridView != null) {
	    gridView.setHyperLinkColor(hyperLinkColor);
	}
    }
    
    public final void setImageColumn(int column, Image[] img) {
	if (gridView != null)
	  gridView.setImageColumn(column, img);
    }

    public final void setJScalls(Vector scalls) {
	if (gridView != null) {
	    gridView.setJScalls(scalls);
	}
    }
    
    final void setMergedHighlightColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setMergedHighlightColor(background, foreground, border);
	}
    }
    
    final void setNoTickColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setNoTickColor(background, foreground, border);
	}
    }
    
    public final void setPopupMenu(PopupMenu pm) {
	if (gridView != null) {
	    gridView.setPopupMenu(pm);
	}
    }

    public final void setRightAligned(Vector align) {
	if (gridView != null) {
	    gridView.setRightAligned(align);
	}
    }
    
    public final void setShowHeaderLabels(boolean enabled) {
	if (gridView != null) {
	    gridView.setShowHeaderLabels(enabled);
	}
    }
    
    public final void setShowRowLabels(boolean enabled) {
	if (gridView != null) {
	    gridView.setShowRowLabels(enabled);
	}
    }
    
    final void setStaleColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setStaleColor(background, foreground, border);
	}
    }

    public final void setURLLinks(Vector urlLinks, Vector targetWindows) {
	if (gridView != null) {
	    gridView.setURLLinks(urlLinks, targetWindows);
	}
    }

    final void setUpHighlightColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setUpHighlightColor(background, foreground, border);
	}
    }
    
    final void setUpTickColor(Color background, Color foreground, Color border) {
	if (gridView != null) {
	    gridView.setUpTickColor(background, foreground, border);
	}
    }

    final void setVerticalBorder(boolean border) {
	if (gridView != null) {
	    gridView.setVerticalBorder(border);
	}
    }

    public final void stopAllRows() {
	if (gridView != null) {
	    gridView.stopAllRows();
	}
	refreshLayout(parent);
    }
   
    public final void stopRowUpdates() {
	if (gridView != null) {
	    gridView.stopRowUpdates();
	}
	refreshLayout(parent);
    }    
    
    @Override
    public void update(Graphics g) {
	// Clears a rectangle the size of the parent recorded at construction, not this container's own
	// bounds, before painting the view.
	g.setColor(getBackground());
        g.fillRect(0, 0, parentWidth, parentHeight);
        paint(g);
    }
    
    final void setRefreshInterval(long millis) {
	if (gridView != null) {
	    // The interval is handed to the view as its stale delay.
	    gridView.setStaleDelay(millis);
	}
    }

    final void setRepaintNeeded(boolean repaintNeeded) {
	if (gridView != null) {
	    gridView.setFullRepaint(repaintNeeded);
	}
    }

    final void setColumnWidths(Vector widths) {
	
	if (gridView != null) {
	    gridView.setColumnWidths(widths);
	}
	// New widths change the pixel total, so the mirror and bounds are resynced; the scroll bars
	// are not rechecked until the next refreshLayout.
	syncFromGrid();
    }

    final void setColumnVisible(Vector columnVisible) {
	
	if (gridView != null) {
	    gridView.setColumnVisible(columnVisible);
	}
    }

    final void setColumnNames(Vector columnNames) {
	
	if (gridView != null) {
	    gridView.setColumnNames(columnNames);
	}
    }

    final void setParent(Applet applet) {
	// Replaces only the reference; the recorded parent size stays as it was.
	parent = applet;
    }

    /**
     * Compares the grid's pixel size with the parent size fixed at construction. Both flags start
     * true, so the first call always runs both branches; after that a pass runs only when a
     * dimension differs. A grid made without an applet has nowhere to put scroll bars, so only
     * the mirrored fields are synced.
     */
    final void refreshLayout(Applet parentApplet) {

	// Syncs first, so the comparisons below use the view's current totals.
	syncFromGrid();
	if (parentApplet == null)
	    return;
	
	if (parentWidth != totalWidthPixels) {
	    widthChanged = true;
	}
	
	if (parentHeight != totalHeightPixels) {
	    heightChanged = true;
	}
	
	if (widthChanged || heightChanged) {

	    if (heightChanged) {
		// The grid is taller than the parent, so the range is the overflow plus padding at both
		// ends; for example, parent 300, grid 500 and padding 15 give 15*2 + 500 - 300 = 230.
		if (parentHeight < totalHeightPixels) { 
		    verticalScrollVisible = true;
		    
		    // verticalScrollVisible was just set, so this only tests whether a bar already exists
		    // and can be reused with a new maximum.
		    if (verticalScrollVisible && verticalScrollbar != null) {
			verticalScrollbar.setMaximum(scrollPadding * 2 + 
						     totalHeightPixels - 
						     parentHeight);
		    } 
		    else {    
			// The new bar starts at 0 with visible amount DEFAULTHEIGHT; its steps and visible
			// amount are set, a listener with the horizontal flag false is attached, and the bar
			// is added to the applet under "East".
			verticalScrollbar = new Scrollbar(Scrollbar.VERTICAL, 
							  0, 
							  DEFAULTHEIGHT, 
							  0, 
							  scrollPadding * 2 + 
							  totalHeightPixels -
							  parentHeight);
			verticalScrollbar.setUnitIncrement(unitIncrement);
			verticalScrollbar.setBlockIncrement(blockIncrement);
			verticalScrollbar.setVisibleAmount(unitIncrement);
			verticalScrollbar.addAdjustmentListener(new 
			                                        ScrollEventHandler(this, false));
			parentApplet.add(verticalScrollbar, "East");
			verticalScrollbar.setVisible(true);
		    }
		}
		else {
		    // The grid fits vertically: cell timers are started, and any bar is removed and
		    // dropped.
		    gridView.startCellTimers();
		    if (verticalScrollbar != null) {
			parentApplet.remove(verticalScrollbar);
		    }
		    verticalScrollVisible = false;
		    verticalScrollbar = null;
		}
	    }

	    if (widthChanged) {
		// The horizontal range is the width overflow alone, with no padding; for example, parent
		// 400 and grid 520 give 120.
		if (parentWidth < totalWidthPixels) { 
		    horizontalScrollVisible = true;
		    
		    if (horizontalScrollVisible && horizontalScrollbar != null) {
			horizontalScrollbar.setMaximum(totalWidthPixels - 
						       parentWidth);
			// Having a horizontal bar stretches the vertical range by one unit, which is 15
			// pixels.
			if (verticalScrollbar != null) {
			  verticalScrollbar.setMaximum(verticalScrollbar.getMaximum() + unitIncrement);
			}
		    } 
		    else {    
			horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 
							  0, 
							  DEFAULTHEIGHT, 
							  0, 
							  totalWidthPixels -
							  parentWidth);
			horizontalScrollbar.setUnitIncrement(unitIncrement);
			horizontalScrollbar.setBlockIncrement(blockIncrement);
			horizontalScrollbar.setVisibleAmount(unitIncrement);
			horizontalScrollbar.addAdjustmentListener(new 
			     ScrollEventHandler(this, true));
			parentApplet.add(horizontalScrollbar, "South");
			horizontalScrollbar.setVisible(true);

			if (verticalScrollbar != null) {
			  verticalScrollbar.setMaximum(verticalScrollbar.getMaximum() + unitIncrement);
			}		      
		    }
		}
		else {
		    // The grid fits horizontally: cell timers are stopped, and the one-unit stretch is
		    // taken back from the vertical range only while both bars exist, before the horizontal
		    // bar is removed.
		    gridView.stopCellTimers();
		    if (verticalScrollbar != null && horizontalScrollbar != null) {  // removal of horiz sb 
		      verticalScrollbar.setMaximum(verticalScrollbar.getMaximum() - unitIncrement);
		    }
		    if (horizontalScrollbar != null) {
		      parentApplet.remove(horizontalScrollbar);
		    }
		    horizontalScrollVisible = false;
		    horizontalScrollbar = null;
		}
	    }
	    
	    // Relays out this container, then either has a Viewer reset its background or revalidates
	    // a plain applet, so added or removed bars take effect.
	    invalidate();
	    validate();
	    if (parentApplet instanceof Viewer) {
	      ((Viewer)parentApplet).resetBackground();
	    }
	    else {
	      parentApplet.invalidate();
	      parentApplet.validate();
	    }
	    widthChanged = false;
	    heightChanged = false;
	}
    }
}
