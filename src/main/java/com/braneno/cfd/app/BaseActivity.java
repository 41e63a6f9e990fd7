/*
 * Base for the app's screens: each registers with ActivityMgr on creation and unregisters on
 * destruction, reapplies the chosen locale on resume, and turns horizontal edge swipes into
 * opening or closing the main menu.
 */
package com.braneno.cfd.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.braneno.cfd.activity.MainMenuActivity;
import com.braneno.cfd.common.ConfigInfo;

public class BaseActivity extends Activity {
	float x1 = 0;
	float x2 = 0;
	DisplayMetrics metric = new DisplayMetrics();
	protected int width = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMgr.getAppManager().addActivity(this);
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen width in pixels, read once at creation; the swipe thresholds below are fractions
		// of it.
		width = metric.widthPixels;
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		PhillipCapital.updateLocale(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityMgr.getAppManager().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity ActivityMgr reports as current decides which gesture applies; x1 from
		// ACTION_DOWN stays in the field until the matching ACTION_UP.
		if (ActivityMgr.getAppManager().currentActivity().getClass() == MainMenuActivity.class) {
			switch (event.getAction()) {
	
			case MotionEvent.ACTION_DOWN:
				Log.i("DEBUG", event.getX() + "DOWN Main");
				x1 = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				Log.i("DEBUG", event.getX() + "UP Main");
				x2 = event.getX();
				// swipe from the right edge to the left closes the main menu
				if(x1 > width*9/10 && (x1 - x2 > width/2)) {
					finish();	
                }
				break;
			}
		}else {
			// The swipe that opens the menu works only while ConfigInfo.cur_page is zero or more.
			if(ConfigInfo.cur_page >= 0){
				switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						Log.i("DEBUG", event.getX() + "DOWN");
						x1 = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						Log.i("DEBUG", event.getX() + "UP");
						x2 = event.getX();
						// swipe from the left edge to the right opens the main menu
						if(x1 < width/10 && (x2 - x1 > width/2)) {
							// With a width of 1080, the touch must start left of x 108 and travel
							// more than 540 pixels to the right.
							Intent intent=new Intent();
							intent.setClass(ActivityMgr.getAppManager().currentActivity(), MainMenuActivity.class);
							startActivity(intent);
						}
						break;
				}
			}
		}
		// The event is always passed on to the base class, so a swipe never consumes it.
		return super.onTouchEvent(event);

	}
	
	
}
