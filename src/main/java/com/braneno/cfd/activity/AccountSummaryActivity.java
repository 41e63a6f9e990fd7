/*
 * Shows an account summary screen and lets the user jump to the other account pages. onCreate sets
 * up the header dropdown and four buttons, shows a progress dialog and calls getSummary.
 * getSummary fetches a Summary on a worker thread and posts it to mHandler. On the main thread,
 * mHandler fills the views, closes the dialog and checks the shared Check.responseCode. Moving to
 * another page, from either the dropdown or a button, starts the target activity and finishes this
 * one. The back key goes to the main menu instead of closing the screen.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.Summary;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountSummaryActivity extends BaseActivity {
	private Header2Layout header2Layout;
	private Button btn_open_positions;
	private Button btn_closed_positions;
	private Button btn_trades_done;
	private Button btn_transaction_history;
	
	private ProgressDialog pDialog;
	/**
	 * The position is an index into nameList from onCreate, which skips names[0], so position 0
	 * matches names[1]. Positions outside 0 to 3 do nothing. Each case sets
	 * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity after starting the target.
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener(){

		@Override
		public void onItemSelected(String item, int position) {
			Intent intent = new Intent();
			
			switch(position) {
			case 0:
				intent.setClass(AccountSummaryActivity.this, ClosedPositionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
				break;
			case 1:
				intent.setClass(AccountSummaryActivity.this, OpenPositionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
				break;
			case 2:
				intent.setClass(AccountSummaryActivity.this, TradeDoneActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
				break;
			case 3:
				intent.setClass(AccountSummaryActivity.this, TransactionHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, and fillData runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0x01 carries a Summary. When getSummary gets null it sends what 0, so
			// fillData is skipped, but the dialog is still dismissed below.
			if (msg.what == 0x01) {
				Summary summ = (Summary) msg.obj;
				fillData(summ);
			}
			
			pDialog.dismiss();
			// This runs after every reply, with or without data, so a request that left the code
			// at 401 still brings up the prompt.
			if (Check.responseCode == 401) {
				Check.showPrompt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_summary);
		
		header2Layout = (Header2Layout)findViewById(R.id.header2);
		header2Layout.setSearchVisible(View.INVISIBLE);
		// The header title is the account id from the static UserInfo, not a fixed label.
		header2Layout.setTitle(UserInfo.acctId);
		header2Layout.setItem(R.string.menu_account_summary);
		
		String[] names = getResources().getStringArray(R.array.arr_account_pages);
		List<String> nameList = new ArrayList<String>();
		// the first page entry is left out of the selectable items
		for(int i = 0; i < names.length; i++) {
			if (i != 0) {
				nameList.add(names[i]);
			}
		}
		
		header2Layout.setItems(nameList);
		header2Layout.setOnItemSelectedListener(this.onItemSelectedListener);
		
		btn_open_positions = (Button)findViewById(R.id.btn_open_positions);
		btn_closed_positions = (Button)findViewById(R.id.btn_closed_positions);
		btn_trades_done = (Button)findViewById(R.id.btn_trades_done);
		btn_transaction_history = (Button)findViewById(R.id.btn_transaction_history);
		
		btn_open_positions.setOnClickListener(onClickListener);
		btn_closed_positions.setOnClickListener(onClickListener);
		btn_trades_done.setOnClickListener(onClickListener);
		btn_transaction_history.setOnClickListener(onClickListener);
		
		// The dialog has to exist before getSummary, which shows it at once. mHandler later
		// dismisses it.
		pDialog = Utils.getProgressDialog(this);
		
		getSummary();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// ConfigInfo.cur_page is shared static state that each activity sets on resume. This
		// screen writes 5, while the announcement and closed-position screens write -1.
		ConfigInfo.cur_page = 5;
	}


	/**
	 * Requests the summary off the main thread and hands it back through mHandler, the only caller
	 * of fillData.
	 */
	private void getSummary() {
		pDialog.show();
		new Thread(){
			@Override
			public void run() {
				// The request runs here, off the main thread. Its result only reaches the views
				// through mHandler.
				Looper.prepare();
				Message msg = new Message();
				// The firm and account come from UserInfo, and the currency argument is always
				// "AUD".
				Summary summ = ApiRequest.getSummary(UserInfo.firmId, UserInfo.acctId, "AUD");
				// A null result sends an empty message with what 0. The handler then shows nothing
				// new.
				if (summ == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 0x01;
					msg.obj = summ;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Matches the clicked view by identity against the four button fields. Unlike the dropdown,
	 * these intents carry no flags, but this activity still finishes. The field is set when the
	 * instance is built, before onCreate attaches it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v == btn_open_positions) {
				Intent intent = new Intent();
				intent.setClass(AccountSummaryActivity.this, OpenPositionsActivity.class);
				
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
			} else if (v == btn_closed_positions) {
				Intent intent = new Intent();
				intent.setClass(AccountSummaryActivity.this, ClosedPositionsActivity.class);
				
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
			} else if (v == btn_trades_done) {
				Intent intent = new Intent();
				intent.setClass(AccountSummaryActivity.this, TradeDoneActivity.class);
				
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
			} else if (v == btn_transaction_history) {
				Intent intent = new Intent();
				intent.setClass(AccountSummaryActivity.this, TransactionHistoryActivity.class);
				
				AccountSummaryActivity.this.startActivity(intent);
				AccountSummaryActivity.this.finish();
			}
		}
		
	};
	
	/**
	 * Looks up the views each time it is called. The "as of" text uses the device's current time
	 * when the data is shown, not a time taken from the summary. The pattern gives an unpadded
	 * day, a two-digit month, a 24-hour clock and an AM/PM marker, in English.
	 */
	private void fillData(Summary summ) {
		TextView asof = (TextView)AccountSummaryActivity.this.findViewById(R.id.asof);
		TextView base_currency_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.base_currency_value);
		TextView ledger_balance_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.ledger_balance_value);
		TextView equity_balance_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.equity_balance_value);
		TextView initial_margin_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.initial_margin_value);
		TextView available_cash_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.available_cash_value);
		TextView credit_left_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.credit_left_value);
		TextView credit_limit_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.credit_limit_value);
		TextView realized_pl_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.realized_pl_value);
		TextView unrealized_pl_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.unrealized_pl_value);
		TextView maring_utilization_value = (TextView)AccountSummaryActivity.this.findViewById(R.id.maring_utilization_value);
		
		String asofPre = AccountSummaryActivity.this.getResources().getString(R.string.as_of);
		asof.setText(asofPre + " " + new SimpleDateFormat("d MM yyyy HH:mm:ss a", Locale.ENGLISH).format(new Date()));	
		base_currency_value.setText(summ.getBasedCurrency());
		// Every amount passes through Utils.setPriceMicrometer with 2 as its second argument.
		// Margin utilisation also gets a trailing "%".
		ledger_balance_value.setText(Utils.setPriceMicrometer(summ.getLedgerBal(), 2));
		equity_balance_value.setText(Utils.setPriceMicrometer(summ.getEquityBal(), 2));
		initial_margin_value.setText(Utils.setPriceMicrometer(summ.getInitialMgn(), 2));
		available_cash_value.setText(Utils.setPriceMicrometer(summ.getAvailCash(), 2));
		credit_left_value.setText(Utils.setPriceMicrometer(summ.getCreditLeft(), 2));
		credit_limit_value.setText(Utils.setPriceMicrometer(summ.getCreditLimit(), 2));
		realized_pl_value.setText(Utils.setPriceMicrometer(summ.getRPnL(), 2));
		unrealized_pl_value.setText(Utils.setPriceMicrometer(summ.getUPnL(), 2));
		maring_utilization_value.setText(Utils.setPriceMicrometer(summ.getMarginUtil(), 2) + "%");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
               // Returning true consumes the back key, so super never sees it. This screen does
               // not finish here; Common.toMainMenu handles the move.
               if (keyCode == KeyEvent.KEYCODE_BACK) {
               		Common.toMainMenu(this);
               		return true;
               	} else {
               		return super.onKeyDown(keyCode, event);
               	}
	}


}
