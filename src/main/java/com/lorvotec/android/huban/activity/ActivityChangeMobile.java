/*
 * Changes the phone number bound to the account in two steps. The message button posts a
 * ForgeterSendSMSRequest for the typed number and starts a ThreadLoop, whose messages to mHandler
 * drive a countdown on that button. The code returned in the reply is kept in strRtrvSMSCode. The
 * OK button checks the number, the locally saved password and the six-digit code, then posts an
 * UpdateUserRequest. It stores the new number locally only after the server confirms. The caller
 * receives RESULT_OK or RESULT_CANCELED.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ForgeterSendSMSRequest;
import com.lorvotec.android.huban.struct.UpdateUserRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;

public class ActivityChangeMobile extends Activity {
	
	/**
	 * strRtrvSMSCode stays empty until an SMS request succeeds, so a six-character code can never
	 * match it before then.
	 */
	private String strMobile="", strPassword="", strSMSCode="", strRtrvSMSCode="";
	private Button btnRet=null;
	private TextView tvTitle=null;
	private EditText etMobile=null;
	private EditText etPass=null;
	private EditText etMessage=null;
	private Button btnMsg=null;
	private Button btnOK=null;
	
	private Handler mHandler=null;
	/**
	 * Kept so that a new countdown starts only when the previous one has ended, and so the return
	 * button can stop a running one.
	 */
	private ThreadLoop thread=null;
	
	private ForgeterSendSMSRequest fsr=null;
	private UpdateUserRequest uur=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_mobile);
		try{
			// Built on the UI thread, so the countdown's messages update the button there. A what
			// of 0 ends the countdown and re-enables the button. Any other value is the count
			// still to go: for example, what 45 shows "等待(45)后重试" and keeps the button disabled.
			mHandler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 0){
						btnMsg.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.message_button));
						btnMsg.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_message));
						btnMsg.setEnabled(true);
					}else{
						btnMsg.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.message_button_clicked));
						btnMsg.setText("等待("+msg.what+")后重试");
						btnMsg.setEnabled(false);
					}
				}
			};
			
			// initViews must run first, because addListeners attaches to the views it finds.
			initViews();
			addListeners();
		}catch(Exception e){
			LogUtility.i("ActivityChangeMobile", e.getMessage());			
		}
	}
	
	@Override  
	protected void onDestroy(){  
		super.onDestroy(); 
		AppManager.getAppManager().finishActivity(this);
	}
	
	private void initViews(){
		this.btnRet=(Button)findViewById(R.id.mobile_title_return);
		this.tvTitle=(TextView) findViewById(R.id.mobile_title_text);		
		this.etMobile=(EditText) findViewById(R.id.input_mobile);
		this.etPass=(EditText) findViewById(R.id.input_pass);
		this.etMessage=(EditText) findViewById(R.id.input_message);
		this.btnMsg=(Button) findViewById(R.id.button_message);
		this.btnOK=(Button) findViewById(R.id.btn_chg_mobile);
		this.tvTitle.setText(R.string.btn_mobile);
	}
	
	private void addListeners(){
		
		this.btnRet.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only a countdown thread that is still alive is told to stop through
				// setFlag(false).
				if(thread!=null&&thread.isAlive()){
					thread.setFlag(false);
				}
				Intent data=getIntent();
				setResult(Activity.RESULT_CANCELED, data);
				finish();
			}
			
		});
		
		this.btnMsg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String strMobile=etMobile.getText().toString();
				if(strMobile.isEmpty()){
		    		Toast toast = Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    		etMobile.requestFocus();
		    	}else{
					// While a countdown is alive, another tap reuses it instead of starting a
					// second thread.
					if(thread == null||!thread.isAlive()){
						thread=new ThreadLoop();
						thread.setHandler(mHandler);
						thread.start();
					}
					
					// A field, so both the reply handler and the later OK check use this request.
					// Each tap replaces it, so OK always compares against the last number sent.
					fsr=new ForgeterSendSMSRequest(strMobile);
					HTTPConnectHelper.getInstance().doSomethingBackground(fsr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what){
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
								// The code arrives with the reply and is checked on the client
								// when OK is pressed.
								strRtrvSMSCode=fsr.getSmscode();
								Toast toast = Toast.makeText(getApplicationContext(), "短信已发送,请注意查收", Toast.LENGTH_SHORT);
					    		toast.setGravity(Gravity.CENTER, 0, 0);
					    		toast.show();
								break;
							case ProjectDefine.NETWORK_RESULT_FAILED:
								Toast errorToast = Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
					    		errorToast.setGravity(Gravity.CENTER, 0, 0);
					    		errorToast.show();
								break;
							}
						}
						
					});
		    	}
				
			}
			
		});
		
		this.btnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				strMobile=etMobile.getText().toString();
				strPassword=etPass.getText().toString();
				strSMSCode=etMessage.getText().toString();
				
				// Any input of 11 or more characters passes this check; shorter input, including
				// empty, is rejected.
				if(strMobile.length() < 11){
		    		Toast toast = Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    	}else if(strPassword.isEmpty()){
		    		Toast toast = Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    	}else if(!strPassword.equalsIgnoreCase(CommonConfig.getUserPass(false))){		//与本地保存的密码比较
		    		Toast toast = Toast.makeText(getApplicationContext(), "密码错误,请确认", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    	}else if(strSMSCode.length() != 6){
		    		Toast toast = Toast.makeText(getApplicationContext(), "请输入六位手机验证码", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    	}else if(!strSMSCode.equalsIgnoreCase(strRtrvSMSCode)||!strMobile.equals(fsr.getRequestParaValue(4))){	// 验证码须是发给这个号码的
		    		Toast toast = Toast.makeText(getApplicationContext(), "请输入正确的手机验证码", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    	}else{
		    		// The new number sits in CommonConfig only while UpdateUserRequest is
		    		// constructed, and the old one is put back right away. strOldMobile is kept
		    		// for the reply handler.
		    		String strOldMobile=CommonConfig.getUserMobile();
		    		CommonConfig.setUserMobile(strMobile);
		    		uur=new UpdateUserRequest(UpdateUserRequest.UPDATE_MOBILE);
		    		CommonConfig.setUserMobile(strOldMobile);	// 服务器接受后再保存新号码
		    		HTTPConnectHelper.getInstance().doSomethingBackground(uur, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what){
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
								// A completed call is not enough; uur.getState() must also report
								// success before anything is saved.
								if(!uur.getState()){
									Toast.makeText(getApplicationContext(), "修改绑定手机失败", Toast.LENGTH_SHORT).show();
								}else{
									// If the login account is the old number, the account is
									// switched to the new number too; any other account is left as
									// it is.
									if(CommonConfig.getUserAccount().equals(strOldMobile))CommonConfig.setUserAccout(strMobile);
									CommonConfig.setUserMobile(strMobile);
									Intent data=getIntent();
									setResult(Activity.RESULT_OK, data);
									finish();
								}
								break;
							case ProjectDefine.NETWORK_RESULT_FAILED:
								// On failure, msg.obj carries the text shown.
								Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
								break;
							}
						}
						
					});
		    	}
			}
			
		});
	}
}
