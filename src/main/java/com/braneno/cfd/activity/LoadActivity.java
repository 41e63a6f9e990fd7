/*
 * Splash screen run at launch. It records first-run state and a default language in shared
 * preferences, then applies the stored locale. It fades the splash layout in over one second and,
 * when the fade ends, replaces itself with the next activity.
 */
package com.braneno.cfd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.braneno.cfd.R;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.app.PhillipCapital;
import com.braneno.cfd.common.ConfigInfo;

public class LoadActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*设置是否第一次进入，设置默认语言*/
		SharedPreferences preferences=getSharedPreferences(ConfigInfo.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		/*判断程序是否第一次运行*/
        PhillipCapital.isFirstIn=preferences.getBoolean("IsFirstIn", true);
        // The flag defaults to true when absent, so this block runs only on the first launch; it
        // writes the flag back as false and seeds Language with 0.
        if(PhillipCapital.isFirstIn){  
        	SharedPreferences.Editor editor=preferences.edit();
        	editor.putBoolean("IsFirstIn", false);
        	/*设置默认语言*/
        	editor.putInt("Language",0);
            editor.commit();
        }
        // Read on every launch, including the first, where it yields the 0 just committed.
        ConfigInfo.cur_lang=preferences.getInt("Language",0);
        PhillipCapital.updateLocale(this);
		/*设置启动界面*/
		View view = View.inflate(this, R.layout.layout_load, null);
		setContentView(view);
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(1000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
					// Passing false always leads to FinishActivity; the GuideActivity branch of
					// redirectTo is not reached from this code.
					redirectTo(false);
			}
		});
	}
	
	/**
	 * TODO 页面跳转
	 * @param isGuide 是否为第一次登陆
	 */
	private void redirectTo(boolean isGuide){
		/*跳转界面*/
		Class<?> cls=null;
		if(isGuide)
			cls=GuideActivity.class;
		else
			cls = FinishActivity.class;
		Intent intent = new Intent(LoadActivity.this,cls);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_alpha, R.anim.out_alpha);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
