/*
 * Keeps ordered lists of topic codes for four moment views: the city feed, the life feed, one
 * user's album and the user's favourites. Each full topic record is stored through DBOpenHelper
 * under its code. Refresh methods post paged requests through HTTPConnectHelper, and their
 * Handlers turn each row into a SingleMomentInfo, store it, merge its code into a list with
 * insertMomentList, save the list to ACache and notify through HandleHelper. Getter methods map a
 * window of codes back to records from the database, sort them newest first and may start the next
 * page fetch. Comments and praises for each topic are kept in code-keyed maps cached in the global
 * directory.
 */
package com.lorvotec.android.huban.utility;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvotec.android.huban.activity.ActivityMomentDetail;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.DBOpenHelper;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.PagerCommentByCodeRequest;
import com.lorvotec.android.huban.struct.PagerFavorByUserRequest;
import com.lorvotec.android.huban.struct.PagerPraiseByCodeRequest;
import com.lorvotec.android.huban.struct.PagerTopicByCityRequest;
import com.lorvotec.android.huban.struct.PagerTopicByHolderRequest;
import com.lorvotec.android.huban.struct.PagerTopicByUserRequest;
import com.lorvotec.android.huban.struct.QueryTopicByCodeRequest;
import com.lorvotec.android.huban.struct.SingleCommentInfo;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.struct.SinglePraiseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TopicDataSet {
		
	private static final String TAG="TopicDataSet";
	/**
	 * Selectors passed to insertMomentList, putForegroundTempMoment and
	 * replaceForegroundTempMoment to choose which list or lists to change.
	 */
	private static final int CITY=0;
	private static final int LIFE=1;
	private static final int ALBUM=2;
	private static final int FAVOR=3;
	
	/**
	 * The total count the server reported for the city feed, as opposed to getCityMomentCount,
	 * which counts only the codes held locally.
	 */
	private static int totalcitymomentcount=0;
	private static ArrayList<String> citymomentlist=null;
	
	private static int totallifemomentcount=0;
	private static ArrayList<String> lifemomentlist=null;
	
	/**
	 * The user whose album usermomentlist currently holds; getUserMomentList compares against it
	 * to decide when to reload the list.
	 */
	private static String lastviewalbum="";
	private static int totalusermomentcount=0;
	private static ArrayList<String> usermomentlist=null;

	private	static ArrayList<String> userfavorlist=null;
	
	/**
	 * Topic code to its comments, loaded lazily by getCommentListByCode and replaced per topic by
	 * refreshMomentInfo.
	 */
	private static HashMap<String, ArrayList<SingleCommentInfo>> commentarraylist=null;
	private static HashMap<String, ArrayList<SinglePraiseInfo>> praisearraylist=null;
	
	/**
	 * Kept in a static field so the success Handler can read its rows; a newer
	 * refreshFavorMomentList call replaces it.
	 */
	private static PagerFavorByUserRequest pfbur=null;
	
	/**
	 * The three getReal… methods return the server's totals, which stay 0 until the matching
	 * refresh succeeds; the get…Count methods below return local list sizes.
	 */
	public static int getRealCityMomentCount(){
		return totalcitymomentcount;
	}
	
	public static int getRealLifeMomentCount(){
		return totallifemomentcount;
	}
	
	public static int getRealUserTopicCount(){
		return totalusermomentcount;
	}
	
	public static int getCityMomentCount(){
		return (citymomentlist==null)?0:citymomentlist.size();
	}
	public static int getLifeMomentCount(){
		return (lifemomentlist==null)?0:lifemomentlist.size();
	}
	public static int getUserTopicCount(){
		return (usermomentlist==null)?0:usermomentlist.size();
	}
	public static int getFavorTopicCount(){
		return (userfavorlist==null)?0:userfavorlist.size();
	}
	public static void refreshCityMomentList(final int start,final int limit){
		LogUtility.i(TAG,"Refresh City Moment List Process");
		// The city code is read from the config when the request is built. The cache key in the
		// success branch reads it again when the reply arrives.
		final PagerTopicByCityRequest ptbc=new PagerTopicByCityRequest(CommonConfig.getConfigCityCode(), start, limit);
		// new Handler() binds to the Looper of the calling thread, so the reply is handled on that
		// thread, and the caller must have a Looper.
		HTTPConnectHelper.getInstance().doSomethingBackground(ptbc,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						// Each returned row is written to the database first, so its code never
						// sits in the list without a stored record from this reply.
						for(int i=0;i<ptbc.getRespondCount();i++){
							SingleMomentInfo temp=new SingleMomentInfo(
									ptbc.getTopicCode(i),
									ptbc.getUserCode(i),
									ptbc.getUserName(i), 
									ptbc.getUserLogo(i),
									ptbc.getUserSex(i),
									ptbc.getUserLevel(i),
									ptbc.getTopicTime(i),
									ptbc.getTopicContent(i),
									ptbc.getTopicImages(i),
									ptbc.getTopicLocation(i),
									ptbc.getPraiseCount(i),
									ptbc.getCommentCount(i),
									ptbc.getReportCount(i),
									ptbc.getPraised(i),
									ptbc.getReported(i),
									ptbc.getFavored(i),
									ptbc.getSheilded(i),
									ptbc.getVisibleType(i),
									ptbc.getTopicCity(i));
							DBOpenHelper.getInstance().setTopicInfo(temp);
							insertMomentList(CITY,temp.getTopicCode());
						}
						// The list is cached under the current user's directory, keyed by the city
						// code. Only a first page (start 0) triggers a list refresh notice.
						totalcitymomentcount=ptbc.getTotalCount();
						//缓存
						ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+CommonConfig.getConfigCityCode(), citymomentlist);
						if(start==0){
							HandleHelper.getInstance().notifyMomentListRefresh();
						}
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						// On failure msg.obj carries the text shown to the user; the list and
						// total are left unchanged.
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}
	
	/**
	 * Keeps each list in descending case-insensitive code order and skips codes already present.
	 * The new code goes before the first element it compares greater than, or at the end. Example:
	 * ["C","A"] plus "B": B<C, then B>A at index 1, giving ["C","B","A"]. A which outside the four
	 * selectors changes nothing.
	 */
	private static void insertMomentList(int which,String code){
		boolean isFound=true;
		switch(which){
			case CITY:
				if(citymomentlist==null)citymomentlist=new ArrayList<String>();
				if(!citymomentlist.contains(code)){
					isFound=false;
					for(int i=0;i<citymomentlist.size();i++){
						if(code.compareToIgnoreCase(citymomentlist.get(i))>0){
							citymomentlist.add(i, code);
							isFound=true;
							break;
						} 
					}
					if(!isFound){
						citymomentlist.add(code);
					}
				}
				break;
			case LIFE:
				if(lifemomentlist==null)lifemomentlist=new ArrayList<String>();
				if(!lifemomentlist.contains(code)){
					isFound=false;
					for(int i=0;i<lifemomentlist.size();i++){
						if(code.compareToIgnoreCase(lifemomentlist.get(i))>0){
							lifemomentlist.add(i, code);
							isFound=true;
							break;
						}
					}
					if(!isFound){
						lifemomentlist.add(code);
					}
				}
				break;
			case ALBUM:
				if(usermomentlist==null)usermomentlist=new ArrayList<String>();
				if(!usermomentlist.contains(code)){
					isFound=false;
					for(int i=0;i<usermomentlist.size();i++){
						if(code.compareToIgnoreCase(usermomentlist.get(i))>0){
							usermomentlist.add(i, code);
							isFound=true;
							break;
						}
					}
					if(!isFound){
						usermomentlist.add(code);
					}
				}
				break;
			case FAVOR:
				if(userfavorlist==null)userfavorlist=new ArrayList<String>();
				if(!userfavorlist.contains(code)){
					isFound=false;
					for(int i=0;i<userfavorlist.size();i++){
						if(code.compareToIgnoreCase(userfavorlist.get(i))>0){
							userfavorlist.add(i, code);
							isFound=true;
							break;
						}
					}
					if(!isFound){
						userfavorlist.add(code);
					}
				}
				break;
		}
	}
	
	/**
	 * With isAutoCount the city list is first replaced by the cached one for the current user and
	 * city. At most the first 10 codes are read. A code without a stored record yields a
	 * placeholder built from the code alone. This overload never starts a network fetch.
	 */
	public static ArrayList<SingleMomentInfo> getCityMomentList(boolean isAutoCount){
		ArrayList<SingleMomentInfo> templist=new ArrayList<SingleMomentInfo>();
		if(isAutoCount){
			citymomentlist=(ArrayList<String>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(ProjectDefine.CACHE_TOPIC+"#"+CommonConfig.getConfigCityCode());
		}
		if(citymomentlist!=null){
			for(int i=0;i<citymomentlist.size()&&i<10;i++){
				String topiccode=citymomentlist.get(i);
				SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
				if(info==null){
					info=new SingleMomentInfo(topiccode);
				}
				templist.add(info);
			}
			// Orders records by topic time, newest first; the list order itself stays by code.
			Collections.sort(templist, new Comparator<SingleMomentInfo>() {
				@Override
				public int compare(SingleMomentInfo lhs,
						SingleMomentInfo rhs) {
					return (rhs.getTopicTime()>lhs.getTopicTime())?1:-1;
				}
			});
		}else{
			// With no list at all, an empty one is created so later inserts and lookups have a
			// list to use; the result is empty.
			citymomentlist=new ArrayList<String>();		
		}
		return templist;
	}
	
	public static ArrayList<SingleMomentInfo> getCityMomentList(int start,int limit){
		ArrayList<SingleMomentInfo> templist=new ArrayList<SingleMomentInfo>();
		if(citymomentlist!=null){
			// Reads codes from index start up to start+limit-1, clipped to the list size, so a
			// start past the end gives an empty result.
			for(int i=start;i<citymomentlist.size()&&i<start+limit;i++){
				String topiccode=citymomentlist.get(i);
				SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
				if(info==null){
					info=new SingleMomentInfo(topiccode);
				}
				templist.add(info);
			}
			// Here the local list size, not the server total, decides whether to fetch. Example:
			// start 0, limit 10, with 10 codes held: 10<=10, so a fetch starts at 10 for 10 more.
			// With 7 codes held, nothing is fetched.
			if((start+limit)<=citymomentlist.size()){//加载更多
				refreshCityMomentList(start+limit,10);
			}
			Collections.sort(templist, new Comparator<SingleMomentInfo>() {
				@Override
				public int compare(SingleMomentInfo lhs,
						SingleMomentInfo rhs) {
					return (rhs.getTopicTime()>lhs.getTopicTime())?1:-1;
				}
			});
		}else{
			citymomentlist=new ArrayList<String>();		
		}
		return templist;
	}
	
	
	public static void refreshLifeMomentList(final int start,final int limit){
		LogUtility.i("getContactList","Refresh Life Moment List Process");
		// A first-page refresh empties the local life list before the request, so page one
		// rebuilds it from the reply; later pages only merge.
		if(lifemomentlist!=null&&start==0)lifemomentlist.clear();
		final PagerTopicByUserRequest ptbu=new PagerTopicByUserRequest(start, limit);
		HTTPConnectHelper.getInstance().doSomethingBackground(ptbu,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						for(int i=0;i<ptbu.getRespondCount();i++){
							SingleMomentInfo temp=new SingleMomentInfo(
									ptbu.getTopicCode(i),
									ptbu.getUserCode(i),
									ptbu.getUserName(i),
									ptbu.getUserLogo(i),
									ptbu.getUserSex(i),
									ptbu.getUserLevel(i),
									ptbu.getTopicTime(i),
									ptbu.getTopicContent(i),
									ptbu.getTopicImages(i),
									ptbu.getTopicLocation(i),
									ptbu.getPraiseCount(i),
									ptbu.getCommentCount(i),
									ptbu.getReportCount(i),
									ptbu.getPraised(i),
									ptbu.getReported(i),
									ptbu.getFavored(i),
									ptbu.getSheilded(i),
									ptbu.getVisibleType(i),
									ptbu.getTopicCity(i));
							DBOpenHelper.getInstance().setTopicInfo(temp);
							insertMomentList(LIFE,temp.getTopicCode());
						}
						// The life list is cached under the current user's directory with the life
						// key.
						totallifemomentcount=ptbu.getTotalCount();						
						//缓存
						ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_LIFEMOMENT, lifemomentlist);
						if(start==0){
							HandleHelper.getInstance().notifyMomentListRefresh();
						}
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}
	
	/**
	 * Works like the paged city getter but compares against the server total. Example: start 0,
	 * limit 10, total 25: 10<=25, so refreshLifeMomentList(10,10) runs. While the total is still
	 * 0, no page is fetched here.
	 */
	public static ArrayList<SingleMomentInfo> getLifeMomentList(int start,int limit){
		//先取出数据
		ArrayList<SingleMomentInfo> templist=new ArrayList<SingleMomentInfo>();
		if(lifemomentlist!=null){
			for(int i=start;i<lifemomentlist.size()&&i<start+limit;i++){
				String topiccode=lifemomentlist.get(i);
				SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
				if(info==null){
					info=new SingleMomentInfo(topiccode);
				}			
				templist.add(info);			
			}
			//数量不够则获取更多新数据
			if((start+limit)<=totallifemomentcount){//加载更多
				refreshLifeMomentList(start+limit,10);
			}
			Collections.sort(templist, new Comparator<SingleMomentInfo>() {
				@Override
				public int compare(SingleMomentInfo lhs,
						SingleMomentInfo rhs) {
					return (rhs.getTopicTime()>lhs.getTopicTime())?1:-1;
				}
			});
		}else{
			lifemomentlist=new ArrayList<String>();	
		}
		return templist;
	}
	
	/**
	 * Rows are merged into usermomentlist whatever usercode is passed. The list is then cached in
	 * the global directory under that usercode, and every page, not only the first, sends a list
	 * refresh notice.
	 */
	public static void refreshUserMomentList(final int start,final int limit,final String usercode){
		LogUtility.i("getMomentList","Refresh "+usercode+" Moment List Process");
		final PagerTopicByHolderRequest ptbh=new PagerTopicByHolderRequest(start, limit, usercode);
		HTTPConnectHelper.getInstance().doSomethingBackground(ptbh,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						for(int i=0;i<ptbh.getRespondCount();i++){
							SingleMomentInfo temp=new SingleMomentInfo(
									ptbh.getTopicCode(i),
									ptbh.getUserCode(i),
									ptbh.getUserName(i),
									ptbh.getUserLogo(i),
									ptbh.getUserSex(i),
									ptbh.getUserLevel(i),
									ptbh.getTopicTime(i),
									ptbh.getTopicContent(i),
									ptbh.getTopicImages(i),
									ptbh.getTopicLocation(i),
									ptbh.getPraiseCount(i),
									ptbh.getCommentCount(i),
									ptbh.getReportCount(i),
									ptbh.getPraised(i),
									ptbh.getReported(i),
									ptbh.getFavored(i),
									ptbh.getSheilded(i),
									ptbh.getVisibleType(i),
									ptbh.getTopicCity(i));
							DBOpenHelper.getInstance().setTopicInfo(temp);
							insertMomentList(ALBUM,temp.getTopicCode());
						}
						totalusermomentcount=ptbh.getTotalCount();	
						//缓存
						ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).put(usercode+"#"+ProjectDefine.CACHE_ALBUM,usermomentlist);
						HandleHelper.getInstance().notifyMomentListRefresh();
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}
	
	public static ArrayList<SingleMomentInfo> getUserMomentList(String usercode,int start,int limit){
		ArrayList<SingleMomentInfo> templist=new ArrayList<SingleMomentInfo>();
		// A different album owner replaces the list from the global cache (an empty one when none
		// is cached) and zeroes the total, so no further page is fetched until refreshUserMomentList
		// sets it again. usercode must not be null.
		if(!usercode.equalsIgnoreCase(lastviewalbum)){
			usermomentlist=(ArrayList<String>) ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).getAsObject(usercode+"#"+ProjectDefine.CACHE_ALBUM);
			if(usermomentlist==null)usermomentlist=new ArrayList<String>();
			lastviewalbum=usercode;
			totalusermomentcount=0;
		}
		if(usermomentlist!=null){
			// start and limit do not bound the result here; every cached code is read, and missing
			// topics are dropped. Shielded ones stay, so the caller can count them.
			for(String topiccode:usermomentlist){
				SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
				if(info!=null){
					templist.add(info);
				}			
			}
			// Album pages after the first are fetched 20 at a time, and only once a refresh has
			// set a non-zero total.
			if((start+limit)<=totalusermomentcount){//加载更多
				refreshUserMomentList(start+limit,20,usercode);
			}
			Collections.sort(templist, new Comparator<SingleMomentInfo>() {
				@Override
				public int compare(SingleMomentInfo lhs,
						SingleMomentInfo rhs) {
					return (rhs.getTopicTime()>lhs.getTopicTime())?1:-1;
				}
			});
		}
		return templist;
	}
	
	/**
	 * Pages are chained: each reply that fills the page asks hasMore for the next one, so one call
	 * downloads favourites until a short page arrives.
	 */
	public static void refreshFavorMomentList(final int start,final int limit){	
		LogUtility.i(TAG,"Refresh Favor Moment List Process");
		pfbur=new PagerFavorByUserRequest(start, limit);
		HTTPConnectHelper.getInstance().doSomethingBackground(pfbur,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						for(int i=0;i<pfbur.getRespondCount();i++){
							// Only nine fields are passed, the ones a favourite row supplies; the
							// record is stored and listed through addFavorTopicByCode, which puts
							// each code at the front.
							SingleMomentInfo temp=new SingleMomentInfo(
									pfbur.getTopicCode(i),
									pfbur.getUserCode(i),
									pfbur.getUserName(i), 
									pfbur.getUserLogo(i),
									pfbur.getUserSex(i),
									pfbur.getUserLevel(i),
									pfbur.getTopicTime(i),
									pfbur.getTopicContent(i),
									pfbur.getTopicImages(i));
							addFavorTopicByCode(temp);
						}
						HandleHelper.getInstance().notifyMomentListRefresh();
						// A page exactly limit long is taken to mean more may follow. Example:
						// limit 10 with 10 rows sends 1 and fetches again from the list's size.
						// With 4 rows it sends 0, and the list is cached.
						if(pfbur.getRespondCount()==limit){
							hasMore.sendEmptyMessage(1);
						}else{
							hasMore.sendEmptyMessage(0);
						}						
						break;		
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});	
		
	}
	
	// 0: all favor pages loaded, cache the list; 1: a full page came back, fetch the next one
	private static Handler hasMore=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:									
					ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_FAVOR, userfavorlist);
					break;
				case 1:
					refreshFavorMomentList(userfavorlist.size(),10);
					break;
			}
		}
	};
	
	/**
	 * Missing and shielded topics are left out of the result. With no favour list yet, an empty
	 * one is created and hasMore starts refreshFavorMomentList(0,10) later on the Handler's
	 * thread. This call then returns an empty list, and the download's notices update the screen.
	 */
	public static ArrayList<SingleMomentInfo> getFavorMomentList(){
		ArrayList<SingleMomentInfo> templist=new ArrayList<SingleMomentInfo>();
		if(userfavorlist!=null){			
			for(String topiccode:userfavorlist){
				SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
				if(info!=null&&!info.isSheilded()){
					templist.add(info);
				}			
			}
		}else{
			userfavorlist=new ArrayList<String>();
			hasMore.sendEmptyMessage(1);
		}
		return templist;
	}
	
	/**
	 * Guards edits to the favour list made by addFavorTopicByCode, removeFavorTopicByCode and
	 * removeTopicByCode. Being reentrant, it lets one thread take it again while already holding
	 * it.
	 */
	private static Lock lockFavor=new ReentrantLock();
	
	/**
	 * The code is put at the front only when the list exists and lacks it; the record is stored
	 * either way. The whole list is written back to the cache on every call.
	 */
	public static void addFavorTopicByCode(SingleMomentInfo info){
		lockFavor.lock();
		try {
			if(userfavorlist!=null&&!userfavorlist.contains(info.getTopicCode())){
				userfavorlist.add(0, info.getTopicCode());
			}
			DBOpenHelper.getInstance().setTopicInfo(info);
			ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_FAVOR, userfavorlist);
		}finally{
			lockFavor.unlock();
		}
	}
	
	public static void removeFavorTopicByCode(String code){
		lockFavor.lock();
		try {
			if(userfavorlist!=null){
				// code is a String, so this is ArrayList.remove(Object), which removes the first
				// equal element rather than an index.
				userfavorlist.remove(code);
			}
			ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_FAVOR, userfavorlist);
			HandleHelper.getInstance().notifyMomentListRefresh();
		}finally{
			lockFavor.unlock();
		}
	}
	
	/**
	 * Starts three independent requests at once: the topic record, its first 50 comments and its
	 * first 50 praises. Their replies may arrive in any order. Each reply sends its own notice:
	 * detail, comments or praises.
	 */
	public static void refreshMomentInfo(final String topiccode){
		final QueryTopicByCodeRequest qtbcr=new QueryTopicByCodeRequest(topiccode);
		HTTPConnectHelper.getInstance().doSomethingBackground(qtbcr,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						SingleMomentInfo info=new SingleMomentInfo(
								qtbcr.getTopicCode(),
								qtbcr.getUserCode(),
								qtbcr.getUserName(), 
								qtbcr.getUserLogo(),
								qtbcr.getUserSex(),
								qtbcr.getUserLevel(),
								qtbcr.getTopicTime(),
								qtbcr.getTopicContent(),
								qtbcr.getTopicImages(),
								qtbcr.getTopicLocation(),
								qtbcr.getPraiseCount(),
								qtbcr.getCommentCount(),
								qtbcr.getReportCount(),
								qtbcr.getPraised(),
								qtbcr.getReported(),
								qtbcr.getFavored(),
								qtbcr.getSheilded(),
								qtbcr.getVisibleType(),
								qtbcr.getTopicCity());
						DBOpenHelper.getInstance().setTopicInfo(info);
						HandleHelper.getInstance().notifyMomentDetailRefresh();
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						// A failed topic query drops the code from every list and the database. It
						// also closes the current activity if that is a moment detail screen.
						removeTopicByCode(topiccode);
						if(AppManager.getAppManager().currentActivity() instanceof ActivityMomentDetail){
							AppManager.getAppManager().finishActivity();
						}
						break;
				}
			}
		});	
		final PagerCommentByCodeRequest pcbcr=new PagerCommentByCodeRequest(topiccode, 0, 50);
		HTTPConnectHelper.getInstance().doSomethingBackground(pcbcr,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						ArrayList<SingleCommentInfo> temparray=new ArrayList<SingleCommentInfo>();
						for(int i=0;i<pcbcr.getRespondCount();i++){
							SingleCommentInfo temp=new SingleCommentInfo(
									pcbcr.getCommentId(i),
									pcbcr.getUserCode(i),
									pcbcr.getUserName(i),
									pcbcr.getUserLogo(i),
									pcbcr.getFeedbackCode(i),
									pcbcr.getFeedbackName(i),
									pcbcr.getCityCode(i),
									pcbcr.getProvCode(i),
									pcbcr.getContent(i),
									pcbcr.getImages(i),
									pcbcr.getPoint(i).latitude,
									pcbcr.getPoint(i).longitude,
									pcbcr.getLocation(i),
									pcbcr.getGeoType(i),
									pcbcr.getCommentTime(i));
							temparray.add(temp);
						}
						// The fetched comments replace any earlier ones for this topic, and the
						// whole map is rewritten to the global cache. The map must already exist,
						// which getCommentListByCode ensures.
						commentarraylist.put(topiccode, temparray);
						ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).put(ProjectDefine.CACHE_COMMENT, commentarraylist);
						HandleHelper.getInstance().notifyMomentCommmetRefresh();
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
		final PagerPraiseByCodeRequest ppbcr=new PagerPraiseByCodeRequest(topiccode, 0, 50);
		HTTPConnectHelper.getInstance().doSomethingBackground(ppbcr,HTTPConnectHelper.REQUEST_TYPE_POST,new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ProjectDefine.NETWORK_RESULT_SUCCESS:
						ArrayList<SinglePraiseInfo> temparray=new ArrayList<SinglePraiseInfo>();
						for(int i=0;i<ppbcr.getRespondCount();i++){
							SinglePraiseInfo temp=new SinglePraiseInfo(
									ppbcr.getUserCode(i),
									ppbcr.getUserName(i),
									ppbcr.getUserLogo(i),
									ppbcr.getCreateTime(i));
							temparray.add(temp);
						}
						// Same as the comments: praises for this topic are replaced, and the whole
						// map is cached. The map must have been created by getPraiseListByCode.
						praisearraylist.put(topiccode, temparray);
						ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).put(ProjectDefine.CACHE_PRAISE, praisearraylist);
						HandleHelper.getInstance().notifyMomentPraiseRefresh();
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED:
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}
	
	public static SingleMomentInfo getMomentInfoByCode(String topiccode){
		return DBOpenHelper.getInstance().getTopicinfo(topiccode);
	}
	
	/**
	 * These lookups read the stored record each time. When no record exists they return an empty
	 * list, "", false or 0 instead of null.
	 */
	public static ArrayList<String> getTopicImagesByCode(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?new ArrayList<String>():info.getTopicImages();
	}
	public static String getTopicHolderByCode(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?"":info.getUserCode();
	}
	public static String getTopicContentByCode(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?"":info.getTopicContent();
	}
	public static boolean isTopicFavored(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?false:info.isFavored();
	}
	public static int getCommentCount(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?0:info.getCommentCount();
	}
	public static int getPraiseCount(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?0:info.getPraiseCount();
	}
	public static boolean isTopicPraised(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?false:info.isPraised();
	}
	public static int getReportCount(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?0:info.getReportCount();
	}
	public static boolean isTopicReported(String topiccode){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		return (info==null)?false:info.isReported();
	}
	
	/**
	 * Puts the code at the front of each chosen list, ahead of the sorted order, so a new moment
	 * shows first at once. CITY fills the city, life and album lists; LIFE fills life and album;
	 * ALBUM fills city and album; FAVOR fills album only. Every list touched must be non-null.
	 */
	public static void putForegroundTempMoment(int which,SingleMomentInfo info){
		switch(which){
			case CITY:
				if(!citymomentlist.contains(info.getTopicCode()))citymomentlist.add(0, info.getTopicCode());
				if(!lifemomentlist.contains(info.getTopicCode()))lifemomentlist.add(0, info.getTopicCode());
				if(!usermomentlist.contains(info.getTopicCode()))usermomentlist.add(0, info.getTopicCode());
				break;
			case LIFE:
				if(!lifemomentlist.contains(info.getTopicCode()))lifemomentlist.add(0, info.getTopicCode());
				if(!usermomentlist.contains(info.getTopicCode()))usermomentlist.add(0, info.getTopicCode());
				break;
			case ALBUM:
				if(!citymomentlist.contains(info.getTopicCode()))citymomentlist.add(0, info.getTopicCode());
				if(!usermomentlist.contains(info.getTopicCode()))usermomentlist.add(0, info.getTopicCode());
				break;
			case FAVOR:
				if(!usermomentlist.contains(info.getTopicCode()))usermomentlist.add(0, info.getTopicCode());
				break;
		}
		DBOpenHelper.getInstance().setTopicInfo(info);
		HandleHelper.getInstance().notifyMomentListRefresh();
	}
	
	/**
	 * Swaps the temporary code MOMENT_TEMP_CODE for realcode in the same lists putForegroundTempMoment
	 * filled for this which; realcode is placed in sorted order rather than at the front. The
	 * lists must already be non-null. An empty realcode (a failed post) removes the temporary
	 * moment instead.
	 */
	public static void replaceForegroundTempMoment(int which,String realcode){
		// realcode must not be null, since isEmpty is called on it.
		if(realcode.isEmpty()){
			removeTopicByCode(ProjectDefine.MOMENT_TEMP_CODE);
			return;
		}
		// The temporary record is read before any list changes so its fields can be copied under
		// realcode below.
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(ProjectDefine.MOMENT_TEMP_CODE);//获取临时的数据对象
		switch(which){
			case CITY:
				citymomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				lifemomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				usermomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				insertMomentList(CITY,realcode);
				insertMomentList(LIFE,realcode);
				insertMomentList(ALBUM,realcode);
				break;
			case LIFE:
				lifemomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				usermomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				insertMomentList(LIFE,realcode);
				insertMomentList(ALBUM,realcode);
				break;
			case ALBUM:
				citymomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				usermomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				insertMomentList(CITY,realcode);
				insertMomentList(ALBUM,realcode);
				break;
			case FAVOR:
				usermomentlist.remove(ProjectDefine.MOMENT_TEMP_CODE);
				insertMomentList(ALBUM,realcode);
				break;
		}
		if(info!=null){
			// The record moves from the temporary code to realcode by deleting one and storing a
			// copy built from it; without a temporary record, only the lists change.
			DBOpenHelper.getInstance().delTopcInfo(ProjectDefine.MOMENT_TEMP_CODE);
			DBOpenHelper.getInstance().setTopicInfo(new SingleMomentInfo(realcode,info));				
		}
		HandleHelper.getInstance().notifyMomentListRefresh();
	}
	
	/**
	 * The map is read from the cache once and then kept in memory. The result is null, not empty,
	 * for a topic with no fetched comments, so callers must check for null.
	 */
	public static ArrayList<SingleCommentInfo> getCommentListByCode(String topiccode){
		//先取出所有的评论列表，再从内存对象中取数据
		if(commentarraylist==null)commentarraylist=(HashMap<String, ArrayList<SingleCommentInfo>>) ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).getAsObject(ProjectDefine.CACHE_COMMENT);
		if(commentarraylist==null)commentarraylist=new HashMap<String, ArrayList<SingleCommentInfo>>();	
		return commentarraylist.get(topiccode);
	}
	
	/**
	 * Same lazy load as the comments; a topic with no fetched praises gives null.
	 */
	public static ArrayList<SinglePraiseInfo> getPraiseListByCode(String topiccode){
		//先取出所有的点赞列表，再从内存对象中取数据
		if(praisearraylist==null)praisearraylist=(HashMap<String, ArrayList<SinglePraiseInfo>>) ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).getAsObject(ProjectDefine.CACHE_PRAISE);
		if(praisearraylist==null)praisearraylist=new HashMap<String, ArrayList<SinglePraiseInfo>>();	
		return praisearraylist.get(topiccode);
	}
	
	/**
	 * Only the stored record's flag changes; the code stays in every list. getFavorMomentList
	 * hides shielded topics, while the city and life getters return them.
	 */
	public static void sheildTopicByCode(String code){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(code);
		if(info!=null){
			info.setSheilded(true);
			DBOpenHelper.getInstance().setTopicInfo(info);
			HandleHelper.getInstance().notifyMomentListRefresh();
		}
	}
	
	/**
	 * Only the praised flag changes; the praise count and any lists are untouched, and no notice
	 * is sent.
	 */
	public static void praiseTopicByCode(String topiccode,boolean isPraised){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		if(info!=null){
			info.setPraised(isPraised);
			DBOpenHelper.getInstance().setTopicInfo(info);
		}
	}
	
	/**
	 * The flag is set on the record first, so both paths store it: adding through
	 * addFavorTopicByCode, removing through the explicit store before the code is dropped from the
	 * list.
	 */
	public static void favorTopicByCode(String topiccode,boolean isFavored){
		SingleMomentInfo info=DBOpenHelper.getInstance().getTopicinfo(topiccode);
		if(info!=null){
			info.setFavored(isFavored);
			if(isFavored){
				addFavorTopicByCode(info);
			}else{
				DBOpenHelper.getInstance().setTopicInfo(info);
				removeFavorTopicByCode(topiccode);
			}
		}
	}
			
	/**
	 * The city, life and album lists must be non-null here. Holds lockFavor because the favor
	 * list is changed.
	 */
	public static void removeTopicByCode(String code){
		lockFavor.lock();
		try{
			// String arguments make these remove(Object) calls, which remove the first equal code
			// and do nothing when it is absent.
			citymomentlist.remove(code);	
			lifemomentlist.remove(code);
			usermomentlist.remove(code);
			if(userfavorlist!=null)userfavorlist.remove(code);
			DBOpenHelper.getInstance().delTopcInfo(code);
			HandleHelper.getInstance().notifyMomentListRefresh();
		}finally{
			lockFavor.unlock();
		}		
	}
	
	/**
	 * Uses the same keys as loadAllData, read at call time. The city list goes under the current
	 * city's key and the album list under lastviewalbum, which may be another user.
	 */
	public static void cacheAllData(){
		ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+CommonConfig.getConfigCityCode(), citymomentlist);
		ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).put(lastviewalbum+"#"+ProjectDefine.CACHE_ALBUM, usermomentlist);
		ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_LIFEMOMENT, lifemomentlist);
		ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).put(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_FAVOR, userfavorlist);
	}
	
	/**
	 * Afterwards the city, life and album lists are non-null, which putForegroundTempMoment,
	 * replaceForegroundTempMoment and removeTopicByCode rely on. The album list is read for the
	 * current user, who becomes lastviewalbum. An uncached favor list stays null, so the first
	 * getFavorMomentList downloads it.
	 */
	public static void loadAllData(){
		citymomentlist=(ArrayList<String>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(ProjectDefine.CACHE_TOPIC+"#"+CommonConfig.getConfigCityCode());
		if(citymomentlist==null)citymomentlist=new ArrayList<String>();
		lifemomentlist=(ArrayList<String>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_LIFEMOMENT);
		if(lifemomentlist==null)lifemomentlist=new ArrayList<String>();
		usermomentlist=(ArrayList<String>) ACache.get(CommonConfig.getGlobleContext(), ProjectDefine.CACHE_DIR_GLOBAL).getAsObject(CommonConfig.getUsercode()+"#"+ProjectDefine.CACHE_ALBUM);
		if(usermomentlist==null)usermomentlist=new ArrayList<String>();
		lastviewalbum=CommonConfig.getUsercode();
		userfavorlist=(ArrayList<String>) ACache.get(CommonConfig.getGlobleContext(), CommonConfig.getUsercode()).getAsObject(ProjectDefine.CACHE_TOPIC+"#"+ProjectDefine.CACHE_FAVOR);
	}
	
	/**
	 * Sets all four lists back to null, so loadAllData must run again before the methods that need
	 * non-null lists. Totals, lastviewalbum and the comment and praise maps are left as they are.
	 */
	public static void clearAllData(){
		if(citymomentlist!=null){citymomentlist.clear();citymomentlist=null;}
		if(lifemomentlist!=null){lifemomentlist.clear();lifemomentlist=null;}
		if(usermomentlist!=null){usermomentlist.clear();usermomentlist=null;}
		if(userfavorlist!=null){userfavorlist.clear();userfavorlist=null;}
	}
	
}
