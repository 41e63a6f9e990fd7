package net.Valnovan.Viewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import net.Valnovan.ClientAPI.SingleHttpConnection;

import netscape.javascript.JSObject;

/**
* This sub-class of Container is the one upon which all the grid cells of the grid view are placed 
*/
class GridView extends Container implements ActionListener
{
// Vector containing the column colors for ticks for each column.  Each vector element
// is an array of three colors: foreground, background and border.
	private Vector
			columnNoTickColors,
			columnUpTickColors,
			columnDownTickColors,
			jsCalls,
			baseSources;
			
	private Color
			upTickForeground,
			upTickBackground,
			upTickBorder,
			downTickForeground,
			downTickBackground,
			downTickBorder,
			noTickForeground,
			noTickBackground,
			noTickBorder,
			mergedHighlightForeground,
			mergedHighlightBackground,
			mergedHighlightBorder,
			upHighlightForeground,
			upHighlightBackground,
			upHighlightBorder,
			downHighlightForeground,
			downHighlightBackground,
			downHighlightBorder;

	private Image[] columnImages;
	
	PopupMenu popupMenu;
	Cell clickedCell;

	/**
	 * totalHeightPixels is the sum of row heights and the y coordinate of the next row.
	 */
	public int
			totalHeightPixels, 
			totalWidthPixels; // Total size of the grid in pixels.

	/**
	 * The default is 3000 ms. Each cell receives the value when its row is added.
	 */
	private long staleDelayMillis = 3000;
	private Font cellFont = new Font("Courier", Font.PLAIN, 11);
	
	private Color
			m_clrFGStale = Color.red,
			m_clrBGStale = Color.black,
			m_clrBorderStale = Color.black,
			m_clrFGNormal = Color.black,
			m_clrBGNormal = Color.green,
			m_clrBorderNormal = Color.black,
			highlightForeground = Color.red,	// The colours to be used by cells that are 
			highlightBackground = Color.yellow,	// "highlighted" when they are of interest 
			highlightBorder = Color.white, 		// to the user.
			hyperLinkColor = Color.blue;

	protected Font DefaultFont = new Font("Courier", Font.PLAIN, 11);
	
	private Color
			fallbackForeground = Color.red,
			fallbackBackground = Color.black;
			
	private Font
			fallbackFont = DefaultFont;
	
	/**
	 * Only entries before the first null are used. The setters replace the arrays whole.
	 */
	private Color[]
			alternatingBGColors		= new Color[10], // Array of colors to alternate in 
			alternatingBorderColors	= new Color[10], // the rows, up to the first null 
			alternatingTextColors	= new Color[10]; // entry.
	
	private boolean m_fVerticalBorder = false;

	private int imageColumn = -1; 					// Don't do column images.
	private boolean fullRepaint = true;				// Set to full paint first time around.
	private boolean showHeaderLabels = true; 		// First row header labels.
	private boolean showRowLabels = true;			// First column object labels.
	private boolean labels3D = true;				// Header row uses 3D labels.
	private boolean highlight3D = false;			// Highlights use special 3D shadow.
	/**
	 * 0 means unsorted. toggleSort then alternates between 2 and 1.
	 */
	private int sortState = 0;
	int sortColumn = -1;				// The column the rows were last sorted by.
	private boolean apiDebug = false;
	private boolean monitor = true;
	private boolean alterDelayDisplay = false;
	protected int _encoding;							// Character encoding.
	
	CellGrid parent;

	public Vector
			Rows, // Start with room for 50 rows.
			Cols; // The number of columns could vary noticeably in different applications.

	// The following are indexed by column number.
	private Vector 
			columnWidths,
			rightAligned,
			headerRightAligned,
			columnColors, 
			columnUpColors, 
			columnDownColors, 
			columnFonts,
			columnHeaders,
			columnHeaderFonts,
			columnHeaderColours,
			requesters,
			urlLinks,
			linkTargets,
			columnVisible,
			columnNames;			
					
	/**
	 * Fills each per-column vector with one default per column, and all columns share one colour
	 * array. jsCalls, baseSources and the tick colour vectors are not created here. addRow reads
	 * them by column index, so their setters must run first.
	 */
	GridView(int columns, CellGrid parent, boolean apiDebug, boolean monitor, int encoding)
	{
		// Built from the field initial values, since setColor has not run yet.
		Color[] colors = {m_clrFGNormal, m_clrBGNormal, m_clrBorderNormal};

		this.apiDebug = apiDebug;
		this.monitor = monitor;
		_encoding = encoding;
		this.parent = parent;
		
		Rows = new Vector(50);
		Cols = new Vector(columns);
		
		columnWidths = new Vector(columns);
		rightAligned = new Vector(columns);
		headerRightAligned = new Vector(columns);
		columnColors = new Vector(columns);
		columnUpColors = new Vector(columns);
		columnDownColors = new Vector(columns);
		columnFonts = new Vector(columns);
		columnHeaders = new Vector(columns);
		columnHeaderFonts = new Vector(columns);
		columnHeaderColours = new Vector(columns);
		
		requesters = new Vector();

		urlLinks = new Vector(columns);
		linkTargets = new Vector(columns);

		columnVisible = new Vector(columns);
		columnNames = new Vector(columns);

		for (int i = 0; i < columns; i++) 
		{
			Column column;

			column = new Column();

			Cols.addElement(column);
			columnWidths.addElement(new Integer(CellGrid.DEFAULTWIDTH));
			rightAligned.addElement(new Boolean(false));
			headerRightAligned.addElement(new Boolean(false));
			columnColors.addElement(colors);
			columnUpColors.addElement(colors);
			columnDownColors.addElement(colors);
			columnFonts.addElement(cellFont);
			columnHeaders.addElement("");
			columnHeaderFonts.addElement(DefaultFont);
			columnHeaderColours.addElement(colors);

			urlLinks.addElement(null);
			linkTargets.addElement(null);

			columnVisible.addElement("true");
			columnNames.addElement("");
		}
	}

	public GridView(CellGrid parent, boolean apiDebug, boolean monitor, int encoding) 
	{
		// With zero columns Cols stays empty, and nothing in this class adds columns later, so
		// header and data rows get no cells.
		this(0, parent, apiDebug, monitor, encoding);
	}
	
	/**
	* The number of leading elements in the array of object references "arr" which are not null. 
	*/
	private int countLeadingNonNull(Object[] arr) 
	{int count;

		for(count = 0; count < arr.length; count++)
			if(arr[count] == null)
				break;

		return count;
	}
	
	private final void reverseRows() 
	{
		// Starting at 1 keeps header row 0 in place. With 5 rows the swaps are (1,4) and (2,3).
		int lo = 1, hi = Rows.size() - 1;
		
		while (hi > lo) 
		{
			swapRows(lo++, hi--);
		}
	}
	
	/** Sorts the table rows. 
	*/
	private final void sortRows() 
	{
		try 
		{		
			QSort qs = new QSort(this);
			qs.sort(this);
		} 
		catch (Exception ex) 
		{
			System.out.println("mainGrid: quickSortQuotelist: ERROR: There was a problem when sorting the quotelist.");
			ex.printStackTrace();
		}
	}
	
	private void applyAlternatingColors(int rowIndex, Row row) 
	{
		int colorCount;
		
		// Row 0 is the header and gets no alternating colours. With three colours, rows 1, 2, 3
		// and 4 take entries 0, 1, 2 and 0.
		if (rowIndex >= 1) 
		{
			// Apply alternating background colours (if they've been specified
			// by the user).
			colorCount = countLeadingNonNull(alternatingBGColors);
			// Only the entries before the first null take part, so an array whose first entry is
			// null skips this step.
			if (colorCount > 0) 
			{
				row.setColor(alternatingBGColors[(rowIndex-1) % colorCount], null, null);
			} 
			
			// Apply alternating text colours (if they've been specified
			// by the user).
			colorCount = countLeadingNonNull(alternatingTextColors);
			if (colorCount > 0) 
			{
				row.setColor(null, alternatingTextColors[(rowIndex-1) % colorCount], null);
			} 
			
			// Apply alternating border colours (if they've been specified
			// by the user).
			colorCount = countLeadingNonNull(alternatingBorderColors);
			if (colorCount > 0) 
			{
				row.setColor(null, null, alternatingBorderColors[(rowIndex-1) % colorCount]);
			} 
		}
	}
	
	/**
	 * The plain highlight is always pushed. Every other group is pushed only when at least one of
	 * its three colours is set. Arguments go background, foreground, border.
	 */
	private void applyHighlightColors(Row row) 
	{
		row.setHighlightColor(highlightBackground, highlightForeground, highlightBorder);
		if (
			mergedHighlightForeground != null 
				|| mergedHighlightBackground != null 
				|| mergedHighlightBorder != null
		) 
		{
			row.setMergedHighlightColor(mergedHighlightBackground, mergedHighlightForeground, mergedHighlightBorder);
		}
		if (
			upHighlightForeground != null 
				|| upHighlightBackground != null 
				|| upHighlightBorder != null
		) 
		{
			row.setUpHighlightColor(upHighlightBackground, upHighlightForeground, upHighlightBorder);
		}

		if (
			downHighlightForeground != null 
				|| downHighlightBackground != null 
				|| downHighlightBorder != null
		) 
		{
			row.setDownHighlightColor(downHighlightBackground, downHighlightForeground, downHighlightBorder);
		}
		if (upTickForeground != null || upTickBackground != null || upTickBorder != null) 
		{
			row.setUpTickColor(upTickBackground, upTickForeground, upTickBorder);
		}
		if (downTickForeground != null || downTickBackground != null || downTickBorder != null) 
		{
			row.setDownTickColor(downTickBackground, downTickForeground, downTickBorder);
		}
		if (noTickForeground != null || noTickBackground != null || noTickBorder != null) 
		{
			row.setNoTickColor(noTickBackground, noTickForeground, noTickBorder);
		}
	}
	
	/** Adds ActionListeners to the menu and all of its submenus. 
	*/
	private void addMenuListeners(Menu menu)  
	{ 
		// Every leaf item must be an SLSMenuItem. Otherwise the cast throws ClassCastException
		// after the listener was already added.
		int numMenuItems = menu.getItemCount(); SLSMenuItem item; 
		
		for (int i = 0; i < numMenuItems; i++)          
		{                 
			MenuItem m = menu.getItem(i);                  
			
			if (m instanceof Menu)
			{                          
				addMenuListeners((Menu)m);                  
			}                  
			else                  
			{                          
				m.addActionListener(this);                          
				item = (SLSMenuItem)m;
				item.getHttpLink();
				item.getHttpTarget();
			}          
		}  
	}

	/** Removes ActionListeners from the menu and all of its submenu. 
	*/
	private void removeMenuListeners(Menu menu)
	{
		// Walks the same tree as addMenuListeners, so each listener added there is removed.
		int numMenuItems = menu.getItemCount();
		for (int i = 0; i < numMenuItems; i++)
		{
			MenuItem m = menu.getItem(i);
			if (m instanceof Menu) 
				removeMenuListeners((Menu)m);
			else 
				m.removeActionListener(this);
		}
	}

	private boolean isDigit(char c)
	{
		// Only ASCII 0-9 count, unlike Character.isDigit, which also accepts digits of other
		// scripts. digitValue relies on this to yield 0 to 9.
		return
		(
			c == '0' || c == '1' || c == '2' || c == '3' || c == '4' ||
			c == '5' || c == '6' || c == '7' || c == '8' || c == '9'
		);
	}

	private int digitValue(char c)
	{
		return (c - '0');
	}

	/** Escapes text so that it can stand inside a Javascript string literal. */
	private String escapeJSString(String s)
	{
		// s must not be null. Sixteen extra characters leave room for a few escapes before the
		// buffer grows.
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				// U+2028 and U+2029 end a line inside older Javascript string literals, so they
				// are escaped as well.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (ch < 0x20)
						sb.append("\\u00").append(ch < 0x10 ? "0" : "").append(Integer.toHexString(ch));
					else
						sb.append(ch);
			}
		}
		return sb.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{ 
		Object source = e.getSource(); 
		
		// parent.parent must be a Viewer, or the cast throws before any menu item is handled.
		Viewer parentApplet = (Viewer)parent.parent; 
		
		if (source instanceof SLSMenuItem) 
		{ 
			SLSMenuItem sourceItem = (SLSMenuItem)source;
			String
					httpLink = sourceItem.getHttpLink(),
					jsCall = sourceItem.getJSCall(),
					httpTarget = sourceItem.getHttpTarget();

// If the item has an associated link then either perform the link or call
// the associated javascript.
			if (httpLink.length() > 0)
			{
				try
				{
					// clickedCell is the cell recorded by the last onRightClicked.
					LinkToURL linkToURL = 
							new LinkToURL
							(
									new URL(httpLink), clickedCell.getRecordName(), 
									httpTarget, clickedCell, parentApplet, this
							);
					linkToURL.followLink();
				}
				catch (Exception ex)
				{
				}
			}
			else if (jsCall.length() > 0)
			{
				try
				{
					runJSCall(clickedCell, clickedCell.getRecordName(), jsCall);
				} 
				catch(Exception ex)
				{
				}
			}
		} 
	} 
	
	public final void addHeaderRow(int height) 
	{		
		int 
				currentRows = Rows.size(),
				currentCols = Cols.size(),
				x = 0, y = totalHeightPixels, colX, width;
				
		Column column;
		Cell m;
		Row newRow;

		Color[] colors;

		// A non-positive height falls back to 15. With header labels hidden the height becomes 0,
		// so the header row still exists and keeps data rows at index 1 and up, but takes no
		// space.
		if (height <= 0) height = CellGrid.DEFAULTHEIGHT;

		newRow = new Row();
		
		if(showHeaderLabels == false) height = 0;
		
		for (int i = 0; i < currentCols; i++) 
		{
			column = (Column) (Cols.elementAt(i));
			width = ((Integer)(columnWidths.elementAt(i))).intValue();
			// A negative width is drawn as 65, and the column's width is updated to match.
			if (width < 0) width = CellGrid.DEFAULTWIDTH;
			column.setWidth(width);
			
			m = new Cell(x, y, width, height);
			m.setParent(this);
			add(m);			
			colX = width + x; x = colX;
			newRow.Cells.addElement(m);
			column.Cells.addElement(m);
			
			m.setCellData((String) columnHeaders.elementAt(i));
			
			m.setFont((Font) columnHeaderFonts.elementAt(i));
			
			colors = (Color []) (columnHeaderColours.elementAt(i));
			// Colour arrays hold {foreground, background, border}, while setColor takes background
			// first, hence the 1, 0, 2 order.
			m.setColor(colors[1], colors[0], colors[2]);
			m.setRightAligned(((Boolean)(headerRightAligned.elementAt(i))).booleanValue());
			m.set3DCell(labels3D);
			m.setRefreshOnClick(true);
			// Only the string "false", in any case, hides a column. Hidden header labels hide
			// every header cell.
			m.setVisible(!((String)columnVisible.elementAt(i)).equalsIgnoreCase("false") && showHeaderLabels);

		}
		
		totalHeightPixels += height;

		newRow.setHeight(height);
		
		Rows.addElement(newRow);
		
		// The header row has no requester.
		requesters.addElement(null);
		
	}

	public final void addRequester(Requester req) 
	{
		requesters.addElement(req);
	}

	/**
	 * Appends a data row with one cell per column. Its index is Rows.size() before the append.
	 * Every per-column vector, including jsCalls and baseSources, must hold an entry for each
	 * column.
	 */
	public final Row addRow
	(
			int height, 
			final URL[] url, String serviceName, String recordName, int[] fids, 
			final Viewer parentApplet, boolean noMerge, String authorisationID, int browser
	) 
	{
		int x = 0, row = Rows.size(), cols = Cols.size(), colX, width;
		
		// Only a negative height falls back to 15. Unlike the header row, 0 is kept.
		if (height < 0) height = CellGrid.DEFAULTHEIGHT;

		Row newRow = new Row();

		for (int i = 0; i < cols; i++) 
		{
			Column column = (Column) (Cols.elementAt(i));
			width = ((Integer)(columnWidths.elementAt(i))).intValue();
			if (width < 0) width = CellGrid.DEFAULTWIDTH;
			column.setWidth(width);
			Cell m = new Cell(x, totalHeightPixels, width, height);
			m.setParentApplet(parentApplet);
			colX = width + x; x = colX;
			// The normal colours are set first, so the column colours applied next take
			// precedence.
			m.setColor(m_clrBGNormal, m_clrFGNormal, m_clrBorderNormal);
			
			Color[] colors = (Color [])(columnColors.elementAt(i));
			m.setColor(colors[1], colors[0], colors[2]);
			
			// The first column holds the record name and is hidden when row labels are off.
			if (i == 0) 
			{
				m.setCellData(recordName);
				m.setVisible(showRowLabels);
			}
			m.set3DHighlight(highlight3D);
			// The stale delay is handed to the cell here, so setStaleDelay affects only rows added
			// afterwards.
			m.setHighlightDelay(staleDelayMillis);
			m.setFont(cellFont);
			m.setStaleColor(m_clrBGStale, m_clrFGStale, m_clrBorderStale);
			m.setRightAligned(((Boolean)(rightAligned.elementAt(i))).booleanValue());
			// The column font replaces cellFont set just above.
			m.setFont((Font) columnFonts.elementAt(i));
			
// If the column is not to be shown, then make it invisible.
			if (((String)columnVisible.elementAt(i)).equalsIgnoreCase("false"))
			{
				m.setVisible(false);
			}
			
			// Now review the http links and js calls to see which are applicable to this cell.
			
			String
					urlLink = (String)urlLinks.elementAt(i),
					jsCall;
			boolean popup = false;		// This is a popup http link
			int delay = 0;
			if (jsCalls.elementAt(i) != null)
			{
				JSCallParams jsCallParams = (JSCallParams)jsCalls.elementAt(i);
				jsCall = jsCallParams._strJSCall;
				popup = jsCallParams._hover;
				delay = jsCallParams._wait;
			}
			else
				jsCall = null;
			
			m.setRecordName(recordName);
			m.setServiceName(serviceName);
			m.setAlterDelayDisplay(alterDelayDisplay);
						
			if (urlLink != null || jsCall != null)
			{
// The link-to-URL for the cell is setup here.
				
				m.setHyperLinkColor(this.hyperLinkColor);
				
				// A URL link wins over a Javascript call. A malformed URL leaves the cell with
				// neither.
				if (urlLink != null)
				{
					try 
					{				
						LinkToURL linkToURL = 
								new LinkToURL
								(
										new URL(urlLink), recordName, 
										(String)linkTargets.elementAt(i), m, parentApplet, this
								);
						m.setLinkToURL(linkToURL);
					} 
					catch (MalformedURLException ex) 
					{
						ex.printStackTrace();
					}
				}
				else if (jsCall != null)
				{
					m.setJSCall(jsCall, popup, delay);
				}
			}
			
			String baseSource = (String)baseSources.elementAt(i);
			// A column with a base source gets greater and less colours. One without gets tick
			// colours, where a null entry skips that colour.
			if(baseSource != null)
			{
				m.setDataKey(baseSource);
			
				// Set default greater and less colours first, then the column's own.
				m.setGreaterColor(null, Color.green, null);
				
				colors = (Color [])(columnUpColors.elementAt(i));
				m.setGreaterColor(colors[1], colors[0], colors[2]);
				
				m.setLessColor(null, Color.red, null);
				
				colors = (Color [])(columnDownColors.elementAt(i));
				m.setLessColor(colors[1], colors[0], colors[2]);
			}
			else
			{
				colors = (Color [])(columnNoTickColors.elementAt(i));
				if(colors != null)
					m.setNoTickColor(colors[1], colors[0], colors[2]);
				
				colors = (Color [])(columnUpTickColors.elementAt(i));
				if(colors != null)
					m.setUpTickColor(colors[1], colors[0], colors[2]);
				
				colors = (Color [])(columnDownTickColors.elementAt(i));
				if(colors != null)
					m.setDownTickColor(colors[1], colors[0], colors[2]);
			}

			// Check if it is our special image column.
			if (i == imageColumn) 
			{
				if (columnImages != null) 
				{
					m.addCellImage(columnImages[0]);
					m.addCellImage(columnImages[1]);
					m.addCellImage(columnImages[2]);
				}
			}
			
			m.setVerticalBorder(m_fVerticalBorder);
			m.setParent(this);
			add(m);			
			
			newRow.Cells.addElement(m);
			column.Cells.addElement(m);			
		}
		
		
		// row is the index the new row takes, so the header at index 0 is skipped.
		applyAlternatingColors(row, newRow);
		applyHighlightColors(newRow);	
		
		// The running height is raised only after the cells were placed at the old value, which is
		// their y coordinate.
		totalHeightPixels += height;
		
		newRow.setHeight(height);		
		Rows.addElement(newRow);
		
		Requester requester = null;
	
// If the requester data hasn't been correctly provided then no tracking of 
// the row in the source is available.
		if
		(
			url == null || serviceName == null || recordName == null || 
			fids == null || fids.length == 0 || parentApplet == null
		)
		{
			requester = null;
		}
		else
		{
// Create an object to stream updates into the row.
			requester = 
					new Requester
					(
							newRow.Cells, url, serviceName, recordName, 
							fids, parentApplet, noMerge, authorisationID, browser, 
							apiDebug, monitor, _encoding
					);
		}

		requesters.addElement(requester);

		return newRow;		
	}

	/**
	 * Stops each row's requester, then clears rows, columns and components. Cols is emptied too,
	 * so later rows get no cells. The per-column settings vectors are kept.
	 */
	public final void deleteAllRows() 
	{
		try 
		{
			int rows = Rows.size();
			Requester requester;
			
			for (int i = 0; i < rows; i++) 
			{
				requester = (Requester)(requesters.elementAt(i));
				if (requester != null) 
				{
					requester.release();
					requester.setAcceptUpdates(false);
				}
			}
			
			Cols.removeAllElements();
			Rows.removeAllElements();
			
			removeAll();
			requesters.removeAllElements();
			
			totalHeightPixels = 0;
		} 
		catch (ArrayIndexOutOfBoundsException ex) 
		{
			System.out.println("GridView:deleteAllRows invalid arr idx");
		} 
		catch (Exception ex) 
		{
			System.out.println("GridView:deleteAllRows exception");
		}

	}

	public final void deleteRow(final int row) 
	{
		int rows = Rows.size(), cols = Cols.size();

		if (row < rows) 
		{
			//----- Loop over columns
			for (int i = 0; i < cols; i++) 
			{
				Column column = (Column)(Cols.elementAt(i));
				remove((Cell)column.Cells.elementAt(row));
				column.Cells.removeElementAt(row);
			}

			Requester requester = (Requester) requesters.elementAt(row);
			if (requester != null) 
			{
				requester.release();
				requester.setAcceptUpdates(false);
			}
			
			requesters.removeElementAt(row);
			Rows.removeElementAt(row);
			
			//----- update the remaining rows
			rows = Rows.size();
			// The total height is rebuilt from scratch. Rows from the deleted index on move up one
			// place, so their alternating colours and y padding are applied again.
			totalHeightPixels = 0;
			for (int i = 0; i < rows; i++) 
			{
				Row r = (Row)(Rows.elementAt(i));
				if (i >= row) 
				{
					applyAlternatingColors(i, r); 
					applyHighlightColors(r);	
					r.setPadding(totalHeightPixels);
				}
				totalHeightPixels += r.getHeight();
			}
			
			setFullRepaint(true);
			repaint(10);

		} // if (row < rows) 
	}

	/**
	 * Like deleteAllRows, but closes requesters with forceClose instead of release, and lets
	 * exceptions through.
	 */
	public final void forceShutdown() 
	{
		int rows = Rows.size();
		Requester requester;
		
		for (int i = 0; i < rows; i++) 
		{
			requester = (Requester)(requesters.elementAt(i));
			if (requester != null) 
			{
				requester.forceClose();
				requester.setAcceptUpdates(false);
			}
		}
		
		Cols.removeAllElements();
		Rows.removeAllElements();
		
		removeAll();
		requesters.removeAllElements();
		
		totalHeightPixels = 0;
	}

	/**
	 * Indexes are zero-based. Row 0 is the header row when addHeaderRow ran first.
	 */
	public Cell getCell(final int rowIndex, final int colIndex) 
	{
		return (Cell)(((Row) (Rows.elementAt(rowIndex))).Cells.elementAt(colIndex));
	}

	public String getCellData
	(
			final String serviceName, final String 
			recordName, final String colHeader
	) 
	{		
		String cellData = null;
		int 
				rowIndex = getRowNumber(serviceName, recordName),
				colIndex = getColNumber(colHeader);
		
		// Returns null when either lookup fails.
		if (rowIndex > 0 && colIndex > 0) 
		{
			Cell cell = getCell(rowIndex, colIndex);
			cellData = cell.getDisplayText().trim();
		}
		
		return cellData;
	}

/** Returns the grid column number matching the string column name, beginning at one, or -1 if
the string is not found in the column names string vector. 
*/
	public final int getColNumber(final String colString) 
	{
		int numberColumns = columnNames.size(), column = -1;
		
		for (int i = 0; i < numberColumns; i++) 
		{
			// The match is exact and case-sensitive, and with duplicate names the first wins. A
			// null name throws.
			if ( ((String)(columnNames.elementAt(i))).compareTo(colString) == 0) 
			{
				column = i + 1;
				break;
			}
		}
		
		return column;
	}

	public int getColumnCount() 
	{
		return Cols.size();
	}

	public int getRowCount() 
	{
		return Rows.size();
	}

	public final int getRowNumber(final String serviceName, final String recordName) 
	{
		int size = requesters.size();
		Requester requester;
		
		// first entry is always null, since first row is the header row
		for (int i = 1; i < size; i++) 
		{
			// The first match on record and service name wins; a row without a requester has
			// no names to match.
			requester = (Requester) (requesters.elementAt(i));
			if (requester != null && requester.getObjectName().equals(recordName) && requester.getServiceName().equals(serviceName)) 
			{
				return i; // return the quotelist record row
			}
		}
		
		return -1; // bad 
	}

	public final void makeInsert
	(
			final String serviceName, 
			final String recordName, 
			final short[] fids, final String[] data
	) 
	{
		int rowNumber = getRowNumber(serviceName, recordName);

		Requester requester = (Requester)(requesters.elementAt(rowNumber));
		requester.makeInsert(fids, data, 0);
	}

	final void moveBy(final int dx, final int dy) 
	{
		int rows = Rows.size(), cols = Cols.size();
		
		for (int x = 0; x < rows; x++) 
		{
			for (int y = 0; y < cols; y++) 
			{
				getCell(x, y).moveBy(dx, dy);
			}
		}
	}

	/**
	* Displays the popup menu, if one has been assigned to this class. 
	*/
	public void onRightClicked(Cell cell, int x, int y) 
	{
		// clickedCell is only recorded when a menu exists; actionPerformed reads it later.
		if(popupMenu!= null) 
		{
			clickedCell = cell;
			popupMenu.show(cell, x, y);
		}
	}

	@Override
	public void paint(Graphics g) 
	{
		int rowCount = Rows.size(), colCount = Cols.size();

		for (int x = 0; x < rowCount; x++) 
		{
			for (int y = 0; y < colCount; y++) 
			{
				try 
				{
					Cell cell = getCell(x, y);
					// Without a full repaint only dirty cells are drawn. The flag is cleared after
					// one pass, so setFullRepaint(true) covers the next paint only.
					if (fullRepaint == false) 
					{
						if (cell.isDirty())
						{
							cell.paint(g);
						}
					}
					else
					{
						cell.paint(g);
					}
				}
				catch (Exception ex) 
				{
					System.out.println("Cell not found");
				}
			}
		}
		
		fullRepaint = false;
	}

	public final void removePopupMenu()
	{
		if (popupMenu != null) removeMenuListeners(popupMenu);
	}
	
	/**
	* Text tokens within the body of the Javascript are replaced, then the 
	* resulting Javascript is run. 
	*/
	public String runJSCall(Cell cell, String recordName, String strJSCall)
	{
		char c;
		char[] chars;
		String cellData;
		int rowNumber;
		
		// Simple replacement tokens first.
		for (int n = 0; n < strJSCall.length() - 1; n++)
		{
			// The loop stops one short of the end so charAt(n+1) stays in range. A trailing '%' is
			// left as it is.
			if (strJSCall.charAt(n) == '%') 
			{
				// For "show('%s',%x)" with cell text "ABC" at x 130, the result is
				// "show('ABC',130)".
				if (strJSCall.charAt(n+1) == 's')
				{
// Pick up the displayed contents of the symbol cell.
					cellData = cell.getDisplayText();
					cellData = escapeJSString(cellData.trim());
					
// Substitute cell data for the cell token.

					String ss1 = strJSCall.substring(0, n);
					String ss2 = (strJSCall.length() > n+2) ? strJSCall.substring(n+2, strJSCall.length()) : "";
					String ss = ss1+cellData;
					strJSCall = ss+ss2;
					// n moves past the inserted text so a '%' inside the cell text is not read as
					// a token.
					n += cellData.length();
				}
				else if (strJSCall.charAt(n+1) == 'n')
				{
// Substitute the record name of the row for the name token.
					String ss1 = strJSCall.substring(0, n);
					String ss2 = (strJSCall.length() > n+2) ? strJSCall.substring(n+2, strJSCall.length()) : "";
					String escapedName = escapeJSString(recordName);
					String ss = ss1+escapedName;
					strJSCall = ss+ss2;
					n += escapedName.length();
				}
				else if (strJSCall.charAt(n+1) == 'x')
				{
// Substitute the java x coordinate of the source cell for the token.
					String ss1 = strJSCall.substring(0, n);
					String ss2 = (strJSCall.length() > n+2) ? strJSCall.substring(n+2, strJSCall.length()) : "";
					String ss = ss1 + cell.getX();
					strJSCall = ss+ss2;
					n += new Integer(cell.getX()).toString().length();
				}
				else if (strJSCall.charAt(n+1) == 'y')
				{
					// Substitute the java y coordinate of the source cell for the token.
					String ss1 = strJSCall.substring(0, n);
					String ss2 = (strJSCall.length() > n+2) ? strJSCall.substring(n+2, strJSCall.length()) : "";
					String ss = ss1 + cell.getY();
					strJSCall = ss+ss2;
					n += new Integer(cell.getY()).toString().length();
				}
				else if (strJSCall.charAt(n+1) == 'h')
				{
					// Substitute the height of the source cell for the token.
					String ss1 = strJSCall.substring(0, n);
					String ss2 = (strJSCall.length() > n+2) ? strJSCall.substring(n+2, strJSCall.length()) : "";
					String ss = ss1 + cell.getHeight();
					strJSCall = ss+ss2;
					n += new Integer(cell.getHeight()).toString().length();
				}
				else if (strJSCall.charAt(n+1) == 'w')
				{
					// Substitute the width of the source cell for the token.
					String ss1 = strJSCall.substring(0, n);
					String ss2 = (strJSCall.length() > n+2) ? strJSCall.substring(n+2, strJSCall.length()) : "";
					String ss = ss1 + cell.getWidth();
					strJSCall = ss+ss2;
					n += new Integer(cell.getWidth()).toString().length();
				}
			}
		}
		
// Column replacement: the pattern is %<d>f<name>, where the digit d is the 
// length of the column name that follows.  The token is replaced with the 
// displayed contents of that column in the cell's row.
		for (int n = 0; n < strJSCall.length() - 2; n++)
		{
			if (strJSCall.charAt(n) == '%') 
			{
				// A single digit limits the column name to nine characters. For "%5fPrice" the
				// name is "Price" and the token spans 8 characters, from n to n+7. A token that
				// runs past the end is left as it is.
				if (strJSCall.charAt(n + 2) == 'f')
				{
// The digit gives the length of the column name.
					c =  strJSCall.charAt(n + 1);
					if (isDigit(c) && n + 3 + digitValue(c) <= strJSCall.length())
					{
						int len = digitValue(c);
						String columnName;
						chars = new char[len];
						for (int x = 0; x < len; x++)
						{
							chars[x] = strJSCall.charAt(n + 3 + x);
						}
						columnName = String.valueOf(chars);
						int columnIndex = -1;
						rowNumber = getRowNumber(cell.getServiceName(), cell.getRecordName());
						columnIndex = getColNumber(columnName);
						String ss1 = strJSCall.substring(0, n);
						String ss2 = "";
						String ss;
					
						// When the row or the column is not found, the token is left in the script
						// unchanged.
						if (rowNumber > 0 && columnIndex > 0)	// Beware -1 means not found here.
						{
							Cell cell1 = getCell(rowNumber, columnIndex);
							String data = cell1.getDisplayText();
							data = escapeJSString(data.trim());
							ss1 = strJSCall.substring(0, n);
                                                        // The rest of the script starts just past the name,
                                                        // at n + 3 + len.
                                                        ss2 = strJSCall.substring(len+n+3, strJSCall.length());
							ss = ss1+data;
							strJSCall = ss+ss2;
						}
					}
				}
			}
		}


		// Execute the javascript snippet.
		
		try
		{
			// The script runs only when the cell has an applet. Evaluation errors are printed, not
			// thrown, and the substituted text is returned either way.
			if(cell.getCellApplet() != null)
			{
				JSObject
						window = JSObject.getWindow(cell.getCellApplet());
				window.eval(strJSCall);
			}
		}
		catch(Exception ex)
		{
			System.out.println("Javascript error: " + strJSCall);
		}
		
		return strJSCall;
	}

	public final void set3DHighlight(boolean state) 
	{
		highlight3D = state;
	}

	public final void set3DLabels(boolean state)
	{
		labels3D = state;
	}

	public final void setAlterDelayDisplay(boolean replaceDelayedDisplay) 
	{
		this.alterDelayDisplay = replaceDelayedDisplay;
	}

	public final void setAlternatingBGColors(Color[] bgColorArray) 
	{
		alternatingBGColors = bgColorArray;
	}

	public final void setAlternatingBorderColors(Color[] borderColorArray) 
	{
		alternatingBorderColors = borderColorArray;
	}

	public final void setAlternatingTextColors(Color[] textColorArray) 
	{
		alternatingTextColors = textColorArray;
	}

	public final void setBaseSources(Vector baseSources)
	{
		this.baseSources = baseSources;
	}
		
	/**
	 * Arguments go background, foreground, border. They apply only to rows added afterwards, and
	 * the column colour vectors still override them.
	 */
	public final void setColor
	(
		final Color m_clrBGNormal, 
		final Color m_clrFGNormal, 
		final Color m_clrBorderNormal
	)
	{
		this.m_clrFGNormal = m_clrFGNormal;
		this.m_clrBGNormal = m_clrBGNormal;
		this.m_clrBorderNormal = m_clrBorderNormal;
	}


	public final void setColumnColors(Vector columnColors) 
	{
		this.columnColors = columnColors;
	}
	
	public final void setColumnDownColors(Vector columnDownColors) 
	{
		this.columnDownColors = columnDownColors;
	}

	public final void setColumnDownTickColors(Vector columnDownTickColors) 
	{
		this.columnDownTickColors = columnDownTickColors;
	}

	public final void setColumnFonts(Vector columnFonts) 
	{
		this.columnFonts = columnFonts;
	}

	public final void setColumnHeaderColours(Vector columnHeaderColors) 
	{
		this.columnHeaderColours = columnHeaderColors;
	}

	public final void setColumnHeaderFonts(Vector columnHeaderFonts) 
	{
		this.columnHeaderFonts = columnHeaderFonts;
	}

	public final void setColumnHeaders(Vector columnHeaders) 
	{
		this.columnHeaders = columnHeaders;
	}

	public final void setColumnNoTickColors(Vector columnNoTickColors) 
	{
		this.columnNoTickColors = columnNoTickColors;
	}

	public final void setColumnUpColors(Vector columnUpColors) 
	{
		this.columnUpColors = columnUpColors;
	}

	public final void setColumnUpTickColors(Vector columnUpTickColors)
	{
		this.columnUpTickColors = columnUpTickColors;
	}

	public final void setDownHighlightColor
	(
			Color background, 
			Color foreground, 
			Color border
	) 
	{
		this.downHighlightForeground = foreground;
		this.downHighlightBackground = background;
		this.downHighlightBorder = border;
	}

	public final void setDownTickColor
	(
			Color background, 
			Color foreground, 
			Color border
	) 
	{
		this.downTickForeground = foreground;
		this.downTickBackground = background;
		this.downTickBorder = border;
	}

	@Override
	public void setFont(Font font) 
	{
		// Stores the font for cells of rows added later, instead of the container's own font.
		this.cellFont = font;
	}

	public final void setHeaderRightAligned(Vector headerRightAlignedFlags) 
	{
		headerRightAligned = headerRightAlignedFlags;
	}

	public final void setHighlightColor
	(
			Color background, 
			Color foreground, 
			Color border
	) 
	{
		this.highlightForeground = foreground;
		this.highlightBackground = background;
		this.highlightBorder = border;
	}

	public final void setHyperLinkColor(Color c)
	{
		hyperLinkColor = c;
	}

	public final void setImageColumn(int imageColumn, Image[] images) 
	{
		this.imageColumn = imageColumn;
		columnImages = images;
	}

	public final void setJScalls(Vector jsCalls) 
	{
		this.jsCalls = jsCalls;
	}

	public final void setMergedHighlightColor
	(
			Color background, 
			Color foreground, 
			Color border
	) 
	{
		this.mergedHighlightForeground = foreground;
		this.mergedHighlightBackground = background;
		this.mergedHighlightBorder = border;
	}

	public final void setNoTickColor
	(
				Color background,
				Color foreground,
				Color border
	) 
	{
		this.noTickForeground = foreground;
		this.noTickBackground = background;
		this.noTickBorder = border;
	}

	public final void setPopupMenu(PopupMenu popupMenu)
	{
		this.popupMenu = popupMenu;
		if (popupMenu != null) 
		{
			// Each item keeps one listener however often the menu is handed over again.
			removeMenuListeners(popupMenu);
			addMenuListeners(popupMenu);
		}
	}

	public final void setRightAligned(Vector rightAlignedFlags) 
	{
		rightAligned = rightAlignedFlags;
	}

	public final void setShowHeaderLabels(boolean showHeaderLabels) 
	{
		this.showHeaderLabels = showHeaderLabels;
	}

	public final void setShowRowLabels(boolean showRowLabels) 
	{
		this.showRowLabels = showRowLabels;
	}

	public final void setStaleColor
	(
			Color m_clrBGStale, 
			Color m_clrFGStale, 
			Color m_clrBorderStale
	)
	{
		this.m_clrFGStale = m_clrFGStale;
		this.m_clrBGStale = m_clrBGStale;
		this.m_clrBorderStale = m_clrBorderStale;
	}

	/**
	* Sets two hold vectors containing the URL link and target links for the 
	* columns.  One vector may contain many more entries than the other. 
	*/
	public final void setURLLinks(Vector urlLinks, Vector targetLinks) 
	{
		// addRow reads both vectors by column index.
		this.urlLinks = urlLinks;
		this.linkTargets = targetLinks;
	}

	public final void setUpHighlightColor
	(
			Color background, 
			Color foreground, 
			Color border
	)
	{
		this.upHighlightForeground = foreground;
		this.upHighlightBackground = background;
		this.upHighlightBorder = border;
	}

	public final void setUpTickColor
	(
			Color background, 
			Color foreground, 
			Color border
	)
	{
		this.upTickForeground = foreground;
		this.upTickBackground = background;
		this.upTickBorder = border;
	}

	public final void setVerticalBorder(boolean fVerticalBorder)
	{
		m_fVerticalBorder = fVerticalBorder;
	}

	public final void stopAllRows() 
	{
		deleteAllRows();
	}

	public final void stopRowUpdates() 
	{
		int rows = Rows.size();
		SingleHttpConnection connection;
		for (int i = 0; i < rows; i++) 
		{
			// Only release is called, so requesters keep accepting updates, unlike in
			// deleteAllRows.
			connection = (Requester)(requesters.elementAt(i));
			if (connection != null) connection.release();
		}
	}

	final void setStaleDelay(long staleDelayMillis) 
	{
		this.staleDelayMillis = staleDelayMillis;
	}

	final void stopCellTimers() 
	{ 
		int rows = Rows.size(), cols = Cols.size();
		
		for (int x = 0; x < rows; x++) 
		{
			for (int y = 0; y < cols; y++) 
			{
				getCell(x, y).restoreX();
			} 
		} 
	} 

	final void startCellTimers() 
	{ 
		int rows = Rows.size(), cols = Cols.size();
		
		for (int x = 0; x < rows; x++) 
		{
			for (int y = 0; y < cols; y++) 
			{
				getCell(x, y).restoreY();
			}
		}
	}

	/** Sets the fullRepaint flag. */
	final void setFullRepaint(boolean state) 
	{
		fullRepaint = state;
	}

	final void setColumnWidths(Vector widths)
	{
		// Entries must be Integers. The total is the plain sum, so widths of 65, 80 and 40 give
		// 185.
		int widthCount = widths.size();
		
// Total the column widths.
		totalWidthPixels = 0;
		columnWidths = widths;
		for (int i = 0; i < widthCount; i++) 
		{
			Integer width = (Integer)(widths.elementAt(i));
			
			totalWidthPixels += width.intValue();
		}
	}

	final void setColumnVisible(Vector columnVisible)
	{
		this.columnVisible = columnVisible;
	}
	
	final void setColumnNames(Vector columnNames)
	{
		this.columnNames = columnNames;
	}
	
/** Toggles the sort of the grid rows by the column of the clicked header cell through three
states: not sorted, sorted and reversed.  The state is passed to the image index of the first cell. 
*/
	final void toggleSort(Cell header) 
	{
		int numberRows, numberColumns;
		
		numberRows = Rows.size();
		numberColumns = Cols.size();
		
		if(numberRows > 0 && numberColumns > 0) 
		{
			Cell cell = getCell(0, 0);
			int column = ((Row) Rows.elementAt(0)).Cells.indexOf(header);
			// Another column starts again from not sorted.
			if (column != sortColumn)
			{
				sortColumn = column;
				sortState = 0;
			}
			// The first toggle sorts and sets state 2. After that the state flips between 2 and 1
			// by reversing the data rows, until another column is clicked.
			if (sortState == 1) 
			{
				reverseRows();
				sortState = 2;
			}
			else if (sortState == 2) 
			{
				reverseRows();
				sortState = 1;
			}
			else if(sortState == 0) 
			{
				sortRows();
				sortState = 2;
			}
			// The header's first cell shows the state as its image index.
			cell.setImageIndex(sortState);
			
			setFullRepaint(true);
			repaint(10);
		}
	}

	/**
	* Swap two rows of the data grid: the contents of the cells are exchanged,
	* then the requesters are swapped and given the cells of their new rows.
	*/
	final void swapRows(final int row1, final int row2)
	{
		int cols = Cols.size();
		if (row1 == row2){
			return; 
		}
		Row r1 = null, r2 = null;

		//----- get the cell content for the rows
		for (int col = 0; col < cols; col++) 
		{
			Cell cell1 = getCell(row1, col);
			Cell cell2 = getCell(row2, col);	
	
			// Image cells exchange only their image index. All other cells exchange displayed
			// text, so the Cell objects stay in their Row and Column.
			if(cell1.isImageCell() && cell2.isImageCell())
			{
				int temp = cell1.getImageIndex();
				
				cell1.setImageIndex(cell2.getImageIndex());
				cell2.setImageIndex(temp);
			}
			else
			{
// If the cells are not image cells, then flip their contents.

				String tempData = cell1.getDisplayText();				

				cell1.setCellData(cell2.getDisplayText());				
				cell2.setCellData(tempData);				
			}
			
			// The record names move with the contents, so links and calls name the record shown.
			String recordName = cell1.getRecordName(), serviceName = cell1.getServiceName();
			cell1.setRecordName(cell2.getRecordName());
			cell1.setServiceName(cell2.getServiceName());
			cell2.setRecordName(recordName);
			cell2.setServiceName(serviceName);
			if (cell1.getLinkToURL() != null) cell1.getLinkToURL().setLinkName(cell1.getRecordName());
			if (cell2.getLinkToURL() != null) cell2.getLinkToURL().setLinkName(cell2.getRecordName());
			
			// Highlights are reset so that none carries over to the row's new contents.
			cell1.resetHighlight();
			cell2.resetHighlight();
		}
		
		r1 = (Row)(Rows.elementAt(row1)); 
		r2 = (Row)(Rows.elementAt(row2));

		//----- swap the requesters
		Requester requester;

		if (requesters != null) 
		{
			// Requesters move with the data and are rebound to the cells of their new row, so
			// later updates land where the record now sits. A row without one has none to bind.
			requester = (Requester)(requesters.elementAt(row1));
			requesters.setElementAt(requesters.elementAt(row2), row1);
			requesters.setElementAt(requester, row2);
			if (requesters.elementAt(row1) != null)
				((Requester)(requesters.elementAt(row1))).setCells(r1.Cells);
			if (requester != null)
				((Requester)(requesters.elementAt(row2))).setCells(r2.Cells);
		} 
		
	}
}
