/*
 * Configured by the caller and handed to HttpConnection.request, which keeps it by id and turns
 * the service, key, fids, priority and flags into a watch command each time a session opens. A
 * cancel is a second request made by unmonitor, whose cancels field points back here; the
 * connection reads the package-private fields directly.
 */
package net.Valnovan.ClientAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A watch (or a one-time snapshot) of some fields of one record, each field with the callback its
 * updates go to. unmonitor() gives the request that cancels it.
 */
public class RecordRequest {
	/**
	 * Shared counter behind the ids, so the first request built gets 1.
	 */
	private static int lastId;

	final int id;
	String service, key;
	short priority;
	boolean snap, whenAvailable, noMerge;
	/**
	 * Insertion order is kept, and the watch command lists the fids in that order; setting a fid
	 * again replaces its callback.
	 */
	final Map<Short, RequestFidCallback> fids = new LinkedHashMap<Short, RequestFidCallback>();
	/** The watch this request cancels, or null. */
	RecordRequest cancels;

	public RecordRequest() {
		synchronized (RecordRequest.class) {
			// Locked on the class so that requests built on different threads never share an id.
			id = ++lastId;
		}
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	/** One image of the fields, then no updates. */
	public void snap() {
		snap = true;
	}

	/** An image, then every change (the default). */
	public void monitor() {
		snap = false;
	}

	/** A record that does not exist yet stays pending until it does. */
	public void setWhenAvailable() {
		whenAvailable = true;
	}

	public void setNoMerge() {
		noMerge = true;
	}

	public void setFid(Short fid, RequestFidCallback callback) {
		fids.put(fid, callback);
	}

	public void setFid(short fid, RequestFidCallback callback) {
		setFid(Short.valueOf(fid), callback);
	}

	public RecordRequest unmonitor() {
		// The cancelling request takes a fresh id of its own, but HttpConnection removes and
		// unwatches by cancels.id; it carries no fids.
		RecordRequest unmonitor = new RecordRequest();
		unmonitor.service = service;
		unmonitor.key = key;
		unmonitor.cancels = this;
		return unmonitor;
	}
}
