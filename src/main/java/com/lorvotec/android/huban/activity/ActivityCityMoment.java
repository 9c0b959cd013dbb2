/*
 * Shows the city moments feed: onCreateView wires a title double tap that scrolls to the top and
 * re-requests the first page, a city button whose selector result resets the feed, a post button
 * gated on user credit, pull-to-refresh, and paging when the list is dragged near its end. Rows
 * reach the screen through MomentViewAdapter.initData, which is called with a mode (top, more, or
 * new city) before each notifyDataSetChanged, while TopicDataSet.refreshCityMomentList is called
 * with a start value and ProjectDefine.MOMENT_PAGER_COUNT. A handler registered in onResume
 * reloads the top of the feed on MSG_REFRESH_MOMENTLIST. After each reload the noneBack
 * placeholder is shown only when the adapter count is zero.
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.MomentViewAdapter;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.TopicDataSet;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ActivityCityMoment extends Fragment {
    /**
     * Milliseconds in which a second title tap counts as a double tap.
     */
    private final int DOUBLE_CLICK_TIME = 350;
    /**
     * True means the next tap is a first tap; false means a first tap came less than
     * DOUBLE_CLICK_TIME ago.
     */
    private boolean waitDouble = true;

    private Handler callback = null;
    private ListView dummyListView = null;
    private MomentViewAdapter adapter = null;
    private Button dummyLocation = null;
    private RelativeLayout titleArea = null;
    private RelativeLayout noneBack = null;
    private ImageButton dummyRelease = null;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Index one past the last visible row, kept by onScroll and read when a drag starts.
     */
    private int lastItem = 0;

    /**
     * Read as a topic code by the copy menu action, which looks up that topic's holder and
     * content.
     */
    public static String strToCopy = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Start time for the cost logged in the finally block.
        long start = System.currentTimeMillis();
        // Inflated outside the try, so an inflation failure propagates while later setup failures
        // still return this view.
        View rootView = inflater.inflate(R.layout.fragment_activity_main_moment, container, false);
        try {
            titleArea = (RelativeLayout)rootView.findViewById(R.id.frame_view_title);
            noneBack = (RelativeLayout)rootView.findViewById(R.id.list_view_back);
            titleArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trace: a tap at 0 ms sets false and starts a thread that sets true again at
                    // 350 ms; a tap at 200 ms finds false and refreshes, while a tap at 400 ms
                    // finds true and is treated as a new first tap.
                    if (waitDouble) {//单击事件
                        waitDouble = false;
                        Thread thread = new Thread() { //延迟判断是单击还是双击
                            @Override
                            public void run() {
                                try {
                                    sleep(DOUBLE_CLICK_TIME);
                                    if (!waitDouble) waitDouble = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                    }
                    else
                    {
                        waitDouble = true;
                        refreshSelectTop();
                    }
                }
            });

            dummyLocation = (Button) rootView.findViewById(R.id.list_view_title);
            String fragmentitle = CommonConfig.getConfigCityName();
            dummyLocation.setText(fragmentitle);
            dummyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityCitySelector.class);
                    intent.putExtra("hot", true);
                    // Request code 1 is the one onActivityResult treats as a city choice.
                    startActivityForResult(intent, 1);
                }
            });

            dummyRelease = (ImageButton) rootView.findViewById(R.id.moment_button_title);
            dummyRelease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a negative credit blocks posting; a credit of exactly 0 may still post.
                    if (CommonConfig.getUserCredit() < 0)
                    {
                        Toast.makeText(CommonConfig.getGlobleContext(),
                                "您的人品值低于0分,暂时不能发帖哦",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityMomentEdit.class);
                        intent.putExtra("topicfrom", ProjectDefine.TOPIC_FROM_CITY);
                        startActivityForResult(intent, 2);
                    }
                }
            });

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.moment_swipe_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner stays up 500 ms, then is hidden and the first page requested;
                    // this Handler is made on the UI thread, so run executes there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            TopicDataSet.refreshCityMomentList(0, ProjectDefine.MOMENT_PAGER_COUNT);
                        }
                    }, 500);
                }
            });

            dummyListView = (ListView)rootView.findViewById(R.id.list_view_itemlist);
            // Fills the adapter's data for the top of the city feed before the adapter is built
            // and its count checked.
            MomentViewAdapter.initData(ProjectDefine.MOMENT_REFRESH_CITYTOP);
            adapter = new MomentViewAdapter(getActivity(), R.layout.listitem_activity_moment);
            // Placeholder shows only for an empty feed, e.g. count 0 → visible, count 5 →
            // invisible.
            if (adapter.getCount() == 0)
            {
                noneBack.setVisibility(RelativeLayout.VISIBLE);
            }
            else
            {
                noneBack.setVisibility(RelativeLayout.INVISIBLE);
            }

            dummyListView.setAdapter(adapter);
            dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityMomentDetail.class);
                    intent.putExtra("entryfromcity", true);
                    // Each item is a Map whose "TopicCode" identifies the moment to show;
                    // entryfromcity marks that it was opened from this feed.
                    intent.putExtra("momentcode", ((Map<?, ?>) adapter.getItem(position)).get("TopicCode").toString());
                    startActivityForResult(intent, 3);
                }
            });

            dummyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    LogUtility.i("ActivityCityMoment", "Last:" + lastItem + ";Count:" + adapter.getCount() + ";Scroll:" + scrollState);
                    // Paging starts only when a drag begins near the end, e.g. 20 rows with rows
                    // 12–19 visible gives lastItem 12 + 8 = 20, which is at least 20 − 2 = 18, so
                    // it loads.
                    if (lastItem >= adapter.getCount() - 2 && scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    {
                        LogUtility.i("ActivityCityMoment", "MomentCount:" + TopicDataSet.getCityMomentCount());
                        // More is loaded only when the store holds more moments than the adapter
                        // already shows; otherwise a "none left" toast appears.
                        if (TopicDataSet.getCityMomentCount() > adapter.getRealCount())
                        {
                            LogUtility.i("ActivityCityMoment", "Load more...");
                            MomentViewAdapter.initData(ProjectDefine.MOMENT_REFRESH_CITYMORE); //3表示加载更多数据
                            if (adapter.getCount() == 0)
                            {
                                noneBack.setVisibility(RelativeLayout.VISIBLE);
                            }
                            else
                            {
                                noneBack.setVisibility(RelativeLayout.INVISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(CommonConfig.getGlobleContext(), "已经没有了哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // E.g. first visible 12 with 8 visible rows gives 20.
                    ActivityCityMoment.this.lastItem = firstVisibleItem + visibleItemCount;
                }
            });
            // The first page is requested only when the store has no city moments yet, so
            // recreating the view does not re-request a full store.
            if (TopicDataSet.getRealCityMomentCount() == 0)
            {
                TopicDataSet.refreshCityMomentList(0, ProjectDefine.MOMENT_PAGER_COUNT);
            }
        } catch (Exception e)
        {
            // Setup failures are only logged; the view is returned with whatever was wired before
            // the failure.
            LogUtility.i("ActivityCityMoment", e.getMessage());
        } finally {
            LogUtility.i("ActivityCityMoment", "Create City Moment Cost " + (System.currentTimeMillis() - start) + " millisecond");
        }
        return rootView;
    }


    /**
     * Jumps to row 0 only when rows exist, then requests the first page again.
     */
    private void refreshSelectTop() {
        if (adapter.getCount() > 0)
        {
            dummyListView.setSelection(0);
        }
        TopicDataSet.refreshCityMomentList(0, ProjectDefine.MOMENT_PAGER_COUNT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtility.i("ActivityCityMoment", "Create Success");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built on the UI thread each start, so handleMessage can touch the adapter and views.
        this.callback = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case ProjectDefine.MSG_REFRESH_MOMENTLIST:
                        // A refresh message always reloads the top-of-feed data, replacing any
                        // pages loaded by scrolling.
                        MomentViewAdapter.initData(ProjectDefine.MOMENT_REFRESH_CITYTOP);
                        if (adapter.getCount() == 0)
                        {
                            noneBack.setVisibility(RelativeLayout.VISIBLE);
                        }
                        else
                        {
                            noneBack.setVisibility(RelativeLayout.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        LogUtility.i("ActivityCityMoment", "Start Success");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityCityMoment");
        LogUtility.i("ActivityCityMoment", "Pause Success");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityCityMoment");
        // Registered on each resume so TopicDataSet refresh messages reach the handler built in
        // onStart.
        HandleHelper.getInstance().registerTopiclistHandler(this.callback);
        LogUtility.i("ActivityCityMoment", "Resume Success");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful city choice is handled; an empty city string leaves the current city
        // and feed unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String str = data.getExtras().getString("city");
            if (!str.isEmpty()) {
                dummyLocation.setText(str);
                // The city is saved before the new-city reload, then the feed is redrawn and a
                // page requested starting at getCityMomentCount().
                CommonConfig.setConfigCity(str);
                MomentViewAdapter.initData(ProjectDefine.MOMENT_REFRESH_NEWCITY);
                if (adapter.getCount() == 0)
                {
                    noneBack.setVisibility(RelativeLayout.VISIBLE);
                }
                else
                {
                    noneBack.setVisibility(RelativeLayout.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                TopicDataSet.refreshCityMomentList(TopicDataSet.getCityMomentCount(), ProjectDefine.MOMENT_PAGER_COUNT);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {
            case 2: {
                ClipboardManager clipboard = (ClipboardManager)CommonConfig.getGlobleContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label names the topic holder and the text is the topic content, both
                // looked up from strToCopy.
                ClipData clip = ClipData.newPlainText("来自" + TopicDataSet.getTopicHolderByCode(ActivityCityMoment.strToCopy) + "的圈子", TopicDataSet.getTopicContentByCode(ActivityCityMoment.strToCopy));
                clipboard.setPrimaryClip(clip);
                break;
            }
        }
        // After a copy the break falls through here, so the superclass result is returned rather
        // than true.
        return super.onContextItemSelected(item);
    }
}
