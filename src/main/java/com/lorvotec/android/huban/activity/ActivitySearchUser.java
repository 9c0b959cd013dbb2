/*
 * Shows the users found for a keyword passed in the launching intent. onCreate reads the keyword
 * and sets up the title bar. For keywords of six or more characters it starts a background POST
 * query, whose Handler turns the reply into SearchUserInfo rows, caches them in UserDataSet and
 * pushes them into ComplexUserListAdapter's static data. The same array is kept in list, so a
 * tapped row position maps back to its user code when the detail screen is opened.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.ComplexUserListAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.QueryUserByKeywordRequest;
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.UserDataSet;

public class ActivitySearchUser extends Activity {

	/**
	 * Passed as the last request argument; nothing in this class changes it, so each query is sent
	 * with 0.
	 */
	private int count = 0;
	/**
	 * Rows of the latest non-empty reply, in the same order as the adapter data, so list[position]
	 * is the tapped user; stays null until such a reply arrives.
	 */
	private SearchUserInfo[] list = null;
	
	private String keyword = "";
	
	/**
	 * Kept as a field because the response Handler reads the parsed reply from this same object
	 * once the background call finishes.
	 */
	private QueryUserByKeywordRequest qubkr = null;

	private Button dummyButton = null;
	private Button dummyMore = null;
	private TextView dummyTextView = null;
	private ListView dummyListView = null;
	
	private ComplexUserListAdapter adapter = null;		//result list adapter
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);	//add to the activity stack

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_title_listview);

		// Any exception during setup is caught and only logged, leaving the screen partly set up;
		// for example, an intent with no extras or no keyword string.
		try {
			//search keyword
			Intent intent = this.getIntent();
			keyword = intent.getExtras().getString("keyword");
			
			dummyButton = (Button) findViewById(R.id.title_return);
			dummyMore = (Button) findViewById(R.id.title_more);
			dummyTextView = (TextView) findViewById(R.id.title_text);
			dummyListView = (ListView) findViewById(R.id.list_view);
			
			String fragmentitle = getResources().getString(R.string.title_searchresult);
			dummyTextView.setText(fragmentitle);
			
			dummyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dummyMore.setVisibility(View.INVISIBLE);

			//keywords shorter than 6 characters are not queried
			if(keyword.length() < 6){
				// Clears the adapter's static data so that no rows from an earlier search are
				// shown.
				ComplexUserListAdapter.initData(new SearchUserInfo[0]);
			}else{
				// 先清空上次的结果,应答到达前和查无结果时都不显示旧行
				ComplexUserListAdapter.initData(new SearchUserInfo[0]);
				qubkr = new QueryUserByKeywordRequest(keyword, ProjectDefine.USER_TYPE_PER, 10, count);
				HTTPConnectHelper.getInstance().doSomethingBackground(qubkr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// what carries the outcome from HTTPConnectHelper; on failure msg.obj
						// holds the text shown in the toast.
						switch (msg.what) {
						case ProjectDefine.NETWORK_RESULT_SUCCESS:
							if (qubkr.getRespondCount() == 0) {
								Toast toast = Toast.makeText(getApplicationContext(), "\u67e5\u627e\u5931\u8d25", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								// Builds one SearchUserInfo per reported record from the request's
								// per-index getters; for example, a count of 3 reads indices 0, 1
								// and 2.
								list = new SearchUserInfo[qubkr.getRespondCount()];
								for(int i = 0; i < list.length; i++){
									list[i] = new SearchUserInfo(qubkr.getUserCode(i), qubkr.getUserId(i), 
											qubkr.getUserLevel(i), qubkr.getUserSex(i), qubkr.getProvCode(i), 
											qubkr.getProvName(i), qubkr.getCityCode(i), qubkr.getCityName(i), 
											qubkr.getUserName(i), qubkr.getUserLogo(i), qubkr.getUserSign(i), 
											qubkr.getUserCrown(i), qubkr.getNeedConfirm(i), qubkr.getviewpermit(i), qubkr.getSpamShield(i),qubkr.getUserTrend(i));
								}
								// Results are added to the shared user cache before they are
								// shown.
								UserDataSet.addUserInfoIntoCache(list);
								
								// The adapter reads the static data set by initData, and
								// notifyDataSetChanged is what redraws the list with the new rows.
								ComplexUserListAdapter.initData(list);
								adapter.notifyDataSetChanged();
							}
							break;
						case ProjectDefine.NETWORK_RESULT_FAILED:
							Toast toast = Toast.makeText(getApplicationContext(),
									msg.obj.toString(), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						default:
							break;
						}
					}
				});
			}
			
			//result list
			adapter = new ComplexUserListAdapter(this, R.layout.listitem_imgtext);
			// The list shows whatever ComplexUserListAdapter.initData last set, which is the empty
			// array from above until a reply replaces it.
			dummyListView.setAdapter(adapter);
			dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtility.i("ActivitySearchUser", "\u7b2c"+position+"\u884c\u88ab\u70b9\u51fb");
					
					Intent intent = new Intent(ActivitySearchUser.this, ActivityUserDetail.class);
					// disabletemp is always sent as true from this screen; the usercode comes from
					// the row's entry in list.
					intent.putExtra("usercode", list[position].getUserCode());
					intent.putExtra("disabletemp", true);
					startActivityForResult(intent, 0);
				}
			});
		}catch(Exception e){
			LogUtility.i("ActivityAroundPeople", e.getMessage());
		}
		
		LogUtility.i("ActivityAroundPeople", "Create Success");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		AppManager.getAppManager().finishActivity(this);		//remove from the activity stack
	}
}
