/*
 * Shows a ladder list for one instrument under the shared header with a fixed title, filling a
 * ListView from LadderAdapter; the drawer background depends on which menu entry last opened the
 * market screens.
 */
package com.braneno.cfd.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.LadderAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.widget.HeaderLayout;

public class LadderActivity extends BaseActivity {

	private HeaderLayout headerLayout;
	private ListView listView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ladder);
        headerLayout=(HeaderLayout) findViewById(R.id.header);
        // MainMenuActivity sets trade_counterDetail when the trade or counter-details entry is
        // tapped, so back_selector is applied only on the counter-details path.
        if(MainMenuActivity.trade_counterDetail==ConfigInfo.COUNTER_DETAILS_PAGE)
        	headerLayout.setDrawerBackgroundResource(R.color.back_selector);
        headerLayout.setTitleName("Apple");
        headerLayout.setItemName(R.string.btn_ladder);
        headerLayout.setIbMoreBackGround(R.color.actions_menu_addwatchlist_selector);
        listView=(ListView) findViewById(R.id.ladder_list);
        LadderAdapter adapter = new LadderAdapter(this);
        listView.setAdapter(adapter);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// -1 matches no menu page, so MainMenuActivity treats none of its entries as the page
		// already showing.
		ConfigInfo.cur_page=-1;
	}
}
