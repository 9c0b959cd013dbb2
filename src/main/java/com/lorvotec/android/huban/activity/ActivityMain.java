/*
 * Runs the app's main screen: five bottom radio tabs kept in step with a five-page ViewPager, dot
 * views on those tabs shown or hidden by messages posted to a handler registered with
 * HandleHelper, and chat events from the chat manager routed to list refreshes or notifications.
 * onCreate starts the keep-alive, begins the chat login, wires the tabs and pager, and subscribes
 * to four event types. onDestroy unsubscribes from those events. The back key sends the user to
 * the home screen instead of closing the activity, and the menu's exit item ends the whole
 * process.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.SectionsPagerAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.importutils.EaseUI;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.KeepAliveOperator;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * Receives chat events through onEvent from the registration in onCreate until onDestroy
 * unregisters it.
 */
public class ActivityMain extends FragmentActivity implements EMEventListener {
	SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private RadioButton rbChat, rbContact, rbFind, rbCity, rbSelf;
	private View dChat, dContact, dFind, dCity, dSelf;
	private RadioGroup main_radio;
	/**
	 * Radio button id of the checked tab; it starts at the chat tab, which onCreate checks, and
	 * every checked change stores the new id.
	 */
	private int currentItem = R.id.rb_chat;// 记录当前状态项标号
	/**
	 * Index of the page treated as shown: 0 chat, 1 contact, 2 find, 3 city, 4 self. Both
	 * listeners read it to pick the fragment to pause before they overwrite it.
	 */
	private int oldPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager, whose currentActivity is read in onEvent; onDestroy passes
		// this instance to finishActivity.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_main);

		// 设置版本号信息
		String pkgName = getPackageName();
		// A failed package lookup is only logged, so CommonConfig's version info is not set here.
		try {
			PackageInfo mypkginfo = getPackageManager().getPackageInfo(pkgName,
					0);
			String versionName = mypkginfo.versionName;
			int versionCode = mypkginfo.versionCode;

			LogUtility.i("PkgName", pkgName);
			LogUtility.i("versionName", versionName);
			LogUtility.i("versionCode", String.valueOf(versionCode));

			// 设置版本信息
			CommonConfig.setAPPVersionInfo(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtility.i(pkgName, e.getMessage());
		}

		// 启动心跳协议
		KeepAliveOperator.getInstance().startKeepAlive();

		// Any exception from the login through the event registration is caught below and only
		// logged. The remaining steps of this block are then skipped, but the update and push
		// calls after it still run.
		try {
			// 登录环信系统
			EMChatManager.getInstance().login(CommonConfig.getUsercode(),
					CommonConfig.getUserPass(true), new EMCallBack() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						// On a failed login the error text is shown and the activity closes. Both
						// steps are posted with runOnUiThread, because the toast and finish must
						// run on the main thread.
						@Override
						public void onError(int code, final String error) {
							ActivityMain.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"登录环信失败:" + error, Toast.LENGTH_SHORT)
											.show();
									finish();
								}
							});
						}
					});

			// 事件处理：底部标签小红点的显示与清除
			HandleHelper.getInstance().registerTabNotifyHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ProjectDefine.MSG_TABDOT_MSGLIST:
						dChat.setVisibility(View.VISIBLE);
						break;
					case ProjectDefine.MSG_TABDOT_CONTACTLIST:
						dContact.setVisibility(View.VISIBLE);
						break;
					case ProjectDefine.MSG_TABDOT_CITYTOPIC:
						dCity.setVisibility(View.VISIBLE);
						break;
					case ProjectDefine.MSG_TABDOT_LIFETOPIC:
						dFind.setVisibility(View.VISIBLE);
						break;
					case ProjectDefine.MSG_TABDOT_NEWVERSION:
						dSelf.setVisibility(View.VISIBLE);
						break;
					case ProjectDefine.MSG_TABCLEAR_CONTACTLIST:
						dContact.setVisibility(View.INVISIBLE);
						break;
					case ProjectDefine.MSG_TABCLEAR_MSGLIST:
						dChat.setVisibility(View.INVISIBLE);
						break;
					case ProjectDefine.MSG_TABCLEAR_CITYTOPIC:
						dCity.setVisibility(View.INVISIBLE);
						break;
					case ProjectDefine.MSG_TABCLEAR_LIFETOPIC:
						dFind.setVisibility(View.INVISIBLE);
						break;
					case ProjectDefine.MSG_TABCLEAR_NEWVERSION:
						dSelf.setVisibility(View.INVISIBLE);
						break;
					}
				}
			});

			// 获取 Adapter.
			mSectionsPagerAdapter = new SectionsPagerAdapter(
					getSupportFragmentManager(), this);

			main_radio = (RadioGroup) findViewById(R.id.main_radio);

			rbChat = (RadioButton) findViewById(R.id.rb_chat);
			rbContact = (RadioButton) findViewById(R.id.rb_contact);
			rbFind = (RadioButton) findViewById(R.id.rb_find);
			rbCity = (RadioButton) findViewById(R.id.rb_city);
			rbSelf = (RadioButton) findViewById(R.id.rb_self);

			dChat = findViewById(R.id.dot_chat);
			dContact = findViewById(R.id.dot_contact);
			dFind = findViewById(R.id.dot_find);
			dCity = findViewById(R.id.dot_city);
			dSelf = findViewById(R.id.dot_self);

			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			mViewPager.setCurrentItem(oldPosition, false);
			// Keeps every page's fragment alive, so switching tabs never tears one down; pausing
			// and resuming is done by hand in the two listeners below.
			mViewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount());

			// 设置当前状态
			main_radio.check(currentItem);

			main_radio
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Each case pauses the fragment at oldPosition, records the new index
							// and jumps there without animation. A tab whose page is already shown
							// does nothing. For example, tapping contacts while on chat pauses
							// page 0 and sets oldPosition to 1 before setCurrentItem(1). The page
							// listener then sees old and new both at 1, so it pauses and resumes
							// the same fragment.
							switch (checkedId) {
							case R.id.rb_chat:
								if (oldPosition != 0) {
									mSectionsPagerAdapter.getItem(oldPosition)
											.onPause();
									oldPosition = 0;
									mViewPager.setCurrentItem(oldPosition,
											false);
								}
								break;
							case R.id.rb_contact:
								if (oldPosition != 1) {
									mSectionsPagerAdapter.getItem(oldPosition)
											.onPause();
									oldPosition = 1;
									mViewPager.setCurrentItem(oldPosition,
											false);
								}
								break;
							case R.id.rb_find:
								if (oldPosition != 2) {
									mSectionsPagerAdapter.getItem(oldPosition)
											.onPause();
									oldPosition = 2;
									mViewPager.setCurrentItem(oldPosition,
											false);
								}
								break;
							case R.id.rb_city:
								if (oldPosition != 3) {
									mSectionsPagerAdapter.getItem(oldPosition)
											.onPause();
									oldPosition = 3;
									mViewPager.setCurrentItem(oldPosition,
											false);
								}
								break;
							case R.id.rb_self:
								if (oldPosition != 4) {
									mSectionsPagerAdapter.getItem(oldPosition)
											.onPause();
									oldPosition = 4;
									mViewPager.setCurrentItem(oldPosition,
											false);
								}
								break;
							}
							// Stored for every checked id, including any that matched no case.
							currentItem = checkedId;
						}
					});

			mViewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int positon,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// Pauses the fragment at oldPosition, resumes the one at the new
							// position, and then checks the matching tab. When a swipe lands on
							// page 2 from page 0, check(rb_find) fires the radio listener while
							// oldPosition is still 0. That listener pauses page 0 a second time
							// and sets oldPosition to 2, and this method then assigns 2 again.
							Fragment oldpager = mSectionsPagerAdapter
									.getItem(oldPosition);
							Fragment newpager = mSectionsPagerAdapter
									.getItem(position);
							oldpager.onPause();
							newpager.onResume();
							switch (position) {
							case 0:
								main_radio.check(R.id.rb_chat);
								break;
							case 1:
								main_radio.check(R.id.rb_contact);
								break;
							case 2:
								main_radio.check(R.id.rb_find);
								break;
							case 3:
								main_radio.check(R.id.rb_city);
								break;
							case 4:
								main_radio.check(R.id.rb_self);
								break;
							}
							oldPosition = position;
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});

			// 开启消息监听
			EMChatManager.getInstance().registerEventListener(
					this,
					new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
							EMNotifierEvent.Event.EventOfflineMessage,
							EMNotifierEvent.Event.EventDeliveryAck,
							EMNotifierEvent.Event.EventReadAck });
		} catch (Exception e) {
			LogUtility.i("ActivityMain", e.getMessage());
		}

		// umeng初始化
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		MobclickAgent.updateOnlineConfig(this);
        
		PushAgent.getInstance(this).onAppStart();
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops chat events from reaching this instance after it is destroyed.
		EMChatManager.getInstance().unregisterEventListener(this);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is closed by onPageEnd in onPause, so the two must stay
		// paired.
		MobclickAgent.onPageStart("ActivityMain"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityMain"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is handled. It starts the home screen in a new
		// task instead of finishing, so this activity stays in the background. Other keys, and
		// repeats, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回桌面操作
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds a confirm dialog. The positive-slot button, labelled 取消, only dismisses. The
	 * negative-slot button, labelled 确定, finishes this activity and then opens the home screen.
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage("你确实要退出系统吗 ");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityMain.this.finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
		builder.create().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, handled or not. The exit item asks for confirmation with
		// the app name as both title and message. Confirming clears the image loader's memory
		// cache and ends the process with System.exit(0), so onDestroy and its unregister do not
		// run.
		switch (item.getItemId()) {
		case R.id.action_exit:
			showAlertDialog(getResources().getString(R.string.app_name),
					getResources().getString(R.string.app_name),
					getResources().getString(R.string.btn_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ImageLoader.getInstance().clearMemoryCache();// 清除缓存
							System.exit(0);

						}
					}, getResources().getString(R.string.btn_Cancl),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		}
		return true;

	}

	/**
	 * Builds and shows a two-button dialog in one chain; any button whose listener is null just
	 * dismisses the dialog.
	 */
	protected void showAlertDialog(String title, String message,
			String positiveText,
			DialogInterface.OnClickListener onPositiveClickListener,
			String negativeText,
			DialogInterface.OnClickListener onNegativeClickListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, onPositiveClickListener)
				.setNegativeButton(negativeText, onNegativeClickListener).show();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		LogUtility.i("EMNotifierEvent", event.getEvent().name());
		// Outside the foreground, every subscribed event goes to the notifier with its data cast
		// to EMMessage, acknowledgements included.
		if (!EasyUtils.isAppRunningForeground(CommonConfig.getGlobleContext())) {
			// 通知
			EaseUI.getInstance().getNotifier().onNewMsg((EMMessage) event.getData());
		} else {
            Activity currentActivity = AppManager.getAppManager().currentActivity();
            // When the chat info screen is on top, only its list is refreshed, using the raw event
            // with what = 9. Otherwise the tab dot, the chat list and the notifier are all told of
            // a new message; a delivery or read acknowledgement of a sent message is none.
            if (currentActivity instanceof ActivityChatInfo){
            	//消息列表
            	Message msg= Message.obtain();
            	msg.what = ProjectDefine.MSG_REFRESH_MSGLIST;
            	msg.obj = event;
            	HandleHelper.getInstance().notifyMsgListRefresh(msg);
            }else if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
            		|| event.getEvent() == EMNotifierEvent.Event.EventOfflineMessage){
            	//通知小红点
            	HandleHelper.getInstance().notifyNewMessage();
            	//聊天消息列表刷新
            	HandleHelper.getInstance().notifyChatListRefresh();
            	//通知
            	EaseUI.getInstance().getNotifier().onNewMsg((EMMessage) event.getData());
            }
		}
	}
}
