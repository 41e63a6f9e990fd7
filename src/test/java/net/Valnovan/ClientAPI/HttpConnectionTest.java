/*
 * Runs HttpConnection against a PriceDispatcher on a free port, or against a slow HttpServer built
 * in one test. The test class itself implements the three callback interfaces and records what
 * comes back. Field updates, status codes and insert results land as flat strings in thread-safe
 * lists, because the connection calls back from its own thread. waitFor polls those lists for an
 * exact entry. connect must run before any request. tearDown stops the connection each test made
 * and, where one was made, the dispatcher.
 */
package net.Valnovan.ClientAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.PriceDispatcher;

/** HttpConnection's branches against the price dispatcher stand-in. */
public class HttpConnectionTest implements RequestFidCallback, HttpConnectionStatus, InsertCallback {
	private final List<String> updates = new CopyOnWriteArrayList<>(), statuses = new CopyOnWriteArrayList<>(),
			inserts = new CopyOnWriteArrayList<>();
	private PriceDispatcher dispatcher;
	private HttpConnection connection;

	@Override
	public void FidUpdate(String key, short fid, String value, short state, short offset, long flags) {
		// Flattens an update to key, fid, state, offset, the low bit of flags and value, so a
		// piece pushed from offset 4 with that bit set reads "WBC 3 0 4 1 Bank é".
		updates.add(key + " " + fid + " " + state + " " + offset + " " + (flags & 1) + " " + value);
	}

	@Override
	public void status(int code, String text) {
		statuses.add(String.valueOf(code));
	}

	@Override
	public void insertStatus(short fid, short status, long seq, String ack) {
		inserts.add(fid + " " + status + " " + seq);
	}

	@After
	public void tearDown() {
		// dispatcher stays null in the slow-server test, which stops its own HttpServer instead.
		connection.stopRunning();
		if (dispatcher != null)
			dispatcher.stop();
	}

	private HttpConnection connect(String authorisation) throws Exception {
		connection = new HttpConnection(new URL[] { null, new URL("http://127.0.0.1:" + dispatcher.getPort() + "/PRICES") }, 1);
		connection.setAuthorisation(authorisation);
		connection.setStatus(this);
		connection.connect();
		return connection;
	}

	private RecordRequest watch(String service, String key, int... fids) throws Exception {
		RecordRequest request = new RecordRequest();
		request.setService(service);
		request.setKey(key);
		for (int fid : fids)
			request.setFid((short) fid, this);
		return request;
	}

	private void waitFor(List<String> list, String entry) throws InterruptedException {
		// Polls every 20 ms for up to 10 s and fails with the list's contents, so a missing entry
		// shows what did arrive.
		for (long end = System.currentTimeMillis() + 10000; !list.contains(entry); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + entry + " in " + list);
	}

	@Test
	public void aWrongAuthorisationIdIsRefusedAndTheConnectionStops() throws Exception {
		dispatcher = new PriceDispatcher(0, "stubs/standin/prices.txt", "SECRET", 0);
		// The dispatcher expects SECRET, so this id is refused: status 6 comes, the connection's
		// thread ends within 5 s, and no field update is ever delivered.
		connect("WRONG").request(watch("PRICES", "BHP", 6));
		waitFor(statuses, "6");
		connection.join(5000);
		assertFalse(connection.isRunning());
		assertTrue(updates.isEmpty());
	}

	@Test
	public void aWatchGetsItsFieldsWithTheStateOfEach() throws Exception {
		dispatcher = new PriceDispatcher(0, "stubs/standin/prices.txt", "SECRET", 0);
		connect("SECRET");
		connection.request(watch("PRICES", "BHP", 6, 99));
		connection.request(watch("PRICES", "NONE", 6));
		connection.request(watch("NOSERVICE", "BHP", 6));
		// The known field gets its value with state 0. An unknown fid, an unknown record and an
		// unknown service each still get one empty update, with the states 3, 3 and 7 that are
		// awaited here.
		waitFor(updates, "BHP 6 0 0 0 45.10");
		waitFor(updates, "BHP 99 3 0 0 ");
		waitFor(updates, "NONE 6 3 0 0 ");
		waitFor(updates, "BHP 6 7 0 0 ");
		// The first status reported after connect is 1.
		assertEquals("1", statuses.get(0));
	}

	@Test
	public void aSnapshotGetsOneImageAndAnUnmonitoredWatchNoMore() throws Exception {
		// The dispatcher is given no id, and the connection connects with an empty one and still
		// gets data.
		dispatcher = new PriceDispatcher(0, "stubs/standin/prices.txt", null, 0);
		connect("");
		RecordRequest snap = watch("PRICES", "CBA", 22);
		snap.snap();
		RecordRequest watched = watch("PRICES", "RIO", 22);
		connection.request(snap);
		connection.request(watched);
		waitFor(updates, "CBA 22 0 0 0 118.35");
		waitFor(updates, "RIO 22 0 0 0 121.70");
		// unmonitor gives the request that ends the RIO watch. After both records change, 300 ms
		// without a new update leaves only the two first images.
		connection.request(watched.unmonitor());
		dispatcher.put("PRICES", "CBA", Collections.singletonMap((short) 22, "1.00"));
		dispatcher.put("PRICES", "RIO", Collections.singletonMap((short) 22, "2.00"));
		Thread.sleep(300);
		assertEquals(2, updates.size());
	}

	@Test
	public void insertsAreStoredAndPushedToWatchersFromTheirOffset() throws Exception {
		dispatcher = new PriceDispatcher(0, "stubs/standin/prices.txt", null, 0);
		connect("");
		connection.request(watch("PRICES", "WBC", 3));
		waitFor(updates, "WBC 3 0 0 0 Westpac");
		UpdateRecord update = new UpdateRecord();
		update.encType = 1;
		update.setService("PRICES");
		update.setKey("WBC");
		// Writes "Bank é" into fid 3 from offset 4 with sequence number 7, the number the insert
		// status must echo.
		update.setFid((short) 3, "Bank é", 4, 7L, this, -1);
		connection.request(update);
		// The insert is acknowledged as fid 3, status 0, sequence 7, and the watcher then gets the
		// piece with offset 4 and flag bit 1.
		waitFor(inserts, "3 0 7");
		waitFor(updates, "WBC 3 0 4 1 Bank é");
		// The dispatcher overwrote from offset 4: "Westpac" keeps "West", and the longer "Bank é"
		// covers "pac" and runs on, giving "WestBank é".
		assertEquals("WestBank é", dispatcher.get("PRICES", "WBC", (short) 3));
	}

	@Test
	public void callersDoNotWaitOnTheNetworkAndTheConnectionSendsTheirStepsInTurn() throws Exception {
		// a Dispatcher slow to answer anything but the session's opening
		List<String> received = new CopyOnWriteArrayList<>();
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		// Only /open answers at once, with a session line. Any other path is logged, a /cmd by its
		// op value, and answered after 500 ms, or 2000 ms for /poll.
		slow.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
			byte[] body = (path.equals("/open") ? "OK\tS1" : "OK").getBytes();
			if (!path.equals("/open")) {
				// The regex keeps only the word after op=, so a query holding op=watch is logged
				// as watch.
				received.add(path.equals("/cmd") ? query.replaceAll(".*op=(\\w+).*", "$1") : path);
				try {
					Thread.sleep(path.equals("/poll") ? 2000 : 500);
				} catch (InterruptedException e) {
					// the server stops
				}
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		try {
			connection = new HttpConnection(new URL("http://127.0.0.1:" + slow.getAddress().getPort() + "/PRICES"));
			connection.setStatus(this);
			connection.connect();
			waitFor(statuses, "1");
			RecordRequest watched = watch("PRICES", "BHP", 6);
			UpdateRecord update = new UpdateRecord();
			update.setService("PRICES");
			update.setKey("BHP");
			update.setFid((short) 3, "x", 0, 1L, this, -1);
			// The three requests and stopRunning are timed together. They must return within 500
			// ms, less than one slow reply, so none of them can have waited for the network.
			long start = System.currentTimeMillis();
			connection.request(watched);
			connection.request(update);
			connection.request(watched.unmonitor());
			connection.stopRunning();
			assertTrue(System.currentTimeMillis() - start < 500);
			waitFor(received, "/close");
			// Polls may fall anywhere, so they are dropped. The other steps must reach the server
			// in call order and end with /close, and the insert must be acknowledged once, with
			// sequence 1.
			assertEquals(Arrays.asList("watch", "insert", "unwatch", "/close"), received.stream().filter(step -> !step.equals("/poll")).collect(Collectors.toList()));
			assertEquals(Collections.singletonList("3 0 1"), inserts);
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void aLostDispatcherIsReportedAndTheWatchesComeBackWithIt() throws Exception {
		dispatcher = new PriceDispatcher(0, "stubs/standin/prices.txt", null, 0);
		// The port is kept so that the second dispatcher listens where the first one did.
		int port = dispatcher.getPort();
		connect("").request(watch("PRICES", "BHP", 25));
		waitFor(updates, "BHP 25 0 0 0 45.12");
		dispatcher.stop();
		// Losing the dispatcher is reported as status 3 but does not stop the connection.
		waitFor(statuses, "3");
		assertTrue(connection.isRunning());
		dispatcher = new PriceDispatcher(port, "stubs/standin/prices.txt", null, 0);
		dispatcher.put("PRICES", "BHP", Collections.singletonMap((short) 25, "46.00"));
		// No new request is made, so this update proves the connection watched BHP again on its
		// own.
		waitFor(updates, "BHP 25 0 0 0 46.00");
	}
}
