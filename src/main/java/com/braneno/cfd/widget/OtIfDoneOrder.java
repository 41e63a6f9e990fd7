/*
 * A compound order form that inflates ot_if_done_order with quantity and price entry rows and a
 * spinner filled from a fixed list of strings. The two EditTexts share one focus listener, which
 * swaps the focused row's background between active and inactive drawables. They also share one
 * editor-action listener; on the Done action it clears focus and hides the keyboard. The up and
 * down buttons are only looked up here, and no listeners are attached to them.
 */
package com.braneno.cfd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneno.cfd.activity.R;

import java.util.ArrayList;
import java.util.List;

public class OtIfDoneOrder extends RelativeLayout {
	
	private Context context;
	private Button qty_up, qty_down, price_up, price_down;
	private EditText qty_value, price_value;
	private RelativeLayout layout_qty, layout_lp;
	private InputMethodManager imm;
	private Spinner order_list;
	
	public OtIfDoneOrder(Context context) {
		this(context, null);
	}
	
	public OtIfDoneOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Fetched before init, since the editor-action listener needs it to hide the keyboard.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	
	public void init() {
		LayoutInflater.from(context).inflate(R.layout.ot_if_done_order, this, true);
		qty_up = (Button) findViewById(R.id.qty_up);
		qty_down = (Button) findViewById(R.id.qty_down);
		qty_value = (EditText) findViewById(R.id.qty_value);
		price_up = (Button) findViewById(R.id.price_up);
		price_down = (Button) findViewById(R.id.price_down);
		price_value = (EditText) findViewById(R.id.price_value);
		layout_qty = (RelativeLayout) findViewById(R.id.layout_qty);
		layout_lp = (RelativeLayout) findViewById(R.id.layout_lp);
		order_list = (Spinner) findViewById(R.id.order_list);
		
		// The spinner is filled from these four fixed strings, in the order they are added.
		List<String> items = new ArrayList<String>();
		items.add("12345");
		items.add("23456");
		items.add("34567");
		items.add("45678");
		
		// No separate drop-down layout is set, so ArrayAdapter uses ot_if_done_order_spinner both
		// for the selected item and for the drop-down rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.ot_if_done_order_spinner, items);
		
		order_list.setAdapter(adapter);
		
		qty_value.setOnFocusChangeListener(onFocusChangeListener);
		qty_value.setOnEditorActionListener(onEditorActionListener);
		price_value.setOnFocusChangeListener(onFocusChangeListener);
		price_value.setOnEditorActionListener(onEditorActionListener);
	}

	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v == qty_value) layout_qty.setBackgroundResource(R.drawable.search_et_active);
				else if (v == price_value) {
					layout_lp.setBackgroundResource(R.drawable.search_et_active);
					// Focusing the price field switches the quantity field's action to Done; the
					// change shows the next time its keyboard opens.
					qty_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			} else {
				if (v == qty_value) layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
				else if (v == price_value) layout_lp.setBackgroundResource(R.drawable.search_et_inactive);
			}
		}
	};
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Clearing focus makes the focus listener set the inactive background before the
				// keyboard is hidden.
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
		}
	};
}
