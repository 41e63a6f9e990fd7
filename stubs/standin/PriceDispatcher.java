// Stand-in for the price Dispatcher that net.Valnovan.ClientAPI.HttpConnection talks to (the real
// one cannot be had here). A small HTTP server on a loopback port that holds services, records and
// their fields, loaded from a data file; answers watch, snapshot and unwatch with the requested
// fields; moves prices on a timer and pushes only the changed fields of watched records; stores
// inserted values and pushes them to the watchers; refuses a wrong AuthorisationID when one is
// configured. The protocol is the one HttpConnection's comment describes.
//
// Run: java -cp target/classes standin.PriceDispatcher [port] [data file] [AuthorisationID]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PriceDispatcher {
	private static final int HOLD_MS = 10000, EXPIRE_MS = 60000, MAX_CLIENTS = 50;

	/** service, then record, then fid to value; every access holds this. */
	private final Map<String, Map<String, Map<Short, String>>> services = new LinkedHashMap<>();
	private final Map<String, short[]> movingFids = new LinkedHashMap<>();
	private final Map<String, Short> tickFid = new LinkedHashMap<>(), changeFid = new LinkedHashMap<>();
	/** The loaded value of each record's first moving field, which a change field is counted from. */
	private final Map<String, Double> opening = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final String authorisationId;
	private final Random random = new Random();
	private final HttpServer server;
	private final Timer timer = new Timer("PriceDispatcher", true);

	private static class Watch {
		int id, updates;
		String service, key;
		short[] fids;
		boolean paused;
	}

	private static class Session {
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		final Map<Integer, Watch> watches = new LinkedHashMap<>();
		final List<String> modules = new ArrayList<>();
		String charset;
		volatile long lastSeen = System.currentTimeMillis();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		String data = args.length > 1 ? args[1] : "stubs/standin/prices.txt";
		PriceDispatcher dispatcher = new PriceDispatcher(port, data, args.length > 2 ? args[2] : null, 1000);
		System.out.println("PriceDispatcher on http://127.0.0.1:" + dispatcher.getPort() + "/ with " + data);
	}

	/**
	 * Loads the data file and starts serving.
	 *
	 * @param port            0 takes any free port
	 * @param dataFile        null starts with no services
	 * @param authorisationId null lets any AuthorisationID in
	 * @param tickMs          how often prices move; 0 never
	 */
	public PriceDispatcher(int port, String dataFile, String authorisationId, long tickMs) throws IOException {
		this.authorisationId = authorisationId;
		if (dataFile != null)
			load(dataFile);
		server = serve(port, this::handle, "PriceDispatcher-http");
		if (tickMs > 0)
			every(timer, tickMs, this::tick);
		every(timer, EXPIRE_MS, () -> sessions.values().removeIf(s -> System.currentTimeMillis() - s.lastSeen > EXPIRE_MS));
	}

	/** An HTTP server on a loopback port, its handler on daemon threads. */
	static HttpServer serve(int port, HttpHandler handler, String threadName) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, threadName);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** Runs the task on the timer every ms milliseconds. */
	static void every(Timer timer, long ms, Runnable task) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, ms, ms);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		timer.cancel();
		server.stop(0);
	}

	/** The stored value of a field, or null. */
	public synchronized String get(String service, String key, short fid) {
		Map<String, Map<Short, String>> records = services.get(service);
		Map<Short, String> record = records == null ? null : records.get(key);
		return record == null ? null : record.get(fid);
	}

	/** Adds a service with no records and no moving fields, unless it is known. */
	public synchronized void addService(String service) {
		services.putIfAbsent(service, new LinkedHashMap<>());
	}

	/** Stores values in a record of a known service, creating the record, and pushes them to its watchers. */
	public synchronized void put(String service, String key, Map<Short, String> values) {
		services.get(service).computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(values);
		for (Map.Entry<Short, String> value : values.entrySet())
			push(service, key, value.getKey(), 0, value.getValue());
	}

	/**
	 * "service NAME [move=FID,FID...] [tick=FID] [change=FID]" starts a service: the moving fields,
	 * the field that shows U or D after each move, and the field that shows how far the first
	 * moving field is from its loaded value. Each record line after it is
	 * the key then FID=VALUE pairs, all separated by tabs. '#' starts a comment line.
	 */
	private void load(String dataFile) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"))) {
			Map<String, Map<Short, String>> records = null;
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("service ")) {
					String[] words = line.trim().split("\\s+");
					records = new LinkedHashMap<>();
					services.put(words[1], records);
					for (int i = 2; i < words.length; i++) {
						if (words[i].startsWith("move=")) {
							String[] fids = words[i].substring(5).split(",");
							short[] moving = new short[fids.length];
							for (int j = 0; j < fids.length; j++)
								moving[j] = Short.parseShort(fids[j]);
							movingFids.put(words[1], moving);
						} else if (words[i].startsWith("tick="))
							tickFid.put(words[1], Short.valueOf(words[i].substring(5)));
						else if (words[i].startsWith("change="))
							changeFid.put(words[1], Short.valueOf(words[i].substring(7)));
					}
				} else {
					String[] pairs = line.split("\t");
					Map<Short, String> record = new LinkedHashMap<>();
					for (int i = 1; i < pairs.length; i++) {
						int eq = pairs[i].indexOf('=');
						record.put(Short.valueOf(pairs[i].substring(0, eq).trim()), pairs[i].substring(eq + 1));
					}
					records.put(pairs[0].trim(), record);
				}
			}
		}
	}

	/** Moves about half the records of each moving service up or down by 1 to 3 tenths of a percent. */
	synchronized void tick() {
		for (Map.Entry<String, short[]> moving : movingFids.entrySet()) {
			String service = moving.getKey();
			for (Map.Entry<String, Map<Short, String>> record : services.get(service).entrySet()) {
				if (random.nextBoolean())
					continue;
				int direction = random.nextBoolean() ? 1 : -1;
				double factor = 1 + direction * (1 + random.nextInt(3)) / 1000.0;
				Map<Short, String> changed = new LinkedHashMap<>();
				for (short fid : moving.getValue()) {
					String old = record.getValue().get(fid);
					try {
						changed.put(fid, format(Double.parseDouble(old) * factor, old));
					} catch (RuntimeException e) {
						// a field with no number stays as it is
					}
				}
				Short change = changeFid.get(service);
				String first = changed.get(moving.getValue()[0]);
				if (change != null && first != null) {
					String key = service + "\t" + record.getKey();
					opening.putIfAbsent(key, Double.parseDouble(record.getValue().get(moving.getValue()[0])));
					changed.put(change, format(Double.parseDouble(first) - opening.get(key), first));
				}
				Short tick = tickFid.get(service);
				if (tick != null)
					changed.put(tick, direction > 0 ? "U" : "D");
				put(service, record.getKey(), changed);
			}
		}
	}

	/** A number with as many decimals as the text it replaces. */
	private static String format(double number, String like) {
		int point = like.indexOf('.');
		return String.format(Locale.ROOT, "%." + (point < 0 ? 0 : like.length() - point - 1) + "f", number);
	}

	/** Queues a field's update for every session watching it with that fid. */
	private void push(String service, String key, short fid, int offset, String value) {
		for (Session session : sessions.values()) {
			synchronized (session) {
				for (Watch watch : session.watches.values()) {
					if (watch.paused || !watch.service.equals(service) || !watch.key.equals(key))
						continue;
					for (short wanted : watch.fids)
						if (wanted == fid)
							session.lines.add(update(session, watch, fid, 0, offset, value));
				}
			}
		}
	}

	private String update(Session session, Watch watch, short fid, int state, int offset, String value) {
		long flags = ((long) (++watch.updates & 0x1FFF) << 16) | (offset > 0 ? 1 : 0);
		return "U\t" + watch.id + "\t" + fid + "\t" + state + "\t" + offset + "\t" + flags + "\t" + encode(value, session.charset);
	}

	/** Queues the image of a watch: each field with state 0, or the state telling why it has none. */
	private synchronized void image(Session session, Watch watch, boolean whenAvailable) {
		Map<String, Map<Short, String>> records = services.get(watch.service);
		Map<Short, String> record = records == null ? null : records.get(watch.key);
		for (short fid : watch.fids) {
			String value = record == null ? null : record.get(fid);
			int state = records == null ? 7 : record == null ? (whenAvailable ? 1 : 3) : value == null ? 3 : 0;
			session.lines.add(update(session, watch, fid, state, 0, value == null ? "" : value));
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			Map<String, List<String>> raw = new LinkedHashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					raw.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<>()).add(pair.substring(eq + 1));
			}
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/open")) {
				String charset = first(raw, "enc", "UTF-8", "UTF-8");
				if (authorisationId != null && !authorisationId.equals(first(raw, "auth", charset, ""))) {
					code = 401;
					body = "AuthorisationID refused";
				} else if (sessions.size() >= MAX_CLIENTS) {
					code = 503;
					body = "Max Clients Reached";
				} else {
					Session session = new Session();
					session.charset = charset;
					String sid = UUID.randomUUID().toString();
					sessions.put(sid, session);
					body = "OK\t" + sid;
				}
			} else {
				Session session = sessions.get(first(raw, "sid", "UTF-8", ""));
				if (session == null) {
					code = 410;
					body = "no such session";
				} else if (path.equals("/poll")) {
					body = poll(session);
				} else if (path.equals("/close")) {
					sessions.values().remove(session);
					body = "OK";
				} else if (path.equals("/cmd")) {
					session.lastSeen = System.currentTimeMillis();
					body = command(session, raw);
					if (body.startsWith("?")) {
						code = 404;
						body = body.substring(1);
					}
				} else {
					code = 404;
					body = "unknown path";
				}
			}
		} catch (RuntimeException e) {
			code = 400;
			body = "bad request: " + e;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Holds the poll until lines are queued or HOLD_MS pass; then all queued lines, or a heartbeat. */
	private String poll(Session session) {
		StringBuilder out = new StringBuilder();
		try {
			String line = session.lines.poll(HOLD_MS, TimeUnit.MILLISECONDS);
			for (; line != null; line = session.lines.poll())
				out.append(line).append('\n');
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		session.lastSeen = System.currentTimeMillis();
		return out.length() == 0 ? "H" : out.toString();
	}

	/** One command of a session; an answer starting with '?' is refused with 404. */
	private String command(Session session, Map<String, List<String>> raw) {
		String charset = first(raw, "enc", "UTF-8", session.charset);
		String op = first(raw, "op", charset, ""), service = first(raw, "svc", charset, "");
		String key = first(raw, "key", charset, "");
		switch (op) {
		case "watch": {
			Watch watch = new Watch();
			watch.id = Integer.parseInt(first(raw, "id", charset, ""));
			watch.service = service;
			watch.key = key;
			String[] fids = first(raw, "fids", charset, "").split(",");
			watch.fids = new short[fids.length];
			for (int i = 0; i < fids.length; i++)
				watch.fids[i] = Short.parseShort(fids[i]);
			synchronized (this) {
				synchronized (session) {
					if (!"1".equals(first(raw, "snap", charset, "")))
						session.watches.put(watch.id, watch);
					image(session, watch, "1".equals(first(raw, "avail", charset, "")));
				}
			}
			return "OK";
		}
		case "unwatch":
			synchronized (session) {
				session.watches.remove(Integer.valueOf(first(raw, "id", charset, "")));
			}
			return "OK";
		case "insert": {
			synchronized (this) {
				if (!services.containsKey(service))
					return "?unknown service " + service;
				Map<String, Map<Short, String>> records = services.get(service);
				Map<Short, String> record = records.computeIfAbsent(key, k -> new LinkedHashMap<>());
				for (String field : raw.getOrDefault("f", new ArrayList<>())) {
					// fid:offset:seq:value; offset 0 replaces the stored text, a larger offset
					// overwrites it from there on
					String[] part = decode(field, charset).split(":", 4);
					short fid = Short.parseShort(part[0]);
					int offset = Integer.parseInt(part[1]);
					StringBuilder text = new StringBuilder(offset > 0 ? record.getOrDefault(fid, "") : "");
					while (text.length() < offset)
						text.append(' ');
					text.replace(offset, Math.min(text.length(), offset + part[3].length()), part[3]);
					record.put(fid, text.toString());
					push(service, key, fid, offset, offset > 0 ? part[3] : text.toString());
				}
			}
			return "OK";
		}
		case "fields": {
			synchronized (this) {
				if (!services.containsKey(service))
					return "?unknown service " + service;
				StringBuilder fids = new StringBuilder();
				for (Map<Short, String> record : services.get(service).values())
					for (Short fid : record.keySet())
						if (!("," + fids + ",").contains("," + fid + ","))
							fids.append(fids.length() > 0 ? "," : "").append(fid);
				return "OK\n" + fids + "\t" + new ArrayList<>(services.keySet()).indexOf(service);
			}
		}
		case "log":
			System.out.println("PriceDispatcher: client says " + first(raw, "msg", charset, ""));
			return "OK";
		case "pause":
		case "resume":
			synchronized (this) {
				synchronized (session) {
					for (Watch watch : session.watches.values()) {
						if (watch.service.equals(service) && watch.key.equals(key)) {
							if (op.equals("resume") && watch.paused)
								image(session, watch, false);
							watch.paused = op.equals("pause");
						}
					}
				}
			}
			return "OK";
		case "module":
			synchronized (session) {
				String name = first(raw, "name", charset, "");
				if (!session.modules.contains(name))
					session.modules.add(name);
				return "OK\n" + session.modules.indexOf(name);
			}
		case "reject":
			synchronized (session) {
				session.modules.remove(first(raw, "name", charset, ""));
			}
			return "OK";
		default:
			return "?unknown op " + op;
		}
	}

	private static String first(Map<String, List<String>> raw, String name, String charset, String otherwise) {
		List<String> values = raw.get(name);
		return values == null ? otherwise : decode(values.get(0), charset);
	}

	private static String decode(String text, String charset) {
		try {
			return URLDecoder.decode(text, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String encode(String text, String charset) {
		try {
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
