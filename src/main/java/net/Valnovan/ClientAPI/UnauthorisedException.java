/*
 * An IOException subtype that adds nothing beyond its message.
 */
package net.Valnovan.ClientAPI;

import java.io.IOException;

public class UnauthorisedException extends IOException {
	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	UnauthorisedException(String message) {
		super(message);
	}
}
