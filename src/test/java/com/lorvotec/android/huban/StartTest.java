package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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

	@Test
	public void storedSessionGoesToMain() {
		String mobile = newUser("secret1");
		login(mobile, "secret1");
		String session = CommonConfig.getSession();
		CommonConfig.setGuideCount("1");
		open(StartActivity.class, null);
		ActivityMain main = next(ActivityMain.class);
		assertEquals(session, CommonConfig.getSession());
		assertEquals(mobile, CommonConfig.getUserAccount());
	}
}
