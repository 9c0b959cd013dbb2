/*
 * Splash screen that loads configuration, caches and data, registers MyReceiver, then checks the
 * saved session. A valid session is sent as a keepalive request; if that fails, forceLogon runs,
 * and both Handlers write their outcome into logonState. A Timer polls logonState every second
 * after three seconds and opens the guide, main or login screen. The launched intent is kept, so
 * returning to this screen finishes it.
 */
package com.lorvotec.android.huban.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.struct.KeepaliveRequest;
import com.lorvotec.android.huban.struct.LogoutRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.ImageLoaderConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends InstrumentedActivity {
	final int START = 0;
	final int LOGEDIN = 1;
	final int LOGFAIL = 2;
	final int RETRY = 3;

	/**
	 * Moves from START to LOGEDIN, LOGFAIL or RETRY through the Handlers; the timer reads it and
	 * turns RETRY back into START.
	 */
	private int logonState = START;
	private ImageView iv;
	private Intent intent;
	private Bundle extras;
	private SharedPreferences sharedPreferences;
	private String guidepagecount;
	
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private KeepaliveRequest kaq = null;
	//--推送显示窗口---------------------------
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MyReceiver mMessageReceiver;
	
	private Handler callbacklogon;
	private Handler callbackkeepalive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = savedInstanceState;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		iv = (ImageView) findViewById(R.id.img_bg_start);
		try {
			//------------判断是否第一次运行应用,如进入是引导页面
			guidepagecount = getGuidepage();
			 if (guidepagecount == null) {
				guidepagecount ="0";
			}
		} catch (Exception e) {
			//--出现异常则进入引导页面
			e.printStackTrace();
			guidepagecount ="0";
		}
		
		//--初始化JPush服务通道
		JPushInterface.init(getApplicationContext());

		// Maps forceLogon results 1, 2 and 3 to LOGEDIN, LOGFAIL and RETRY; any other result
		// counts as a failure.
		callbacklogon = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					logonState = LOGEDIN;
					break;
				case 2:
					logonState = LOGFAIL;
					break;
				case 3:
					logonState =RETRY;
					break;

				default:
					logonState = LOGFAIL;
					break;
				}
			}
		};

		/*
		 * keepAlive的处理路线，doKeepAlive请求Server，状态通知进callback.handle Message,
		 * 这里请求，返回状态为false时自动login，完成后callback logon callback状态.
		 * logon与 keepAlive都完成后通过线程onResume中的timer来处理更换跳转
		 */
		callbackkeepalive = new Handler() {
			boolean keepAliveState = false;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS:
					// A successful network result counts only if the keepalive request from the
					// latest autoLogon reports a true state.
					if (kaq.getState()) {
						keepAliveState = true;
					} else {
						keepAliveState = false;
					}
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED:
					keepAliveState = false;
					break;
				default:
					keepAliveState = false;
					break;
				}
				if (keepAliveState) {
					logonState = LOGEDIN;
				} else {
					// When the keepalive fails, the stored credentials are used to log on, and the
					// result arrives in callbacklogon.
					StaticFunction.forceLogon(CommonConfig.getUserAccount(),
							CommonConfig.getUserPass(false), callbacklogon);
				}
			};

		};

	}

	@Override
	protected void onResume() {
		//--已跳转过(下一个界面关闭后回到这里): 结束启动页, 不再重新跳转
		if (intent != null) {
			super.onResume();
			finish();
			return;
		}
		try {
			try {
				CommonConfig.setGlobleContext(getApplication());
				if (!ImageLoader.getInstance().isInited()) {
					ImageLoaderConfig.initImageLoader(this,
							CommonConfig.BASE_IMAGE_CACHE);
				}
				GlobalDataSet.loadAllData();
				
				//--注册通知接收器----接收推送信息---先注册好才开启线程-----在destroy外----只注册一次
				if (mMessageReceiver == null)
					registerMessageReceiver();
				
				//-------首先载入省列表-----填充进内存中
				GlobalDataSet.getProvinceList();
				
				//--------动态获取连接服务器连接url--------在此载入
				CommonConfig.getServerURL();
				
				//--初始化第三方分享SDK
				ShareSDK.initSDK(StartActivity.this);
				
				// Runs after server URL and data are loaded so that the request uses them.
				autoLogon();

			} catch (Exception e) {
				LogUtility.i("StartActivity", e.getMessage());
				//--准备出错时登录不会开始, 转去登录页面
				logonState = LOGFAIL;
			}

			isForeground = true;
			Timer timer = new Timer();
			// First tick after 3000 ms, then every 1000 ms on the Timer's thread. While logonState
			// is START the task just waits. Each of the three launches cancels the task; RETRY
			// issues a new autoLogon and keeps polling. Example: a keepalive answering after 1.2 s
			// is acted on at the 3 s tick.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!guidepagecount.equals("0")){
						if (logonState == START)
							return;
						if (logonState == LOGEDIN) {
							intent = new Intent(CommonConfig.getGlobleContext(),
									ActivityMain.class);
							StartActivity.this.startActivity(intent);
							this.cancel();
						} else if (logonState == LOGFAIL) {
							intent = new Intent(CommonConfig
									.getGlobleContext(), ActivityLogin.class);
							StartActivity.this.startActivity(intent);
							this.cancel();
						}else if (logonState == RETRY) {
							LogUtility.v("StartActivity", "JPush Registe Fail ReLogon");
							//------直接重新再登录试下，等这次的结果
							logonState = START;
							autoLogon();
						}
					}else{
						intent = new Intent(CommonConfig.getGlobleContext(),
								GuideActivity.class);
						StartActivity.this.startActivity(intent);
						this.cancel();
					}
				}
			}, 3000, 1000);
		} catch (Exception e) {
			LogUtility.i("StartActivity", e.getMessage());
		}
		super.onResume();
		//------启用第三方分析SDK
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		LogUtility.d("StartActivity", "onDestroy()");
		// The logout is built from the current session, then sent in the background after the
		// receiver is unregistered.
		LogoutRequest lr = new LogoutRequest(CommonConfig.getSession());
		//----在此注销通知接收器
		unregisterReceiver(mMessageReceiver);
		//----登出当前session
		HTTPConnectHelper.getInstance().doSomethingBackground(lr, HTTPConnectHelper.REQUEST_TYPE_POST,
				new Handler());
		
		super.onDestroy();
	}

	/**
	 * login automatically when if app is start enter
	 * */
	private void autoLogon() {
		// An invalid session sets LOGFAIL at once, so no request is made and the first tick opens
		// login.
		if (!StaticFunction.checkInvalid(CommonConfig.getSession())) {
			// if is the first time,or data is unfinished,redirect to login
			// page
			logonState = LOGFAIL;
		} else {
			kaq = new KeepaliveRequest(CommonConfig.getSession());
			HTTPConnectHelper.getInstance().doSomethingBackground(kaq, HTTPConnectHelper.REQUEST_TYPE_POST,
					callbackkeepalive);
		}
	}
	
	//--------------注册接收器------------------
	public void registerMessageReceiver() {
		mMessageReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Higher priority values receive ordered broadcasts earlier; only the two actions added
		// below reach this instance.
		filter.setPriority(1000); //--此参数越大,优先级越高
		filter.addAction(ProjectDefine.MESSAGE_RECEIVED_ACTION);
		filter.addAction(ProjectDefine.CLEAR_NOTI_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	//-----------第一次启动应用,引导页面记录---------------------------------------------------
	//--存储计数
	private void saveGuidepage(String pageid){
		//--open only one sharepreference object to edit.
		sharedPreferences=StartActivity.this.getSharedPreferences("guidepagecount", 3);
		// Stores pageid under "pagecount", the key that getGuidepage reads back.
		sharedPreferences.edit().putString("pagecount", pageid).commit();
	}
	//--获取计数
	private String getGuidepage(){
		//--open only one sharepreference object to edit.
		sharedPreferences=StartActivity.this.getSharedPreferences("guidepagecount", 0);
		// Returns null when nothing was ever saved.
		return sharedPreferences.getString("pagecount", null);
	}
}
