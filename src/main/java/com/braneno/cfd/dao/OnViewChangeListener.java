/*
 * Callback that reports a view state as an integer code.
 */
package com.braneno.cfd.dao;

public interface OnViewChangeListener {
	public void onViewChange(int viewState);
}
