/*
 * Shows the account's open positions for today's trade date in an expandable list that is grouped
 * by currency. On create, a worker thread fetches the summary. The handler stores it on message 1
 * and requests exchange rates. On message 2 it regroups the rows into per-currency runs with
 * subtotals and feeds the main adapter. Expanding a group fetches that instrument's positions on
 * another thread (message 3); a group with one position opens the detail screen directly. Typing
 * in the header search box refilters the rows by company name after an 800 ms pause.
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braneno.cfd.adapter.OpenPositionsAdapter;
import com.braneno.cfd.adapter.OpenPositionsSearchAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.OpenPositionSummary;
import com.braneno.cfd.bean.OpenPositionSummaryList;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists open positions grouped by currency, with a search box that swaps in a filtered adapter.
 * The adapter shown decides which data set (ops/opsls or searchOps/searchOpsls) every handler
 * reads.
 */
public class OpenPositionsActivity extends BaseActivity implements GestureDetector.OnGestureListener{

	private Header2Layout header2Layout;
	private ExpandableListView exListView;
	private OpenPositionsAdapter adapter;
	private OpenPositionsSearchAdapter searchAdapter;
	private InputMethodManager imm;
	private ProgressDialog pDialog;
	/**
	 * Raw server summary; it stays null until message 1 arrives, and the text watcher ignores
	 * edits while it is null or empty.
	 */
	private OpenPositionSummary openPositionSummary;
	/**
	 * Written on the summary worker thread and later passed to the detail screen.
	 */
	private String tradeDate;
	/**
	 * Summary rows regrouped by currency, with each currency's run followed by a null entry that
	 * stands for its subtotal row.
	 */
	private List<OpenPositionSummary.OPSI> ops;
	private List<OpenPositionSummary.OPSI> searchOps;
	/**
	 * Child position lists keyed by group position in ops.
	 */
	private Map<Integer,List<OpenPositionSummaryList.OPSLI>> opsls;
	private Map<Integer,List<OpenPositionSummaryList.OPSLI>> searchOpsls;
	/**
	 * One single-entry map per currency, from code to row count, in the same order as sums.
	 */
	private List<HashMap<String, Integer>> currCodes;
	private List<Float> sums;
	private Map<String, Double> exRates;
	/**
	 * Accumulates across calls to optimizeStructureOPS and is never reset.
	 */
	private double baseTotal = 0;
	private int groupPosition;
	private String cType;
	/**
	 * True while the latest reply is for a group with exactly one position.
	 */
	private boolean enableEnter;
	
	/**
	 * Replaced on each edit because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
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
		public void afterTextChanged(final Editable s) {
			// Each edit cancels the pending search and schedules a new one 800 ms out, so only the
			// last edit of a burst runs; typing "abc" quickly schedules three tasks and cancels
			// the first two.
			if(openPositionSummary != null && openPositionSummary.getListOPS().size() > 0){
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the timer's own thread, so views and lists are
						// touched only on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Reads the field when the task runs rather than the captured
								// Editable, so it sees the latest text.
								String subString = header2Layout.getEditText().getText().toString().trim();
								if(!"".equals(subString)){
									searchOps.clear();
									// Children cached by position belong to the previous results.
									searchOpsls.clear();
									// Filters the raw summary list, so searchOps holds no null
									// subtotal rows; the match ignores case, so "ab" finds "Abc
									// Ltd".
									for(int i=0;i<openPositionSummary.getListOPS().size();i++){
										if(openPositionSummary.getListOPS().get(i).getComName().toLowerCase().contains(subString.toLowerCase())){
											searchOps.add(openPositionSummary.getListOPS().get(i));
										}
									}
									searchAdapter.setOPS(searchOps);
									exListView.setAdapter(searchAdapter);
								}else{
									// Empty or whitespace-only text restores the grouped adapter
									// together with its cached children.
									adapter.setOPS(ops);
									exListView.setAdapter(adapter);
								}
							}
						});
					}
				}, 800);
			}
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action hides the keyboard; returning false leaves the default
			// handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};
	
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// The unfiltered grouped list is showing, also while the search field is open on no
			// word. Its ops list holds null subtotal rows, which the null check skips.
			if(exListView.getExpandableListAdapter() == adapter){
				if(ops.get(groupPosition)!= null){
					// Single-position groups are fetched on every expand, because their reply
					// opens the detail page instead of being cached.
					if(ops.get(groupPosition).getCount() == 1){
						getOpenPositionSummaryList(ops.get(groupPosition), groupPosition);
					}else{
						// Child lists are fetched once per group and cached by group position.
						if (!opsls.containsKey(groupPosition)) {
							getOpenPositionSummaryList(ops.get(groupPosition), groupPosition);
						}
					}
				}
			}else{
				if(searchOps.get(groupPosition)!= null){
					if(searchOps.get(groupPosition).getCount() == 1){
						getOpenPositionSummaryList(searchOps.get(groupPosition), groupPosition);
					}else{
						if (!searchOpsls.containsKey(groupPosition)) {
							getOpenPositionSummaryList(searchOps.get(groupPosition), groupPosition);
						}
					}
				}
			}	
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String orderNo,subOrderNo,companyName,contractType;
			// Children are read from the map that matches the adapter now shown, indexed by the
			// same group position used when they were stored.
			if(exListView.getExpandableListAdapter() == adapter){
				orderNo = opsls.get(groupPosition).get(childPosition).getOrdNo();
				subOrderNo = opsls.get(groupPosition).get(childPosition).getSubOrdNo();
				companyName = opsls.get(groupPosition).get(childPosition).getComName();
				contractType = opsls.get(groupPosition).get(childPosition).getCType();
			}else{
				orderNo = searchOpsls.get(groupPosition).get(childPosition).getOrdNo();
				subOrderNo = searchOpsls.get(groupPosition).get(childPosition).getSubOrdNo();
				companyName = searchOpsls.get(groupPosition).get(childPosition).getComName();
				contractType = searchOpsls.get(groupPosition).get(childPosition).getCType();
			}
			toDetailPage(orderNo, subOrderNo, companyName, contractType);
			return false;
		}
	};
	
	/**
	 * Created without a Looper, so it binds to the main thread that builds the activity. What
	 * values: 0 failure, 1 summary, 2 rates, 3 child list.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取 open positions 汇总数据
			if(msg.what == 1){
				openPositionSummary = (OpenPositionSummary) msg.obj;
				// Rates are requested only after the summary, and their reply is expected here as
				// message 2.
				ExchangeRate.getExchangeRate(mHandler);
			}else{
				// 获取汇率数据
				if( msg.what == 2 ){
					exRates = ((ExchangeRate)msg.obj).getExRates();
					// 优化持仓列表数据结构
					optimizeStructureOPS(openPositionSummary.getListOPS());
					adapter.setCurrCodes(currCodes);
					adapter.setSums(sums);
					adapter.setOPS(ops);
					adapter.setBaseTotal(baseTotal);
					adapter.notifyDataSetChanged();
				}
				// 获取合约详情列表
				if(msg.what == 3){
					// The reply names its group (arg1), the group's position count (arg2) and
					// contract type: another group may have been expanded since it was asked for.
					groupPosition = msg.arg1;
					enableEnter = msg.arg2 == 1;
					cType = msg.getData().getString("CType");
					List<OpenPositionSummaryList.OPSLI> opsl = new ArrayList<OpenPositionSummaryList.OPSLI>();
					List<OpenPositionSummaryList.OPSLI> temp = ((OpenPositionSummaryList)msg.obj).getListOPS();
					// Keeps only children whose contract type equals the group's; replies may mix
					// several types for one company code.
					for(int i=0;i<temp.size();i++){
						if(cType.equals(temp.get(i).getCType())){
							opsl.add(temp.get(i));
						}
					}// 去除其他合约类型数据
					// A single-position group jumps straight to its first filtered child and
					// returns early, which skips the dismiss and the 401 check below.
					if(enableEnter){
						enableEnter = false;
						String orderNo = opsl.get(0).getOrdNo();
						String subOrderNo = opsl.get(0).getSubOrdNo();
						String companyName = opsl.get(0).getComName();
						String contractType = opsl.get(0).getCType();
						toDetailPage(orderNo, subOrderNo, companyName, contractType);
						return;
					}
					// The reply is stored in the map of whichever adapter is shown when it
					// arrives, not the one shown when the group was expanded.
					if(exListView.getExpandableListAdapter() == adapter){
						// An existing entry is kept, so a repeated reply for the same position
						// does not replace it.
						if (!opsls.containsKey(groupPosition)) {
							opsls.put(groupPosition, opsl);
						}
						adapter.setOPSLS(opsls);
						adapter.notifyDataSetChanged();
					}else{
						if (!searchOpsls.containsKey(groupPosition)) {
							searchOpsls.put(groupPosition, opsl);
						}
						searchAdapter.setOPSLS(searchOpsls);
						searchAdapter.notifyDataSetChanged();
					}
				}
				// Reached for messages 0, 2 and 3; after message 1 the dialog stays up until the
				// rates arrive.
				pDialog.dismiss();
				if(Check.responseCode == 401){
					Check.showPrompt();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_open_positions);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		header2Layout = (Header2Layout)findViewById(R.id.header2);
		header2Layout.setTitle(R.string.menu_positions);
		header2Layout.setItemVisible(View.GONE);
		header2Layout.setSearchHint(R.string.open_positions_hint);
		header2Layout.addTextChangedListener(textWatcher);
		header2Layout.setOnEditorActionListener(onEditorActionListener);
		exListView = (ExpandableListView)findViewById(R.id.positions_list);
		adapter = new OpenPositionsAdapter(this);
		searchAdapter = new OpenPositionsSearchAdapter(this);
		exListView.setAdapter(adapter);
		exListView.setGroupIndicator(null);
		exListView.setOnGroupExpandListener(onGroupExpandListener);
		exListView.setOnChildClickListener(onChildClickListener);
		exListView.setOnTouchListener(onTouchListener);
		pDialog = Utils.getProgressDialog(this);
		// The lists below are created before any message can be handled, because the handler runs
		// on this thread only after onCreate returns.
		getOpenPositionSummary();
		ops = new ArrayList<OpenPositionSummary.OPSI>();
		searchOps = new ArrayList<OpenPositionSummary.OPSI>();
		opsls = new HashMap<Integer, List<OpenPositionSummaryList.OPSLI>>();
		searchOpsls = new HashMap<Integer, List<OpenPositionSummaryList.OPSLI>>();
		currCodes = new ArrayList<HashMap<String, Integer>>();
		sums = new ArrayList<Float>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = 3;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard from the search field when leaving the screen.
		imm.hideSoftInputFromWindow(header2Layout.getEditText().getWindowToken(), 0);
	}
	
	/**
	 * Sends the trade date set by the summary fetch, together with the chosen child's identifiers.
	 */
	private void toDetailPage(String orderNo,String subOrderNo,String companyName,String contractType){
		Intent intent = new Intent();
		intent.setClass(this, OpenPositionsDetailActivity.class);
		intent.putExtra("TradeDate", tradeDate);
		intent.putExtra("OrderNo", orderNo);
		intent.putExtra("SubOrderNo", subOrderNo);
		intent.putExtra("CompanyName", companyName);
		intent.putExtra("ContractType", contractType);
		startActivity(intent);
	}

	private void getOpenPositionSummary() {
		// Dismissed by the handler on message 0 or 2.
		pDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				tradeDate = sdf.format(new Date());
				Log.i("DEBUG", sdf.format(new Date()));
				OpenPositionSummary ops = ApiRequest.getOpenPositionSummary(
						UserInfo.firmId, UserInfo.acctId, tradeDate);
				// A null result sends message 0, which only dismisses the dialog and checks for a
				// 401.
				if (ops == null) {
					mHandler.sendEmptyMessage(0);
				}else{
					msg.what = 1;
					msg.obj = ops;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Shows no dialog of its own. The reply carries group position, count and contract type so the
	 * handler can route it even after the user moves on.
	 */
	private void getOpenPositionSummaryList(final OpenPositionSummary.OPSI group, final int groupPosition) {
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// A local date shadows the field, so child requests do not change what the detail
				// page receives.
				String tradeDate = sdf.format(new Date());
				Log.i("DEBUG", sdf.format(new Date()));
				OpenPositionSummaryList opsl = ApiRequest
						.getOpenPositionSummaryList(UserInfo.firmId,
								UserInfo.acctId, tradeDate, group.getComCd());
				if (opsl == null) {
					mHandler.sendEmptyMessage(0);
				}else{
					msg.what = 3;
					msg.arg1 = groupPosition;
					msg.arg2 = group.getCount();
					// getData creates an empty Bundle when the message has none.
					msg.getData().putString("CType", group.getCType());
					msg.obj = opsl;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Counts rows per currency, appends each currency's rows plus a null subtotal marker to
	 * this.ops, then records counts. Rows USD, EUR, USD give counts {USD:2, EUR:1} and ops USD,
	 * USD, null, EUR, null in HashMap key order. Both key loops walk the same unchanged map, so
	 * currCodes and sums line up.
	 */
	private void optimizeStructureOPS(List<OpenPositionSummary.OPSI> ops) {
		HashMap<String, Integer> currCode = new HashMap<String, Integer>();
		int i;
		// store currency codes and counts
		for(i=0;i<ops.size();i++){
			if (!currCode.containsKey(ops.get(i).getCurCode())) {
				currCode.put(ops.get(i).getCurCode(), 1);
			}else{
				int cur = currCode.get(ops.get(i).getCurCode());
				currCode.put(ops.get(i).getCurCode(), cur+1);
			}
		}
		// store all data
		for(String key:currCode.keySet()){
			float sum = 0;
			for(i=0;i<ops.size();i++){
				if(ops.get(i).getCurCode().equals(key)){
					this.ops.add(ops.get(i));
					// UPNL arrives as a string and is summed as a float; a non-numeric value
					// throws NumberFormatException.
					sum +=  Float.parseFloat(ops.get(i).getUPNL());
				}
			}
			// store currency sum
			this.ops.add(null);
			sums.add(sum);
			// store balance in base currency
			if(exRates != null && exRates.size() > 0){
				// Converts each currency subtotal into the base total, but only when rates are
				// present. Rates are units of the currency per AUD.
				baseTotal += sum/exRates.get(key);
			}
		}
		// store currency codes and counts
		for(String key:currCode.keySet()){
			HashMap<String, Integer> cc = new HashMap<String, Integer>();
			cc.put(key, currCode.get(key));
			currCodes.add(cc);
		}
		Log.i("DEBUG",currCodes.toString());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	/**
	 * Touch start and end points, shared by the touch listener across the down and up events.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The cast truncates x to a whole pixel.
				x1 = (int) event.getX();
				y1 = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				x2 = (int) event.getX();// 当触屏离开屏幕，或者初始位置，移动一段距离，必须记录移动后的位置
				y2 = event.getY();
				// Needs a start in the left eighth of the width and horizontal travel, minus
				// vertical drift, beyond a sixth of it. With width 960, a start at 50 and end at
				// 300 with 40 vertical gives 250 - 40 = 210 > 160, which passes.
				if (x1 < width / 8 && (x2 - x1 - Math.abs(y2 - y1)) > width / 6) {// 向右滑动,x2-x1为向右滑动的距离.
					onTouchEvent(event);
				}
				break;
			}
			// Returning false lets the list still scroll, expand and click normally.
			return false;
		}
	};

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the main menu and consumes the key instead of simply finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Common.toMainMenu(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
