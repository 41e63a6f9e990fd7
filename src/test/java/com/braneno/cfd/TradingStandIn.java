/*
 * Holds one TradingServer for the whole JVM, plus the waits and login steps that several tests
 * share. start creates the server once and sets the cfd.api.uri property from its port. waitFor
 * steps the app until a condition holds or 20 seconds pass. logIn starts the server, opens the
 * login screen when needed and signs in.
 */
package com.braneno.cfd;

import android.app.Activity;
import android.content.Intent;

import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.WatchlistActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.TradingServer;

/**
 * The trading server stand-in, started once in a test JVM, with the app pointed at it before the
 * app's ApiRequest reads its address; and the steps a user takes that several tests need.
 */
class TradingStandIn {
	static TradingServer server;

	/**
	 * The static null check keeps a single server per JVM, so later calls reuse both the server
	 * and the address.
	 */
	static void start() throws Exception {
		if (server == null) {
			server = new TradingServer(0, "stubs/standin/trading.txt", 200);
			System.setProperty("cfd.api.uri", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** Runs the app until the condition holds; its server calls and streams run on their own threads. */
	static void waitFor(AppStart app, String what, BooleanSupplier condition) throws Exception {
		// The condition is checked first and then every 20 ms. Each round either fails once 20
		// seconds have passed or steps the app once.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			app.step();
		}
	}

	/** Opens the login screen and logs in with the seeded account; gives the watch list screen. */
	static Activity logIn(AppStart app) throws Exception {
		return logIn(app, "DEMO01");
	}

	static Activity logIn(AppStart app, String account) throws Exception {
		start();
		// A login screen already on top is reused, so a second logIn after a declined question
		// does not stack another one.
		if (!(app.top() instanceof LoginActivity))
			app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		LoginJobsTest.type(app.top(), account, "demo1234");
		waitFor(app, "the watch list screen", () -> app.top() instanceof WatchlistActivity);
		return app.top();
	}
}
