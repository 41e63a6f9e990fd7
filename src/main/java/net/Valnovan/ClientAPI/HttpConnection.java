/*
 * Callers configure the connection and then call connect, which starts this thread once; run loops
 * over opening a session, resending every stored watch and polling, until running turns false.
 * requests is the shared state: request() adds and removes entries from callers' threads under its
 * lock, run() copies it for each new session, and dispatch() looks up the target of each update
 * line in it. Watch changes go to the single sender thread tagged with the session current when
 * they were queued, while the other commands run synchronously on the caller's thread. stopRunning
 * clears running, interrupts the thread and disconnects the live request so its blocking read
 * ends.
 */
package net.Valnovan.ClientAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One session with a Dispatcher over HTTP. The thread opens the session on the first URL that
 * answers, sends every watch again, then long-polls for lines, each handed to the callback of the
 * request it answers:
 * <ul>
 * <li>GET /open?auth=&amp;user=&amp;pass=&amp;enc= gives "OK\tsid"; 401 refuses the AuthorisationID, 503
 * means the maximum of clients is reached.</li>
 * <li>GET /cmd?sid=&amp;op=... (watch, unwatch, insert, fields, log, pause, resume, module, reject)
 * gives "OK" and, for some, a second line; any other answer throws IOException.</li>
 * <li>GET /poll?sid= is held by the Dispatcher until it has lines: "U\tid\tfid\tstate\toffset\tflags\tvalue"
 * for a field of watch id, "S\tcode\ttext" for a status, "H" for a heartbeat. 410 means the session
 * is gone.</li>
 * </ul>
 * Values travel percent-encoded, as UTF-8 when encType is 1, else as ISO-8859-1. Losing the
 * Dispatcher reports HTTP_CONNECTION_ERROR (or HTTP_CONNECTION_STALE when it went quiet) and
 * the next URL is tried, until stopRunning or close. Watches, unwatches, inserts and the closing
 * of a session are sent by the connection's sender thread, in the order they were handed over, so
 * that no caller waits on the network.
 */
public class HttpConnection extends Thread {
	/**
	 * CONNECT_TIMEOUT bounds every connect and the read of each /open and /cmd; POLL_TIMEOUT is a
	 * poll's read timeout, so a Dispatcher silent for 30 s gives a SocketTimeoutException that run
	 * reports as stale.
	 */
	private static final int CONNECT_TIMEOUT = 5000, POLL_TIMEOUT = 30000, RETRY_DELAY = 2000;

	/** The last status reported, one of SingleHttpConnection's HTTP_* codes. */
	public int state = SingleHttpConnection.HTTP_CONNECTION_INITIALISING;

	/**
	 * Only the http and https URLs given, in their order; current indexes the one in use and moves
	 * round them after each lost connection.
	 */
	private final URL[] urls;
	private final String charset;
	private int current;
	private String authorisation = "", userName = "", password = "";
	private HttpConnectionStatus statusCallback;
	/**
	 * Read timeout of the /close that stopRunning sends; it starts at CONNECT_TIMEOUT.
	 */
	private int shutdownDelay = CONNECT_TIMEOUT;
	private boolean debug;
	/**
	 * running, sid and active are written by one thread and read or cleared by others, hence
	 * volatile; sid is null whenever no session is open.
	 */
	private volatile boolean running;
	private volatile String sid;
	private volatile HttpURLConnection active;
	/** Every request still answered, by id; sent again whenever a session opens. */
	private final Map<Integer, RecordRequest> requests = new LinkedHashMap<Integer, RecordRequest>();
	/** One thread at most, taking the steps in turn; it ends when it has been idle for a second. */
	private final ThreadPoolExecutor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			task -> {
				Thread thread = new Thread(task, "HttpConnection sender");
				thread.setDaemon(true);
				return thread;
			});

	/** A refusal by the Dispatcher, with the status it gives. */
	private static class Refused extends IOException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public HttpConnection(URL[] urls, int encType) throws MalformedURLException {
		super("HttpConnection");
		List<URL> usable = new ArrayList<URL>();
		for (URL url : urls)
			if (url != null && url.getProtocol().startsWith("http"))
				usable.add(url);
		if (usable.isEmpty())
			throw new MalformedURLException("no http URL to connect to");
		this.urls = usable.toArray(new URL[0]);
		// Only encType 1 gives UTF-8; every other value, 0 included, gives ISO-8859-1 for command
		// values, while inserts choose their own.
		charset = encType == 1 ? "UTF-8" : "ISO-8859-1";
		setDaemon(true);
	}

	public HttpConnection(URL url) throws MalformedURLException {
		// A single URL always uses UTF-8.
		this(new URL[] { url }, 1);
	}

	/** The update count carried in bits 16 to 28 of an update's flags. */
	public static short updateCnt(long flags) {
		// Shifts the flags down 16 bits and keeps 13; for example 0x00030000 gives 3, bits 29 to
		// 31 are masked off, and the largest result, 8191, fits a short.
		return (short) ((flags >>> 16) & 0x1FFF);
	}

	public boolean isRunning() {
		return running;
	}

	public void setAuthorisation(String authorisation) {
		this.authorisation = authorisation;
	}

	public void setUserInfo(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setStatus(HttpConnectionStatus statusCallback) {
		this.statusCallback = statusCallback;
	}

	/** How long, in ms, closing waits for the Dispatcher to end the session. */
	public void setShutdownDelay(int shutdownDelay) {
		this.shutdownDelay = shutdownDelay;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** 1 on Microsoft's VM, whose connections end through close(); 0 elsewhere. */
	public int getVMType() {
		// String.valueOf turns a missing property into "null", so there is no
		// NullPointerException.
		return String.valueOf(System.getProperty("java.vendor")).startsWith("Microsoft") ? 1 : 0;
	}

	public synchronized void connect() {
		// Starts the thread at most once: a Thread can't be started twice, so after stopRunning
		// another connect does nothing and a new HttpConnection is needed.
		if (!running && getState() == Thread.State.NEW) {
			running = true;
			start();
		}
	}

	public void close() {
		stopRunning();
	}

	/** Ends the session and the thread; no status is reported for it. */
	public void stopRunning() {
		// Clears running first, so run and dispatch stop reporting; interrupt wakes run from its
		// retry sleep.
		running = false;
		interrupt();
		// Reads active once; disconnecting it makes a blocked /open or /poll fail at once instead
		// of waiting out its timeout.
		HttpURLConnection connection = active;
		if (connection != null)
			connection.disconnect();
		// sid is taken and cleared before /close is queued, so later queue calls throw "not
		// connected"; /close then goes out after any steps already handed over, with the old sid.
		String oldSid = sid;
		sid = null;
		if (oldSid != null)
			send(() -> fetch("/close", "sid=" + oldSid, shutdownDelay));
	}

	public void request(RecordRequest request) throws IOException {
		// Removes the watch it names by that watch's id, not its own; the unwatch is sent only
		// while a session is open, since a new session resends only what is still in requests.
		if (request.cancels != null) {
			synchronized (requests) {
				requests.remove(request.cancels.id);
			}
			if (sid != null)
				queue("op=unwatch&id=" + request.cancels.id, null);
			return;
		}
		synchronized (requests) {
			// Putting the same request again replaces it by id, so the watch is not stored twice.
			requests.put(request.id, request);
		}
		// Before the session opens the watch waits in requests.
		if (sid != null)
			queue(watch(request), null);
	}

	public void request(UpdateRecord update) throws IOException {
		// Uses the update's own encType rather than the connection's charset, and names it in the
		// query.
		String enc = update.encType == 1 ? "UTF-8" : "ISO-8859-1";
		StringBuilder query = new StringBuilder("op=insert&enc=").append(enc).append("&svc=")
				.append(encode(update.service, enc)).append("&key=").append(encode(update.key, enc));
		for (UpdateRecord.Field field : update.fields)
			query.append("&f=").append(encode(field.fid + ":" + field.offset + ":" + field.seq + ":" + field.value, enc));
		// With no open session this throws at once, and the insert is not kept for a reconnect;
		// callbacks hear status 0 and "OK" only after the /cmd answered 200, and a failed send
		// tells them nothing.
		queue(query.toString(), () -> {
			for (UpdateRecord.Field field : update.fields)
				if (field.callback != null)
					field.callback.insertStatus(field.fid, (short) 0, field.seq, "OK");
		});
	}

	public void getFieldList(String service, String list, FieldList callback) throws IOException {
		// Runs on the caller's thread; the answer's second line holds the field list, a tab and
		// the service id, so "22,25\t7" gives fields "22,25" and id 7.
		String[] answer = command("op=fields&svc=" + encode(service, charset) + "&list=" + encode(list, charset)).split("\t");
		callback.List(service, list, answer[0], service, Short.parseShort(answer[1]));
	}

	public void logClientMsg(String message) throws IOException {
		command("op=log&msg=" + encode(message, charset));
	}

	public void pauseUpdate(String service, String key) throws IOException {
		command("op=pause&svc=" + encode(service, charset) + "&key=" + encode(key, charset));
	}

	public void resumeUpdate(String service, String key) throws IOException {
		command("op=resume&svc=" + encode(service, charset) + "&key=" + encode(key, charset));
	}

	public void registerModule(String module, ModuleAuthorization callback) throws IOException {
		String index = command("op=module&name=" + encode(module, charset));
		// The answer's second line is parsed as the module index; the client passed is the user
		// name set by setUserInfo.
		callback.moduleInfo(userName, module, Short.parseShort(index));
	}

	public void rejectModule(String module) throws IOException {
		command("op=reject&name=" + encode(module, charset));
	}

	@Override
	public void run() {
		while (running) {
			try {
				// Each pass opens a new session on urls[current]; the answer "OK\tsid" splits on
				// the tab, so opened[1] is the session id.
				String[] opened = fetch("/open", "auth=" + encode(authorisation, charset) + "&user=" + encode(userName, charset)
						+ "&pass=" + encode(password, charset) + "&enc=" + charset, CONNECT_TIMEOUT).split("\t");
				// sid is set before requests is copied, so a request() arriving from now on queues
				// its own watch while the earlier ones are resent below.
				sid = opened[1];
				report(SingleHttpConnection.HTTP_CONNECTION_ACTIVE, "Connected to " + urls[current]);
				List<RecordRequest> pending;
				synchronized (requests) {
					pending = new ArrayList<RecordRequest>(requests.values());
				}
				// Every stored watch is sent again, synchronously and in insertion order, before
				// the first poll, so updates resume after a reconnect.
				for (RecordRequest request : pending)
					command(watch(request));
				while (running) {
					// Each poll blocks up to POLL_TIMEOUT, and its lines are dispatched in order
					// on this thread.
					for (String line : fetch("/poll", "sid=" + sid, POLL_TIMEOUT).split("\n"))
						dispatch(line);
				}
			} catch (UnauthorisedException e) {
				// A refused AuthorisationID ends the loop for good, and is reported even though
				// running is now false.
				running = false;
				report(SingleHttpConnection.HTTP_CONNECTION_UNATHORISED, "Unauthorised: " + e.getMessage());
			} catch (Refused e) {
				// a lost session opens again at once; a full Dispatcher is not asked again
				if (e.status == SingleHttpConnection.HTTP_MAX_CLIENTS_REACHED)
					running = false;
				// A 503 has just cleared running, so it is reported explicitly; a 410 while
				// running is reported and the loop reopens on the same URL with no delay.
				if (running || e.status == SingleHttpConnection.HTTP_MAX_CLIENTS_REACHED)
					report(e.status, e.getMessage());
			} catch (RuntimeException e) {
				// a poll cut off by stopRunning from another thread may fail inside the JDK's client
				if (running)
					throw e;
			} catch (IOException e) {
				// Reports STALE for a read timeout and ERROR otherwise, then moves to the next URL
				// (with 3 URLs, index 2 goes back to 0) and waits RETRY_DELAY.
				if (running) {
					report(e instanceof SocketTimeoutException ? SingleHttpConnection.HTTP_CONNECTION_STALE
							: SingleHttpConnection.HTTP_CONNECTION_ERROR, "Connection lost: " + e.getMessage());
					current = (current + 1) % urls.length;
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException ie) {
						// stopRunning
					}
				}
			}
			// However the pass ended, its session is gone, so queue and command fail until the
			// next /open succeeds.
			sid = null;
		}
	}

	private String watch(RecordRequest request) throws IOException {
		StringBuilder fids = new StringBuilder();
		// The fids keep the order they were set in; for example id 4, fids 22 and 25, priority 0
		// and snap give op=watch&id=4&svc=..&key=..&fids=22,25&prio=0&snap=1.
		for (Short fid : request.fids.keySet())
			fids.append(fids.length() > 0 ? "," : "").append(fid);
		return "op=watch&id=" + request.id + "&svc=" + encode(request.service, charset) + "&key="
				+ encode(request.key, charset) + "&fids=" + fids + "&prio=" + request.priority + (request.snap ? "&snap=1" : "")
				+ (request.whenAvailable ? "&avail=1" : "") + (request.noMerge ? "&nomerge=1" : "");
	}

	private void dispatch(String line) throws UnsupportedEncodingException {
		if (debug)
			System.out.println("HttpConnection: " + line);
		// The limit -1 keeps trailing empty fields, so "U\t3\t25\t0\t0\t0\t", an empty value,
		// still splits into 7 parts instead of 6 and is not ignored.
		String[] part = line.split("\t", -1);
		// Lines of any other shape, heartbeats and empty polls included, are ignored, as is
		// everything after stopRunning.
		if (part[0].equals("U") && part.length == 7 && running) {
			RecordRequest request;
			synchronized (requests) {
				// A watch cancelled meanwhile is gone from requests, so its late updates are
				// dropped, as are fids it never asked for.
				request = requests.get(Integer.valueOf(part[1]));
			}
			short fid = Short.parseShort(part[2]);
			RequestFidCallback callback = request == null ? null : request.fids.get(fid);
			// The callback runs on this thread and the next line waits for it; the value is
			// percent-decoded with charset.
			if (callback != null)
				callback.FidUpdate(request.key, fid, URLDecoder.decode(part[6], charset), Short.parseShort(part[3]),
						Short.parseShort(part[4]), Long.parseLong(part[5]));
		} else if (part[0].equals("S") && part.length == 3 && running)
			report(Integer.parseInt(part[1]), URLDecoder.decode(part[2], charset));
	}

	private void report(int code, String text) {
		// state changes before the callback runs, so a callback that reads it sees the new code.
		state = code;
		if (debug)
			System.out.println("HttpConnection: status " + code + " " + text);
		// Reads the field once, so a concurrent setStatus can't swap it between the null check and
		// the call.
		HttpConnectionStatus callback = statusCallback;
		if (callback != null)
			callback.status(code, text);
	}

	/**
	 * Hands a command of the session open now to the sender, which sends it after the steps handed
	 * over before it and then runs the step that follows, if any.
	 */
	private void queue(String query, Runnable then) throws IOException {
		// The sid is captured now and used when the step runs later, so a command queued for a
		// session that has been replaced is not carried into the newer one.
		String session = sid;
		if (session == null)
			throw new IOException("not connected");
		send(() -> {
			command(session, query);
			if (then != null)
				then.run();
			return null;
		});
	}

	/** A step that fails is left: a lost session opens again with every watch. */
	private void send(Callable<?> step) {
		// Exceptions are swallowed, printed only with debug, so one failed step never stops the
		// ones queued after it.
		sender.execute(() -> {
			try {
				step.call();
			} catch (Exception e) {
				if (debug)
					System.out.println("HttpConnection: " + e);
			}
		});
	}

	/** Sends a command in the open session and gives the text after its "OK" line. */
	private String command(String query) throws IOException {
		return command(sid, query);
	}

	private String command(String session, String query) throws IOException {
		if (session == null)
			throw new IOException("not connected");
		String answer = fetch("/cmd", "sid=" + session + "&" + query, CONNECT_TIMEOUT);
		// fetch has already stripped trailing newlines, so an answer of "OK\n" alone arrives as
		// "OK" and gives ""; any 200 body not starting with "OK\n" also gives "".
		return answer.startsWith("OK\n") ? answer.substring(3) : "";
	}

	/** GETs a path from the current Dispatcher; any answer but 200 throws. */
	private String fetch(String path, String query, int timeout) throws IOException {
		URL base = urls[current];
		// Only the protocol, host and port of the configured URL are used; its path and query are
		// replaced.
		HttpURLConnection connection = (HttpURLConnection) new URL(base.getProtocol(), base.getHost(), base.getPort(),
				path + "?" + query).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(timeout);
		connection.setUseCaches(false);
		// Every request but /cmd becomes active, the one stopRunning disconnects; a command in
		// flight runs to its own timeout.
		if (!path.equals("/cmd"))
			active = connection;
		try {
			int code = connection.getResponseCode();
			// Error codes are read from the error stream, which may be null and then gives an
			// empty body; the body is always decoded as UTF-8.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
				in.close();
			}
			// a field's empty value ends a line in a tab, so only the line ends go
			String text = body.toString("UTF-8").replaceAll("\n+$", "");
			switch (code) {
			case 200:
				return text;
			case 401:
				throw new UnauthorisedException(text);
			case 410:
				throw new Refused(SingleHttpConnection.HTTP_CONNECTION_CLOSED, "Connection closed by the Dispatcher");
			case 503:
				throw new Refused(SingleHttpConnection.HTTP_MAX_CLIENTS_REACHED, text);
			default:
				throw new IOException("HTTP " + code + " " + text);
			}
		} finally {
			// Releases the connection on every outcome, returned or thrown.
			connection.disconnect();
		}
	}

	private static String encode(String text, String charset) throws UnsupportedEncodingException {
		// A null is sent as an empty value, so an unset user name or password doesn't throw.
		return URLEncoder.encode(text == null ? "" : text, charset);
	}
}
