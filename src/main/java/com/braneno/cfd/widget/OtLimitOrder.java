/*
 * Drives a limit-order entry panel with a quantity field, a limit-price field and step buttons,
 * showing contract value, required margin and required credit. The host first passes a Trade to
 * setTradeData and calls fillData, which loads quantity bounds, the increment, price bands and the
 * currency; setPriceValue then seeds the price. Every edit, button step or price push updates
 * currQty and currPrc and ends in caculateValue. Both fields share one focus listener, one
 * editor-action listener and one text watcher.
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

import java.util.List;

public class OtLimitOrder extends RelativeLayout {



	/**
	 * Suffix for margin and credit, which caculateValue converts out of the trade currency by
	 * dividing by the exchange rate.
	 */
	private static final String BASE_CURR = " AUD";

	/**
	 * Step codes passed to calculateQtyOrPrice by the click listener.
	 */
	private static final int QTY_UP = 0;
	private static final int QTY_DOWN = 1;
	private static final int PRICE_DOWN = 2;
	private static final int PRICE_UP = 3;

	private Context context;

	private View qty_line, lp_line;
	private Button qty_up, qty_down, price_up, price_down, refresh_price;
	private EditText qty_value, price_value;
	private TextView lot_size, currency, contract_value, required_margin_value, required_credit_value;
	private RelativeLayout layout_qty, layout_lp;
	/**
	 * Bounds and the band list stay zero or null until fillData copies them from the trade.
	 */
	private long qtyMinValue, qtyMaxValue;
	private double prcMinValue, prcMaxValue;

	/**
	 * Working values read by caculateValue; the text watcher and the step buttons keep them in
	 * step with the fields.
	 */
	private long currQty;
	private double currPrc;
	private String curr_curr = "";

	/**
	 * Each row is read as {lower bound, upper bound, step}, and the price steps by the row whose
	 * half-open range holds the current price.
	 */
	private List<double[]> bsrList;

	private long increment;
	private Trade trade;
	private InputMethodManager imm;

	public OtLimitOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}

	public OtLimitOrder(Context context) {
		this(context, null);
	}

	public void init() {
		LayoutInflater.from(context).inflate(R.layout.ot_limit_order, this,
				true);

		qty_line = findViewById(R.id.qty_line);
		qty_up = (Button) findViewById(R.id.qty_up);
		qty_down = (Button) findViewById(R.id.qty_down);
		qty_value = (EditText) findViewById(R.id.qty_value);
		lot_size = (TextView) findViewById(R.id.lot_size);
		lp_line = findViewById(R.id.lp_line);
		price_up = (Button) findViewById(R.id.price_up);
		price_down = (Button) findViewById(R.id.price_down);
		price_value = (EditText) findViewById(R.id.price_value);
		refresh_price = (Button) findViewById(R.id.refresh_price);
		currency = (TextView) findViewById(R.id.currency);
		contract_value = (TextView) findViewById(R.id.contract_value);
		required_margin_value = (TextView) findViewById(R.id.required_margin_value);
		required_credit_value = (TextView) findViewById(R.id.required_credit_value);
		layout_qty = (RelativeLayout) findViewById(R.id.layout_qty);
		layout_lp = (RelativeLayout) findViewById(R.id.layout_lp);

		// Wiring the watcher here means every setText made later, including by the step buttons,
		// re-parses both fields.
		qty_value.setOnFocusChangeListener(onFocusChangeListener);
		qty_value.setOnEditorActionListener(onEditorActionListener);
		qty_value.addTextChangedListener(watcher);
		price_value.setOnFocusChangeListener(onFocusChangeListener);
		price_value.setOnEditorActionListener(onEditorActionListener);
		price_value.addTextChangedListener(watcher);
		qty_up.setOnClickListener(onClickListener);
		qty_down.setOnClickListener(onClickListener);
		price_up.setOnClickListener(onClickListener);
		price_down.setOnClickListener(onClickListener);

	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == qty_up) {
				calculateQtyOrPrice(QTY_UP);
			}
			if (v == qty_down) {
				calculateQtyOrPrice(QTY_DOWN);
			}
			if (v == price_up) {
				calculateQtyOrPrice(PRICE_UP);
			} else if (v == price_down) {
				calculateQtyOrPrice(PRICE_DOWN);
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
				} else if (v == price_value) {
					lp_line.setBackgroundResource(R.color.active_line);
					layout_lp.setBackgroundResource(R.drawable.search_et_active);
					qty_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			} else {
				if (v == qty_value) {
					qty_line.setBackgroundResource(R.color.inactive_line);
					layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
					// On leaving a field the stored number is written back with the formatting
					// helper, so text typed in another form is shown again from currQty or
					// currPrc.
					qty_value.setText(Utils.setQtyMicrometer(String.valueOf(currQty)));
				} else if (v == price_value) {
					lp_line.setBackgroundResource(R.color.inactive_line);
					layout_lp.setBackgroundResource(R.drawable.search_et_inactive);
					price_value.setText(Utils.setPriceMicrometer(
							String.valueOf(currPrc), 3));
				}
			}

		}
	};

	// 计算lot size 或者limit price
	private void calculateQtyOrPrice(int step) {
		// Quantity moves by the trade increment only while it is strictly inside the bounds, so
		// the check is made on the value before the step.
		switch (step) {
		// lotsize +
		case QTY_UP:
			if (currQty < qtyMaxValue) {
				currQty = currQty + increment;
				qty_value.setText(Utils.setQtyMicrometer(String.valueOf(currQty)));
				caculateValue();
			}
			break;

		// lot size -
		case QTY_DOWN:
			if (currQty > qtyMinValue) {
				currQty = currQty - increment;
				qty_value.setText(Utils.setQtyMicrometer(String.valueOf(currQty)));
				caculateValue();
			}
			break;

		// limit price -
		case PRICE_DOWN:
			if (!(currPrc <= prcMinValue)) {
				// The first matching band sets the step; for example, with a row {10, 20, 0.05} a
				// price of 12.00 becomes 11.95. A price outside every band is left unchanged, and
				// the loop needs fillData to have set bsrList.
				for (int i = 0; i < bsrList.size(); i++) {
					double[] bsr = bsrList.get(i);
					if ((currPrc >= bsr[0]) && (currPrc < bsr[1])) {
						currPrc = currPrc - bsr[2];
						price_value.setText(Utils.setPriceMicrometer(
								String.valueOf(currPrc), 3));
						caculateValue();
						break;
					}
				}
			}

			break;

		// limit price +
		case PRICE_UP:
			// Mirrors PRICE_DOWN, adding the band step while the price is below prcMaxValue.
			if (!(currPrc >= prcMaxValue)) {
				for (int i = 0; i < bsrList.size(); i++) {
					double[] bsr = bsrList.get(i);
					if ((currPrc >= bsr[0]) && (currPrc < bsr[1])) {
						currPrc = currPrc + bsr[2];
						price_value.setText(Utils.setPriceMicrometer(
								String.valueOf(currPrc), 3));
						caculateValue();
						break;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Done clears focus, which triggers the focus listener's reformatting, and hides the
			// keyboard.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			// Returning false leaves the action to the default handling as well.
			return false;
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Commas are stripped so grouped text such as 1,000 parses as 1000. If quantity fails
			// to parse, it becomes 0 and the price is not re-read, so currPrc keeps its last
			// value.
			try {
				currQty = Long.parseLong(qty_value.getText().toString()
						.replace(",", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				currQty = 0;
				caculateValue();
				return;
			}

			try {
				currPrc = Double.parseDouble(price_value.getText().toString()
						.replace(",", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				currPrc = 0;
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
	 * An unparseable price is only logged, leaving the field and currPrc as they were.
	 */
	public void setPriceValue(String price) {
		try {
			currPrc = Double.parseDouble(price);
			price_value.setText(Utils.setPriceMicrometer(price, 3));
			caculateValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public CharSequence getPriceValue() {
		return price_value.getText();
	}

	/**
	 * Strips the trailing space and currency code but keeps any grouping commas.
	 */
	public CharSequence getContractValue() {
		return contract_value.getText().toString()
				.replace(" " + curr_curr, "");
	}

	public CharSequence getCurrencyCode() {
		return trade.getCurrencyCode();
	}

	public void setTradeData(Trade trade) {
		this.trade = trade;
	}

	/**
	 * Overridden so a listener set on this panel goes to the refresh-price button rather than to
	 * the panel itself.
	 */
	public void setOnClickListener(OnClickListener onClickListenerUpdate) {
		refresh_price.setOnClickListener(onClickListenerUpdate);
	}

	/**
	 * Setting the quantity text here fires the watcher before the bounds for price and the
	 * currency are loaded, so values computed then can be stale until the next change.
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

			prcMinValue = trade.getPrcMinValue();
			prcMaxValue = trade.getPrcMaxValue();
			bsrList = trade.getBsrList();

			String currency_pre = context.getResources().getString(
					R.string.currency_pre);
			currency.setText(currency_pre + trade.getCurrencyCode());
			curr_curr = trade.getCurrencyCode();
		}
	}


	private void caculateValue() {
		// Contract value is quantity × price × value of one index point, rounded to two places.
		// Margin and credit are re-derived from that rounded text. Any exception, such as a null
		// trade or a missing exchange rate, is swallowed and leaves the previous texts in place.
		try {
			contract_value.setText(Utils.setPriceMicrometer(String.valueOf(currQty
					* currPrc * trade.getValueOfOneIndexPoint()), 2)
					+ " "
					+ curr_curr);
			
			double contract = Double.parseDouble(contract_value.getText().toString().replace(",", "").replace(
					" " + curr_curr, ""));
			Log.i("DEBUG", "1 " + contract);
			Log.i("DEBUG", "2 " + String.valueOf(ExchangeRate.exRates.get(curr_curr)));
			Log.i("DEBUG", "3 " + trade.getReqMargin());
			// For example, contract 5000, rate 0.75 and a required margin of "10" give 5000 / 0.75
			// × 10 / 100 = 666.67 AUD of margin and 6666.67 AUD of credit.
			required_margin_value.setText(Utils.setPriceMicrometer(String.valueOf(contract / ExchangeRate.exRates.get(curr_curr)
					.doubleValue() * Double.parseDouble(trade.getReqMargin()) / 100), 2) + BASE_CURR);
			required_credit_value.setText(Utils.setPriceMicrometer(String.valueOf(contract / ExchangeRate.exRates.get(curr_curr)
					.doubleValue()), 2)+ BASE_CURR);
		} catch(Exception e) {
			
		}
	}
}
