/*
 * Shows one user's album of moments in a list, using the user code passed in the launching intent.
 * The adapter's static initData fills the rows, first in top-refresh mode and later in load-more
 * mode when the user drags near the end of the list. A handler registered with HandleHelper
 * repeats the top refresh when message 3 arrives. Double-tapping the title bar scrolls back to the
 * top and asks TopicDataSet for the first 20 moments again. Tapping a row opens the moment detail
 * screen, and the activity registers with AppManager on create and unregisters on destroy.
 */
package com.lorvotec.android.huban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.MyAlbumViewAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.TopicDataSet;

public class ActivityUserAlbum extends FragmentActivity {
	// 双击的响应时间，超过该时间则算单击，低于该时间算双击
	private final int DOUBLE_CLICK_TIME = 350;
	// 双击判断是否有效
	private boolean waitDouble = true;
	private RelativeLayout titleArea = null;
	private ListView lvAlbum = null;
	private MyAlbumViewAdapter adapter = null;
	private int lastItem = 0;
	// 用户代码
	private String usercode = "";
	// 控件
	private Button btnRet = null;
	private Button btnMore = null;
	private TextView tvTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加管理
		AppManager.getAppManager().addActivity(this);
		// 设置布局
		setContentView(R.layout.activity_album_listview);
		// Replaces the empty default, and becomes null if the intent carries no usercode extra.
		usercode = getIntent().getStringExtra("usercode");

		// 消息处理
		HandleHelper.getInstance().registerTopiclistHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 3:// 刷新相册
					MyAlbumViewAdapter.initData(usercode, ProjectDefine.MOMENT_REFRESH_USERTOP);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});

		// 控件初始化
		titleArea = (RelativeLayout) findViewById(R.id.frame_title);
		btnRet = (Button) findViewById(R.id.title_return);
		btnMore = (Button) findViewById(R.id.title_more);
		tvTitle = (TextView) findViewById(R.id.title_text);
		lvAlbum = (ListView) findViewById(R.id.list_view);

		// 初始化控件信息
		btnMore.setVisibility(View.INVISIBLE);

		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle.setText(getResources().getString(R.string.list_item_album));

		// The adapter's static data must hold this user's rows before the adapter is built and
		// attached to the list.
		MyAlbumViewAdapter.initData(usercode, ProjectDefine.MOMENT_REFRESH_USERTOP);
		adapter = new MyAlbumViewAdapter(this, R.layout.listitem_myalbum);
		lvAlbum.setAdapter(adapter);
		// 列表项点击事件
		lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入动态详情
				Intent intent = new Intent(CommonConfig.getGlobleContext(),
						ActivityMomentDetail.class);
				intent.putExtra("momentcode", adapter.getItemCode(position));
				// The reply to request code 2 goes to onActivityResult, which ignores it.
				ActivityUserAlbum.this.startActivityForResult(intent, 2);
			}
		});
		// 标题栏的双击点击事件
		titleArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap clears the flag and starts a thread that sets it back after 350
				// ms. A second tap inside that window finds the flag false, so it resets the flag
				// and refreshes. For example, taps at 0 ms and 200 ms refresh the list, while taps
				// at 0 ms and 500 ms are both treated as first taps.
				if (waitDouble) {
					waitDouble = false;
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// 线程休眠一段时间，目的是判断双击事件是否有效
								sleep(DOUBLE_CLICK_TIME);
								if (!waitDouble) {
									// 重置双击
									waitDouble = true;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					thread.start();
				} else {
					waitDouble = true;
					refreshSelectTop();
				}
			}
		});
		// 滚动条状态
		lvAlbum.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtility.i("ActivityCityMoment", "Last:" + lastItem + ";Count:" + adapter.getCount()
						+ ";Scroll:" + scrollState);
				// More items load only when the user starts dragging within two rows of the end,
				// and only while the album holds more moments than the rows already loaded.
				if (lastItem >= adapter.getCount() - 2
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					LogUtility.i("ActivityCityMoment", "MomentCount:" + TopicDataSet.getCityMomentCount());
					if (TopicDataSet.getUserTopicCount() > adapter.getRealCount()) {
						LogUtility.i("ActivityCityMoment", "Load more...");
						MyAlbumViewAdapter.initData(usercode, ProjectDefine.MOMENT_REFRESH_USERMORE);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(CommonConfig.getGlobleContext(), "已经没有了哦",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Holds one past the last visible index: with row 10 first and 6 rows shown, it is
				// 16, which is then compared with count minus 2.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		// The first 20 moments are fetched at start only when no user moments are held yet.
		if (TopicDataSet.getRealUserTopicCount() == 0) {
			TopicDataSet.refreshUserMomentList(0, 20, usercode);
		}
	}

	private void refreshSelectTop() {
		// Calls setSelection only when the list has rows.
		if (adapter.getCount() > 0) {
			lvAlbum.setSelection(0);
		}
		// Fetches from offset 0 again, replacing what the album shows with the newest 20 moments.
		TopicDataSet.refreshUserMomentList(0, 20, usercode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 管理清除
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
