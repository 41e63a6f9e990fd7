/*
 * Wraps AlertDialog.Builder in a few fixed shapes: one OK button, confirm with cancel, and the
 * language chooser. The overloads that take a message resource resolve it through
 * context.getString and all lead into the String form, so every OK dialog is built in one place.
 */
package com.braneno.cfd.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.braneno.cfd.activity.R;
import com.braneno.cfd.app.PhillipCapital;

/**
 * Alert dialogs shared by the screens. Some are opened from worker threads that have prepared a
 * Looper (Check.showPrompt while a request is parsed); the dialog then belongs to that thread.
 */
public class ManagerDialog {

	public static void okDialog(Context context, int title, int msg) {
		okDialog(context, title, context.getString(msg), null);
	}

	public static void okDialog(Context context, int title, String msg) {
		okDialog(context, title, msg, null);
	}

	public static void okDialog(Context context, int title, int msg, DialogInterface.OnClickListener ok) {
		okDialog(context, title, context.getString(msg), ok);
	}

	public static void okDialog(Context context, int title, String msg, DialogInterface.OnClickListener ok) {
		// A null listener still closes the dialog when the button is clicked.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok_btn, ok).show();
	}

	public static void promptDialog(Context context, int title, int msg,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.confirm_btn, ok)
				.setNegativeButton(R.string.cancel_btn, cancel).show();
	}

	/**
	 * Picks the language (0 English, 1 Chinese), saves it and shows the screen again in it.
	 */
	public static void langDialog(final Activity activity, int title) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setSingleChoiceItems(R.array.arr_lang, ConfigInfo.cur_lang, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ConfigInfo.cur_lang = which;
						// commit writes synchronously, so the choice is saved before the activity
						// is recreated.
						activity.getSharedPreferences(ConfigInfo.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
								.edit().putInt("Language", which).commit();
						// The locale is applied before recreate, so the new instance builds its
						// texts in the chosen language; dismissing first keeps the dialog from
						// outliving its activity's window.
						PhillipCapital.updateLocale(activity);
						activity.recreate();
					}
				}).show();
	}
}
