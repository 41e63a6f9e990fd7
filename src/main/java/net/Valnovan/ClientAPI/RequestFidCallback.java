package net.Valnovan.ClientAPI;

/**
 * Receives the field updates of a RecordRequest, on the connection's thread.
 */
public interface RequestFidCallback {
	/**
	 * @param key    the record name, as requested
	 * @param fid    the field id
	 * @param value  the field's text
	 * @param state  a record state, SingleHttpConnection.NORMAL_STATE to UNMONITORED_STATE
	 * @param offset where a partial update starts in the field's text
	 * @param flags  bit 0 partial, bit 29 delayed, bit 30 merged, bit 31 name change
	 */
	void FidUpdate(String key, short fid, String value, short state, short offset, long flags);
}
