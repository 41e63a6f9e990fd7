// Stand-in for Microsoft's VM security policy (com.ms.security.PolicyEngine). The viewer calls it
// only when it runs in Internet Explorer's VM; no other VM has a policy to assert, so it does nothing.
package com.ms.security;

public class PolicyEngine {
	public static void assertPermission(PermissionID permission) {
	}
}
