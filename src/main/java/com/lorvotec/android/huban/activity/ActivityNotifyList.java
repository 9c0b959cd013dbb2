/*
 * Lists the comment notifications held in PushDataSet, and tapping one opens that moment's detail
 * screen. initData rebuilds listItems from a fresh PushDataSet list. A handler registered with
 * HandleHelper calls initData again whenever MSG_REFRESH_PUSHLIST arrives, until onDestroy
 * deregisters it. pushlist and listItems are filled in the same loop, so one list position indexes
 * both. When the screen is leaving for good, onPause asks HandleHelper to signal a chat-list
 * refresh.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.struct.SinglePushInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityNotifyList extends Activity {
	private Button dummyButton = null;
	private Button dummyMore = null;
	private TextView dummyTextView = null;
	private ListView dummyListView = null;
	private MyAdapter adapter = null;
	/**
	 * Source records for the rows. initData replaces this object as a whole, and item clicks read
	 * it by position.
	 */
	private ArrayList<SinglePushInfo> pushlist = new ArrayList<SinglePushInfo>();
	/**
	 * One map per record with "logo", "name", "msg" and "time" strings; this is the adapter's only
	 * data.
	 */
	private ArrayList<HashMap<String,String>> listItems = new ArrayList<HashMap<String,String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Has to come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setContentView(R.layout.activity_title_listview);
		
		try{
			getIntent();
			
			dummyButton = (Button)findViewById(R.id.title_return);
			dummyMore = (Button)findViewById(R.id.title_more);
			dummyTextView = (TextView)findViewById(R.id.title_text);
			dummyListView = (ListView)findViewById(R.id.list_view);	
			
			// The handler is created on the main thread, so refresh messages are handled there and
			// can touch the views. Only MSG_REFRESH_PUSHLIST has any effect.
			HandleHelper.getInstance().registerPushlistHanlder(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch(msg.what)
					{
					case ProjectDefine.MSG_REFRESH_PUSHLIST:
						initData();
						// Checked because the handler is registered before the adapter is created
						// further down.
						if(adapter != null)
							adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});
			
			String fragmentitle = getResources().getString(R.string.string_static_notify);
			dummyTextView.setText(fragmentitle);
			dummyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityNotifyList.this.finish();
				}
			});
			
			dummyMore.setText(getResources().getString(R.string.btn_clearall));
			dummyMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clears only the stored list. The rows on screen are rebuilt only in
					// initData, which here runs on create and on a refresh message.
					PushDataSet.clearCommentReqList();
				}
			});
			
			initData();
			adapter = new MyAdapter();
			dummyListView.setAdapter(adapter);
			
			dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					LogUtility.i("ActivityAroundPeople", "\u7b2c" + position + "\u884c\u88ab\u70b9\u51fb");
					Intent intent = new Intent(ActivityNotifyList.this,ActivityMomentDetail.class);
					// The clicked position indexes pushlist directly, which works because initData
					// builds pushlist and listItems in step.
					intent.putExtra("momentcode", pushlist.get(position).getTopicCode());
					intent.putExtra("entryfromcity", true);
					startActivityForResult(intent,0);
				}
			});
			
		}
		catch(Exception e){
			LogUtility.i("ActivityNotifyList", e.getMessage());
		}
		LogUtility.i("ActivityNotifyList", "Create Success");
	}
	
	@Override
	public void onPause() {
		// Runs only when the screen is finishing, not on an ordinary pause such as opening the
		// detail screen.
		if(isFinishing())
		{
			HandleHelper.getInstance().notifyChatListRefresh();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Removes the handler so refresh messages no longer reach a destroyed screen.
		HandleHelper.getInstance().deregisterPushlistHanlder();
	}
	
	private void initData(){
		listItems.clear();
		// Takes the list object PushDataSet returns; the rows below are built from it.
		pushlist = PushDataSet.getCommentNotifyList();
		
		for(int index=0;index<pushlist.size();index++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("logo", UserDataSet.getLogoByUserCode(pushlist.get(index).getUserCode()));
			map.put("name", pushlist.get(index).getUserName());
			map.put("msg", pushlist.get(index).getPushContent());	
			// Turns the stored push time into display text through StaticFunction.
			map.put("time", StaticFunction.getTimeDescription(pushlist.get(index).getPushTime()));
			
			listItems.add(map);
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView msg;
		public TextView time;
	}
	
	public class MyAdapter extends BaseAdapter {
		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up views only for a new row. A recycled row already has its
			// holder in its tag.
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = LayoutInflater.from(ActivityNotifyList.this).inflate(R.layout.listitem_activity_nitify, null);
				holder.img = (ImageView)convertView.findViewById(R.id.chat_item_img);
				holder.name = (TextView)convertView.findViewById(R.id.chat_item_title);
				holder.time = (TextView)convertView.findViewById(R.id.chat_item_time);
				holder.msg = (TextView)convertView.findViewById(R.id.chat_item_value);				
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Builds the avatar URL as the image base, then the user's logo code, then the
			// small-picture suffix.
			ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + listItems.get(position).get("logo") + ProjectDefine.PIC_URL_MIN,holder.img);
			holder.name.setText(listItems.get(position).get("name"));
			holder.msg.setText(listItems.get(position).get("msg"));
			holder.time.setText(listItems.get(position).get("time"));

			return convertView;
		}
	}
}
