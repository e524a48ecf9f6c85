package com.chinaums.mpos;

import android.content.Intent;

import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (README): the stand-ins come up, MyApplication and the launcher StartActivity run under
 * Robolectric, and what each screen shows is printed. Not part of the test run (its name doesn't end in Test).
 */
public class StartProgram extends AppTestBase {

	@BeforeClass
	public static void quiet() {
		ShadowLog.stream = null;
		// the analytics library reports its missing key on stderr
		System.setErr(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
	}

	@Test
	public void start() throws Exception {
		System.out.println("front-server stand-in on 127.0.0.1:" + front.getPort() + ", HTTP stand-in on 127.0.0.1:"
				+ http.getPort());
		StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		show(start);
		show(next(start, LoginActivity.class));
	}

	private static void show(android.app.Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(screenText(activity));
	}
}
