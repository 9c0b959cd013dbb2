/*
 * Screen for editing the nickname: the confirm button rejects an empty entry with a toast,
 * otherwise stores the text through CommonConfig.setUserName and closes with RESULT_OK.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.struct.UpdateUserRequest;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ActivitySetUserName extends Activity {

	private Button btnRet = null;
	private Button btnOk = null;
	private TextView tvTitle = null;
	private EditText etInput = null;
	private String strInput;
	 
	private UpdateUserRequest ur = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);	//add to the activity stack
		
		setContentView(R.layout.activity_self_private_setname);
		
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
		
		tvTitle.setText( getResources().getString(R.string.string_static_nickname));
	}
	
	//bind view listeners
	private void addListeners(){
		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strInput = etInput.getText().toString();
				// Only the empty string is rejected; whitespace-only text such as " " passes and
				// is stored.
				if (strInput == null || strInput.isEmpty()){
					Toast.makeText(ActivitySetUserName.this, "\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				}else{
					// The name is only stored through CommonConfig, and RESULT_OK is set with no
					// data intent, so nothing in the result carries the new name back.
					CommonConfig.setUserName(strInput);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

}
