/*
 * Confirms a market or limit trade order before sending it to the server. The caller fills the
 * dialog through setters: contract, exchange and company codes, order type id, handler and
 * progress dialog, then setTradeInfo and setOrderTypeData. After that the caller shows the dialog.
 * setOrderTypeData picks the market (1) or limit (2) detail layout, fills it from the given order
 * widget and keeps that widget for submit. On confirm, an optional password check runs, then
 * submit calls ApiRequest.submitTrade on a worker thread. It reports through the handler with what
 * 3, using arg1 1 on success and 0 on failure.
 */
package com.braneno.cfd.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.OtLimitOrder;
import com.braneno.cfd.widget.OtMarketOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认交易订单
 *
 */
public class OrderTradeConfirmDialog extends AlertDialog{

    /**
     * 上下文对象
     */
	private Context context;
    /**
     * 进度条
     */
	private ProgressDialog pDialog;
    /**
     * 信息布局控件
     */
	private View view;
    /**
     * view对象
     */
    private Map<Integer,View> children = new HashMap<Integer,View>();
    /**
     * 订单类型Id
     */
	private int orderTypeId;
    /**
     * 类型
     */
	private int orderType;
	/**
	 * A value of 1 is shown as buy and any other value as sell; submit sends the value as its
	 * decimal string.
	 */
	private int mode;
    /**
     * 产品代码
     */
    private String companyCode;
    /**
     * 交易所代码
     */
    private String exchangeCode;
    /**
     * 类型
     */
    private String contractType;
    /**
     * Handler
     */
    private Handler mHandler;

	//输入法
	private InputMethodManager imm;

	//确认密码
	private EditText et_pass_confirm;

	//键盘监听事件
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		// Returning false lets the default Done handling still run after focus is cleared and the
		// keyboard is hidden.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} return false;
		}
	};

	//焦点监听事件
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				et_pass_confirm.setBackgroundResource(R.drawable.search_et_active);
			}else {
				et_pass_confirm.setBackgroundResource(R.drawable.search_et_inactive);
			}
		}
	};

	private OtMarketOrder otMarketOrder;
	private OtLimitOrder otLimitOrder;

    private LinearLayout layout_order_type;

    private Button dg_cancel;

	private Button dg_confirm;

	public OrderTradeConfirmDialog(Context context) {
		this(context, 0);
	}
	public OrderTradeConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        view = LayoutInflater.from(context).inflate(R.layout.dialog_trade_confirm, null);
		layout_order_type = (LinearLayout)view.findViewById(R.id.layout_order_type);

		//确认密码布局
		et_pass_confirm = (EditText)view.findViewById(R.id.et_pass_confirm);
		et_pass_confirm.setOnEditorActionListener(onEditorActionListener);
		et_pass_confirm.setOnFocusChangeListener(onFocusChangeListener);

		// The field shows only when protection is on, and the click listener checks the password
		// only while the field is visible.
		if(ConfigInfo.pass_protection){
			et_pass_confirm.setVisibility(View.VISIBLE);
		}else{
			et_pass_confirm.setVisibility(View.GONE);
		}

		dg_cancel = (Button) view.findViewById(R.id.dg_cancel);
		dg_confirm = (Button) view.findViewById(R.id.dg_confirm);
		dg_cancel.setOnClickListener(listener);
		dg_confirm.setOnClickListener(listener);

        // Keys 1 and 2 match the orderType values for market and limit. The same two layouts are
        // reused on every call.
        children.put(1,LayoutInflater.from(context).inflate(R.layout.dp_trade_market_order,null));
		children.put(2,LayoutInflater.from(context).inflate(R.layout.dp_trade_limit_order,null));
	}

    public void setContractType(String type) {
        this.contractType = type;
    }

    public void setExchangeCode(String exchangeCode){
        this.exchangeCode = exchangeCode;
    }

    public void setCompanyCode(String companyCode){
        this.companyCode = companyCode;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
	}

	public void setView(int orderType){
        // Removing first detaches the previously added child, so a reused layout can be added
        // again without still having a parent.
        layout_order_type.removeAllViews();
        layout_order_type.addView(children.get(orderType));
		// Installs the whole inflated layout as the dialog content with zero spacing on all four
		// sides.
		setView(view, 0, 0, 0, 0);
	}

	public void setProgressDialog(ProgressDialog pDialog) {
		this.pDialog = pDialog;
	}

	public void setOrderTypeId(int orderTypeId){
		this.orderTypeId = orderTypeId;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

    /**
     * Must run before confirm is tapped, because it sets orderType and, through fillOrder, the
     * otMarketOrder or otLimitOrder that submit reads.
     */
    public void setOrderTypeData(int orderType, Object obj){
		this.orderType = orderType;
		setView(orderType);
		fillOrder(children.get(orderType),obj);
    }

    public void setTradeInfo(int mode, String name) {
		this.mode = mode;
        TextView tv_trade_type = (TextView)view.findViewById(R.id.tv_trade_type);
        TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_name.setText(name);
        if (mode == 1) {
            tv_trade_type.setText(context.getResources().getString(R.string.btn_buy));
            tv_trade_type.setTextColor(context.getResources().getColor(R.color.green));
        }else {
            tv_trade_type.setText(context.getResources().getString(R.string.btn_sell));
            tv_trade_type.setTextColor(context.getResources().getColor(R.color.orange));
        }
	}

	/**
	 * Casts obj according to the current orderType, so obj must be an OtMarketOrder for 1 or an
	 * OtLimitOrder for 2. Any other type fills nothing.
	 */
	public void fillOrder(View view, Object obj){
		switch (orderType){
			case 1 :
                otMarketOrder = (OtMarketOrder)obj;
                TextView  mkt_qty = (TextView) view.findViewById(R.id.tv_quantity);
        		TextView mkt_contract_val = (TextView) view.findViewById(R.id.tv_contract_val);

				mkt_qty.setText(otMarketOrder.getQtyValue());
		        mkt_contract_val.setText(otMarketOrder.getContractValue());
				break;
			case 2 :
                otLimitOrder = (OtLimitOrder)obj;

        		TextView tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
        		TextView tv_limit_price = (TextView) view.findViewById(R.id.tv_limit_price);
        		TextView tv_contract_val = (TextView) view.findViewById(R.id.tv_contract_val);

        		tv_quantity.setText(otLimitOrder.getQtyValue());
				tv_limit_price.setText(otLimitOrder.getPriceValue());
				tv_contract_val.setText(otLimitOrder.getContractValue());

				break;
		}

	}

	private android.view.View.OnClickListener listener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(v == dg_confirm){
				//验证密码
				if(et_pass_confirm.getVisibility() == View.VISIBLE){
					// Rejects blank or whitespace-only input. The following match against
					// UserInfo.pass uses the untrimmed text, so extra spaces make it fail.
					if(!(et_pass_confirm.getText().toString().trim().length() > 0)){
						ManagerDialog.okDialog(context, R.string.err_input_title, R.string.err_password_empty);
						return;
					}
					//与初始账户密码比较
					if(!UserInfo.pass.equals(et_pass_confirm.getText().toString())){
						ManagerDialog.okDialog(context, R.string.err_input_title, R.string.err_password_hint);
						return;					
					}
				}
				// pDialog must already have been set through setProgressDialog. It is shown before
				// the worker thread starts, and nothing in this class hides it again.
				pDialog.show();
				submit();
				imm.hideSoftInputFromWindow(et_pass_confirm.getWindowToken(), 0);
			}
			// Reached on cancel and after a confirmed submit. A failed password check returns
			// early, which leaves the dialog open for another try.
			dismiss();			
		}
	};		
	
	private void submit(){
		new Thread(){
			public void run() {
				// Gives this worker thread its own Looper. The request runs synchronously here,
				// off the UI thread.
				Looper.prepare();
				Message msg = mHandler.obtainMessage();

				boolean isSuccess;
				switch (orderType){

					case 1 :

						// Commas are stripped from quantity and price, so "1,250" is sent as
						// "1250". mode and orderTypeId go as decimal strings, and two parameters
						// are sent empty.
						isSuccess = ApiRequest.submitTrade(UserInfo.firmId, exchangeCode,
								companyCode, contractType, String.valueOf(mode), otMarketOrder.getQtyValue()
										.toString().replace(",",""),
								otMarketOrder.getPriceValue().toString().replace(",",""), otMarketOrder.getCurrencyCode()
										.toString(), String.valueOf(orderTypeId), "", "", UserInfo.acctId);
						// Both outcomes use what 3; arg1 tells the handler 1 for success and 0 for
						// failure.
						if (!isSuccess) {
							msg.arg1 = 0;
							msg.what = 3;
							mHandler.sendMessage(msg);
							return;
						} else {
							msg.arg1 = 1;
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
						break;
					case 2:
						// The limit branch sends the same fields, read from the limit widget, and
						// reports the same way.
						isSuccess = ApiRequest.submitTrade(UserInfo.firmId, exchangeCode,
								companyCode, contractType, String.valueOf(mode), otLimitOrder.getQtyValue()
										.toString().replace(",",""),
								otLimitOrder.getPriceValue().toString().replace(",",""), otLimitOrder.getCurrencyCode()
										.toString(), String.valueOf(orderTypeId), "", "", UserInfo.acctId);
						if (!isSuccess) {
							msg.arg1 = 0;
							msg.what = 3;
							mHandler.sendMessage(msg);
							return;
						} else {
							msg.arg1 = 1;
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
						break;

				}
			};
		}.start();
	}
	
	@Override
	public void show() {
		// Focus and the keyboard are requested after super.show so that the dialog window exists.
		// This happens whether or not the password field is visible.
		super.show();

		//显示软键盘
		et_pass_confirm.requestFocus();
		imm.showSoftInput(et_pass_confirm, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void dismiss() {
		// Hides the keyboard through the password field's window token once the dialog has closed.
		super.dismiss();

		//隐藏软键盘
		imm.hideSoftInputFromWindow(et_pass_confirm.getWindowToken(), 0);
	}
}
