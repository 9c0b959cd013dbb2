/*
 * Shows incoming and outgoing friend requests, each row with a face, a name, an optional message
 * and an action button. initData copies the request list from PushDataSet into the static reqList
 * and builds one map per request in listItem in the same order, so a position indexes both lists.
 * In getView, a new-friend row sends a CreateContactRequest, first asking for a memo through an
 * input dialog when the target user needs confirmation. A receive row sends a
 * ChangeConfirmStateRequest. Network results come back on a Handler, which shows a toast and, on
 * success, updates the request type in PushDataSet and sometimes the contact data in UserDataSet.
 * Rejected, waiting and old-friend rows show a disabled label.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ChangeConfirmStateRequest;
import com.lorvotec.android.huban.struct.ContactRequestInfo;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAddViewAdapter extends SimpleAdapter {

	private static String[] mapkey = new String[] { "ItemImage", "ItemTitle", "ItemDes", "ItemStatu" };
	private static int[] mapres = new int[] { R.id.addfriend_item_face, R.id.addfriend_item_title,
			R.id.addfriend_item_des, R.id.addfriend_item_button };
	private static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * This list is replaced by initData and indexed by the same positions as listItem; getCode and
	 * the receive button read from it.
	 */
	public static ArrayList<ContactRequestInfo> reqList = null;

	public ContactAddViewAdapter(Context context, int resource) {
		super(context, listItem, resource, mapkey, mapres);
	}

	public ContactAddViewAdapter(Context context, int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
	}

	public ContactAddViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	/**
	 * Returns the user code for the request at that position, which requires initData to have run.
	 */
	public String getCode(int position){
		return reqList.get(position).getUserCode();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View listView = null;

		try {
			if (convertView == null) {
				listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
						R.layout.listitem_activity_addfriend, parent, false);
			} else {
				listView = convertView;
			}

			final ImageView inneriv = (ImageView) listView.findViewById(mapres[0]);
			final TextView innertvName = (TextView) listView.findViewById(mapres[1]);
			TextView innertvDes = (TextView) listView.findViewById(mapres[2]);
			final Button innerBtn = (Button) listView.findViewById(mapres[3]);
			
			// The face URL is built as IMAGE_URL, then the stored face value, then the PIC_URL_MIN
			// suffix.
			ImageLoader.getInstance().displayImage(
					CommonConfig.IMAGE_URL + (String) listItem.get(position).get(mapkey[0]) + ProjectDefine.PIC_URL_MIN,
					inneriv);

			innertvName.setText((String) listItem.get(position).get(mapkey[1]));

			// The value is converted with toString; an empty message hides the description line.
			if (!listItem.get(position).get(mapkey[2]).toString().isEmpty()) {
				innertvDes.setVisibility(View.VISIBLE);
				innertvDes.setText((String) listItem.get(position).get(mapkey[2]));
			} else {
				innertvDes.setVisibility(View.GONE);
			}

			// ItemStatu holds the request type as an int, and it chooses the button's label,
			// colours, enabled state and listener.
			switch ((int) listItem.get(position).get(mapkey[3])) {
			case ProjectDefine.REQUEST_NEWFRIEND:
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_addthis));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
						.getColor(R.color.list_divider));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.title_text));
				innerBtn.setEnabled(true);
				// The target user code goes on the button itself, so the listener reads it from
				// the tapped view.
				innerBtn.setTag(listItem.get(position).get("code"));
				innerBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String usercode = v.getTag().toString();
						// Users that need confirmation get a memo dialog first; the others are
						// added straight away in the else branch.
						if (UserDataSet.isUserNeedComfirm(usercode)) {
							StaticFunction.showInputCanclDialog(
									"添加" + UserDataSet.getNickByUserCode(usercode) + "需要验证", new Handler() {
										public void handleMessage(Message msg) {
											if (msg.what == ProjectDefine.MSG_DIALOG_OK) {
												// When the dialog is confirmed, msg.obj carries the
												// text the user typed, and it is sent as the request
												// memo.
												String memo = msg.obj.toString();
												final CreateContactRequest ccr = new CreateContactRequest(memo, usercode, CommonConfig
														.getUsercode(), "");
												HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST,
														new Handler() {
															@Override
															public void handleMessage(Message msg) {
																super.handleMessage(msg);
																switch (msg.what) {
																case ProjectDefine.NETWORK_RESULT_SUCCESS:
																	// A network success only means a reply arrived; the
																	// request's own state decides which toast is shown.
																	if (!ccr.getState()) {
																		Toast.makeText(
																				CommonConfig.getGlobleContext(),
																				"发送请求失败", Toast.LENGTH_SHORT).show();
																	} else {
																		Toast.makeText(
																				CommonConfig.getGlobleContext(),
																				"发送好友成功", Toast.LENGTH_SHORT).show();
																		// A request that needed confirmation moves to
																		// REQUEST_WAITING rather than becoming a friend.
																		PushDataSet.changeRequestTypeByUserCode(
																				usercode, ProjectDefine.REQUEST_WAITING);
																	}
																	break;
																case ProjectDefine.NETWORK_RESULT_FAILED:
																	Toast.makeText(CommonConfig.getGlobleContext(),
																			msg.obj.toString(), Toast.LENGTH_SHORT)
																			.show();
																	break;
																default:
																	break;
																}
															}
														});
											} else if (msg.what == ProjectDefine.MSG_DIALOG_CANCL) {
											}
										}
									});
						} else {
							// The direct path sends an empty memo.
							final CreateContactRequest ccr = new CreateContactRequest("", usercode, CommonConfig.getUsercode(), "");

							HTTPConnectHelper.getInstance().doSomethingBackground(ccr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										if (!ccr.getState()) {
											Toast.makeText(CommonConfig.getGlobleContext(), "添加好友失败",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(CommonConfig.getGlobleContext(), "添加好友成功",
													Toast.LENGTH_SHORT).show();
											// A direct add marks the request as an old friend and
											// refreshes that user's contact data.
											PushDataSet.changeRequestTypeByUserCode(usercode, ProjectDefine.REQUEST_OLDFRIEND);
											UserDataSet.updateContactInfo(usercode);
										}
										break;
									case ProjectDefine.NETWORK_RESULT_FAILED:
										Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(),
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
							});
						}
					}
				});
				break;
			case ProjectDefine.REQUEST_RECEIVE:
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_reception));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
						.getColor(R.color.global_theme));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.white));
				innerBtn.setEnabled(true);
				// The tag holds the position as an Integer, and at click time it indexes reqList
				// to fetch the log ID and user code.
				innerBtn.setTag(position);
				innerBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String logid = reqList.get((int) v.getTag()).getRequestID();
						final String usercode = reqList.get((int) v.getTag()).getUserCode();
						// The request's log ID is sent with a confirm state value of 1.
						final ChangeConfirmStateRequest ccsr = new ChangeConfirmStateRequest(logid, 1);
						HTTPConnectHelper.getInstance().doSomethingBackground(ccsr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case ProjectDefine.NETWORK_RESULT_SUCCESS:
									if (!ccsr.getState()) {
										Toast.makeText(CommonConfig.getGlobleContext(), "接受请求失败",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(CommonConfig.getGlobleContext(), "接受请求成功",
												Toast.LENGTH_SHORT).show();
										// On success the request becomes REQUEST_OLDFRIEND and the
										// contact data is refreshed, as in the direct add path.
										PushDataSet.changeRequestTypeByUserCode(usercode, ProjectDefine.REQUEST_OLDFRIEND);
										UserDataSet.updateContactInfo(usercode);
									}
									break;
								case ProjectDefine.NETWORK_RESULT_FAILED:
									Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(),
											Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						});
					}
				});
				break;
			case ProjectDefine.REQUEST_REJECTED:
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_rejected));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
						.getColor(R.color.transparent));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.value_text));
				// A disabled button ignores taps, so a listener left over from a recycled row
				// cannot fire.
				innerBtn.setEnabled(false);
				break;
			case ProjectDefine.REQUEST_WAITING:
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_waiting));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
						.getColor(R.color.transparent));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.value_text));
				innerBtn.setEnabled(false);
				break;
			case ProjectDefine.REQUEST_OLDFRIEND:
				innerBtn.setText(CommonConfig.getGlobleContext().getResources().getString(R.string.btn_already));
				innerBtn.setBackgroundColor(CommonConfig.getGlobleContext().getResources()
						.getColor(R.color.transparent));
				innerBtn.setTextColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.value_text));
				innerBtn.setEnabled(false);
				break;
			// Unknown request types leave the button as the recycled row had it.
			default:
				break;
			}

		} catch (Resources.NotFoundException nfe) {
			LogUtility.i("ContactAddViewAdapter", nfe.getMessage());
		}

		return listView;
	}

	public static void initData() {
		// Clearing first makes each call rebuild the rows from scratch.
		listItem.clear();

		// reqList takes the list returned by PushDataSet, so its order matches the rows built
		// below.
		reqList = PushDataSet.getContactReqList();

		for (ContactRequestInfo cri : reqList) {
			HashMap<String, Object> mapcontact = new HashMap<String, Object>();
			// The "code" and "log" keys are not in mapkey; only "code" is read back, as the
			// new-friend button's tag.
			mapcontact.put("code", cri.getUserCode());
			mapcontact.put("ItemImage", cri.getUserFace());
			mapcontact.put("ItemTitle", cri.getUserName());
			mapcontact.put("ItemDes", cri.getRequestContent());
			mapcontact.put("ItemStatu", cri.getRequestType());
			mapcontact.put("log", cri.getRequestID());
			listItem.add(mapcontact);
		}
	}
}
