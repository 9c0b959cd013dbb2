/*
 * Shows the chat settings screen for one contact, named by the "usercode" intent extra, where the
 * user can add the contact, pin or mute the chat, toggle spam shielding, clear history, report,
 * delete or block. onCreate reads the code, instantialView finds the views and wires every click
 * handler, and initView loads the record into the shared field user and sets visibility and
 * checkbox states. Each server-backed action builds a request object in a field, posts it through
 * HTTPConnectHelper, and in the reply Handler checks the request's getState before changing user
 * and UserDataSet. Pinning and muting change CommonConfig or the user record without any request.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ChangeContactBlockRequest;
import com.lorvotec.android.huban.struct.ChangeContactSpamShieldRequest;
import com.lorvotec.android.huban.struct.ChangeContactViewPermitRequest;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.struct.DeleteContactRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;

public class ActivityChatConfig extends Activity {
	private Bundle extras;
	private String usercode = "";
	/**
	 * Contact record loaded by initView from usercode; every click handler below reads and changes
	 * this same object, so a change made by one action is seen by the next.
	 */
	ContactUserInfo user;
	
	private Button btnReturn,btnAdd;
	private ImageView ivFace;
	private TextView tvName,tvUserId,tvClear,tvReport,tvDelete,tvBlock;
	private CheckBox cbAbove,cbSilent,cbShield;
	private RelativeLayout rlUser;
	
	/**
	 * Each request is kept in a field so that its reply Handler, which runs after the background
	 * call finishes, can read getState from the same object it sent.
	 */
	private CreateContactRequest ccr;
	private ChangeContactSpamShieldRequest cssr;
	private ChangeContactBlockRequest cbr;
	private DeleteContactRequest dcr;
	private ChangeContactViewPermitRequest cvpr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		extras = getIntent().getExtras();
		// This code is the key for every UserDataSet lookup, server request and chat-history call
		// on this screen.
		usercode = extras.getString("usercode");
		
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		// Registers a Handler on HandleHelper's user-detail channel; its switch has no cases, so
		// any message it gets is ignored. It is removed again in onDestroy.
		HandleHelper.getInstance().registerUserDetailHanlder(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				}
			}

		});
		
		// Layout inflation and both setup calls share one try, so any exception they throw is only
		// logged under a tag and the activity stays open.
		try {
			setContentView(R.layout.activity_chatconfig);
			
			// Must run before initView, which reads the view fields this call assigns.
			instantialView();
			
			initView();
			
		} catch (Exception e) {
			LogUtility.i("ActivityUserDetail", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this activity off AppManager's list and drops the user-detail handler registered
		// in onCreate.
		AppManager.getAppManager().finishActivity(this);
		HandleHelper.getInstance().deregisterUserDetailHanlder();
	}
	
	private void instantialView() {
		btnReturn = (Button) findViewById(R.id.chatinfo_title_return);
		ivFace = (ImageView) findViewById(R.id.user_info_face);
		tvName = (TextView) findViewById(R.id.user_info_name);
		tvUserId = (TextView) findViewById(R.id.user_info_userid);
		btnAdd = (Button) findViewById(R.id.button_addfriend);
		
		cbAbove = (CheckBox) findViewById(R.id.chatinfo_check_aboveall);
		cbSilent = (CheckBox) findViewById(R.id.chatinfo_check_silent);
		cbShield = (CheckBox) findViewById(R.id.chatinfo_check_shield);
		
		tvClear = (TextView) findViewById(R.id.chatinfo_message_clear);
		tvReport = (TextView) findViewById(R.id.chatinfo_function_report);
		tvDelete = (TextView) findViewById(R.id.chatinfo_function_delete);
		tvBlock = (TextView) findViewById(R.id.chatinfo_function_block);
		rlUser = (RelativeLayout) findViewById(R.id.chatinfo_user);
		
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityChatConfig.this.finish();
			}
		});
		
		// Opens the avatar in ActivityShowPictures as a one-element image list built from
		// IMAGE_URL plus the face path; the click does nothing while user is null.
		ivFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonConfig.getGlobleContext(),
						ActivityShowPictures.class);
				if (user != null){
					String[] templist = new String[1];
					templist[0] = CommonConfig.IMAGE_URL + user.getUserFace();
					intent.putExtra("imagelist", templist);
					intent.putExtra("imagedes", "");
					intent.putExtra("imageindex", -1);
					ActivityChatConfig.this.startActivityForResult(intent, 0);
				}
			}
		});
		
		// Opens the full profile for the same usercode, whether or not the person is already a
		// friend.
		rlUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonConfig.getGlobleContext(),
						ActivityUserDetail.class);
				intent.putExtra("usercode", usercode);
				ActivityChatConfig.this.startActivityForResult(intent, 0);
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add request pairs this contact's code with the signed-in user's code from
				// CommonConfig; the first and last arguments are empty strings.
				ccr = new CreateContactRequest("", usercode, CommonConfig.getUsercode(),"");
				HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								// NETWORK_RESULT_SUCCESS only means the HTTP call completed;
								// getState then tells whether the server accepted the request, and
								// only then is the record written to UserDataSet.
								case ProjectDefine.NETWORK_RESULT_SUCCESS: {
									if (!ccr.getState()) {
										Toast.makeText(
												CommonConfig.getGlobleContext(),
												"添加好友失败", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(
												CommonConfig.getGlobleContext(),
												"添加好友成功", Toast.LENGTH_SHORT).show();
										UserDataSet.updateContactInfo(user);
									}
								}
									break;
								// On a failed call msg.obj carries the text shown in the toast,
								// and nothing local changes.
								case ProjectDefine.NETWORK_RESULT_FAILED: {
									Toast.makeText(
											CommonConfig.getGlobleContext(),
											msg.obj.toString(),
											Toast.LENGTH_SHORT).show();
								}
									break;
								}
							}

						});
			}
		});
		
		cbAbove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CommonConfig holds a single pinned chat code. Clicking while this contact is
				// pinned replaces it with a fixed value; otherwise this contact becomes pinned,
				// which unpins any other. The comparison ignores case, so "abc" and "ABC" count as
				// the same code.
				if (CommonConfig.getAboveAllChat().compareToIgnoreCase(user.getUserCode()) == 0){
					CommonConfig.setAboveAllChat("FFFFFFFFF");
				}else{
					CommonConfig.setAboveAllChat(user.getUserCode());
				}
			}
		});
		
		cbSilent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mute is flipped locally with no server request and saved to UserDataSet at once.
				user.chgSilent();
				UserDataSet.updateContactInfo(user);
			}
		});
		
		cbShield.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request carries the new value; the in-memory user and UserDataSet change
				// only when the server reports success.
				cssr = new ChangeContactSpamShieldRequest(user.getUserCode(),
						!user.getSpamShield());
				HTTPConnectHelper.getInstance().doSomethingBackground(cssr, HTTPConnectHelper.REQUEST_TYPE_POST,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS: {
									if (!cssr.getState()) {
										Toast.makeText(
												CommonConfig.getGlobleContext(),
												"操作失败", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(
												CommonConfig.getGlobleContext(),
												"操作成功", Toast.LENGTH_SHORT).show();
										user.chgShield();
										UserDataSet.updateContactInfo(user);
									}
								}
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED: {
									Toast.makeText(
											CommonConfig.getGlobleContext(),
											msg.obj.toString(),
											Toast.LENGTH_SHORT).show();
								}
									break;
								}
							}

						});
			}
		});
		
		// Clears the local chat history only after confirmation and asks the message list to
		// refresh; the contact itself is kept.
		tvClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticFunction.showComfirmCanclDialog("清空历史聊天信息", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// The dialog handler acts only on MSG_DIALOG_OK; any other message, such
						// as cancel, leaves everything as it was.
						switch(msg.what){
						case ProjectDefine.MSG_DIALOG_OK:{
							EMChatManager.getInstance().clearConversation(user.getUserCode());
							HandleHelper.getInstance().notifyMsgListRefresh();
							}
							break;
						}
					}
				});
			}
		});
		
		tvReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticFunction.showComfirmCanclDialog("举报的同时将此人加入黑名单", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case ProjectDefine.MSG_DIALOG_OK:{
							// Reporting sends the same block request as tvBlock, always to block:
							// an already blocked user stays blocked. The local flag is set once the
							// server takes it.
							cbr = new ChangeContactBlockRequest(user.getUserCode(), true);
							HTTPConnectHelper.getInstance().doSomethingBackground(cbr, HTTPConnectHelper.REQUEST_TYPE_POST,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
											case ProjectDefine.NETWORK_RESULT_SUCCESS: {
												if (!cbr.getState()) {
													Toast.makeText(
															CommonConfig.getGlobleContext(),
															"举报失败", Toast.LENGTH_SHORT).show();
												}else{
													Toast.makeText(
															CommonConfig.getGlobleContext(),
															"举报成功", Toast.LENGTH_SHORT).show();
													// chgBlocked flips the flag, so it is called only
													// when the user is not yet blocked, keeping the
													// result blocked in both cases.
													if (!user.getBlock())
														user.chgBlocked();
													UserDataSet.updateContactInfo(user);
												}
											}
												break;
											case ProjectDefine.NETWORK_RESULT_FAILED: {
												Toast.makeText(
														CommonConfig.getGlobleContext(),
														msg.obj.toString(),
														Toast.LENGTH_SHORT).show();
											}
												break;
											}
										}
			
									});
							}
							break;
						}
					}
				});
				
			}
		});
		
		// This action is reachable only for friends, because initView hides tvDelete for everyone
		// else.
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticFunction.showComfirmCanclDialog("同时将自己从对方的通讯录中删除,并清空聊天记录", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case ProjectDefine.MSG_DIALOG_OK:{
							// The delete request needs only the contact's code.
							dcr = new DeleteContactRequest(user.getUserCode());
							HTTPConnectHelper.getInstance().doSomethingBackground(dcr, HTTPConnectHelper.REQUEST_TYPE_POST,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
											case ProjectDefine.NETWORK_RESULT_SUCCESS: {
												if (!dcr.getState()) {
													Toast.makeText(
															CommonConfig.getGlobleContext(),
															"删除失败", Toast.LENGTH_SHORT).show();
												}else{
													Toast.makeText(
															CommonConfig.getGlobleContext(),
															"删除成功", Toast.LENGTH_SHORT).show();
													// On success the contact is removed from UserDataSet
													// rather than updated, and the chat history is
													// cleared, as the dialog says.
													UserDataSet.removeContactInfo(user.getUserCode());
													EMChatManager.getInstance().clearConversation(user.getUserCode());
													HandleHelper.getInstance().notifyMsgListRefresh();
												}
											}
												break;
											case ProjectDefine.NETWORK_RESULT_FAILED: {
												Toast.makeText(
														CommonConfig.getGlobleContext(),
														msg.obj.toString(),
														Toast.LENGTH_SHORT).show();
											}
												break;
											}
										}
							});
						}
						break;
						}
					}
				});
			}
		});
		
		// Same flow as tvReport, with its own dialog and toast texts.
		tvBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticFunction.showComfirmCanclDialog("加入黑名单,您将不再收到对方的任何消息", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case ProjectDefine.MSG_DIALOG_OK:{
							// 已在黑名单中的也保持拉黑, 不会被反转; 服务器接受后才改本地标记
							cbr = new ChangeContactBlockRequest(user.getUserCode(), true);
							HTTPConnectHelper.getInstance().doSomethingBackground(cbr, HTTPConnectHelper.REQUEST_TYPE_POST,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
											case ProjectDefine.NETWORK_RESULT_SUCCESS: {
												if (!cbr.getState()) {
													Toast.makeText(
															CommonConfig.getGlobleContext(),
															"加入黑名单失败", Toast.LENGTH_SHORT).show();
												}else{
													Toast.makeText(
															CommonConfig.getGlobleContext(),
															"加入黑名单成功", Toast.LENGTH_SHORT).show();
													if (!user.getBlock())
														user.chgBlocked();
													UserDataSet.updateContactInfo(user);
												}
											}
												break;
											case ProjectDefine.NETWORK_RESULT_FAILED: {
												Toast.makeText(
														CommonConfig.getGlobleContext(),
														msg.obj.toString(),
														Toast.LENGTH_SHORT).show();
											}
												break;
											}
										}
			
									});
							}
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * Must run after instantialView, since it sets text, images and visibility on the views found
	 * there.
	 */
	private void initView() {
		
		// Prefers the stored contact record; for someone who is not a contact, the general user
		// record is wrapped in a new ContactUserInfo so every setting still has an object to
		// change.
		user = UserDataSet.getContactByUsercode(usercode);
		if (user == null)
			user = new ContactUserInfo(UserDataSet.getUserByUserCode(usercode));
		
		// Friends see Delete but not Add; non-friends see Add but not Delete, so exactly one of
		// the two buttons is shown.
		boolean isFriend = UserDataSet.getRelationship(usercode);
		if (isFriend){
			btnAdd.setVisibility(View.GONE);
		}else{
			tvDelete.setVisibility(View.GONE);
		}
		
		// An empty face path shows the bundled default image; otherwise the URL is IMAGE_URL +
		// face path + PIC_URL_MIN, loaded by ImageLoader.
		if (user.getUserFace().isEmpty()) {
			ivFace.setImageResource(R.drawable.default_face);
		} else {
			ImageLoader.getInstance().displayImage(
					CommonConfig.IMAGE_URL + user.getUserFace() + ProjectDefine.PIC_URL_MIN,
					ivFace);
		}

		tvName.setText(user.getNickName());
		// The id line is blank when checkInvalid returns false; otherwise it is the string
		// resource prefix followed by the id.
		tvUserId.setText(!StaticFunction.checkInvalid(user.getUserId()) ? "" : getResources().getString(R.string.string_static_userid) + user.getUserId());
		
		// These calls only set the shown state; setChecked does not fire the click listeners wired
		// above, so no setting is changed here.
		cbAbove.setChecked(CommonConfig.getAboveAllChat().compareToIgnoreCase(user.getUserCode()) == 0);
		cbSilent.setChecked(user.getSilent());
		cbShield.setChecked(user.getSpamShield());
	}
	
}
