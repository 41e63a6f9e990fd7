/*
 * Reports product details and the JVM vendor; each construction overwrites the shared browser type
 * and increments a shared instance count that callers lower themselves.
 */
package net.Valnovan.Utils;

public class versionInfo {
	public static final int BROWSER_TYPE_UNKNOWN = 0;
	public static final int BROWSER_TYPE_MICROSOFT = 1;
	public static final int BROWSER_TYPE_NETSCAPE = 2;
	public static final int BROWSER_TYPE_SUN = 3;

	private static int appletCount = 0;
	/**
	 * Static, so a later instance whose vendor matches no prefix keeps the type an earlier one
	 * set.
	 */
	private static int browserType = 0;
	private String productName = "Slingshot Applet";

	public versionInfo(String theProductName) {
		productName = theProductName;

		String vendor = System.getProperty("java.vendor");

		if (vendor.startsWith("Netscape")) {
			browserType = BROWSER_TYPE_NETSCAPE;
		}
		else if (vendor.startsWith("Microsoft")) {
			browserType = BROWSER_TYPE_MICROSOFT;
		}
		else if (vendor.startsWith("Sun")) {
			browserType = BROWSER_TYPE_SUN;
		}

		appletCount++;
	}

	public int decreaseAppletCount() {
		// Pre-decrement returns the new value, e.g. 2 gives 1, with no lower bound applied.
		return (--appletCount);
	}

	public int getAppletCount() {
		return (appletCount);
	}

	public int getBrowserType() {
		return (browserType);
	}

	public String getCredits() {
		return (new String("Authors: Alex Sample, Jordan Placeholder, Casey Example, Robin Demo"));
	}

	public String getVersionString() {
		// String.valueOf turns a null product name into the text "null" instead of failing.
		StringBuffer verStr = new StringBuffer(String.valueOf(productName));

		verStr.append(" ");
		verStr.append("2.2.0");
		verStr.append(" Build (");
		verStr.append("75");
		verStr.append(") Date ");
		verStr.append("07/08/2009");
		verStr.append("\r\n");
		verStr.append("Copyright (c) Acme Widgets Ltd - 2009");

		return (new String(verStr.toString()));
	}
}
