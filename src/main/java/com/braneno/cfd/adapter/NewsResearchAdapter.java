/*
 * Shows ROWS copies of one layout with nothing bound to them; subclasses pick the layout through
 * the protected constructor, while the public one uses the news item.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braneno.cfd.activity.R;

/**
 * News and research list. There is no news source, so it shows a fixed number of rows of its
 * item layout; AnnouncementsAdapter and LadderAdapter do the same with theirs.
 */
public class NewsResearchAdapter extends BaseAdapter {
	/**
	 * getCount always answers this, whatever data exists; changing it changes all three lists.
	 */
	private static final int ROWS = 5;
	private Context context;
	private int layout;

	public NewsResearchAdapter(Context context) {
		this(context, R.layout.layout_news_research_item);
	}

	protected NewsResearchAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return ROWS;
	}

	@Override
	public Object getItem(int position) {
		// There is no item data, so getItem is null for every row and getItemId is just the
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is returned unchanged because rows carry no data; inflating with parent
		// and false applies the parent's layout params without attaching the view.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}
}
