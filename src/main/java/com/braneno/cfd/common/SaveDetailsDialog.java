/*
 * Shows a three-button dialog that records the user's save choice as the tag of a switch handed in
 * from outside, then closes. setSwitchBtn must be called before a button is tapped, because the
 * click listener writes to that switch. The tag takes one of three LoginActivity constants, and
 * the cancel button also turns the switch off.
 */
package com.braneno.cfd.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.R;

/**
 * Dialog asking whether to save the account number only or the account number
 * together with the password. The choice is stored as the tag of the given switch
 * (1 = account number, 2 = account number and password, 0 = cancelled).
 */
public class SaveDetailsDialog extends AlertDialog {

	private Button save_acc_no, save_acc_pass, save_cancel;
	private Context context;
	private Switch switchBtn;


	/**
	 * Must be set before the dialog is shown, or any button tap throws a NullPointerException.
	 */
	public void setSwitchBtn(Switch switchBtn) {
		this.switchBtn = switchBtn;
	}


	public SaveDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}
	public SaveDetailsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_details);
		// A tap outside cannot close the dialog without going through the button listener.
		setCanceledOnTouchOutside(false);

		save_acc_no   = (Button) findViewById(R.id.save_acc_no);
		
		save_acc_pass = (Button) findViewById(R.id.save_acc_pass);
		save_cancel   = (Button) findViewById(R.id.save_cancel);

		save_acc_no.setOnClickListener(onClickListener);
		save_acc_pass.setOnClickListener(onClickListener);
		save_cancel.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.save_acc_no:
				switchBtn.setTag(LoginActivity.SAVE_ACC_ONLY);
				break;

			case R.id.save_acc_pass:
				switchBtn.setTag(LoginActivity.SAVE_ACC_PASS);
				break;

			case R.id.save_cancel:
				switchBtn.setTag(LoginActivity.SAVE_DEFAULT);
				// Cancel also unchecks the switch, so it does not stay on with no save choice
				// behind it.
				switchBtn.setChecked(false);
				break;
			}

			// Every tap dismisses the dialog, including one from an id not matched above.
			dismiss();
		}
	};
}
