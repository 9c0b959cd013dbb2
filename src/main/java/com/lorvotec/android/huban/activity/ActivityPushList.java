/*
 * Lists the system push messages held in PushDataSet as received-message rows with a fixed icon.
 * The flow matches the comment-notification screen: initData builds listItems, a HandleHelper
 * handler rebuilds them on MSG_REFRESH_PUSHLIST until onDestroy, and a clear-all button empties
 * the stored list. Rows here have no click action.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.struct.SinglePushInfo;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPushList extends Activity {
	private Button dummyButton = null;
	private Button dummyMore = null;
	private TextView dummyTextView = null;
	private ListView dummyListView = null;
	private MyAdapter adapter = null;
	private ArrayList<SinglePushInfo> pushlist = new ArrayList<SinglePushInfo>();
	private ArrayList<HashMap<String,String>> listItems = new ArrayList<HashMap<String,String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setContentView(R.layout.activity_title_listview);
		
		try{
			dummyButton = (Button)findViewById(R.id.title_return);
			dummyMore = (Button)findViewById(R.id.title_more);
			dummyTextView = (TextView)findViewById(R.id.title_text);
			dummyListView = (ListView)findViewById(R.id.list_view);
			
			HandleHelper.getInstance().registerPushlistHanlder(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch(msg.what)
					{
					case ProjectDefine.MSG_REFRESH_PUSHLIST:
						initData();
						if(adapter != null)
							adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});
			
			// The title comes from the push string, and the rest of the setup matches the
			// notification screen.
			String fragmentitle = getResources().getString(R.string.string_static_push);
			dummyTextView.setText(fragmentitle);
			dummyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityPushList.this.finish();
				}
			});
			
			dummyMore.setText(getResources().getString(R.string.btn_clearall));
			dummyMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clears only the stored system list. The rows on screen change once a refresh
					// message makes initData run.
					PushDataSet.clearSystemPushList();
				}
			});
			
			initData();
			adapter = new MyAdapter();
			dummyListView.setAdapter(adapter);
			
		}
		catch(Exception e){
			LogUtility.i("ActivityNotifyList", e.getMessage());
		}
		// Logs under the notification screen's tag, so the log lines of the two screens cannot be
		// told apart.
		LogUtility.i("ActivityNotifyList", "Create Success");
	}
	
	@Override
	public void onPause() {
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
		HandleHelper.getInstance().deregisterPushlistHanlder();
	}
	
	private void initData(){
		listItems.clear();
		// Reads the system push list. Name and logo are still stored for each row, but getView
		// shows only message and time.
		pushlist = PushDataSet.getSystemPushList();
		
		for(int index=0;index<pushlist.size();index++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("logo", UserDataSet.getLogoByUserCode(pushlist.get(index).getUserCode()));
			map.put("name", pushlist.get(index).getUserName());
			map.put("msg", pushlist.get(index).getPushContent());	
			map.put("time", StaticFunction.getTimeDescription(pushlist.get(index).getPushTime()));
			
			listItems.add(map);
		}
	}

	/**
	 * Holds the row views. msg is an EmojiconTextView so that message text can show emoji.
	 */
	public class ViewHolder {
		public ImageView img;
		public TextView name;
		public EmojiconTextView msg;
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
			if (convertView == null) {
				holder=new ViewHolder();  
				// Uses the received-message row layout, so each push looks like an incoming chat
				// bubble.
				convertView = LayoutInflater.from(ActivityPushList.this).inflate(R.layout.ease_row_received_message, null);
				holder.img = (ImageView)convertView.findViewById(R.id.iv_userhead);
				holder.time = (TextView)convertView.findViewById(R.id.timestamp);
				holder.msg = (EmojiconTextView)convertView.findViewById(R.id.tv_chatcontent);				
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Every row shows the same system icon rather than a per-user avatar.
			holder.img.setImageResource(R.drawable.systemnotify);
			holder.msg.setText(listItems.get(position).get("msg"));
			holder.time.setText(listItems.get(position).get("time"));

			return convertView;
		}
	}
}
