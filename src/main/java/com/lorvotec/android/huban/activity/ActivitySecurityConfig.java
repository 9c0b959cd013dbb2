/*
 * Lets the user switch three privacy settings and open the block list. onCreate inflates the
 * layout, and initViews sets each check box from the value stored in CommonConfig. Only after that
 * does addListeners attach the change listeners, so restoring the saved state sends no requests.
 * Each check box change first saves the new value in CommonConfig, then POSTs a matching change
 * request in the background. That request's Handler reports the server's answer with a toast on
 * the global context.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ChangeNeedConfirmRequest;
import com.lorvotec.android.huban.struct.ChangeSpamShieldRequest;
import com.lorvotec.android.huban.struct.ChangeViewPermitRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;

public class ActivitySecurityConfig extends Activity {

	private Button btnRet = null;
	private TextView tvTitle = null;
	private RelativeLayout rlBlock = null;
	private CheckBox cbSpamSheild = null;
	private CheckBox cbNeedComfirm = null;
	private CheckBox cbViewPermit = null;
	
	/**
	 * Each field holds the latest request of its kind so the response Handler can read getState()
	 * from it; a new object is created on every toggle.
	 */
	private ChangeSpamShieldRequest cssr = null;
	private ChangeNeedConfirmRequest cncr = null;
	private ChangeViewPermitRequest cvpr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);	//add to the activity stack
		
		setContentView(R.layout.activity_self_private);
		
		// initViews must run before addListeners, because calling setChecked on a box that already
		// has a listener would fire it and send a request.
		initViews();
		addListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		AppManager.getAppManager().finishActivity(this);		//remove from the activity stack
	}
	
	/**
	 * Finds the views and sets the check boxes from the stored settings.
	 */
	private void initViews(){
		btnRet = (Button)findViewById(R.id.private_title_return);
		tvTitle = (TextView)findViewById(R.id.private_title_text);
		rlBlock = (RelativeLayout)findViewById(R.id.private_info_blocklist);
		cbSpamSheild = (CheckBox)findViewById(R.id.private_check_blocktemp);
		cbNeedComfirm = (CheckBox)findViewById(R.id.private_check_needrequest);
		cbViewPermit = (CheckBox)findViewById(R.id.private_check_allowten);
		
		// Each box starts from its stored CommonConfig flag, using the same pairing that the
		// listeners below write back to.
		cbSpamSheild.setChecked( CommonConfig.getBlockTemptationOrNot());
		cbNeedComfirm.setChecked( CommonConfig.getNeedConfirmOrNot());
		cbViewPermit.setChecked( CommonConfig.getAllowStrangerSeeTenOrNot());
	}
	
	//bind view listeners
	private void addListeners(){
		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rlBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySecurityConfig.this, ActivityBlockList.class);
				// Tapping the block-list row opens ActivityBlockList; no result is requested back.
				startActivity(intent);
			}
		});
		
		//spam shield setting
		cbSpamSheild.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The local flag is written before the request is sent and is not changed again
				// here when the server or network reports failure.
				CommonConfig.setBlockTemptationOrNot(isChecked);
				
				// isChecked is not passed to the request; only the CommonConfig write above
				// carries the new value.
				cssr = new ChangeSpamShieldRequest();
				HTTPConnectHelper.getInstance().doSomethingBackground(cssr,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// SUCCESS means a reply arrived; getState() then says whether the change
						// was accepted and picks between the two toasts.
						switch (msg.what) {
						    case ProjectDefine.NETWORK_RESULT_SUCCESS:
							    if(!cssr.getState()){
								    Toast.makeText(CommonConfig.getGlobleContext(), "\u64cd\u4f5c\u5931\u8d25",Toast.LENGTH_SHORT).show();
							    }else{
								    Toast.makeText(CommonConfig.getGlobleContext(), "\u64cd\u4f5c\u6210\u529f",Toast.LENGTH_SHORT).show();
							    }
							    break;
						    
						    case ProjectDefine.NETWORK_RESULT_FAILED:
							    // On network failure, msg.obj carries the message and its
							    // toString() text is what the toast shows.
							    Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							    break;
						    default:
							    break;
						}
					}
				});
			}
		});
		
		//need confirm setting
		cbNeedComfirm.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Same flow as the spam shield box: store the flag locally, then send a
				// ChangeNeedConfirmRequest and toast the outcome.
				CommonConfig.setNeedConfirmOrNot(isChecked);
				
				cncr = new ChangeNeedConfirmRequest();
				HTTPConnectHelper.getInstance().doSomethingBackground(cncr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						    case ProjectDefine.NETWORK_RESULT_SUCCESS:
							    if(!cncr.getState()){
								    Toast.makeText(CommonConfig.getGlobleContext(), "\u64cd\u4f5c\u5931\u8d25",Toast.LENGTH_SHORT).show();
							    }else{
								    Toast.makeText(CommonConfig.getGlobleContext(), "\u64cd\u4f5c\u6210\u529f",Toast.LENGTH_SHORT).show();
							    }
							    break;
						    
						    case ProjectDefine.NETWORK_RESULT_FAILED:
							    Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							    break;
						    default:
							    break;
						}
					}
				});
			}
		});
		
		//view permit setting
		cbViewPermit.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Same flow again for the view permit flag, sent as a ChangeViewPermitRequest.
				CommonConfig.setAllowStrangerSeeTenOrNot(isChecked);
				
				cvpr = new ChangeViewPermitRequest();
				HTTPConnectHelper.getInstance().doSomethingBackground(cvpr,HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						    case ProjectDefine.NETWORK_RESULT_SUCCESS:
							    if(!cvpr.getState()){
								    Toast.makeText(CommonConfig.getGlobleContext(), "\u64cd\u4f5c\u5931\u8d25",Toast.LENGTH_SHORT).show();
							    }else{
								    Toast.makeText(CommonConfig.getGlobleContext(), "\u64cd\u4f5c\u6210\u529f",Toast.LENGTH_SHORT).show();
							    }
							    break;
						    
						    case ProjectDefine.NETWORK_RESULT_FAILED:
							    Toast.makeText(CommonConfig.getGlobleContext(), msg.obj
								    .toString(), Toast.LENGTH_SHORT).show();
							    break;
						    default:
						    	break;
						}
					}
				});
			}
		});
	}

}
