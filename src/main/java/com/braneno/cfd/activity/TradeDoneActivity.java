/*
 * Shows the trades done on the user's account between two dates, which are picked on two buttons.
 * getTradesDone turns the button text into a yyyyMMdd range, fetches the summary on a worker
 * thread and hands it to mHandler, which fills the adapter. tdsList holds the whole fetched list.
 * curTdsList is what the adapter shows and what row clicks index into; the search box narrows it
 * by company name after typing pauses for 800 ms. A tapped row opens TradeDoneDetailActivity with
 * the last accepted range and that row's order numbers, and the header menu switches to other
 * account pages.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.TradeDoneAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.TradeDoneSummary;
import com.braneno.cfd.bean.TradeDoneSummary.TradeDoneItem;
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
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TradeDoneActivity extends BaseActivity {

	/**
	 * Values for dateButton that record which button the open date picker will write into.
	 */
	private static final int FROM_DATE = 0;
	private static final int TO_DATE = 1;

	private Header2Layout header2Layout;
	private InputMethodManager imm;
	private ListView listView;
	private Button btn_from_date;
	private Button btn_to_date;

	/**
	 * Reused to give the date picker its starting date, so it keeps the last parsed button date
	 * when parsing fails.
	 */
	private Calendar cal;
	/**
	 * Display format of both buttons; getTradesDone and onDateSet parse button text back with it.
	 */
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Range of the last accepted request in yyyyMMdd form, passed on to the detail page; these
	 * stay null until a range passes the check in getTradesDone.
	 */
	private String tradeDateFrom;
	private String tradeDateTo;
	/**
	 * Created in getTradesDone, which onCreate calls before any date can be picked, so onDateSet
	 * finds it set.
	 */
	private SimpleDateFormat sdf;

	private ProgressDialog pDialog;

	private TradeDoneAdapter adapter;
	/**
	 * tdsList is the full server list; curTdsList is either that same list or a filtered copy,
	 * matching the rows on screen.
	 */
	private List<TradeDoneItem> tdsList;
	private List<TradeDoneItem> curTdsList;
	private int dateButton;

	/**
	 * Replaced rather than reused after cancel, because a cancelled Timer throws on any further
	 * schedule call.
	 */
	private Timer timer = new Timer();

	/**
	 * Positions refer to the menu list built in onCreate, which drops entry 3 of the resource
	 * array, so they do not match the array indices from 3 on.
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String itemName, int position) {
			Intent intent = new Intent();
			switch (position) {
			case 0:
				intent.setClass(TradeDoneActivity.this,
						AccountSummaryActivity.class);
				startActivity(intent);
				finish();
				break;

			case 1:
				intent.setClass(TradeDoneActivity.this,
						ClosedPositionsActivity.class);
				startActivity(intent);
				finish();
				break;

			case 2:
				intent.setClass(TradeDoneActivity.this,
						OpenPositionsActivity.class);
				// CLEAR_TOP makes an existing OpenPositionsActivity in the task come forward and
				// drops the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			case 3:
				intent.setClass(TradeDoneActivity.this,
						TransactionHistoryActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Indexes curTdsList rather than tdsList so the position matches the filtered rows the
			// adapter is showing.
			String orderNo = curTdsList.get(position).getOrdNo();
			String subOrderNo = curTdsList.get(position).getSubOrdNo();
			String companyName = curTdsList.get(position).getComName();
			String contractType = curTdsList.get(position).getCType();
			toDetailPage(orderNo, subOrderNo, companyName, contractType);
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
			// 手动输入恢复数据
			if (tdsList != null && tdsList.size() > 0) {
				// 重新计时，停止输入800毫秒后再过滤
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on the timer's own thread; the adapter and views must be
						// touched on the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String subString = header2Layout.getEditText()
										.getText().toString().trim();
								// Match is a case-insensitive substring of the company name, so
								// "ab" keeps a row named "Xab Co" but drops "Xyz Co".
								if (!"".equals(subString)) {
									List<TradeDoneItem> list = new ArrayList<TradeDoneItem>();
									for (int i = 0; i < tdsList.size(); i++) {
										if (tdsList.get(i).getComName()
												.toLowerCase()
												.contains(subString.toLowerCase())) {
											list.add(tdsList.get(i));
										}
									}
									Log.i("LIST", "" + list);
									// Only curTdsList is replaced, so tdsList stays whole and
									// clearing the search restores every row.
									curTdsList = list;
									adapter.setTradeDoneList(list);
									adapter.notifyDataSetChanged();
								} else {
									// 清空搜索并且原先为为不为空的情况
									curTdsList = tdsList;
									adapter.setTradeDoneList(tdsList);
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}, 800);
			}
		}
	};

	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false after hiding the keyboard leaves the editor's default action
			// handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A null fetch result arrives as what 0: the list on screen is left as it was, but the
			// progress dialog is still dismissed.
			if (msg.what == 1) {
				tdsList = ((TradeDoneSummary) (msg.obj)).getList();
				// A new list replaces any filtered view, so search text already in the box is not
				// reapplied until it is edited again.
				curTdsList = tdsList;
				adapter.setTradeDoneList(tdsList);
				adapter.notifyDataSetChanged();
			}
			pDialog.dismiss();
			if(Check.responseCode == 401) {
				Check.showPrompt();
			}
		};
	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (header2Layout.getEditText().getVisibility() == View.VISIBLE) {
				header2Layout.restore();
			}
			// Records the button before opening the picker, because getCalendar and onDateSet both
			// switch on dateButton.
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
			switch (dateButton) {
			case FROM_DATE:
				btn_from_date.setText(simpleDateFormat.format(date));
				break;

			case TO_DATE:
				btn_to_date.setText(simpleDateFormat.format(date));
				break;
			}
			try {
				// Only refetches when either button now differs from the last accepted range, or
				// no range was ever accepted; picking the same date again makes no request. If the
				// new range is rejected, the buttons keep the new text while the list and fields
				// keep the old range.
				if (tradeDateFrom == null
						|| !sdf.format(
								simpleDateFormat.parse(btn_from_date.getText()
										.toString())).equals(tradeDateFrom)
						|| tradeDateTo == null
						|| !sdf.format(
								simpleDateFormat.parse(btn_to_date.getText()
										.toString())).equals(tradeDateTo)) {
					getTradesDone();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trade_done);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		header2Layout = (Header2Layout) findViewById(R.id.header2);
		header2Layout.setTitle(UserInfo.acctId);
		header2Layout.setItem(R.string.btn_trades_done);
		header2Layout.setSearchHint(R.string.trades_done_hint);
		header2Layout.addTextChangedListener(textWatcher);
		header2Layout.setOnEditorActionListener(onEditorActionListener);

		// Index 3 of the page array is left out of the header menu, and the switch in
		// onItemSelectedListener uses the shortened positions.
		String[] names = getResources().getStringArray(
				R.array.arr_account_pages);
		List<String> nameList = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			if (i != 3) {
				nameList.add(names[i]);
			}
		}
		header2Layout.setItems(nameList);
		header2Layout.setOnItemSelectedListener(onItemSelectedListener);

		listView = (ListView) findViewById(R.id.trade_done_list);
		adapter = new TradeDoneAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		btn_from_date = (Button) findViewById(R.id.btn_from_date);
		btn_from_date.setOnClickListener(onClickListener);
		btn_to_date = (Button) findViewById(R.id.btn_to_date);
		btn_to_date.setOnClickListener(onClickListener);

		// Both buttons start on the current date, so the first request covers a single day.
		cal = Calendar.getInstance(Locale.ENGLISH);
		simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
		btn_from_date.setText(simpleDateFormat.format(cal.getTime()));
		btn_to_date.setText(simpleDateFormat.format(cal.getTime()));

		// Created before getTradesDone, which shows it.
		pDialog = Utils.getProgressDialog(this);
		getTradesDone();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard for the search box when the page goes to the background.
		imm.hideSoftInputFromWindow(header2Layout.getEditText()
				.getWindowToken(), 0);
	}

	private void toDetailPage(String orderNo, String subOrderNo,
			String companyName, String contractType) {
		Intent intent = new Intent();
		intent.setClass(TradeDoneActivity.this, TradeDoneDetailActivity.class);
		// The detail request needs the same yyyyMMdd range as the list the row came from.
		intent.putExtra("TradeDateFrom", tradeDateFrom);
		intent.putExtra("TradeDateTo", tradeDateTo);
		intent.putExtra("OrderNo", orderNo);
		intent.putExtra("SubOrderNo", subOrderNo);
		intent.putExtra("CompanyName", companyName);
		intent.putExtra("ContractType", contractType);
		startActivity(intent);
	}

	private void showDatePickerDialog() {
		DatePickerDialog dPickerDialog = new DatePickerDialog(
				TradeDoneActivity.this);
		dPickerDialog.setInfo(info);
		dPickerDialog.show();

		// Opens the picker on the date already on the chosen button; on a parse failure cal keeps
		// its previous value.
		try {
			getCalendar();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dPickerDialog.setDatePicker(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	private void getCalendar() throws ParseException {
		switch (dateButton) {
		case FROM_DATE:
			cal.setTime(simpleDateFormat.parse(btn_from_date.getText()
					.toString()));
			break;

		case TO_DATE:
			cal.setTime(simpleDateFormat.parse(btn_to_date.getText().toString()));
			break;
		}
	}

	private void getTradesDone() {
		// Fixed-width yyyyMMdd strings compare in date order as numbers. A rejected range is not
		// kept, so the fields keep the range of the list shown.
		sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		try {
			String from = sdf.format(simpleDateFormat.parse(btn_from_date
					.getText().toString()));
			String to = sdf.format(simpleDateFormat.parse(btn_to_date
					.getText().toString()));
			if (Long.parseLong(from) > Long.parseLong(to)) {
				ManagerDialog.okDialog(this, R.string.dg_check_date_title,
						R.string.dg_check_date_msg);
				return;
			}
			tradeDateFrom = from;
			tradeDateTo = to;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		pDialog.show();

		// The API call runs off the main thread, and its result reaches the main thread only
		// through mHandler.
		new Thread() {
			public void run() {
				super.run();

				// Attaches a Looper to this worker thread.
				Looper.prepare();

				Message msg = new Message();
				TradeDoneSummary tds = ApiRequest.getTradeDoneSummary(
						UserInfo.firmId, UserInfo.acctId, tradeDateFrom,
						tradeDateTo);
				// A null summary still sends a message, so the progress dialog is dismissed on
				// failure too.
				if (tds == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = tds;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back is routed to Common.toMainMenu and consumed by returning true, so the default back
		// handling does not run.
		case KeyEvent.KEYCODE_BACK:
			Common.toMainMenu(this);
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
}
