package net.Valnovan.ClientAPI;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class provides the interface to a single Dispatcher. It accepts watch lists, refreshes, updates and Dispatcher notifications.
 * This interface should be used by client applications that are interested in a single monitored object. Use this class as a template
 * for writing your own multiple objects watch list.
 **/

public class SingleHttpConnection implements RequestFidCallback,
        HttpConnectionStatus,
        InsertCallback, FieldList,
        ModuleAuthorization {

	// Constants
	protected static final boolean LOCALDEBUG = false, VERBOSE = false;
	/**
	 * DO_NOT_WAIT is an int literal widened to long, so it equals -1L.
	 */
	protected static final long _startTime = System.currentTimeMillis(), TWENTY_SECOND_TIMEOUT = 20000L, WAIT_FOREVER = 0L, DO_NOT_WAIT = -1,
			INSERT_TIMEOUT = 5000;
	/**
	 * Counts shared by every instance; _currentConnection only goes up, once for each
	 * HttpConnection built in handleConnect.
	 */
	protected static int _lastShutDownConnection, _currentConnection;

	/** Normal State - The watch list is subscribed and functioning normally */
	public final static int NORMAL_STATE = 0;

	/**
	 * A Pending Request State - This is a state that occurs when a REQUEST was sent to the Dispatcher and it has not responded yet
	 */
	public final static int REQUEST_PENDING_STATE = 1;

	/**
	 * Stale Field IDentifier State - All the fields in the object that was returned by a REFRESH message are now stale due to a problem in
	 * the data source. All other fields in the rest of the object are still flowing.
	 */
	public final static int FID_STALE_STATE = 2;

	/** Object does not exist in the Data Provider */
	public final static int NOT_AVAILABLE_STATE = 3;

	/** Did Not receive a response for a REQUEST from the Dispatcher. */
	public final static int REQUEST_FAILURE_STATE = 4;

	/** User In not permissioned to receive object */
	public final static int NOT_PERMISSIONED_STATE = 5;

	/**
	 * stale service state - the service is down and all the fieles in ALL the objects in the service are stale
	 */
	public final static int SERVICE_STALE_STATE = 6;

	/**
	 * Status of the service is not known due to a broken connection.
	 */
	public final static int SERVICE_UNKNOWN_STATE = 7;

	/** returned when a watchlist is in the monitor canceled state */
	public final static int UNMONITORED_STATE = 8;

	/**
	 * Paused states.
	 */
	public final static int PAUSED_STATE = 9;
	/**
	 * Reported when a pause request could not be applied.
	 */
	public final static int PAUSE_ERROR_STATE = 10;

	/**
	 * Connection status values passed to the status() callback.
	 */
	public final static int HTTP_CONNECTION_INITIALISING = 0, HTTP_CONNECTION_ACTIVE = 1, HTTP_CONNECTION_STALE = 2, HTTP_CONNECTION_ERROR = 3,
			HTTP_CONNECTION_CLOSED = 4, HTTP_MAX_CLIENTS_REACHED = 5, HTTP_CONNECTION_UNATHORISED = 6;

	/**
	 * SnapShot Update Type.
	 */
	public final static int FULL_UPDATE = 0, PARTIAL_UPDATE = 1;
	/**
	 * Update flags. DELAYED_DATA indicates that the data being received is delayed.
	 */
	public final static long DELAYED_DATA = 0x20000000, NAME_CHANGE_BIT = 0x80000000L, MERGED_UPDATE = 0x40000000;
	/**
	 * One connection shared by all instances in the JVM; every read or write of it is done while
	 * holding sem.
	 */
	public static HttpConnection ourConnection;
	/**
	 * Starts at the current time in milliseconds and is bumped once per insert, so every field in
	 * one UpdateRecord carries the same sequence number.
	 */
	protected static long _sequenceNumber = System.currentTimeMillis();
	/**
	 * Number of instances counted as using ourConnection; handleDisconnect closes the connection
	 * only when this falls to zero.
	 */
	private static int connectionCount = 0;
	public static Object sem;

	// Instance variables
	protected int Iam;
	private String userName;
	private String password;
	private RecordRequest recordRequest;
	private int connectionState = NORMAL_STATE;
	protected String ObjectName = "";
	private boolean noMerge = false;
	public boolean _apiDebug = false;
	private boolean whenAvailable = false;
	public boolean requestInPlace = false;
	private boolean persistent = true;
	private int encType;

	public String ServiceName;
	protected URL[] ServerName;
	public int[] FidID;
	protected String _authorisationID;

	static {
		sem = new Object();
		ourConnection = null;
	}

	/**
	 * Constructs an unconnected instance that uses the given encoding type.
	 */
	public SingleHttpConnection(int encType) {
		// Leaves ServerName and FidID null, so handleConnect, handleRequest and toString need them
		// set before use.
		this.encType = encType;
	}

	/**
	 * ConnType is accepted but not passed on.
	 */
	public SingleHttpConnection(URL[] HostName, String ServiceName, String ObjectName, int[] MonitorFieldID,
							 boolean setNoMerge, String Auth_ID, boolean setWhenAvailable, int ConnType,
							 boolean apiDebug, boolean isPersistent, int encType) {
		this(HostName, ServiceName, ObjectName, MonitorFieldID, setNoMerge, Auth_ID, setWhenAvailable, apiDebug, isPersistent, encType);
	}

	/**
	 * Constructs the class, connects and requests the given object.
	 * 
	 * @param HostName
	 *            is the Address of the server the client will be connected to.
	 * @param ServiceName
	 *            is the Identification name of the Dispatcher service that will be used for the Watch list(s).
	 * @param MonitorFieldID
	 *            contains a list of FIDs of fields within the object that will be in the Watch list.
	 **/
	public SingleHttpConnection(URL[] HostName, String ServiceName, String ObjectName, int[] MonitorFieldID,
							 boolean setNoMerge, String Auth_ID, boolean setWhenAvailable, boolean apiDebug,
							 boolean isPersistent, int encType) {

		int i;

		this.ServiceName = ServiceName;
		ServerName = HostName;
		this.ObjectName = ObjectName;
		// The FIDs are copied, so later changes to the caller's array do not alter the watch list;
		// a null array throws NullPointerException here.
		FidID = new int[MonitorFieldID.length];
		noMerge = setNoMerge;
		_authorisationID = Auth_ID;
		whenAvailable = setWhenAvailable;
		_apiDebug = apiDebug;
		persistent = isPersistent;
		this.encType = encType;

		for (i = 0; i < MonitorFieldID.length; i++)
			FidID[i] = MonitorFieldID[i];

		// Connect must come first: handleRequest sends nothing and leaves requestInPlace false
		// when ourConnection is null.
		handleConnect();
		handleRequest(this.ObjectName);
	}

	/**
	 * makeInsert. This is a Class method that allows users to create and insert object updates.
	 * 
	 * @param RecordName
	 *            contains the name of the object that will be updated.
	 * @param Updatefids
	 *            contain the list of field updates that are creating this update.
	 * @param Updatestring
	 *            contains the string representation of the field contents.
	 * @param UpdateOffset
	 *            contains the offset of the contents in the fields.
	 * @param Encode
	 *            This parameter should indicate the encoding type used.
	 * 
	 */
	final static public void makeInsert(String ServiceName, String RecordName,
								 short Updatefids[], String Updatestring[], int UpdateOffset,
								 int Encode) {
		// Every failure, including the not-connected case, is caught and printed, so the caller
		// gets no sign that nothing was sent.
		try {
			UpdateRecord update = new UpdateRecord();
			update.encType = Encode;
			update.setService(ServiceName);
			update.setKey(RecordName);
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException(
							"make[blind]Insert called  but   not   connected");
				} else {
					// One increment per call, not per field.
					SingleHttpConnection._sequenceNumber++;

					// Pairs are taken only up to the shorter array; extra FIDs or strings are
					// ignored.
					for (int i = 0; i < Updatefids.length
							&& i < Updatestring.length; i++) {

						// The message is still built for each field even though log discards it.
						SingleHttpConnection
								.log(
										null,
										new StringBuffer(
												"SingleHttpConnection: makeInsert: RecordName = ")
												.append(RecordName).append(
														"   ServiceName = ")
												.append(ServiceName).append(
														"FID=")
												.append(
														new Short(
																Updatefids[i]))
												.append(", String=<")
												.append(Updatestring[i])
												.append(">, Offset=").append(
														UpdateOffset).append(
														", lSeq=").append(
														SingleHttpConnection._sequenceNumber)
												.toString());

						// The null callback means no insertStatus notification goes to any
						// instance for a static insert.
						update.setFid(new Short(Updatefids[i]),
								Updatestring[i], UpdateOffset,
								SingleHttpConnection._sequenceNumber, null, -1);
					}
					SingleHttpConnection.ourConnection.request(update);
				}
			}
		} catch (Exception exception) {

			SingleHttpConnection
					.log(null,
							"SingleHttpConnection: makeInsert: There was an exception while trying to   make an  insert...");
			exception.printStackTrace();
		}
	}

	/**
	 * printStats - prints the startup time and number of current connections
	 */
	static final public void printStats() {
		// print the start time
		long IsThisRunningFor = (System.currentTimeMillis() - _startTime) / 1000;

		SingleHttpConnection
				.log(
						null,
						new StringBuffer(
								"********************************* START ********************************************\n")
								.append("# of SingleHttpConnection classes = ")
								.append(SingleHttpConnection.connectionCount)
								.append("\t,   Time running = ").append(
										formatDuration(IsThisRunningFor))
								.append(".").toString());
	}

	/**
	 * updateCnt - this Class method accepts an "encoded" update count and returns it decoded by HttpConnection.
	 */
	final static public short updateCnt(long Update) {
		return HttpConnection.updateCnt(Update);
	}

	// Logging is disabled.
	private static void log(Object source, String message) {
	}

	/** A Utility used by the Class method printStats() */
	private static final String formatDuration(long duration) {
		// Example: 3725 seconds gives 1 hour, 125 seconds left, so "1 hour,   2 minutes  and   5
		// seconds". Singular "minute" or "hour" is used for values 0 and 1.
		if (duration < 60)
			return new String(new StringBuffer(String.valueOf(duration))
					.append(" seconds").toString());
		else if (duration < 3600) {
			long min = Math.abs(duration / 60);
			long sec = (duration % 60);
			return min < 2 ? new String(new StringBuffer(String.valueOf(min))
					.append("  minute and ").append(sec).append(" seconds")
					.toString()) : new String(new StringBuffer(String
					.valueOf(min)).append("  minutes  and   ").append(sec)
					.append(" seconds").toString());
		} else {
			long hour = Math.abs(duration / 3600);
			long minoft = (duration % 3600);
			long min = Math.abs(minoft / 60);
			long sec = (minoft % 60);
			return hour < 2 ? min < 2 ? new String(new StringBuffer(String
					.valueOf(hour)).append(" hour,   ").append(min).append(
					" minute and ").append(sec).append(" seconds").toString())
					: new String(new StringBuffer(String.valueOf(hour))
							.append(" hour,   ").append(min).append(
									" minutes  and   ").append(sec).append(
									" seconds").toString()) : min < 2 ? new String(
					new StringBuffer(String.valueOf(hour)).append(" hours, ")
							.append(min).append(" minute and   ").append(sec)
							.append(" seconds").toString())
					: new String(new StringBuffer(String.valueOf(hour))
							.append(" hours, ").append(min).append(
									" minutes and ").append(sec).append(
									" seconds").toString());
		}
	}

	/**
	 * A Notification of An Update to a field. Does nothing here.
	 * 
	 */
	@Override
	public void FidUpdate(java.lang.String UpdateKey,
			short UpdateFidID,
			java.lang.String UpdateString,
			short UpdateState,
			short UpdateOffset,
			long UpdateFlags) {
	}

	/** A Notification of a field list. Does nothing here. */
	@Override
	public void List(java.lang.String ServiceName,
			java.lang.String Listname,
			java.lang.String FieldList,
			java.lang.String sourceName,
			short rdm_Service_ID) {
	}

	/**
	 * Drops this instance's share of the connection but sends no unmonitor for the watched object;
	 * release does that.
	 */
	final public void forceClose() {
		handleDisconnect();
	}

	/**
	 * Returns the current value of connectionState
	 * 
	 */
	public int getConnectionState() {
		return connectionState;
	}

	/**
	 * Asks for the list of Fields for this service
	 * 
	 */

	final public void getFieldList(String ListName) {
		// The argument is used as the list name, and the service is this instance's ServiceName.
		getFieldList(this.ServiceName, ListName);
	}

	/**
	 * Asks for the list of Fields for the given service
	 * 
	 */
	final public void getFieldList(String Service, String ListName) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.getFieldList(Service,
							ListName, this);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: getFieldList: There was an exception when   Requesting <")
							.append(ListName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * handleConnect
	 */
	final protected void handleConnect() {
		synchronized (SingleHttpConnection.sem) {
			// With no counted users, any leftover connection reference is cleared on both branches
			// so a new HttpConnection is built below; the old one is not closed here.
			if (SingleHttpConnection.connectionCount == 0
					&& SingleHttpConnection.ourConnection != null) {
				try {
					if (SingleHttpConnection.ourConnection.isRunning())
						SingleHttpConnection.ourConnection = null;
					else
						SingleHttpConnection.ourConnection = null;
				} catch (Exception e) {
					log(
							this,
							new StringBuffer("SingleHttpConnection<").append(
									Iam).append(
									">: handleDisconnect:  Thread.join was   interrupted.")
									.toString());
					e.printStackTrace();
				}
			}

			// The id is the count before incrementing, so the first instance is 0; ids can repeat
			// after the count drops or is reset by status.
			Iam = SingleHttpConnection.connectionCount++;

			// A closed connection is replaced only for non-persistent instances; persistent ones
			// keep using the closed object.
			if (SingleHttpConnection.ourConnection == null
					|| (SingleHttpConnection.ourConnection.state == HTTP_CONNECTION_CLOSED && !persistent))

			{
				try {
					SingleHttpConnection.ourConnection = new HttpConnection(
							ServerName, encType);
				} catch (MalformedURLException e) {
					SingleHttpConnection.ourConnection = null;

					log(
							this,
							new StringBuffer("SingleHttpConnection<").append(
									Iam).append(
									">: handleConnect: new HttpConnection  exception: ")
									.append(e.toString()).toString());
					// The count has already been incremented; the request that follows finds no
					// connection and gives it back.
					return;
				}

				// Authorisation and user info must be set before connect() so they apply to the
				// new session; user info is only present if setUserInfo ran against an earlier
				// connection.
				if (_authorisationID != null && _authorisationID.length() > 0)
					SingleHttpConnection.ourConnection
							.setAuthorisation(_authorisationID);
				if (userName != null && userName.length() > 0)
					SingleHttpConnection.ourConnection.setUserInfo(userName,
							password);

				// Now we can really connect
				SingleHttpConnection.ourConnection.setStatus(this);
				SingleHttpConnection.ourConnection.setShutdownDelay(100);
				SingleHttpConnection._currentConnection++;
				if (_apiDebug)
					SingleHttpConnection.ourConnection.setDebug(_apiDebug);

				SingleHttpConnection.ourConnection.connect();

				log(this,
						new StringBuffer("SingleHttpConnection<").append(Iam)
								.append("> connection was made successfully")
								.toString());
			}
		}
	}

	/**
	 * handleDisconnect
	 */
	final protected void handleDisconnect() {
		synchronized (SingleHttpConnection.sem) {
			// Counts every call, even ones that leave the connection open.
			SingleHttpConnection._lastShutDownConnection++;
			// Never lets the count go below zero when disconnect is called more often than
			// connect.
			if (SingleHttpConnection.connectionCount > 0) {

				SingleHttpConnection.connectionCount--;
			}
			if (SingleHttpConnection.ourConnection != null
					&& SingleHttpConnection.connectionCount <= 0) {
				if (SingleHttpConnection.ourConnection != null) {
					try {
						if (SingleHttpConnection.ourConnection.isRunning()) {
							// VM type 1 is closed through close(); other types through
							// stopRunning(); both then wait on join().
							if (SingleHttpConnection.ourConnection.getVMType() == 1)
								SingleHttpConnection.ourConnection.close();
							else
								SingleHttpConnection.ourConnection
										.stopRunning();
							// join runs while sem is held, so every other caller into this class
							// waits until the connection thread ends.
							SingleHttpConnection.ourConnection.join();
						}
					} catch (Exception exception) {
						log(this,
								new StringBuffer("SingleHttpConnection<")
										.append(Iam)
										.append(
												">: handleDisconnect: Thread.join was   interrupted.")
										.toString());
						exception.printStackTrace();
					}
				}

				SingleHttpConnection.ourConnection = null;
				System.gc();
			}
		}
	}

	// at the end of a watch list
	/**
	 * handle a release
	 */
	final protected void handleRelease() {
		try {
			synchronized (SingleHttpConnection.sem) {
				try {
					// Nothing is sent or disconnected unless a request was actually placed and a
					// connection exists; the state is still cleared at the end.
					if (recordRequest != null && requestInPlace
							&& SingleHttpConnection.ourConnection != null) {
						RecordRequest unmonitor = recordRequest
								.unmonitor();
						if (unmonitor != null
								&& SingleHttpConnection.ourConnection != null) {
							SingleHttpConnection.ourConnection
									.request(unmonitor);
							log(this, new StringBuffer(
									"SingleHttpConnection<").append(Iam)
									.append(">Release of the object <")
									.append(ServiceName).append("\\")
									.append(ObjectName)
									.append("> was   successful")
									.toString());
						}
						// Clearing the name keeps a later handleRequest from re-requesting the
						// released object unless a new name is set.
						ObjectName = "";
						requestInPlace = false;

						// Releasing also gives up this instance's share of the connection, so
						// request() reconnects after it.
						handleDisconnect();
					}
				} catch (IOException exception) {
					recordRequest = null;

					log(this,
							new StringBuffer("SingleHttpConnection<")
									.append(Iam)
									.append(
											">: handleRelease: IOException when releasing the   object <")
									.append(ServiceName).append("\\").append(
											ObjectName).append(">").toString());

					exception.printStackTrace();
					handleDisconnect();
				}
			}
		} catch (Exception exception) {
			recordRequest = null;
			log(this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: handleRelease: Regular Exception when releasing the object <")
							.append(ServiceName).append("\\")
							.append(ObjectName).append(">").toString());

			exception.printStackTrace();
		}
		// Runs on every path, including the exception paths.
		requestInPlace = false;
		recordRequest = null;
	}

	final protected void handleRequest(String ObjectName) {
		handleRequest(ServiceName, ObjectName, (short) 0);
	}

	final protected void handleRequest(String ServiceName, String ObjectName) {
		handleRequest(ServiceName, ObjectName, (short) 0);
	}

	/**
	 * handleRequest. The request is made for the current ObjectName.
	 * 
	 * @param servName
	 *            name of the service to use.
	 * @param ObjName
	 *            not used; the current ObjectName is requested.
	 * @param Priority
	 *            priority of the request.
	 */
	final protected void handleRequest(String servName, String ObjName,
			short Priority) {
		int j;

		// The service is overwritten even when a request is already in place and nothing new is
		// sent.
		this.ServiceName = servName;
		// Guards against sending a second request; release must clear requestInPlace before a new
		// object can be requested.
		if (!requestInPlace) {
			recordRequest = new RecordRequest();
			recordRequest.setService(this.ServiceName);
			recordRequest.setKey(this.ObjectName);
			recordRequest.setPriority(Priority);
			// A non-persistent instance asks for a one-time snapshot instead of a streaming watch.
			if (!persistent)
				recordRequest.snap();
			if (whenAvailable)
				recordRequest.setWhenAvailable();
			if (noMerge)
				recordRequest.setNoMerge();

			for (j = 0; j < FidID.length; j++) {
				// FIDs outside the short range are truncated by the cast.
				Short fidVal = new Short((short) FidID[j]);
				recordRequest.setFid(fidVal, this); // fidVal,RequestFidCallback
			}

			synchronized (SingleHttpConnection.sem) {
				try {
					if (SingleHttpConnection.ourConnection != null) {
						SingleHttpConnection.ourConnection.request(recordRequest);
						// Set only after request() returns without an IOException.
						requestInPlace = true;
					} else {
						throw new IOException("not connected");
					}
				} catch (IOException ioException) {
					log(this,
							new StringBuffer("SingleHttpConnection<").append(
									Iam).append(
									">: handleRequest: There was an exception  when creating a   request  for   <").append(
									ServiceName).append("\\").append(
									this.ObjectName).append(">").toString());

					ioException.printStackTrace();
					requestInPlace = false;
					// Without a request in place release gives nothing back, so the share that
					// handleConnect took for this request is given back here.
					handleDisconnect();
				}
			}
		}
	}

	/**
	 * handleRequest - keeps the current service.
	 * 
	 * @param ObjectName
	 *            name of the object being monitored.
	 * @param Priority
	 *            priority of the request.
	 */

	final protected void handleRequest(String ObjectName, short Priority) {
		handleRequest(this.ServiceName, ObjectName, Priority);
	}

	/**
	 * Method insertStatus invoked asynchronously from internal thread. Does nothing here.
	 */
	@Override
	public void insertStatus(short fid, short status, long fidSequence,
			String ack) {
	}

	/**
	 * Returns the index of the first matching FID, or -1 when absent.
	 */
	final protected int internalSearch(int fId) {
		int j;

		for (j = 0; j < FidID.length; j++)
			if (FidID[j] == fId)
				return j;

		return -1;
	}

	/**
	 * logClientMsg allows the user to send a message to the data provider the dispatcher is connected to.
	 * 
	 * @param message
	 *            is the message to send.
	 */

	final public void logClientMsg(String message) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.logClientMsg(message);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: logClientMsg: There was an exception when   logging  Message  <")
							.append(message).append(">").toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * makeInsert. This is a convenience function that allows users to create and insert object updates.
	 * 
	 * @param UpdateFid
	 *            contain the list of field updates that are creating this update.
	 * @param UpdateString
	 *            contains the string representation of the field contents.
	 * @param UpdateOffset
	 *            contains the offset of the contents in the fields.
	 */

	public void makeInsert(short UpdateFid[], String UpdateString[],
			int UpdateOffset) {
		try {
			UpdateRecord update = new UpdateRecord();
			// Unlike the static makeInsert, this passes itself as the callback, so insertStatus on
			// this instance is called for each field.
			update.encType = encType;
			update.setService(ServiceName);
			update.setKey(ObjectName);
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException(
							"makeInsert called but not connected");
				} else {
					SingleHttpConnection._sequenceNumber++;

					for (int i = 0; i < UpdateFid.length
							&& i < UpdateString.length; i++) {

						log(this, new StringBuffer("SingleHttpConnection<")
								.append(Iam).append(">: makeInsert: FID=")
								.append(new Short(UpdateFid[i])).append(
										", String=<").append(UpdateString[i])
								.append(">, Offset=").append(UpdateOffset)
								.append(", lSeq=").append(
										SingleHttpConnection._sequenceNumber)
								.toString());
						update.setFid(new Short(UpdateFid[i]),
								UpdateString[i], UpdateOffset,
								SingleHttpConnection._sequenceNumber, this, -1);
					}
					SingleHttpConnection.ourConnection.request(update);
				}
			}
		} catch (Exception exception) {

			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: makeInsert: There   was   an exception while trying to make an insert...")
							.toString());

			exception.printStackTrace();
		}
	}

	/**
	 * ModuleInfo callback. Does nothing here.
	 */
	@Override
	public void moduleInfo(java.lang.String ClientName,
			java.lang.String ModuleName,
			short ModuleIndex) {
	}

	/**
	 * pauseUpdate will send a pause request to one or multiple flows from the data provider.
	 */

	public final void pauseUpdate() {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.pauseUpdate(
							ServiceName, ObjectName);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: pauseUpdate: There was an exception when Pausing <")
							.append(ServiceName).append("> <").append(
									ObjectName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * Acts on any service and object, not just the one this instance watches.
	 */
	final public void pauseUpdate(String serviceName, String objectName) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.pauseUpdate(serviceName,
							objectName);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: pauseUpdate: There was an exception when Pausing <")
							.append(serviceName).append("> <").append(
									objectName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * registerModule
	 * 
	 * return void
	 * 
	 * @param ModuleName
	 */
	final public void registerModule(String ModuleName) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.registerModule(ModuleName,
							this);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(">: registerModule: There  was   an exception when registering Module <")
							.append(ModuleName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	final public void rejectModule(String ModuleName) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.rejectModule(ModuleName);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(">: rejectModule: There was an exception when   registering Module <")
							.append(ModuleName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * release the current monitored object.
	 * 
	 */
	public void release() {
		handleRelease();
	}

	/**
	 * initiates a request by name
	 * 
	 */
	public void request(String RecordName) {
		request(ServiceName, RecordName);
	}

	public void request(String servName, String RecordName) {
		// Set the service name / key in the request
		handleRelease();

		ObjectName = RecordName;
		ServiceName = servName;
		handleConnect();
		handleRequest(servName, ObjectName);
	}

	/**
	 * Issues a watchlist request at the provided priority
	 */
	public void request(String ObjectName, short Priority) {
		request(this.ServiceName, ObjectName, Priority);
	}

	/**
	 * Requests Currently monitored object at the provided priority
	 */
	public void request(String servName, String RecordName, short Priority) {
		// RecordName is not used; the current ObjectName is requested, and nothing is sent while a
		// request is already in place.
		handleRequest(servName, ObjectName, Priority);
	}

	/**
	 * resume update will send a resume request to one or multiple flows from the data provider
	 */
	public final void resumeUpdate() {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.resumeUpdate(
							ServiceName, ObjectName);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: resumeUpdate: There was an exception when   Resuming <")
							.append(ServiceName).append("> <").append(
									ObjectName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	public final void resumeUpdate(String serviceName, String objectName) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					SingleHttpConnection.ourConnection.resumeUpdate(serviceName,
							objectName);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(
									">: resumeUpdate: There was an exception when   Resuming <")
							.append(serviceName).append("> <").append(
									objectName).append(">").toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * Values are stored only when connected; without a connection they are dropped and an
	 * exception is printed.
	 */
	final public void setUserInfo(String username, String password) {
		try {
			synchronized (SingleHttpConnection.sem) {
				if (SingleHttpConnection.ourConnection == null) {
					throw new IOException("Connection in initial state");
				} else {
					this.userName = username;
					this.password = password;
					SingleHttpConnection.ourConnection.setUserInfo(this.userName,
							this.password);
				}
			}
		} catch (IOException iOException) {
			log(
					this,
					new StringBuffer("SingleHttpConnection<").append(Iam)
							.append(">: setUserInfo: There was an exception when setting user   info")
							.toString());

			iOException.printStackTrace();
		}
	}

	/**
	 * Method status invoked asynchronously from internal thread with the Dispatcher Connection status informtion.
	 * 
	 */
	@Override
	public void status(int status, String info) {

		// Any status value is stored as is, so connectionState may hold HTTP_CONNECTION_* codes
		// rather than the watch-list states above.
		connectionState = status;
		// A closed connection invalidates every instance's share: the shared reference and count
		// are reset for all, but only this instance's requestInPlace is cleared.
		if (status == HTTP_CONNECTION_CLOSED) {
			requestInPlace = false;

			synchronized (SingleHttpConnection.sem) {
				SingleHttpConnection.ourConnection = null;
				SingleHttpConnection.connectionCount = 0;
			}
		}
	}

	/**
	 * stop the current monitoring.
	 * 
	 */

	public void stop() {
		handleDisconnect();
	}

	/**
	 * compose the toString of the current session
	 */
	@Override
	public java.lang.String toString() {
		String serv = "";
		// Each URL is followed by a space, so the list ends in a trailing space.
		for (int i = 0; i < ServerName.length; i++)
			serv += ServerName[i].toString() + " ";

		return new String(new StringBuffer("[ SingleHttpConnection(").append(
				Iam).append(") <").append(serv).append("> , <").append(
				ServiceName).append("> , <").append(ObjectName).append("> ]")
				.toString());
	}

}
