/*
 * Shows users located near the device's stored coordinates, in two stages. Until the static flag
 * is set, onCreate shows a prompt screen, whose search button sets the flag, starts a background
 * query and swaps in a list layout. The query's handler turns each returned row into a
 * SearchUserInfo, caches the array, hands it to the list adapter and refreshes it. The list's item
 * clicks read the same array to open a user's detail screen. The list's menu clears the flag and
 * closes, so the next visit starts at the prompt again.
 */
package com.lorvotec.android.huban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.ComplexUserListAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.QueryUserByLocateRequest;
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.lorvotec.android.huban.view.MyContextMenu;

@SuppressLint("HandlerLeak")
public class ActivityAroundPeople extends Activity {

	private Button dummyReturn = null;
	private Button dummyMore = null;
	private TextView dummyTextView = null;
	private ListView dummyListView = null;
	/**
	 * Static, so it outlives this activity instance: once search has been tapped, later visits in
	 * the same process skip the prompt and go straight to the list.
	 */
	private static boolean alreadLocated = false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(ActivityAroundPeople.this);
		ActivityAroundPeople.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			if (!alreadLocated) {
				setToAllowView();
			} else {
				// The result comes back as a Handler message, handled on the main thread only
				// after the current call finishes, by which time setToListView has built the
				// adapter that the handler refreshes.
				searchAround();
				setToListView();
			}
		} catch (Exception e) {
			LogUtility.i("ActivityAroundPeople", e.getMessage());
		}
		LogUtility.i("ActivityAroundPeople", "Create Success");
	}

	/**
	 * Prompt layout: the title's return button just closes, and the search button is the only
	 * place that sets alreadLocated to true.
	 */
	private void setToAllowView() {
		setContentView(R.layout.activity_around_allow);
		dummyReturn = (Button) findViewById(R.id.allow_title_return);
		dummyTextView = (TextView) findViewById(R.id.allow_title_text);
		dummyMore = (Button) findViewById(R.id.allow_btn_search);
		String fragmentitle = getResources().getString(
				R.string.list_item_around);
		dummyTextView.setText(fragmentitle);
		dummyReturn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityAroundPeople.this.finish();
			}

		});
		dummyMore.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				alreadLocated = true;
				searchAround();
				setToListView();
			}

		});
	}

	/**
	 * Kept as a field because the response handler reads the results back out of this same request
	 * object.
	 */
	private QueryUserByLocateRequest qublr = null;

	private void searchAround() {
		// Coordinates come from CommonConfig's stored latitude and longitude, sent as the GCJ
		// type.
		qublr = new QueryUserByLocateRequest(ProjectDefine.GEO_TYPE_GCJ,CommonConfig.getLatitude(),CommonConfig.getLongitude(),20,0);
		HTTPConnectHelper.getInstance().doSomethingBackground(qublr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// On any result other than success, the message object's text is shown as a toast
				// and the current list data stays as it is.
				if (msg.what != ProjectDefine.NETWORK_RESULT_SUCCESS) {
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					return;
				}

				// One entry per returned row: with a respond count of 3, data becomes a 3-element
				// array filled from indexes 0 to 2 of the request, and initData plus
				// notifyDataSetChanged then replace what the list shows.
				data = new SearchUserInfo[qublr.getRespondCount()];
				for(int i = 0;i < qublr.getRespondCount();i++){
					data[i] = new SearchUserInfo(qublr.getUserCode(i),qublr.getUserId(i),qublr.getUserLevel(i),qublr.getUserSex(i),qublr.getProvCode(i),qublr.getProvName(i),qublr.getCityCode(i),qublr.getCityName(i),qublr.getUserName(i),qublr.getUserLogo(i),qublr.getUserSign(i),qublr.getUserCrown(i),qublr.getNeedConfirm(i),qublr.getviewpermit(i),qublr.getSpamShield(i),qublr.getUserTrend(i));
				}

				UserDataSet.addUserInfoIntoCache(data);
				ComplexUserListAdapter.initData(data);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void setToListView() {
		setContentView(R.layout.activity_title_listview);
		try {
			dummyReturn = (Button) findViewById(R.id.title_return);
			dummyMore = (Button) findViewById(R.id.title_more);
			dummyTextView = (TextView) findViewById(R.id.title_text);
			dummyListView = (ListView) findViewById(R.id.list_view);
			String fragmentitle = getResources().getString(R.string.list_item_around);
			dummyTextView.setText(fragmentitle);
			dummyReturn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Messages come from the context menu, whose only entry is what 0; it resets
			// alreadLocated before finishing so the prompt screen shows next time.
			Handler menuHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						alreadLocated=false;
						ActivityAroundPeople.this.finish();
						break;
					}
				}

			};
			dummyMore.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyContextMenu mca = new MyContextMenu(
							ActivityAroundPeople.this, R.style.selectorDialog,
							new String[] { "清除位置并退出" }, menuHandler);
					mca.show();
				}
			});

			
			// On a new instance data is still the empty array, so the list starts empty until the
			// response handler fills it.
			ComplexUserListAdapter.initData(data);
			adapter = new ComplexUserListAdapter(ActivityAroundPeople.this,
					R.layout.listitem_imgtext);
			dummyListView.setAdapter(adapter);
			dummyListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtility.i("ActivityAroundPeople", "第" + position + "行被点击");
					Intent intent = new Intent(ActivityAroundPeople.this, ActivityUserDetail.class);
					// position is used as an index into data, the array last passed to initData.
					intent.putExtra("usercode",data[position].getUserCode());
					intent.putExtra("friendship",false);
					startActivityForResult(intent, 0);
				}
			});
		} catch (Exception e) {
			LogUtility.i("ActivityAroundPeople", e.getMessage());
		}
	}

	
	private ComplexUserListAdapter adapter = null;
	/**
	 * Starts empty rather than null, so the first initData call and the click listener have a
	 * valid array before any response.
	 */
	private SearchUserInfo[] data = new SearchUserInfo[0];
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance from AppManager, pairing with addActivity in onCreate.
		AppManager.getAppManager().finishActivity(ActivityAroundPeople.this);
	}
	
	
}
