/*
 * Inflates ot_trailing_stop_order into this RelativeLayout and manages focus for its quantity,
 * trailing stop and limit spread fields. The constructor obtains the InputMethodManager and calls
 * init(), which finds the views and attaches one shared focus listener and one shared editor
 * listener to the three EditTexts. Focus changes swap each field's container between the
 * search_et_active and search_et_inactive drawables. A Done action clears the field's focus and
 * hides the soft keyboard.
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

public class OtTrailingStopOrder extends RelativeLayout{
	
	private Button qty_up,qty_down;
	private EditText qty_value;
	private Button trailing_stop_up,trailing_stop_down;
	private EditText trailing_stop_value;
	private Button limit_spread_up,limit_spread_down;
	private EditText limit_spread_value;
	private RelativeLayout layout_qty;
	private RelativeLayout layout_ts;
	private RelativeLayout layout_limit_spread;
	private Context context;
	private InputMethodManager imm;
	
	public OtTrailingStopOrder(Context context){
		this(context, null);
	}
	
	/**
	 * init() runs after the field initializers, so both listener fields already hold their
	 * instances when they are attached.
	 */
	public OtTrailingStopOrder(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	
	public void init(){
		// Inflating with attachToRoot true places the views under this layout, so every lookup
		// below searches the ot_trailing_stop_order views.
		LayoutInflater.from(this.context).inflate(R.layout.ot_trailing_stop_order, this, true);
		
		qty_up = (Button) findViewById(R.id.qty_up);
		qty_down = (Button) findViewById(R.id.qty_down);
		qty_value = (EditText) findViewById(R.id.qty_value);
		trailing_stop_up = (Button) findViewById(R.id.trailing_stop_up);
		trailing_stop_down = (Button) findViewById(R.id.trailing_stop_down);
		trailing_stop_value = (EditText) findViewById(R.id.trailing_stop_value);
		limit_spread_up = (Button) findViewById(R.id.limit_spread_up);
		limit_spread_down = (Button) findViewById(R.id.limit_spread_down);
		limit_spread_value = (EditText) findViewById(R.id.limit_spread_value);
		layout_qty = (RelativeLayout) findViewById(R.id.layout_qty);
		layout_ts = (RelativeLayout) findViewById(R.id.layout_ts);
		layout_limit_spread = (RelativeLayout) findViewById(R.id.layout_limit_spread);
		
		qty_value.setOnFocusChangeListener(onFocusChangeListener);
		qty_value.setOnEditorActionListener(onEditorActionListener);
		trailing_stop_value.setOnFocusChangeListener(onFocusChangeListener);
		trailing_stop_value.setOnEditorActionListener(onEditorActionListener);
		limit_spread_value.setOnFocusChangeListener(onFocusChangeListener);
		limit_spread_value.setOnEditorActionListener(onEditorActionListener);
	}
	
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The containers map one-to-one to fields: layout_qty to quantity, layout_ts to
			// trailing stop, and layout_limit_spread to limit spread.
			if(hasFocus){
				if(v == qty_value){
					layout_qty.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == trailing_stop_value){
					layout_ts.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == limit_spread_value){
					layout_limit_spread.setBackgroundResource(R.drawable.search_et_active);
					// Limit spread is the last field. Focusing it gives quantity and trailing stop
					// a Done action for their next edit.
					qty_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
					trailing_stop_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			}else{
				if(v == qty_value){
					layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == trailing_stop_value){
					layout_ts.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == limit_spread_value){
					layout_limit_spread.setBackgroundResource(R.drawable.search_et_inactive);
				}
			}
		}
	};
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Clearing focus sends the field through the inactive branch of the focus listener
			// before the keyboard is hidden. Returning false lets TextView's own action handling
			// continue.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};
	
}
