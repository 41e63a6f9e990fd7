/*
 * Shows one order's details and status history, loaded on a worker thread and drawn on the UI
 * thread through mHandler. Every load goes through getOrderDetail, which posts a message whose
 * code says what to do next: 1 fills the views, 2 starts a reload answered by 3, 3 shows the
 * stored server response and fills the views, and 0 means no data. The fields detail,
 * responseMessage and pDialog are shared between the handler, the click listener and the withdraw
 * dialog. The first load happens in onCreate with the progress dialog shown. onResume reloads
 * quietly only when that dialog is not already up.
 */
package com.braneno.cfd.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.OrderDetail;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.OrderWithDrawConfirmDialog;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.util.List;

@SuppressLint("HandlerLeak") 
public class OrderStatusDetailActivity extends BaseActivity
{
	private Header2Layout header2Layout;
	private TableLayout layout_info;
	private TextView contract_name;
	private TextView order_type;
	private TextView status;
	private TextView message;
	private TextView direction;
	private TextView currency;
	private TextView limit_price;
	private TextView quantity;
	private TextView order_no;
	private String contractType;
	private ProgressDialog pDialog;
	private Button btn_withdraw;
	private Button btn_view_counter;
	private OrderDetail detail;
	private OrderWithDrawConfirmDialog withdrawConfirmDialog;
	private String responseMessage;
	/**
	 * Runs on the main thread, so view updates happen here. Code 1 falls into the else branch and
	 * dismisses the progress dialog; code 2 does not, so the dialog stays up until the code 3
	 * reply arrives.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				detail = (OrderDetail) msg.obj;
				fillData();
			}
			if (msg.what == 2)
			{
				// The reload answers with code 3. The response message is read now, while the
				// reload is still in flight, and shown when that reply arrives.
				getOrderDetail(false, 3);
				responseMessage = Check.responseMessage;
			}
			else
			{
				if (msg.what == 3)
				{
					detail = (OrderDetail) msg.obj;
					ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), R.string.dg_server_response, responseMessage);
					fillData();
				}
				// Codes 0, 1 and 3 all reach this line, so a failed load also closes the dialog.
				pDialog.dismiss();
				if (Check.responseCode == 401)
				{
					Check.showPrompt();
				}
			}
		}
	}; 
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == btn_withdraw)
			{
				// The dialog gets the loaded order, this handler and the progress dialog, so it
				// can post back into mHandler and show or close the same spinner.
				withdrawConfirmDialog.setDialogInfo(detail);
				withdrawConfirmDialog.setHandler(mHandler);
				withdrawConfirmDialog.setProgressDialog(pDialog);
				withdrawConfirmDialog.show();
			}
			else if (v == btn_view_counter)
			{
				// This is skipped until a load has succeeded, since the extras come from detail.
				if (detail != null)
				{
					Intent intent = new Intent();
					intent.setClass(OrderStatusDetailActivity.this, CounterDetailsActivity.class);
					intent.putExtra("CompanyName", detail.getComName());
					intent.putExtra("ExchangeCode", detail.getExCd());
					intent.putExtra("CompanyCode", detail.getComCd());
					intent.putExtra("ContractType", contractType);
					startActivity(intent);
				}
			}
		}
	};
	public static final String BUY = "BUY";
	public static final String SELL = "SELL";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_orderstatus_detail);
		contract_name = (TextView) findViewById(R.id.contract_name);
		order_type = (TextView) findViewById(R.id.order_type);
		status = (TextView) findViewById(R.id.status);
		message = (TextView) findViewById(R.id.message);
		direction = (TextView) findViewById(R.id.direction);
		currency = (TextView) findViewById(R.id.currency);
		limit_price = (TextView) findViewById(R.id.limit_price);
		quantity = (TextView) findViewById(R.id.quantity);
		order_no = (TextView) findViewById(R.id.order_no);
		layout_info = (TableLayout)findViewById(R.id.layout_info);
		contractType = getIntent().getStringExtra("ContractType");
		
		header2Layout = (Header2Layout) findViewById(R.id.header2);
		header2Layout.setTitle(getIntent().getStringExtra("ComName"));
		header2Layout.setItem(R.string.orderstatus_title);
		header2Layout.setItemLabelVisible(View.INVISIBLE);
		// Contract types other than CFD or DMA keep the default menu background.
		if ("CFD".equals(contractType))
		{
			header2Layout.setIbMenuBackgroundResource(R.color.cfd_selector);
		}
		else if ("DMA".equals(contractType))
		{
			header2Layout.setIbMenuBackgroundResource(R.color.dma_selector);
		}
		header2Layout.setDrawerBackgroundResource(R.color.back_selector);
		header2Layout.setSearchVisible(View.INVISIBLE);
		
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_view_counter = (Button) findViewById(R.id.btn_view_counter);
		btn_withdraw.setOnClickListener(onClickListener);
		btn_view_counter.setOnClickListener(onClickListener);
		withdrawConfirmDialog = new OrderWithDrawConfirmDialog(OrderStatusDetailActivity.this);
		pDialog = Utils.getProgressDialog(this);
		// Showing the dialog here makes onResume, which runs right after, skip its own load.
		getOrderDetail(true, 1);
	}

	protected void onResume()
	{
		super.onResume();
		ConfigInfo.cur_page = -1;
		if (!pDialog.isShowing())
		{
			getOrderDetail(false, 1);
		}
	}

	/**
	 * what is the message code used on success; a null result always posts code 0 instead.
	 */
	private void getOrderDetail(final boolean showDialog, final int what)
	{
		if (showDialog)
			pDialog.show();
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				OrderDetail orderDetail = null;
				Message msg = new Message();
				String orderType = getIntent().getStringExtra("OrderType");
				String orderId = getIntent().getStringExtra("OrderID");
				// DAY defaults to TODAY when the extra is missing. A value that is neither TODAY
				// nor YESTERDAY leaves orderDetail null.
				if (getIntent().getIntExtra("DAY", OrderStatusActivity.TODAY) == OrderStatusActivity.TODAY)
				{
					orderDetail = ApiRequest.getOrderDetail(UserInfo.firmId, UserInfo.acctId, orderType, orderId);
				}
				else if (getIntent().getIntExtra("DAY", OrderStatusActivity.TODAY) == OrderStatusActivity.YESTERDAY)
				{
					orderDetail = ApiRequest.getPastOrderDetail(UserInfo.firmId, UserInfo.acctId, orderType, orderId);
				}
				if (orderDetail == null)
				{
					mHandler.sendEmptyMessage(0);
				}
				else
				{
					msg.what = what;
					msg.obj = orderDetail;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Must run on the UI thread with detail non-null. The handler only calls it for codes 1 and 3,
	 * after setting detail.
	 */
	private void fillData()
	{
		contract_name.setText(detail.getComName());
		order_type.setText(ConfigInfo.ordTypes.get(detail.getOrdType()));
		status.setText(detail.getStatusDesc());
		if (detail.getCanWD())
		{
			btn_withdraw.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_withdraw.setVisibility(View.GONE);
		}
		message.setText(detail.getMsg());
		// BS code 1 is buy and 2 is sell. Other codes leave the previous text.
		if (Integer.parseInt(detail.getBS()) == 1)
		{
			direction.setText(BUY);
		}
		else if (Integer.parseInt(detail.getBS()) == 2)
		{
			direction.setText(SELL);
			direction.setTextColor(getResources().getColor(R.color.orange));
		}
		currency.setText(detail.getCurr() );
		String price = detail.getSubPrice();
		// Counts the digits after the point. For example, "12.50" gives indexOf 2 and substring(3,
		// 5) "50", so 2 decimals. "1.23456" gives 5, which the next line caps at 3.
		int decimal = detail.getSubPrice().substring(price.indexOf(".")+1,price.length()).length();
		limit_price.setText(decimal<3?Utils.setPriceMicrometer(price, decimal):Utils.setPriceMicrometer(price, 3));
		quantity.setText(Utils.setQtyMicrometer(detail.getSubQty() + ""));
		order_no.setText(detail.getOrdNo());
		List<OrderDetail.DetailHistoryList>  detailHistoryLists = detail.getDetailHistoryLists();
		for (int i = 0; i < detailHistoryLists.size(); i++)
		{
			OrderDetail.DetailHistoryList detailHistoryList = detailHistoryLists.get(i);
			View v = LayoutInflater.from(this).inflate(R.layout.layout_orderstatus_detail_child, null);
			ViewHolder holder = new ViewHolder();
			holder.status = (TextView) v.findViewById(R.id.status);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.qty = (TextView) v.findViewById(R.id.qty);
			holder.ord_on = (TextView) v.findViewById(R.id.ord_on);
			holder.status.setText(detailHistoryList.getStatus());
			String subprice = detailHistoryList.getPrice();
			int subdecimal = detailHistoryList.getPrice().substring(subprice.indexOf(".")+1,subprice.length()).length();
			holder.price.setText(subdecimal<3?Utils.setPriceMicrometer(subprice, subdecimal):Utils.setPriceMicrometer(subprice, 3));
			holder.qty.setText(Utils.setQtyMicrometer(detailHistoryList.getQty()));
			holder.ord_on.setText(detailHistoryList.getOrdOn().replace("/", "-"));
			// History rows follow the first 11 fixed rows of the table
			View child = layout_info.getChildAt(i + 11);
			// On a refresh, row i replaces the view already at index i + 11, so reloading does not
			// append duplicate rows. For example, the first history row goes to index 11.
			if (child == null)
			{
				layout_info.addView(v);
			}
			else
			{
				layout_info.removeView(child);
				layout_info.addView(v, i + 11);
			}
		}

	}
	
	/**
	 * Holds the four text views of one inflated history row, used only inside fillData's loop.
	 */
	class ViewHolder
	{
		TextView status;
		TextView price;
		TextView qty;
		TextView ord_on;
	}
}
