/*
 * Plain mutable holder with no checks or conversion: the key and value are text, and the fid and
 * offset are shorts, each set one by one.
 */
package com.braneno.cfd.bean;

/**
 * One field update from the price stream, handed from WDS to a screen's handler.
 */
public class Fid {
	private String key;
	private String value;
	private short fid;
	private short offset;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public short getFid() {
		return fid;
	}

	public void setFid(short fid) {
		this.fid = fid;
	}

	public void setOffset(short offset) {
		this.offset = offset;
	}
}
