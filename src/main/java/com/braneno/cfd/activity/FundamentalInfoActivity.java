/*
 * Shows fundamental figures for one counter and streams its live bid, ask and bid/sell volumes.
 * onCreate reads the counter from the intent extras, then either asks for the WDS service column
 * names first (reply message 6, which then calls loadData) or calls loadData directly. Network
 * calls run on plain threads and post results to mHandler, which fills the views and, for message
 * 1, configures and starts a WDS stream whose updates reach wdsHandler. Typing in the header
 * search box fetches matching counters after an 800 ms pause, and tapping one switches all counter
 * state and reloads. onStop tears the stream down and onRestart rebuilds it from the last loaded
 * FundamentalInfo.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.CounterListAdapter;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.app.WDS;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.Fid;
import com.braneno.cfd.bean.FundamentalInfo;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.bean.WDSServiceWithColName;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counter state is kept in contractType, exchangeCode, companyCode and companyName. onItemClick
 * replaces it, and loadData, the watchlist insert and the navigation extras all read it.
 */
public class FundamentalInfoActivity extends BaseActivity {
	private HeaderLayout headerLayout;
	private ListView listview;
	private RelativeLayout layout_info;
	private ProgressDialog pDialog;
	private CounterListAdapter adapter;
	/**
	 * Last search result given to the adapter; onItemClick indexes it by list position.
	 */
	private CounterList cl;
	/**
	 * Last loaded fundamentals. onRestart needs it to rebuild the stream and returns early while
	 * it is null.
	 */
	private FundamentalInfo fi;
	/**
	 * Held as "1" or "2", not the "CFD"/"DMA" text of the extras. It is converted back when extras
	 * are put for other pages.
	 */
	private String contractType;
	private String exchangeCode;
	private String companyCode;
	private String companyName;
	private InputMethodManager imm;

	private TextView bid_value;
	private TextView ask_value;
	private TextView bid_volume;
	private TextView ask_volume;

	private WDS wds;
	/**
	 * Field ids in fixed order: Bid, Ask, BVol(K), SVol(K). wdsHandler picks the target view by
	 * index, so the order must match the order in which the name string is built.
	 */
	private String[] fids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fundamental_info);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		listview = (ListView) findViewById(R.id.listview);
		adapter = new CounterListAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);

		layout_info = (RelativeLayout) findViewById(R.id.layout_info);
		// Example: extra "CFD" gives "1"; "DMA", any other text or a missing extra gives "2".
		contractType = "CFD".equals(getIntent().getStringExtra("ContractType")) ? "1" : "2";
		exchangeCode = getIntent().getStringExtra("ExchangeCode");
		companyCode = getIntent().getStringExtra("CompanyCode");
		companyName = getIntent().getStringExtra("CompanyName");

		bid_value = (TextView) findViewById(R.id.bid_value);
		ask_value = (TextView) findViewById(R.id.ask_value);
		bid_volume = (TextView) findViewById(R.id.bid_volume);
		ask_volume = (TextView) findViewById(R.id.ask_volume);
		
		headerLayout = (HeaderLayout) findViewById(R.id.header);
		headerLayout.setTitleName(companyName);
		headerLayout.setItemName(R.string.btn_fund_info);
		headerLayout.setIbMenuBackgroundResource("1".equals(contractType) ? R.color.cfd_selector : R.color.dma_selector);
		headerLayout.setDrawerBackgroundResource(R.color.back_selector);
		headerLayout.setIbMoreBackGround(R.color.actions_menu_addwatchlist_selector);
		headerLayout.setIbMoreLabelVisible(View.VISIBLE);
		// The second list is the watchlist names; selecting one of them on side 1 adds the current
		// counter to that watchlist.
		headerLayout.setNamesAndActions(getResources().getStringArray(R.array.arr_trade_pages), WatchlistActivity.watchlistNames);
		headerLayout.setOnItemSelectedListener(onItemSelectedListener);
		headerLayout.setSearchHint(R.string.search_counter_hint);
		headerLayout.addTextChangedListener(textWatcher);
		headerLayout.setOnEditorActionListener(onEditorActionListener);
		
		Map<View, Boolean> views = new HashMap<View, Boolean>();
		views.put(listview, true);
		views.put(layout_info, false);
		headerLayout.setSwitchView(views);

		pDialog = Utils.getProgressDialog(this);
		// loadData runs here only if column names are already known; otherwise it runs after
		// message 6 arrives. If that request fails (message 0), the dialog is dismissed and no
		// data loads.
		if (ConfigInfo.fidNames.size() == 0)
			getWDSServiceWithColName();
		else
			loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ConfigInfo.cur_page = -1;
	}

	/**
	 * Replaced on every keystroke because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Debounce: each edit cancels the pending search. Typing "AB" then "ABC" within 800 ms
			// sends only one request, for "ABC".
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the timer thread, but reading the EditText and changing the
					// adapter must happen on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String subString = headerLayout.getEditText().getText().toString().trim();
							// Text that is blank after trimming clears the list instead of
							// searching.
							if (!"".equals(subString)) {
								getCounterList(subString);
							} else {
								adapter.setList(null);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}, 800);

		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			headerLayout.restore();
			
			// position indexes cl, the same list the adapter shows, so both must stay in step.
			headerLayout.setIbMenuBackgroundResource("1".equals(cl.getList().get(position).getCType()) ? R.color.cfd_selector : R.color.dma_selector);

			headerLayout.setTitleName(cl.getList().get(position).getComName());
			contractType = cl.getList().get(position).getCType();
			exchangeCode = cl.getList().get(position).getExCd();
			companyCode = cl.getList().get(position).getComCd();
			companyName = cl.getList().get(position).getComName();
			// This stops the stream for the previous counter, if it started, before the new one is
			// loaded, so its prices do not land in the fields.
			if (wds != null) {
				wds.release();
				wds.clear();
			}
			loadData();
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Search is driven by the text watcher, so the search key only drops focus and hides
			// the keyboard. Returning false leaves the event to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};

	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String item, int position) {
			// Side 0 treats the item as a page to open. Side 1 treats it as a watchlist name.
			if (headerLayout.getSide() == 0) {
				Intent intent = new Intent();
				// Positions 0, 1 and 3 pass the current counter as extras, and 3 reopens this page
				// for it. Positions 2, 4 and 5 open their pages without extras.
				switch (position) {
				case 0:
					intent.setClass(FundamentalInfoActivity.this, TradeActivity.class);
					intent.putExtra("CompanyName", companyName);
					intent.putExtra("ExchangeCode", exchangeCode);
					intent.putExtra("CompanyCode", companyCode);
					intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
					break;
				case 1:
					intent.setClass(FundamentalInfoActivity.this, CounterDetailsActivity.class);
					intent.putExtra("CompanyName", companyName);
					intent.putExtra("ExchangeCode", exchangeCode);
					intent.putExtra("CompanyCode", companyCode);
					intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
					break;
				case 2:
					intent.setClass(FundamentalInfoActivity.this, NewsResearchActivity.class);
					break;
				case 3:
					intent.setClass(FundamentalInfoActivity.this, FundamentalInfoActivity.class);
					intent.putExtra("CompanyName", companyName);
					intent.putExtra("ExchangeCode", exchangeCode);
					intent.putExtra("CompanyCode", companyCode);
					intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
					break;
				case 4:
					intent.setClass(FundamentalInfoActivity.this, LadderActivity.class);
					break;
				case 5:
					intent.setClass(FundamentalInfoActivity.this, AnnouncementsActivity.class);
					break;
				}
				startActivity(intent);
				// This page is finished, so the new page replaces it instead of stacking on it.
				finish();
			} else if (headerLayout.getSide() == 1) {
				// watchlistIds is read at the same index as the matching name. Only the first name
				// that matches is used.
				for (int i = 0; i < WatchlistActivity.watchlistNames.size(); i++) {
					if (item.equals(WatchlistActivity.watchlistNames.get(i))) {
						addWatchlistDetail("" + WatchlistActivity.watchlistIds.get(i));
						break;
					}
				}
			}

		}

	};

	/**
	 * Searches counters in the background. The result goes to mHandler as message 3, or as message
	 * 0 when the request returns null.
	 */
	private void getCounterList(final String keyword) {
		new Thread() {
			public void run() {
				super.run();
				Message msg = mHandler.obtainMessage();
				CounterList cl = ApiRequest.getCounterList(UserInfo.firmId, keyword);
				if (cl == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 3;
					msg.obj = cl;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * insert a new counter into selected watchlist
	 * 
	 * @param watchlistId
	 *            taken from WatchlistActivity.watchlistIds
	 */
	public void addWatchlistDetail(final String watchlistId) {
		// The dialog stays up until mHandler receives message 2, or message 0 on failure.
		pDialog.show();
		new Thread() {
			public void run() {
				super.run();
				// Sends the contract type as "1" or "2" together with the current companyCode.
				boolean success = ApiRequest.insertWatchlistDetail(UserInfo.firmId, UserInfo.acctId, watchlistId, companyCode, contractType);
				Message msg = mHandler.obtainMessage();
				if (!success) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Fetches fundamentals for companyCode. mHandler receives message 1 with the data, or message
	 * 0 when the request returns null.
	 */
	private void loadData() {
		pDialog.show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				// This thread prepares its own Looper. On success the thread ends once the message
				// is sent.
				Looper.prepare();
				Message msg = new Message();
				FundamentalInfo fi = ApiRequest.getFundamentalInfo(UserInfo.firmId, companyCode);
				if (fi == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = fi;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Each formatted field is skipped when its value is null, empty or "-", so that view keeps
	 * whatever text it already shows.
	 */
	private void fillData(FundamentalInfo fi) {
		TextView industry_value = (TextView) findViewById(R.id.industry_value);
		TextView traded_curr_value = (TextView) findViewById(R.id.traded_curr_value);
		TextView exchange_value = (TextView) findViewById(R.id.exchange_value);
		TextView average_daily_volume_value = (TextView) findViewById(R.id.average_daily_volume_value);
		TextView ft_week_range_value = (TextView) findViewById(R.id.ft_week_range_value);
		TextView shares_value = (TextView) findViewById(R.id.shares_value);
		TextView market_cap_value = (TextView) findViewById(R.id.market_cap_value);
		TextView sharehold_fund_value = (TextView) findViewById(R.id.sharehold_fund_value);
		TextView total_asset_value = (TextView) findViewById(R.id.total_asset_value);
		TextView total_liability_value = (TextView) findViewById(R.id.total_liability_value);
		TextView pre_tax_pl_value = (TextView) findViewById(R.id.pre_tax_pl_value);
		TextView revenue_value = (TextView) findViewById(R.id.revenue_value);
		TextView net_profit_loss_value = (TextView) findViewById(R.id.net_profit_loss_value);
		TextView eps_value = (TextView) findViewById(R.id.eps_value);
		TextView p_e_ratio_value = (TextView) findViewById(R.id.p_e_ratio_value);
		TextView roe_value = (TextView) findViewById(R.id.roe_value);
		TextView dividend_per_share_value = (TextView) findViewById(R.id.dividend_per_share_value);
		TextView dividend_yield_value = (TextView) findViewById(R.id.dividend_yield_value);

		// Industry and exchange are set without checks, unlike the formatted fields below.
		industry_value.setText(fi.getIndustry());

		if (fi.getCurrency() != null)
			traded_curr_value.setText(fi.getCurrency());
		exchange_value.setText(fi.getExchangeCd());
		if (fi.getAvgDailyVolume() != null && !"".equals(fi.getAvgDailyVolume()) && !"-".equals(fi.getAvgDailyVolume()))
			average_daily_volume_value.setText(Utils.setPriceMicrometer(fi.getAvgDailyVolume(), 2) + "M");
		String ftweek = fi.getA52WeekRange();
		// The range is split at the first "-". Example: "1.5-2.75" gives "1.5" and "2.75", each
		// formatted and then joined again with "-".
		if (ftweek != null && !"".equals(ftweek) && !"-".equals(ftweek))
			ft_week_range_value.setText(Utils.setPriceMicrometer(ftweek.substring(0, ftweek.indexOf("-")), 3) + "-" + Utils.setPriceMicrometer(ftweek.substring(ftweek.indexOf("-") + 1, ftweek.length()), 3));
		if (fi.getShares() != null && !"".equals(fi.getShares()) && !"-".equals(fi.getShares()))
			shares_value.setText(Utils.setPriceMicrometer(fi.getShares(), 2) + "M");
		if (fi.getMarketCap() != null && !"".equals(fi.getMarketCap()) && !"-".equals(fi.getMarketCap()))
			market_cap_value.setText(Utils.setPriceMicrometer(fi.getMarketCap(), 3) + "B(USD)");
		if (fi.getShareholderFund() != null && !"".equals(fi.getShareholderFund()) && !"-".equals(fi.getShareholderFund()))
			sharehold_fund_value.setText(Utils.setPriceMicrometer(fi.getShareholderFund(), 2));
		if (fi.getTotalAsset() != null && !"".equals(fi.getTotalAsset()) && !"-".equals(fi.getTotalAsset()))
			total_asset_value.setText(Utils.setPriceMicrometer(fi.getTotalAsset(), 2));
		if (fi.getTotalLiability() != null && !"".equals(fi.getTotalLiability()) && !"-".equals(fi.getTotalLiability()))
			total_liability_value.setText(Utils.setPriceMicrometer(fi.getTotalLiability(), 2));
		if (fi.getPreTaxPnL() != null && !"".equals(fi.getPreTaxPnL()) && !"-".equals(fi.getPreTaxPnL()))
			pre_tax_pl_value.setText(Utils.setPriceMicrometer(fi.getPreTaxPnL(), 2));
		if (fi.getRevenue() != null && !"".equals(fi.getRevenue()) && !"-".equals(fi.getRevenue()))
			revenue_value.setText(Utils.setPriceMicrometer(fi.getRevenue(), 2) + "M");
		if (fi.getNetPnL() != null && !"".equals(fi.getNetPnL()) && !"-".equals(fi.getNetPnL()))
			net_profit_loss_value.setText(Utils.setPriceMicrometer(fi.getNetPnL(), 2));
		if (fi.getEPS() != null && !"".equals(fi.getEPS()) && !"-".equals(fi.getEPS()))
			eps_value.setText(Utils.setPriceMicrometer(fi.getEPS(), 2));
		if (fi.getPERatio() != null && !"".equals(fi.getPERatio()) && !"-".equals(fi.getPERatio()))
			p_e_ratio_value.setText(Utils.setPriceMicrometer(fi.getPERatio(), 2));
		if (fi.getROE() != null && !"".equals(fi.getROE()) && !"-".equals(fi.getROE()))
			roe_value.setText(Utils.setPriceMicrometer(fi.getROE(), 2));
		if (fi.getDivPerShare() != null && !"".equals(fi.getDivPerShare()) && !"-".equals(fi.getDivPerShare()))
			dividend_per_share_value.setText(Utils.setPriceMicrometer(fi.getDivPerShare(), 2));
		if (fi.getDivYield() != null && !"".equals(fi.getDivYield()) && !"-".equals(fi.getDivYield()))
			dividend_yield_value.setText(Utils.setPriceMicrometer(fi.getDivYield(), 2) + "%");
	}

	/**
	 * A no-argument Handler created on the UI thread, so the worker threads' messages are handled
	 * there. Codes: 0 failure, 1 fundamentals, 2 watchlist insert, 3 counter list, 6 column names.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 6 skips the dismiss below, so the dialog stays up through the loadData that
			// follows.
			if (msg.what == 6)// WDSService with Column name
				loadData();
			else {
				if (msg.what == 1)// fundamental information request
				{
					fi = (FundamentalInfo) msg.obj;
					fillData(fi);
					// One comma-joined string serves as both the stream request and, once split,
					// the fids array, which keeps the two in the same order.
					StringBuffer sb = new StringBuffer();
					sb.append(ConfigInfo.fidNames.get("Bid") + ",");
					sb.append(ConfigInfo.fidNames.get("Ask") + ",");
					sb.append(ConfigInfo.fidNames.get("BVol(K)") + ",");
					sb.append(ConfigInfo.fidNames.get("SVol(K)"));
					Log.i("DEBUG", "FIDNames" + ConfigInfo.fidNames);
					fids = sb.toString().split(",");
					// An existing stream is released and cleared before it is pointed at the new
					// counter.
					if (wds == null)
						wds = new WDS();
					else {
						wds.release();
						wds.clear();
					}
					wds.setHandler(wdsHandler);
					// The per-exchange list passes entry 1 as the first argument and entry 0 as
					// the third.
					ArrayList<String> urlSvcName = ConfigInfo.urlSvcNames.get(exchangeCode);
					Log.i("DEBUG", "urlSvcName" + urlSvcName + "###" + fi.getSLSObj());
					wds.setRequest(urlSvcName.get(1), fi.getSLSObj(), urlSvcName.get(0), sb.toString());
					wds.start();
				}
				if (msg.what == 2) {
					// The result is read from the static Check.responseCode, not from the message,
					// which carries no payload here.
					if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
						// The dialog is attached to whichever activity ActivityMgr reports as
						// current.
						ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), R.string.dg_server_response, Check.responseMessage);
					} else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), R.string.dg_server_response, R.string.add_watchlist_msg);
					}
				}

				if (msg.what == 3) {
					cl = (CounterList) msg.obj;
					adapter.setList(cl.getList());
					adapter.notifyDataSetChanged();
				}
				// Every code except 6 reaches this line, including failures, so the dialog always
				// closes.
				pDialog.dismiss();
				// Any reply, failed or not, shows the unauthorized prompt if the static code says
				// so.
				if (Check.responseCode == Check.REQUEST_UNAUTHORIZED) {
					Check.showPrompt();
				}
			}
		}
	};
	/**
	 * Each message carries one Fid. Its id is compared with fids in order, and an id that matches
	 * none of them is ignored. Example: a value "12.5" for fids[2] shows as "12.5k" in the bid
	 * volume.
	 */
	private Handler wdsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Fid f = (Fid) msg.obj;
			Log.i("KEY_VALUE", f.getKey() + "_" + f.getValue());
			if (f.getValue() != null) {
				// The dialog may already be closed by message 1; this check covers the case where
				// it was shown again.
				if (pDialog.isShowing())
					pDialog.dismiss();
				if (f.getFid() == Short.parseShort(fids[0]))
					bid_value.setText(f.getValue());
				else if (f.getFid() == Short.parseShort(fids[1]))
					ask_value.setText(f.getValue());
				else if (f.getFid() == Short.parseShort(fids[2]))
					bid_volume.setText(f.getValue() +"k");
				else if (f.getFid() == Short.parseShort(fids[3]))
					ask_volume.setText(f.getValue() +"k");
			}
		}
	};

	// get all WDS services with column names
	private void getWDSServiceWithColName() {
		// Posts message 6 on success. mHandler then calls loadData without using the payload.
		pDialog.show();
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				WDSServiceWithColName wswc = ApiRequest.getWDSServiceWithColName(UserInfo.firmId, UserInfo.acctId);
				if (wswc == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 6;
					msg.obj = wswc;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The instance is dropped after release, so onRestart builds a new WDS.
		if (wds != null) {
			wds.release();
			wds.clear();
		}
		wds = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart() repeats the stream set-up from message 1 using the last loaded fi. Until fi
		// is loaded there is no stream to repeat: message 1 starts it.
		if (fi == null)
			return;
		// Builds the same four names, in the same order, as message 1 does.
		StringBuffer sb = new StringBuffer();
		sb.append(ConfigInfo.fidNames.get("Bid") + ",");
		sb.append(ConfigInfo.fidNames.get("Ask") + ",");
		sb.append(ConfigInfo.fidNames.get("BVol(K)") + ",");
		sb.append(ConfigInfo.fidNames.get("SVol(K)"));
		fids = sb.toString().split(",");
		if (wds == null)
			wds = new WDS();
		else {
			wds.release();
			wds.clear();
		}
		wds.setHandler(wdsHandler);
		ArrayList<String> urlSvcName = ConfigInfo.urlSvcNames.get(exchangeCode);
		wds.setRequest(urlSvcName.get(1), fi.getSLSObj(), urlSvcName.get(0), sb.toString());
		wds.start();
	}
}
