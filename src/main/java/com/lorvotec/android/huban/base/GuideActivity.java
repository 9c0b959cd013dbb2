/*
 * Shows guide screens while checking login state in the background, then routes a tap on the guide
 * image to the main or login screen. Each onResume calls autoLogon. Without a valid session it
 * marks LOGFAIL at once; with one it sends a keepalive POST. callbackkeepalive either marks the
 * user logged in or forces a fresh logon, and callbacklogon then sets the final state. A tap while
 * the state is still START starts no screen.
 */
package com.lorvotec.android.huban.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.struct.KeepaliveRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

public class GuideActivity extends Activity implements OnViewChangeListener{
	private MyguideScrollLayout mScrollLayout;
	private ImageView  imageview;
	private int currentItem;
	private Intent intent;
	/**
	 * callbacklogon maps msg.what values 1, 2 and 3 onto these same numbers.
	 */
	final int START=0,LOGEDIN=1,LOGFAIL=2,RETRY=3;
	private int logonState=START;
	private Handler callbacklogon,callbackkeepalive;
	/**
	 * Kept in a field so callbackkeepalive can read getState from the request that autoLogon sent.
	 */
	private KeepaliveRequest kaq=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide_activity);
		
		mScrollLayout = (MyguideScrollLayout)findViewById(R.id.ScrollLayout);
		mScrollLayout.SetOnViewChangeListener(this);
		imageview = (ImageView)findViewById(R.id.imageview_guide);
	
		
		imageview.setOnClickListener(ImageviewClick);//设置imageviewbutton的监听方法
		
		// Handlers made here bind to the main thread's looper, so logonState changes run on the UI
		// thread.
		callbacklogon = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					logonState=LOGEDIN;
					break;
				case 2:
					logonState=LOGFAIL;
					break;
				case 3:
					logonState=RETRY;
					break;
				default:
					// Any unrecognised result counts as failure, sending the next tap to the login
					// screen.
					logonState=LOGFAIL;
					break;
				}
			}
		};
		callbackkeepalive = new Handler() {
			boolean keepAliveState = false;
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS:
					// Counts as alive only when the network call succeeded and the request's own
					// state is true; everything else falls through to forceLogon.
					if(kaq.getState()) {
						keepAliveState = true;
					} else {
						keepAliveState = false;
					}
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED:
					keepAliveState = false;
					break;
				default:
					keepAliveState = false;
				}
				if(keepAliveState) {
					logonState=LOGEDIN;
				} else {
					// The result of the forced logon arrives in callbacklogon, which sets
					// logonState.
					StaticFunction.forceLogon(CommonConfig.getUserAccount(),CommonConfig.getUserPass(false), callbacklogon);
				}
			}
		};	
	}
	
	@Override
	protected void onResume() {
		// The check reruns on every resume, restarting from the current session.
		autoLogon();
		super.onResume();
	}
	
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);	
	}
	
	//设置ImageViewButton的监听事件
	 private View.OnClickListener ImageviewClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imageview_guide:
				mScrollLayout.setVisibility(View.GONE);//隐藏引导页
				CommonConfig.setGuideCount("1");//设置一些必要参数			
				// Before any result arrives, the tap only hides the guide and starts nothing.
				if(logonState!=START){
					if(logonState==LOGEDIN){
						intent = new Intent(CommonConfig.getGlobleContext(),ActivityMain.class);								
						startActivity(intent);		
					}else if(logonState==LOGFAIL){
						intent = new Intent(CommonConfig.getGlobleContext(),ActivityLogin.class);								
						startActivity(intent);									
					}else if(logonState==RETRY){	
						LogUtility.v("StartActivity","JPush Registe Fail ReLogon");
						// RETRY reruns the whole check; this tap opens no screen.
						autoLogon();
					}
				}
					break;
				default:
					break;				
			}
		}
	};
	
	private void autoLogon() {
		// If checkInvalid rejects the stored session, the state becomes LOGFAIL with no network
		// call.
		if(!StaticFunction.checkInvalid(CommonConfig.getSession())) {
			logonState=LOGFAIL;
		} else {
			kaq = new KeepaliveRequest(CommonConfig.getSession());			
			HTTPConnectHelper.getInstance().doSomethingBackground(kaq,HTTPConnectHelper.REQUEST_TYPE_POST,callbackkeepalive);
		}
	}
	
	//设置当前的点
	private void setcurrentPoint(int position) {
		// Only stores the page index reported by the scroll layout; nothing else reads it.
		currentItem = position;
	}
}
