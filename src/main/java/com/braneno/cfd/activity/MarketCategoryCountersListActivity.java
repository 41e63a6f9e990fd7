/*
 * Lists the counters in one category chosen on MarketCategoriesListActivity. The "Category" extra
 * selects a request by starting letter or by sector code, and the result fills gridCounters with
 * an icon that matches the contract type. The header offers the same debounced keyword search as
 * the previous screen, and its results fill listview. Worker threads post to mHandler: message 1
 * carries the category's counters, message 2 carries search results, and message 0 marks a failed
 * call. Taps on either view open TradeActivity or CounterDetailsActivity according to the static
 * MainMenuActivity.trade_counterDetail.
 */
package com.braneno.cfd.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneno.cfd.adapter.CounterListAdapter;
import com.braneno.cfd.adapter.MarketCategoryCountersListAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.CategoryCounters;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 市场类别下商品列表
 */
@SuppressLint("HandlerLeak")
public class MarketCategoryCountersListActivity extends BaseActivity {

    private InputMethodManager imm = null;
    private ProgressDialog pDialog = null;

    /**
     * Set only from a message 1 result. listener indexes counters.getCounters() by grid position,
     * which lines up because the same list feeds the grid adapter.
     */
    private CategoryCounters counters;
    private RelativeLayout layout_mkt_list ;
    private ListView listview ;
    private GridView gridCounters;
    private CounterListAdapter adapter;
    private CounterList cl;
    private Header2Layout header2Layout ;
    /**
     * Taken from the extra. "CFD" selects request code "1" and the CFD icon; any other value, null
     * included, selects code "2" and the DMA icon.
     */
    private String contractType ;
    /**
     * Replaced on every text change, because a cancelled java.util.Timer cannot schedule tasks
     * again.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_market_categorie_counters_list);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pDialog = Utils.getProgressDialog(this);
        contractType = getIntent().getStringExtra("ContractType");
        layout_mkt_list  = (RelativeLayout) findViewById(R.id.layout_mkt_list);
        listview = (ListView) findViewById(R.id.listview);

        adapter  = new CounterListAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);

        gridCounters = (GridView) findViewById(R.id.grid_alpha_counters);
        // loadData runs before the header and grid listener are set up. mHandler runs on the main
        // thread, so the result cannot be handled until onCreate has returned.
        loadData();
        gridCounters.setOnItemClickListener(listener);
        header2Layout = (Header2Layout) findViewById(R.id.header2layout);
        header2Layout.setTitle(getIntent().getStringExtra("ExchangeCode"));
        // Shows the letter sent by the alpha grid. The sector grid sends no "StartWith" extra, so
        // for a sector category this value is null.
        header2Layout.setItem(getIntent().getCharSequenceExtra("StartWith"));
        header2Layout.setDrawerBackgroundResource(R.color.back_selector);
        header2Layout.setItemLabelVisible(View.INVISIBLE);
        header2Layout.setSearchHint(R.string.search_counter_hint);
        header2Layout.addTextChangedListener(textWatcher);
        header2Layout.setOnEditorActionListener(onEditorActionListener);
        // Same convention as the previous screen: the search list is keyed true and the category
        // grid is keyed false.
        Map<View, Boolean> views = new HashMap<View, Boolean>() ;
        views.put(listview, true);
        views.put(gridCounters, false);
        header2Layout.setSwitchView(views);
        header2Layout.setSwitchBackGround(layout_mkt_list);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared static each time this screen resumes.
        ConfigInfo.cur_page = -1 ;
    }
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Debounce: each edit cancels the pending request and restarts the 800 ms wait, so
            // only the last text typed within that window is searched.
            timer.cancel() ;
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Moves from the timer thread to the UI thread before reading the EditText or
                    // updating adapter.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Blank or whitespace-only text clears the search list without a
                            // request.
                            String subString = header2Layout.getEditText().getText().toString().trim() ;
                            if(!"".equals(subString)){
                                getCounterList(subString);
                            }else{
                                adapter.setList(null);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }, 800);

        }
    };
    private AdapterView.OnItemClickListener onItemClickListener =new  AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes cl.getList(), which is the list handed to adapter by message 2.
            String contractType = cl.getList().get(position).getCType();
            String exchangeCode = cl.getList().get(position).getExCd();
            String companyCode = cl.getList().get(position).getComCd();
            String companyName = cl.getList().get(position).getComName();
            Intent intent = new Intent();
            if(MainMenuActivity.trade_counterDetail==ConfigInfo.TRADE_PAGE ){
                intent.setClass(MarketCategoryCountersListActivity.this,TradeActivity.class);
            }else{
                intent.setClass(MarketCategoryCountersListActivity.this,CounterDetailsActivity.class);
            }
            intent.putExtra("CompanyName", companyName);
            intent.putExtra("ExchangeCode", exchangeCode);
            intent.putExtra("CompanyCode", companyCode);
            // Converts the server code into the name the next screen receives: "1" becomes "CFD",
            // and anything else becomes "DMA".
            intent.putExtra("ContractType", contractType.equals("1")?"CFD":"DMA");
            startActivity(intent);
            imm.hideSoftInputFromWindow(header2Layout.getEditText().getWindowToken(), 0);
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                v.clearFocus();
                // Hides the keyboard on the search key and returns false, so default editor
                // handling still runs.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Only TRADE_PAGE and COUNTER_DETAILS_PAGE open a screen, and any other flag value
            // makes the tap do nothing. Unlike the search list, ContractType is forwarded as this
            // screen received it rather than derived from the counter.
            if(MainMenuActivity.trade_counterDetail==ConfigInfo.TRADE_PAGE){
                Intent intent = new Intent() ;
                intent.setClass(MarketCategoryCountersListActivity.this, TradeActivity.class);
                intent.putExtra("CompanyName", counters.getCounters().get(
                        position).getComName());
                intent.putExtra("ExchangeCode", counters.getCounters().get(
                        position).getExCd());
                intent.putExtra("CompanyCode", counters.getCounters().get(
                        position).getComCd());
                intent.putExtra("ContractType", contractType);
                startActivity(intent);
            }else if(MainMenuActivity.trade_counterDetail == ConfigInfo.COUNTER_DETAILS_PAGE ){
                Intent intent = new Intent() ;
                intent.setClass(MarketCategoryCountersListActivity.this, CounterDetailsActivity.class);
                intent.putExtra("CompanyName", counters.getCounters().get(
                        position).getComName());
                intent.putExtra("ExchangeCode", counters.getCounters().get(
                        position).getExCd());
                intent.putExtra("CompanyCode", counters.getCounters().get(
                        position).getComCd());
                intent.putExtra("ContractType", contractType);
                startActivity(intent);
            }

        }
    };
    /**
     * Built on the main thread during construction, so messages from the worker threads are
     * handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                counters = (CategoryCounters) msg.obj;
                MarketCategoryCountersListAdapter gridAdapter = new MarketCategoryCountersListAdapter(
                        MarketCategoryCountersListActivity.this,
                        counters.getCounters());
                // For example, "CFD" gets cfd_icon_light, while "DMA" or null gets dma_icon_light.
                // The icon is set before setAdapter so the grid is drawn with it.
                if("CFD".equals(contractType)){
                    gridAdapter.setImageResource(R.drawable.cfd_icon_light);
                }else{
                    gridAdapter.setImageResource(R.drawable.dma_icon_light);
                }
                gridCounters.setAdapter(gridAdapter);
            }
            if(msg.what==2){
                cl = (CounterList) msg.obj;
                adapter.setList(cl.getList());
                adapter.notifyDataSetChanged();
            }
            // Runs for every message code, including 0, so the dialog shown in loadData always
            // closes.
            pDialog.dismiss();
            // The static status in Check is inspected after each message, so an unauthorized
            // response prompts the user even when no data came back.
            if(Check.responseCode == Check.REQUEST_UNAUTHORIZED){
                Check.showPrompt() ;
            }
        }
    };

    /**
     * Only the firm and the keyword are sent, so results are not limited to the category or
     * exchange on screen.
     */
    private void getCounterList(final String keyword){
        new Thread(){
            public void run() {
                super.run();
                Looper.prepare();
                Message msg = mHandler.obtainMessage();
                CounterList cl = ApiRequest.getCounterList(UserInfo.firmId,keyword) ;
                if(cl ==null){
                    mHandler.sendEmptyMessage(0) ;
                }else{
                    msg.what = 2 ;
                    msg.obj = cl ;
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }

    /**
     * Both ApiRequest calls block, so they run on a worker thread. Their result reaches the grid
     * only through message 1.
     */
    private void loadData() {
        pDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = new Message();
                CategoryCounters counters = null ;
                // The caller must set "Category", because getStringExtra returns null when it is
                // absent and calling equals on null throws. A value matching neither constant
                // leaves counters null.
                if (getIntent().getStringExtra("Category").equals(
                        MarketCategoriesListActivity.ALPHA)) {
                    // The contract type is turned into a code, "CFD" to "1" and anything else to
                    // "2". The argument order differs between the two requests: firmId comes first
                    // here and last in the sector call.
                    counters = ApiRequest.getCounterListByAlpha(
                            UserInfo.firmId,
                            getIntent().getStringExtra("StartWith"),getIntent().getStringExtra("ExchangeCode"),
                            "CFD".equals(contractType)?"1":"2");
                }else if (getIntent().getStringExtra("Category").equals(
                        MarketCategoriesListActivity.SECTOR)) {
                    counters = ApiRequest.getCounterListBySector(
                            getIntent().getStringExtra("ExchangeCode"), "CFD".equals(contractType)?"1":"2",
                            getIntent().getStringExtra("SectorCode"),UserInfo.firmId);
                }
                // A null result, from either request or from an unmatched category, sends message
                // 0. That message only dismisses the dialog and checks authorization.
                if (counters == null) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    msg.what = 1;
                    msg.obj = counters;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

}
