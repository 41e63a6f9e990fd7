/*
 * Settings screen for the display language and a password protection switch, both kept in the
 * shared preferences file named by ConfigInfo. onCreate saves the current language, loads the
 * password flag into ConfigInfo and the checkbox, and sets the language label. Clicks either open
 * the language dialog or flip and save the password flag. The back key goes to the main menu
 * instead of finishing.
 */
package com.braneno.cfd.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.widget.Header2Layout;

public class SettingsActivity extends BaseActivity
{
	private View view;
	private TextView tvSelectLang;
	private CheckedTextView checktv_pass;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Header2Layout header2Layout;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.layout_settings, null);
		setContentView(view);
		preferences = getSharedPreferences(ConfigInfo.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The language held in ConfigInfo is written each time the screen opens, so the stored
		// value matches it.
		editor.putInt("Language", ConfigInfo.cur_lang);
		editor.commit();

		header2Layout = (Header2Layout) findViewById(R.id.header2);
		header2Layout.setTitle(R.string.menu_settings);
		header2Layout.setItemVisible(View.GONE);
		header2Layout.setSearchVisible(View.INVISIBLE);
		
		tvSelectLang = (TextView) findViewById(R.id.select_lang);
		checktv_pass = (CheckedTextView) findViewById(R.id.checktv_pass);
		checktv_pass.setOnClickListener(listener);
		tvSelectLang.setOnClickListener(listener);
		

		// Defaults to false when the preference has never been saved.
		ConfigInfo.pass_protection = preferences.getBoolean("Password Protection", false);
		checktv_pass.setChecked(ConfigInfo.pass_protection);

		// 0 shows the English label; any other value shows the Chinese one.
		if (ConfigInfo.cur_lang == 0)
		{
			tvSelectLang.setText(R.string.settings_lang_en);
		}
		else
		{
			tvSelectLang.setText(R.string.settings_lang_cn);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ConfigInfo.cur_page = ConfigInfo.SETTINGS_PAGE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true stops the default back handling, so this screen does not simply
			// finish.
			Common.toMainMenu(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == tvSelectLang)
			{
				ManagerDialog.langDialog(SettingsActivity.this, R.string.settings_lang_title);
			}
			if (v == checktv_pass)
			{
				// A CheckedTextView does not toggle itself on click, so the state is flipped by
				// hand.
				if (checktv_pass.isChecked())
				{
					checktv_pass.setChecked(false);
				}
				else
				{
					checktv_pass.setChecked(true);
				}
				// The global flag and the stored preference are updated together, and commit
				// writes them synchronously.
				ConfigInfo.pass_protection = checktv_pass.isChecked();
				editor.putBoolean("Password Protection", ConfigInfo.pass_protection);
				editor.commit();
			}
		}
	};

}
