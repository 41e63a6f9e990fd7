/*
 * Slide-out navigation menu shown over the current page. Each of ten entries maps by view id to a
 * target activity; directTo compares the shared ConfigInfo.cur_page with the target, so tapping
 * the page already shown just closes the menu, while other choices start the target with CLEAR_TOP
 * and then close it. trade_counterDetail is static state read by later screens to tell whether the
 * market list was opened for trading or for counter details. Tapping the header icons or the empty
 * area also closes the menu.
 */
package com.braneno.cfd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braneno.cfd.R;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;

public class MainMenuActivity extends BaseActivity {
	/**需要跳转到counters details详细页面*/
	public static int trade_counterDetail=-1;
	/**左上角Icon按钮, Info，账号，外部空白区*/
	private ImageView drawer_half,main_icon;
	private TextView info_num,account_no;
	private LinearLayout outside;
	private LinearLayout menus[];
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        init();
    }

	/**
	 * TODO 设置，初始化数据
	 */
	private void init(){
		drawer_half=(ImageView) findViewById(R.id.drawer_half);
		main_icon=(ImageView) findViewById(R.id.main_icon);
		info_num=(TextView) findViewById(R.id.info_num);
		account_no=(TextView) findViewById(R.id.account_no);
		outside=(LinearLayout) findViewById(R.id.outside);
		
		drawer_half.setOnClickListener(onClickListener);
		main_icon.setOnClickListener(onClickListener);
		info_num.setOnClickListener(onClickListener);
		outside.setOnClickListener(onClickListener);
		
		/*设置账号信息*/
		account_no.setText(UserInfo.acctId);
		
		// The array size must match the ten ids assigned below; each listener forwards only the
		// view id, so directTo's switch alone decides where a tap leads.
		menus=new LinearLayout[10];
		menus[0]=((LinearLayout) findViewById(R.id.menu_watchlist));
		menus[1]=((LinearLayout) findViewById(R.id.menu_trade));
		menus[2]=((LinearLayout) findViewById(R.id.menu_orders));
		menus[3]=((LinearLayout) findViewById(R.id.menu_positions));
		menus[4]=((LinearLayout) findViewById(R.id.menu_counter_details));
		menus[5]=((LinearLayout) findViewById(R.id.menu_acc_summary));
		menus[6]=((LinearLayout) findViewById(R.id.menu_news_reseach));
		menus[7]=((LinearLayout) findViewById(R.id.menu_notifications));
		menus[8]=((LinearLayout) findViewById(R.id.menu_settings));
		menus[9]=((LinearLayout) findViewById(R.id.menu_logout));
		
		/*监听事件*/
		for(LinearLayout menu : menus){
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					directTo(view.getId());
				}
			});
		}
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click on these views finishes the menu; info_num first shows a short toast
			// with fixed text.
			if(v==info_num){
				Toast.makeText(MainMenuActivity.this, "Three", Toast.LENGTH_SHORT).show();
			}
			MainMenuActivity.this.finish();
		}
	};
	
	/**
	 * TODO 页面跳转
	 * @param item 点击按钮的ID
	 */
	private void directTo(int item){
		Intent intent=new Intent();
		switch (item) {
		case R.id.menu_watchlist:
			// On the same page, finish only closes the menu and leaves the page as it is;
			// otherwise the target starts with CLEAR_TOP, which brings an existing instance
			// forward and drops activities above it, and then the menu finishes.
			if(ConfigInfo.cur_page==ConfigInfo.WATCHLIST_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, WatchlistActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_trade:
			// The flag is set before the page check, so even when the menu merely closes over a
			// market page, later reads see TRADE_PAGE; counter details mirrors this.
			trade_counterDetail=ConfigInfo.TRADE_PAGE;
			// Trade and counter details share MarketListActivity, so being on either page counts
			// as already there.
			if(ConfigInfo.cur_page==ConfigInfo.TRADE_PAGE || ConfigInfo.cur_page==ConfigInfo.COUNTER_DETAILS_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, MarketListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_orders:
			if(ConfigInfo.cur_page==ConfigInfo.ORDERS_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, OrderStatusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_positions:
			if(ConfigInfo.cur_page==ConfigInfo.POSITIONS_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, OpenPositionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_counter_details:
			trade_counterDetail=ConfigInfo.COUNTER_DETAILS_PAGE;
			if(ConfigInfo.cur_page==ConfigInfo.COUNTER_DETAILS_PAGE || ConfigInfo.cur_page==ConfigInfo.TRADE_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, MarketListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_acc_summary:
			if(ConfigInfo.cur_page==ConfigInfo.ACC_SUMMARY_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, AccountSummaryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_news_reseach:
			if(ConfigInfo.cur_page==ConfigInfo.NEWS_RESEARCH_PAGE)
				finish();
			else{
				intent.setClass(MainMenuActivity.this, NewsResearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_notifications:
			// This entry only records the notifications page in cur_page and starts nothing, so
			// the menu stays open.
			if(ConfigInfo.cur_page!=ConfigInfo.NOTIFICATIONS_PAGE)
				ConfigInfo.cur_page=ConfigInfo.NOTIFICATIONS_PAGE;
			break;
		case R.id.menu_settings:
			// Unlike the other entries, tapping settings while already on it neither navigates nor
			// closes the menu.
			if(ConfigInfo.cur_page!=ConfigInfo.SETTINGS_PAGE){
				intent.setClass(MainMenuActivity.this, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_logout:
			// Logout goes to ActivityMgr.AppExit with no page check.
			ActivityMgr.AppExit(MainMenuActivity.this);
			break;
		}
	}
}
