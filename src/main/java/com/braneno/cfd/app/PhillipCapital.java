/*
 * Application startup loads ConfigInfo, reads the saved password protection flag (false when
 * unset) and applies the language setting; updateLocale is also run by every screen on resume.
 */
package com.braneno.cfd.app;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.braneno.cfd.common.ConfigInfo;

import java.util.Locale;

public class PhillipCapital extends Application{
	public static final boolean DEBUG = true;
	public static boolean isFirstIn = false;
	public static Configuration config;
	
	@Override
	public void onCreate() {
		super.onCreate();
		ConfigInfo.initConfigInfo();
		ConfigInfo.pass_protection = getSharedPreferences(ConfigInfo.SHAREDPREFERENCES_NAME, MODE_PRIVATE)
				.getBoolean("Password Protection", false);
		PhillipCapital.updateLocale(this);
	}
	
	/**
	 * cur_lang 0 selects English and any other value Simplified Chinese; the context must be a
	 * ContextWrapper such as an Activity or Application, or the cast throws.
	 */
	public static void updateLocale(Context context){
		config =  context.getResources().getConfiguration();
		if (ConfigInfo.cur_lang == 0){
			config.locale = Locale.ENGLISH;
		}else{
			config.locale = Locale.CHINA;
		}
		((ContextWrapper)context).getBaseContext().getResources().updateConfiguration(config, null);
	}
	
}
