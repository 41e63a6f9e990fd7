/*
 * Inflates ot_stop_limit_order into this RelativeLayout and manages focus for its quantity, price
 * and stop price fields. init() runs from the constructor once the listener fields are
 * initialized, finds the views, and gives all three EditTexts one shared focus listener and one
 * shared editor listener. The focus listener switches each field's container between the active
 * and inactive search_et drawables. The editor listener answers Done by clearing focus and hiding
 * the keyboard.
 */
package com.braneno.cfd.widget;

import android.content.Context;
import android.util.AttributeSet;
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

public class OtStopLimitOrder extends RelativeLayout{
	
	private Button qty_up,qty_down;
	private EditText qty_value;
	private Button price_up,price_down;
	private EditText price_value;
	private Button stop_price_up,stop_price_down;
	private EditText stop_price_value;
	private RelativeLayout layout_qty;
	private RelativeLayout layout_lp;
	private RelativeLayout layout_stop_price;
	private Context context;
	private InputMethodManager imm;
	
	public OtStopLimitOrder(Context context){
		this(context, null);
	}
	
	/**
	 * Layout-inflation constructor, which the one-argument form calls with null attributes. The
	 * InputMethodManager must be set before any Done action can arrive.
	 */
	public OtStopLimitOrder(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	
	public void init(){
		// The views are attached to this layout, so every id looked up below must exist in
		// ot_stop_limit_order.
		LayoutInflater.from(this.context).inflate(R.layout.ot_stop_limit_order, this, true);
		
		qty_up = (Button) findViewById(R.id.qty_up);
		qty_down = (Button) findViewById(R.id.qty_down);
		qty_value = (EditText) findViewById(R.id.qty_value);
		price_up = (Button) findViewById(R.id.price_up);
		price_down = (Button) findViewById(R.id.price_down);
		price_value = (EditText) findViewById(R.id.price_value);
		stop_price_up = (Button) findViewById(R.id.stop_price_up);
		stop_price_down = (Button) findViewById(R.id.stop_price_down);
		stop_price_value = (EditText) findViewById(R.id.stop_price_value);
		layout_qty = (RelativeLayout) findViewById(R.id.layout_qty);
		layout_lp = (RelativeLayout) findViewById(R.id.layout_lp);
		layout_stop_price = (RelativeLayout) findViewById(R.id.layout_stop_price);
		
		qty_value.setOnFocusChangeListener(onFocusChangeListener);
		qty_value.setOnEditorActionListener(onEditorActionListener);
		price_value.setOnFocusChangeListener(onFocusChangeListener);
		price_value.setOnEditorActionListener(onEditorActionListener);
		stop_price_value.setOnFocusChangeListener(onFocusChangeListener);
		stop_price_value.setOnEditorActionListener(onEditorActionListener);
	}
	
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Each focused field's container switches to the active drawable and back to inactive
			// on blur; the view reference picks which container.
			if(hasFocus){
				if(v == qty_value){
					layout_qty.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == price_value){
					layout_lp.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == stop_price_value){
					layout_stop_price.setBackgroundResource(R.drawable.search_et_active);
					// Stop price is the last field. Once it is focused, quantity and price get a
					// Done action, so later edits there can end with Done.
					qty_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
					price_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			}else{
				if(v == qty_value){
					layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == price_value){
					layout_lp.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == stop_price_value){
					layout_stop_price.setBackgroundResource(R.drawable.search_et_inactive);
				}
			}
		}
	};
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Clearing focus also triggers the inactive-drawable branch above. Returning false
			// leaves the default editor handling in place.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};
	
}
