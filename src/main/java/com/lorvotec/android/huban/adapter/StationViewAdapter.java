/*
 * Builds an alphabetically sectioned list of station chat-room names for one station type.
 * initData fetches the names once from GlobalDataSet and inserts a divider row before each new
 * initial letter, taken from StaticFunction.getSpells. It also records each divider's row index in
 * selector so a caller can jump to a letter. getView then draws dividers as short disabled rows
 * and names as taller enabled rows in the layout passed to the constructor. getCount is zero until
 * initData has added rows.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.util.ArrayList;
import java.util.HashMap;

//定义适配器
public class StationViewAdapter extends BaseAdapter {
	private Context ctx;
	private int iResource;
	/**
	 * An empty array marks "not loaded yet"; initData only loads while its length is zero.
	 */
	private String[] listValue = new String[0];
	/**
	 * mapkey[0] holds a Boolean telling a divider from a name row; mapkey[1] holds the text shown
	 * in text_item_value.
	 */
	private String[] mapkey = {"ItemDivider","ItemTitle"};
	private int[] mapres = {R.id.text_item_value};
	private ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	/**
	 * Maps a letter or "#" to the row index of its divider, e.g. dividers at rows 0 and 3 give
	 * {"A":0,"B":3}.
	 */
	public HashMap<String, Integer> selector = new HashMap<String, Integer>();
	public StationViewAdapter(Context context, int resource) {
		super();
		ctx=context;
		iResource = resource;
	}
	//重写getView方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup.LayoutParams lp;
		// Every row map built by initData carries this Boolean, so the cast always finds a value
		// for those rows.
		boolean isDivider = (Boolean)listItem.get(position).get(mapkey[0]);
		RelativeLayout listView;
		// The inflated root must be a RelativeLayout containing text_item_value; recycled views
		// are reused as they are.
		if (convertView == null) {
			listView = (RelativeLayout)LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(iResource, parent, false);
		}else{
			listView = (RelativeLayout)convertView;
		}
		TextView innertv = (TextView)listView.findViewById(mapres[0]);
		// Both branches reset enabled state, height, background and text colour, because a
		// recycled view may still carry the other row kind's styling.
		if(isDivider){
			listView.setEnabled(false);
			// Height scales with screen density using integer division: at density 320 a divider
			// is 320*20/160 = 40 px, and a name row below is 320*47/160 = 94 px.
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonConfig.getScreenDensity()*20/160);
			listView.setLayoutParams(lp);
			listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.list_divider));
			innertv.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.input_text));
		}else{
			listView.setEnabled(true);
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonConfig.getScreenDensity()*47/160);
			listView.setLayoutParams(lp);
			listView.setBackgroundColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.main_back));
			innertv.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.title_text));
		}
		innertv.setText((CharSequence)listItem.get(position).get(mapkey[1]));
		return listView;
	}
	/**
	 * Returns the row's text: the section letter for a divider, the station name otherwise.
	 */
	public String getItemText(int position){
		return (String)listItem.get(position).get(mapkey[1]);
	}
	//重写getItem方法
	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers read row text through getItemText.
		return null;
	}
	//重写getItemId方法
	@Override
	public long getItemId(int position) {
		return 0;
	}
	//重写getCount方法
	@Override
	public int getCount() {
		return listItem.size();	
	}
	public void initData(ProjectDefine.STATION sta){
		// Once listValue holds names, later calls skip the load, so rows are not appended twice.
		if(listValue.length<=0){
			long time=System.currentTimeMillis();
			switch (sta) {
			case airport:
				listValue = GlobalDataSet.getChatRoomList(ProjectDefine.GROUP_TYPE_AIRPORT);
				break;
			case railway:
				listValue = GlobalDataSet.getChatRoomList(ProjectDefine.GROUP_TYPE_RAILWAY);
				break;
			case bus:
				listValue = GlobalDataSet.getChatRoomList(ProjectDefine.GROUP_TYPE_BUS);
				break;
			default:
				listValue = null;
				break;
			}
			LogUtility.i("ActivityStations","Query "+sta+" Data Cost "+(System.currentTimeMillis()-time)+" millisecond");
			// A null or empty result adds no rows, leaving getCount at 0.
			if(listValue == null || listValue.length == 0) return;
			char lastTag=0;
			char curTag;
			//构建数据集
			for(int k=0;k<listValue.length;k++){
				// Letters 'A' to 'Z' open letter sections; any other first character falls under
				// '#'.
				curTag=StaticFunction.getSpells(listValue[k]).charAt(0);        	
				if(curTag>='A'&& curTag<='Z'){
					// A divider is added only when the letter differs from the previous row's
					// letter, so the input must already be grouped by initial. Initials B, A, B
					// would give two B sections, and selector "B" would end on the second one.
					if(lastTag!=curTag){
						HashMap<String,Object> mapchardivider = new HashMap<String, Object>();
						mapchardivider.put(mapkey[0], true);
						mapchardivider.put(mapkey[1], String.format("%c", curTag));
						listItem.add(mapchardivider);
						selector.put(String.format("%c", curTag), listItem.size()-1);
						lastTag=curTag;
					}
				}else{
					// All non-letter names share one '#' section, opened by the first such name
					// after a letter section.
					if(lastTag!='#'){
						curTag='#';
						HashMap<String,Object> mapchardivider = new HashMap<String, Object>();
						mapchardivider.put(mapkey[0], true);
						mapchardivider.put(mapkey[1], String.format("%c", curTag));
						listItem.add(mapchardivider);
						selector.put(String.format("%c", curTag), listItem.size()-1);
						lastTag=curTag;
					}
				}
				// The name row follows the divider added for its letter, if one was added.
				HashMap<String,Object> mapcontact= new HashMap<String, Object>();
				mapcontact.put(mapkey[0], false);
				mapcontact.put(mapkey[1], listValue[k]);
				listItem.add(mapcontact);
			}
			LogUtility.i("ActivityStations","Initial "+sta+" Tag Cost "+(System.currentTimeMillis()-time)+" millisecond");
		}
	}
}
