/*
 * Works out the same contract, margin and credit figures as a market-order panel, where the price
 * comes only from setPriceValue. It differs from the limit-order panel in having no price field,
 * no price stepping and no currency label. The quantity field's text watcher is the single path
 * into caculateValue on quantity changes, and the quantity step buttons rely on it. Call
 * setTradeData and fillData first, then setPriceValue, because caculateValue reads trade and
 * curr_curr.
 */
package com.braneno.cfd.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.Trade;
import com.braneno.cfd.common.Utils;

public class OtMarketOrder extends RelativeLayout {

	private static final String BASE_CURR = " AUD";

	/**
	 * Step codes passed to calculateQty by the click listener.
	 */
	private static final int QTY_UP = 0;
	private static final int QTY_DOWN = 1;

	private Context context;

	private View qty_line;
	private Button qty_up, qty_down;
	private EditText qty_value;
	private TextView lot_size, contract_value,required_margin_value, required_credit_value;
	private RelativeLayout layout_qty;
	private long qtyMinValue, qtyMaxValue;

	/**
	 * currPrc has no field behind it and changes only through setPriceValue.
	 */
	private long currQty;
	private double currPrc;
	private String curr_curr = "";

	private long increment;
	private Trade trade;
	private InputMethodManager imm;


	public OtMarketOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}

	public OtMarketOrder(Context context) {
		this(context, null);
	}

	public void init() {
		LayoutInflater.from(context).inflate(R.layout.ot_marker_order, this,
				true);

		qty_line = findViewById(R.id.qty_line);
		qty_up = (Button) findViewById(R.id.qty_up);
		qty_down = (Button) findViewById(R.id.qty_down);
		qty_value = (EditText) findViewById(R.id.qty_value);
		lot_size = (TextView) findViewById(R.id.lot_size);
		layout_qty = (RelativeLayout) findViewById(R.id.layout_qty);
		contract_value = (TextView) findViewById(R.id.contract_value);
		required_margin_value = (TextView) findViewById(R.id.required_margin_value);
		required_credit_value = (TextView) findViewById(R.id.required_credit_value);

		// Adding the watcher here means later setText calls, including those from the step
		// buttons, recompute the figures.
		qty_value.setOnFocusChangeListener(onFocusChangeListener);
		qty_value.setOnEditorActionListener(onEditorActionListener);
		qty_value.addTextChangedListener(watcher);
		qty_up.setOnClickListener(onClickListener);
		qty_down.setOnClickListener(onClickListener);

	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == qty_up) {
				calculateQty(QTY_UP);
			}
			if (v == qty_down) {
				calculateQty(QTY_DOWN);
			}


		}
	};

	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v == qty_value) {
					qty_line.setBackgroundResource(R.color.active_line);
					layout_qty.setBackgroundResource(R.drawable.search_et_active);
				} 
			} else {
				if (v == qty_value) {
					qty_line.setBackgroundResource(R.color.inactive_line);
					layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
					// On leaving the field, the parsed quantity is written back with the
					// formatting helper, so an unparseable entry is shown as 0.
					qty_value.setText(Utils.setQtyMicrometer(String.valueOf(currQty)));
				} 
			}

		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Done clears focus, which runs the reformatting above, and hides the keyboard;
			// returning false keeps the default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			return false;
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Commas are stripped so grouped text such as 2,500 parses as 2500. Text that still
			// fails, such as an empty field, counts as quantity 0.
			try {
				currQty = Long.parseLong(qty_value.getText().toString()
						.replace(",", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				currQty = 0;
				caculateValue();
				return;
			}

			caculateValue();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public CharSequence getQtyValue() {
		return qty_value.getText();
	}

	/**
	 * Stores the price and recomputes the figures without showing it anywhere. An unparseable
	 * string is only logged and the old price stays.
	 */
	public void setPriceValue(String price) {
		try {
			currPrc = Double.parseDouble(price);
			caculateValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public CharSequence getPriceValue() {
		// Returns the stored double as text, for example 12.5 for "12.50", not the string that was
		// passed in.
		return String.valueOf(currPrc);
	}

	public CharSequence getCurrencyCode() {
		return trade.getCurrencyCode();
	}
	
	/**
	 * Removes the space and currency code but keeps grouping commas.
	 */
	public CharSequence getContractValue() {
		return contract_value.getText().toString().replace(
				" " + curr_curr, "");
	}

	public void setTradeData(Trade trade) {
		this.trade = trade;
	}


	/**
	 * Copies bounds and increment, then shows the lot size, which fires the watcher and parses
	 * currQty before curr_curr is set.
	 */
	public void fillData() {
		if (this.trade != null) {
			qtyMinValue = trade.getQtyMinValue();
			qtyMaxValue = trade.getQtyMaxValue();
			increment = trade.getIncrement();
			qty_value.setText(trade.getLotSize());

			try {
				currQty = Long.parseLong(qty_value.getText().toString()
						.replace(",", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				currQty = 0;
			}

			String lot_size_pre = context.getResources().getString(
					R.string.lot_size_pre);
			lot_size.setText(lot_size_pre + trade.getLotSize());
			curr_curr = trade.getCurrencyCode();
		}
	}

	// 计算lot size
	private void calculateQty(int step) {
		// The new text fires the watcher, which is what recomputes the figures here. Steps are
		// taken only while the value before the step is strictly inside the bounds.
		switch (step) {
		// lotsize +
		case QTY_UP:
			if (currQty < qtyMaxValue) {
				currQty = currQty + increment;
				qty_value.setText(Utils.setQtyMicrometer(String.valueOf(currQty)));
			}
			break;

		// lot size -
		case QTY_DOWN:
			if (currQty > qtyMinValue) {
				currQty = currQty - increment;
				qty_value.setText(Utils.setQtyMicrometer(String.valueOf(currQty)));
			}
			break;

		default:
			break;
		}
	}

	private void caculateValue() {
		// Contract value is quantity × price × value of one index point at two places. For
		// example, 100 × 50 × 1 = 5000, and with a rate of 0.75 and a margin of "10" that gives
		// 666.67 AUD of margin and 6666.67 AUD of credit. Any exception, such as a missing rate,
		// leaves the old texts.
		try {
			contract_value.setText(Utils.setPriceMicrometer(String.valueOf(currQty
					* currPrc * trade.getValueOfOneIndexPoint()), 2)
					+ " "
					+ curr_curr);
			
			// Parsing the displayed text back means the margin and credit use the contract value
			// rounded to two places.
			double contract = Double.parseDouble(contract_value.getText().toString().replace(",", "").replace(
					" " + curr_curr, ""));
			Log.i("DEBUG", "1 " + contract);
			Log.i("DEBUG", "2 " + String.valueOf(ExchangeRate.exRates.get(curr_curr)));
			Log.i("DEBUG", "3 " + trade.getReqMargin());
			required_margin_value.setText(Utils.setPriceMicrometer(String.valueOf(contract / ExchangeRate.exRates.get(curr_curr)
					.doubleValue() * Double.parseDouble(trade.getReqMargin()) / 100), 2) + BASE_CURR);
			required_credit_value.setText(Utils.setPriceMicrometer(String.valueOf(contract / ExchangeRate.exRates.get(curr_curr)
					.doubleValue()), 2)+ BASE_CURR);
		} catch(Exception e) {
			
		}
		
	}
}
