/*
 * Feeds an expandable list of closed-position search results. Each group is one summary row from
 * cps and expands into the individual trades stored in cpsls under the same group position. There
 * are no subtotal or base-total rows, so the group count equals cps.size(). Callers set both
 * collections before the list asks for views; getGroupView and getChildView read them by index,
 * and getChildView uses getChildrenCount to choose borders.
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
import com.braneno.cfd.bean.ClosedPositionSummary;
import com.braneno.cfd.bean.ClosedPositionSummaryList;
import com.braneno.cfd.common.Utils;

import java.util.List;
import java.util.Map;

public class ClosedPositionsSearchAdapter extends BaseExpandableListAdapter {
	private Context context;

	/**
	 * Summary rows, indexed directly by group position.
	 */
	private List<ClosedPositionSummary.CPSI> cps;
	/**
	 * Trades per group, keyed by group position; a missing key means the group has no children.
	 */
	private Map<Integer, List<ClosedPositionSummaryList.CPSLI>> cpsls;

	/**
	 * Holder of the group row built most recently; getChildView uses its own local holder instead.
	 */
	private ViewHolder holder = null;

	View view = null;
	ViewHolderSum holderSum = null;

	public ClosedPositionsSearchAdapter(Context context) {
		this.context = context;
	}

	public void setCPS(List<ClosedPositionSummary.CPSI> cps) {
		this.cps = cps;
	}

	public void setCPSLS(Map<Integer, List<ClosedPositionSummaryList.CPSLI>> cpsls) {
		this.cpsls = cpsls;
	}

	@Override
	public int getGroupCount() {
		// Null or empty cps gives zero groups; no extra total row is added.
		if ((cps == null || cps.size() == 0))
			return 0;
		else
			return cps.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		if (cpsls != null && cpsls.get(groupPosition) != null)
			return cpsls.get(groupPosition).size();
		else
			return 0;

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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView != null
				&& convertView == LayoutInflater.from(context).inflate(
						R.layout.layout_closed_positions_item, null))
			holder = (ViewHolder) convertView.getTag();
		else {
			// A fresh holder caches the item views and is stored as the row's tag.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_closed_positions_item, null);
			holder.trade_type = (TextView) convertView
					.findViewById(R.id.trade_type);
			holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_tag = (ImageView) convertView
					.findViewById(R.id.count_tag);
			holder.ex_price = (TextView) convertView.findViewById(R.id.ex_price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.sub_price = (TextView) convertView
					.findViewById(R.id.sub_price);
			holder.upnl = (TextView) convertView.findViewById(R.id.upnl);
			holder.group_border = convertView.findViewById(R.id.group_border);
			holder.child_border = convertView.findViewById(R.id.child_border);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);

			convertView.setTag(holder);
		}

		// Summary rows leave the long/short cell blank and only tint it for the expanded or
		// collapsed state.
		holder.trade_type.setText(null);
		if (isExpanded)
			holder.trade_type
					.setBackgroundResource(R.color.open_position_item_selector);
		else
			holder.trade_type
					.setBackgroundResource(R.color.watchlist_item_selector);

		holder.com_name.setText(cps.get(groupPosition).getComName());
		int count = cps.get(groupPosition).getCount();
		holder.count.setText(String.valueOf(count));

		// Only groups with more than one trade show the expand indicator, and only those switch
		// background and borders.
		if (count > 1)
			holder.count_tag.setVisibility(View.VISIBLE);
		else
			holder.count_tag.setVisibility(View.INVISIBLE);
		if (holder.count_tag.getVisibility() == View.VISIBLE)
			if (isExpanded) {
				convertView
						.setBackgroundResource(R.color.open_position_item_selector);
				holder.count_tag.setBackgroundResource(R.drawable.collapse_icon);

				holder.group_border.setVisibility(View.GONE);
				holder.child_border.setVisibility(View.VISIBLE);
			} else {
				convertView
						.setBackgroundResource(R.color.watchlist_item_selector);
				holder.count_tag.setBackgroundResource(R.drawable.expand_icon);

				holder.group_border.setVisibility(View.VISIBLE);
				holder.child_border.setVisibility(View.GONE);
			}

		// Price columns show placeholders at summary level; trade rows carry the real prices.
		holder.ex_price.setText("*");
		holder.qty.setText(String.valueOf(cps.get(groupPosition).getQty()));
		holder.sub_price.setText("*");

		// The PNL string is shown at two decimals, then parsed to choose green, grey or orange. A
		// positive value is replaced by the raw string prefixed with '+', so "3.456" shows as
		// "+3.456". A non-numeric string makes parseFloat throw.
		holder.upnl.setText(Utils.format2Decimal(cps.get(groupPosition)
				.getPNL()));
		float upnl = Float.parseFloat(cps.get(groupPosition).getPNL());
		if (upnl > 0) {
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.indicator_green));
			holder.upnl.setText("+" + cps.get(groupPosition).getPNL());
		} else if (upnl == 0)
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.inactive_txt));
		else if (upnl < 0)
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.indicator_orange));

		// Anything but exactly "CFD" shows the DMA icon.
		if ("CFD".equals(cps.get(groupPosition).getCType()))
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		else
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);

		return convertView;
	}

	/**
	 * Holds a subtotal title and amount text view.
	 */
	class ViewHolderSum {
		TextView sub_total_sum;
		TextView sub_total_title;
	}

	/**
	 * Fills a trade row from cpsls by group and child index, inflating and tagging a new row only
	 * when convertView is null.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_closed_positions_item, null);
			holder.trade_type = (TextView) convertView
					.findViewById(R.id.trade_type);
			holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.count_tag = (ImageView) convertView
					.findViewById(R.id.count_tag);
			holder.ex_price = (TextView) convertView.findViewById(R.id.ex_price);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			holder.sub_price = (TextView) convertView
					.findViewById(R.id.sub_price);
			holder.upnl = (TextView) convertView.findViewById(R.id.upnl);
			holder.group_border = convertView.findViewById(R.id.group_border);
			holder.child_border = convertView.findViewById(R.id.child_border);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only "L" or "S" update the trade-type cell; other values leave it as the reused view had
		// it.
		if ("L".equals(cpsls.get(groupPosition).get(childPosition).getLS())) {
			holder.trade_type.setText("L");
			holder.trade_type.setBackgroundResource(R.color.indicator_green);
		} else if ("S".equals(cpsls.get(groupPosition).get(childPosition)
				.getLS())) {
			holder.trade_type.setText("S");
			holder.trade_type.setBackgroundResource(R.color.indicator_orange);
		}

		holder.com_name.setText(cpsls.get(groupPosition).get(childPosition)
				.getComName());
		// Count and indicator belong to summary rows, so trade rows hide them.
		holder.count.setVisibility(View.INVISIBLE);
		holder.count_tag.setVisibility(View.INVISIBLE);
		holder.ex_price.setText(cpsls.get(groupPosition).get(childPosition)
				.getOpenPr());
		holder.qty.setText(String.valueOf(cpsls.get(groupPosition).get(
				childPosition).getQty()));
		holder.sub_price.setText((cpsls.get(groupPosition).get(childPosition)
				.getClosePr()));

		holder.upnl.setText(Utils.format2Decimal(cpsls.get(groupPosition)
				.get(childPosition).getPNL()));
		float upnl = Float.parseFloat(cpsls.get(groupPosition)
				.get(childPosition).getPNL());
		if (upnl > 0) {
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.indicator_green));
			holder.upnl.setText("+"
					+ cpsls.get(groupPosition).get(childPosition).getPNL());
		} else if (upnl == 0)
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.inactive_txt));
		else if (upnl < 0)
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.indicator_orange));

		// All children but the last show the child border instead of the group border.
		if (childPosition < getChildrenCount(groupPosition) - 1) {

			holder.group_border.setVisibility(View.GONE);
			holder.child_border.setVisibility(View.VISIBLE);
		}

		if ("CFD".equals(cpsls.get(groupPosition).get(childPosition).getCType()))
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		else
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the views of the closed-position item layout, which both group and child rows use.
	 */
	class ViewHolder {
		TextView trade_type, com_name, count, ex_price, qty, sub_price,
				upnl;
		ImageView count_tag, ctype;
		View group_border, child_border;

	}

}
