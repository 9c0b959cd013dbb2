/*
 * Settings menu built as a SimpleAdapter list of titles. Each row position maps to the activity at
 * the same index in targets, and any row past the end of targets leads to logout. logout asks for
 * confirmation, then ends the server session, the chat login and the image memory cache, and
 * returns to the login screen with every tracked activity closed.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.LogoutRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置: 进入各设置界面, 关于, 退出登录
 */
public class ActivitySetting extends Activity {
	/** 各行打开的界面, 最后两行是关于和退出登录 */
	private static final Class<?>[] targets = { ActivityUserInfoConfig.class, ActivitySecurityConfig.class,
			ActivityMessageConfig.class, ActivityChangePsw.class, ActivityChangeMobile.class,
			ActivityCollection.class, ActivityContactGroup.class, ActivityWebPage.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_setting);

		// Index i here must match targets[i]. This array has one more entry than targets, and that
		// extra last entry is the logout row.
		String[] titles = { getString(R.string.title_selfinfo), "隐私", getString(R.string.list_item_messagemanage),
				"修改密码", getString(R.string.btn_mobile), getString(R.string.list_item_favor),
				getString(R.string.list_item_contactcategory), getString(R.string.list_item_about), "退出登录" };
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String title : titles) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", title);
			items.add(map);
		}
		ListView lvSetting = (ListView) findViewById(R.id.setting_list);
		lvSetting.setAdapter(new SimpleAdapter(this, items, R.layout.listitem_activity_self,
				new String[] { "ItemTitle" }, new int[] { R.id.self_item_title }));
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 8 targets and 9 titles, only position 8 reaches this branch.
				if (position >= targets.length) {
					logout();
					return;
				}
				Intent intent = new Intent(ActivitySetting.this, targets[position]);
				// Only the web page target gets an extra; the other screens start with a bare
				// intent.
				if (targets[position] == ActivityWebPage.class) {
					// 关于页
					CommonConfig.getPageURL();
					intent.putExtra("showmore", true);
				}
				startActivity(intent);
			}
		});

		findViewById(R.id.setting_title_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/** 确认后登出session和聊天, 清缓存, 关闭所有界面回到登录页 */
	private void logout() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("确定退出登录吗？")
				.setPositiveButton(getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sent with the current session before it is cleared below. With no
						// handler, the reply is never awaited.
						HTTPConnectHelper.getInstance().doSomethingBackground(
								new LogoutRequest(CommonConfig.getSession()), HTTPConnectHelper.REQUEST_TYPE_POST, null);
						// Cleared locally right away, whether or not the server call succeeds.
						CommonConfig.setSession("");
						EMChatManager.getInstance().logout(null);
						ImageLoader.getInstance().clearMemoryCache();
						// Started before the stack is cleared. The new activity is created only
						// after this handler returns, so finishAllActivity below does not reach
						// it.
						startActivity(new Intent(ActivitySetting.this, ActivityLogin.class));
						AppManager.getAppManager().finishAllActivity();
					}
				}).setNegativeButton(getString(R.string.btn_Cancl), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
