/*
 * Feeds an expandable list of closed positions. Group rows are per-instrument summaries from cps,
 * with a subtotal row after each currency's rows and one base-total row at the end. Each group
 * expands into the individual closed trades stored in cpsls under the same group position. The
 * caller fills every collection through the setters before the list asks for views. getGroupView
 * then decides per position whether to draw the base total, a subtotal worked out from currCodes
 * and sums, or a summary row, and getChildView draws the trade rows.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClosedPositionsAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Account-wide profit and loss shown on the last group row; its sign picks the text colour.
	 */
	private double baseTotal;

	/**
	 * Subtotal row most recently built by getGroupView, with holderSum as its view holder; both
	 * are fields shared across calls rather than locals.
	 */
	View view = null;
	ViewHolderSum holderSum = null;

	/**
	 * One map per currency, in display order, whose values are the number of summary rows for that
	 * currency; getGroupView adds these up to find where each subtotal row sits.
	 */
	private List<HashMap<String, Integer>> currCodes;
	/**
	 * Subtotal amount for each currency, at the same index as its map in currCodes.
	 */
	private List<Float> sums;
	/**
	 * Summary rows read with the group position itself as index, so position rows, subtotal
	 * positions and the base-total position all share one numbering.
	 */
	private List<ClosedPositionSummary.CPSI> cps;
	/**
	 * Closed trades under each group, keyed by group position; a missing key means the group has
	 * no children.
	 */
	private Map<Integer, List<ClosedPositionSummaryList.CPSLI>> cpsls;

	public ClosedPositionsAdapter(Context context) {
		this.context = context;
	}

	public void setBaseTotal(double baseTotal) {
		this.baseTotal = baseTotal;
	}

	public void setCPS(List<ClosedPositionSummary.CPSI> cps) {
		this.cps = cps;
	}

	public void setCurrCodes(List<HashMap<String, Integer>> currCodes) {
		this.currCodes = currCodes;
	}

	public void setSums(List<Float> sums) {
		this.sums = sums;

	}

	public void setCPSLS(Map<Integer, List<ClosedPositionSummaryList.CPSLI>> cpsls) {
		this.cpsls = cpsls;
	}

	@Override
	public int getGroupCount() {
		// Adds one group for the base-total row after all entries of cps; null or empty cps gives
		// no groups at all, not even the base total.
		if ((cps == null || cps.size() == 0))
			return 0;
		else
			return cps.size() + 1;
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

		ViewHolder holder;
		// The last group position, which equals cps.size(), is the base-total row.
		if (getGroupCount() != 0 && groupPosition == getGroupCount() - 1) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.layout_open_positions_basetotal, null);
			TextView sub_total_title = (TextView) view
					.findViewById(R.id.sub_total_title);
			TextView sub_total_sum = (TextView) view
					.findViewById(R.id.sub_total_sum);

			// Title and currency prefix are fixed text; baseTotal is formatted to two decimals
			// from its Double string.
			sub_total_title.setText("BASE AUD" + " " + "Total Pnl");
			sub_total_sum.setText("AUD "
					+ Utils.format2Decimal(Double.toString(baseTotal)));

			// Positive totals use the profit colour, zero uses white and negative uses the loss
			// colour; NaN matches none of these and keeps the current colour.
			if (baseTotal > 0)
				sub_total_sum.setTextColor(context.getResources().getColor(
						R.color.total_profit));
			else if (baseTotal == 0)
				sub_total_sum.setTextColor(context.getResources().getColor(
						R.color.white));
			else if (baseTotal < 0)
				sub_total_sum.setTextColor(context.getResources().getColor(
						R.color.total_loss));

			return view;

		} else {

			if (this.view != null
					&& convertView == LayoutInflater.from(context).inflate(
							R.layout.layout_open_positions_subtotal, null))
				holderSum = (ViewHolderSum) convertView.getTag();
			else {
				this.view = LayoutInflater.from(context).inflate(
						R.layout.layout_open_positions_subtotal, null);
				holderSum = new ViewHolderSum();
				holderSum.sub_total_title = (TextView) this.view
						.findViewById(R.id.sub_total_title);
				holderSum.sub_total_sum = (TextView) this.view
						.findViewById(R.id.sub_total_sum);
				this.view.setTag(holderSum);
			}

			// each currency's subtotal row follows its positions; check
			// whether this group is one of those subtotal rows
			for (int i = 0, num = i; i < currCodes.size(); i++) {
				// For currency i, num becomes i plus the row counts of currencies 0..i. For
				// example, currCodes [{USD=2},{AUD=3}] gives 0+2=2 for USD and 1+2+3=6 for AUD, so
				// the USD subtotal sits at group 2 after rows 0-1 and the AUD subtotal at group 6
				// after rows 3-5.
				num = i;
				for (int j = i; j >= 0; j--) {
					HashMap<String, Integer> hm = currCodes.get(j);

					for (String s : hm.keySet()) {
						int n = currCodes.get(j).get(s);
						num = num + n;
					}
				}
				// On a match, every entry of that currency's map writes the title and amount, so
				// the entry iterated last decides the text; sums.get(i) is shown at two decimals
				// and coloured by its sign.
				if (num == groupPosition) {
					for (Map.Entry<String, Integer> entry : currCodes.get(i)
							.entrySet()) {
						holderSum.sub_total_title.setText(entry.getKey() + " "
								+ "Subtotal");
						holderSum.sub_total_sum.setText(entry.getKey() + " "
								+ Utils.format2Decimal(sums.get(i).toString()));

						if (sums.get(i) > 0)
							holderSum.sub_total_sum.setTextColor(context
									.getResources().getColor(
											R.color.total_profit));
						else if (sums.get(i) == 0)
							holderSum.sub_total_sum.setTextColor(context
									.getResources().getColor(R.color.white));
						else if (sums.get(i) < 0)
							holderSum.sub_total_sum.setTextColor(context
									.getResources().getColor(
											R.color.total_loss));
					}
					// The search stops at the first currency whose position matches; any group
					// that matches no currency falls through to a summary row.
					return this.view;
				}
			}

			if (convertView != null
					&& convertView == LayoutInflater.from(context).inflate(
							R.layout.layout_closed_positions_item, null))
				holder = (ViewHolder) convertView.getTag();
			else {
				// The holder caches the item's child views and is stored as the row's tag.
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_closed_positions_item, null);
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
				holder.group_border = convertView
						.findViewById(R.id.group_border);
				holder.child_border = convertView
						.findViewById(R.id.child_border);
				holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);

				convertView.setTag(holder);
			}

			// Summary rows carry no long/short letter, so the cell only takes the expanded or
			// collapsed background.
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

			// The expand indicator appears only when more than one trade is grouped; a row with a
			// single trade keeps its existing background and borders.
			if (count > 1)
				holder.count_tag.setVisibility(View.VISIBLE);
			else
				holder.count_tag.setVisibility(View.INVISIBLE);

			// Expanded groups switch to the collapse icon and the child border so the row joins
			// its trades visually; collapsed groups show the group border.
			if (holder.count_tag.getVisibility() == View.VISIBLE)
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
					holder.count_tag
							.setBackgroundResource(R.drawable.expand_icon);

					holder.group_border.setVisibility(View.VISIBLE);
					holder.child_border.setVisibility(View.GONE);
				}

			// Summary rows show placeholders for entry and exit prices, which only trade rows
			// carry.
			holder.ex_price.setText("*");
			holder.qty.setText(String.valueOf(cps.get(groupPosition).getQty()));
			holder.sub_price.setText("*");

			// PNL arrives as a string and is shown at two decimals, then parsed to pick a colour.
			// A positive value replaces the text with the unformatted string plus a leading '+',
			// so "12.5" shows as "+12.5". A non-numeric string makes parseFloat throw.
			holder.upnl.setText(Utils.format2Decimal(cps.get(groupPosition)
					.getPNL()));
			float upnl = Float.parseFloat(cps.get(groupPosition).getPNL());
			if (upnl > 0) {
				holder.upnl.setTextColor(context.getResources().getColor(
						R.color.indicator_green));
				holder.upnl.setText("+" + cps.get(groupPosition).getPNL());
			} else if (upnl == 0) {
				holder.upnl.setTextColor(context.getResources().getColor(
						R.color.inactive_txt));
			} else if (upnl < 0)
				holder.upnl.setTextColor(context.getResources().getColor(
						R.color.indicator_orange));

			// Any type other than exactly "CFD", null included, gets the DMA icon.
			if ("CFD".equals(cps.get(groupPosition).getCType()))
				holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
			else
				holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);

			return convertView;
		}
	}

	/**
	 * Holds the subtotal row's title and amount text views.
	 */
	class ViewHolderSum {
		TextView sub_total_sum;
		TextView sub_total_title;
	}

	/**
	 * Fills a trade row from cpsls by group and child index, reusing convertView and its tag when
	 * one is passed; the index must exist in cpsls or the lookup throws.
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

		// Only "L" and "S" set the trade-type cell; any other value leaves the text and background
		// a reused view already had.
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
		// Trade rows hide the count and expand indicator used by summary rows; ex_price and
		// sub_price take the open and close prices.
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
		} else if (upnl == 0) {
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.inactive_txt));
		} else if (upnl < 0)
			holder.upnl.setTextColor(context.getResources().getColor(
					R.color.indicator_orange));

		// Every child except the last switches to the child border.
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
