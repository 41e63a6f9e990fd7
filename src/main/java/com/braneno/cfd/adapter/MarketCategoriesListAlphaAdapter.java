/*
 * ArrayAdapter sets each letter on the layout's root TextView by itself, so no getView override is
 * needed; the layout must stay a bare TextView.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.braneno.cfd.activity.R;

/**
 * A to Z grid: each cell is a TextView holding its letter.
 */
public class MarketCategoriesListAlphaAdapter extends ArrayAdapter<String> {

	public MarketCategoriesListAlphaAdapter(Context context, String[] letters) {
		super(context, R.layout.layout_market_categories_list_alpha_item, letters);
	}
}
