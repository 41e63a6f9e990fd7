/*
 * Serves a fresh JDK HttpServer on a free loopback port for each test and calls ApiClient's static
 * send methods against it. The handler counts requests per path in tries and keeps each path's
 * last request body in bodies, so a test can tell how many attempts a call made and what it sent;
 * the status depends only on the path and the try count.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braneno.cfd.app.ApiClient;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.service.ApiRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ApiClient's answers by HTTP status, against a server that counts the tries: a 401 body comes
 * back at once and is read as unauthorised; any other failure of a GET is tried three times in
 * all, and a POST is sent once.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private HttpServer server;
	private String uri;
	private final Map<String, AtomicInteger> tries = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// /401 always refuses; /busy fails twice, then answers; /down always fails
		server.createContext("/", exchange -> {
			// computeIfAbsent with incrementAndGet counts atomically per path across the server's
			// threads; n is 1 on the first try.
			int n = tries.computeIfAbsent(exchange.getRequestURI().getPath(), path -> new AtomicInteger()).incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// /busy answers 503 on tries 1 and 2 and 200 from try 3; every path but /401 and /busy
			// always gets 503.
			int code = path.equals("/401") ? 401 : path.equals("/busy") && n > 2 ? 200 : 503;
			byte[] body = (code == 401 ? "{\"Message\":\"Token gone\"}" : "{\"ResultCode\":\"1\",\"ResultDesc\":\"ok\"}")
					.getBytes(StandardCharsets.UTF_8);
			// The length argument is the exact body size, so the client reads a fixed-length
			// reply.
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		uri = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// stop(0) closes at once, with no wait for open exchanges.
		server.stop(0);
	}

	@Test
	public void unauthorisedBodyComesBackAtOnce() throws Exception {
		String body = ApiClient.sendGetRequest(uri, "/401", null);
		assertEquals(401, Check.responseCode);
		assertTrue(ApiRequest.isNullResult(body));
		assertEquals("Token gone", Check.responseMessage);

		assertEquals(body, ApiClient.sendPostRequest(uri, "/401", new JSONObject()));
		// Two tries for one GET and one POST show that neither call repeats a 401.
		assertEquals(2, tries.get("/401").get());
	}

	@Test
	public void otherFailuresOfAGetAreTriedThreeTimes() throws Exception {
		assertEquals("{\"ResultCode\":\"1\",\"ResultDesc\":\"ok\"}", ApiClient.sendGetRequest(uri, "/busy", null));
		// Three tries: two 503 replies, then the 200 whose body is returned.
		assertEquals(3, tries.get("/busy").get());
	}

	@Test
	public void aFailedPostIsNotSentAgainAndItsBodyIsUtf8() throws Exception {
		assertNull(ApiClient.sendPostRequest(uri, "/down", new JSONObject().put("WlstName", "\u81ea\u9009")));
		assertEquals(1, tries.get("/down").get());
		// The recorded body must match the JSON with its non-ASCII characters intact, which holds
		// only if the request was sent as UTF-8.
		assertEquals("{\"WlstName\":\"\u81ea\u9009\"}", bodies.get("/down"));
	}
}
