package com.lorvotec.android.huban.utility;

import android.os.Handler;
import android.os.Message;

import com.lorvotec.android.huban.activity.ActivityContactNew;
import com.lorvotec.android.huban.activity.ActivityNotifyList;
import com.lorvotec.android.huban.activity.ActivityPushList;
import com.lorvotec.android.huban.base.AppManager;

/**
 * Holds at most one Handler per slot; registering replaces the previous one, and each notify drops
 * its message when the slot is empty.
 */
public class HandleHelper {
	private static HandleHelper instance = null;

	private Handler notifyTabDotHandler = null;
	private Handler notifyLifeTopicDotHandler = null;
	private Handler refreshChatListHandler = null;
	private Handler refreshMsgListHandler = null;
	private Handler refreshContactListHandler = null;
	private Handler refreshTopicListHandler = null;
	private Handler refreshUserDetailHandler = null;
	private Handler refreshPushListHandler = null;
	private Handler refreshMomentDetailHandler = null;
	private Handler refreshUserConfigHandler = null;
	private Handler notifySiteChangeHandler = null;
	private Handler notifyLocationChangeHandler = null;

	/**
	 * Created lazily without locking, so the first call should come from a single thread.
	 */
	public static HandleHelper getInstance() {
		if (instance == null) {
			instance = new HandleHelper();
		}

		return instance;
	}

	public void registerChatlistHandler(Handler in) {
		refreshChatListHandler = in;
	}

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

	/**
	 * Tab dot codes are 240 message, 241 contact, 242 city moment, 243 life moment; the clears are
	 * 246, 245, 247, 248, not a fixed offset, so receivers must match each value.
	 */
	public void notifyNewMessage() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(240);
		}
	}
	
	public void notifyNewContact() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(241);
		}
	}

	public void notifyNewCityMoment() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(242);
		}
	}

	/**
	 * Life moments also light the dot on the life topic handler, with the same code.
	 */
	public void notifyNewLifeMoment() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(243);
		}

		if (notifyLifeTopicDotHandler != null) {
			notifyLifeTopicDotHandler.sendEmptyMessage(243);
		}
	}
	
	public void notifyNewMessageClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(246);
		}
	}
	
	public void notifyNewContactClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(245);
		}
	}

	public void notifyNewCityMomentClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(247);
		}
	}

	public void notifyNewLifeMomentClear() {
		if (notifyTabDotHandler != null) {
			notifyTabDotHandler.sendEmptyMessage(248);
		}

		if (notifyLifeTopicDotHandler != null) {
			notifyLifeTopicDotHandler.sendEmptyMessage(248);
		}
	}

	public void notifyChatListRefresh() {
		if (refreshChatListHandler != null) {
			refreshChatListHandler.sendEmptyMessage(4);
		}
	}

	public void notifyMsgListRefresh() {
		if (refreshMsgListHandler != null) {
			refreshMsgListHandler.sendEmptyMessage(9);
		}
	}

	/**
	 * A Message can be queued only once, so pass one that is not already sent.
	 */
	public void notifyMsgListRefresh(Message in) {
		if (refreshMsgListHandler != null) {
			refreshMsgListHandler.sendMessage(in);
		}
	}

	public void notifyContactListRefresh() {
		if (refreshContactListHandler != null) {
			refreshContactListHandler.sendEmptyMessage(1);
		}
	}

	public void notifyMomentListRefresh() {
		if (refreshTopicListHandler != null) {
			refreshTopicListHandler.sendEmptyMessage(3);
		}
	}

	public void notifyUserDetailRefresh() {
		if (refreshUserDetailHandler != null) {
			refreshUserDetailHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * All three entity groups share one handler and code 10; the front activity check keeps the
	 * refresh from reaching another screen that holds the slot. Types 1, 21 and 12 or 13 go to
	 * push list, new contact and notify list.
	 */
	public void notifyPushListRefresh(int entitytype) {
		switch (entitytype) {
		case 1: {
			if ((AppManager.getAppManager().currentActivity() instanceof ActivityPushList)) {
				if (refreshPushListHandler != null) {
					refreshPushListHandler.sendEmptyMessage(10);
				}
			}
		}
			break;
		case 21: {
			if ((AppManager.getAppManager().currentActivity() instanceof ActivityContactNew)) {
				if (refreshPushListHandler != null) {
					refreshPushListHandler.sendEmptyMessage(10);
				}
			}
		}
			break;
		case 12:
		case 13: {
			if ((AppManager.getAppManager().currentActivity() instanceof ActivityNotifyList)) {
				if (refreshPushListHandler != null) {
					refreshPushListHandler.sendEmptyMessage(10);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Moment detail, comment and praise use codes 6, 7 and 8 on one handler.
	 */
	public void notifyMomentDetailRefresh() {
		if (refreshMomentDetailHandler != null) {
			refreshMomentDetailHandler.sendEmptyMessage(6);
		}
	}

	public void notifyMomentCommmetRefresh() {
		if (refreshMomentDetailHandler != null) {
			refreshMomentDetailHandler.sendEmptyMessage(7);
		}
	}

	public void notifyMomentPraiseRefresh() {
		if (refreshMomentDetailHandler != null) {
			refreshMomentDetailHandler.sendEmptyMessage(8);
		}
	}

	public void notifyUserConfigRefresh() {
		if (refreshUserConfigHandler != null) {
			refreshUserConfigHandler.sendEmptyMessage(11);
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
