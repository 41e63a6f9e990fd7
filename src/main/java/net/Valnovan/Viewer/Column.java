/*
 * Holds one column of Cell objects in a Vector together with the column's pixel width. Each setter
 * walks all cells in order and gives each the same value, so one call sets a color set, font,
 * position, width, visibility or highlight callback for the whole column. getX reads the position
 * back from the first cell.
 */
package net.Valnovan.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

class Column {

  public Vector Cells; 
  /**
   * Defaults to 65 pixels; the constructors do not pass it to new cells, and only setWidth does.
   */
  private int width = CellGrid.DEFAULTWIDTH;

  public Column() {
    // Starts with no cells.
    this(0);	    // call constructor containing size below
  }
    
  /**
   * Creates height blank cells; zero or a negative height leaves the vector empty.
   */
  public Column(int height) {
    Cells = new Vector();

    for (int i = 0; i < height; i++) {  // add Cell space entry
      Cells.addElement(new Cell());
    }
  }
    
  final int getWidth() {
    return width;
  }

  /**
   * Returns -1 for an empty column; otherwise returns the first cell's x, which setX sets alike
   * for all cells.
   */
  final int getX() {
    if (Cells == null || Cells.size() <= 0)
      return -1;
    else
      return (((Cell)(Cells.elementAt(0))).getX());
  }

  final void setColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setColor(background, foreground, border);
      }
    }
  }

  final void setDownTickColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setDownTickColor(background, foreground, border);
      }
    }
  }
    
  final void setFont(Font newFont) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setFont(newFont);
      }
    }
  }
    
  final void setHighlightColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setHighlightColor(background, foreground, border);
      }
    }
  }

  final void setMergedHighlightColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setMergedHighlightColor(background, foreground, border);
      }
    }
  }
    
  final void setNoTickColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setNoTickColor(background, foreground, border);
      }
    }
  }
    
  final void setStaleColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setStaleColor(background, foreground, border);
      }
    }
  }
    
  final void setUpTickColor(Color background, Color foreground, Color border) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setUpTickColor(background, foreground, border);
      }
    }
  }
    
  final void setX(int x) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setX(x);
      }
    }
  }
    
  /**
   * Each cell receives the same callback object through setCallbackClass.
   */
  final void setHighlightCallback(HighlightCallback callback) {
    if (Cells != null) {
      for (int i=0; i<Cells.size(); i++) {
	((Cell)(Cells.elementAt(i))).setCallbackClass(callback);
      }
    }
  }

  /**
   * Stores the width and pushes it to every current cell.
   */
  final void setWidth(int newWidth) {
    width = newWidth;
    for (int i = 0; i < Cells.size(); i++) {
      ((Cell)(Cells.elementAt(i))).setWidth(newWidth);
    }
  }

  final void setVisible(boolean visible) {
    if (Cells != null) {
      for (int i = 0; i < Cells.size(); i++) {

	((Cell)(Cells.elementAt(i))).setVisible(visible);

      }
    }
  }
}
