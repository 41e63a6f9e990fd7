/*
 * Shows one closed position in detail and offers a trade button for the same contract. The
 * ContractType and CompanyName extras shape the header. loadData builds mHandler on the main
 * thread, then fetches the detail on a worker thread. The trade date range and the buy and sell
 * contract numbers for that fetch come from the intent extras. mHandler fills the views and stores
 * the result in cpd, dismisses the dialog and checks for a 401 code. The trade button does nothing
 * until cpd has been set.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.ClosedPositionDetail;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

public class ClosedPositionsDetailActivity extends BaseActivity {
	/**
	 * Chooses the header menu background: "CFD" or "DMA" each get their own colour. Any other
	 * value, or a missing extra, leaves the header's default.
	 */
	private String contractType;
	private String companyName;
	
	/**
	 * Null until fillData runs on the main thread. The trade button checks it first.
	 */
	private ClosedPositionDetail cpd;
	
	/**
	 * Assigned in loadData before the worker starts, so the worker's messages go to the main
	 * thread that created it.
	 */
	private Handler mHandler;
	
	private Header2Layout header2Layout;
	private Button btn_trade;
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_closed_positions_detail);
		
		contractType = getIntent().getStringExtra("ContractType");
		companyName = getIntent().getStringExtra("CompanyName");
		
		header2Layout = (Header2Layout)findViewById(R.id.header2);
		header2Layout.setTitle(companyName);
		// Calling equals on the constant keeps a missing extra from throwing.
		if ("CFD".equals(contractType)) {
			header2Layout.setIbMenuBackgroundResource(R.color.cfd_selector);
		} else if ("DMA".equals(contractType)) {
			header2Layout.setIbMenuBackgroundResource(R.color.dma_selector);
		}
		header2Layout.setItem(R.string.closed_position);
		header2Layout.setItemLabelVisible(View.INVISIBLE);
		header2Layout.setDrawerBackgroundResource(R.color.back_selector);
		header2Layout.setSearchVisible(View.INVISIBLE);
		
		btn_trade = (Button)findViewById(R.id.btn_trade);
		btn_trade.setOnClickListener(this.onClickListener);
		
		pDialog = Utils.getProgressDialog(this);
		
		this.loadData();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		ConfigInfo.cur_page = -1;
	}


	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A tap before the detail arrives, or after a failed fetch, is ignored.
			if (v == btn_trade && cpd != null) {
				Intent intent = new Intent();
				intent.putExtra("CompanyName", cpd.getComName());
				intent.putExtra("ExchangeCode", cpd.getExCd());
				intent.putExtra("CompanyCode", cpd.getComCd());
				// The contract type sent on comes from the loaded detail, not from this activity's
				// own extra.
				intent.putExtra("ContractType", cpd.getCType());
				intent.setClass(ClosedPositionsDetailActivity.this, TradeActivity.class);
				// This activity is not finished, so it stays below TradeActivity.
				ClosedPositionsDetailActivity.this.startActivity(intent);
			}
		}
		
	};
	
	private void loadData() {
		pDialog.show();
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x01) {
					fillData((ClosedPositionDetail)msg.obj);
				}
				pDialog.dismiss();
				if (Check.responseCode == 401) {
					Check.showPrompt();
				}
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				// Thread.run does nothing here, since no Runnable was passed to the thread.
				super.run();
				Looper.prepare();
				Message msg = new Message();
				// This local shadows the field. The field changes only through fillData on the
				// main thread.
				ClosedPositionDetail cpd =  ApiRequest.getClosedPositionDetail(UserInfo.firmId, UserInfo.acctId,
						getIntent().getStringExtra("TradeDateFrom"),
						getIntent().getStringExtra("TradeDateTo"),
						getIntent().getStringExtra("BuyContractNo"),
						getIntent().getStringExtra("SellContractNo"));
				// A null result sends what 0x00. The handler skips fillData, so the views keep
				// their layout values and cpd stays null.
				if (cpd == null) {
					mHandler.sendEmptyMessage(0x00);
				} else {
					msg.what = 0x01;
					msg.obj = cpd;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void fillData(ClosedPositionDetail cpd) {
		this.cpd = cpd;
		TextView contract_name = (TextView)findViewById(R.id.contract_name);
		TextView exchange = (TextView)findViewById(R.id.exchange);
		TextView open_order_no = (TextView)findViewById(R.id.open_order_no);
		TextView open_action = (TextView)findViewById(R.id.open_action);
		TextView open_currency = (TextView)findViewById(R.id.open_currency);
		TextView open_price = (TextView)findViewById(R.id.open_price);
		TextView open_quantity = (TextView)findViewById(R.id.open_quantity);
		TextView open_trade_date = (TextView)findViewById(R.id.open_trade_date);
		TextView closed_order_no = (TextView)findViewById(R.id.closed_order_no);
		TextView closed_action = (TextView)findViewById(R.id.closed_action);
		TextView closed_currency = (TextView)findViewById(R.id.closed_currency);
		TextView closed_price = (TextView)findViewById(R.id.closed_price);
		TextView closed_quantity = (TextView)findViewById(R.id.closed_quantity);
		TextView closed_trade_date = (TextView)findViewById(R.id.closed_trade_date);
		TextView realized_pl = (TextView)findViewById(R.id.realized_pl);
		TextView realized_fc = (TextView)findViewById(R.id.realized_fc);
		
		contract_name.setText(cpd.getComName());
		exchange.setText(cpd.getExCd());
		open_order_no.setText(cpd.getOContractNo());
		open_action.setText(cpd.getOAction());
		// Only "Long" is green. Any other action, including null, is orange.
		if ("Long".equals(cpd.getOAction())) {
			open_action.setTextColor(getResources().getColor(R.color.indicator_green));
		} else {
			open_action.setTextColor(getResources().getColor(R.color.indicator_orange));
		}
		open_currency.setText(cpd.getOCurCode());
		open_price.setText(cpd.getOPrice());
		open_quantity.setText(cpd.getOQty());
		open_trade_date.setText(cpd.getOTradeDt());
		closed_order_no.setText(cpd.getCContractNo());
		closed_action.setText(cpd.getCAction());
		if ("Long".equals(cpd.getCAction())) {
			closed_action.setTextColor(getResources().getColor(R.color.indicator_green));
		} else {
			closed_action.setTextColor(getResources().getColor(R.color.indicator_orange));
		}
		closed_currency.setText(cpd.getCCurCode());
		closed_price.setText(cpd.getCPrice());
		closed_quantity.setText(cpd.getCQty());
		closed_trade_date.setText(cpd.getCTradeDt());
		realized_pl.setText(cpd.getRPNL());
		// The profit text is parsed as a double, and zero counts as green. For example, "0.00"
		// shows green and "-12.5" shows orange.
		if (Double.parseDouble(cpd.getRPNL()) >= 0.0) {
			realized_pl.setTextColor(getResources().getColor(R.color.indicator_green));
		} else {
			realized_pl.setTextColor(getResources().getColor(R.color.indicator_orange));
		}
		realized_fc.setText(cpd.getOpenFC());
	}

}
