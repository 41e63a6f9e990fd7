/*
 * Checks the start-up path: it launches LoadActivity through AppStart, steps the looper 30 times
 * and expects the login form on top with its name and password fields, switch and Login button all
 * visible.
 */
package com.braneno.cfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.braneno.cfd.activity.LoadActivity;
import com.braneno.cfd.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the splash screen, then (through FinishActivity) the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashLeadsToLoginScreen() throws Exception {
		AppStart app = new AppStart();
		app.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		// the splash fades in for 1 s
		for (int i = 0; i < 30; i++) {
			// 30 steps of 50 ms advance the looper 1500 ms, which leaves half a second after the
			// fade for the following screens to be launched.
			app.step();
		}

		// top is the last launched screen that step has not yet ended.
		Activity login = app.top();
		assertEquals(LoginActivity.class, login.getClass());
		assertShown(EditText.class, login.findViewById(R.id.login_name));
		assertShown(EditText.class, login.findViewById(R.id.login_pass));
		assertShown(Switch.class, login.findViewById(R.id.switchBtn));
		Button button = (Button) login.findViewById(R.id.btn_login);
		assertShown(Button.class, button);
		assertEquals("Login", button.getText().toString());
	}

	private static void assertShown(Class<?> type, View view) {
		// A missing view comes back as null, which isInstance rejects, so the assertion fails
		// instead of throwing NullPointerException. isShown also needs every ancestor to be
		// visible.
		assertTrue(type.isInstance(view) && view.isShown());
	}
}
