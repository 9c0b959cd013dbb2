/*
 * Builds the contact screen's list rows and draws them. The static initData reads the contact
 * list, sorts it by the pinyin of each nickname, and flattens it into listItem. The first row is a
 * fixed add-contact row. After it come the contacts, with a letter divider before each run of
 * contacts that share an initial. While building, initData fills selector (initial → row of its
 * divider) for index jumps and positionMap (row → index in the sorted userlist) for
 * getUserByPosition. getView reads the same static listItem and treats any row whose image entry
 * is null as a divider, so every adapter built on listItem shows the result of the latest initData
 * call.
 */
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
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* load contact list */
public class ContactViewAdapter extends SimpleAdapter {

	//listitem
	private static String[] mapkey = new String[]{"ItemImage","ItemTitle"};
	/**
	 * View ids that the ItemImage and ItemTitle values bind to, matched to mapkey by position.
	 */
	private static int[] mapres = new int[]{R.id.contact_item_img,R.id.contact_item_title};
	/**
	 * Shared row data: row 0 holds an Integer drawable id as its image, divider rows hold a null
	 * image, and contact rows hold the face string.
	 */
	private static ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	private static ArrayList<ContactUserInfo> userlist = null;
	/**
	 * Maps a list row to an index in the sorted userlist; only contact rows get an entry.
	 */
	private static HashMap<Integer,Object> positionMap = new HashMap<Integer,Object>();
	
	//contactlist index map
	public static HashMap<String,Integer> selector = new HashMap<String,Integer>();
	
    /**
     * Binds to the static listItem, so rows appear only after initData has filled it.
     */
    public ContactViewAdapter(Context context, int resource) { 
        super(context, listItem, resource, mapkey, mapres);
    }

    public ContactViewAdapter(Context context, int resource, 
    		String[] from, int[] to) { 
        super(context, listItem, resource, from, to);
    }

    public ContactViewAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, 
            String[] from, int[] to) { 
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
    	
    	// initData stores divider rows with a null image, so a null image marks a divider.
    	boolean isDivider = (listItem.get(position).get(mapkey[0]) == null);
    	
        RelativeLayout listView;
        if (convertView == null) { 
            listView = (RelativeLayout)LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
            		R.layout.listitem_activity_contact, parent, false);
        } else { 
            listView = (RelativeLayout) convertView;
        }

        ImageView inneriv = (ImageView) listView.findViewById(R.id.contact_item_img); 
        TextView innertv = (TextView) listView.findViewById(R.id.contact_item_title); 
        // A recycled row keeps the enabled state, icon visibility and background of its last use,
        // so each branch below resets all three.
        if (isDivider){
        	listView.setEnabled(false);
        	inneriv.setVisibility(View.GONE);
        	listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.list_divider));
        }else{
        	listView.setEnabled(true);
        	inneriv.setVisibility(View.VISIBLE);
        	
        	Object innerRes = listItem.get(position).get(mapkey[0]);
        	// Row 0 is the add-contact row, whose image is an Integer drawable id rather than a
        	// face string; cancelling any pending load first stops an earlier download from
        	// replacing it on a recycled view.
        	if (position == 0){
        		ImageLoader.getInstance().cancelDisplayTask(inneriv);
        		inneriv.setImageResource((Integer) innerRes); 
        	}else if(innerRes.toString().isEmpty()){
        		ImageLoader.getInstance().cancelDisplayTask(inneriv);
        		inneriv.setImageResource(R.drawable.default_face);
        	}else{
        		// Otherwise the face string is placed between the image base URL and the
        		// small-picture suffix.
        		ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + (String) innerRes + ProjectDefine.PIC_URL_MIN, inneriv);
        	}

        	listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.transparent));
        }
        innertv.setText((CharSequence) listItem.get(position).get(mapkey[1]));
        
        return listView; 
    } 
	
	public static void initData(){
		// Clearing all three structures first keeps row indexes, selector entries and positionMap
		// in step when the list is rebuilt.
		listItem.clear();
		positionMap.clear();
		selector.clear();
		userlist = UserDataSet.getContactList();

		/* add new friend addon*/
		HashMap<String,Object> mapadd = new HashMap<String,Object>();
		mapadd.put(mapkey[0], R.drawable.newfriend);
		mapadd.put(mapkey[1], CommonConfig.getGlobleContext().getString(R.string.list_item_addcontact));
		listItem.add(mapadd);
		
		// With no contacts, the list holds only the add-contact row and selector stays empty.
		if (userlist == null || userlist.size() == 0)
			return;
		
		/* sort userlist by nickname pinyin */
		for (int i = 0; i < userlist.size() - 1; i++){
			// Selection sort on the pinyin of each nickname, ignoring case; it reorders the shared
			// userlist in place.
			int minIndex = i;
			String minSpell = StaticFunction.getPinYin(userlist.get(i).getNickName());
			for (int j = i + 1; j < userlist.size(); j ++){
				String curSpell = StaticFunction.getPinYin(userlist.get(j).getNickName());
				if (curSpell.compareToIgnoreCase(minSpell) < 0){
					minIndex = j;
					minSpell = curSpell;
				}
			}
			if (minIndex != i){
				ContactUserInfo temp = userlist.get(i);
				userlist.set(i, userlist.get(minIndex));
				userlist.set(minIndex, temp);
			}
		}
		
		char lastTag = 0;
		if (userlist.size() > 0){
			// The up-arrow key points at row 0, the add-contact row, since only that row exists at
			// this point.
			selector.put(String.format("%c", '\u2191'), listItem.size() - 1);
			lastTag = '\u2191';
		}

		for (int i = 0; i < userlist.size(); i++){
			// Initials outside A-Z are grouped under '#'. A divider is added whenever the initial
			// differs from the previous contact's. For example, initials B, B, D give rows 0 add,
			// 1 divider B, 2, 3, 4 divider D, 5, with selector B→1 and D→4, and positionMap 2→0,
			// 3→1, 5→2.
			char curTag = StaticFunction.getSpells(userlist.get(i).getNickName()).charAt(0);
			if (curTag < 'A' || curTag > 'Z')
				curTag = '#';
			if (lastTag != curTag){
				HashMap<String,Object> mapchardivider = new HashMap<String,Object>();
				mapchardivider.put(mapkey[0], null);
				mapchardivider.put(mapkey[1], String.format("%c", curTag));
				listItem.add(mapchardivider);
				selector.put(String.format("%c", curTag), listItem.size() - 1);
				lastTag = curTag;
			}
			
			HashMap<String,Object> mapcontact = new HashMap<String,Object>();
			mapcontact.put(mapkey[0], userlist.get(i).getUserFace());
			mapcontact.put(mapkey[1], userlist.get(i).getNickName());
			// The key is taken before the add, so it is the row index this contact is about to
			// occupy.
			positionMap.put(listItem.size(), i);
			listItem.add(mapcontact);
		}

	}
	
	public ContactUserInfo getUserByPosition(int position){
		// Only contact rows are keys in positionMap; for row 0 or a divider the lookup is null,
		// and unboxing it throws NullPointerException.
		return userlist.get((Integer)positionMap.get(position));
	}
}
