/*
 * Reuses the watchlist search list for plain counter results and only hides each row's arrow icon.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.WatchlistDetail;

import java.util.ArrayList;

/**
 * Counter search results that open a counter: the watchlist search list without its add/remove
 * icon.
 */
public class CounterListAdapter extends WatchlistSearchCounterListAdapter {

	public CounterListAdapter(Context context) {
		super(context);
		// Hands the parent an empty WatchlistDetail list from the start instead of leaving its
		// list unset.
		setWatchlistDetails(new ArrayList<WatchlistDetail>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Runs on every getView call, so recycled rows are hidden again too.
		view.findViewById(R.id.arrow_icon).setVisibility(View.GONE);
		return view;
	}
}
