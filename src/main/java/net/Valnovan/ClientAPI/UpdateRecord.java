/*
 * Collects fields for one insert; HttpConnection.request(UpdateRecord) sends them as one command,
 * in the order added and encoded per encType, then calls each field's callback with status 0.
 */
package net.Valnovan.ClientAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Field values to insert into one record; each field may name a callback told when it was stored.
 */
public class UpdateRecord {
	/** 1 sends the values as UTF-8, anything else as ISO-8859-1. */
	public int encType;
	String service, key;
	final List<Field> fields = new ArrayList<Field>();

	/**
	 * One inserted field; offset, seq and value travel together in the field's f parameter.
	 */
	static class Field {
		short fid;
		String value;
		int offset;
		long seq;
		InsertCallback callback;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param timeout accepted for the callers' sake; the insert is answered at once
	 */
	public void setFid(Short fid, String value, int offset, long seq, InsertCallback callback, int timeout) {
		Field field = new Field();
		// Unboxing means a null fid throws NullPointerException here.
		field.fid = fid.shortValue();
		field.value = value;
		field.offset = offset;
		field.seq = seq;
		field.callback = callback;
		fields.add(field);
	}
}
