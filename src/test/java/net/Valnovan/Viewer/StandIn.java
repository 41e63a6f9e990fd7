package net.Valnovan.Viewer;

import java.awt.Event;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import standin.PriceDispatcher;

/** Starts the price dispatcher stand-in and copies a shipped SLS file so that it points at it. */
class StandIn {
	static PriceDispatcher dispatcher(String authorisationId) throws IOException {
		return dispatcher(authorisationId, 100);
	}

	static PriceDispatcher dispatcher(String authorisationId, long tickMs) throws IOException {
		return new PriceDispatcher(0, "stubs/standin/prices.txt", authorisationId, tickMs);
	}

	/** The shipped file with its port, and the given lines added under [Slingshot]; a path relative to the working directory. */
	static String sls(String shipped, PriceDispatcher dispatcher, String... slingshotLines) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("sls", shipped)), "UTF-8").replace("127.0.0.1:8000",
				"127.0.0.1:" + dispatcher.getPort());
		text = text.replace("[Slingshot]\n", "[Slingshot]\n" + String.join("\n", slingshotLines) + (slingshotLines.length > 0 ? "\n" : ""));
		Path copy = Files.createTempFile(Files.createDirectories(Paths.get("target", "test-sls")), "test", ".sls");
		Files.write(copy, text.getBytes("UTF-8"));
		return Paths.get("").toAbsolutePath().relativize(copy.toAbsolutePath()).toString();
	}

	/** Closes the standalone frame as its window's close box does; gives the exit it asks for. */
	static String closeWindow() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Viewer.frame.handleEvent(new Event(Viewer.frame, Event.WINDOW_DESTROY, null));
			return "no exit";
		} catch (SecurityException e) {
			return e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}
