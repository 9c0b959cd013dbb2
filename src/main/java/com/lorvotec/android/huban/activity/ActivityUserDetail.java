/*
 * Shows another user's profile for the usercode passed in the launching Intent, and offers friend
 * actions that depend on whether the two are already contacts. onCreate reads the extras,
 * registers a redraw handler with HandleHelper, wires every view and listener in instantialView,
 * then fills the views in initView from UserDataSet. The field user stays null until initView
 * finds that usercode in UserDataSet, and the listeners that read it check for null. Each server
 * action (memo, delete, block, add) builds a request object, posts it through HTTPConnectHelper,
 * and in the callback reads getState on that same object before it updates local data.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.lorvotec.android.huban.struct.ChangeContactMemoRequest;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.struct.DeleteContactRequest;
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.lorvotec.android.huban.view.MyContextMenu;

public class ActivityUserDetail extends Activity {

	/**
	 * Profile that initView loads from UserDataSet. It is reread on every initView call, so
	 * listeners see whatever was loaded most recently.
	 */
	SearchUserInfo user;

	private TextView tvName;
	private TextView tvnickname;
	private ImageView ivFace;
	private ImageView ivSex;
	private ImageView ivCrown;
	private TextView tvLevel;
	private TextView tvUserId;
	private TextView tvCity;
	private TextView tvSign;
	private Button btnReturn;
	private Button btnMore;
	private Button btnSend;
	private Button btnAdd;
	private RelativeLayout rlAlbum;
	private ImageView ivImage1;
	private ImageView ivImage2;
	private ImageView ivImage3;

	/**
	 * Key for every lookup and request on this screen. It is taken from the "usercode" extra, and
	 * getString returns null when that key is absent.
	 */
	private String usercode = "";

	/**
	 * Request objects are kept in fields so the response handlers can call getState on the same
	 * object once the background post completes.
	 */
	private ChangeContactMemoRequest ccmr;
	private DeleteContactRequest dcr;
	private ChangeContactBlockRequest cbr;
	
	/**
	 * Contact record that blockContact builds. On success it is written back with
	 * UserDataSet.updateContactInfo.
	 */
	ContactUserInfo info;

	/**
	 * Read from the "disabletemp" extra. When it is true, a non-friend gets no send button at all.
	 */
	private boolean tempMsgDisable = false;

	/**
	 * Launch extras are kept so that btnSend can add chat keys and forward the whole bundle to the
	 * chat screen.
	 */
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_userinfo);
		// If the Intent has no extras, the first getString throws. The catch below logs it, and
		// neither instantialView nor initView runs.
		try {
			extras = getIntent().getExtras();
			usercode = extras.getString("usercode");
			tempMsgDisable = extras.getBoolean("disabletemp");
			// Gives other code a way to make this screen redraw. A message with what 2 reruns
			// initView against the current UserDataSet data, and other values are ignored.
			HandleHelper.getInstance().registerUserDetailHanlder(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 2:
						initView();
						break;
					default:
						break;
					}
				}
			});
			// Order matters: initView writes into the views that instantialView looks up, so
			// running it first would dereference null fields.
			instantialView();
			initView();
		} catch (Exception e) {
			LogUtility.i("ActivityUserDetail", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 初始化并注册控件事件
	 */
	private void instantialView() {
		// Every view is looked up once here. The listeners read user and usercode at tap time, not
		// at wiring time.
		btnReturn = (Button) findViewById(R.id.userinfo_title_return);
		btnMore = (Button) findViewById(R.id.userinfo_title_more);

		ivFace = (ImageView) findViewById(R.id.user_info_face);
		tvName = (TextView) findViewById(R.id.user_info_name);
		ivSex = (ImageView) findViewById(R.id.user_info_sex);
		tvLevel = (TextView) findViewById(R.id.user_info_level);
		ivCrown = (ImageView) findViewById(R.id.user_info_identify);
		tvnickname = (TextView) findViewById(R.id.user_info_nickname);
		tvUserId = (TextView) findViewById(R.id.user_info_userid);
		tvCity = (TextView) findViewById(R.id.user_info_value_city);
		tvSign = (TextView) findViewById(R.id.user_info_value_sign);
		rlAlbum = (RelativeLayout) findViewById(R.id.user_info_album);
		ivImage1 = (ImageView) findViewById(R.id.user_info_album_img1);
		ivImage2 = (ImageView) findViewById(R.id.user_info_album_img2);
		ivImage3 = (ImageView) findViewById(R.id.user_info_album_img3);
		btnSend = (Button) findViewById(R.id.button_sendmessage);
		btnAdd = (Button) findViewById(R.id.button_addfriend);

		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Menu positions 0, 1 and 2 map to the three labels in this order in handleMessage
				// below. Taps before the profile loads do nothing.
				if (user == null)
					return;
				MyContextMenu mymenu = new MyContextMenu(ActivityUserDetail.this, R.style.selectorDialog,
						new String[]{"设置备注名", "删除好友", "加入黑名单"}, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									// The remark dialog is prefilled with the memo currently held
									// by UserDataSet. A reply with what 1 carries the entered text
									// in obj.
									StaticFunction.showremarkInputCanclDialog("为" + user.getNickName() + "设置备注名",
											UserDataSet.getNickByUserCode(user.getUserCode()), new Handler() {

												@Override
												public void handleMessage(Message msg) {
													if (msg.what == 1) {
														String memo = msg.obj.toString();
														// An empty entry is still posted. On success it
														// clears the memo: the name row is hidden and "" is
														// stored.
														ccmr = new ChangeContactMemoRequest(usercode, memo);
														HTTPConnectHelper.getInstance().doSomethingBackground(ccmr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
															@Override
															public void handleMessage(Message msg) {
																super.handleMessage(msg);
																switch (msg.what) {
																case ProjectDefine.NETWORK_RESULT_SUCCESS:
																	// NETWORK_RESULT_SUCCESS only means the post
																	// completed, and the server's verdict comes from
																	// getState. On NETWORK_RESULT_FAILED, obj holds an
																	// error text that is shown as is.
																	if (!ccmr.getState()) {
																		Toast.makeText(CommonConfig.getGlobleContext(), "设置备注失败", Toast.LENGTH_SHORT).show();
																		return;
																	}
																	Toast.makeText(CommonConfig.getGlobleContext(), "设置备注成功", Toast.LENGTH_SHORT).show();
																	if (memo.isEmpty() || memo.equals("")) {
																		tvName.setVisibility(View.GONE);
																		UserDataSet.updateContactMemo(usercode, "");
																	} else {
																		UserDataSet.updateContactMemo(usercode, memo);
																		tvName.setVisibility(View.VISIBLE);
																		tvName.setText(memo);
																	}
																	break;
																case ProjectDefine.NETWORK_RESULT_FAILED:
																	Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT)
																			.show();
																	break;
																default:
																	break;
																}
															}
														});
													}
												}
											});
									break;
								case 1:
									// Only the confirm reply (what 1) runs deleteContact. Any
									// other reply closes the dialog without action.
									StaticFunction.showComfirmCanclDialog("同时将自己从对方的通讯录中删除,并清空聊天记录",
											new Handler() {
												@Override
												public void handleMessage(Message msg) {
													switch (msg.what) {
													case 1:
														deleteContact();
														break;
													default:
														break;
													}
												}
											});
									break;
								case 2:
									// Confirmation works the same way as for delete: only what 1
									// goes on to blockContact.
									StaticFunction.showComfirmCanclDialog("加入黑名单,您将不再收到对方的任何消息",
											new Handler() {
												@Override
												public void handleMessage(Message msg) {
													switch (msg.what) {
													case 1:
														blockContact();
														break;
													default:
														break;
													}
												}
											});
									break;
								default:
									break;
								}
							}
						});
				mymenu.show();
			}

		});

		ivFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full-size avatar: the URL gets no size suffix, unlike the thumbnail in
				// initView, which appends PIC_URL_MIN. The picture screen gets a one-element list,
				// an empty description and index -1.
				Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityShowPictures.class);
				if (user != null) {
					String[] templist = { CommonConfig.IMAGE_URL + user.getUserFace() };
					intent.putExtra("imagelist", templist);
					intent.putExtra("imagedes", "");
					intent.putExtra("imageindex", -1);
					startActivityForResult(intent, 0);
				}
			}
		});

		// One handler shared by the album row and its three thumbnails. It is blocked only when
		// the owner disallows viewing and the two are not friends. Taps before the profile loads
		// do nothing.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null)
					return;
				// Worked cases: if viewPermit is false and the two are not friends, only the toast
				// shows. If viewPermit is true, the album opens whether or not they are friends.
				if (!user.getViewPermit() && !UserDataSet.getRelationship(usercode)) {
					Toast.makeText(ActivityUserDetail.this, "对方设置了权限,添加好友才能查看哦", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityUserAlbum.class);
					intent.putExtra("usercode", usercode);
					startActivityForResult(intent, 0);
				}
			}
		};

		rlAlbum.setOnClickListener(listener);
		ivImage1.setOnClickListener(listener);
		ivImage2.setOnClickListener(listener);
		ivImage3.setOnClickListener(listener);

		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityChatInfo.class);
				// These keys go into the launch bundle itself, so "usercode" and "disabletemp" are
				// forwarded too. Repeated taps overwrite the same two keys.
				extras.putInt("chatType", ProjectDefine.CHATTYPE_SINGLE);
				extras.putString("userId", usercode);
				intent.putExtras(extras);
				startActivityForResult(intent, 0);
			}

		});

		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When confirmation is required, the entered text is sent as the verification
				// note. Otherwise the request goes out at once with an empty note. Taps before the
				// profile loads do nothing.
				if (user == null)
					return;
				if (user.getNeedConfirm()) {
					StaticFunction.showInputCanclDialog("添加" + user.getNickName() + "需要验证", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								String memo = msg.obj.toString();
								// Arguments are the verification text, the target usercode, this
								// user's own code from CommonConfig, and an empty final value.
								final CreateContactRequest ccr = new CreateContactRequest(memo, usercode, CommonConfig.getUsercode(), "");
								HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case ProjectDefine.NETWORK_RESULT_SUCCESS:
											if (!ccr.getState()) {
												Toast.makeText(CommonConfig.getGlobleContext(), "发送请求失败", Toast.LENGTH_SHORT).show();
												return;
											}
											Toast.makeText(CommonConfig.getGlobleContext(), "发送请求成功", Toast.LENGTH_SHORT).show();
											// On this path the request is only marked as waiting
											// in PushDataSet. The no-confirmation path below
											// instead records the contact at once with
											// updateContactInfo.
											PushDataSet.changeRequestTypeByUserCode(usercode, ProjectDefine.REQUEST_WAITING);
											break;
										case ProjectDefine.NETWORK_RESULT_FAILED:
											Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									}

								});
							} else if (msg.what == 2) {

							}
						}
					});
				} else {
					// No verification note is needed here, so the first argument is empty and no
					// dialog is shown.
					final CreateContactRequest ccr = new CreateContactRequest("", usercode, CommonConfig.getUsercode(), "");
					HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
								if (!ccr.getState()) {
									Toast.makeText(CommonConfig.getGlobleContext(), "添加好友失败", Toast.LENGTH_SHORT).show();
									return;
								}
								Toast.makeText(CommonConfig.getGlobleContext(), "添加好友成功", Toast.LENGTH_SHORT).show();
								// The contact is added to local data only after getState confirms
								// it. A failed state leaves UserDataSet untouched.
								UserDataSet.updateContactInfo(usercode);
								break;
							case ProjectDefine.NETWORK_RESULT_FAILED:
								Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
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

	/**
	 * 初始化UI
	 */
	private void initView() {
		// This method can run again through the what 2 handler. Visibility calls only hide btnAdd
		// or btnMore, and only btnSend is ever set back to VISIBLE, so a button hidden by an
		// earlier call stays hidden.
		user = UserDataSet.getUserByUserCode(usercode);
		// When UserDataSet has no profile for usercode, every view keeps its layout default.
		if (user != null) {
			boolean isFriend = UserDataSet.getRelationship(usercode);
			// A friend gets the menu and loses the add button. A non-friend loses the menu, and
			// the send button is either hidden or relabelled for a temporary message, depending on
			// tempMsgDisable.
			if (isFriend) {
				btnAdd.setVisibility(View.GONE);
			} else {
				btnMore.setVisibility(View.GONE);
				if (tempMsgDisable) {
					btnSend.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.VISIBLE);
					btnSend.setText(getResources().getString(R.string.btn_tempmessage));
				}
			}

			// An empty face path falls back to the bundled default image. Otherwise the small
			// variant is loaded by appending PIC_URL_MIN.
			if (user.getUserFace().isEmpty()) {
				ivFace.setImageResource(R.drawable.default_face);
			} else {
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + user.getUserFace() + ProjectDefine.PIC_URL_MIN, ivFace);
			}

			// tvName shows the local memo from UserDataSet, while tvnickname below shows the
			// user's own name.
			if (UserDataSet.getNickByUserCode(user.getUserCode()).isEmpty()) {
				tvName.setVisibility(View.GONE);
			} else {
				tvName.setText(UserDataSet.getNickByUserCode(user.getUserCode()));
			}
			// USER_SEX_UNKNOWN uses the female icon and level background. Any value outside the
			// three constants falls to the male style.
			switch (user.getUserSex()) {
			case ProjectDefine.USER_SEX_MALE:
				ivSex.setImageDrawable(getResources().getDrawable(R.drawable.male));
				tvLevel.setBackgroundResource(R.drawable.malelevel);
				break;
			case ProjectDefine.USER_SEX_FEMALE:
				ivSex.setImageDrawable(getResources().getDrawable(R.drawable.female));
				tvLevel.setBackgroundResource(R.drawable.femalelevel);
				break;
			case ProjectDefine.USER_SEX_UNKNOWN:
				ivSex.setImageDrawable(getResources().getDrawable(R.drawable.female));
				tvLevel.setBackgroundResource(R.drawable.femalelevel);
				break;
			default:
				ivSex.setImageDrawable(getResources().getDrawable(R.drawable.male));
				tvLevel.setBackgroundResource(R.drawable.malelevel);
				break;
			}
			tvLevel.setText("LV." + user.getUserLevel());
			// INVISIBLE rather than GONE keeps the crown's space in the layout, so neighbouring
			// views do not shift.
			ivCrown.setVisibility(user.getCrown() ? View.VISIBLE : View.INVISIBLE);
			if (user.getUserName().isEmpty()) {
				tvnickname.setVisibility(View.GONE);
			} else {
				tvnickname.setText("昵称：" + user.getUserName());
			}
			// If checkInvalid accepts the id, the label is the prefix string plus the id, and
			// otherwise the row is empty.
			tvUserId.setText(StaticFunction.checkInvalid(user.getUserId()) ? getResources().getString(R.string.string_static_userid) + user.getUserId() : "");
			tvCity.setText(user.getProvName() + "·" + user.getCityName());
			tvSign.setText(user.getUserSign());

			// At most three thumbnails are filled. For example, five photos fill slots one to
			// three and ignore the rest, while one photo fills slot one and leaves two and three
			// INVISIBLE, so the row keeps its spacing.
			String[] photos = user.getLastestPhotos();
			switch (photos.length) {
			case 0:
				ivImage1.setVisibility(View.INVISIBLE);
				ivImage2.setVisibility(View.INVISIBLE);
				ivImage3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				ivImage1.setVisibility(View.VISIBLE);
				// Thumbnails use the PIC_URL_MID size suffix.
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + photos[0] + ProjectDefine.PIC_URL_MID, ivImage1);
				ivImage2.setVisibility(View.INVISIBLE);
				ivImage3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				ivImage1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + photos[0] + ProjectDefine.PIC_URL_MID, ivImage1);
				ivImage2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + photos[1] + ProjectDefine.PIC_URL_MID, ivImage2);
				ivImage3.setVisibility(View.INVISIBLE);
				break;
			default:
				ivImage1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + photos[0] + ProjectDefine.PIC_URL_MID, ivImage1);
				ivImage2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + photos[1] + ProjectDefine.PIC_URL_MID, ivImage2);
				ivImage3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + photos[2] + ProjectDefine.PIC_URL_MID, ivImage3);
				break;
			}
		}
	}

	/**
	 * 删除联系人请求
	 */
	private void deleteContact() {
		// Reachable only from the friends menu, which opens only after user was loaded.
		dcr = new DeleteContactRequest(user.getUserCode());
		// The request is keyed by user.getUserCode(), which matches usercode because initView
		// looked user up by that code.
		HTTPConnectHelper.getInstance().doSomethingBackground(dcr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS:
					if (!dcr.getState()) {
						Toast.makeText(CommonConfig.getGlobleContext(), "删除失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(CommonConfig.getGlobleContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// The local contact is removed only after the server confirms, and the chat
					// history is cleared, as the dialog says.
					UserDataSet.removeContactInfo(user.getUserCode());
					EMChatManager.getInstance().clearConversation(user.getUserCode());
					// After the local contact and conversation are gone, HandleHelper is asked to
					// refresh the message list so that it no longer shows them.
					HandleHelper.getInstance().notifyMsgListRefresh();
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED:
					Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 加入黑名单请求
	 */
	private void blockContact() {
		// The contact record is built from the loaded profile, and chgBlocked is called on it. The
		// request then sends whatever getBlock reports afterwards.
		info = UserDataSet.generalContactByUserinfo(user);
		info.chgBlocked();
		cbr = new ChangeContactBlockRequest(info.getUserCode(), info.getBlock());
		HTTPConnectHelper.getInstance().doSomethingBackground(cbr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS:
					if (!cbr.getState()) {
						Toast.makeText(CommonConfig.getGlobleContext(), "加入黑名单失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(CommonConfig.getGlobleContext(), "加入黑名单成功", Toast.LENGTH_SHORT).show();
					// Local data gets the changed record only after the server confirms. On
					// failure, info is left changed in memory but is not stored.
					UserDataSet.updateContactInfo(info);
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED:
					Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

}
