/*
 * Tracks open activities in a Stack held by one lazily created instance, so any code can reach the
 * current screen or close them all. AppExit chains the two exits: logout resets the list position
 * and ends the server session off the main thread, then the login screen is started over the
 * existing stack.
 */
package com.braneno.cfd.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.WatchlistActivity;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.service.ApiRequest;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's own stack of open activities, the newest on top. BaseActivity adds each activity in
 * onCreate and removes it in onDestroy.
 */
public class ActivityMgr {
	private static ActivityMgr instance;
	private Stack<Activity> activities = new Stack<Activity>();

	/**
	 * Synchronized, so two first calls made at the same time can't build two managers.
	 */
	public static synchronized ActivityMgr getAppManager() {
		if (instance == null)
			instance = new ActivityMgr();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Called from onDestroy: only drops the entry.
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * The newest activity still open, or null before the first one.
	 */
	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.lastElement();
	}

	public void finishAllActivity() {
		// Loops over a copy, so removals made from onDestroy while finishing can't disturb the
		// iteration; finish only asks for the close, and each entry leaves the stack when its
		// onDestroy runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * Ends the server session on a worker thread. The activities stay, so currentActivity() still
	 * has one to open the login screen from.
	 */
	public void logout() {
		// acctId is read now, before the thread starts, so a later change to UserInfo can't alter
		// which account is logged out.
		final String acctId = UserInfo.acctId;
		// the next account starts at its first list
		WatchlistActivity.location = 0;
		new Thread() {
			public void run() {
				// a failed logout shows its prompt from this thread
				Looper.prepare();
				ApiRequest.logout(acctId);
			}
		}.start();
	}

	/**
	 * Logs out, then goes back to the login screen as the 401 prompt does: LoginActivity with
	 * CLEAR_TOP closes the screens above it.
	 */
	public static void AppExit(Context context) {
		// logout returns at once, so the login screen opens without waiting for the server's
		// answer.
		getAppManager().logout();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
