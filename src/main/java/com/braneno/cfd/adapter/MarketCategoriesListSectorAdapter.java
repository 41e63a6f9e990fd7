/*
 * Shows each sector's name in the same single-TextView cell that the letter grid uses.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.Sectors;

import java.util.List;

/**
 * Sector grid: one TextView cell with the sector name per sector.
 */
public class MarketCategoriesListSectorAdapter extends ArrayAdapter<Sectors.Sector> {

	public MarketCategoriesListSectorAdapter(Context context, List<Sectors.Sector> sectors) {
		super(context, R.layout.layout_market_categories_list_alpha_item, sectors);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) super.getView(position, convertView, parent);
		// ArrayAdapter would fill the cell with Sector.toString(); this replaces it with
		// getSecName, and the cast holds only because the layout's root is a TextView.
		cell.setText(getItem(position).getSecName());
		return cell;
	}
}
