/*
 * Runs the order-entry screen for one counter. It loads stream column data if none is cached, then
 * the counter's order types, then exchange rates if none are held, then the counter's trade data;
 * each loader posts its result to mHandler as a message code that starts the next step. Once trade
 * data arrives, a WDS stream feeds bid, ask and volume labels through wdsHandler, and the first
 * quote on the chosen side fills the default price and allows submission. Order-type buttons and a
 * popup swap one of seven prebuilt order widgets into layoutOrderType. Picking a counter from the
 * header search restarts the chain, and the stream is released in onStop and rebuilt in onRestart.
 */
package com.braneno.cfd.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.CounterListAdapter;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.app.WDS;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.Fid;
import com.braneno.cfd.bean.OrderType;
import com.braneno.cfd.bean.Trade;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.bean.WDSServiceWithColName;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.OrderTradeConfirmDialog;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.HeaderLayout;
import com.braneno.cfd.widget.OtContigencyOrder;
import com.braneno.cfd.widget.OtIfDoneOrder;
import com.braneno.cfd.widget.OtLimitOrder;
import com.braneno.cfd.widget.OtMarketOrder;
import com.braneno.cfd.widget.OtOcoOrder;
import com.braneno.cfd.widget.OtStopLimitOrder;
import com.braneno.cfd.widget.OtTrailingStopOrder;
import com.braneno.cfd.widget.PopupList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning for the anonymous Handler fields wdsHandler and mHandler, which are
 * inner classes holding this activity.
 */
@SuppressLint("HandlerLeak")
public class TradeActivity extends BaseActivity {

	private Button btn_buy, btn_sell, btn_limit, btn_submit, btn_mkt,
			btn_more;
	private RelativeLayout layout_trade, layout_more;
	private LinearLayout layout_ot, layoutOrderType, layout;
	private ListView listview;
	private ScrollView scrollview;
	private CounterListAdapter adapter;
	private CounterList cl;
	private HeaderLayout headerLayout;
	private String contractType, exchangeCode, companyCode, companyName;
	private List<HashMap<String, String>> orderTypes;
	private List<Integer> moreOrderTypeIDs;
	private List<String> moreOrderTypes;
	private ProgressDialog progressDialog;
	private WDS wds;
	private String[] fids;
	private TextView bid_value, ask_value, bid_volume, ask_volume;
	/**
	 * currType is -1 until a widget is shown and orderTypeSize is -1 until order types load;
	 * orderTypeId is the ID handed to the confirm dialog.
	 */
	private int currType = -1, orderTypeSize = -1, orderTypeId;
	private int direction = BUY;
	private View more_divider, mkt_divider, btn_more_arrow;
	private InputMethodManager imm;
	private Trade trade;
	private PopupList popupList;
	/**
	 * Replaced on every search edit, since a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * True while the screen waits for the first quote on the current side. Submission is ignored
	 * until a quote clears it, and newly loaded trade data sets it again.
	 */
	private boolean updatePrice = true;
	private OrderTradeConfirmDialog tradeConfirmDialog;

	// Direction
	public static final int BUY = 1;
	/**
	 * setDirection treats any value other than BUY as SELL.
	 */
	public static final int SELL = 2;

	// Order Type
	public static final int LIMIT = 2;
	/**
	 * These values are compared with each OrdTypeID from the server, read from button tags or the
	 * popup list, to choose the widget in addOrderTypeLayout.
	 */
	public static final int MKT = 1;
	public static final int STOP_LIMIT = 3;
	public static final int TRAILING_STOP = 4;
	public static final int IF_DONE = 5;
	public static final int OCO = 6;
	public static final int CONTIGENCY = 7;

	/**
	 * All seven widgets are built once in initOrderType() and reused; addOrderTypeLayout detaches
	 * whichever is shown and adds the chosen one.
	 */
	private OtLimitOrder otLimitOrder;
	private OtMarketOrder otMarketOrder;
	private OtStopLimitOrder otStopLimitOrder;
	private OtTrailingStopOrder otTrailingStopOrder;
	private OtIfDoneOrder otIfDoneOrder;
	private OtOcoOrder otOcoOrder;
	private OtContigencyOrder otContigencyOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trade);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		layout_trade = (RelativeLayout) findViewById(R.id.layout_trade);
		listview = (ListView) findViewById(R.id.listview);

		adapter = new CounterListAdapter(TradeActivity.this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		// A ContractType extra of CFD becomes code 1, and any other value or none becomes 2.
		// Screens opened from here get CFD back for 1 and DMA otherwise.
		contractType = "CFD".equals(getIntent().getStringExtra("ContractType")) ? "1"
				: "2";
		exchangeCode = getIntent().getStringExtra("ExchangeCode");
		companyCode = getIntent().getStringExtra("CompanyCode");
		companyName = getIntent().getStringExtra("CompanyName");
		headerLayout = (HeaderLayout) findViewById(R.id.header);
		headerLayout.setDrawerBackgroundResource(R.color.back_selector);
		headerLayout.setIbMenuBackgroundResource("1".equals(contractType) ? R.color.cfd_selector : R.color.dma_selector);
		headerLayout.setTitleName(getIntent().getStringExtra("CompanyName"));
		headerLayout.setItemName(R.string.menu_trade);
		headerLayout.setSearchHint(R.string.search_counter_hint);
		headerLayout.setIbMoreBackGround(R.color.actions_menu_addwatchlist_selector);
		headerLayout.setIbMoreLabelVisible(View.VISIBLE);
		headerLayout.setNamesAndActions(getResources().getStringArray(R.array.arr_trade_pages), WatchlistActivity.watchlistNames);
		headerLayout.setOnItemSelectedListener(onItemSelectedListener);
		headerLayout.addTextChangedListener(textWatcher);
		headerLayout.setOnEditorActionListener(onEditorActionListener);

		Map<View, Boolean> views = new HashMap<View, Boolean>();
		views.put(listview, true);
		views.put(scrollview, false);
		headerLayout.setSwitchView(views);
		headerLayout.setSwitchBackGround(layout_trade);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(onClickListener);

		btn_sell = (Button) findViewById(R.id.btn_sell);
		btn_sell.setOnClickListener(onClickListener);

		btn_limit = (Button) findViewById(R.id.btn_limit);
		btn_limit.setOnClickListener(onClickListener);

		btn_mkt = (Button) findViewById(R.id.btn_mkt);
		btn_mkt.setOnClickListener(onClickListener);

		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(onClickListener);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(onClickListener);

		mkt_divider = findViewById(R.id.mkt_divider);
		more_divider = findViewById(R.id.more_divider);
		layout_more = (RelativeLayout) findViewById(R.id.layout_more);
		btn_more_arrow = findViewById(R.id.btn_more_arrow);
		layout_ot = (LinearLayout) findViewById(R.id.layout_ot);

		bid_value = (TextView) findViewById(R.id.bid_value);
		ask_value = (TextView) findViewById(R.id.ask_value);
		bid_volume = (TextView) findViewById(R.id.bid_volume);
		ask_volume = (TextView) findViewById(R.id.ask_volume);

		// Without a Direction extra the form opens on BUY.
		direction = getIntent().getIntExtra("Direction", BUY);
		setDirection(direction);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		layout = new LinearLayout(this);
		// Popup width is two thirds of half the screen width less Dp2Px(this, 16), with width / 2
		// done in integers. At 1080 px with Dp2Px returning 48, (540 - 48) * 2 / 3 = 328.
		int layoutWidth = ((int)((float)(width / 2 - Utils.Dp2Px(this, 16)) * 2 / 3));
		layout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layout.setPadding(Utils.Dp2Px(this, 0.5f),
				Utils.Dp2Px(this, 0.5f),
				Utils.Dp2Px(this, 0.5f),
				Utils.Dp2Px(this, 0.5f));

		layout.setOrientation(LinearLayout.VERTICAL);
		popupList = new PopupList(this, layout,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupList.setTextWidth(layoutWidth);
		popupList.setTextColor(R.color.white);
		popupList.setTextBackgroundColor(R.color.light_gray);
		popupList.setBackgroundDrawable(getResources().getDrawable(
				R.color.bg_popup));

		popupList.setOutsideTouchable(true);
		popupList.update();
		layoutOrderType = (LinearLayout) findViewById(R.id.layout_order_type);
		// The widgets must exist before message 7 calls addOrderTypeLayout, so they are built
		// before the first load starts.
		initOrderType();
		progressDialog = Utils.getProgressDialog(this);

		// With no cached fid names the chain starts one step earlier, and message 6 then leads to
		// getOrderType.
		if(ConfigInfo.fidNames.size() == 0){
			getWDSServiceWithColName();
		}else{
			getOrderType();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		wds = null;
	}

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

			// Debounce: each edit cancels the pending search and schedules a new one 800 ms later,
			// so only a pause in typing triggers a request.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The keyword is reread when the timer fires, so it reflects the last
							// edit. An empty box clears the result list instead of searching.
							String keyword =  headerLayout.getEditText().getText().toString().trim();
							if(!"".equals(keyword)){
								getCounterList(keyword);
							}else{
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
	 * Searches counters on a worker thread. Results arrive as message 5; a null result arrives as
	 * message 0, which mHandler handles only by dismissing the dialog and checking for a 401 code.
	 */
	private void getCounterList(final String keyword) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				Message msg = mHandler.obtainMessage();
				CounterList cl = ApiRequest.getCounterList(UserInfo.firmId,
						keyword);
				if (cl == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 5;
					msg.obj = cl;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(wds!=null){
			wds.release();
		}
		wds = null;
	}

	/**
	 * Rebuilds the quote stream that onStop released, for the same trade and the same four fids in
	 * the same order. wdsHandler still matches against the fids array set when the trade arrived.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		StringBuffer sb = new StringBuffer();
		sb.append(ConfigInfo.fidNames.get("Bid") + ",");
		sb.append(ConfigInfo.fidNames.get("Ask") + ",");
		sb.append(ConfigInfo.fidNames.get("BVol(K)") + ",");
		sb.append(ConfigInfo.fidNames.get("SVol(K)"));

		// Without trade data there is nothing to stream; message 7 starts the stream when the data
		// arrives.
		if (trade != null) {
			if (wds == null) {
				wds = new WDS();
			} else {
				wds.release();
				wds.clear();
			}

			wds.setHandler(wdsHandler); // wds start
			ArrayList<String> urlSvcName = ConfigInfo.urlSvcNames.get(trade
					.getExchangeName());
			wds.setRequest(urlSvcName.get(1), trade.getSLSObj(),
					urlSvcName.get(0), sb.toString());
			wds.start();
		}
	}

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// The search key only hides the keyboard. Returning false leaves default handling in
			// place, and the search itself is driven by textWatcher.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};

	/**
	 * Each message carries one Fid update, matched by position against fids, which is built in the
	 * order Bid, Ask, BVol(K), SVol(K). Index 0 is the bid price, 1 the ask price, and 2 and 3 the
	 * volumes, shown with a k suffix. Every entry of fids must parse as a short.
	 */
	private Handler wdsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Fid f = (Fid) msg.obj;
			Log.i("KEY_VALUE", f.getKey() + "_" + f.getValue());
			if (f.getValue() != null) {
				if (f.getFid() == Short.parseShort(fids[0])) {
					bid_value.setText(f.getValue());
					// A seller's default price is the bid. Only the first bid while updatePrice is
					// set fills the price field and ends the loading dialog; later bids update
					// just the label.
					if (updatePrice && direction == SELL) {
						updatePrice = false;
						setDefaultPrice(f.getValue());
						progressDialog.dismiss();
					}
				} else if (f.getFid() == Short.parseShort(fids[1])) {
					ask_value.setText(f.getValue());
					// A buyer's default price is the ask, taken once in the same way.
					if (updatePrice && direction == BUY) {
						updatePrice = false;
						setDefaultPrice(f.getValue());
						progressDialog.dismiss();
					}
				} else if (f.getFid() == Short.parseShort(fids[2])) {
					bid_volume.setText(f.getValue() + "k");
				} else if (f.getFid() == Short.parseShort(fids[3])) {
					ask_volume.setText(f.getValue() + "k");
				}
			}
		}
	};

	/**
	 * Drives the load chain and shows results by message code. 6 follows column data, 1 carries
	 * order types, 2 continues to trade data, 7 carries trade data, 3 an order submission, 4 a
	 * watchlist insert, 5 search results, and 0 a failed request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) { // 6
				getOrderType();
			} else if (msg.what == 1) { // 1
				OrderType orderType = (OrderType) msg.obj;
				initOrderType(orderType);
				// Trade data is fetched at once only when exchange rates are already held.
				// Otherwise rates are requested first with mHandler passed along, and code 2 is
				// handled by loading trade data.
				if(ExchangeRate.exRates==null||ExchangeRate.exRates.size()<=0){
					ExchangeRate.getExchangeRate(mHandler);
				}else{
					getTradeCounterData();
				}
			}else if(msg.what == 2){ // 2
				getTradeCounterData();
			} else {
				if (msg.what == 7) { // 7
					trade = (Trade) msg.obj;

					// A failed trade-data load leaves the form as it was, with no new stream.
					if (trade == null) {
						progressDialog.dismiss();
						return;
					}
					// A counter picked from the search waits for its own first quote, as the
					// first counter does, rather than keeping the last one's.
					updatePrice = true;
					bid_value.setText("");
					ask_value.setText("");
					bid_volume.setText("");
					ask_volume.setText("");
					// The form resets to the first order type, whose ID is btn_limit's tag as set
					// by initOrderType in message 1.
					addOrderTypeLayout(Integer.parseInt(btn_limit.getTag()
							.toString()));
					StringBuffer sb = new StringBuffer();
					sb.append(ConfigInfo.fidNames.get("Bid") + ",");
					sb.append(ConfigInfo.fidNames.get("Ask") + ",");
					sb.append(ConfigInfo.fidNames.get("BVol(K)") + ",");
					sb.append(ConfigInfo.fidNames.get("SVol(K)"));

					Log.i("DEBUG", "FIDNames" + ConfigInfo.fidNames);
					// fids must be assigned before wds.start(), since wdsHandler parses it for
					// every update.
					fids = sb.toString().split(",");

					// A stream left from an earlier counter is released and cleared, and the same
					// WDS object is reused.
					if (wds == null) {
						wds = new WDS();
					} else {
						wds.release();
						wds.clear();
					}
					wds.setHandler(wdsHandler); // wds start
					ArrayList<String> urlSvcName = ConfigInfo.urlSvcNames
							.get(trade.getExchangeName());
					wds.setRequest(urlSvcName.get(1), trade.getSLSObj(),
							urlSvcName.get(0), sb.toString());
					wds.start();
				}

				if (msg.what == 3) {
					// An arg1 of 0 marks a failed submission. Otherwise Check.responseCode decides
					// the outcome: 0 shows the server's message and 1 confirms success.
					if (msg.arg1 == 0) {
						Toast.makeText(TradeActivity.this, R.string.submit_failure,
								Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						return;
					}

					if (Check.responseCode == 0) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager()
								.currentActivity(), R.string.dg_server_response,
								Check.responseMessage);
					} else if (Check.responseCode == 1) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager()
								.currentActivity(), R.string.dg_server_response,
								R.string.submit_success,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming success opens the order status screen with
										// FLAG_ACTIVITY_CLEAR_TOP and closes this form.
										Intent intent = new Intent();
										intent.setClass(TradeActivity.this,
												OrderStatusActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								});
					}
				}

				if (msg.what == 4) {
					// Message 4 is only posted after a successful insert. The response code then
					// chooses between the server's message and the added notice.
					if (Check.responseCode == 0) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager()
								.currentActivity(), R.string.dg_server_response,
								Check.responseMessage);
					} else if (Check.responseCode == 1) {
						ManagerDialog.okDialog(ActivityMgr.getAppManager()
								.currentActivity(), R.string.dg_server_response,
								R.string.add_watchlist_msg);
					}
				}

				if (msg.what == 5) {
					// cl is kept because onItemClickListener reads the clicked row from it by
					// position.
					cl = (CounterList) msg.obj;
					adapter.setList(cl.getList());
					adapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();

				if (Check.responseCode == 401) {
					Check.showPrompt();
				}
			}
		}

	};

	/**
	 * Picking a search result switches the whole screen to that counter. The header and the four
	 * counter fields take the row's values, and getOrderType restarts the chain, so message 7
	 * later builds a new stream.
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
			// The old counter's stream, if it started, is stopped before order types are reloaded
			// for the chosen counter.
			if (wds != null) {
				wds.release();
				wds.clear();
			}
			getOrderType();
		}
	};

	/**
	 * Shows the loading dialog and fetches order types for the current exchange and contract type.
	 * Success posts message 1 and a null result posts message 0.
	 */
	private void getOrderType() {
		progressDialog.show();
		new Thread() {

			public void run() {

				Message msg = new Message();
				Looper.prepare();
				OrderType orderType = ApiRequest.getOrderType(UserInfo.firmId,
						exchangeCode, contractType);
				if (orderType == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = orderType;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Fetches trade data for the current counter and account and posts it as message 7 even when
	 * it is null, so mHandler can dismiss the loading dialog.
	 */
	private void getTradeCounterData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				Looper.prepare();
				Trade trade = ApiRequest.getTradeCounterData(UserInfo.firmId,
						UserInfo.acctId, exchangeCode, companyCode,
						contractType);
				msg.what = 7;
				msg.obj = trade;
				mHandler.sendMessage(msg);
				if (trade == null)
					Looper.loop();

			}
		}.start();
	}

	/**
	 * Only BUY selects the buy side and any other value selects SELL. The field is set from this
	 * choice, not copied from the argument.
	 */
	private void setDirection(int direction) {

		if (direction == BUY) {
			this.direction = BUY;
			btn_buy.setBackgroundColor(getResources().getColor(R.color.green));
			btn_sell.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
			btn_submit.setBackgroundResource(R.color.buy_selector);
		} else {
			this.direction = SELL;
			btn_buy.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
			btn_sell.setBackgroundColor(getResources().getColor(R.color.orange));
			btn_submit.setBackgroundResource(R.color.sell_selector);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switching side refills the price from the other quote: buyers default to the ask and
			// sellers to the bid. The label is still empty if that quote has not arrived.
			if (v == btn_buy) {
				setDirection(BUY);
				setDefaultPrice(ask_value.getText().toString());
			} else if (v == btn_sell) {
				setDirection(SELL);
				setDefaultPrice(bid_value.getText().toString());
			} else if (v == btn_limit) {
				// btn_limit and btn_mkt stand for order types at list indexes 0 and 1. Their tags
				// choose the widget, while orderTypeId is reread from the list for the dialog.
				addOrderTypeLayout(Integer.parseInt(btn_limit.getTag()
						.toString()));

				orderTypeId = Integer.parseInt(orderTypes.get(0).get(
						"OrdTypeID"));
				setOrderTypeColor(0);
			} else if (v == btn_mkt) {
				addOrderTypeLayout(Integer.parseInt(btn_mkt.getTag().toString()));
				orderTypeId = Integer.parseInt(orderTypes.get(1).get(
						"OrdTypeID"));
				setOrderTypeColor(1);
			} else if (v == btn_more) {
				// With more than three types, btn_more opens a list of types from index 2 on. With
				// exactly three, it selects the third type, as btn_mkt does the second.
				if (orderTypeSize > 3) {

					popupList.initPopupItem(moreOrderTypes);
					popupList
							.setOnItemClickListener(onOrderTypeSelectedListener);
					popupList.showAsDropDown(btn_mkt, 0, 0);

				} else {
					addOrderTypeLayout(Integer.parseInt(btn_more.getTag().toString()));
					orderTypeId = Integer.parseInt(orderTypes.get(2).get(
							"OrdTypeID"));
					setOrderTypeColor(2);
				}

			} else if (v == btn_submit) {
				// Submission waits until the first quote for the side has set the price; while
				// updatePrice is true the tap does nothing. Only the market and limit widgets are
				// handed to the dialog, and other types pass just the ID and counter fields.
				if (!updatePrice) {
					tradeConfirmDialog = new OrderTradeConfirmDialog(TradeActivity.this);
					tradeConfirmDialog.setTradeInfo(direction, companyName);	
					switch (currType) {
					case MKT:
						tradeConfirmDialog.setOrderTypeData(currType, otMarketOrder);
						break;
					case LIMIT:
						tradeConfirmDialog.setOrderTypeData(currType, otLimitOrder);
						break;
					}
					tradeConfirmDialog.setProgressDialog(progressDialog);
					tradeConfirmDialog.setOrderTypeId(orderTypeId);
					tradeConfirmDialog.setCompanyCode(companyCode);
					tradeConfirmDialog.setContractType(contractType);
					tradeConfirmDialog.setExchangeCode(exchangeCode);
					tradeConfirmDialog.setHandler(mHandler);
					tradeConfirmDialog.show();
				}
			}
		}
	};

	/**
	 * Resets all three buttons to light gray and restores btn_more's label, then marks the button
	 * at index 0, 1 or 2 in mid gray. Any other index leaves all three unmarked, and a caller that
	 * sets btn_more's text must do so after this call.
	 */
	private void setOrderTypeColor(int orderType) {
		initOrderTypeColor();
		switch (orderType) {
		case 0:
			btn_limit.setBackgroundColor(getResources().getColor(R.color.mid_gray));
			break;
		case 1:
			btn_mkt.setBackgroundColor(getResources().getColor(R.color.mid_gray));
			break;
		case 2:
			btn_more.setBackgroundColor(getResources().getColor(R.color.mid_gray));
			break;
		}
	}

	private void initOrderTypeColor() {
		btn_limit.setBackgroundColor(getResources().getColor(R.color.light_gray));
		btn_mkt.setBackgroundColor(getResources().getColor(R.color.light_gray));
		btn_more.setBackgroundColor(getResources().getColor(R.color.light_gray));
		btn_more.setText(getResources().getText(R.string.btn_more));
	}

	/**
	 * Maps one to three types onto the buttons one to one. Four or more keep btn_more as a menu
	 * whose popup holds the types from index 2 on; for example, five types give a popup of indexes
	 * 2, 3 and 4. With an empty list, orderTypeId and btn_limit keep their previous values.
	 */
	private void initOrderType(OrderType orderType) {

		/*
		 * Init all Order Type
		 */
		orderTypeSize = orderType.getOrderTypes().size();
		orderTypes = orderType.getOrderTypes();
		// A counter picked from the search shows none of the last counter's buttons beyond its own.
		mkt_divider.setVisibility(View.GONE);
		btn_mkt.setVisibility(View.GONE);
		more_divider.setVisibility(View.GONE);
		layout_more.setVisibility(View.GONE);
		btn_more_arrow.setVisibility(View.GONE);
		if (orderTypeSize > 0) {
			orderTypeId = Integer.parseInt(orderTypes.get(0).get("OrdTypeID"));
			layout_ot.setVisibility(View.VISIBLE);
		}
		if (orderTypeSize == 1) {
			btn_limit.setText(orderTypes.get(0).get("OrdTypeDesc"));
			btn_limit.setTag(orderTypes.get(0).get("OrdTypeID"));
			btn_limit.setVisibility(View.VISIBLE);
		} else if (orderTypeSize == 2) {
			btn_limit.setText(orderTypes.get(0).get("OrdTypeDesc"));
			btn_limit.setTag(orderTypes.get(0).get("OrdTypeID"));
			btn_limit.setVisibility(View.VISIBLE);

			mkt_divider.setVisibility(View.VISIBLE);
			btn_mkt.setText(orderTypes.get(1).get("OrdTypeDesc"));
			btn_mkt.setTag(orderTypes.get(1).get("OrdTypeID"));
			btn_mkt.setVisibility(View.VISIBLE);
		} else if (orderTypeSize == 3) {
			btn_limit.setText(orderTypes.get(0).get("OrdTypeDesc"));
			btn_limit.setTag(orderTypes.get(0).get("OrdTypeID"));
			btn_limit.setVisibility(View.VISIBLE);

			mkt_divider.setVisibility(View.VISIBLE);
			btn_mkt.setText(orderTypes.get(1).get("OrdTypeDesc"));
			btn_mkt.setTag(orderTypes.get(1).get("OrdTypeID"));
			btn_mkt.setVisibility(View.VISIBLE);

			more_divider.setVisibility(View.VISIBLE);
			btn_more.setText(orderTypes.get(2).get("OrdTypeDesc"));
			btn_more.setTag(orderTypes.get(2).get("OrdTypeID"));
			btn_more.setVisibility(View.VISIBLE);
			layout_more.setVisibility(View.VISIBLE);
		} else if (orderTypeSize > 3) {
			btn_limit.setText(orderTypes.get(0).get("OrdTypeDesc"));
			btn_limit.setTag(orderTypes.get(0).get("OrdTypeID"));
			btn_limit.setVisibility(View.VISIBLE);

			mkt_divider.setVisibility(View.VISIBLE);
			btn_mkt.setText(orderTypes.get(1).get("OrdTypeDesc"));
			btn_mkt.setTag(orderTypes.get(1).get("OrdTypeID"));
			btn_mkt.setVisibility(View.VISIBLE);

			more_divider.setVisibility(View.VISIBLE);
			btn_more.setText(this.getResources().getString(R.string.btn_more));
			layout_more.setVisibility(View.VISIBLE);
			btn_more_arrow.setVisibility(View.VISIBLE);

			moreOrderTypes = new ArrayList<String>();
			moreOrderTypeIDs = new ArrayList<Integer>();

			// moreOrderTypeIDs stays aligned with the popup entries, so popup position p refers to
			// orderTypes index p + 2.
			for (int i = 2; i < orderTypeSize; i++) {
				moreOrderTypes.add(orderTypes.get(i).get("OrdTypeDesc"));
				moreOrderTypeIDs.add(Integer.parseInt(orderTypes.get(i).get(
						"OrdTypeID")));
			}

		}

		// The first type is marked as selected. Its widget is added only when trade data arrives
		// in message 7.
		setOrderTypeColor(0);
	}

	/**
	 * On side 0 the header lists pages for this counter; choosing one starts that page, with the
	 * counter's details where needed, and closes this screen. On side 1 the choice is a watchlist
	 * name.
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(String item, int position) {
			
			if (headerLayout.getSide() == 0) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					// this page is already shown
					return;
				case 1:
					intent.setClass(TradeActivity.this,
							CounterDetailsActivity.class);

					intent.putExtra("CompanyName", companyName);
					intent.putExtra("ExchangeCode", exchangeCode);
					intent.putExtra("CompanyCode", companyCode);
					intent.putExtra("ContractType",
							contractType.equals("1") ? "CFD" : "DMA");
					break;
				case 2:
					intent.setClass(TradeActivity.this,
							NewsResearchActivity.class);
					break;
				case 3:
					intent.setClass(TradeActivity.this,
							FundamentalInfoActivity.class);
					intent.putExtra("CompanyName", companyName);
					intent.putExtra("ExchangeCode", exchangeCode);
					intent.putExtra("CompanyCode", companyCode);
					intent.putExtra("ContractType",
							contractType.equals("1") ? "CFD" : "DMA");
					break;
				case 4:
					intent.setClass(TradeActivity.this, LadderActivity.class);
					break;
				case 5:
					intent.setClass(TradeActivity.this,
							AnnouncementsActivity.class);
					break;
				}
				startActivity(intent);
				finish();

			} else if (headerLayout.getSide() == 1) { // add to watchlist

				// The matched name's index picks the ID from watchlistIds. With duplicate names
				// the first match is used.
				for (int i = 0; i < WatchlistActivity.watchlistNames.size(); i++) {
					if (item.equals(WatchlistActivity.watchlistNames.get(i))) {
						addWatchlistDetail(WatchlistActivity.watchlistIds
								.get(i) + "");
						return;
					}
				}

			}
		}
	};

	/**
	 * Inserts the current counter into the given watchlist on a worker thread. Success posts
	 * message 4 and failure posts message 0.
	 */
	public void addWatchlistDetail(final String watchlistId) {
		progressDialog.show();
		new Thread() {

			@Override
			public void run() {
				super.run();
				Looper.prepare();
				boolean success = ApiRequest.insertWatchlistDetail(
						UserInfo.firmId, UserInfo.acctId, watchlistId,
						companyCode, contractType);
				Message msg = mHandler.obtainMessage();
				if (!success) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 4;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * The popup position indexes moreOrderTypeIDs. btn_more's label is set after
	 * setOrderTypeColor, which would otherwise reset it, and the toast shows the position and item
	 * text joined.
	 */
	private OnItemSelectedListener onOrderTypeSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(String item, int position) {
			Toast.makeText(TradeActivity.this, position + item,
					Toast.LENGTH_SHORT).show();
			setOrderTypeColor(2);
			btn_more.setText(item);
			addOrderTypeLayout(moreOrderTypeIDs.get(position));
			orderTypeId = moreOrderTypeIDs.get(position);
		}
	};

	/**
	 * Detaches the shown widget, adds the one for typeId and records it in currType. Only the
	 * limit and market widgets get trade data, a refill and a default price from the quote for the
	 * side. The other five are only shown, and an unknown ID leaves the area empty with currType
	 * unchanged.
	 */
	private void addOrderTypeLayout(int typeId) {
		layoutOrderType.removeAllViews();
		switch (typeId) {
		case LIMIT:
			currType = LIMIT;
			layoutOrderType.addView(otLimitOrder);
			otLimitOrder.setTradeData(trade);
			otLimitOrder.fillData();
			if (direction == BUY) {
				setDefaultPrice(ask_value.getText().toString());
			} else {
				setDefaultPrice(bid_value.getText().toString());
			}
			
			// Tapping the limit widget refills its price from the latest quote through
			// onClickListenerUpdate.
			otLimitOrder.setOnClickListener(onClickListenerUpdate);
			break;
		case MKT:
			currType = MKT;
			layoutOrderType.addView(otMarketOrder);
			otMarketOrder.setTradeData(trade);
			otMarketOrder.fillData();
			if (direction == BUY) {
				setDefaultPrice(ask_value.getText().toString());
			} else {
				setDefaultPrice(bid_value.getText().toString());
			}
			break;
		case STOP_LIMIT:
			currType = STOP_LIMIT;
			layoutOrderType.addView(otStopLimitOrder);
			break;
		case TRAILING_STOP:
			currType = TRAILING_STOP;
			layoutOrderType.addView(otTrailingStopOrder);
			break;
		case IF_DONE:
			currType = IF_DONE;
			layoutOrderType.addView(otIfDoneOrder);
			break;
		case OCO:
			currType = OCO;
			layoutOrderType.addView(otOcoOrder);
			break;
		case CONTIGENCY:
			currType = CONTIGENCY;
			layoutOrderType.addView(otContigencyOrder);
			break;
		}
		
	}
	
	/**
	 * Writes the price only into the widget that currType names, and only for limit or market. For
	 * any other type, and before any widget is shown, it does nothing.
	 */
	private void setDefaultPrice(String price){
		switch (currType) {
		case LIMIT:
			otLimitOrder.setPriceValue(price);
			break;
		case MKT:
			otMarketOrder.setPriceValue(price);
			break;
		}
	}

	private void initOrderType() {
		otLimitOrder = new OtLimitOrder(this);
		otMarketOrder = new OtMarketOrder(this);
		otStopLimitOrder = new OtStopLimitOrder(this);
		otTrailingStopOrder = new OtTrailingStopOrder(this);
		otIfDoneOrder = new OtIfDoneOrder(this);
		otOcoOrder = new OtOcoOrder(this);
		otContigencyOrder = new OtContigencyOrder(this);
	}
	
	/**
	 * Refills the current widget's price from the latest ask for buyers or the latest bid for
	 * sellers.
	 */
	private View.OnClickListener onClickListenerUpdate = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(direction==BUY){
				setDefaultPrice(ask_value.getText().toString()); 
			}else{
				setDefaultPrice(bid_value.getText().toString()); 
			}
			
		}
	};

	/**
	 * Fetches stream service and column data. Success posts message 6, whose object mHandler does
	 * not read; that message leads on to getOrderType.
	 */
	private void getWDSServiceWithColName() {
		progressDialog.show();
		new Thread() {
			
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

}
