/*
 * Starts the app against the stubserver SoapServer and follows each screen it opens, by way of a
 * JUnit test. It saves a login first if one is given with -Duser. It stops once two seconds pass
 * with no new activity, then prints the last screen's class name, its visible texts and the latest
 * toast.
 */
package com.ralrevo.showjiong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android starts a launcher, against the web service stand-in, follows the screens
 * that it opens and prints the last one's texts. Not a test: mvn test -Dtest=Launcher [-Duser=NAME -Dpassword=PWD]
 */
public class Launcher extends AppTestBase {
	@Test
	public void start() {
		// The password defaults to "" when only -Duser is given.
		if (System.getProperty("user") != null) {
			saveLogin(System.getProperty("user"), System.getProperty("password", ""));
		}
		Activity activity = launch();
		for (;;) {
			// Each round gives the current screen two seconds. waitFor keeps idling the main
			// looper meanwhile, so replies and the starts they cause happen within the window.
			long settle = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > settle);
			// peek leaves the intent queued, so next can still take and build it.
			if (shadowOf(activity).peekNextStartedActivity() == null) {
				break;
			}
			activity = next(activity);
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
	 * children, and empty texts are not printed.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView tv = (TextView) view;
			// as shown: a password field's text in dots
			System.out.println(tv.getTransformationMethod() == null ? tv.getText() : tv.getTransformationMethod().getTransformation(tv.getText(), tv));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
