/*
 * Shows a user's moments as album rows, drawn from one static list of maps that every instance
 * shares. initData fills that list from TopicDataSet 20 moments at a time, and getView binds each
 * map to a recycled row through a Holder. An empty map is drawn as a default camera row. getCount
 * always reports the size of the static list, even when a constructor is given other data.
 * loadedTopicCount counts fetched moments, including skipped ones, and is the offset for the next
 * page.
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
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.TopicDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAlbumViewAdapter extends SimpleAdapter {

	Context ctx;
	int layout;
	
	public MyAlbumViewAdapter(Context context,int layout) {
		// The static listItem is handed to SimpleAdapter, and the layout is kept because getView
		// inflates rows itself.
		super(context, listItem, layout, null, null);
		this.layout = layout;
		ctx = context;
	}

	public MyAlbumViewAdapter(Context context,
			int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
		this.layout = resource;
		ctx = context;
	}

	public MyAlbumViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.layout = resource;
		ctx = context;
	}
	
	static private String[] mapkey = {"image","count","day","month","location","desc","permit"};
	/**
	 * Shared by all instances; getCount, getView and getItemCode read it, and initData changes it.
	 */
	static private ArrayList<HashMap<String, Object>> listItem =  new ArrayList<HashMap<String, Object>>();
	/**
	 * Counts every moment fetched, including ones skipped in initData, so it can be larger than
	 * getCount.
	 */
	static int loadedTopicCount = 0;
	
	public int getCount(){
		return listItem.size();
	}
	
	public int getRealCount(){
		return loadedTopicCount;
	}
	
	public String getItemCode(int position){
		// An empty row map has no "code", so get returns null and toString throws.
		return listItem.get(position).get("code").toString();
	}

	/**
	 * Any exception during binding, such as a missing key or a non-numeric count, is logged and
	 * the partly bound view is returned. If inflating fails, null is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View listView = null;
		try {
			HashMap<String, Object> map = listItem.get(position);
			Holder holder;
			if (convertView == null) {
				// Passing parent with attachToRoot false applies the parent's layout params
				// without adding the row to it.
				listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(layout, parent, false);
				holder = new Holder((ImageView) listView
								.findViewById(R.id.album_item_image),
								(TextView) listView
										.findViewById(R.id.album_day_text),
								(TextView) listView
										.findViewById(R.id.album_month_text),
								(TextView) listView
										.findViewById(R.id.album_location_text),
								(TextView) listView
										.findViewById(R.id.album_item_text),
								(TextView) listView
										.findViewById(R.id.album_item_count),
								(ImageView) listView
										.findViewById(R.id.album_item_quanxian1),
								(ImageView) listView
										.findViewById(R.id.album_item_quanxian2),
								(ViewGroup) listView.findViewById(R.id.album_frame_desc),
								(ViewGroup) listView.findViewById(R.id.album_frame_imagecount));
				listView.setTag(holder);
			} else {
				listView = convertView;
				holder = (Holder) listView.getTag();
			}
			// A recycled view may have been either kind of row, so each branch resets its
			// visibility: setDefaultLine for empty maps, setDataLine otherwise.
			if (map.isEmpty()) {
				holder.setDefaultLine();
				return listView;
			}
			else
				holder.setDataLine();
	
			String img = map.get("image").toString();
			String day = map.get("day").toString();
			String month = map.get("month").toString();
			String location = map.get("location").toString();
			String description = map.get("desc").toString();
			// count and permit are read through toString, so an Integer or a numeric String both
			// parse. Anything else goes to the catch.
			int count = Integer.parseInt(map.get("count").toString());
			int type = Integer.parseInt(map.get("permit").toString());
	
			// When checkInvalid accepts img, the row shows the photo with permit2. Otherwise it
			// shows text only, with permit1 and a coloured description background.
			if (StaticFunction.checkInvalid(img)) {
				holder.desc.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.transparent));
				holder.img.setVisibility(View.VISIBLE);
				holder.countarea.setVisibility(View.VISIBLE);
				holder.permit1.setVisibility(View.GONE);
				holder.permit2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + img + ProjectDefine.PIC_URL_MID, holder.img);
			}
			else{
				holder.desc.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.value_text));
				holder.img.setVisibility(View.GONE);
				holder.countarea.setVisibility(View.GONE);
				holder.permit1.setVisibility(View.VISIBLE);
				holder.permit2.setVisibility(View.GONE);
				// Cancelling keeps a pending load for this recycled view from filling the now
				// hidden image.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
			}
			
			// Both icons get the same drawable, and the branch above decides which one is visible.
			// Types 0 and unknown hide both; for example, a photo row with type 2 shows permit2
			// with the city drawable.
			switch (type) 
			{
				case 0:
					holder.permit1.setVisibility(View.GONE);
					holder.permit2.setVisibility(View.GONE);
					break;
				case 1:
					holder.permit1.setImageResource(R.drawable.life);
					holder.permit2.setImageResource(R.drawable.life);
					break;
				case 2:
					holder.permit1.setImageResource(R.drawable.city);
					holder.permit2.setImageResource(R.drawable.city);
					break;
				case 3:
					holder.permit1.setImageResource(R.drawable.onlyself);
					holder.permit2.setImageResource(R.drawable.onlyself);
					break;
				default:
					holder.permit1.setVisibility(View.GONE);
					holder.permit2.setVisibility(View.GONE);
					break;
			}
	
			// Example: count 3 shows the count text with 3 in it, while 0 or 1 hides it.
			if (count > 1) {
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText("共" + count + "张");
			} else
				holder.count.setVisibility(View.GONE);
	
			holder.day.setText(day);
			holder.month.setText(month);
			// The location view is shown only when checkInvalid accepts the stored name.
			if (StaticFunction.checkInvalid(location)){
				holder.location.setVisibility(View.VISIBLE);
				holder.location.setText(location);
			}
			else
				holder.location.setVisibility(View.GONE);
			holder.desc.setText(description);
		} catch (Exception e) {
			LogUtility.i("MyAlbumViewAdapter", e.getMessage());
		}

		return listView;
	}

	class Holder {
		
		public ImageView img;
		public TextView day;
		public TextView month;
		public TextView location;
		public TextView desc;
		public TextView count;
		public ImageView permit1;
		public ImageView permit2;
		public ViewGroup descarea;
		public ViewGroup countarea;

		public Holder(ImageView img, TextView day, TextView month,
				TextView location, TextView desc, TextView count, ImageView permit1, ImageView permit2, 
				ViewGroup descarea, ViewGroup countarea) {
			this.img = img;
			this.day = day;
			this.month = month;
			this.location = location;
			this.desc = desc;
			this.count = count;
			this.permit1 = permit1;
			this.permit2 = permit2;
			this.descarea = descarea;
			this.countarea = countarea;
		}
		
		/**
		 * Cancelling before setImageResource stops a late load from replacing the camera drawable.
		 */
		public void setDefaultLine(){
			img.setVisibility(View.VISIBLE);
			month.setVisibility(View.GONE);
			location.setVisibility(View.GONE);
			descarea.setVisibility(View.GONE);
			countarea.setVisibility(View.GONE);
			day.setText("今天");
			ImageLoader.getInstance().cancelDisplayTask(img);
			img.setImageResource(R.drawable.camera);
		}
		
		/**
		 * This only re-shows the shared parts; getView then sets the image, count and permit views
		 * for the row.
		 */
		public void setDataLine(){
			month.setVisibility(View.VISIBLE);
			location.setVisibility(View.VISIBLE);
			descarea.setVisibility(View.VISIBLE);
			countarea.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * MOMENT_REFRESH_USERTOP clears everything and falls through to load the first page.
	 * MOMENT_REFRESH_USERMORE appends the next page. Any other flag leaves templist empty, so
	 * nothing changes.
	 */
	public static void initData(String usercode, int reflag){
		ArrayList<SingleMomentInfo> templist = new ArrayList<SingleMomentInfo>(0);
		
		switch(reflag)
		{
			case ProjectDefine.MOMENT_REFRESH_USERTOP:
				// refresh: reset, then fall through to load the first page
				listItem.clear();
				loadedTopicCount = 0;
			case ProjectDefine.MOMENT_REFRESH_USERMORE:
				// Example: after two full pages loadedTopicCount is 40, so this asks for moments
				// from 40 on, up to 20 of them.
				templist = TopicDataSet.getUserMomentList(usercode, loadedTopicCount, 20);
				break;
		}
		
		for(SingleMomentInfo info:templist)
		{
			// Skipped moments still count toward loadedTopicCount below.
			if(info.isSheilded()) continue;
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", info.getTopicCode());
			map.put("image", info.getFirstImage());
			map.put("count", info.getImageCount());
			map.put("day", StaticFunction.getDayByTimeStamp(info.getTopicTime()));
			map.put("month", StaticFunction.getMonthByTimeStamp(info.getTopicTime())+"月");
			// The stored city code is turned into a name; otherwise an empty string is stored.
			map.put("location", StaticFunction.checkInvalid(info.getTopicCity())?GlobalDataSet.getCityNameByCode(info.getTopicCity()):"");
			map.put("desc", info.getTopicContent());
			map.put("permit", info.getTopicType());
			listItem.add(map);
		}
		// This adds the fetched size, not the number of rows added. For example, 20 fetched with 2
		// skipped gives 18 new rows but an offset 20 larger.
		loadedTopicCount += templist.size();
	}
}
