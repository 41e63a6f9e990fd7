// Stand-in for Microsoft's VM permission names (com.ms.security.PermissionID), for PolicyEngine.
package com.ms.security;

public class PermissionID {
	public static final PermissionID NETIO = new PermissionID(), SYSTEM = new PermissionID();
}
