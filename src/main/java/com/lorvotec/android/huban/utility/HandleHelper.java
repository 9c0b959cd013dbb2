/*
 * Process-wide registry that holds one Android Handler per screen slot, used to signal the UI. A
 * screen registers its Handler on arrival and deregisters it on leaving. Each notify method sends
 * a fixed message code to the slot's Handler, or does nothing when the slot is empty, so signals
 * sent while no screen is registered are dropped, not queued. Life-moment dot signals go to two
 * handlers. Push-list refreshes are also gated on which activity AppManager reports as current.
 */
package com.lorvotec.android.huban.utility;

import android.os.Handler;
import android.os.Message;

import com.lorvotec.android.huban.activity.ActivityContactNew;
import com.lorvotec.android.huban.activity.ActivityNotifyList;
import com.lorvotec.android.huban.activity.ActivityPushList;
import com.lorvotec.android.huban.base.AppManager;

public class HandleHelper {
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static HandleHelper instance = null;

	/**
	 * Receives both the set and clear codes for all four tab dots.
	 */
	private Handler notifyTabDotHandler = null;
	/**
	 * Second receiver, for the life-topic set and clear codes only.
	 */
	private Handler notifyLifeTopicDotHandler = null;
	/**
	 * Each refresh slot gets only its own MSG_REFRESH_ code. The exceptions are
	 * refreshMomentDetailHandler, which gets three codes (detail, comment, praise), and the
	 * message-list slot, which can also get a caller-built Message.
	 */
	private Handler refreshChatListHandler = null;
	private Handler refreshMsgListHandler = null;
	private Handler refreshContactListHandler = null;
	private Handler refreshTopicListHandler = null;
	private Handler refreshUserDetailHandler = null;
	private Handler refreshPushListHandler = null;
	private Handler refreshMomentDetailHandler = null;
	private Handler refreshUserConfigHandler = null;
	/**
	 * These two slots receive a message whose what is 0.
	 */
	private Handler notifySiteChangeHandler = null;
	private Handler notifyLocationChangeHandler = null;

	public static HandleHelper getInstance() {
		if (instance == null) {
			instance = new HandleHelper();
		}

		return instance;
	}

	/**
	 * Registering replaces any Handler already in the slot, because each slot holds only one.
	 */
	public void registerChatlistHandler(Handler in) {
		refreshChatListHandler = in;
	}

	/**
	 * Clears the slot whichever Handler is in it, including one registered later by another
	 * screen.
	 */
	public void deregisterChatlistHandler() {
		refreshChatListHandler = null;
	}

	public void registerMsglistHandler(Handler in) {
		refreshMsgListHandler = in;
	}

	public void deregisterMsglistHandler() {
		refreshMsgListHandler = null;
	}

	public void registerContactlistHandler(Handler in) {
		refreshContactListHandler = in;
	}

	public void deregisterContactlistHandler() {
		refreshContactListHandler = null;
	}

	public void registerTopiclistHandler(Handler in) {
		refreshTopicListHandler = in;
	}

	public void deregisterTopiclistHandler() {
		refreshTopicListHandler = null;
	}

	public void registerUserDetailHanlder(Handler in) {
		refreshUserDetailHandler = in;
	}

	public void deregisterUserDetailHanlder() {
		refreshUserDetailHandler = null;
	}

	public void registerMomentDetailHanlder(Handler in) {
		refreshMomentDetailHandler = in;
	}

	public void deregisterMomentDetailHanlder() {
		refreshMomentDetailHandler = null;
	}

	public void registerPushlistHanlder(Handler in) {
		refreshPushListHandler = in;
	}

	public void deregisterPushlistHanlder() {
		refreshPushListHandler = null;
	}

	public void registerUserConfigHanlder(Handler in) {
		refreshUserConfigHandler = in;
	}

	public void deregisterUserConfigHanlder() {
		refreshUserConfigHandler = null;
	}

	public void registerTabNotifyHandler(Handler in) {
		notifyTabDotHandler = in;
	}

	public void deregisterTabNotifyHandler() {
		notifyTabDotHandler = null;
	}

	public void registerNewLifeTopicHandler(Handler in) {
		notifyLifeTopicDotHandler = in;
	}

	public void deregisterNewLifeTopicHandler() {
		notifyLifeTopicDotHandler = null;
	}

	public void registerSiteChangeHandler(Handler in) {
		notifySiteChangeHandler = in;
	}

	public void deregisterSiteChangeHandler() {
		notifySiteChangeHandler = null;
	}

	public void registerLocationChangeHandler(Handler in) {
		notifyLocationChangeHandler = in;
	}

	public void deregisterLocationChangeHandler() {
		notifyLocationChangeHandler = null;
	}

	public void notifyNewMessage() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABDOT_MSGLIST);
		}
	}
	
	public void notifyNewContact() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABDOT_CONTACTLIST);
		}
	}

	public void notifyNewCityMoment() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABDOT_CITYTOPIC);
		}
	}

	/**
	 * Sends the same code to both the tab handler and the life-topic handler; each is skipped
	 * independently when absent.
	 */
	public void notifyNewLifeMoment() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABDOT_LIFETOPIC);
		}

		if (notifyLifeTopicDotHandler != null) {
			notifyLifeTopicDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABDOT_LIFETOPIC);
		}
	}
	
	public void notifyNewMessageClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABCLEAR_MSGLIST);
		}
	}
	
	public void notifyNewContactClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABCLEAR_CONTACTLIST);
		}
	}

	public void notifyNewCityMomentClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABCLEAR_CITYTOPIC);
		}
	}

	/**
	 * Clears both receivers, mirroring notifyNewLifeMoment.
	 */
	public void notifyNewLifeMomentClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABCLEAR_LIFETOPIC);
		}

		if (notifyLifeTopicDotHandler != null) {
			notifyLifeTopicDotHandler.sendEmptyMessage(ProjectDefine.MSG_TABCLEAR_LIFETOPIC);
		}
	}

	public void notifyChatListRefresh() {
		if (refreshChatListHandler != null) {
			refreshChatListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_CHATLIST);
		}
	}

	public void notifyMsgListRefresh() {
		if (refreshMsgListHandler != null) {
			refreshMsgListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_MSGLIST);
		}
	}

	/**
	 * Sends the caller's Message unchanged, with its own what and payload. An Android Message that
	 * is already queued cannot be sent again, so pass a fresh one each time.
	 */
	public void notifyMsgListRefresh(Message in) {
		if (refreshMsgListHandler != null) {
			refreshMsgListHandler.sendMessage(in);
		}
	}

	public void notifyContactListRefresh() {
		if (refreshContactListHandler != null) {
			refreshContactListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_CONTACTLIST);
		}
	}

	public void notifyMomentListRefresh() {
		if (refreshTopicListHandler != null) {
			refreshTopicListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_MOMENTLIST);
		}
	}

	public void notifyUserDetailRefresh() {
		if (refreshUserDetailHandler != null) {
			refreshUserDetailHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_USERDETAIL);
		}
	}

	/**
	 * Maps each push type to the activity that must be current: common to ActivityPushList,
	 * user-confirm to ActivityContactNew, topic comment or approve to ActivityNotifyList. All of
	 * them share the one push-list Handler. For example, a comment push arriving while
	 * ActivityPushList is in front sends nothing. Unknown types do nothing.
	 */
	public void notifyPushListRefresh(int entitytype) {
		switch (entitytype) {
		case ProjectDefine.PUSHER_TYPE_COMMON: {
			if ((AppManager.getAppManager().currentActivity() instanceof ActivityPushList)) {
				if (refreshPushListHandler != null) {
					refreshPushListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_PUSHLIST);
				}
			}
		}
			break;
		case ProjectDefine.PUSHER_TYPE_USER_CONFIRM: {
			if ((AppManager.getAppManager().currentActivity() instanceof ActivityContactNew)) {
				if (refreshPushListHandler != null) {
					refreshPushListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_PUSHLIST);
				}
			}
		}
			break;
		case ProjectDefine.PUSHER_TYPE_TOPIC_COMMENT:
		case ProjectDefine.PUSHER_TYPE_TOPIC_APPROVE: {
			if ((AppManager.getAppManager().currentActivity() instanceof ActivityNotifyList)) {
				if (refreshPushListHandler != null) {
					refreshPushListHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_PUSHLIST);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	public void notifyMomentDetailRefresh() {
		if (refreshMomentDetailHandler != null) {
			refreshMomentDetailHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_MOMENTDETAIL);
		}
	}

	/**
	 * Same Handler as the moment detail refresh, but with the comment code, so the receiver must
	 * tell the two codes apart.
	 */
	public void notifyMomentCommmetRefresh() {
		if (refreshMomentDetailHandler != null) {
			refreshMomentDetailHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_MOMENTCOMMENT);
		}
	}

	public void notifyMomentPraiseRefresh() {
		if (refreshMomentDetailHandler != null) {
			refreshMomentDetailHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_MOMENTPRAISE);
		}
	}

	public void notifyUserConfigRefresh() {
		if (refreshUserConfigHandler != null) {
			refreshUserConfigHandler.sendEmptyMessage(ProjectDefine.MSG_REFRESH_USERCONFIG);
		}
	}

	public void notifyPageSiteChanged() {
		if (notifySiteChangeHandler != null) {
			notifySiteChangeHandler.sendEmptyMessage(0);
		}
	}

	public void notifyLocationChanged() {
		if (notifyLocationChangeHandler != null) {
			notifyLocationChangeHandler.sendEmptyMessage(0);
		}
	}
}
