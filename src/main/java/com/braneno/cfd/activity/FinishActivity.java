/*
 * Closes the app or sends the user back to login. With an "Activity" extra of "Login", exitApp
 * finishes every activity ActivityMgr tracks and kills the process. Otherwise it starts
 * LoginActivity from the current activity with FLAG_ACTIVITY_CLEAR_TOP. A later intent carrying
 * that flag also exits.
 */
package com.braneno.cfd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;

public class FinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		if ("Login".equals(getIntent().getStringExtra("Activity"))) {
			exitApp();
		} else {
			Activity act = ActivityMgr.getAppManager().currentActivity();
		
			Intent intent = new Intent();
			intent.setClass(act, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.startActivity(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			exitApp();
		}
	}

	private void exitApp() {
		try{
			Log.i("DEBUG", "Closed App");
			
			ActivityMgr.getAppManager().finishAllActivity();

			// The process is killed after finishing the activities. Any exception on this path is
			// caught and dropped.
			android.os.Process.killProcess(android.os.Process.myPid());
		}catch(Exception e){}
	}
}
