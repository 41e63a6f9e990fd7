/*
 * Lists the account's orders for today or yesterday. onCreate wires the header's day dropdown,
 * search box and list, then fetches the order types first when ConfigInfo.ordTypes is empty, or
 * otherwise the order list directly. Background threads report only through mHandler: a successful
 * type fetch (what 1) chains into getOrderList, and a list result (what 2) replaces the held
 * orders and the adapter rows. The search box filters the held orders by company name once typing
 * has paused for 800 ms. onResume reloads quietly, or with a dialog when the static updatePage
 * flag is set.
 */
package com.braneno.cfd.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.OrdersAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.Order;
import com.braneno.cfd.bean.Orders;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the orders of today or yesterday.
 * 
 */
@SuppressLint("HandlerLeak")
public class OrderStatusActivity extends BaseActivity {
	/**
	 * Cleared in onCreate and when consumed in onResume; when true at resume it forces a reload
	 * with the progress dialog.
	 */
	public static boolean updatePage = false;
	public static final int TODAY = 0;
	public static final int YESTERDAY = 1;

	private Header2Layout header2Layout;
	private ListView listView;
	private Timer timer = new Timer();
	private Orders orders;
	private OrdersAdapter adapter;
	private String[] days;
	/**
	 * Holds TODAY or YESTERDAY; the handler's chained load reads it, and it is passed to the
	 * detail screen as "DAY".
	 */
	private int day;
	private InputMethodManager imm;
	private ProgressDialog pDialog;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the order of the row shown, which a search filter may have picked
			Order order = (Order) adapter.getItem(position);
			Intent intent = new Intent();
			intent.setClass(OrderStatusActivity.this,
					OrderStatusDetailActivity.class);
			intent.putExtra("DAY", day);
			intent.putExtra("ComName", order.getComName());
			intent.putExtra("OrderType", order.getOrdType());
			intent.putExtra("OrderID", order.getOrdNo());
			intent.putExtra("ContractType", order.getCType());
			OrderStatusActivity.this.startActivity(intent);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing before any orders have loaded, or when the list is empty, does nothing.
			if (orders == null || orders.getOrders().size() <= 0)
				return;

			// Each keystroke cancels the pending task and starts a fresh timer. Typing "ab" then
			// "abc" within 800 ms therefore runs a single filter, for "abc".
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the timer's thread, so the adapter is updated on the
					// UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reads the box's text when the timer fires rather than the Editable
							// passed in, so the latest text is used.
							String subString = header2Layout.getEditText()
									.getText().toString().trim();
							if (!"".equals(subString)) {
								List<Order> list = new ArrayList<Order>();
								for (int i = 0; i < orders.getOrders().size(); i++) {
									// Case-insensitive substring match on company name, so "bank"
									// matches "ABC Bank".
									if (orders.getOrders().get(i).getComName()
											.toLowerCase()
											.contains(subString.toLowerCase())) {
										list.add(orders.getOrders().get(i));
									}
								}
								Log.i("LIST", list + "");
								adapter.setOrders(list);
								adapter.notifyDataSetChanged();
							} else {
								// Clearing the search box restores the full list.
								adapter.setOrders(orders.getOrders());
								adapter.notifyDataSetChanged();
							}

						}
					});
				}
			}, 800);
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Returning false lets the default editor-action handling continue after the keyboard
			// is hidden.
			return false;
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 comes from getOrderTypeList. On success it chains a list load without a new
			// dialog and returns early, so the dialog from the type fetch stays up until the list
			// result arrives.
			if (msg.what == 1) {
				boolean success = (Boolean) msg.obj;
				if (success) {
					getOrderList(day, false);
					return;
				}
			}
			// Storing the result in the orders field is what the search filter works from. what 0,
			// a failed load, falls through to the dismiss alone.
			if (msg.what == 2) {
				orders = (Orders) msg.obj;
				// The full list replaces the rows even if search text is present; filtering
				// applies again only on the next text change.
				adapter.setOrders(orders.getOrders());
				adapter.notifyDataSetChanged(); // 更新列表
			}
			pDialog.dismiss(); // 取消进度框
			if (Check.responseCode == 401) { // 票根无效
				Check.showPrompt();
			}
		};
	};

	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String item, int position) {
			
			// 如果选中"Today"
			if (day != TODAY && position == 0) { 
				// Picking the day already shown does nothing. Otherwise the rows are cleared
				// first, so the old day's orders are not shown while the new ones load.
				adapter.setOrders(null); // 设置列表为空
				adapter.notifyDataSetChanged(); 
				day = TODAY;
				header2Layout.setItem(days[position]); // 设定下拉框显示的值
				getOrderList(day, true); // 获取当天订单列表
			} 
			
			// 如果选中"Yesterday"
			else if (day != YESTERDAY && position == 1) { 
				adapter.setOrders(null); // 设置列表为空
				adapter.notifyDataSetChanged(); 
				day = YESTERDAY;
				header2Layout.setItem(days[position]); // 设定下拉框显示的值
				getOrderList(day, true); // 获取前一天订单列表
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_orderstatus);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 初始化InputMethodManager，使键盘显示与隐藏
		updatePage = false;

		// items:Today
		days = this.getResources().getStringArray(R.array.arr_order_list_type);

		// 设置header2
		header2Layout = (Header2Layout) this.findViewById(R.id.header2); // 实例化头部
		header2Layout.setTitle(R.string.orderstatus_title); // 设定头部标题
		header2Layout.setItem(days[0]); // 设定下拉框显示的值
		header2Layout.setItems(days); // 设定下拉列表的值
		header2Layout.setSearchHint(R.string.orderstatus_search_hint); // 设定搜索框的值
		header2Layout.addTextChangedListener(textWatcher); // 监听文本变化[计时器]
		header2Layout.setOnEditorActionListener(onEditorActionListener);// 监听软键盘动作
		header2Layout.setOnItemSelectedListener(onItemSelectedListener);// 监听头部下拉框，当选择“Today”或“YesterDay”

		// 设置ListView
		listView = (ListView) this.findViewById(R.id.orders_list); // 实例化ListView
		listView.setOnItemClickListener(onItemClickListener); // 设置单击ListView中的项
		adapter = new OrdersAdapter(this); // 实例化Adapter
		listView.setAdapter(adapter); // 为ListView设置Adapter

		pDialog = Utils.getProgressDialog(this); // 进度框
		day = TODAY; 
		// The shared order-type cache is loaded before the first list load when it is empty.
		if (ConfigInfo.ordTypes.size() == 0) { // 如果选项为空
			getOrderTypeList();
		} else {
			getOrderList(day, true); // day=0，默认获取当天订单列表
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = 2;
		// On the first resume, the dialog shown by onCreate's load is still up, so this branch
		// skips a duplicate fetch.
		if (!updatePage) { 
			if (!pDialog.isShowing()) {
				if (ConfigInfo.ordTypes.size() == 0) {
					getOrderTypeList();
				} else {
					getOrderList(day, false);
				}
			}
		} else { 
			updatePage = false;
			if (ConfigInfo.ordTypes.size() == 0) {
				getOrderTypeList();
			} else {
				getOrderList(day, true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		imm.hideSoftInputFromWindow(header2Layout.getEditText()
				.getWindowToken(), 0); // 隐藏键盘
		// Only the dialog is dismissed; a running request may still deliver to mHandler
		// afterwards.
		pDialog.dismiss(); // 取消进度框
	}

	// 获取订单类型列表
	private void getOrderTypeList() {
		pDialog.show();

		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				boolean success = ApiRequest
						.getOrderTypeList(UserInfo.firmId);
				// what 1 is sent whatever the outcome, with the success flag as obj, so the
				// handler decides whether to chain the list load.
				msg.what = 1;
				msg.obj = success;
				mHandler.sendMessage(msg);
				// On failure the worker thread enters Looper.loop instead of ending.
				if (!success)
					Looper.loop();
			}
		}.start();
	}

	// 获取订单列表
	private void getOrderList(final int day, boolean showDialog) {
		// The day parameter shadows the field; showDialog is false for quiet refreshes.
		if (showDialog) { 
			pDialog.show();
		}
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				Orders orders = null;
				// A day other than TODAY or YESTERDAY leaves orders null and sends what 0.
				if (day == TODAY) {
					orders = ApiRequest.getTodayOrderList(UserInfo.firmId,
							UserInfo.acctId);
				} else if (day == YESTERDAY) {
					orders = ApiRequest.getYesterdayOrderList(UserInfo.firmId,
							UserInfo.acctId);
				}
				if (orders == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 2;
					msg.obj = orders;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to the main menu through Common.toMainMenu and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.toMainMenu(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
