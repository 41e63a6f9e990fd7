/*
 * Shows one counter's details screen. It takes the contract type, exchange code and company code
 * from the launching intent, loads column-name config first if none is held, then fetches counter
 * details on a background thread. Results reach mHandler on the main thread, which builds a list
 * of field ids and starts a WDS object; its updates arrive on wdsHandler and fill the price bar by
 * matching each id against its position in fids. A debounced header search lists other counters,
 * and picking one swaps the codes and reloads. onStop releases the WDS object and onRestart starts
 * a new one from the stored details.
 */
package com.braneno.cfd.activity;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.CounterListAdapter;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.app.WDS;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterDetail;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.Fid;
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
 * desc:counter details
 * 
 */
public class CounterDetailsActivity extends BaseActivity {
	
	private HeaderLayout headerLayout;
	private InputMethodManager imm;
	private ProgressDialog pDialog;
	
	private RelativeLayout layout_counter_detail;
	private ListView listview;
	private CounterListAdapter adapter;
	private ScrollView scrollview;
	private RelativeLayout price_bar;
	
	/**
	 * The last counter details delivered by mHandler, which may be null. onRestart rebuilds the
	 * price-bar request from it and does nothing while it is null.
	 */
	private CounterDetail cd;
	/**
	 * The latest search results. Item clicks index into its list, so it must be the list the
	 * adapter is showing.
	 */
	private CounterList cl;

	/**
	 * contractType is "1" for CFD and "2" otherwise. It is turned back into "CFD"/"DMA" text
	 * whenever another screen is launched.
	 */
	private String contractType, exchangeCode, companyCode, companyName;

	/**
	 * Replaced on every keystroke, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();

	/**
	 * The field ids of the current request, in order. wdsHandler reads positions 0 to 12, so the
	 * array must have at least 13 entries.
	 */
	private String[] fids;
	private WDS wds;
	
	private Button btn_trade, btn_news_research, btn_fund_info, btn_ladder, btn_corp_ann;

	// Price bar
	private TextView open_value, pre_close_value, low_value, high_value,
			bvol_value, svol_value, vol_value, bid_value, ask_value,
			bid_volume, ask_volume, last_done, change_value, change_per_value,
			remarks_value;
	private ImageView indicator;

	private TextView margin_r_value, trading_a_value, lfc_value, sfc_value;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_counter_details);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		layout_counter_detail = (RelativeLayout) findViewById(R.id.layout_counter_detail);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new CounterListAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		price_bar = (RelativeLayout) findViewById(R.id.price_bar);
		
		// Any value other than "CFD", including a missing extra, gives "2".
		contractType = "CFD".equals(getIntent().getStringExtra("ContractType")) ? "1" : "2";
		exchangeCode = getIntent().getStringExtra("ExchangeCode");
		companyCode = getIntent().getStringExtra("CompanyCode");
		companyName = getIntent().getStringExtra("CompanyName");
		
		headerLayout = (HeaderLayout) findViewById(R.id.header);
		headerLayout.setTitleName(companyName);
		headerLayout.setItemName(R.string.menu_counter_details);
		headerLayout.setIbMenuBackgroundResource("1".equals(contractType) ? R.color.cfd_selector : R.color.dma_selector);
		headerLayout.setDrawerBackgroundResource(R.color.back_selector);
		headerLayout.setIbMoreBackGround(R.color.actions_menu_addwatchlist_selector);
		headerLayout.setIbMoreLabelVisible(View.VISIBLE);
		headerLayout.setNamesAndActions(getResources().getStringArray(R.array.arr_trade_pages), WatchlistActivity.watchlistNames);
		headerLayout.setOnItemSelectedListener(onItemSelectedListener);
		headerLayout.setSearchHint(R.string.search_counter_hint);
		headerLayout.addTextChangedListener(textWatcher);
		headerLayout.setOnEditorActionListener(onEditorActionListener);
		// The booleans are passed unchanged to setSwitchView. Only listview is flagged true.
		Map<View, Boolean> views = new HashMap<View, Boolean>();
		views.put(listview, true);
		views.put(scrollview,false);
		views.put(price_bar, false);
		headerLayout.setSwitchView(views);
		headerLayout.setSwitchBackGround(layout_counter_detail);
		
		btn_trade = (Button) findViewById(R.id.btn_trade);
		btn_news_research = (Button) findViewById(R.id.btn_news_research);
		btn_fund_info = (Button) findViewById(R.id.btn_fund_info);
		btn_corp_ann = (Button) findViewById(R.id.btn_announcements);
		btn_ladder = (Button) findViewById(R.id.btn_ladder);
		
		btn_trade.setOnClickListener(onClickListener);
		btn_news_research.setOnClickListener(onClickListener);
		btn_fund_info.setOnClickListener(onClickListener);
		btn_ladder.setOnClickListener(onClickListener);
		btn_corp_ann.setOnClickListener(onClickListener);
		
		pre_close_value = (TextView) findViewById(R.id.pre_close_value);
		open_value = (TextView) findViewById(R.id.open_value);
		low_value = (TextView) findViewById(R.id.low_value);
		high_value = (TextView) findViewById(R.id.high_value);
		bvol_value = (TextView) findViewById(R.id.bvol_value);
		svol_value = (TextView) findViewById(R.id.svol_value);
		vol_value = (TextView) findViewById(R.id.vol_value);
		remarks_value = (TextView) findViewById(R.id.remarks_value);
		bid_value = (TextView) findViewById(R.id.bid_value);
		ask_value = (TextView) findViewById(R.id.ask_value);
		bid_volume = (TextView) findViewById(R.id.bid_volume);
		ask_volume = (TextView) findViewById(R.id.ask_volume);
		last_done = (TextView) findViewById(R.id.last_done);
		change_value = (TextView) findViewById(R.id.change_value);
		change_per_value = (TextView) findViewById(R.id.change_per_value);
		indicator = (ImageView) findViewById(R.id.indicator);
		margin_r_value = (TextView) findViewById(R.id.margin_r_value);
		trading_a_value = (TextView) findViewById(R.id.trading_a_value);
		lfc_value = (TextView) findViewById(R.id.lfc_value);
		sfc_value = (TextView) findViewById(R.id.sfc_value);
		
		pDialog = Utils.getProgressDialog(this);
		
		// When the field-name map is empty, the config is loaded first and getData runs only after
		// message 6 reaches mHandler. Otherwise the details are fetched at once.
		if(ConfigInfo.fidNames.size() == 0) {
			getWDSServiceWithColName();
		}else {
			getData();
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Cancelling the pending search means a query runs only after the text has stayed
			// unchanged for 800 ms. For example, typing "ab" quickly schedules "a", the "b"
			// keystroke cancels it, and one search for "ab" runs.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread. Reading the edit text and touching
					// the adapter must be moved to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String keyword = headerLayout.getEditText().getText().toString().trim();
							// Blank or whitespace-only text empties the list instead of querying.
							if(!"".equals(keyword))
								getCounterList(keyword);
							else {
								adapter.setList(null);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}, 800);
		}
	};
	
	/**
	 * The clicked row's position is looked up in cl, so cl must hold the rows being displayed.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			headerLayout.restore();
			headerLayout.setIbMenuBackgroundResource("1".equals(cl.getList().get(position).getCType()) ? R.color.cfd_selector : R.color.dma_selector);
			headerLayout.setTitleName(cl.getList().get(position).getComName());
			contractType = cl.getList().get(position).getCType();
			exchangeCode = cl.getList().get(position).getExCd();
			companyCode = cl.getList().get(position).getComCd();
			companyName = cl.getList().get(position).getComName();
			// Stops the old counter's updates before the fields are reset, so stale values cannot
			// overwrite the new counter's fields.
			if(wds != null) {
				wds.release();
				wds.clear();
			}
			clearData();
			getData();
		}
	};
	
	/**
	 * Hides the keyboard on the search action. Returning false leaves the event to the default
	 * handling.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};
	
	/**
	 * Only the trade and fundamental-info screens receive the counter's codes. This screen stays
	 * open after any button.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == btn_trade) {
				Intent intent = new Intent(CounterDetailsActivity.this, TradeActivity.class);
				intent.putExtra("CompanyName", companyName);
				intent.putExtra("ExchangeCode", exchangeCode);
				intent.putExtra("CompanyCode", companyCode);
				// Converts back to the text form that the receiving screen reads as its
				// "ContractType" extra.
				intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
				startActivity(intent);
			}else if(v == btn_news_research) {
				Intent intent = new Intent(CounterDetailsActivity.this, NewsResearchActivity.class);
				startActivity(intent);
			}else if(v == btn_fund_info) {
				Intent intent = new Intent(CounterDetailsActivity.this, FundamentalInfoActivity.class);
				intent.putExtra("CompanyName", companyName);
				intent.putExtra("ExchangeCode", exchangeCode);
				intent.putExtra("CompanyCode", companyCode);
				intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
				startActivity(intent);
			}else if(v == btn_ladder) {
				Intent intent = new Intent(CounterDetailsActivity.this, LadderActivity.class);
				startActivity(intent);
			}else if(v == btn_corp_ann) {
				Intent intent = new Intent(CounterDetailsActivity.this, AnnouncementsActivity.class);
				startActivity(intent);
			}
		}
	};
	
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String selectedItem, int position) {
			// Side 0 is the page menu: a chosen position opens its screen and this one is
			// finished. Side 1 is the watchlist list.
			if(headerLayout.getSide() == 0) {
				Intent intent = new Intent();
				switch(position) {
					case 0:
						intent.setClass(CounterDetailsActivity.this, TradeActivity.class);
						intent.putExtra("CompanyName", companyName);
						intent.putExtra("ExchangeCode", exchangeCode);
						intent.putExtra("CompanyCode", companyCode);
						intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
						break;
					// Position 1 is this page, so nothing is started and the screen is not
					// finished.
					case 1:
						// this page is already shown
						return;
					case 2:
						intent.setClass(CounterDetailsActivity.this, NewsResearchActivity.class);
						break;
					case 3:
						intent.setClass(CounterDetailsActivity.this, FundamentalInfoActivity.class);
						intent.putExtra("CompanyName", companyName);
						intent.putExtra("ExchangeCode", exchangeCode);
						intent.putExtra("CompanyCode", companyCode);
						intent.putExtra("ContractType", contractType.equals("1") ? "CFD" : "DMA");
						break;
					case 4:
						intent.setClass(CounterDetailsActivity.this, LadderActivity.class);
						break;
					case 5:
						intent.setClass(CounterDetailsActivity.this, AnnouncementsActivity.class);
						break;
				}
				startActivity(intent);
				finish();
			}else if(headerLayout.getSide() == 1) {
				// watchlistNames and watchlistIds are read as parallel lists. The first name equal
				// to the selection supplies the id at the same index.
				if(WatchlistActivity.watchlistNames != null&&WatchlistActivity.watchlistNames.size()>0){
					for(int i = 0; i < WatchlistActivity.watchlistNames.size(); i++) {
						if(selectedItem.equals(WatchlistActivity.watchlistNames.get(i))) {
							addWatchlistDetail(""+WatchlistActivity.watchlistIds.get(i));
							return;
						}
					}
				}
			}
		}
	};

	/**
	 * Queries on a background thread. It posts message 3 with the list, or an empty message 0 when
	 * the request returns null.
	 */
	private void getCounterList(final String keyword) {
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				Message msg = mHandler.obtainMessage();
				CounterList cl = ApiRequest.getCounterList(UserInfo.firmId, keyword);
				if(cl == null) {
					mHandler.sendEmptyMessage(0);
				}else {
					msg.what = 3;
					msg.obj  = cl;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = -1;
	}
	
	/**
	 * set data
	 * @param cd
	 */
	private void setData(CounterDetail cd) {
		// Fills only the four margin and financing fields. Price fields are filled by wdsHandler.
		margin_r_value.setText(cd.getMarginReq());
		trading_a_value.setText(cd.getTrdAllow());
		lfc_value.setText(cd.getLongFC());
		sfc_value.setText(cd.getShortFC());
	}
	
	/**
	 * Resets every detail and price field to a dash and clears the up/down flag, so nothing from
	 * the previous counter stays visible.
	 */
	private void clearData() {
		pre_close_value.setText(R.string.dash);
		open_value.setText(R.string.dash);
		low_value.setText(R.string.dash);
		high_value.setText(R.string.dash);
		bvol_value.setText(R.string.dash);
		svol_value.setText(R.string.dash);
		vol_value.setText(R.string.dash);
		remarks_value.setText(R.string.dash);
		bid_value.setText(R.string.dash);
		ask_value.setText(R.string.dash);
		bid_volume.setText(R.string.dash);
		ask_volume.setText(R.string.dash);
		last_done.setText(R.string.dash);
		change_value.setText(R.string.dash);
		change_per_value.setText(R.string.dash);
		indicator.setImageDrawable(null);
			
		margin_r_value.setText(R.string.dash);
		trading_a_value.setText(R.string.dash);
		lfc_value.setText(R.string.dash);
		sfc_value.setText(R.string.dash);
	}
	
	/**
	 * get CounterDetails
	 */
	private void getData() {
		// The dialog is dismissed by mHandler, or by the first non-null value reaching wdsHandler.
		pDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				// The codes are read when the thread runs, so a counter picked just before still
				// applies.
				CounterDetail cd = ApiRequest.getCounterDetails(UserInfo.firmId, UserInfo.acctId, exchangeCode, companyCode, contractType);
				// Message 1 is sent even with a null result. mHandler then only dismisses the
				// dialog.
				msg.what = 1;
				msg.obj  = cd;
				mHandler.sendMessage(msg);
				if(cd == null)
					Looper.loop();
			};
		}.start();
	}
	
	public void addWatchlistDetail(final String watchlistId) {
		pDialog.show();
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				// Success posts message 2, whose dialog text depends on Check.responseCode.
				// Failure posts an empty message 0.
				boolean isSucceed = ApiRequest.insertWatchlistDetail(UserInfo.firmId, UserInfo.acctId, watchlistId, companyCode, contractType);
				Message msg = mHandler.obtainMessage();
				if (!isSucceed) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void getWDSServiceWithColName() {
		pDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				WDSServiceWithColName wswc = ApiRequest.getWDSServiceWithColName(UserInfo.firmId, UserInfo.acctId);
				// A null config result posts message 0. Success posts message 6, which triggers
				// getData.
				if(wswc == null) {
					mHandler.sendEmptyMessage(0);
				}else {
					msg.what = 6;
					msg.obj  = wswc;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Created with the activity, so its messages run on the main thread. Codes: 0 failure, 1
	 * details, 2 watchlist add, 3 search results, 6 config loaded.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// This path skips the dismiss below because getData shows the dialog again right away.
			if(msg.what == 6) {
				getData();
			}else {
				if (msg.what == 1) {
					cd = (CounterDetail) msg.obj;
					if(cd == null) {
						pDialog.dismiss();
						return;
					}
					// Appends the Last, Change and Change% ids to the details' id string. With ten
					// ids in that string, fids gets 13 entries, the indexes 0 to 12 that
					// wdsHandler reads.
					StringBuffer sb = new StringBuffer(cd.getWdsSrv().getFid());
					sb.append(","+ConfigInfo.fidNames.get("Last"));
					sb.append(","+ConfigInfo.fidNames.get("Change"));
					sb.append(","+ConfigInfo.fidNames.get("Change%"));
					
					fids = sb.toString().split(",");
					
					// An existing object is released and cleared, then reused for the new request.
					if(wds == null) {
						wds = new WDS();
					}else {
						wds.release();
						wds.clear();
					}
		
					// The service list is looked up by the exchange code in the details. Entries 1
					// and 0 are passed to setRequest in that order.
					ArrayList<String> urlSvcName = ConfigInfo.urlSvcNames.get(cd.getWdsSrv().getExCd());
					wds.setHandler(wdsHandler);
					wds.setRequest(urlSvcName.get(1), cd.getSlsObj(), urlSvcName.get(0), sb.toString());
					wds.start();
					setData(cd);
				}
				if(msg.what == 2) {
					// The response code set by the request decides between the server's error
					// message and the fixed success message.
					if(Check.responseCode == Check.RESPONSE_ERROR_CODE) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), R.string.dg_server_response, Check.responseMessage);
					}else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), R.string.dg_server_response, R.string.add_watchlist_msg);
					}
				}
				if(msg.what == 3) {
					cl = (CounterList) msg.obj;
					adapter.setList(cl.getList());
					adapter.notifyDataSetChanged();
				}
				// Reached for every message except 6 and a null detail. It also checks for an
				// unauthorized response after any failure.
				pDialog.dismiss();
				if(Check.responseCode == Check.REQUEST_UNAUTHORIZED){
					Check.showPrompt();
				}
			}
		};
	};

	/**
	 * Each message carries one Fid. Null values are ignored, and the first real value dismisses
	 * the loading dialog.
	 */
	private Handler wdsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Fid f = (Fid)msg.obj;
			Log.i("KEY_VALUE", f.getKey() + "_" + f.getValue());
			if(f.getValue() != null) {
				
				if(pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Log.i("FIDS_LENGTH", ""+fids.length);
				
				// Ids are compared by position in order, and the first match wins. Every entry
				// compared must parse as a short.
				if(f.getFid() == Short.parseShort(fids[0])) {
					open_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[1])) {
					low_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[2])) {
					high_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[3])) {
					bvol_value.setText(f.getValue());
					// The bid/ask volume boxes show the same value with "k" appended.
					bid_volume.setText(f.getValue()+"k");
				}else if(f.getFid() == Short.parseShort(fids[4])) {
					svol_value.setText(f.getValue());
					ask_volume.setText(f.getValue()+"k");
				}else if(f.getFid() == Short.parseShort(fids[5])) {
					vol_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[6])) {
					// An empty value keeps the previous remark, which is a dash after clearData.
					if(f.getValue() != null&&!"".equals(f.getValue())) {
						remarks_value.setText(f.getValue());
					}
				}else if(f.getFid() == Short.parseShort(fids[7])) {
					bid_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[8])) {
					ask_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[9])) {
					pre_close_value.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[10])) {
					last_done.setText(f.getValue());
				}else if(f.getFid() == Short.parseShort(fids[11])) {
					change_value.setText(f.getValue());
					// A "-" or empty change keeps the text but leaves the flag and colours as they
					// were.
					if("-".equals(f.getValue())||"".equals(f.getValue()))
						return;
					// Zero counts as up: "0.00" gives flag_up and green, and "-0.5" gives
					// flag_down and orange. An unparseable value only logs the exception.
					try {
						if(Float.parseFloat(f.getValue())>=0){
							indicator.setImageResource(R.drawable.flag_up);
							change_per_value.setTextColor(getResources().getColor(R.color.green));
							change_value.setTextColor(getResources().getColor(R.color.green));
						}else {
							indicator.setImageResource(R.drawable.flag_down);
							change_per_value.setTextColor(getResources().getColor(R.color.orange));
							change_value.setTextColor(getResources().getColor(R.color.orange));
						}	
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else if(f.getFid() == Short.parseShort(fids[12])) {
					// Drops any plus sign and wraps the value: "+1.25" shows "(1.25%)", and
					// "-0.40" shows "(-0.40%)".
					change_per_value.setText("(" + (f.getValue().contains("+") ? f.getValue().replace("+", "") : f.getValue()) + "%)");
				}
			}
		};
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Streaming stops while the screen is not visible.
		pDialog.dismiss();
		if(wds != null) {
			wds.release();
		}
		// Set to null so onRestart builds a fresh object.
		wds = null;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// no counter details loaded yet, nothing to resubscribe
		if(cd == null) {
			return;
		}
		// Rebuilds the same id list as mHandler does for message 1. The fields keep their text, so
		// setData is not called again.
		StringBuffer sb = new StringBuffer(cd.getWdsSrv().getFid());
		sb.append(","+ConfigInfo.fidNames.get("Last"));
		sb.append(","+ConfigInfo.fidNames.get("Change"));
		sb.append(","+ConfigInfo.fidNames.get("Change%"));
		
		fids = sb.toString().split(",");
		
		// Always true after onStop, so a new object is made.
		if(wds == null) {
			wds = new WDS();
		}

		ArrayList<String> urlSvcName = ConfigInfo.urlSvcNames.get(cd.getWdsSrv().getExCd());
		wds.setHandler(wdsHandler);
		wds.setRequest(urlSvcName.get(1), cd.getSlsObj(), urlSvcName.get(0), sb.toString());
		wds.start();
	}
}
