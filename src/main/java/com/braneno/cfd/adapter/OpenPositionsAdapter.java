/*
 * Feeds an expandable list of open positions grouped by currency. Group rows run as each
 * currency's position rows followed by that currency's subtotal row, with one base total row last;
 * the setters supply the data and getGroupView tells the three row kinds apart by position.
 * Position rows read ops at the group position and their children read opsls at the same position,
 * so both are indexed by full group position, subtotal slots included. currCodes and sums must
 * line up index by index per currency.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.OpenPositionSummary;
import com.braneno.cfd.bean.OpenPositionSummaryList;
import com.braneno.cfd.common.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenPositionsAdapter extends BaseExpandableListAdapter {

	public OpenPositionsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Shown on the final group row, where its sign picks the text colour.
	 */
	private double baseTotal;

	public void setBaseTotal(double baseTotal) {
		this.baseTotal = baseTotal;
	}

	private Context context;

	/**
	 * Indexed by group position; since the group count is its size plus one, it needs an entry for
	 * every row except the base total, subtotal slots included.
	 */
	private List<OpenPositionSummary.OPSI> ops;

	public void setOPS(List<OpenPositionSummary.OPSI> ops) {
		this.ops = ops;
	}

	/**
	 * One map per currency in display order, keyed by currency code with its number of position
	 * rows as value; getGroupView derives the subtotal positions from these counts.
	 */
	private List<HashMap<String, Integer>> currCodes;

	public void setCurrCodes(List<HashMap<String, Integer>> currCodes) {
		this.currCodes = currCodes;
	}

	/**
	 * Subtotal per currency, at the same index as its currCodes entry.
	 */
	private List<Float> sums;

	public void setSums(List<Float> sums) {
		this.sums = sums;
	}

	/**
	 * Child rows keyed by group position; a position with no entry reports no children.
	 */
	private Map<Integer, List<OpenPositionSummaryList.OPSLI>> opsls;

	public void setOPSLS(Map<Integer, List<OpenPositionSummaryList.OPSLI>> opsls) {
		this.opsls = opsls;
	}

	@Override
	public int getGroupCount() {
		// An empty or missing list gives no rows at all, not even the base total; otherwise one
		// extra row is added for it, so 7 entries give 8 groups with the base total at index 7.
		return ((ops == null) || (ops.size() == 0)) ? 0 : ops.size() + 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((opsls == null) || (opsls.get(groupPosition) == null)) ? 0 : opsls.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Shared across calls: the subtotal branch stores its inflated row and holder here, while the
	 * base total branch declares a local view that shadows this field.
	 */
	View view = null;
	ViewHolderSum holderSum = null;

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// The last group is always the base total row, inflated fresh on each call.
		if ((getGroupCount() != 0) && (groupPosition == getGroupCount() - 1)) {
			View view = LayoutInflater.from(context).inflate(R.layout.layout_open_positions_basetotal, null);
			TextView sub_total_title = (TextView) view.findViewById(R.id.sub_total_title);
			TextView sub_total_sum = (TextView) view.findViewById(R.id.sub_total_sum);

			sub_total_title.setText("BASE AUD Total Pnl");
			sub_total_sum.setText("AUD " + Utils.format2Decimal(Double.toString(baseTotal)));

			// Positive totals use the profit colour, zero white and negative the loss colour.
			if (baseTotal > 0) {
				sub_total_sum.setTextColor(context.getResources().getColor(R.color.total_profit));
			} else if (baseTotal == 0) {
				sub_total_sum.setTextColor(context.getResources().getColor(R.color.white));
			} else if (baseTotal < 0) {
				sub_total_sum.setTextColor(context.getResources().getColor(R.color.total_loss));
			}

			return view;
		}

		if ((view == null) || (convertView != LayoutInflater.from(context).inflate(R.layout.layout_open_positions_subtotal, null))) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_open_positions_subtotal, null);
			holderSum = new ViewHolderSum();
			holderSum.sub_total_title = (TextView) view.findViewById(R.id.sub_total_title);
			holderSum.sub_total_sum = (TextView) view.findViewById(R.id.sub_total_sum);
			view.setTag(holderSum);
		} else {
			holderSum = (ViewHolderSum) convertView.getTag();
		}

		// a subtotal row follows each currency block; its position is the index plus all item counts so far
		for (int i = 0; i < currCodes.size(); i++) {
			// With currCodes [{USD=2},{AUD=3}], i=0 gives 0+2=2 and i=1 gives 1+2+3=6, so rows 0-1
			// are USD positions, 2 the USD subtotal, 3-5 AUD positions, 6 the AUD subtotal and 7
			// the base total.
			int position = i;
			for (int k = i; k >= 0; k--) {
				for (String key : currCodes.get(k).keySet()) {
					position += currCodes.get(k).get(key);
				}
			}

			if (position == groupPosition) {
				// Each entry overwrites the same two views, so with several entries in one map
				// only the last stays shown.
				for (Map.Entry<String, Integer> entry : currCodes.get(i).entrySet()) {
					holderSum.sub_total_title.setText(entry.getKey() + " " + "Subtotal");
					holderSum.sub_total_sum.setText(entry.getKey() + " " + Utils.format2Decimal(sums.get(i).toString()));

					if (sums.get(i) > 0) {
						holderSum.sub_total_sum.setTextColor(context.getResources().getColor(R.color.total_profit));
					} else if (sums.get(i) == 0) {
						holderSum.sub_total_sum.setTextColor(context.getResources().getColor(R.color.white));
					} else if (sums.get(i) < 0) {
						holderSum.sub_total_sum.setTextColor(context.getResources().getColor(R.color.total_loss));
					}
				}

				return view;
			}
		}

		// Reached only for rows that are neither the base total nor a subtotal position.
		ViewHolder holder = null;
		if ((convertView != null) && (convertView == LayoutInflater.from(context).inflate(R.layout.layout_open_positions_item, null))) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_open_positions_item, null);
			holder.trade_type = (TextView) convertView.findViewById(R.id.trade_type);
			holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_tag = (ImageView) convertView.findViewById(R.id.count_tag);
			holder.ex_price = (TextView) convertView.findViewById(R.id.ex_price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.sub_price = (TextView) convertView.findViewById(R.id.sub_price);
			holder.upnl = (TextView) convertView.findViewById(R.id.upnl);
			holder.group_border = convertView.findViewById(R.id.group_border);
			holder.child_border = convertView.findViewById(R.id.child_border);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);

			convertView.setTag(holder);
		}

		// A BS value other than "Long" or "Short" leaves the indicator as the view already had it.
		if ("Long".equals(ops.get(groupPosition).getBS())) {
			holder.trade_type.setText("L");
			holder.trade_type.setBackgroundResource(R.color.indicator_green);
		} else if ("Short".equals(ops.get(groupPosition).getBS())) {
			holder.trade_type.setText("S");
			holder.trade_type.setBackgroundResource(R.color.indicator_orange);
		}

		holder.com_name.setText(ops.get(groupPosition).getComName());

		int count = ops.get(groupPosition).getCount();
		holder.count.setText(String.valueOf(count));

		// A count of 1 or less hides the tag, and then the background, icon and borders set below
		// are left unchanged.
		if (count > 1) {
			holder.count_tag.setVisibility(View.VISIBLE);
		} else {
			holder.count_tag.setVisibility(View.INVISIBLE);
		}

		// Expanded rows get the open-item background, the collapse icon and the child border in
		// place of the group border; collapsed rows get the reverse.
		if (holder.count_tag.getVisibility() == View.VISIBLE) {
			if (isExpanded) {
				convertView.setBackgroundResource(R.color.open_position_item_selector);
				holder.count_tag.setBackgroundResource(R.drawable.collapse_icon);
				holder.group_border.setVisibility(View.GONE);
				holder.child_border.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundResource(R.color.watchlist_item_selector);
				holder.count_tag.setBackgroundResource(R.drawable.expand_icon);
				holder.group_border.setVisibility(View.VISIBLE);
				holder.child_border.setVisibility(View.GONE);
			}
		}

		holder.ex_price.setText(ops.get(groupPosition).getExPrice());
		holder.qty.setText(String.valueOf(ops.get(groupPosition).getQty()));
		holder.sub_price.setText(ops.get(groupPosition).getSubPrice());

		// Float.parseFloat below throws if UPNL is null or not a number, so every row needs a
		// numeric UPNL string.
		holder.upnl.setText(Utils.format2Decimal(ops.get(groupPosition).getUPNL()));

		float upnl = Float.parseFloat(ops.get(groupPosition).getUPNL());
		if (upnl > 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_green));
			// Positive values replace the formatted text with "+" and the raw string, so "12.5"
			// shows as "+12.5"; zero and negative values keep the format2Decimal text.
			holder.upnl.setText("+" + ops.get(groupPosition).getUPNL());
		} else if (upnl == 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.inactive_txt));
		} else if (upnl < 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_orange));
		}

		// Any CType other than "CFD" gets the dma icon.
		if ("CFD".equals(ops.get(groupPosition).getCType())) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_open_positions_item, null);
			holder.trade_type = (TextView) convertView.findViewById(R.id.trade_type);
			holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_tag = (ImageView) convertView.findViewById(R.id.count_tag);
			holder.ex_price = (TextView) convertView.findViewById(R.id.ex_price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.sub_price = (TextView) convertView.findViewById(R.id.sub_price);
			holder.upnl = (TextView) convertView.findViewById(R.id.upnl);
			holder.group_border = convertView.findViewById(R.id.group_border);
			holder.child_border = convertView.findViewById(R.id.child_border);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ("Long".equals(opsls.get(groupPosition).get(childPosition).getBS())) {
			holder.trade_type.setText("L");
			holder.trade_type.setBackgroundResource(R.color.indicator_green);
		} else if ("Short".equals(opsls.get(groupPosition).get(childPosition).getBS())) {
			holder.trade_type.setText("S");
			holder.trade_type.setBackgroundResource(R.color.indicator_orange);
		}

		holder.com_name.setText(opsls.get(groupPosition).get(childPosition).getComName());
		holder.count.setVisibility(View.INVISIBLE);
		holder.count_tag.setVisibility(View.INVISIBLE);

		holder.ex_price.setText(opsls.get(groupPosition).get(childPosition).getExPrice());
		holder.qty.setText(String.valueOf(opsls.get(groupPosition).get(childPosition).getQty()));
		holder.sub_price.setText(opsls.get(groupPosition).get(childPosition).getSubPrice());
		holder.upnl.setText(Utils.format2Decimal(opsls.get(groupPosition).get(childPosition).getUPNL()));

		float upnl = Float.parseFloat(opsls.get(groupPosition).get(childPosition).getUPNL());
		if (upnl > 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_green));
			holder.upnl.setText("+" + opsls.get(groupPosition).get(childPosition).getUPNL());
		} else if (upnl == 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.inactive_txt));
		} else if (upnl < 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_orange));
		}

		// Only children before the last switch to the child border; the last child keeps whatever
		// borders the inflated or recycled view had.
		if (childPosition < getChildrenCount(groupPosition) - 1) {
			holder.group_border.setVisibility(View.GONE);
			holder.child_border.setVisibility(View.VISIBLE);
		}

		if ("CFD".equals(opsls.get(groupPosition).get(childPosition).getCType())) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the two text views of a subtotal row between binds.
	 */
	class ViewHolderSum {
		TextView sub_total_title;
		TextView sub_total_sum;
	}

	class ViewHolder {
		TextView trade_type;
		TextView com_name;
		TextView count;
		ImageView count_tag;
		TextView ex_price;
		TextView qty;
		TextView sub_price;
		TextView upnl;
		View group_border;
		View child_border;
		ImageView ctype;
	}

}
