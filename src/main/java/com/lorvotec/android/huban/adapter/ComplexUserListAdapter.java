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
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ComplexUserListAdapter extends SimpleAdapter {

	private static String[] mapkey = new String[] { "ItemImage", "ItemTitle", "ItemSex", "ItemLevel", "ItemIdentify",
			"ItemDistance" };
	private static int[] mapres = new int[] { R.id.around_item_face, R.id.around_item_name, R.id.around_item_sex,
			R.id.around_item_level, R.id.around_item_identify, R.id.around_item_dis };

	/**
	 * The first two constructors pass this list to SimpleAdapter, so the row count follows its
	 * size.
	 */
	private static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	public ComplexUserListAdapter(Context context, int resource) {
		super(context, listItem, resource, mapkey, mapres);
	}

	public ComplexUserListAdapter(Context context, int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
	}

	public ComplexUserListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LogUtility.i("AroundViewAdapter", "Get View Start:" + position);

		// The root of the inflated layout has to be a RelativeLayout for this cast to succeed.
		RelativeLayout listView = (RelativeLayout) convertView;
		if (listView == null) {
			listView = (RelativeLayout) LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
					R.layout.listitem_activity_around, parent, false);
		}

		ImageView ivFace = (ImageView) listView.findViewById(mapres[0]);
		TextView tvName = (TextView) listView.findViewById(mapres[1]);
		ImageView ivSex = (ImageView) listView.findViewById(mapres[2]);
		TextView tvLevel = (TextView) listView.findViewById(mapres[3]);
		ImageView ivIdentify = (ImageView) listView.findViewById(mapres[4]);
		TextView tvDistance = (TextView) listView.findViewById(mapres[5]);

		String innerRes = (String) listItem.get(position).get(mapkey[0]);
		if (innerRes.startsWith("drawable")) {
			ivFace.setImageResource(Integer.parseInt(innerRes.replace("drawable://", "")));
		} else if (innerRes.toLowerCase().startsWith("http")) {
			ImageLoader.getInstance().displayImage(innerRes, ivFace);
		}

		tvName.setText((String) listItem.get(position).get(mapkey[1]));
		// The sex value is unboxed from the map; it picks both the sex icon and the level badge
		// background, and any other value sets neither.
		if (ProjectDefine.USER_SEX_MALE == (int) listItem.get(position).get(mapkey[2])) {
			ivSex.setImageResource(R.drawable.male);
			tvLevel.setBackgroundResource(R.drawable.malelevel);
		} else if (ProjectDefine.USER_SEX_FEMALE == (int) listItem.get(position).get(mapkey[2])) {
			ivSex.setImageResource(R.drawable.female);
			tvLevel.setBackgroundResource(R.drawable.femalelevel);
		}

		tvLevel.setText((String) listItem.get(position).get(mapkey[3]));
		// The crown flag is unboxed as a boolean and toggles the identify badge.
		if ((boolean) listItem.get(position).get(mapkey[4])) {
			ivIdentify.setVisibility(View.VISIBLE);
		} else {
			ivIdentify.setVisibility(View.GONE);
		}

		// The distance view shows the text stored under ItemDistance, which initData fills from
		// the user's sign.
		tvDistance.setText((String) listItem.get(position).get(mapkey[5]));

		return listView;
	}

	public static void initData(SearchUserInfo[] list) {
		// Clearing first makes each call replace the rows rather than append to them.
		listItem.clear();
		for (int i = 0; i < list.length; i++) {
			HashMap<String, Object> mapcontact = new HashMap<String, Object>();
			mapcontact.put(
					mapkey[0],
					(StaticFunction.checkInvalid(list[i].getUserFace())) ? (CommonConfig.IMAGE_URL + list[i]
							.getUserFace()) : "drawable://2130837543");
			mapcontact.put(mapkey[1], list[i].getUserName());
			mapcontact.put(mapkey[2], list[i].getUserSex());
			// A user at level 3 is stored as "LV.3".
			mapcontact.put(mapkey[3], "LV." + list[i].getUserLevel());
			mapcontact.put(mapkey[4], list[i].getCrown());
			mapcontact.put(mapkey[5], list[i].getUserSign());
			listItem.add(mapcontact);
		}
	}
}
