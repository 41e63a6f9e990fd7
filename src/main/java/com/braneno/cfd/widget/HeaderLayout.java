/*
 * A header bar that inflates layout_header and switches between a normal mode (drawer or back
 * button, title with an item label, menu, more and search buttons) and a search mode that shows a
 * search field. One shared click listener picks its branch from the clicked view's id and from the
 * Integer tag on the drawer button: it finishes the Activity, opens MainMenuActivity, shows the
 * names or actions popup, enters search mode, or leaves it. The title and more button stay
 * disabled until names or actions are supplied. Leaving search mode starts a 50 ms slide-out, then
 * a background thread sleeps 50 ms and sends message 0 to the Handler, which restores the normal
 * header on the Handler's thread; restore() runs the same exit path from code.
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
import android.util.Log;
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
import com.braneno.cfd.activity.R;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers the anonymous Handler field, which as an inner class holds a reference to
 * this view.
 */
@SuppressLint("HandlerLeak")
public class HeaderLayout extends LinearLayout {

    /**
     * Kept for system services, inflation and navigation; the back branch casts it to Activity, so
     * the view must be built with an Activity context whenever the drawer tag is DRAWER_BACK.
     */
    private Context context;
    private InputMethodManager imm;

    private RelativeLayout layout_title, layout_search;
    private TextView tv_title, tv_item;
    private View item_line, item_arrow, ib_more_arrow, switchBackground;
    private ImageButton ib_drawer, ib_menu, ib_search, ib_more;
    private ImageView iv_search;
    private EditText et_search;
    private PopupList popupList;
    private LinearLayout popupLayout;
    /**
     * Maps each view to its visibility in search mode: true means VISIBLE while searching and
     * INVISIBLE afterwards, false means the reverse.
     */
    private Map<View, Boolean> views;
    private OnViewVisibleChangeListener viewChangeListener;
    /**
     * itemNames fills the title popup and itemActions fills the more popup; both stay null until
     * one of the setters runs.
     */
    private List<String> itemNames, itemActions;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Set only by setIbMoreLabelVisible; once true, entering search hides the arrow and leaving it
     * makes the arrow VISIBLE, whatever visibility was passed earlier.
     */
    private boolean ib_more_arrow_used;

    /**
     * -1 until a popup is opened, then 0 for the title names list or 1 for the more actions list,
     * so the item listener can read getSide() to tell which list was tapped.
     */
    private int side = -1;

    public HeaderLayout(Context context) {
        this(context, null);
    }

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The views can only be found after the inflate call has attached layout_header to this view,
     * so the lookups must stay below it.
     */
    private void init() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_header, this, true);

        ib_drawer = (ImageButton) findViewById(R.id.drawer);
        // The drawer starts in menu mode; onClick unboxes this tag as Integer on every click, so
        // the tag must never be left unset.
        ib_drawer.setTag(ConfigInfo.DRAWER_MENU);
        ib_drawer.setOnClickListener(onClickListener);

        ib_menu = (ImageButton) findViewById(R.id.ib_menu);
        ib_menu.setOnClickListener(onClickListener);

        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        layout_title.setOnClickListener(onClickListener);
        // Stays disabled so a title tap cannot open an empty popup before setNamesAndActions or
        // setNames runs.
        layout_title.setEnabled(false);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_item = (TextView) findViewById(R.id.tv_item);

        item_line = findViewById(R.id.item_line);
        item_arrow = findViewById(R.id.item_arrow);

        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(onClickListener);

        // With a line_popup background and 0.5 padding on every side, the colour shows only around
        // the list items and frames them.
        popupLayout = new LinearLayout(context);
        popupLayout.setLayoutParams(new LinearLayout.LayoutParams(Utils.Dp2Px(context, 150), LinearLayout.LayoutParams.WRAP_CONTENT));

        popupLayout.setBackgroundColor(context.getResources().getColor(R.color.line_popup));
        popupLayout.setPadding(Utils.Dp2Px(context, 0.5f), Utils.Dp2Px(context, 0.5f), Utils.Dp2Px(context, 0.5f), Utils.Dp2Px(context, 0.5f));
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        // One PopupList serves both the title and the more button; each click reloads its items
        // and listener before showing it.
        popupList = new PopupList(context, popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupList.setTextWidth(Utils.Dp2Px(context, 150));
        popupList.setTextBackgroundColor(R.color.white_gray);//设置文字背景
        popupList.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_popup));
        popupList.setOutsideTouchable(true);
        popupList.update();

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(onClickListener);

        et_search = (EditText) findViewById(R.id.et_search);

        layout_search = (RelativeLayout) findViewById(R.id.layout_search);

        ib_more = (ImageButton) findViewById(R.id.ib_more);
        ib_more.setOnClickListener(onClickListener);
        // Enabled only by setNamesAndActions or setActions, so tapping the more button before that
        // does nothing.
        ib_more.setEnabled(false);

        ib_more_arrow = findViewById(R.id.ib_more_arrow);
    }

    public void setOnViewVisibleChangeListener(OnViewVisibleChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    /**
     * 设置ActionBar的items的名字集合和items的动作集合
     *
     * @param names   items的名字集合，绑定于上部的Title上
     * @param actions items的动作集合，绑定于更多按钮的弹出列表
     */
    public void setNamesAndActions(List<String> names, List<String> actions) {
        // The caller's lists are stored as given, so later changes to them appear the next time a
        // popup opens.
        layout_title.setEnabled(true);
        ib_more.setEnabled(true);
        itemNames = names;
        itemActions = actions;
    }

    /**
     * 设置ActionBar的items的名字集合和items的动作集合
     *
     * @param names   items的名字集合，绑定于上部的Title上
     * @param actions items的动作集合，绑定于更多按钮的弹出列表
     */
    public void setNamesAndActions(String[] names, List<String> actions) {
        layout_title.setEnabled(true);
        ib_more.setEnabled(true);
        // The array is copied into a new list; a null array throws at names.length.
        itemNames = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            itemNames.add(names[i]);
        }
        itemActions = actions;
    }

    /**
     * 设置ActionBar的items的名字集合
     *
     * @param names items的名字集合，绑定于上部的Title上
     */
    public void setNames(String[] names) {
        // Only the title is enabled here; itemActions and the more button keep their current
        // state.
        layout_title.setEnabled(true);
        itemNames = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            itemNames.add(names[i]);
        }
    }

    /**
     * 设置ActionBar的items的动作集合，并清空名字集合
     *
     * @param actions items的动作集合，绑定于更多按钮的弹出列表
     */
    public void setActions(List<String> actions) {
        ib_more.setEnabled(true);
        // The names are replaced by an empty list, so if the title is still enabled its popup
        // opens with no items.
        itemNames = new ArrayList<String>();
        itemActions = actions;
    }

    /**
     * 选择标题抽屉或返回键的功能
     *
     * @param resid 资源id
     *              {@code R.color.drawer_selector 设置抽屉功能}或{@code R.color.back_selector 设置返回功能}
     */
    public void setDrawerBackgroundResource(int resid) {
        // Only back_selector switches the tag to DRAWER_BACK; any other id changes the background
        // and keeps the current tag, so the button cannot return to menu mode through this method.
        if (R.color.back_selector == resid) ib_drawer.setTag(ConfigInfo.DRAWER_BACK);
        ib_drawer.setBackgroundResource(resid);
    }

    /**
     * 设置标题栏菜单按钮的背景
     *
     * @param resid 资源id
     */
    public void setIbMenuBackgroundResource(int resid) {
        ib_menu.setBackgroundResource(resid);
    }

    /**
     * 设置标题栏主标题
     *
     * @param title 主标题名
     */
    public void setTitleName(int title) {
        tv_title.setText(title);
    }

    /**
     * 设置标题栏主标题
     *
     * @param title 主标题名
     */
    public void setTitleName(String title) {
        tv_title.setText(title);
    }

    /**
     * 设置标题栏item标题
     *
     * @param item item标题名
     */
    public void setItemName(int item) {
        tv_item.setText(item);
    }

    /**
     * 设置标题栏item标题
     *
     * @param item item标题名
     */
    public void setItemName(String item) {
        tv_item.setText(item);
    }

    public CharSequence getItemName() {
        return tv_item.getText();
    }

    /**
     * 设置标题栏item标题、线条和右图标的可见性
     *
     * @param visibility 可见性
     */
    public void setItemVisible(int visibility) {
        tv_item.setVisibility(visibility);
        item_line.setVisibility(visibility);
        item_arrow.setVisibility(visibility);
    }

    /**
     * Unlike setItemVisible, this leaves tv_item itself untouched and changes only the line and
     * arrow.
     */
    public void setItemLabelVisible(int visibility) {
        item_line.setVisibility(visibility);
        item_arrow.setVisibility(visibility);
    }

    /**
     * 设置搜索框hint
     *
     * @param resid at xml id
     */
    public void setSearchHint(int resid) {
        et_search.setHint(resid);
    }


    /**
     * 设置标题栏更多按钮的背景
     *
     * @param resid at xml id
     */
    public void setIbMoreBackGround(int resid) {
        ib_more.setBackgroundResource(resid);
    }

    /**
     * 设置标题栏更多按钮箭头的可见性
     *
     * @param visibility 可见性
     */
    public void setIbMoreLabelVisible(int visibility) {
        ib_more_arrow.setVisibility(visibility);
        // Marks the arrow as one that search mode must hide and show again.
        ib_more_arrow_used = true;
    }


    /**
     * 文字监听
     *
     * @param textWatcher 文字监听对象
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        et_search.addTextChangedListener(textWatcher);
    }

    /**
     * 点击键盘确定按钮监听
     *
     * @param onEditorActionListener 确定按钮监听对象
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        et_search.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * 获取输入框
     *
     * @return EditText 输入框
     */
    public EditText getEditText() {
        return et_search;
    }

    /**
     * 搜索时切换显示的布局
     *
     * @param views 布局及其在输入框弹出时是否显示, true:搜索时显示，false:搜索时隐藏
     */
    public void setSwitchView(Map<View, Boolean> views) {
        this.views = views;
    }

    public void setSwitchBackGround(View view) {
        this.switchBackground = view;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public int getSide() {
        return side;
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // In back mode, the menu button or the drawer finishes the Activity. The drawer counts
            // only while ib_search is visible; in search mode ib_search is GONE, so a drawer tap
            // falls through to the exit-search branch.
            if ((Integer) ib_drawer.getTag() == ConfigInfo.DRAWER_BACK && (v.getId() == R.id.ib_menu || (v.getId() == R.id.drawer && ib_search.getVisibility() == View.VISIBLE))) {
                ((Activity) context).finish();
            } else if ((Integer) ib_drawer.getTag() == ConfigInfo.DRAWER_MENU && (v.getId() == R.id.ib_menu || (v.getId() == R.id.drawer && ib_search.getVisibility() == View.VISIBLE))) {
                // Menu mode uses the same button test but opens MainMenuActivity instead.
                Intent intent = new Intent();
                intent.setClass(context, MainMenuActivity.class);
                context.startActivity(intent);
            } else if (v.getId() == R.id.layout_title) {
                // side is set before the popup shows, so the item listener sees the right source.
                side = 0;
                popupList.initPopupItem(itemNames);
                popupList.setOnItemClickListener(onItemSelectedListener);
                popupList.showAsDropDown(layout_title, 0, 0);
            } else if (v.getId() == R.id.ib_more) {
                side = 1;
                popupList.initPopupItem(itemActions);
                popupList.setOnItemClickListener(onItemSelectedListener);
                // Anchored under ib_more and shifted left by Utils.Dp2Px(context, -112) and down
                // by 3, so the 150-wide list does not start at the button's left edge.
                popupList.showAsDropDown(ib_more, Utils.Dp2Px(context, -112), 3);
            } else if (v.getId() == R.id.ib_search) {
                Log.i("Search", ib_more.getRight() + "");
                // ib_search is hidden before the listener call, so the listener receives GONE; it
                // is notified only on WATCHLIST_PAGE.
                ib_search.setVisibility(View.GONE);
                if (ConfigInfo.cur_page == ConfigInfo.WATCHLIST_PAGE) viewChangeListener.onChange(ib_search, ib_search.getVisibility());
                ib_menu.setVisibility(View.GONE);
                layout_title.setVisibility(View.GONE);
                ib_more.setVisibility(View.GONE);
                if (ib_more_arrow_used) ib_more_arrow.setVisibility(View.GONE);
                // Only the background changes and the drawer tag stays as it was; with ib_search
                // GONE, a drawer tap now reaches the exit branch in either mode.
                ib_drawer.setBackgroundResource(R.color.back_selector);
                iv_search.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.VISIBLE);
                if (views != null) {
                    for (Map.Entry<View, Boolean> entry : views.entrySet()) {
                        if (entry.getValue())
                            entry.getKey().setVisibility(View.VISIBLE);
                        else
                            entry.getKey().setVisibility(View.INVISIBLE);
                    }
                }
                if (switchBackground != null) switchBackground.setBackgroundResource(R.color.bg_default);
                // The bar starts shifted right by ib_search's left edge and slides to 0 in 50 ms;
                // for example, with ib_search at x=600 it moves from 600 px right into place.
                TranslateAnimation animation = new TranslateAnimation(ib_search.getLeft(), 0, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(50);
                layout_search.startAnimation(animation);

                // Focus comes first so the forced soft keyboard opens on the search field.
                et_search.requestFocus();
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            } else if ((v == ib_drawer || v == ib_menu || v == iv_search) && iv_search.getVisibility() == View.VISIBLE) {
                Log.i("Search", ib_search.getLeft() + ib_menu.getWidth() + layout_title.getWidth() + "_" + layout_title.getLeft());
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Slides the search bar out to the right by ib_search's right edge over the same
                // 50 ms used to slide in.
                TranslateAnimation animation = new TranslateAnimation(0, ib_search.getRight(), 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(50);
                layout_search.startAnimation(animation);

                // Restore the header once the slide-out animation has finished
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The sleep matches the 50 ms animation; the view changes are then
                            // sent through the Handler instead of being made on this background
                            // thread.
                            Thread.sleep(50);
                            handler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

        }
    };

    /**
     * Called with ib_search and its new visibility when search mode starts and ends, but only on
     * WATCHLIST_PAGE.
     */
    public interface OnViewVisibleChangeListener {
        void onChange(View v, int visibility);
    }

    /**
     * Created in a field initializer with no looper argument, so it handles messages on the thread
     * that constructed the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 undoes each change made when search mode started.
            if (msg.what == 0) {
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                ib_search.setVisibility(View.VISIBLE);
                if (ConfigInfo.cur_page == ConfigInfo.WATCHLIST_PAGE) viewChangeListener.onChange(ib_search, ib_search.getVisibility());
                ib_menu.setVisibility(View.VISIBLE);
                layout_title.setVisibility(View.VISIBLE);
                ib_more.setVisibility(View.VISIBLE);
                if (ib_more_arrow_used) ib_more_arrow.setVisibility(View.VISIBLE);
                // In back mode the drawer keeps back_selector, the same background that
                // setDrawerBackgroundResource gave it.
                if ((Integer) ib_drawer.getTag() == ConfigInfo.DRAWER_MENU)
                    ib_drawer.setBackgroundResource(R.color.drawer_selector);
                iv_search.setVisibility(View.GONE);
                et_search.setVisibility(View.GONE);
                // Clearing the text also fires any TextWatcher added through
                // addTextChangedListener.
                et_search.setText("");
                if (views != null) {
                    for (Map.Entry<View, Boolean> entry : views.entrySet()) {
                        // Applies the reverse of the entry mapping: views shown while searching
                        // become INVISIBLE, the others VISIBLE.
                        if (entry.getValue())
                            entry.getKey().setVisibility(View.INVISIBLE);
                        else
                            entry.getKey().setVisibility(View.VISIBLE);
                    }
                }
                if (switchBackground != null) switchBackground.setBackgroundResource(R.color.white);
            }
        }
    };


    /**
     * Runs the same exit sequence as the back tap in search mode, without checking the mode first;
     * the Handler then shows the normal header even if it was already showing.
     */
    public void restore() {
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        TranslateAnimation animation = new TranslateAnimation(0, ib_search.getRight(), 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(50);
        layout_search.startAnimation(animation);

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
