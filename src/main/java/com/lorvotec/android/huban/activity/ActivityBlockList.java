/*
 * Shows the user's blocked contacts in a list and lets one be taken off the block list. initData
 * copies UserDataSet.getBlockedList() into the static listItem rows that SimpleUserListAdapter
 * draws. Tapping a row opens a one-option MyContextMenu. Choosing that option changes the
 * contact's block value, posts a ChangeContactBlockRequest in the background and, when the server
 * reports success, saves the contact, rebuilds the rows and refreshes the adapter. The row list is
 * static and is shared by every instance, so initData clears and refills it instead of replacing
 * it.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.SimpleUserListAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ChangeContactBlockRequest;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.lorvotec.android.huban.view.MyContextMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityBlockList extends Activity {
	
	private final String TAG="ActivityBlockList";
	
	/**
	 * The adapter holds this same list object, so later updates must clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	private static ArrayList<HashMap<String, Object>> listItem = null;//存放文字、图片信息
	
	private Button dummyButton=null;	//返回按钮
	private Button dummyMore=null;
	private TextView dummyTextView=null;
	
	private ListView dummyListView = null;				//出现在窗体上的listview
	private SimpleUserListAdapter adapter = null;
	/**
	 * Set when a row is tapped and read later by the menu handler, so the action applies to the
	 * tapped row.
	 */
	private String usercode = "";
	/**
	 * info and cbr are fields so the nested network handler can read the same contact and request
	 * once the reply arrives.
	 */
	private ContactUserInfo info = null;
	private ChangeContactBlockRequest cbr = null;
	private ArrayList<ContactUserInfo> blocklist = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_title_listview);

		try{
			this.getIntent();

			dummyButton=(Button) findViewById(R.id.title_return);
			dummyMore=(Button) findViewById(R.id.title_more);
			dummyTextView=(TextView) findViewById(R.id.title_text);

			dummyListView = (ListView) findViewById(R.id.list_view);
			//设置标题
			String fragmentitle = this.getResources().getString(R.string.string_static_blocklist);
    		dummyTextView.setText(fragmentitle);
			dummyButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					finish();
				}
				
			});
			
			dummyMore.setVisibility(View.GONE);

			// Must run before the adapter is built, because it creates and fills listItem on first
			// use.
			initData();

			adapter = new SimpleUserListAdapter(ActivityBlockList.this, listItem); //新建适配器
			dummyListView.setAdapter(adapter);

			dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					usercode = adapter.getItemCode(position);

					MyContextMenu mcm = new MyContextMenu(ActivityBlockList.this, R.style.selectorDialog, new String[]{"移出黑名单"}, new Handler(){

						@Override
						public void handleMessage(Message msg) {
							switch(msg.what){
							// Case 0 is the only case handled, and the menu was given a single
							// option.
							case 0:
								info = UserDataSet.getContactByUsercode(usercode);
								// The block value is changed on the local contact before the
								// request is built, so getBlock() sends the changed value;
								// updateContactInfo saves it only after the server accepts.
								info.chgBlocked();
								cbr=new ChangeContactBlockRequest(info.getUserCode(), info.getBlock());
								HTTPConnectHelper.getInstance().doSomethingBackground(cbr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){

									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch(msg.what){
										case ProjectDefine.NETWORK_RESULT_SUCCESS:
											// NETWORK_RESULT_SUCCESS only means the call
											// completed; cbr.getState() says whether the server
											// accepted the change.
											if(!cbr.getState()){
												Toast.makeText(CommonConfig.getGlobleContext(), "移出黑名单失败", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(CommonConfig.getGlobleContext(), "移出黑名单成功", Toast.LENGTH_SHORT).show();
												UserDataSet.updateContactInfo(info);
												// Rows are rebuilt from the saved data into the same
												// listItem object, then notifyDataSetChanged redraws
												// the list.
												initData();
												adapter.notifyDataSetChanged();
											}
											break;
										case ProjectDefine.NETWORK_RESULT_FAILED:
											Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
										
										}
									}
									
								});
								break;
							}
						}
						
					});

					mcm.show();
				}
			});
		}catch(Exception e){
			LogUtility.i(TAG, e.getMessage());			
		}
	}
	
	
	@Override  
	protected void onDestroy(){  
		super.onDestroy(); 
		AppManager.getAppManager().finishActivity(this);
	}
	
	private void initData(){
		blocklist = UserDataSet.getBlockedList();
		if(blocklist != null){			
			if(listItem == null){
				listItem= new ArrayList<HashMap<String, Object>>();
			}else{
				listItem.clear();
			}
			// Walks from the last index down to 0, so rows appear in reverse order of
			// getBlockedList; for example, [A, B, C] is shown as C, B, A.
			for(int i = blocklist.size()-1; i >= 0; i--){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("usercode", blocklist.get(i).getUserCode());
				map.put("ItemImage", CommonConfig.IMAGE_URL+blocklist.get(i).getUserFace());//头像地址
				map.put("ItemTitle", blocklist.get(i).getNickName());//昵称
				map.put("ItemSex", UserDataSet.getSexByUserCode(blocklist.get(i).getUserCode()));
				listItem.add(map);
			}
		}
	}
	
}
