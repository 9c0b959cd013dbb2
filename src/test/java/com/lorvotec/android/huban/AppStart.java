/*
 * Steps through the app's first launch: the start screen, then the guide, whose image is tapped to
 * move on to login. Each screen's texts are printed along the way, and each next call takes the
 * screen that the step before it started.
 */
package com.lorvotec.android.huban;

import android.app.Activity;

import org.junit.Test;

import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.base.GuideActivity;
import com.lorvotec.android.huban.base.StartActivity;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): the app's first run under Robolectric against
 * the stub server, printing each screen that StartActivity leads to. Not part of the default test run.
 */
public class AppStart extends AppDriver {
	@Test
	public void start() {
		show(open(StartActivity.class, null));
		GuideActivity guide = show(next(GuideActivity.class));
		guide.findViewById(R.id.imageview_guide).performClick();
		show(next(ActivityLogin.class));
	}

	/**
	 * Returns its argument unchanged, so the print can wrap the same expression that opens or
	 * fetches the screen.
	 */
	static <T extends Activity> T show(T screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
		return screen;
	}
}
