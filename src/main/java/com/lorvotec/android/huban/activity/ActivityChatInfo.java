/*
 * Chat screen for one conversation, either a single chat or a chat room, that sends text, voice,
 * image and location messages to the id taken from the launching intent. onCreate reads the
 * extras, binds views, registers a main-thread Handler with HandleHelper, wires listeners and
 * loads the first page of history. SDK events and member-list notices reach that Handler and
 * trigger list refreshes or user lookups. For a chat room the activity joins the room, fetches its
 * members on a worker thread into userlist, keeps them current through a room change listener, and
 * undoes the join and listener in onDestroy. The keyboard, emoji grid and extend menu are switched
 * by hideView, and older history is paged in 20 messages at a time on pull-to-refresh.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.importutils.EaseUI;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.lorvotec.android.huban.view.EaseVoiceRecorderView;
import com.lorvotec.android.huban.view.MyContextMenu;
import com.lorvotec.android.huban.view.chatrow.EaseChatMessageList;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the message list's click listener, the emoji fragment's click and backspace listener,
 * and the callback for joinChatRoom, whose onError closes the screen.
 */
public class ActivityChatInfo extends FragmentActivity implements EaseChatMessageList.MessageListItemClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        EMValueCallBack<EMChatRoom> {

    private ImageButton btnDetail, btnMode, btnEmotion, btnExtend;
    private Button btnLocation, btnPicture, btnRecord, btnSend, btnReturn;
    private TextView tvCharTo, tvAlarm;
    /**
     * hideView switches the first two panels between shown and hidden; the mode button swaps
     * areaText with btnRecord.
     */
    private RelativeLayout mKeyBoardEmoji, extendMenu, areaText;
    private EmojiconEditText mEditEmojicon;
    private EaseChatMessageList msgList;
    private EaseVoiceRecorderView voiceRecorderView;

    /**
     * Launching intent's extras, reused as the extras for the detail screens after usercode or
     * users is added, so those screens also receive chatType and userId.
     */
    private Bundle extras;
    /**
     * Read from the extras with single chat as the default; it picks the title setup, whether a
     * room is joined, which history loader runs and the chat type set in sendMessage.
     */
    private int chatType;
    /**
     * Peer user code or chat room id; it is the conversation key, the recipient of every outgoing
     * message and the filter applied to incoming ones.
     */
    private String toChatUsername;
    /**
     * Set in attachMsgData; if that step throws it stays null and a later pull-to-refresh ends in
     * its catch branch.
     */
    private EMConversation conversation;

    /**
     * Selectors for hideView: NONE closes keyboard and both panels, TEXT closes the panels but
     * leaves the keyboard, EMOJI and EXTEND hide the keyboard and open one panel each.
     */
    private final int INPUT_NONE = 0;
    private final int INPUT_TEXT = 1;
    private final int INPUT_EMOJI = 2;
    private final int INPUT_EXTEND = 3;

    /**
     * Gate for pull-to-refresh paging; once a page comes back shorter than pagesize it turns false
     * and nothing in this class sets it back to true.
     */
    private boolean haveMoreData = true;
    private boolean isloading;
    /**
     * Messages per history page, also the target count for the first screen in attachMsgData.
     */
    private final int pagesize = 20;

    /**
     * Flipped by btnMode; when false the text row is hidden and the record button shown.
     */
    private boolean isKeyBoard = true;// 当前键盘点击按钮属性，语音or键盘
    /**
     * Created only for chat rooms and removed in onDestroy together with leaving the room.
     */
    private EMChatRoomChangeListener roomListener = null;
    // 成员拉取线程和聊天室回调也会改它, 主线程同时在遍历
    private CopyOnWriteArrayList<String> userlist = new CopyOnWriteArrayList<String>();

    /**
     * Extras are read first because every later step depends on chatType and toChatUsername; the
     * four setup calls run in order since the later three use the views bound by initViews. If the
     * intent has no extras, getInt throws, the catch only logs, and the layout is never set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            extras = this.getIntent().getExtras();
            chatType = extras.getInt("chatType", ProjectDefine.CHATTYPE_SINGLE);
            toChatUsername = extras.getString("userId");
            super.onCreate(savedInstanceState);

            // 堆栈加入当前activity
            AppManager.getAppManager().addActivity(this);
            setContentView(R.layout.activity_chat);

            initViews();
            initHandler();
            setViewAction();
            attachMsgData();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.i("ActivityChatInfo", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Registering here as well as in onCreate hands HandleHelper a new Handler each time the
        // screen returns to the foreground.
        initHandler();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Builds a Handler on the main thread and registers it as the message-list handler. A message
     * with no obj is an internal notice keyed by what; a message with an obj is treated as an SDK
     * notifier event, so senders must put only EMNotifierEvent there.
     */
    private void initHandler() {
        HandleHelper.getInstance().registerMsglistHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Looked up when each message is handled, so it uses the list bound at that
                // moment.
                EaseChatMessageList innermsglist = getCurMsgList();

                if (msg.obj == null) {
                    switch (msg.what) {
                        case ProjectDefine.MSG_REFRESH_MSGLIST:
                            innermsglist.refresh();
                            break;

                        // 刷新聊天室用户信息功能
                        case ProjectDefine.MSG_FETCH_USERLIST:
                            // Results of the lookups are discarded; the calls are made only for
                            // their effect on the user data store.
                            for (String user : userlist) {
                                UserDataSet.getUserByUserCode(user);
                            }
                            break;
                        case ProjectDefine.MSG_REFRESH_USERLIST:
                            // Re-fetches every member before reading them, so a member that
                            // onMemberJoined just put at index 0 is fetched and then read as well.
                            for (String user : userlist) {
                                UserDataSet.fetchUserByUserCode(user);
                            }
                            for (String user : userlist) {
                                UserDataSet.getUserByUserCode(user);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    EMNotifierEvent dataevent = (EMNotifierEvent) msg.obj;
                    switch (dataevent.getEvent()) {
                        case EventNewMessage:
                            // 获取到message
                            EMMessage message = (EMMessage) dataevent.getData();

                            // For group and chat room messages the conversation id is the
                            // recipient, for single chats it is the sender; for example a message
                            // from user A to room R yields R, which is then compared with
                            // toChatUsername.
                            String username = null;
                            // 群组消息,聊天室消息
                            if (message.getChatType() == EMMessage.ChatType.GroupChat
                                    || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                                username = message.getTo();
                            } else {
                                username = message.getFrom();
                            }

                            // Messages for this conversation move the list to its newest item;
                            // messages for any other conversation go to the notifier instead.
                            if (username.equals(toChatUsername)) {
                                LogUtility.i("MSGLIST in HANLDER", innermsglist.hashCode() + "");
                                // 刷新bottom
                                innermsglist.refreshSelectLast();
                            } else {
                                // 提示除过当前聊天窗口的新消息(声音或振动)
                                EaseUI.getInstance().getNotifier().onNewMsg(message);
                            }
                            break;
                        // Delivery acks and the offline-load event both redraw the list without
                        // moving to the last item.
                        case EventDeliveryAck:
                            // 消息发送成功，刷新ui
                            innermsglist.refresh();
                            break;
                        case EventOfflineMessage:
                            // 离线数据加载完成，刷新ui
                            innermsglist.refresh();

                        default:
                            break;
                    }
                }
            }
        });
    }

    private EaseChatMessageList getCurMsgList() {
        return msgList;
    }

    /**
     * Binds every widget by id, installs the emoji fragment and hides both panels; an exception
     * stops binding partway, is only logged, and leaves the later fields null.
     */
    private void initViews() {
        try {
            btnDetail = (ImageButton) findViewById(R.id.chat_title_info);
            tvCharTo = (TextView) findViewById(R.id.chat_title_Txt);
            tvAlarm = (TextView) findViewById(R.id.chat_alarm_info);
            btnReturn = (Button) findViewById(R.id.chat_title_return);
            btnMode = (ImageButton) findViewById(R.id.chat_btn_modechange);
            btnRecord = (Button) findViewById(R.id.chat_btn_record);
            areaText = (RelativeLayout) findViewById(R.id.frame_input_text);
            btnEmotion = (ImageButton) findViewById(R.id.chat_btn_emotion);
            btnExtend = (ImageButton) findViewById(R.id.chat_btn_extend);
            btnSend = (Button) findViewById(R.id.chat_btn_send);
            btnPicture = (Button) findViewById(R.id.chat_btn_picture);
            btnLocation = (Button) findViewById(R.id.chat_btn_location);
            mEditEmojicon = (EmojiconEditText) findViewById(R.id.chat_input_text);
            msgList = (EaseChatMessageList) findViewById(R.id.message_list);
            extendMenu = (RelativeLayout) findViewById(R.id.frame_extend_chat);
            mKeyBoardEmoji = (RelativeLayout) findViewById(R.id.frame_emojicons);
            voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
            LogUtility.i("MSGLIST in HANLDER", msgList.hashCode() + "");
            LogUtility.i("LISTVIEW in ACTIVITY", msgList.getListView().hashCode() + "");

            // The emoji grid is installed once here, so opening the panel later only changes its
            // visibility.
            setEmojiconFragment(false);
            // 隐藏表情布局和拓展布局
            mKeyBoardEmoji.setVisibility(View.GONE);
            extendMenu.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtility.i("ActivityChatInfo", e.getMessage());
        }
    }

    /**
     * Sets up the title bar per chat type, then wires the input controls, the list touch handler
     * and pull-to-refresh. Only single chat and chat room get a title and a detail button handler;
     * other chat types, such as group, get neither.
     */
    private void setViewAction() {
        try {
            if (chatType == ProjectDefine.CHATTYPE_SINGLE) {
                tvCharTo.setText(UserDataSet.getNickByUserCode(toChatUsername));

                // A known relationship hides the alarm label; otherwise it shows the
                // temporary-chat text.
                if (UserDataSet.getRelationship(toChatUsername)) {
                    tvAlarm.setVisibility(View.GONE);
                } else {
                    tvAlarm.setText("临时会话");
                }

                btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared extras, now carrying usercode, go to the config screen;
                        // onActivityResult does nothing for request code 0.
                        Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityChatConfig.class);
                        extras.putString("usercode", toChatUsername);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 0);
                    }
                });
            } else if (chatType == ProjectDefine.CHATTYPE_CHATROOM) {
                tvCharTo.setText(GlobalDataSet.getChatRoomName(toChatUsername));
                tvAlarm.setVisibility(View.GONE);

                // Join result arrives through this activity's onSuccess or onError.
                EMChatManager.getInstance().joinChatRoom(toChatUsername, this);

                // 获得聊天室成员
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the worker thread: fetches the room from the server, merges
                            // its members into userlist without duplicates, then posts
                            // MSG_FETCH_USERLIST so the main-thread Handler loads each member's
                            // data. An EaseMobException is logged and no notice is posted.
                            EMChatRoom room = EMChatManager.getInstance().fetchChatRoomFromServer(toChatUsername);
                            for (String user : room.getMembers()) {
                                if (!userlist.contains(user)) {
                                    userlist.add(user);
                                }
                            }
                            Message msg = Message.obtain();
                            msg.what = ProjectDefine.MSG_FETCH_USERLIST;
                            HandleHelper.getInstance().notifyMsgListRefresh(msg);
                        } catch (EaseMobException e) {
                            LogUtility.i("ActivityChatInfo", e.getMessage());
                        }
                    }
                }).start();

                // 聊天室变更监听器
                roomListener = new EMChatRoomChangeListener() {

                    @Override
                    public void onChatRoomDestroyed(final String roomId, final String roomName) {
                        // Finishes only when the destroyed room is the one on this screen.
                        if (roomId.equals(toChatUsername)) {
                            // Call Back 自动跳出
                            finish();
                        }
                    }

                    @Override
                    public void onMemberJoined(final String roomId, final String participant) {
                        // A new member goes to the front of the list and triggers
                        // MSG_REFRESH_USERLIST; a member already present causes nothing.
                        if (!userlist.contains(participant)) {
                            userlist.add(0, participant);
                            Message msg = Message.obtain();
                            msg.what = ProjectDefine.MSG_REFRESH_USERLIST;
                            HandleHelper.getInstance().notifyMsgListRefresh(msg);
                        }

                    }

                    @Override
                    public void onMemberExited(final String roomId, final String roomName, final String participant) {
                        // Removing a participant that is not in the list leaves it unchanged.
                        userlist.remove(participant);
                    }

                    @Override
                    public void onMemberKicked(final String roomId, final String roomName, final String participant) {
                        // Finishes only when the kicked participant is the current user and the
                        // room is this one.
                        if (roomId.equals(toChatUsername)) {
                            String curUser = EMChatManager.getInstance().getCurrentUser();
                            if (curUser.equals(participant)) {
                                finish();
                            }
                        }

                    }
                };
                // Registered with the chat manager here; onDestroy removes it.
                EMChatManager.getInstance().addChatRoomChangeListener(roomListener);

                btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityChatroomUserList.class);
                        // A new ArrayList copies the members at click time, so the member screen
                        // gets a fixed snapshot.
                        extras.putStringArrayList("users", new ArrayList<String>(userlist));
                        intent.putExtras(extras);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between text and voice: voice mode hides the text row, shows the
                    // record button and sets the keyboard icon for switching back. Both directions
                    // then close the keyboard and both panels.
                    if (isKeyBoard) {
                        btnMode.setImageDrawable(getResources().getDrawable(R.drawable.keyboard));
                        isKeyBoard = false;
                        areaText.setVisibility(View.GONE);
                        btnRecord.setVisibility(View.VISIBLE);
                    } else {
                        btnMode.setImageDrawable(getResources().getDrawable(R.drawable.record));
                        isKeyBoard = true;
                        areaText.setVisibility(View.VISIBLE);
                        btnRecord.setVisibility(View.GONE);
                    }
                    hideView(INPUT_NONE);
                }
            });

            btnRecord.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the record button is passed to the recorder view, whose
                    // return value decides whether the touch is consumed; a finished recording's
                    // file path and length are sent as a voice message.
                    return voiceRecorderView.onPressToSpeakBtnTouch(v, event,
                            new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                        @Override
                        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                            sendVoiceMessage(voiceFilePath, voiceTimeLength);
                        }
                    });
                }
            });

            btnEmotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideView(INPUT_EMOJI);
                }
            });

            btnExtend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideView(INPUT_EXTEND);
                }
            });

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the box after sending fires onTextChanged with count 0, which swaps
                    // the send button back for the extend button.
                    sendTextMessage(mEditEmojicon.getText().toString());
                    mEditEmojicon.setText("");
                }
            });

            btnPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 makes onActivityResult send each chosen image.
                    Intent intent = new Intent(ActivityChatInfo.this, ActivityAlbums.class);
                    // 选择图片数量的限制
                    intent.putExtra("selectlimit", ProjectDefine.PHOTO_SELECT_MESSAGE);
                    startActivityForResult(intent, 1);
                }
            });

            btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityChatInfo.this, ActivityBaiduMap.class);
                    // Request code 2 makes onActivityResult send the chosen location.
                    startActivityForResult(intent, 2);
                }
            });

            // 监听文字框
            mEditEmojicon.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // before 0 means text was only added, for example typing one letter into an
                    // empty box gives before 0 and count 1, so send shows; count 0 means text was
                    // only removed, so extend shows. A replacement with both non-zero leaves the
                    // buttons unchanged.
                    if (before == 0) {
                        // 输入文字，拓展键换为发送键
                        btnSend.setVisibility(View.VISIBLE);
                        btnExtend.setVisibility(View.GONE);
                    } else if (count == 0) {
                        // 删除文字，发送键换为拓展键
                        btnSend.setVisibility(View.GONE);
                        btnExtend.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // 监听所有的点击事件以处理输入区域
            msgList.getListView().setOnTouchListener(new View.OnTouchListener() {
                // Hides only the extend menu; the emoji panel is closed by the press check in
                // dispatchTouchEvent. Returning false leaves the touch to the list, so scrolling
                // and item clicks still work.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 首先隐藏软件盘
                    StaticFunction.hideSoftInput(v.getWindowToken());

                    // 处理输入区域遗留表情以及拓展页面
                    extendMenu.setVisibility(View.GONE);

                    return false;
                }
            });

            // 监听刷新
            msgList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // The load is posted 500 ms later on a Handler created on the main thread, so
                    // the spinner stays visible briefly before the list changes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Loads a page only when the list is at its top, no load is marked as
                            // running and more history may exist; otherwise it shows the
                            // no-more-messages toast.
                            if (msgList.getListView().getFirstVisiblePosition() == 0
                                    && !isloading
                                    && haveMoreData) {
                                List<EMMessage> messages;
                                try {
                                    if (chatType == ProjectDefine.CHATTYPE_SINGLE) {
                                        // Pages backward from the id of item 0, the oldest loaded
                                        // message, using the single-chat or group loader by
                                        // chatType; any exception stops the spinner and returns
                                        // with the flags unchanged.
                                        messages = conversation.loadMoreMsgFromDB(msgList.getItem(0).getMsgId(),
                                                pagesize);
                                    } else {
                                        messages = conversation.loadMoreGroupMsgFromDB(msgList.getItem(0).getMsgId(),
                                                pagesize);
                                    }
                                } catch (Exception e1) {
                                    msgList.getSwipeRefreshLayout().setRefreshing(false);
                                    return;
                                }
                                // refreshSeekTo gets the index of the last message in the new
                                // page, for example 19 for a full page of 20. A short page such as
                                // 7 of 20, or an empty one, sets haveMoreData false, so later
                                // pulls only show the toast.
                                if (messages.size() > 0) {
                                    msgList.refreshSeekTo(messages.size() - 1);
                                    if (messages.size() != pagesize) {
                                        haveMoreData = false;
                                    }
                                } else {
                                    haveMoreData = false;
                                }

                                isloading = false;

                            } else {
                                Toast.makeText(CommonConfig.getGlobleContext(),
                                        getResources().getString(R.string.alart_no_more_messages), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // Stops the spinner on both the load and toast paths; the exception
                            // path stops it itself before returning.
                            msgList.getSwipeRefreshLayout().setRefreshing(false);
                        }
                    }, 500);
                }
            });
        } catch (Exception e) {
            LogUtility.i("ActivityChatInfo", e.getMessage());
        }
    }

    /**
     * Opens the conversation and marks it read. If fewer than pagesize messages are in memory but
     * more exist, it loads the missing ones before the oldest, for example 5 in memory and 100 in
     * total loads 15 more. It then binds the conversation to the list and registers this activity
     * for item clicks. Any exception is only logged.
     */
    private void attachMsgData() {
        // 记录消息数量
        int msgCount = 0;
        try {
            // 如果不是单聊那么显示用户名
            if (chatType != ProjectDefine.CHATTYPE_SINGLE)
                msgList.setShowUserNick(true);

            // 获取conversation对象
            conversation = EMChatManager.getInstance().getConversation(toChatUsername);

            // 所有未读消息数清零
            conversation.markAllMessagesAsRead();

            // 拿到已加载的消息
            List<EMMessage> msgs = conversation.getAllMessages();
            if (msgs != null) {
                msgCount = msgs.size();
            }

            // 如果已加载的消息数量小于总消息数 并且小于pagesize.那么加载更多消息

            if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
                // Stays null when nothing is in memory yet; otherwise it is the oldest loaded
                // message, the one older history is loaded before.
                String msgId = null;
                if (msgs != null && msgs.size() > 0) {
                    msgId = msgs.get(0).getMsgId();
                }
                if (chatType == ProjectDefine.CHATTYPE_SINGLE) {
                    conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
                } else {
                    conversation.loadMoreGroupMsgFromDB(msgId, pagesize - msgCount);
                }
            }

            msgList.init(toChatUsername, chatType, conversation, null);
            // Makes this activity receive the resend, bubble and avatar callbacks.
            msgList.setItemClickListener(this);

        } catch (Exception e) {
            LogUtility.i("ActivityChatInfo", e.getMessage());
        }
    }

    /**
     * Sees each touch before the child views. A press inside the message list closes the keyboard
     * and both panels; a release inside the text box closes the panels but keeps the keyboard. The
     * event is always passed on to super, so the views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 在屏幕上按下
            int[] location = new int[2];
            // 获取其位置坐标
            msgList.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            // Bounds are exclusive at the edges; for example a list at window position (0, 200)
            // sized 1080 by 1400 accepts presses with x between 0 and 1080 and y between 200 and
            // 1600, so a press at y 150 is ignored.
            int bottom = top + msgList.getHeight();
            int right = left + msgList.getWidth();
            // 在区域里面
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                hideView(INPUT_NONE);
            }

        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {// 在屏幕上抬起
            int[] location = new int[2];
            // 获取其位置坐标
            mEditEmojicon.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + mEditEmojicon.getHeight();
            int right = left + mEditEmojicon.getWidth();
            // 在区域里面
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                hideView(INPUT_TEXT);
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否显示相应页面，屏幕遮盖
     */
    private void hideView(int type) {
        // An unknown type matches no case and changes nothing.
        switch (type) {
            case INPUT_NONE:
                // 隐藏键盘
                StaticFunction.hideSoftInput(mEditEmojicon.getWindowToken());
                // 隐藏表情布局和拓展布局
                mKeyBoardEmoji.setVisibility(View.GONE);
                extendMenu.setVisibility(View.GONE);
                break;
            case INPUT_TEXT:
                // 隐藏表情布局和拓展布局
                mKeyBoardEmoji.setVisibility(View.GONE);
                extendMenu.setVisibility(View.GONE);
                break;
            case INPUT_EMOJI:
                // 隐藏键盘
                StaticFunction.hideSoftInput(mEditEmojicon.getWindowToken());
                mKeyBoardEmoji.setVisibility(View.VISIBLE);
                extendMenu.setVisibility(View.GONE);
                break;
            case INPUT_EXTEND:
                // 隐藏键盘
                StaticFunction.hideSoftInput(mEditEmojicon.getWindowToken());
                mKeyBoardEmoji.setVisibility(View.GONE);
                extendMenu.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 发送文本消息
     *
     * @param content
     *            message content
     */
    protected void sendTextMessage(String content) {
        // Builds a text message addressed to toChatUsername; sendMessage sets the chat type and
        // sends it.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        sendMessage(message);
    }

    /**
     * 发送语音消息
     *
     * @param filePath
     * @param length
     */
    protected void sendVoiceMessage(String filePath, int length) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
        sendMessage(message);
    }

    /**
     * 发送图片消息
     *
     * @param imagePath
     */
    protected void sendImageMessage(String imagePath) {
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
        sendMessage(message);
    }

    /**
     * 发送位置信息
     *
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        sendMessage(message);
    }

    /**
     * 发送视频消息
     */
    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        sendMessage(message);
    }

    /**
     * 发送文件消息
     */
    protected void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        sendMessage(message);
    }

    /**
     * 发送消息方法
     *
     * @param message
     */
    protected void sendMessage(EMMessage message) {
        // Only group and room chats change the chat type; single chats keep the type set at
        // creation. No per-message callback is passed, and the list moves to its last item right
        // after the hand-off.
        if (chatType == ProjectDefine.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == ProjectDefine.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMChatManager.getInstance().sendMessage(message, null);
        msgList.refreshSelectLast();
    }

    /**
     * 重发消息
     *
     * @param message
     */
    public void resendMessage(EMMessage message) {
        // Resets the failed message's status to CREATE before sending it again; the list is then
        // redrawn in place without moving to the last item.
        message.status = EMMessage.Status.CREATE;

        EMChatManager.getInstance().sendMessage(message, null);
        msgList.refresh();
    }

    @Override
    public void onPause() {

        // The chat list is asked to refresh only when a single-chat screen is finishing, not when
        // it is merely paused behind another screen.
        if (this.isFinishing() && chatType == ProjectDefine.CHATTYPE_SINGLE) {
            // 发送通知刷新chat列表
            HandleHelper.getInstance().notifyChatListRefresh();
        }

        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 堆栈移除当前activity
        AppManager.getAppManager().finishActivity(this);

        HandleHelper.getInstance().deregisterMsglistHandler();
        if (chatType == ProjectDefine.CHATTYPE_CHATROOM) {
            EMChatManager.getInstance().leaveChatRoom(toChatUsername);
            EMChatManager.getInstance().removeChatRoomChangeListener(roomListener);
        }

    }

    /**
     * Code 1 sends each returned photo path as its own image message, so three paths make three
     * messages; code 2 sends one location. Cancelled results and code 0 send nothing, and any
     * exception, including one from a null data Intent, is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<CharSequence> imgs = data.getCharSequenceArrayListExtra("photos");
                    if (imgs == null) {
                        return;
                    }
                    for (CharSequence path : imgs) {
                        sendImageMessage(path.toString());
                    }
                }
            }

            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    // Coordinates missing from the result fall back to the stored coordinates from
                    // CommonConfig.
                    double latitude = data.getDoubleExtra("latitude", CommonConfig.getLatitude());
                    double longitude = data.getDoubleExtra("longitude", CommonConfig.getLongitude());
                    String address = data.getStringExtra("address");

                    sendLocationMessage(latitude, longitude, address);
                }
            }
        } catch (Exception e) {
            LogUtility.i("ActivityMomentEdit", e.getMessage());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResendClick(final EMMessage message) {
        // Resends the tapped failed message through resendMessage.
        resendMessage(message);
    }

    @Override
    public boolean onBubbleClick(EMMessage message) {
        // Returns false for every bubble; no tap action is taken here.
        return false;
    }

    @Override
    public void onBubbleLongClick(EMMessage message) {
        // Text, image and location messages get a two-item menu; other message types get none. In
        // each menu handler msg.what 0 is copy or forward and 1 removes the message from the
        // conversation by id and redraws the list.
        final String msgid = message.getMsgId();

        if (message.getType() == EMMessage.Type.TXT) {
            // Label and body are captured as finals for the menu handler; the label wraps the
            // sender id.
            final String msgsender = "来自" + message.getFrom() + "的消息";
            final String msgcontent = ((TextMessageBody) message.getBody()).getMessage().toString();
            new MyContextMenu(this, R.style.selectorDialog, new String[] { "复制", "删除" }, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 0:
                            StaticFunction.InsertClipBoard(msgsender, msgcontent);
                            break;
                        case 1:
                            conversation.removeMessage(msgid);
                            msgList.refresh();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            new MyContextMenu(this, R.style.selectorDialog, new String[] { "转发", "删除" }, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 0:
                            // The forward screen gets only the message id, not the message itself.
                            Intent intent = new Intent(ActivityChatInfo.this, FowardMessageActivity.class);
                            intent.putExtra("forward_msg_id", msgid);
                            startActivity(intent);
                            break;
                        case 1:
                            conversation.removeMessage(msgid);
                            msgList.refresh();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        } else if (message.getType() == EMMessage.Type.LOCATION) {
            new MyContextMenu(this, R.style.selectorDialog, new String[] { "转发", "删除" }, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 0:
                            Intent intent = new Intent(ActivityChatInfo.this, FowardMessageActivity.class);
                            intent.putExtra("forward_msg_id", msgid);
                            startActivity(intent);
                            break;
                        case 1:
                            conversation.removeMessage(msgid);
                            msgList.refresh();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    @Override
    public void onUserAvatarClick(final String username) {

        // Opens the user detail screen for the tapped user; onActivityResult does nothing for
        // request code 0.
        Intent intent = new Intent(this, ActivityUserDetail.class);
        intent.putExtra("usercode", username);
        startActivityForResult(intent, 0);

    }

    private void setEmojiconFragment(boolean useSystemDefault) {
        // Puts the emoji fragment into the emojicons container; commit runs the transaction
        // asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the picked emoji into the text box; that change goes through the same watcher as
        // typing, so the send button appears.
        EmojiconsFragment.input(mEditEmojicon, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes from the text box through the emoji fragment's backspace helper.
        EmojiconsFragment.backspace(mEditEmojicon);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Callback of joinChatRoom: any join failure shows a try-later toast and closes the
        // screen.
        Toast.makeText(this, "小伙伴们太热情了 ,请稍后再加入", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSuccess(EMChatRoom value) {

    }
}
