/*
 * Wraps lookups of optional browser security classes: each getter returns either a reflected
 * method or its argument array, and turns any failure, a missing class or member included, into
 * null. A caller pairs getExplorerPolicyMethod with getExplorerInvokeArg, and the PrivilegeManager
 * method with getNetscapeInvokeArg.
 */
package net.Valnovan.ClientAPI;

import java.lang.reflect.Method;

/**
 * Finds the browsers' permission calls by reflection, so the viewer runs on VMs that lack them:
 * Microsoft's PolicyEngine and Netscape's PrivilegeManager. Each lookup gives null where the class
 * is missing; callers invoke the result inside a catch of Throwable.
 */
public class BrowserSecurity {

	public static Method getExplorerPolicyMethod(String name) {
		try {
			return Class.forName("com.ms.security.PolicyEngine").getMethod(name, Class.forName("com.ms.security.PermissionID"));
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object[] getExplorerInvokeArg(String permission) {
		try {
			// get(null) reads the static PermissionID constant named by permission.
			return new Object[] { Class.forName("com.ms.security.PermissionID").getField(permission).get(null) };
		} catch (Throwable e) {
			return null;
		}
	}

	public static Method getNetscapePrivilegeManagerMethod(String name) {
		try {
			return Class.forName("netscape.security.PrivilegeManager").getMethod(name, String.class);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object[] getNetscapeInvokeArg(String privilege) {
		// No lookup is needed, because the privilege name is passed as a plain String, so this
		// never returns null.
		return new Object[] { privilege };
	}
}
