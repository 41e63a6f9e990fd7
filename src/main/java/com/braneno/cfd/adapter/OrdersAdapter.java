/*
 * Shows a flat list of orders, one row per order, with side, contract type, name, price, quantity,
 * order type and status. setOrders supplies the list, and getView binds each row through a tagged
 * ViewHolder. The price is shown with at most three decimals, based on the digits after the dot. A
 * one-word status fills the first status line, and a two-word status is split across both lines.
 * The status text is coloured black, orange or green by matching it against a fixed set of status
 * strings.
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
import com.braneno.cfd.bean.Order;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;

import java.util.List;

/**
 * 委托状态Adapter
 */
public class OrdersAdapter extends BaseAdapter {
	private Context context;
	private List<Order> orders;

	/**
	 * Each status string is matched against getStatusDesc() by exact, case-sensitive equality.
	 */
	private static final String RC = "Order Received";// 订单收到
	private static final String RJ = "Rejected";// 订单被拒绝
	private static final String WD = "Withdrawn";// 订单被撤回
	private static final String WP = "Withdrawn Partially";// 订单被部分撤回
	private static final String PW = "Pending Withdrawal";// 订单等待撤回
	private static final String PR = "Partially Rejected";// 订单部分被拒绝
	private static final String DN = "Done";// 订单付诸执行
	private static final String PD = "Partial Done";// 订单部分执行
	private static final String EX = "Expired";// 订单过期
	private static final String TR = "Triggered";// 条件单/止损止盈被触发

	public OrdersAdapter(Context context) {
		this.context = context;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {

		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the stored order directly; a position outside the list makes List.get throw.
		return orders.get(position);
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

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_orderstatus_item, null);
			holder.bs = (TextView) convertView.findViewById(R.id.bs);
			holder.ctype = (ImageView) convertView.findViewById(R.id.ctype);
			holder.com_name = (TextView) convertView
					.findViewById(R.id.com_name);
			holder.sub_price = (TextView) convertView
					.findViewById(R.id.sub_price);
			holder.sub_qty = (TextView) convertView.findViewById(R.id.sub_qty);
			holder.ord_type = (TextView) convertView
					.findViewById(R.id.ord_type);
			holder.status_desc = (TextView) convertView
					.findViewById(R.id.status_desc);
			holder.status_desc2 = (TextView) convertView
					.findViewById(R.id.status_desc2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// BS must parse as an int. A value of 1 means buy, and any other number means sell.
		if (Integer.parseInt(orders.get(position).getBS()) == 1) {
			// Buy
			holder.bs.setText(context.getResources().getString(R.string.b));
			holder.bs.setBackgroundResource(R.color.indicator_green);
		} else {
			// Sell
			holder.bs.setText(context.getResources().getString(R.string.s));
			holder.bs.setBackgroundResource(R.color.indicator_orange);
		}

		if ("CFD".equals(orders.get(position).getCType())) {
			holder.ctype.setBackgroundResource(R.drawable.cfd_icon_light);
		} else {
			holder.ctype.setBackgroundResource(R.drawable.dma_icon_light);
		}

		holder.com_name.setText(orders.get(position).getComName());

		// Counts the characters after the first dot and caps them at 3. For example, "1234.5"
		// gives 1 and "1.23456" gives 5, which is capped to 3. Without a dot, indexOf returns -1
		// and the whole string is counted, so "100" gives 3.
		String price = orders.get(position).getSubPrice();
		int decimal = price.substring(price.indexOf(".") + 1, price.length())
				.length();
		
		holder.sub_price
				.setText(decimal < 3 ? Utils.setPriceMicrometer(price,
						decimal) : Utils.setPriceMicrometer(price, 3));

		// The quantity is turned into a string before it is formatted.
		holder.sub_qty.setText(Utils
				.setQtyMicrometer(""
						+ orders.get(position).getSubQty()));
		// The shown text is the value found in ConfigInfo.ordTypes under the order's type code.
		holder.ord_type.setText(ConfigInfo.ordTypes.get(orders.get(position)
				.getOrdType()));

		// a status of two words is shown on two lines
		String status_desc = orders.get(position).getStatusDesc();
		// Splits on single spaces, so "Partial Done" counts as 2 words and "Expired" as 1.
		int words = status_desc.split(" ").length;
		// In this branch only the one-word statuses (Rejected, Withdrawn, Expired, Done,
		// Triggered) can match a colour test. The second line is cleared so a recycled row shows
		// no leftover text.
		if (words == 1) {
			holder.status_desc.setText(status_desc);
			holder.status_desc2.setText("");

			if (RC.equals(status_desc)) {// orderreceived
				holder.status_desc.setTextColor(context.getResources().getColor(R.color.black));
			} else if (RJ.equals(status_desc)// reject
					|| WD.equals(status_desc)// withdrawm
					|| WP.equals(status_desc)// withdrawed partially
					|| PW.equals(status_desc)// pend withdraw
					|| PR.equals(status_desc)// partial reject
					|| EX.equals(status_desc)) {// Expired
				
				holder.status_desc.setTextColor(context.getResources().getColor(R.color.indicator_orange));
			} else if (DN.equals(status_desc)
					|| PD.equals(status_desc)
					|| TR.equals(status_desc)) {

				holder.status_desc.setTextColor(context.getResources().getColor(R.color.indicator_green));
			}

		} else if (words == 2) {
			// Puts the first word on the first line and the second word on the second line. Both
			// lines get the same colour, chosen by matching the full two-word string. Statuses of
			// three or more words match neither branch.
			String[] arr_status = status_desc.split(" ");

			holder.status_desc.setText(arr_status[0]);
			holder.status_desc2.setText(arr_status[1]);

			if (RC.equals(status_desc)) {// orderreceived
				holder.status_desc.setTextColor(context.getResources().getColor(R.color.black));
				holder.status_desc2.setTextColor(context.getResources().getColor(R.color.black));
			} else if (RJ.equals(status_desc)// reject
					|| WD.equals(status_desc)// withdrawm
					|| WP.equals(status_desc)// withdrawed partially
					|| PW.equals(status_desc)// pend withdraw
					|| PR.equals(status_desc)// partial reject
					|| EX.equals(status_desc)) {// Expired

				holder.status_desc.setTextColor(context.getResources().getColor(R.color.indicator_orange));
				holder.status_desc2.setTextColor(context.getResources().getColor(R.color.indicator_orange));
			} else if (DN.equals(status_desc)// done
					|| PD.equals(status_desc)// partial done
					|| TR.equals(status_desc)) {// triggered

				holder.status_desc.setTextColor(context.getResources().getColor(R.color.indicator_green));
				holder.status_desc2.setTextColor(context.getResources().getColor(R.color.indicator_green));
			}

		}
		return convertView;
	}

	class ViewHolder {
		ImageView ctype;
		TextView bs;
		TextView com_name;
		TextView status_desc;
		TextView status_desc2;
		TextView ord_type;
		TextView sub_price;
		TextView sub_qty;
	}
}
