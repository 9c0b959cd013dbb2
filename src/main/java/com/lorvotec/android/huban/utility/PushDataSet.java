/*
 * Keeps three static in-memory collections for the signed-in user: contact requests keyed by user
 * code, system pushes, and comment notifications. Each mutator writes the whole collection back to
 * ACache under that user's code, and most then call HandleHelper.notifyPushListRefresh with a
 * PUSHER_TYPE so lists refresh. loadAllData should run first: it fills each null field from ACache
 * or with an empty collection, and several methods read the fields directly. clearAllData empties
 * and nulls all three in memory only. Adding a contact request stores a provisional entry built
 * from local UserDataSet data, then queries the server and replaces the entry when the reply
 * arrives.
 */
package com.lorvotec.android.huban.utility;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lorvotec.android.huban.base.DBOpenHelper;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ContactRequestInfo;
import com.lorvotec.android.huban.struct.QueryUserByCodeRequest;
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.struct.SinglePushInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PushDataSet {
    /**
     * Keyed by user code, so each user has at most one request; a new put for the same code
     * replaces the old entry.
     */
    private static HashMap<String, ContactRequestInfo> requestlist = null; // 联系人请求
    /**
     * Both push lists keep the newest entry first, since new items are inserted at index 0.
     */
    private static ArrayList<SinglePushInfo> pushlist = null; // 系统消息
    private static ArrayList<SinglePushInfo> notifylist = null; // 评论相关通知
    /**
     * Only the private putContactReqIntoList takes this lock; the other methods change requestlist
     * without it.
     */
    private static Lock putReqlock = new ReentrantLock();

    // 加锁存入联系人请求
    private static void putContactReqIntoList(String usercode, final ContactRequestInfo info) {
        putReqlock.lock();
        LogUtility.i("PutContactReqIntoList", "Req Lock");
        try {
            requestlist.put(usercode, info);
            ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
        } finally {
            putReqlock.unlock();
            LogUtility.i("PutContactReqIntoList", "Req Unlock");
        }
    }

    // 获取所有联系人请求
    public static ArrayList<ContactRequestInfo> getContactReqList() {
        // Builds a new list on each call, so callers may reorder or trim it without touching
        // requestlist; the ContactRequestInfo objects themselves are shared.
        ArrayList<ContactRequestInfo> retList = new ArrayList<ContactRequestInfo>();
        if (requestlist != null) {
            Iterator<Map.Entry<String, ContactRequestInfo>> iter = requestlist.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ContactRequestInfo> entry = iter.next();
                ContactRequestInfo info = entry.getValue();
                retList.add(info);
            }
            // Sorts descending by request ID, compared as text ignoring case, so "9" ranks before
            // "10" and "b" before "a".
            Collections.sort(retList, new Comparator<ContactRequestInfo>() {
                @Override
                public int compare(ContactRequestInfo lhs, ContactRequestInfo rhs) {
                    return rhs.getRequestID().compareToIgnoreCase(lhs.getRequestID());
                }
            });
        } else {
            // A null map becomes an empty one here without reading ACache. A later loadAllData
            // skips it because it only fills null fields, so call loadAllData first.
            requestlist = new HashMap<String, ContactRequestInfo>();
        }
        return retList;
    }
    // 获取指定类型的联系人请求
    public static ArrayList<ContactRequestInfo> getContactReqList(int type) {
        ArrayList<ContactRequestInfo> retList = new ArrayList<ContactRequestInfo>();
        if (requestlist != null) {
            Iterator<Map.Entry<String, ContactRequestInfo>> iter = requestlist.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ContactRequestInfo> entry = iter.next();
                ContactRequestInfo info = entry.getValue();
                // An exact == match, so a type that no entry has yields an empty list.
                if (info.getRequestType() == type) {
                    retList.add(info);
                }
            }
            Collections.sort(retList, new Comparator<ContactRequestInfo>() {
                @Override
                public int compare(ContactRequestInfo lhs, ContactRequestInfo rhs) {
                    return rhs.getRequestID().compareToIgnoreCase(lhs.getRequestID());
                }
            });
        } else {
            requestlist = new HashMap<String, ContactRequestInfo>();
        }
        return retList;
    }
    // 清空所有请求
    public static void clearContactReqList() {
        // With no map yet, this only creates an empty one: nothing is written to ACache and no
        // refresh is sent, unlike the non-null branch.
        if (requestlist == null) {
            requestlist = new HashMap<String, ContactRequestInfo>();
        } else {
            requestlist.clear();
            ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
            HandleHelper.getInstance().notifyPushListRefresh(ProjectDefine.PUSHER_TYPE_USER_CONFIRM);
        }
    }
    // 删除此用户的请求
    public static void removeRequestByUserCode(String userCode){
        // Removing a code that isn't present leaves the map unchanged, yet the cache is still
        // rewritten and the refresh still sent. requestlist must already exist.
        requestlist.remove(userCode);
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
        HandleHelper.getInstance().notifyPushListRefresh(ProjectDefine.PUSHER_TYPE_USER_CONFIRM);
        
    }
    //修改到请求的type
    public static void changeRequestTypeByUserCode(String code, int type) {
        // An unknown code gets a new entry built from UserDataSet's local nick, id and logo, with
        // empty content and the current time in milliseconds as text in the last field. A known
        // code is changed in place; the map holds that same object, so the cache write below
        // carries the new type.
        ContactRequestInfo info = requestlist.get(code);
        if (info == null) {
            info = new ContactRequestInfo(code, UserDataSet.getNickByUserCode(code),
                    UserDataSet.getIdByUserCode(code), 
                    UserDataSet.getLogoByUserCode(code),
                    "", type, System.currentTimeMillis()+ "");
            requestlist.put(code, info);
        } else {
            info.setRequestType(type);
        }
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
        HandleHelper.getInstance().notifyPushListRefresh(ProjectDefine.PUSHER_TYPE_USER_CONFIRM);
    }
    // 清空所有的评论类型状态改变
    public static void clearCommentReqList() {
        // Needs notifylist to be loaded first. It then refreshes the listeners of
        // PUSHER_TYPE_TOPIC_APPROVE.
        notifylist.clear();
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_NOTIFY, notifylist);
        HandleHelper.getInstance().notifyPushListRefresh(ProjectDefine.PUSHER_TYPE_TOPIC_APPROVE);
    }
    // 存入联系人请求
    public static void putContactReqIntoList(String usercode, String content, int type, String log) {
        // 先用本地的用户信息存入，再从后台查询用户信息后更新
        requestlist.put(usercode, new ContactRequestInfo(usercode, UserDataSet.getNickByUserCode(usercode),
                UserDataSet.getIdByUserCode(usercode), 
                UserDataSet.getLogoByUserCode(usercode), content, type, log));
        // The provisional entry is cached at once so it shows before the server replies. The reply
        // handler below replaces it under the same key.
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
        // Read before the request is sent, so the handler compares the reply with the stored row
        // as it was at this moment. A null here means there is no row yet, which leads to a
        // database write on success.
        final SearchUserInfo userinfo = DBOpenHelper.getInstance().getUserinfo(usercode);
        // 从后台查询用户信息,有变化则存入数据库; 每次请求用自己的对象, 连续两条请求不会读到对方的结果
        final QueryUserByCodeRequest qbr = new QueryUserByCodeRequest(usercode);
        // Captures the current map object so the handler can tell whether requestlist was replaced
        // while the request was in flight.
        final HashMap<String, ContactRequestInfo> list = requestlist;
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one.
        HTTPConnectHelper.getInstance().doSomethingBackground(qbr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ProjectDefine.NETWORK_RESULT_SUCCESS:
                        // A success reply with no user code only shows a toast; nothing is stored
                        // and no refresh is sent.
                        if (qbr.getUsercode() == null) {
                            Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), "获取用户信息失败:未知错误", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            SearchUserInfo query = new SearchUserInfo(qbr.getUsercode(), qbr.getUserId(), qbr.getUserLevel(), qbr
                                    .getUserSex(), qbr.getUserProvCode(), qbr.getUserProvName(), qbr.getUserCityCode(), qbr.getUserCityName(), qbr
                                    .getUserName(), qbr.getUserLogo(), qbr.getUserSign(), qbr.getCrownState(), qbr.getNeedConfirm(), qbr
                                    .getViewPermit(), qbr.getSpamShield(), qbr.getUserTrend());
                            // The database is updated even when the reference check below stops
                            // the request entry from being written.
                            if (userinfo == null || !userinfo.equals(query)) {
                                DBOpenHelper.getInstance().setUserInfo(query);
                            }
                            // 查询期间数据已清空 (如登出) 则不再写入
                            if (requestlist != list) {
                                // Compares references, not contents: after clearAllData and
                                // loadAllData, even a map with equal entries is a different
                                // object. This break leaves the switch before the entry, cache
                                // write and refresh.
                                break;
                            }
                            // Replaces the provisional entry with the server's name, id and face,
                            // keeping the caller's content, type and log.
                            requestlist.put(usercode, new ContactRequestInfo(usercode, query.getUserName(), query.getUserId(), 
                                    query.getUserFace(), content, type, log));
                            ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
                            HandleHelper.getInstance().notifyPushListRefresh(ProjectDefine.PUSHER_TYPE_USER_CONFIRM);
                        }
                        break;
                    case ProjectDefine.NETWORK_RESULT_FAILED:
                        // Relies on the failure message carrying its text in msg.obj.
                        Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    // 存入一条系统推送
    public static void putSystemPushIntoList(String usercode, String username, String topiccode, int pushtype, String content) {
        // pushlist must already exist, from loadAllData or getSystemPushList. Unlike
        // putCommentNotifyIntoList, this does not load lazily, and it sends no refresh.
        pushlist.add(0, new SinglePushInfo(usercode, username, topiccode, pushtype, content));
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_PUSH, pushlist);
    }

    // 获取系统推送
    public static ArrayList<SinglePushInfo> getSystemPushList() {
        // Returns the live list, not a copy. Changes a caller makes are seen here but reach ACache
        // only on the next write.
        if (pushlist == null) {
            pushlist = new ArrayList<SinglePushInfo>();
        }
        return pushlist;
    }

    // 清空系统推送
    public static void clearSystemPushList() {
        pushlist.clear();
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_PUSH, pushlist);
        HandleHelper.getInstance().notifyPushListRefresh(ProjectDefine.PUSHER_TYPE_COMMON);
    }
    public static void markAllSystemPushReaded() {
        if (pushlist == null) {
            pushlist = new ArrayList<SinglePushInfo>();
        }
        for (SinglePushInfo info : pushlist) {
            info.setReaded();
        }
        // The entries were marked in place, so this saves them; no refresh notification is sent.
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_PUSH, pushlist);
    }

    // 存入一条评论相关
    public static void putCommentNotifyIntoList(String usercode, String username, String topiccode, int pushtype, String content) {
        // Loads lazily from ACache and then falls back to an empty list, so this works even before
        // loadAllData has run.
        if (notifylist == null) {
            notifylist = (ArrayList<SinglePushInfo>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(
                    ProjectDefine.CACHE_NOTIFY);
        }
        if (notifylist == null) {
            notifylist = new ArrayList<SinglePushInfo>();
        }
        notifylist.add(0, new SinglePushInfo(usercode, username, topiccode, pushtype, content));
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_NOTIFY, notifylist);
    }

    // 获取评论相关
    public static ArrayList<SinglePushInfo> getCommentNotifyList() {
        // Creating the list here without reading ACache means a later loadAllData leaves it empty;
        // getSystemPushList behaves the same way.
        if (notifylist == null) {
            notifylist = new ArrayList<SinglePushInfo>();
        }
        return notifylist;
    }
    
    
    public static void markAllCommentNotifyReaded() {
        if (notifylist == null) {
            notifylist = new ArrayList<SinglePushInfo>();
        }
        for (SinglePushInfo info : notifylist) {
            info.setReaded();
        }
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_NOTIFY, notifylist);
    }
    

    // 初始化读取所有数据
    public static void loadAllData() {
        // Each field is read from the current user's ACache only while it is null, so a second
        // call never reloads. A missing entry (getAsObject returning null) falls back to an empty
        // collection.
        if (requestlist == null) {
            requestlist = (HashMap<String, ContactRequestInfo>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode())
                    .getAsObject(ProjectDefine.CACHE_REQUEST);
        }
        if (requestlist == null) {
            requestlist = new HashMap<String, ContactRequestInfo>();
        }
        if (pushlist == null) {
            pushlist = (ArrayList<SinglePushInfo>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(
                    ProjectDefine.CACHE_PUSH);
        }
        if (pushlist == null) {
            pushlist = new ArrayList<SinglePushInfo>();
        }
        if (notifylist == null) {
            notifylist = (ArrayList<SinglePushInfo>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(
                    ProjectDefine.CACHE_NOTIFY);
        }
        if (notifylist == null) {
            notifylist = new ArrayList<SinglePushInfo>();
        }
    }

    // 清空所有数据
    public static void clearAllData() {
        // Clearing before nulling also empties any list a caller got from the getters. ACache is
        // not touched, so the saved data stays, and loadAllData later reads it back for whatever
        // user code CommonConfig returns then.
        if (requestlist != null) {
            requestlist.clear();
            requestlist = null;
        }
        if (pushlist != null) {
            pushlist.clear();
            pushlist = null;
        }
        if (notifylist != null) {
            notifylist.clear();
            notifylist = null;
        }
    }
    
    public static void cacheAllData(){
        // Writes the three fields as they stand, under the user code CommonConfig returns now.
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_REQUEST, requestlist);
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_PUSH, pushlist);
        ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_NOTIFY, notifylist);
    }

}
