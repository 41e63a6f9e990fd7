/*
 * Footer bar showing balance, available cash, credit left and running P/L from strings cached in
 * ConfigInfo. Each footer inflates its layout, shows the cache at once if it is filled, and starts
 * one background fetch. The fetched result reaches a handler bound to the constructing thread,
 * which recomputes the cache and redraws. Because the cache is static, a fetch by one footer
 * updates the values later footers start with.
 */
package com.braneno.cfd.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.BalanceInfo;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;

public class FooterLayout extends LinearLayout {
	private Context context;
	private TextView tv_balance, tv_avail_cash, tv_credit_left, tv_runningPL;
	
	public FooterLayout(Context context) {
		this(context, null);
	}
	
	public FooterLayout(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	public FooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.layout_footer, this, true);
		tv_balance     = (TextView) findViewById(R.id.tv_balance);
		tv_avail_cash  = (TextView) findViewById(R.id.tv_avail_cash);
		tv_credit_left = (TextView) findViewById(R.id.tv_credit_left);
		tv_runningPL   = (TextView) findViewById(R.id.tv_running_pl);

		// The cache is shared by all footers: a cached balance shows at once and is fetched again
		// after 10 seconds; the first footer fetches at once.
		if (ConfigInfo.balance != null)
			setData();
		getBalanceInfo();
	}
	
	private void setData(){

		tv_balance.setText(Utils.setPriceMicrometer(ConfigInfo.balance, 2));
		// More than ten characters shrinks the text to 10sp, and it is never set back.
		if (tv_balance.getText().length() > 10)
			tv_balance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		

		tv_avail_cash.setText(Utils.setPriceMicrometer(ConfigInfo.availCash, 2));
		if (tv_avail_cash.getText().length() > 10)
			tv_avail_cash.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		
		tv_credit_left.setText(ConfigInfo.creditLeft + "%");
		
		tv_runningPL.setText(Utils.setPriceMicrometer(ConfigInfo.runningPL, 2));
		if (tv_runningPL.getText().length() > 10)
			tv_runningPL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		
		// A running P/L of exactly zero gets the profit colour.
		if (Double.parseDouble(ConfigInfo.runningPL) >=0)
			tv_runningPL.setTextColor(context.getResources().getColor(R.color.profit));
		else
			tv_runningPL.setTextColor(context.getResources().getColor(R.color.loss));
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				BalanceInfo bi = (BalanceInfo) msg.obj;
				// The absolute value means a loss also adds to the balance: available cash 750 and
				// running P/L -250 give a balance of 1000.
				ConfigInfo.balance   = Utils.toPlainString(bi.getAvailCash() + Math.abs(bi.getRunningPL().doubleValue()));
				ConfigInfo.availCash = Utils.toPlainString(bi.getAvailCash());
				
				// With those numbers, floor(750 / 1000 × 100) = 75.0. A zero balance gives 0
				// instead of dividing by zero.
				double creditLeft = Double.parseDouble(ConfigInfo.balance) != 0?Math
						.floor((Double.parseDouble(ConfigInfo.availCash)/Double.parseDouble(ConfigInfo.balance))*100):0;	
				// The text is cut at the decimal point, so 75.0 becomes "75".
				ConfigInfo.creditLeft = String.valueOf(creditLeft).substring(0,
						String.valueOf(creditLeft).indexOf("."));
				
				ConfigInfo.runningPL = Utils.toPlainString(bi.getRunningPL());
				setData();
			}
		}
	};
	
	private void getBalanceInfo(){
		new Thread() {
			public void run() {
				Looper.prepare();
				// Only waits 10 seconds when the cache is already filled.
				if (ConfigInfo.balance != null){
					try {
						sleep (10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				BalanceInfo bi = ApiRequest.getBalanceInfo(UserInfo.firmId, UserInfo.acctId);
				
				if (bi == null){
					// The handler ignores what = 0, so on failure the footer keeps its old values.
					mHandler.sendEmptyMessage(0);
				}
				else {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = bi;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
}
