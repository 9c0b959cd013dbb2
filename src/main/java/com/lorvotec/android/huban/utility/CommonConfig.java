/*
 * Holds the app's process-wide settings and user profile in static fields, backed by the
 * shared-preferences file named by PREFER_NAME, plus fixed request constants, storage paths and
 * handler message codes. Most getters use a sentinel (empty string, -1, 0 or false) to mean "not
 * loaded". On the sentinel they read preferences once and cache the result, and setters update the
 * field and commit it straight away. setGlobleContext must run before any other call, because
 * nearly every method reaches preferences or system services through that Application.
 * getServerURL, getPageURL and setAPPVersionInfo send background POST requests and apply the
 * replies in Handlers on the calling thread.
 */
package com.lorvotec.android.huban.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.StartActivity;
import com.lorvotec.android.huban.struct.PageViewerRequest;
import com.lorvotec.android.huban.struct.SiteURLRequest;
import com.lorvotec.android.huban.struct.VersionQueryRequest;

import java.util.Locale;

/**
 * All members are static, so each value is shared by the whole process and persists across
 * activities until the process ends.
 */
public class CommonConfig {
	/**
	 * Set once through setGlobleContext. While it is null, every method that reads preferences or
	 * system services throws a NullPointerException.
	 */
	private static Application mAppContext;
	
	/**
	 * Empty means "not yet read". The first matching getter fills the field from string resources,
	 * the context or a class name, and later calls return it unchanged.
	 */
	private static String APP_NAME = "";
	private static String PACKAGE_NAME = "";
	private static String LAUNCH_CLASS_NAME = "";
	private static String APP_ID = "";
	
	/**
	 * APP_VER is the running version given to setAPPVersionInfo. APP_LASTVER is the newest version
	 * reported by the server. isNeedUpdate compares the two as dot-separated strings.
	 */
	private static String APP_VER = "";
	private static String APP_LASTVER = "";
	
	public static final String REQ_SECRET = "<REQ_SECRET>";
	public static final String REQ_V = "1.0";
	public static final String REQ_FORMAT = "json";
	public static final String REQ_LOCALE = "zh_CN";
	public static final String REQ_APPCODE = "<REQ_APPCODE>";
	
	/**
	 * Scheme prefix for addressing local files as URLs.
	 */
	public static final String LOCAL_URL = "file://";
	
	/**
	 * Cached copies of preference values. An empty string or -1 makes the getter reload from
	 * preferences. USERSEX uses 0 and USERCROWN uses false as the reload marker instead.
	 */
	private static String TEL = "";
	private static String USERCODE = "";
	private static String USERACC = "";
	private static String USERPSW = "";
	private static String USERMOBILE = "";
	private static String USEREMAIL = "";
	private static String USERID = "";
	private static String USERNAME = "";
	private static int USERSEX = 0;
	private static String USERSIGN = "";
	private static String USERLOGO = "";
	private static int USERRANK = -1;
	private static int USERCREDIT = -1;
	private static boolean USERCROWN = false;
	private static String TAGVALUE = "";
	private static String ABOVEALL = "";
	
	/**
	 * Epoch-millisecond deadline read from preferences. -1 means not loaded. When no value is
	 * stored it stays -1, so getNextLocationMapFlag returns true.
	 */
	private static long LOCATION_MAP_FLAG = -1;
	
	/**
	 * Name of the preferences file behind almost every getter and setter. getGuideCount and
	 * setGuideCount use a separate file.
	 */
	private static final String PREFER_NAME = "hubanpreferences";
	
	/**
	 * CURRENT_* is the city the user picked in settings, saved by setConfigCity. REGION_* is the
	 * account's region, saved by setRegion. Both are separate from the live location read from
	 * BaseApplication.mLocationClient.
	 */
	private static String CURRENT_CITY_CODE = "";
	private static String CURRENT_CITY_NAME = "";
	private static String CURRENT_PROV_CODE = "";
	private static String REGION_CITY_NAME = "";
	private static String REGION_CITY_CODE = "";
	private static String REGION_PROV_NAME = "";
	private static String REGION_PROV_CODE = "";
	private static String DEVICE_ID = "";
	/**
	 * -1 marks "not yet asked". The first call to getDeviceType replaces it with
	 * TelephonyManager.getPhoneType().
	 */
	private static int DEVICE_TYPE = -1;
	
	/**
	 * Kept in memory only, never written to preferences, so it is empty again after a restart
	 * until setJPushId runs.
	 */
	private static String JPUSHID = "";
	public static final String DATABASE_FILE = "qzkj_huban_prefs.db";
	
	private static String CURRENT_LOCATION = "";
	
	/**
	 * 0.0 means "not captured yet". A real coordinate of exactly 0.0 cannot be told apart from
	 * that and would be fetched again on every call.
	 */
	private static double CURRENT_LATITUDE = 0.0;
	private static double CURRENT_LONGITUDE = 0.0;
	private static byte CURRENT_COORTYPE = 0;	//1:wgs84, 2:gcj02, 3:bd09
	
	/**
	 * Filled lazily from the default display's metrics. 0 triggers a fresh read.
	 */
	private static int SCREEN_HEIGHT = 0;
	private static int SCREEN_WIDTH = 0;
	private static int SCREEN_DENSITY = 0;
	
	/**
	 * Server session token. setAPPVersionInfo checks this field directly, so a token that exists
	 * only in preferences counts only after getSession or setSession has loaded it.
	 */
	private static String SVR_SESSION = "";
	
	/**
	 * Tri-state flags. -1 means not loaded, 0 means off and 1 means on. Setters write only 0 or 1,
	 * and each getter treats any nonzero value as true.
	 */
	private static int MSG_ATTENTION = -1;
	private static int MSG_DISPLAY = -1;
	private static int MSG_SOUND = -1;
	private static int MSG_VIBRATION = -1;
	private static int MSG_BLOCKTEMP = -1;
	
	/**
	 * Use the same -1/0/1 scheme as the MSG_* flags, but their defaults when preferences hold
	 * nothing differ per getter.
	 */
	private static int ALLOW_TEN = -1;
	private static int NEED_CONFIRM = -1;
	
	/**
	 * Last view permission per topic source. -1 means not loaded, and the getters fall back to 0
	 * when preferences hold nothing.
	 */
	private static int VIEW_CITY = -1;
	private static int VIEW_LIFE = -1;
	private static int VIEW_SELF = -1;
	
	// 后台接口地址: router 与 file 都在其下
	public static String API_URL = "http://api.example/mop/";
	/**
	 * Built-in defaults. getPageURL overwrites them with server values and saves them under the
	 * signurl, ruleurl and abouturl keys.
	 */
	public static String SIGN_URL = "http://rest.vendor.example/mop/viewer_sign_ajax";
	public static String RULE_URL = "http://rest.vendor.example/mop/viewer_rule";
	public static String ABOUT_URL = "http://rest.vendor.example/mop/viewer_about";
	
	/**
	 * Start empty. getServerURL fills them from preferences or the server reply, and a server
	 * reply always gets a trailing "/" appended.
	 */
	public static String SITE_URL = "";
	public static String IMAGE_URL = "";
	public static String FILE_URL = "";
	public static final String SERVER_URL = "http://rest.vendor.example/mop/router";
	public static final String UPLOAD_URL = "http://rest.vendor.example/mop/file";
	
	/**
	 * Evaluated once when the class loads. External storage state at that moment is frozen into
	 * SD_STATE, and later mount changes are not seen.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final boolean SD_STATE = "mounted".equals(Environment.getExternalStorageState());
	/**
	 * Nested folder layout: BASE_PATH is SD_PATH + "/qzkj/", CORP_PATH adds "huban/", and the
	 * image folders sit under CORP_PATH.
	 */
	public static final String BASE_PATH = (SD_PATH + "/qzkj/");
	public static final String CORP_PATH = (BASE_PATH + "huban/");
	public static final String BASE_IMAGE_CACHE = (CORP_PATH + "cache/images/");
	public static final String BASE_IMAGE_SAVE = (CORP_PATH + "HubanPicture/");
	
	/**
	 * Stored directly under BASE_PATH, not under CORP_PATH.
	 */
	public static final String SHARE_FILE = (BASE_PATH + "QrShareImage.png"); 
	
	/**
	 * Handler message codes built as multiples of 4096 so they stay distinct. For example, 7 << 12
	 * = 28672 and 8 << 12 = 32768, while NONE_LOGIN is 1 << 16 = 65536, above all the k << 12
	 * values used here (k from 1 to 9).
	 */
	public static final int NONE_LOGIN = (1 << 16);
	public static final int LOAD_DATA_SUCCESS = (7 << 12);
	public static final int LOAD_DATA_ERROR = (8 << 12);
	public static final int EXECUTE_SUCCESS = (5 << 12);
	public static final int EXECUTE_FAILED = (6 << 12);
	public static final int EXECUTE_LOADING = (4 << 12);
	
	/**
	 * Share results use 4096, 8192 and 12288, below EXECUTE_LOADING at 16384.
	 */
	public static final int SHARE_SUCCESS = (1 << 12);
	public static final int SHARE_CANCEL = (2 << 12);
	public static final int SHARE_ERROR = (3 << 12);
	
	public static final int SET_DATA = (9 << 12);
	
	/**
	 * Each in-flight request object sits in a static field, not a local, and its Handler reads the
	 * reply from that field. A second call before the first reply replaces the field, so the
	 * earlier Handler then reads the newer object.
	 */
	private static SiteURLRequest sur = null;
	private static PageViewerRequest pvr = null;
	private static VersionQueryRequest vqr = null;
	
	/**
	 * Must be called before any other method that reaches preferences or system services. The
	 * value simply overwrites the previous context.
	 */
	public static void setGlobleContext(Application context) {
		mAppContext = context;
	}
	
	public static Application getGlobleContext() {
		return mAppContext;
	}
	
	/**
	 * Loaded once from R.string.app_name. A resource that is itself empty would be read again on
	 * every call.
	 */
	public static String getAppName() {
		if(APP_NAME.isEmpty())
			APP_NAME = getGlobleContext().getResources().getString(R.string.app_name);
		return APP_NAME;
	}
	
	/**
	 * Same lazy pattern as getAppName, reading R.string.wx_app_id.
	 */
	public static String getWeChatAppID() {
		if(APP_ID.isEmpty())
			APP_ID = getGlobleContext().getResources().getString(R.string.wx_app_id);
		return APP_ID;
	}
	
	/**
	 * getLine1Number may return null on devices without telephony, which is stored as "". That
	 * sentinel means the lookup is repeated on every later call for such devices.
	 */
	public String getTelNumber() {
		if(TEL.isEmpty()) {
			TelephonyManager tm = (TelephonyManager)getGlobleContext().getSystemService(Context.TELEPHONY_SERVICE);
			TEL = tm.getLine1Number();
			if(TEL == null)
				TEL = ""; //没有电话功能的设备
		}
		
		return TEL;
	}
	
	/**
	 * Runs only when at least one of the three URLs is empty. It first restores the saved values
	 * so callers have something usable at once, then always asks the server. new Handler() binds
	 * to the calling thread's Looper, so this must be called from a thread that has one, such as
	 * the main thread.
	 */
	public static void getServerURL() {
		if(FILE_URL.isEmpty() || IMAGE_URL.isEmpty() || SITE_URL.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			FILE_URL = sp.getString("filesvr", FILE_URL);
			IMAGE_URL = sp.getString("imagesvr", IMAGE_URL);
			SITE_URL = sp.getString("qzkjsvr", SITE_URL);
			
			sur = new SiteURLRequest();
			HTTPConnectHelper.getInstance().doSomethingBackground(sur, HTTPConnectHelper.REQUEST_TYPE_POST, 
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch(msg.what) {
					case ProjectDefine.NETWORK_RESULT_SUCCESS: 
						// An empty site URL is reported with a toast and nothing is saved.
						// Otherwise all three URLs are replaced together, each with "/" appended,
						// and committed to preferences under the same keys read above.
						if(sur.getSiteUrl().isEmpty()) {
							Toast toast = Toast.makeText(getGlobleContext(), "获取文件服务器失败", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if(FILE_URL.compareToIgnoreCase(sur.getSiteUrl()) != 0) {
								SITE_URL = sur.getSiteUrl() + "/";
								FILE_URL = sur.getFileUrl() + "/";
								IMAGE_URL = sur.getImageUrl() + "/";
								SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
								Editor edt = sp.edit();
								edt.putString("filesvr", FILE_URL);
								edt.putString("imagesvr", IMAGE_URL);
								edt.putString("qzkjsvr", SITE_URL);
								edt.commit();
							}
						}
						break;
					// On failure, msg.obj is expected to carry the error text shown in the toast.
					// A null obj would throw here.
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast toast = Toast.makeText(getGlobleContext(), 
								msg.obj.toString(), 
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as getServerURL. Restore saved page URLs first, then fetch fresh ones and keep
	 * only those that changed (case-insensitive comparison).
	 */
	public static void getPageURL() {
		if(SIGN_URL.isEmpty() || RULE_URL.isEmpty() || ABOUT_URL.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			SIGN_URL = sp.getString("signurl", SIGN_URL);
			RULE_URL = sp.getString("ruleurl", RULE_URL);
			ABOUT_URL = sp.getString("abouturl", ABOUT_URL);
			
			pvr = new PageViewerRequest();
			HTTPConnectHelper.getInstance().doSomethingBackground(pvr, HTTPConnectHelper.REQUEST_TYPE_POST, 
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch(msg.what) {
					case ProjectDefine.NETWORK_RESULT_SUCCESS: 
						// The sign URL is checked first and the rule URL second. Either being
						// empty aborts the whole update. The about URL is not checked for
						// emptiness, so an empty reply value can replace it.
						if(pvr.getSignUrl().isEmpty()) {
							Toast toast = Toast.makeText(getGlobleContext(), "获取签到地址失败", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if(pvr.getRuleUrl().isEmpty()) {
								Toast toast = Toast.makeText(getGlobleContext(), "获取规则地址失败", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								if(SIGN_URL.compareToIgnoreCase(pvr.getSignUrl()) != 0) {
									SIGN_URL = pvr.getSignUrl();
									SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
									Editor edt = sp.edit();
									edt.putString("signurl", SIGN_URL);
									edt.commit();
									// Only a change in the sign URL notifies HandleHelper. Rule
									// and about URL changes are saved silently.
									HandleHelper.getInstance().notifyPageSiteChanged();
								}
								if(RULE_URL.compareToIgnoreCase(pvr.getRuleUrl()) != 0) {
									RULE_URL = pvr.getRuleUrl();
									SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
									Editor edt = sp.edit();
									edt.putString("ruleurl", RULE_URL);
									edt.commit();
								}
								if(ABOUT_URL.compareToIgnoreCase(pvr.getAboutUrl()) != 0) {
									ABOUT_URL = pvr.getAboutUrl();
									SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
									Editor edt = sp.edit();
									edt.putString("abouturl", ABOUT_URL);
									edt.commit();
								}
							}
						}
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast toast = Toast.makeText(getGlobleContext(), 
								msg.obj.toString(), 
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Saves the token to memory and preferences every time, even when it is unchanged.
	 */
	public static void setSession(String sess) {
		SVR_SESSION = sess;
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("session", SVR_SESSION);
		edt.commit();
	}
	
	/**
	 * An empty token reloads from preferences. If none was ever saved, the result stays "" and
	 * preferences are read again on the next call.
	 */
	public static String getSession() {
		if(SVR_SESSION.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			SVR_SESSION = sp.getString("session", SVR_SESSION);
		}
		return SVR_SESSION;
	}
	
	public static void setMessageAttentionOrNot(boolean attn) {
		MSG_ATTENTION = (attn ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("msgattention", MSG_ATTENTION);
		edt.commit();
	}
	
	/**
	 * Defaults to 1 (on) when nothing is stored. The same holds for display, sound, vibration and
	 * allowten. Block-temptation and needpermit default to 0 (off).
	 */
	public static boolean getMessageAttentionOrNot() {
		if(MSG_ATTENTION == -1)
			MSG_ATTENTION = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("msgattention", 1);
		return (MSG_ATTENTION == 0  ? false : true);
	}
	
	public static void setMessageDisplayOrNot(boolean dis) {
		MSG_DISPLAY = (dis ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("msgdisplay", MSG_DISPLAY);
		edt.commit();
	}
	
	public static boolean getMessageDisplayOrNot() {
		if(MSG_DISPLAY == -1)
			MSG_DISPLAY = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("msgdisplay", 1);
		return (MSG_DISPLAY == 0  ? false : true);
	}
	
	public static void setMessageSoundOrNot(boolean sound) {
		MSG_SOUND = (sound ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("msgsound", MSG_SOUND);
		edt.commit();
	}
	
	public static boolean getMessageSoundOrNot() {
		if(MSG_SOUND == -1)
			MSG_SOUND = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("msgsound", 1);
		return (MSG_SOUND == 0  ? false : true);
	}
	
	public static void setMessageVibrateOrNot(boolean vibrate) {
		MSG_VIBRATION = (vibrate ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("msgvibration", MSG_VIBRATION);
		edt.commit();
	}
	
	public static boolean getMessageVibrateOrNot() {
		if(MSG_VIBRATION == -1)
			MSG_VIBRATION = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("msgvibration", 1);
		return (MSG_VIBRATION == 0  ? false : true);
	}
	
	public static void setBlockTemptationOrNot(boolean block) {
		MSG_BLOCKTEMP = (block ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("msgblocktemp", MSG_BLOCKTEMP);
		edt.commit();
	}
	
	/**
	 * Unlike the message flags above, this one is off until the user turns it on.
	 */
	public static boolean getBlockTemptationOrNot() {
		if(MSG_BLOCKTEMP == -1)
			MSG_BLOCKTEMP = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("msgblocktemp", 0);
		return (MSG_BLOCKTEMP == 0  ? false : true);
	}
	
	public static void setAllowStrangerSeeTenOrNot(boolean allow) {
		ALLOW_TEN = (allow ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("allowten", ALLOW_TEN);
		edt.commit();
	}
	
	public static boolean getAllowStrangerSeeTenOrNot() {
		if(ALLOW_TEN == -1)
			ALLOW_TEN = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("allowten", 1);
		return (ALLOW_TEN == 0  ? false : true);
	}
	
	public static void setNeedConfirmOrNot(boolean need) {
		NEED_CONFIRM = (need ? 1 :0);
		
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("needpermit", NEED_CONFIRM);
		edt.commit();
	}
	
	/**
	 * Stored under the key "needpermit", not a key named after NEED_CONFIRM.
	 */
	public static boolean getNeedConfirmOrNot() {
		if(NEED_CONFIRM == -1)
			NEED_CONFIRM = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND).getInt("needpermit", 0);
		return (NEED_CONFIRM == 0  ? false : true);
	}
	
	/**
	 * Maps the location client's full city name to the app's short form through GlobalDataSet. The
	 * value is not cached, so each call reflects the latest fix.
	 */
	public static String getCurrentCityName() {
		if(BaseApplication.mLocationClient.getLastKnownLocation() == null)
			return ""; //还没有定位结果
		return GlobalDataSet.getCityNameByFullname(BaseApplication.mLocationClient.getLastKnownLocation().getCity());
	}
	
	/**
	 * Same lookup as getCurrentCityName but returns the code. Province variants below read
	 * getProvince() instead of getCity().
	 */
	public static String getCurrentCityCode() {
		if(BaseApplication.mLocationClient.getLastKnownLocation() == null)
			return ""; //还没有定位结果
		return GlobalDataSet.getCityCodeByFullname(BaseApplication.mLocationClient.getLastKnownLocation().getCity());
	}
	
	public static String getCurrnetProvinceName() {
		if(BaseApplication.mLocationClient.getLastKnownLocation() == null)
			return ""; //还没有定位结果
		return GlobalDataSet.getProvNameByFullname(BaseApplication.mLocationClient.getLastKnownLocation().getProvince());
	}
	
	public static String getCurrentProvinceCode() {
		if(BaseApplication.mLocationClient.getLastKnownLocation() == null)
			return ""; //还没有定位结果
		return GlobalDataSet.getProvCodeByFullname(BaseApplication.mLocationClient.getLastKnownLocation().getProvince());
	}
	
	/**
	 * Writes only when the name differs, and always derives the city code and then the province
	 * code from it. The order matters because the province lookup takes the freshly computed city
	 * code. Passing null throws in compareTo.
	 */
	public static void setConfigCity(String city) {
		if(CURRENT_CITY_NAME.compareTo(city) != 0) {
			CURRENT_CITY_NAME = city;
			CURRENT_CITY_CODE = GlobalDataSet.getCityCodeByname(CURRENT_CITY_NAME);
			CURRENT_PROV_CODE = GlobalDataSet.getProvCodeByCityCode(CURRENT_CITY_CODE);
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			Editor edt = sp.edit();
			edt.putString("cityname", CURRENT_CITY_NAME);
			edt.putString("citycode", CURRENT_CITY_CODE);
			edt.putString("provcode", CURRENT_PROV_CODE);
			edt.commit();
		}
	}
	
	/**
	 * Falls back to preferences when the field is empty. When StaticFunction.checkInvalid rejects
	 * the result, it adopts the live located city through setConfigCity, which may itself be ""
	 * before the first location fix.
	 */
	public static String getConfigCityName() {
		if(CURRENT_CITY_NAME.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			CURRENT_CITY_NAME = sp.getString("cityname", CURRENT_CITY_NAME);
		}
		if(!StaticFunction.checkInvalid(CURRENT_CITY_NAME))
			setConfigCity(getCurrentCityName());
		
		return CURRENT_CITY_NAME;
	}
	
	/**
	 * Reads only memory or preferences. Unlike getConfigCityName it never falls back to the live
	 * location, so it stays empty until setConfigCity has run at least once.
	 */
	public static String getConfigCityCode() {
		if(CURRENT_CITY_CODE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			CURRENT_CITY_CODE = sp.getString("citycode", CURRENT_CITY_CODE);
		}
		return CURRENT_CITY_CODE;
	}
	
	public static String getConfigProvCode() {
		if(CURRENT_PROV_CODE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			CURRENT_PROV_CODE = sp.getString("provcode", CURRENT_PROV_CODE);
		}
		return CURRENT_PROV_CODE;
	}
	
	/**
	 * Convenience overload. It resolves the city code from the name, then the province code and
	 * name from that code, and delegates to the four-argument form only when the name changed.
	 */
	public static void setRegion(String city) {
		if(REGION_CITY_NAME.compareTo(city) != 0) {
			String citycode = GlobalDataSet.getCityCodeByname(city);
			setRegion(GlobalDataSet.getProvCodeByCityCode(citycode), GlobalDataSet.getProvNameByCityCode(citycode), citycode, city);
		}
	}

	//--登录时存入服务器上该账号的地区
	public static void setRegion(String provcode, String provname, String citycode, String cityname) {
		REGION_CITY_NAME = cityname;
		REGION_CITY_CODE = citycode;
		REGION_PROV_NAME = provname;
		REGION_PROV_CODE = provcode;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("usercityname", REGION_CITY_NAME);
		edt.putString("usercitycode", REGION_CITY_CODE);
		edt.putString("userprovcode", REGION_PROV_CODE);
		edt.putString("userprovname", REGION_PROV_NAME);
		edt.commit();
	}
	
	public static String getRegionCityName() {
		if(REGION_CITY_NAME.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			REGION_CITY_NAME = sp.getString("usercityname", REGION_CITY_NAME);
		}
		return REGION_CITY_NAME;
	}
	
	public static String getRegionCityCode() {
		if(REGION_CITY_CODE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			REGION_CITY_CODE = sp.getString("usercitycode", REGION_CITY_CODE);
		}
		return REGION_CITY_CODE;
	}
	
	public static String getRegionProvCode() {
		if(REGION_PROV_CODE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			REGION_PROV_CODE = sp.getString("userprovcode", REGION_PROV_CODE);
		}
		return REGION_PROV_CODE;
	}
	
	public static String getRegionProvName() {
		if(REGION_PROV_NAME.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			REGION_PROV_NAME = sp.getString("userprovname", REGION_PROV_NAME);
		}
		return REGION_PROV_NAME;
	}
	
	/**
	 * getDeviceId can return null on devices without telephony. The resulting "" sentinel means
	 * such devices query TelephonyManager on every call.
	 */
	public static String getDeviceID() {
		if(DEVICE_ID.isEmpty()) {
			TelephonyManager tm = (TelephonyManager)getGlobleContext().getSystemService(Context.TELEPHONY_SERVICE);
			DEVICE_ID = tm.getDeviceId();
			if(DEVICE_ID == null)
				DEVICE_ID = ""; //没有电话功能的设备
		}
		return DEVICE_ID;
	}
	
	public static int getDeviceType() {
		if(DEVICE_TYPE == -1) {
			TelephonyManager tm = (TelephonyManager)getGlobleContext().getSystemService(Context.TELEPHONY_SERVICE);
			DEVICE_TYPE = tm.getPhoneType();
		}
		return DEVICE_TYPE;
	}
	
	/**
	 * Each of the three screen getters fetches DisplayMetrics separately and keeps only its own
	 * value. The metrics are read once per process, so a later rotation does not change the cached
	 * numbers.
	 */
	public static int getScreenHeight() {
		if(SCREEN_HEIGHT == 0) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)getGlobleContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(outMetrics);
			SCREEN_HEIGHT = outMetrics.heightPixels;
		}
		return SCREEN_HEIGHT;
	}
	
	public static int getScreenWidth() {
		if(SCREEN_WIDTH == 0) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)getGlobleContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(outMetrics);
			SCREEN_WIDTH = outMetrics.widthPixels;
		}
		return SCREEN_WIDTH;
	}
	
	public static int getScreenDensity() {
		if(SCREEN_DENSITY == 0) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)getGlobleContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(outMetrics);
			SCREEN_DENSITY = outMetrics.densityDpi;
		}
		return SCREEN_DENSITY;
	}
	
	/**
	 * Reads only the last known fix and does not call requestLocation, unlike getLongitude and
	 * getLocation. It keeps returning 0.0 until a fix exists.
	 */
	public static double getLatitude() {
		if(CURRENT_LATITUDE == 0.0 && BaseApplication.mLocationClient.getLastKnownLocation() != null) {
			CURRENT_LATITUDE = BaseApplication.mLocationClient.getLastKnownLocation().getLatitude();
		}
		return CURRENT_LATITUDE;
	}
	
	/**
	 * Asks the client for a location on every call while the value is still 0.0, then reads
	 * whatever last-known fix is available at that moment.
	 */
	public static double getLongitude() {
		if(CURRENT_LONGITUDE == 0.0) {
			BaseApplication.mLocationClient.requestLocation();
			if(BaseApplication.mLocationClient.getLastKnownLocation() != null)
				CURRENT_LONGITUDE = BaseApplication.mLocationClient.getLastKnownLocation().getLongitude();
		}
		return CURRENT_LONGITUDE;
	}
	
	/**
	 * Same approach as getLongitude, but caches the address string. An address that is still empty
	 * triggers a new request on the next call.
	 */
	public static String getLocation() {
		if(CURRENT_LOCATION.isEmpty()) {
			BaseApplication.mLocationClient.requestLocation();
			if(BaseApplication.mLocationClient.getLastKnownLocation() != null)
				CURRENT_LOCATION = BaseApplication.mLocationClient.getLastKnownLocation().getAddrStr();
		}
		return CURRENT_LOCATION;
	}
	
	/**
	 * Without a location it returns the GCJ code but leaves the cache at 0, so the lookup is
	 * retried later. A coordinate-type string matching none of the three constants also leaves 0,
	 * and 0 is what gets returned.
	 */
	public static byte getLocationCoorType() {
		if(CURRENT_COORTYPE == 0) {
			if(!(BaseApplication.mLocationClient != null &&
				 BaseApplication.mLocationClient.getLastKnownLocation() != null))
				return ProjectDefine.GEO_TYPE_GCJ; //默认按gcj02地图
			String strCoorType = BaseApplication.mLocationClient.getLastKnownLocation().getCoorType();
			if(strCoorType.compareToIgnoreCase(ProjectDefine.GEO_TYPE_STR_WGS) == 0)
				CURRENT_COORTYPE = ProjectDefine.GEO_TYPE_WGS;
			else if(strCoorType.compareToIgnoreCase(ProjectDefine.GEO_TYPE_STR_GCJ) == 0)
				CURRENT_COORTYPE = ProjectDefine.GEO_TYPE_GCJ;
			else if(strCoorType.compareToIgnoreCase(ProjectDefine.GEO_TYPE_STR_BD) == 0)
				CURRENT_COORTYPE = ProjectDefine.GEO_TYPE_BD;
		}
		return CURRENT_COORTYPE;
	}
	
	/**
	 * Returns "" when no account was ever saved, and preferences are then reread on every call.
	 */
	public static String getUserAccount() {
		if(USERACC.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERACC = sp.getString("account", USERACC);
		}
		return USERACC;
	}
	
	/**
	 * On an actual account change, the contact tag is reset to "0" and saved before the new
	 * account is stored. A repeated call with the same account changes nothing.
	 */
	public static void setUserAccout(String account) {
		if(USERACC.compareTo(account) != 0) {
			setContactTagValue("0");
			USERACC = account;
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			Editor edt = sp.edit();
			edt.putString("account", USERACC);
			edt.commit();
		}
	}
	
	public static String getUsercode() {
		if(USERCODE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERCODE = sp.getString("usercode", USERCODE);
		}
		return USERCODE;
	}
	
	/**
	 * Writes the new code to memory and preferences unless the argument is the very same object as
	 * the cached value.
	 */
	public static void setUsercode(String code) {
		if(USERCODE != code) {
			USERCODE = code;
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			Editor edt = sp.edit();
			edt.putString("usercode", USERCODE);
			edt.commit();
		}
	}
	
	public static String getUserID() {
		if(USERID.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERID = sp.getString("userid", USERID);
		}
		return USERID;
	}
	
	/**
	 * A value rejected by StaticFunction.checkInvalid is saved as "", which also clears any
	 * previously stored ID. setUserEmail below follows the same rule.
	 */
	public static void setUserID(String userId) {
		USERID = (StaticFunction.checkInvalid(userId) ? userId : "");
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("userid", USERID);
		edt.commit();
	}
	
	public static void setUserEmail(String email) {
		USEREMAIL = (StaticFunction.checkInvalid(email) ? email : "");
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("useremail", USEREMAIL);
		edt.commit();
	}
	
	public static String getUserEmail() {
		if(USEREMAIL.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USEREMAIL = sp.getString("useremail", USEREMAIL);
		}
		return USEREMAIL;
	}
	
	/**
	 * Stored as given, with no check. A null argument leaves USERMOBILE null, and getUserMobile
	 * would then throw on isEmpty(). The same holds for name, sign and logo.
	 */
	public static void setUserMobile(String mobile) {
		USERMOBILE = mobile;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("usermobile", USERMOBILE);
		edt.commit();
	}
	
	public static String getUserMobile() {
		if(USERMOBILE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERMOBILE = sp.getString("usermobile", USERMOBILE);
		}
		return USERMOBILE;
	}
	
	public static void setUserName(String name) {
		USERNAME = name;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("username", USERNAME);
		edt.commit();
	}
	
	public static String getUserName() {
		if(USERNAME.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERNAME = sp.getString("username", USERNAME);
		}
		return USERNAME;
	}
	
	public static void setUserSign(String sign) {
		USERSIGN = sign;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("usersign", USERSIGN);
		edt.commit();
	}
	
	public static String getUserSign() {
		if(USERSIGN.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERSIGN = sp.getString("usersign", USERSIGN);
		}
		return USERSIGN;
	}
	
	public static void setUserLogo(String logo) {
		USERLOGO = logo;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("userlogo", USERLOGO);
		edt.commit();
	}
	
	public static String getUserLogo() {
		if(USERLOGO.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERLOGO = sp.getString("userlogo", USERLOGO);
		}
		return USERLOGO;
	}
	
	/**
	 * 0 is the reload marker and 2 is the default when nothing is stored. A stored 0 therefore
	 * causes a preference read on every call.
	 */
	public static int getUserSex() {
		if(USERSEX == 0) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERSEX = sp.getInt("usersex", 2);
		}
		return USERSEX;
	}
	
	public static void setUserSex(int sex) {
		USERSEX = sex;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("usersex", USERSEX);
		edt.commit();
	}
	
	/**
	 * -1 doubles as the "not loaded" marker and the default. Without a stored rank, every call
	 * rereads preferences and returns -1. getUserCredit behaves the same way.
	 */
	public static int getUserLevel() {
		if(USERRANK == -1) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERRANK = sp.getInt("userrank", USERRANK);
		}
		return USERRANK;
	}
	
	public static void setUserLevel(int lvl) {
		USERRANK = lvl;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("userrank", USERRANK);
		edt.commit();
	}
	
	/**
	 * false is both the reload marker and the default, so only a stored true stops the repeated
	 * preference reads.
	 */
	public static boolean getUserCrown() {
		if(!USERCROWN) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERCROWN = sp.getBoolean("usercrown", USERCROWN);
		}
		return USERCROWN;
	}
	
	public static void setUserCrown(boolean crw) {
		USERCROWN = crw;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putBoolean("usercrown", USERCROWN);
		edt.commit();
	}
	
	public static int getUserCredit() {
		if(USERCREDIT == -1) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			USERCREDIT = sp.getInt("usercredit", USERCREDIT);
		}
		return USERCREDIT;
	}
	
	public static void setUserCredit(int score) {
		USERCREDIT = score;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putInt("usercredit", USERCREDIT);
		edt.commit();
	}
	
	/**
	 * Upper-cases the registration ID before keeping it, and getJPushId returns that upper-cased
	 * form. A null argument throws.
	 */
	public static void setJPushId(String registrationID) {
		JPUSHID = registrationID.toUpperCase();
	}
	
	public static String getJPushId() {
		return JPUSHID;
	}
	
	/**
	 * Memory keeps the plain password and preferences get the EncryptWith3DES-encoded form.
	 * USERPSW is assigned before encoding, so if encode throws, the exception is only logged and
	 * memory holds the new value while preferences keep the old one.
	 */
	public static void setUserPsw(String psw) {
		try {
			if(USERPSW.compareTo(psw) != 0) {
				USERPSW = psw;
				SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
				Editor edt = sp.edit();
				edt.putString("userpsw", EncryptWith3DES.encode(psw));
				edt.commit();
			}
		} catch (Exception e) {
			LogUtility.i("setUserPsw", e.getMessage());
		}
	}
	
	/**
	 * Loads and decodes the stored password when memory is empty. When nothing is stored, the
	 * literal "defaultpassword" is passed to decode. With doencrypt true, the result is the
	 * EncryptWithSHA1 digest of the password bytes, lower-cased. Otherwise the plain value is
	 * returned.
	 */
	public static String getUserPass(boolean doencrypt) {
		try {
			if(USERPSW.isEmpty()) {
				SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
				USERPSW = EncryptWith3DES.decode(sp.getString("userpsw", "defaultpassword"));
			}
		} catch (Exception e) {
			LogUtility.i("getUserPass", e.getMessage());
		}
		return doencrypt ? new EncryptWithSHA1().getDigestOfString(USERPSW.getBytes()).toLowerCase(Locale.getDefault()) : USERPSW;
	}
	
	/**
	 * Always writes, even when the value is unchanged. setUserAccout calls this with "0" whenever
	 * the account switches.
	 */
	public static void setContactTagValue(String value) {
		TAGVALUE = value;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("contacttag", TAGVALUE);
		edt.commit();
	}
	
	public static String getContactTagValue() {
		if(TAGVALUE.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			TAGVALUE = sp.getString("contacttag", TAGVALUE);
		}
		return TAGVALUE;
	}
	
	/**
	 * Stores a deadline equal to now plus a fixed offset in milliseconds. LOCATION_MAP_FLAG in
	 * memory is not touched, so once getNextLocationMapFlag has loaded a value, it keeps comparing
	 * against that earlier value for the rest of the process.
	 */
	public static void setNextLocationMapFlag() {
		long nextflag = System.currentTimeMillis() + 964130816L;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putLong("locationflag", nextflag);
		edt.commit();
	}
	
	/**
	 * Returns true once the current time has passed the deadline. With nothing stored, the
	 * deadline is -1, so the result is always true.
	 */
	public static boolean getNextLocationMapFlag() {
		if(LOCATION_MAP_FLAG == -1) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			LOCATION_MAP_FLAG = sp.getLong("locationflag", LOCATION_MAP_FLAG);
		}
		return (System.currentTimeMillis() > LOCATION_MAP_FLAG ? true : false);
	}
	
	/**
	 * Defaults to 0 when nothing is stored. The life and self variants below follow the same rule
	 * with their own keys.
	 */
	public static int getLastCityMomentPermission() {
		if(VIEW_CITY == -1) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			VIEW_CITY = sp.getInt("cityviewpermit", 0);
		}
		return VIEW_CITY;
	}
	
	public static int getLastLifeMomentPermission() {
		if(VIEW_LIFE == -1) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			VIEW_LIFE = sp.getInt("lifeviewpermit", 0);
		}
		return VIEW_LIFE;
	}
	
	public static int getLastSelfMomentPermission() {
		if(VIEW_SELF == -1) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			VIEW_SELF = sp.getInt("selfviewpermit", 0);
		}
		return VIEW_SELF;
	}
	
	/**
	 * Chooses the field and key from enter. An unchanged value returns before commit, so nothing
	 * is written. An unknown enter falls to default and commits an editor with no changes.
	 */
	public static void setLastMomentPermission(int enter, int in) {
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		switch (enter) {
		case ProjectDefine.TOPIC_FROM_CITY:
			if(VIEW_CITY != in) {
				VIEW_CITY = in;
				edt.putInt("cityviewpermit", VIEW_CITY);
			} else {
				return;
			}
			break;
		case ProjectDefine.TOPIC_FROM_LIFE:
			if(VIEW_LIFE != in) {
				VIEW_LIFE = in;
				edt.putInt("lifeviewpermit", VIEW_LIFE);
			} else {
				return;
			}
			break;
		case ProjectDefine.TOPIC_FROM_SELF:
			if(VIEW_SELF != in) {
				VIEW_SELF = in;
				edt.putInt("selfviewpermit", VIEW_SELF);
			} else {
				return;
			}
			break;
		default:
			break;
		}
		edt.commit();
	}
	
	/**
	 * Single-source equivalent of setLastMomentPermission for the city topic, writing only when
	 * the value changes. The life and self versions below mirror it.
	 */
	public static void setLastCityMomentPermission(int in) {
		if(VIEW_CITY != in) {
			VIEW_CITY = in;
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			Editor edt = sp.edit();
			edt.putInt("cityviewpermit", VIEW_CITY);
			edt.commit();
		}
	}
	
	public static void setLastLifeMomentPermission(int in) {
		if(VIEW_LIFE != in) {
			VIEW_LIFE = in;
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			Editor edt = sp.edit();
			edt.putInt("lifeviewpermit", VIEW_LIFE);
			edt.commit();
		}
	}
	
	public static void setLastSelfMomentPermission(int in) {
		if(VIEW_SELF != in) {
			VIEW_SELF = in;
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			Editor edt = sp.edit();
			edt.putInt("selfviewpermit", VIEW_SELF);
			edt.commit();
		}
	}
	
	public static String getAboveAllChat() {
		if(ABOVEALL.isEmpty()) {
			SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
			ABOVEALL = sp.getString("aboveall", ABOVEALL);
		}
		return ABOVEALL;
	}
	
	/**
	 * Overwrites and commits without a change check, and getAboveAllChat then serves the cached
	 * value.
	 */
	public static void setAboveAllChat(String usercode) {
		ABOVEALL = usercode;
		SharedPreferences sp = getGlobleContext().getSharedPreferences(PREFER_NAME, Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("aboveall", ABOVEALL);
		edt.commit();
	}
	
	/**
	 * Uses its own preferences file, not PREFER_NAME. Returns null, not "", when no page count has
	 * been stored.
	 */
	public static String getGuideCount() {
		SharedPreferences sp = getGlobleContext().getSharedPreferences("guidepagecount",Activity.MODE_PRIVATE);
		return sp.getString("pagecount", null);
	}
	
	public static void setGuideCount(String pagecount) {
		SharedPreferences sp = getGlobleContext().getSharedPreferences("guidepagecount",Activity.MODE_APPEND);
		Editor edt = sp.edit();
		edt.putString("pagecount", pagecount).commit();
		edt.commit();
	}
	
	private static SharedPreferences getSharedPreferences(String name, int mode) {
		return null;
	}
	
	/**
	 * An empty curver keeps the previous APP_VER. The version query runs only when SVR_SESSION is
	 * already non-empty in memory. Only a successful non-empty reply updates APP_LASTVER, and
	 * failure messages fall to default and are ignored.
	 */
	public static void setAPPVersionInfo(String curver) {
		if(!curver.isEmpty())
			APP_VER = curver;
		
		if(!SVR_SESSION.isEmpty()) {
			vqr = new VersionQueryRequest();
			HTTPConnectHelper.getInstance().doSomethingBackground(vqr, HTTPConnectHelper.REQUEST_TYPE_POST, 
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							
							switch(msg.what) {
							case ProjectDefine.NETWORK_RESULT_SUCCESS: 
								if(vqr.getLastVersion().isEmpty()) {
									Toast toast = Toast.makeText(getGlobleContext(), "获取最新版本失败", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									APP_LASTVER = vqr.getLastVersion();
								}
								break;
							default:
								break;
							}
						}
			});
		}
	}
	
	/**
	 * Walks the segments of the latest version. A shorter segment counts as older, and
	 * equal-length segments compare as text. Example: latest "2.0.1" against current "2.0" returns
	 * true once i reaches 2. Latest "1.2" against current "1.2.3" ends the loop and returns false.
	 * An empty latest version splits to [""], whose first segment is shorter than "1", so the
	 * result is false.
	 */
	public static boolean isNeedUpdate() {
		//--按点分段比较, 段长不同时长的数大, 如1.10比1.9新
		String[] last = APP_LASTVER.split("\\."), cur = APP_VER.split("\\.");
		for(int i = 0; i < last.length; i++) {
			if(i >= cur.length)
				return true;
			int diff = (last[i].length() != cur[i].length()) ? last[i].length() - cur[i].length() : last[i].compareToIgnoreCase(cur[i]);
			if(diff != 0)
				return (diff > 0 ? true : false);
		}
		return false;
	}
	
	/**
	 * Lazily stores the fully qualified name of StartActivity. The value is fixed at compile time,
	 * so the cache only avoids repeated getName calls.
	 */
	public static String getLaunchClassName() {
		if(LAUNCH_CLASS_NAME.isEmpty())
			LAUNCH_CLASS_NAME = StartActivity.class.getName();
		return LAUNCH_CLASS_NAME;
	}
	
	/**
	 * Taken from the application context on first use and cached for the rest of the process.
	 */
	public static String getPackageName() {
		if(PACKAGE_NAME.isEmpty())
			PACKAGE_NAME = getGlobleContext().getPackageName();
		return PACKAGE_NAME;
	}
	
}
