/*
 * A chat screen: it loads its layout, looks up the title bar, input and extension-menu views,
 * titles itself from the "Station" Intent extra, and fills the message list through
 * MessageViewAdapter. The extension menu starts hidden, is shown by the extend button and hidden
 * again whenever the text input is touched. All setup runs inside one try block, so an exception
 * stops the remaining setup and is only logged.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.MessageViewAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.LogUtility;

public class ActivityWaitingChat extends Activity implements
		ViewPager.OnPageChangeListener {
	private TextView tvTitle;
	private ImageButton btnDetail;
	private Button btnReturn;
	private ImageButton btnMode;
	private ImageButton btnEmotion;
	private ImageButton btnExtend;
	private Button btnSend;
	private Button btnPicture;
	private Button btnLocation;
	private Button btnCard;
	private Button btnFavor;
	private Button btnMedia;
	private Button btnVoice;
	private EditText editMsg;
	private ListView msgList;
	private LinearLayout container;
	private RelativeLayout inputArea;
	private ViewPager userList;
	private RelativeLayout extendMenu;
	public Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the saved-state Bundle, which is null on a fresh start, in a public field before
		// super.onCreate runs.
		extras = savedInstanceState;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_airportchat);
		try{
			tvTitle = (TextView)findViewById(R.id.chat_title_Txt);
			btnDetail = (ImageButton)findViewById(R.id.chat_title_info);
			btnReturn = (Button)findViewById(R.id.chat_title_return);
			btnMode = (ImageButton)findViewById(R.id.chat_btn_modechange);
			btnEmotion = (ImageButton)findViewById(R.id.chat_btn_emotion);
			btnExtend = (ImageButton)findViewById(R.id.chat_btn_extend);
			btnSend = (Button)findViewById(R.id.chat_btn_send);
			btnPicture = (Button)findViewById(R.id.chat_btn_picture);
			btnLocation = (Button)findViewById(R.id.chat_btn_location);
			btnCard = (Button)findViewById(R.id.chat_btn_card);
			btnFavor = (Button)findViewById(R.id.chat_btn_favor);
			btnMedia = (Button)findViewById(R.id.chat_btn_media);
			btnVoice = (Button)findViewById(R.id.chat_btn_voice);
			editMsg = (EditText)findViewById(R.id.chat_input_text);
			msgList = (ListView)findViewById(R.id.frame_msglist_chat);
			inputArea = (RelativeLayout)findViewById(R.id.frame_input_chat);
			extendMenu = (RelativeLayout)findViewById(R.id.frame_extend_chat);
			tvTitle.setText(this.getIntent().getStringExtra("Station"));
			extendMenu.setVisibility(View.GONE);
			// The static initData call runs before the adapter is constructed and attached to the
			// list.
			MessageViewAdapter.initData();
			msgList.setAdapter(new MessageViewAdapter(ActivityWaitingChat.this,R.layout.listitem_activity_message));
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The button's context is this activity, because setContentView inflated the layout
			// with it, so the cast reaches this instance's extendMenu.
			btnExtend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityWaitingChat)v.getContext()).extendMenu.setVisibility(View.VISIBLE);
				}
			});
			// Touching the input hides the menu; onTouch returns false so the EditText still
			// handles the touch itself.
			editMsg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((ActivityWaitingChat)v.getContext()).extendMenu.setVisibility(View.GONE);
					// 不消费触摸, 输入框照常获得焦点和键盘
					return false;
				}
			});
		} catch(Exception e){
			LogUtility.i("ActivityWaitingChat", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * The ViewPager page-change callbacks take no action.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
