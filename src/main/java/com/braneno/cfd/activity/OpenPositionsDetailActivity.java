/*
 * Shows the details of one open position. onCreate reads the contract type and company name from
 * the launching intent, styles the header and calls loadData. loadData shows a progress dialog and
 * fetches the detail on a background thread, using the intent's TradeDate, OrderNo and SubOrderNo
 * with the user's firm and account ids. The worker posts the result to mHandler, and fillData
 * writes it into the views. fillData also stores the company and exchange codes that the counter
 * button forwards to CounterDetailsActivity, so before a successful load those two extras are
 * null.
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

import com.braneno.cfd.R;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.OpenPositionDetail;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Contains The Details Of Open Positions.
 * 
 */
public class OpenPositionsDetailActivity extends BaseActivity {
	private Header2Layout header2Layout;
	private Button btn_view_counter;
	private ProgressDialog pDialog;
	private Handler mHandler;
	private String companyCode;
	private String companyName;
	private String exchangeCode;
	private String contractType;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_open_positions_detail);
		contractType = this.getIntent().getStringExtra("ContractType");
		companyName = this.getIntent().getStringExtra("CompanyName");
		header2Layout = (Header2Layout) this.findViewById(R.id.header2);
		header2Layout.setTitle(companyName);
		// Only "CFD" and "DMA" change the menu background; any other contract type, or a missing
		// extra, keeps the header's default.
		if("CFD".equals(contractType)){
			header2Layout.setIbMenuBackgroundResource(R.color.cfd_selector);
		}else if("DMA".equals(contractType)){
			header2Layout.setIbMenuBackgroundResource(R.color.dma_selector);
		}
		header2Layout.setItem(R.string.open_position);
		header2Layout.setItemLabelVisible(View.INVISIBLE);
		header2Layout.setDrawerBackgroundResource(R.color.back_selector);
		header2Layout.setSearchVisible(View.INVISIBLE);
		btn_view_counter = (Button) this.findViewById(R.id.btn_view_counter);
		btn_view_counter.setOnClickListener(onClickListener);
		pDialog = Utils.getProgressDialog(this);
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the shared ConfigInfo.cur_page to -1 each time this screen comes to the
		// foreground; OrderStatusActivity sets 2 instead.
		ConfigInfo.cur_page = -1;
	}

	private void loadData() {
		pDialog.show();
		// loadData runs from onCreate on the main thread, so this handler delivers there and
		// handleMessage may touch the views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					OpenPositionDetail opd = (OpenPositionDetail) msg.obj;
					fillData(opd);
				}
				// The dialog is dismissed after every message, whether it carried a detail (what
				// 1) or reported a failure (what 0).
				pDialog.dismiss();
				// If the shared Check.responseCode holds 401 after the request, the prompt is
				// shown even when no detail arrived.
				if (Check.responseCode == 401) {
					Check.showPrompt();
				}
			};
		};

		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				Message msg = new Message();
				OpenPositionDetail opd = ApiRequest.getOpenPositionDetail(
						UserInfo.firmId,
						UserInfo.acctId,
						OpenPositionsDetailActivity.this.getIntent()
								.getStringExtra("TradeDate"),
						OpenPositionsDetailActivity.this.getIntent()
								.getStringExtra("OrderNo"),
						OpenPositionsDetailActivity.this.getIntent()
								.getStringExtra("SubOrderNo"));

				// A null result sends an empty message with what 0, which only dismisses the
				// dialog and leaves the views unfilled.
				if (opd == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = opd;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void fillData(OpenPositionDetail opd) {
		TextView contract_name = (TextView) this
				.findViewById(R.id.contract_name);
		TextView exchange = (TextView) this.findViewById(R.id.exchange);
		TextView action = (TextView) this.findViewById(R.id.action);
		TextView currency = (TextView) this.findViewById(R.id.currency);
		TextView entry_price = (TextView) this.findViewById(R.id.entry_price);
		TextView quantity = (TextView) this.findViewById(R.id.quantity);
		TextView rollover_price = (TextView) this
				.findViewById(R.id.rollover_price);
		TextView mkt_to_mkt_price = (TextView) this
				.findViewById(R.id.mkt_to_mkt_price);
		TextView initial_margin = (TextView) this
				.findViewById(R.id.initial_margin);
		TextView maintenance_margin = (TextView) this
				.findViewById(R.id.maintenance_margin);
		TextView unrealized_pl = (TextView) this
				.findViewById(R.id.unrealized_pl);
		TextView unrealized_fc = (TextView) this
				.findViewById(R.id.unrealized_fc);
		TextView contract_no = (TextView) this.findViewById(R.id.contract_no);
		TextView trade_date = (TextView) this.findViewById(R.id.trade_date);
		TextView expiry_date = (TextView) this.findViewById(R.id.expiry_date);

		companyCode = opd.getComCd();
		exchangeCode = opd.getExCd();
		contract_name.setText(companyName);
		exchange.setText(exchangeCode);
		// Only the exact text "Long" is coloured green; every other value, including null, is
		// shown in orange.
		if ("Long".equals(opd.getBS())) {
			action.setTextColor(this.getResources().getColor(
					R.color.indicator_green));
		} else {
			action.setTextColor(this.getResources().getColor(
					R.color.indicator_orange));
		}
		action.setText(opd.getBS());
		currency.setText(opd.getCurCode());
		entry_price.setText(opd.getSubPrice());
		quantity.setText(opd.getQty());
		rollover_price.setText(opd.getRollOverPr());
		mkt_to_mkt_price.setText(opd.getMTMPr());
		initial_margin.setText(opd.getIM());
		maintenance_margin.setText(opd.getMM());
		// A positive value gets an explicit plus sign and green, so "12.5" shows as "+12.5"; "0"
		// or "-3" is shown as given, in orange.
		if (Double.parseDouble(opd.getUPNL()) > 0) {
			unrealized_pl.setText("+" + opd.getUPNL());
			unrealized_pl.setTextColor(this.getResources().getColor(
					R.color.indicator_green));
		} else {
			unrealized_pl.setText(opd.getUPNL());
			unrealized_pl.setTextColor(this.getResources().getColor(
					R.color.indicator_orange));
		}
		unrealized_fc.setText(opd.getUFC());
		contract_no.setText(opd.getContractNo());
		// Server dates in yyyy-MM-dd are redisplayed as day without a leading zero, English month
		// abbreviation and four-digit year.
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd",
				java.util.Locale.ENGLISH);
		SimpleDateFormat displayFormat = new SimpleDateFormat("d-MMM-yyyy",
				java.util.Locale.ENGLISH);
		// Both dates share one try block, so if the trade date fails to parse, the expiry date is
		// not attempted and both keep their layout text.
		try {
			Date date = serverFormat.parse(opd.getTradeDt());
			trade_date.setText(displayFormat.format(date));
			date = serverFormat.parse(opd.getExpDt());
			expiry_date.setText(displayFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the view-counter button is handled; the listener is attached to no other view
			// in this class.
			if (v == btn_view_counter) {
				Intent intent = new Intent();
				intent.setClass(OpenPositionsDetailActivity.this,
						CounterDetailsActivity.class);
				intent.putExtra("CompanyName", companyName);
				intent.putExtra("ExchangeCode", exchangeCode);
				intent.putExtra("CompanyCode", companyCode);
				intent.putExtra("ContractType", contractType);
				OpenPositionsDetailActivity.this.startActivity(intent);
			}
		}
	};
}
