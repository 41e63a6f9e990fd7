/*
 * Passes the ladder row layout to NewsResearchAdapter, which shows its fixed number of unfilled
 * rows.
 */
package com.braneno.cfd.adapter;

import android.content.Context;

import com.braneno.cfd.activity.R;

/**
 * Price ladder: fixed rows, as in NewsResearchAdapter.
 */
public class LadderAdapter extends NewsResearchAdapter {

	public LadderAdapter(Context context) {
		super(context, R.layout.layout_ladder_item);
	}
}
