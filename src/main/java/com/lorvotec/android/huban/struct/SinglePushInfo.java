/*
 * Serializable record of one push notification about a topic: the sender's code and name, the
 * topic code, a numeric type and the content. It is stamped with the current system time when
 * built and starts unread. setReaded marks it read, and nothing sets it back to unread.
 */
package com.lorvotec.android.huban.struct;

import java.io.Serializable;

public class SinglePushInfo implements Serializable
{
	private static final long serialVersionUID=-8945911689739482268L;
	
	private String usercode, username, topicid, pushcontent;
	private int pushtype;
	private boolean readed;
	private long pushtime;

	public SinglePushInfo(String userCode, String userName, String topicCode, int pushType, String pushContent)
	{
		// Milliseconds since the epoch, taken at construction rather than passed in.
		pushtime=System.currentTimeMillis();
		this.usercode=userCode;
		this.username=userName;
		this.topicid=topicCode;
		this.pushtype=pushType;
		this.pushcontent=pushContent;
		this.readed=false;
	}

	public long getPushTime()
	{
		return pushtime;
	}

	public String getUserCode()
	{
		return this.usercode;
	}

	public String getUserName()
	{
		return this.username;
	}

	public String getTopicCode()
	{
		return this.topicid;
	}

	public int getPushType()
	{
		return this.pushtype;
	}

	public String getPushContent()
	{
		return this.pushcontent;
	}

	public boolean isReaded()
	{
		return this.readed;
	}

	public void setReaded()
	{
		this.readed=true;
	}
}
