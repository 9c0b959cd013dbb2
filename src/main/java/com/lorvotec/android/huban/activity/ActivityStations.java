/*
 * A fragment that lists the stations of one ProjectDefine.STATION kind, with a letter index strip
 * beside the list. onCreateView fills the list from StationViewAdapter, and tapping a row opens
 * that station's chat room. The strip is filled by drawIndexView and setIndexView on the first
 * global layout pass, once its measured height is known. Touching or dragging on the strip scrolls
 * the list to the first item of a letter found in the adapter's selector map and shows that letter
 * in a popout view. onResume and onPause bracket the page for the Umeng analytics agent.
 */
package com.lorvotec.android.huban.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.StationViewAdapter;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.umeng.analytics.MobclickAgent;

public class ActivityStations extends Fragment {
	private ProjectDefine.STATION mStation;
	/**
	 * Guards drawIndexView so the labels are added only once, even though the layout listener
	 * keeps firing.
	 */
	private boolean indexDrawn=false;
	/**
	 * Pixel height of one index label: the strip's measured height split evenly over the 28
	 * entries of indexStr.
	 */
	private int tagheight;
	private View rootView = null;

	private TextView dummyshowChar = null;
	private ListView dummyListView = null;
	private LinearLayout dummyTagView = null;
	private StationViewAdapter mAdaptor;
	/**
	 * Holds 28 labels: an arrow, A to Z, and '#'. A label scrolls the list only if the adapter's
	 * selector has it as a key.
	 */
	private String[] indexStr = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	
	public ActivityStations(ProjectDefine.STATION sta) {
		mStation = sta;
	}
	
	// 界面重建时 FragmentManager 用它; 车站种类由页序号参数 section_number 得出
	public ActivityStations() {
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
                         ViewGroup container, Bundle savedInstanceState) {
		long start = System.currentTimeMillis();
        try {
        	// mStation is set only by the one-argument constructor. Otherwise the 'section_number'
        	// argument is used as an ordinal of STATION, so 0 gives its first constant.
        	if (mStation == null)
        		mStation = ProjectDefine.STATION.values()[getArguments().getInt("section_number")];
        	rootView = inflater.inflate(R.layout.fragment_activity_find_station, container, false);
        	dummyListView = (ListView) rootView.findViewById(R.id.station_view_itemlist);
        	dummyTagView = (LinearLayout) rootView.findViewById(R.id.station_view_taglist);
        	dummyshowChar = (TextView) rootView.findViewById(R.id.station_view_popout);
        	
        	mAdaptor = new StationViewAdapter(getActivity(), R.layout.listitem_textonly);
        	mAdaptor.initData(mStation);
        	dummyListView.setAdapter(mAdaptor);
        	
        	dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityChatInfo.class);
					Bundle args = new Bundle();
					args.putInt("chatType", ProjectDefine.CHATTYPE_CHATROOM);
					// The chat room code is looked up from the tapped row's text and passed as the
					// user id, with request code 1.
					args.putString("userId", GlobalDataSet.getChatRoomCode(mAdaptor.getItemText(position)));
					intent.putExtras(args);
					startActivityForResult(intent, 1);
				}});
        	
        	ViewTreeObserver vto = dummyTagView.getViewTreeObserver(); 
        	// The strip's height is unknown until layout, so index drawing waits for this
        	// callback. The listener stays registered, and indexDrawn stops later passes from
        	// adding labels again.
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	    @Override
        	    public void onGlobalLayout() {
        	    	drawIndexView();
        	    } 
        	});
		} catch (Exception e) {
			LogUtility.i("ActivityStations", e.getMessage());
		} finally {
			LogUtility.i("ActivityStations", "Create " + mStation + " Cost " + 
					(System.currentTimeMillis() - start) + " millisecond");
		}
        return rootView;
    }
   
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, which includes the station kind.
        MobclickAgent.onPageStart("ActivityStations" + mStation);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityStations" + mStation);
    }
    
    public void drawIndexView(){
    	LogUtility.i("ActivityStations", "Redraw " + mStation + " IndexView");
		if (indexDrawn == false) {
		    // For example, a strip measured at 840 pixels gives 840 / 28 = 30 per label. The
		    // integer division drops any remainder, so the labels may fall a few pixels short of
		    // the strip's height.
		    tagheight = dummyTagView.getMeasuredHeight() / indexStr.length;
		    setIndexView();
		    indexDrawn=true;
	    }
	}
    
    public void setIndexView() {
    	// All labels share this one params object, so each has the same height, tagheight.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagheight);
        for (int i = 0; i < indexStr.length; i++) {
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setText(indexStr[i]);
            tv.setPadding(0, 0, 7, 0);
            dummyTagView.addView(tv);
            
            tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The finger's height in the strip is the touched label's top plus the event's y
					// inside that label; the moves of a drag keep coming to this label, so the index
					// follows the finger. For example, 90 + 40 with tagheight 30 gives 4, "D".
					float y = v.getY() + event.getY();
					int index = (int) (y / tagheight);
					// A touch above or below the strip gives an out-of-range index and causes no
					// scrolling.
					if (index > -1 && index < indexStr.length) { 
						String key = indexStr[index];
						if (mAdaptor.selector.containsKey(key)) {
							int pos = mAdaptor.selector.get(key);
							// 从顶部位置开始显示该字母对应的项
							if (dummyListView.getHeaderViewsCount() > 0) {
								// Header views come before the adapter's items, so the adapter
								// position is shifted by their count.
								dummyListView.setSelectionFromTop(pos + dummyListView.getHeaderViewsCount(), 0);
							} else {
								dummyListView.setSelectionFromTop(pos, 0);
							}
							dummyshowChar.setVisibility(View.VISIBLE);
							dummyshowChar.setText(indexStr[index]);
						}
					}
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						dummyTagView.setBackgroundColor(Color.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						// Lifting the finger clears the strip background and hides the popout
						// letter.
						dummyTagView.setBackgroundColor(Color.parseColor("#00ffffff"));
						dummyshowChar.setVisibility(View.GONE);
						break;
					}
					return true;
				}
			});
        }
        // Raises the strip above its siblings in the parent's drawing order, so it is drawn on top
        // of them.
        dummyTagView.bringToFront();
    }
}
