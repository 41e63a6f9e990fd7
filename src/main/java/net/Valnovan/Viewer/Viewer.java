/*
 * Displays live field data from a server in one of two modes: as a grid with one row per record
 * (quote-list mode, m_fQuotelist), or as label and data cells at fixed positions for a single
 * record (record mode). It also forwards data, status and service events to page JavaScript
 * functions. It runs as an applet or, through main, inside a frame: init names the viewer and
 * takes its arguments, start hands it to a LoaderThread, and loadConfiguration creates the
 * FileParser, reads the sls file named by SRC and builds either the grid or the record cells. Most
 * settings resolve as built-in default, then sls file attribute, then applet parameter of the same
 * name. Quote-list column settings live in parallel Vectors indexed by column, with column 0 for
 * row labels, and quoteLock guards the pending quote list, the grid rebuild and the requesters.
 */
package net.Valnovan.Viewer;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import net.Valnovan.ClientAPI.BrowserSecurity;
import net.Valnovan.ClientAPI.SingleHttpConnection;
import net.Valnovan.Utils.Utils;
import net.Valnovan.Utils.versionInfo;

import netscape.javascript.JSObject;

/**
 * The viewer is also its own KeyListener, so F9 and F10 reach keyPressed. The m_fQuotelist flag,
 * set while the URL, Record, Ticker and QuoteList settings are read, decides whether viewerGrid or
 * the dataCells/labelCells/requesters vectors carry the display.
 */
public class Viewer extends Applet implements KeyListener {

	// member data
	protected static final boolean ERRORDEBUG = false;
	protected static final boolean LAYOUTDEBUG = false;

	/**
	 * buildMenu only adds items while its recursion level is below this value. A submenu opened at
	 * level 9 calls buildMenu with 10 and so stays empty.
	 */
	protected static final int MAX_MENU_LEVEL = 10; // maximum depth allowed for pop up menu

	// these are applet parameters and the like

	protected static final String PARAM_UnderlineLinks = "UnderlineLinks";
	/**
	 * Each of these names is looked up both as an attribute in the sls file and as an applet
	 * parameter, through getSlsParameter, getSlsBoolean or getColourParam. PARAM_strLabel and
	 * PARAM_strMenuLabel share the same text.
	 */
	protected static final String PARAM_UseLeftClickForMenu = "UseLeftClickForMenu";
	protected static final String PARAM_str3DHighlight = "3DHightlight";
	protected static final String PARAM_str3DLabels = "3DLabels";
	protected static final String PARAM_strAlterDelayDisplay = "AlterDelayDisplay";
	protected static final String PARAM_strAuthorisationID = "AuthorisationID";
	protected static final String PARAM_strBaseSource = "BaseSource";
	protected static final String PARAM_strCellWidth = "CellWidth";
	protected static final String PARAM_strChatApplet = "ChatApplet";
	protected static final String PARAM_strColour = "Colour";
	protected static final String PARAM_strConnectingMessage = "ConnectingMessage";
	protected static final String PARAM_strConnectingMessageDataBundle = "ConnectingMessageDataBundle";
	protected static final String PARAM_strDataBundle = "DataBundle";
	protected static final String PARAM_strDataFormat = "DataFormat";
	protected static final String PARAM_strDataPosition = "DataPosition";
	protected static final String PARAM_strDataRightAligned = "DataRightAlign";
	protected static final String PARAM_strDataSource = "DataSource";
	protected static final String PARAM_strDefaultColour = "DefaultColour";
	protected static final String PARAM_strDownColour = "DownColour";
	protected static final String PARAM_strFeeder = "Feeder";
	protected static final String PARAM_strFields = "Fields";
	protected static final String PARAM_strFontName = "FontName";
	protected static final String PARAM_strHeaderLabels = "HeaderLabels";
	protected static final String PARAM_strLabel = "Label";
	protected static final String PARAM_strLabelBundle = "LabelBundle";
	protected static final String PARAM_strLabelPosition = "LabelPosition";
	protected static final String PARAM_strLabelRightAligned = "LabelRightAlign";
	protected static final String PARAM_strMenuLabel = "Label";
	protected static final String PARAM_strMenuList = "MenuList";
	protected static final String PARAM_strNoMerge = "NoMerge";
	protected static final String PARAM_strNormalColour = "NormalColour";
	protected static final String PARAM_strOnData = "OnData";
	protected static final String PARAM_strOnInit = "OnInit";
	protected static final String PARAM_strOnLoad = "OnLoad";
	protected static final String PARAM_strOnService = "OnService";
	protected static final String PARAM_strOnStatus = "OnStatus";
	protected static final String PARAM_strPort = "Port";
	protected static final String PARAM_strQuoteList = "QuoteList";
	protected static final String PARAM_strRecord = "Record";
	protected static final String PARAM_strRowLabels = "RowLabels";
	/**
	 * The applet parameter that names the sls file; getArgs reads it when no command-line
	 * arguments were given.
	 */
	protected static final String PARAM_strSLSFile = "SRC";
	protected static final String PARAM_strServer = "Server";
	protected static final String PARAM_strShowContributionBar = "ShowContributionBar";
	protected static final String PARAM_strShowRequestBar = "ShowRequestBar";
	protected static final String PARAM_strSnap = "Snap";
	protected static final String PARAM_strStaleColour = "StaleColour";
	protected static final String PARAM_strTicker = "Ticker";
	protected static final String PARAM_strURL = "URL";
	protected static final String PARAM_strUniqueName = "UniqueName";
	protected static final String PARAM_strUpColour = "UpColour";

	protected static final String SLINGSHOT = "Slingshot";

	/**
	 * Set only by main before the viewer is built. While it is true, internalGetParameter returns
	 * null, JavaScript callbacks, links and the browser status bar are skipped, and images load
	 * through Toolkit instead of the code base.
	 */
	protected static boolean StandAloneApplication;

	/**
	 * Counts init calls across all viewers in the VM; the count gives each viewer its name, e.g.
	 * the second one becomes "Viewer2".
	 */
	protected static int numberOfViewers;

	/**
	 * Command-line arguments handed from main to the next init. init takes them and sets this back
	 * to null, so a later viewer falls back to its own SRC parameter.
	 */
	protected static String[] staticArguments = null;

	protected static ViewerFrame frame = null;      // only used when running a viewer from the
	// command line

	public static boolean m_fNetscape;
	/**
	 * Stays 0 unless the vendor check in the static block sets it to 2; the value is passed to
	 * every Requester and grid row.
	 */
	public static int m_iBrowser;
	protected static boolean m_fIExplorer;

	protected String[] Arguments; // parameters passed to the applet

	/**
	 * 1 when the DataEncoding setting is exactly "UTF-8", otherwise 0; passed to each CellGrid and
	 * Requester.
	 */
	protected int _encoding;

	protected FileParser m_FileParser;

	/**
	 * Cached page window. OnData fetches it lazily and drops it after any failure, so the next
	 * callback tries to fetch it again.
	 */
	protected JSObject m_JScriptWin; // for JavaScript Communication

	/**
	 * One URL per entry of the URL setting, in the order written there; null while URL is unset,
	 * and a slot stays null if its text could not form a URL.
	 */
	protected URL[] m_lstURLs;
	protected String m_strAuthorisationID;
	protected String m_strOnData;
	protected String m_strOnInit;
	protected String m_strOnLoad;
	protected String m_strOnService;
	protected String m_strOnStatus;
	/**
	 * Filled at the end of RetrieveURL by splitting m_strServer on spaces and commas.
	 */
	protected Vector m_strServers;
	protected String m_strViewerCounter;

	// these are used when we take quotelist or ticker, and use
	// it as a multicolumn spreadsheet.
	protected CellGrid viewerGrid;                 // grid created and managed (add/remove) rows by viewer layer

	/**
	 * Holds the timer of the most recently scheduled task, either the quote-list rebuild or the
	 * deferred requester release.
	 */
	private SlsTaskTimer taskTimer;

	/**
	 * These tick and highlight colour triples stay null until the header section sets them.
	 * buildRows applies a triple to a data cell only when at least one of its three colours is
	 * non-null.
	 */
	private Color upTickForeground;
	private Color upTickBackground;
	private Color upTickBorder;
	private Color downTickForeground;
	private Color downTickBackground;
	private Color downTickBorder;
	private Color noTickForeground;
	private Color noTickBackground;
	private Color noTickBorder;
	private Color mergedHighlightForeground;
	private Color mergedHighlightBackground;
	private Color mergedHighlightBorder;
	private Color upHighlightForeground;
	private Color upHighlightBackground;
	private Color upHighlightBorder;
	private Color downHighlightForeground;
	private Color downHighlightBackground;
	private Color downHighlightBorder;

	/**
	 * Three tick images, in the order of imageNames; created by loadImages and handed to the grid
	 * with imageColumn or added to record cells whose bundle sets Images.
	 */
	private Image[] tickImages;

	private PopupMenu popupMenu;

	/**
	 * Highlight timer over the current grid or over the current record's data cells; it is deleted
	 * before being replaced, and on stop.
	 */
	HighlightTimer highlightTimer;

	// these are used if we are NOT spreadsheet representation related
	Vector dataCells;                          // used if we DON'T have a spreadsheet representation
	Vector labelCells;                          // used if we DON'T have a spreadsheet representation
	Vector requesters;                        // used if we DON'T have a spreadsheet representation
	/**
	 * Requesters moved aside by clearQuoteVectors(true) so that a new record can start before the
	 * old ones are released; releaseDeferredRequesters empties it later under quoteLock.
	 */
	Vector deferredRequesters;                // used if we DON'T have a spreadsheet representation

	/**
	 * In quote-list mode, the DataSource text of each column label in order, so column c
	 * corresponds to entry c-1 as long as each label has a DataSource. In record mode, one entry
	 * per data cell in the same order as dataCells.
	 */
	private Vector dataSources;

	// these are used if we ARE a spreadsheet presentation
	private Vector columnWidths;
	private Vector rightAlignedColumns;
	private Vector headerRightAligned;
	private Vector columnColors;
	private Vector columnUpColors;
	private Vector columnDownColors;
	private Vector columnFonts;
	private Vector columnHeaders;
	private Vector columnHeaderFonts;
	private Vector columnHeaderColours;
	private Vector urlLinks;
	private Vector jsCallParams;
	private Vector columnVisibility;
	private Vector urlTargetWindows;
	private Vector baseSources;
	private Vector noTickColumnColors;
	private Vector upTickColumnColors;
	private Vector downTickColumnColors;

	private String menuList; // comma separated list of menu item names

	/**
	 * Header row plus one row per quote-list entry that is not "ignore"; recomputed by
	 * setQuoteList.
	 */
	private int quoteRowCount;
	private int quoteColumnCount;

	/**
	 * Only created when the Service setting contains a comma; the order of names here selects the
	 * token used from each comma-separated DataSource in getServiceColumns.
	 */
	private Vector serviceNames;

	/**
	 * The list the next setQuoteList() builds its rows from; written under quoteLock by
	 * setQuoteList(String) and loadConfiguration.
	 */
	private String pendingQuoteList;

	public versionInfo _versionInfo = new versionInfo("Slingshot Viewer Applet");

	/**
	 * While true, paint and RePaintIfNeeded draw only the connecting message. finishLoading clears
	 * it, and startLoading sets it again unless Snap is on.
	 */
	protected boolean currentlyLoadingApplet = true;
	/**
	 * While a grid is rebuilt, paint skips all cells and both resetBackground and
	 * requestFullRepaint return without repainting.
	 */
	protected boolean currentlySettingQuoteList = false;
	/**
	 * Only grows, so the message box stays wide enough for the longest message drawn so far and a
	 * shorter message fully covers a longer earlier one.
	 */
	protected int longestConnectingMessageInPixels = 40;
	protected boolean resetBackground = true;
	protected boolean repaintFullScreen = false;
	protected boolean m_fObjectMessageStatusBar = false;
	public boolean m_fUseLeftClickForMenu = false;
	public boolean m_fUnderlineLinks = true;

	private String[] imageNames = {"same2-15.gif", "up2-15.gif", "down2-15.gif"};
	private boolean imagesLoaded = false;
	private boolean imagesLoading = false;

	/**
	 * Raised to the largest data font size found in any column. Rows are added with height
	 * dataFontSize + 2, so fonts of 10 and 16 give rows 18 high.
	 */
	private int dataFontSize = 13;
	private int labelFontSize = 13;
	/**
	 * Column whose data bundle sets Images; -1 means no column shows tick images.
	 */
	private int imageColumn = -1;
	private boolean labelRightAligned = false;

	// from our applet parameters etc
	protected String m_strSLSFile = "";
	protected String m_strServer = "";
	protected String m_strPort = String.valueOf(8000);
	protected String m_strService = "";
	protected String m_strRecord = "";
	protected String m_strFidList = "";
	protected String m_strQuoteList = "";
	protected String m_strURL = "";
	protected boolean m_fSnap = false;

	private boolean multipleServices = false;

	protected String m_strConnectingMessage = "Connecting to Slingshot Server...";
	protected String m_strTempConnectingMessage = m_strConnectingMessage;
	/**
	 * Default highlight period, replaced by HighlightTimeout and passed to the grid's refresh
	 * interval and to each record cell's highlight delay.
	 */
	protected int m_iHighlightTime = 3000;
	private boolean threeDHighlight = false;
	protected String m_strFields = "";
	protected String m_strRowLabels = "";
	protected boolean m_fQuotelist = false;

	private boolean showRowLabels = true;
	private boolean showHeaderLabels = true;
	private boolean threeDLabels = true;

	protected Font DefaultFont = new Font("Courier", Font.PLAIN, 11);

	/**
	 * This one array object is placed into every default colour slot of the per-column vectors.
	 * parseSLSHeaderParameters fills its three entries with the normal foreground, background and
	 * border.
	 */
	private Color defaultColours[] = new Color[3];

	protected Color m_clrFGStale = Color.red;
	protected Color m_clrBGStale = Color.black;
	protected Color m_clrBorderStale = Color.black;

	private Color highlightForeground = Color.black;
	private Color highlightBackground = Color.green;
	private Color highlightBorder = Color.black;

	protected Color m_clrFGNormal = Color.green;
	protected Color m_clrBGNormal = Color.black;
	protected Color m_clrBorderNormal = Color.black;

	private Color hyperLinkForeground = Color.blue;
	private Color hyperLinkBackground = Color.black;
	private Color hyperLinkBorder = Color.black;

	// colours and font of the connecting message
	private Color connectingForeground = Color.red;
	private Color connectingBackground = Color.black;
	private Font connectingFont = DefaultFont;

	/**
	 * Up to ten entries each, filled by getColourParam from the Alternating... settings and handed
	 * to the grid.
	 */
	private Color[] alternatingBackgrounds = new Color[10];
	private Color[] alternatingBorders = new Color[10];
	private Color[] alternatingTexts = new Color[10];

	private boolean monitor = true;
	private boolean debugEnabled = false;
	private boolean apiDebugEnabled = false;
	private boolean loggingDisabled = false;

	protected boolean m_fNoMerge = false;
	protected boolean m_fVerticalBorder = true;

	private boolean alterDelayDisplay = false;

	// record mode only: the bar that requests records and contributes through the requester
	private boolean showRequestBar = false;
	private boolean showContributionBar = false;
	private boolean chatApplet = false;
	private RequestBar requestBar;

	/**
	 * Guards pendingQuoteList, the grid rebuild in setQuoteList, and the requester and
	 * deferred-requester vectors.
	 */
	private Object quoteLock = new Object();

	static {
		// so we can apply certain things if on these browsers
		String vendor = System.getProperty("java.vendor");
		// The java.vendor prefix picks the browser flags once per class load. Any other vendor
		// leaves every flag false and m_iBrowser at 0.
		if (vendor.startsWith("Netscape")) {
			m_fNetscape = true;
			m_iBrowser = 2;
		}
		else if (vendor.startsWith("Microsoft")) {
			m_fIExplorer = true;
		}
		System.out.println("Browser Vendor = " + vendor);
	}

	// returns the record name given in the record parameter
	// i.e.
	// record==datafeed/EXAMPLE100
	// will return "EXAMPLE100"
	private String getRecordName(String record) {
		// Splits at the first '/', or the first '\\' if there is no slash. Only a separator after
		// position 0 counts, so "datafeed/EXAMPLE100" gives "EXAMPLE100" while "EXAMPLE100" and
		// "/EXAMPLE100" come back unchanged.
		String rName = record.trim();
		int p = rName.indexOf('/');
		if (p == -1)
			p = rName.indexOf('\\');
		if (p > 0)
			rName = rName.substring(p + 1, rName.length());
		return rName;
	}

	// returns the service name given in the record parameter
	// i.e.
	// record==datafeed/EXAMPLE100
	// will return "datafeed"
	private String getServiceName(String record) {
		// Uses the same separator search as getRecordName, so both halves of one source name are
		// split at the same point.
		String sName = record.trim();
		int p = sName.indexOf('/');
		if (p == -1)
			p = sName.indexOf('\\');
		// Without a service prefix, the name falls back to the first configured service when
		// several were listed (Service "A, B" gives "A"), otherwise to the whole Service setting.
		if (p > 0)
			sName = sName.substring(0, p);
		else
			sName = multipleServices ? (String) serviceNames.elementAt(0) : m_strService;
		return sName;
	}

	/**
	 * Standalone entry point. The flag and the arguments must be set before init runs, because
	 * init and everything it triggers read them.
	 */
	public static void main(String[] args) {

		StandAloneApplication = true;

		staticArguments = args;

		Viewer app = new Viewer();

		frame = new ViewerFrame("Slingshot 2 Client Viewer", app);

		// Showing the frame creates its native peer, and only then do the insets used for sizing
		// hold real values; the frame is hidden again while the viewer is added.
		frame.show();
		frame.setVisible(false);

		// The insets are added so that the client area, not the whole frame, is 276 by 156.
		frame.setSize(frame.getInsets().left + frame.getInsets().right + 276,
				frame.getInsets().top + frame.getInsets().bottom + 156);

		frame.add("Center", app);
		app.init();
		app.start();

		frame.show();
	}

	/**
	 * Rebuilds the grid from pendingQuoteList under quoteLock. It is refused in record mode, and
	 * it builds the new grid before removing the old one so that the old rows can be released
	 * afterwards.
	 */
	private void setQuoteList() {
		synchronized (quoteLock) {
			String qlist = pendingQuoteList;
			if (!m_fQuotelist) {
				System.out.println("You are not allowed to setQuotelist while requesting Quote/Record.");
			}
			else {
				// Set before any work, so that paint and repaint requests stay idle while the grid
				// is only partly built.
				currentlySettingQuoteList = true;
				try {
					m_strQuoteList = qlist;
					// create a new CellGrid; the existing one is only
					// cleared up once the new one has been built

					CellGrid oldViewerGrid = viewerGrid;
					// The old timer is kept here and deleted only after the new one exists, so the
					// old grid's timer is never left running alone over removed rows.
					HighlightTimer oldHlTimer = highlightTimer;

					if (debugEnabled)
						System.out.println("setQuoteList: " + qlist + "\n");

					// The column count comes from buildQuoteListColumns, which must have run
					// before the first rebuild.
					viewerGrid = new CellGrid(quoteColumnCount, this, apiDebugEnabled, monitor, _encoding);

					setBackground(m_clrBGNormal);

					// viewer will only have a single component (the CellGrid)
					setLayout(new BorderLayout());

					// applyGridSettings does nothing while viewerGrid is null, so it has to follow
					// the assignment above.
					applyGridSettings();

					// need a ref to ourselves to be able to stop/shutdown.
					viewerGrid.setParent(this);

					add(viewerGrid, BorderLayout.CENTER);

					// entries named "ignore" are skipped
					StringTokenizer t = new StringTokenizer(m_strQuoteList, ",", false);
					// Sized to all tokens, including any "ignore" ones, so for "A,ignore,B" the
					// array is [A, B, null] and only the first two slots are filled.
					String[] rows = new String[t.countTokens()];
					// need a row for the header
					quoteRowCount = 1;

					String name = null;

					int i = 0;
					// Entries named "ignore" (in any case) are skipped and take no row.
					// "A,ignore,B" leaves quoteRowCount at 3: the header plus A and B.
					while (t.hasMoreTokens()) {
						name = t.nextToken();
						if (!name.equalsIgnoreCase("ignore")) {
							quoteRowCount++;
							rows[i] = name;
							i++;
						}
					}
					// now make entries
					for (i = 0; i < quoteRowCount; i++) {
						// Each row is built in its own try, so one row that fails is reported and
						// the remaining rows are still added. Row i uses rows[i-1] because row 0
						// is the header.
						try {
							if (i == 0) {
								viewerGrid.addHeaderRow(-1);
							}
							else {
								// the 1 below is for the header row
								String serviceToUse = getServiceName(rows[i - 1]);
								viewerGrid.addRow(dataFontSize + 2, m_lstURLs, serviceToUse, getRecordName(rows[i - 1]), getServiceColumns(serviceToUse), this, m_fNoMerge, m_strAuthorisationID, m_iBrowser);
							}
						}
						catch(Exception ee) {
							System.out.println("setQuoteList: " + ee.toString());
							ee.printStackTrace();
						}
					}

					// Create timer for highlight for request(quote)
					highlightTimer = new HighlightTimer(viewerGrid);

					// clear up existing entries
					releaseAll(oldViewerGrid);
					// After releaseAll, the old grid's rows are deleted; the grid is then emptied
					// and taken out of the viewer.
					if (oldViewerGrid != null) {
						oldViewerGrid.removeAll();
						remove(oldViewerGrid);

						// If a grid has a popupMenu set the grid with one of its
						// parents (the parent will be this viewer) then the
						// grid will unset the popupmenu when it does a remove(),
						// so we have to do another remove here.
						oldViewerGrid.removePopupMenu();
					}

					// The old highlight timer is deleted only after the new grid and its timer
					// exist.
					if (oldHlTimer != null) {
						oldHlTimer.delete();
					}
				}
				finally {
					// The flag must be cleared before resetBackground, which returns early while
					// it is set; the finally block ensures that the repaint happens even after an
					// exception.
					currentlySettingQuoteList = false;
					resetBackground();
				}
			}
		}
	}

	static boolean isLegacyMode() {
		return false;
	}

	// retrieves an attribute from the sls file; an applet parameter
	// of the same name overrides it
	private String getSlsParameter(String sls, String sect, String attr, String default_) {
		// Precedence runs default, then sls attribute, then applet parameter. A parser exception
		// counts as a missing attribute, and any non-null parameter value wins over the file.
		String ret = default_;

		String local = null;

		try {
			local = m_FileParser.getString(sls, sect, attr);
		}
		catch(Exception e) {
		}
		if (local != null)
			ret = local;

		local = null;
		try {
			local = internalGetParameter(attr);
		}
		catch(Exception ex) {
			local = null;
		}
		if (local != null)
			ret = local;

		return ret;
	}

	/**
	 * Returns null for a null or empty name. In a browser the name is appended to the code base
	 * text, and a name that forms a malformed URL also gives null.
	 */
	private Image loadImage(String imageFile) {
		Image i = null;
		if (imageFile == null || imageFile.length() < 1)
			return i;
		// Standalone runs read the file relative to the working directory through the default
		// Toolkit.
		if (!StandAloneApplication)
			try {
				i = getImage(new URL(getCodeBase() + imageFile));
			}
			catch(MalformedURLException mue) {
			}
		else
			i = Toolkit.getDefaultToolkit().getImage(imageFile);

		return i;
	}

	/**
	 * Stores the message that DisplayLoadingMessage draws, sends it to the status bar and asks for
	 * a repaint.
	 */
	private final void setTempConnectingMessage(String message) {
		m_strTempConnectingMessage = message;
		showStatus(message);
		repaint();
	}

	// returns the field ids of the data sources; a data source may hold
	// a comma separated list with one id per service
	private int[] getServiceColumns(String service) {
		// Returns one field id per DataSource. It first tries to parse each entry as a single
		// number, and it only falls back to per-service lists when an entry is not a plain number.
		int[] ret = new int[dataSources.size()];
		try {
			for (int i = 0; i < dataSources.size(); i++) {
				ret[i] = Integer.parseInt((String) dataSources.elementAt(i));
			}
		}
		catch(NumberFormatException nfe) {
			// Fallback for entries such as "22,25": the position of the service in serviceNames
			// selects the token to use from each list. If the service is not listed, the ids
			// parsed before the failure stay and the remaining entries are 0.
			int serviceIndex = -1;
			for (int i = 0; i < serviceNames.size(); i++) {
				if (((String) serviceNames.elementAt(i)).equalsIgnoreCase(service)) {
					serviceIndex = i;
					break;
				}
			}
			if (serviceIndex != -1) {
				for (int i = 0; i < dataSources.size(); i++) {
					StringTokenizer tok = new StringTokenizer((String) dataSources.elementAt(i), ",");
					int j = 0;
					// The loop parses tokens up to and including the selected position, so the
					// last one read wins. With services [A, B] and "22,25", service B reads 22 and
					// then 25 and keeps 25; a list shorter than the position keeps its last token.
					while (j < serviceIndex + 1 && tok.hasMoreTokens()) {
						ret[i] = Integer.parseInt(tok.nextToken());
						j++;
					}
				}
			}
		}
		return ret;
	}

	private void parseServices() {
		m_strService = m_strService.trim();
		int index = m_strService.indexOf(',');
		// The service list is split only when the setting contains a comma. m_strService itself
		// keeps the whole text, so getServiceName falls back to serviceNames instead.
		if (index != -1) {
			multipleServices = true;
			StringTokenizer tok = new StringTokenizer(m_strService, ", ");
			serviceNames = new Vector();
			while (tok.hasMoreTokens()) {
				serviceNames.addElement(tok.nextToken());
			}
		}
	}

	private void createPopupMenu() {

		// With an empty MenuList no menu is created here, and popupMenu stays null until
		// addMenuItem or addSubMenu creates one.
		if (menuList.length() > 0) {
			popupMenu = new PopupMenu();
			buildMenu(menuList, popupMenu, 0);
			add(popupMenu);
		}
	}

	private void buildQuoteListColumns(StringTokenizer t) {
		// column widths are taken from the differences between label positions
		quoteColumnCount = t.countTokens() + 1;

		// quoteColumnCount is one more than the number of labels, because column 0 holds the row
		// labels; it must be set before InitQuotelistVectors, which fills that many default
		// entries.
		InitQuotelistVectors();

		quoteRowCount = 0;

		String label = null;
		String labelPos = null;
		// c starts at 1 because column 0 is reserved for row labels.
		int c = 1;

		int previousPos = 0;
		Font labelFont = null;

		// A hidden row-label column gets width 0, so it takes no space in the grid.
		if (showRowLabels == false) {
			columnWidths.setElementAt(new Integer(0), 0);
		}

		while (t.hasMoreTokens()) {
			label = t.nextToken();
			// An empty label token stops the column list, and all later labels are ignored.
			if (label == null || label.length() < 1)
				break;
			try {
				// The width comes from the distance to the previous label's x position. Positions
				// 100, 180 and 300 give widths 100, 80 and 120. A CellWidth in the label bundle,
				// read further down, replaces this value.
				labelPos = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabelPosition);
				StringTokenizer st = new StringTokenizer(labelPos, " ", false);
				if (st.hasMoreTokens()) {
					String xPos = st.nextToken();
					int ipos = Integer.parseInt(xPos);
					int dif = ipos - previousPos;
					columnWidths.setElementAt(new Integer(dif), c);
					previousPos = ipos;
				}
			}
			catch(Exception e) {
			}
			// Each attribute has its own try, so a missing or malformed attribute leaves that
			// column's default and the other attributes are still read.
			try {
				String ch = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabelRightAligned);
				labelRightAligned = m_FileParser.toBoolean(ch);
				headerRightAligned.setElementAt(new Boolean(labelRightAligned), c);
			}
			catch(Exception ie) {
			}

			try {
				String vis = m_FileParser.getString(m_strSLSFile, label, "Visible");
				columnVisibility.setElementAt(vis, c);
			}
			catch(Exception ie) {
			}

			// Links and JavaScript calls are read only in a browser, since standalone runs have no
			// page to open or call.
			if (!StandAloneApplication) {

				try {
					String link = m_FileParser.getString(m_strSLSFile, label, "LinkToURL");
					urlLinks.setElementAt(link, c);

					// A missing target window still stores the link, with a null target.
					String target = null;
					try {
						target = m_FileParser.getString(m_strSLSFile, label, "URLTargetWindow");
					}
					catch(Exception e) {
					}
					urlTargetWindows.setElementAt(target, c);
				}
				catch(Exception e) {
				} // no url link for this column
				try {
					// A JSCallParams is stored only when JSCall exists. Hover then defaults to
					// false and the hover wait to 0 when those attributes are missing or
					// unreadable.
					JSCallParams jsParams = new JSCallParams();
					jsParams._strJSCall = m_FileParser.getString(m_strSLSFile, label, "JSCall");
					jsCallParams.setElementAt(jsParams, c);

					try {
						String b = m_FileParser.getString(m_strSLSFile, label, "JSCallHover");
						jsParams._hover = m_FileParser.toBoolean(b);
					}
					catch(Exception e) {
						jsParams._hover = false;
					}

					try {
						jsParams._wait = m_FileParser.getInt(m_strSLSFile, label, "JSCallHoverWait");
					}
					catch(Exception e) {
						jsParams._wait = 0;
					}
				}
				catch(Exception e) {
				}
			}

			try {
				String header = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabel);
				columnHeaders.setElementAt(header, c);
			}
			catch(Exception e) { }

			// the label bundle settings are skipped if there is no label bundle
			try {
				String labelBundle = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabelBundle);

				try {
					labelFont = parseFont(m_FileParser.getString(m_strSLSFile, labelBundle, PARAM_strFontName), false, true);
					// labelFontSize grows only while header labels are shown, so hidden headers
					// cannot raise it.
					if (showHeaderLabels && labelFont.getSize() > labelFontSize)
						labelFontSize = labelFont.getSize();
					columnHeaderFonts.setElementAt(labelFont, c);
				}
				catch(Exception e) {
				}

				try {
					Color values[] = new Color[3];
					// The colours are stored only when getColourParam found at least one valid
					// form; otherwise the column keeps defaultColours.
					if (getColourParam(labelBundle, PARAM_strColour, values)) {
						columnHeaderColours.setElementAt(values, c);
					}
				}
				catch(Exception e) {
				}

				try {
					String cb = m_FileParser.getString(m_strSLSFile, labelBundle, PARAM_strCellWidth);
					StringTokenizer stz = new StringTokenizer(cb, " ,", false);
					if (stz.hasMoreTokens()) {
						Integer cj = new Integer(stz.nextToken());
						columnWidths.setElementAt(cj, c);
					}
				}
				catch(Exception e) {
				}
			}
			catch(Exception e) {
			}

			try {
				String baseSource = m_FileParser.getString(m_strSLSFile, label, PARAM_strBaseSource);
				baseSources.setElementAt(baseSource, c);

			}
			catch(Exception e) {
			}
			// A label without a DataSource adds no entry here, and none of its data bundle
			// settings are read.
			try {
				String ds = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataSource);
				dataSources.addElement(ds);

				try {
					String dataBundle = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataBundle);

					try {
						Font f = parseFont(m_FileParser.getString(m_strSLSFile, dataBundle, PARAM_strFontName), false, true);
						if (f.getSize() > dataFontSize)
							dataFontSize = f.getSize();
						columnFonts.setElementAt(f, c);
					}
					catch(Exception e) {
					}

					try {
						Color values[] = new Color[3];
						if (getColourParam(dataBundle, PARAM_strColour, values))
							columnColors.setElementAt(values, c);
					}
					catch(Exception e) {
					}

					try {
						Color values[] = new Color[3];
						if (getColourParam(dataBundle, PARAM_strUpColour, values))
							columnUpColors.setElementAt(values, c);

					}
					catch(Exception e) {
					}

					try {
						Color values[] = new Color[3];
						if (getColourParam(dataBundle, PARAM_strDownColour, values))
							columnDownColors.setElementAt(values, c);

					}
					catch(Exception e) {
					}

					try {
						Color values[] = new Color[3];
						if (getColourParam(dataBundle, "NoTickColour", values))
							noTickColumnColors.setElementAt(values, c);

					}
					catch(Exception e) {
					}
					try {
						Color values[] = new Color[3];
						if (getColourParam(dataBundle, "UpTickColour", values))
							upTickColumnColors.setElementAt(values, c);

					}
					catch(Exception e) {
					}

					try {
						Color values[] = new Color[3];
						if (getColourParam(dataBundle, "DownTickColour", values))
							downTickColumnColors.setElementAt(values, c);
					}
					catch(Exception e) {
					}

					try {
						String ch = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataRightAligned);
						rightAlignedColumns.setElementAt(new Boolean(m_FileParser.toBoolean(ch)), c);
					}
					catch(Exception ie) {
					}

					// Tick images are only offered to a column when loadImages has started or
					// finished loading them; the last column whose bundle sets Images wins.
					if (imagesLoaded || imagesLoading) {
						try {
							String b = m_FileParser.getString(m_strSLSFile, dataBundle, "Images");
							if (m_FileParser.toBoolean(b)) {
								imageColumn = c;
							}
						}
						catch(Exception e) { }
					}
				}
				catch(Exception et) {
					et.printStackTrace();
				}
			}
			catch(Exception e) {
			}

			c++;
		}
	}

	// takes "mode://host:port/service/record/fids" and sets server, port,
	// service, record and field list from it
	private final void parseServerUrl(String surl) {

		StringTokenizer st = new StringTokenizer(surl, "/", false);
		String mode = null; // http:// or https://
		if (st.hasMoreTokens()) {
			mode = st.nextToken();
		}
		if(mode != null && mode.length() > 0 ) {
			int index = mode.indexOf(":");
			if( index != -1) {
				if ( mode.charAt(index-1)=='s' || mode.charAt(index-1)=='S') {
					 mode = new String("https://");
				}
				else if ( mode.charAt(index-1)=='p' || mode.charAt(index-1)=='P') {
					mode = new String("http://");
				}
			}
			else {
				mode = new String("http://");
			}
		}
		// No first token at all still leaves an http scheme.
		if (mode == null || mode.length()==0) {
			mode = new String("http://");
		}

		if(st.hasMoreTokens()) {
			m_strServer = mode + st.nextToken();
			// tokens are the scheme, the host and then the port
			StringTokenizer tempt = new StringTokenizer(m_strServer, ":", false);
			if (tempt.hasMoreTokens()) {
				tempt.nextToken();
			}
			if (tempt.hasMoreTokens()) {
				tempt.nextToken();
			}
			if (tempt.hasMoreTokens()) {
				m_strPort = tempt.nextToken();
			}
		}
		if ( st.hasMoreTokens()) {
			m_strService = st.nextToken();
		}
		if ( st.hasMoreTokens()) {
			m_strRecord = st.nextToken();
			// A record part holding a comma, such as "A,B", switches the viewer to quote-list mode
			// with that text as the list.
			if(m_strRecord.indexOf(",") != -1) {
				// we assume RECORD is multiple
				m_strQuoteList = m_strRecord;
				m_fQuotelist = true;
			}
		}
		if ( st.hasMoreTokens()) {
			m_strFidList = st.nextToken();
		}
	}

	private int findDataSourceIndex(String dataSource) {
		// Returns the position plus one, because grid column 0 holds row labels. With sources
		// ["22", "25"], "25" gives column 2; an unknown source gives -1.
		for (int i = 0, length = dataSources.size(); i < length; i++) {
			if (dataSource.equals(dataSources.elementAt(i)))
				return i + 1;
		}
		return -1;
	}

	private void applyGridSettings() {

		// Passes every current setting to the grid, including the per-column vectors themselves;
		// it returns without effect while no grid exists.
		if (viewerGrid != null) {
			viewerGrid.setShowHeaderLabels(showHeaderLabels);
			viewerGrid.setShowRowLabels(showRowLabels);
			viewerGrid.set3DLabels(threeDLabels);
			viewerGrid.set3DHighlight(threeDHighlight);
			viewerGrid.setRefreshInterval(m_iHighlightTime);
			viewerGrid.setFont(DefaultFont);
			viewerGrid.setColor(m_clrBGNormal, m_clrFGNormal, m_clrBorderNormal);
			viewerGrid.setHighlightColor(highlightBackground, highlightForeground, highlightBorder);
			viewerGrid.setHyperLinkColor(hyperLinkForeground);
			viewerGrid.setStaleColor(m_clrBGStale, m_clrFGStale, m_clrBorderStale);
			viewerGrid.setImageColumn(imageColumn, tickImages);
			viewerGrid.setUpHighlightColor(upHighlightBackground, upHighlightForeground, upHighlightBorder);
			viewerGrid.setDownHighlightColor(downHighlightBackground, downHighlightForeground, downHighlightBorder);
			viewerGrid.setMergedHighlightColor(mergedHighlightBackground, mergedHighlightForeground, mergedHighlightBorder);
			viewerGrid.setUpTickColor(upTickBackground, upTickForeground, upTickBorder);
			viewerGrid.setDownTickColor(downTickBackground, downTickForeground, downTickBorder);
			viewerGrid.setNoTickColor(noTickBackground, noTickForeground, noTickBorder);
			viewerGrid.setAlternatingBGColors(alternatingBackgrounds);
			viewerGrid.setAlternatingTextColors(alternatingTexts);
			viewerGrid.setAlternatingBorderColors(alternatingBorders);
			viewerGrid.setURLLinks(urlLinks, urlTargetWindows);
			viewerGrid.setJScalls(jsCallParams);
			viewerGrid.setBaseSources(baseSources);
			viewerGrid.setPopupMenu(popupMenu);
			viewerGrid.setColumnHeaders(columnHeaders);
			viewerGrid.setColumnHeaderFonts(columnHeaderFonts);
			viewerGrid.setColumnHeaderColours(columnHeaderColours);
			viewerGrid.setColumnColors(columnColors);
			viewerGrid.setColumnUpColors(columnUpColors);
			viewerGrid.setColumnDownColors(columnDownColors);
			viewerGrid.setColumnNoTickColors(noTickColumnColors);
			viewerGrid.setColumnUpTickColors(upTickColumnColors);
			viewerGrid.setColumnDownTickColors(downTickColumnColors);
			viewerGrid.setColumnWidths(columnWidths);
			viewerGrid.setRightAligned(rightAlignedColumns);
			viewerGrid.setHeaderRightAligned(headerRightAligned);
			viewerGrid.setColumnFonts(columnFonts);
			viewerGrid.setColumnVisible(columnVisibility);
			viewerGrid.setColumnNames(dataSources);
			viewerGrid.setVerticalBorder(m_fVerticalBorder);
			viewerGrid.setAlterDelayDisplay(alterDelayDisplay);
		}
	}

	/**
	 * An unreadable sls value leaves def. A non-empty applet parameter is converted next, and if
	 * that conversion throws, the sls or default value remains.
	 */
	private boolean getSlsBoolean(String sls, String sect, String attr, boolean def) {
		boolean default_ = def;
		try {
			String local = m_FileParser.getString(sls, sect, attr);
			default_ = m_FileParser.toBoolean(local);
		}
		catch(Exception e) {
		}
		// An empty parameter string is ignored here, unlike in getSlsParameter, so a blank applet
		// parameter never replaces the file's value.
		String ret = internalGetParameter(attr);
		if (ret != null && ret.length() > 0) {
			try {
				default_ = m_FileParser.toBoolean(ret);
			}
			catch(Exception e1) {
			}
		}
		return default_;
	}

	/**
	 * The applet parameter replaces the sls font only after the sls lookup and parse have
	 * succeeded. Any exception in either step returns def.
	 */
	private Font getSlsFont(String sls, String sect, String attr, Font def) {
		Font ret = def;
		try {
			Font local = parseFont(m_FileParser.getString(sls, sect, attr), true, true);
			String atr = internalGetParameter(attr);
			if (atr != null && atr.length() > 0) {
				local = parseFont(atr, true, true);
			}
			return local;
		}
		catch(Exception e) {
		}
		return ret;
	}

	static boolean isDebugEnabled(Viewer viewer) {
		return viewer.debugEnabled;
	}

	/**
	 * The box is anchored at (10, 10); the x and y arguments do not move it. With a connecting
	 * font of size 12, the box is 16 high and the text baseline sits at 22.
	 */
	protected void DisplayLoadingMessage(Graphics g, int x, int y) {
		int mh = 16;
		// Without a connecting font, the text uses a 16-point bold serif font and mh keeps its
		// initial 16.
		if (connectingFont == null) {
			//have no size, so use a big serif font
			g.setFont(new Font("Serif", Font.BOLD, 16));
		}
		else {
			//use the font assigned on sls file
			g.setFont(connectingFont);
			mh = connectingFont.getSize();
		}
		// The width is measured with the font just set, so it matches what drawString will draw.
		int newLongestConnectingMessageInPixels = g.getFontMetrics().stringWidth(m_strTempConnectingMessage);
		// if new longest then use this
		if (newLongestConnectingMessageInPixels > longestConnectingMessageInPixels) {
			longestConnectingMessageInPixels = newLongestConnectingMessageInPixels;
		}
		g.setColor(connectingBackground);
		g.fillRect(10, 10, longestConnectingMessageInPixels + 4, mh + 4);

		g.setColor(connectingForeground);
		g.drawString(m_strTempConnectingMessage, 12, 10 + mh);
	}

	/**
	 * Record mode setup: the old requesters are either released now or deferred, depending on
	 * deferDelete, and fresh vectors are created for the new cells.
	 */
	protected void InitQuoteVectors(boolean deferDelete) {
		clearQuoteVectors(deferDelete);

		requesters = new Vector(); // <Requesters>
		labelCells = new Vector();
		dataCells = new Vector();
		dataSources = new Vector();
	}

	/**
	 * Clears and recreates every per-column vector, then fills quoteColumnCount default entries in
	 * each, so that buildQuoteListColumns can set entries by column index.
	 */
	protected void InitQuotelistVectors() {
		clearAllVectors();

		dataSources = new Vector();
		columnWidths = new Vector();
		rightAlignedColumns = new Vector();
		headerRightAligned = new Vector();

		columnColors = new Vector();
		columnUpColors = new Vector();
		columnDownColors = new Vector();
		noTickColumnColors = new Vector();
		upTickColumnColors = new Vector();
		downTickColumnColors = new Vector();
		columnFonts = new Vector();
		columnHeaders = new Vector();
		columnHeaderFonts = new Vector();
		columnHeaderColours = new Vector();
		urlLinks = new Vector();
		jsCallParams = new Vector();
		urlTargetWindows = new Vector();
		columnVisibility = new Vector();
		baseSources = new Vector();

		// some defaulting for things
		for (int i = 0; i < quoteColumnCount; i++) {
			// Colour slots start as the shared defaultColours array; the tick colour slots start
			// as null, so no tick colouring applies to a column unless it is set.
			columnWidths.addElement(new Integer(CellGrid.DEFAULTWIDTH));
			rightAlignedColumns.addElement(new Boolean(false));
			headerRightAligned.addElement(new Boolean(false));
			columnColors.addElement(defaultColours);
			columnUpColors.addElement(defaultColours);
			columnDownColors.addElement(defaultColours);
			noTickColumnColors.addElement(null);
			upTickColumnColors.addElement(null);
			downTickColumnColors.addElement(null);
			columnFonts.addElement(DefaultFont);
			columnHeaders.addElement("");
			columnHeaderFonts.addElement(DefaultFont);
			columnHeaderColours.addElement(defaultColours);
			urlLinks.addElement(null);
			jsCallParams.addElement(null);
			urlTargetWindows.addElement(null);
			baseSources.addElement(null);
			columnVisibility.addElement("true");
		}
	}

	public void OnData(String source, String value, short fid) {
		// Nothing is sent without a callback name, in standalone mode, or for a null value.
		if (m_strOnData == null || StandAloneApplication || value == null ||
				m_strOnData.length() <= 0)
			return;
		if (debugEnabled)
			System.out.println("[" + source + "](" + (new Short(fid).toString()) + ")" + value);
		try {
			// The window is fetched only once and then reused until a failure clears it.
			if (m_JScriptWin == null) {
				 m_JScriptWin = JSObject.getWindow(this);
			}
			if (m_JScriptWin != null && value != null) {
			    String[] data = { source , value , (new Short(fid).toString()) };
			    // The JavaScript function receives the source, the value and the field id as text,
			    // e.g. ("svc/REC", "10.5", "22").
			    m_JScriptWin.call(m_strOnData, data);
			}
		}
		catch (NullPointerException npe) {
			if (debugEnabled)
				System.out.println("OnData: callback function is skipped " + npe.toString());
			else
				System.out.println("OnData: callback function is skipped");
			// Dropping the cached window after a failure makes the next OnData fetch it again
			// instead of reusing a broken one.
			m_JScriptWin = null;
		}
		catch (Exception e) {
			if (debugEnabled)
				System.out.println("OnData: callback function is skipped " + e.toString());
			else
				System.out.println("OnData: callback function is skipped");
			m_JScriptWin = null;
		}
	}

	/**
	 * Called from loadConfiguration after the sls header is read and before the cells or grid are
	 * built; any failure of the call is ignored.
	 */
	public void OnInit() {
		if (m_strOnInit != null && !StandAloneApplication) {
			try {
				// Unlike OnData, this fetches the window on each call and does not reuse the
				// cached one.
				m_JScriptWin = JSObject.getWindow(this);
				m_JScriptWin.call(m_strOnInit, null); // call JavaScript function
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the OnLoad function when one is configured in a browser; otherwise it only logs that
	 * none is set.
	 */
	public void OnLoad() {
		System.out.println("Applet loaded.");
		if (m_strOnLoad != null && !StandAloneApplication) {
			try {
				m_JScriptWin = JSObject.getWindow(this);
			}
			catch (Exception e) {
			}
			if (m_JScriptWin != null) {
				m_JScriptWin.call(m_strOnLoad, null); // call JavaScript function
			}
			else {
				System.out.println("( " + m_strOnLoad + " ) is null");
			}
		}
		else {
			System.out.println("strOnLoad = null");
		}
	}

	public void OnService(String service, int state) {
		try {
			if (m_strOnService == null || StandAloneApplication ||
					m_strOnService.length() <= 0)
				return;
			m_JScriptWin = JSObject.getWindow(this);
			// The function receives the service name and its state as text.
			String[] data = { service, new Integer(state).toString() };
			m_JScriptWin.call(m_strOnService, data);
		}
		catch (Exception e) {
			System.out.println("OnService Error:" + e.toString());
		}
	}

	public void OnStatus(String source, short fid, int msgType) {
		try {
			if (m_strOnStatus == null || StandAloneApplication ||
					m_strOnStatus.length() <= 0)
				return;
			String fidString = new Short(fid).toString();
			String msgTypeStr = new Integer(msgType).toString();
			if (debugEnabled)
				System.out.println("OnStatus --- [" + source + "]:" + "(" + fidString + ")" + msgTypeStr);
			try {
				m_JScriptWin = JSObject.getWindow(this);
			}
			catch (Exception e) {
			}

			if (m_JScriptWin != null) {
				// The function receives the source, the field id and the message type, all as
				// text.
				String[] data = { source, fidString, msgTypeStr };
				m_JScriptWin.call(m_strOnStatus, data);
			}
		}
		catch (Exception e) {
			System.out.println("OnStatus Error:" + e.toString());
		}
	}

	public void RePaintIfNeeded(Graphics g) {

		// If the applet is initializing, we should only update the loading
		// message.
		if (currentlyLoadingApplet) {
			DisplayLoadingMessage(g, 10, 10);
		}
		else {
			if (dataCells != null) {
				// Only data cells marked dirty are painted again. Label cells do not change after
				// they are built, so they are not drawn here, and the grid paints itself.
				for (int i = 0, length = dataCells.size(); i < length; i++) {
					if (((Cell) dataCells.elementAt(i)).isDirty())
						((Cell) dataCells.elementAt(i)).paint(g);
				}
			}
			if (viewerGrid != null)
				viewerGrid.paint(g);
		}
	}

	/**
	 * Works out server, port, service, record and mode from the URL, Server, Port, Record, Ticker
	 * and QuoteList settings, in that order, so that later settings override what the URL
	 * supplied.
	 */
	protected void RetrieveURL() {
		int paramsOK = 0;
		int idx = 0;
		m_strURL = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strURL, "");
		if (m_strURL.length() > 0) {

			// Several URLs may be listed, separated by spaces or commas, and each becomes an entry
			// of m_lstURLs.
			StringTokenizer st = new StringTokenizer(m_strURL, " ,");
			int tokenCount = st.countTokens();
			if (tokenCount > 0) {
				Vector temp = new Vector(tokenCount);
				for (idx = 0; idx < tokenCount; temp.addElement(st.nextToken()), idx++) ;
				m_lstURLs = new URL[tokenCount];
				for (idx = tokenCount - 1; idx >= 0; idx--) {
					String u = (String) temp.elementAt(idx);
					parseServerUrl(u);
					try {
						m_lstURLs[idx] = new URL(u);
					}
					catch(Exception ee) {
						System.out.println("Failed to create URL");
						ee.printStackTrace();
					}
				}
				paramsOK = 1;
			}
			else {
				// Reached only when the URL text holds separators alone; the whole text is then
				// parsed as one URL.
				parseServerUrl(m_strURL);
				paramsOK = 1;
			}
		}
		// An explicit Server setting overrides the URL's server and on its own is enough for the
		// viewer to continue.
		m_strServer = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strServer, m_strServer);
		if (m_strServer.length() > 0)
			paramsOK = 1;
		// The services are split only after the Service setting has been read, whether it came
		// from the URL or not.
		parseServices();

		m_strPort = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strPort, m_strPort);

		// A comma in Record makes it a quote list, just as it does in a URL.
		m_strRecord = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strRecord, m_strRecord);
		if(m_strRecord.indexOf(",")!=-1) {       // we assume RECORD is multiple
			m_strQuoteList=m_strRecord;
			m_fQuotelist = true;
		}
		// Ticker and then QuoteList may each replace the list, with QuoteList read last and
		// therefore winning; either one, when non-empty, also becomes the record text and turns on
		// quote-list mode.
		m_strQuoteList = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strTicker, m_strQuoteList);
		if (m_strQuoteList.length() > 0) {
			// here m_strQuoteList == "EXAMPLE100, EXAMPLE101"
			m_strRecord = m_strQuoteList;
			m_fQuotelist = true;
		}
		m_strQuoteList = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strQuoteList, m_strQuoteList);
		if (m_strQuoteList.length() > 0) {
			// here m_strQuoteList == "EXAMPLE100, EXAMPLE101"
			m_strRecord = m_strQuoteList;
			m_fQuotelist = true;
		}

		// With neither a URL nor a server, the viewer shows an exit message, pauses briefly so the
		// message can be seen, stops and destroys itself, and in standalone mode ends the process.
		if (paramsOK == 0) {
			System.out.println("[" + m_strViewerCounter + "] " + "RetrieveURL : There was an Exception getting the URL. We are exiting.");
			showMessage("Exiting: There was an Exception getting the URL.", true);
			try {
				Thread.sleep(250);
			}
			catch(Exception es) {
			}
			stop();
			destroy();
			if (StandAloneApplication)
				System.exit(-10);
		}

		// The final server text, port included or not, is split on spaces and commas into
		// m_strServers.
		StringTokenizer tokens = new StringTokenizer(m_strServer, " ,");
		int length = tokens.countTokens();
		m_strServers = new Vector(length);
		for (idx = 0; idx < length; idx++) {
			String element = tokens.nextToken();
			m_strServers.addElement(element);
		}
	}

	public void addItem(String s) {

		try {
			// When the vendor flag is set, network permission is asserted first. If the permission
			// class is missing, the error is swallowed and the request still goes ahead.
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Adding an item only has an effect in quote-list mode, where it becomes request.
		if (m_fQuotelist) {
			request(s);
		}
	}

	public void addMenuItem(Menu parent, String label, String http, String script, String target) {

		// The popup menu is created on first use, so items can be added even when the sls file
		// defines no MenuList.
		if (popupMenu == null) {
			popupMenu = new PopupMenu();
			add(popupMenu);
		}

		SLSMenuItem item = new SLSMenuItem(label);

		item.setLabel(label);

		// Empty link, script and target strings are treated as absent and leave the item's
		// defaults.
		if (http != null && http.length() > 0) {
			item.setHttpLink(http);
		}

		if (script != null && script.length() > 0) {
			item.setJSCall(script);
		}

		if (target != null && target.length() > 0) {
			item.setHttpTarget(target);
		}

		if (parent == null)
			popupMenu.add(item);
		else
			parent.add(item);
		// hands the menu to the grid again, so the new item gets its listener
		refreshMenu();
	}

	public Menu addSubMenu(Menu parent, String name) {

		// refreshMenu runs only when the menu is created here; the returned submenu is typically
		// filled by addMenuItem, which refreshes the grid's menu itself.
		if (popupMenu == null) {
			popupMenu = new PopupMenu();
			add(popupMenu);
			refreshMenu();
		}

		// The new Menu is returned so that callers can pass it as the parent of further items or
		// submenus.
		Menu ret = new Menu();
		ret.setLabel(name);
		if (parent == null)
			popupMenu.add(ret);
		else
			parent.add(ret);
		return ret;
	}

	/**
	 * Used in quote-list mode: all requesters are released right away, then every per-column
	 * vector is emptied and set to null.
	 */
	protected void clearAllVectors() {
		if (requesters != null) {
			for (int idx = 0, reqcount = requesters.size(); idx < reqcount; idx++) {
				((Requester) requesters.elementAt(idx)).release();
			}
			requesters.removeAllElements();
		}
		requesters = null;
		if (dataSources != null)
			dataSources.removeAllElements();
		dataSources = null;
		if (columnWidths != null)
			columnWidths.removeAllElements();
		columnWidths = null;
		if (rightAlignedColumns != null)
			rightAlignedColumns.removeAllElements();
		rightAlignedColumns = null;
		if (headerRightAligned != null)
			headerRightAligned.removeAllElements();
		headerRightAligned = null;
		if (columnColors != null)
			columnColors.removeAllElements();
		columnColors = null;
		if (columnUpColors != null)
			columnUpColors.removeAllElements();
		columnUpColors = null;
		if (columnDownColors != null)
			columnDownColors.removeAllElements();
		columnDownColors = null;
		if (noTickColumnColors != null)
			noTickColumnColors.removeAllElements();
		noTickColumnColors = null;
		if (upTickColumnColors != null)
			upTickColumnColors.removeAllElements();
		upTickColumnColors = null;
		if (downTickColumnColors != null)
			downTickColumnColors.removeAllElements();
		downTickColumnColors = null;
		if (columnFonts != null)
			columnFonts.removeAllElements();
		columnFonts = null;
		if (columnHeaders != null)
			columnHeaders.removeAllElements();
		columnHeaders = null;
		if (columnHeaderFonts != null)
			columnHeaderFonts.removeAllElements();
		columnHeaderFonts = null;
		if (columnHeaderColours != null)
			columnHeaderColours.removeAllElements();
		columnHeaderColours = null;
		if (urlLinks != null)
			urlLinks.removeAllElements();
		urlLinks = null;
		if (jsCallParams != null)
			jsCallParams.removeAllElements();
		jsCallParams = null;
		if (urlTargetWindows != null)
			urlTargetWindows.removeAllElements();
		urlTargetWindows = null;
		if (baseSources != null)
			baseSources.removeAllElements();
		baseSources = null;
		if (columnVisibility != null)
			columnVisibility.removeAllElements();
		columnVisibility = null;
	}

	protected void clearQuoteVectors(boolean deferDelete) {
		// Only the requester handling runs under quoteLock; the cells are removed from the viewer
		// after the lock is released.
		synchronized (quoteLock) {
			// Immediate path: the current requesters and any that are still deferred are all
			// released now.
			if (!deferDelete) {
				if (requesters != null) {
					for (int idx = 0, reqcount = requesters.size(); idx < reqcount; idx++) {
						((Requester) requesters.elementAt(idx)).release();
					}
					requesters.removeAllElements();
				}

				// release deferred requesters.
				if (deferredRequesters != null) {
					for (int i = 0, reqcount = deferredRequesters.size(); i < reqcount; i++) {
						((Requester) deferredRequesters.elementAt(i)).release();
					}
					deferredRequesters.removeAllElements();
				}
			}
			else {
				// Deferred path: the current requesters join deferredRequesters, and a new timer
				// runs RelDeferredReqTask after a delay of 1, cancelling any earlier timer so only
				// one such task stays pending.
				if (requesters != null) {
					int reqcount = requesters.size();
					if (deferredRequesters == null) {
						deferredRequesters = new Vector();
					}
					// don't remove, just add to existing
					Requester req = null;
					for (int idx = 0; idx < reqcount; idx++) {
						req = (Requester) requesters.elementAt(idx);
						deferredRequesters.addElement(req);
					}
					requesters.removeAllElements();

					// Release the deferred requesters at a later stage
					if (taskTimer != null) { taskTimer.cancel(); taskTimer = null; }

					taskTimer = new SlsTaskTimer();
					taskTimer.schedule(new RelDeferredReqTask(this, this), 1);
				}
			}
			requesters = null;

		}

		// The label and data cells are taken out of the viewer, then the vectors are emptied and
		// dropped; InitQuoteVectors creates new ones afterwards.
		if (labelCells != null) {
			for (int idx = 0; idx < labelCells.size(); idx++)
				remove((Cell) labelCells.elementAt(idx));
			labelCells.removeAllElements();
		}
		labelCells = null;
		if (dataCells != null) {
			for (int idx = 0; idx < dataCells.size(); idx++)
				remove((Cell) dataCells.elementAt(idx));
			dataCells.removeAllElements();
		}
		dataCells = null;
		if (dataSources != null)
			dataSources.removeAllElements();
		dataSources = null;
	}

	/**
	 * Copies the grid to the clipboard as tab-separated text with one line per row. Clipboard
	 * access first needs a browser privilege, and a failure to obtain it is ignored.
	 */
	public void copyToClipboard() {

		// Will get security exception if we dont call this on NS/IE classes,
		if (m_fIExplorer) {
			try {
				BrowserSecurity.getExplorerPolicyMethod("assertPermission").invoke(null, BrowserSecurity.getExplorerInvokeArg("SYSTEM"));
			}
			catch (Throwable e) {
			}
		}
		else if (m_fNetscape) {
			try {
				BrowserSecurity.getNetscapePrivilegeManagerMethod("enablePrivilege").invoke(null, BrowserSecurity.getNetscapeInvokeArg("UniversalSystemClipboardAccess"));
			}
			catch (Throwable e) {
			}
		}

		Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();

		// Nothing is copied in record mode, because only the grid is read.
		if (viewerGrid != null) {
			int thisRowCount = viewerGrid.Rows.size();
			int thisColCount = viewerGrid.Cols.size();

			String theString = "";
			for (int i = 0; i < thisRowCount; i++) {
				String row = "";
				// Column 0, the row-label column, is left out. Each cell text is followed by a
				// tab, so a row with 10 and 20 becomes "10\t20\t". Cells that throw are skipped.
				for (int j = 1; j < thisColCount; j++) {
					try {
						Cell c = viewerGrid.getCell(i, j);
						String cellText = c.getDisplayText();
						row += cellText + "\t";
					}
					catch(Exception ignored) {
					}
				}
				// Rows that produced no text add no empty line.
				if (row.length() > 0)
					theString += row + "\n";
			}

			StringSelection strSel = new StringSelection(theString);

			clipBoard.setContents(strSel, strSel);
		}
	}

	/**
	 * Removing items only has an effect in quote-list mode, where it becomes release.
	 */
	public void deleteItem(String s) {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		if (m_fQuotelist) {
			release(s);
		}
	}

	@Override
	public void destroy() {
		// Drops the grid and the parser, so that a later loadConfiguration creates a fresh
		// FileParser.
		viewerGrid = null; // clear up for applet reload

		m_FileParser = null;
		resetBackground = true;
		if (debugEnabled)
			System.out.println("[" + m_strViewerCounter + "] destroy: ");
	}

	@Override
	public String getAppletInfo() {
		return _versionInfo.getVersionString();
	}

	public String getAppletName() {
		return m_strViewerCounter;
	}

	/**
	 * Finds the sls file name and then loads the configuration. Standalone runs use the
	 * command-line arguments, and applets use the SRC parameter.
	 */
	protected void getArgs(String client) {

		// Command-line arguments exist but are empty: usage is reported, and the viewer stops and
		// the process exits without loading anything.
		if (Arguments != null) {
			if (Arguments.length < 1) {
				showStatus("[" + m_strViewerCounter + "] " + "getArgs: ERROR: " + "\"" + PARAM_strSLSFile + "\"" + " Parameter missing.\n Usage: java -classpath SLSViewer.zip net.Valnovan.Viewer." + client + " <SLS File>\n");
				stop();
				destroy();
				System.exit(0);

				return;
			}
		}
		else { // Assume called from applet tag
			// In a browser, SRC becomes the only argument.
			String SRC = internalGetParameter(PARAM_strSLSFile);
			if (SRC != null) {
				Arguments = new String[1];
				Arguments[0] = SRC;
			}
			else {
				showStatus("[" + m_strViewerCounter + "] " + "getArgs: ERROR: " + "\"" + PARAM_strSLSFile + "\"" + " Parameter missing.\n Usage <param name=\"SRC\" value = \"blah.sls\">\n");
			}

			// A UniqueName parameter is appended to the generated name, e.g. "Viewer1" with "Left"
			// gives "Viewer1Left".
			String uname = internalGetParameter(PARAM_strUniqueName);
			if (uname != null) {
				m_strViewerCounter += uname;
			}
		}

		// Arguments[0] names the sls file, relative to the working directory or the code base.
		loadConfiguration(Arguments[0]);

	}

	// Reads a colour attribute in its base, Text, RGB and Hex forms.
	// A value given as an applet parameter overrides the sls file and
	// ends the search once it has been parsed.
	protected boolean getColourParam(String stanza, String mainLabel, Color[] values) {
		// Reads the plain form and then the Text, RGB and Hex forms, in that order. Each form that
		// parses overwrites values, so with only sls values for both DefaultColour and
		// DefaultColourHex, the Hex colours win and true is returned.
		String mainVal = null;
		boolean mainSet = false;
		String multipleVal = null; // name of applet specific attr
		boolean multipleSet = false;

		// do main first
		try {
			mainVal = m_FileParser.getString(m_strSLSFile, stanza, mainLabel);
		}
		catch(Exception e) {
		}
		// A non-empty applet parameter replaces the sls value of the same form and marks that a
		// parameter was used.
		multipleVal = internalGetParameter(mainLabel);
		if (multipleVal != null && multipleVal.length() > 0) {
			mainVal = multipleVal;
			multipleSet = true;
		}
		if (mainVal != null) {
			try {
				Attributes.parseIntColors(mainVal, values);
				// Once any form came from an applet parameter, the first form that parses from
				// then on ends the search with true.
				if (multipleSet) {
					return true;
				}
				mainSet = true;
			}
			catch(Exception ee) {
				showStatus(mainLabel + " parameter in " + stanza + " incorrect - defaulting...");
				mainSet = false;
			}
		}

		String textVal = null;
		try {
			textVal = m_FileParser.getString(m_strSLSFile, stanza, mainLabel + "Text");
		}
		catch(Exception e) {
		}
		multipleVal = internalGetParameter(mainLabel + "Text");
		if (multipleVal != null && multipleVal.length() > 0) {
			textVal = multipleVal;
			multipleSet = true;
		}
		if (textVal != null) {
			try {
				Attributes.parseNamedColors(textVal, values);
				if (multipleSet) {
					return true;
				}
				mainSet = true;
			}
			catch(Exception e) {
				showStatus(mainLabel + "Text parameter in " + stanza + " incorrect - defaulting...");
			}
		}

		String rgbVal = null;
		try {
			rgbVal = m_FileParser.getString(m_strSLSFile, stanza, mainLabel + "RGB");
		}
		catch(Exception e) {
		}
		multipleVal = internalGetParameter(mainLabel + "RGB");
		if (multipleVal != null && multipleVal.length() > 0) {
			rgbVal = multipleVal;
			multipleSet = true;
		}
		if (rgbVal != null) {
			try {
				Attributes.parseRgbColors(rgbVal, values);
				if (multipleSet) {
					return true;
				}
				mainSet = true;
			}
			catch(Exception e) {
				showStatus(mainLabel + "RGB parameter in " + stanza + " incorrect - defaulting...");
			}
		}

		String hexVal = null;

		try {
			hexVal = m_FileParser.getString(m_strSLSFile, stanza, mainLabel + "Hex");
		}
		catch(Exception e) {
		}
		multipleVal = internalGetParameter(mainLabel + "Hex");
		if (multipleVal != null && multipleVal.length() > 0) {
			hexVal = multipleVal;
			multipleSet = true;
		}
		if (hexVal != null) {
			try {
				Attributes.parseHexColors(hexVal, values);
				if (multipleSet) {
					return true;
				}
				mainSet = true;
			}
			catch(Exception e) {
				showStatus(mainLabel + "Hex parameter in " + stanza + " incorrect - defaulting...");
			}
		}
		// True when at least one form parsed, reading only from the sls file; false leaves values
		// as the caller passed it apart from whatever a failed parse wrote.
		return mainSet;
	}

	// Method to get value of field in a service mode

	public String getFieldData(String sourceName, String fidNumber) {
		Cell c = null;
		// Quote-list mode: the row is found by service and record, the column by the field id's
		// position among the data sources, and the cell's display text is returned.
		if (m_fQuotelist) {
			if (viewerGrid == null) {
				return "";
			}

			String service = getServiceName(sourceName);
			String record = getRecordName(sourceName);
			// The source is split with getServiceName and getRecordName, so "EX100" without a
			// service uses the default service.
			int rowNumber = viewerGrid.getRowNumber(service, record);
			if (rowNumber != -1) {
				int colNumber = findDataSourceIndex(fidNumber);
				if (colNumber != -1) {
					c = viewerGrid.getCell(rowNumber, colNumber);
				}
			}
			if (c != null) {
				return c.getDisplayText();
			}
		}
		else {
			if (requesters == null)
				return "";
			Requester req = null;
			String objectName = null;
			String serviceName = null;
			// Record mode: a requester matches when its object and service names equal the
			// source's, and the position of the field id within FidID selects the cell at the same
			// position.
			for (int i = 0; i < requesters.size(); i++) {
				req = (Requester) requesters.elementAt(i);
				objectName = req.getObjectName();
				serviceName = req.getServiceName();
				String newServiceName = getServiceName(sourceName);
				String newObjectName = getRecordName(sourceName);
				if (req.FidID != null &&
						newObjectName.equals(objectName)    &&
						newServiceName.equals(serviceName)) {

					for (int m = 0; m < req.FidID.length; m++) {
						int fid = req.FidID[m];
						String tmp = new String(String.valueOf(fid));
						if (fidNumber.equals(tmp)) {

							Vector vec = req.getCells();
							if (vec != null) {
								// A field id whose position has no matching cell gives the empty
								// string, the same result as a source or field that is not found.
								if (m < vec.size()) {
									return ((Cell) vec.elementAt(m)).getDisplayText();
								}
							}
						}
					}
				}
			}
		}
		return "";
	}

	@Override
	public String[][] getParameterInfo() {
		// Describes the single parameter the applet takes: SRC, the sls file name.
		String[][] bf = new String[1][];
		bf[0] = new String[2];
		bf[0][0] = "SRC";
		bf[0][1] = "file.sls";
		return bf;
	}

	public String getQuoteList() {
		return m_strQuoteList;
	}

	public int getRecordCount() {

		// Always 0 in record mode or before a grid exists.
		if (m_fQuotelist && viewerGrid != null) {
			return viewerGrid.getRowCount();
		}
		else {
			return 0;
		}
	}

	@Override
	public void init() {
		// Only naming and argument handoff happen here; the configuration is loaded by the start
		// path.
		numberOfViewers++;
		m_strViewerCounter = new String("Viewer" + numberOfViewers);
		setName(m_strViewerCounter);
		showStatus("Loading applet arguments");
		Arguments = null;
		// Arguments from main are taken once and cleared, so a second viewer does not reuse them.
		if (staticArguments != null) {
			Arguments = staticArguments;
			staticArguments = null;
		}

		addKeyListener(this);

	}

	protected String internalGetParameter(String name) {
		// Always null in standalone mode, which makes sls values and defaults the only source of
		// settings there.
		String ret = null;
		if (!StandAloneApplication)
			ret = getParameter(name);
		return ret;
	}

	public boolean isMonitor() {
		return monitor;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		// F10 prints connection statistics and F9 copies the grid to the clipboard; other keys are
		// ignored.
		if (evt.getKeyCode() == KeyEvent.VK_F10) // connection stats (press F10)
			SingleHttpConnection.printStats();
		else if (evt.getKeyCode() == KeyEvent.VK_F9) // for clipboard (press F9)
			copyToClipboard();
	}

	@Override
	public void keyReleased(KeyEvent evt) {
	}

	@Override
	public void keyTyped(KeyEvent evt) {
	}

	protected void mySetQuoteList() {
		// The background is reset both before and after the rebuild; during the rebuild
		// resetBackground itself returns early.
		resetBackground();
		setQuoteList();
		resetBackground();
	}

	@Override
	public void paint(Graphics g) {

		// While loading, only the message is painted. During a grid rebuild, nothing is painted.
		if (currentlyLoadingApplet) {
			DisplayLoadingMessage(g, 10, 10);
		}
		else if (!currentlySettingQuoteList) {

			// In record mode every data and label cell is painted, not only the dirty ones as in
			// RePaintIfNeeded.
			if (dataCells != null) {
				Cell cell = null;
				for (int i = 0, length = dataCells.size(); i < length; i++) {
					cell = (Cell) dataCells.elementAt(i);
					cell.paint(g);
				}
			}

			if (labelCells != null) {
				Cell labelCell = null;
				for (int i = 0, length = labelCells.size(); i < length; i++) {
					labelCell = (Cell) labelCells.elementAt(i);
					labelCell.paint(g);
				}
			}

			if (viewerGrid != null) {
				// The grid is told to repaint fully, since a paint request means its area may have
				// been cleared.
				viewerGrid.setRepaintNeeded(true);
				viewerGrid.paint(g);
			}
		}
	}

	protected void parseSLSHeaderParameters() {
		String temp;
		Font tf;                   //temp font

		// Debug flags are read first, so that the status messages of the later steps are printed
		// when debugging is on.
		debugEnabled = Utils.parseTrueFalse(getSlsParameter(m_strSLSFile, SLINGSHOT, "Debug", "0"));
		apiDebugEnabled = Utils.parseTrueFalse(getSlsParameter(m_strSLSFile, SLINGSHOT, "ApiDebug", "0"));
		// Only the exact text "UTF-8" switches the encoding; any other value keeps 0.
		String dataEncoding = getSlsParameter(m_strSLSFile, SLINGSHOT, "DataEncoding", "none");
		if (dataEncoding != null && dataEncoding.equals("UTF-8"))
			_encoding = 1;
		loggingDisabled = getSlsBoolean(m_strSLSFile, SLINGSHOT, "NoLogging", loggingDisabled);
		showStatus("[" + m_strViewerCounter + "] " + "Using the sls file <" + m_strSLSFile + ">");
		monitor = getSlsBoolean(m_strSLSFile, SLINGSHOT, "Monitor", monitor);

		m_fUseLeftClickForMenu = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_UseLeftClickForMenu, m_fUseLeftClickForMenu);
		// the default value of this is true
		m_fUnderlineLinks = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_UnderlineLinks, m_fUnderlineLinks);

		// Server, service, record and mode must be known before fonts, colours and fields, since
		// the rest of loading depends on the mode.
		RetrieveURL();

		// The SLINGSHOT font, when set, replaces DefaultFont, which becomes the default font of
		// all columns and of the grid.
		tf = getSlsFont(m_strSLSFile, SLINGSHOT, PARAM_strFontName, null);

		if (tf != null)
			DefaultFont = tf;

		Color stuff[] = new Color[3];

		// NormalColour is read after DefaultColour and overrides it when both are set.
		if (getColourParam(SLINGSHOT, PARAM_strDefaultColour, stuff)) {
			// set col, bg and border
			m_clrFGNormal = stuff[0];
			m_clrBGNormal = stuff[1];
			m_clrBorderNormal = stuff[2];
		}

		if (getColourParam(SLINGSHOT, PARAM_strNormalColour, stuff)) {
			// set col, bg and border
			m_clrFGNormal = stuff[0];
			m_clrBGNormal = stuff[1];
			m_clrBorderNormal = stuff[2];
		}

		// The shared default triple is filled only now, after both normal colour settings have
		// been read.
		defaultColours[0] = m_clrFGNormal;
		defaultColours[1] = m_clrBGNormal;
		defaultColours[2] = m_clrBorderNormal;

		// The scratch array is cleared between reads, so that entries the next colour does not set
		// are null rather than left over from the previous colour.
		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, PARAM_strStaleColour, stuff)) {
			m_clrFGStale = stuff[0];
			m_clrBGStale = stuff[1];
			m_clrBorderStale = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "HighlightColour", stuff)) {
			highlightForeground = stuff[0];
			highlightBackground = stuff[1];
			highlightBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "HyperLinkColour", stuff)) {
			hyperLinkForeground = stuff[0];
			hyperLinkBackground = stuff[1];
			hyperLinkBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "UpTickColour", stuff)) {
			upTickForeground = stuff[0];
			upTickBackground = stuff[1];
			upTickBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "DownTickColour", stuff)) {
			downTickForeground = stuff[0];
			downTickBackground = stuff[1];
			downTickBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "NoTickColour", stuff)) {
			noTickForeground = stuff[0];
			noTickBackground = stuff[1];
			noTickBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "MergedHighlightColour", stuff)) {
			mergedHighlightForeground = stuff[0];
			mergedHighlightBackground = stuff[1];
			mergedHighlightBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "UpHighlightColour", stuff)) {
			upHighlightForeground = stuff[0];
			upHighlightBackground = stuff[1];
			upHighlightBorder = stuff[2];
		}

		stuff[0] = null;
		stuff[1] = null;
		stuff[2] = null;

		if (getColourParam(SLINGSHOT, "DownHighlightColour", stuff)) {
			downHighlightForeground = stuff[0];
			downHighlightBackground = stuff[1];
			downHighlightBorder = stuff[2];
		}

		// not a triple of attributes - return value ignored
		getColourParam(SLINGSHOT, "AlternatingBGColours", alternatingBackgrounds);

		// not a triple of attributes - return value ignored
		getColourParam(SLINGSHOT, "AlternatingTextColours", alternatingTexts);

		// not a triple of attributes - return value ignored
		getColourParam(SLINGSHOT, "AlternatingBorderColours", alternatingBorders);

		try {
			tf = getSlsFont(m_strSLSFile, PARAM_strConnectingMessageDataBundle, PARAM_strFontName, connectingFont);
			connectingFont = tf;
			// The connecting message colour uses only foreground and background, so a two-entry
			// array is read.
			Color rv[] = new Color[2];
			if (getColourParam(PARAM_strConnectingMessageDataBundle, PARAM_strColour, rv)) {
				connectingForeground = rv[0];
				connectingBackground = rv[1];
			}
		}
		catch(Exception ignored) {
		}

		m_strConnectingMessage = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strConnectingMessage, m_strConnectingMessage);
		m_strTempConnectingMessage = m_strConnectingMessage;

		// A HighlightTimeout that is not a number throws out of this method, since the parse is
		// not caught.
		temp = getSlsParameter(m_strSLSFile, SLINGSHOT, "HighlightTimeout", new Integer(m_iHighlightTime).toString());
		m_iHighlightTime = Integer.parseInt(temp);

		m_fObjectMessageStatusBar = getSlsBoolean(m_strSLSFile, SLINGSHOT, "ObjectStatusMessage", m_fObjectMessageStatusBar);

		//get label list not unique
		m_strFields = getSlsParameter(m_strSLSFile, SLINGSHOT, "Fields", null);
		// Fields is read from SLINGSHOT first, and if it is absent, from a section named Header.
		if(m_strFields==null) {
			m_strFields = getSlsParameter(m_strSLSFile, "Header", "Fields", "");
		}

		showRowLabels = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strRowLabels, showRowLabels);
		showHeaderLabels = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strHeaderLabels, showHeaderLabels);

		threeDHighlight = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_str3DHighlight, threeDHighlight);

		threeDLabels = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_str3DLabels, threeDLabels);

		m_strAuthorisationID = getSlsParameter(m_strSLSFile, SLINGSHOT, PARAM_strAuthorisationID, m_strAuthorisationID);

		alterDelayDisplay = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strAlterDelayDisplay, alterDelayDisplay);

		// javascript attributes, do if not in standalone mode

		if (!StandAloneApplication) {
			// JavaScript callback names are only read in a browser, so in standalone mode they
			// stay null and every callback returns at once.
			m_strOnInit = getSlsParameter(m_strSLSFile, SLINGSHOT, "OnInit", null);
			m_strOnLoad = getSlsParameter(m_strSLSFile, SLINGSHOT, "OnLoad", null);
			m_strOnData = getSlsParameter(m_strSLSFile, SLINGSHOT, "OnData", null);
			m_strOnService = getSlsParameter(m_strSLSFile, SLINGSHOT, "OnService", null);
			m_strOnStatus = getSlsParameter(m_strSLSFile, SLINGSHOT, "OnStatus", null);
		}

		// Each image name can be replaced by a setting; the images are loaded before any columns
		// or cells are built, because both check imagesLoaded.
		imageNames[0] = getSlsParameter(m_strSLSFile, SLINGSHOT, "NoChangeImage", imageNames[0]);
		imageNames[1] = getSlsParameter(m_strSLSFile, SLINGSHOT, "UpImage", imageNames[1]);
		imageNames[2] = getSlsParameter(m_strSLSFile, SLINGSHOT, "DownImage", imageNames[2]);
		loadImages();

		m_fNoMerge = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strNoMerge, m_fNoMerge);

		m_fVerticalBorder = getSlsBoolean(m_strSLSFile, SLINGSHOT, "VerticalBorder", m_fVerticalBorder);

		m_fSnap = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strSnap, m_fSnap);

		showRequestBar = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strShowRequestBar, showRequestBar);
		showContributionBar = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strShowContributionBar, showContributionBar);
		chatApplet = getSlsBoolean(m_strSLSFile, SLINGSHOT, PARAM_strChatApplet, chatApplet);

		// The popup menu comes last, built from the MenuList of the PopupMenu section.
		menuList = getSlsParameter(m_strSLSFile, "PopupMenu", "MenuList", "");
		createPopupMenu();
	}

	// works out the full sls file location and reads its header parameters
	protected boolean readSLSFile(String name) {

		// Returns false only for a null name; in every other case the header has been parsed when
		// it returns true.
		boolean result = false;
		if (name == null)
			return result;

		String codebase = null;

		if (StandAloneApplication) {
			Properties p = System.getProperties();
			// The working directory as a file URI, e.g. "file:/home/u/", followed by the name.
			codebase = new File(p.getProperty("user.dir")).toURI().toString();
			m_strSLSFile = codebase + name;
		}
		else {
			codebase = getCodeBase().toString();
			// In a browser, the file is resolved against the code base text up to and including
			// its last '/'.
			m_strSLSFile = codebase.substring(0, codebase.lastIndexOf('/') + 1) + name;
		}

		parseSLSHeaderParameters();
		result = true;
		return result;
	}

	public void refreshMenu() {

		// Hands the current menu to the grid again; without a grid or a menu it does nothing.
		if (viewerGrid != null && popupMenu != null)
			viewerGrid.setPopupMenu(popupMenu);

	}

	public void release(String s) {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Each comma-separated entry is "service/record" or a bare record that uses the default
		// service; a matching grid row is deleted.
		if (m_fQuotelist) { // Service like mode
			String divider = ",";
			StringTokenizer tk = new StringTokenizer(s, divider, false);
			String fieldIdStr = null;
			String serviceStr = null;
			String objectStr = null;
			int rowNumber = -1;
			while (tk.hasMoreElements()) {
				objectStr = (String) tk.nextElement();

				int index = objectStr.indexOf("/");
				if (index == -1) {
					if (m_strService != null && m_strService.length() != 0)
						serviceStr = m_strService;
					else {
						System.out.println("No service name specifed for request(" + s + ")");
						// A bare record with no default service ends the whole call, after earlier
						// entries have already been deleted.
						return;
					}
				}
				else {
					fieldIdStr = objectStr.substring(index + 1);
					serviceStr = objectStr.substring(0, index);
					objectStr = fieldIdStr;
				}
				// Each deletion has its own try, so a failure is reported and the remaining
				// entries are still processed.
				try {
					rowNumber = viewerGrid.getRowNumber(serviceStr, objectStr);
					if (rowNumber != -1) {
						viewerGrid.deleteRow(rowNumber);
					}
				}
				catch(Exception exd) {
					exd.printStackTrace();
					System.out.println("Error in delete row " + exd.toString());
				}
			}

			resetBackground();
		}
	}

	public void releaseAll() {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Deletes every row but keeps the grid; in record mode, or without a grid, nothing
		// happens.
		if (m_fQuotelist && viewerGrid != null) { // Service like mode
			viewerGrid.deleteAllRows();

			resetBackground();
		}
	}

	public void releaseAll(CellGrid gd) {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Used by setQuoteList on the old grid; a null grid is skipped.
		if (m_fQuotelist && gd != null) { // Service like mode
			gd.deleteAllRows();
		}
	}

	protected void releaseDeferredRequesters() {
		// Releases the requesters that clearQuoteVectors(true) set aside, under the same lock that
		// guards the move.
		synchronized (quoteLock) {
			if (deferredRequesters != null) {
				for (int i = 0, reqcount = deferredRequesters.size(); i < reqcount; i++) {
					((Requester) deferredRequesters.elementAt(i)).release();
				}

				deferredRequesters.removeAllElements();
			}
		}
	}

	public void request(String reqstr) {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Quote-list mode: each comma-separated entry becomes a new grid row, using its own
		// service prefix or the default service.
		if (m_fQuotelist) { // Service like mode
			String divider = ",";
			StringTokenizer tk = new StringTokenizer(reqstr, divider, false);
			String objectStr = null;
			String serviceStr = null;
			while (tk.hasMoreElements()) {
				objectStr = (String) tk.nextElement();
				int index = objectStr.indexOf("/");
				// An entry without a service prefix and with no default service ends the call;
				// rows added for earlier entries stay.
				if (index == -1) {
					if (m_strService != null && m_strService.length() != 0)
						serviceStr = m_strService;
					else {
						System.out.println("No service name specifed for request(" + reqstr + ")");
						return;
					}
				}
				else {
					serviceStr = objectStr.substring(0, index);
					objectStr = objectStr.substring(index + 1);
				}
				// A row that fails to be added is skipped silently and the next entry is still
				// tried.
				try {
					viewerGrid.addRow(dataFontSize + 2, m_lstURLs, serviceStr, objectStr, getServiceColumns(serviceStr), this, m_fNoMerge, m_strAuthorisationID, m_iBrowser);
				}
				catch(Exception ef) {
				}
			}

			return;
		}

		// Record mode
		StringTokenizer tk = new StringTokenizer(m_strFields, " ", false);
		// Record mode: the request text replaces the record, and its service part, when present,
		// replaces the service.
		int index = reqstr.indexOf("/");
		if (index == -1) {
			m_strRecord = reqstr;
		}
		else {
			m_strRecord = reqstr.substring(index + 1);
			m_strService = reqstr.substring(0, index);
		}

		// Stop the previous timer
		if (highlightTimer != null) {
			highlightTimer.delete();
			highlightTimer = null;
		}

		// The cells are rebuilt with deferred deletion, so the old requesters are released later
		// by the timer task and not while the new record is being built.
		buildRows(tk, true);

		// Create timer for highlight for request(quote)
		if (dataCells != null) {
			// The new highlight timer covers a snapshot of the data cells taken at this point.
			Cell cellList[] = new Cell[dataCells.size()];
			dataCells.copyInto(cellList);
			highlightTimer = new HighlightTimer(cellList);
		}
	}

	void resetBackground() {
		// Skipped during a grid rebuild; setQuoteList calls it again when the rebuild ends.
		if (currentlySettingQuoteList) {
			return;
		}
		resetBackground = true;
		// Asks for a repaint within 10 milliseconds; update then clears the background because
		// resetBackground is set.
		repaint(10);
	}

	public String setAuthorisationID(String key) {
		// Returns the previous ID. Requesters and rows created earlier were given the old text, so
		// only those created afterwards receive the new one.
		String returnKey = m_strAuthorisationID;
		m_strAuthorisationID = key;
		return returnKey;
	}

	// set value of requested field
	//sourceName = serviceName/objectName OR object name only
	public void setFieldData(String sourceName, String fidNumber, String data) {

		Cell c = null;
		// Same lookup as getFieldData, but it writes the text into the cell; a source or field
		// that is not found changes nothing.
		if (m_fQuotelist) {

			if (viewerGrid == null) {
				return;
			}

			String service = getServiceName(sourceName);
			String record = getRecordName(sourceName);
			int rowNumber = viewerGrid.getRowNumber(service, record);
			if (rowNumber != -1) {
				int colNumber = findDataSourceIndex(fidNumber);
				if (colNumber != -1) {
					c = viewerGrid.getCell(rowNumber, colNumber);
				}
			}
			if (c != null) {
				c.setCellData(data);
			}
		}
		else {
			Requester req = null;
			String objectName = null;
			String serviceName = null;
			if (requesters == null)
				return;
			// In record mode, the first field id that matches ends the search, whether or not a
			// cell existed at its position.
			for (int i = 0; i < requesters.size(); i++) {
				req = (Requester) requesters.elementAt(i);
				objectName = req.getObjectName();
				serviceName = req.getServiceName();
				String newServiceName = getServiceName(sourceName);
				String newObjectName = getRecordName(sourceName);

				if (req.FidID != null && newObjectName.equals(objectName) && newServiceName.equals(serviceName)) {
					for (int m = 0; m < req.FidID.length; m++) {
						int fid = req.FidID[m];
						String tmp = new String(String.valueOf(fid));
						if (fidNumber.equals(tmp)) {
							Vector vec = req.getCells();
							if (vec != null) {
								if (m < vec.size())
									((Cell) vec.elementAt(m)).setCellData(data);
							}
							return;
						}
					}
				}
			}
		}
	}

	public final void setMonitor(boolean monitor) {
		this.monitor = monitor;
	}

	public void setOnData(String m_strOnDataCall) {
		m_strOnData = m_strOnDataCall;
	}

	public void setOnService(String m_strOnServiceCall) {
		m_strOnService = m_strOnServiceCall;
	}

	public void setOnStatus(String m_strOnStatusCall) {
		m_strOnStatus = m_strOnStatusCall;
	}

	public void setQuoteList(String s) {
		synchronized (quoteLock) {
			// Only the pending list is set under the lock; the rebuild itself is left to the
			// scheduled task.
			pendingQuoteList = s;
		}

		// Each call creates a new timer and schedules a SetQuoteListTask after a delay of 1, so
		// the caller does not wait for the rebuild.
		taskTimer = new SlsTaskTimer();
		taskTimer.schedule(new SetQuoteListTask(this, this), 1);
	}

	@Override
	public void showStatus(String msg) {
		// Nothing is logged when NoLogging is set. The browser status bar is used only in a
		// browser with ObjectStatusMessage turned on, and its failures are ignored.
		if (!loggingDisabled) {
			if (debugEnabled)
				System.out.println("[" + m_strViewerCounter + "] " + msg);
			// check if we're a browser (in which case we do status message)
			if (!StandAloneApplication && m_fObjectMessageStatusBar) {
				try {
					super.showStatus(msg);
				}
				catch(Exception ed) {}
			}
		}
	}

	@Override
	public void start() {
		// Restores the configured connecting message before loading begins again.
		m_strTempConnectingMessage = m_strConnectingMessage;

		// Loading runs on its own thread named ViewerStartupThread, so start returns at once.
		LoaderThread thread = new LoaderThread(this);

		Thread thrd = new Thread(thread);
		thrd.setName("ViewerStartupThread");
		thrd.start();

		System.out.println("\r\n" + _versionInfo.getVersionString());
		if (debugEnabled)
			System.out.println("[" + m_strViewerCounter + "] " + "start: " + _versionInfo.getAppletCount());
	}

	@Override
	public void stop() {

		if (debugEnabled)
			System.out.println("[" + m_strViewerCounter + "] " + "stop: " + _versionInfo.getAppletCount());
		// The count returned after decreasing decides the shutdown below: while other viewers
		// remain, only this grid's rows are stopped, and the last viewer forces a full shutdown.
		int appletCount = _versionInfo.decreaseAppletCount();
		if (highlightTimer != null) {
			highlightTimer.delete();
			highlightTimer = null;
		}

		try {
			// need explorer permission to access network
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}

			// Any exception while stopping rows is swallowed, so the clean-up below still runs.
			if (appletCount > 0)                                 // only stop rows while other viewers are still in use
				viewerGrid.stopAllRows();
			else if (viewerGrid != null)
				viewerGrid.forceShutdown();
		}
		catch(Exception e) {
		}

		// Quote-list mode clears the per-column vectors; record mode releases its requesters at
		// once rather than deferring them.
		try {
			if (m_fQuotelist)
				clearAllVectors();
			else {
				clearQuoteVectors(false);
			}
		}
		catch(Exception exx) {
			System.out.println("stop: successfully");
		}

		highlightTimer = null;

		viewerGrid = null; // clear up for applet reload

		m_FileParser = null;
		resetBackground = true;
		m_JScriptWin = null;
	}

	public void stopRowUpdates() {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Only the grid's row updates stop; in record mode nothing happens.
		if (m_fQuotelist && viewerGrid != null) {
			viewerGrid.stopRowUpdates();
			if (debugEnabled)
				System.out.println(m_strViewerCounter + ": Stopping all row updates");
		}
	}

	// submit text (allow multiple ids, and values)
	public void submitText(String idlist, String flist, String dlist) {

		try {
			if (m_fIExplorer) {
				Class policyEngineClass = null;
				try {
					policyEngineClass = Class.forName("com.ms.security.PolicyEngine");
					if (policyEngineClass != null) {
						PolicyEngine.assertPermission(PermissionID.NETIO);
					}
				}
				catch(Throwable e) {};
			}
		}
		catch(Exception e) {
		}

		// Field ids and values are parallel "|"-separated lists, e.g. "22|25" with "10.5|11" sets
		// field 22 to 10.5 and field 25 to 11. A field id that is not a short number throws out of
		// this method.
		StringTokenizer tk = new StringTokenizer(flist, "|", false);
		int fieldCount = tk.countTokens();
		short[] ffid = new short[fieldCount];
		int[] fid = new int[fieldCount];
		String strf;
		int j = 0;

		while (tk.hasMoreElements()) {
			strf = (String) tk.nextElement();
			ffid[j] = Short.parseShort(strf);
			fid[j] = ffid[j];
			j++;
		}

		// Values are matched to field ids by position; the two lists are not checked to be the
		// same length.
		tk = new StringTokenizer(dlist, "|", false);
		String[] fvalue = new String[tk.countTokens()];
		int k = 0;
		while (tk.hasMoreElements()) {
			fvalue[k] = (String) tk.nextElement();
			k++;
		}

		String serviceStr = null;
		String objectStr = null;

		// The id is "service/record" or a bare record that uses the default service; with no
		// service at all, nothing is sent.
		int index = idlist.indexOf("/");
		if (index == -1) {
			if (m_strService != null && m_strService.length() != 0)
				serviceStr = m_strService;
			else {
				System.out.println("No service name specifed for submitText(" + idlist + ")");
				return;
			}
			objectStr = idlist;
		}
		else {
			objectStr = idlist.substring(index + 1);
			serviceStr = idlist.substring(0, index);
		}
		Requester req = null;
		try {
			// The requester serves one insert and is then released, which also gives up its share
			// of the connection the rows use.
			req = new Requester(m_lstURLs, serviceStr, objectStr, fid, this, m_strAuthorisationID, m_iBrowser, apiDebugEnabled, monitor, _encoding);
			// Any failure while creating the requester or inserting is reported as an invalid
			// server URL.
			req.makeInsert(ffid, fvalue, 0);
			req.release();
		}
		catch(Exception ee) {
			ee.printStackTrace();
			System.out.println("Invalid URL <" + m_strServer + "> in submitText.");
		}
	}

	// called by the runtime environment; repaints either the whole
	// area or only the cells that need it
	@Override
	public void update(Graphics g) {

		// Overriding update keeps the default from clearing the whole area on every repaint. Here
		// the background is only filled when resetBackground was requested.
		if (resetBackground) {
			// get client area
			Rectangle bounds = g.getClipRect();
			// just fill appropriate background for repaint
			g.setColor(m_clrBGNormal);
			// Only the clip rectangle's width and height, measured from the origin, are filled
			// with the normal background.
			g.fillRect(0, 0, bounds.width, bounds.height);

			// The layout is validated before painting so that the grid and bar have their current
			// sizes.
			invalidate();
			validate();
			paint(g);
			resetBackground = false;
		}
		else {
			// A full repaint without filling the background, requested by requestFullRepaint and
			// finishLoading.
			if (repaintFullScreen) {
				invalidate();
				validate();
				paint(g);
				repaintFullScreen = false;
			}
			else {
				// Otherwise only dirty cells and the grid are painted.
				RePaintIfNeeded(g);
			}
		}
	}

	void requestFullRepaint() {
		// Ignored during a grid rebuild; otherwise the next update paints everything without
		// clearing the background first.
		if (currentlySettingQuoteList) {
			return;
		}
		repaintFullScreen = true;
		repaint(10);
	}

	void loadConfiguration(String xfilename) {

		// A parser is created only when none exists; stop and destroy drop it, so each reload
		// starts with a new one.
		if (m_FileParser == null)
			m_FileParser = new FileParser(this);

		// Reads the header settings, which fixes the mode, server, port and field list used below.
		readSLSFile(xfilename);

		// append the port unless the server string already has one
		int i = m_strServer.indexOf(":");
		if (m_strServer.indexOf(":", i + 1) == -1)
			m_strServer = m_strServer + ":" + m_strPort;

		// Fields is a space-separated list of section names, one per column or cell.
		StringTokenizer tk = new StringTokenizer(m_strFields, " ", false);

		// The page's OnInit function runs before any cells or grid are built.
		OnInit();

		// Quote-list mode sets up columns first, because setQuoteList sizes the new grid by
		// quoteColumnCount.
		if (m_fQuotelist) {
			buildQuoteListColumns(tk);
			pendingQuoteList = m_strQuoteList;
			setQuoteList();
		}
		else {
			buildRows(tk, false);
		}
	}

	void loadImages() {

		MediaTracker tracker = new MediaTracker(this);

		// Images are loaded at most once per viewer; a second call while loading or after success
		// does nothing.
		if (!imagesLoading && !imagesLoaded) {
			imagesLoading = true;
			imagesLoaded = false;
			tickImages = new Image[3];
			showStatus("[" + m_strViewerCounter + "] " + "Loading Images");
			try {
				// imagesLoaded becomes true as soon as any one name is usable, even if the other
				// names are missing.
				if (imageNames != null && imageNames[0] != null && imageNames[0].length() > 0) {
					tickImages[0] = loadImage(imageNames[0]);
					tracker.addImage(tickImages[0], 53);
					imagesLoaded = true;
				}
				else {
					System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was an error loading the \"up\" image.");
				}
			}
			catch(Exception e) {
				try {
					System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was " + "an error loading the image" + " [" + imageNames[0] + "]");
				}
				catch(Exception ex) {};
			}
			try {
				if (imageNames != null  && imageNames[1] != null && imageNames[1].length() > 0) {
					tickImages[1] = loadImage(imageNames[1]);
					tracker.addImage(tickImages[1], 54);
					imagesLoaded = true;
				}
				else {
					System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was an error loading the \"down\" image.");
				}
			}
			catch(Exception e) {
				System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was " + "an error loading the image" + " [" + imageNames[1] + "]");
			}
			try {
				if (imageNames != null && imageNames[2] != null && imageNames[2].length() > 0) {
					tickImages[2] = loadImage(imageNames[2]);
					tracker.addImage(tickImages[2], 55);
					imagesLoaded = true;
				}
				else {
					System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was an error loading the \"same\" image.");
				}
			}
			catch(Exception e) {
				System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was " + "an error loading the image" + " [" + imageNames[2] + "]");
			}

			try {
				// Blocks until every tracked image has finished or failed; an interruption clears
				// imagesLoaded so that no column uses the images.
				tracker.waitForAll();
			}
			catch(Exception e) {
				System.out.println("[" + m_strViewerCounter + "] " + "loadImages: ERROR: There was an error when waiting for the images to load");
				e.printStackTrace();
				imagesLoaded = false;
			}
			// buildRows polls this flag and waits for it to clear before adding images to cells.
			imagesLoading = false;
			if (imagesLoaded)
				showStatus("[" + m_strViewerCounter + "] " + "The images were loaded successfully.");

		}
	}

	void showMessage(String str, boolean isInitMessage) {
		if (str != null && str.length() > 0) {
			// Start-up messages are shown even when logging is disabled; other messages only when
			// logging is on.
			if (isInitMessage || !loggingDisabled) {
				setTempConnectingMessage(str);
			}
		}
	}

	// marks end of applet loading
	void finishLoading() {
		// Only the first call after loading has an effect: the loading message is dropped and a
		// full repaint with background reset is requested.
		if (currentlyLoadingApplet) {
			currentlyLoadingApplet = false;
			if (viewerGrid != null) {
				viewerGrid.setRepaintNeeded(true);
			}
			repaintFullScreen = true;
			resetBackground();
		}

	}

	void startLoading() {
		// With Snap on, the loading message is never shown again once loading has finished.
		if (m_fSnap)
			return;
		currentlyLoadingApplet = true;
		if (viewerGrid != null) {
			viewerGrid.setRepaintNeeded(true);
		}
		resetBackground();
	}

	void buildRows(StringTokenizer tok, boolean deferDelete) {

		// Clears the previous record's cells and requesters, releasing them now or later according
		// to deferDelete, before building the new ones.
		InitQuoteVectors(deferDelete);

		// The layout is null while cells are added, since each cell carries its own position; the
		// BorderLayout is set only once the requester exists.
		setBackground(m_clrBGNormal);
		// Cells place themselves; a layout laying them out while they are added (the applet's
		// default FlowLayout, when the page validates during loading) would shrink them to a point.
		setLayout(null);

		// Each field section can yield a label cell and a data cell, each built in its own try, so
		// a section missing one part still builds the other.
		while (tok.hasMoreTokens()) {

			String label = tok.nextToken();
			Font labelFont = null;
			Font dataFont = null;
			Color labelForeground = null;
			Color labelBackground = null;
			boolean showimages = false;
			int[] position = null;
			int width = 0;

			// label cell; skipped if it has no position or label
			try {
				// A label cell needs a LabelPosition and a Label; if either lookup throws, this
				// label is skipped.
				String labelPos = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabelPosition);
				StringTokenizer st = new StringTokenizer(labelPos, " ", false);
				// The position is "x y"; a missing coordinate stays 0.
				position = new int[2];
				if (st.hasMoreTokens())
					position[0] = Integer.parseInt(st.nextToken());
				if (st.hasMoreTokens())
					position[1] = Integer.parseInt(st.nextToken());
				String labelname = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabel);
				Color labelBorder = null;
				width = 0;

				try {
					// The font, colours and width come from the label bundle. If the bundle is
					// missing, labelFont stays null and the size lookup below throws, so the label
					// is skipped.
					String labelBundle = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabelBundle);
					labelFont = parseFont(m_FileParser.getString(m_strSLSFile, labelBundle, PARAM_strFontName), false, true);
					Color rgbs[] = new Color[3];
					if (getColourParam(labelBundle, PARAM_strColour, rgbs)) {
						labelForeground = rgbs[0];
						labelBackground = rgbs[1];
						labelBorder = rgbs[2];
					}
					else {
						labelForeground = null;
						labelBackground = null;
						labelBorder = null;
					}

					try {
						String cellWidth = m_FileParser.getString(m_strSLSFile, labelBundle, PARAM_strCellWidth);
						StringTokenizer stz = new StringTokenizer(cellWidth, " ,", false);

						if (stz.hasMoreTokens())
							width = Integer.parseInt(stz.nextToken());
						else
							width = 0;
					}
					catch(Exception iee) {
					}

				}
				catch(Exception e) {
					e.printStackTrace();
				}

				// right alignment for labels

				boolean rightLabel = false;
				try {
					String rightAlign = m_FileParser.getString(m_strSLSFile, label, PARAM_strLabelRightAligned);
					rightLabel = m_FileParser.toBoolean(rightAlign);
				}
				catch(Exception ie) {
				}

				// The cell is placed at the LabelPosition coordinates.
				Cell labelCell = new Cell(position[0], position[1]);

				if (rightLabel) {
					labelCell.setRightAligned(true);
				}

				// if we don't manage to get a visibility setting just
				// leave as default
				try {
					String vis = m_FileParser.getString(m_strSLSFile, label, "Visible");
					labelCell.setVisible(m_FileParser.toBoolean(vis));
				}
				catch(Exception ie) {
				}

				// The cell grows to the font size plus 2 when it is smaller, e.g. an 11-point
				// label needs a height of 13.
				int mh = labelFont.getSize() + 2;
				if (mh > labelCell.getHeight())
					labelCell.setHeight(mh);
				if (width > 0)
					labelCell.setWidth(width);
				labelCell.setParentApplet(this);
				labelCell.setCallbackClass(null);
				labelCell.setFont(labelFont);
				labelCell.setColor(labelBackground, labelForeground, labelBorder);
				labelCell.setCellData(labelname);
				labelCell.set3DHighlight(threeDHighlight);

				// The cell is added both to the viewer and to labelCells, which paint and
				// clearQuoteVectors walk.
				add(labelCell);
				// add to our containment vectors
				labelCells.addElement(labelCell);
			}
			catch(Exception e) {
			}

			// data cell; skipped if it has no position or data source
			try {
				// The width is reset so that a label's CellWidth does not carry over to its data
				// cell.
				width = 0;
				String dataPos = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataPosition);
				StringTokenizer st = new StringTokenizer(dataPos, " ", false);
				position = new int[2];
				Color dataForeground = null;
				Color dataBackground = null;
				Color dataBorder = null;
				Color upForeground = null;
				Color upBackground = null;
				Color upBorder = null;
				Color downForeground = null;
				Color downBackground = null;
				Color downBorder = null;
				if (st.hasMoreTokens())
					position[0] = Integer.parseInt(st.nextToken());
				if (st.hasMoreTokens())
					position[1] = Integer.parseInt(st.nextToken());
				// A data cell needs a DataPosition and a DataSource; if either is missing, the
				// data cell is skipped.
				String dataSource = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataSource);

				String baseSource = null;
				// BaseSource is optional; when set, it gives the cell its data key and up/down
				// colours further below.
				try {
					baseSource = m_FileParser.getString(m_strSLSFile, label, PARAM_strBaseSource);
				}
				catch(Exception e) {
				}

				try {
					String dataBundle = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataBundle);
					dataFont = parseFont(m_FileParser.getString(m_strSLSFile, dataBundle, PARAM_strFontName), true, true);

					Color rgbs[] = new Color[3];
					if (getColourParam(dataBundle, PARAM_strColour, rgbs)) {
						dataForeground = rgbs[0];
						dataBackground = rgbs[1];
						dataBorder = rgbs[2];
					}
					if (getColourParam(dataBundle, PARAM_strUpColour, rgbs)) {
						upForeground = rgbs[0];
						upBackground = rgbs[1];
						upBorder = rgbs[2];
					}
					if (getColourParam(dataBundle, PARAM_strDownColour, rgbs)) {
						downForeground = rgbs[0];
						downBackground = rgbs[1];
						downBorder = rgbs[2];
					}

					try {
						String cellWidth = m_FileParser.getString(m_strSLSFile, dataBundle, PARAM_strCellWidth);
						StringTokenizer stk = new StringTokenizer(cellWidth, " ,", false);
						if (stk.hasMoreTokens())
							width = Integer.parseInt(stk.nextToken());
					}
					catch(Exception iee) {
					}

					// The Images setting is only read when image loading has begun.
					if (imagesLoaded || imagesLoading) {
						try {
							String images = m_FileParser.getString(m_strSLSFile, dataBundle, "Images");
							showimages = m_FileParser.toBoolean(images);
						}
						catch(Exception e) {
						}
					}

				}
				catch(Exception et) {
					et.printStackTrace();
				}

				boolean rightAligned = false;
				try {
					String rightAlign = m_FileParser.getString(m_strSLSFile, label, PARAM_strDataRightAligned);
					rightAligned = m_FileParser.toBoolean(rightAlign);
				}
				catch(Exception ie) {
				}

				// The data cell is placed at the DataPosition coordinates, and its height follows
				// the same font size plus 2 rule as labels.
				Cell dataCell = new Cell(position[0], position[1]);

				dataCell.setParentApplet(this);
				if (rightAligned)
					dataCell.setRightAligned(true);

				try {
					String vis = m_FileParser.getString(m_strSLSFile, label, "Visible");
					dataCell.setVisible(m_FileParser.toBoolean(vis));
				}
				catch(Exception ie) {
				}

				int mh = dataFont.getSize() + 2;
				if (mh > dataCell.getHeight())
					dataCell.setHeight(mh);
				if (width > 0)
					dataCell.setWidth(width);

				// wait for the tick images to finish loading
				while (imagesLoading) {
					System.out.print(",");
					try {
						Thread.sleep(10);
					}
					catch(Exception exx) {
					}
				}

				// The images are added in tickImages order, no-change, up, down, as named by
				// default.
				if (showimages) {
					dataCell.addCellImage(tickImages[0]);
					dataCell.addCellImage(tickImages[1]);
					dataCell.addCellImage(tickImages[2]);
				}

				if (rightAligned)
					dataCell.setRightAligned(true);

				dataCell.setFont(dataFont);
				dataCell.setHighlightDelay(m_iHighlightTime);
				dataCell.setColor(dataBackground, dataForeground, dataBorder);

				// Up and down colours are only applied to cells that compare against a base
				// source.
				if (baseSource != null && baseSource.length() > 0) {
					dataCell.setDataKey(baseSource);
					dataCell.setGreaterColor(upBackground, upForeground, upBorder);
					dataCell.setLessColor(downBackground, downForeground, downBorder);
				}

				// set highlight colours
				dataCell.setHighlightColor(highlightBackground, highlightForeground, highlightBorder);
				dataCell.setStaleColor(m_clrBGStale, m_clrFGStale, m_clrBorderStale);

				// set new colours
				if (mergedHighlightForeground != null || mergedHighlightBackground != null || mergedHighlightBorder != null)
					dataCell.setMergedHighlightColor(mergedHighlightBackground, mergedHighlightForeground, mergedHighlightBorder);

				if (upHighlightForeground != null || upHighlightBackground != null || upHighlightBorder != null)
					dataCell.setUpHighlightColor(upHighlightBackground, upHighlightForeground, upHighlightBorder);

				if (downHighlightForeground != null || downHighlightBackground != null || downHighlightBorder != null)
					dataCell.setDownHighlightColor(downHighlightBackground, downHighlightForeground, downHighlightBorder);

				// Each colour triple is applied only when the header section set at least one of
				// its colours; otherwise the cell keeps its own defaults.
				if (upTickForeground != null || upTickBackground != null || upTickBorder != null)
					dataCell.setUpTickColor(upTickBackground, upTickForeground, upTickBorder);

				if (downTickForeground != null || downTickBackground != null || downTickBorder != null)
					dataCell.setDownTickColor(downTickBackground, downTickForeground, downTickBorder);

				if (noTickForeground != null || noTickBackground != null || noTickBorder != null)
					dataCell.setNoTickColor(noTickBackground, noTickForeground, noTickBorder);

				dataCell.setVerticalBorder(true);

				// url link and javascript call
				if (!StandAloneApplication) {
					String templink = null;
					String tempwindow = null;
					try {
						templink = m_FileParser.getString(m_strSLSFile, label, "LinkToURL");
						tempwindow = m_FileParser.getString(m_strSLSFile, label, "URLTargetWindow");
					}
					catch(Exception e) { }

					String tempjsCall = null;
					try {
						tempjsCall = m_FileParser.getString(m_strSLSFile, label, "JSCall");
					}
					catch(Exception e) { }

					boolean jsCallHover = false;
					try {
						String hover = m_FileParser.getString(m_strSLSFile, label, "JSCallHover");
						jsCallHover = m_FileParser.toBoolean(hover);
					}
					catch(Exception ef) {
					}

					int tempwait = 0;
					try {
						tempwait = m_FileParser.getInt(m_strSLSFile, label, "JSCallHoverWait");
					}
					catch(Exception ever) {
					}
					// A URL link takes precedence over a JavaScript call, and either one gives the
					// cell the hyperlink colour.
					if (templink != null || tempjsCall != null) {
						dataCell.setHyperLinkColor(hyperLinkForeground);
						// The link is built with the current record name; a malformed URL leaves
						// the cell without a link.
						if (templink != null) {
							try {
								dataCell.setLinkToURL(new LinkToURL(new URL(templink), m_strRecord, tempwindow, dataCell, this, null));
							}
							catch(MalformedURLException mue) {
								mue.printStackTrace();
							}
						}
						else if (tempjsCall != null) {
							dataCell.setJSCall(tempjsCall, jsCallHover, tempwait);
						}
					}
				} // end of not stand alone

				dataCell.setAlterDelayDisplay(alterDelayDisplay);

				add(dataCell);
				dataSources.addElement(dataSource);
				// add to our containment vectors
				dataCells.addElement(dataCell);
			}
			catch(Exception e) {
			}
		}
		try {
			// A single requester serves all data cells of the record, with the field ids resolved
			// for the record's service. The cells and ids are matched by position, and the
			// requester is kept for release and for field lookups.
			Requester req = new Requester(dataCells, m_lstURLs, m_strService, m_strRecord, getServiceColumns(m_strService), this, m_fNoMerge, m_strAuthorisationID, m_iBrowser, apiDebugEnabled, monitor, _encoding);
			req.Title = false;
			requesters.addElement(req);
			// Switching to BorderLayout only after the cells are placed keeps them from being laid
			// out while loading; cells added with no constraint are not moved by it.
			setLayout(new BorderLayout());

			// A new record gets a new bar that sends through its requester. A click on a data cell
			// offers the cell's text for contribution to its field.
			if (requestBar != null)
				remove(requestBar);
			requestBar = null;
			// The bar is replaced for each record, so it always sends through the current
			// requester.
			if (showRequestBar || showContributionBar) {
				requestBar = new RequestBar(req, showRequestBar, showContributionBar, chatApplet);
				requestBar.setForeground(m_clrFGNormal);
				add(requestBar, BorderLayout.SOUTH);
				// Contribution links each data cell i to the field id at position i of the
				// requester, matching the order in which cells and data sources were added.
				for (int i = 0; showContributionBar && i < dataCells.size(); i++)
					((Cell) dataCells.elementAt(i)).setRequestBar(requestBar, (short) req.FidID[i]);
				validate();
			}
		}
		catch(Exception se) {
			System.out.println("[" + m_strViewerCounter + "] " + "ParseFile: ERROR: There was a problem creating a requester..");
			se.printStackTrace();
		}
	}

	void buildMenu(String list, Menu targetMenu, int reclev) {

		// Each comma-separated name is a section of the sls file describing one item or submenu.
		StringTokenizer tk = new StringTokenizer(list, ",");
		// Recursion stops at MAX_MENU_LEVEL, which limits nesting and keeps a section that lists
		// itself from recursing without end.
		if (reclev < MAX_MENU_LEVEL) {
			while (tk.hasMoreTokens()) {
				String itemName = tk.nextToken();
				// Without a Label, the item is shown under its section name.
				String itemLabel = getMenuItemParameter(itemName, PARAM_strMenuLabel, itemName);

				String sublist = getMenuItemParameter(itemName, PARAM_strMenuList, "");

				// An item with its own MenuList becomes a submenu filled from that list one level
				// deeper.
				if (sublist.length() > 0) {
					Menu subMenu = new Menu();
					subMenu.setLabel(itemLabel);
					buildMenu(sublist, subMenu, reclev + 1);
					targetMenu.add(subMenu);
				}
				else {
					// A "-" item keeps its constructor label and gets no link or script.
					SLSMenuItem item = new SLSMenuItem(itemName);
					// "-" is a separator
					if (!itemName.equals("-")) {
						item.setLabel(itemLabel);
						item.setHttpLink(getMenuItemParameter(itemName, "LinkToURL", ""));
						item.setHttpTarget(getMenuItemParameter(itemName, "URLTargetWindow", ""));
						item.setJSCall(getMenuItemParameter(itemName, "JSCall", ""));
					}
					targetMenu.add(item);
				}

			}
		}

	}

	// An item's own section is read from the sls file alone: an applet parameter of the same name
	// (MenuList, Label, LinkToURL...) is meant for the applet, not for every item.
	private String getMenuItemParameter(String sect, String attr, String default_) {
		try {
			return m_FileParser.getString(m_strSLSFile, sect, attr);
		}
		catch(Exception e) {
			return default_;
		}
	}

	// font text is "name size [style]" or "~name~ size [style]"
	Font parseFont(String text, boolean monospace, boolean useDefault) {
		String fontName;
		int offset = 0;
		int fontSize = 12;
		String styleName;
		if (text != null && text.length() > 0) {
			// "~Times New Roman~ 12 BOLD" takes the name between the first character and the last
			// '~' and skips both tildes, so the rest is " 12 BOLD". The tilde form assumes the
			// text starts with '~'.
			int index2 = text.lastIndexOf('~');
			if (index2 > 0) {
				fontName = text.substring(1, index2);
				offset = 2;
			}
			else {
				// The plain form takes the name up to the first space, so "Courier 11" gives name
				// "Courier" and then the size 11.
				int index = text.indexOf(' ');
				fontName = text.substring(0, index);
			}
			// The tokenizer reads what follows the name: first the point size, then an optional
			// style.
			StringTokenizer tz = new StringTokenizer(text.substring(offset + fontName.length()), " ");
			try {
				// A missing or non-numeric size is reported and the size stays 12.
				String pts = tz.nextToken();
				fontSize = Integer.parseInt(pts);
			}
			catch(Exception e) {
				showStatus("Bad point size " + text);
			}

			styleName = "NORMAL";
			try {
				styleName = tz.nextToken();
			}
			catch(Exception se) {
			}

		}
		else {
			styleName = "NORMAL";
			fontName = "";
			fontSize = 12;
		}
		// A missing style is passed as "NORMAL"; an empty or null text asks FontMatcher for an
		// unnamed 12-point font.
		return FontMatcher.findFont(fontName, fontSize, styleName, monospace, useDefault);

	}
}
