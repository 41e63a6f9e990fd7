/*
 * Called from report, which first stores the code in HttpConnection.state.
 */
package net.Valnovan.ClientAPI;

/**
 * Receives the connection's status, SingleHttpConnection.HTTP_CONNECTION_INITIALISING to
 * HTTP_CONNECTION_UNATHORISED, on the connection's thread.
 */
public interface HttpConnectionStatus {
	void status(int code, String text);
}
