/*
 * Shows an exchange's counters in two ways: a grid of the letters A to Z and a grid of sectors
 * fetched from the server. Tapping either grid opens MarketCategoryCountersListActivity with the
 * chosen letter or sector code. A keyword search in the header fills a list with matching
 * counters. Network calls run on plain worker threads and post their results to mHandler on the
 * main thread: message 1 carries sectors, message 2 carries search results, and message 0 marks a
 * failed call. Search is debounced through timer. Tapping a search result opens TradeActivity or
 * CounterDetailsActivity, depending on the static MainMenuActivity.trade_counterDetail.
 */
package com.braneno.cfd.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneno.cfd.adapter.CounterListAdapter;
import com.braneno.cfd.adapter.MarketCategoriesListAlphaAdapter;
import com.braneno.cfd.adapter.MarketCategoriesListSectorAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.Sectors;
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
 * 市场类
 */
public class MarketCategoriesListActivity extends BaseActivity {

    /**
     * These values go in the "Category" extra, and MarketCategoryCountersListActivity compares
     * against them to choose between the alphabet request and the sector request.
     */
    public static final String ALPHA ="Alpha" ,SECTOR = "Sector";

    private InputMethodManager imm = null;
    private ProgressDialog pDialog = null;
    private RelativeLayout layout_mkt_list ;
    private LinearLayout linearLayout;
    private ListView listview ;
    private CounterListAdapter adapter;
    private CounterList cl;
    private Header2Layout header2Layout ;

    private GridView gridAlpha;
    private GridView gridSector;
    private String exchangeCode ;// 交易所
    private String contractType ;// 合约类型
    /**
     * Set only from a message 1 result. sectorListener indexes getSectors() by grid position,
     * which lines up because the same list feeds the gridSector adapter.
     */
    private Sectors sectors;

    /**
     * Replaced on every text change, because a cancelled java.util.Timer cannot schedule tasks
     * again.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_market_categories_list);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pDialog = Utils.getProgressDialog(this);
        layout_mkt_list  = (RelativeLayout) findViewById(R.id.layout_mkt_list);
        linearLayout  = (LinearLayout) findViewById(R.id.linearLayout);
        listview  = (ListView) findViewById(R.id.listview);

        adapter  = new CounterListAdapter(this);
        listview.setAdapter(adapter);
        // Row clicks read from cl, the last search result, which is the same list handed to
        // adapter.
        listview.setOnItemClickListener(onItemClickListener);

        // Both extras are passed on unchanged to the category screen. exchangeCode also becomes
        // the header title and the key for the sector request.
        exchangeCode = getIntent().getStringExtra("ExchangeCode");
        contractType = getIntent().getStringExtra("ContractType");

        header2Layout = (Header2Layout) findViewById(R.id.header2layout);
        header2Layout.setTitle(exchangeCode);
        header2Layout.setSearchHint(R.string.search_counter_hint);
        header2Layout.setItemVisible(View.GONE);
        header2Layout.setDrawerBackgroundResource(R.color.back_selector);
        header2Layout.addTextChangedListener(textWatcher);
        header2Layout.setOnEditorActionListener(onEditorActionListener);

        // Gives header2Layout the search list keyed true and linearLayout keyed false, along with
        // layout_mkt_list. What the flags do is decided inside Header2Layout.
        Map<View, Boolean> views = new HashMap<>() ;
        views.put(listview, true);
        views.put(linearLayout, false);
        header2Layout.setSwitchView(views);
        header2Layout.setSwitchBackGround(layout_mkt_list);

        gridAlpha = (GridView) findViewById(R.id.grid_alpha);
        gridSector = (GridView) findViewById(R.id.grid_sector);
        // The grid cells show these strings, so alphaListener can read the letter back from the
        // tapped cell.
        String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
                "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                "V", "W", "X", "Y", "Z" };
        gridAlpha.setAdapter(new MarketCategoriesListAlphaAdapter(this, letters));
        gridAlpha.setOnItemClickListener(alphaListener);
        gridSector.setOnItemClickListener(sectorListener);

        // The progress dialog is shown before the sector request. mHandler dismisses it for every
        // message, including the failure message 0.
        loadData();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared static each time this screen resumes, including on return from a trade
        // or detail screen opened from here.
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
            // Each edit cancels the pending task and starts a fresh 800 ms countdown. Typing "A"
            // then "B" within 800 ms cancels the "A" task, so only one request, for "AB", is made.
            timer.cancel() ;
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // A TimerTask runs on the timer's own thread, so the work moves to the UI
                    // thread before it reads the EditText or touches adapter.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The text is read again here instead of being taken from s, so it
                            // reflects the field when the delay ends. Blank or whitespace-only
                            // input clears the list without making a request.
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
            // position indexes cl.getList(), the list that message 2 gave to adapter.
            String contractType = cl.getList().get(position).getCType();
            String exchangeCode = cl.getList().get(position).getExCd();
            String companyCode = cl.getList().get(position).getComCd();
            String companyName = cl.getList().get(position).getComName();
            Intent intent = new Intent();
            // Any flag value other than TRADE_PAGE opens CounterDetailsActivity.
            if(MainMenuActivity.trade_counterDetail==ConfigInfo.TRADE_PAGE ){
                intent.setClass(MarketCategoriesListActivity.this,TradeActivity.class);
            }else{
                intent.setClass(MarketCategoriesListActivity.this,CounterDetailsActivity.class);
            }
            intent.putExtra("CompanyName", companyName);
            intent.putExtra("ExchangeCode", exchangeCode);
            intent.putExtra("CompanyCode", companyCode);
            // The server code "1" becomes "CFD", and every other value, for example "2", becomes
            // "DMA".
            intent.putExtra("ContractType", contractType.equals("1")?"CFD":"DMA");
            startActivity(intent);
            imm.hideSoftInputFromWindow(header2Layout.getEditText().getWindowToken(), 0);
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only hides the keyboard on the search key. Returning false leaves default handling
            // in place, and the request itself comes from textWatcher.
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                v.clearFocus();
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener alphaListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            Intent intent = new Intent();
            intent.setClass(MarketCategoriesListActivity.this,
                    MarketCategoryCountersListActivity.class);
            intent.putExtra("Category", ALPHA);
            intent.putExtra("ExchangeCode", exchangeCode);
            intent.putExtra("ContractType", contractType);
            // The tapped cell's text, one letter from "A" to "Z" taken from letters, is sent
            // as the prefix. The cell view must be a TextView for this cast to work.
            intent.putExtra("StartWith", ((TextView)v).getText());
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener sectorListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            Intent intent = new Intent();
            intent.setClass(MarketCategoriesListActivity.this,
                    MarketCategoryCountersListActivity.class);
            intent.putExtra("Category", SECTOR);
            intent.putExtra("ExchangeCode", exchangeCode);
            intent.putExtra("ContractType", contractType);
            // The sector code at the tapped position is sent, so the grid adapter and sectors must
            // hold the same list.
            intent.putExtra("SectorCode", sectors.getSectors().get(position).getSecCd());
            startActivity(intent);
        }
    };

    /**
     * Created during construction on the main thread, so this no-argument Handler binds to the
     * main looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                sectors = (Sectors) msg.obj;
                gridSector.setAdapter(new MarketCategoriesListSectorAdapter(
                        MarketCategoriesListActivity.this, sectors.getSectors()));
            }
            if(msg.what==2){
                cl = (CounterList) msg.obj;
                adapter.setList(cl.getList());
                adapter.notifyDataSetChanged();
            }
            // Runs for every message code, so the dialog closes even when a request returned null.
            pDialog.dismiss();
            // Checked after each message, so an unauthorized status recorded in Check triggers the
            // prompt even when a request produced no data.
            if(Check.responseCode == Check.REQUEST_UNAUTHORIZED){
                Check.showPrompt() ;
            }

        }
    };

    /**
     * Only the firm and the keyword are sent, so the search is not narrowed by exchangeCode or
     * contractType.
     */
    private void getCounterList(final String keyword){
        new Thread(){
            public void run() {
                super.run();
                Looper.prepare();
                // The message is obtained in advance but sent only on success. A null result sends
                // an empty message 0 instead.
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
     * Fetches the sectors for exchangeCode. The result reaches gridSector through message 1.
     */
    private void loadData() {
        pDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                Message msg = mHandler.obtainMessage();
                Sectors sectors = ApiRequest.getSectorByExchange(
                        UserInfo.firmId, exchangeCode);
                if (sectors == null) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    msg.what = 1;
                    msg.obj = sectors;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }


}
