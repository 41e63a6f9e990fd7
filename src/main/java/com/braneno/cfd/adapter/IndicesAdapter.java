/*
 * Backs a list of index rows: setIndicesData supplies one map per row, whose "ComName" entry gives
 * the row name, and starts a parallel list of price holders that all show "-". update writes one
 * quote field into the holder at a row index and asks the list to redraw, and getView binds each
 * row's name and its five holder values into recycled row views. setIndicesData must run before
 * update, since the holder list exists only after it.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braneno.cfd.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndicesAdapter extends BaseAdapter {

	public IndicesAdapter(Context context) {
		this.context = context;
	}

	private Context context;

	/**
	 * getCount reports zero while this is null, so the list draws nothing until data is set.
	 */
	private List<HashMap<String, String>> indicesData;
	/**
	 * Parallel to indicesData by index, with the same size; it is rebuilt on each setIndicesData
	 * call.
	 */
	private List<Prices> prices;

	/**
	 * Calling this again discards every value set by update, because each row goes back to "-".
	 */
	public void setIndicesData(List<HashMap<String, String>> indicesData) {
		this.indicesData = indicesData;
		initPrices(indicesData.size());
	}

	/**
	 * Creates size holders whose fields start at "-", so rows show dashes until update fills them;
	 * a size of 0 gives an empty list.
	 */
	private void initPrices(int size) {
		prices = new ArrayList<Prices>();

		for (int i = 0; i < size; i++) {
			prices.add(new Prices());
		}
	}

	/**
	 * field picks the value: 0 last, 1 change, 2 change %, 3 bid, 4 ask; any other field drops it but
	 * still refreshes. row is a row index, and an index outside the current data throws
	 * IndexOutOfBoundsException.
	 */
	public void update(int field, int row, String value) {
		switch (field) {
		case 0:
			prices.get(row).setLastValue(value);
			break;
		case 1:
			prices.get(row).setChangeValue(value);
			break;
		case 2:
			prices.get(row).setChangePercentValue(value);
			break;
		case 3:
			prices.get(row).setBidValue(value);
			break;
		case 4:
			prices.get(row).setAskValue(value);
			break;
		default:
			break;
		}

		// The redraw runs even for an unknown field code that changed nothing.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (indicesData == null) ? 0 : indicesData.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Per-row quote strings, stored as given with no parsing; "-" marks a value not yet received.
	 */
	class Prices {
		private String last_value = "-";
		private String change_value = "-";
		private String change_percent_value = "-";
		private String bid_value = "-";
		private String ask_value = "-";

		public String getLastValue() {
			return last_value;
		}

		public void setLastValue(String last_value) {
			this.last_value = last_value;
		}

		public String getChangeValue() {
			return change_value;
		}

		public void setChangeValue(String change_value) {
			this.change_value = change_value;
		}

		public String getChangePercentValue() {
			return change_percent_value;
		}

		public void setChangePercentValue(String change_percent_value) {
			this.change_percent_value = change_percent_value;
		}

		public String getBidValue() {
			return bid_value;
		}

		public void setBidValue(String bid_value) {
			this.bid_value = bid_value;
		}

		public String getAskValue() {
			return ask_value;
		}

		public void setAskValue(String ask_value) {
			this.ask_value = ask_value;
		}

	}

	class ViewHolder {
		TextView name;
		TextView last;
		TextView change;
		TextView change_percent;
		TextView bid;
		TextView ask;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a new view is inflated and has its six text views cached in its tag; a recycled
		// view reuses that holder and skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.indices_row, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.last = (TextView) convertView.findViewById(R.id.last);
			holder.change = (TextView) convertView.findViewById(R.id.change);
			holder.change_percent = (TextView) convertView.findViewById(R.id.change_percent);
			holder.bid = (TextView) convertView.findViewById(R.id.bid);
			holder.ask = (TextView) convertView.findViewById(R.id.ask);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is written on each bind, so a recycled view never keeps another row's text.
		holder.name.setText(indicesData.get(position).get("ComName"));
		holder.last.setText(prices.get(position).getLastValue());
		holder.change.setText(prices.get(position).getChangeValue());
		holder.change_percent.setText(prices.get(position).getChangePercentValue());
		holder.bid.setText(prices.get(position).getBidValue());
		holder.ask.setText(prices.get(position).getAskValue());

		return convertView;
	}
}
