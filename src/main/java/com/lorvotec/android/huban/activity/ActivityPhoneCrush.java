/*
 * Shows a screen with a frame animation that one button plays, a confirm button that opens
 * ActivityMain, and a return button that closes the screen. The animation is the ImageView's
 * background from the layout. It must be an AnimationDrawable, or the cast fails and the failure
 * is only logged, leaving the buttons unwired.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;

public class ActivityPhoneCrush extends Activity {
	private Button btnRet;
	private Button btnOK;
	private Button btnCrush;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	public Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the saved-state bundle, which is null on a first launch, so confirm can forward it
		// to ActivityMain.
		extras = savedInstanceState;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_phonecrush);
		
		try{
			btnRet = (Button)findViewById(R.id.crush_title_return);
			btnOK = (Button)findViewById(R.id.crush_age_confirm);
			btnCrush = (Button)findViewById(R.id.crush_btn_crush);
			imageView = (ImageView) findViewById(R.id.crush_animation_img);
			
			animationDrawable = (AnimationDrawable) imageView.getBackground();
			btnRet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityPhoneCrush.this.finish();
				}
			});
			
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(CommonConfig.getGlobleContext(),ActivityMain.class);
					// Extras are added only when a saved state existed; the button's context is
					// this activity.
					if(((ActivityPhoneCrush)v.getContext()).extras != null)
						intent.putExtras(((ActivityPhoneCrush)v.getContext()).extras);
					startActivity(intent);
				}
			});
			
			btnCrush.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Plays the background frame animation found in onCreate.
					animationDrawable.start();
				}
			});
		}
		catch(Exception e){
			LogUtility.i("ActivityPhoneCrush", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);		
	}
}
