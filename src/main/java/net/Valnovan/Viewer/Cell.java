/*
 * Paints one grid value as a lightweight AWT component and reacts to mouse input on it. Text or an
 * image is drawn at the cell's own x and y into the Graphics it is handed. The colors come from
 * whichever palette was applied last: stale, highlight, tick, or a greater/less comparison against
 * a base value. Setters mark the cell dirty and paint clears that flag. A click follows a link,
 * runs a JavaScript call through the GridView or the applet window (optionally deferred while
 * hovering), toggles sorting, or offers the text to a request bar. The palette setters copy the
 * standard colors at call time, so setColor should come first.
 */
package net.Valnovan.Viewer;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import netscape.javascript.JSObject;

final class Cell 
    extends Component
    implements LinkToURLInterface
{

    /**
     * STD_COLOR, UP_TICK, DOWN_TICK and NO_TICK are the tick states that applyColorState matches.
     * Any other value, STD_COLOR included, falls through to the standard palette.
     */
    public static final int STD_COLOR = 0;

    public static final int UP_COLOR = 1;

    public static final int UP_TICK = 2;

    public static final int DOWN_TICK = 3;

    public static final int NO_TICK = 4;

    public static final int DOWN_COLOR = 2;

    public static final int DEFAULTWIDTH = 65;

    public static final int DEFAULTHEIGHT = 15;

    /**
     * Passing this to setWidth sizes the cell to its current text instead of a fixed width.
     */
    public static final int CURRENTCELLSTRINGWIDTH = -1;

    public static final int NORMAL_UPDATE = 0;

    public static final int MERGED_UPDATE = 1;

    private MediaTracker mediaTracker;

    private int imageIndex;

    private String recordName;

    private String serviceName;

    private Font cellFont;

    private Font alterDelayFont;

    /**
     * Start offsets of the regions overlaid by setPartialCellString, paired by index with
     * partialLengths; partialCount of the 100 slots are in use.
     */
    private int[] partialStarts;

    private int[] partialLengths;

    private int partialCount;

    private boolean partial;

    /**
     * Set by each setter that changes what is drawn, and cleared at the start of paint; read
     * through isDirty.
     */
    private boolean dirty;

    /**
     * While true, paint takes the full drawing path even if partial regions exist. A full paint
     * clears it, and setStale(true) sets it again.
     */
    private boolean fresh;

    private boolean stale;

    private boolean highlighted;

    private boolean highlight3D;

    private boolean cell3D;

    private boolean rightAligned;

    private boolean visible;

    private boolean upTickEnabled;

    private boolean downTickEnabled;

    private boolean noTickEnabled;

    boolean upHighlightEnabled;

    boolean downHighlightEnabled;

    private boolean refreshOnClick;

    private boolean imageCell;

    /**
     * Tick state saved by setHighlightState, so that clearHighlight can return to the right tick
     * palette once the highlight ends.
     */
    private int colorState;

    private int tickCount;

    /**
     * Stays -1 until setRequestBar supplies the id passed with each contribution.
     */
    private short requestId;

    private DecimalFormatSymbols formatSymbols;

    private DecimalFormat decimalFormat;

    /**
     * A value of -1 means the request bar is offered the text without a position.
     */
    private int requestIndex;

    /**
     * Set from the delayed flag of setCellData; together with alterDelayDisplay it makes paint use
     * the italic font.
     */
    private boolean emphasized;

    private boolean alterDelayDisplay;

    /**
     * Delay handed to the timer for hover-triggered calls; only a positive value defers the call.
     */
    private int jsCallDelay;

    private SlsTaskTimer jsCallTimer;

    /**
     * Text shown by the cell. Image cells show the image only while imageCell is set.
     */
    protected String CellData;

    protected Vector ImageData;

    private int x;

    private int y;

    /**
     * Position last set by setX, setY or the constructor. moveBy shifts x and y without touching
     * it, so restoreX and restoreY can return here.
     */
    private int baseX;

    private int baseY;

    private int width;

    private int height;

    private GridView parent;

    public Applet parentApplet;

    private Color stdFill;

    private Color stdText;

    private Color stdBorder;

    private Color highlightFill;

    private Color highlightText;

    private Color highlightBorder;

    private Color staleFill;

    private Color staleText;

    private Color staleBorder;

    private Color currentFill;

    private Color currentText;

    private Color currentBorder;

    private Color stdAltFill;

    private Color stdAltText;

    private Color stdAltBorder;

    private Color greaterFill;

    private Color greaterText;

    private Color greaterBorder;

    private Color lessFill;

    private Color lessText;

    private Color lessBorder;

    private Color mergedFill;

    private Color mergedText;

    private Color mergedBorder;

    private Color upTickFill;

    private Color upTickText;

    private Color upTickBorder;

    private Color downTickFill;

    private Color downTickText;

    private Color downTickBorder;

    private Color noTickFill;

    private Color noTickText;

    private Color noTickBorder;

    private Color upHighlightFill;

    private Color upHighlightText;

    private Color upHighlightBorder;

    private Color downHighlightFill;

    private Color downHighlightText;

    private Color downHighlightBorder;

    private Color hyperLinkColor;

    /**
     * Numeric value of CellData. It is parsed only when a dataKey is set and is null when the text
     * does not parse.
     */
    protected Double dCellData;

    /**
     * Base value last fetched from the grid during paint, or null after a failed comparison.
     */
    protected Double dBaseValue;

    private LinkToURL linkToURL;

    private RequestBar requestBar;

    /**
     * Selects the base for the greater/less comparison in paint. A value of "0" compares against
     * zero; anything else is looked up through the GridView.
     */
    private String dataKey;

    private String m_strJSCall;

    public HighlightCallback callbackClass;

    public boolean m_fInitialUpdateRecieved;

    /**
     * When set, paint fills inside a full rectangle border instead of drawing only top and bottom
     * lines.
     */
    private boolean m_fVerticalBorder;

    /**
     * Tracks whether the pointer is inside the cell; runDeferredJSCall acts only while it is true.
     */
    private boolean mouseOver;

    /**
     * True when the JavaScript call fires on hover rather than on click.
     */
    private boolean deferJSCall;

    private static final Cursor handCursor;

    private static final Cursor defaultCursor;

    Cell()
    {
        this(0,0,DEFAULTWIDTH,DEFAULTHEIGHT,null);
    }

    Cell(int x, int y)
    {
        this(x,y,DEFAULTWIDTH,DEFAULTHEIGHT,null);
    }

    Cell(int x, int y, int width, int height)
    {
        this(x,y,width,height,null);
    }

    /**
     * Starts as a visible text cell with black fill and green text. Every tick and merged palette
     * begins as a copy of the standard or highlight colors, and every optional palette starts
     * disabled.
     */
    Cell(int x, int y, int width, int height, GridView gridview)
    {
        colorState = 0;
        tickCount = 0;
        imageCell = false;
        dirty = true;
        fresh = true;
        stale = false;
        highlighted = false;
        highlight3D = false;
        cell3D = false;
        rightAligned = false;
        visible = true;
        upTickEnabled = false;
        downTickEnabled = false;
        noTickEnabled = false;
        upHighlightEnabled = false;
        downHighlightEnabled = false;
        partial = false;
        refreshOnClick = false;
        requestId = -1;
        formatSymbols = new DecimalFormatSymbols();
        decimalFormat = new DecimalFormat();
        requestIndex = -1;
        emphasized = false;
        recordName = "";
        serviceName = "";
        m_fInitialUpdateRecieved = false;
        m_fVerticalBorder = false;
        mouseOver = false;
        deferJSCall = false;
        alterDelayDisplay = false;
        dBaseValue = null;
        this.x = x;
        this.y = y;
        baseX = x;
        baseY = y;
        this.width = width;
        this.height = height;
        parent = gridview;
        stdFill = Color.black;
        stdText = Color.green;
        stdBorder = Color.black;
        highlightFill = Color.green;
        highlightText = Color.black;
        highlightBorder = Color.green;
        staleFill = Color.black;
        staleText = Color.red;
        staleBorder = Color.black;
        currentFill = stdFill;
        currentText = stdText;
        currentBorder = stdBorder;
        stdAltFill = stdFill;
        stdAltText = stdText;
        stdAltBorder = stdBorder;
        greaterFill = stdFill;
        greaterText = Color.green;
        greaterBorder = stdBorder;
        lessFill = stdFill;
        lessText = Color.red;
        lessBorder = stdBorder;
        mergedFill = Color.cyan;
        mergedText = Color.black;
        mergedBorder = Color.cyan;
        upTickFill = stdFill;
        upTickText = stdText;
        upTickBorder = stdBorder;
        downTickFill = stdFill;
        downTickText = stdText;
        downTickBorder = stdBorder;
        noTickFill = stdFill;
        noTickText = stdText;
        noTickBorder = stdBorder;
        upHighlightFill = highlightFill;
        upHighlightText = highlightText;
        upHighlightBorder = highlightBorder;
        downHighlightFill = highlightFill;
        downHighlightText = highlightText;
        downHighlightBorder = highlightBorder;
        hyperLinkColor = stdText;
        // Fixed at 100 slots; setPartialCellString caps the count so that indices stay in range.
        partialStarts = new int[100];
        partialLengths = new int[100];
        CellData = new String("");
        imageCell = false;
        callbackClass = new HighlightCallback();
        decimalFormat.setDecimalFormatSymbols(formatSymbols);
        // Keeps the AWT bounds in step with the fields that the overridden getters return.
        setBounds(x, y, width, height);
    }

    Cell(GridView gridview)
    {
        this(0,0,DEFAULTWIDTH,DEFAULTHEIGHT,gridview);
    }

    /**
     * Measures the display text with the cell font plus 4 pixels of padding. It tries the cell's
     * Graphics, then the applet's, then the grid's, and falls back to DEFAULTWIDTH (65) when none
     * is available.
     */
    private final int computeTextWidth()
    {
        Graphics g = getGraphics();
        if(g == null && parentApplet != null)
            g = parentApplet.getGraphics();
        if(g == null && parent != null)
            g = parent.getGraphics();
        if(g == null)
            return DEFAULTWIDTH;
        g.setFont(getFont());
        return g.getFontMetrics().stringWidth(getDisplayText()) + 4;
    }

    /**
     * Stale state overrides everything and reapplies the stale palette. A tick state uses its
     * palette only if one of its colors was set; otherwise the standard colors are restored.
     */
    private final void applyColorState(int state)
    {
        if(stale)
            setStale(true);
        else
        if(state == UP_TICK && upTickEnabled)
        {
            currentFill = upTickFill;
            currentText = upTickText;
            currentBorder = upTickBorder;
        } else
        if(state == DOWN_TICK && downTickEnabled)
        {
            currentFill = downTickFill;
            currentText = downTickText;
            currentBorder = downTickBorder;
        } else
        if(state == NO_TICK && noTickEnabled)
        {
            currentFill = noTickFill;
            currentText = noTickText;
            currentBorder = noTickBorder;
        } else
        {
            currentFill = stdFill;
            currentText = stdText;
            currentBorder = stdBorder;
        }
    }

    static boolean isDebugEnabled()
    {
        return false;
    }

    public final Applet getCellApplet()
    {
        return parentApplet;
    }

    /**
     * Hit testing ends at the cell: it returns itself for any point within its bounds and null
     * elsewhere.
     */
    public final Component getDeepestComponentAt(int x, int y)
    {
        return !contains(x, y) ? null : this;
    }

    /**
     * Returns only the cell's own font and never one inherited from a container, so it stays null
     * until setFont receives one.
     */
    public Font getFont()
    {
        return cellFont;
    }

    /**
     * These size and position getters return the cell's fields rather than querying Component, and
     * every setter that changes them also calls setBounds.
     */
    public int getHeight()
    {
        return height;
    }

    public Point getLocation()
    {
        return new Point(getX(), getY());
    }

    public String getRecordName()
    {
        return recordName;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public Dimension getSize()
    {
        return new Dimension(width, height);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    /**
     * Shows the hand cursor only when a click would do something: a link, sorting, or a JavaScript
     * call.
     */
    public final void mouseEntered()
    {
        if(linkToURL != null || refreshOnClick || m_strJSCall != null)
            setCursor(handCursor);
        if(!mouseOver)
        {
            mouseOver = true;
            // On the first entry, a hover call starts through mousePressed, which either schedules
            // it or runs it at once.
            if(deferJSCall && m_strJSCall != null)
                mousePressed();
        }
    }

    /**
     * Clearing mouseOver makes any deferred call that is still pending do nothing when it runs.
     */
    public final void mouseExited()
    {
        if(linkToURL != null || refreshOnClick || m_strJSCall != null)
            setCursor(defaultCursor);
        mouseOver = false;
    }

    /**
     * A link takes precedence over a JavaScript call. After either one, the cell may still toggle
     * sorting and contribute its text to the request bar.
     */
    public final void mousePressed()
    {
        if(linkToURL != null)
            linkToURL.followLink();
        else
        if(m_strJSCall != null)
        {
            // Hover calls with a positive delay are rescheduled. Any earlier timer is cancelled
            // first, so only the latest entry survives.
            if(deferJSCall && jsCallDelay > 0)
            {
                if(jsCallTimer != null)
                {
                    jsCallTimer.cancel();
                    jsCallTimer = null;
                }
                jsCallTimer = new SlsTaskTimer();
                jsCallTimer.schedule(new JSCallDeferredReqTask(this, this), jsCallDelay);
                // Returning here also skips sorting and the request bar; runDeferredJSCall
                // performs those steps later.
                return;
            }
            // With a grid, formatting and running are left to GridView.runJSCall, and any
            // exception it throws is ignored.
            if(parent != null)
            {
                try
                {
                    parent.runJSCall(this, recordName, m_strJSCall);
                }
                catch(Exception _ex) { }
            } else
            if(parentApplet != null)
            {
                // Without a grid, the template is expanded here and evaluated in the applet's
                // browser window. An empty result is skipped, and a failure prints the script.
                String s = formatJSCall(this, recordName, m_strJSCall);
                if(s != null)
                    try
                    {
                        if(s.length() > 0)
                        {
                            JSObject jsobject = JSObject.getWindow(parentApplet);
                            jsobject.eval(s);
                        }
                    }
                    catch(Exception exception)
                    {
                        System.out.println("Javascript error: " + s);
                    }
            }
        }
        if(refreshOnClick)
            parent.toggleSort(this);
        // An index of -1 means the contribution carries no position.
        if(requestBar != null && requestIndex > -1)
            requestBar.offerContributionAt(getDisplayText(), requestId, requestIndex);
        else
        if(requestBar != null)
            requestBar.offerContribution(getDisplayText(), requestId);
    }

    public final void mouseRightClicked(int x, int y)
    {
        // A header cell only sorts; the menu's links and calls are for data cells.
        if(parent != null && !refreshOnClick)
            parent.onRightClicked(this, x, y);
    }

    /**
     * Shifts the current position only, so restoreX and restoreY can undo the move.
     */
    final void moveBy(int dx, int dy)
    {
        x += dx;
        y += dy;
        setBounds(x, y, width, height);
    }

    /**
     * Draws one of three forms: the partial overlay, the full text with comparison colors, or a
     * centered image. Coordinates are the cell's x and y within the supplied Graphics, and nothing
     * is drawn while the cell is hidden.
     */
    public void paint(Graphics g)
    {
        if(!visible)
            return;
        // Cleared before drawing, so a setter that runs during paint marks the cell dirty again.
        dirty = false;
        if(!imageCell)
        {
            String s = getDisplayText();
            // Partial mode is used only after at least one full paint. The whole text is drawn in
            // standard colors, then each changed region is boxed in the current colors.
            if(!fresh && partial)
            {
                g.setColor(stdBorder);
                g.drawRect(x, y, width, height);
                g.setColor(stdFill);
                g.fillRect(x + 1, y + 1, width - 1, height - 1);
                g.setColor(stdText);
                g.setFont(cellFont);
                if(emphasized && alterDelayDisplay && alterDelayFont != null)
                    g.setFont(alterDelayFont);
                int i1 = g.getFontMetrics().getAscent();
                // Centers the text vertically. For example, height 15 and ascent 11 give a
                // baseline at y - 1 + 15 - 2 = y + 12.
                g.drawString(s, x + 4, (y - 1) + (height - (height - i1) / 2));
                g.setFont(cellFont);
                // For each region, the text before its start is measured to find the box's left
                // edge, and the region text is measured for its width.
                for(int k1 = 0; k1 < partialCount; k1++)
                {
                    StringBuffer stringbuffer = new StringBuffer();
                    String s1 = getDisplayText();
                    for(int k2 = 0; k2 < partialStarts[k1] && k2 < s1.length(); k2++)
                        stringbuffer.append(s1.charAt(k2));

                    int i3 = g.getFontMetrics().stringWidth(stringbuffer.toString());
                    StringBuffer stringbuffer1 = new StringBuffer();
                    for(int j2 = partialStarts[k1]; j2 < partialStarts[k1] + partialLengths[k1] && j2 < s1.length(); j2++)
                        stringbuffer1.append(s1.charAt(j2));

                    int j3 = g.getFontMetrics().stringWidth(stringbuffer1.toString()) + 1;
                    g.setColor(currentBorder);
                    int j4 = x + i3;
                    // Keeps the box from starting left of the drawing origin.
                    if(j4 < 0)
                        j4 = 0;
                    g.drawRect(j4 + 1, y, j3 + 2, height - 1);
                    g.setColor(currentFill);
                    g.fillRect(j4 + 2, y + 1, j3 + 1, height - 2);
                    g.setColor(currentText);
                    g.drawString(stringbuffer1.toString(), (x + 4) + i3, (y - 1) + (height - (height - i1) / 2));
                }

            } else
            {
                // Comparison colors apply only to a plain cell that is neither highlighted nor
                // stale and has a data key. They overwrite the current palette on every such
                // paint.
                if(!highlighted && !stale && CellData != null && dataKey != null)
                    try
                    {
                        double d = 0.0D;
                        // The "0" key keeps the base at 0.0; any other key parses the value the
                        // grid holds for this service and record.
                        if(dataKey.compareTo("0") != 0)
                        {
                            dBaseValue = Double.valueOf(parent.getCellData(serviceName, recordName, dataKey));
                            d = dBaseValue.doubleValue();
                        }
                        double d1 = dCellData.doubleValue();
                        // Text 1.25 against a base of 1.10 takes the greater palette, 0.90 takes
                        // the less palette, and an equal value takes the alternate standard
                        // palette.
                        if(d1 > d)
                        {
                            currentText = greaterText;
                            currentFill = greaterFill;
                            currentBorder = greaterBorder;
                        } else
                        if(d1 < d)
                        {
                            currentText = lessText;
                            currentFill = lessFill;
                            currentBorder = lessBorder;
                        } else
                        {
                            currentText = stdAltText;
                            currentFill = stdAltFill;
                            currentBorder = stdAltBorder;
                        }
                    }
                    catch(Exception exception)
                    {
                        // Any failure, including a missing numeric value or a base that does not
                        // parse, falls back to the alternate standard palette.
                        dBaseValue = null;
                        currentText = stdAltText;
                        currentFill = stdAltFill;
                        currentBorder = stdAltBorder;
                    }
                fresh = false;
                g.setColor(currentFill);
                // Without a vertical border, the fill spans the full width and leaves the top row
                // for the border line.
                if(m_fVerticalBorder)
                    g.fillRect(x + 1, y + 1, width - 1, height - 1);
                else
                    g.fillRect(x, y + 1, width, height - 1);
                // An ordinary cell gets a 3D frame or just top and bottom lines. Highlighted or
                // vertically bordered cells get a full frame.
                if(!highlighted && !m_fVerticalBorder)
                {
                    g.setColor(currentBorder);
                    if(cell3D)
                        g.draw3DRect(x + 1, y + 1, width - 2, height - 2, true);
                    else
                    {
                        g.drawLine(x, y, x + width, y);
                        g.drawLine(x, y + height, x + width, y + height);
                    }
                } else
                {
                    g.setColor(currentBorder);
                    // The 3D highlight is inset by two pixels and wrapped in a black rectangle one
                    // pixel out.
                    if(highlight3D && highlighted)
                    {
                        g.draw3DRect(x + 2, y + 2, width - 4, height - 4, true);
                        g.setColor(Color.black);
                        g.drawRect(x + 1, y + 1, width - 2, height - 2);
                    } else
                    if(cell3D)
                        g.draw3DRect(x + 1, y + 1, width - 1, height - 1, true);
                    else
                    if(m_fVerticalBorder)
                        g.drawRect(x, y, width, height);
                    else
                        g.drawRect(x, y, width - 1, height);
                }
                g.setColor(currentText);
                g.setFont(cellFont);
                if(emphasized && alterDelayDisplay && alterDelayFont != null)
                    g.setFont(alterDelayFont);
                FontMetrics fontmetrics = g.getFontMetrics();
                int l = fontmetrics.getAscent();
                if(!rightAligned)
                {
                    g.drawString(s, x + 4, (y - 1) + (height - (height - l) / 2));
                    // Link and call cells are underlined only when the applet is a Viewer with
                    // underlining enabled. The underline runs two pixels above the bottom edge,
                    // across the text width.
                    if(s.length() > 0 && (linkToURL != null || m_strJSCall != null) && parentApplet != null && (parentApplet instanceof Viewer) && ((Viewer)parentApplet).m_fUnderlineLinks)
                        g.drawLine(x + 4, (y + height) - 2, x + fontmetrics.stringWidth(s) + 1, y + height - 2);
                } else
                {
                    // Right alignment ends the text 4 pixels before the right edge. For example, a
                    // 30-pixel string in a 65-wide cell starts at x + 31.
                    g.drawString(s, (x + width) - 4 - fontmetrics.stringWidth(s), (y - 1) + (height - (height - l) / 2));
                    if(s.length() > 0 && (linkToURL != null || m_strJSCall != null) && parentApplet != null && (parentApplet instanceof Viewer) && ((Viewer)parentApplet).m_fUnderlineLinks)
                        g.drawLine((x + width) - 4 - fontmetrics.stringWidth(s), (y + height) - 2, (x + width) - 4, y + height - 2);
                }
            }
        } else
        {
            // Image mode frames and fills the cell, then centers the current image.
            Image image = getCurrentImage();
            try
            {
                g.setColor(currentBorder);
                g.drawRect(x, y, width, height);
                g.setColor(currentFill);
                if(m_fVerticalBorder)
                    g.fillRect(x + 1, y + 1, width - 1, height - 1);
                else
                    g.fillRect(x, y + 1, width + 1, height - 1);
                int i = image.getWidth(null);
                // Image sizes are negative until they are known, so 15 by 15 is assumed for
                // centering.
                if(i <= 0)
                    i = 15;
                int j = image.getHeight(null);
                if(j <= 0)
                    j = 15;
                // Centers within the cell, or pins to the edge if the image is larger. A 20-pixel
                // image in a 65-pixel cell sits at x + 22.
                int l1 = i >= width ? 0 : (width - i) / 2;
                int i2 = j >= height ? 0 : (height - j) / 2;
                // checkAll(true) also starts any loading; the image is drawn only once every
                // tracked image has loaded.
                if(mediaTracker.checkAll(true))
                    g.drawImage(image, l1 + x, i2 + y, this);
                else
                    System.out.println("Cell: paint: WARNING: The images aren't loaded yet..........");
            }
            catch(Exception exception1)
            {
                // Any failure, such as a null current image, drops all images and switches the
                // cell back to text.
                System.out.println("Cell: paint: There was a problem with the images. Using text instead...." + exception1);
                ImageData.removeAllElements();
                ImageData = null;
                imageCell = false;
            }
        }
    }

    /**
     * Mirrors the click path of mousePressed without the link and deferral steps.
     */
    public final void runDeferredJSCall()
    {
        // The pointer must still be over the cell; leaving before the delay ends means the call
        // never runs.
        if(!mouseOver || m_strJSCall == null)
            return;
        if(parent != null)
        {
            try
            {
                parent.runJSCall(this, recordName, m_strJSCall);
            }
            catch(Exception _ex) { }
        } else
        if(parentApplet != null)
        {
            String s = formatJSCall(this, recordName, m_strJSCall);
            if(s != null)
                try
                {
                    if(s.length() > 0)
                    {
                        JSObject jsobject = JSObject.getWindow(parentApplet);
                        jsobject.eval(s);
                    }
                }
                catch(Exception exception)
                {
                    System.out.println("Javascript error: " + s);
                }
        }
        if(refreshOnClick)
            parent.toggleSort(this);
        if(requestBar != null && requestIndex > -1)
            requestBar.offerContributionAt(getDisplayText(), requestId, requestIndex);
        else
        if(requestBar != null)
            requestBar.offerContribution(getDisplayText(), requestId);
    }

    public void set3DCell(boolean flag)
    {
        cell3D = flag;
    }

    final void set3DHighlight(boolean flag)
    {
        highlight3D = flag;
    }

    /**
     * The italic variant is built from the font set at the time of the call, so setFont must come
     * first; with no font yet, no alternate font exists.
     */
    public void setAlterDelayDisplay(boolean flag)
    {
        alterDelayDisplay = flag;
        alterDelayFont = null;
        if(flag && cellFont != null)
            alterDelayFont = new Font(cellFont.getName(), Font.ITALIC, cellFont.getSize());
    }

    /**
     * Null arguments keep the existing standard colors. The current and alternate colors are then
     * reset to the standard ones.
     */
    final void setColor(Color color, Color color1, Color color2)
    {
        if(color != null)
            stdFill = color;
        if(color2 != null)
            stdBorder = color2;
        // A cell with a link keeps the text color set by setHyperLinkColor.
        if(color1 != null & linkToURL == null)
        {
            stdText = color1;
            currentText = stdText;
            stdAltText = stdText;
        }
        currentFill = stdFill;
        currentBorder = stdBorder;
        stdAltFill = stdFill;
        stdAltBorder = stdBorder;
    }

    /**
     * Any non-null part enables the down-highlight palette. Null parts copy the highlight colors
     * as they are now, so later highlight changes do not reach them.
     */
    final void setDownHighlightColor(Color color, Color color1, Color color2)
    {
        if(color != null)
        {
            downHighlightEnabled = true;
            downHighlightFill = color;
        } else
        {
            downHighlightFill = highlightFill;
        }
        if(color1 != null)
        {
            downHighlightEnabled = true;
            downHighlightText = color1;
        } else
        {
            downHighlightText = highlightText;
        }
        if(color2 != null)
        {
            downHighlightEnabled = true;
            downHighlightBorder = color2;
        } else
        {
            downHighlightBorder = highlightBorder;
        }
    }

    /**
     * Any non-null part enables the down-tick palette. Null parts copy the standard colors as they
     * are at this call.
     */
    final void setDownTickColor(Color color, Color color1, Color color2)
    {
        if(color != null)
        {
            downTickEnabled = true;
            downTickFill = color;
        } else
        {
            downTickFill = stdFill;
        }
        if(color1 != null)
        {
            downTickEnabled = true;
            downTickText = color1;
        } else
        {
            downTickText = stdText;
        }
        if(color2 != null)
        {
            downTickEnabled = true;
            downTickBorder = color2;
        } else
        {
            downTickBorder = stdBorder;
        }
    }

    /**
     * A null font is ignored. A ZapfDingbats request under a Viewer with the m_fNetscape flag
     * keeps the current family and takes only the style and size; otherwise the font is used as
     * given.
     */
    public void setFont(Font font)
    {
        if(font != null)
            if("ZapfDingbats".equalsIgnoreCase(font.getName()))
            {
                if(parentApplet != null && (parentApplet instanceof Viewer) && Viewer.m_fNetscape)
                {
                    cellFont = new Font(cellFont.getName(), font.getStyle(), font.getSize());
                    return;
                }
                // Checks for a Viewer reached through the grid's own parents when the applet link
                // is not set.
                if(parent != null && parent.parent != null && parent.parent.parent != null && (parent.parent.parent instanceof Viewer) && Viewer.m_fNetscape)
                {
                    cellFont = new Font(cellFont.getName(), font.getStyle(), font.getSize());
                    return;
                }
                cellFont = font;
            } else
            {
                cellFont = font;
            }
    }

    /**
     * Null parts fall back to the standard colors at call time. Only highlights applied afterwards
     * use the new colors.
     */
    final void setHighlightColor(Color color, Color color1, Color color2)
    {
        if(color != null)
            highlightFill = color;
        else
            highlightFill = stdFill;
        if(color1 != null)
            highlightText = color1;
        else
            highlightText = stdText;
        if(color2 != null)
            highlightBorder = color2;
        else
            highlightBorder = stdBorder;
    }

    /**
     * Makes the link color the cell's standard text color as well. A null color keeps the current
     * standard text color.
     */
    final void setHyperLinkColor(Color color)
    {
        if(color != null)
            hyperLinkColor = color;
        else
            hyperLinkColor = stdText;
        currentText = hyperLinkColor;
        stdText = hyperLinkColor;
        stdAltText = hyperLinkColor;
    }

    /**
     * Sets the palette used by setHighlightState for palette 1, with the same fallback to standard
     * colors.
     */
    final void setMergedHighlightColor(Color color, Color color1, Color color2)
    {
        if(color != null)
            mergedFill = color;
        else
            mergedFill = stdFill;
        if(color1 != null)
            mergedText = color1;
        else
            mergedText = stdText;
        if(color2 != null)
            mergedBorder = color2;
        else
            mergedBorder = stdBorder;
    }

    /**
     * Any non-null part enables the no-tick palette used for tick state NO_TICK.
     */
    final void setNoTickColor(Color color, Color color1, Color color2)
    {
        if(color != null)
        {
            noTickEnabled = true;
            noTickFill = color;
        } else
        {
            noTickFill = stdFill;
        }
        if(color1 != null)
        {
            noTickEnabled = true;
            noTickText = color1;
        } else
        {
            noTickText = stdText;
        }
        if(color2 != null)
        {
            noTickEnabled = true;
            noTickBorder = color2;
        } else
        {
            noTickBorder = stdBorder;
        }
    }

    public void setRecordName(String s)
    {
        recordName = s;
    }

    public void setServiceName(String s)
    {
        serviceName = s;
    }

    /**
     * Changes only width and height; x and y stay where they are.
     */
    public void setSize(int i, int j)
    {
        width = i;
        height = j;
        setBounds(x, y, width, height);
    }

    /**
     * Null parts copy the standard colors at call time; the new palette applies at the next
     * setStale(true).
     */
    final void setStaleColor(Color color, Color color1, Color color2)
    {
        if(color != null)
            staleFill = color;
        else
            staleFill = stdFill;
        if(color1 != null)
            staleText = color1;
        else
            staleText = stdText;
        if(color2 != null)
            staleBorder = color2;
        else
            staleBorder = stdBorder;
    }

    /**
     * Any non-null part enables the palette used by highlight palette 2; null parts copy the
     * highlight colors as they are now.
     */
    final void setUpHighlightColor(Color color, Color color1, Color color2)
    {
        if(color != null)
        {
            upHighlightEnabled = true;
            upHighlightFill = color;
        } else
        {
            upHighlightFill = highlightFill;
        }
        if(color1 != null)
        {
            upHighlightEnabled = true;
            upHighlightText = color1;
        } else
        {
            upHighlightText = highlightText;
        }
        if(color2 != null)
        {
            upHighlightEnabled = true;
            upHighlightBorder = color2;
        } else
        {
            upHighlightBorder = highlightBorder;
        }
    }

    /**
     * Any non-null part enables the palette used for tick state UP_TICK.
     */
    final void setUpTickColor(Color color, Color color1, Color color2)
    {
        if(color != null)
        {
            upTickEnabled = true;
            upTickFill = color;
        } else
        {
            upTickFill = stdFill;
        }
        if(color1 != null)
        {
            upTickEnabled = true;
            upTickText = color1;
        } else
        {
            upTickText = stdText;
        }
        if(color2 != null)
        {
            upTickEnabled = true;
            upTickBorder = color2;
        } else
        {
            upTickBorder = stdBorder;
        }
    }

    final void setVerticalBorder(boolean flag)
    {
        m_fVerticalBorder = flag;
    }

    /**
     * Only the flag used by paint changes; AWT's own visibility is left alone, so a hidden cell
     * still receives mouse events.
     */
    public void setVisible(boolean flag)
    {
        visible = flag;
    }

    public String toString()
    {
        return new String("Cell: (" + x + ", " + y + ")\tsize = (" + width + ", " + height + ")\t<<" + getDisplayText() + ">>\tVisible =" + visible + "\tImage Cell=" + imageCell);
    }

    /**
     * Paints without clearing the background first, since paint fills the cell area itself.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    final void setParent(GridView gridview)
    {
        parent = gridview;
    }

    final void setParentApplet(Applet applet)
    {
        parentApplet = applet;
    }

    /**
     * Every mouse-enabling setter adds its own MouseLink listener pair. Under a Viewer set to use
     * left click for menus, this link's left click opens the menu.
     */
    final void setLinkToURL(LinkToURL linktourl)
    {
        linkToURL = linktourl;
        MouseLink mouselink = new MouseLink(this);
        addMouseMotionListener(mouselink);
        addMouseListener(mouselink);
        if(parentApplet != null && (parentApplet instanceof Viewer) && ((Viewer)parentApplet).m_fUseLeftClickForMenu)
            mouselink.setLeftClickForMenu(true);
    }

    /**
     * A cell that sorts its grid when clicked, as header cells do.
     */
    final void setRefreshOnClick(boolean flag)
    {
        refreshOnClick = flag;
        MouseLink mouselink = new MouseLink(this);
        addMouseMotionListener(mouselink);
        addMouseListener(mouselink);
    }

    final LinkToURL getLinkToURL()
    {
        return linkToURL;
    }

    final void setRequestBar(RequestBar requestbar, short fid)
    {
        setRequestBar(requestbar, fid, -1);
    }

    /**
     * Also enables mouse handling, so a click offers the text with this id and index.
     */
    final void setRequestBar(RequestBar requestbar, short fid, int index)
    {
        requestBar = requestbar;
        requestId = fid;
        requestIndex = index;
        MouseLink mouselink = new MouseLink(this);
        addMouseMotionListener(mouselink);
        addMouseListener(mouselink);
    }

    /**
     * A positive delay is passed to the existing callback. Zero, a negative value, or a missing
     * callback removes the callback, and later positive delays cannot restore it.
     */
    final void setHighlightDelay(long delay)
    {
        if(delay > 0L && callbackClass != null)
            callbackClass.setHighlightDelay(delay);
        else
            setCallbackClass(null);
    }

    /**
     * Also sets the base position, so restoreX returns here rather than to an earlier value.
     */
    final void setX(int i)
    {
        x = i;
        baseX = x;
        setBounds(x, y, width, height);
    }

    final void setY(int i)
    {
        y = i;
        baseY = y;
        setBounds(x, y, width, height);
    }

    final void restoreX()
    {
        x = baseX;
        setBounds(x, y, width, height);
    }

    final void restoreY()
    {
        y = baseY;
        setBounds(x, y, width, height);
    }

    final void setCallbackClass(HighlightCallback highlightcallback)
    {
        callbackClass = highlightcallback;
    }

    /**
     * The text is preferred whenever it is non-null; "Image n" is returned only when the text is
     * null.
     */
    final String getDisplayText()
    {
        if(CellData != null)
            return CellData.toString();
        if(imageCell)
            return new String("Image " + imageIndex);
        else
            return new String("");
    }

    final void setCellData(String s)
    {
        setCellData(s, false);
    }

    /**
     * Parses a number only when a data key is set. Clearing imageCell means a later image has to
     * be re-added through addCellImage.
     */
    final void setCellData(String s, boolean delayed)
    {
        emphasized = delayed;
        imageCell = false;
        CellData = s;
        if(s.length() > 0 && dataKey != null)
            try
            {
                // A leading plus sign is dropped before parsing, so "+1.5" gives 1.5.
                if(s.charAt(0) == '+')
                    s = s.substring(1);
                dCellData = Double.valueOf(s);
            }
            catch(Exception exception)
            {
                dCellData = null;
            }
        else
            dCellData = null;
        dirty = true;
        // New data ends the stale state, but the stale colors stay until another palette is
        // applied.
        if(s != null)
            stale = false;
    }

    final boolean isDirty()
    {
        return dirty;
    }

    /**
     * Switches the cell to image mode and registers the image with a MediaTracker under its
     * position as id. It returns that index, or -1 for a null image or a load error.
     */
    final int addCellImage(Image image)
    {
        if(image == null)
        {
            System.out.println("Cell: addCellImage: ERROR: Attempt to add a null image");
            return -1;
        }
        imageCell = true;
        if(ImageData == null)
            ImageData = new Vector(3, 3);
        if(mediaTracker == null)
            mediaTracker = new MediaTracker(this);
        int i = ImageData.size();
        imageIndex = i;
        ImageData.addElement(image);
        mediaTracker.addImage((Image)ImageData.lastElement(), i);
        try
        {
            // On a tracker error the image is removed again and -1 is returned.
            if(mediaTracker.isErrorAny())
            {
                ImageData.removeElementAt(i);
                System.out.println("Cell: addCellImage: ERROR: There was an error loading an image");
                i = -1;
            }
        }
        catch(Exception exception)
        {
            ImageData.removeElementAt(i);
            i = -1;
        }
        return i;
    }

    final Image getCurrentImage()
    {
        return getImage(imageIndex);
    }

    /**
     * Keeps index as the current one even when it is out of range, in which case it returns null.
     */
    final Image getImage(int index)
    {
        imageIndex = index;
        if(ImageData == null)
        {
            System.out.println("Cell: getImage: ERROR: ImageData is null so returning null.");
            return null;
        }
        try
        {
            return (Image)ImageData.elementAt(index);
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            System.out.println("Cell: getImage: ERROR: Invalid Image index...." + arrayindexoutofboundsexception);
        }
        return null;
    }

    final int getImageIndex()
    {
        return imageIndex;
    }

    /**
     * Ignores the request unless this is an image cell and the index falls within the stored
     * images.
     */
    final void setImageIndex(int index)
    {
        if(!imageCell || ImageData == null || index >= ImageData.size() || index < 0)
        {
            return;
        } else
        {
            imageIndex = index;
            dirty = true;
            return;
        }
    }

    final boolean isImageCell()
    {
        return imageCell;
    }

    /**
     * Overwrites part of the current text in place and records the region so paint can box it.
     * With no current text, the string simply becomes the whole text and no region is recorded.
     */
    final void setPartialCellString(int i, String s)
    {
        imageCell = false;
        StringBuffer stringbuffer = new StringBuffer(getDisplayText());
        if(stringbuffer.length() < 1)
        {
            setCellData(s);
            return;
        }
        if(s == null || s.length() < 1)
        {
            System.out.println("Cell: setPartialCellString: ERROR: The incoming String does not exist.");
            return;
        }
        // Overlays from offset i and appends past the end. For example, "12.50" with i=3 and "75"
        // becomes "12.75".
        for(int j = i; j < s.length() + i; j++)
            if(j < stringbuffer.length())
                stringbuffer.setCharAt(j, s.charAt(j - i));
            else
                stringbuffer.append(s.charAt(j - i));

        partial = true;
        partialStarts[partialCount] = i;
        partialLengths[partialCount] = s.length();
        partialCount++;
        // Once 99 regions are recorded, the count stays at 99, so each further region overwrites
        // the last recorded slot.
        if(partialCount > 99)
            partialCount--;
        CellData = stringbuffer.toString();
    }

    /**
     * Returns the width that was applied, which is the measured text width when
     * CURRENTCELLSTRINGWIDTH is passed.
     */
    final int setWidth(int newWidth)
    {
        if(newWidth == CURRENTCELLSTRINGWIDTH)
            width = computeTextWidth();
        else
            width = newWidth;
        setBounds(x, y, width, height);
        return width;
    }

    void setHeight(int i)
    {
        height = i;
        setBounds(x, y, width, height);
    }

    /**
     * A null fill or border copies the standard color, but a null text color keeps the existing
     * less-than text color.
     */
    final void setLessColor(Color color, Color color1, Color color2)
    {
        if(color != null)
            lessFill = color;
        else
            lessFill = stdFill;
        if(color1 != null)
            lessText = color1;
        if(color2 != null)
            lessBorder = color2;
        else
            lessBorder = stdBorder;
    }

    /**
     * As with setLessColor, a null text color keeps the existing greater-than text color.
     */
    final void setGreaterColor(Color color, Color color1, Color color2)
    {
        if(color != null)
            greaterFill = color;
        else
            greaterFill = stdFill;
        if(color1 != null)
            greaterText = color1;
        if(color2 != null)
            greaterBorder = color2;
        else
            greaterBorder = stdBorder;
    }

    /**
     * Palette 0 is plain highlight, 1 is merged, and 2 and 3 are up and down highlights, which
     * fall back to plain highlight when not enabled. Any other palette value leaves the colors
     * unchanged but still marks the cell highlighted.
     */
    final void setHighlightState(int palette, int tickState)
    {
        switch(palette)
        {
        case 0:
            currentFill = highlightFill;
            currentText = highlightText;
            currentBorder = highlightBorder;
            break;

        case 1:
            currentFill = mergedFill;
            currentText = mergedText;
            currentBorder = mergedBorder;
            break;

        case 2:
            if(upHighlightEnabled)
            {
                currentFill = upHighlightFill;
                currentText = upHighlightText;
                currentBorder = upHighlightBorder;
            } else
            {
                currentFill = highlightFill;
                currentText = highlightText;
                currentBorder = highlightBorder;
            }
            break;

        case 3:
            if(downHighlightEnabled)
            {
                currentFill = downHighlightFill;
                currentText = downHighlightText;
                currentBorder = downHighlightBorder;
            } else
            {
                currentFill = highlightFill;
                currentText = highlightText;
                currentBorder = highlightBorder;
            }
            break;
        }
        highlighted = true;
        // Saved so that clearHighlight restores this tick state rather than the one in effect
        // before.
        colorState = tickState;
        dirty = true;
    }

    /**
     * Reapplies the saved tick palette, or the stale palette if the cell is stale, and then drops
     * the highlighted flag.
     */
    final void clearHighlight()
    {
        applyColorState(colorState);
        highlighted = false;
        dirty = true;
    }

    /**
     * Marking the cell stale also sets fresh, so the next paint takes the full path.
     */
    final void setStale(boolean flag)
    {
        if(flag)
        {
            currentFill = staleFill;
            currentText = staleText;
            currentBorder = staleBorder;
            fresh = true;
            stale = true;
        } else
        {
            stale = false;
            // Leaving the stale state always returns to the standard palette; any saved tick state
            // is not reapplied here.
            applyColorState(0);
        }
        dirty = true;
    }

    /**
     * Forgets the saved tick state, so the cell returns to standard colors unless it is stale.
     */
    final void resetHighlight()
    {
        colorState = 0;
        clearHighlight();
    }

    final void setRightAligned(boolean flag)
    {
        rightAligned = flag;
    }

    /**
     * In hover mode the call fires on entry, after delay when positive. In click mode, a Viewer
     * that uses left click for menus gets that behavior on this cell.
     */
    final void setJSCall(String jsCall, boolean hover, int delay)
    {
        MouseLink mouselink = new MouseLink(this);
        addMouseMotionListener(mouselink);
        addMouseListener(mouselink);
        deferJSCall = hover;
        if(parentApplet != null && !deferJSCall && (parentApplet instanceof Viewer) && ((Viewer)parentApplet).m_fUseLeftClickForMenu)
            mouselink.setLeftClickForMenu(true);
        m_strJSCall = jsCall;
        jsCallDelay = delay;
    }

    /**
     * The key is trimmed, so " 0 " selects the zero base in paint.
     */
    final void setDataKey(String s)
    {
        dataKey = s.trim();
    }

    final String getDataKey()
    {
        return dataKey;
    }

    /**
     * Drops every recorded region; the text keeps the overlaid characters.
     */
    final void clearPartialCellString()
    {
        if(partial)
        {
            partial = false;
            partialCount = 0;
            partialStarts = null;
            partialLengths = null;
            partialStarts = new int[100];
            partialLengths = new int[100];
        }
        partial = false;
    }

    // Expands %s (cell text), %n (record name), %x, %y, %h and %w in the call template.
    String formatJSCall(Cell cell, String s, String s1)
    {
        // The length is re-read on every pass as replacements change it, and a lone % at the very
        // end is left as it is. Inserted text is stepped over, so a % inside it is never expanded.
        // For example, "show('%n',%w)" for record ABC in a 65-wide cell becomes "show('ABC',65)".
        for(int i = 0; i < s1.length() - 1; i++)
            if(s1.charAt(i) == '%')
            {
                if(s1.charAt(i + 1) == 's')
                {
                    // The cell text is trimmed and escaped before insertion, so quotes in it
                    // cannot end the surrounding string literal.
                    String s2 = escapeJSString(getDisplayText().trim());
                    if(s1.length() > i + 2)
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s2).append(s1.substring(i + 2, s1.length())).toString();
                    else
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s2).toString();
                    i += s2.length();
                } else
                if(s1.charAt(i + 1) == 'n')
                {
                    String s7 = escapeJSString(s);
                    if(s1.length() > i + 2)
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s7).append(s1.substring(i + 2, s1.length())).toString();
                    else
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s7).toString();
                    i += s7.length();
                } else
                if(s1.charAt(i + 1) == 'x')
                {
                    String s3 = Integer.toString(x);
                    if(s1.length() > i + 2)
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s3).append(s1.substring(i + 2, s1.length())).toString();
                    else
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s3).toString();
                    i += s3.length();
                } else
                if(s1.charAt(i + 1) == 'y')
                {
                    String s4 = Integer.toString(y);
                    if(s1.length() > i + 2)
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s4).append(s1.substring(i + 2, s1.length())).toString();
                    else
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s4).toString();
                    i += s4.length();
                } else
                if(s1.charAt(i + 1) == 'h')
                {
                    String s5 = Integer.toString(height);
                    if(s1.length() > i + 2)
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s5).append(s1.substring(i + 2, s1.length())).toString();
                    else
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s5).toString();
                    i += s5.length();
                } else
                if(s1.charAt(i + 1) == 'w')
                {
                    String s6 = Integer.toString(width);
                    if(s1.length() > i + 2)
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s6).append(s1.substring(i + 2, s1.length())).toString();
                    else
                        s1 = new StringBuffer(String.valueOf(s1.substring(0, i))).append(s6).toString();
                    i += s6.length();
                }
            }

        return s1;
    }

    private static String escapeJSString(String s)
    {
        if(s == null)
            return null;
        StringBuffer stringbuffer = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
            case '\\':
                stringbuffer.append("\\\\");
                break;

            case '\'':
                stringbuffer.append("\\'");
                break;

            case '"':
                stringbuffer.append("\\\"");
                break;

            case '\n':
                stringbuffer.append("\\n");
                break;

            case '\r':
                stringbuffer.append("\\r");
                break;

            default:
                if(c < ' ' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029)
                {
                    String s1 = Integer.toHexString(c);
                    stringbuffer.append("\\u");
                    for(int j = s1.length(); j < 4; j++)
                        stringbuffer.append('0');
                    stringbuffer.append(s1);
                } else
                {
                    stringbuffer.append(c);
                }
                break;
            }
        }
        return stringbuffer.toString();
    }

    /**
     * Both cursors are shared by all cells and swapped in by mouseEntered and mouseExited.
     */
    static 
    {
        handCursor = new Cursor(Cursor.HAND_CURSOR);
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    }
}
