/*
 * HttpConnection calls it with status 0 and ack "OK" once the insert command has returned.
 */
package net.Valnovan.ClientAPI;

/**
 * Told whether an inserted field was stored; status 0 means it was.
 */
public interface InsertCallback {
	void insertStatus(short fid, short status, long seq, String ack);
}
