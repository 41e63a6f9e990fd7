package com.braneno.cfd.dao;

public interface OnItemSelectedListener {

	/**
	 * Called with the selected text and its id.
	 */
	public void onItemSelected(String selection ,int selectionID);
}
