// Stand-in for the web page and the browser that host an applet (no browser runs here). Reads the
// <applet> tag and its <param name="..." value="..."> tags from an HTML page, hands the applet those
// PARAMs (NAME=VALUE arguments add or replace some), its code base (the page's directory) and an
// AppletContext whose showDocument prints the URL and target window; shows it in a Frame, runs init
// and start and gives it the keyboard focus, and runs stop and destroy when the window closes. Each line typed on standard input is
// a call of the page's script, e.g. "request PRICES/NAB": the applet's public method of that name
// is called with the words as arguments ("null" for none; a Menu argument is the last Menu a call
// gave) and its answer printed. The calls the applet makes into the page's JavaScript print
// through the JSObject stand-in.
//
// Run: java --limit-modules java.se -cp target/classes standin.AppletPage sls/viewer.html [NAME=VALUE...]
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletPage implements AppletStub, AppletContext {
	private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final URL page;
	private Applet applet;

	private AppletPage(URL page) {
		this.page = page;
	}

	public static void main(String[] args) throws Exception {
		Applet applet = open(args[0], Arrays.copyOfRange(args, 1, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Menu menu = null;
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			for (Method method : applet.getClass().getMethods()) {
				if (!method.getName().equals(words[0]) || method.getParameterCount() != words.length - 1)
					continue;
				Object[] values = new Object[words.length - 1];
				for (int i = 0; i < values.length; i++) {
					Class<?> type = method.getParameterTypes()[i];
					values[i] = words[i + 1].equals("null") ? null : type == Menu.class ? menu
							: type == boolean.class ? (Object) Boolean.valueOf(words[i + 1]) : words[i + 1];
				}
				try {
					Object answer = method.invoke(applet, values);
					menu = answer instanceof Menu ? (Menu) answer : menu;
					System.out.println("page: " + line.trim() + " -> " + answer);
				} catch (Exception e) {
					System.out.println("page: " + line.trim() + " failed: " + (e.getCause() != null ? e.getCause() : e));
				}
				break;
			}
		}
	}

	/** Opens the page in a Frame with the given NAME=VALUE overrides and starts its applet. */
	public static Applet open(String html, String... overrides) throws Exception {
		AppletPage context = new AppletPage(new File(html).getAbsoluteFile().toURI().toURL());
		String text = new String(Files.readAllBytes(new File(html).toPath()), "UTF-8");
		Matcher tag = Pattern.compile("<applet\\s[^>]*code=\"([^\"]+)\"[^>]*width=\"(\\d+)\"[^>]*height=\"(\\d+)\"").matcher(text);
		if (!tag.find())
			throw new IllegalArgumentException("no <applet code=... width=... height=...> in " + html);
		Matcher param = Pattern.compile("<param\\s+name=\"([^\"]+)\"\\s+value=\"([^\"]*)\"").matcher(text);
		while (param.find())
			context.params.put(param.group(1), param.group(2));
		for (String override : overrides)
			if (override.indexOf('=') > 0)
				context.params.put(override.substring(0, override.indexOf('=')), override.substring(override.indexOf('=') + 1));

		Applet applet = context.applet = (Applet) Class.forName(tag.group(1)).getDeclaredConstructor().newInstance();
		applet.setStub(context);
		Frame frame = new Frame(html);
		frame.addNotify();
		frame.setSize(frame.getInsets().left + frame.getInsets().right + Integer.parseInt(tag.group(2)),
				frame.getInsets().top + frame.getInsets().bottom + Integer.parseInt(tag.group(3)));
		frame.add("Center", applet);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		applet.setSize(Integer.parseInt(tag.group(2)), Integer.parseInt(tag.group(3)));
		applet.init();
		applet.start();
		frame.setVisible(true);
		applet.requestFocus();
		return applet;
	}

	// AppletStub
	@Override
	public boolean isActive() {
		// Always true, even before start or after stop; in a browser an applet is active only from
		// just before start until just before stop.
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return page;
	}

	@Override
	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getParameter(String name) {
		return params.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignores the request, where a browser gives the applet the new size on its page.
	 */
	@Override
	public void appletResize(int width, int height) {
	}

	// AppletContext
	@Override
	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	@Override
	public void showDocument(URL url, String target) {
		System.out.println("AppletContext.showDocument " + url + " in " + target);
	}

	@Override
	public void showStatus(String status) {
		System.out.println("AppletContext.showStatus " + status);
	}

	@Override
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * Always answers null, where a browser's context returns a playable clip for the URL.
	 */
	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		return name.equals(applet.getName()) ? applet : null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	/**
	 * Keeps nothing, so getStream always answers null and getStreamKeys is empty, where a
	 * browser's context stores each stream under its key.
	 */
	@Override
	public void setStream(String key, InputStream stream) {
	}

	@Override
	public InputStream getStream(String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyIterator();
	}
}
