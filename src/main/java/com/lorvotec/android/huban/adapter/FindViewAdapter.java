/*
 * Builds and draws the fixed list on the find page. initData fills the static listItem once with a
 * divider, the life-moment entry, a second divider, then the around and waiting-chat entries.
 * initData(boolean) later sets the new-content dot on row 1. Each row stores an image string, a
 * title and an ItemPoint string. getView treats a null image as a divider, sizes rows in pixels
 * from the screen density, and chooses how to load the image from the prefix of its string.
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

/* load find page list */
public class FindViewAdapter extends SimpleAdapter {

	//listitem 顺序不随参数改变
	static String[] mapkey = new String[]{"ItemImage","ItemTitle","ItemPoint"};
	/**
	 * View ids for image, title and dot, matched to mapkey by position.
	 */
	static int[] mapres = new int[]{R.id.find_item_img,R.id.find_item_title,R.id.find_item_atten};
    /**
     * Shared by every adapter built with either of the two shorter constructors.
     */
    static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
    public FindViewAdapter(Context context, int resource) {
        super(context, listItem, resource, mapkey, mapres);
    }

    public FindViewAdapter(Context context, int resource, String[] from, int[] to) {
        super(context, listItem, resource, from, to);
    }

    public FindViewAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        boolean isDivider = (listItem.get(position).get(mapkey[0]) == null);
         
        View listView;
        if (convertView == null) { 
        	listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
            		R.layout.listitem_activity_find, parent, false);
        } else { 
        	listView = convertView;
        }

        ImageView inneriv = (ImageView) listView.findViewById(R.id.find_item_img); 
        TextView innertv = (TextView) listView.findViewById(R.id.find_item_title); 
        ImageView innerpoint = (ImageView) listView.findViewById(R.id.find_item_atten); 
        // Both branches set the enabled state, icon visibility, height and background, since a
        // recycled view carries over whatever its last row set.
        if (isDivider) {
        	listView.setEnabled(false);
        	inneriv.setVisibility(View.GONE);
        	
        	ViewGroup.LayoutParams lp = listView.getLayoutParams();
        	// Pixels = density × dp / 160 in integer math; at density 480 a divider is 30 px and
        	// an item below is 141 px.
        	lp.height = CommonConfig.getScreenDensity() * 10 / 160;	//divider 10dp
        	listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.list_divider));
            listView.setLayoutParams(lp);
        }else {
        	listView.setEnabled(true);
        	inneriv.setVisibility(View.VISIBLE);
        	
        	ViewGroup.LayoutParams lp = listView.getLayoutParams();
        	lp.height = CommonConfig.getScreenDensity() * 47 / 160;	//item 47dp
        	listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.main_back));
        	String innerRes = (String) listItem.get(position).get(mapkey[0]); 
        	if (innerRes.startsWith("drawable")) {
        		inneriv.setImageResource(Integer.parseInt(innerRes.replace("drawable://", "")));
        	} else if (innerRes.toLowerCase().startsWith("http")) {
        		ImageLoader.getInstance().displayImage(innerRes, inneriv);
        	}
        }
        
        // The dot shows when ItemPoint contains "true"; every row built here stores a String
        // there, so the cast holds.
        if (((String)listItem.get(position).get(mapkey[2])).contains("true")){
        	innerpoint.setVisibility(View.VISIBLE);
        }else {
        	innerpoint.setVisibility(View.GONE);
        }
        innertv.setText((CharSequence) listItem.get(position).get(mapkey[1]));
        return listView;
    }
	
	public static void initData(){
		// Runs only while listItem is empty, so repeated calls do not add the rows twice.
		if (listItem.size() <= 0){
			HashMap<String,Object> mapdivider = new HashMap<String,Object>();
			mapdivider.put(mapkey[0], null);
			mapdivider.put(mapkey[1], "");
			mapdivider.put(mapkey[2], "false");
			listItem.add(mapdivider);
			
			HashMap<String,Object> maplifemoment = new HashMap<String,Object>();
			maplifemoment.put(mapkey[0], "drawable://2130838497");
			maplifemoment.put(mapkey[1], CommonConfig.getGlobleContext().getString(R.string.list_item_lifemoment));
			maplifemoment.put(mapkey[2], "false");
			listItem.add(maplifemoment);
			
			// mapdivider is the map already added above; rewriting its values and adding it again
			// gives a second divider row that shares that same map.
			mapdivider.put(mapkey[0], null);
			mapdivider.put(mapkey[1], "");
			mapdivider.put(mapkey[2], "false");
			listItem.add(mapdivider);

			HashMap<String,Object> maparound = new HashMap<String,Object>();
			maparound.put(mapkey[0], "drawable://2130838545");
			maparound.put(mapkey[1], CommonConfig.getGlobleContext().getString(R.string.list_item_around));
			maparound.put(mapkey[2], "false");
			listItem.add(maparound);

			HashMap<String,Object> mapwaitingchat = new HashMap<String,Object>();
			mapwaitingchat.put(mapkey[0], "drawable://2130838804");
			mapwaitingchat.put(mapkey[1], CommonConfig.getGlobleContext().getString(R.string.list_item_waitingchat));
			mapwaitingchat.put(mapkey[2], "false");
			listItem.add(mapwaitingchat);
		}
	}
	
	public static void initData(boolean hasNew){
		// Row 1 is the life-moment entry; the size check skips the update until initData() has
		// run, and getView reads the new value the next time it draws that row.
		if (listItem.size() >= 2){
			listItem.get(1).put(mapkey[2], hasNew ? "true" : "false");
		}
	}
}
