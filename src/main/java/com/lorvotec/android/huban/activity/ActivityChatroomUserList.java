/*
 * Lists the chat room members passed in the "users" string-list extra, showing each one's avatar,
 * nickname and sex from UserDataSet, and opens ActivityUserDetail for a tapped row. onCreate sets
 * up a title bar with only a back button, fills the rows with initData, then binds them through
 * SimpleUserListAdapter.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.SimpleUserListAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.UserDataSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * User list for Chatroom
 *
 */
public class ActivityChatroomUserList extends Activity {

	private final String TAG = "ActivityChatroomUserList";
	/**
	 * Each screen has its own list, so a later member list leaves an earlier one's rows alone.
	 * initData clears and refills it.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	private Button dummyButton, dummyMore;
	private TextView dummyTextView;
	private ListView dummyListView;
	private SimpleUserListAdapter adapter;
	private ArrayList<String> userlist;

	/**
	 * All views and the adapter start null here and are assigned in onCreate once the layout
	 * exists.
	 */
	public ActivityChatroomUserList() {
		dummyButton = null;
		dummyMore = null;
		dummyTextView = null;
		dummyListView = null;
		adapter = null;
		userlist = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_title_listview);
		try {
			// Null when the intent has no "users" extra; initData checks for that case.
			userlist = getIntent().getStringArrayListExtra("users");

			dummyButton = (Button) findViewById(R.id.title_return);
			dummyMore = (Button) findViewById(R.id.title_more);
			dummyTextView = (TextView) findViewById(R.id.title_text);
			dummyListView = (ListView) findViewById(R.id.list_view);

			String fragmentitle = getResources().getString(R.string.title_online);
			dummyTextView.setText(fragmentitle);

			dummyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityChatroomUserList.this.finish();
				}
			});
			
			dummyMore.setVisibility(View.GONE);
			
			// Must run before the adapter is built. Without a "users" extra the list stays empty.
			initData();
			adapter = new SimpleUserListAdapter(this, listItem);
			dummyListView.setAdapter(adapter);
			
			dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(ActivityChatroomUserList.this, ActivityUserDetail.class);
					// The adapter maps the tapped position back to the usercode stored in that
					// row's map.
					intent.putExtra("usercode", adapter.getItemCode(position));
					ActivityChatroomUserList.this.startActivityForResult(intent, 0);
				}
			});

		} catch (Exception e) {
			LogUtility.i(TAG, e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Builds one map per code in userlist order, so ["a", "b"] gives row a then row b, and a
	 * repeated code gives a repeated row. Each map holds usercode, ItemImage (IMAGE_URL plus the
	 * logo path), ItemTitle and ItemSex, all looked up in UserDataSet.
	 */
	private void initData() {
		if (userlist != null) {
			// listItem is created at declaration, so clearing keeps the same list object the
			// adapter is given.
			if (listItem == null) {
				listItem = new ArrayList<HashMap<String, Object>>();
			}else{
				listItem.clear();
			}

			for (int i = 0; i < userlist.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("usercode", userlist.get(i));
				map.put("ItemImage", CommonConfig.IMAGE_URL
						+ UserDataSet.getLogoByUserCode(userlist.get(i)));
				map.put("ItemTitle", UserDataSet.getNickByUserCode(userlist.get(i)));
				map.put("ItemSex", UserDataSet.getSexByUserCode(userlist.get(i)));
				listItem.add(map);
			}
		}
	}
}
