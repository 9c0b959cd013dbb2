/*
 * Serves user and contact data to the app. It mostly reads a local database helper and, where
 * needed, sends server requests whose replies arrive on Android Handlers and are written back to
 * that database. Every caller shares static state: phone numbers mapped to names from the device
 * address book, server-matched mobiles mapped to user codes, a lazily loaded account-to-code map
 * persisted through ACache, and one lock around most contact and user writes. Each reply handler
 * reads its results from the same request object it sent, then fires refresh notifications.
 * Handlers are built with the no-argument constructor, so methods that send requests must be
 * called on a thread that has a Looper.
 */
package com.lorvotec.android.huban.utility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.lorvotec.android.huban.base.DBOpenHelper;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.struct.PagerContactRequest;
import com.lorvotec.android.huban.struct.QueryUserByCodeRequest;
import com.lorvotec.android.huban.struct.QueryUserByMobilesRequest;
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.struct.TagQueryRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserDataSet {	
    /**
     * Column order here fixes the two index constants below, with display name at 0 and number at
     * 1, so reordering the array means changing both constants.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
        Phone.DISPLAY_NAME, Phone.NUMBER};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    private static final int PHONES_NUMBER_INDEX = 1;
    /**
     * Maps phone number to display name and is rebuilt from SIM and device contacts by
     * searchValidLoacContact. A number read twice keeps the name read last.
     */
    private static HashMap<String, String> localcontacts = new HashMap<String, String>();
    /**
     * Stays null until first use, then is loaded from the ACache store by addUserCodeByAccount or
     * getUserCodeByAccount and kept in memory.
     */
    private static HashMap<String, String> account2code = null;
    /**
     * Maps mobile number to user code for address-book numbers the server matched. It is cleared
     * at the start of each local search and filled as batch replies arrive, so it can be partial
     * while batches are still in flight.
     */
    private static HashMap<String, String> phone2code = new HashMap<String, String>();
    

    
    /**
     * Held around the database writes in addUserInfoIntoCache, both updateContactInfo overloads
     * and updateContactMemo, so those writes don't interleave.
     */
    private static Lock lockAddUser = new ReentrantLock();

    
    /**
     * Counts by fetching the full array from queryValidContacts and taking its length, so it
     * always equals getContactList().size().
     */
    public static int getContactCount()
    {
    	return DBOpenHelper.getInstance().queryValidContacts().length;
    }
    
    /**
     * Syncs in two steps. It first asks the server for the contact tag stored under a key built
     * from the current user code. Only when that tag differs, ignoring case, from the locally
     * saved one does it fetch the contact list. A matching tag means nothing is fetched or
     * written.
     */
    public static void refreshContactList()
    {
    	//do the contact tag check first
    	// 每次刷新用自己的请求: 两次刷新重叠时, 回调不会读到对方的结果
    	final TagQueryRequest tqr = new TagQueryRequest("tag.contact." + CommonConfig.getUsercode());
    	HTTPConnectHelper.getInstance().doSomethingBackground(tqr, 
                HTTPConnectHelper.REQUEST_TYPE_POST, 
    			new Handler(){
                    @Override  
                    public void handleMessage(Message msg)
                    {  
                        super.handleMessage(msg);
                        switch(msg.what)
                        {  
                            case ProjectDefine.NETWORK_RESULT_SUCCESS: // success
                            {
                            	//get the tag value
                            	//compare it with local stored
                            	if(tqr.getValue().isEmpty())
                            	{
		                            // An empty tag is treated as a failed read: a toast is shown,
		                            // and the stored tag and contact list are left untouched.
		                            Toast.makeText(CommonConfig.getGlobleContext(), 
		                                    "获取用户列表标志失败:未知错误", 
		                                    Toast.LENGTH_SHORT).show();
                            	}
                            	else
                            	{
                            		// Example: a stored tag "a1" and a server tag "A1" compare
                            		// equal, so no list is fetched; any other difference starts
                            		// the list request.
                            		if(tqr.getValue().compareToIgnoreCase(CommonConfig.getContactTagValue() ) !=0 )
                            		{

                            			//refresh contact list
	                            		LogUtility.i("getContactList", "Refresh Contact List Process");

	                            		// Requests the page given by 0 and 100. The loop below
	                            		// writes only the getRespondCount() entries of this one
	                            		// reply and asks for no further pages.
	                            		final PagerContactRequest pcr = new PagerContactRequest(0,100); //default to 100
                            		
	                            	    HTTPConnectHelper.getInstance().doSomethingBackground(pcr, 
	                            	            HTTPConnectHelper.REQUEST_TYPE_POST, 
	                            				new Handler(){
                            	            		 @Override
                            	            		 public void handleMessage(Message msg) 
		                                             {  
		                            	                 super.handleMessage(msg);
		                            	                 switch(msg.what)
		                            	                 {
			                            	                 case ProjectDefine.NETWORK_RESULT_SUCCESS: // success
			                            	                 {
			                            	                	 // 联系人列表到了才存新的标志: 取列表失败时, 下次刷新还会再取
			                            	                	 CommonConfig.setContactTagValue(tqr.getValue());
			                            	                	 // Each returned contact is stored with setContact.
			                            	                	 // The silent flag is read from the contact already
			                            	                	 // in the database, so the stored value is kept, and
			                            	                	 // it is false for a contact not yet stored.
			                            	                	 for(int i=0;i<pcr.getRespondCount();i++)
			                            	                	 {
			                            	                	 	ContactUserInfo temp = new ContactUserInfo( 
																		pcr.getContactCode(i),//userCode
																		pcr.getContactUId(i), //userId
																		pcr.getContactName(i), //userName
																		pcr.getContactLogourl(i), // userFace
																		pcr.getContactMemo(i), //userMemo
																		pcr.getValid(i), //userValid
																		pcr.getBlocked(i), //userBlock
																		pcr.getviewpermit(i), //userPermit
																		pcr.getSpamShield(i), //userShield
																		getSilentByUserCode(pcr.getContactCode(i))
																		);
	
			                            	                	 	DBOpenHelper.getInstance().setContact(temp);                             
			                            	                	 }
			                            	                	 // Both notifications come after the whole loop, so
			                            	                	 // listeners refresh once per reply rather than once
			                            	                	 // per contact.
			                            	                	 HandleHelper.getInstance().notifyContactListRefresh();
			                            	                	 HandleHelper.getInstance().notifyChatListRefresh();
			                            	                	 break;
			                            	                 }
			                            	                 case ProjectDefine.NETWORK_RESULT_FAILED: // failure
			                            	                 {
			                            	                     // msg.obj is turned into text with toString, so a
			                            	                     // failure message must carry a non-null obj; the
			                            	                     // same holds for every failure branch in this class.
			                            	                     Toast.makeText(CommonConfig.getGlobleContext(), 
			                            	                    		 msg.obj.toString(), 
			                            	                             Toast.LENGTH_SHORT).show();
			                            	                     break;
		                            	                     }
		                            	                 } // end of switch
		                                            }                         	            			
	                            		});
                            		}
                            	}
                            	break;
                            }
                            
                            case ProjectDefine.NETWORK_RESULT_FAILED: // failure
                            {
                                Toast.makeText(CommonConfig.getGlobleContext(), 
                                		msg.obj.toString(), 
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
	                    } // end of switch
                    }
                }
    			);
    }
    
    /**
     * Writes each given user record to the database while holding lockAddUser, and releases the
     * lock in finally even if a write throws. An empty array writes nothing; a null array throws
     * NullPointerException in the loop, and the lock is still released.
     */
    public static void addUserInfoIntoCache(SearchUserInfo[] data)
    {
    	lockAddUser.lock();
    	try{
	    	for (SearchUserInfo info:data)
	    	{
	    		DBOpenHelper.getInstance().setUserInfo(info);
	    	}
	    } finally {
	    	lockAddUser.unlock();
	    }
    }
    
    
    /**
     * Starts a server lookup only when no record for this code is cached, so a cached user is
     * never refreshed here. The reply is handled later through this thread's Looper, so the method
     * returns before anything is stored.
     */
    public static void fetchUserByUserCode(final String user)
    {   
        SearchUserInfo userinfo = DBOpenHelper.getInstance().getUserinfo(user);
        //if userinfo already cached, pass
        if(userinfo == null) 
        {
	        // 每次查询用自己的请求: 同时查几个用户时, 回调不会读到别人的结果
	        final QueryUserByCodeRequest qbr = new QueryUserByCodeRequest(user);
	        
	        HTTPConnectHelper.getInstance().doSomethingBackground(qbr, 
	                HTTPConnectHelper.REQUEST_TYPE_POST, 
	                new Handler(){
	                    @Override  
	                    public void handleMessage(Message msg)
	                    {  
	                        super.handleMessage(msg);
	                        switch(msg.what)
	                        {  
	                            case ProjectDefine.NETWORK_RESULT_SUCCESS: // success
	                            {
	                            	// A reply without a user code counts as a failure and is shown
	                            	// as a centered toast; nothing is stored.
	                            	if(qbr.getUsercode() == null)
	                            	{
			                            Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), 
			                                    "获取用户信息失败:未知错误", 
			                                    Toast.LENGTH_SHORT);
			                            toast.setGravity(Gravity.CENTER, 0, 0);
			                            toast.show();
	                            	}
	                            	else
	                            	{
			                            Toast.makeText(CommonConfig.getGlobleContext(), 
			                                    "获取用户信息成功", 
			                                    Toast.LENGTH_SHORT);
                                		
                                		// The arguments are positional, so their order must match
                                		// SearchUserInfo's constructor exactly.
                                		SearchUserInfo query = new SearchUserInfo( 
                    							qbr.getUsercode(),//userCode
                    							qbr.getUserId(),  //userId
                    							qbr.getUserLevel(), //userLevel
                    							qbr.getUserSex(), //userSex
                    							
                    							qbr.getUserProvCode(), //userProvCode
                    							qbr.getUserProvName(), //userProvName
                    							qbr.getUserCityCode(), //userCityCode
                    							qbr.getUserCityName(), //userCityName

												qbr.getUserName(), //userName
												qbr.getUserLogo(), // userFace
												qbr.getUserSign(), //userSign
												qbr.getCrownState(), //userCrown
												qbr.getNeedConfirm(),
												qbr.getViewPermit(), //userPermit
												qbr.getSpamShield(), //userShield
												qbr.getUserTrend()  //userTrend
												);
		                                        
			                            //if not the same, update, else pass
			                            if(userinfo == null || userinfo.equals(query) == false)
			                            {
			                                // The request is only sent when userinfo is null, so
			                                // this branch runs for every reply that carries a user
			                                // code. It stores the record and then asks the
			                                // user-detail and chat-list views to refresh.
			                                DBOpenHelper.getInstance().setUserInfo(query);
			                                HandleHelper.getInstance().notifyUserDetailRefresh();  
			                                HandleHelper.getInstance().notifyChatListRefresh();
			                            }
	                            	}
		                            	
		                            break;
	                            }
	                            case ProjectDefine.NETWORK_RESULT_FAILED: // failure
	                            {
		                            Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), 
		                            		msg.obj.toString(), 
		                                    Toast.LENGTH_SHORT);
		                            toast.setGravity(Gravity.CENTER, 0, 0);
		                            toast.show();
	                                break;
	                            }
		                    } // end of switch
	                    }
	                }
	                );
        }
    }
    
    /**
     * Unlike fetchUserByUserCode, this always sends a lookup, even for a cached user, and returns
     * at once with the cached record, or null when there is none. When the reply arrives, it is
     * stored and views are refreshed only if it differs from that cached record by
     * SearchUserInfo.equals, so an unchanged user causes no database write or notification.
     */
    public static SearchUserInfo getUserByUserCode(String user)
    {   
        SearchUserInfo userinfo = DBOpenHelper.getInstance().getUserinfo(user);
        
        {
	        // 每次查询用自己的请求: 同时查几个用户时, 回调不会读到别人的结果
	        final QueryUserByCodeRequest qbr = new QueryUserByCodeRequest(user);
	        
	        HTTPConnectHelper.getInstance().doSomethingBackground(qbr, 
	                HTTPConnectHelper.REQUEST_TYPE_POST, 
	                new Handler(){
	                    @Override  
	                    public void handleMessage(Message msg)
	                    {  
	                        super.handleMessage(msg);
	                        switch(msg.what)
	                        {  
	                            case ProjectDefine.NETWORK_RESULT_SUCCESS: // success
	                            {
	                            	if(qbr.getUsercode() == null)
	                            	{
			                            Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), 
			                                    "获取用户信息失败:未知错误", 
			                                    Toast.LENGTH_SHORT);
			                            toast.setGravity(Gravity.CENTER, 0, 0);
			                            toast.show();			                            
	                            	}
	                            	else
	                            	{
                                		SearchUserInfo query = new SearchUserInfo( 
                    							qbr.getUsercode(),//userCode
                    							qbr.getUserId(),  //userId
                    							qbr.getUserLevel(), //userLevel
                    									    							
                    							qbr.getUserSex(), //userSex
                    							
                    							qbr.getUserProvCode(), //userProvCode
                    							qbr.getUserProvName(), //userProvName
                    							qbr.getUserCityCode(), //userCityCode
                    							qbr.getUserCityName(), //userCityName

												qbr.getUserName(), //userName
												qbr.getUserLogo(), // userFace
												qbr.getUserSign(), //userSign
												qbr.getCrownState(), //userCrown
												qbr.getNeedConfirm(), //userConfirm
												qbr.getViewPermit(), //userPermit
												qbr.getSpamShield(), //userShield
												qbr.getUserTrend()  //userTrend
												);
		                                        
			                            //if not the same, update, else pass
			                            if(userinfo == null || userinfo.equals(query) == false)
			                            {
			                                DBOpenHelper.getInstance().setUserInfo(query);
			                                HandleHelper.getInstance().notifyUserDetailRefresh();  
			                                HandleHelper.getInstance().notifyChatListRefresh();
			                            }
	                            	}
		                            	
		                            break;
	                            }
	                            case ProjectDefine.NETWORK_RESULT_FAILED: // failure
	                            {
		                            Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), 
		                            		msg.obj.toString(), 
		                                    Toast.LENGTH_SHORT);
		                            toast.setGravity(Gravity.CENTER, 0, 0);
		                            toast.show();
	
	                                break;
	                            }
		                    } // end of switch
	                    }
	                }
	                );
        }
        
        // returns the cached entry; the fresh one arrives in the background
        return userinfo;
    }
    

    /**
     * Falls back to the path "system/logo-user.png" when no record is cached. A cached record's
     * face value is returned unchanged, with no check for empty or null.
     */
    public static String getLogoByUserCode(String user)
    {   
    	String userlogo="system/logo-user.png";
    	
        SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        
        if (info != null) 
        {
            userlogo = info.getUserFace();
        }

        return userlogo;
    }
    
    /**
     * Returns "" for an uncached user. Like the other getters below, it reads only the database
     * and never starts a fetch.
     */
    public static String getSignByUserCode(String user)
    {   
    	String usersign="";
    	
        SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        
        if (info != null) 
        {
            usersign = info.getUserSign();
        }

        return usersign;
    }
    
    /**
     * Falls back to the code that was passed in, so an uncached user is shown by its code.
     */
    public static String getNameByUserCode(String user)
    {
        String username=user;
        
        SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        
        if (info != null) 
        {
            username = info.getUserName();
        }

        return username;
    }
    
    /**
     * Returns an empty string when no record is cached.
     */
    public static String getIdByUserCode(String user)
    {
        String userid="";
        
        SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        
        if (info != null) 
        {
            userid = info.getUserId();
        }

        return userid;
    }
    
    /**
     * Returns 1 when no record is cached.
     */
    public static int getSexByUserCode(String user)
    {
        int usersex=1;
        
        SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        
        if (info != null) 
        {
            usersex = info.getUserSex();
        }

        return usersex;
    }
    
    /**
     * Prefers the contact record's nick name, which updateContactMemo sets from the memo. For a
     * non-contact it starts a background fetch and then reads the cache at once. The fetch reply
     * is handled later, so the first call for an uncached user returns the code itself, and later
     * calls see the stored nick name.
     */
    public static String getNickByUserCode(String user)
    {
    	SearchUserInfo uinfo;
    	ContactUserInfo cinfo = DBOpenHelper.getInstance().getContact(user);
        if (cinfo != null) 
        {
            user = cinfo.getNickName();
        }
        else 
        {
        	fetchUserByUserCode(user);
        	uinfo = DBOpenHelper.getInstance().getUserinfo(user);
        	if(uinfo != null)
        	{
        		user = uinfo.getNickName();
        	}
        }

        return user;
    }
    
    /**
     * Loads the saved map on first use, or starts an empty one if nothing was saved. It then adds
     * or replaces the entry for this account and writes the whole map back to ACache, so the
     * mapping outlives the process.
     */
    public static void addUserCodeByAccount(String account,String usercode)
    {
    	if(account2code ==null)
        {
        	// The stored object is cast unchecked to HashMap, so whatever is saved under
        	// CACHE_ACCOUNT2CODE must be that map type.
        	account2code= (HashMap<String, String>) ACache.get(CommonConfig.getGlobleContext(),ProjectDefine.CACHE_DIR_GLOBAL).getAsObject(ProjectDefine.CACHE_ACCOUNT2CODE);
        }
    	if(account2code ==null)
        {
        	account2code= new HashMap<String, String>();
        }
        account2code.put(account,usercode);
        
        ACache.get(CommonConfig.getGlobleContext(),ProjectDefine.CACHE_DIR_GLOBAL).put(ProjectDefine.CACHE_ACCOUNT2CODE, account2code);
    }
    
    
    /**
     * Returns "" instead of null when the account is unknown or no map has been saved. When
     * nothing was saved, account2code stays null, so the next call reads ACache again.
     */
    public static String getUserCodeByAccount(String account)
    {   
        String code = null;
        
        if(account2code ==null )
        {
        	account2code= (HashMap<String, String>) ACache.get(CommonConfig.getGlobleContext(),ProjectDefine.CACHE_DIR_GLOBAL).getAsObject(ProjectDefine.CACHE_ACCOUNT2CODE);
        }
        
        if(account2code != null)
            code = account2code.get(account);

        if(code ==null) code = "";
        return code;
    }
    

    /**
     * Copies the database array into a new list, so callers can add to or remove from the list
     * without changing what the query returned.
     */
    public static ArrayList<ContactUserInfo> getContactList()
    {
        ArrayList<ContactUserInfo> retList= new ArrayList<ContactUserInfo>();
        ContactUserInfo[] list = DBOpenHelper.getInstance().queryValidContacts();
        for(ContactUserInfo info:list)
        {
            retList.add(info);
        }
        
        return retList;
    }
    
    /**
     * Builds the same kind of copy as getContactList, but from queryBlockedContacts.
     */
    public static ArrayList<ContactUserInfo> getBlockedList()
    {
        ArrayList<ContactUserInfo> retList= new ArrayList<ContactUserInfo>();
        ContactUserInfo[] list = DBOpenHelper.getInstance().queryBlockedContacts();
        for(ContactUserInfo info:list)
        {
            retList.add(info);
        }
        
        return retList;
    }
    
    public static ContactUserInfo getContactByUsercode(String usercode)
    {
    	return DBOpenHelper.getInstance().getContact(usercode);
    }
    
    /**
     * Returns the stored contact for this user when one exists; otherwise it wraps the search
     * record in a new ContactUserInfo that is not saved. A null argument throws
     * NullPointerException at getUserCode.
     */
    public static ContactUserInfo generalContactByUserinfo(SearchUserInfo info)
    {
    	ContactUserInfo ret = DBOpenHelper.getInstance().getContact(info.getUserCode());
    	
    	if(ret==null) 
    	{
    		ret = new ContactUserInfo(info);
    	}
    	
    	return ret;
    }
    
    /**
     * Reads the contact table only, so a code with no contact record is reported as not blocked.
     */
    public static boolean getBlockByUserCode(String user)
    {
    	boolean block = false;
    	ContactUserInfo info = DBOpenHelper.getInstance().getContact(user);
        if (info != null) 
        {
            block = info.getBlock();
        }    	
        
        return block;
    }
    
    /**
     * Returns false for a non-contact. refreshContactList and the mobile search use it to carry
     * the stored silent flag into rebuilt contact records.
     */
    public static boolean getSilentByUserCode(String user)
    {
    	boolean silent = false;
    	ContactUserInfo info = DBOpenHelper.getInstance().getContact(user);
    	
        if (info != null) 
        {
            silent = info.getSilent();
        }    	
        
        return silent;
    }
    
    /**
     * Defaults to true, so a user with no contact record is permitted.
     */
    public static boolean permitThisUser(String user)
    {
    	boolean permit = true;
    	ContactUserInfo info = DBOpenHelper.getInstance().getContact(user);
        if (info != null) 
        {
            permit = info.getViewPermit();
        }    	
        
        return permit;
    }
    
    /**
     * Defaults to false for a non-contact. It reads the contact table, while isUserSheildSpam
     * reads the same kind of flag from the cached user record.
     */
    public static boolean shieldThisUser(String user)
    {
    	boolean shield = false;
    	ContactUserInfo info = DBOpenHelper.getInstance().getContact(user);
        if (info != null) 
        {
            shield = info.getSpamShield();
        }    	
        
        return shield;
    }    
    
    /**
     * Reads the cached user record, not the contact table, and returns true when none is cached.
     */
    public static boolean isUserPermitView(String user)
    {
    	boolean permit = true;
    	SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        if (info != null) 
        {
            permit = info.getViewPermit();
        }    	
        
        return permit;
    }
    
    public static boolean isUserSheildSpam(String user)
    {
    	boolean shield = false;
    	SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        if (info != null) 
        {
            shield = info.getSpamShield();
        }    	
        
        return shield;
    }
    
    /**
     * Returns false when no user record is cached.
     */
    public static boolean isUserNeedComfirm(String user)
    {
    	boolean need = false;
    	SearchUserInfo info = DBOpenHelper.getInstance().getUserinfo(user);
        if (info != null) 
        {
            need = info.getNeedConfirm();
        }    	
        
        return need;
    }    
    
    /**
     * Returns true only for a stored contact that is valid and not blocked. Example: a contact
     * with valid true and block true gives false, and a code with no contact record also gives
     * false.
     */
    public static boolean getRelationship(String code)
    {
    	ContactUserInfo info = DBOpenHelper.getInstance().getContact(code);
    	
    	if(info==null||info.getValid()==false||info.getBlock()==true) return false;
    	
    	return true;
    }
    
    /**
     * Updates or creates a contact for this code. An existing contact has chgValid called on it.
     * Otherwise a new contact is built with valid and permit true and block, shield and silent
     * false, filled from the cached user record when there is one and left with empty id, name and
     * face when not. The result is saved and the contact list is told to refresh.
     */
    public static void updateContactInfo(String usercode) 
    {
    	//check user or contact existence
    	SearchUserInfo user = DBOpenHelper.getInstance().getUserinfo(usercode);
    	ContactUserInfo contact = DBOpenHelper.getInstance().getContact(usercode);
    	
    	// Both database reads happen before the lock is taken. The lock is released in the finally
    	// below, after the write and the notification.
    	lockAddUser.lock();
    	if(contact!=null)
    	{
    		contact.chgValid();
    	}
    	else
    	{
    		if(user==null)
    		{
    	    	// Arguments follow the order code, id, name, face, memo, valid, block, permit,
    	    	// shield, silent, as labelled in refreshContactList.
    	    	contact = new ContactUserInfo(usercode,
    						"",
    						"",
    						"", 
    						"", 
    						true, 
    						false, 
    						true,
    						false,
    						false);
    		}
    		else 
    		{
    			contact = new ContactUserInfo(
    				user.getUserCode(),
    				user.getUserId(),
    				user.getUserName(),
    				user.getUserFace(),
					"", 
					true, 
					false, 
					true,
					false,
					false);
    		}
    	}
    	
    	try {
    		DBOpenHelper.getInstance().setContact(contact);
    		HandleHelper.getInstance().notifyContactListRefresh();
    	} finally {
    		lockAddUser.unlock();
    	}
    }
    
    /**
     * Saves the given contact unchanged under the lock and refreshes the contact list; null is
     * ignored.
     */
    public static void updateContactInfo(ContactUserInfo contact) 
    {
    	if(contact !=null )
    	{
	    	lockAddUser.lock();
	    	try {
	    		DBOpenHelper.getInstance().setContact(contact);
	    		HandleHelper.getInstance().notifyContactListRefresh();
	    	} finally {
	    		lockAddUser.unlock();
	    	}
    	}
    }
    
    /**
     * The memo is stored through setNickName, so it becomes the name getNickByUserCode returns for
     * this contact. Nothing happens for a code with no contact record.
     */
    public static void updateContactMemo(String usercode, String memo)
    {
    	ContactUserInfo info =  DBOpenHelper.getInstance().getContact(usercode);
    	if(info!=null)
    	{
        	lockAddUser.lock();
	    	try {
	            info.setNickName(memo);

	            DBOpenHelper.getInstance().setContact(info);
	            HandleHelper.getInstance().notifyContactListRefresh();
	            HandleHelper.getInstance().notifyUserDetailRefresh(); 
        	} finally {
        		lockAddUser.unlock();
        	}
    	}
    }
    /**
     * Deletes by user code and refreshes the contact list; a null code is ignored.
     */
    public static void removeContactInfo(String contact)
    {
    	if(contact !=null)
    	{
    		DBOpenHelper.getInstance().delContact(contact);
    		HandleHelper.getInstance().notifyContactListRefresh();
    	}
    }
    
    /**
     * Returns the live map, not a copy. It is cleared by each searchValidLoacContact call and
     * grows as batch replies arrive.
     */
    public static HashMap<String, String> getLocalMobileUserList()
    {
    	return phone2code;
    }
    
    /**
     * Rebuilds localcontacts from the SIM and the device address book, then sends its mobile
     * numbers to the server in batches and records each match as a contact. Numbers that fail
     * StaticFunction.isMobileNumber, and the user's own mobile compared ignoring case, are
     * skipped. HashMap iteration order decides which numbers share a batch.
     */
    public static void searchValidLoacContact()
    {    	
    	localcontacts.clear();
    	phone2code.clear();
        getSIMContacts();
        getPhoneContacts();
        
        // count covers every entry in the current batch window, skipped ones included, while
        // mobilecount covers only the numbers appended to mobiles.
        int count = 0;
        int mobilecount = 0;
        String mobiles="";
        Iterator<Map.Entry<String, String>> iter = (localcontacts.entrySet()).iterator();

        while(iter.hasNext())
        {
        	count++;
        	Map.Entry<String, String> entry = iter.next();
			String num = entry.getKey().toString();
			if(!StaticFunction.isMobileNumber(num) || num.equalsIgnoreCase(CommonConfig.getUserMobile()))
			{
				// on the last entry still send what is pending
				if(mobilecount == 0 || iter.hasNext()) continue;
				// The last entry was skipped, but earlier numbers are waiting. Drop the trailing
				// comma they left. Example: entries "A" (valid) then "B" (invalid, last) build
				// "A," and then send "A" with mobilecount 1.
				mobiles = mobiles.substring(0, mobiles.length() - 1);
			}
			else
			{
	        	mobilecount++;
	        	mobiles+=num;
	        	// A batch is sent when count reaches 50 or the last entry is reached. Example:
	        	// with 120 valid numbers, batches of 50, 50 and 20 are sent. A skipped entry never
	        	// sends on its own except when it is last, so once count reaches 50 on skipped
	        	// entries, the send waits for the next valid number.
	        	if(count < 50 && iter.hasNext())
	        	{
	        		mobiles+=",";
	                continue;
	        	}
			}
        		
            //count meet 50 or iter finished
            final QueryUserByMobilesRequest qubm = new QueryUserByMobilesRequest(mobiles,mobilecount);

    		// The batch string and count are fixed in this request object before sending, so the
    		// reset below affects only the next batch.
    		HTTPConnectHelper.getInstance().doSomethingBackground(qubm, 
                    HTTPConnectHelper.REQUEST_TYPE_POST, 
                    new Handler()
                    {
                    	// Each handler keeps the request of its own batch, so replies from several
                    	// batches in flight read their own results.
                    	private QueryUserByMobilesRequest request = null;
                    	
                    	// Returns the handler itself, so the request is attached in the same
                    	// expression that passes the handler to doSomethingBackground, before any
                    	// reply can be handled.
                    	public Handler setRequest(QueryUserByMobilesRequest in)
                    	{
                    		this.request=in;
                    		return this;
                    	}
                    	
                        @Override  
                        public void handleMessage(Message msg)
                        {  
                            super.handleMessage(msg);
                            switch(msg.what)
                            {  
                                case ProjectDefine.NETWORK_RESULT_SUCCESS: // success
                                {
                                  	 // Each matched number is recorded in phone2code, saved as a
                                  	 // contact under the lock through updateContactInfo, and
                                  	 // followed by a full user lookup. One batch reply can
                                  	 // therefore start as many further requests as it has entries.
                                  	 for(int i=0;i<request.getRespondCount();i++)
                                  	 {
                                	 	ContactUserInfo data = new ContactUserInfo( 
                                	 					request.getContactCode(i),//userCode
                                	 					request.getContactUId(i), //userId
                                	 					request.getContactName(i), //userName
                                	 					request.getContactLogourl(i), // userFace
                                	 					request.getContactMemo(i), //userMemo
                                	 					request.getValid(i), //userValid
                                	 					request.getBlocked(i), //userBlock
                                	 					request.getviewpermit(i), //userPermit
                                	 					request.getSpamShield(i), //userShield
                                	 					getSilentByUserCode(request.getContactCode(i))
                                	 					);
                                	 	
                                	 	phone2code.put(request.getContactMobile(i), request.getContactCode(i));

                                	 	updateContactInfo(data);
                                	 	// The returned record is not used; the call is made for
                                	 	// its background lookup, which stores the user record when
                                	 	// it has changed.
                                	 	getUserByUserCode(request.getContactCode(i));
                                	 }
                                	 break;
                                }
                                case ProjectDefine.NETWORK_RESULT_FAILED: // failure
                                {
                                    Toast toast = Toast.makeText(CommonConfig.getGlobleContext(), 
                                    		msg.obj.toString(), 
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    break;
                                }
                            } // end of switch
                        }
                    }.setRequest(qubm)
            ); 
    		//clear data for next cycle
        	count = 0;
        	mobilecount =0;
        	mobiles="";
        }    	
    }
    
    /**
     * Reads the SIM's contacts into localcontacts and skips rows with an empty number. A null
     * cursor adds nothing.
     */
    private static void getSIMContacts() {  
    	ContentResolver resolver = CommonConfig.getGlobleContext().getContentResolver();
		  // 获取Sims卡联系人  
		  Uri uri = Uri.parse("content://icc/adn");  

		  Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);  
		       
		  if (phoneCursor != null) 
		  {  
		   while (phoneCursor.moveToNext()) 
		   {  
		    //得到手机号码  
		    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
		    //当手机号码为空的或者为空字段 跳过当前循环  
		    if (TextUtils.isEmpty(phoneNumber))  
		     continue;  
		           
		    //得到联系人名称  
		    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);  
		    
		    // Keyed by the raw number string, so the same number written differently makes
		    // separate entries.
		    localcontacts.put(phoneNumber, contactName);
		   }      
		       phoneCursor.close();   
		  }
		} 
    
    /**
     * Does the same as getSIMContacts over the device's phone-number table. It runs second in
     * searchValidLoacContact, so for a number present in both sources, the name from this table
     * wins.
     */
    private static void getPhoneContacts() {  
		 ContentResolver resolver = CommonConfig.getGlobleContext().getContentResolver();  
		   
		 // 获取手机联系人  
		 Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);  
		   
		 if (phoneCursor != null) {  
		  while (phoneCursor.moveToNext()) {  
		     
		   //得到手机号码  
		   String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
		   //当手机号码为空的或者为空字段 跳过当前循环  
		   if (TextUtils.isEmpty(phoneNumber))  
		    continue;  
		       
		   //得到联系人名称  
		   String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);  
		   
		   localcontacts.put(phoneNumber, contactName);
		  }  
		   
		  phoneCursor.close();  
		 }  
		} 
    
    /**
     * Returns null for a number the last search did not see, or before any search has run.
     */
    public static String getLocalContactNameByMobile(String mobile)
    {
    	return localcontacts.get(mobile);
    }
    public static void clearAllData()
    {
    }

    public static void loadAllData()
    {
    }
    
    public static void cacheAllData()
    {
    }

}
