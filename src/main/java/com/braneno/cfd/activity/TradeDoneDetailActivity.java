/*
 * Shows one trade done in detail. The company name and contract type come from the launching
 * intent, and the header is coloured by contract type. loadData fetches the detail on a worker
 * thread, using the account from UserInfo and the date range and order numbers from the intent. It
 * posts the result to a main-thread Handler, whose fillData fills the text views. fillData also
 * stores the company and exchange codes that the counter button passes on to
 * CounterDetailsActivity.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.TradeDoneDetail;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TradeDoneDetailActivity extends BaseActivity {

	private Header2Layout header2Layout;
	private Button btn_view_counter;

	private ProgressDialog pDialog;

	/**
	 * companyName and contractType come from the intent; companyCode and exchangeCode are set only
	 * in fillData, so they stay null until a detail has loaded.
	 */
	private String companyName;
	private String companyCode;
	private String exchangeCode;
	private String contractType;
	
	private Handler mHandler;

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap before the detail loads passes null company and exchange codes.
			if (v == btn_view_counter) {
				Intent intent = new Intent();
				intent.setClass(TradeDoneDetailActivity.this,
						CounterDetailsActivity.class);
				intent.putExtra("CompanyName", companyName);
				intent.putExtra("ExchangeCode", exchangeCode);
				intent.putExtra("CompanyCode", companyCode);
				intent.putExtra("ContractType", contractType);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trade_done_detail);

		contractType = getIntent().getStringExtra("ContractType");
		companyName = getIntent().getStringExtra("CompanyName");

		header2Layout = (Header2Layout) findViewById(R.id.header2);
		header2Layout.setTitle(companyName);
		// Any other contract type, or none, keeps the header's default menu background.
		if ("CFD".equals(contractType)) {
			header2Layout.setIbMenuBackgroundResource(R.color.cfd_selector);
		} else if ("DMA".equals(contractType)) {
			header2Layout.setIbMenuBackgroundResource(R.color.dma_selector);
		}
		header2Layout.setItem(R.string.trade_done);
		header2Layout.setItemLabelVisible(View.INVISIBLE);
		header2Layout.setDrawerBackgroundResource(R.color.back_selector);
		header2Layout.setSearchVisible(View.INVISIBLE);

		btn_view_counter = (Button) findViewById(R.id.btn_view_counter);
		btn_view_counter.setOnClickListener(onClickListener);
		pDialog = Utils.getProgressDialog(this);

		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = -1;
	}

	private void loadData() {
		pDialog.show();
		
		// Created in loadData, which onCreate calls, so it is bound to the main thread's Looper
		// and handleMessage can touch views.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					fillData((TradeDoneDetail)(msg.obj));
				}
				pDialog.dismiss();
				if(Check.responseCode == 401) {
					Check.showPrompt();
				}
			};
		};
		
		new Thread() {
			public void run() {
				super.run();
				
				Looper.prepare();

				Message msg = new Message();
				// The intent extras are read on the worker thread; the range is the yyyyMMdd pair
				// that TradeDoneActivity put in.
				TradeDoneDetail tdd = ApiRequest.getTradeDoneDetail(
						UserInfo.firmId, UserInfo.acctId, getIntent()
								.getStringExtra("TradeDateFrom"), getIntent()
								.getStringExtra("TradeDateTo"), getIntent()
								.getStringExtra("OrderNo"), getIntent()
								.getStringExtra("SubOrderNo"));
				// A null detail sends what 0: the views keep their layout text and only the dialog
				// is dismissed.
				if (tdd == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = tdd;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void fillData(TradeDoneDetail tdd) {
		TextView contract_name = (TextView) findViewById(R.id.contract_name);
		TextView exchange = (TextView) findViewById(R.id.exchange);
		TextView action = (TextView) findViewById(R.id.action);
		TextView currency = (TextView) findViewById(R.id.currency);
		TextView limit_price = (TextView) findViewById(R.id.limit_price);
		TextView quantity = (TextView) findViewById(R.id.quantity);
		TextView contract_no = (TextView) findViewById(R.id.contract_no);
		TextView trade_date = (TextView) findViewById(R.id.trade_date);
		TextView expiry_date = (TextView) findViewById(R.id.expiry_date);

		companyCode = tdd.getComCd();
		exchangeCode = tdd.getExCd();

		contract_name.setText(companyName);
		exchange.setText(exchangeCode);
		// Only the exact string "Long" gets green; any other value, including null, gets orange.
		if ("Long".equals(tdd.getBS())) {
			action.setTextColor(getResources().getColor(R.color.indicator_green));
		} else {
			action.setTextColor(getResources().getColor(R.color.indicator_orange));
		}
		action.setText(tdd.getBS());
		currency.setText(tdd.getCurCode());
		limit_price.setText(tdd.getLmtPrice());
		quantity.setText(tdd.getQty());
		contract_no.setText(tdd.getContractNo());

		// Server dates in yyyy-MM-dd are reshown in the same d-MMM-yyyy form as the list page's
		// date buttons.
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		SimpleDateFormat displayFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
		Date date;
		// Both dates share one try, so a bad trade date also leaves the expiry date unset.
		try {
			date = serverFormat.parse(tdd.getTradeDt());
			trade_date.setText(displayFormat.format(date));
			date = serverFormat.parse(tdd.getExpDt());
			expiry_date.setText(displayFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
