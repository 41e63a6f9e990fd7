/*
 * Receives field updates for one service and record from the HTTP connection it extends, paints
 * them into a vector of grid cells, and forwards each value to the owning Viewer. FidUpdate is the
 * main path. It checks the record name, reports the field state through reportStateChange, and
 * finds the cell for the fid. It then either marks that cell stale, sets an image index, or stores
 * the text and starts a highlight whose direction comes from compareValues. status handles
 * connection-level states by marking all data cells stale or fresh, and request switches to a new
 * service and record. When Title is set, cell 0 carries the record name and field cells start at
 * index 1.
 */
package net.Valnovan.Viewer;

import java.net.URL;
import java.util.Vector;

import net.Valnovan.ClientAPI.SingleHttpConnection;

class Requester extends SingleHttpConnection
{

    /**
     * Bit 29 of updateFlags; FidUpdate passes whether it is set to setCellData.
     */
    public static final long DELAYED_DATA = 536870912L;
    /**
     * Per-field stale state; it shares the value 2 with case 2 of reportStateChange and sends
     * FidUpdate into its stale branch.
     */
    public static final int  FID_STALE_STATE = 2;
    /**
     * FULL_UPDATE and PARTIAL_UPDATE name the two values of bit 0 of updateFlags, which FidUpdate
     * tests directly as 0x1L.
     */
    public static final int  FULL_UPDATE = 0;
    /**
     * The HTTP_CONNECTION_* and HTTP_MAX_CLIENTS_REACHED values are the codes status switches on:
     * 0 is ignored, 1 clears staleness, 2, 3 and 6 mark cells stale, 4 restarts loading in monitor
     * mode and 5 reports the client limit.
     */
    public static final int  HTTP_CONNECTION_ACTIVE = 1;
    public static final int  HTTP_CONNECTION_CLOSED = 4;
    public static final int  HTTP_CONNECTION_ERROR = 3;
    public static final int  HTTP_CONNECTION_INITIALISING = 0;
    public static final int  HTTP_CONNECTION_STALE = 2;
    public static final int  HTTP_CONNECTION_UNATHORISED = 6;
    public static final int  HTTP_MAX_CLIENTS_REACHED = 5;
    /**
     * Bit 30 of updateFlags; whether it is set is passed to startHighlight as its second argument.
     */
    public static final long MERGED_UPDATE = 0x40000000L;
    /**
     * Bit 31 of updateFlags marks a name change.
     */
    public static final long NAME_CHANGE_BIT       = 0x80000000L;
    /**
     * The *_STATE values 0 to 8 are the per-field states FidUpdate receives; they must stay in
     * step with the case labels in reportStateChange.
     */
    public static final int  NORMAL_STATE = 0;
    public static final int  NOT_AVAILABLE_STATE = 3;
    public static final int  NOT_PERMISSIONED_STATE = 5;
    public static final int  PARTIAL_UPDATE = 1;
    public static final int  REQUEST_FAILURE_STATE = 4;
    public static final int  REQUEST_PENDING_STATE = 1;
    public static final int  SERVICE_STALE_STATE = 6;
    public static final int  SERVICE_UNKNOWN_STATE = 7;
    public static final int  UNMONITORED_STATE = 8;

    /**
     * Static, so one flag is shared by every Requester instance.
     */
    protected static boolean connected = false;

    /**
     * Last service-level state (6 or 7) reported, kept apart from previousState so each service
     * message shows once per change; -1 matches no state.
     */
    protected short  globalPreviousState = -1;
    /**
     * Last record-level state shown; starting at -1 means the first known state always produces a
     * message.
     */
    protected short  previousState = -1;

    /**
     * When true, cell 0 is a title cell holding the record name, so fid cells sit at
     * internalSearch(fid) + 1 and setAllCellsStale leaves cell 0 alone.
     */
    public    boolean Title = true;
    protected boolean requestInPlace = false;

    /**
     * When false, FidUpdate drops every update, including the OnData forward to the viewer.
     */
    protected boolean acceptUpdates = true;
    /**
     * Cells this requester fills, or null when built without cells; all cell work in FidUpdate,
     * request and setAllCellsStale is skipped while it is null.
     */
    private   Vector  Cells;

    private Viewer viewer;

    protected String ViewerName;

    /**
     * Convenience form with noMerge false and no authorisation ID.
     */
    Requester (Vector cells , URL[] serverName , String serviceName , String objectName , int[] fids , Viewer viewer , int browser , boolean apiDebug , boolean monitor , int encoding )
    {
        this( cells , serverName , serviceName , objectName , fids, viewer , false , null , browser , apiDebug , monitor , encoding);
    }

    public Requester (Vector cells , URL[] serverName , String serviceName , String objectName ,
                      int[] fids , Viewer viewer , boolean noMerge , String authorisationID ,
                      int browser , boolean apiDebug , boolean monitor , int encoding )
    {
        super( serverName , serviceName , objectName , fids , noMerge , authorisationID , false , browser , apiDebug , monitor , encoding );

        Cells  = cells;
        this.viewer = viewer;

        // ViewerName is only set when a viewer is given; otherwise it stays null.
        if (this.viewer!=null) ViewerName = this.viewer.getAppletName() + Iam;
    }

    /**
     * Builds a requester without cells, so updates reach the viewer only through OnData and status
     * messages.
     */
    public Requester (URL[] serverName , String serviceName , String objectName ,
                      int[] fids , Viewer viewer , String authorisationID ,
                      int browser , boolean apiDebug , boolean monitor , int encoding)
    {
        this( null , serverName , serviceName , objectName , fids, viewer , false , authorisationID , browser , apiDebug , monitor , encoding );
    }

    // Sets the up/down/no image of an image cell from a one-character market state
    private final void applyCellState (
            String cellData , int fid , int index )
    {
        // Only fids 115 and 14 carry a one-character state; any other fid, a longer value or a
        // null value leaves the image untouched.
        if ( ((fid == 115) || ( fid == 14) ) && cellData!=null && cellData.length() == 1 && Cells!=null)
        {
            char  state = cellData.charAt(0);
            Cell cell  = (Cell)Cells.elementAt(index);

            // These character sets match those in translateSymbol, so image and text cells agree;
            // e.g. '+' gives image 1, '-' gives 2 and 'X' falls back to 0.
            if (state=='U'||state=='u'||state=='+'||state=='1'||state==222||state==24)
                cell.setImageIndex( 1 );
            else if (state=='D'||state=='d'||state=='-'||state=='2'||state==0xFE||state==25)
                cell.setImageIndex( 2 );
            else
                cell.setImageIndex( 0 );
        }
    }

    // Maps a one-character market state to a display symbol (ZapfDingbats arrow or letter)
    private final String translateSymbol( String cellData , int fid , int index )
    {
        // Same guard as applyCellState; values that fail it are returned unchanged.
        if ( cellData!=null && ( (fid == 115) || ( fid == 14) ) && cellData.length() == 1 && Cells!=null)
        {
            // For the WDS service the raw character passes through unchanged.
            if (!ServiceName.equals("WDS"))
            {
                char[] data = new char[1];
                data[0] = cellData.charAt(0);

                Cell cell  = (Cell)Cells.elementAt(index);

                if (data[0]=='U'||data[0]=='u'||data[0]=='+'||data[0]=='1'||data[0]==222||data[0]==24)
                {
                    // The substitute depends on the cell font: with ZapfDingbats, 'u' becomes char
                    // 225, otherwise 'U'. FidUpdate treats both 'U' and 225 as an up move when the
                    // text is not numeric.
                    if ( "ZapfDingbats".equalsIgnoreCase( cell.getFont().getName()) )
                        data[0] = 225;
                    else
                        data[0] = 'U';

                    cellData = new String(data);
                }
                else if (data[0]=='D'||data[0]=='d'||data[0]=='-'||data[0]=='2'||data[0]==0xFE||data[0]==25)
                {
                    if ("ZapfDingbats".equalsIgnoreCase( cell.getFont().getName()) )
                        data[0] = 226;
                    else
                        data[0] = 'D';

                    cellData = new String(data);
                }
                else if (data[0]=='0'||data[0]=='3')
                {
                    if ("ZapfDingbats".equalsIgnoreCase( cell.getFont().getName()) )
                        data[0] = 224;
                    else
                        data[0] = 'S';

                    cellData = new String(data);
                }
            }
        }

        return(cellData);
    }

    /**
     * Shows a message for a field state only when it differs from the last one shown; every state
     * except pending also goes to viewer.OnStatus whether or not it changed. Record states 0-5 and
     * 8 are tracked in previousState. Service states 6 and 7 are handled in the second switch
     * against globalPreviousState, which sets both fields.
     */
    private void reportStateChange( String recordName , short fieldID, short state )
    {
        if (viewer!=null && state!=REQUEST_PENDING_STATE)
            viewer.OnStatus( ServiceName + "\\" + recordName , fieldID , state );

        if ( previousState != state )
        {
            switch( state )
            {
			case 0 :// Normal
                if (viewer!=null)
                {
                    viewer.finishLoading();
                    viewer.showMessage( "<" + ServiceName + "\\" + recordName + "> was returned successfully" , false );
                }
                else
                    System.out.println( "<" + ServiceName + "\\" + recordName + "> was returned successfully" );
                previousState = state;
                break;
			case 1 :// REQUEST_PENDING
                if (viewer!=null )
                    viewer.showMessage( "Requesting <" + ServiceName + "\\" + recordName + ">" , false );
                else
                    System.out.println( "Requesting <" + ServiceName + "\\" + recordName + ">" );
                previousState = state;
                break;
			case 2 :// STALE
                if (viewer!=null)
                    viewer.showMessage( "<" + ServiceName + "\\" + recordName + "> is stale" , false );
                else
                    System.out.println( "<" + ServiceName + "\\" + recordName + "> is stale" );
                previousState = state;
                break;
			case 3 :// NOT_AVAILABLE
                if (viewer!=null )
                    viewer.showMessage( "<" + ServiceName + "\\" + recordName + "> Field " + fieldID + " not available" , false );
                else
                    System.out.println( "<" + ServiceName + "\\" + recordName + "> Field " + fieldID + " not available" );
                previousState = state;
                break;
			case 4 :// REQUEST_FAILED
                if (viewer!=null )
                    viewer.showMessage( "Request for <" + ServiceName + "\\" + recordName + "> failed" , false );
                else
                    System.out.println( "Request for <" + ServiceName + "\\" + recordName + "> failed" );
                previousState = state;
                break;
			case 5 :// NOT_PERMISSIONED
                if (viewer!=null )
                    viewer.showMessage( "<" + ServiceName + "\\" + recordName + "> not permissioned" , false );
                else
                    System.out.println( "<" + ServiceName + "\\" + recordName + "> not permissioned" );
                previousState = state;
                break;
			case 6 :// SERVICE_STALE
                break;
			case 7 :// SERVICE_UNKNOWN
                break;
			case 8 :// UNMONITORED
                if (viewer!=null )
                    viewer.showMessage( "<" + ServiceName + "\\" + recordName + "> was unmonitored/dropped", false );
                else
                    System.out.println( "<" + ServiceName + "\\" + recordName + "> was unmonitored/dropped" );
                previousState = state;
                break;
			// An unknown state leaves previousState unchanged, so its error prints on every call.
			default :
                System.out.println( "Requester: reportStateChange: ERROR: Unknown message type <" + state + ">" );
            }
        }

        if (globalPreviousState != state)
        {
            switch( state )
            {
			case 0 :
                break;
			case 1 :
                break;
			case 2 :
                break;
			case 3 :
                break;
			case 4 :
                break;
			case 5 :
                break;
			case 6 :// SERVICE_STALE
                if (viewer!=null )
                {
                    viewer.showMessage( "<" + ServiceName + "> is stale." , false );
                    viewer.OnService( ServiceName , state );
                }
                else
                    System.out.println( "<" + ServiceName + "> is stale." );
                // Setting previousState as well means a later record state such as 0 counts as a
                // change and is reported.
                previousState       = state;
                globalPreviousState = state;
                break;
            case 7 :// SERVICE_UNKNOWN
                if (viewer!=null)
                {
                    viewer.showMessage( "<" + ServiceName + "> was not found on <" + ServerName + ">" , false );
                    viewer.OnService( ServiceName , state );
                }
                else
                    System.out.println( "<" + ServiceName + "> was not found on <" + ServerName + ">" );

                previousState       = state;
                globalPreviousState = state;
                break;
            case 8 :// UNMONITORED
                break;
            default :
                System.out.println( "Requester: reportStateChange: ERROR: Unknown message type for the globalPreviousState <" + state + ">" );
            }
        }
    }

    /**
     * Returns 2 when newValue is larger, 3 when smaller and 4 when equal. The final 0 arises only
     * when either value is NaN, since then all three comparisons are false.
     */
    private final int compareValues (
            Double previousValue , Double newValue )
    {
        double previous  = previousValue.doubleValue();
        double newVal    = newValue.doubleValue();

        return( newVal > previous ? 2 : newVal < previous ? 3 : newVal == previous ? 4 : 0 );
    }

    // FidUpdate
    @Override
    public void FidUpdate( String name , short fid , String value , short state , short offset , long updateFlags )
    {
        if (acceptUpdates)
        {
            if (Cells!=null)
            {
                // An update for another record name is only accepted when bit 31 signals a name
                // change. ObjectName and the record names of the field and title cells are then
                // switched before processing. Without that bit the update is dropped before
                // reaching the viewer.
                if (!name.equals(ObjectName) )
                {
                    if ((updateFlags & NAME_CHANGE_BIT) == 0L)
                        return;

                    // The loop always ends on its first pass, by return or break, so it acts as a
                    // block that can be left early.
                    while (true)
                    {
                        // Example: with Title set and internalSearch(fid) giving 3, the cell is
                        // element 4; an index past the last cell means the fid has no cell and the
                        // update is dropped.
                        int index = (Title ? internalSearch(fid) + 1 : internalSearch(fid));

                        if (index > Cells.size() - 1 ) return;

                        Cell cell = (Cell)Cells.elementAt(index);

                        ObjectName = name;
                        cell.setRecordName(name);

                        if (Title)
                        {
                            cell = (Cell)Cells.elementAt(0);
                            cell.setRecordName(name);
                            cell.setCellData(name);
                        }
                        break;
                    }
                }

                int     compare = 0;
                // Bit 0 marks a partial update, stored at offset into the existing text.
                boolean isPartial = ((updateFlags & 0x1L) != 0L);
                boolean isMerged = ((updateFlags & MERGED_UPDATE ) != 0L);
                boolean delayedData = ((updateFlags & DELAYED_DATA) != 0L);

                // The state is reported before any cell lookup, so messages appear even for fids
                // without a cell.
                reportStateChange( name , fid , state );

                try
                {
                    // Error-like states return early, skipping the highlight and the OnData
                    // forward; image cells take their image from the value, other cells are marked
                    // stale.
                    if ( (state == FID_STALE_STATE) ||
                         (state == UNMONITORED_STATE) ||
                         (state == NOT_AVAILABLE_STATE) ||
                         (state == REQUEST_FAILURE_STATE) ||
                         (state == NOT_PERMISSIONED_STATE) ||
                         (state == SERVICE_STALE_STATE) ||
                         (state == SERVICE_UNKNOWN_STATE) )
                    {
                        int index = (Title ? internalSearch(fid) + 1 : internalSearch(fid));

                        if (index > Cells.size() - 1 )
                            return;

                        Cell cell = (Cell)Cells.elementAt(index);

                        if (cell.isImageCell() )
                        {
                            applyCellState(value, fid, index);
                            return;
                        }

                        value = translateSymbol(value, fid, index);
                        cell.setStale(true);
                        return;
                    }
                    else if (state == REQUEST_PENDING_STATE )
                    {
                        int index = (Title ? internalSearch(fid) + 1 : internalSearch(fid));

                        if (index > Cells.size() - 1 )
                            return;

                        Cell cell = (Cell)Cells.elementAt(index);

                        if (cell.isImageCell())
                            cell.setImageIndex(0);
                    }
                    else
                    {
                        int index = (Title ? internalSearch(fid) + 1 : internalSearch(fid));

                        if (index > Cells.size() - 1)
                            return;

                        Cell cell = (Cell)Cells.elementAt(index);

                        if (cell.isImageCell())
                            applyCellState(value, fid, index);
                        else
                        {
                            value = translateSymbol(value, fid, index);

                            // Partial updates are stored by offset and skip the comparison,
                            // so compare stays 0.
                            if (isPartial)
                                cell.setPartialCellString(offset, value);
                            else
                            {
                                // Example: old text "10.5" and new "11" give compare 2. If either
                                // text is not a number, 'U' or 225 still gives 2, 'D' or 226 gives
                                // 3, and anything else gives 0. An empty old text leaves compare
                                // at 0.
                                try
                                {
                                    String oldValue = cell.getDisplayText();

                                    if ((oldValue!=null) && (oldValue.length() > 0) )
                                        compare = compareValues( new Double(oldValue) , new Double(value) );
                                }
                                catch (NumberFormatException ex)
                                {
                                    if ( (value.length() == 1) &&
                                         ((value.charAt(0) == 'U') || (value.charAt(0) == 225)) )
                                        compare = 2;
                                    else if ( (value.length() == 1) &&
                                              ((value.charAt(0) == 'D') || (value.charAt(0) == 226)) )
                                        compare = 3;
                                    else
                                        compare = 0;
                                }

                                cell.setCellData(value, delayedData);
                            }
                        }

                        // The first update for a cell only sets the flag, so the initial value is
                        // not highlighted; each later update, image cells included, starts a
                        // highlight through the cell's callback.
                        if (!cell.m_fInitialUpdateRecieved)
                            cell.m_fInitialUpdateRecieved = true;
                        else if (cell.callbackClass!=null)
                            cell.callbackClass.startHighlight(true, isMerged, compare );
                    }
                }
                catch (Exception ex)
                {
                    // Errors while updating a cell are logged and swallowed, and the value still
                    // goes to the viewer below.
                    System.err.println("Requester: FidUpdate: ERROR: " + ex );
                    ex.printStackTrace();
                }
            }
            
            // value here is the text after any symbol translation, keyed by service and record.
            if (viewer!=null)
                viewer.OnData( ServiceName + "\\" + name , value , fid);
        }
    }

    public String getObjectName()
    {
        return( ObjectName );
    }

    public URL[] getServerName()
    {
        return( ServerName );
    }

    public String getServiceName()
    {
        return( ServiceName );
    }

    /**
     * The old subscription is released while ObjectName and ServiceName still hold the old pair. A
     * connection is then made and each cell's highlight is reset and its link renamed to the new
     * record. Data is requested only after that, so the first updates land on reset cells.
     */
    @Override
    public final void request(String serviceName , String recordName )
    {
        handleRelease();

        ObjectName = recordName;
        ServiceName = serviceName;

        handleConnect();

        if (Cells!=null)
        {
            int cells = Cells.size();

            for (int i = 0 ; i < cells ; i++)
            {
                Cell cell = (Cell)Cells.elementAt(i);
                cell.resetHighlight();

                LinkToURL url = cell.getLinkToURL();

                if (url!=null)
                    url.setLinkName(ObjectName);
            }
        }

        handleRequest(serviceName , ObjectName);

        if (viewer!=null)
            viewer.resetBackground();
    }

    public void setAcceptUpdates(boolean accept)
    {
        acceptUpdates = accept;
    }

    /**
     * Synchronized on this Requester; when Title is set, the title cell is skipped because it
     * shows the record name, not data.
     */
    protected synchronized void setAllCellsStale(boolean isStale)
    {
        if (Cells!=null)
        {
            int cells = Cells.size();

            if (Title)
            {
                for (int i = 1; i < cells; i++ )
                    ((Cell)Cells.elementAt(i)).setStale(isStale);
            }
            else
            {
                for (int i = 0; i < cells; i++ )
                    ((Cell)Cells.elementAt(i)).setStale(isStale);
            }
        }
    }

    /**
     * State 0 is ignored, 1 clears staleness on all data cells, and every other state is counted
     * against _lastShutDownConnection.
     */
    @Override
    public void status(int state, String message)
    {
        switch(state)
        {
		case 0 :
            break;
		case 1 :
            setAllCellsStale(false);
            break;
        default :

            // Only the notice that finds _lastShutDownConnection at _currentConnection - 1 is
            // acted on; earlier ones are just counted. Example: with current 3 and last 0, two
            // calls increment silently and the third moves last to 3 and runs the inner switch.
            if (_lastShutDownConnection < _currentConnection - 1 )
                _lastShutDownConnection++;
            else
            {
                _lastShutDownConnection++;

                switch(state)
                {
				case 2 :
				case 3 :
				case 6 :

                    if (state == 2 ) System.out.println("Connection Stale");
                    if (state == 3 ) System.out.println("Connection Stale");
                    if (state == 6 ) System.out.println("Connection Unathorised");

                    if (viewer!=null)
                        viewer.showMessage( message , true );

                    setAllCellsStale(true);
                    break;
				// A server close only restarts loading in monitor mode; cells are not marked stale
				// here.
				case 4 :

                    System.out.println("Connection Closed by Server");

                    if((viewer!=null) && viewer.isMonitor() )
                        viewer.startLoading();

                    break;
				case 5 :

                    if (viewer!=null)
                        viewer.showMessage("Max Clients Reached. Please try later" , true);

                    setAllCellsStale(true);
                    break;
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return (new String("[ Requester(" + Iam + ") <" + ServerName + "> , <" + ServiceName + "> , <" + ObjectName + "> ]"));
    }

    /**
     * Replaces the cell vector without resetting previousState or highlights; the new vector must
     * follow the same Title layout.
     */
    final void setCells(Vector cells)
    {
        Cells = cells;
    }

    final Vector getCells()
    {
        return(Cells);
    }
}
