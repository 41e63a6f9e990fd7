/*
 * Shows the account's closed positions for a chosen trade-date range, grouped by currency, with a
 * net PnL per currency and a total converted with exchange rates. getClosedSummary fetches the
 * summary on a worker thread and posts to mHandler. Code 1 first makes sure ExchangeRate.exRates
 * is loaded, code 2 restructures and shows the list, code 3 delivers one group's entries, and code
 * 0 reports a failed fetch. A debounced search box swaps in a second adapter over a filtered copy,
 * and each listener picks its data set by which adapter the list currently holds. Tapping an
 * entry, or expanding a group with a single entry, opens ClosedPositionsDetailActivity with the
 * accepted range.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.ClosedPositionsAdapter;
import com.braneno.cfd.adapter.ClosedPositionsSearchAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.ClosedPositionSummary;
import com.braneno.cfd.bean.ClosedPositionSummaryList;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.DatePickerDialog;
import com.braneno.cfd.common.DatePickerDialog.Info;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every listener and mHandler use views, lists, sdf and pDialog set up in onCreate, so onCreate
 * must have run before any of them fires.
 */
public class ClosedPositionsActivity extends BaseActivity {

	// 從哪個 Date
	private static final int FROM_DATE = 0;
	// 到哪個 Date
	private static final int TO_DATE = 1;

	/**
	 * Hides the soft keyboard when the search key is pressed and when the activity pauses.
	 */
	private InputMethodManager imm;
	// 此欄的各子項
	private Header2Layout header2Layout;
	// 主 List
	private ExpandableListView exListView;
	/**
	 * Shows cps, the full list with a null separator row after each currency block, plus
	 * per-currency sums and the converted total.
	 */
	private ClosedPositionsAdapter adapter;
	/**
	 * Is given only groups and their entries, with no sums, currency counts or total.
	 */
	private ClosedPositionsSearchAdapter searchAdapter;
	// 日期選擇要顯示的控制項
	private Button btn_from_date, btn_to_date;
	/**
	 * Shared by both date buttons; getCalendar resets it from the chosen button's text before each
	 * picker opens.
	 */
	private Calendar cal;
	// 進度栏
	private ProgressDialog pDialog;
	// 日期格式
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Last accepted range in yyyyMMdd form, set only after the range check passes and sent with
	 * every summary, entry and detail request.
	 */
	private String tradeDateFrom, tradeDateTo;
	// 選擇的日期
	private int dateButton;

	// =========== App 端資料 ===========
	// 已平倉合約的分組對象
	private ClosedPositionSummary closedPositionSummary;
	// app 要顯示的 list
	private List<ClosedPositionSummary.CPSI> cps;
	/**
	 * Entries of multi-entry groups in cps, keyed by group position; positions count the null
	 * separator rows too.
	 */
	private Map<Integer, List<ClosedPositionSummaryList.CPSLI>> cpsls;
	/**
	 * One single-key map per currency, from currency code to its number of groups, in the same
	 * order as sums.
	 */
	private List<HashMap<String, Integer>> currCodes;
	/**
	 * Net PnL per currency, in the same order as the currency blocks in cps.
	 */
	private List<Float> sums;
	// 合約類型
	private String cType;
	// 轉為基本貨幣的合計累計
	private double baseTotal = 0f;
	// 只有一筆明細的 Group 展開時，取得數據後直接進入明細頁
	private boolean enableEnter;
	/**
	 * The group the reply at code 3 was asked for. A multi-entry group's reply is stored under
	 * this position.
	 */
	private int groupPosition;

	// 搜尋
	private SimpleDateFormat sdf;
	/**
	 * Replaced on every keystroke so that only the last scheduled search runs.
	 */
	private Timer timer = new Timer();
	/**
	 * Groups whose company name contains the search word, rebuilt on each search.
	 */
	private List<ClosedPositionSummary.CPSI> searchCps;
	/**
	 * Cached entries for multi-entry groups of searchCps, keyed by position in searchCps.
	 */
	private Map<Integer, List<ClosedPositionSummaryList.CPSLI>> searchCpsls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_closed_positions);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		header2Layout = (Header2Layout) findViewById(R.id.header2);
		header2Layout.setTitle(UserInfo.acctId);
		header2Layout.setItem(R.string.btn_closed_positions);
		header2Layout
				.setSearchHint(R.string.closed_position_hint);
		header2Layout.addTextChangedListener(textWatcher);
		header2Layout.setOnEditorActionListener(onEditorActionListener); // 按搜索鍵收起鍵盤
		String[] names = this.getResources().getStringArray(
				R.array.arr_account_pages);
		List<String> nameList = new ArrayList<String>();
		// Index 1 is dropped, so the positions handled in onItemSelected refer to this shortened
		// list, not to the array.
		for (int i = 0; i < names.length; i++) {
			if (i != 1) { // 不包括自已
				nameList.add(names[i]);
			}
		}
		header2Layout.setItems(nameList);
		header2Layout.setOnItemSelectedListener(onItemSelectedListener);

		// 主Listview
		exListView = (ExpandableListView) findViewById(R.id.closed_positions_list);
		adapter = new ClosedPositionsAdapter(this);
		searchAdapter = new ClosedPositionsSearchAdapter(this);
		// The full-list adapter is shown first and stays empty until mHandler handles code 2.
		exListView.setAdapter(adapter);
		exListView.setGroupIndicator(null);
		exListView.setOnGroupExpandListener(onGroupExpandListener);
		exListView.setOnChildClickListener(onChildClickListener);

		btn_from_date = (Button) findViewById(R.id.btn_from_date);
		btn_from_date.setOnClickListener(onClickListener);
		btn_to_date = (Button) findViewById(R.id.btn_to_date);
		btn_to_date.setOnClickListener(onClickListener);

		// 初始化日期为今日的日期
		cal = Calendar.getInstance(Locale.ENGLISH);
		// Both buttons hold dates in this format, and getCalendar, getClosedSummary and onDateSet
		// parse them back, so the format must match in all of them.
		simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
		btn_from_date.setText(simpleDateFormat.format(cal.getTime()));
		btn_to_date.setText(simpleDateFormat.format(cal.getTime()));

		pDialog = Utils.getProgressDialog(this);

		cps = new ArrayList<ClosedPositionSummary.CPSI>();
		cpsls = new HashMap<Integer, List<ClosedPositionSummaryList.CPSLI>>();
		searchCps = new ArrayList<ClosedPositionSummary.CPSI>();
		searchCpsls = new HashMap<Integer, List<ClosedPositionSummaryList.CPSLI>>();

		currCodes = new ArrayList<HashMap<String, Integer>>();
		sums = new ArrayList<Float>();

		// The first fetch runs with both ends of the range set to today.
		getClosedSummary();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this page as 3 in the shared ConfigInfo.
		ConfigInfo.cur_page = 3;
	}

	@Override
	protected void onPause() {
		super.onPause();
		imm.hideSoftInputFromWindow(header2Layout.getEditText().getWindowToken(), 0);
		// Closes a progress dialog still open from a running fetch.
		pDialog.dismiss();
	}

	/**
	 * 进入详情页面
	 * 
	 * @param bcNo
	 *            买合同号
	 * @param scNo
	 *            卖合同号
	 * @param compName
	 *            商品名称
	 * @param contractType
	 *            合同类型
	 */
	private void toDetailPage(String bcNo, String scNo, String compName,
			String contractType) {
		// The detail page gets the range in yyyyMMdd form, so it asks for the same range the
		// summary and entries came from.
		Intent intent = new Intent();
		intent.setClass(this, ClosedPositionsDetailActivity.class);
		intent.putExtra("TradeDateFrom", tradeDateFrom);
		intent.putExtra("TradeDateTo", tradeDateTo);
		intent.putExtra("BuyContractNo", bcNo);
		intent.putExtra("SellContractNo", scNo);
		intent.putExtra("CompanyName", compName);
		intent.putExtra("ContractType", contractType);
		startActivity(intent);
	}

	/**
	 * 显示日期对话框
	 */
	private void showDatePickerDialog() {
		DatePickerDialog dPickerDialog = new DatePickerDialog(this);
		dPickerDialog.setInfo(info);
		dPickerDialog.show();

		// The picker opens on the date already on the chosen button; if that text can't be parsed,
		// cal keeps its previous date.
		try {
			getCalendar();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dPickerDialog.setDatePicker(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 根据选择的时期取出对应的Calendar
	 */
	private void getCalendar() throws ParseException {
		// dateButton must be set first, as onClickListener does; any other value leaves cal
		// unchanged.
		switch (dateButton) {
		case FROM_DATE:
			cal.setTime(simpleDateFormat.parse(btn_from_date.getText()
					.toString()));
			break;
		case TO_DATE:
			cal.setTime(simpleDateFormat.parse(btn_to_date.getText()
					.toString()));
			break;
		}
	}

	/**
	 * 从后台取数据
	 */
	private void getClosedSummary() {
		// sdf is created here, so onDateSet, which also uses it, depends on this having run once
		// from onCreate.
		sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		try {
			// 转换为 yyyyMMdd 格式的日期
			String dateFrom = sdf.format(simpleDateFormat.parse(btn_from_date
					.getText().toString()));
			String dateTo = sdf.format(simpleDateFormat.parse(btn_to_date
					.getText().toString()));
			// 第一個日期不可以大于最後一個日期. A refused range leaves the range shown, which the
			// detail fetches and pages use, in place.
			long from = Long.parseLong(dateFrom);
			long to = Long.parseLong(dateTo);
			// yyyyMMdd digits compare as numbers in calendar order, so a larger number is a later
			// day.
			if (from > to) {
				ManagerDialog.okDialog(this,
						R.string.dg_check_date_title,
						R.string.dg_check_date_msg);
				return;
			}
			tradeDateFrom = dateFrom;
			tradeDateTo = dateTo;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		// The dialog stays up until mHandler handles code 0, 2 or a multi-entry code 3; code 1
		// leaves it showing while rates load.
		pDialog.show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				Message msg = new Message();
				ClosedPositionSummary cps = ApiRequest
						.getClosedPositionSummary(UserInfo.firmId,
								UserInfo.acctId, tradeDateFrom, tradeDateTo);
				// A null reply posts code 0, which only closes the dialog and checks the response
				// code.
				if (cps == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = cps;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 根据商品代码获取詳情数据
	 * 
	 * The reply names the group it was asked for, as another group may be expanded before it
	 * comes.
	 * 
	 * @param group
	 * @param groupPosition
	 */
	private void getClosedPositionSummaryList(final ClosedPositionSummary.CPSI group, final int groupPosition) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				ClosedPositionSummaryList cpsl = ApiRequest
						.getClosedPositionSummaryList(UserInfo.firmId,
								UserInfo.acctId, tradeDateFrom, tradeDateTo,
								group.getComCd());
				if (cpsl == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 3;
					msg.arg1 = groupPosition;
					// arg2 carries the group's entry count, so mHandler knows whether to open the
					// detail page at once.
					msg.arg2 = group.getCount();
					// The request is keyed only by the company code, so the contract type goes
					// along for mHandler to filter the entries.
					msg.getData().putString("CType", group.getCType());
					msg.obj = cpsl;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * list 重組：按幣別分組，每組之後加入一個 null 作為分隔
	 * 
	 * @param cps
	 */
	private void optimizeStructureCPS(List<ClosedPositionSummary.CPSI> cps) {
		// 清除上一次查詢的結果
		this.cps.clear();
		cpsls.clear();
		sums.clear();
		currCodes.clear();
		baseTotal = 0;

		/* 統計不同幣別及其個數 */
		HashMap<String, Integer> currCode = new HashMap<String, Integer>();
		// Counts groups per currency code; for codes USD, HKD, USD this gives USD 2 and HKD 1.
		for (int i = 0; i < cps.size(); i++) {
			if (currCode.containsKey(cps.get(i).getCurCode()) == false) {
				currCode.put(cps.get(i).getCurCode(), 1);
			} else {
				int cur = currCode.get(cps.get(i).getCurCode());
				currCode.put(cps.get(i).getCurCode(), ++cur);
			}
		}

		/* 依據不同幣別取出PnL(盈亏)之淨額(Sum) */
		for (String key : currCode.keySet()) {
			float sum = 0f;
			for (int i = 0; i < cps.size(); i++) {
				if (cps.get(i).getCurCode().equals(key)) {
					this.cps.add(cps.get(i));
					sum += Float.parseFloat(cps.get(i).getPNL());
				}
			}
			this.cps.add(null);
			sums.add(sum);
			// Each currency's net PnL is converted with its rate (units per AUD) and added up. For
			// example, a sum of 150 at rate 1.5 adds 100 to baseTotal. ExchangeRate.exRates must hold
			// every currency code that appears, so this only runs after the rates step in mHandler.
			baseTotal += sum / ExchangeRate.exRates.get(key);
		}

		/* 各幣別包含個數之統計 */
		for (String key : currCode.keySet()) {
			HashMap<String, Integer> cc = new HashMap<String, Integer>();
			cc.put(key, currCode.get(key));
			currCodes.add(cc);
		}

		Log.i("DEBUG", currCodes.toString());
	}

	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(String item, int position) {
			Intent intent = new Intent();
			// Each case opens its page over a cleared stack and finishes this one; any other
			// position does nothing.
			switch (position) {
			case 0:
				// 狀態 Summary
				intent.setClass(ClosedPositionsActivity.this,
						AccountSummaryActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 1:
				// 持有合約
				intent.setClass(ClosedPositionsActivity.this,
						OpenPositionsActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 2:
				// 成交記錄
				intent.setClass(ClosedPositionsActivity.this,
						TradeDoneActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 3:
				// 歷史記錄
				intent.setClass(ClosedPositionsActivity.this,
						TransactionHistoryActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	// 搜索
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
			// Searching does nothing until a summary with at least one group has arrived.
			if (closedPositionSummary != null
					&& closedPositionSummary.getListCPS().size() > 0) {
				// Cancelling drops a search still waiting, and a cancelled Timer can't schedule
				// again, so a new one is made.
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the timer's own thread, so the view work is posted
						// to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String subString = header2Layout
										.getEditText().getText().toString().trim();
								// An empty or blank word puts the full list back, with its cached
								// entries.
								if (!"".equals(subString)) {
									searchCps.clear();
									// Children cached by position belong to the previous results.
									searchCpsls.clear();
									for (int i = 0; i < closedPositionSummary
											.getListCPS().size(); i++) {
										// Matching is a case-insensitive substring test on the
										// company name over the original groups, so the result has
										// no currency blocks or separator rows.
										if (closedPositionSummary.getListCPS()
												.get(i).getComName()
												.toLowerCase()
												.contains(subString.toLowerCase())) {
											searchCps.add(closedPositionSummary
													.getListCPS().get(i));
										}
									}
									searchAdapter.setCPS(searchCps);
									exListView.setAdapter(searchAdapter);
								} else {
									adapter.setCPS(cps);
									exListView.setAdapter(adapter);
								}
							}
						});
					}
				}, 800); // 停止輸入 800 毫秒後才搜索
			}
		}
	};

	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Returns false so the editor still runs its default handling for the action.
			return false;
		}
	};

	/**
	 * 主枱 Group 展開
	 */
	private OnGroupExpandListener onGroupExpandListener = new OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			// The adapter shown picks the data set: the full list (cps/cpsls), also while the
			// search box is open on no word, or the search results (searchCps/searchCpsls). The
			// same test picks it in onChildClick and mHandler.
			if (exListView.getExpandableListAdapter() == adapter) {
				// Null rows are the currency separators and fetch nothing.
				if (cps.get(groupPosition) != null) {
					// Single-entry groups fetch on every expand, since their reply opens the
					// detail page instead of being cached.
					if (cps.get(groupPosition).getCount() == 1) {
						getClosedPositionSummaryList(cps.get(groupPosition),
								groupPosition);
					} else {
						// Multi-entry groups fetch only while their position has no cached list.
						if (cpsls.containsKey(groupPosition) == false) {
							getClosedPositionSummaryList(cps.get(groupPosition),
									groupPosition);
						}
					}
				}
			} else {
				if (searchCps.get(groupPosition) != null) {
					if (searchCps.get(groupPosition).getCount() == 1) {
						getClosedPositionSummaryList(searchCps.get(groupPosition),
								groupPosition);
					} else {
						if (searchCpsls.containsKey(groupPosition) == false) {
							getClosedPositionSummaryList(searchCps.get(groupPosition),
									groupPosition);
						}
					}
				}
			}
		}
	};

	private OnChildClickListener onChildClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Toast.makeText(ClosedPositionsActivity.this,
					childPosition + "", Toast.LENGTH_LONG).show();
			String bcNo, scNo, compName, contractType;
			if (exListView.getExpandableListAdapter() == adapter) {
				// Reads the entry from the same map that was given to the adapter now shown.
				bcNo = cpsls.get(groupPosition).get(childPosition)
						.getBuyContractNo();
				scNo = cpsls.get(groupPosition).get(childPosition)
						.getSellContractNo();
				compName = cpsls.get(groupPosition).get(childPosition)
						.getComName();
				contractType = cpsls.get(groupPosition).get(childPosition)
						.getCType();
			} else {
				bcNo = searchCpsls.get(groupPosition).get(childPosition)
						.getBuyContractNo();
				scNo = searchCpsls.get(groupPosition).get(childPosition)
						.getSellContractNo();
				compName = searchCpsls.get(groupPosition).get(childPosition)
						.getComName();
				contractType = searchCpsls.get(groupPosition).get(childPosition)
						.getCType();
			}
			toDetailPage(bcNo, scNo, compName, contractType); // 点击子项可进入下一页
			return false;
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no rates loaded yet, ExchangeRate.getExchangeRate is handed this handler, and
			// code 2 reads msg.obj as an ExchangeRate; otherwise code 2 is posted at once.
			if (msg.what == 1) {
				closedPositionSummary = (ClosedPositionSummary) msg.obj;
				if (ExchangeRate.exRates == null
						|| ExchangeRate.exRates.size() <= 0) {
					ExchangeRate.getExchangeRate(mHandler);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				if (msg.what == 2) {
					// 匯率
					if (ExchangeRate.exRates == null) {
						ExchangeRate.exRates = ((ExchangeRate) msg.obj)
								.getExRates();
					}
					// A summary without a list leaves the adapter as it was.
					if (closedPositionSummary.getListCPS() != null) {
						optimizeStructureCPS(closedPositionSummary.getListCPS());
						adapter.setCurrCodes(currCodes);
						adapter.setSums(sums);
						adapter.setCPS(cps);
						adapter.setBaseTotal(baseTotal);
						adapter.notifyDataSetChanged();
						// Switches the list back to the full adapter, even while a search word is
						// typed.
						exListView.setAdapter(adapter);
					}
				}
				// 根據商品代碼獲取詳情數據
				if (msg.what == 3) {
					// The reply names its group (arg1), the group's entry count (arg2) and contract
					// type: another group may have been expanded since it was asked for.
					groupPosition = msg.arg1;
					enableEnter = msg.arg2 == 1;
					cType = msg.getData().getString("CType");
					List<ClosedPositionSummaryList.CPSLI> cpsl = new ArrayList<ClosedPositionSummaryList.CPSLI>();
					List<ClosedPositionSummaryList.CPSLI> temp = ((ClosedPositionSummaryList) msg.obj)
							.getListCPS();
					for (int i = 0; i < temp.size(); i++) {
						// Keeps only entries of the contract type of the group this reply belongs
						// to.
						if (cType.equals(temp.get(i).getCType())) {
							cpsl.add(temp.get(i));
						}
					}
					// A single-entry group opens its first matching entry straight away and
					// returns, so pDialog and the 401 check are not reached for it.
					if (enableEnter) {
						enableEnter = false;
						String bcNo = cpsl.get(0).getBuyContractNo();
						String scNo = cpsl.get(0).getSellContractNo();
						String compName = cpsl.get(0).getComName();
						String contractType = cpsl.get(0).getCType();
						toDetailPage(bcNo, scNo, compName, contractType);
						return;
					} else {
						if (exListView.getExpandableListAdapter() == adapter) {
							// A list already cached for the position is kept, so a second reply
							// for it changes nothing.
							if (cpsls.containsKey(groupPosition) == false) {
								cpsls.put(groupPosition, cpsl);
							}
							adapter.setCPSLS(cpsls);
							adapter.notifyDataSetChanged();
						} else {
							if (searchCpsls.containsKey(groupPosition) == false) {
								searchCpsls.put(groupPosition, cpsl);
							}
							searchAdapter.setCPSLS(searchCpsls);
							searchAdapter.notifyDataSetChanged();
						}
					}
				}
				// Reached for code 0, code 2 and a multi-entry code 3.
				pDialog.dismiss();
				// Check.responseCode is read after each of these messages, and a 401 shows Check's
				// prompt.
				if (Check.responseCode == 401) {
					Check.showPrompt();
				}
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// An open search box is restored before a date is picked.
			if (header2Layout.getEditText().getVisibility() == View.VISIBLE) {
				header2Layout.restore();
			}
			if (v == btn_from_date) {
				dateButton = FROM_DATE;
				showDatePickerDialog();
			} else if (v == btn_to_date) {
				dateButton = TO_DATE;
				showDatePickerDialog();
			}
		}
	};

	private Info info = new Info() {

		@Override
		public void onDateSet(Date date) {
			// dateButton, set when the button was clicked, picks which button takes the new date.
			switch (dateButton) {
			case FROM_DATE:
				btn_from_date.setText(simpleDateFormat.format(date));
				break;
			case TO_DATE:
				btn_to_date.setText(simpleDateFormat.format(date));
				break;
			}
			try {
				// Refetches only when either button's date differs from the last accepted range;
				// picking the same dates does nothing.
				if (tradeDateFrom != null
						&& sdf.format(simpleDateFormat.parse(btn_from_date
								.getText().toString())).equals(
								tradeDateFrom)
						&& tradeDateTo != null
						&& sdf.format(simpleDateFormat.parse(btn_to_date
								.getText().toString())).equals(
								tradeDateTo)) {
				} else {
					getClosedSummary();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back goes to the main menu and returns true, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.toMainMenu(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
