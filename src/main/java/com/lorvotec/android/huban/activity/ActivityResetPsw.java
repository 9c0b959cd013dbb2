/*
 * Password-reset screen on the same layout as registration, relabelled with the forget strings.
 * The message button sends a ForgeterSendSMSRequest and starts the ThreadLoop countdown. On
 * success, the codes returned in fsr are copied into strRtrvSMSCode and strRtrvRNDCode. The OK
 * button validates the inputs, compares the typed code with strRtrvSMSCode, then posts a
 * ForgeterRequest carrying strRtrvRNDCode, the mobile and the new password. A true state on the
 * reply returns the mobile as userId with RESULT_OK and closes the screen.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ForgeterRequest;
import com.lorvotec.android.huban.struct.ForgeterSendSMSRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

public class ActivityResetPsw extends Activity {

	// 控件变量
	private Button btnOK, btnMsg, btnRet;
	private TextView tvTitle;
	private EditText edtAccount, edtPassword, edtConfirm, edtMessage;
	
		
	// 变量
	private String strMobile = "", strPassword = "", strConfirm = "", strSMSCode = "";
	/**
	 * Filled only by a successful SMS reply, so while they are still empty the OK check fails with
	 * the wrong-code toast.
	 */
	private String strRtrvSMSCode = "", strRtrvRNDCode = "";
	/**
	 * Replaced on each message-button click, and the reply handler reads whichever request is
	 * current when the reply arrives.
	 */
	private ForgeterSendSMSRequest fsr = null;
	/**
	 * Kept as a field so the response handler can read its state.
	 */
	private ForgeterRequest fr = null;
	private Bundle extras = null;
	
	// 倒计时
	private Handler mHandler = null;
	/**
	 * At most one live countdown thread exists, because a new one is created only when the
	 * previous one has ended.
	 */
	private ThreadLoop thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = getIntent().getExtras();

		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		// Same layout as the registration screen, and the strings set below tell the two apart.
		setContentView(R.layout.activity_forget);

		try {

			tvTitle = (TextView) findViewById(R.id.text_title_regist);
			btnOK = (Button) findViewById(R.id.btn_register);
			btnMsg = (Button) findViewById(R.id.button_message);
			btnRet = (Button) findViewById(R.id.regist_title_return);
			edtAccount = (EditText) findViewById(R.id.input_account);
			edtPassword = (EditText) findViewById(R.id.input_password);
			edtConfirm = (EditText) findViewById(R.id.input_confirm);
			edtMessage = (EditText) findViewById(R.id.input_message);		
			
			
			tvTitle.setText(CommonConfig.getGlobleContext().getResources()
					.getString(R.string.btn_forget));
			btnOK.setText(CommonConfig.getGlobleContext().getResources()
					.getString(R.string.btn_OK_forget));

			// msg.what is the remaining count: 3 shows 等待(3)后重试 on a disabled button, and 0
			// restores its colour, label and click.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				
					do {

						if (msg.what == 0) {
							btnMsg.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
									.getColor(R.color.message_button));
							btnMsg.setText(CommonConfig.getGlobleContext().getResources()
									.getString(R.string.btn_message));
							btnMsg.setEnabled(true);
							break;
						}
						
						btnMsg.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
								.getColor(R.color.message_button_clicked));
						btnMsg.setText("等待(" + String.valueOf(msg.what) + ")后重试");
						btnMsg.setEnabled(false);						

					} while (false);
				}
			};

			// OK按钮
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Read afresh from the views on every click.
					strMobile = edtAccount.getText().toString();
					strPassword = edtPassword.getText().toString();
					strConfirm = edtConfirm.getText().toString();
					strSMSCode = edtMessage.getText().toString();

					// The first failing check shows its toast and breaks out, so each click shows
					// at most one message.
					do {

						// A length under 11 is treated as missing and gets the empty-number toast.
						if (strMobile.length() < 11) {

							Toast toast = Toast.makeText(
									getApplicationContext(), "手机号码不能为空",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}

						if (strPassword.isEmpty()) {

							Toast toast = Toast.makeText(
									getApplicationContext(), "密码不能为空",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}
						
						if(strConfirm.isEmpty()) {
							
							Toast toast = Toast.makeText(
									getApplicationContext(), "请确认密码",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}
						
						if(strPassword.compareTo(strConfirm) != 0) {
							
							Toast toast = Toast.makeText(
									getApplicationContext(), "两次输入的密码 不一致",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}

						// Exactly six characters are required, and the content is matched against
						// the stored code below.
						if (strSMSCode.length() != 6) {

							Toast toast = Toast.makeText(
									getApplicationContext(), "请输入六位手机验证码",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}

						// 验证验证码
						if (!strRtrvSMSCode.isEmpty()
								&& strRtrvSMSCode
										.compareToIgnoreCase(strSMSCode) == 0) {

							// The typed code has matched the stored one ignoring case. The reply's
							// random code goes first, and strConfirm is sent as the new password;
							// it equals strPassword by now.
							fr = new ForgeterRequest(strRtrvRNDCode, "", strMobile, strConfirm, "");
							
							// 3.修改密码
							HTTPConnectHelper.getInstance()
									.doSomethingBackground(
											fr,
											HTTPConnectHelper.REQUEST_TYPE_POST,
											new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													super.handleMessage(msg);

													switch (msg.what) {
													case ProjectDefine.NETWORK_RESULT_SUCCESS:

														do {

															// The reply's state decides the outcome: true closes
															// the screen with a result, and false shows the
															// unknown-error toast and keeps the screen open.
															if (fr.getState() )
															{
																Toast toast = Toast.makeText(
																		getApplicationContext(), "密码修改成功",
																		Toast.LENGTH_SHORT);
																toast.setGravity(Gravity.CENTER, 0, 0);
																toast.show();
																
																// 回调
																Intent intent = new Intent();
																// The caller receives the mobile number as userId
																// together with RESULT_OK.
																intent.putExtra("userId", strMobile);
																ActivityResetPsw.this.setResult(RESULT_OK, intent);
														    
																finish();
															}
															else
															{
																Toast toast = Toast.makeText(
																		getApplicationContext(), "未知错误",
																		Toast.LENGTH_SHORT);
																toast.setGravity(Gravity.CENTER, 0, 0);
																toast.show();
															}														

														} while (false);

														break;
													case ProjectDefine.NETWORK_RESULT_FAILED:

														// Failure messages must carry a non-null obj,
														// because its text becomes the toast.
														Toast toastFailed = Toast
																.makeText(
																		getApplicationContext(),
																		msg.obj.toString(),
																		Toast.LENGTH_SHORT);
														toastFailed
																.setGravity(
																		Gravity.CENTER,
																		0, 0);
														toastFailed.show();
														break;
													}
												}
											});

						} else {

							Toast toast = Toast.makeText(
									getApplicationContext(), "请输入正确的手机验证码",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}

					} while (false);
				}
			});

			// 短信验证码按钮
			btnMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					LogUtility.i("ActivityResetPsw", "Button Msg Be Clicked");

					// 获取验证码
					strMobile = edtAccount.getText().toString();

					// A while(true) that ends in an unconditional break runs only once, like
					// do/while(false) elsewhere.
					while (true) {

						// Only emptiness is checked here, not the 11-character rule used by OK.
						if (strMobile.isEmpty()) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "手机号码不能为空",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							edtAccount.requestFocus();
							break;
						}

						// 启动倒计时
						if (thread == null || !thread.isAlive()) {				
							
							// The countdown starts before the request is sent and runs whatever
							// the request's outcome.
							thread = new ThreadLoop();
							thread.setHandler(mHandler);
							thread.start();
						}
						
						// 1.验证码
						fsr = new ForgeterSendSMSRequest(strMobile);

						HTTPConnectHelper.getInstance().doSomethingBackground(
								fsr, HTTPConnectHelper.REQUEST_TYPE_POST,
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);

										switch (msg.what) {
										case ProjectDefine.NETWORK_RESULT_SUCCESS:

											// fsr is read when the reply arrives, so the codes
											// come from the most recently created request.
											strRtrvSMSCode = fsr.getSmscode();
											strRtrvRNDCode = fsr.getRndcode();
									
											Toast toast = Toast.makeText(
													getApplicationContext(),
													"短信已发送,请注意查收",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();

											break;
										case ProjectDefine.NETWORK_RESULT_FAILED:
											
											Toast toastFailed = Toast.makeText(
													getApplicationContext(),
													msg.obj.toString(),
													Toast.LENGTH_SHORT);
											toastFailed.setGravity(Gravity.CENTER, 0, 0);
											toastFailed.show();
											
											break;
										}
									}
								});

						break;

					}					
				}
			});

			// 返回按钮
			btnRet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} catch (Resources.NotFoundException ex) {
			// Only a missing resource is caught and logged, and any listeners set before the throw
			// stay in place.
			LogUtility.i("ActivityRegister", ex.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(thread != null) if(thread.isAlive()) 
		{
			// Stops a running countdown through its flag, since the thread holds mHandler and
			// mHandler drives this screen's button.
			thread.setFlag(false);
		}
		
		// Pairs with addActivity in onCreate.
		AppManager.getAppManager().finishActivity(this);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, StaticFunction decides from the focused view and the touch whether
		// to hide the soft keyboard. The event is always passed on afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (StaticFunction.isShouldHideInput(v, ev)) {
				StaticFunction.hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
