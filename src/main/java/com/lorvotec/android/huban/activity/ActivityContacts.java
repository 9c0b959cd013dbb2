/*
 * Shows the contact list with a touchable letter index strip beside it. onCreateView builds the
 * views, fills ContactViewAdapter's class-level data and asks UserDataSet to refresh the contacts.
 * The index strip is built once, after a layout pass has given it a height. onStart creates the
 * refresh handler; onResume registers it with HandleHelper and posts it one refresh message, so
 * each return to the screen re-reads the data, notifies the adapter and tries to draw the index.
 * Touching the strip maps the finger's height to a letter, then scrolls the list to that letter's
 * row from ContactViewAdapter.selector and shows the letter in a pop-out until the finger lifts.
 */
package com.lorvotec.android.huban.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorvotec.android.huban.adapter.ContactViewAdapter;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.umeng.analytics.MobclickAgent;

public class ActivityContacts extends Fragment {

    /**
     * Created anew in each onStart and registered in onResume; it is null until the first onStart.
     */
    private Handler callback = null;
    /**
     * Set once the letters are added; the global-layout listener keeps firing on every layout and
     * would otherwise append another full set of letters each time.
     */
    private boolean    indexDrawn = false;
    private View rootView = null;
    private TextView dummyTextView = null;
    private TextView dummyshowChar = null;
    private ListView dummyListView = null;
    private LinearLayout dummyTagView = null;
    private ContactViewAdapter adapter = null;
    /**
     * A letter's place in this array times tagheight is its offset in the strip, and its text is
     * the key looked up in ContactViewAdapter.selector, so order and spelling both matter.
     */
    private String[] indexStr = { "↑", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z" };

    /**
     * Height of one letter row: the strip's measured height divided by the 28 entries, using
     * integer division, e.g. 560 px gives 20.
     */
    private int tagheight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // An exception is only logged and rootView is still returned; if inflation itself failed,
        // that value is null.
        try {

            //建立View
            rootView = inflater.inflate(R.layout.fragment_activity_main_contact, container, false);

            dummyTextView = (TextView) rootView.findViewById(R.id.contact_view_title);
            dummyListView = (ListView) rootView.findViewById(R.id.contact_view_itemlist);
            dummyTagView = (LinearLayout) rootView.findViewById(R.id.contact_view_taglist);
            dummyshowChar = (TextView) rootView.findViewById(R.id.contact_view_popout);

            String fragmentitle = CommonConfig.getGlobleContext().getString(R.string.title_section2);

            dummyTextView.setText(fragmentitle);

            //初始化数据
            ContactViewAdapter.initData();

            adapter = new ContactViewAdapter(getActivity(), R.layout.listitem_activity_contact);
            dummyListView.setAdapter(adapter);

            dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    LogUtility.i("ActivityContacts", "第" +position+"行被点击");

                    // Row 0 is the entry to new contact requests: it first clears the new-contact
                    // notice through HandleHelper, then opens ActivityContactNew. Every other
                    // enabled row opens that user's details.
                    switch (position){
                        case 0:
                            /**********************************************
                             *1.更新标签状态为已读
                             *2.跳转到添加好友界面
                             **********************************************/
                            HandleHelper.getInstance().notifyNewContactClear();

                            Bundle extras = new Bundle();
                            Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityContactNew.class);
                            extras.putInt("Position", position - 2);
                            intent.putExtras(extras);
                            startActivityForResult(intent, 0);
                            break;
                        default:
                            // Letter dividers are disabled rows and open nothing.
                            if (!view.isEnabled())
                                break;
                            Bundle detailExtras = new Bundle();
                            Intent detailIntent = new Intent(getActivity(), ActivityUserDetail.class);
                            // putExtras with a Bundle here and putExtra in ActivityContactNew both
                            // deliver the same "usercode" key to ActivityUserDetail.
                            detailExtras.putString("usercode", adapter.getUserByPosition(position).getUserCode());
                            detailIntent.putExtras(detailExtras);
                            startActivityForResult(detailIntent, 1);
                            break;
                    }
                }

            });

            //创建索引标签
            ViewTreeObserver observer = dummyTagView.getViewTreeObserver();
            // drawIndexView is called from here because the strip has no measured height before
            // layout, and dividing by that height must wait for a real value.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    drawIndexView();

                }

            });

            //刷新联系人列表
            UserDataSet.refreshContactList();

        }catch (Exception ex){
            LogUtility.i("ActivityContacts", ex.getMessage());
        }

        LogUtility.i("ActivityContacts", "Create View Success");

        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtility.i("ActivityContacts", "Create Success");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same instance is registered in onResume, which relies on onStart having run first.
        callback = new Handler(){

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what){
                    case ProjectDefine.MSG_REFRESH_CONTACTLIST:
                        // Data is rebuilt before notifyDataSetChanged so the list re-reads fresh
                        // rows; drawIndexView after it does nothing once the strip is built.
                        ContactViewAdapter.initData();
                        // 通知ListView将它的DataSource更新,并且刷新数据内容
                        adapter.notifyDataSetChanged();
                        drawIndexView();
                        break;
                    default:
                        break;
                }
            }

        };

        LogUtility.i("ActivityContacts", "Start Success");

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("ActivityContacts");
        LogUtility.i("ActivityContacts", "Pause Success");

    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("ActivityContacts");
        HandleHelper.getInstance().registerContactlistHandler(callback);
        // 离开期间别的界面(手机通讯录)占过这个槽位, 回来时重读一次列表
        callback.sendEmptyMessage(ProjectDefine.MSG_REFRESH_CONTACTLIST);


        LogUtility.i("ActivityContacts", "Resume Success");

    }

    public void drawIndexView(){

        if (!indexDrawn) {
            tagheight = dummyTagView.getMeasuredHeight() / indexStr.length;
            setIndexView();
            indexDrawn = true;
        }

    }

    public void setIndexView() {

        // One LayoutParams instance is shared by all letter views, each as wide as its text and
        // exactly tagheight tall, so the letters stack in equal rows matching the index arithmetic
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, tagheight);

        for (int i = 0; i < indexStr.length; i++) {

            final TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setText(indexStr[i]);
            tv.setPadding(0, 0, 7, 0);
            dummyTagView.addView(tv);

            tv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The finger's height in the strip is the touched letter's top plus the event's
                    // y inside that letter; the moves of a drag keep coming to this letter, so the
                    // index follows the finger. For example, 60 + 45 with tagheight 20 gives index 5,
                    // "D".
                    float y = v.getY() + event.getY();
                    int index = (int) (y / tagheight);

                    // Touches dragged past either end of the strip are dropped, e.g. y 600 with
                    // tagheight 20 gives 30, beyond the last index 27.
                    if (index > -1 && index < indexStr.length) {

                        String key = indexStr[index];

                        // Letters with no entry in selector leave the list where it is, and the
                        // pop-out keeps its previous letter.
                        if (ContactViewAdapter.selector.containsKey(key)) {

                            int pos = ContactViewAdapter.selector.get(key);

                            // Header views come before the adapter's rows in ListView positions,
                            // so the selector's row is shifted by the header count, e.g. row 12
                            // with one header selects position 13.
                            if (dummyListView.getHeaderViewsCount() > 0) {
                                dummyListView.setSelectionFromTop(
                                        pos + dummyListView.getHeaderViewsCount(), 0);//有header
                            } else {
                                dummyListView.setSelectionFromTop(pos, 0);//无header
                            }

                            dummyshowChar.setVisibility(View.VISIBLE);
                            dummyshowChar.setText(indexStr[index]);
                        }

                    }

                    // Scrolling runs for every event, moves included; this switch only darkens the
                    // strip on down and, on up, makes it transparent and hides the pop-out.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dummyTagView.setBackgroundColor(Color.parseColor("#606060"));
                            break;

                        case MotionEvent.ACTION_UP:
                            dummyTagView.setBackgroundColor(Color.parseColor("#00ffffff"));
                            dummyshowChar.setVisibility(View.GONE);
                            break;
                    }
                    // Returning true consumes the down event, so the move and up events of the
                    // same touch keep coming to this view.
                    return true;
                }

            });

        }

    }

}
