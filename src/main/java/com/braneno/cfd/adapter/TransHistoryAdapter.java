/*
 * Feeds a list view a flattened transaction history: for each date a header row, then for each
 * currency of that date its detail rows followed by a subtotal row, and one GrandTotal row at the
 * end. The caller fills the per-date maps, currency lists, subtotal count and detail list through
 * the setters before the list is drawn. On every call, getView works out from these where each
 * date header and subtotal row falls, and maps any other position onto thList. setSums also
 * converts every amount with ExchangeRate.exRates and adds it into grandTotal.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.TransHistory;
import com.braneno.cfd.common.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransHistoryAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Keyed by date, then by currency: the amount shown on that currency's subtotal row.
	 */
	private Map<String, HashMap<String, Double>> sums;// 分组的汇总数字
	/**
	 * Keyed by date, then by currency: how many detail rows come before that currency's subtotal
	 * row.
	 */
	private Map<String, HashMap<String, Integer>> counts;// 分组的汇总数字
	/**
	 * Per date, the currencies in the order their groups are laid out.
	 */
	private Map<String, List<String>> curs;// 所有币种名字
	
	/**
	 * Number of subtotal rows across all dates, used by getCount.
	 */
	private int sumSize = 0;// 币种总个数
	private List<String> dates;// 所有日期
	/**
	 * For each date this must equal curs.get(date).size(), and dateDetailSizes must equal the sum
	 * of counts.get(date) values. Header positions are derived from these two maps and subtotal
	 * positions from curs and counts, so the two must agree.
	 */
	private Map<String, Integer> dateSumSizes;// 每个日期的汇总总数
	private Map<String, Integer> dateDetailSizes;// 每个日期的明细总数
	private List<TransHistory.TH> thList;
	private double grandTotal;

	public TransHistoryAdapter(Context context) {
		this.context = context;
	}

	public void setDates(List<String> dates) {
		this.dates = dates;
	}

	public void setSums(Map<String, HashMap<String, Double>> sums) {
		// Reset so a second call replaces the previous total instead of adding to it.
		this.grandTotal = 0;
		this.sums = sums;
		//统计汇总GrandTotal
		for(Map.Entry<String, HashMap<String, Double>> t2 : sums.entrySet()){
			for(Map.Entry<String, Double> t : t2.getValue().entrySet()){
				// Each amount is divided by its currency's rate, so every currency in sums needs
				// an entry in exRates; e.g. 150 at rate 1.5 adds 100.
				grandTotal += t.getValue()/ExchangeRate.exRates.get(t.getKey());
			}
		}
	}

	public void setCounts(Map<String, HashMap<String, Integer>> counts) {
		this.counts = counts;
	}

	public void setCurs(Map<String, List<String>> curs) {
		this.curs = curs;
	}

	public void setDateSumSizes(Map<String, Integer> dateSumSizes) {
		this.dateSumSizes = dateSumSizes;
	}

	public void setDateDetailSizes(Map<String, Integer> dateDetailSizes) {
		this.dateDetailSizes = dateDetailSizes;
	}

	public void setSumSize(int sumSize) {
		this.sumSize = sumSize;
	}
	
	public void setTHList(List<TransHistory.TH> thList) {
		this.thList = thList;
	}

	@Override
	public int getCount() {
		if(thList==null||thList.size()==0)
			return 0;
		// One row per detail, per date header and per subtotal, plus the GrandTotal row; e.g. one
		// date with 3 details in one currency and 1 in another gives 4 + 1 + 2 + 1 = 8.
		return thList.size() + dates.size() + sumSize + 1;
	}

	@Override
	public Object getItem(int position) {
		return thList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//第一行时设置第一行日期头部
		if(position==0){
			View view = LayoutInflater.from(context).inflate(R.layout.layout_trans_history_group, null);
			TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_date.setText(dates.get(position));
			return view;
		}
		
		//最后一行时设置GrandTotal
		if(position==getCount()-1){
			View view = LayoutInflater.from(context).inflate(R.layout.layout_trans_history_subtotal, null);
			TextView subtotal_desc = (TextView) view.findViewById(R.id.subtotal_desc);
			TextView subtotal_rpnl = (TextView) view.findViewById(R.id.subtotal_rpnl);
			String baseCurrency = null;
			// The currency whose rate is 1 names the base the grand total is expressed in; the
			// first one met in the map's iteration order is used.
			for(Map.Entry<String, Double> t : ExchangeRate.exRates.entrySet()){
				if(t.getValue() == 1){
					baseCurrency = t.getKey();
					break;
				}
			}
			subtotal_desc.setText("GrandTotal "+baseCurrency);
			subtotal_rpnl.setText("(" + Utils.setPriceMicrometer(Utils.toPlainString(grandTotal), 2) + ")");
			return view;
		}
		
		int idx = 0;
		int sumPos = 0;
		// Date and subtotal rows above the position: the rest above are detail rows.
		int above = 0;
		// Date i's header comes after i earlier headers and all earlier dates' detail and subtotal
		// rows. With date 0 holding 3 details in A and 1 in B, the rows are header 0, A details
		// 1-3, A subtotal 4, B detail 5 and B subtotal 6, so date 1's header is at 1 + 4 + 2 = 7.
		for (int i = 0; i < dates.size(); i++) {
			// 计算日期头部所在位置
			idx = i;
			for(int j = i; j > 0; j--){
				idx += dateSumSizes.get(dates.get(j-1));
				idx += dateDetailSizes.get(dates.get(j-1));
			}
			if (position == idx) {
				View view = LayoutInflater.from(context).inflate(R.layout.layout_trans_history_group, null);
				TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
				tv_date.setText(dates.get(i));
				return view;
			}
			if (idx < position) {
				above++;
			}
			
			//判断是否subtotal
			sumPos = i+1;
			for(int j = 0; j < i; j++){
				sumPos += dateSumSizes.get(dates.get(j));
				Collection<Integer> values = counts.get(dates.get(j)).values();
				for(int num : values){
					sumPos += num;
				}
			}
			HashMap<String, Integer> tCounts = counts.get(dates.get(i));
			HashMap<String, Double> tSums = sums.get(dates.get(i));
			List<String> tCurs = curs.get(dates.get(i));//当前日期下汇总币种名
			for(int j = 0; j < tCurs.size(); j++){
				//币种日期下包含的明细数
				View view;
				int curNum = tCounts.get(tCurs.get(j));
				// Skipping this currency's details lands on its subtotal row, e.g. 1 + 3 = 4 for A
				// above.
				sumPos += curNum;
				if(position == sumPos){
					view = LayoutInflater.from(context).inflate(R.layout.layout_trans_history_subtotal, null);
					TextView subtotal_desc = (TextView) view.findViewById(R.id.subtotal_desc);
					TextView subtotal_rpnl = (TextView) view.findViewById(R.id.subtotal_rpnl);
					subtotal_desc.setText("SubTotal "+tCurs.get(j));
					subtotal_rpnl.setText("("+Utils.setPriceMicrometer(Utils.toPlainString(tSums.get(tCurs.get(j))), 2)+")");
					return view;
				}
				if (sumPos < position) {
					above++;
				}
				// Steps past the subtotal to the next currency's first detail, so B's subtotal is
				// 5 + 1 = 6.
				sumPos++;
			}
		}
		// A detail row shows the record of its place among the detail rows, in whatever order the
		// rows are drawn.
		TransHistory.TH th = thList.get(position - above);
		Log.i("DEBUG", "当前位置："+position);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_trans_history_child, null);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		TextView rpnl = (TextView) view.findViewById(R.id.rpnl);
		desc.setText(th.getDescription());
		// The record's RPnL string is parsed as a double and passed with 2 to the Utils formatting
		// helpers, then shown in parentheses like the totals.
		rpnl.setText("("+Utils.setPriceMicrometer(Utils.toPlainString(Double.parseDouble(th.getRPnL())), 2)+")");
		return view;
	}

}
