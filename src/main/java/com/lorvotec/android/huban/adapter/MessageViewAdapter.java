/*
 * Renders chat rows in a list, where each row is a map holding a sender image, a text and a
 * receiver image. getView decides from which image key is non-null whether a row is a received
 * message, a time marker or a sent message, then shows the matching face view, bubble background
 * and image. The first two constructors bind to one static list that initData fills with six
 * sample rows, but only while it is empty.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.utility.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息界面的每一条消息的adapter
 */
public class MessageViewAdapter extends SimpleAdapter {

	/**
	 * Keys and view ids pair by index: 0 is the left face, 1 the text, 2 the right face. getView
	 * always reads views through mapres, whatever from/to a constructor was given.
	 */
	static String[] mapkey = new String[]{"ImgSender","TxtMsg","ImgReciever"};//这个键值是listItem的键值，MessageViewAdapter 是listItem的适配器
	static int[] mapres = new int[]{R.id.chat_face_left,R.id.chat_item_value,R.id.chat_face_right};
	/**
	 * Static, so every adapter built with the first two constructors shares this one list for the
	 * life of the process.
	 */
	static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	final int MSG_RCVE = 0;//假设收到的是消息记录是方式0
	final int MSG_TIME = 1;//假设记录保留时间记录是方式1
	final int MSG_SEND = 2;//假设发送的消息记录是方式2
	
	
	//无数据时候新建
	public MessageViewAdapter(Context context, int resource) {
		super(context, listItem, resource, mapkey, mapres);
	}

	
	//带有不定数据构造函数
	public MessageViewAdapter(Context context, int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
	}

	/**
	 * Uses the caller's list, but getView still reads the fixed keys "ImgSender", "TxtMsg" and
	 * "ImgReciever".
	 */
	public MessageViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	
	//得到item数据
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are read from the list this adapter was built on, as getCount counts it.
		Map<?, ?> item = (Map<?, ?>) getItem(position);
		View listView;
		int iItemType;//标识位，用来标识这个ListView的数据类型
		// The sender key is checked first, so a row with both images counts as received; the
		// fourth sample row, with neither, becomes MSG_TIME.
		if(item.get("ImgSender")==null)//没有发送者头像：不是接收的消息
		{
			if(item.get("ImgReciever")==null)//两侧都没有头像：时间记录；否则是发送的消息，右侧有头像
			{
				iItemType = MSG_TIME;
			}
			else
				iItemType = MSG_SEND;
		}
		else
			iItemType = MSG_RCVE;
 		
		// A recycled row is safe to reuse because every branch below resets both visibilities and
		// the background.
		if (convertView == null) {
			// Inflates with the global context, not the constructor's; attachToRoot is false
			// because the ListView attaches the row itself.
			LayoutInflater mInflater = LayoutInflater.from(CommonConfig.getGlobleContext());
			listView = mInflater.inflate(R.layout.listitem_activity_message, parent, false);
		} 
		else
			listView = convertView;
		

		
		ImageView innerivSender = (ImageView) listView.findViewById(mapres[0]);
		TextView innertv = (TextView) listView.findViewById(mapres[1]);
		ImageView innerivReciever = (ImageView) listView.findViewById(mapres[2]);
		
		switch(iItemType)
		{
		case MSG_RCVE:
			innerivSender.setVisibility(View.VISIBLE);
			innerivReciever.setVisibility(View.GONE);
			innertv.setBackground(CommonConfig.getGlobleContext().getResources().getDrawable(R.drawable.recievemsgbg));
			
			// The value is cast to String, so a non-String image entry throws ClassCastException.
			ImageLoader.getInstance().displayImage((String) item.get("ImgSender"), innerivSender);
			break;
		case MSG_TIME:
			innerivSender.setVisibility(View.GONE);
			innerivReciever.setVisibility(View.GONE);
			innertv.setBackground(CommonConfig.getGlobleContext().getResources().getDrawable(R.drawable.timemsgbg));
			break;
		case MSG_SEND:
			innerivSender.setVisibility(View.GONE);
			innerivReciever.setVisibility(View.VISIBLE);
			innertv.setBackground(CommonConfig.getGlobleContext().getResources().getDrawable(R.drawable.sendmsgbg));
			
			ImageLoader.getInstance().displayImage((String) item.get("ImgReciever"), innerivReciever);
			break;
		}
		innertv.setText((CharSequence) item.get("TxtMsg"));
		return listView;
	}
	
	public static void initData()
	{
		// The size guard makes repeat calls add nothing: a second call sees six rows and skips.
		if(listItem.size()<=0)
		{
		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		
		map.put("ImgSender", "http://img4q.duitang.com/uploads/item/201502/25/20150225172743_x2hfW.jpeg");
		map.put("TxtMsg", "你好");
		// An explicit null reads back the same as a missing key, so it still sends this row to the
		// received case.
		map.put("ImgReciever",null);
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ImgSender", "http://img4q.duitang.com/uploads/item/201502/25/20150225172743_x2hfW.jpeg");
		map.put("TxtMsg", "在不在");
		map.put("ImgReciever",null);
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ImgSender",null);
		map.put("TxtMsg", "你猜我在不在");
		map.put("ImgReciever","http://www.qqzhi.com/uploadpic/2014-09-05/160840259.jpg");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ImgSender",null);
		map.put("TxtMsg", "22:00");
		map.put("ImgReciever",null);
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ImgSender","http://img4q.duitang.com/uploads/item/201502/25/20150225172743_x2hfW.jpeg");
		map.put("TxtMsg", "你猜我猜不猜");
		map.put("ImgReciever",null);
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ImgSender",null);
		map.put("TxtMsg", "你可以玩去了");
		map.put("ImgReciever","http://www.qqzhi.com/uploadpic/2014-09-05/160840259.jpg");
		listItem.add(map);
		}
	}
}
