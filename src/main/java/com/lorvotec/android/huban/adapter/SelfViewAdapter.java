/*
 * Builds the menu list of the self page from a static list shared by all instances. initData adds
 * the album and setting entries once. getView inflates the self row layout and binds image and
 * title by hand. Entries with no ItemImage are drawn as thin, disabled dividers.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.utility.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfViewAdapter extends SimpleAdapter {

	public SelfViewAdapter(Context context, int resource) {
		// mapkey and mapres go to SimpleAdapter, but getView binds self_item views itself and does
		// not use them.
		super(context, listItem, resource, mapkey, mapres);
	}

	public SelfViewAdapter(Context context,
			int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
	}

	public SelfViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
	
	static String[] mapkey = new String[]{"ItemImage","ItemTitle"};
	static int[] mapres = new int[] { R.id.contact_item_img, R.id.contact_item_title };
	/**
	 * Shared by every instance; initData fills it and getView reads it by position.
	 */
	static ArrayList<HashMap<String, Object>> listItem =  new ArrayList<HashMap<String, Object>>();

	public View getView(int position, View convertView, ViewGroup parent) {

		View listView;
		// entries without an image are drawn as dividers
		boolean isDivider = listItem.get(position).get("ItemImage")==null;
		
		if (convertView == null) {
			listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(R.layout.listitem_activity_self, parent, false);
		} else {
			listView = convertView;
		}

		ImageView inneriv = (ImageView) listView.findViewById(R.id.self_item_img);
		TextView innertv = (TextView) listView.findViewById(R.id.self_item_title);

		if(isDivider)
		{
			// Disabling the row keeps a divider from reacting to clicks.
			listView.setEnabled(false);
			inneriv.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			// Integer math scales 10 by the density value over 160, so 320 gives 20 and 240 gives
			// 15.
			lp.height = CommonConfig.getScreenDensity()*10/160;
			listView.setLayoutParams(lp);
			listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(
							R.color.list_divider));
		}
		else
		{
			listView.setEnabled(true);
			inneriv.setVisibility(View.VISIBLE);
			// ItemImage holds a drawable resource id stored as an Integer.
			inneriv.setImageResource((Integer)listItem.get(position).get("ItemImage"));
			listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(
					R.color.main_back));
		}
		innertv.setText((CharSequence)listItem.get(position).get("ItemTitle"));
		
		return listView;
	}
	
	public static void initData(){
		// The size check keeps repeated calls from adding the two entries again.
		if (SelfViewAdapter.listItem.size() <= 0){

			HashMap<String, Object> mapalbum = new HashMap<String, Object>();
			mapalbum.put("ItemImage", R.drawable.album);
			mapalbum.put("ItemTitle", CommonConfig.getGlobleContext().getString(R.string.list_item_album));
			listItem.add(mapalbum);		
			
			HashMap<String, Object> mapsetting = new HashMap<String, Object>();
			mapsetting.put("ItemImage", R.drawable.setting);
			mapsetting.put("ItemTitle", CommonConfig.getGlobleContext().getString(R.string.list_item_setting));
			listItem.add(mapsetting);
		}
	}
}
