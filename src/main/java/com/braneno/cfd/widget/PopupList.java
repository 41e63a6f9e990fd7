/*
 * A PopupWindow whose content view is a LinearLayout holding one TextView row per name, with a
 * thin transparent separator View between consecutive rows. initPopupItem clears the layout and
 * rebuilds it through addPopupItem, and count tracks how many children were added.
 * setOnItemClickListener must run after the items exist: it collects the rows by child index, tags
 * each with its position, and attaches the click and touch listeners. A click reports the row's
 * text and position to the OnItemSelectedListener and dismisses the popup, while the touch
 * listener inverts the row colors while pressed.
 */
package com.braneno.cfd.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class PopupList extends PopupWindow{
	
	private Context context;
	private LinearLayout layout;
	private List<TextView> list = new ArrayList<TextView>();
	private int count;
	private int textWidth;
	/**
	 * These hold color resource ids, not ARGB values, because createTextView and the touch
	 * listener resolve them with getResources().getColor.
	 */
	private int textColor = R.color.mid_gray;
	private int textBackgroundColor = R.color.white;
	private OnItemSelectedListener onItemSelectedListener;
	
	public PopupList(Context context, View contentView, int width, int height) {
		super(contentView, width, height);
		this.context = context;
		// contentView must be a LinearLayout, or this cast throws.
		layout = (LinearLayout) contentView;
	}
	
	public void initPopupItem(List<String> names){
		count = 0;
		layout.removeAllViews();
		for(int i=0; i<names.size(); i++){
			addPopupItem(names.get(i));
		}
	}
	
	public void initPopupItem(String[] names){
		count = 0;
		layout.removeAllViews();
		for(int i=0; i<names.length; i++){
			addPopupItem(names[i]);
		}
	}
	
	public void addPopupItem(String name){
		// count always equals the layout's child count, because the first item adds 1 and each
		// later item adds a separator and a row, so 2. For names A, B and C, count goes 1, 3, 5,
		// and the rows sit at children 0, 2 and 4.
		if(count == 0){
			layout.addView(createTextView(name));
		}else{
			layout.addView(createSeparator());
			layout.addView(createTextView(name));
			count++;
		}
		count++;
	}
	
	public void setTextWidth(int width){
		this.textWidth = width;
	}
	
	public void setTextColor(int color){
		this.textColor = color;
	}
	
	public void setTextBackgroundColor(int color){
		this.textBackgroundColor = color;
	}
	
	private TextView createTextView(String name){
		TextView tv = new TextView(context);
		// Width and colors are read when each row is built, so the setters only affect items added
		// after they are called.
		LayoutParams param = new LayoutParams(textWidth, Utils.Dp2Px(context, 40.0f));
		tv.setLayoutParams(param);
		tv.setBackgroundColor(context.getResources().getColor(textBackgroundColor));
		tv.setTextColor(context.getResources().getColor(textColor));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(Utils.Dp2Px(context, 8.0f), 0, Utils.Dp2Px(context, 2.0f), 0);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		tv.setText(name);
		return tv;
	}
	
	private View createSeparator(){
		View view = new View(context);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.Dp2Px(context, 0.5f));
		view.setLayoutParams(param);
		view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		return view;
	}
	
	public void setOnItemClickListener(OnItemSelectedListener onItemSelectedListener){
		this.onItemSelectedListener = onItemSelectedListener;
		list.clear();
		// Rows come from the current children, so items added after this call get no listeners. An
		// empty popup has count 0 and leaves list empty.
		if(count == 1){
			list.add((TextView) layout.getChildAt(0));
		}else{
			// items sit at even child indexes, separators in between
			for(int i=0; i<count; i++){
				if(i == 0){
					list.add((TextView) layout.getChildAt(i));
				}else if(i%2 == 0){
					list.add((TextView) layout.getChildAt(i));
				}
			}
		}
		for(int i=0; i<list.size(); i++){
			list.get(i).setOnClickListener(onClickListener);
			list.get(i).setOnTouchListener(onTouchListener);
			// The tag is the row's position among items, not its child index: rows at children 0,
			// 2 and 4 get tags 0, 1 and 2.
			list.get(i).setTag(i);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onItemSelectedListener.onItemSelected(((TextView) v).getText().toString(), (Integer) v.getTag());
			dismiss();
		}
	};
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundColor(context.getResources().getColor(R.color.mid_gray));
				((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundColor(context.getResources().getColor(textBackgroundColor));
				((TextView) v).setTextColor(context.getResources().getColor(textColor));
			}
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// ACTION_UP.
			return false;
		}
	};
}
