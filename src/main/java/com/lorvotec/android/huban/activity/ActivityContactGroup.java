/*
 * Shows a title bar and a fixed two-row list built with SimpleAdapter. The return button finishes
 * the activity, and tapping a row only logs its position. All view setup runs in one try block
 * that logs an exception's message, and "Create Success" is logged after that block in either
 * case. AppManager is told of the activity in onCreate and again in onDestroy.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityContactGroup extends Activity  {
	/**
	 * Holds the bundle passed to onCreate, which is null on a first launch.
	 */
	public Bundle extras;
	Button dummyButtonNew;
	Button dummyButtonRet;
	TextView dummyTextView;
	ListView dummyListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		extras = savedInstanceState;
		super.onCreate(savedInstanceState);
		// Append this activity to the app manager
		AppManager.getAppManager().addActivity(this);
		// Set the default view of this activity
		setContentView(R.layout.activity_contact_group);
		// An exception while finding or wiring the views stops the rest of the setup but not the
		// activity; only its message reaches the log.
		try{
			// Match the widgets
			dummyButtonRet = (Button)findViewById(R.id.group_title_return);
			dummyTextView = (TextView)findViewById(R.id.text_title_group);
			dummyListView = (ListView)findViewById(R.id.list_view_group);
			dummyButtonNew = (Button)findViewById(R.id.group_title_new);
			// Customise the group name
			String fragmentitle = CommonConfig.getGlobleContext().getString(R.string.list_item_contactcategory);
			
			dummyTextView.setText(fragmentitle);
			// Add listener to the button
			dummyButtonRet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Jump back to previous page
					ActivityContactGroup.this.finish();
				}
			});
			dummyButtonNew.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			// Fill the simple list
			String[]listKey = {"Text"};
			// listKey and listRes are read in parallel: the value under the i-th key fills the
			// view with the i-th id in each row of listitem_textonly.
			int[]listRes = {R.id.text_item_value};
			ArrayList<HashMap<String, Object>> listItem= new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> curmap = new HashMap<String, Object>();
			curmap.put("Text", "\ufffd\ufffd\ufffd\ufffd");
			listItem.add(curmap);
			// Each row gets its own map; putting the second text into the first map would make
			// both rows show the same text.
			curmap = new HashMap<String, Object>();
			curmap.put("Text", "\ufffd\ufffd\ufffd\ufffd(3)");
			listItem.add(curmap);
			dummyListView.setAdapter(new SimpleAdapter(this, listItem,
					R.layout.listitem_textonly, listKey, listRes));
			// Add listener to listitem
			dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
					// Log the clicked position
					LogUtility.i("ActivityContactGroup", "\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd" + position + "\ufffd\ufffd");
				} 
			}); 
		} catch(Exception e){
			LogUtility.i("ActivityContactGroup", e.getMessage());
		}
		// Log
		LogUtility.i("ActivityContactGroup", "Create Success");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
