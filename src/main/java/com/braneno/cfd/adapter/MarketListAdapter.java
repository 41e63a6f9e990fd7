/*
 * Turns a list of Market objects into a grid of exchange codes, copying only the code of each into
 * the adapter, in list order.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.Market;

import java.util.List;

/**
 * Exchange grid: each cell is a TextView holding the exchange code as a String, which
 * MarketListActivity passes on as the ExchangeCode extra.
 */
public class MarketListAdapter extends ArrayAdapter<String> {

	public MarketListAdapter(Context context, List<Market> markets) {
		super(context, R.layout.layout_market_categories_list_alpha_item);
		for (Market market : markets) {
			// getItem therefore returns the code String; the Market objects themselves are not
			// kept.
			add(market.getExCd());
		}
	}
}
