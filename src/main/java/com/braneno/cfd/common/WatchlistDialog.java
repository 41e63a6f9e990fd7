/*
 * Confirms a rename, delete or create of a watchlist and sends the request from a background
 * thread. Before confirm is pressed, the caller must supply the progress dialog, the handler, the
 * watchlist id and the dialog type. On confirm, the dialog hides the keyboard, shows the supplied
 * progress dialog, starts the worker and dismisses itself. The worker reports to the handler with
 * what = 0 on failure, and with 3, 4 or 5 on a successful rename, delete or create.
 */
package com.braneno.cfd.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.service.ApiRequest;

public class WatchlistDialog extends AlertDialog {
	/**
	 * dialogType picks both the visible widgets in setWatchlistView and the API call in
	 * modifyWatchlist.
	 */
	private int watchlistId, dialogType;
	private Button dg_cancel, dg_confirm;
	private TextView dg_title, tv_content;
	private EditText et_name;
	private InputMethodManager imm = null;
	private CharSequence watchlistName;
	private ProgressDialog pDialog;
	private Handler mHandler;
	private View view;

	public WatchlistDialog(Context context) {
		this(context, 0);
	}
	public WatchlistDialog(Context context, int theme) {
		super(context, theme);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The layout is inflated in the constructor, so setWatchlistView can change the widgets
		// before the dialog is first shown.
		view   = LayoutInflater.from(context).inflate(R.layout.dialog_watchlist, null);
	
		dg_cancel  = (Button) view.findViewById(R.id.dg_cancel);
		dg_confirm = (Button) view.findViewById(R.id.dg_confirm);
		dg_title   = (TextView) view.findViewById(R.id.dg_title);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		et_name    = (EditText) view.findViewById(R.id.et_pass);

		dg_cancel.setOnClickListener(listener);
		dg_confirm.setOnClickListener(listener);
		et_name.setOnEditorActionListener(onEditorActionListener);
		
		setView(view, 0, 0, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * dialogType: 1 = rename, 2 = delete, 3 = create
	 */
	public void setWatchlistView (int dialogType){
		// Stored so the worker thread later makes the request that matches the layout shown.
		this.dialogType = dialogType;
		switch (dialogType) {
		case WatchlistActivity.RENAME_WATCHLIST:
			
			dg_title.setText(R.string.rename_watchlist_title);
			tv_content.setVisibility(View.GONE);
			et_name.setVisibility(View.VISIBLE);
			// Only the stored name is copied into the field, so setWatchlistName must be called
			// before setWatchlistView for a rename.
			et_name.setText(watchlistName);
			dg_confirm.setText(R.string.apply_btn);
			break;

		case WatchlistActivity.DELETE_WATCHLIST:
			
			dg_title.setText(R.string.delete_watchlist_title);
			tv_content.setVisibility(View.VISIBLE);
			et_name.setVisibility(View.GONE);
			dg_confirm.setText(R.string.delete_btn);

			break;
		case WatchlistActivity.CREATE_NEW_WATCHLIST:
			
			dg_title.setText(R.string.create_watchlist_title);
			tv_content.setVisibility(View.GONE);
			et_name.setVisibility(View.VISIBLE);
			et_name.setHint(R.string.enter_watchist_name);
			dg_confirm.setText(R.string.apply_btn);
			
			break;

		default:
			break;
		}
		
	}

	public void setDialog (ProgressDialog pDialog){
		
		this.pDialog = pDialog;
	}
	
	public void setWatchlistName(CharSequence watchlistName) {
		this.watchlistName = watchlistName;
	}
	
	public String getWatchlistName() {
		
		// Returns what is typed in the field, not the name stored by setWatchlistName.
		return et_name.getText().toString();
	}
	
	public void setWatchlistId(int watchlistId) {
		this.watchlistId = watchlistId;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Cancel skips the request and only dismisses.
			if (v == dg_confirm){
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// setDialog must have been called, or this throws before the request starts.
				pDialog.show();
				modifyWatchlist();
			}
			
			dismiss();
		}
	};

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE){
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘  
			}
			// Returning false leaves the editor action to the default handling as well.
			return false;
		}
	};
	
	private void modifyWatchlist () {
		new Thread() {
			public void run() {
				super.run();
				// setHandler must have been called. The message obtained here is only used on
				// success, and failures send a separate empty message with what = 0.
				Message msg = mHandler.obtainMessage();
				switch (dialogType) {
				case WatchlistActivity.RENAME_WATCHLIST:
					// The field text is read from the worker thread at send time, not when confirm
					// was pressed.
					if (!ApiRequest.renameWatchlist(UserInfo.firmId, UserInfo.acctId, String.valueOf(watchlistId),
							et_name.getText().toString()))
						mHandler.sendEmptyMessage(0);
					else {
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
					break;

				case WatchlistActivity.DELETE_WATCHLIST:
					if (!ApiRequest.deleteWatchlist(UserInfo.firmId, UserInfo.acctId, String.valueOf(watchlistId)))
						mHandler.sendEmptyMessage(0);
					else {
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
					break;

				case WatchlistActivity.CREATE_NEW_WATCHLIST:
					if (!ApiRequest.createWatchlist(UserInfo.firmId, UserInfo.acctId, et_name.getText().toString()))
						mHandler.sendEmptyMessage(0);
					else {
						msg.what = 5; 
						mHandler.sendMessage(msg);
					}
					break;

				default:
					break;
				}
				
			};
		}.start();
	}
}
