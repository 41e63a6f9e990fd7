/*
 * registerModule calls it synchronously, with the index parsed from its answer.
 */
package net.Valnovan.ClientAPI;

/**
 * Told the index the dispatcher gave a module registered through HttpConnection.registerModule.
 */
public interface ModuleAuthorization {
	void moduleInfo(String client, String module, short index);
}
