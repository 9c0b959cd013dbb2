/*
 * Binds each moment (topic) row of a list to its author, text, photos and location, and wires the
 * row's buttons to server requests for delete, favor, praise, report and open-details. The static
 * initData builds a shared list of string-keyed maps from TopicDataSet, and getView reads one map
 * per row and fills a recycled or newly inflated view. Each button request runs through
 * HTTPConnectHelper with a Handler. On success the handler updates TopicDataSet and, for favor and
 * praise, the button's checked state. The row data and the loaded count are static, so every
 * adapter instance sees the same rows.
 */
package com.lorvotec.android.huban.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lorvotec.android.huban.activity.ActivityCityMoment;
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
 * Extends SimpleAdapter but builds every row itself in getView. It also supplies the long-press
 * menu for description views.
 */
public class MomentViewAdapter extends SimpleAdapter implements
		View.OnCreateContextMenuListener {

	/**
	 * Number of topics fetched from TopicDataSet since the last reset, shielded ones included. It
	 * is the offset for the next page.
	 */
	private static int loadedTopicCount = 0;
	/**
	 * Map keys handled by getView; entry i pairs with the view id at the same index in mapres.
	 */
	private static String[] mapkey = { "UserFace", "UserName", "UserSex",
			"UserLevel", "UserIdentify", "TopicTime", "TopicDes", "ImgUri",
			"TopicLocation" };
	/**
	 * View ids in the same order as mapkey, so mapres[i] is the view that shows the value under
	 * mapkey[i].
	 */
	private static int[] mapres = { R.id.moment_item_face,
			R.id.moment_item_name, R.id.moment_item_sex,
			R.id.moment_item_level, R.id.moment_item_identify,
			R.id.moment_item_time, R.id.moment_item_description,
			R.id.moment_item_photos, R.id.moment_item_location };
	/**
	 * Static row list shared by all instances; initData fills it and getCount and getView read it.
	 */
	private static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Used as an Activity by every click handler, so it must be one for those clicks to start
	 * screens or show dialogs.
	 */
	Context ctx = null;

	/**
	 * Uses the shared static row list with the default key and view-id mapping.
	 */
	public MomentViewAdapter(Context context, int resource) {
		super(context, listItem, resource, mapkey, mapres);
		ctx = context;
	}

	public MomentViewAdapter(Context context, int resource, String[] from,
			int[] to) {
		super(context, listItem, resource, from, to);
		ctx = context;
	}

	/**
	 * The given data goes to SimpleAdapter, while getCount and getView here still read the shared
	 * static list.
	 */
	public MomentViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		ctx = context;
	}

	/**
	 * Counts only the rows initData kept, so shielded topics are left out.
	 */
	@Override
	public int getCount() {
		return listItem.size();
	}

	/**
	 * Unlike getCount this includes shielded topics skipped by initData, e.g. 10 fetched with 2
	 * shielded gives 10 here and 8 rows.
	 */
	public int getRealCount() {
		return loadedTopicCount;
	}

	/**
	 * Builds row position from listItem, walks mapkey to fill each field, then binds the five
	 * buttons from the Holder with listeners that capture this row's topic and user codes.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listView = null;
		try {
			HashMap<String, Object> map = listItem
					.get(position);
			// These keys are always put by initData; if one is missing the exception is caught at
			// the end and logged.
			final String topicCode = map.get("TopicCode").toString();
			final String userCode = map.get("UserCode").toString();
			final int userSex=(int)map.get("UserSex");
			Holder holder;
			// New rows get a Holder stored as the view's tag, so recycled rows skip the five
			// findViewById calls for the buttons.
			if (convertView == null) {
				listView = LayoutInflater.from(CommonConfig.getGlobleContext())
						.inflate(R.layout.listitem_activity_moment, parent,
								false);
				holder = new Holder((Button)listView.findViewById(R.id.moment_item_delete),
						(RadioButton)listView.findViewById(R.id.moment_btn_report),
						(RadioButton)listView.findViewById(R.id.moment_btn_collect),
						(RadioButton)listView.findViewById(R.id.moment_btn_praise),
						(RadioButton)listView.findViewById(R.id.moment_btn_comment));
				listView.setTag(holder);
			} else {
				listView = convertView;
				holder = (Holder) listView.getTag();
			}
			// Matches each key by substring and fills the view at the same index in mapres.
			for (int i = 0; i < mapkey.length; i++) {
				if (mapkey[i].contains("UserFace")) {
					ImageView iv = (ImageView) listView.findViewById(mapres[i]);
					String innerRes = (String) map.get(mapkey[i]);
					// The avatar URL is the image base URL, then the stored logo name, then the
					// medium-size suffix.
					ImageLoader.getInstance().displayImage(
							CommonConfig.IMAGE_URL + innerRes+ProjectDefine.PIC_URL_MID,
							iv);
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CommonConfig.getGlobleContext(),
									ActivityUserDetail.class);
							intent.putExtra("usercode", userCode);
							((Activity) ctx).startActivityForResult(intent, 0);
						}
					});
				} else if (mapkey[i].contains("UserName")) {
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerRes = map.get(mapkey[i]).toString();
					tv.setText(innerRes);
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CommonConfig.getGlobleContext(),
									ActivityUserDetail.class);
							intent.putExtra("usercode", userCode);
							((Activity) ctx).startActivityForResult(intent, 0);
						}
					});
				} else if (mapkey[i].contains("UserSex")) {
					ImageView iv = (ImageView) listView.findViewById(mapres[i]);
					int innerRes=0;
					// Male and unknown sex both show the male icon; female and any other value
					// show the female icon.
					switch (userSex)
					{
					case ProjectDefine.USER_SEX_MALE:
						innerRes=R.drawable.male;
						break;
					case ProjectDefine.USER_SEX_FEMALE:
						innerRes=R.drawable.female;
						break;
					case ProjectDefine.USER_SEX_UNKNOWN:
						innerRes=R.drawable.male;
						break;
					default:
						innerRes=R.drawable.female;
						break;
					}
					iv.setImageResource(innerRes);
				} else if (mapkey[i].contains("UserLevel")) {
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerText = map.get(mapkey[i]).toString();
					int innerBg=0;
					// Same sex rule as the icon above, applied to the level badge background.
					switch (userSex)
					{
					case ProjectDefine.USER_SEX_MALE:
						innerBg=R.drawable.malelevel;
						break;
					case ProjectDefine.USER_SEX_FEMALE:
						innerBg=R.drawable.femalelevel;
						break;
					case ProjectDefine.USER_SEX_UNKNOWN:
						innerBg=R.drawable.malelevel;
						break;
					default:
						innerBg=R.drawable.femalelevel;
						break;
					}
					tv.setText(innerText);
					tv.setBackgroundResource(innerBg);
				} else if (mapkey[i].contains("UserIdentify")) {
					ImageView iv = (ImageView) listView.findViewById(mapres[i]);
					// Stored by initData as a boolean; INVISIBLE keeps the icon's space in the
					// layout, unlike GONE.
					boolean innerRes = (boolean) map.get(mapkey[i]);
					if (innerRes)
						iv.setVisibility(View.VISIBLE);
					else
						iv.setVisibility(View.INVISIBLE);
				} else if (mapkey[i].contains("TopicTime")) {
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerRes = map.get(mapkey[i]).toString();
					// Shown only when StaticFunction.checkInvalid accepts the string; otherwise
					// GONE removes it from the layout.
					if (StaticFunction.checkInvalid(innerRes)) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(innerRes);
						tv.setTag(topicCode);
					} else {
						tv.setVisibility(View.GONE);
					}
				} else if (mapkey[i].contains("TopicDes")) {
					ExpandTextLayout tv = (ExpandTextLayout) listView
							.findViewById(mapres[i]);
					if (StaticFunction.checkInvalid(map.get(mapkey[i])
							.toString())) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(map.get(mapkey[i]).toString());
						tv.setNoNeedExpand();
						tv.setTag(topicCode);
						// The topic code tag set above is what onCreateContextMenu reads when this
						// description is long-pressed.
						tv.setOnCreateContextMenuListener(MomentViewAdapter.this);
					} else {
						tv.setVisibility(View.GONE);
					}
				} else if (mapkey[i].contains("ImgUri")) {
					final boolean isTemp;
					// A topic whose code matches MOMENT_TEMP_CODE, ignoring case, has local file
					// paths instead of server image names.
					if (topicCode.compareToIgnoreCase(ProjectDefine.MOMENT_TEMP_CODE) == 0) {
						isTemp = true;
					} else {
						isTemp = false;
					}
					NineGridlayout ngl = (NineGridlayout) listView
							.findViewById(mapres[i]);
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>) map
							.get(mapkey[i]);
					if (list.size() > 0) {
						ngl.setVisibility(View.VISIBLE);
						ngl.setImageClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ArrayList<String> photos = null;
								// Photos are fetched again from TopicDataSet at click time, not
								// taken from this row's map.
								photos = TopicDataSet
										.getTopicImagesByCode(topicCode);
								Intent intent = new Intent(
										CommonConfig.getGlobleContext(),
										ActivityShowPictures.class);
								String[] templist = new String[photos.size()];
								for (int index = 0; index < templist.length; index++) {
									templist[index] = (isTemp ? "file://"
											: CommonConfig.IMAGE_URL)
											+ photos.get(index);
								}
								intent.putExtra("imagelist", templist);
								intent.putExtra("imagedes", "");
								intent.putExtra("imageindex", -1);
								// The tapped image view must carry its Integer position as its
								// tag, because of this cast.
								intent.putExtra("initindex",
										(Integer) v.getTag());
								((Activity) ctx).startActivityForResult(intent,
										0);
							}
						});
						ngl.setImagesData(isTemp, list);
					} else {
						ngl.setVisibility(View.GONE);
						ngl.setImageClickListener(null);
						ngl.setImagesData(isTemp, list);
					}
				} else if (mapkey[i].contains("TopicLocation")) {
					TextView tv = (TextView) listView.findViewById(mapres[i]);
					String innerRes = map.get(mapkey[i]).toString();
					if (StaticFunction.checkInvalid(innerRes)) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(innerRes);
					} else {
						tv.setVisibility(View.GONE);
					}
				}
			}

			// The delete button is visible only on the signed-in user's own topics, matched
			// ignoring case.
			if (userCode
					.equalsIgnoreCase(CommonConfig.getUsercode()))
				holder.delete.setVisibility(View.VISIBLE);
			else
				holder.delete.setVisibility(View.INVISIBLE);
			// On success the topic is removed from TopicDataSet only; listItem keeps the row until
			// initData runs again.
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// DeleteTopicRequest
					final DeleteTopicRequest dtr = new DeleteTopicRequest(topicCode);
					HTTPConnectHelper.getInstance().doSomethingBackground(
							dtr,
							HTTPConnectHelper.REQUEST_TYPE_POST,
							new Handler() {
								public void handleMessage(
										android.os.Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case ProjectDefine.NETWORK_RESULT_FAILED:
										Toast.makeText(
												CommonConfig.getGlobleContext(),
												msg.obj.toString(), Toast.LENGTH_SHORT)
												.show();
										return;
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										if (!dtr.getState()) {
											Toast.makeText(
													CommonConfig.getGlobleContext(),
													"操作失败",
													Toast.LENGTH_SHORT).show();
										} else {
											TopicDataSet
													.removeTopicByCode(topicCode);
										}
										return;
									}
								}
							});
				}
			});
			// A count of zero shows no text, e.g. 3 comments shows "3".
			int commentcount = TopicDataSet.getCommentCount(topicCode);
			holder.comment
					.setText(commentcount == 0 ? "" : commentcount + "");
			// The topic code reaches the listener through setMomentCode, which returns the
			// listener itself so it can be passed straight to setOnClickListener.
			holder.comment.setOnClickListener(new OnClickListener() {
				String code;

				public OnClickListener setMomentCode(String in) {
					code = in;
					return this;
				}

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommonConfig.getGlobleContext(),
							ActivityMomentDetail.class);
					intent.putExtra("momentcode", code);
					((Activity) ctx).startActivityForResult(intent, 0);
				}
			}.setMomentCode(topicCode));

			// The checked state comes from TopicDataSet on every bind, so a recycled button does
			// not keep the previous row's state.
			holder.favor.setChecked(TopicDataSet.isTopicFavored(topicCode));
			holder.favor.setText("");
			holder.favor.setOnClickListener(new MyClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing between add and remove reads TopicDataSet at click time, not the
					// button's checked state.
					if (!TopicDataSet.isTopicFavored(topicCode)) {
						final CreateFavorRequest cfr = new CreateFavorRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(
								cfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case ProjectDefine.NETWORK_RESULT_FAILED:
											Toast.makeText(ctx, msg.obj
													.toString(),
													Toast.LENGTH_SHORT).show();
											return;
										case ProjectDefine.NETWORK_RESULT_SUCCESS:
											if (!cfr.getState()) {
												Toast.makeText(ctx, "操作失败",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// The data set is updated before the button, and
												// only after the server reports success.
												TopicDataSet.favorTopicByCode(
														topicCode, true);
												((RadioButton) view)
														.setChecked(true);
											}
											return;
										}
									}
								});
					} else {
						final DeleteFavorRequest dfr = new DeleteFavorRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(
								dfr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case ProjectDefine.NETWORK_RESULT_FAILED:
											Toast.makeText(ctx, msg.obj
													.toString(),
													Toast.LENGTH_SHORT).show();
											return;
										case ProjectDefine.NETWORK_RESULT_SUCCESS:
											if (!dfr.getState()) {
												Toast.makeText(ctx, "操作失败",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												TopicDataSet.favorTopicByCode(
														topicCode, false);
												((RadioButton) view)
														.setChecked(false);
											}
											return;
										}
									}
								});
					}
				}
			}.setMomentCode(topicCode).setView(holder.favor));

			// Praise follows the favor pattern, and its label also shows the count, blank when
			// zero.
			int praisecount = TopicDataSet.getPraiseCount(topicCode);
			holder.praise.setChecked(TopicDataSet.isTopicPraised(topicCode));
			holder.praise
					.setText(praisecount == 0 ? "" : (praisecount + "") + "");
			holder.praise.setOnClickListener(new MyClickListener() {

				@Override
				public void onClick(View v) {
					if (!TopicDataSet.isTopicPraised(topicCode)) {
						final CreatePraiseRequest cpr = new CreatePraiseRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(
								cpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case ProjectDefine.NETWORK_RESULT_FAILED:
											Toast.makeText(ctx, msg.obj
													.toString(),
													Toast.LENGTH_SHORT).show();
											return;
										case ProjectDefine.NETWORK_RESULT_SUCCESS:
											if (!cpr.getState()) {
												Toast.makeText(ctx, "操作失败",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												TopicDataSet.praiseTopicByCode(
														topicCode, true);
												((RadioButton) view)
														.setChecked(true);
											}
											return;
										}
									}
								});
					} else {
						final DeletePraiseRequest dpr = new DeletePraiseRequest(code);
						HTTPConnectHelper.getInstance().doSomethingBackground(
								dpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case ProjectDefine.NETWORK_RESULT_FAILED:
											Toast.makeText(ctx, msg.obj
													.toString(),
													Toast.LENGTH_SHORT).show();
											return;
										case ProjectDefine.NETWORK_RESULT_SUCCESS:
											if (!dpr.getState()) {
												Toast.makeText(ctx, "操作失败",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												TopicDataSet.praiseTopicByCode(
														topicCode, false);
												((RadioButton) view)
														.setChecked(false);
											}
											return;
										}
									}
								});
					}
				}
			}.setMomentCode(topicCode).setView(holder.praise));

			// The count is the label and the checked state marks a topic already reported.
			final int reportcount = TopicDataSet.getReportCount(topicCode);
			holder.report.setChecked(TopicDataSet.isTopicReported(topicCode));
			holder.report.setText(reportcount == 0 ? "" : (reportcount + "")
					+ "");
			holder.report.setOnClickListener(new MyClickListener() {
				Dialog dialog = null;

				@Override
				public void onClick(View v) {
					// Clicking a topic that is already reported does nothing.
					if (!TopicDataSet.isTopicReported(topicCode)) {
						dialog = new Dialog(ctx, R.style.selectorDialog);
						View inside = LayoutInflater.from(ctx).inflate(
								R.layout.alert_complain, null);
						TextView tvHarass = (TextView) inside
								.findViewById(R.id.first);
						TextView tvFake = (TextView) inside
								.findViewById(R.id.second);
						TextView tvRubbish = (TextView) inside
								.findViewById(R.id.third);
						TextView tvSexy = (TextView) inside
								.findViewById(R.id.fourth);
						// Each of the four options carries its complaint type constant, read back
						// when that option is tapped.
						tvHarass.setTag(ProjectDefine.COMPLAIN_TYPE_HARASS);
						tvFake.setTag(ProjectDefine.COMPLAIN_TYPE_FAKE);
						tvRubbish.setTag(ProjectDefine.COMPLAIN_TYPE_RUBBISH);
						tvSexy.setTag(ProjectDefine.COMPLAIN_TYPE_SEXY);
						MyClickListener listener = new MyClickListener() {

							@Override
							public void onClick(View v) {
								// The type is parsed from the tag's text, and the option's own
								// label is sent as the report text.
								int type = Integer.parseInt(v.getTag()
										.toString());
								final CreateReportRequest crr = new CreateReportRequest(code,
										((TextView) v).getText().toString(),
										type);
								HTTPConnectHelper.getInstance()
										.doSomethingBackground(crr, HTTPConnectHelper.REQUEST_TYPE_POST,
												new Handler() {
													public void handleMessage(
															android.os.Message msg) {
														super.handleMessage(msg);
														switch (msg.what) {
														case ProjectDefine.NETWORK_RESULT_FAILED:
															Toast.makeText(
																	ctx,
																	msg.obj.toString(),
																	Toast.LENGTH_SHORT)
																	.show();
															return;
														case ProjectDefine.NETWORK_RESULT_SUCCESS:
															if (!crr.getState()) {
																Toast.makeText(
																		ctx,
																		"操作失败",
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																// 成功以后增加屏蔽话题请求
																final CreateSheildRequest csr = new CreateSheildRequest(
																		code);
																HTTPConnectHelper
																		.getInstance()
																		.doSomethingBackground(
																				csr,
																				HTTPConnectHelper.REQUEST_TYPE_POST,
																				new Handler() {
																					public void handleMessage(
																							android.os.Message msg) {
																						super.handleMessage(msg);
																						switch (msg.what) {
																						case ProjectDefine.NETWORK_RESULT_FAILED:
																							Toast.makeText(
																									ctx,
																									msg.obj.toString(),
																									Toast.LENGTH_SHORT)
																									.show();
																							return;
																						case ProjectDefine.NETWORK_RESULT_SUCCESS:
																							if (!csr.getState()) {
																								Toast.makeText(
																										ctx,
																										"操作失败",
																										Toast.LENGTH_SHORT)
																										.show();
																							} else {
																								// Shielding is marked in TopicDataSet only after
																								// both the report and the shield request succeed.
																								TopicDataSet
																										.sheildTopicByCode(topicCode);
																							}
																							return;
																						}
																					}
																				});
															}
															return;
														}
													}
												});
								// The dialog closes as soon as the request is sent, before any
								// response arrives.
								dialog.dismiss();
							}
						};
						// All four options share one listener instance, so the code and view set
						// here are the same for each.
						tvHarass.setOnClickListener(listener.setMomentCode(code)
								.setView(view));
						tvFake.setOnClickListener(listener.setMomentCode(code)
								.setView(view));
						tvRubbish.setOnClickListener(listener.setMomentCode(code)
								.setView(view));
						tvSexy.setOnClickListener(listener.setMomentCode(code)
								.setView(view));

						// A tap outside closes the dialog without sending a report.
						dialog.setCanceledOnTouchOutside(true);

						dialog.setContentView(inside);
						Window window = dialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						// The dialog window is centred and fully opaque.
						lp.alpha = 1.0f;
						window.setGravity(Gravity.CENTER);
						window.setAttributes(lp);
						dialog.show();
					}
				}
			}.setMomentCode(topicCode).setView(holder.report));

		} catch (Exception e) {
			// Any exception while binding is logged and whatever view was assigned by then is
			// returned, null if it failed before inflation or reuse.
			LogUtility.i("MomentViewAdapter", e.getMessage());
		}
		return listView;
	}

	/**
	 * Refills the shared row list from TopicDataSet; the two refresh types clear it and reset the
	 * offset, while the load-more type appends the next page. Nothing here notifies an adapter. An
	 * unmatched type leaves templist empty, so nothing changes.
	 */
	public static void initData(int refreshtype) {
		ArrayList<SingleMomentInfo> templist = new ArrayList<SingleMomentInfo>(
				0);
		switch (refreshtype) {
		case ProjectDefine.MOMENT_REFRESH_NEWCITY:
			listItem.clear();
			loadedTopicCount = 0;
			templist = TopicDataSet.getCityMomentList(true);
			break;
		case ProjectDefine.MOMENT_REFRESH_CITYTOP:
			listItem.clear();
			loadedTopicCount = 0;
			// Top refresh reloads the first page, MOMENT_PAGER_COUNT topics from offset 0.
			templist = TopicDataSet.getCityMomentList(0, ProjectDefine.MOMENT_PAGER_COUNT);
			break;
		case ProjectDefine.MOMENT_REFRESH_CITYMORE:
			// Load-more starts at loadedTopicCount, so shielded topics already fetched are not
			// fetched again.
			templist = TopicDataSet.getCityMomentList(loadedTopicCount, ProjectDefine.MOMENT_PAGER_COUNT);
			break;
		}
		// Shielded topics get no row but still count toward loadedTopicCount below.
		for (int i = 0; i < templist.size(); i++) {
			if (templist.get(i).isSheilded()) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TopicCode", templist.get(i).getTopicCode());
			map.put("UserCode", templist.get(i).getUserCode());
			map.put("UserFace", templist.get(i).getUserLogo());
			map.put("UserName", templist.get(i).getUserName());
			map.put("UserSex", templist.get(i).getUserSex());
			// The tens part is the displayed level and the last digit marks identity, e.g. 35
			// gives "LV.3" with the icon shown, 30 gives "LV.3" without it.
			map.put("UserLevel", "LV."+templist.get(i).getUserLevel() / 10);
			map.put("UserIdentify", (templist.get(i).getUserLevel() % 10) != 0);
			map.put("TopicTime", templist.get(i).getTopicTime(false));
			map.put("TopicDes", templist.get(i).getTopicContent());
			map.put("ImgUri", templist.get(i).getTopicImages());
			map.put("TopicLocation", templist.get(i).getTopicLocation());
			listItem.add(map);
		}
		// Adds the whole fetched page, e.g. 10 fetched with 2 shielded adds 10 here but only 8
		// rows.
		loadedTopicCount += templist.size();
	}

	/**
	 * Caches a row's five buttons; it is stored as the row view's tag in getView.
	 */
	class Holder {
		Button delete;
		RadioButton report, favor, praise,comment;

		public Holder(Button deleteBtn,RadioButton reportBtn, RadioButton favorBtn, RadioButton praiseBtn,RadioButton commentBtn) {
			delete = deleteBtn;
			report = reportBtn;
			favor = favorBtn;
			praise = praiseBtn;
			comment = commentBtn;
		}
	}

	/**
	 * Base listener whose chainable setters store the topic code and the button to update. The
	 * anonymous subclasses in getView override onClick and read these fields.
	 */
	class MyClickListener implements OnClickListener {
		String code;
		View view;

		public MyClickListener setView(View btn) {
			view = btn;
			return this;
		}

		public MyClickListener setMomentCode(String in) {
			code = in;
			return this;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Runs on long-press of a description view. It stores that view's tag, the topic code, in
	 * ActivityCityMoment.strToCopy, adds a menu item with id 2 and then lets the Activity add its
	 * own items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		ActivityCityMoment.strToCopy = v.getTag().toString();
		menu.add(0, 2, 0, "复制文本");
		((Activity) ctx).onCreateContextMenu(menu, v, menuInfo);
	}
}
