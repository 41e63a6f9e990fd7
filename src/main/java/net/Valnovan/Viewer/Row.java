/*
 * Holds the cells of one grid row and passes each style or layout setting on to every cell, so a
 * whole row changes with one call. Every setter walks Cells in order and does nothing when Cells
 * is null. The row's own height is stored separately and also pushed to each cell by setHeight.
 */
package net.Valnovan.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

class    Row
{

    /**
     * Starts at the grid's default height until setHeight is called.
     */
    private int    height = CellGrid.DEFAULTHEIGHT;
    public  Vector FidIDs;
    public  Vector Cells;

    Row()
    {
        // 50 is only the initial capacity; the vector grows as cells are added.
        Cells = new Vector(50);
    }

    final int getHeight()
    {
        return(height);
    }

    /**
     * The row's position is its first cell's Y; an empty or null cell list gives -1.
     */
    final int getY()
    {
        if ((Cells!=null)&&(Cells.size()>0))
            return ((Cell)Cells.elementAt(0)).getY();
        else
            return -1;
    }

    /**
     * Every cell gets the normal, state-text and border colours in cell order.
     */
    final void setColor(Color normalColor , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                Cell theCell = (Cell)Cells.elementAt(i);
                theCell.setColor(normalColor , stateTextColor , borderColor);

                // Cells with a data key also get their greater and less colours set to the normal
                // colour, with a null state-text colour.
                if (theCell.getDataKey()!=null)
                {
                    theCell.setGreaterColor(normalColor , null , borderColor);
                    theCell.setLessColor(normalColor , null , borderColor);
                }
            }
        }
    }

    /**
     * Like the other colour setters, passes the three arguments unchanged to the matching Cell
     * method for each cell.
     */
    final void setDownHighlightColor( Color highlight , Color stateTextColor , Color borderColor )
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setDownHighlightColor(highlight , stateTextColor , borderColor);
            }
        }
    }

    final void setDownTickColor(Color downTickColor , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setDownTickColor(downTickColor , stateTextColor , borderColor);
            }
        }
    }

    final void setFont(Font font)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells ; i++)
            {
                ((Cell)Cells.elementAt(i)).setFont(font);
            }
        }
    }

    final void setHighlightColor(Color highlight , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setHighlightColor(highlight , stateTextColor , borderColor);
            }
        }
    }

    final void setMergedHighlightColor(Color mergedHighlight , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setMergedHighlightColor(mergedHighlight , stateTextColor , borderColor);
            }
        }
    }

    final void setNoTickColor(Color noTickColor , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setNoTickColor(noTickColor , stateTextColor , borderColor);
            }
        }
    }

    final void setStaleColor(Color staleColor , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setStaleColor(staleColor , stateTextColor , borderColor);
            }
        }
    }

    final void setUpHighlightColor(Color highlight, Color stateTextColor, Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setUpHighlightColor(highlight , stateTextColor , borderColor );
            }
        }
    }

    final void setUpTickColor(Color upTickColor , Color stateTextColor , Color borderColor)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setUpTickColor(upTickColor , stateTextColor , borderColor);
            }
        }
    }

    /**
     * Sets each cell's Y to the padding value itself, not to an offset from its current Y.
     */
    final void setPadding(int padding)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setY(padding);
            }
        }
    }

    /**
     * Every cell in the row shares this one callback instance; Requester.FidUpdate calls
     * startHighlight on it.
     */
    final void setHighlightCallback(HighlightCallback callback)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setCallbackClass(callback);
            }
        }
    }

    /**
     * Stores the height for getHeight and applies the same value to every cell.
     */
    final void setHeight(int rowHeight)
    {
        height = rowHeight;

        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0 ; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setHeight(rowHeight);
            }
        }
    }

    /**
     * Shows or hides every cell; the row keeps no visibility flag of its own.
     */
    final void setVisible(boolean mustBeVisible)
    {
        if (Cells!=null)
        {
            int rowCells = Cells.size();

            for (int i = 0; i < rowCells; i++)
            {
                ((Cell)Cells.elementAt(i)).setVisible(mustBeVisible);
            }
        }
    }
}
