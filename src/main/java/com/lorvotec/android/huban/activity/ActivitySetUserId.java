/*
 * Screen for setting the user's account ID. The confirm button requires at least six characters,
 * then builds an UPDATE_UID UpdateUserRequest while CommonConfig briefly holds the typed ID. It
 * restores the old ID and POSTs the request in the background. Only when the reply's state is true
 * is the new ID saved and returned to the caller with RESULT_OK under the extra "value"; the
 * return button answers RESULT_CANCELED.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.UpdateUserRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;

public class ActivitySetUserId extends Activity {
	
	private Button btnRet = null;
	private Button btnOk = null;
	private TextView tvTitle = null;
	private EditText etInput = null;
	/**
	 * Set at click time and read again by the response Handler, so it holds the ID that was
	 * actually sent.
	 */
	private String strInput;
	
	private UpdateUserRequest ur = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);	//add to the activity stack
		
		setContentView(R.layout.activity_self_private_setid);
		
		initViews();
		addListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		AppManager.getAppManager().finishActivity(this);		//remove from the activity stack
	}
	
	//find the views
	private void initViews(){
		btnRet = (Button)findViewById(R.id.setid_title_return);
		btnOk = (Button)findViewById(R.id.setid_title_confirm);
		tvTitle = (TextView)findViewById(R.id.setid_title_text);
		etInput = (EditText)findViewById(R.id.setid_edit_text);
		
		tvTitle.setText( getResources().getString(R.string.string_static_account));
	}
	
	//bind view listeners
	private void addListeners(){
		
		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Hands the launching intent back unchanged with RESULT_CANCELED.
				setResult(RESULT_CANCELED,intent);
				finish();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				strInput = etInput.getText().toString();
				// getText().toString() yields a string, so the length rule does the work: fewer
				// than six characters, for example "abc12", only shows a toast and sends nothing.
				if (strInput == null || strInput.length() < 6) {
					Toast.makeText(ActivitySetUserId.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u547c\u4f34\u8d26\u53f7", Toast.LENGTH_SHORT).show();
				} else {
					// The old ID is kept aside so CommonConfig can hold the typed ID only while
					// UpdateUserRequest is constructed.
					String strOldID=CommonConfig.getUserID();
					CommonConfig.setUserID(strInput);					
					ur = new UpdateUserRequest(UpdateUserRequest.UPDATE_UID);
					CommonConfig.setUserID(strOldID);	// 服务器接受后再保存新账号
					HTTPConnectHelper.getInstance().doSomethingBackground(ur,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
								// getState() true means the update was accepted: the ID is stored,
								// returned as "value" and the screen closes. If it is false, the
								// screen stays open for another try.
								if (ur.getState() == true) {
									CommonConfig.setUserID(strInput);
									Intent intent = new Intent();
									intent.putExtra("value", strInput);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Toast.makeText(ActivitySetUserId.this, "\u8bbe\u7f6e\u547c\u4f34\u8d26\u53f7\u5931\u8d25",Toast.LENGTH_SHORT).show();
								}
								break;
							case ProjectDefine.NETWORK_RESULT_FAILED:
								// On network failure the message text from msg.obj is shown, and
								// CommonConfig keeps the old ID.
								Toast.makeText(ActivitySetUserId.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					});
				}
			}
		});
	}
}
