/*
 * Inflates the ot_oco_order layout into this RelativeLayout and manages focus and the soft
 * keyboard for five numeric fields. The fields form two groups: ocol, with quantity and price, and
 * ocos, with quantity, price and stop price. The constructor runs init(), which looks up the child
 * views and gives every EditText one shared focus listener and one shared editor-action listener.
 * The focus listener swaps each field's container between the search_et_active and
 * search_et_inactive drawables. When a group's last field gains focus, its earlier fields are
 * switched to a Done action, and the editor listener answers Done by clearing focus and hiding the
 * keyboard.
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

public class OtOcoOrder extends RelativeLayout{
	
	private Button ocol_qty_up,ocol_qty_down;
	private EditText ocol_qty_value;
	private Button ocol_price_up,ocol_price_down;
	private EditText ocol_price_value;
	private RelativeLayout ocol_layout_qty;
	private RelativeLayout ocol_layout_lp;
	private Button ocos_qty_up,ocos_qty_down;
	private EditText ocos_qty_value;
	private Button ocos_price_up,ocos_price_down;
	private EditText ocos_price_value;
	private Button ocos_stop_price_up,ocos_stop_price_down;
	private EditText ocos_stop_price_value;
	private RelativeLayout ocos_layout_qty;
	private RelativeLayout ocos_layout_lp;
	private RelativeLayout ocos_layout_stop_price;
	private Context context;
	/**
	 * Fetched once in the constructor; only the editor listener uses it, to hide the keyboard.
	 */
	private InputMethodManager imm;
	
	public OtOcoOrder(Context context){
		this(context, null);
	}
	
	/**
	 * Field initializers, including both listener fields, run after super() returns and before
	 * init(), so init() attaches listeners that are already built. The one-argument constructor
	 * delegates here with null attributes.
	 */
	public OtOcoOrder(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	
	public void init(){
		// attachToRoot is true, so the inflated views become children of this view and the
		// findViewById calls below can reach them.
		LayoutInflater.from(this.context).inflate(R.layout.ot_oco_order, this, true);
		
		ocol_qty_up = (Button) findViewById(R.id.ocol_qty_up);
		ocol_qty_down = (Button) findViewById(R.id.ocol_qty_down);
		ocol_qty_value = (EditText) findViewById(R.id.ocol_qty_value);
		ocol_price_up = (Button) findViewById(R.id.ocol_price_up);
		ocol_price_down = (Button) findViewById(R.id.ocol_price_down);
		ocol_price_value = (EditText) findViewById(R.id.ocol_price_value);
		ocol_layout_qty = (RelativeLayout) findViewById(R.id.ocol_layout_qty);
		ocol_layout_lp = (RelativeLayout) findViewById(R.id.ocol_layout_lp);
		ocos_qty_up = (Button) findViewById(R.id.ocos_qty_up);
		ocos_qty_down = (Button) findViewById(R.id.ocos_qty_down);
		ocos_qty_value = (EditText) findViewById(R.id.ocos_qty_value);
		ocos_price_up = (Button) findViewById(R.id.ocos_price_up);
		ocos_price_down = (Button) findViewById(R.id.ocos_price_down);
		ocos_price_value = (EditText) findViewById(R.id.ocos_price_value);
		ocos_stop_price_up = (Button) findViewById(R.id.ocos_stop_price_up);
		ocos_stop_price_down = (Button) findViewById(R.id.ocos_stop_price_down);
		ocos_stop_price_value = (EditText) findViewById(R.id.ocos_stop_price_value);
		ocos_layout_qty = (RelativeLayout) findViewById(R.id.ocos_layout_qty);
		ocos_layout_lp = (RelativeLayout) findViewById(R.id.ocos_layout_lp);
		ocos_layout_stop_price = (RelativeLayout) findViewById(R.id.ocos_layout_stop_price);
		
		// Each EditText gets the same two listener instances, which tell fields apart by comparing
		// the view reference.
		ocol_qty_value.setOnFocusChangeListener(onFocusChangeListener);
		ocol_qty_value.setOnEditorActionListener(onEditorActionListener);
		ocol_price_value.setOnFocusChangeListener(onFocusChangeListener);
		ocol_price_value.setOnEditorActionListener(onEditorActionListener);
		ocos_qty_value.setOnFocusChangeListener(onFocusChangeListener);
		ocos_qty_value.setOnEditorActionListener(onEditorActionListener);
		ocos_price_value.setOnFocusChangeListener(onFocusChangeListener);
		ocos_price_value.setOnEditorActionListener(onEditorActionListener);
		ocos_stop_price_value.setOnFocusChangeListener(onFocusChangeListener);
		ocos_stop_price_value.setOnEditorActionListener(onEditorActionListener);
	}
	
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus marks a field's container active and losing focus marks it inactive.
			// The ocol and ocos chains are separate ifs, so a view matches at most one branch
			// across both.
			if(hasFocus){
				if(v == ocol_qty_value){
					ocol_layout_qty.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == ocol_price_value){
					ocol_layout_lp.setBackgroundResource(R.drawable.search_et_active);
					// Focusing the ocol price field, the group's last, gives the ocol quantity
					// field a Done action. The next time the keyboard opens there, Done ends
					// editing through onEditorActionListener.
					ocol_qty_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				
				if(v == ocos_qty_value){
					ocos_layout_qty.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == ocos_price_value){
					ocos_layout_lp.setBackgroundResource(R.drawable.search_et_active);
				}else if(v == ocos_stop_price_value){
					ocos_layout_stop_price.setBackgroundResource(R.drawable.search_et_active);
					// The same rule applies to the ocos group, where stop price is the last field,
					// so both quantity and price get Done.
					ocos_qty_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
					ocos_price_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			}else{
				if(v == ocol_qty_value){
					ocol_layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == ocol_price_value){
					ocol_layout_lp.setBackgroundResource(R.drawable.search_et_inactive);
				}
				
				if(v == ocos_qty_value){
					ocos_layout_qty.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == ocos_price_value){
					ocos_layout_lp.setBackgroundResource(R.drawable.search_et_inactive);
				}else if(v == ocos_stop_price_value){
					ocos_layout_stop_price.setBackgroundResource(R.drawable.search_et_inactive);
				}
			}
		}
	};
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only Done is handled. Clearing focus fires the focus listener, which resets the
			// container to the inactive drawable, and then the keyboard is hidden using this
			// field's window token. Returning false leaves the action unconsumed, so TextView's
			// default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};
	
	
}
