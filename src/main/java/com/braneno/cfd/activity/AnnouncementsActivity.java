/*
 * Shows a list of announcements. onCreate sets up the header with a fixed title and the
 * announcements label. It then attaches an AnnouncementsAdapter, built from this activity, to the
 * ListView. The adapter is made once and nothing here loads further data.
 */
package com.braneno.cfd.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.braneno.cfd.adapter.AnnouncementsAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.widget.HeaderLayout;

public class AnnouncementsActivity extends BaseActivity {
	private HeaderLayout headerLayout = null;
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_announcements);
		
		headerLayout = (HeaderLayout)findViewById(R.id.header);
		headerLayout.setDrawerBackgroundResource(R.color.back_selector);
		headerLayout.setTitleName("Apple");
		headerLayout.setItemName(R.string.btn_annoucements);
		headerLayout.setIbMoreBackGround(R.color.actions_menu_addwatchlist_selector);
		
		listView = (ListView)findViewById(R.id.news_research_list);
		
		AnnouncementsAdapter adapter = new AnnouncementsAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared ConfigInfo.cur_page is set to -1, the same value the closed-position detail
		// screen uses.
		ConfigInfo.cur_page = -1;
	}

}
