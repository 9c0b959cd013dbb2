/*
 * Shows the signed-in user's profile values from CommonConfig and lets each one be changed.
 * onCreate finds the views, fills them from CommonConfig, then attaches click handlers. Most rows
 * launch an editor activity with a request code from 1 to 5, and onActivityResult maps that code
 * to a background POST through HTTPConnectHelper. Sex is picked on this page from a two-item
 * MyContextMenu instead. Each POST reports back through a Handler: on NETWORK_RESULT_SUCCESS the
 * request's getState() decides between a failure toast and refreshing the row from CommonConfig,
 * and on NETWORK_RESULT_FAILED the message object's text is toasted.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ChangeLogoRequest;
import com.lorvotec.android.huban.struct.ChangeNameRequest;
import com.lorvotec.android.huban.struct.ChangeRegionRequest;
import com.lorvotec.android.huban.struct.ChangeSignRequest;
import com.lorvotec.android.huban.struct.UpdateUserRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.view.MyContextMenu;

public class ActivityUserInfoConfig extends Activity {
	/**
	 * Each request field holds the most recent request of its kind so its completion Handler can
	 * call getState() on it; starting another request of the same kind replaces the field, so a
	 * later callback reads the newer request.
	 */
	private ChangeLogoRequest clr = null;
	private ChangeNameRequest cnr = null;
	private UpdateUserRequest csxr = null;
	private ChangeRegionRequest crr = null;
	private ChangeSignRequest csr = null;
	/**
	 * View变量
	 */
	private Button btnRet = null;
	private TextView tvTitle = null;
	private RelativeLayout rlFace = null;
	private ImageView ivFace = null;
	private RelativeLayout rlName = null;
	private TextView tvName = null;
	private RelativeLayout rlUserId = null;
	private TextView tvUserId = null;
	private RelativeLayout rlSex = null;
	private TextView tvSex = null;
	private RelativeLayout rlRegion = null;
	private TextView tvRegion = null;
	private RelativeLayout rlSign = null;
	private TextView tvSign = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager here and passed to finishActivity again in onDestroy.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_self_config);
		// initViews must run first because initData and addListeners dereference the view fields
		// it assigns.
		initViews();
		initData();
		addListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private void initViews() {
		btnRet = (Button) findViewById(R.id.selfconfig_title_return);
		tvTitle = (TextView) findViewById(R.id.selfconfig_title_text);
		rlFace = (RelativeLayout) findViewById(R.id.self_info_face);
		rlName = (RelativeLayout) findViewById(R.id.self_info_nickname);
		rlUserId = (RelativeLayout) findViewById(R.id.self_info_account);
		rlSex = (RelativeLayout) findViewById(R.id.self_info_sexual);
		rlRegion = (RelativeLayout) findViewById(R.id.self_info_area);
		rlSign = (RelativeLayout) findViewById(R.id.self_info_sign);
		ivFace = (ImageView) findViewById(R.id.self_value_face);
		tvName = (TextView) findViewById(R.id.self_value_nickname);
		tvUserId = (TextView) findViewById(R.id.self_value_account);
		tvSex = (TextView) findViewById(R.id.self_value_sexual);
		tvRegion = (TextView) findViewById(R.id.self_value_area);
		tvSign = (TextView) findViewById(R.id.self_value_sign);
	}

	private void initData() {
		tvTitle.setText(getResources().getString(R.string.title_selfinfo));
		// The avatar here uses the PIC_URL_MIN suffix; after a new logo is picked,
		// onActivityResult reloads it with PIC_URL_MID.
		ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL+CommonConfig.getUserLogo()+ProjectDefine.PIC_URL_MIN, ivFace);
		tvName.setText(CommonConfig.getUserName());
		// When checkInvalid returns true the stored ID is shown; otherwise a placeholder string is
		// shown, and only in that case does addListeners make the ID row clickable.
		if(StaticFunction.checkInvalid(CommonConfig.getUserID())){
			tvUserId.setText(CommonConfig.getUserID());
		}else{
			tvUserId.setText(R.string.alart_none_config);
		}
		// Maps the stored sex constant to a label; a value matching no case leaves the text as
		// laid out.
		switch (CommonConfig.getUserSex()) {
			case ProjectDefine.USER_SEX_MALE:
				tvSex.setText("男");
				break;
			case ProjectDefine.USER_SEX_FEMALE:
				tvSex.setText("女");
				break;
			case ProjectDefine.USER_SEX_UNKNOWN:
				tvSex.setText("无");
			default:
				break;
		}
		// Region is shown as province and city joined by a middle dot, for example "prov·city".
		tvRegion.setText(CommonConfig.getRegionProvName()+"·"+CommonConfig.getRegionCityName());
		tvSign.setText(CommonConfig.getUserSign());
	}

	private void addListeners() {
		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the avatar opens the viewer with an empty description and a one-element list
		// holding the logo URL without any size suffix.
		ivFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(ActivityUserInfoConfig.this, ActivityShowPictures.class);
				detail.putExtra("imagedes", "");
				detail.putExtra("imagelist", new String[] { CommonConfig.IMAGE_URL+CommonConfig.getUserLogo() });
				startActivity(detail);
			}
		});
		rlFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(ActivityUserInfoConfig.this,
						ActivityAlbums.class);
				// selectlimit 1 asks the album picker for a single image; its result comes back
				// under request code 1.
				detail.putExtra("selectlimit", 1);
				startActivityForResult(detail, 1);
			}
		});
		rlName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(ActivityUserInfoConfig.this,ActivitySetUserName.class);
				startActivityForResult(detail, 2);
			}
		});
		// Same test as in initData, negated: the row opens the ID editor with request code 5 only
		// while the placeholder is shown.
		if(!StaticFunction.checkInvalid(CommonConfig.getUserID())){
			rlUserId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent detail = new Intent(ActivityUserInfoConfig.this,ActivitySetUserId.class);
					startActivityForResult(detail, 5);
				}
			});
		}
		rlSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyContextMenu(ActivityUserInfoConfig.this,R.style.selectorDialog, new String[]{"男", "女"},
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								int sexSelected;
								// msg.what is the index of the tapped item: 0 gives male, 1 gives
								// female, and any other index also gives female.
								switch (msg.what) {
									case 0:
										sexSelected = ProjectDefine.USER_SEX_MALE;
										break;
									case 1:
										sexSelected = ProjectDefine.USER_SEX_FEMALE;
										break;
									default:
										sexSelected = ProjectDefine.USER_SEX_FEMALE;
										break;
								}
								// Picking the value already stored sends nothing. Otherwise the
								// new value is written to CommonConfig before the request is
								// built, and the label changes only after the server reports
								// success; a failed request leaves the new value stored.
								if(sexSelected!=CommonConfig.getUserSex()){
									CommonConfig.setUserSex(sexSelected);
									csxr = new UpdateUserRequest(UpdateUserRequest.UPDATE_SEX);
									HTTPConnectHelper.getInstance().doSomethingBackground(csxr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
												case ProjectDefine.NETWORK_RESULT_SUCCESS:
													if (!csxr.getState()){
														Toast.makeText(getApplicationContext(), "性别设置失败", Toast.LENGTH_SHORT).show();
													} else {
														// Relabels from the value now in CommonConfig, which
														// was written before the request was sent.
														switch (CommonConfig.getUserSex()) {
															case ProjectDefine.USER_SEX_MALE:
																tvSex.setText("男");
																CommonConfig.setUserSex(ProjectDefine.USER_SEX_MALE);
																break;
															case ProjectDefine.USER_SEX_FEMALE:
																tvSex.setText("女");
																CommonConfig.setUserSex(ProjectDefine.USER_SEX_FEMALE);
																break;
															case ProjectDefine.USER_SEX_UNKNOWN:
																tvSex.setText("无");
																CommonConfig.setUserSex(ProjectDefine.USER_SEX_FEMALE);
																break;
															default:
																break;
														}
													}
													break;
												case ProjectDefine.NETWORK_RESULT_FAILED:
													Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
													break;
												default:
													break;
											}
										}
									});
								}
							}
						}).show();
			}
		});
		rlRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(ActivityUserInfoConfig.this,
						ActivityCitySelector.class);
				// hot is passed as false to the city picker; the chosen city returns as the "city"
				// extra under request code 3.
				detail.putExtra("hot", false);
				startActivityForResult(detail, 3);
			}
		});
		rlSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(ActivityUserInfoConfig.this,ActivityInputSign.class);
				startActivityForResult(detail, 4);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception in the branches below, such as from a null data Intent, is caught and
		// logged, and super.onActivityResult still runs afterwards.
		try {
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					clr = new ChangeLogoRequest();
					// The logo Handler only toasts on failure; the displayed image is not changed
					// inside it.
					HTTPConnectHelper.getInstance().doSomethingBackground(clr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									if (!clr.getState()) {
										Toast.makeText(getApplicationContext(), "头像设置失败", Toast.LENGTH_SHORT).show();
									}
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(getApplicationContext(), "头像设置失败，请重新上传头像", Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
							}
						}
					});
					// Runs right after the request is queued, without waiting for its result: any
					// pending load into ivFace is cancelled, then the logo URL now in CommonConfig
					// is loaded at the MID size.
					ImageLoader.getInstance().cancelDisplayTask(ivFace);
					ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL+CommonConfig.getUserLogo()+ProjectDefine.PIC_URL_MID, ivFace);
					// "我"页的头像也换
					HandleHelper.getInstance().notifyUserConfigRefresh();
				}
			}
			if (requestCode == 2) {
				if (resultCode == RESULT_OK) {
					// The result Intent is not read here; on success the label is refreshed from
					// CommonConfig.getUserName().
					cnr=new ChangeNameRequest();
					HTTPConnectHelper.getInstance().doSomethingBackground(cnr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									if (!cnr.getState()) {
										Toast.makeText(getApplicationContext(), "昵称设置失败", Toast.LENGTH_SHORT).show();
									} else {
										tvName.setText(CommonConfig.getUserName());
									}
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
							}
						}
					});
				}
			}
			if(requestCode==3){
				if (resultCode == RESULT_OK) {
					// An empty city string skips both the local update and the request; a missing
					// extras Bundle ends in the catch block.
					String city = data.getExtras().getString("city");
					if (!city.isEmpty()) {
						// The region is stored locally before the POST, and the label is refreshed
						// from the stored province and city names only on success.
						CommonConfig.setRegion(city);
						crr=new ChangeRegionRequest();
						HTTPConnectHelper.getInstance().doSomethingBackground(crr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										if (!crr.getState()) {
											Toast.makeText(getApplicationContext(), "地区设置失败", Toast.LENGTH_SHORT).show();
										} else {
											tvRegion.setText(CommonConfig.getRegionProvName() + "·"
													+ CommonConfig.getRegionCityName());
										}
										break;
									case ProjectDefine.NETWORK_RESULT_FAILED:
										Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
						});
					}
				}
			}
			// 呼伴号只能设一次: 设好后显示, 不再可点
			if (requestCode == 5 && resultCode == RESULT_OK) {
				// The new ID is shown straight from the "value" extra; no request is sent from
				// this screen for it.
				tvUserId.setText(data.getStringExtra("value"));
				rlUserId.setOnClickListener(null);
			}
			if(requestCode == 4){
				if(resultCode ==RESULT_OK){
					// As with the name, the new signature is read back from CommonConfig on
					// success rather than from the Intent.
					csr = new ChangeSignRequest();
					HTTPConnectHelper.getInstance().doSomethingBackground(csr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									if (!csr.getState()) {
										Toast.makeText(getApplicationContext(), "签名设置失败", Toast.LENGTH_SHORT).show();
									} else {
										tvSign.setText(CommonConfig.getUserSign());
									}
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
							}
						}
					});
				}
			}
		} catch (Exception e) {
			LogUtility.i("ActivityMomentEdit", "qqqqqqqqqqqqq=========="+ e.getMessage());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
