/*
 * Lists an account's transaction history for one of the last six months, grouped by report date
 * and currency. Picking a month clears the list and starts getTransHistory, which fetches rows on
 * a worker thread from that month's first day and posts them to mHandler. The handler keeps the
 * rows in thList and, once exchange rates are loaded, calls showList. showList runs split to sort
 * the rows and build per-date, per-currency totals, then hands everything to TransHistoryAdapter.
 * Header selections open other account pages and finish this one, and Back goes to the main menu.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.TransHistoryAdapter;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.TransHistory;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.Header2Layout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransactionHistoryActivity extends BaseActivity {
	private ListView listView;
	private TransHistoryAdapter adapter;
	private Header2Layout header2Layout;
	private ProgressDialog pDialog;
	/**
	 * Rows of the last fetched month; split reorders this list in place before it is passed to the
	 * adapter.
	 */
	private List<TransHistory.TH> thList;
	private Spinner sp_month_list;
	private TextView tv_month_list;
	private List<String> months;
	/**
	 * Formats the month labels and parses them back in getTransHistory, so both uses depend on
	 * this one pattern.
	 */
	private SimpleDateFormat sdf;
	
	/**
	 * Built by split and passed to the adapter: dates holds each distinct report date; sums and
	 * counts map a date to per-currency RPnL totals and row counts; curs lists a date's currencies
	 * in row order; sumSize counts distinct date and currency pairs.
	 */
	private List<String> dates;
	private Map<String, HashMap<String, Double>> sums;
	private Map<String, HashMap<String, Integer>> counts;
	private int sumSize = 0;
	private Map<String, List<String>> curs;
	/**
	 * Per date, the number of distinct currencies and the number of rows, both refilled by split.
	 */
	private Map<String, Integer> dateSumSizes;
	private Map<String, Integer> dateDetailSizes;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trans_history);
        
        header2Layout = (Header2Layout) findViewById(R.id.header2);
        header2Layout.setTitle(UserInfo.acctId);
        header2Layout.setItem(R.string.tran_history);
        header2Layout.setSearchVisible(View.GONE);
        String[] names = getResources().getStringArray(R.array.arr_account_pages);
        List<String> nameList = new ArrayList<String>();
        for(int i=0; i<names.length; i++) {
        	// The fifth page name is left out, so positions 0 to 3 match array entries 0 to 3,
        	// which onItemSelectedListener maps to pages; later names move down one place.
        	if(i != 4) {
        		nameList.add(names[i]);
        	}
        }
        header2Layout.setItems(nameList);
        header2Layout.setOnItemSelectedListener(onItemSelectedListener);
        
        listView = (ListView) findViewById(R.id.tran_history_list);
        adapter = new TransHistoryAdapter(this);
        listView.setAdapter(adapter);
        
        sp_month_list = (Spinner) findViewById(R.id.sp_month_list);
        tv_month_list = (TextView) findViewById(R.id.tv_month_list);
        months = new ArrayList<String>();
        sdf = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // Builds six labels going back from the current month; after January (month 0) the year
        // drops and the month becomes December, so starting in February gives February, January,
        // December, November, October, September.
        for(int i=0; i<6; i++) {
        	cal.set(Calendar.MONTH, month);
        	cal.set(Calendar.YEAR, year);
        	months.add(sdf.format(cal.getTime()));
        	if(month == 0) {
        		year--;
        		month = 11;
        	} else {
        		month--;
        	}
        }
        // The label shows the spinner's first entry, the current month, until a month is picked.
        tv_month_list.setText(months.get(0));
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, R.layout.spinner, months);
        sp_month_list.setAdapter(spAdapter);
        
        pDialog = Utils.getProgressDialog(this);
        
        // 下拉列表
        sp_month_list.setOnItemSelectedListener(listener);
        
        dates = new ArrayList<String>();
        sums = new HashMap<String, HashMap<String,Double>>();
        counts = new HashMap<String, HashMap<String,Integer>>();
        curs = new HashMap<String, List<String>>();
        dateSumSizes = new HashMap<String, Integer>();
        dateDetailSizes = new HashMap<String, Integer>();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Resets the shared page marker to -1 whenever this screen comes to the foreground.
    	ConfigInfo.cur_page = -1;
    }
    
    private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(String item, int position) {
			Intent intent = new Intent();
			switch(position) {
				case 0:
					intent.setClass(TransactionHistoryActivity.this, AccountSummaryActivity.class);
					startActivity(intent);
					TransactionHistoryActivity.this.finish();
					break;
				case 1:
					intent.setClass(TransactionHistoryActivity.this, ClosedPositionsActivity.class);
					startActivity(intent);
					TransactionHistoryActivity.this.finish();
					break;
				case 2:
					intent.setClass(TransactionHistoryActivity.this, OpenPositionsActivity.class);
					// With CLEAR_TOP, an open-positions screen already in the task is brought
					// forward and the screens above it are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					TransactionHistoryActivity.this.finish();
					break;
				case 3:
					intent.setClass(TransactionHistoryActivity.this, TradeDoneActivity.class);
					startActivity(intent);
					TransactionHistoryActivity.this.finish();
					break;
				default:
					break;
			}
		}
	};
	
    private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()  
    {  
        @Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// The label is set before the fetch because the worker thread reads it to work out the
        	// request start date; clearing the adapter hides the previous month's rows while
        	// loading.
        	tv_month_list.setText(months.get(position));
        	adapter.setTHList(null);
    		adapter.notifyDataSetChanged();
        	getTransHistory();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
	
	/**
	 * Created in a field initializer, so it runs on the main thread's Looper and may touch views.
	 * Message 1 carries fetched rows, 2 follows the exchange-rate request, and 0 means the fetch
	 * returned null.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				thList = ((TransHistory)msg.obj).getTHList();
				
				if(thList == null)
				{
					return;
				}
				
				for(int i=0; i<thList.size(); i++)
				{
					Log.i("DEBUG", "TH: " + thList.get(i).getRPnL());
				}
				
				// Returning here leaves the progress dialog shown while rates are fetched.
				if(ExchangeRate.exRates == null || ExchangeRate.exRates.size() <= 0)
				{
					// rates arrive later as message 2, which shows the list
					ExchangeRate.getExchangeRate(mHandler);
					return;
				}
				else
				{
					showList();
				}
			}
			
			if(msg.what == 2)
			{
				showList();
			}
			
			// A 401 code in Check.responseCode shows its prompt after any result that reaches this
			// point.
			pDialog.dismiss();
			if(Check.responseCode == 401)
			{
				Check.showPrompt();
			}
		}
	};
	
	/**
	 * split must run before the setters, since it fills the collections they pass on.
	 */
	private void showList()
	{
		split();
		adapter.setDates(dates);
		adapter.setDateSumSizes(dateSumSizes);
		adapter.setDateDetailSizes(dateDetailSizes);
		adapter.setSums(sums);
		adapter.setCounts(counts);
		adapter.setCurs(curs);
		adapter.setSumSize(sumSize);
		adapter.setTHList(thList);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sorts thList by date, then by currency within each date, and rebuilds the grouping
	 * collections. Report dates must be digits apart from dashes, and RPnL must parse as a double,
	 * or parsing throws. An empty list leaves every collection empty and sumSize at 0.
	 */
	private void split()
	{
		// Exchange sort, ascending on the report date read as a number once dashes are removed; it
		// is not stable, so rows of one date may change order.
		for(int i=0; i<thList.size()-1; i++)
		{
			Long l1 = Long.parseLong(thList.get(i).getReportDate().replace("-", ""));
			
			for(int j=i+1; j<thList.size(); j++)
			{
				Long l2 = Long.parseLong(thList.get(j).getReportDate().replace("-", ""));
				
				if(l1 > l2)
				{
					TransHistory.TH th = thList.get(i);
					thList.set(i, thList.get(j));
					thList.set(j, th);
					// Later rows are compared with the date now at i.
					l1 = l2;
				}
			}
		}
		
		for(int i=0; i<thList.size(); i++)
		{
			Log.i("DEBUG", "TH1: " + thList.get(i).getRPnL());
		}
		
		// Swaps only rows with the same date, so date order holds, and leaves each date's currency
		// codes in descending order; for example, EUR, USD, HKD becomes USD, HKD, EUR.
		for(int i=0; i<thList.size()-1; i++)
		{
			for(int j=i+1; j<thList.size(); j++)
			{
				if(Long.parseLong(thList.get(i).getReportDate().replace("-", "")) == Long.parseLong(thList.get(j).getReportDate().replace("-", "")) && thList.get(j).getCurCode().compareTo(thList.get(i).getCurCode()) > 0) {	
					TransHistory.TH he = thList.get(i);
					thList.set(i, thList.get(j));
					thList.set(j, he);
				}
			}
		}
		
		for(int i=0; i<thList.size(); i++)
		{
			Log.i("DEBUG", "TH2: " + thList.get(i).getRPnL());
		}
		
		// All grouping collections are cleared so a new month's rows don't mix with the previous
		// month's.
		dates.clear();
		sums.clear();
		counts.clear();
		curs.clear();
		sumSize = 0;
		// Rows sharing a date and currency combine: two USD rows a and b and one HKD row c on one
		// date give sums USD (a, b merged by Utils.keepAccuracy) and HKD c, counts USD 2 and HKD
		// 1, curs USD then HKD, and two added to sumSize.
		for(int i=0; i<thList.size(); i++)
		{
			
			if(!dates.contains(thList.get(i).getReportDate()))
			{
				dates.add(thList.get(i).getReportDate());
				HashMap<String, Double> sum = new HashMap<String, Double>();
				HashMap<String, Integer> count = new HashMap<String, Integer>();
				List<String> cur = new ArrayList<String>();
				sum.put(thList.get(i).getCurCode(), Double.parseDouble(thList.get(i).getRPnL()));
				count.put(thList.get(i).getCurCode(), 1);
				cur.add(thList.get(i).getCurCode());
				sumSize ++;
				sums.put(thList.get(i).getReportDate(), sum);
				counts.put(thList.get(i).getReportDate(), count);
				curs.put(thList.get(i).getReportDate(), cur);
			}
			else
			{
				HashMap<String, Double> dateSums = sums.get(thList.get(i).getReportDate());
				HashMap<String, Integer> dateCounts = counts.get(thList.get(i).getReportDate());
				List<String> cur = curs.get(thList.get(i).getReportDate());
				if(dateSums.containsKey(thList.get(i).getCurCode()))
				{
					dateSums.put(thList.get(i).getCurCode(), Utils.keepAccuracy(dateSums.get(thList.get(i).getCurCode()), Double.parseDouble(thList.get(i).getRPnL())));
					dateCounts.put(thList.get(i).getCurCode(), dateCounts.get(thList.get(i).getCurCode()) + 1);
				}
				else
				{
					dateSums.put(thList.get(i).getCurCode(), Double.parseDouble(thList.get(i).getRPnL()));
					dateCounts.put(thList.get(i).getCurCode(), 1);
					cur.add(thList.get(i).getCurCode());
					sumSize ++;
				}
			}
			
		}
		
		// Sorts the dates as strings; the rows themselves are already in date order.
		Collections.sort(dates);
		
		Log.i("DEBUG", "dates:" + dates);
		Log.i("DEBUG", "sums: " + sums);
		Log.i("DEBUG", "counts: " + counts);
		Log.i("DEBUG", "sumSize: " + sumSize);
		
		dateSumSizes.clear();
		// sums has exactly one entry per date, so this loop visits every date; each value is that
		// date's distinct currency count.
		for(int i=0; i<sums.size(); i++)
		{
			HashMap<String, Double> dateSums = sums.get(dates.get(i));
			dateSumSizes.put(dates.get(i), dateSums.size());
		}
		Log.i("DEBUG", "dateSumSizes: " + dateSumSizes.toString());
		
		dateDetailSizes.clear();
		// Counts the rows for each date, which equals the sum of that date's counts values.
		for(int i=0; i<dates.size(); i++)
		{
			int no = 0;
			for(int j=0; j<thList.size(); j++)
			{
				if(dates.get(i).equals(thList.get(j).getReportDate()))
				{
					no ++;
				}
			}
			dateDetailSizes.put(dates.get(i), no);
		}
		Log.i("DEBUG", "dateDetailSizes: " + dateDetailSizes.toString());
	}
	
	private void getTransHistory()
	{
		// The dialog is shown before the thread starts and is dismissed by mHandler.
		pDialog.show();
		
		new Thread()
		{
	        @Override
	        public void run()
	        {
	            super.run();
	            // The worker thread gets its own Looper, so that the prompt the parse shows for a
	            // server error can be made on it.
	            Looper.prepare();
	            Message msg = new Message();
	            String tradeDateFrom = null;
	    		
	    		// The label names a month without a day, so parsing yields the first of that month
	    		// and the request starts at day 01. On a parse failure, tradeDateFrom stays null
	    		// and is sent as it is.
	    		SimpleDateFormat requestFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	    		try {
					tradeDateFrom = requestFormat.format(sdf.parse(tv_month_list.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
	    		TransHistory th = ApiRequest.getTransHistory(UserInfo.firmId, UserInfo.acctId, tradeDateFrom);
	    		// A null result posts message 0, which only dismisses the dialog and checks the
	    		// response code.
	    		if(th == null)
	    		{
	    			mHandler.sendEmptyMessage(0);
	    		}
	    		else
	    		{
	    			msg.what = 1;
	    			msg.obj = th;
	    			mHandler.sendMessage(msg);
	    		}
	        }
	    }.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and leads to the main menu rather than the previous screen; other keys
		// get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Common.toMainMenu(this);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
