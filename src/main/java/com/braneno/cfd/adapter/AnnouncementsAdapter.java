/*
 * Passes the announcement row layout to NewsResearchAdapter's protected constructor, so the list
 * shows its fixed count of unfilled rows.
 */
package com.braneno.cfd.adapter;

import android.content.Context;

import com.braneno.cfd.activity.R;

/**
 * Announcements list: fixed rows, as in NewsResearchAdapter.
 */
public class AnnouncementsAdapter extends NewsResearchAdapter {

	public AnnouncementsAdapter(Context context) {
		super(context, R.layout.layout_announcements_item);
	}
}
