/*
 * Shows the message-alert settings screen: four check boxes loaded from CommonConfig and written
 * back to it on every change. The master alert box drives the other three, so toggling it rewrites
 * their stored values through their own listeners. onCreate calls initViews before addListeners,
 * so loading the saved state does not write it straight back.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ActivityMessageConfig extends Activity{
	/** title */
	private Button btnRet = null;
	private TextView tvTitle = null;
	
	/** content */
	private CheckBox cbAlert = null;
	private CheckBox cbShowDetail = null;
	private CheckBox cbSound = null;
	private CheckBox cbVibrate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_self_msgmanage);

		this.initViews();
		this.addListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	
	private void initViews(){
		btnRet = (Button) this.findViewById(R.id.msgmanage_title_return);
		tvTitle = (TextView) this.findViewById(R.id.msgmanage_title_text);
		cbAlert = (CheckBox) this.findViewById(R.id.msgmanage_check_newmsg);
		cbShowDetail = (CheckBox) this.findViewById(R.id.msgmanage_check_showvalue);
		cbSound = (CheckBox) this.findViewById(R.id.msgmanage_check_sound);
		cbVibrate = (CheckBox) this.findViewById(R.id.msgmanage_check_vibrate);
		
		tvTitle.setText(this.getResources().getString(R.string.list_item_messagemanage));
		// With alerts off, the three detail boxes show unchecked whatever their stored values are,
		// and this method leaves those stored values untouched.
		if (CommonConfig.getMessageAttentionOrNot()){
			cbAlert.setChecked(true);
			cbShowDetail.setChecked(CommonConfig.getMessageDisplayOrNot());
			cbSound.setChecked(CommonConfig.getMessageSoundOrNot());
			cbVibrate.setChecked(CommonConfig.getMessageVibrateOrNot());
		}else{
			cbAlert.setChecked(false);
			cbShowDetail.setChecked(false);
			cbSound.setChecked(false);
			cbVibrate.setChecked(false);
		}
	}
	
	private void addListeners(){
		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing is the only action; every change has already been saved by the
				// listeners.
				ActivityMessageConfig.this.finish();
			}
		});
		
		cbAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each child's setChecked fires its listener only when the state actually changes,
				// and that listener saves it. For example, turning alerts on while sound is
				// unchecked stores sound as true.
				CommonConfig.setMessageAttentionOrNot(isChecked);
				if (isChecked){
					cbShowDetail.setChecked(true);
					cbSound.setChecked(true);
					cbVibrate.setChecked(true);
				}else{
					cbShowDetail.setChecked(false);
					cbSound.setChecked(false);
					cbVibrate.setChecked(false);					
				}
			}
		});
		
		cbShowDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved independently of the master box, so a detail box can be turned on while
				// alerts are off.
				CommonConfig.setMessageDisplayOrNot(isChecked);
			}
		});
		
		cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CommonConfig.setMessageSoundOrNot(isChecked);
			}
		});
		
		cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CommonConfig.setMessageVibrateOrNot(isChecked);
			}
		});
	}
}
