/*
 * Lets the user pick a recipient for a chat message, then sends that message to them. onCreate
 * takes the message from the intent: either an existing message looked up by id, or a new image
 * message built from a URI. It copies that message into a fresh send message and wires the list,
 * search bar and back button. refreshData fills the shared data list that the SimpleAdapter shows,
 * from conversations or from matching contacts. A row click sends the copy to that row's user code
 * and closes the activity.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class FowardMessageActivity extends Activity
{
	private String msgid = "";
	/**
	 * Stays empty here, so the image message built from a URI has no recipient until newMsg gets
	 * one on a row click.
	 */
	private String toUser = "";
	private String oriImg = "";

	private ListView contactList;
	private EditText searchbar;
	private Button btnRet;

	private SimpleAdapter adapter;
	/**
	 * The adapter is built on this same list object, so refreshData clears and refills it in place
	 * rather than replacing it, and the adapter sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private EMMessage oriMsg;
	private EMMessage newMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_forward);

		AppManager.getAppManager().addActivity(this);

		try
		{
			msgid = getIntent().getStringExtra("forward_msg_id");
			oriImg = getIntent().getStringExtra("forward_img_uri");
			// The message id is tried first and the image URI second, each judged by
			// StaticFunction.checkInvalid. When neither passes, finish() is requested, but the
			// statements after it in this try block still run.
			if (StaticFunction.checkInvalid(msgid))
				oriMsg = EMChatManager.getInstance().getMessage(msgid);
			else if (StaticFunction.checkInvalid(oriImg))
				oriMsg = EMMessage.createImageSendMessage(oriImg, false, toUser);
			else
				finish();

			contactList = (ListView) findViewById(R.id.forward_list_view);
			searchbar = (EditText) findViewById(R.id.forward_function_search);
			btnRet = (Button) findViewById(R.id.forward_title_return);

			// Every message gets a send copy of its own type, which carries the original's body.
			switch (oriMsg.getType())
			{
			case IMAGE:
				newMsg = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				newMsg.addBody(oriMsg.getBody());
				break;
			case LOCATION:
				newMsg = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
				newMsg.addBody(oriMsg.getBody());
				break;
			default:
				newMsg = EMMessage.createSendMessage(oriMsg.getType());
				newMsg.addBody(oriMsg.getBody());
				break;
			}

			btnRet.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			// Each edit rebuilds the rows from the new text in onTextChanged, and afterTextChanged
			// then tells the adapter to redraw.
			searchbar.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					refreshData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					adapter.notifyDataSetChanged();
				}
			});

			// Rows are filled before the adapter exists, so the first display lists the
			// conversations that the empty key selects.
			refreshData("");
			adapter = new SimpleAdapter(this, data, R.layout.listitem_imgtext,
					new String[] { "UserLogo", "UserName" }, new int[] { R.id.image_item_value,
							R.id.text_item_value });
			// String values bound to an ImageView are loaded as image URLs; returning false for
			// any other view lets SimpleAdapter bind it the default way, which is how UserName
			// reaches its TextView.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder()
			{
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation)
				{
					boolean ret = false;
					if ((view instanceof ImageView) && (data instanceof String))
					{
						ImageView iv = (ImageView) view;
						ImageLoader.getInstance().displayImage(data.toString(), iv);
						ret = true;
					}
					return ret;
				}
			});
			contactList.setAdapter(adapter);
			contactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The clicked position indexes the same data list the adapter shows, and that
					// row's UserCode becomes the receipt. newMsg is created once in onCreate, and
					// the activity finishes right after sending.
					newMsg.setReceipt(data.get(position).get("UserCode").toString());
					EMChatManager.getInstance().sendMessage(newMsg, null);
					// 会话列表显示这条转发的消息
					HandleHelper.getInstance().notifyChatListRefresh();
					finish();
				}
			});
		}
		catch (Exception ex)
		{
			// Any failure while setting up is only logged with the exception message; the activity
			// stays open as far as setup got.
			LogUtility.i("FowardMessageActivity", ex.getMessage());
		}
	}

	/**
	 * An empty key lists every one-to-one conversation, and any other key lists the contacts whose
	 * matchs accepts it. Every row carries UserLogo, UserName, UserTime and UserCode.
	 */
	private void refreshData(String key)
	{
		data.clear();
		if (key.isEmpty())
		{
			Hashtable<String, EMConversation> convlist = EMChatManager.getInstance()
					.getAllConversations();
			Enumeration<EMConversation> en = convlist.elements();
			while (en.hasMoreElements())
			{
				EMConversation conv = en.nextElement();
				// 聊天室不是转发对象, 与会话列表一样略过
				if (conv.getType() == EMConversation.EMConversationType.ChatRoom)
					continue;
				HashMap<String, Object> map = new HashMap<String, Object>();

				String user = conv.getUserName();
				long time = conv.getLastMessage().getMsgTime();
				// Logo URL is IMAGE_URL, then the user's logo, then PIC_URL_MIN, joined with no
				// separator.
				map.put("UserLogo", CommonConfig.IMAGE_URL
						+ UserDataSet.getLogoByUserCode(user) + ProjectDefine.PIC_URL_MIN);
				map.put("UserName", UserDataSet.getNickByUserCode(user));
				map.put("UserTime", time);
				map.put("UserCode", user);

				data.add(map);
			}
		}
		else
		{
			for (ContactUserInfo info : UserDataSet.getContactList())
			{
				if (info.matchs(key))
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("UserLogo", CommonConfig.IMAGE_URL + info.getUserFace()
							+ ProjectDefine.PIC_URL_MIN);
					map.put("UserName", info.getNickName());
					// In contact rows UserTime holds the user code; only UserLogo and UserName are
					// bound to views.
					map.put("UserTime", info.getUserCode());
					map.put("UserCode", info.getUserCode());
					data.add(map);
				}
			}
		}

		// Rows are ordered descending by the case-insensitive string form of each whole map, so
		// the order depends on how HashMap prints its entries.
		Collections.sort(data, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return o2.toString().compareToIgnoreCase(o1.toString());
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with addActivity in onCreate so AppManager drops this activity when it is
		// destroyed.
		AppManager.getAppManager().finishActivity(this);
	}
}
