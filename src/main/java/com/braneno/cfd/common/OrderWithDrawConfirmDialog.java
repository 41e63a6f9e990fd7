/*
 * Asks the user to confirm cancelling an existing order. setDialogInfo copies the order's side,
 * name, type label, number and status into the layout and installs it as content. setHandler and
 * setProgressDialog must also be called before confirm is tapped. On confirm, an optional password
 * check runs. withdraw then calls ApiRequest.withdrawOrder on a worker thread, using the order
 * type code and number read back from the views, and OrderStatusActivity.updatePage is set to
 * true.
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
import android.widget.TextView;

import com.braneno.cfd.activity.OrderStatusActivity;
import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.OrderDetail;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.service.ApiRequest;

/**
 * 撤单确认遮罩层
 *
 */
public class OrderWithDrawConfirmDialog extends AlertDialog{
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
     * Handler实例对象
     */
    private Handler mHandler;
    /**
     * 输入法实例对象
     */
	private InputMethodManager imm;
    /**
     * 确认密码
     */
	private EditText et_pass_confirm;
    /**
     * 交易类型TextView控件
     */
    TextView tv_trade_type;
    /**
     * 产品名称TextView控件
     */
    TextView tv_name;
    /**
     * 订单类型TextView控件
     */
    TextView tv_order_type;
    /**
     * 订单号TextView控件
     */
    TextView tv_order_no;
    /**
     * 状态TextView控件
     */
    TextView tv_status;

	/**
	 * 键盘监听事件
	 */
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

	/**
	 * 焦点监听事件
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				et_pass_confirm.setBackgroundResource(R.drawable.search_et_active);
			}else {
				et_pass_confirm.setBackgroundResource(R.drawable.search_et_inactive);
			}
		}
	};

    //取消或确认按钮
    private Button dg_cancel,dg_confirm;

	public OrderWithDrawConfirmDialog(Context context) {
		this(context, 0);
	}
	
	public OrderWithDrawConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        view = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw_confirm, null);

        tv_trade_type = (TextView)view.findViewById(R.id.tv_trade_type);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_order_type = (TextView)view.findViewById(R.id.tv_order_type);
        tv_order_no = (TextView)view.findViewById(R.id.tv_order_no);
        tv_status = (TextView)view.findViewById(R.id.tv_status);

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

        //确认和取消
		dg_cancel = (Button) view.findViewById(R.id.dg_cancel);
		dg_confirm = (Button) view.findViewById(R.id.dg_confirm);
		dg_cancel.setOnClickListener(listener);
		dg_confirm.setOnClickListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
	}

    public void setDialogInfo(OrderDetail orderDetail){
        //交易类型 买
        if(Integer.parseInt(orderDetail.getBS()) == 1){
            tv_trade_type.setText(R.string.btn_buy);
            tv_trade_type.setTextColor(context.getResources().getColor(R.color.green));
        }else{
        //交易类型 卖
            tv_trade_type.setText(R.string.btn_sell);
            tv_trade_type.setTextColor(context.getResources().getColor(R.color.orange));
        }
        //产品名称
        tv_name.setText(orderDetail.getComName());
        //订单类型 市价单或限价单
        tv_order_type.setText(ConfigInfo.ordTypes.get(orderDetail.getOrdType()));
        // The text shows the label looked up in ConfigInfo.ordTypes, so the raw order type code is
        // stored in the tag. withdraw reads the code back from there.
        tv_order_type.setTag(orderDetail.getOrdType());
        //订单号
        tv_order_no.setText(orderDetail.getOrdNo());
        //状态
        tv_status.setText(orderDetail.getStatusDesc());

        //显示
        setView(view, 0, 0, 0, 0);
    }

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setProgressDialog(ProgressDialog pDialog) {
		this.pDialog = pDialog;
	}
	/** 按钮事件 */
	private android.view.View.OnClickListener listener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(v == dg_confirm){
				//验证密码
				if(et_pass_confirm.getVisibility() == View.VISIBLE){
					// Rejects blank input. The match below compares the untrimmed text with
					// UserInfo.pass.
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
                // The progress dialog is shown before the worker starts, and updatePage is set at
                // once, before the result of the withdrawal is known.
                pDialog.show();
                withdraw();
                OrderStatusActivity.updatePage = true;
			}
			// Reached on cancel and after a confirmed withdrawal. A failed password check returns
			// early and keeps the dialog open.
			dismiss();
		}
	};

	/**
	 * 撤单业务逻辑
	 */
	private void withdraw(){
		new Thread(){
			public void run() {
				// Gives this worker thread its own Looper. The request runs synchronously here,
				// off the UI thread.
				Looper.prepare();
		         Message msg = mHandler.obtainMessage();
		         // Reads the type code from the tag and the order number from the text set in
		         // setDialogInfo, so setDialogInfo must have run first.
		         boolean isSuccess = ApiRequest.withdrawOrder(UserInfo.firmId, UserInfo.acctId
                                ,tv_order_type.getTag().toString(),tv_order_no.getText().toString());
		         // Failure sends an empty message with what 0, and success sends what 2.
		         if(!isSuccess){
		        	  mHandler.sendEmptyMessage(0);
		         }else{
                    msg.what = 2;
                    mHandler.sendMessage(msg);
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
