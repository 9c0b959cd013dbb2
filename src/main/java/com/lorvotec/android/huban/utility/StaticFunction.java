/*
 * Static helpers shared across the app: SHA-1 digests, string checks, relative time text, soft
 * keyboard, confirm and input dialogs that report through a Handler, the two-step login,
 * account-type detection, pinyin for sorting, and file and clipboard helpers. Most read the global
 * context from CommonConfig. The login path writes the session and the user profile into
 * CommonConfig.
 */
package com.lorvotec.android.huban.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.LogonRequest;
import com.lorvotec.android.huban.struct.QuerySingleUserRequest;
import com.lorvotec.android.huban.struct.QueryUserByEmailRequest;
import com.lorvotec.android.huban.struct.QueryUserByIDRequest;
import com.lorvotec.android.huban.struct.QueryUserByMobileRequest;
import com.umeng.analytics.MobclickAgent;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 全局静态工具函数
 */
public class StaticFunction {

	//---------------签名摘要: SHA-1, 大写十六进制-------------------
	public static String OriginalSHA(String in) throws UnsupportedEncodingException {
		// UTF-8 bytes, so the digest does not depend on the device charset.
		return new EncryptWithSHA1().getDigestOfString(in.getBytes("UTF-8"));
	}

	//--仅用于日志对比
	public static String MineSHA(String in) {
		// Uses the platform default charset, so for non-ASCII input it can differ from
		// OriginalSHA.
		return new EncryptWithSHA1().getDigestOfString(in.getBytes());
	}

	public static String ApacheSHA(String in) throws UnsupportedEncodingException {
		// Same digest in lowercase; Locale.US avoids locale-specific case rules.
		return OriginalSHA(in).toLowerCase(Locale.US);
	}

	//--值可用返回true: null, 空白及"null"不可用
	public static boolean checkInvalid(String in) {
		// Trims before both checks, so " null " also counts as unusable.
		return in != null && !in.trim().isEmpty() && !in.trim().equals("null");
	}

	//--忽略大小写的包含
	public static boolean checkContains(String src, String key) {
		if (src == null || key == null)
			return false;
		// Both sides are lowercased with the same default locale; null on either side gives false
		// rather than throwing.
		return src.toLowerCase(Locale.getDefault()).contains(key.toLowerCase(Locale.getDefault()));
	}

	public static boolean isEmpty(String in) {
		// Whitespace-only text counts as empty.
		return in == null || in.trim().length() == 0;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) CommonConfig.getGlobleContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, both give false.
		return ni != null && ni.isConnected();
	}

	//---------------时间描述----------------------------------
	public static String getTimeDescription(long millis) {
		// The numeric form shows hours and minutes for older dates.
		return describeTime(millis, true);
	}

	public static String getTimeDescription(String millis) {
		try {
			// The string form drops hours and minutes; null or unparsable input returns "" because
			// every exception is caught.
			return describeTime(Long.parseLong(millis.trim()), false);
		} catch (Exception e) {
			return "";
		}
	}

	//--full为true时带上时分
	private static String describeTime(long millis, boolean full) {
		// Elapsed time against the device clock; the buckets below are checked from smallest to
		// largest.
		long diff = System.currentTimeMillis() - millis;
		if (diff < ProjectDefine.ONE_MINITE_MILLiS)
			return "刚刚";
		if (diff < ProjectDefine.ONE_HOUR_MILLiS)
			return (diff / ProjectDefine.ONE_MINITE_MILLiS) + "分钟前";
		if (diff < ProjectDefine.ONE_DAY_MILLiS)
			return (diff / ProjectDefine.ONE_HOUR_MILLiS) + "小时前";
		// Reached only after a full day has passed. The calendar date is then compared with
		// yesterday's, so something 25 hours old on the previous date reads "昨天"; anything older
		// gets the full date.
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))
			return full ? "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis)) : "昨天";
		return new SimpleDateFormat(full ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
	}

	public static String getDayByTimeStamp(long millis) {
		// Two-digit day of month in the device time zone, e.g. "05".
		return new SimpleDateFormat("dd", Locale.getDefault()).format(new Date(millis));
	}

	public static int getMonthByTimeStamp(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Calendar.MONTH is zero-based, so January returns 1.
		return c.get(Calendar.MONTH) + 1;
	}

	//---------------键盘------------------------------------
	public static void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) CommonConfig.getGlobleContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown forced.
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//--焦点在输入框且点击落在输入框外时返回true
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Non-EditText views always give false, so only a focused input box can trigger hiding.
		if (v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Edges are strict, so a touch exactly on the border counts as outside; the bounds
			// come from the view's position in its window.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	//---------------对话框: 确定what=1, 取消what=2, 异常what=3-------------
	public static void showComfirmCanclDialog(int msgResId, Handler h) {
		showComfirmCanclDialog(CommonConfig.getGlobleContext().getString(msgResId), h);
	}

	public static void showComfirmCanclDialog(String msg, Handler h) {
		showDialog(CommonConfig.getGlobleContext().getString(R.string.app_name), msg, null, h);
	}

	public static void showInputCanclDialog(String title, Handler h) {
		showremarkInputCanclDialog(title, "", h);
	}

	//--确定时obj为输入的文字
	public static void showremarkInputCanclDialog(String title, String prefill, Handler h) {
		showDialog(title, null, prefill, h);
	}

	//--prefill为null时不带输入框
	private static void showDialog(String title, String msg, String prefill, final Handler h) {
		try {
			// A dialog needs an Activity window, so it attaches to the current activity from
			// AppManager.
			Activity owner = AppManager.getAppManager().currentActivity();
			final EditText et = prefill == null ? null : new EditText(owner);
			if (et != null)
				et.setText(prefill);
			// With no input box, setView(null) leaves a plain message dialog.
			new AlertDialog.Builder(owner)
					.setTitle(title)
					.setMessage(msg)
					.setView(et)
					.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// obj is null when there is no input box.
							h.sendMessage(Message.obtain(h, ProjectDefine.MSG_DIALOG_OK, et == null ? null : et.getText().toString()));
						}
					})
					.setNegativeButton(R.string.btn_Cancl, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							h.sendEmptyMessage(ProjectDefine.MSG_DIALOG_CANCL);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							h.sendEmptyMessage(ProjectDefine.MSG_DIALOG_CANCL);
						}
					}).show();
		} catch (Exception e) {
			// Any failure while building the dialog, such as having no current activity, still
			// sends a message, so the caller is not left waiting.
			LogUtility.i("StaticFunction", "" + e.getMessage());
			h.sendEmptyMessage(ProjectDefine.MSG_DIALOG_EXCEPTION);
		}
	}

	//---------------登录: cb.what 1已登录, 2失败, 3推送ID未就绪需重试-------------
	public static void forceLogon(final String account, final String password, final Handler cb) {
		// Without a push ID no logon request is sent; push init is started and the caller is
		// expected to retry.
		if (CommonConfig.getJPushId().isEmpty()) {
			JPushInterface.init(CommonConfig.getGlobleContext());
			cb.sendEmptyMessage(3);
			return;
		}
		final LogonRequest lr = new LogonRequest(account, true, password);
		// Both response handlers are bound to the main looper, so they run on the UI thread.
		HTTPConnectHelper.getInstance().doSomethingBackground(lr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A missing or empty session counts as failure even when the network call
				// succeeded.
				if (msg.what != ProjectDefine.NETWORK_RESULT_SUCCESS || lr.getSession() == null || lr.getSession().isEmpty()) {
					cb.sendEmptyMessage(2);
					return;
				}
				// Stored before the profile query, so the session and credentials stay saved even
				// if that query fails.
				CommonConfig.setSession(lr.getSession());
				CommonConfig.setUserAccout(account);
				CommonConfig.setUserPsw(password);

				QuerySingleUserRequest q = null;
				// getAccountType returns only these three values, so q is always set.
				switch (getAccountType(account)) {
				case ProjectDefine.ACCOUNT_MOBILE:
					q = new QueryUserByMobileRequest(account);
					break;
				case ProjectDefine.ACCOUNT_EMAIL:
					q = new QueryUserByEmailRequest(account);
					break;
				case ProjectDefine.ACCOUNT_USERID:
					q = new QueryUserByIDRequest(account);
					break;
				}
				final QuerySingleUserRequest qr = q;
				HTTPConnectHelper.getInstance().doSomethingBackground(qr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what != ProjectDefine.NETWORK_RESULT_SUCCESS || qr.getRespondParaValue() == null) {
							cb.sendEmptyMessage(2);
							return;
						}
						// The profile is saved only after a successful query, and what 1 is sent
						// last.
						saveUserProfile(qr);
						MobclickAgent.onProfileSignIn(CommonConfig.getUsercode());//友盟统计
						cb.sendEmptyMessage(1);
					}
				});
			}
		});
	}

	//--登录后把服务器上的资料存进CommonConfig (ActivityLogin与forceLogon共用)
	public static void saveUserProfile(QuerySingleUserRequest qr) {
		// Copies each field unchanged, including nulls, into CommonConfig.
		CommonConfig.setUsercode(qr.getUsercode());
		CommonConfig.setUserEmail(qr.getUserEmail());
		CommonConfig.setUserID(qr.getUserId());
		CommonConfig.setUserLogo(qr.getUserLogo());
		CommonConfig.setUserMobile(qr.getUserMobile());
		CommonConfig.setUserName(qr.getUserName());
		CommonConfig.setUserSex(qr.getUserSex());
		CommonConfig.setUserSign(qr.getUserSign());
		CommonConfig.setUserLevel(qr.getUserLevel());
		CommonConfig.setUserCrown(qr.getCrownState());
		CommonConfig.setUserCredit(qr.getUserCredit());
		CommonConfig.setRegion(qr.getUserProvCode(), qr.getUserProvName(), qr.getUserCityCode(), qr.getUserCityName());

		CommonConfig.setAllowStrangerSeeTenOrNot(qr.getViewPermit());
		CommonConfig.setBlockTemptationOrNot(qr.getSpamShield());
		CommonConfig.setNeedConfirmOrNot(qr.getNeedConfirm());
	}

	//--1手机号, 2邮箱, 3用户ID
	public static int getAccountType(String account) {
		// Order matters: a phone-number match wins before the "@" test, and anything else is
		// treated as a user ID.
		if (isMobileNumber(account))
			return ProjectDefine.ACCOUNT_MOBILE;
		if (account.contains("@"))
			return ProjectDefine.ACCOUNT_EMAIL;
		return ProjectDefine.ACCOUNT_USERID;
	}

	//--去掉空格、'-'及+86后按国内手机号判断
	public static boolean isMobileNumber(String num) {
		if (num == null)
			return false;
		String n = num.replace(" ", "").replace("-", "");
		if (n.startsWith("+86"))
			n = n.substring(3);
		// E.g. "+86 13x-xxxx-xxxx" reduces to eleven digits starting with 13; the pattern requires
		// exactly 11 digits with a second digit from 3 to 9.
		return n.matches("1[3-9]\\d{9}");
	}

	public static void requestLocation() {
		// Starts the client on first use; requestLocation then asks it for a fix.
		if (!BaseApplication.mLocationClient.isStarted())
			BaseApplication.mLocationClient.start();
		BaseApplication.mLocationClient.requestLocation();
	}

	//---------------拼音--------------------------------------
	private static String[] toPinyin(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Lowercase, no tone marks, and ü written as "v", e.g. 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// pinyin4j returns null for characters that are not Chinese.
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (Exception e) {
			return null;
		}
	}

	//--全拼(小写),用于排序
	public static String getPinYin(String in) {
		StringBuilder sb = new StringBuilder();
		if (in != null) {
			for (char c : in.toCharArray()) {
				String[] py = toPinyin(c);
				// Polyphonic characters use their first reading, and other characters are kept as
				// they are, so "张三a" gives "zhangsana".
				sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
			}
		}
		return sb.toString();
	}

	//--各字首字母(大写); 为空时返回"#"
	public static String getSpells(String in) {
		StringBuilder sb = new StringBuilder();
		if (in != null) {
			for (char c : in.toCharArray()) {
				String[] py = toPinyin(c);
				// Takes each first letter, e.g. "张三" gives "ZS"; non-Chinese characters are kept
				// and upper-cased below.
				sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
			}
		}
		return sb.length() == 0 ? "#" : sb.toString().toUpperCase(Locale.US);
	}

	//---------------文件--------------------------------------
	public static String getFileName(String path) {
		// Without a '/', lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFileType(String path) {
		int dot = path.lastIndexOf('.');
		// The extension after the last dot, lowercased, e.g. "a.PNG" gives "png"; no dot gives "".
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
	}

	//--保存到图片目录
	public static boolean saveBitmap(Bitmap bmp, String fileName) {
		try {
			File dir = new File(CommonConfig.BASE_IMAGE_SAVE);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				// PNG only for a .png name, otherwise JPEG at quality 100; an existing file with
				// the same name is overwritten, and the result of compress is returned as is.
				return bmp.compress("png".equals(getFileType(fileName)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtility.i("saveBitmap", "" + e.getMessage());
			return false;
		}
	}

	public static void InsertClipBoard(String label, String text) {
		ClipboardManager clipboard = (ClipboardManager) CommonConfig.getGlobleContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the current primary clip.
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
	}
}
