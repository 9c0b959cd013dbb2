/*
 * Runs the sign-in screen: it prefills the stored account and logo, checks the typed account and
 * password, and posts a logon request in the background. On success it stores the session and
 * credentials in CommonConfig, picks a user-query request by account type and posts that too, then
 * saves the profile and opens ActivityMain. The second request starts only from inside the first
 * request's success handler, so the two calls always run in that order. The register and
 * reset-password screens are started for a result, and the userId they return is written back into
 * the account field. The back key sends the user to the home screen instead of closing this one.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.LogonRequest;
import com.lorvotec.android.huban.struct.QuerySingleUserRequest;
import com.lorvotec.android.huban.struct.QueryUserByEmailRequest;
import com.lorvotec.android.huban.struct.QueryUserByIDRequest;
import com.lorvotec.android.huban.struct.QueryUserByMobileRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

//登录
public class ActivityLogin extends Activity{
	
	/**
	 * Request codes for the register and reset screens; onActivityResult ignores requestCode, so
	 * both results are handled the same way.
	 */
	private final int RESULT_REGISTOR = 1;
	private final int RESULT_FORGET = 2;
	
	private ImageView ivLogo = null;
	private EditText etName = null;
	private EditText etPsw = null;
	private Button btnLogin = null;
	private Button btnForget = null;
	private Button btnRegist = null;
	
	/**
	 * Kept in fields so the handlers can read the response back out of the same request object
	 * after the background call finishes.
	 */
	private LogonRequest lr = null;
	private QuerySingleUserRequest qr = null;
	/**
	 * Captured at click time; the success handler stores these values, not whatever the fields
	 * hold when the response arrives.
	 */
	private String account = "";
	private String password = "";

	/**
	 * Holds the savedInstanceState passed to onCreate (null on a fresh start) and is forwarded to
	 * the register and reset intents.
	 */
	public Bundle extras;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {//初始化，初始化各个控件及事件
		
		this.extras = savedInstanceState;
		
        super.onCreate(savedInstanceState);
        
        // Registers with AppManager; onDestroy undoes this through finishActivity.
        AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.activity_login);
		
		// An exception here is only logged, so listeners after the failing step stay unset while
		// the screen still shows.
		try {
			
			this.ivLogo = (ImageView)this.findViewById(R.id.img_icon_user);
			this.etName = (EditText)this.findViewById(R.id.input_account);
			this.etPsw = (EditText)this.findViewById(R.id.input_password);
			this.btnLogin = (Button)this.findViewById(R.id.button_logon);
			this.btnForget = (Button)this.findViewById(R.id.button_forget);
			this.btnRegist = (Button)this.findViewById(R.id.button_register);
			
			// The logo URL is built as IMAGE_URL + stored logo + PIC_URL_MID, and is loaded only
			// when checkInvalid returns true.
			if (StaticFunction.checkInvalid(CommonConfig.getUserLogo()))
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + CommonConfig.getUserLogo() + ProjectDefine.PIC_URL_MID, this.ivLogo);
			
			this.etName.setText(CommonConfig.getUserAccount());
			
			this.btnLogin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {//登录
					
					// Login is refused until a JPush id exists; JPush is initialised again and the
					// user is asked to retry later.
					if (CommonConfig.getJPushId().isEmpty())
					{
						JPushInterface.init(CommonConfig.getGlobleContext());
						Toast toast = Toast.makeText(getApplicationContext(), "推送服务注册失败，请稍后再试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						account = etName.getText().toString();
						password = etPsw.getText().toString();
						
						// The account is checked before the password, and focus moves to the first
						// empty field.
						if (account.isEmpty())
						{
							etName.requestFocus();
							Toast toast = Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else if (password.isEmpty())
						{
							etPsw.requestFocus();
							Toast toast = Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else
						{
							lr = new LogonRequest(account, true, password);
							
							// The no-argument Handler binds to the main thread that runs onClick,
							// so both result cases can touch views and show toasts directly.
							HTTPConnectHelper.getInstance().doSomethingBackground(lr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){

								public void handleMessage(Message msg) {

									super.handleMessage(msg);
									
									switch (msg.what)
									{
									case ProjectDefine.NETWORK_RESULT_SUCCESS://账号信息验证成功，读取session
										
										// A success code alone is not enough; without a non-empty
										// session the generic login error is shown and nothing is
										// stored.
										if (lr.getSession() != null && !lr.getSession().isEmpty())
										{
											CommonConfig.setSession(lr.getSession());
											CommonConfig.setUserAccout(account);
											CommonConfig.setUserPsw(password);
											
											// When no case matches and qr is still null, the flow
											// stops after the credentials are saved, with no
											// message to the user.
											switch (StaticFunction.getAccountType(account))
											{
											case ProjectDefine.ACCOUNT_MOBILE://手机号
												qr = new QueryUserByMobileRequest(account);
												break;
											case ProjectDefine.ACCOUNT_EMAIL://邮箱
												qr = new QueryUserByEmailRequest(account);
												break;
											case ProjectDefine.ACCOUNT_USERID://ID
												qr = new QueryUserByIDRequest(account);
												break;
											}//根据账号类型获取帐号解析类
											
											if (qr != null)
											{
												HTTPConnectHelper.getInstance().doSomethingBackground(qr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){

													public void handleMessage(Message msg) {
														
														super.handleMessage(msg);
														
														switch (msg.what)
														{
														case ProjectDefine.NETWORK_RESULT_SUCCESS://获取用户信息成功
															
															// The profile is saved and the main screen opened
															// only when the query produced a response value.
															if (qr.getRespondParaValue() != null)
															{
																StaticFunction.saveUserProfile(qr);

																Intent intentMain = new Intent(CommonConfig.getGlobleContext(), ActivityMain.class);
																startActivity(intentMain);//开启主界面
																// Finishing right after starting ActivityMain keeps
																// the login screen out of the back stack.
																finish();
																
																// Runs after saveUserProfile, so the sign-in is
																// reported with the user code stored from this
																// response.
																MobclickAgent.onProfileSignIn(CommonConfig.getUsercode());//友盟统计
															}
											            	else
											            	{
								            					Toast toast = Toast.makeText(getApplicationContext(), "获取用户信息失败:未知错误", Toast.LENGTH_SHORT);
								    							toast.setGravity(Gravity.CENTER, 0, 0);
								    	            			toast.show();
											            	}
															
													        break;
														case ProjectDefine.NETWORK_RESULT_FAILED://获取用户信息失败
															
															// The failure case reads msg.obj.toString(), so the
															// helper must put a message object in every failed
															// result.
															Toast toast = Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
															toast.setGravity(Gravity.CENTER, 0, 0);
															toast.show();
															
															break;
														}
													}
													
												});
											}
										}
						            	else
						            	{
	            							Toast toast = Toast.makeText(getApplicationContext(), "登录呼伴失败:未知错误", Toast.LENGTH_SHORT);
	    									toast.setGravity(Gravity.CENTER, 0, 0);
	    	            							toast.show();
						            	}
										
						            	break;//账号信息验证成功
									case ProjectDefine.NETWORK_RESULT_FAILED://账号信息验证失败
						            	Toast toast = Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										
										break;//账号信息验证失败
									}
								}
		            	    	
		            	    });
						}
					}
				}
				
			});
			
			this.btnRegist.setOnClickListener(new OnClickListener() {//跳转注册页面
				
				@Override
				public void onClick(View v) {
					
					Intent intentRegistor = new Intent(CommonConfig.getGlobleContext(), ActivityRegister.class);
					
					// The extras are forwarded only when the activity was recreated with saved
					// state.
					if (((ActivityLogin)v.getContext()).extras != null)
						intentRegistor.putExtras(((ActivityLogin)v.getContext()).extras);
					
					// The chosen screen reports back through onActivityResult.
					startActivityForResult(intentRegistor, RESULT_REGISTOR);//因需要返回信息，故start for result
				}
			});
			
			this.btnForget.setOnClickListener(new OnClickListener() {//跳转忘记密码页面
				
				@Override
				public void onClick(View v) {
					
					Intent intentReset = new Intent(CommonConfig.getGlobleContext(), ActivityResetPsw.class);
					
					if (((ActivityLogin)v.getContext()).extras != null)
					intentReset.putExtras(((ActivityLogin)v.getContext()).extras);
					
					startActivityForResult(intentReset, RESULT_FORGET);//因需要返回信息，故start for result
				}
			});
		}
		catch (Exception e)
		{
			LogUtility.i("ActivityLogin", e.getMessage());
		}
		
		// Sits outside the try so the update check, online config and push start still run if view
		// setup failed; updates are checked only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		MobclickAgent.updateOnlineConfig(this);//在线参数功能
		PushAgent.getInstance(this).onAppStart();//友盟推送服务
		UmengUpdateAgent.update(this);//检查更新
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visit to this screen is timed from resume to
		// pause.
		MobclickAgent.onPageStart("ActivityLogin");//友盟统计页面开始
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityLogin");//友盟统计页面结束
		MobclickAgent.onPause(this);//友盟业务
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// On each touch-down, the keyboard is hidden when the helper decides the touch falls
		// outside the focused input; the event is still dispatched normally afterwards.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (StaticFunction.isShouldHideInput(v, event)) {
				StaticFunction.hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {//home最小化而非退出重新登录
		boolean flag = false;
		
		switch(keyCode) 
		{
			// Launching the home intent moves the app to the background while this activity stays
			// alive, and returning true consumes the key so the activity is not finished.
			case KeyEvent.KEYCODE_BACK://实现Home键效果  
	                Intent home = new Intent(Intent.ACTION_MAIN);  
	                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	                home.addCategory(Intent.CATEGORY_HOME);  
	                startActivity(home);  
	            flag = true;//已处理返回键
	         break;  
	                
	         default:  
	            flag = super.onKeyDown(keyCode, event);//其它按键交给父类处理  
	        break;  
		} 

	    return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{//从注册完成或忘记密码事务完成后带回用户名到账号处
		super.onActivityResult(requestCode, resultCode, data);
        // data is null when the user leaves the other screen without a result; otherwise the
        // returned userId fills the account field and focus moves on to the password.
        if (data != null)
        {
            etName.setText(data.getStringExtra("userId"));
            etPsw.requestFocus();
        }
	}
}
