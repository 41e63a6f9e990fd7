// Stand-in for the browser's JavaScript bridge (netscape.javascript.JSObject). No browser runs
// here: the "window" prints each call and eval the applet makes and answers null.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {
	private final Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	/**
	 * A browser would run the page's script here and return its result.
	 */
	public Object call(String function, Object[] args) {
		System.out.println("JSObject[" + applet.getName() + "].call " + function + (args == null ? "()" : Arrays.asList(args).toString()));
		return null;
	}

	public Object eval(String script) {
		System.out.println("JSObject[" + applet.getName() + "].eval " + script);
		return null;
	}
}
