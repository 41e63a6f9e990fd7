/*
 * Lets the user reorder a watchlist's entries by dragging, tick entries one by one or all at once,
 * then delete the ticked ones or save the new order. The rows arrive as intent extras and are held
 * by the adapter, whose isSelected map keyed by entry id records the ticks, while checkNum keeps
 * the count shown as "N Selected". Delete and Done each run an ApiRequest call on a new thread and
 * post a message code to mHandler. On the UI thread, mHandler reads the outcome from the static
 * Check fields and updates the list or closes the screen.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.braneno.cfd.R;
import com.braneno.cfd.adapter.WatchListEditAdapter;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.PopupList;

import java.util.HashMap;
import java.util.List;

public class WatchlistEditActivity extends BaseActivity{
	private DragSortListView editListView;
	private ImageButton ib_delete,ib_back;
	private WatchListEditAdapter adapter;
	private TextView tv_done;
	private TextView two_selected;
	
	private ProgressDialog pDialog;
	
	/**
	 * Count of ticked rows, kept in step with the adapter's isSelected map by the row click
	 * listener and the select-all popup.
	 */
	private int checkNum;
	private LinearLayout layout;
	private PopupList popSelection;
	
	private String[] itemNames;
	private String wlstId;
	/**
	 * Set only by a drop that really moves a row; Done sends the new order only while this is
	 * true.
	 */
	private boolean orderChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_watchlist_edit);
		
		editListView = (DragSortListView)findViewById(R.id.edit_list);
		ib_delete = (ImageButton)findViewById(R.id.ib_delete);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		tv_done = (TextView)findViewById(R.id.tv_done);
		two_selected = (TextView)findViewById(R.id.two_selected);
		
		adapter = new WatchListEditAdapter(this);
		// The caller must supply the ListName, CTypes and Ids extras, and the WlstID extra names
		// the list used when saving the order.
		adapter.setData(getIntent().getStringArrayListExtra("ListName"));
		adapter.setCTypes(getIntent().getStringArrayListExtra("CTypes"));
		adapter.setIds(getIntent().getIntegerArrayListExtra("Ids"));
		wlstId = getIntent().getStringExtra("WlstID");
		
		editListView.setAdapter(adapter);
		editListView.setDropListener(onDrop);
		editListView.setOnItemClickListener(itemClickListener);
		
		ib_delete.setOnClickListener(listener);
		ib_back.setOnClickListener(listener);
		tv_done.setOnClickListener(listener);
		two_selected.setOnClickListener(listener);
		
		// checkNum is still 0 here, so the label starts as "0 Selected".
		two_selected.setText(checkNum+" Selected");
		initPopList();
		
		pDialog =  Utils.getProgressDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the visible screen; a request already
		// running still posts its result to mHandler later.
		pDialog.dismiss();
	}
	
	private void initPopList(){
		// init list
		layout = new LinearLayout(this);
		// The 150dp width matches setTextWidth below, and the 0.5dp padding lets the line_popup
		// colour show as a thin border around the items.
		layout.setLayoutParams(new LinearLayout.LayoutParams(Utils.Dp2Px(this, 150), LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setBackgroundColor(getResources().getColor(R.color.line_popup));
		layout.setPadding(Utils.Dp2Px(this, 0.5f),Utils.Dp2Px(this, 0.5f), Utils.Dp2Px(this, 0.5f), Utils.Dp2Px(this, 0.5f));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		popSelection = new PopupList(this, layout,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		popSelection.setTextWidth(Utils.Dp2Px(this, 150));
		popSelection.setTextBackgroundColor(R.color.white_gray);
		popSelection.setBackgroundDrawable(getResources().getDrawable(R.color.bg_popup));
		popSelection.setOutsideTouchable(true);
		popSelection.update();
		
		// The order of these names matters: onItemSelectedListener treats position 0 as select all
		// and position 1 as clear all.
		itemNames = getResources().getStringArray(R.array.arr_2_selected);
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop onto the same place changes nothing and leaves orderChanged false, so Done just
			// closes.
			if (from != to) {
				adapter.move(from, to);
				// Moves the list's check state along with the row, so a tick stays on the entry
				// that was dragged rather than on its old position.
				editListView.moveCheckState(from, to);
				orderChanged = true;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckedTextView checked = (CheckedTextView)view.findViewById(R.id.checked);
			TextView title = (TextView)view.findViewById(R.id.title);
			
			checked.toggle();
			// The tick is stored under the title's Integer tag, the entry id, so it follows the
			// entry rather than its position, and checkNum moves by one per toggle.
			adapter.getIsSelected().put((Integer)title.getTag(), checked.isChecked()); 
			if (checked.isChecked()) {
				checkNum++;
			}else {
				checkNum--;
			}
			two_selected.setText(checkNum+" Selected");
		}
	};
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ib_delete) {
				// With nothing ticked there is nothing to send, so only an information dialog
				// appears.
				if (checkNum > 0) {
					ManagerDialog.promptDialog(WatchlistEditActivity.this, R.string.dg_is_selected_title, R.string.dg_is_selected_msg, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteSelected();
									// The flag is set as soon as the user confirms, before the
									// server has answered.
									WatchlistActivity.isUpdateWatchlist = true;
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
				}else {
					ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), 
							R.string.dg_no_selected_title, R.string.dg_no_selected_msg);
				}
			} else if (v == ib_back) {
				finish();
			} else if (v == tv_done) {
				// orderChanged is cleared before the request starts, so a second tap on Done while
				// it runs just closes the screen.
				if (orderChanged&&adapter.getCount()!=0) {
					orderChanged = false;
					updateSeq();
				}else {
					finish();
				}
			} else if (v == two_selected) {
				if (!popSelection.isShowing()) {
					// The popup items are rebuilt each time it opens; a tap while it is open
					// closes it instead.
					popSelection.initPopupItem(itemNames);
					popSelection.setOnItemClickListener(onItemSelectedListener);
					popSelection.showAsDropDown(two_selected, Utils.Dp2Px(WatchlistEditActivity.this, 6.5f), Utils.Dp2Px(WatchlistEditActivity.this, 1.0f));
				}else {
					popSelection.dismiss();
				}
			}
		}
	};
	
	/**
	 * 删除
	 */
	private void deleteSelected(){
		pDialog.show();
		new Thread(){
			    @Override
				public void run() {
			    	super.run();
			    	Looper.prepare();
			    	StringBuffer ids = new StringBuffer();
					boolean result = false;
					HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
					// Joins the ticked ids with commas in HashMap key order, not list order; for
					// example {3:true, 5:false, 8:true} gives "3,8,".
					for (Integer key : isSelected.keySet()) {
						if (isSelected.get(key)) {
							ids.append(key+",");
						}
					}
					// Drops the trailing comma, so "3,8," becomes "3,8"; this is reached only
					// after the checkNum > 0 check on the delete button.
					ids.deleteCharAt(ids.length()-1);
					result = ApiRequest.deleteWatchlistDetail(UserInfo.firmId, UserInfo.acctId, ids.toString());
					Message msg = mHandler.obtainMessage();
					if (!result) {
						// Code 0 means the call returned false, and code 1 means the delete
						// request returned true.
						mHandler.sendEmptyMessage(0);
					}else {
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
		}.start();
	}
	private void updateSeq(){
		pDialog.show();
		new Thread(){
			    @Override
				public void run() {
			    	super.run();
			    	Looper.prepare();
			    	StringBuffer seq = new StringBuffer();
					boolean result = false;
					
					// getIds follows the order left by adapter.move, so rows [12, 7, 30] give
					// "12,7,30,", and the trailing comma is then dropped; Done calls this only
					// when the adapter has rows.
					List<Integer> ids = adapter.getIds();
					for (Integer id : ids) {
						seq.append(id+",");
					}
					seq.deleteCharAt(seq.length()-1);
					result = ApiRequest.updateWatchlistDetailSeq(UserInfo.firmId, UserInfo.acctId, wlstId, seq.toString());
					Message msg = mHandler.obtainMessage();
					if (!result) {
						mHandler.sendEmptyMessage(0);
					}else {
						// Code 2 means the new order was sent.
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
		}.start();
	}
	
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String item, int position) {
			HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
			// Position 0 ticks every key and position 1 clears them, with checkNum set straight to
			// the map size or 0, and notifyDataSetChanged redraws the rows.
			switch (position) {
			case 0:
				for (Integer key : isSelected.keySet()) {
					isSelected.put(key, true);
				}
				checkNum = isSelected.size();
				two_selected.setText(checkNum+" Selected");
				adapter.notifyDataSetChanged();
				break;
			case 1:
				for (Integer key : isSelected.keySet()) {
					isSelected.put(key, false);
				}
				checkNum = 0;
				two_selected.setText(checkNum+" Selected");
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Created with no Looper during activity construction, so it binds to the main thread and
	 * handleMessage may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The outcome is taken from the static Check fields, not from the message; an
				// error shows the server's message text.
				if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
					ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), 
							R.string.dg_server_response, Check.responseMessage);
					pDialog.dismiss();
				}else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
					ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), 
							R.string.dg_server_response, R.string.dg_server_response_success);
					// On success the adapter's rows are cleared and the count resets to zero.
					adapter.removeAll();
					checkNum = 0;
					two_selected.setText(checkNum+" Selected");
					pDialog.dismiss();
				}
			} else if(msg.what == 2){
				if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
					ManagerDialog.okDialog(ActivityMgr.getAppManager().currentActivity(), 
							R.string.dg_server_response, Check.responseMessage);
					pDialog.dismiss();
				}else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
					pDialog.dismiss();
					// A saved order marks the watchlist for reload and closes this screen.
					WatchlistActivity.isUpdateWatchlist = true;
					finish();
				}
			}else{
				pDialog.dismiss();
				// Code 0 shows a prompt only when Check reports the request as unauthorized.
				if (Check.responseCode == Check.REQUEST_UNAUTHORIZED) {
					Check.showPrompt();
				}
			}
		}
	};
}
