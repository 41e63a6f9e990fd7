// Stand-in for the trading server the Android app (com.braneno.cfd) talks to, which cannot be had
// here. A small in-memory HTTP server on a loopback port, seeded from stubs/standin/trading.txt:
// sign-in with an RSA key pair made at start, watch lists, markets and counters, order entry with
// fills at its own moving prices, order status, positions, trades done, history and balances, all
// computed from that data and from what the app sent before. Its prices stream through an embedded
// PriceDispatcher, whose loopback address it hands out as the stream URL.
//
// Run: java -cp target/classes standin.TradingServer [apiPort] [data file]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Answers each request from a table of lower-cased paths, holding the object's lock, which tick
 * also takes. handle merges the query with a POST body's string pairs into one case-insensitive
 * map. On /b2bcfd/api/ paths it requires an X-Token used within 30 minutes, and it turns a
 * RuntimeException into ResultCode 0 with HTTP 200. VerifyUser issues a token only when the
 * decrypted text starts with a PreSession's RandomNo and the salted SHA-256 of the rest matches.
 * Each tick moves about half the quotes, publishes changed fields to the dispatcher, expires day
 * orders and fills open orders the prices reach; a fill closes opposite lots first in, first out.
 */
public class TradingServer {
	/** Stream fields 1 to 12 in this order; 13 is Remarks. */
	private static final String COLUMNS = "Last,Change,Change%,Bid,Ask,BVol(K),SVol(K),Volume,Open,High,Low,PrevClose";
	private static final String FIDS = "1,2,3,4,5,6,7,8,9,10,11,12", DETAIL_FIDS = "9,11,10,6,7,8,13,4,5,12";
	private static final String QUOTES = "QUOTE", INDICES = "INDEX", E2EE = "/b2bcfd/e2ee/", API = "/b2bcfd/api/";
	private static final long PRESESSION_MS = 5 * 60000, TOKEN_MS = 30 * 60000;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"),
			DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy"), YMD = DateTimeFormatter.BASIC_ISO_DATE;
	private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final Random random = new Random();
	private final SecureRandom secure = new SecureRandom();
	private final KeyPair keys;
	private final PriceDispatcher dispatcher;
	private final HttpServer server;
	private final Timer timer = new Timer("TradingServer", true);
	private final String streamUrl;
	private final Map<String, Acct> accounts = new LinkedHashMap<>();
	private final Map<String, Double> rates = new LinkedHashMap<>();
	private final Map<String, String> currencyNames = new HashMap<>(), orderTypes = new LinkedHashMap<>();
	private final Map<String, Exch> exchanges = new LinkedHashMap<>();
	private final List<Map<String, String>> sectors = new ArrayList<>();
	/** By code + "|" + contract type "1" (CFD) or "2" (DMA). */
	private final Map<String, Counter> counters = new LinkedHashMap<>();
	private final List<Quote> quotes = new ArrayList<>(), indices = new ArrayList<>();
	/** SessionID to {RandomNo, expiry}, and token to {account, last use}. */
	private final Map<String, Object[]> presessions = new HashMap<>(), tokens = new HashMap<>();
	private final Map<String, Route> routes = new HashMap<>();
	private int nextList = 1, nextItem = 1, nextOrder = 100001;

	private interface Route {
		Object answer(Map<String, String> p, Acct a, String token);
	}

	private static final class Exch {
		String code, cur;
		String[] ctypes, orderTypes;
		double limit;
		double[][] ticks;
	}

	private static final class Quote {
		final String service, key;
		final double[][] ticks;
		final Map<String, String> v;
		double prev, open, high, low, last, bid, ask, bvol, svol;
		long volume;
		boolean halted;

		Quote(String service, String key, double[][] ticks, Map<String, String> v) {
			this.service = service;
			this.key = key;
			this.ticks = ticks;
			this.v = v;
		}

		double step(double price) {
			for (double[] t : ticks)
				if (price >= t[0] && price < t[1])
					return t[2];
			return ticks[ticks.length - 1][2];
		}

		int decimals(double price) {
			return Math.max(0, BigDecimal.valueOf(step(price)).stripTrailingZeros().scale());
		}

		double round(double price) {
			double s = step(price);
			return BigDecimal.valueOf(Math.round(price / s) * s).setScale(decimals(price), RoundingMode.HALF_UP).doubleValue();
		}

		String fmt(double price) {
			return text(price, decimals(price));
		}
	}

	private static final class Counter {
		Map<String, String> v;
		String ctype;
		Exch ex;
		Quote q;

		String code() {
			return v.get("code");
		}

		String name() {
			return v.get("name");
		}

		String cur() {
			return ex.cur;
		}

		String type() {
			return "1".equals(ctype) ? "CFD" : "DMA";
		}

		double margin() {
			return "2".equals(ctype) ? 100 : num(v, "margin");
		}

		double voip() {
			return num(v, "voip");
		}
	}

	private static final class Acct {
		String firm, id, salt, hash;
		double cash, credit;
		final List<Watchlist> lists = new ArrayList<>();
		final List<Order> orders = new ArrayList<>();
		final List<Fill> fills = new ArrayList<>();
		final List<Lot> lots = new ArrayList<>();
		final List<Pair> pairs = new ArrayList<>();
	}

	private static final class Watchlist {
		int id;
		String name;
		final List<Item> items = new ArrayList<>();
	}

	private static final class Item {
		int id;
		Counter c;
	}

	/** Status "0" open, "2" done, "4" withdrawn, "C" expired. */
	private static final class Order {
		String no, status = "0", desc = "Order Received", msg = "";
		Acct a;
		Counter c;
		int bs, type;
		double price;
		long qty;
		LocalDateTime at;
		final List<Object> history = new ArrayList<>();
	}

	private static final class Fill {
		Order o;
		int sub;
		double price;
		long qty;
		LocalDateTime at;

		String contract() {
			return o.no + "-" + sub;
		}
	}

	/** What is still open of an opening fill. */
	private static final class Lot {
		Fill f;
		long qty;
	}

	/** Quantity of an opening fill closed by an opposite fill. */
	private static final class Pair {
		Fill open, close;
		long qty;
	}

	public static void main(String[] args) throws Exception {
		TradingServer server = new TradingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/standin/trading.txt", 1000);
		System.out.println("TradingServer on http://127.0.0.1:" + server.getPort() + ", prices on http://127.0.0.1:"
				+ server.getPricePort());
	}

	/**
	 * Loads the data file and starts serving.
	 *
	 * @param port   0 takes any free port
	 * @param tickMs how often prices move and open orders are checked; 0 never
	 */
	public TradingServer(int port, String dataFile, long tickMs) throws IOException, GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		dispatcher = new PriceDispatcher(0, null, null, 0);
		dispatcher.addService(QUOTES);
		dispatcher.addService(INDICES);
		streamUrl = "http://127.0.0.1:" + dispatcher.getPort();
		load(dataFile);
		routes();
		server = PriceDispatcher.serve(port, this::handle, "TradingServer-http");
		if (tickMs > 0)
			PriceDispatcher.every(timer, tickMs, this::tick);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getPricePort() {
		return dispatcher.getPort();
	}

	public void stop() {
		timer.cancel();
		server.stop(0);
		dispatcher.stop();
	}

	private void load(String dataFile) throws IOException {
		List<Map<String, String>> lists = new ArrayList<>(), orders = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\t");
			Map<String, String> v = new HashMap<>();
			for (int i = 1; i < parts.length; i++)
				v.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
			switch (parts[0]) {
			case "user":
				Acct a = new Acct();
				a.firm = v.get("firm");
				a.id = v.get("acct");
				a.salt = v.get("salt");
				a.hash = v.get("hash");
				a.cash = num(v, "cash");
				a.credit = num(v, "credit");
				accounts.put(a.id, a);
				break;
			case "rate":
				rates.put(v.get("cur"), num(v, "rate"));
				currencyNames.put(v.get("cur"), v.get("name"));
				break;
			case "ordtype":
				orderTypes.put(v.get("id"), v.get("name"));
				break;
			case "exchange":
				Exch e = new Exch();
				e.code = v.get("ex");
				e.cur = v.get("cur");
				e.ctypes = v.get("ctypes").split(",");
				e.orderTypes = v.get("ordtypes").split(",");
				e.limit = num(v, "limit");
				String[] bands = v.get("ticks").split(",");
				e.ticks = new double[bands.length][];
				for (int i = 0; i < bands.length; i++)
					e.ticks[i] = Arrays.stream(bands[i].split(":")).mapToDouble(Double::parseDouble).toArray();
				exchanges.put(e.code, e);
				break;
			case "sector":
				sectors.add(v);
				break;
			case "counter":
			case "index":
				boolean index = parts[0].equals("index");
				Exch ex = exchanges.get(v.get("ex"));
				Quote q = new Quote(index ? INDICES : QUOTES, v.get("code") + "." + v.get("ex"),
						index ? new double[][] { { 0, Double.MAX_VALUE, num(v, "tick") } } : ex.ticks, v);
				q.prev = q.round(num(v, "prev"));
				q.open = q.last = q.high = q.low = q.round(q.prev + q.step(q.prev) * (random.nextInt(7) - 3));
				q.halted = "N".equals(v.get("trade"));
				move(q, true);
				(index ? indices : quotes).add(q);
				for (String ctype : index ? new String[0] : v.get("ctypes").split(",")) {
					Counter c = new Counter();
					c.v = v;
					c.ctype = ctype;
					c.ex = ex;
					c.q = q;
					counters.put(v.get("code") + "|" + ctype, c);
				}
				break;
			case "watchlist":
				lists.add(v);
				break;
			case "order":
				orders.add(v);
				break;
			default:
				throw new IOException("unknown line in " + dataFile + ": " + line);
			}
		}
		for (Map<String, String> v : lists) {
			Watchlist list = new Watchlist();
			list.id = nextList++;
			list.name = v.get("name");
			accounts.get(v.get("acct")).lists.add(list);
			for (String item : v.get("items").split(","))
				addItem(list, counter(item.split(":")[0], item.split(":")[1]));
		}
		java.util.function.Function<Map<String, String>, LocalDateTime> time = v -> tradingDay(Integer.parseInt(v.get("day")))
				.atTime(LocalTime.parse(v.get("time")));
		orders.sort(Comparator.comparing(time));
		for (Map<String, String> v : orders) {
			LocalDateTime at = time.apply(v);
			Order o = order(accounts.get(v.get("acct")), counter(v.get("code"), v.get("ctype")), Integer.parseInt(v.get("bs")),
					Integer.parseInt(v.get("type")), num(v, "price"), Long.parseLong(v.get("qty")), at);
			if (!"Y".equals(v.get("open")))
				fill(o, o.price, at);
		}
		expire();
		for (Quote q : quotes)
			publish(q);
		for (Quote q : indices)
			publish(q);
	}

	// ---- prices

	/** Moves half the quotes by up to two steps, then fills the open orders the new prices reach. */
	private synchronized void tick() {
		for (Quote q : quotes)
			if (random.nextBoolean())
				publish(move(q, false));
		for (Quote q : indices)
			if (random.nextBoolean())
				publish(move(q, false));
		expire();
		for (Acct a : accounts.values())
			for (Order o : new ArrayList<>(a.orders))
				if (o.status.equals("0"))
					match(o);
		long now = System.currentTimeMillis();
		presessions.values().removeIf(s -> (Long) s[1] < now);
		tokens.values().removeIf(t -> (Long) t[1] + TOKEN_MS < now);
	}

	private Quote move(Quote q, boolean quoteOnly) {
		if (q.halted && !quoteOnly)
			return q;
		if (!quoteOnly) {
			q.last = Math.max(q.step(0), q.round(q.last + q.step(q.last) * (random.nextInt(5) - 2)));
			q.high = Math.max(q.high, q.last);
			q.low = Math.min(q.low, q.last);
			q.volume += q.service.equals(QUOTES) ? 100L * (1 + random.nextInt(50)) : 0;
		}
		q.bid = q.round(q.last - q.step(q.last) * random.nextInt(2));
		q.ask = q.round(q.bid + q.step(q.bid) * (1 + random.nextInt(2)));
		q.bvol = (1 + random.nextInt(500)) / 10.0;
		q.svol = (1 + random.nextInt(500)) / 10.0;
		return q;
	}

	/** Pushes the fields that changed into the dispatcher. */
	private void publish(Quote q) {
		double change = q.last - q.prev;
		String[] values = { q.fmt(q.last), text(change, q.decimals(q.last)), text(change / q.prev * 100, 2), q.fmt(q.bid),
				q.fmt(q.ask), text(q.bvol, 1), text(q.svol, 1), String.valueOf(q.volume), q.fmt(q.open), q.fmt(q.high),
				q.fmt(q.low), q.fmt(q.prev), q.halted ? "Halted" : "Trading" };
		Map<Short, String> changed = new LinkedHashMap<>();
		for (int i = 0; i < values.length; i++)
			if (!values[i].equals(dispatcher.get(q.service, q.key, (short) (i + 1))))
				changed.put((short) (i + 1), values[i]);
		if (!changed.isEmpty())
			dispatcher.put(q.service, q.key, changed);
	}

	// ---- orders, fills and positions

	private Order order(Acct a, Counter c, int bs, int type, double price, long qty, LocalDateTime at) {
		Order o = new Order();
		o.no = String.valueOf(nextOrder++);
		o.a = a;
		o.c = c;
		o.bs = bs;
		o.type = type;
		o.price = price;
		o.qty = qty;
		o.at = at;
		o.msg = "Order received";
		event(o, o.desc, price, qty, at);
		a.orders.add(o);
		return o;
	}

	private void event(Order o, String desc, double price, long qty, LocalDateTime at) {
		o.history.add(m("OrdNo", o.no, "Status", desc, "Price", o.c.q.fmt(price), "Qty", String.valueOf(qty), "OrdOn",
				at.format(STAMP)));
	}

	/** Fills a limit order the quote has reached, at the quote. */
	private void match(Order o) {
		Quote q = o.c.q;
		if (!q.halted && (o.bs == 1 ? q.ask <= o.price : q.bid >= o.price))
			fill(o, o.bs == 1 ? q.ask : q.bid, LocalDateTime.now());
	}

	/** Fills the whole order; the fill closes opposite open lots of the counter first in, first out, and opens the rest. */
	private void fill(Order o, double price, LocalDateTime at) {
		Fill f = new Fill();
		f.o = o;
		f.sub = 1;
		f.price = price;
		f.qty = o.qty;
		f.at = at;
		o.status = "2";
		o.desc = "Done";
		o.msg = "Done " + o.qty + " at " + o.c.q.fmt(price);
		event(o, o.desc, price, o.qty, at);
		o.a.fills.add(f);
		long left = f.qty;
		for (Iterator<Lot> it = o.a.lots.iterator(); it.hasNext() && left > 0;) {
			Lot lot = it.next();
			if (lot.f.o.c != o.c || lot.f.o.bs == o.bs)
				continue;
			Pair pair = new Pair();
			pair.open = lot.f;
			pair.close = f;
			pair.qty = Math.min(lot.qty, left);
			o.a.pairs.add(pair);
			lot.qty -= pair.qty;
			left -= pair.qty;
			if (lot.qty == 0)
				it.remove();
		}
		if (left > 0) {
			Lot lot = new Lot();
			lot.f = f;
			lot.qty = left;
			o.a.lots.add(lot);
		}
	}

	/** Day orders still open after their day expire. */
	private void expire() {
		for (Acct a : accounts.values())
			for (Order o : a.orders)
				if (o.status.equals("0") && o.at.toLocalDate().isBefore(LocalDate.now())) {
					o.status = "C";
					o.desc = "Expired";
					o.msg = "Day order expired";
					event(o, o.desc, o.price, o.qty, o.at.toLocalDate().atTime(LocalTime.of(23, 59, 59)));
				}
	}

	private double aud(Counter c, double amount) {
		return amount / rates.get(c.cur());
	}

	/** The price a lot would close at now. */
	private static double mark(Lot lot) {
		return lot.f.o.bs == 1 ? lot.f.o.c.q.bid : lot.f.o.c.q.ask;
	}

	private static double upnl(Lot lot) {
		return (mark(lot) - lot.f.price) * lot.qty * lot.f.o.c.voip() * (lot.f.o.bs == 1 ? 1 : -1);
	}

	private static double pnl(Pair p) {
		return (p.close.price - p.open.price) * p.qty * p.open.o.c.voip() * (p.open.o.bs == 1 ? 1 : -1);
	}

	/** Financing on the open side of qty, from the day it opened to the given day. */
	private static double financing(Fill open, long qty, LocalDate to) {
		Counter c = open.o.c;
		long days = Math.max(0, to.toEpochDay() - open.at.toLocalDate().toEpochDay());
		return open.price * qty * c.voip() * num(c.v, open.o.bs == 1 ? "longfc" : "shortfc") / 100 * days / 365;
	}

	/** Margin an order takes: on the part of it that opens a position. */
	private double orderMargin(Acct a, Counter c, int bs, long qty, double price) {
		for (Lot lot : a.lots)
			if (lot.f.o.c == c && lot.f.o.bs != bs)
				qty -= lot.qty;
		return aud(c, Math.max(0, qty) * price * c.voip()) * c.margin() / 100;
	}

	/** In AUD: ledger, equity, initial margin, available cash (after open orders), credit left, UPnL, RPnL, exposure. */
	private double[] balance(Acct a) {
		double rpnl = 0, upnl = 0, im = 0, exposure = 0, reserved = 0;
		for (Pair p : a.pairs)
			rpnl += aud(p.open.o.c, pnl(p));
		for (Lot lot : a.lots) {
			Counter c = lot.f.o.c;
			double value = aud(c, mark(lot) * lot.qty * c.voip());
			upnl += aud(c, upnl(lot));
			im += value * c.margin() / 100;
			exposure += value;
		}
		for (Order o : a.orders)
			if (o.status.equals("0"))
				reserved += orderMargin(a, o.c, o.bs, o.qty, o.price);
		double ledger = a.cash + rpnl, equity = ledger + upnl;
		return new double[] { ledger, equity, im, equity - im - reserved, a.credit - exposure, upnl, rpnl, exposure };
	}

	// ---- requests

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		Object answer;
		try {
			Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&"))
				if (pair.indexOf('=') > 0)
					p.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			if (exchange.getRequestMethod().equals("POST")) {
				Matcher m = PAIR.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				while (m.find())
					p.put(unescape(m.group(1)), unescape(m.group(2)));
			}
			String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			String token = exchange.getRequestHeaders().getFirst("X-Token");
			Route route = routes.get(path);
			synchronized (this) {
				Object[] session = token == null ? null : tokens.get(token);
				if (route == null) {
					code = 404;
					answer = m("Message", "No such path");
				} else if (path.startsWith(API) && (session == null || (Long) session[1] + TOKEN_MS < System.currentTimeMillis())) {
					code = 401;
					answer = m("Message", "Session Expired");
				} else {
					Acct a = null;
					if (path.startsWith(API)) {
						session[1] = System.currentTimeMillis();
						a = (Acct) session[0];
						for (String key : new String[] { "AcctID", "AccountNo" })
							need(!p.containsKey(key) || a.id.equals(p.get(key)), "Account " + p.get(key) + " is not signed in");
					}
					answer = route.answer(p, a, token);
				}
			}
		} catch (RuntimeException e) {
			answer = fail(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		StringBuilder json = new StringBuilder();
		json(json, answer);
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void route(String path, Route route) {
		routes.put(path.toLowerCase(Locale.ROOT), route);
	}

	private void routes() {
		// session
		route(E2EE + "PreSession", (p, a, t) -> {
			String id = UUID.randomUUID().toString(), randomNo = hex(16);
			presessions.put(id, new Object[] { randomNo, System.currentTimeMillis() + PRESESSION_MS });
			return ok(m("PublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "RandomNo", randomNo,
					"SessionID", id));
		});
		route(E2EE + "VerifyUser", (p, a, t) -> {
			Object[] pre = p.get("SessionID") == null ? null : presessions.remove(p.get("SessionID"));
			if (pre == null || (Long) pre[1] < System.currentTimeMillis())
				return fail("Session Expired");
			Acct user = accounts.get(String.valueOf(p.get("AcctID")));
			String text = decrypt(p.get("UserPwdID")), prefix = pre[0] + ":";
			if (user == null || !user.firm.equals(p.get("FirmID")) || text == null || !text.startsWith(prefix)
					|| !user.hash.equals(sha256(user.salt + text.substring(prefix.length()))))
				return fail("Invalid User ID or Password");
			String token = hex(16);
			tokens.put(token, new Object[] { user, System.currentTimeMillis() });
			return m("ResultCode", "1", "ResultDesc", "Login successful", "SessionToken", token);
		});
		route(E2EE + "Logout", (p, a, t) -> {
			Object[] session = t == null ? null : tokens.get(t);
			if (session != null && ((Acct) session[0]).id.equals(p.get("AcctID")))
				tokens.remove(t);
			return done("Logged out");
		});
		route(E2EE + "GetLoginIndices", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Quote q : indices)
				rows.add(m("ComName", q.v.get("name"), "ComCd", q.v.get("code"), "SLSObj", q.key, "Symbol", q.v.get("code"), "Url",
						streamUrl, "ExCd", q.v.get("ex"), "ServiceName", INDICES));
			return ok(rows);
		});
		route(E2EE + "GetIXWDSServiceWithColName", (p, a, t) -> ok(m("WDSSvcList",
				m("ExCd", "IX", "FID", "1,2,3,4,5", "SvcName", INDICES, "URL", streamUrl), "colName", "Last,Change,Change%,Bid,Ask")));

		// watch lists
		route(API + "WatchList/GetWatchlist", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Watchlist list : a.lists)
				rows.add(m("WlstId", list.id, "WlstName", list.name));
			return ok(rows);
		});
		route(API + "WatchList/InsertWatchlist", (p, a, t) -> {
			Watchlist list = new Watchlist();
			list.name = listName(a, null, p.get("WatchlistName"));
			list.id = nextList++;
			a.lists.add(list);
			return done("Watchlist " + list.name + " created");
		});
		route(API + "WatchList/UpdateWatchlist", (p, a, t) -> {
			Watchlist list = list(a, p.get("WatchlistID"));
			list.name = listName(a, list, p.get("WatchlistName"));
			return done("Watchlist renamed to " + list.name);
		});
		route(API + "WatchList/DeleteWatchlist", (p, a, t) -> {
			a.lists.remove(list(a, p.get("WatchlistID")));
			return done("Watchlist deleted");
		});
		route(API + "WatchList/GetWatchlistDetail", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Item item : list(a, p.get("WatchlistID")).items)
				rows.add(m("WlstDtID", item.id, "ComCd", item.c.code(), "Symbol", item.c.code(), "ExCd", item.c.ex.code, "ComName",
						item.c.name(), "CType", item.c.type(), "SLSObj", item.c.q.key));
			return ok(rows);
		});
		route(API + "WatchList/InsertWatchlistDetail", (p, a, t) -> {
			Watchlist list = list(a, p.get("WatchlistID"));
			Counter c = counter(p.get("CompanyCode"), p.get("ContractType"));
			for (Item item : list.items)
				need(item.c != c, c.name() + " (" + c.type() + ") is already in " + list.name);
			addItem(list, c);
			return done(c.name() + " added to " + list.name);
		});
		route(API + "WatchList/DeleteWatchlistDetail", (p, a, t) -> {
			List<Item> gone = new ArrayList<>();
			for (String id : required(p, "WatchlistDetailIDList").split(","))
				gone.add(item(a, id.trim()));
			for (Watchlist list : a.lists)
				list.items.removeAll(gone);
			return done(gone.size() + " item(s) deleted");
		});
		route(API + "WatchList/UpdateWatchlistDetailSeq", (p, a, t) -> {
			Watchlist list = list(a, p.get("WlstId"));
			List<Item> order = new ArrayList<>();
			for (String id : required(p, "WlstDtIds").split(",")) {
				Item item = item(a, id.trim());
				need(list.items.contains(item) && !order.contains(item), "Item " + id + " is not in " + list.name);
				order.add(item);
			}
			list.items.removeAll(order);
			order.addAll(list.items);
			list.items.clear();
			list.items.addAll(order);
			return done("Order saved");
		});

		// reference data and counters
		route(API + "PriceView/GetWDSServiceWithColName", (p, a, t) -> {
			List<Object> services = new ArrayList<>();
			for (Exch e : exchanges.values())
				services.add(m("ExCd", e.code, "FID", FIDS, "URL", streamUrl, "SvcName", QUOTES));
			return ok(m("WDSSvcList", services, "colName", COLUMNS));
		});
		route(API + "Counter/GetExchangeList", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Exch e : exchanges.values())
				for (String ctype : e.ctypes)
					rows.add(m("MktCd", e.code, "ExCd", e.code, "CType", ctype));
			return ok(rows);
		});
		route(API + "Counter/GetSectorByExchange", (p, a, t) -> {
			Exch e = exchange(p.get("ExchangeCode"));
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> s : sectors)
				if (s.get("ex").equals(e.code))
					rows.add(m("SecCd", s.get("code"), "SecName", s.get("name"), "ExCd", e.code));
			return ok(rows);
		});
		route(API + "Counter/GetCounterListByAlpha", (p, a, t) -> counters(c -> c.ex == exchange(p.get("ExchangeCode"))
				&& c.ctype.equals(p.get("contracttype")) && c.name().toUpperCase(Locale.ROOT).startsWith(required(p, "startwith").toUpperCase(Locale.ROOT))));
		route(API + "Counter/GetCounterListBySector", (p, a, t) -> counters(c -> c.ex == exchange(p.get("ExchangeCode"))
				&& c.ctype.equals(p.get("contracttype")) && c.v.get("sector").equals(p.get("SectorCode"))));
		route(API + "Counter/GetCounterList", (p, a, t) -> {
			String word = String.valueOf(p.get("keyword")).trim().toUpperCase(Locale.ROOT);
			return counters(c -> !word.isEmpty() && (c.name().toUpperCase(Locale.ROOT).contains(word) || c.code().contains(word)));
		});
		route(API + "Counter/GetCounterDetails", (p, a, t) -> {
			Counter c = counter(p.get("companyCode"), p.get("contractType"));
			return ok(m("MarginReq", plain(c.margin()) + "%", "TrdAllow", c.q.halted ? "N" : "Y", "LongFC", c.v.get("longfc") + "%",
					"ShortFC", c.v.get("shortfc") + "%", "SlsObj", c.q.key, "WDSSvc",
					m("ExCd", c.ex.code, "FID", DETAIL_FIDS, "URL", streamUrl, "SvcName", QUOTES), "colName",
					"Open,Low,High,BVol(K),SVol(K),Volume,Remarks,Bid,Ask,PrevClose"));
		});
		route(API + "Counter/GetFundamentalInfo", (p, a, t) -> {
			Counter c = null;
			for (Counter each : counters.values())
				if (c == null && each.code().equals(p.get("companyCode")))
					c = each;
			need(c != null, "Unknown counter " + p.get("companyCode"));
			Map<String, String> v = c.v;
			double last = c.q.last, eps = num(v, "eps"), dps = num(v, "dps");
			return ok(m("Industry", v.get("industry"), "Currency", c.cur(), "ExchangeCd", c.ex.code, "AvgDailyVolume",
					v.get("avgvol"), "a52WeekRange", v.get("range"), "Shares", v.get("shares"), "MarketCap",
					text(aud(c, num(v, "shares") * last) * rates.get("USD") / 1000, 2), "ShareholderFund", v.get("equity"),
					"TotalAsset", v.get("assets"), "TotalLiability", v.get("liab"), "PreTaxPnL", v.get("pretax"), "Revenue",
					v.get("revenue"), "NetPnL", v.get("netpnl"), "EPS", v.get("eps"), "PERatio", text(last / eps, 2), "ROE",
					v.get("roe"), "DivPerShare", v.get("dps"), "DivYield", text(dps / last * 100, 2), "SlsObj", c.q.key));
		});
		route(API + "Account/GetExchangeRate", (p, a, t) -> {
			double base = rate(required(p, "BaseCur"));
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<String, Double> r : rates.entrySet())
				if (String.valueOf(p.get("RefCur")).isEmpty() || r.getKey().equals(p.get("RefCur")))
					rows.add(m("RefCur", r.getKey(), "Rate", r.getValue() / base));
			return ok(rows);
		});

		// trading
		route(API + "trade/GetOrderType", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (String id : exchange(p.get("exchangeCode")).orderTypes)
				rows.add(m("OrdTypeID", id, "OrdTypeDesc", orderTypes.get(id)));
			return ok(rows);
		});
		route(API + "trade/GetTradeCounterData", (p, a, t) -> {
			Counter c = counter(p.get("companyCode"), p.get("contractType"));
			double[] b = balance(a);
			List<Object> scale = new ArrayList<>();
			for (double[] s : c.ex.ticks)
				scale.add(m("StrProceed", s[0], "EndProceed", s[1], "Bidsize", s[2]));
			return ok(m("CompanyCode", c.code(), "CounterName", c.name(), "ExchangeName", c.ex.code, "StockCode", c.code(),
					"PriceRange", m("MinValue", low(c), "MaxValue", high(c), "BidScaleRange", scale, "PriceCheck", "Y", "PriceVal", c.q.last),
					"Quantity", m("MinValue", Long.valueOf(c.v.get("min")), "MaxValue", Long.valueOf(c.v.get("max")), "Increment",
							Long.valueOf(c.v.get("inc")), "LotSize", c.v.get("lot")),
					"CurrencyCode", c.cur(), "Currency", currencyNames.get(c.cur()), "Expire", LocalDate.now().format(DAY),
					"BalanceInfoData", m("AvailCash", text(b[3], 2), "AvailCredit", text(b[4], 2), "ReqMargin", plain(c.margin()),
							"ReqCredit", text(b[7], 2), "RunningPL", text(b[5], 2)),
					"ValueOfOneIndexPoint", c.voip(), "URL", streamUrl, "ServiceName", QUOTES, "SLSObj", c.q.key));
		});
		route(API + "trade/SubmitTrade", (p, a, t) -> {
			Counter c = counter(p.get("CompanyCode"), p.get("ContractType"));
			need(c.ex.code.equals(p.get("Exchange")), c.name() + " is not traded on " + p.get("Exchange"));
			need(!c.q.halted, "Trading is not allowed in " + c.name());
			int bs = Integer.parseInt(required(p, "Mode")), type = Integer.parseInt(required(p, "OrderType"));
			need(bs == 1 || bs == 2, "Unknown direction " + bs);
			need(type == 1 || type == 2, "Order type " + orderTypes.getOrDefault(String.valueOf(type), String.valueOf(type)) + " is not accepted");
			long qty = Long.parseLong(required(p, "Qty")), min = Long.parseLong(c.v.get("min")), max = Long.parseLong(c.v.get("max")),
					inc = Long.parseLong(c.v.get("inc"));
			need(qty >= min && qty <= max, "Quantity must be between " + min + " and " + max);
			need(qty % inc == 0, "Quantity must be a multiple of " + inc);
			double price = type == 1 ? (bs == 1 ? c.q.ask : c.q.bid) : Double.parseDouble(required(p, "Price"));
			if (type == 2) {
				need(price >= low(c) && price <= high(c), "Price must be between " + c.q.fmt(low(c)) + " and " + c.q.fmt(high(c)));
				double s = c.q.step(price);
				need(Math.abs(price / s - Math.rint(price / s)) < 1e-6, "Price must be in steps of " + plain(s) + " at " + plain(price));
			}
			double margin = orderMargin(a, c, bs, qty, price), available = balance(a)[3];
			need(margin <= available + 1e-9, "Required margin " + text(margin, 2) + " AUD is more than the available " + text(available, 2) + " AUD");
			Order o = order(a, c, bs, type, price, qty, LocalDateTime.now());
			if (type == 1)
				fill(o, price, o.at);
			else
				match(o);
			return done("Order " + o.no + ": " + (o.status.equals("2") ? o.msg : o.desc));
		});

		// orders
		route(API + "orderStatus/GetOrderTypeList", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<String, String> e : orderTypes.entrySet())
				rows.add(m("OrdTypeID", e.getKey(), "OrdTypeDesc", e.getValue()));
			return ok(rows);
		});
		route(API + "OrderStatus/GetTodayOrderList", (p, a, t) -> orders(a, 0));
		route(API + "OrderStatus/GetYesterdayOrderList", (p, a, t) -> orders(a, 1));
		route(API + "OrderStatus/GetOrderDetail", (p, a, t) -> orderDetail(a, p.get("OrderID"), 0));
		route(API + "OrderStatus/GetPastOrderDetail", (p, a, t) -> orderDetail(a, p.get("OrderID"), 1));
		route(API + "OrderStatus/WithdrawOrder", (p, a, t) -> {
			Order o = order(a, p.get("OrderNo"));
			need(o.status.equals("0"), "Order " + o.no + " is " + o.desc + " and cannot be withdrawn");
			o.status = "4";
			o.desc = "Withdrawn";
			o.msg = "Withdrawn by client";
			event(o, o.desc, o.price, o.qty, LocalDateTime.now());
			return done("Order " + o.no + " withdrawn");
		});

		// account, positions and history
		route(API + "Counter/GetBalanceInfo", (p, a, t) -> {
			double[] b = balance(a);
			return ok(m("AvailCash", cents(b[3]), "AvailCredit", cents(b[4]), "ReqMargin", cents(b[2]), "ReqCredit", cents(b[7]),
					"RunningPL", cents(b[5])));
		});
		route(API + "Account/GetSummary", (p, a, t) -> {
			String base = required(p, "BasedCurrencyCode");
			double[] b = balance(a);
			double r = rate(base);
			return ok(m("BasedCurrency", base, "LedgerBal", text(b[0] * r, 2), "EquityBal", text(b[1] * r, 2), "InitialMgn",
					text(b[2] * r, 2), "AvailCash", text(b[3] * r, 2), "CreditLeft", text(b[4] * r, 2), "CreditLimit",
					text(a.credit * r, 2), "UPnL", text(b[5] * r, 2), "RPnL", text(b[6] * r, 2), "MarginUtil",
					text(b[1] > 0 ? b[2] / b[1] * 100 : 0, 2)));
		});
		route(API + "OpenPosition/GetOpenPositionSummary", (p, a, t) -> {
			Map<Counter, List<Lot>> groups = new LinkedHashMap<>();
			for (Lot lot : lots(a, p))
				groups.computeIfAbsent(lot.f.o.c, k -> new ArrayList<>()).add(lot);
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<Counter, List<Lot>> g : groups.entrySet()) {
				Counter c = g.getKey();
				long qty = 0;
				double filled = 0, submitted = 0, upnl = 0;
				for (Lot lot : g.getValue()) {
					qty += lot.qty;
					filled += lot.f.price * lot.qty;
					submitted += lot.f.o.price * lot.qty;
					upnl += upnl(lot);
				}
				rows.add(m("ComName", c.name(), "ComCd", c.code(), "CType", c.type(), "Qty", qty, "BS",
						g.getValue().get(0).f.o.bs == 1 ? "Long" : "Short", "ExPrice", c.q.fmt(filled / qty), "SubPrice",
						c.q.fmt(submitted / qty), "UPNL", text(upnl, 2), "CurCode", c.cur(), "Count", g.getValue().size()));
			}
			return ok(rows);
		});
		route(API + "OpenPosition/GetOpenPositionSummaryList", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Lot lot : lots(a, p))
				if (lot.f.o.c.code().equals(p.get("CompanyCode")))
					rows.add(m("OrdNo", lot.f.o.no, "SubOrdNo", String.valueOf(lot.f.sub), "ContractNo", lot.f.contract(), "ComName",
							lot.f.o.c.name(), "CType", lot.f.o.c.type(), "Qty", lot.qty, "BS", lot.f.o.bs == 1 ? "Long" : "Short",
							"ExPrice", lot.f.o.c.q.fmt(lot.f.price), "SubPrice", lot.f.o.c.q.fmt(lot.f.o.price), "UPNL",
							text(upnl(lot), 2), "CurCode", lot.f.o.c.cur()));
			return ok(rows);
		});
		route(API + "OpenPosition/GetOpenPositionDetail", (p, a, t) -> {
			for (Lot lot : lots(a, p))
				if (lot.f.o.no.equals(p.get("OrderNo")) && String.valueOf(lot.f.sub).equals(p.get("SubOrderNo"))) {
					Counter c = lot.f.o.c;
					double im = mark(lot) * lot.qty * c.voip() * c.margin() / 100;
					return ok(m("ComName", c.name(), "ComCd", c.code(), "ExCd", c.ex.code, "BS", lot.f.o.bs == 1 ? "Long" : "Short",
							"CurCode", c.cur(), "SubPrice", c.q.fmt(lot.f.price), "Qty", String.valueOf(lot.qty), "RollOverPr",
							c.q.fmt(c.q.prev), "MTMPr", c.q.fmt(mark(lot)), "IM", text(im, 2), "MM", text(im / 2, 2), "UPNL",
							text(upnl(lot), 2), "UFC", text(financing(lot.f, lot.qty, LocalDate.now()), 2), "ContractNo",
							lot.f.contract(), "TradeDt", lot.f.at.toLocalDate().toString(), "ExpDt", "9999-12-31"));
				}
			return fail("No open position " + p.get("OrderNo") + "/" + p.get("SubOrderNo"));
		});
		route(API + "ClosedPosition/GetClosedPositionSummary", (p, a, t) -> {
			Map<Counter, List<Pair>> groups = new LinkedHashMap<>();
			for (Pair pair : pairs(a, p))
				groups.computeIfAbsent(pair.open.o.c, k -> new ArrayList<>()).add(pair);
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<Counter, List<Pair>> g : groups.entrySet()) {
				long qty = 0;
				double pnl = 0;
				for (Pair pair : g.getValue()) {
					qty += pair.qty;
					pnl += pnl(pair);
				}
				Counter c = g.getKey();
				rows.add(m("ComName", c.name(), "ComCd", c.code(), "CType", c.type(), "Qty", qty, "PNL", text(pnl, 2), "CurCode",
						c.cur(), "Count", g.getValue().size()));
			}
			return ok(rows);
		});
		route(API + "ClosedPosition/GetClosedPositionSummaryList", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Pair pair : pairs(a, p))
				if (pair.open.o.c.code().equals(p.get("CompanyCode"))) {
					Counter c = pair.open.o.c;
					boolean longOpen = pair.open.o.bs == 1;
					rows.add(m("BuyContractNo", (longOpen ? pair.open : pair.close).contract(), "SellContractNo",
							(longOpen ? pair.close : pair.open).contract(), "ComName", c.name(), "CType", c.type(), "Qty", pair.qty,
							"LS", longOpen ? "L" : "S", "OpenPr", c.q.fmt(pair.open.price), "ClosePr", c.q.fmt(pair.close.price), "PNL",
							text(pnl(pair), 2), "CurCode", c.cur()));
				}
			return ok(rows);
		});
		route(API + "ClosedPosition/GetClosedPositionDetail", (p, a, t) -> {
			for (Pair pair : pairs(a, p)) {
				Fill buy = pair.open.o.bs == 1 ? pair.open : pair.close, sell = buy == pair.open ? pair.close : pair.open;
				if (!buy.contract().equals(p.get("BuyContractNo")) || !sell.contract().equals(p.get("SellContractNo")))
					continue;
				Counter c = pair.open.o.c;
				return ok(m("ComName", c.name(), "ComCd", c.code(), "ExCd", c.ex.code, "CType", c.type(), "OContractNo",
						pair.open.contract(), "OAction", pair.open.o.bs == 1 ? "Long" : "Short", "OCurCode", c.cur(), "OPrice",
						c.q.fmt(pair.open.price), "OQty", String.valueOf(pair.qty), "OTradeDt", pair.open.at.format(DAY), "OpenFC",
						text(financing(pair.open, pair.qty, pair.close.at.toLocalDate()), 2), "CContractNo", pair.close.contract(),
						"CAction", pair.close.o.bs == 1 ? "Long" : "Short", "CCurCode", c.cur(), "CPrice", c.q.fmt(pair.close.price),
						"CQty", String.valueOf(pair.qty), "CTradeDt", pair.close.at.format(DAY), "ClosedFC", "0.00", "RPNL",
						text(pnl(pair), 2), "FirstTradedOrder", pair.open.o.no));
			}
			return fail("No closed position " + p.get("BuyContractNo") + "/" + p.get("SellContractNo"));
		});
		route(API + "TradeDone/GetTradeDoneSummary", (p, a, t) -> {
			List<Object> rows = new ArrayList<>();
			for (Fill f : fills(a, p))
				rows.add(m("OrdNo", f.o.no, "SubOrdNo", String.valueOf(f.sub), "ComName", f.o.c.name(), "BS", f.o.bs == 1 ? "Long" : "Short",
						"CType", f.o.c.type(), "ExPrice", f.o.c.q.fmt(f.price), "Qty", String.valueOf(f.qty), "Date", f.at.format(DAY)));
			return ok(rows);
		});
		route(API + "TradeDone/GetTradeDoneDetail", (p, a, t) -> {
			for (Fill f : fills(a, p))
				if (f.o.no.equals(p.get("OrderNo")) && String.valueOf(f.sub).equals(p.get("SubOrderNo")))
					return ok(m("ComCd", f.o.c.code(), "ComName", f.o.c.name(), "ExCd", f.o.c.ex.code, "BS", f.o.bs == 1 ? "Long" : "Short",
							"CurCode", f.o.c.cur(), "LmtPrice", f.o.c.q.fmt(f.o.price), "Qty", String.valueOf(f.qty), "ContractNo",
							f.contract(), "TradeDt", f.at.toLocalDate().toString(), "ExpDt", "9999-12-31"));
			return fail("No trade " + p.get("OrderNo") + "/" + p.get("SubOrderNo"));
		});
		route(API + "TransHistory/GetTransHistory", (p, a, t) -> {
			LocalDate month = LocalDate.parse(required(p, "TradeDate"), YMD).withDayOfMonth(1);
			List<Object> rows = new ArrayList<>();
			for (Pair pair : a.pairs) {
				LocalDate day = pair.close.at.toLocalDate();
				if (day.withDayOfMonth(1).equals(month))
					rows.add(m("ReportDate", day.toString(), "Description", (pair.close.o.bs == 1 ? "Buy " : "Sell ") + pair.qty + " "
							+ pair.open.o.c.name() + " at " + pair.open.o.c.q.fmt(pair.close.price) + ", opened at "
							+ pair.open.o.c.q.fmt(pair.open.price), "CurCode", pair.open.o.c.cur(), "RPnL", text(pnl(pair), 2)));
			}
			return ok(rows);
		});
	}

	// ---- lookups

	private Counter counter(String code, String ctype) {
		Counter c = counters.get(code + "|" + ("CFD".equals(ctype) ? "1" : "DMA".equals(ctype) ? "2" : ctype));
		need(c != null, "Unknown counter " + code);
		return c;
	}

	private Object counters(java.util.function.Predicate<Counter> wanted) {
		List<Object> rows = new ArrayList<>();
		for (Counter c : counters.values())
			if (wanted.test(c))
				rows.add(m("ComCd", c.code(), "ComName", c.name(), "ExCd", c.ex.code, "CType", c.ctype, "Symbol", c.code(), "Sort",
						rows.size() + 1));
		return ok(rows);
	}

	private Exch exchange(String code) {
		need(exchanges.containsKey(code), "Unknown exchange " + code);
		return exchanges.get(code);
	}

	private double rate(String currency) {
		need(rates.containsKey(currency), "Unknown currency " + currency);
		return rates.get(currency);
	}

	/** The limit price band around the previous close. */
	private double low(Counter c) {
		return c.q.round(c.q.prev * (1 - c.ex.limit / 100));
	}

	private double high(Counter c) {
		return c.q.round(c.q.prev * (1 + c.ex.limit / 100));
	}

	private Watchlist list(Acct a, String id) {
		for (Watchlist list : a.lists)
			if (String.valueOf(list.id).equals(id))
				return list;
		throw new IllegalArgumentException("Watchlist " + id + " not found");
	}

	private static String listName(Acct a, Watchlist self, String name) {
		name = String.valueOf(name == null ? "" : name).trim();
		need(!name.isEmpty(), "Please enter a watchlist name");
		for (Watchlist list : a.lists)
			need(list == self || !list.name.equalsIgnoreCase(name), "A watchlist named " + name + " already exists");
		return name;
	}

	private void addItem(Watchlist list, Counter c) {
		Item item = new Item();
		item.id = nextItem++;
		item.c = c;
		list.items.add(item);
	}

	private static Item item(Acct a, String id) {
		for (Watchlist list : a.lists)
			for (Item item : list.items)
				if (String.valueOf(item.id).equals(id))
					return item;
		throw new IllegalArgumentException("Watchlist item " + id + " not found");
	}

	private Object orders(Acct a, int day) {
		expire();
		List<Object> rows = new ArrayList<>();
		for (Order o : a.orders)
			if (o.at.toLocalDate().equals(tradingDay(day)))
				rows.add(0, m("OrdNo", o.no, "ComCd", o.c.code(), "ComName", o.c.name(), "BS", String.valueOf(o.bs), "CType", o.c.type(),
						"SubPrice", o.c.q.fmt(o.price), "SubQty", o.qty, "OrdType", String.valueOf(o.type), "Status", o.status,
						"StatusDesc", o.desc, "ExCd", o.c.ex.code, "MktCd", o.c.ex.code, "SubDt", o.at.format(STAMP)));
		return ok(rows);
	}

	private Order order(Acct a, String no) {
		for (Order o : a.orders)
			if (o.no.equals(no))
				return o;
		throw new IllegalArgumentException("Order " + no + " not found");
	}

	private Object orderDetail(Acct a, String no, int day) {
		expire();
		Order o = order(a, no);
		need(o.at.toLocalDate().equals(tradingDay(day)), "Order " + no + " is not from " + (day == 0 ? "today" : "the previous trading day"));
		return ok(m("ComCd", o.c.code(), "ComName", o.c.name(), "OrdType", String.valueOf(o.type), "StatusDesc", o.desc, "Msg", o.msg,
				"BS", String.valueOf(o.bs), "Curr", o.c.cur(), "SubPrice", o.c.q.fmt(o.price), "SubQty", o.qty, "OrdNo", o.no, "ExCd",
				o.c.ex.code, "MktCd", o.c.ex.code, "CanWD", o.status.equals("0"), "DetailHistoryList", o.history));
	}

	private static List<Lot> lots(Acct a, Map<String, String> p) {
		List<Lot> lots = new ArrayList<>();
		for (Lot lot : a.lots)
			if (p.get("TradeDate") == null || !lot.f.at.toLocalDate().isAfter(LocalDate.parse(p.get("TradeDate"), YMD)))
				lots.add(lot);
		return lots;
	}

	private static boolean inRange(LocalDateTime at, Map<String, String> p) {
		LocalDate day = at.toLocalDate();
		return !day.isBefore(LocalDate.parse(required(p, "TradeDateFrom"), YMD)) && !day.isAfter(LocalDate.parse(required(p, "TradeDateTo"), YMD));
	}

	private static List<Pair> pairs(Acct a, Map<String, String> p) {
		List<Pair> pairs = new ArrayList<>();
		for (Pair pair : a.pairs)
			if (inRange(pair.close.at, p))
				pairs.add(pair);
		return pairs;
	}

	private static List<Fill> fills(Acct a, Map<String, String> p) {
		List<Fill> fills = new ArrayList<>();
		for (Fill f : a.fills)
			if (inRange(f.at, p))
				fills.add(0, f);
		return fills;
	}

	/** Trading days back from today: 0 today, 1 the weekday before. */
	private static LocalDate tradingDay(int back) {
		LocalDate day = LocalDate.now();
		for (int i = 0; i < back;) {
			day = day.minusDays(1);
			if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY)
				i++;
		}
		return day;
	}

	// ---- sign-in

	private String decrypt(String hex) {
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		byte[] random = new byte[bytes];
		secure.nextBytes(random);
		StringBuilder hex = new StringBuilder();
		for (byte b : random)
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	// ---- answers and JSON

	private static void need(boolean condition, String message) {
		if (!condition)
			throw new IllegalArgumentException(message);
	}

	private static String required(Map<String, String> p, String key) {
		need(p.get(key) != null, "Missing " + key);
		return p.get(key);
	}

	private static double num(Map<String, String> v, String key) {
		return Double.parseDouble(v.get(key));
	}

	private static String text(double number, int decimals) {
		if (Math.abs(number) < 0.5 / Math.pow(10, decimals))
			number = 0;
		return String.format(Locale.ROOT, "%." + decimals + "f", number);
	}

	private static String plain(double number) {
		return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
	}

	private static double cents(double number) {
		return Math.round(number * 100) / 100.0;
	}

	private static Map<String, Object> m(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	private static Map<String, Object> ok(Object rows) {
		return m("ResultCode", "1", "ResultDesc", "Success", "RowData", rows);
	}

	private static Map<String, Object> done(String message) {
		return m("ResultCode", "1", "ResultDesc", message, "RowData", "");
	}

	private static Map<String, Object> fail(String message) {
		return m("ResultCode", "0", "ResultDesc", message, "RowData", "");
	}

	private static void json(StringBuilder out, Object value) {
		if (value instanceof Map || value instanceof List) {
			boolean map = value instanceof Map;
			out.append(map ? '{' : '[');
			String comma = "";
			for (Object item : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
				out.append(comma);
				comma = ",";
				if (map) {
					json(out, ((Map.Entry<?, ?>) item).getKey());
					json(out.append(':'), ((Map.Entry<?, ?>) item).getValue());
				} else
					json(out, item);
			}
			out.append(map ? '}' : ']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char ch : String.valueOf(value == null ? "" : value).toCharArray())
				if (ch == '"' || ch == '\\')
					out.append('\\').append(ch);
				else if (ch < 0x20)
					out.append(String.format("\\u%04x", (int) ch));
				else
					out.append(ch);
			out.append('"');
		}
	}

	private static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch != '\\')
				out.append(ch);
			else if ((ch = text.charAt(++i)) == 'u') {
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				out.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch);
		}
		return out.toString();
	}
}
