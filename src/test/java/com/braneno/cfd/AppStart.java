/*
 * Drives the app's activities in Robolectric as a hand-kept back stack. launch builds and sets up
 * an activity and pushes its controller onto running. step advances the main looper by 50 ms,
 * launches every intent the app started in that time and ends every activity that has called
 * finish. The last entry of running counts as the top screen, which top, stopTop and resumeTop
 * read. Tests call launch once and then step repeatedly, as run does every 50 ms of wall time.
 */
package com.braneno.cfd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.braneno.cfd.activity.LoadActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric: launches LoadActivity, then each activity the app starts (a
 * CLEAR_TOP intent closes those above a running instance, as a task does), while the main looper
 * runs in real time. Stops after -Dapp.seconds (600) or once the app has finished every activity:
 *   mvn test-compile surefire:test@android-test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * Ordered bottom to top. Only end removes an entry, so a screen that called finish stays here
	 * until the next step notices it.
	 */
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		// app.seconds is given in seconds and turned into milliseconds; with no property set the
		// run lasts 600 s, that is 600000 ms.
		long end = System.currentTimeMillis() + Long.getLong("app.seconds", 600) * 1000;
		while (!running.isEmpty() && System.currentTimeMillis() < end) {
			step();
			Thread.sleep(50);
		}
	}

	/**
	 * Runs the main looper 50 ms on, launches what the app started and ends what it finished.
	 */
	void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent intent;
		// Drains every queued intent, including ones started by a screen launched earlier in this
		// same loop, before looking for finished screens.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			launch(intent);
		}
		// Iterates over a copy because end removes entries from running.
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
			if (controller.get().isFinishing()) {
				end(controller);
			}
		}
	}

	/**
	 * The activity on top, or null when none is running.
	 */
	Activity top() {
		return running.isEmpty() ? null : running.get(running.size() - 1).get();
	}

	/**
	 * Takes the activity on top through onPause/onStop, then onRestart/onResume, as the system does
	 * when a screen opened over it has closed (launch and end leave the one beneath as it was).
	 */
	void resumeTop() {
		stopTop().restart().resume();
	}

	/** Takes the activity on top through onPause/onStop, as the system does when a screen opens over it. */
	ActivityController<? extends Activity> stopTop() {
		// Needs running to be non-empty, otherwise get(-1) throws IndexOutOfBoundsException.
		return running.get(running.size() - 1).pause().stop();
	}

	void launch(Intent intent) throws Exception {
		// An intent that names no component is dropped, so a screen opened only by an action is
		// never built here.
		if (intent.getComponent() == null)
			return;
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("AppStart: starting " + cls.getSimpleName());
		// Searches from the top down for the nearest instance of the same class. For example, with
		// [Load, Login, Watchlist] and a CLEAR_TOP intent for Login, i = 1: Watchlist is ended,
		// then Login either gets newIntent (singleTop) or is ended and built afresh.
		int i = running.size() - 1;
		while (i >= 0 && running.get(i).get().getClass() != cls)
			i--;
		// Without CLEAR_TOP, or when no instance is found, a new instance is pushed even if one of
		// that class is already on top.
		if (i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (running.size() > i + 1)
				end(running.get(running.size() - 1));
			if (launchMode(intent.getComponent()) == ActivityInfo.LAUNCH_SINGLE_TOP) {
				running.get(i).newIntent(intent);
				return;
			}
			end(running.get(i));
		}
		// setup takes the new screen to resumed; the one beneath is not paused (stopTop does that
		// when a test needs it).
		running.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private void end(ActivityController<? extends Activity> controller) {
		// Removed before the lifecycle calls, so running no longer counts it even if one of them
		// throws.
		running.remove(controller);
		// finish comes first so that isFinishing is already true during its pause, stop and
		// destroy.
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	private static int launchMode(ComponentName component) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reads the launchMode the manifest declares for this component, with no extra flags.
		return app.getPackageManager().getActivityInfo(component, 0).launchMode;
	}
}
