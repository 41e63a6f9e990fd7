/*
 * Fills the counters grid: ArrayAdapter inflates and recycles each cell, then getView sets the
 * counter name and one shared icon chosen through setImageResource.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.CategoryCounters;

import java.util.List;

/**
 * Counter grid of one letter or sector: the contract type icon and the counter name.
 */
public class MarketCategoryCountersListAdapter extends ArrayAdapter<CategoryCounters.CategoryCounter> {
	/**
	 * Stays 0 until setImageResource is called; setBackgroundResource(0) clears the background, so
	 * cells then show no icon.
	 */
	private int imageResource;

	public MarketCategoryCountersListAdapter(Context context, List<CategoryCounters.CategoryCounter> counters) {
		super(context, R.layout.layout_market_category_counters_list_item, R.id.com_name, counters);
	}

	/**
	 * @param imageResource the CFD or DMA icon shown in every cell
	 */
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.com_name)).setText(getItem(position).getComName());
		// Read on every getView, so a new icon shows only on rows drawn after it is set.
		view.findViewById(R.id.ctype).setBackgroundResource(imageResource);
		return view;
	}
}
