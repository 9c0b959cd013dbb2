package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleUserListAdapter extends SimpleAdapter {

	public SimpleUserListAdapter(Context context, int resource) {
		// Binds to the static listItem as it stands when this runs.
		super(context, listItem, resource, mapkey, mapres);
	}

	public SimpleUserListAdapter(Context context,
			int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
	}

	public SimpleUserListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
	
	/**
	 * getView always inflates this layout, whatever resource a constructor was given.
	 */
	private static final int RES = R.layout.listitem_activity_blocklist;
	private static String[] mapkey = new String[]{"ItemImage","ItemTitle","ItemSex"};
	private static int[] mapres = new int[] { R.id.addfriend_item_face, R.id.addfriend_item_title, R.id.addfriend_item_sex};
	private static ArrayList<HashMap<String, Object>> listItem =  new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Binds the caller's list object itself, so later changes the caller makes to it are seen here.
	 * It also becomes the static list that the first two constructors bind to; rows are read from
	 * each adapter's own list.
	 */
	public SimpleUserListAdapter(Context context,
			ArrayList<HashMap<String, Object>> mydata) {
		super(context, mydata, RES, mapkey, mapres);
		SimpleUserListAdapter.listItem = mydata;
	}
	
	private final String TAG = "SimpleUserListAdapter";
	
	public String getItemCode(int position) {
		// getItem returns the row map from this adapter's own list. A row with no "usercode" makes
		// toString throw.
		return ((Map<?, ?>) getItem(position)).get("usercode").toString();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout listView;
		if (convertView == null) {
			listView = (RelativeLayout) LayoutInflater.from(
					CommonConfig.getGlobleContext()).inflate(RES, parent, false);
		} else {
			listView = (RelativeLayout) convertView;
		}

		ImageView ivFace = (ImageView) listView.findViewById(mapres[0]);
		TextView tvName = (TextView) listView.findViewById(mapres[1]);
		ImageView ivSex = (ImageView) listView.findViewById(mapres[2]);

		Map<?, ?> item = (Map<?, ?>) getItem(position);
		// ItemImage must be a non-null String, or the cast or startsWith throws.
		String innerRes = (String)item.get(mapkey[0]);
		
		if (innerRes.startsWith("drawable")) {
			ivFace.setImageResource(Integer.parseInt(innerRes.replace(
					"drawable://", "")));
		} else if (innerRes.toLowerCase().startsWith("http")) {
			ImageLoader.getInstance().displayImage(
					(String)item.get(mapkey[0]), 
					ivFace);
		}

		tvName.setText((String)item.get(mapkey[1]));
		
		// ItemSex is unboxed, so null throws. Values other than the two constants leave the sex
		// icon unchanged.
		if(ProjectDefine.USER_SEX_MALE==(Integer)item.get(mapkey[2]))
			ivSex.setImageResource(R.drawable.male);
		else if(ProjectDefine.USER_SEX_FEMALE==(Integer)item.get(mapkey[2]))
			ivSex.setImageResource(R.drawable.female);
		return listView;
	}
}
