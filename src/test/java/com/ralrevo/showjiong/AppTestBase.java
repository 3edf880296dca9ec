/*
 * Base class for the Robolectric tests. Before each test it points the app at one stubserver
 * SoapServer and resets the app's static login, mark and thread fields. The helpers drive the
 * screens. waitFor polls a condition while running the main looper, so that Handler messages sent
 * by background request threads are handled on the test thread. launch and next follow the chain
 * of started activities: launch builds LoadingActivity the way a launcher does, and next builds
 * whatever activity was started last.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SoapServer;

/** Runs the app against one web service stand-in, with the app's static state reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so the server is created at the first test and reused by later ones instead of
	 * opening a new port each time.
	 */
	static SoapServer server;

	@Before
	public void resetApp() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port, which port() then reports for the URL.
			server = new SoapServer(0);
		}
		LoadingActivity.appWebUrl = "http://127.0.0.1:" + server.port();
		// These app fields are static and outlive activities, so each one is set back to its
		// starting value here; otherwise a login, marks or threads from an earlier test would
		// carry into this one.
		LoadingActivity.appUserID = -1;
		LoadingActivity.appUserName = "游客";
		LoadingActivity.appMarkArray = null;
		LoadingActivity.isAppExit = false;
		MainActivity.pdArchivePicUserThread = null;
		MainActivity.pdArchivePicThread = null;
		MainActivity.pdRemarkPicUserThread = null;
	}

	/** Idles the main looper until the condition holds, ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks posted to the main looper, which delivers the replies that background
			// threads send through Handlers; without it no reply would ever be handled.
			shadowOf(Looper.getMainLooper()).idle();
			// Pauses 10 ms between checks so the background threads can make progress.
			LockSupport.parkNanos(10000000);
		}
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Fills in the login screen and taps "登录". */
	static void logIn(Activity login, String name, String password) {
		type(login, R.id.edtUserName, name);
		type(login, R.id.edtPassword, password);
		login.findViewById(R.id.tvLogin).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until MainActivity's request has its reply, which closes the progress dialog. */
	static void waitForReply(MainActivity main) {
		// Works only because MainActivity closes mProgressDialog once a reply is handled.
		waitFor(() -> !main.mProgressDialog.isShowing());
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog waitForDialog(String message) {
		// getMessage gives a CharSequence, so String.valueOf turns it into a String to compare; it
		// also turns a null message into "null".
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Saves a login in the prefs, as an earlier login would have. */
	static void saveLogin(String name, String password) {
		// commit writes the prefs synchronously, so they are in place before the next launch reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("username", name).putString("password", password).commit();
	}

	/** Starts LoadingActivity as the launcher does and waits for the screen it goes on to. */
	static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		// The && means appMarkArray is read only after some activity has been started. Waiting for
		// a non-empty mark list as well means the tests that follow can rely on the marks.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null && !LoadingActivity.appMarkArray.isEmpty());
		return next(loading);
	}

	/** Opens MainActivity through the start with a saved login, or as the guest, and waits for its list. */
	static MainActivity openMain(String name, String password) {
		Activity activity;
		// A null name takes the guest path through the login screen's tvDirectIn; any other name
		// is saved first so that the start logs in by itself.
		if (name == null) {
			Activity login = launch();
			login.findViewById(R.id.tvDirectIn).performClick();
			activity = next(login);
		} else {
			saveLogin(name, password);
			activity = launch();
		}
		return (MainActivity) activity;
	}

	/** The "更多" row under a list. */
	static View footer(ListView list) {
		// The "更多" row is the adapter's last position, getCount() - 1.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static void back(Activity activity) {
		// Calls onKeyDown directly rather than dispatching the key through the window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Starts the activity that the given one started last, as Android would; MainActivity once its list is loaded. */
	static Activity next(Activity from) {
		// Idling first lets a start that a posted task makes be recorded before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Unlike peekNextStartedActivity, this takes the intent off the queue, so the same start
		// is never built twice.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		Activity activity;
		try {
			// Builds the class named in the intent's component and takes it through create, start
			// and resume with that intent.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		if (activity instanceof MainActivity) {
			// MainActivity loads its list as it starts, so the caller is handed an activity whose
			// list is already loaded.
			waitFor(() -> !((MainActivity) activity).isRefreshingData);
		}
		return activity;
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Activity activity = next(from);
		// Fails the test if the last started activity is not of the expected class.
		assertEquals(cls, activity.getClass());
		return cls.cast(activity);
	}
}
