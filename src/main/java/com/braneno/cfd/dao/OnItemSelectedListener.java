package com.braneno.cfd.dao;

public interface OnItemSelectedListener {

	/**
	 * Called with the selected text and its position in the list.
	 */
	public void onItemSelected(String selection ,int position);
}
