/*
 * A header bar view with two modes: a title mode showing the drawer, menu, title and search
 * buttons, and a search mode showing a text field. One click listener handles every button,
 * branching on the view id and on the drawer button's tag. That tag decides whether the drawer and
 * menu buttons open the main menu or finish the host activity. Tapping the title, once setItems
 * has supplied names, toggles a popup list of those names. Opening search hides the title
 * controls, slides the field in and shows the keyboard. Closing, through the drawer, the in-field
 * icon or restore, hides the keyboard and slides the field out; 50 ms later a Handler message puts
 * title mode back.
 */
package com.braneno.cfd.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.activity.MarketCategoriesListActivity;
import com.braneno.cfd.activity.MarketCategoryCountersListActivity;
import com.braneno.cfd.activity.MarketListActivity;
import com.braneno.cfd.activity.R;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Suppresses the lint HandlerLeak check raised by the anonymous Handler field below.
 */
@SuppressLint("HandlerLeak")
public class Header2Layout extends LinearLayout {
	private Context context;
	private ImageButton ib_menu;
	private RelativeLayout layout_title;
	private TextView tv_title, tv_item;
	private ImageView iv_search;
	private View item_line, item_arrow;
	private ImageButton ib_search, ib_drawer;
	private EditText et_search;
	private RelativeLayout layout_search;
	/**
	 * Null until setItems is called; the title stays disabled until then, so the popup is not
	 * opened without names.
	 */
	private List<String> itemNames;
	private LinearLayout popupLayout;
	private PopupList popupList;
	/**
	 * Flipped only by clicks on the title, so it records what the last title click did.
	 */
	private boolean isShowing = false;
	private OnItemSelectedListener onItemSelectedListener;
	/**
	 * Maps each view to the mode it belongs to: true means VISIBLE in search mode and INVISIBLE in
	 * title mode, false means the reverse. Null skips the toggling.
	 */
	private Map<View, Boolean> views;
	/**
	 * Set to bg_default in search mode; on return it becomes blue_light for the three market list
	 * activities and white for any other host.
	 */
	private View switchBackground;
	private InputMethodManager imm;

	public Header2Layout(Context context) {
		this(context, null);
	}

	public Header2Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * defStyle is not passed on; this delegates to the two-argument constructor.
	 */
	public Header2Layout(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public void setSwitchView(Map<View, Boolean> views) {
		this.views = views;
	}

	public void setSwitchBackGround(View v) {
		this.switchBackground = v;
	}

	private void init() {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Attaching to this view makes the findViewById calls below search the inflated header.
		LayoutInflater.from(context).inflate(R.layout.layout_header2, this, true);
		ib_drawer = (ImageButton) findViewById(R.id.drawer);
		ib_drawer.setTag(ConfigInfo.DRAWER_MENU);
		ib_drawer.setOnClickListener(onClickListener);
		ib_menu = (ImageButton) findViewById(R.id.ib_menu);
		ib_menu.setOnClickListener(onClickListener);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		// Stays disabled until a setItems call enables it.
		layout_title.setEnabled(false);
		layout_title.setOnClickListener(onClickListener);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_item = (TextView) findViewById(R.id.tv_item);
		item_line = findViewById(R.id.item_line);
		item_arrow = findViewById(R.id.item_arrow);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(onClickListener);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(onClickListener);
		et_search = (EditText) findViewById(R.id.et_search);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);

		// Vertical container, 150 dp wide with 0.5 dp padding, that holds the popup's rows.
		popupLayout = new LinearLayout(context);
		popupLayout.setLayoutParams(new LinearLayout.LayoutParams(Utils.Dp2Px(context, 150), LinearLayout.LayoutParams.WRAP_CONTENT));
		popupLayout.setBackgroundColor(context.getResources().getColor(R.color.line_popup));
		popupLayout.setPadding(Utils.Dp2Px(context, 0.5f), Utils.Dp2Px(context, 0.5f), Utils.Dp2Px(context, 0.5f), Utils.Dp2Px(context, 0.5f));
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		popupList = new PopupList(context, popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupList.setTextWidth(Utils.Dp2Px(context, 150));
		popupList.setTextBackgroundColor(R.color.white_gray);
		popupList.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_popup));
		popupList.setOutsideTouchable(true);
		popupList.update();
	}

	public void setDrawerBackgroundResource(int resid) {
		// tag 0: the drawer button finishes the activity instead of opening the main menu
		if (R.color.back_selector == resid) {
			ib_drawer.setTag(ConfigInfo.DRAWER_BACK);
		}
		// The background is applied for any resource; only back_selector also changes the tag.
		ib_drawer.setBackgroundResource(resid);
	}

	public void setIbMenuBackgroundResource(int resid) {
		ib_menu.setBackgroundResource(resid);
	}

	public void setTitle(int title) {
		tv_title.setText(context.getResources().getText(title));
	}

	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	public void setItem(int item) {
		tv_item.setText(context.getResources().getText(item));
	}

	public TextView getItem() {
		return tv_item;
	}

	public void setItem(CharSequence item) {
		tv_item.setText(item);
	}

	/**
	 * Also toggles the item text, whereas setItemLabelVisible leaves the text alone.
	 */
	public void setItemVisible(int visible) {
		tv_item.setVisibility(visible);
		item_line.setVisibility(visible);
		item_arrow.setVisibility(visible);
	}
	
	public void setItemLabelVisible(int visible) {
		item_line.setVisibility(visible);
		item_arrow.setVisibility(visible);
	}

	public void setItems(String[] names) {
		layout_title.setEnabled(true);
		// Copies the array into a new list, so later changes to the array do not reach the popup.
		itemNames = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			itemNames.add(names[i]);
		}
	}

	public void setItems(List<String> names) {
		layout_title.setEnabled(true);
		// Keeps the caller's list itself, so later changes to it show up the next time the popup
		// opens.
		this.itemNames = names;
	}

	public void setSearchHint(int resid) {
		et_search.setHint(resid);
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		et_search.addTextChangedListener(textWatcher);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
		et_search.setOnEditorActionListener(onEditorActionListener);
	}
	
	public EditText getEditText(){
		return et_search;
	}

	public void setSearchVisible(int visibility) {
		ib_search.setVisibility(visibility);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built this view. Message 0
	 * undoes every change made by the search-open branch of the click listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ib_search.setVisibility(View.VISIBLE);
				ib_menu.setVisibility(View.VISIBLE);
				layout_title.setVisibility(View.VISIBLE);
				// With DRAWER_BACK the drawer keeps the back_selector background set when search
				// opened.
				if ((Integer) ib_drawer.getTag() == ConfigInfo.DRAWER_MENU) {
					ib_drawer.setBackgroundResource(R.color.drawer_selector);
				}
				iv_search.setVisibility(View.GONE);
				et_search.setVisibility(View.GONE);
				// Clearing the text also notifies any TextWatcher added through
				// addTextChangedListener.
				et_search.setText("");
				if (views != null) {
					for (Entry<View, Boolean> entry : views.entrySet()) {
						if (entry.getValue()) {
							entry.getKey().setVisibility(View.INVISIBLE);
						} else {
							entry.getKey().setVisibility(View.VISIBLE);
						}
					}
				}
				if (switchBackground != null) {
					// Exact class comparison, so subclasses of these activities get white.
					if (context.getClass() == MarketListActivity.class 
							|| context.getClass() == MarketCategoriesListActivity.class
							|| context.getClass() == MarketCategoryCountersListActivity.class) {
						switchBackground.setBackgroundResource(R.color.blue_light);
					} else {
						switchBackground.setBackgroundResource(R.color.white);
					}
				}
			}
		};
	};

	/**
	 * Closes search without the ib_search check used by the click listener. In title mode it still
	 * posts message 0, which reapplies title-mode state.
	 */
	public void restore() {
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		// Slides layout_search to the right by ib_search's right edge in pixels over 50 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, ib_search.getRight(), 0, 0);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(50);
		layout_search.startAnimation(translateAnimation);
		// Sleeps for the animation's 50 ms, then posts to the handler so the view changes run on
		// its thread, not this one.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(50L);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Shared by the drawer, menu, title, search button and in-field search icon; checks run in
	 * order, so the tag branches win first.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag 1 opens the main menu and tag 0 finishes the host activity. A drawer click takes
			// these branches only while search is closed (iv_search not VISIBLE: a page may hide
			// ib_search); in search mode it falls through to the closing branch at the end. The tag
			// starts at 1 in init and only setDrawerBackgroundResource changes it, one way, to 0.
			if (((Integer) ib_drawer.getTag() == ConfigInfo.DRAWER_BACK) && (v.getId() == R.id.ib_menu || (v.getId() == R.id.drawer && iv_search.getVisibility() != View.VISIBLE))) {
				((Activity) context).finish();
			} else if (((Integer) ib_drawer.getTag() == ConfigInfo.DRAWER_MENU) && (v.getId() == R.id.ib_menu || (v.getId() == R.id.drawer && iv_search.getVisibility() != View.VISIBLE))) {
				Intent intent = new Intent();
				intent.setClass(context, MainMenuActivity.class);
				context.startActivity(intent);
			} else if (v.getId() == R.id.layout_title) {
				// Each opening rebuilds the rows from itemNames and reattaches the current
				// listener before showing the popup under the title.
				if (!isShowing) {
					popupList.initPopupItem(itemNames);
					popupList.setOnItemClickListener(onItemSelectedListener);
					popupList.showAsDropDown(layout_title, 0, 0);
					isShowing = true;
				} else {
					popupList.dismiss();
					isShowing = false;
				}
			} else if (v.getId() == R.id.ib_search) {
				// Search mode begins; ib_search stays GONE until the handler runs, and the close
				// branch below relies on that.
				ib_search.setVisibility(View.GONE);
				ib_menu.setVisibility(View.GONE);
				layout_title.setVisibility(View.GONE);
				// Only the background changes, not the tag, so the tag branches still treat the
				// drawer by its old role.
				ib_drawer.setBackgroundResource(R.color.back_selector);
				iv_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.VISIBLE);
				if (views != null) {
					for (Entry<View, Boolean> entry : views.entrySet()) {
						if (entry.getValue()) {
							entry.getKey().setVisibility(View.VISIBLE);
						} else {
							entry.getKey().setVisibility(View.INVISIBLE);
						}
					}
				}
				if (switchBackground != null) {
					switchBackground.setBackgroundResource(R.color.bg_default);
				}
				// Starts offset by ib_search's left edge and moves to 0. With a left edge of 300
				// px, the field slides 300 px leftward into place over 50 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(ib_search.getLeft(), 0, 0, 0);
				translateAnimation.setInterpolator(new LinearInterpolator());
				translateAnimation.setDuration(50);
				layout_search.startAnimation(translateAnimation);
				et_search.requestFocus();
				// SHOW_FORCED brings up the keyboard even though the field was just made visible
				// and has not been touched.
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			} else if (v.getId() == R.id.drawer || v.getId() == R.id.iv_search) {
				// True only while search is open, unless a page hid the button through
				// setSearchVisible, so a close in title mode does nothing.
				if (ib_search.getVisibility() == View.GONE) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					TranslateAnimation translateAnimation = new TranslateAnimation(0, ib_search.getRight(), 0, 0);
					translateAnimation.setInterpolator(new LinearInterpolator());
					translateAnimation.setDuration(50);
					layout_search.startAnimation(translateAnimation);
					// Same delayed handoff as restore: the view changes wait until the 50 ms slide
					// has run.
					new Thread() {
						public void run() {
							try {
								Thread.sleep(50L);
								handler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		}
	};
}
