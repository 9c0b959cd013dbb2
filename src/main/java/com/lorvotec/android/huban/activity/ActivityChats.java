/*
 * Shows the conversation list: onCreateView refills the static ChatViewAdapter.listItem and binds
 * it to the list view, onStart builds a Handler that reloads that data and redraws the list on
 * MSG_REFRESH_CHATLIST, and onResume hands that Handler to HandleHelper. Android runs onStart
 * before onResume, so the handler registered is always the one just built. Each row is routed by
 * its "UserCode": "1" opens comment notices, "0" opens system pushes, and any other code opens a
 * single chat with that user. A context-menu delete clears the matching store and drops the row.
 */
package com.lorvotec.android.huban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.ChatViewAdapter;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.umeng.analytics.MobclickAgent;

public class ActivityChats extends Fragment {
    /**
     * Rebuilt on every onStart; stays null until the first onStart.
     */
    private Handler callback = null;
    /**
     * Set in onCreateView; stays null if setup throws before it, which is why the handler checks
     * it.
     */
    private ChatViewAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null if inflate throws, and that null is what the method then returns.
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_activity_main_dummy, container, false);
            TextView dummyTextView = (TextView)rootView.findViewById(R.id.list_view_title);
            ListView dummyListView = (ListView)rootView.findViewById(R.id.list_view_itemlist);
            RelativeLayout emptyView = (RelativeLayout)rootView.findViewById(R.id.list_view_huban_back);
            String fragmentitle = CommonConfig.getGlobleContext().getString(R.string.title_section1);
            dummyTextView.setText(fragmentitle);


            // Refills the static ChatViewAdapter.listItem, which the adapter reads, so it has to
            // run first.
            ChatViewAdapter.initData();
            // 没有会话时显示空白提示; 列表与适配器总要建好, 以后来的会话才显示得出来
            dummyListView.setEmptyView(emptyView);
            {
                adapter = new ChatViewAdapter(getActivity(), R.layout.listitem_activity_chat);
                dummyListView.setAdapter(adapter);
                dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        LogUtility.i("ActivityChats", "第" + position + "行被点击");
                        // The clicked position indexes listItem directly, so list rows must map
                        // one-to-one and in order onto that list.
                        String code = ChatViewAdapter.listItem.get(position).get("UserCode").toString();
                        // compareToIgnoreCase returning 0 is a case-insensitive equality test.
                        if (code.compareToIgnoreCase("1") == 0)
                        {
                            // Notices are marked read before the list opens, so returning here
                            // shows them as read.
                            PushDataSet.markAllCommentNotifyReaded();
                            Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityNotifyList.class);
                            startActivityForResult(intent, 0);
                        }
                        else if (code.compareToIgnoreCase("0") == 0)
                        {
                            PushDataSet.markAllSystemPushReaded();
                            Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityPushList.class);
                            startActivityForResult(intent, 1);
                        }
                        else
                        {
                            Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityChatInfo.class);
                            Bundle extras = new Bundle();
                            extras.putInt("chatType", ProjectDefine.CHATTYPE_SINGLE);
                            // The row code becomes the chat partner's id, e.g. a row with UserCode
                            // "u42" opens a single chat with userId "u42".
                            extras.putString("userId", code);
                            intent.putExtras(extras);
                            startActivityForResult(intent, 2);
                        }
                    }
                });
                registerForContextMenu(dummyListView);
            }
        } catch (Exception e)
        {
            // Failures are only logged; the success line below still logs, and a partly wired or
            // null view is returned.
            LogUtility.e("ActivityChats", e.getMessage());
        }
        LogUtility.i("ActivityChats", "Create View Success");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtility.i("ActivityChats", "Create Success");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created on the lifecycle (main) thread, so handleMessage runs on the UI thread where the
        // adapter may be touched.
        this.callback = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case ProjectDefine.MSG_REFRESH_CHATLIST:
                        // The static data must be reloaded before notifyDataSetChanged, or the
                        // list redraws the old rows.
                        ChatViewAdapter.initData();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        LogUtility.i("ActivityChats", "Start Success");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityChats");
        HandleHelper.getInstance().registerChatlistHandler(this.callback);
        LogUtility.i("ActivityChats", "Resume Success");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityChats");
        LogUtility.i("ActivityChats", "Pause Success");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group 0, item id 1, order 0; onContextItemSelected matches on that id 1.
        menu.add(0, 1, 0, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {
            case 1: {
                // 别的页面的菜单项 1 不归这里管, 交给它自己处理
                if (menuinfo == null || menuinfo.targetView.getParent() != getView().findViewById(R.id.list_view_itemlist))
                    break;
                // menuinfo.position indexes listItem the same way as a click; "1" and "0" rows
                // clear whole stores instead of one conversation.
                if (ChatViewAdapter.listItem.get(menuinfo.position).get("UserCode").toString().equalsIgnoreCase("1"))
                {
                    PushDataSet.clearCommentReqList();
                }
                else if (ChatViewAdapter.listItem.get(menuinfo.position).get("UserCode").toString().equalsIgnoreCase("0"))
                {
                    PushDataSet.clearSystemPushList();
                }
                else
                {
                    // Any other code names a chat user, so that user's conversation is deleted
                    // from the chat SDK.
                    EMChatManager.getInstance().deleteConversation(ChatViewAdapter.listItem.get(menuinfo.position).get("UserCode").toString());
                }
                // Removal by int index drops the Map at that position; the list redraw must follow
                // it.
                ChatViewAdapter.listItem.remove(menuinfo.position);
                adapter.notifyDataSetChanged();
                // True consumes the selection; other item ids fall through to the superclass.
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

}
