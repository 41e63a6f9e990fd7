/*
 * Shows CFD and DMA exchanges in two grids and a counter search list, and sends each tap to the
 * trade, counter-detail or market-category screen. Network calls run on worker threads and post
 * their results to mHandler on the main thread: what 1 carries a MarketList, what 2 a CounterList,
 * and what 0 marks a null reply. Search input is debounced by a Timer that is replaced on every
 * edit. The shared MainMenuActivity.trade_counterDetail flag picks between trade and
 * counter-detail mode, both for the title and for where a counter tap leads.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneno.cfd.adapter.CounterListAdapter;
import com.braneno.cfd.adapter.MarketListAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.MarketList;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketListActivity extends BaseActivity {

	private RelativeLayout layout_mkt_list;
	private LinearLayout linearLayout;
	private Header2Layout header2Layout;
	private ListView listview;
	private CounterListAdapter adapter;
	private CounterList cl;

	private GridView gridCfd, gridDma;

	/**
	 * Replaced on every edit of the search text; cancelling the previous instance drops a search
	 * still waiting from an earlier keystroke.
	 */
	private Timer timer = new Timer();
	private ProgressDialog pDialog;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_markets_list);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pDialog = Utils.getProgressDialog(this);

		layout_mkt_list = (RelativeLayout) findViewById(R.id.layout_mkt_list);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new CounterListAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		header2Layout = (Header2Layout) findViewById(R.id.header2layout);
		header2Layout.setItemVisible(View.GONE);
		header2Layout.setSearchHint(R.string.search_counter_hint);
		header2Layout.addTextChangedListener(textWatcher);
		header2Layout.setOnEditorActionListener(onEditorActionListener);
		Map<View, Boolean> views = new HashMap<View, Boolean>();
		views.put(listview, true);
		views.put(linearLayout, false);
		header2Layout.setSwitchView(views);
		header2Layout.setSwitchBackGround(layout_mkt_list);
		gridCfd = (GridView) findViewById(R.id.grid_cfd);
		gridDma = (GridView) findViewById(R.id.grid_dma);
		// Starts the exchange request; the grids get their adapters later on the main thread, when
		// message 1 arrives.
		loadData();

		gridCfd.setOnItemClickListener(cfdListener);
		gridDma.setOnItemClickListener(dmaListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so the title and the global cur_page follow whatever mode the
		// flag holds when the screen returns.
		if (MainMenuActivity.trade_counterDetail == ConfigInfo.TRADE_PAGE) {
			ConfigInfo.cur_page = ConfigInfo.TRADE_PAGE;
			header2Layout.setTitle(R.string.menu_trade);
		} else {
			header2Layout.setTitle(R.string.menu_counter_details);
			ConfigInfo.cur_page = ConfigInfo.COUNTER_DETAILS_PAGE;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the dialog even if a request is still running; the handler will call dismiss again
		// when the reply comes.
		pDialog.dismiss();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				MarketList ml = (MarketList) msg.obj;
				gridCfd.setAdapter(new MarketListAdapter(MarketListActivity.this, ml.getCfdMarkets()));
				gridDma.setAdapter(new MarketListAdapter(MarketListActivity.this, ml.getDmaMarkets()));
			}
			if (msg.what == 2) {
				cl = (CounterList) msg.obj;
				adapter.setList(cl.getList());
				adapter.notifyDataSetChanged();
			}
			// Runs for every message, including what 0 from a null reply, so the dialog also
			// closes on failure.
			pDialog.dismiss();
			// 401未授权
			if (Check.responseCode == Check.REQUEST_UNAUTHORIZED) {
				Check.showPrompt();
			}
		}

	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A cancelled Timer cannot schedule again, so a new one is made. Example: typing "a"
			// then "ab" quickly cancels the first task, and only one search for "ab" runs 800 ms
			// after the last keystroke.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The task runs on the timer's thread, but reading the EditText and updating
					// the adapter must happen on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String stockName = header2Layout.getEditText().getText().toString().trim();
							if ("".equals(stockName) == false) {
								getCounterList(stockName);
							} else {
								// An empty or whitespace-only query clears the list without
								// sending a request.
								adapter.setList(null);
								adapter.notifyDataSetChanged();
							}

						}
					});

				}
			}, 800L);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads from the field cl that message 2 last set, so positions line up with the list
			// given to the adapter.
			String contractType = cl.getList().get(position).getCType();
			String exchangeCode = cl.getList().get(position).getExCd();
			String companyCode = cl.getList().get(position).getComCd();
			String companyName = cl.getList().get(position).getComName();
			Intent intent = new Intent();
			if(MainMenuActivity.trade_counterDetail == ConfigInfo.TRADE_PAGE){
				intent.setClass(MarketListActivity.this, TradeActivity.class);
			}else{
				intent.setClass(MarketListActivity.this, CounterDetailsActivity.class);
			}
			intent.putExtra("CompanyName", companyName);
			intent.putExtra("ExchangeCode", exchangeCode);
			intent.putExtra("CompanyCode", companyCode);
			// A contract type of "1" becomes "CFD"; any other value becomes "DMA".
			intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
			startActivity(intent);
			imm.hideSoftInputFromWindow(header2Layout.getEditText().getWindowToken(), 0);
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Returning false lets the editor's default action handling still run after the
			// keyboard is hidden.
			return false;
		}
	};

	private void getCounterList(final String keyword) {
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				// The message is obtained before the request but sent only on success; a null
				// reply sends an empty what 0 message instead.
				Message msg = mHandler.obtainMessage();
				// This local shadows the field; the field is only assigned in the handler, on the
				// main thread.
				CounterList cl = ApiRequest.getCounterList(UserInfo.firmId, keyword);
				if (cl == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 2;
					msg.obj = cl;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void loadData() {
		// Only this load shows the dialog; counter searches reuse the same handler, which
		// dismisses it either way.
		pDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = mHandler.obtainMessage();
				MarketList ml = ApiRequest.getExchangeList(UserInfo.firmId);
				if (ml == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = ml;
					mHandler.sendMessage(msg);
				}
			}

		}.start();
	}

	private AdapterView.OnItemClickListener cfdListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(MarketListActivity.this, MarketCategoriesListActivity.class);
			intent.putExtra("ContractType", "CFD");
			// The cell's displayed text serves as the exchange code, passed on as a CharSequence
			// extra.
			intent.putExtra("ExchangeCode", ((TextView) v).getText());
			startActivity(intent);

		}
	};

	private AdapterView.OnItemClickListener dmaListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(MarketListActivity.this, MarketCategoriesListActivity.class);
			intent.putExtra("ContractType", "DMA");
			// Same as the CFD grid, but with contract type "DMA".
			intent.putExtra("ExchangeCode", ((TextView) v).getText());
			startActivity(intent);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the main menu, and returning true consumes the key so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.toMainMenu(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
