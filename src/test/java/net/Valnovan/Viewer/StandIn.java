/*
 * Holds the Viewer tests' shared steps: a PriceDispatcher on a free port, temporary SLS copies
 * that point at it, pages opened through AppletPage, a tee of standard output, and waits polled
 * until a condition holds. Tests call them in order: a dispatcher first, then sls or page with its
 * port, then the AWT helpers, which dispatch events straight onto components. awaitLoader and
 * awaitRelease come last, before the next test starts.
 */
package net.Valnovan.Viewer;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AppletPage;
import net.Valnovan.ClientAPI.SingleHttpConnection;
import standin.PriceDispatcher;

/**
 * Starts the price dispatcher stand-in and copies a shipped SLS file so that it points at it, or
 * opens a shipped page with the page stand-in; clicks and presses as AWT hands them on.
 */
class StandIn {
	/**
	 * The real standard output, taken when the class loads, before capture replaces System.out;
	 * tests restore it from here.
	 */
	static final PrintStream console = System.out;

	static PriceDispatcher dispatcher(String authorisationId) throws IOException {
		// A 100 ms tick, used by the tests that wait for a value to move.
		return dispatcher(authorisationId, 100);
	}

	static PriceDispatcher dispatcher(String authorisationId, long tickMs) throws IOException {
		return new PriceDispatcher(0, "stubs/standin/prices.txt", authorisationId, tickMs);
	}

	/** The shipped file with its port, and the given lines added under [Slingshot]; a path relative to the working directory. */
	static String sls(String shipped, PriceDispatcher dispatcher, String... slingshotLines) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("sls", shipped)), "UTF-8").replace("127.0.0.1:8000",
				"127.0.0.1:" + dispatcher.getPort());
		// Lines go right after the [Slingshot] header, each ending in a newline, so lines A and B
		// give "[Slingshot]\nA\nB\n". This needs the header to end in \n, and with no lines the
		// text is unchanged.
		text = text.replace("[Slingshot]\n", "[Slingshot]\n" + String.join("\n", slingshotLines) + (slingshotLines.length > 0 ? "\n" : ""));
		// Each call makes a new file under target/test-sls, so tests never share a copy and edit
		// can change it in place.
		Path copy = Files.createTempFile(Files.createDirectories(Paths.get("target", "test-sls")), "test", ".sls");
		Files.write(copy, text.getBytes("UTF-8"));
		return Paths.get("").toAbsolutePath().relativize(copy.toAbsolutePath()).toString();
	}

	/** An SLS file that sls made, with a text in it replaced. */
	static String edit(String sls, String text, String replacement) throws IOException {
		Path path = Paths.get(sls);
		Files.write(path, new String(Files.readAllBytes(path), "UTF-8").replace(text, replacement).getBytes("UTF-8"));
		return sls;
	}

	/** Closes the standalone frame as its window's close box does; gives the exit it asks for. */
	static String closeWindow() {
		// Every permission is allowed, so setting the manager back to null in the finally block
		// passes too, but an exit becomes an exception carrying its status.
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
			// WINDOW_DESTROY goes through the frame's handleEvent, and an exit during it comes
			// back as "exit N".
			Viewer.frame.handleEvent(new Event(Viewer.frame, Event.WINDOW_DESTROY, null));
			return "no exit";
		} catch (SecurityException e) {
			return e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Waits for the loader thread, which goes on after the first values: its last step makes the highlight timer. */
	static void awaitLoader(Viewer v) throws InterruptedException {
		waitFor("the loader to finish", () -> v.highlightTimer != null);
	}

	/** Waits until every row has let go of the shared connection, so the next test's viewer makes its own. */
	static void awaitRelease() throws InterruptedException {
		waitFor("the rows to let go of the connection", () -> SingleHttpConnection.ourConnection == null);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 15 s and fails naming what was awaited.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The applet of a shipped page, pointed at the dispatcher, with the given PARAMs added. */
	static Viewer page(String html, PriceDispatcher dispatcher, String... params) throws Exception {
		String[] all = Arrays.copyOf(params, params.length + 1);
		// The URL parameter goes after the caller's ones.
		all[params.length] = "URL=http://127.0.0.1:" + dispatcher.getPort() + "/PRICES";
		return (Viewer) AppletPage.open(html, all);
	}

	/** The lines printed from now on (by the page stand-in and the JSObject stand-in), still printed too. */
	static List<String> capture() {
		List<String> lines = new CopyOnWriteArrayList<>();
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public synchronized void write(int b) {
				console.write(b);
				if (b != '\n')
					line.append((char) b);
				else {
					lines.add(line.toString());
					line.setLength(0);
				}
			}
		}, true));
		return lines;
	}

	/** A click with button 1 (a link) or 3 (the menu), once the component is laid out where it is clicked. */
	static void click(Component component, int button) throws InterruptedException {
		// Waiting until (5, 5) lies inside the component means it has a size, so the click at that
		// point lands on it.
		waitFor("the clicked component's layout", () -> component.contains(5, 5));
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, button == 1 ? InputEvent.BUTTON1_MASK
				: InputEvent.BUTTON3_MASK, 5, 5, 1, false, button));
	}

	static void press(Component button) {
		// Dispatched directly, the event reaches the action listeners of a button or a text field
		// alike, as Enter in a field would.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class, not at its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
