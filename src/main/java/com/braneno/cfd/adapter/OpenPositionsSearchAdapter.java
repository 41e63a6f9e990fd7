/*
 * Adapts open-position data into an Android expandable list, where each group row is one position
 * summary and its child rows are the entries kept for that group. setOPS and setOPSLS supply the
 * data, and the list then pulls counts and rows through the BaseExpandableListAdapter callbacks.
 * Group and child rows share one item layout and one ViewHolder. They differ in that group rows
 * show a count with an expand or collapse icon, and child rows hide both. Both row types colour
 * the side marker from the long/short value and colour the profit figure by its sign.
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

import java.util.List;
import java.util.Map;

/**
 * Open Positions expand list view adapter
 */

public class OpenPositionsSearchAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * One summary per group, indexed by group position; getGroupView reads it with
	 * ops.get(groupPosition).
	 */
	private List<OpenPositionSummary.OPSI> ops;
	/**
	 * Child rows keyed by group position, so each key must match an index in ops. A group with no
	 * key has no children.
	 */
	private Map<Integer, List<OpenPositionSummaryList.OPSLI>> opsls;

	View view = null;
	ViewHolderSum holderSum = null;
	
	public OpenPositionsSearchAdapter(Context context) {
		this.context = context;

	}

	/**
	 * Stores the list reference as given. getGroupCount and getGroupView read it on every call, so
	 * rows show whatever the list holds when the view asks.
	 */
	public void setOPS(List<OpenPositionSummary.OPSI> ops) {
		this.ops = ops;
	}

	public void setOPSLS(Map<Integer, List<OpenPositionSummaryList.OPSLI>> opsls) {
		this.opsls = opsls;
	}

	@Override
	public int getGroupCount() {
		// A null or empty list both yield zero groups.
		return ops == null || ops.size() == 0 ? 0 : ops.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the map is null or has no entry for this group position. Otherwise it
		// returns that entry's size, which getChildView also uses to spot the last child.
		return opsls == null || opsls.get(groupPosition) == null ? 0 : opsls
				.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No item object is exposed here; the row methods read ops and opsls directly by position.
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
	 * Builds a group row from ops.get(groupPosition), using the same item layout that child rows
	 * use.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (view == null || convertView != LayoutInflater.from(context).inflate(R.layout.layout_open_positions_subtotal, null)) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_open_positions_subtotal, null);
			holderSum = new ViewHolderSum();

			holderSum.sub_total_title = (TextView) view.findViewById(R.id.sub_total_title);
			holderSum.sub_total_sum = (TextView) view.findViewById(R.id.sub_total_sum);
			view.setTag(holderSum);
		} else {
			holderSum = (ViewHolderSum) convertView.getTag();
		}

		if (convertView == null || convertView != LayoutInflater.from(context).inflate(R.layout.layout_open_positions_item, null)) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_open_positions_item, null);

			holder.trade_type = (TextView) convertView
					.findViewById(R.id.trade_type);
			holder.com_name = (TextView) convertView
					.findViewById(R.id.com_name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_tag = (ImageView) convertView
					.findViewById(R.id.count_tag);
			holder.ex_price = (TextView) convertView
					.findViewById(R.id.ex_price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.sub_price = (TextView) convertView
					.findViewById(R.id.sub_price);
			holder.upnl = (TextView) convertView.findViewById(R.id.upnl);

			holder.group_border = convertView.findViewById(R.id.group_border);
			holder.child_border = convertView.findViewById(R.id.child_border);
			holder.ctype = (ImageView) convertView
					.findViewById(R.id.ctype);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// "Long" shows L on green and "Short" shows S on orange. Any other value sets neither the
		// text nor the colour.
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
		// The expand tag appears only when more than one position is grouped. For example, a count
		// of 3 shows the tag and a count of 1 hides it. INVISIBLE keeps its space, so columns stay
		// aligned.
		if (count > 1) {
			holder.count_tag.setVisibility(View.VISIBLE);
		} else {
			holder.count_tag.setVisibility(View.INVISIBLE);
		}

		// Expanded styling applies only to rows with a visible tag, which means count > 1. An
		// expanded row switches to the collapse icon and the child border, so it joins visually
		// with the children below it.
		if (holder.count_tag.getVisibility() == View.VISIBLE) {
			if (isExpanded) {
				convertView
						.setBackgroundResource(R.color.open_position_item_selector);
				holder.count_tag
						.setBackgroundResource(R.drawable.collapse_icon);

				holder.group_border.setVisibility(View.GONE);
				holder.child_border.setVisibility(View.VISIBLE);
			} else {
				convertView
						.setBackgroundResource(R.color.watchlist_item_selector);
				holder.count_tag.setBackgroundResource(R.drawable.expand_icon);

				holder.group_border.setVisibility(View.VISIBLE);
				holder.child_border.setVisibility(View.GONE);
			}
		}

		holder.ex_price.setText(ops.get(groupPosition).getExPrice());
		holder.qty.setText(String.valueOf(ops.get(groupPosition).getQty()));
		holder.sub_price.setText(ops.get(groupPosition).getSubPrice());
		// Sets the two-decimal text first; the positive branch below replaces it.
		holder.upnl.setText(Utils.format2Decimal(ops.get(groupPosition).getUPNL()));
		
		// UPNL must parse as a float, or Float.parseFloat throws NumberFormatException. For a
		// positive value the text becomes the raw string with a plus sign, so "12.5" shows as
		// "+12.5". Zero takes the inactive colour and a negative value takes orange.
		float upnl = Float.parseFloat(ops.get(groupPosition).getUPNL());
		if (upnl > 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_green));
			holder.upnl.setText("+" + ops.get(groupPosition).getUPNL());
		} else if (upnl == 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.inactive_txt));
		} else if (upnl < 0){
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_orange));
		}
		// Only the exact string "CFD" gets the CFD icon. Any other value, null included, gets the
		// DMA icon.
		if ("CFD".equals(ops.get(groupPosition).getCType())) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}

		return convertView;
	}

	/**
	 * Builds a child row from opsls.get(groupPosition).get(childPosition), reusing convertView and
	 * its tagged ViewHolder when the list passes one in.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_open_positions_item, null);
			holder.trade_type = (TextView) convertView
					.findViewById(R.id.trade_type);
			holder.com_name = (TextView) convertView
					.findViewById(R.id.com_name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_tag = (ImageView) convertView
					.findViewById(R.id.count_tag);
			holder.ex_price = (TextView) convertView
					.findViewById(R.id.ex_price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.sub_price = (TextView) convertView
					.findViewById(R.id.sub_price);
			holder.upnl = (TextView) convertView.findViewById(R.id.upnl);

			holder.group_border = convertView.findViewById(R.id.group_border);
			holder.child_border = convertView.findViewById(R.id.child_border);
			holder.ctype = (ImageView) convertView
					.findViewById(R.id.ctype);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ("Long".equals(opsls.get(groupPosition).get(childPosition).getBS())) {
			holder.trade_type.setText("L");
			holder.trade_type.setBackgroundResource(R.color.indicator_green);
		} else if ("Short"
				.equals(opsls.get(groupPosition).get(childPosition).getBS())) {
			holder.trade_type.setText("S");
			holder.trade_type.setBackgroundResource(R.color.indicator_orange);
		}

		holder.com_name.setText(opsls.get(groupPosition).get(childPosition)
				.getComName());

		// Child rows hide the count and the expand tag, but keep their space so the columns line
		// up with the group row.
		holder.count.setVisibility(View.INVISIBLE);
		holder.count_tag.setVisibility(View.INVISIBLE);

		holder.ex_price.setText(opsls.get(groupPosition).get(childPosition)
				.getExPrice());
		holder.qty.setText(String.valueOf(opsls.get(groupPosition)
				.get(childPosition).getQty()));
		holder.sub_price.setText(opsls.get(groupPosition).get(childPosition)
				.getSubPrice());
		holder.upnl.setText(Utils.format2Decimal(opsls.get(groupPosition).get(childPosition).getUPNL()));
		// Applies the same sign rules as the group row: a positive value gets green and a "+"
		// before the raw string, zero gets the inactive colour, and a negative value gets orange.
		float upnl = Float.parseFloat(opsls.get(groupPosition).get(childPosition).getUPNL());
		if (upnl > 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_green));
			holder.upnl.setText("+" + opsls.get(groupPosition).get(childPosition).getUPNL());
		} else if (upnl == 0) {
			holder.upnl.setTextColor(context.getResources().getColor(R.color.inactive_txt));
		} else if (upnl < 0){
			holder.upnl.setTextColor(context.getResources().getColor(R.color.indicator_orange));
		}
		

		// Every child except the last shows the child border. For example, with 3 children,
		// positions 0 and 1 satisfy 0 < 2 and 1 < 2, while position 2 does not.
		if (childPosition < getChildrenCount(groupPosition) - 1) {
			holder.group_border.setVisibility(View.GONE);
			holder.child_border.setVisibility(View.VISIBLE);
		}

		// The icon rule matches the group row: exactly "CFD" gives the CFD icon, and anything else
		// gives the DMA icon.
		if ("CFD".equals(opsls.get(groupPosition).get(childPosition).getCType())) {
			holder.ctype
					.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype
					.setBackgroundResource(R.drawable.dma_icon_light);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached view lookups for the item layout, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView ctype;
		TextView trade_type;
		TextView com_name;
		TextView ex_price;
		TextView qty;
		TextView sub_price;
		TextView upnl;
		View group_border;
		View child_border;
		TextView count;
		ImageView count_tag;
	}

	/**
	 * Holds the two text views of the subtotal layout.
	 */
	class ViewHolderSum {
		TextView sub_total_title;
		TextView sub_total_sum;
	}
}
