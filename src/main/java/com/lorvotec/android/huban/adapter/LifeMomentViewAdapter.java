/*
 * Adapts the life-moment topic feed into list rows and sends each row's actions to the server.
 * initData turns pages of topic records from TopicDataSet into a static list of key/value maps,
 * skipping shielded topics. getView binds one map onto a recycled row: avatar, name, sex icon,
 * level badge, time, text, image grid and location. It also wires the delete, comment, favorite,
 * praise and report buttons. Each server action runs as a background request through
 * HTTPConnectHelper, and its Handler updates TopicDataSet and the button only when the reply's
 * state is true.
 */
package com.lorvotec.android.huban.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityLifeMoment;
import com.lorvotec.android.huban.activity.ActivityMomentDetail;
import com.lorvotec.android.huban.activity.ActivityShowPictures;
import com.lorvotec.android.huban.activity.ActivityUserDetail;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.NineGridlayout;
import com.lorvotec.android.huban.struct.CreateFavorRequest;
import com.lorvotec.android.huban.struct.CreatePraiseRequest;
import com.lorvotec.android.huban.struct.CreateReportRequest;
import com.lorvotec.android.huban.struct.CreateSheildRequest;
import com.lorvotec.android.huban.struct.DeleteFavorRequest;
import com.lorvotec.android.huban.struct.DeletePraiseRequest;
import com.lorvotec.android.huban.struct.DeleteTopicRequest;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.TopicDataSet;
import com.lorvotec.android.huban.view.ExpandTextLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are always read from the static listItem, so initData must run before the list is shown or
 * refreshed. The hosting context is cast to Activity for every navigation and for the context
 * menu.
 */
public class LifeMomentViewAdapter extends SimpleAdapter implements
		View.OnCreateContextMenuListener {

	/**
	 * Map keys paired by index with the view ids in mapres. getView walks them together, so both
	 * arrays must keep the same order and length.
	 */
	private static String[] mapkey = new String[] { "UserFace", "UserName",
		"UserSex",  "UserLevel", "UserIdentify", "TopicTime",
		"TopicDes", "ImgUri", "TopicLocation" };
	/**
	 * Appended after the avatar file name to build the face image URL.
	 */
	private static String faceUrlSuffix =ProjectDefine.PIC_URL_MID;
	private static int[] mapres = new int[] { R.id.moment_item_face,
			R.id.moment_item_name, R.id.moment_item_sex,
			R.id.moment_item_level, R.id.moment_item_identify,
			R.id.moment_item_time, R.id.moment_item_description,
			R.id.moment_item_photos, R.id.moment_item_location,
			};
	/**
	 * One row map per visible topic, shared by every instance of the adapter and filled only by
	 * initData.
	 */
	private static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Counts every topic fetched so far, shielded ones included, and serves as the offset for the
	 * next page.
	 */
	private static int loadedTopicCount = 0;//实际加载的话题数量
	
	/*实例化对象时用以提供上下文*/
	Context ctx;

	/**
	 * Binds to the static listItem with the built-in key and view-id mapping.
	 */
	public LifeMomentViewAdapter(Context context, int resource) {
		super(context, listItem, resource, mapkey,
				mapres);
		ctx = context;
	}
	
	public LifeMomentViewAdapter(Context context,
                                 int resource, String[] from, int[] to) {
        super(context, listItem, resource, from, to);
        ctx = context;
    }

    /**
     * The data list goes to the superclass, but getCount and getView still read the static
     * listItem.
     */
    public LifeMomentViewAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource, String[] from,
                                 int[] to) {
        super(context, data, resource, from, to);
        ctx = context;
    }

	/**
	 * Reports the rows actually shown, which can be fewer than getRealCount when topics were
	 * shielded.
	 */
	public int getCount() {
		return listItem.size();
	}
	
	/**
	 * Returns the number of topics fetched, not shown. For example, one page of 10 with 2 shielded
	 * gives getCount 8 and getRealCount 10.
	 */
	public int getRealCount() {
		return loadedTopicCount;
	}

	/**
	 * Any exception thrown while binding is caught and logged, and whatever row view was assigned
	 * up to that point is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View listView = null;
		try{
			HashMap<String, Object> map = listItem.get(position);
			// TopicCode, UserCode and UserSex are read first because several views and the click
			// handlers below capture them as finals.
			final String topicCode = map.get("TopicCode").toString();
			final String userCode = map.get("UserCode").toString();
			final int userSex = (Integer) map.get("UserSex");
			
			Holder holder = null;
			// The Holder is created only when the row is first inflated, so recycled rows skip the
			// findViewById calls for their five action buttons.
			if (convertView == null) {
				listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
						R.layout.listitem_activity_moment, parent, false);
				holder = new Holder(
						(Button) listView
								.findViewById(R.id.moment_item_delete),
						(RadioButton) listView.findViewById(R.id.moment_btn_report),
						(RadioButton) listView.findViewById(R.id.moment_btn_collect),
						(RadioButton) listView.findViewById(R.id.moment_btn_praise),
						(RadioButton) listView.findViewById(R.id.moment_btn_comment));
				listView.setTag(holder);
			} else {
				listView = convertView;
				holder = (Holder) listView.getTag();
			}
			
			// Each key selects its own binding branch; keys that match no branch are left to
			// nothing.
			for (int i = 0; i < mapkey.length; i++) {
				//if Image,Load with URL
				//else Get TextContent from Map
				if(mapkey[i].contains("UserFace")){
					ImageView iv = (ImageView) listView.findViewById(mapres[i]);
					String innerRes = (String) map.get(mapkey[i]);
					// The URL is CommonConfig.IMAGE_URL, then the stored avatar name, then
					// faceUrlSuffix.
					ImageLoader.getInstance().displayImage(new StringBuilder(String.valueOf(CommonConfig.IMAGE_URL)).append(innerRes).append(faceUrlSuffix).toString(), 
					        iv);
					iv.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityUserDetail.class);
							intent.putExtra("usercode", userCode);
							((Activity)ctx).startActivityForResult(intent, 0);};});
				}else if(mapkey[i].contains("UserName")){
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerRes = map.get(mapkey[i]).toString();
					tv.setText(innerRes);
					tv.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityUserDetail.class);
							intent.putExtra("usercode", userCode);
							((Activity)ctx).startActivityForResult(intent, 0);}});
				}else if(mapkey[i].contains("UserSex")){
					ImageView iv = (ImageView) listView.findViewById(mapres[i]);
					int innerRes;
					// Unknown sex shows the male icon, and any value outside the three defined
					// constants shows the female icon.
					switch(userSex){
					case ProjectDefine.USER_SEX_MALE:
						innerRes = R.drawable.male;
						break;
					case ProjectDefine.USER_SEX_FEMALE:
						innerRes = R.drawable.female;
						break;
					case ProjectDefine.USER_SEX_UNKNOWN:
						innerRes = R.drawable.male;
						break;
					default:
						innerRes = R.drawable.female;
						break;
					}
					iv.setImageResource(innerRes);
				}else if(mapkey[i].contains("UserLevel")){
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerText = map.get(mapkey[i]).toString();
					int innerBg;
					// Uses the same sex mapping as the icon above, so the level badge background
					// matches the sex icon.
					switch(userSex){
					case ProjectDefine.USER_SEX_MALE:
						innerBg = R.drawable.malelevel;
						break;
					case ProjectDefine.USER_SEX_FEMALE:
						innerBg = R.drawable.femalelevel;
						break;
					case ProjectDefine.USER_SEX_UNKNOWN:
						innerBg = R.drawable.malelevel;
						break;
					default:
						innerBg = R.drawable.femalelevel;
						break;
					}
					tv.setText(innerText);
					tv.setBackgroundResource(innerBg);
				}else if(mapkey[i].contains("UserIdentify")){
					ImageView iv = (ImageView) listView.findViewById(mapres[i]);
					// Holds the result of level % 10 != 0 from initData, so a level whose last
					// digit is non-zero shows the identify icon.
					boolean innerRes = (Boolean) map.get(mapkey[i]);
					if(innerRes){
						iv.setVisibility(View.VISIBLE);
					}else{
						iv.setVisibility(View.INVISIBLE);
					}
				}else if(mapkey[i].contains("TopicTime")){
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerRes = map.get(mapkey[i]).toString();
					// Rows with no valid time hide the view with GONE, so it takes no layout
					// space.
					if(StaticFunction.checkInvalid(innerRes)){
						tv.setVisibility(View.VISIBLE);
						tv.setText(innerRes);
						tv.setTag(topicCode);
					}else{
						tv.setVisibility(View.GONE);
					}
				}else if(mapkey[i].contains("TopicDes")){
					ExpandTextLayout tv = (ExpandTextLayout)listView.findViewById(mapres[i]);
					if(StaticFunction.checkInvalid(map.get(mapkey[i]).toString())){
						tv.setVisibility(View.VISIBLE);
						tv.setText(map.get(mapkey[i]).toString());
						tv.setNoNeedExpand();
						// The topic code is stored as the tag. onCreateContextMenu passes this
						// tag on as strToCopy.
						tv.setTag(topicCode);
						tv.setOnCreateContextMenuListener(LifeMomentViewAdapter.this);
					}else{
						tv.setVisibility(View.GONE);
					}
				}else if(mapkey[i].contains("ImgUri")){
					// A temporary topic keeps its images as local files, and this flag picks the
					// URL prefix both in the grid and in the picture viewer.
					final boolean isTemp = (topicCode.compareToIgnoreCase(ProjectDefine.MOMENT_TEMP_CODE) == 0);//临时话题code为999999999
					NineGridlayout ngl = (NineGridlayout) listView.findViewById(mapres[i]);
					ArrayList<String> list = (ArrayList<String>)map.get(mapkey[i]);
					// The data is passed to the grid on both branches, so a recycled row never
					// keeps an earlier topic's images.
					if(list.size() > 0){
						ngl.setVisibility(View.VISIBLE);
						ngl.setImageClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								//Get Topic Images
								ArrayList<String> photos = TopicDataSet.getTopicImagesByCode(topicCode);
								Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityShowPictures.class);
								String[] templist = new String[photos.size()];
								for(int index = 0;index < templist.length;index++){
									templist[index] = new StringBuilder(String.valueOf(isTemp ?"file://":CommonConfig.IMAGE_URL)).append(photos.get(index)).toString();
								}
								intent.putExtra("imagelist", templist);
								intent.putExtra("imagedes", "");//没有图片描述
								intent.putExtra("imageindex", -1);//缩略图，不需要显示
								// The clicked image's tag must be an Integer, which becomes the
								// picture the viewer opens first.
								intent.putExtra("initindex", (Integer)v.getTag());
								((Activity)ctx).startActivityForResult(intent, 0);
							}
						});
						ngl.setImagesData(isTemp, list);
					}else{
						ngl.setVisibility(View.GONE);
						ngl.setImageClickListener(null);
						ngl.setImagesData(isTemp, list);
					}
				}else if(mapkey[i].contains("TopicLocation")){
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerRes = map.get(mapkey[i]).toString();
					if(StaticFunction.checkInvalid(innerRes)){
						tv.setVisibility(View.VISIBLE);
						tv.setText(innerRes);
					}else{
						tv.setVisibility(View.GONE);
					}
				}
			}
			
			//删除的处理
			//当话题属于用户自己时显示删除按钮
			//else不显示删除按钮
			if(userCode.equalsIgnoreCase(CommonConfig.getUsercode())){
				holder.delete.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
				// not the topic is the user's own.
				holder.delete.setVisibility(View.INVISIBLE);
			}
			// The listener is attached on every bind, even while the button is hidden.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final DeleteTopicRequest dtr = new DeleteTopicRequest(topicCode);
					// The Handler is built inside onClick on the UI thread, so its replies are
					// handled on the main looper.
					HTTPConnectHelper.getInstance().doSomethingBackground(dtr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									// A reply can arrive as success yet carry a false state, and
									// only the request's own state confirms the deletion before
									// the topic is removed from TopicDataSet.
									if(!dtr.getState()){
										Toast.makeText(CommonConfig.getGlobleContext(),
												"操作失败", Toast.LENGTH_SHORT).show();
										break;
									}
									//成功的操作 调用Topic的方法删除数据
									TopicDataSet.removeTopicByCode(topicCode);
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(CommonConfig.getGlobleContext(),
											msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
							}
						}
					});
				}
			});
			
			
	        //评论的处理-------------------------------------------------------------------------------
			int commentcount = TopicDataSet.getCommentCount(topicCode);
	        // A count of zero shows empty text instead of "0".
	        holder.comment.setText(commentcount == 0?"":(new StringBuilder().append(commentcount).toString()));
	        holder.comment.setOnClickListener(new View.OnClickListener() {
				// The topic code is stored in a field of the listener through the chained setter,
				// rather than captured from the enclosing scope.
				String code;
				public View.OnClickListener setMomentCode(String in){
					code = in;
					return this;
				};
				public void onClick(View v) {
					Intent intent = new Intent(CommonConfig.getGlobleContext(),ActivityMomentDetail.class);
					intent.putExtra("momentcode", code);
					((Activity)ctx).startActivityForResult(intent, 0);
				}
			}.setMomentCode(topicCode));
	        
	        
			//收藏的处理-------------------------------------------------------------------------------
	        holder.favor.setChecked(TopicDataSet.isTopicFavored(topicCode));
			// The favorite button shows only its checked state and never a count.
			holder.favor.setText("");
			holder.favor.setOnClickListener(new MyClickListener() {
				public void onClick(final View view) {
					// The choice between create and delete is made from TopicDataSet at click
					// time, not from the button's checked state.
					if(!TopicDataSet.isTopicFavored(topicCode)){//还未收藏，提交create收藏请求
						// code and view are the MyClickListener fields set by the chained
						// setMomentCode and setView calls below.
						final CreateFavorRequest cfr = new CreateFavorRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(cfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									if(!cfr.getState()){
										Toast.makeText(ctx,
												"操作失败", Toast.LENGTH_SHORT).show();
										break;
									}
									TopicDataSet.favorTopicByCode(topicCode,true);
									((RadioButton)view).setChecked(true);
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(ctx,
											msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						});
					}else{//已收藏，执行delfavor
						final DeleteFavorRequest dfr = new DeleteFavorRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(dfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										if(!dfr.getState()){
											Toast.makeText(ctx,
													"操作失败", Toast.LENGTH_SHORT).show();
											break;
										}
										TopicDataSet.favorTopicByCode(topicCode,false);
										((RadioButton)view).setChecked(false);
										break;
									case ProjectDefine.NETWORK_RESULT_FAILED:
										Toast.makeText(ctx,
												msg.obj.toString(), Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
						});
					}
				} 
			}.setMomentCode(topicCode).setView(holder.favor));
			
			
	        //点赞的处理-------------------------------------------------------------------------------
	        int praisecount = TopicDataSet.getPraiseCount(topicCode);
	        // The checked state and count are both read from TopicDataSet on every bind, so a
	        // recycled row reflects the current topic.
	        holder.praise.setChecked(TopicDataSet.isTopicPraised(topicCode));
	        holder.praise.setText(praisecount == 0?"":(new StringBuilder().append(praisecount).toString()));
	        holder.praise.setOnClickListener(new MyClickListener() {
				public void onClick(final View view) {
					if(!TopicDataSet.isTopicPraised(topicCode)){//还未点赞，提交create点赞请求
						final CreatePraiseRequest cpr = new CreatePraiseRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(cpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									if(!cpr.getState()){
										Toast.makeText(ctx,
												"操作失败", Toast.LENGTH_SHORT).show();
										break;
									}
									TopicDataSet.praiseTopicByCode(topicCode,true);
									((RadioButton)view).setChecked(true);
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(ctx,
											msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						});
					}else{//已点赞，执行out点赞
						final DeletePraiseRequest dpr = new DeletePraiseRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(dpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										if(!dpr.getState()){
											Toast.makeText(ctx,
													"操作失败", Toast.LENGTH_SHORT).show();
											break;
										}
										TopicDataSet.praiseTopicByCode(topicCode,false);
										((RadioButton)view).setChecked(false);
										break;
									case ProjectDefine.NETWORK_RESULT_FAILED:
										Toast.makeText(ctx,
												msg.obj.toString(), Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
						});
					}
				} 
			}.setMomentCode(topicCode).setView(holder.praise));
	        
	        
	        //投诉的处理-------------------------------------------------------------------------------
	        int reportcount = TopicDataSet.getReportCount(topicCode);
	        holder.report.setChecked(TopicDataSet.isTopicReported(topicCode));
	        holder.report.setText(reportcount == 0?"":(new StringBuilder().append(reportcount).toString()));
	        holder.report.setOnClickListener(new MyClickListener() {
	        	// Created again on each click, and dismissed by the option listener once a choice
	        	// is sent.
	        	Dialog dialog = null;
				public void onClick(final View view) {
					//判断是不是已经Report过此话题，如果没有Report过，显示对话框，Report过放过即可
					if(!TopicDataSet.isTopicReported(topicCode)){
						//首先利用Dialog布局选择初始化一个dialog 主要设置弹出框样式
						dialog = new Dialog(ctx, R.style.selectorDialog);
						//获取list的item 自定义弹出框内容
						//将自定义的布局文件设置给dialog 
						View inside = LayoutInflater.from(ctx).inflate( R.layout.alert_complain, null);
						TextView tvHarass = (TextView)inside.findViewById(R.id.first);
						TextView tvFake = (TextView)inside.findViewById(R.id.second);
						TextView tvRubbish = (TextView)inside.findViewById(R.id.third);
						TextView tvSexy = (TextView)inside.findViewById(R.id.fourth);
						tvHarass.setTag(ProjectDefine.COMPLAIN_TYPE_HARASS);
						tvFake.setTag(ProjectDefine.COMPLAIN_TYPE_FAKE);
						tvRubbish.setTag(ProjectDefine.COMPLAIN_TYPE_RUBBISH);
						tvSexy.setTag(ProjectDefine.COMPLAIN_TYPE_SEXY);
						// One listener serves all four options. The option's tag carries the
						// complaint type, and its text is sent as the reason.
						MyClickListener listener = new MyClickListener() {
							public void onClick(View v) {
								//调用item中textview的内容
								int type = Integer.parseInt(v.getTag().toString());//点击对应的选项代表的编号也有相应的变化
								// The tags set above are read back as integers through toString,
								// so each tag must hold a value that parses as an integer.
								final CreateReportRequest crr = new CreateReportRequest(code, ((TextView)v).getText().toString(), type);
								HTTPConnectHelper.getInstance().doSomethingBackground(crr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
											case ProjectDefine.NETWORK_RESULT_SUCCESS:
												if(!crr.getState()){
													Toast.makeText(ctx,
															"操作失败", Toast.LENGTH_SHORT).show();
													break;
												}
												// A report is followed by a shield request only
												// after the report succeeds. On shield success
												// TopicDataSet marks the topic shielded, and
												// initData skips it on the next load.
												final CreateSheildRequest csr = new CreateSheildRequest(code);
												HTTPConnectHelper.getInstance().doSomethingBackground(csr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
													@Override
													public void handleMessage(Message msg) {
														super.handleMessage(msg);
														switch (msg.what) {
															case ProjectDefine.NETWORK_RESULT_SUCCESS:
																if(!csr.getState()){
																	Toast.makeText(ctx,
																			"操作失败", Toast.LENGTH_SHORT).show();
																	break;
																}
																TopicDataSet.sheildTopicByCode(topicCode);
																break;
															case ProjectDefine.NETWORK_RESULT_FAILED:
																Toast.makeText(ctx,
																		msg.obj.toString(), Toast.LENGTH_SHORT).show();
																break;
															default:
																break;
														}
													}
												});
												break;
											case ProjectDefine.NETWORK_RESULT_FAILED:
												Toast.makeText(ctx,
														msg.obj.toString(), Toast.LENGTH_SHORT).show();
												break;
											default:
												break;
										}
									}
								});
								
								// The dialog closes as soon as the request is queued, without
								// waiting for the reply.
								dialog.dismiss();
							}
						};
						// Each call sets the same listener's fields to the same code and view, so
						// the four options share one state.
						tvHarass.setOnClickListener(listener.setMomentCode(code).setView(view));
						tvFake.setOnClickListener(listener.setMomentCode(code).setView(view));
						tvRubbish.setOnClickListener(listener.setMomentCode(code).setView(view));
						tvSexy.setOnClickListener(listener.setMomentCode(code).setView(view));
						// 设置相关位置，一定要在 show()之前
						dialog.setCanceledOnTouchOutside(true);// 点击其他地方关闭dialog
						dialog.setContentView(inside);
						Window window = dialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						// An alpha of 1.0 makes the dialog window fully opaque, and the attributes
						// take effect only once written back with setAttributes.
						lp.alpha = 1.0f;
						window.setGravity(Gravity.CENTER);
						window.setAttributes(lp);
						dialog.show();
					}//不处理其他情况
				} 
			}.setMomentCode(topicCode).setView(holder.report));
		}catch (Exception e) {
			// The message is logged at info level and nothing is rethrown, so a row with missing
			// map keys stays partly bound.
			LogUtility.i("MomentViewAdapter", e.getMessage());
		}
	
		// This is null if binding threw before the row view was inflated or reused.
		return listView;
	}
	
	/**
	 * Carries the topic code and target button for anonymous subclasses. Each setter returns this
	 * so it can be chained at construction, and onClick is left empty for subclasses to override.
	 */
	class MyClickListener implements View.OnClickListener{
		String code;
		View view;

		public MyClickListener setMomentCode(String in){
			code = in;
			return this;
		};
		public MyClickListener setView(View btn){
			view = btn;
			return this;
		}
		public void onClick(View v) {

		}
	}

	/**
	 * Caches the five action buttons of a row, stored as the row view's tag.
	 */
	class Holder {
		public Holder(Button deleteButton, RadioButton reportButton, RadioButton favorButton,
				RadioButton praiseButton, RadioButton commentButton){
			delete = deleteButton;
			report = reportButton;
			favor = favorButton;
			praise = praiseButton;
			comment = commentButton;
		}
		Button delete;
		RadioButton report;
		RadioButton favor;
		RadioButton praise;
		RadioButton comment;
	}
	
	/**
	 * A top refresh clears the rows and the offset and loads the first page. A load-more asks for
	 * the next page starting at loadedTopicCount. Any other type adds nothing, since templist
	 * stays empty.
	 */
	public static void initData(int refreshtype) {
		try{
			ArrayList<SingleMomentInfo> templist = new ArrayList<SingleMomentInfo>(0);

			switch(refreshtype){
			case ProjectDefine.MOMENT_REFRESH_LIFETOP:
				// Both the rows and the offset are reset together, so a later load-more starts
				// again from the first topic.
				listItem.clear();
				loadedTopicCount = 0;
				templist = TopicDataSet.getLifeMomentList(0, ProjectDefine.MOMENT_PAGER_COUNT);
				break;
			case ProjectDefine.MOMENT_REFRESH_LIFEMORE:
				// Rows are appended to the existing ones and never cleared.
				templist = TopicDataSet.getLifeMomentList(loadedTopicCount, ProjectDefine.MOMENT_PAGER_COUNT);
				break;
			default:
				break;
			}
			for (int i = 0; i < templist.size(); i++) {
				// A shielded topic adds no row, but it still counts toward loadedTopicCount below.
				if(templist.get(i).isSheilded())continue;//被屏蔽不显示
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("TopicCode", templist.get(i).getTopicCode());
				map.put("UserCode", templist.get(i).getUserCode());
				map.put("UserFace", templist.get(i).getUserLogo());
				map.put("UserName", templist.get(i).getUserName());
				map.put("UserSex", templist.get(i).getUserSex());
				// The tens and higher digits give the displayed level. For example, level 35
				// becomes "LV.3".
				map.put("UserLevel", "LV." + templist.get(i).getUserLevel() / 10);
				// The last digit flags identification. For example, 35 gives true and 40 gives
				// false.
				map.put("UserIdentify", templist.get(i).getUserLevel() % 10 != 0);
				map.put("TopicTime", templist.get(i).getTopicTime(false));
				map.put("TopicDes", templist.get(i).getTopicContent());
				map.put("ImgUri", templist.get(i).getTopicImages());
				map.put("TopicLocation",templist.get(i).getTopicLocation());
				listItem.add(map);
			}
			// The offset grows by the whole page fetched, so shielded topics are not requested
			// again.
			loadedTopicCount += templist.size();
		}catch (Exception e) {
			// Failures are logged and leave listItem with whatever rows were added before the
			// error.
			LogUtility.e("LifeMomentViewAdapter", e.getMessage());
		}
	}

	/**
	 * Registered only on description views, whose tag holds the topic code.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The static strToCopy in ActivityLifeMoment is set before the menu opens, so the activity
		// can read it when the copy item is chosen.
		ActivityLifeMoment.strToCopy = v.getTag().toString();
		// Adds item id 1 in group 0, then the host activity adds its own items to the same menu.
		menu.add(0, 1, 0, "复制文本");
		((Activity)ctx).onCreateContextMenu(menu, v, menuInfo);
	}
	
}
