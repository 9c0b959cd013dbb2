/*
 * Shows one moment (a post) with its author, text, photos and location, plus report, favor,
 * comment and praise buttons, a grid of praiser avatars, a comment list and an input bar with an
 * emoji panel. The moment, its comments and its praises come from the TopicDataSet cache, keyed by
 * the code passed in the intent. A handler registered with HandleHelper swaps in fresh cache
 * entries and redraws through setViewData. Each user action posts a request through
 * HTTPConnectHelper with its own result handler. A success calls TopicDataSet.refreshMomentInfo,
 * which comes back through that registered handler, so the screen redraws only from the cache.
 */
package com.lorvotec.android.huban.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.FixGridLayout;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.NineGridlayout;
import com.lorvotec.android.huban.struct.CreateCommentRequest;
import com.lorvotec.android.huban.struct.CreateFavorRequest;
import com.lorvotec.android.huban.struct.CreatePraiseRequest;
import com.lorvotec.android.huban.struct.CreateReportRequest;
import com.lorvotec.android.huban.struct.CreateSheildRequest;
import com.lorvotec.android.huban.struct.DeleteCommentRequest;
import com.lorvotec.android.huban.struct.DeleteFavorRequest;
import com.lorvotec.android.huban.struct.DeletePraiseRequest;
import com.lorvotec.android.huban.struct.SingleCommentInfo;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.struct.SinglePraiseInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.TopicDataSet;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

public class ActivityMomentDetail extends FragmentActivity 
									implements EmojiconGridFragment.OnEmojiconClickedListener,
											   EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	
	/**
	 * Modes for hideView: INPUT_NONE hides both the soft keyboard and the emoji panel, INPUT_TEXT
	 * hides only the panel, and INPUT_EMOJI hides the keyboard and shows the panel.
	 */
	private final int INPUT_NONE = 0;
	private final int INPUT_TEXT = 1;
	private final int INPUT_EMOJI = 2;
	
	/**
	 * Set to true in initData only when the entry source equals ProjectDefine.MOMENT_FROM_CITY.
	 */
	private boolean isCityMoment = false;
	/**
	 * Replaced in onCreate by the "entryfrom" extra, which falls back to MOMENT_FROM_CITY when the
	 * intent lacks it.
	 */
	private int iMomentFrom = 1;
	private String sMomentHolder = "";
	
	/**
	 * User code of the commenter being replied to, sent with each new comment. An empty string
	 * makes the next comment a top-level one. A comment row tap sets it, and only the comment
	 * button clears it, so it stays set across sends.
	 */
	private String feedbackto = "";
	/**
	 * Moment code from the "momentcode" extra. It is the key for every TopicDataSet lookup and
	 * every request built here.
	 */
	private String topiccode = "";
	
	/**
	 * Set by onCreateContextMenu for the long-pressed comment and read by onContextItemSelected,
	 * which is handed no row view.
	 */
	private int commentSelected = 0;
	private String commentHolder = "";
	private String commentContent = "";
	
	/**
	 * Local references to cache entries. initData fills them and the refresh handler replaces
	 * them, and any may be null when the cache lacks the moment.
	 */
	private SingleMomentInfo topicinfo = null;
	private ArrayList<SingleCommentInfo> commentlist = null;
	private ArrayList<SinglePraiseInfo> praiselist = null;
	
	//complain
	private CreateReportRequest crr = null;
	//favor
	private CreateFavorRequest cfr = null;
	private DeleteFavorRequest dfr = null;
	//praise
	private CreatePraiseRequest cpr = null;
	private DeletePraiseRequest dpr = null;
	//shield
	private CreateSheildRequest csr = null;
	//comment
	private CreateCommentRequest ccr = null;
	private DeleteCommentRequest dcr = null;
	
	private Button btnRet;
	private TextView tvTitle;
	
	private ImageView ivLogo;
	private TextView tvName;
	private ImageView ivSex;
	private TextView tvLevel;
	private ImageView ivIdentify;
	private TextView tvTime;
	private TextView tvContent;
	private NineGridlayout nglPhotos;
	private TextView tvLocation;
	//操作按钮
	private RadioButton rbComplain;
	private RadioButton rbFavor;
	private RadioButton rbComment;
	private RadioButton rbPraise;
	
	//PRAISE
	private RelativeLayout rlFramePraise;
	//COMMENT
	private RelativeLayout rlFrameComment;
	
	//inputframe
	private LinearLayout llFrameInput;
	private EmojiconEditText etInput;
	private ImageButton ibEmoj;
	private RelativeLayout mKeyBoardEmoji;
	
	private Button btnSend;
	
	//praise group
	private FixGridLayout fglPraise;
	
	//comment group
	private LinearLayout llComment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with AppManager lets the refresh handler test whether this screen is the
		// current activity. onDestroy removes it again.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_momentdetail);
		
		this.topiccode = getIntent().getStringExtra("momentcode");
		iMomentFrom = getIntent().getIntExtra("entryfrom", ProjectDefine.MOMENT_FROM_CITY);
		sMomentHolder = getIntent().getStringExtra("holdercode");
		
		try{
			// The handler runs on the main thread's looper, so no message is handled until
			// onCreate returns. By then initView has bound every view that setViewData touches.
			HandleHelper.getInstance().registerMomentDetailHanlder(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					// Each refresh message replaces only its own part: the moment, the comment
					// list or the praise list. The other two keep their previous references.
					case ProjectDefine.MSG_REFRESH_MOMENTDETAIL:
					{
						topicinfo = TopicDataSet.getMomentInfoByCode(topiccode);
						break;
					}
					case ProjectDefine.MSG_REFRESH_MOMENTCOMMENT:
					{
						commentlist = TopicDataSet.getCommentListByCode(topiccode);
						break;
					}
					case ProjectDefine.MSG_REFRESH_MOMENTPRAISE:
					{
						praiselist = TopicDataSet.getPraiseListByCode(topiccode);
						break;
					}
					default:
						break;
					}
					// Only redraws while this activity is the top one in AppManager. Updates
					// arriving while another screen is in front still replace the fields but are
					// not drawn until onResume.
					if(AppManager.getAppManager().currentActivity() instanceof ActivityMomentDetail)
						setViewData();
				}
				
			});
			//load view
			initView();
			//load data
			initData();
			//set view action
			setViewAction();
			// The cached data is drawn in onResume. The cache may not hold this moment yet; the
			// screen then stays empty, and its avatar, praise, favor and report taps do nothing,
			// until message 6 arrives after the refresh below.
			
			// The server copy replaces the cached one through the handler.
			TopicDataSet.refreshMomentInfo(topiccode);
		}catch(Exception ex){
			// Any exception during setup is only logged, which can leave views unbound or
			// listeners unset.
			LogUtility.i("ActivityMomentDetail", ex.getMessage());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Draws the cached moment when the screen opens, and what arrived while another screen
		// was in front, so the comment rows' indexes match commentlist again.
		setViewData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager and asks HandleHelper to refresh the moment list,
		// which may show changes made here.
		AppManager.getAppManager().finishActivity(this);
		HandleHelper.getInstance().notifyMomentListRefresh();
	}
	
	private void initData(){
		if(iMomentFrom == ProjectDefine.MOMENT_FROM_CITY)
			isCityMoment = true;
		// Each lookup may return null. setViewData skips drawing when the moment is null and hides
		// a section when its list is null or empty.
		topicinfo = TopicDataSet.getMomentInfoByCode(topiccode);
		commentlist = TopicDataSet.getCommentListByCode(topiccode);
		praiselist = TopicDataSet.getPraiseListByCode(topiccode);
	}
	
	private void initView(){
		btnRet = (Button)findViewById(R.id.city_title_return);
		tvTitle = (TextView)findViewById(R.id.city_title_text);
		
		ivLogo = (ImageView)findViewById(R.id.moment_item_face);
		tvName = (TextView)findViewById(R.id.moment_item_name);
		ivSex = (ImageView)findViewById(R.id.moment_item_sex);
		tvLevel = (TextView)findViewById(R.id.moment_item_level);
		ivIdentify = (ImageView)findViewById(R.id.moment_item_identify);
		tvTime = (TextView)findViewById(R.id.moment_item_time);
		tvContent = (TextView)findViewById(R.id.moment_item_description);
		nglPhotos = (NineGridlayout)findViewById(R.id.moment_item_photos);
		tvLocation = (TextView)findViewById(R.id.moment_item_location);
		
		rbComplain = (RadioButton)findViewById(R.id.moment_btn_report);
		rbFavor = (RadioButton)findViewById(R.id.moment_btn_collect);
		rbComment = (RadioButton)findViewById(R.id.moment_btn_comment);
		rbPraise = (RadioButton)findViewById(R.id.moment_btn_praise);
		
		rlFramePraise = (RelativeLayout)findViewById(R.id.moment_frame_praise);
		rlFrameComment = (RelativeLayout)findViewById(R.id.moment_frame_comment);
		
		llFrameInput = (LinearLayout)findViewById(R.id.frame_bottom_moment);
		etInput = (EmojiconEditText)findViewById(R.id.chat_input_text);
		ibEmoj = (ImageButton)findViewById(R.id.chat_btn_emotion);
		mKeyBoardEmoji = (RelativeLayout)findViewById(R.id.frame_emojicons);
		btnSend = (Button)findViewById(R.id.chat_btn_send);
		
		fglPraise = (FixGridLayout)findViewById(R.id.moment_praise_group);
		llComment = (LinearLayout)findViewById(R.id.moment_comment_group);
		
		// Loads the emoji keyboard fragment into its container once, with false for
		// useSystemDefault.
		setEmojiconFragment(false);
	}
	
	private void setViewAction(){
		btnRet.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivLogo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Ignored until a moment is loaded. Otherwise it opens the author's profile by
				// user code.
				if(topicinfo == null)
					return;
				Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityUserDetail.class);
				intent.putExtra("usercode", topicinfo.getUserCode());
				startActivityForResult(intent, 0);
			}
		});
		
		rbPraise.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(topicinfo == null)
					return;
				// The create or delete choice comes from the cached isPraised flag, not from the
				// button's checked state. So a second tap before the refresh arrives sends the
				// same request again.
				if(!topicinfo.isPraised()){
					cpr = new CreatePraiseRequest(topiccode);
					HTTPConnectHelper.getInstance().doSomethingBackground(cpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what){
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
							{
								// A reply with a false state is a server-side rejection. The
								// button is reset to unpraised and nothing is refreshed.
								if(cpr.getState() == false){
									Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
									rbPraise.setChecked(false);
									break;
								}
								// Refetches the moment, so the new count and flag come back
								// through the registered handler and setViewData.
								TopicDataSet.refreshMomentInfo(topiccode);
								rbPraise.setChecked(true);
								break;
							}
							case ProjectDefine.NETWORK_RESULT_FAILED:
							{
								// On a transport failure msg.obj carries the text that is shown,
								// and the checked state is left as the tap set it.
								Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
								break;
							}
							default:
								break;
							}
						}
					});
				}
				else{
					dpr = new DeletePraiseRequest(topiccode);
					HTTPConnectHelper.getInstance().doSomethingBackground(dpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what){
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
							{
								// A rejected unpraise puts the checkmark back, the reverse of the
								// create branch.
								if(dpr.getState() == false){
									Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
									rbPraise.setChecked(true);
									break;
								}
								TopicDataSet.refreshMomentInfo(topiccode);
								rbPraise.setChecked(false);
								break;
							}
							case ProjectDefine.NETWORK_RESULT_FAILED:
							{
								Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
								break;
							}
							default:
								break;
							}
						}
					});
				}
			}
		});
		
		rbFavor.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(topicinfo == null)
					return;
				if(!topicinfo.isFavored()){
					//这里是调用收藏
					cfr = new CreateFavorRequest(topiccode);
					HTTPConnectHelper.getInstance().doSomethingBackground(cfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what){
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
							{
								if(cfr.getState() == false){
									Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
									rbFavor.setChecked(false);
									break;
								}
								// Flips the cached favor flag at once, then refetches the full
								// record from the server.
								TopicDataSet.favorTopicByCode(topiccode, true);
								TopicDataSet.refreshMomentInfo(topiccode);
								rbFavor.setChecked(true);
								break;
							}
							case ProjectDefine.NETWORK_RESULT_FAILED:
							{
								Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
								break;
							}
							default:
								break;
							}
						}
					});
				}
				else{
					dfr = new DeleteFavorRequest(topiccode);
					HTTPConnectHelper.getInstance().doSomethingBackground(dfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch(msg.what){
							case ProjectDefine.NETWORK_RESULT_SUCCESS:
							{
								if(dfr.getState() == false){
									Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
									rbFavor.setChecked(true);
									break;
								}
								TopicDataSet.favorTopicByCode(topiccode, false);
								TopicDataSet.refreshMomentInfo(topiccode);
								rbFavor.setChecked(false);
								break;
							}
							case ProjectDefine.NETWORK_RESULT_FAILED:
							{
								Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
								break;
							}
							default:
								break;
							}
						}
					});
				}
			}
		});
		
		rbComment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears any reply target and hint, so the next send is a plain comment on the
				// moment.
				feedbackto = "";
				etInput.setHint("");
				etInput.requestFocus();
			}
		});
		
		rbComplain.setOnClickListener(new OnClickListener(){
			// Kept in the listener so the reason handler created below can dismiss the dialog that
			// is currently open.
			private Dialog dialog = null;
			@Override
			public void onClick(View v) { 
				// A moment already reported, or not loaded yet, opens no dialog.
				if(topicinfo == null || topicinfo.isReported())
					return;
				
				dialog = new Dialog(ActivityMomentDetail.this, R.style.selectorDialog);
				View inside = LayoutInflater.from(ActivityMomentDetail.this).inflate(R.layout.alert_complain, null);
				TextView tvHarass = (TextView) inside.findViewById(R.id.first);
				TextView tvFake = (TextView) inside.findViewById(R.id.second);
				TextView tvRubbish = (TextView) inside.findViewById(R.id.third);
				TextView tvSexy = (TextView) inside.findViewById(R.id.fourth);
				// Each reason label carries its complaint type as a tag. The shared listener
				// parses the tag's string form as an int, so a tag that is not an integer would
				// throw NumberFormatException there.
				tvHarass.setTag(ProjectDefine.COMPLAIN_TYPE_HARASS);
				tvFake.setTag(ProjectDefine.COMPLAIN_TYPE_FAKE);
				tvRubbish.setTag(ProjectDefine.COMPLAIN_TYPE_RUBBISH);
				tvSexy.setTag(ProjectDefine.COMPLAIN_TYPE_SEXY);
				View.OnClickListener listener = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int type = Integer.parseInt(v.getTag().toString());
						// Sends the label's visible text as the reason, together with the numeric
						// type.
						crr = new CreateReportRequest(topiccode, ((TextView)v).getText().toString(), type);
						HTTPConnectHelper.getInstance().doSomethingBackground(crr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch(msg.what){
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
								{
									if(crr.getState() == false){
										Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
										break;
									}
									// A shield request is sent only after the report succeeds. The
									// button is checked and the moment refreshed only when both
									// succeed. A rejected report toasts and leaves the button
									// unchanged.
									csr = new CreateSheildRequest(topiccode);
									HTTPConnectHelper.getInstance().doSomethingBackground(csr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											switch(msg.what){
											case ProjectDefine.NETWORK_RESULT_SUCCESS:
											{
												if(csr.getState() == false){
													Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
													rbComplain.setChecked(false);
													break;
												}
												TopicDataSet.refreshMomentInfo(topiccode);
												rbComplain.setChecked(true);
												break;
											}
											case ProjectDefine.NETWORK_RESULT_FAILED:
											{
												Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
												break;
											}
											default:
												break;
											}
										}
									});
									break;
								}
								case ProjectDefine.NETWORK_RESULT_FAILED:
								{
									Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;
								}
								default:
									break;
								}
							}
						});
						// The dialog closes as soon as the request is queued, before any reply
						// arrives.
						dialog.dismiss();
					}
				};
				tvHarass.setOnClickListener(listener);
				tvFake.setOnClickListener(listener);
				tvRubbish.setOnClickListener(listener);
				tvSexy.setOnClickListener(listener);
				
				// A touch outside closes the dialog without reporting. The window is set fully
				// opaque and centered before showing.
				dialog.setCanceledOnTouchOutside(true); 
				dialog.setContentView(inside);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 1.0f;
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				dialog.show();
			}
		});
		
		// Builds full image URLs by prefixing CommonConfig.IMAGE_URL to each stored path. The
		// tapped view's tag must be an Integer holding its position in the grid, because it is
		// cast and passed as "initindex".
		nglPhotos.setImageClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityShowPictures.class);
				String[] templist = new String[topicinfo.getTopicImages().size()];
				for(int index = 0; index < templist.length; ++index)
					templist[index] = CommonConfig.IMAGE_URL + topicinfo.getTopicImages().get(index);
				intent.putExtra("imagelist", templist);
				intent.putExtra("imagedes", "");
				intent.putExtra("imageindex", -1);
				intent.putExtra("initindex", (Integer) v.getTag());
				startActivityForResult(intent, 0);
			}
		});
		
		ibEmoj.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Swaps the soft keyboard for the emoji panel.
				hideView(INPUT_EMOJI);
			}
			
		});
		
		btnSend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String input = etInput.getText().toString();
				// Empty input sends nothing. Whitespace-only text is still sent.
				if(input.isEmpty())
					return;
				// feedbackto chooses between a reply and a top-level comment. A success only
				// refreshes the moment, so the new comment appears once the comment-list message
				// arrives.
				ccr = new CreateCommentRequest(input, "", feedbackto, topiccode);
				HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch(msg.what){
						case ProjectDefine.NETWORK_RESULT_SUCCESS:
						{
							if(ccr.getState() == false){
								Toast.makeText(ActivityMomentDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
								break;
							}
							TopicDataSet.refreshMomentInfo(topiccode);
							break;
						}
						case ProjectDefine.NETWORK_RESULT_FAILED:
						{
							Toast.makeText(ActivityMomentDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						}
						default:
							break;
						}
					}
				});
				// The field is cleared right after queuing, before the result, so text from a
				// failed send is not kept.
				etInput.setText("");
			}
		});
	}
	
	private void setViewData(){
		// Nothing is drawn while the moment is missing. Views keep whatever they last showed.
		if(topicinfo != null){
			tvTitle.setText(getResources().getString(R.string.title_momentdetail));
			
			// Avatar URL is IMAGE_URL + logo path + PIC_URL_MIN, the same pattern used for praise
			// and comment avatars below.
			ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + topicinfo.getUserLogo() + ProjectDefine.PIC_URL_MIN, ivLogo);
			tvName.setText(topicinfo.getUserName());
			// Any value other than male, unknown ones included, gets the female icon and level
			// badge.
			switch(topicinfo.getUserSex()){
			case ProjectDefine.USER_SEX_MALE:
			{
				ivSex.setImageResource(R.drawable.male);
				tvLevel.setBackgroundResource(R.drawable.malelevel);
				break;
			}
			case ProjectDefine.USER_SEX_FEMALE:
			{
				ivSex.setImageResource(R.drawable.female);
				tvLevel.setBackgroundResource(R.drawable.femalelevel);
				break;
			}
			default:
			{
				ivSex.setImageResource(R.drawable.female);
				tvLevel.setBackgroundResource(R.drawable.femalelevel);
				break;
			}
			}
			// The stored level packs two values: the tens give the shown level and a nonzero units
			// digit shows the crown. For example, 23 shows "LV.2" with a crown, and 20 shows
			// "LV.2" with the crown hidden.
			tvLevel.setText("LV." + topicinfo.getUserLevel() / 10);
			if(topicinfo.getUserLevel() % 10 > 0)
				ivIdentify.setImageResource(R.drawable.crown);
			else
				ivIdentify.setVisibility(View.INVISIBLE);
			tvTime.setText(topicinfo.getTopicTime(true));
			// Content is shown only when StaticFunction.checkInvalid accepts it. Otherwise the
			// view is removed from the layout.
			if(StaticFunction.checkInvalid(topicinfo.getTopicContent()))
				tvContent.setText(topicinfo.getTopicContent());
			else
				tvContent.setVisibility(View.GONE);
			// The first argument is true when the moment's code equals MOMENT_TEMP_CODE, ignoring
			// case.
			nglPhotos.setImagesData(topicinfo.getTopicCode().compareToIgnoreCase(ProjectDefine.MOMENT_TEMP_CODE) == 0, topicinfo.getTopicImages());
			if(StaticFunction.checkInvalid(topicinfo.getTopicLocation()))
				tvLocation.setText(topicinfo.getTopicLocation());
			else
				tvLocation.setVisibility(View.GONE);
			
			// Counts of zero are shown as blank text rather than "0".
			rbFavor.setText("");
			rbFavor.setChecked(topicinfo.isFavored());
			rbComment.setText(topicinfo.getCommentCount() == 0 ? "" : topicinfo.getCommentCount() + "");
			rbPraise.setChecked(topicinfo.isPraised());
			rbPraise.setText(topicinfo.getPraiseCount() == 0 ? "" : topicinfo.getPraiseCount() + "");
			rbComplain.setChecked(topicinfo.isReported());
			rbComplain.setText(topicinfo.getReportCount() == 0 ? "" : topicinfo.getReportCount() + "");
			
			//布置点赞控件
			if(praiselist == null || praiselist.isEmpty())
				rlFramePraise.setVisibility(View.GONE);
			else{
				rlFramePraise.setVisibility(View.VISIBLE);
				// Eight avatars per row, with rows = size / 8 + 1. So 7 praises give 1 row, 8 give
				// 2 and 16 give 3.
				fglPraise.setColumns(8);
				fglPraise.setRow(praiselist.size() / 8 + 1);
				// Sizes scale a base of 30 for cells and 6 for gaps by density / 160. At a density
				// of 320 that gives 60 and 12.
				fglPraise.setCellWidth(CommonConfig.getScreenDensity() * 30 / 160);
				fglPraise.setCellHeight(CommonConfig.getScreenDensity() * 30 / 160);
				fglPraise.setVerticalGap(CommonConfig.getScreenDensity() * 6 / 160);
				fglPraise.setHorizontalGap(CommonConfig.getScreenDensity() * 6 / 160);
				// Clearing first keeps repeated redraws from stacking a second copy of every
				// avatar.
				fglPraise.removeAllViews();
				for(int index = 0; index < praiselist.size(); ++index){
					ImageView iv = new ImageView(ActivityMomentDetail.this);
					ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + praiselist.get(index).getUserLogo() + ProjectDefine.PIC_URL_MIN, iv);
					
					// The praiser's user code rides in the tag, so the shared click code opens the
					// right profile.
					iv.setTag(praiselist.get(index).getUserCode());
					iv.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ActivityMomentDetail.this, ActivityUserDetail.class);
					    	intent.putExtra("usercode", v.getTag().toString());
					    	startActivityForResult(intent, 0);
						}
					});
					fglPraise.addView(iv);
				}
			}
			
			//布置评论控件
			if(commentlist == null || commentlist.isEmpty())
				rlFrameComment.setVisibility(View.GONE);
			else{
				rlFrameComment.setVisibility(View.VISIBLE);
				// Comment rows are rebuilt from scratch on every redraw.
				llComment.removeAllViews();
				for(int index = 0; index < commentlist.size(); ++index){
					View v = View.inflate(ActivityMomentDetail.this, R.layout.listitem_activity_comment, null);
					ImageView ivLogo = (ImageView)v.findViewById(R.id.image_item_value);
					TextView tvHolder = (TextView)v.findViewById(R.id.text_item_holder);
					TextView tvTo = (TextView)v.findViewById(R.id.text_item_to);
					TextView tvFeedback = (TextView)v.findViewById(R.id.text_item_feedback);
					TextView tvTime = (TextView)v.findViewById(R.id.text_item_time);
					TextView tvMsg = (TextView)v.findViewById(R.id.text_item_content);
					
					ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + commentlist.get(index).getUserLogo() + ProjectDefine.PIC_URL_MIN, ivLogo);
					tvHolder.setText(commentlist.get(index).getUserName());
					// The reply target and its label are shown only when the comment has a
					// feedback name. Otherwise both are made invisible but still take space.
					if(StaticFunction.checkInvalid(commentlist.get(index).getFeedbackName()))
						tvFeedback.setText(commentlist.get(index).getFeedbackName());
					else{
						tvTo.setVisibility(View.INVISIBLE);
						tvFeedback.setVisibility(View.INVISIBLE);
					}
					tvTime.setText(commentlist.get(index).getTopicTime());
					tvMsg.setText(commentlist.get(index).getContent());
					// The row tag is the comment's index in commentlist at draw time. The tap and
					// long-press code look comments up by this index.
					v.setTag(index);
					ivLogo.setTag(commentlist.get(index).getUserCode());
					ivLogo.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ActivityMomentDetail.this, ActivityUserDetail.class);
							intent.putExtra("usercode", v.getTag().toString());
							startActivityForResult(intent, 0);
						}
					});
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Tapping a comment makes the next send a reply to its author and
							// shows the author's name as the hint.
							feedbackto = commentlist.get((Integer)v.getTag()).getUserCode();
							etInput.setHint("回复:" + commentlist.get((Integer)v.getTag()).getUserName());
							etInput.requestFocus();
						}
					});
					// A long press opens the copy/delete menu built in onCreateContextMenu.
					this.registerForContextMenu(v);
					llComment.addView(v);
				}
			}
		}
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// A press anywhere outside the input bar's rectangle in window coordinates closes both the
    	// keyboard and the emoji panel.
    	if(ev.getAction() == MotionEvent.ACTION_DOWN) {
		    int[] l = new int[2];
		    llFrameInput.getLocationInWindow(l);
		    int left = l[0];
		    int top = l[1];
		    int bottom = top + llFrameInput.getHeight();
		    int right = left + llFrameInput.getWidth();
		    if (ev.getX() < left || ev.getX() > right || ev.getY() < top || ev.getY() > bottom)
		    	hideView(INPUT_NONE);
    	}
    	
    	// Releasing inside the text field closes the emoji panel so the soft keyboard can take its
    	// place. Points exactly on the edge do not count.
    	if(ev.getAction() == MotionEvent.ACTION_UP) {
    		int[] l = new int[2];
		    etInput.getLocationInWindow(l);
		    int left = l[0];
		    int top = l[1];
		    int bottom = top + etInput.getHeight();
		    int right = left + etInput.getWidth();
		    if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom)
		    	hideView(INPUT_TEXT);
    	}
    	// The event is always passed on, so the touched view still gets its click.
    	return super.dispatchTouchEvent(ev);
    }
    
    private void hideView(int type){
    	switch(type){
    	case INPUT_NONE:
    	{
    		StaticFunction.hideSoftInput(etInput.getWindowToken());
    		mKeyBoardEmoji.setVisibility(View.GONE);
    		break;
    	}
    	case INPUT_TEXT:
    	{
    		mKeyBoardEmoji.setVisibility(View.GONE);
    		break;
    	}
    	case INPUT_EMOJI:
    	{
    		StaticFunction.hideSoftInput(etInput.getWindowToken());
    		mKeyBoardEmoji.setVisibility(View.VISIBLE);
    		break;
    	}
    	default:
    		break;
    	}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenuInfo menuInfo)
    {
    	// "Copy" is always offered. "Delete" is added only when the current user wrote the comment
    	// or owns the moment.
    	menu.add(0, 1, 0, "复制");
    	if(commentlist.get((Integer)v.getTag()).getUserCode().equals(CommonConfig.getUsercode()) || topicinfo.getUserCode().equals(CommonConfig.getUsercode()))
    		menu.add(0, 2, 0, "删除");
    	// Saves the pressed comment's id, author code and text for the item handler, which
    	// receives no row.
    	commentSelected = commentlist.get((Integer)v.getTag()).commentid;
    	commentHolder = commentlist.get((Integer)v.getTag()).getUserCode();
    	commentContent = commentlist.get((Integer)v.getTag()).getContent();
    	super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	// Rows registered as plain views get no AdapterView menu info, so this value is null and
    	// is not used.
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int itemId = item.getItemId();
    	switch(itemId){
    	case 1:
    	{
    		// The clipboard label names the commenter by user code, not by display name.
    		StaticFunction.InsertClipBoard("来自" + commentHolder + "的评论", commentContent);
    		break;
    	}
    	case 2:
    	{
    		// Deletes by moment code and the saved comment id. On success the refetch redraws the
    		// list without it.
    		dcr = new DeleteCommentRequest(topicinfo.getTopicCode(), commentSelected);
    		HTTPConnectHelper.getInstance().doSomethingBackground(dcr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
					{
						if(dcr.getState() == false){
							// These toasts use the global application context instead of this
							// activity.
							Toast.makeText(CommonConfig.getGlobleContext(), "操作失败", Toast.LENGTH_SHORT).show();
							break;
						}
						TopicDataSet.refreshMomentInfo(topiccode);
						break;
					}
					case ProjectDefine.NETWORK_RESULT_FAILED:
					{
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
					}
				}
			});
    		break;
    	}
    	default:
    		break;
    	}
    	
    	return super.onContextItemSelected(item);
    	
    }


    private void setEmojiconFragment(boolean useSystemDefault) {
        // Puts a fresh EmojiconsFragment in the emojicons container. Its click and backspace
        // callbacks come back to this activity through the two listener interfaces.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }


    //Emoji Delegate
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the comment input.
        EmojiconsFragment.input(etInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes from the comment input as the keyboard's backspace would.
        EmojiconsFragment.backspace(etInput);
    }
}
