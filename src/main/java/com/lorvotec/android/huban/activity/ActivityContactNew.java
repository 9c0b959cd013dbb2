/*
 * Shows the pending contact requests in a list and offers ways to reach new people: a keyword
 * search, the phone's address book, and an invite shared through QQ or WeChat. onCreate wires
 * every view and registers a push-list handler with HandleHelper. When that handler gets
 * MSG_REFRESH_PUSHLIST, it rebuilds ContactAddViewAdapter's class-level data and refreshes the
 * adapter. onDestroy deregisters the handler, so it exists only while this activity lives.
 * Deleting a request from the context menu and clearing the list both go to PushDataSet, and
 * neither touches the adapter here. The activity is also the ShareSDK listener for both share
 * buttons and only logs their outcome.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.ContactAddViewAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;

import java.util.HashMap;

public class ActivityContactNew extends Activity implements PlatformActionListener {

    private TextView dummyTextView;
    private ListView dummyListView;
    private EditText dummyEditText;
    private Button dummyButtonRet;
    private Button dummyButtonClear;
    private Button btnPhone,btnQQ,btnWeChat;
    private ContactAddViewAdapter adapter;
    public Bundle extras;
    public static Handler callback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        extras = savedInstanceState;

        super.onCreate(savedInstanceState);

        // The activity is registered with AppManager here and passed to its finishActivity in
        // onDestroy.
        AppManager.getAppManager().addActivity(this);

        setContentView(R.layout.activity_contact_addfriend);

        // Any exception during setup is only logged with its message; the steps after the failing
        // one do not run, so later listeners, the adapter and the context menu stay unset.
        try {

            /***********************************************
             *设置新请求监听器,当有新请求时，更新本ListView
             ***********************************************/
            HandleHelper.getInstance().registerPushlistHanlder(new Handler(){

                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case ProjectDefine.MSG_REFRESH_PUSHLIST:
                            // initData is called on the class, not on the adapter, and runs before
                            // notifyDataSetChanged so the ListView re-reads rows that are already
                            // rebuilt. The handler is registered before the adapter is created, so
                            // a refresh that arrives earlier, or after a failed setup, finds
                            // adapter null and only rebuilds the data.
                            ContactAddViewAdapter.initData();

                            // 通知ListView将它的DataSource更新,并且刷新数据内容
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }

            });

            // These lookups depend on setContentView having run above; before it, findViewById
            // would find none of these ids.
            dummyButtonRet = (Button) findViewById(R.id.addfriend_title_return);

            btnPhone = (Button) findViewById(R.id.addfriend_function_phone);
            btnQQ = (Button) findViewById(R.id.addfriend_function_qq);
            btnWeChat = (Button) findViewById(R.id.addfriend_function_mmchat);

            dummyTextView = (TextView) findViewById(R.id.addfriend_title_text);
            dummyEditText = (EditText) findViewById(R.id.addfriend_function_search);
            dummyListView = (ListView) findViewById(R.id.addfriend_list_view);
            dummyButtonClear = (Button) findViewById(R.id.addfriend_button_clear);

            String fragmentitle = CommonConfig.getGlobleContext().getString(R.string.list_item_addcontact);
            dummyTextView.setText(fragmentitle);

            //Button的回调函数
            dummyButtonRet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //设置搜索文本框事件
            dummyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // A search starts only when the text is non-empty and either the keyboard's
                    // search action fires or an Enter key event arrives; event is null for plain
                    // IME actions, hence the null check. Returning true marks the action as
                    // handled, while false leaves it to the default handling.
                    if (!dummyEditText.getText().toString().isEmpty() && (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                        Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivitySearchUser.class);
                        intent.putExtra("keyword", dummyEditText.getText().toString());
                        startActivityForResult(intent, 0);

                        return true;

                    }
                    return false;
                }
            });

            //获取手机通讯录
            btnPhone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityMobileContactList.class);
                    startActivityForResult(intent, 0);
                }
            });

            //分享到QQ
            btnQQ.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both share buttons send the same title, text and image link; QQ takes the
                    // target link in titleUrl, while WeChat takes it in url.
                    Platform pfQQ = ShareSDK.getPlatform(QQ.NAME);

                    QQ.ShareParams sp = new QQ.ShareParams();
                    sp.setContentType(4);
                    sp.title = "我在【呼伴】等你";
                    sp.text = "远离微商,告别臃肿,从今不做'企鹅人'!";
                    sp.imageUrl= "http://mucard.mugeda.com/campaigns/568e0b99a3664ea37c0001d2/20160124022111/56a37a01a3664ef52d0000e4/56a378fca3664e1c5b00003f.png";
                    sp.titleUrl ="http://card.mugeda.com/campaigns/568e0b99a3664ea37c0001d2/20160124022111/56a37a01a3664ef52d0000e4/index.html?t=2126513458&custom=&crid=&s=2";

                    // With this activity as listener, the share result comes back to onComplete,
                    // onError or onCancel below.
                    pfQQ.setPlatformActionListener(ActivityContactNew.this); // 设置分享事件回调
                    // 执行图文分享
                    pfQQ.share(sp);
                }
            });

            //分享到微信
            btnWeChat.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Platform pfWX = ShareSDK.getPlatform(Wechat.NAME);

                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.shareType = 4;
                    sp.title = "我在【呼伴】等你";
                    sp.text = "远离微商,告别臃肿,从今不做'企鹅人'!";
                    sp.imageUrl= "http://mucard.mugeda.com/campaigns/568e0b99a3664ea37c0001d2/20160124022111/56a37a01a3664ef52d0000e4/56a378fca3664e1c5b00003f.png";
                    sp.url ="http://card.mugeda.com/campaigns/568e0b99a3664ea37c0001d2/20160124022111/56a37a01a3664ef52d0000e4/index.html?t=2126513458&custom=&crid=&s=2";

                    pfWX.setPlatformActionListener(ActivityContactNew.this); // 设置分享事件回调
                    // 执行图文分享
                    pfWX.share(sp);
                }
            });

            //清空请求列表
            dummyButtonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the stored request list is cleared; the adapter is not notified here,
                    // and in this class the visible list is redrawn only by the
                    // MSG_REFRESH_PUSHLIST handler.
                    PushDataSet.clearContactReqList();
                }
            });

            //初始化数据
            ContactAddViewAdapter.initData();

            // initData has just run, so the adapter holds the current requests on its first draw.
            adapter = new ContactAddViewAdapter(this, R.layout.listitem_textonly);
            dummyListView.setAdapter(adapter);

            dummyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    Intent intent = new Intent(ActivityContactNew.this, ActivityUserDetail.class);
                    // No header views are added to this list, so the clicked position is used
                    // directly as the adapter index for getCode.
                    intent.putExtra("usercode", adapter.getCode(position));
                    ActivityContactNew.this.startActivityForResult(intent, 0);
                }

            });

            //为ListIten创建上下文菜单
            registerForContextMenu(dummyListView);

        } catch (Exception ex) {
            LogUtility.i("ActivityContactNew", ex.getMessage());
        }

        LogUtility.i("ActivityContactNew", "Create Success");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppManager.getAppManager().finishActivity(this);
        /************************
         *Activity将要被摧毁
         ***********************/
        HandleHelper.getInstance().deregisterPushlistHanlder();

    }

    //建立上下文菜单
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){

        // Item id 1 is the delete entry; onContextItemSelected matches the same id, so the two
        // must change together.
        menu.add(Menu.NONE, 1, Menu.NONE, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    //上下文菜单选项被选到时的回调
    @Override
    public boolean onContextItemSelected(MenuItem item){

        // The menu info's position is the long-pressed row and is used below as an index into
        // ContactAddViewAdapter.reqList, so reqList must be in the same order as the rows shown.
        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int itemid = item.getItemId();

        switch (itemid){
            case 1:
                // The request is removed by the user code at that row, not by position.
                PushDataSet.removeRequestByUserCode(ContactAddViewAdapter.reqList.get(menuinfo.position).getUserCode());
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);

    }

    //以当前时间生成事务标识
    private String buildTransaction(final String type) {

        // A null type gives the bare millisecond timestamp; otherwise the type is prefixed, e.g.
        // type "img" at 12345 ms gives "img12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    /**
     * The share callbacks only log the action code; onError also appends the throwable's message.
     */
    @Override
    public void onCancel(Platform platform, int action) {

        LogUtility.i("ActivityContactNew", "Arg1:" +action);

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

        LogUtility.i("ActivityContactNew", "Arg1:" +action);

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {

        LogUtility.i("ActivityContactNew", "Arg1:" +action +"Err:"+t.getMessage());
    }
}
