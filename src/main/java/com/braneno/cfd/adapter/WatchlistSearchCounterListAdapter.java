/*
 * Lists counters from a search and marks each one already in the watchlist, matching on company
 * name and contract type. setList and setWatchlistDetails must both be called before rows are
 * drawn, since getView walks wDetails without a null check. Each row's arrow icon carries a
 * two-item tag for the listener given to setOnClickListener: true plus the watchlist detail id as
 * a String when the counter is listed, or false plus the Counter itself when it is not.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.WatchlistDetail;

import java.util.ArrayList;
import java.util.List;

public class WatchlistSearchCounterListAdapter extends BaseAdapter {
	private Context context;
	private List<CounterList.Counter> counters;
	private List<WatchlistDetail> wDetails;
	private View.OnClickListener onClickListener;

	public WatchlistSearchCounterListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<CounterList.Counter> counters) {
		this.counters = counters;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void setWatchlistDetails(List<WatchlistDetail> wDetails) {
		this.wDetails = wDetails;
	}

	@Override
	public int getCount() {
		return counters == null ? 0 : counters.size();
	}

	@Override
	public Object getItem(int position) {
		return counters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_counter_list_item, null);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);
			holder.counter_name = (TextView) convertView.findViewById(R.id.counter_name);
			holder.exchange = (TextView) convertView.findViewById(R.id.exchange);
			holder.arrow_icon = (ImageView) convertView.findViewById(R.id.arrow_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// CType is parsed as an int: 1 gives the CFD icon, any other number the DMA icon, and
		// non-numeric text throws.
		if (Integer.parseInt(counters.get(position).getCType()) == 1) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}

		holder.counter_name.setText(counters.get(position).getComName());
		holder.exchange.setText(counters.get(position).getExCd());
		
		// check whether the current item is existed in watchlist or not.
		boolean inWatchlist = false;
		String id = null;
		for (int i = 0; i < wDetails.size(); i++) {
			// Watchlist types are words while counter types are codes, so "CFD" maps to "1" and
			// every other type to "2" before comparing; e.g. a "DMA" detail matches a counter with
			// CType "2" and the same company name.
			String ctype = null;
			if (wDetails.get(i).getcType().equals("CFD")) {
				ctype = "1";
			} else {
				ctype = "2";
			}
			if (wDetails.get(i).getComName().equals(counters.get(position).getComName())
					&& ctype.equals(counters.get(position).getCType())) {
				inWatchlist = true;
				// The first match wins, and its id is turned into a String for the tag.
				id = wDetails.get(i).getWlstDtId() + "";
				break;
			}
		}
		
		List<Object> list = new ArrayList<Object>();
		if (inWatchlist) {
			list.add(true);
			list.add(id);
			holder.arrow_icon.setImageResource(R.drawable.check_icon_darkgray);
			holder.arrow_icon.setTag(list);
		} else {
			list.add(false);
			list.add(counters.get(position));
			holder.arrow_icon.setImageResource(R.drawable.addwatchlist_icon_darkgray);
			holder.arrow_icon.setTag(list);
		}
		
		// One listener serves every row and tells them apart only by the tag set above.
		holder.arrow_icon.setOnClickListener(onClickListener);

		return convertView;
	}

	class ViewHolder {
		ImageView ctype;
		TextView counter_name;
		TextView exchange;
		ImageView arrow_icon;
	}

}
