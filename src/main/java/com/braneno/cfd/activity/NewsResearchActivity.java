/*
 * Shows a news-and-research list under a header whose title is fixed to "Apple"; the list is
 * filled by a NewsResearchAdapter built from this activity alone.
 */
package com.braneno.cfd.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.braneno.cfd.adapter.NewsResearchAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.widget.HeaderLayout;

/**
 * 新闻与研究
 */
public class NewsResearchActivity extends BaseActivity {

	private HeaderLayout headerLayout;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_research);
		
		headerLayout = (HeaderLayout) findViewById(R.id.header);
		headerLayout.setTitleName("Apple");
		headerLayout.setItemName(R.string.btn_news_research);
		headerLayout.setIbMoreBackGround(R.color.actions_menu_addwatchlist_selector);
		
		listView = (ListView) findViewById(R.id.news_research_list);
		NewsResearchAdapter adapter = new NewsResearchAdapter(this);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Set on every resume so the shared current-page marker names this screen while it is in
		// front.
		ConfigInfo.cur_page = ConfigInfo.NEWS_RESEARCH_PAGE;
	}
}
