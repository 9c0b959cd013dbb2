/*
 * Shows the user's saved moments as a list whose rows can be removed from the favorites.
 * FavorAdapter reads the favorList field on every call, so the handler registered with
 * HandleHelper reloads that field from TopicDataSet and calls notifyDataSetChanged() on
 * MSG_REFRESH_MOMENTLIST. getView fills each row through a cached Holder. It wires the avatar and
 * name to the user detail screen, the photo grid to the picture viewer, a long press on the text
 * to a copy menu, and the delete button to a background POST. AppManager is told of the activity
 * in onCreate and again in onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.NineGridlayout;
import com.lorvotec.android.huban.struct.DeleteFavorRequest;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.TopicDataSet;
import com.lorvotec.android.huban.view.ExpandTextLayout;
import com.lorvotec.android.huban.view.MyContextMenu;

import java.util.ArrayList;

public class ActivityCollection extends Activity {
	/**
	 * Shared by the adapter and every listener and handler below. A refresh replaces the whole
	 * list rather than editing it, and each row listener indexes into whatever list this field
	 * holds at the moment of the tap.
	 */
	private ArrayList<SingleMomentInfo> favorList = null;
	private Button btnRet = null;
	private Button btnMore = null;
	private TextView tvTitle = null;
	private ListView lvCollection = null;
	private FavorAdapter adapter = null;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	AppManager.getAppManager().addActivity(this);
    	setContentView(R.layout.activity_title_listview);
    	// The Handler is created on the main thread, so its messages run only after onCreate
    	// returns; by then adapter is assigned, and the notifyDataSetChanged() call in it is not
    	// made on null.
    	HandleHelper.getInstance().registerTopiclistHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ProjectDefine.MSG_REFRESH_MOMENTLIST:
					favorList = TopicDataSet.getFavorMomentList();
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
			
		});
    	// Find controls
    	favorList = TopicDataSet.getFavorMomentList();
    	btnRet = (Button) findViewById(R.id.title_return);
    	btnMore = (Button) findViewById(R.id.title_more);
    	tvTitle = (TextView) findViewById(R.id.title_text);
    	lvCollection = (ListView) findViewById(R.id.list_view);
    	// INVISIBLE hides the title's second button but keeps its space in the layout, unlike
    	// GONE.
    	btnMore.setVisibility(View.INVISIBLE);
    	// Set listeners
    	btnRet.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				ActivityCollection.this.finish();
			}
		});
    	// Customization
    	tvTitle.setText(getResources().getString(R.string.list_item_favor));
    	adapter = new FavorAdapter();
    	lvCollection.setAdapter(adapter);
    	// Listener
    	lvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				
			}
    		
    	});
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call at the start of onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
    
    /**
     * 数据适配
     * 
     */
	class FavorAdapter extends BaseAdapter {
		@Override
		public int getCount () {
			// The count follows the current favorList, so a list swapped in by the refresh handler
			// is picked up on the next layout pass.
			return favorList.size();
		}

		@Override
		public Object getItem (int position) {
			return favorList.get(position);
		}

		@Override
		public long getItemId (int position) {
			// Row ids are plain positions, so an id is not tied to a moment once the list changes.
			return position;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			final int pos = position;
			View rowView = convertView;
			Holder h = null;
			// A row is inflated only when the ListView offers no recycled view; the Holder stored
			// as its tag saves the ten findViewById lookups on reuse. Because rows are reused,
			// each part below sets visibility, content and listeners again on every bind, so a
			// recycled row shows only the current moment.
			if (convertView == null) {
				rowView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
					R.layout.listitem_activity_favor, parent, false);
				h = new Holder(
					(ImageView) rowView.findViewById(R.id.moment_item_face),
					(TextView) rowView.findViewById(R.id.moment_item_name),
					(ImageView) rowView.findViewById(R.id.moment_item_sex),
					(TextView) rowView.findViewById(R.id.moment_item_level),
					(ImageView) rowView.findViewById(R.id.moment_item_identify),
					(Button) rowView.findViewById(R.id.moment_item_delete),
					(TextView) rowView.findViewById(R.id.moment_item_time),
					(ExpandTextLayout) rowView.findViewById(R.id.moment_item_description),
					(NineGridlayout) rowView.findViewById(R.id.moment_item_photos),
					(TextView) rowView.findViewById(R.id.moment_item_location));
				rowView.setTag(h);
			} else {
				h = (Holder)rowView.getTag();
			}
			// 头像
			ImageLoader.getInstance().displayImage(
				CommonConfig.IMAGE_URL + favorList.get(pos).getUserLogo() + ProjectDefine.PIC_URL_MIN, h.logo);
			// The listeners capture pos, not the moment itself, so a tap looks the moment up in
			// favorList at that time.
			h.logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityUserDetail.class);
					intent.putExtra("usercode", favorList.get(pos).getUserCode());
					startActivityForResult(intent, 0);
				}
			});
			// 姓名
			h.name.setText(favorList.get(pos).getUserName());
			// 姓名点击监听
			h.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityUserDetail.class);
					intent.putExtra("usercode", favorList.get(pos).getUserCode());
					startActivityForResult(intent, 0);
				}
			});
			// 等级
			h.rank.setText("LV." + (favorList.get(pos).getUserLevel() / 10));
			// 性别
			switch (favorList.get(pos).getUserSex()) {
			// The level value packs two things: its tens give the shown rank and its units decide
			// the crown icon. For example, 35 shows "LV.3" with the crown visible, while 30 shows
			// "LV.3" with it hidden. Male and unknown share the male icons; female and any other
			// value use the female ones.
			case ProjectDefine.USER_SEX_MALE:
				h.sex.setImageResource(R.drawable.male);
				h.rank.setBackgroundResource(R.drawable.malelevel);
				break;
			case ProjectDefine.USER_SEX_FEMALE:
				h.sex.setImageResource(R.drawable.female);
				h.rank.setBackgroundResource(R.drawable.femalelevel);
				break;
			case ProjectDefine.USER_SEX_UNKNOWN:
				h.sex.setImageResource(R.drawable.male);
				h.rank.setBackgroundResource(R.drawable.malelevel);
				break;
			default:
				h.sex.setImageResource(R.drawable.female);
				h.rank.setBackgroundResource(R.drawable.femalelevel);
			}
			// 会员标识
			if (favorList.get(pos).getUserLevel() % 10 == 0) {
				h.crown.setVisibility(View.INVISIBLE);
			} else {
				h.crown.setVisibility(View.VISIBLE);
			}
			// 删除按钮
			h.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// The request and the code are taken at the tap, so the reply removes this
					// row's favorite even if another tap or a reload came in between.
					final String code = favorList.get(pos).getTopicCode();
					final DeleteFavorRequest dfr = new DeleteFavorRequest(code);
					HTTPConnectHelper.getInstance().doSomethingBackground(dfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what) {
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
								// A successful network result still depends on the request's own
								// state. Only when it is true is the topic dropped from
								// TopicDataSet; otherwise a short failure toast appears.
								if (dfr.getState()) {
									TopicDataSet.removeFavorTopicByCode(code);
								} else {
									Toast.makeText(CommonConfig.getGlobleContext(), "操作失败", Toast.LENGTH_SHORT).show();
								}
								break;
							case ProjectDefine.NETWORK_RESULT_FAILED:
								// On a failed request the message object carries the text shown in
								// the toast.
								Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
				}
			});
			// 时间
			h.time.setText(favorList.get(pos).getTopicTime(true));
			// 文字
			if (StaticFunction.checkInvalid(favorList.get(pos).getTopicContent())) {
				// Text is shown only when checkInvalid accepts it; otherwise GONE hides the view
				// and removes its space from the row.
				h.content.setVisibility(View.VISIBLE);
				h.content.setText(favorList.get(pos).getTopicContent());
				h.content.setNoNeedExpand();
				h.content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick (View v) {
						new MyContextMenu(ActivityCollection.this, R.style.selectorDialog, 
								new String[] {"复制文本"}, new Handler() {
							@SuppressWarnings("deprecation")
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								// Index 0 is the menu's single entry. The clip label names the
								// poster, and the clip holds the moment's text, both read from
								// favorList when the entry is chosen.
								case 0:
									ClipboardManager clipboard = (ClipboardManager)CommonConfig.getGlobleContext().getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("来自" + favorList.get(pos).getUserName() + "的圈子", favorList.get(pos).getTopicContent());
							        clipboard.setPrimaryClip(clip);
									break;
								}
							}
						}).show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			} else {
				h.content.setVisibility(View.GONE);
			}
			// 图片
			ArrayList<String> imglist = favorList.get(pos).getTopicImages();
			if (imglist.size() > 0) {
				h.photo.setVisibility(View.VISIBLE);
				// 图片查看监听
				h.photo.setImageClickListener(new View.OnClickListener() {
					@Override
					public void onClick (View v) {
						// The images are read again at tap time for this position, and each stored
						// name becomes a full URL by prefixing CommonConfig.IMAGE_URL; for
						// example, "a.jpg" becomes IMAGE_URL + "a.jpg".
						ArrayList<String> imglist = favorList.get(pos).getTopicImages();
						Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityShowPictures.class);
						String[] templist = new String[imglist.size()];
						for (int i = 0; i < templist.length; i++) {
							templist[i] = CommonConfig.IMAGE_URL + imglist.get(i);
						}
						intent.putExtra("imagelist", templist);
						intent.putExtra("imagedes", "");
						intent.putExtra("imageindex", -1);
						// The tapped image's tag must hold an Integer, because it is cast to one
						// for the viewer's start index.
						intent.putExtra("initindex", (Integer) v.getTag());
						startActivityForResult(intent, 0);
					}
				});
				h.photo.setImagesData(false, imglist);
			} else {
				h.photo.setVisibility(View.GONE);
				// With no images, the old listener is cleared and the grid still receives the
				// empty list, so nothing from a recycled row's previous moment stays bound to it.
				h.photo.setImageClickListener(null);
				h.photo.setImagesData(false, imglist);
			}
			// 位置
			if (StaticFunction.checkInvalid(favorList.get(pos).getTopicLocation())) {
				h.location.setVisibility(View.VISIBLE);
				h.location.setText(favorList.get(pos).getTopicLocation());
			} else {
				h.location.setVisibility(View.GONE);
			}
			return rowView;
		}
	}
	
	/**
	 * Caches the child views of one row, so getView can rebind a recycled row without searching
	 * the layout again.
	 */
	class Holder {
		ImageView logo;
		TextView name;
		ImageView sex;
		TextView rank;
		ImageView crown;
		Button delete;
		TextView time;
		ExpandTextLayout content;
		NineGridlayout photo;
		TextView location;
		public Holder(ImageView logo, TextView name, ImageView sex, TextView rank, 
				ImageView crown, Button delete, TextView time, ExpandTextLayout content,
				NineGridlayout photo, TextView location) {
			this.logo = logo;
			this.name = name;
			this.sex = sex;
			this.rank = rank;
			this.crown = crown;
			this.delete = delete;
			this.time = time;
			this.content = content;
			this.photo = photo;
			this.location = location;
		}
	}
}
