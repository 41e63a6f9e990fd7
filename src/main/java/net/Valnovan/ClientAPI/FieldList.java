/*
 * Called synchronously by getFieldList, which passes the service as both svc and source.
 */
package net.Valnovan.ClientAPI;

/**
 * Receives the answer to HttpConnection.getFieldList: the service's fields as a comma list.
 */
public interface FieldList {
	void List(String svc, String list, String fields, String source, short svcId);
}
