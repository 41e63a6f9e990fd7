/*
 * Shows a flat list of completed trades, one row per TradeDoneItem, with side, contract type,
 * name, price, quantity and date. setTradeDoneList supplies the list, and getView inflates a row
 * once, tags it with a ViewHolder, and rebinds it from the item at each position.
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
import com.braneno.cfd.bean.TradeDoneSummary;

import java.util.List;

/**
 * 成交单Adapter
 */
public class TradeDoneAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount reads this reference as supplied; a null list is reported as zero rows.
	 */
	private List<TradeDoneSummary.TradeDoneItem> tdsList;

	public TradeDoneAdapter(Context context) {
		this.context = context;
	}
	
	public void setTradeDoneList(List<TradeDoneSummary.TradeDoneItem> tdsList) {
		this.tdsList = tdsList;
	}

	@Override
	public int getCount() {
		return tdsList == null ? 0 : tdsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item as stored; an out-of-range position makes List.get throw.
		return tdsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_trade_done_item, null);
			holder.ls = (TextView) convertView.findViewById(R.id.trade_type);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);
			holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Exactly "Long" shows L on green. Every other value, null included, shows S on orange.
		if ("Long" .equals(tdsList.get(position).getBS())) {
			holder.ls.setText("L");
			holder.ls.setBackgroundResource(R.color.indicator_green);
		} else {
			holder.ls.setText("S");
			holder.ls.setBackgroundResource(R.color.indicator_orange);
		}
		
		// Only the exact string "CFD" gets the CFD icon; anything else gets the DMA icon.
		if ("CFD" .equals(tdsList.get(position).getCType())) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}
		
		holder.com_name.setText(tdsList.get(position).getComName());
		// Price, quantity and date are shown as the item supplies them, with no formatting here.
		holder.price.setText(tdsList.get(position).getExPrice());
		holder.qty.setText(tdsList.get(position).getQty());
		holder.date.setText(tdsList.get(position).getDate());
	
		return convertView;
	}
	
	class ViewHolder {
		ImageView ctype;
		TextView ls;
		TextView com_name;
		TextView price;
		TextView qty;
		TextView date;
	}

}
