/*
 * Changes the user's password. It checks that the old, new and confirm fields are filled and that
 * the new and confirm entries match, then posts a ChangePasswordRequest in the background. When
 * the server reports success, it stores the new password in CommonConfig and returns RESULT_OK.
 * The return button returns RESULT_CANCELED. A touch-dispatch override hides the soft keyboard
 * when StaticFunction.isShouldHideInput approves a press.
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
import com.lorvotec.android.huban.struct.ChangePasswordRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

public class ActivityChangePsw extends Activity {
	private TextView tvTitle=null;			//标题文本框
	private Button btnOK=null;				//确认按钮
	private Button btnRet=null;				//返回按钮
	
	private EditText edtOld=null;
	private EditText edtPassword=null;
	private EditText edtConfirm=null;
	
	private String strOld = "";
	private String strPassword="";			//用户密码字符串
	private String strConfirm="";			//确认密码字符串
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_pass);

		try{
			tvTitle=(TextView) findViewById(R.id.text_title_regist);
			btnOK=(Button) findViewById(R.id.btn_register);
			btnRet=(Button) findViewById(R.id.regist_title_return);
			
			edtOld=(EditText) findViewById(R.id.input_old);
			edtPassword=(EditText) findViewById(R.id.input_password);
			edtConfirm=(EditText) findViewById(R.id.input_confirm);
			
			tvTitle.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_forget));
			btnOK.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_OK_forget));
			
			btnOK.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View arg0) {
					strOld = edtOld.getText().toString();
					strPassword=edtPassword.getText().toString();
					strConfirm=edtConfirm.getText().toString();
					
					// The checks run in order and only the first failure is shown. For example, an
					// empty old password together with mismatched new entries shows only the
					// old-password message.
					if(strOld.isEmpty()) {
			    		Toast toast = Toast.makeText(getApplicationContext(), "原始密码不能为空", Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    	}else if(strPassword.isEmpty()) {
			    		Toast toast = Toast.makeText(getApplicationContext(), "新设置的密码不能为空", Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    	}else if(strConfirm.isEmpty()){
			    		Toast toast = Toast.makeText(getApplicationContext(), "请确认新设置的密码", Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    	}else if(strPassword.compareTo(strConfirm)!=0){
			    		Toast toast = Toast.makeText(getApplicationContext(), "两次输入的新密码 不一致", Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    	}else{
			    		// Final so the reply handler can read this request's state. The old
			    		// password is not checked locally here; it is sent with the request.
			    		final ChangePasswordRequest cpr = new ChangePasswordRequest(strOld, strPassword);
			    		HTTPConnectHelper.getInstance().doSomethingBackground(cpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
							
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch(msg.what){
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									// A completed call alone is not enough; the request's own
									// state must also report success.
									if(cpr.getState()){
										CommonConfig.setUserPsw(strPassword);	// 自动登录和聊天登录用新密码
										Toast toast = Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT);
							    		toast.setGravity(Gravity.CENTER, 0, 0);
							    		toast.show();
							    		
							    		Intent intent=getIntent();
										setResult(Activity.RESULT_OK, intent);
										finish();
									}else{
										// When the state is not success, a generic message is
										// shown and the screen stays open for another try.
										Toast toast = Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
							    		toast.setGravity(Gravity.CENTER, 0, 0);
							    		toast.show();
									}
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									// On failure, msg.obj carries the text shown.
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
			
			btnRet.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View arg0) {
					Intent data=getIntent();
					setResult(Activity.RESULT_CANCELED, data);
					finish();
				}
				
			});
		}catch(Resources.NotFoundException e){
			LogUtility.i("ActivityRegister", e.getMessage());			
		}
	}
	
	@Override  
	protected void onDestroy(){  
		super.onDestroy(); 
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN and before normal dispatch, so the touch still reaches its
        // target after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (StaticFunction.isShouldHideInput(v, ev)){
            	// The keyboard is hidden through the window token of the view that currently has
            	// focus.
            	StaticFunction.hideSoftInput(v.getWindowToken());
            }
        }
		return super.dispatchTouchEvent(ev);
    }
}
