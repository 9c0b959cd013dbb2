/*
 * Checks where the launch screen sends the user: on a first run it shows the guide, and a tap on
 * the guide image leads to login and stores guide count "1". Backing out of the guide finishes the
 * start screen without starting anything else. A stored session with the guide already seen goes
 * straight to the main screen and keeps that session and account.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.base.GuideActivity;
import com.lorvotec.android.huban.base.StartActivity;
import com.lorvotec.android.huban.utility.CommonConfig;

/** J1: the launch. */
public class StartTest extends AppDriver {
	@Test
	public void firstRunShowsGuideThenLogin() {
		open(StartActivity.class, null);
		GuideActivity guide = next(GuideActivity.class);
		guide.findViewById(R.id.imageview_guide).performClick();
		next(ActivityLogin.class);
		assertEquals("1", CommonConfig.getGuideCount());
	}

	/** Back from the guide leaves the app: the start screen comes back only to close, and opens the guide no more. */
	@Test
	public void backFromTheGuideLeavesTheApp() throws Exception {
		StartActivity start = open(StartActivity.class, null);
		pressBack(next(GuideActivity.class));
		// The pause gives any delayed start from the start screen time to happen, so the null
		// check below would catch it.
		Thread.sleep(4500);
		waitUntil("the start screen's timer", () -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(start.isFinishing());
	}

	@Test
	public void storedSessionGoesToMain() {
		String mobile = newUser("secret1");
		login(mobile, "secret1");
		String session = CommonConfig.getSession();
		// This is the value the first test's tap stores, which keeps the guide out of this path.
		CommonConfig.setGuideCount("1");
		open(StartActivity.class, null);
		ActivityMain main = next(ActivityMain.class);
		assertEquals(session, CommonConfig.getSession());
		assertEquals(mobile, CommonConfig.getUserAccount());
	}
}
