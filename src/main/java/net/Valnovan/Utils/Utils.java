/*
 * Reads boolean settings leniently: for example " Yes " trims to "Yes" and gives true, while "2"
 * or "on" give false.
 */
package net.Valnovan.Utils;

public class Utils {

	/**
	 * True for "1", "true" or "yes", in any case and with spaces around; false for anything else,
	 * null included, so a bad setting never throws.
	 */
	public static boolean parseTrueFalse(String value) {
		if (value == null)
			return false;
		value = value.trim();
		return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
	}
}
