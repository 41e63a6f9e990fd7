/*
 * Shows watchlist rows of four value columns and tints each cell by whether its latest value rose
 * or fell. setWatchlistDetails must run first, because it sizes the per-row stores that getView,
 * updateData, saveData and setSpecColumnDefaultData index by row. Live values arrive one cell at a
 * time through updateData, which moves the current value into the old store and redraws.
 * setSpecColumnDefaultData instead refills a whole column, untinted, from raw values kept by
 * saveData. The four header views given through the setTvTitle methods set each column's text
 * colour and, when a cell is tapped, the trade direction.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneno.cfd.activity.CounterDetailsActivity;
import com.braneno.cfd.activity.R;
import com.braneno.cfd.activity.TradeActivity;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.bean.WatchlistDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Backs a watchlist with four value columns per row. datasNew holds each row's shown values and
 * datasOld the values they replaced, so a cell's background can mark a rise or fall. Both lists
 * and fieldValues are sized to the list passed to setWatchlistDetails.
 */
public class WatchlistAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read colours and start activities from taps.
	 */
	private Context context;
	private List<WatchlistDetail> wDetails;
	private List<String[]> datasOld;
	private List<String[]> datasNew;
	/**
	 * One map per row, from field id to the raw value saved by saveData; only
	 * setSpecColumnDefaultData reads it back.
	 */
	private List<HashMap<Short, String>> fieldValues;
	/**
	 * -1 means each row shows its own stored values; any other value makes every row show the
	 * values of that one stored row.
	 */
	private int dataPosition = -1;
	
	/**
	 * Column header views whose text picks each column's colour and, on tap, the trade direction;
	 * a column whose page is the trade page needs its header set before a cell in it is tapped.
	 */
	private TextView tv_title0;
	private TextView tv_title1;
	private TextView tv_title2;
	private TextView tv_title3;
	
	public WatchlistAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Rebuilds all per-row storage with "-" in every column, dropping earlier values and any
	 * dataPosition choice. With null, fieldValues becomes empty and datasNew and datasOld become null,
	 * which holds up only while getCount reports 0.
	 */
	public void setWatchlistDetails(List<WatchlistDetail> wDetails) {
		this.wDetails = wDetails;
		fieldValues = new ArrayList<HashMap<Short,String>>();
		if (wDetails != null) {
			datasNew = new ArrayList<String[]>();
			datasOld = new ArrayList<String[]>();
			
			for (int i = 0; i < wDetails.size(); i++) {
				HashMap<Short, String> map = new HashMap<Short, String>();
				fieldValues.add(map);
			}
			
			for (int i = 0; i < wDetails.size(); i++) {
				datasNew.add(new String[] { "-", "-", "-", "-" });
				datasOld.add(new String[] { "-", "-", "-", "-" });
			}
			
			dataPosition = -1;
		} else {
			datasNew = null;
			datasOld = null;
		}
	}
	
	/**
	 * Replaces the shown list and returns to per-row display without rebuilding the stored values,
	 * so the new list must be no longer than the one given to setWatchlistDetails, or getView
	 * reads past datasNew.
	 */
	public void showList(List<WatchlistDetail> wDetails) {
		this.wDetails = wDetails;
		dataPosition = -1;
	}
	
	/**
	 * As in showList, the stored values are not rebuilt, so dataPosition must index into the rows
	 * created by setWatchlistDetails.
	 */
	public void setFilterData(List<WatchlistDetail> wDetails, int dataPosition) {
		this.wDetails = wDetails;
		this.dataPosition = dataPosition;
	}
	
	/**
	 * Keeps the raw value of field fid for the row; nothing is shown until
	 * setSpecColumnDefaultData copies it into a column.
	 */
	public void saveData(int position, Short fid, String value) {
		fieldValues.get(position).put(fid, value);
	}
	
	/**
	 * Copies the cell's current value into datasOld before writing the new one, so the next redraw
	 * compares the two. group is the row and child the column, 0 to 3. The arrays are changed in
	 * place.
	 */
	public void updateData(int group, int child, String value) {
		String[] data = datasNew.get(group);
		String[] oldData = datasOld.get(group);
		oldData[child] = data[child];
		data[child] = value;
		
		// Redraws the whole list so the newly tinted cell appears.
		notifyDataSetChanged();
	}
	
	/**
	 * Writes the same text to both the new and old stores, so the column draws untinted, and uses
	 * "-" for rows with nothing saved; e.g. if row 2 saved fid 5 as "10.5", a call with fid 5 and
	 * column 1 makes row 2 column 1 show "10.5" on white. No redraw is requested here, so the
	 * caller must trigger one.
	 */
	public void setSpecColumnDefaultData(short fid, int column) {
		for (int i = 0; i < wDetails.size(); i++) {
			String value = fieldValues.get(i).get(fid);
			if (value != null) {
				datasNew.get(i)[column] = value;
				datasOld.get(i)[column] = value;
			} else {
				datasNew.get(i)[column] = "-";
				datasOld.get(i)[column] = "-";
			}
		}
	}
	
	public void setTvTitle0(TextView title) {
		tv_title0 = title;
	}
	
	public void setTvTitle1(TextView title) {
		tv_title1 = title;
	}
	
	public void setTvTitle2(TextView title) {
		tv_title2 = title;
	}
	
	public void setTvTitle3(TextView title) {
		tv_title3 = title;
	}
	
	@Override
	public int getCount() {
		// A null list counts as no rows, which keeps getView away from the null stores left by
		// setWatchlistDetails(null).
		return wDetails == null ? 0 : wDetails.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows reach their data through the view tags set in getView, so getItem and getItemId are
		// not used to look anything up.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its views cached; a recycled row reuses its holder,
		// so everything below is set again on every call to replace the earlier position's
		// listeners, tags, colours and text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_watchlist_item, null);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);
			holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
			holder.title_value0 = (TextView) convertView.findViewById(R.id.title_value0);
			holder.title_value1 = (TextView) convertView.findViewById(R.id.title_value1);
			holder.title_value2 = (TextView) convertView.findViewById(R.id.title_value2);
			holder.title_value3 = (TextView) convertView.findViewById(R.id.title_value3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All four cells share one listener, which tells them apart only by the tag lists set
		// next.
		holder.title_value0.setOnClickListener(onClickListener);
		holder.title_value1.setOnClickListener(onClickListener);
		holder.title_value2.setOnClickListener(onClickListener);
		holder.title_value3.setOnClickListener(onClickListener);
		
		// Each value cell carries [row detail, column index] for onClickListener. The index
		// selects both the header and the WatchlistActivity.columnPages entry.
		List<Object> list = new ArrayList<Object>();
		list.add(0, wDetails.get(position));
		list.add(1, 0);
		holder.title_value0.setTag(list);
		
		list = new ArrayList<Object>();
		list.add(0, wDetails.get(position));
		list.add(1, 1);
		holder.title_value1.setTag(list);
		
		list = new ArrayList<Object>();
		list.add(0, wDetails.get(position));
		list.add(1, 2);
		holder.title_value2.setTag(list);
		
		list = new ArrayList<Object>();
		list.add(0, wDetails.get(position));
		list.add(1, 3);
		holder.title_value3.setTag(list);
		
		// Only "CFD" and "DMA" choose an icon.
		String cType = wDetails.get(position).getcType();
		if ("CFD".equals(cType)) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else if ("DMA".equals(cType)) {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}
		
		holder.com_name.setText(wDetails.get(position).getComName());
		
		// A column whose header reads Bid or Ask, ignoring case, gets blue text and any other
		// header dark gray; a null header leaves the colour unchanged.
		if (tv_title0 != null) {
			if ("Bid".equalsIgnoreCase(tv_title0.getText().toString()) || "Ask".equalsIgnoreCase(tv_title0.getText().toString())) {
				holder.title_value0.setTextColor(context.getResources().getColor(R.color.blue));
			} else {
				holder.title_value0.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
		}
		if (tv_title1 != null) {
			if ("Bid".equalsIgnoreCase(tv_title1.getText().toString()) || "Ask".equalsIgnoreCase(tv_title1.getText().toString())) {
				holder.title_value1.setTextColor(context.getResources().getColor(R.color.blue));
			} else {
				holder.title_value1.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
		}
		if (tv_title2 != null) {
			if ("Bid".equalsIgnoreCase(tv_title2.getText().toString()) || "Ask".equalsIgnoreCase(tv_title2.getText().toString())) {
				holder.title_value2.setTextColor(context.getResources().getColor(R.color.blue));
			} else {
				holder.title_value2.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
		}
		if (tv_title3 != null) {
			if ("Bid".equalsIgnoreCase(tv_title3.getText().toString()) || "Ask".equalsIgnoreCase(tv_title3.getText().toString())) {
				holder.title_value3.setTextColor(context.getResources().getColor(R.color.blue));
			} else {
				holder.title_value3.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
		}
		
		// In single-row mode the text and tint of every row come from stored row dataPosition, not
		// from position.
		if (dataPosition != -1) {
			holder.title_value0.setText(datasNew.get(dataPosition)[0]);
			holder.title_value1.setText(datasNew.get(dataPosition)[1]);
			holder.title_value2.setText(datasNew.get(dataPosition)[2]);
			holder.title_value3.setText(datasNew.get(dataPosition)[3]);
			
			// title_value0
			float oldValue = 0.0f, newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(dataPosition)[0].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(dataPosition)[0].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value0.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value0.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value0.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			// title_value1
			oldValue = 0.0f;
			newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(dataPosition)[1].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(dataPosition)[1].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value1.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value1.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value1.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			// title_value2
			oldValue = 0.0f;
			newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(dataPosition)[2].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(dataPosition)[2].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value2.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value2.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value2.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			// title_value3
			oldValue = 0.0f;
			newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(dataPosition)[3].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(dataPosition)[3].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value3.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value3.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value3.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		} else {
			// Per-row mode applies the same text and tint steps to the row's own stored values.
			holder.title_value0.setText(datasNew.get(position)[0]);
			holder.title_value1.setText(datasNew.get(position)[1]);
			holder.title_value2.setText(datasNew.get(position)[2]);
			holder.title_value3.setText(datasNew.get(position)[3]);
			
			// title_value0
			float oldValue = 0.0f, newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(position)[0].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(position)[0].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value0.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value0.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value0.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			// title_value1
			oldValue = 0.0f;
			newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(position)[1].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(position)[1].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value1.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value1.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value1.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			// title_value2
			oldValue = 0.0f;
			newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(position)[2].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(position)[2].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value2.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value2.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value2.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			// title_value3
			oldValue = 0.0f;
			newValue = 0.0f;
			try {
				oldValue = Float.parseFloat(datasOld.get(position)[3].replace(",", ""));
				newValue = Float.parseFloat(datasNew.get(position)[3].replace(",", ""));
			} catch (Exception e) {
				oldValue = 0.0f;
			}
			
			if (newValue > oldValue) {
				holder.title_value3.setBackgroundColor(context.getResources().getColor(R.color.bg_up));
			} else if (newValue < oldValue) {
				holder.title_value3.setBackgroundColor(context.getResources().getColor(R.color.bg_down));
			} else {
				holder.title_value3.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		
		return convertView;
	}
	
	/**
	 * A tapped column opens TradeActivity when its WatchlistActivity.columnPages entry is ENTER_TRADE_PAGE,
	 * otherwise CounterDetailsActivity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the two-element list set in getView: the row's WatchlistDetail, then the
			// column index.
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) v.getTag();
			WatchlistDetail wd = (WatchlistDetail) list.get(0);
			int column = (Integer) list.get(1);
			
			Intent intent = new Intent();
			Class<?> cls = null;
			String indicator = null;
			
			switch (column) {
			case 0:
				if (WatchlistActivity.columnPages[0] == WatchlistActivity.ENTER_TRADE_PAGE) {
					cls = TradeActivity.class;
					indicator = tv_title0.getText().toString();
				} else {
					cls = CounterDetailsActivity.class;
				}
				break;
			case 1:
				if (WatchlistActivity.columnPages[1] == WatchlistActivity.ENTER_TRADE_PAGE) {
					indicator = tv_title1.getText().toString();
					cls = TradeActivity.class;
				} else {
					cls = CounterDetailsActivity.class;
				}
				break;
			case 2:
				if (WatchlistActivity.columnPages[2] == WatchlistActivity.ENTER_TRADE_PAGE) {
					indicator = tv_title2.getText().toString();
					cls = TradeActivity.class;
				} else {
					cls = CounterDetailsActivity.class;
				}
				break;
			case 3:
				if (WatchlistActivity.columnPages[3] == WatchlistActivity.ENTER_TRADE_PAGE) {
					indicator = tv_title3.getText().toString();
					cls = TradeActivity.class;
				} else {
					cls = CounterDetailsActivity.class;
				}
				break;
			default:
				break;
			}
			
			intent.setClass(context, cls);
			if (cls == TradeActivity.class) {
				// Direction 1 only for a header reading exactly "Ask", matched case-sensitively
				// unlike the colour check in getView; every other header, "Bid" included, gives 2.
				intent.putExtra("Direction", "Ask".equals(indicator) ? 1 : 2);
			}
			// These four extras identify the counter for whichever activity is opened.
			intent.putExtra("CompanyName", wd.getComName());
			intent.putExtra("ExchangeCode", wd.getExCd());
			intent.putExtra("CompanyCode", wd.getComCd());
			intent.putExtra("ContractType", wd.getcType());
			context.startActivity(intent);
		}
		
	};
	
	/**
	 * Stored on the row view with setTag so that a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView ctype;
		private TextView com_name;
		private TextView title_value0;
		private TextView title_value1;
		private TextView title_value2;
		private TextView title_value3;
	}
	
}
