/*
 * Lists address-book entries that belong to app users and lets the user open a profile or send a
 * friend request from each row. onCreate fills listItems through initData from UserDataSet and
 * binds it with MyAdapter. It also registers a handler with HandleHelper that rebuilds the rows
 * and refreshes the list when a contact-list message arrives; onDestroy deregisters it. In
 * MyAdapter each row's button posts a CreateContactRequest, first asking for a note when the
 * target user requires confirmation.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityMobileContactList extends Activity{

	private final String TAG = "ActivityBlockList";
	private Button dummyButton = null;
	private Button dummyMore = null;
	private TextView dummyTextView = null;
	private ListView dummyListView = null;
	private MyAdapter adapter = null;
	
	/**
	 * Maps each mobile number (key) to a user code (value); initData replaces it with a fresh copy
	 * from UserDataSet on every call.
	 */
	private HashMap<String, String> mobilelist=new HashMap<String, String>();
	/**
	 * Rows backing the adapter, each with keys code, name, logo and local; it is cleared and
	 * refilled in place so the adapter keeps seeing the same list object.
	 */
	private ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_title_listview);
		try {
			this.getIntent();

			dummyButton = (Button) findViewById(R.id.title_return);
			dummyMore = (Button) findViewById(R.id.title_more);
			dummyTextView = (TextView) findViewById(R.id.title_text);
			dummyListView=(ListView) findViewById(R.id.list_view);

			// The handler is created on the main thread, so handleMessage runs there and may touch
			// the views; it rebuilds listItems and tells the adapter to redraw.
			HandleHelper.getInstance().registerContactlistHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					initData();
					adapter.notifyDataSetChanged();
				}

			});
			
			String fragmentitle = this.getResources().getString(
					R.string.title_phonecontact);
			dummyTextView.setText(fragmentitle);
			dummyButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// The title bar's extra button has no use on this screen.
			dummyMore.setVisibility(View.GONE);
			
			initData();
			/**
			 * 对于联系人列表的处理
			 */

			adapter = new MyAdapter(this, listItems,
					R.layout.listitem_activity_addfriend, new String[] {
							"name", "local" }, new int[] {
							R.id.addfriend_item_title,
							R.id.addfriend_item_des });
			// SimpleAdapter fills only the name and local text views from the row maps; the avatar
			// and the add button are set in MyAdapter.getView.
			dummyListView.setAdapter(adapter);			
			dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
					LogUtility.i("ActivityAroundPeople", "第"+position+"行被点击");
					Intent intent = new Intent(ActivityMobileContactList.this,ActivityUserDetail.class);
					// position indexes listItems directly because the adapter is backed by that
					// same list.
					intent.putExtra("usercode", listItems.get(position).get("code"));
					startActivityForResult(intent, 0);
				}
			});
			
			//将本地手机通讯录匹配一次
			UserDataSet.searchValidLoacContact();
			
		} catch (Exception e) {
			// Any exception during setup is only logged, and the screen stays up with whatever had
			// been built by then.
			LogUtility.i(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Deregistering stops HandleHelper from sending refresh messages to this destroyed
		// activity.
		HandleHelper.getInstance().deregisterContactlistHandler();
	}
	
	/**
	 * Builds one row per matched address-book entry by looking up the user code in UserDataSet.
	 */
	private void initData(){	
		listItems.clear();
		
		mobilelist=UserDataSet.getLocalMobileUserList();		
		Iterator<Map.Entry<String, String>> iter = mobilelist.entrySet().iterator();
		while (iter.hasNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			Map.Entry entry =  iter.next();
			String code=entry.getValue().toString();
			String mobile=entry.getKey().toString();
			ContactUserInfo info=UserDataSet.getContactByUsercode(code);
			// Entries with no stored contact info, or whose contact is blocked, are left out, so
			// the list can be shorter than mobilelist.
			if(info!=null&&!info.getBlock()){
				map.put("code", code);
				map.put("name", info.getUserName());
				// Avatar URL is IMAGE_URL, then the face path, then PIC_URL_MIN; for a face of
				// "a.jpg" it is IMAGE_URL + "a.jpg" + PIC_URL_MIN.
				map.put("logo", new StringBuilder().append(CommonConfig.IMAGE_URL).append(info.getUserFace()).append(ProjectDefine.PIC_URL_MIN).toString());
				
				// The second line shows "手机联系人:" (phone contact) followed by the name saved for
				// this number in the address book.
				map.put("local", "手机联系人:"+UserDataSet.getLocalContactNameByMobile(mobile));
				listItems.add(map);
			}								
		}
	}
		
	
	
	class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// super.getView reuses convertView when given one and fills the two text views for
			// this position.
			View v=super.getView(position, convertView, parent);
			ImageView innerIv=( ImageView)v.findViewById(R.id.addfriend_item_face);;
			Button innerBtn=(Button)v.findViewById(R.id.addfriend_item_button);;
			
			final String code =listItems.get(position).get("code");
			
			ImageLoader.getInstance().displayImage(listItems.get(position).get("logo"), innerIv);
			
			// Both branches set text, colors and enabled state, because a recycled view would
			// otherwise keep the previous row's button look.
			if (UserDataSet.getRelationship(code)==true) {
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_already));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.transparent));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.value_text));
				innerBtn.setEnabled(false);
			} else {
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_addthis));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.global_theme));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.white));
				innerBtn.setEnabled(true);
				// The user code rides on the button's tag, so the click handler reads it from the
				// clicked view rather than from position.
				innerBtn.setTag(code);
				innerBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String usercode = v.getTag().toString();
						// When the target user requires confirmation, a dialog asks for a note; on
						// OK, msg.obj holds the entered text, and cancel sends nothing.
						if (UserDataSet.isUserNeedComfirm(usercode)) {
							StaticFunction.showInputCanclDialog("添加" + UserDataSet.getNickByUserCode(usercode) + "需要验证",new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == ProjectDefine.MSG_DIALOG_OK) {
												String memo = msg.obj.toString();
												// Arguments are the note, the target user code, the
												// current user's code and an empty last field.
												final CreateContactRequest ccr = new CreateContactRequest(memo,usercode, CommonConfig.getUsercode(),"");
												HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
													@Override
													public void handleMessage(Message msg) {
														super.handleMessage(msg);
														switch (msg.what) {
														case ProjectDefine.NETWORK_RESULT_SUCCESS:
															// NETWORK_RESULT_SUCCESS only means a reply arrived;
															// ccr.getState reports whether the server accepted
															// the request.
															if (ccr.getState()) {
																Toast.makeText(CommonConfig.getGlobleContext(), "发送请求成功",Toast.LENGTH_SHORT).show();																			
																// The friendship is not created yet, so the request
																// is only marked as waiting in PushDataSet.
																PushDataSet.changeRequestTypeByUserCode(usercode, ProjectDefine.REQUEST_WAITING);																			
															} else {
																Toast.makeText(CommonConfig.getGlobleContext(), "发送请求失败",Toast.LENGTH_SHORT).show();
															}
															break;
														case ProjectDefine.NETWORK_RESULT_FAILED:
															// On a network failure msg.obj carries the text
															// shown to the user.
															Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
															break;
														}
													}
												});
											} else if (msg.what == ProjectDefine.MSG_DIALOG_CANCL) {

											}
										}
									});
						} else {
							// Without confirmation the request is sent at once with an empty note.
							final CreateContactRequest ccr = new CreateContactRequest("",usercode, CommonConfig.getUsercode(),"");
							HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch (msg.what) {
											case ProjectDefine.NETWORK_RESULT_SUCCESS:
												if (ccr.getState()) {
													Toast.makeText(CommonConfig.getGlobleContext(), "添加好友成功",Toast.LENGTH_SHORT).show();
													// Here the friendship takes effect immediately, so
													// the local contact info for this user is refreshed.
													UserDataSet.updateContactInfo(usercode);
												} else {
													Toast.makeText(CommonConfig.getGlobleContext(), "添加好友失败",Toast.LENGTH_SHORT).show();
												}
												break;
											case ProjectDefine.NETWORK_RESULT_FAILED:
												Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
												break;
											}
										}
									});
						}
					}
				});
			}		
			return v;
		}
	}
	
}
