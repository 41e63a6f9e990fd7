/*
 * Scrolls up to two rows of text cells sideways, filled from live field updates for each name in a
 * comma-separated quote list. loadConfiguration counts the configured fields and reads each
 * field's data source, font and colours. start then runs LoaderThread, whose loadParameters makes
 * the TickerTimer, one row vector per field and one TickerRequester per quote. Requesters feed
 * updateFid, which stores values in per-name internalCache objects and wakes the timer; the timer
 * thread calls updateCells, which drops cells gone past the left edge, appends a new column from
 * createCells and shifts every cell. paint and update draw the rows through an off-screen image,
 * and cellLock is shared between drawing and moving.
 */
package net.Valnovan.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import net.Valnovan.Utils.versionInfo;

public class Ticker extends Viewer {
	  /**
	   * Cap on configured fields; it sizes fieldDataSources, fonts, colours and cellRows, and
	   * loadConfiguration stops counting fields at this value.
	   */
	  public static final int MAXNUMLINES = 2;
	  private static int m_iBrowser;
	  /**
	   * Created in loadParameters and set to null in stop; paint draws no cells while it is null.
	   */
	  private TickerTimer timer;
	  private Image offscreenImage;
	  /**
	   * When set, the next paint fills the background before drawing cells; destroy and
	   * requestFullRepaint set it and paint clears it.
	   */
	  private boolean clearBackground = false;
	  /**
	   * Distinct names that have received a non-empty value, compared without regard to case;
	   * createCells rotates it so each new column shows the next name.
	   */
	  private Vector names;
	  /**
	   * internalCache objects, one per name, looked up by indexOfCache.
	   */
	  private Vector caches;

	  /**
	   * Per-field comma-separated DataSource strings whose tokens are %n, integer field ids or
	   * literal text.
	   */
	  private String[] fieldDataSources = new String[MAXNUMLINES];
	  /**
	   * Integer field ids from every field's DataSource, in order, handed to each requester.
	   */
	  private Vector fids;
	  private Font[] fonts = new Font[MAXNUMLINES];
	  /**
	   * Per-field three-colour arrays from getColourParam; a null entry means the normal colours
	   * are used.
	   */
	  private Color[][] colours = new Color[MAXNUMLINES][];
	  private Vector tickerRequesters = new Vector();
	  /**
	   * One vector of Cell objects per field, ordered left to right, so index 0 is the leftmost
	   * cell.
	   */
	  Vector[] cellRows = new Vector[MAXNUMLINES];
	  /**
	   * cellLock guards cellRows, namesLock guards names and cacheLock guards caches; updateFid
	   * and createCells both take namesLock before cacheLock.
	   */
	  private Object cellLock = new Object();
	  private Object namesLock = new Object();
	  private Object cacheLock = new Object();
	  /**
	   * Stale flag set from record states in updateFid; while it is set, new and moving cells are
	   * marked stale.
	   */
	  private boolean highlighted = false;
	  /**
	   * Number of rows in use, from 0 to MAXNUMLINES, counted by loadConfiguration.
	   */
	  int fieldCount;
	  private static String appletInfo;

		public versionInfo _versionInfo = new versionInfo("Slingshot Ticker Applet");

	  public Ticker() {
	  }

	  public static void main(String args[]) {

		  // Marks standalone use and hands the command-line arguments to init through the static
		  // field.
		  StandAloneApplication = true;
		  staticArguments = args;
		  Ticker standAlone = new Ticker();
		  frame = new ViewerFrame("Slingshot 2 Ticker Viewer", standAlone);
		  // Shows then hides the frame so its insets are known before sizing; the height leaves 60
		  // pixels of content inside the borders.
		  frame.show();
		  frame.setVisible(false);
		  frame.setSize(600, frame.getInsets().top + frame.getInsets().bottom + 60);
		  frame.setLocation(10,10);
		  frame.add("Center", standAlone);
		  // The applet life cycle is called by hand here, since no browser drives it.
		  standAlone.init();
		  standAlone.start();
		  frame.show();

		  
	  }
	  /**
	   * Always false, so the internalCache log lines never print.
	   */
	  static boolean isLegacyMode(){ 
		return false;
	  } 
	  /**
	   * Linear, case-insensitive search of names, returning -1 when absent; its caller holds
	   * namesLock.
	   */
	  private final int indexOfName(String strName) {
	    int iLoop = 0;
	    for (iLoop =0; iLoop < names.size(); iLoop++)
	      if (strName.equalsIgnoreCase((String)(names.elementAt(iLoop))))
	        return iLoop;

	    return -1;
	  }

	/**
	 * The same search over caches by each cache's name, returning -1 when absent.
	 */
	private final int indexOfCache(String strName){
	    int iLoop = 0;
		for (iLoop=0; iLoop < caches.size(); iLoop++ ){
			if (strName.equalsIgnoreCase( ( ( internalCache )( caches.elementAt( iLoop ) ) ).getName() ) )
				return iLoop;
		}
		return -1;
	}
	@Override
	public final void destroy() {
	/* when destroy is called, we have already closed down all the requesters
	   so the last thing to do is remove references to the file parser */
	    m_FileParser = null;
		clearBackground = true;
	}
	@Override
	public final String getAppletInfo() {
	    return appletInfo;
	}
	@Override
	public final void init() {
		numberOfViewers++;

	    // Each viewer is named Ticker plus the incremented count, so a count of 2 gives Ticker2.
	    m_strViewerCounter = new String("Ticker"+numberOfViewers);
		setName(m_strViewerCounter);
		this.showStatus("Loading ticker arguments");

	    // Arguments start empty; standalone arguments, if any, replace them below, and the static
	    // copy is cleared so another viewer does not reuse them.
	    Arguments = null;

	    //the standalone main may have set staticArguments
			if ( staticArguments != null ){
		           Arguments = staticArguments;
		           staticArguments = null;
	    }
	    this.addKeyListener(this);
	}
	@Override
	public final void paint(Graphics g) {

	  // Until loading ends, only the loading message is drawn.
	  if (currentlyLoadingApplet) {
	    DisplayLoadingMessage(g, 10, 2);
	    return;
	  }
	  if ( clearBackground ) {
		  setBackground( m_clrBGNormal );
		  g.setColor( m_clrBGNormal );
		  // Fills a fixed 1600 by 1200 area, which covers the component whenever it is no larger
		  // than that.
		  g.fillRect( 0, 0, 1600, 1200 );
		  clearBackground = false;
	  }

	  synchronized (cellLock) {
		  if (timer == null)   /* stopped */
		    return;

		  // Each row is drawn inside its own try, so an exception in one row skips only the rest
		  // of that row.
		  for (int iField = 0; iField < fieldCount; iField++) {
		    try {
		    	if ( cellRows[ iField ] != null ) {
		    		int iSize = cellRows[iField].size();
		    		for (int iLoop = 0; iLoop < iSize; iLoop++) {
		    			Cell c = (Cell)(cellRows[iField].elementAt(iLoop));
		    			if ( c != null ) {
		    				c.paint(g);
		    			}
		    		}
		    	}
		    } catch (Exception e) {
		    }
		  }
	  }
	}
	@Override
	public final void start() {
	   System.out.println("\r\n" + _versionInfo.getVersionString());
	    m_strTempConnectingMessage = m_strConnectingMessage;

	    // Arguments and requesters load on a separate thread, so start returns without waiting for
	    // them.
	    LoaderThread mLoaderThread = new LoaderThread(this);
	    Thread myLoaderThread = new Thread(mLoaderThread);
	    myLoaderThread.setName("TickererStartupThread");
		myLoaderThread.start();
	}

	@Override
	public final void stop() {
		_versionInfo.decreaseAppletCount();
		
	  // Requesters are closed first so no more updates arrive, then the timer loop is told to end.
	  if( tickerRequesters != null ) {
		  for (int iLoop = 0; iLoop < tickerRequesters.size(); iLoop++) {
			  ((TickerRequester)(tickerRequesters.elementAt(iLoop))).forceClose();
		  }
	  }

	  m_FileParser = null;

	/*  stop and release the timer, once the loader has made it */
	 if (timer != null)
		 timer.delete();

	  // With timer null, paint returns before drawing any cell.
	  timer = null;
	}

	@Override
	public final void update(Graphics g) {
	  // The off-screen image is remade only when the component size changes; each frame is painted
	  // into it and copied with one drawImage to avoid flicker.
	  if ( (offscreenImage == null) ||
		   (offscreenImage.getWidth(this) != size().width) ||
		   (offscreenImage.getHeight(this) != size().height) ) {
		    offscreenImage = createImage(size().width, size().height);
		  }
	  Graphics offscreen = offscreenImage.getGraphics();
	  paint(offscreen);
	  g.drawImage(offscreenImage, 0, 0, this);
	  }


	  @Override
	  final void requestFullRepaint(){
		  // Only sets the flag; the fill itself happens on the next paint.
		  clearBackground = true;
	  }
	/*  sets up the timer, the cell rows and the requesters */
	  final void loadParameters() {
	    // TickerTimer starts its thread on construction, but it calls updateCells only after
	    // updateFid wakes it with go.
	    timer = new TickerTimer(this);
	    names = new Vector();
	    caches = new Vector();
	    // One empty row per counted field, so fieldCount must already be set by loadConfiguration.
	    for (int x = 0; x < fieldCount; x++)	cellRows[x] = new Vector();

	/* this may throw a nullpointer exception, but don't care */
	    try {
	      String strPauseTime = m_FileParser.getString(m_strSLSFile, "Slingshot", "TickerPauseTime");
	      try {
	        timer.setPauseTime(Long.parseLong(strPauseTime));
	      } catch (NumberFormatException ne) {
	        showStatus("TickerPauseTime parameter incorrect - defaulting to " + m_iHighlightTime);
	      }
	    } catch (Exception e) {
	    }
	/* also check the HTML parameter */
	    String strPauseTime = internalGetParameter("TickerPauseTime");
	    // Applied after the file setting, so a valid value here is the last one given to
	    // setPauseTime; an empty or missing value leaves the file setting in place.
	    if ((strPauseTime != null) && (strPauseTime.length() > 0)) {
	      try {
	        timer.setPauseTime(Long.parseLong(strPauseTime));
	      } catch (NumberFormatException ne) {
	        showStatus("TickerPauseTime parameter incorrect - defaulting to " + m_iHighlightTime);
	      }
	    }


	/* create a subscription for each item in the quote list */

	    try {
	      // Flattens the field ids into one int array shared by all requesters.
	      int[] iFieldArray = new int[fids.size()];
	      for (int iLoop = 0; iLoop < iFieldArray.length; iLoop++)  iFieldArray[iLoop] = ((Integer)(fids.elementAt(iLoop))).intValue();

	      // One requester per comma-separated quote, so A,B gives two requesters subscribing to
	      // the same field ids.
	      StringTokenizer theTokens = new StringTokenizer(m_strQuoteList, ",");
	      while (theTokens.hasMoreElements()) {
			String strQuote = theTokens.nextToken();
			tickerRequesters.addElement(new TickerRequester(m_lstURLs, m_strService, strQuote,
							iFieldArray, this, m_strAuthorisationID, m_iBrowser, _encoding));
	      }
	    } catch (Exception e) { }

	}

	  /**
	   * TickerRequester passes the record state. States 6 or 2 turn highlighting on, 0
	   * turns it off, and other values leave it unchanged.
	   */
	  final void updateFid(String strName, int iFid, String strValue, short state) {
			if ( highlighted == false ) {
				if (( state == Requester.SERVICE_STALE_STATE ) || ( state == Requester.FID_STALE_STATE ))
					highlighted = true;
			} else {
				if ( state == Requester.NORMAL_STATE )
					highlighted = false;
			}

	    synchronized (namesLock) {
	      // A name joins names only with its first non-empty value; empty values for unknown names
	      // are dropped.
	      if (indexOfName(strName) == -1) {
			/*  if string is not already in list  */
			/*	if string has non-zero length     */
			  if ((strValue != null) && (strValue.length() > 0)) {
					finishLoading();
					/* store the name and fid for future field requests */
					names.addElement(strName);
					synchronized (cacheLock) {
						int iIndex = indexOfCache(strName);
						if (iIndex == -1) {
							caches.addElement(new internalCache(this, strName, iFid, strValue));
						} else {
							internalCache theCache = (internalCache)(caches.elementAt(iIndex));
							theCache.update(iFid, strValue);
						}
					}
				}
			} else {
				// A known name always updates its cache, even with an empty or null value.
				int iIndex = indexOfCache(strName);
				synchronized (cacheLock) {
					internalCache theCache = (internalCache)(caches.elementAt(iIndex));
					theCache.update(iFid, strValue);
				}
			}
			// Every update, stored or dropped, marks the timer as having work pending.
			if (timer != null)
				timer.go();
		}
	}

	  /**
	   * Builds one column: a Cell per field, all showing the first entry of names, stacked
	   * vertically and given a shared width.
	   */
	  final Cell[] createCells() {
	    Cell[] cellList = new Cell[fieldCount];
	    int iLastPos = 0;
	    int iMaxWidth = Cell.DEFAULTWIDTH;
		boolean boCellFilled = false;
	/*  create a Cell for each field */
	    synchronized (namesLock) {
	      for (int iLoop = 0; iLoop < fieldCount; iLoop++) {
	        Cell c = new Cell(getSize().width, iLastPos, iMaxWidth, Cell.DEFAULTHEIGHT);
	        c.setParentApplet(this);
	        c.setStaleColor(m_clrBGStale, m_clrFGStale, m_clrBorderStale);
				/* if there are any names, populate the cell with some info */

	        if ((names != null) && (names.size() > 0)) {
						/*   send each tokens to the parser   */
						/*   get each value from my internal cache objects   */
					String strTheName = (String)names.elementAt(0);
					internalCache theCache;
					synchronized (cacheLock) {
						int iIndex = indexOfCache(strTheName);
						theCache = (internalCache)caches.elementAt(iIndex);
					}

					String strToDisplay = new String("");
					// Each token adds to the text: %n adds the name, an integer adds that field's
					// cached value if present, anything else is copied. For name X with fid 6
					// cached as 10.5, tokens %n, : and 6 give X:10.5.
					StringTokenizer theTokens = new StringTokenizer(fieldDataSources[iLoop], ",");
					while (theTokens.hasMoreTokens()) {
						String nextToken = theTokens.nextToken();

						if ( nextToken.equalsIgnoreCase("%n") ) strToDisplay += theCache.name;
						else {
							// A non-numeric token throws NumberFormatException, which sends it to
							// the literal branch.
							try { /* try and treat the String as integer fid number */
								Integer thisInt = new Integer(nextToken);
								String fidValue = theCache.getValue(thisInt);
								if (fidValue != null) strToDisplay += fidValue;
							} catch (Exception e) {
								/* get or construct literal string */
								if (nextToken != null) strToDisplay += nextToken;
							}
						} // fid else

					}


					if ( highlighted ) c.setStale(true);

	          c.setCellData(strToDisplay);
	          boCellFilled = true;
	        }
	/* if the min width / min height is not set, set it */
	/* can stop them going less then the default font size */
	  	if (c.getHeight() < (DefaultFont.getSize()+2)) {
	          // A 12-point default font gives height 14 and puts the next row 15 pixels lower;
	          // cells already tall enough advance by 16.
	          c.setHeight(DefaultFont.getSize()+2);
	          iLastPos += DefaultFont.getSize() + 3;
	        } else {
	          iLastPos += 16;
	        }
	        if ( fonts[iLoop] != null )  c.setFont(fonts[iLoop]);
	        else c.setFont(DefaultFont);
	        // Index 1 of the field's colours goes where the default branch passes the normal
	        // background, index 0 the foreground and index 2 the border.
	        if ( colours[iLoop] != null ) c.setColor(colours[iLoop][1], colours[iLoop][0], colours[iLoop][2]);
	        else c.setColor(m_clrBGNormal, m_clrFGNormal, m_clrBorderNormal);

	        // The returned width is tracked so the widest cell sets the column width.
	        int iTmpWidth = c.setWidth(Cell.CURRENTCELLSTRINGWIDTH);

	        if (iTmpWidth > iMaxWidth) iMaxWidth = iTmpWidth;
	        cellList[iLoop] = c;
	      }

	  /* set the width of all the cells */
	      for (int iLoop = 0; iLoop < fieldCount; iLoop++) cellList[iLoop].setWidth(iMaxWidth + 8);

		  // Rotation happens only when a cell got data, so names A, B, C become B, C, A and the
		  // next column shows B.
		  if (boCellFilled) {
				String strTheName = (String)names.elementAt(0);
				names.removeElementAt(0);
				names.addElement(strTheName);
		  }
		}

	    return cellList;
	  }


	  @Override
	  final void loadConfiguration(String strFileName) {

	/* load the information from the slsfile */

		if ( m_FileParser == null ){
			m_FileParser = new FileParser(this);
		}
		readSLSFile(strFileName);

		int iLocation = m_strServer.indexOf(":");
		if ( m_strServer.indexOf(":", iLocation+1) == -1 ){
			/* you've not got the port in the slsfile */
			m_strServer = m_strServer + ":" + m_strPort;
		}
		// A single record stands in for an empty quote list.
		if (( m_strRecord != null ) && ( m_strQuoteList.length() == 0 )){
			m_strQuoteList = m_strRecord;
		}

		setBackground(m_clrBGNormal);

	/* read the slsfile information required for the Ticker  */

		StringTokenizer theTokens = new StringTokenizer(m_strFields, " ", false);

		// Fields are space-separated names, and each one takes the next slot in the per-field
		// arrays.
		while (theTokens.hasMoreTokens()) {
		  fieldCount++;
			if (fieldCount <= MAXNUMLINES) {
				String strCurField = theTokens.nextToken();

				try {
				  fieldDataSources[fieldCount-1] = m_FileParser.getString(m_strSLSFile, strCurField, "DataSource");


					// Field ids from all fields go into one list, and duplicates are kept.
					if (fids == null) fids = new Vector();

					StringTokenizer datasourceTokens = new StringTokenizer(fieldDataSources[fieldCount-1], ",");
					while (datasourceTokens.hasMoreTokens()) {
						try {
							String strValue = datasourceTokens.nextToken();
							// Non-integer tokens such as %n or literals are skipped here.
							Integer theFid = new Integer(strValue);
							fids.addElement(theFid);
						} catch (Exception e) { }
					}

					String strBundleName = m_FileParser.getString(m_strSLSFile, strCurField, "DataBundle");

				/* font */
					try {
						// Font and colours come from the bundle section named by DataBundle; a
						// failed font read leaves the slot null, so the default font is used.
						String strFont = m_FileParser.getString(m_strSLSFile, strBundleName, "FontName");
						fonts[fieldCount-1] = parseFont(strFont, true, true);
					} catch (Exception e) {
			      }
				/* colour */
					Color[] colourValues = new Color[3];
					if ( getColourParam(strBundleName, "Colour", colourValues) == true ) {
						colours[fieldCount-1] = colourValues;
					}
				   } catch (Exception e) {
					   /* datasource not set: the field is not counted */
					   if (fieldDataSources[fieldCount-1] == null) fieldCount--;
				   }
		    } else {
				/* maximum number of datasources reached */
				fieldCount = MAXNUMLINES;
				// A third field name pushes the count to 3, so it is set back to 2 and the
				// remaining names are ignored.
				break;
			}
		}
	  }

	  /**
	   * Runs on the timer thread on each tick while updates are pending.
	   */
	  final void updateCells() {
	    Cell[] cellList=null;

			synchronized (cellLock) {

				if (cellRows != null) {
					// Only row 0 is checked for emptiness, since all rows gain cells together one
					// column at a time.
					if (cellRows[0].size() > 0) {
						for (int iField = 0; iField < fieldCount; iField++) {
								Cell c = (Cell)(cellRows[iField].elementAt(0));
								if ( c != null ) {
									// A cell is dropped once its right edge has passed x=0, that
									// is, when x is below minus its width.
									if (c.getX() < -c.getWidth()) {
									  cellRows[iField].removeElementAt(0);
										remove(c);
									}
								}
						}
					}
				}

					try {
						// The last cell of row 0 decides whether a column is needed: when its
						// right edge is at or inside the component width, a new column is placed
						// flush after it. An empty row throws NoSuchElementException and gets its
						// first column at the position createCells gives it.
						Cell cLast = (Cell)(cellRows[0].lastElement());
						if (cLast != null) {
									if ((cLast.getX() + cLast.getWidth()) <= getSize().width) {
										cellList = createCells();
										if (cellList != null) {
											for (int x = 0; x < fieldCount; x++) {
												cellList[x].setX(cLast.getX() + cLast.getWidth());
												cellRows[x].addElement(cellList[x]);
											}
										}
									}
						}
					} catch (NoSuchElementException NSEE1) {
						 cellList = createCells();
								if (cellList != null) {
									for (int x = 0; x < fieldCount; x++) {
										cellRows[x].addElement(cellList[x]);
									}
								}
					}


				/* move each of the cells by the correct amount  */
				/* taking into consideration any paused status   */
				int iSpeedControl = timer.getPauseStatus();
				// Each tick shifts every cell by the timer's pause status, -2 by default, and sets
				// its stale state from highlighted.
				for (int k=0; k<fieldCount; k++)	//all rows
				{
				 for (int i = 0; i < cellRows[k].size(); i++) {
						if (cellRows[k].elementAt(i) != null) {
							Cell cTemp = (Cell)(cellRows[k].elementAt(i));
								if (cTemp != null) {
									if (highlighted) cTemp.setStale(true);
									else cTemp.setStale(false);
									cTemp.moveBy(iSpeedControl, 0);
								}
						}
					}
				}

			} // synchronized
	    // A repaint is requested while the timer holds updates as pending.
	    if (!timer.isUpToDate()) repaint();
	  }


    /**
     * Runs argument loading and requester setup off the thread that called start, then logs how
     * long it took.
     */
    private static class LoaderThread implements Runnable {
		private Ticker owner;
		private final Ticker ticker;

		/*	this is used to load the arguments and it is run
			as a separate thread  */
		LoaderThread(Ticker ticker) {
            this.owner = ticker;
            this.ticker = ticker;
        }
		@Override
		public void run () {
			long lTime1 = System.currentTimeMillis();
			ticker.getArgs("Ticker");
			ticker.loadParameters();
			ticker.showStatus("Finished loading arguments");
			long lDiff = (System.currentTimeMillis() - lTime1);
			System.out.println("[" + owner.m_strViewerCounter + "]*************\t" +
				"Time to load arguments = " + lDiff + " milliseconds.\t*********************");
		}
	}

	/***
	  *
	  * SUBCLASS INTERNALCACHE
	  *
	 */
	 static final class internalCache {
	  /**
	   * fids and values are parallel, so the value at index i belongs to the field id at index i.
	   */
	  private Vector fids;
	  private Vector values;
	  final String name;
	  private Ticker owner;
	  public internalCache(Ticker owner, String strName, int iFid, String strValue) {
	  		this.owner = owner;
	  		fids = new Vector();
	  		values = new Vector();
	      name = strName;

	      fids.addElement(new Integer( iFid ));
	      values.addElement(strValue);
		if( isLegacyMode())
			System.out.println("internalCache: Created <" + getName() + "> with value <" + strValue +
				">");
	    }

	    /**
	     * Overwrites the value of a known field id and returns true; otherwise it appends the pair
	     * and returns false.
	     */
	    final boolean update(int iFid, String strValue) {
	      int iloop=0;
	      boolean boOverWrite = false;

	      /* search for the fid, updating the value if found and returning true
	         if a new value is not found, add the fid and value and return false  */

	      for (iloop=0; iloop<fids.size(); iloop++)
	       if ( ( (Integer)(fids.elementAt(iloop))).intValue() == iFid) {
			  boOverWrite = true;
			  if( isLegacyMode())
			  System.out.println("Overwriting <" + getName() + ">\t<" + values.elementAt(iloop) + ">" +
			  	" with <" + strValue + ">");// before we overwrite

	          values.setElementAt(strValue, iloop);
	          break; // found the fid, exit
	        }

			if ( boOverWrite == false ){
				if( isLegacyMode())
				System.out.println("Adding <" + getName() + ">\t <" + strValue  + "> to Fid <" + iFid + ">");

				fids.addElement(new Integer( iFid ));
				values.addElement(strValue);
			}

	      return boOverWrite;
	    }

	    final String getName() {
	      return new String(name);
	    }

	    /**
	     * Linear search that returns null when the id was never stored.
	     */
	    final String getValue(int iFid) {
	      int iNdx = -1;
	      String strValue = null;

	      for (int i=0; i<fids.size(); i++) {
	        if ( ( (Integer)fids.elementAt(i)).intValue() == iFid )  {
	          iNdx = i;
	          break;
	        }
	      }
	      if ((iNdx >= 0) && (values.size() >= iNdx))  strValue = (String)values.elementAt(iNdx);

	      return strValue;
	    }
	  } // internalcache class

	} // ticker class
