/*
 * Life moment list screen. HandleHelper's topic list handler is the one place where the list is
 * rebuilt: on MSG_REFRESH_MOMENTLIST it reloads LifeMomentViewAdapter's data, toggles the
 * empty-list background and redraws. Pull-to-refresh, a double tap on the title bar, and opening
 * the screen with no moments held all call TopicDataSet.refreshLifeMomentList for the first page.
 * Scrolling near the end appends more rows from what TopicDataSet already holds. The release
 * button opens the editor only when user credit is not negative, and tapping a row opens that
 * row's detail by its topic code.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.LifeMomentViewAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.TopicDataSet;

import java.util.Map;

/*
 * Activity page to show that the life moment information, including life moment list, life moment
 * editor launcher, refresh local moment list, adding more moment, and return to find activity.
 */
public class ActivityLifeMoment extends Activity {

	private static String TAG = "ActivityLifeMoment";

	private Button btnRet = null;
	private TextView tvTitle = null;
	private ListView dummyListView = null;
	private RelativeLayout noneBack = null;
	private ImageButton dummyRelease = null;
	private RelativeLayout titleArea = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private LifeMomentViewAdapter adapter = null;
	/**
	 * Topic code used by the copy context-menu item to look up the holder name and content placed
	 * on the clipboard; this class only reads it.
	 */
	public static String strToCopy;

	/**
	 * Milliseconds within which a second tap on the title counts as a double tap.
	 */
	private final int DOUBLE_CLICK_TIME = 350;

	/**
	 * Index one past the last visible row; onScroll updates it and onScrollStateChanged reads it.
	 */
	private int lastItem = 0;
	/**
	 * True while no first tap is pending. The first tap clears it, and a timer thread sets it back
	 * after DOUBLE_CLICK_TIME.
	 */
	private boolean waitDouble = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.activity_life_moment);

		try {

			// The handler uses adapter and noneBack, which are assigned only later, in initViews
			// and attachData.
			HandleHelper.getInstance().registerTopiclistHandler(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case ProjectDefine.MSG_REFRESH_MOMENTLIST:
						LifeMomentViewAdapter
								.initData(ProjectDefine.MOMENT_REFRESH_LIFETOP);

						if (adapter.getCount() == 0)
							noneBack.setVisibility(View.VISIBLE);
						else
							noneBack.setVisibility(View.INVISIBLE);

						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});

			// Order matters: addListeners and attachData use the views found by initViews, and the
			// listeners read the adapter that attachData creates.
			initViews();

			addListeners();

			attachData();

			// The first page is requested only when no moments are held, so reopening the screen
			// shows the moments already loaded without a new refresh.
			if (TopicDataSet.getRealLifeMomentCount() == 0)
				TopicDataSet.refreshLifeMomentList(0,
						ProjectDefine.MOMENT_PAGER_COUNT);

		} catch (Exception e) {
			LogUtility.i("ActivityLifeMoment", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppManager.getAppManager().finishActivity(this);
	}

	private void initViews() {
		try {
			titleArea = (RelativeLayout) findViewById(R.id.frame_view_title);
			noneBack = (RelativeLayout) findViewById(R.id.list_view_back);
			btnRet = (Button) findViewById(R.id.list_title_return);
			tvTitle = (TextView) findViewById(R.id.list_view_title);
			dummyRelease = (ImageButton) findViewById(R.id.moment_button_title);
			dummyListView = (ListView) findViewById(R.id.list_view_itemlist);
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.moment_swipe_layout);
		} catch (Exception ee) {
			LogUtility.i(TAG, ee.getMessage());
		}

		LogUtility.i(TAG, "Create Success");
	}

	private void addListeners() {

		// Double click on the title scrolls to top and refreshes
		titleArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example: taps at 0 ms and 200 ms. The first tap clears waitDouble and starts the
				// 350 ms timer; the second finds it false, resets it and refreshes. For taps 500
				// ms apart, the timer has already reset the flag, so the second tap just starts a
				// new wait.
				if (waitDouble) {
					waitDouble = false;

					Thread thread = new Thread() {

						@Override
						public void run() {

							try {
								sleep(DOUBLE_CLICK_TIME);
								if (!waitDouble)
									waitDouble = true;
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

		btnRet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLifeMoment.this.finish();
			}
		});

		dummyRelease.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (CommonConfig.getUserCredit() < 0)
					Toast.makeText(CommonConfig.getGlobleContext(),
							"您的人品值低于0分,暂时不能发帖哦", Toast.LENGTH_SHORT).show();
				else {
					Intent intent = new Intent(
							CommonConfig.getGlobleContext(),
							ActivityMomentEdit.class);
					intent.putExtra("topicfrom", ProjectDefine.TOPIC_FROM_LIFE);
					// Request code 2 is used, but onActivityResult below is empty, so the editor's
					// result is ignored.
					startActivityForResult(intent, 2);
				}
			}
		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// After 500 ms the spinner stops and the first page is requested; the list
						// itself is redrawn only by the topic list handler.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);

								TopicDataSet.refreshLifeMomentList(0,
										ProjectDefine.MOMENT_PAGER_COUNT);
							}
						}, 500);
					}
				});

		dummyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent(CommonConfig.getGlobleContext(),
						ActivityMomentDetail.class);
				intent.putExtra("entryfromcity", false);
				// Each adapter item is a Map, and its "TopicCode" entry identifies the moment for
				// the detail screen.
				intent.putExtra("momentcode", ((Map<?, ?>) adapter.getItem(position)).get("TopicCode").toString());
				startActivityForResult(intent, 2);
			}
		});

		dummyListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtility.i("ActivityLifeMoment",
						"Last:" + lastItem + ";Count:" + adapter.getCount()
								+ ";Scroll:" + scrollState);
				// Runs when a touch scroll starts with the last visible row within two of the end.
				// Example: with 20 rows and rows 10 to 18 visible, lastItem is 19, which is at
				// least 18, so more rows load if TopicDataSet holds more than the adapter shows;
				// otherwise a toast says there are no more.
				if (lastItem >= adapter.getCount() - 2
						&& scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					LogUtility.i("ActivityLifeMoment",
							"MomentCount:"
									+ TopicDataSet.getLifeMomentCount());

					if (TopicDataSet.getLifeMomentCount() > adapter
							.getRealCount()) {
						LogUtility.i("ActivityLifeMoment", "Load more...");
						LifeMomentViewAdapter
								.initData(ProjectDefine.MOMENT_REFRESH_LIFEMORE);

						if (adapter.getCount() == 0)
							noneBack.setVisibility(View.VISIBLE);
						else
							noneBack.setVisibility(View.INVISIBLE);

						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(CommonConfig.getGlobleContext(),
								"已经没有了哦", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	private void attachData() {
		tvTitle.setText(getResources().getString(R.string.list_item_lifemoment));

		LifeMomentViewAdapter
				.initData(ProjectDefine.MOMENT_REFRESH_LIFETOP);

		adapter = new LifeMomentViewAdapter(ActivityLifeMoment.this,
				R.layout.listitem_activity_moment);

		// Shows the empty-list background only when the adapter has no rows.
		if (adapter.getCount() == 0)
			noneBack.setVisibility(View.VISIBLE);
		else
			noneBack.setVisibility(View.INVISIBLE);
		
		dummyListView.setAdapter(adapter);
	}

	private void refreshSelectTop() {
		// The jump to the top happens only when there are rows, but the first-page refresh is
		// requested either way.
		if (adapter.getCount() > 0) {
			dummyListView.setSelection(0);
		}
		TopicDataSet.refreshLifeMomentList(0, ProjectDefine.MOMENT_PAGER_COUNT);
	}

	/**
	 * Results from the editor and detail screens, both started with request code 2, are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		// Item id 1 copies the content of the topic named by strToCopy to the clipboard, labelled
		// with that topic's holder name; the menu info above is not used.
		case 1:
			ClipboardManager clipboard = (ClipboardManager) CommonConfig
					.getGlobleContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData
					.newPlainText(
							"来自"
									+ TopicDataSet
											.getTopicHolderByCode(strToCopy)
									+ "的圈子",
							TopicDataSet.getTopicContentByCode(strToCopy));
			clipboard.setPrimaryClip(clipData);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

}
