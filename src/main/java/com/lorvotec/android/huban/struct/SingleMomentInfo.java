/*
 * Holds one moment post in memory: the author's identity, time, text, image list, location,
 * counters, four per-viewer flags, type and city. An instance is built in one of three ways: from
 * full field values, from a short set that fills in defaults, or by copying another moment under a
 * new topic code. After construction only the four flags can change, through their setters.
 * getFirstImage and getImageCount return fallback values when the image list is null or empty. The
 * class implements Serializable, so every field type it holds must stay serializable.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.Serializable;
import java.util.ArrayList;

public class SingleMomentInfo implements Serializable
{
	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable by this
	 * class.
	 */
	private static final long serialVersionUID=6364487972910187333L;
	
	private String topiccode, usercode, username, userlogo, content, location;
	private int usersex, userlevel, praisecount, commentcount, reportcount, topictype;
	private String topiccity;
	private ArrayList<String> photos;
	private boolean praised, reported, favored, sheilded;
	private long topictime;
		
	/**
	 * Starts with an empty image list and leaves every other field at its Java default.
	 */
	public SingleMomentInfo(String topicCode)
	{
		photos=new ArrayList<String>();		
	}
	
	/**
	 * Copies every field from the other instance but takes the topic code given as the first argument.
	 */
	public SingleMomentInfo(String topicCode, SingleMomentInfo singleMomentInfo)
	{		
		topiccode=topicCode;
		usercode=singleMomentInfo.getUserCode();
		username=singleMomentInfo.getUserName();
		userlogo=singleMomentInfo.getUserLogo();
		
		usersex=singleMomentInfo.getUserSex();
		userlevel=singleMomentInfo.getUserLevel();
		topictime=singleMomentInfo.getTopicTime();
		content=singleMomentInfo.getTopicContent();
		// The image list object is shared, not duplicated, so adding or removing images on either
		// moment changes both.
		photos=singleMomentInfo.getTopicImages();
		location=singleMomentInfo.getTopicLocation();
		praisecount=singleMomentInfo.getPraiseCount();
		commentcount=singleMomentInfo.getCommentCount();
		reportcount=singleMomentInfo.getReportCount();
		
		setPraised(singleMomentInfo.isPraised());
		setReported(singleMomentInfo.isReported());
		setFavored(singleMomentInfo.isFavored());
		setSheilded(singleMomentInfo.isSheilded());
		
		topictype=singleMomentInfo.getTopicType();
		topiccity=singleMomentInfo.getTopicCity();
	}

	/**
	 * pic must not be null and no element may be null, since each element is trimmed; for example
	 * {" a.jpg", "b.jpg "} is stored as ["a.jpg", "b.jpg"].
	 */
	public SingleMomentInfo(String topicCode, String userCode, String name, String logo, int sex, int level, long time, String desc, String[] pic, String local, 
			int praiseCount, int commentCount, int reportCount, boolean praised, boolean reported, boolean favored, boolean sheilded, int type, String city)
	{		
		topiccode=topicCode;
		usercode=userCode;
		username=name;
		userlogo=logo;
		
		usersex=sex;
		userlevel=level;
		topictime=time;
		content=desc;
		photos=new ArrayList<String>();
		for(int i=0;i<pic.length;i++)
			photos.add(pic[i].trim());
		location=local;
		this.praisecount=praiseCount;
		this.commentcount=commentCount;
		this.reportcount=reportCount;
		
		setPraised(praised);
		setReported(reported);
		setFavored(favored);
		setSheilded(sheilded);
		
		topictype=type;
		topiccity=city;
	}
	
	/**
	 * Uses the same image handling as the full constructor. Location and city are set to empty
	 * strings, the counters and type to zero, favored starts true and the other three flags start
	 * false.
	 */
	public SingleMomentInfo(String topicCode, String userCode, String name, String logo, int sex, int level, long time, String desc, String[] pic)
	{		
		topiccode=topicCode;
		usercode=userCode;
		username=name;
		userlogo=logo;
		
		usersex=sex;
		userlevel=level;
		topictime=time;
		content=desc;
		photos=new ArrayList<String>();
		for(int i=0;i<pic.length;i++)
			photos.add(pic[i].trim());
		location="";
		praisecount=0;
		commentcount=0;
		reportcount=0;
		
		setPraised(false);
		setReported(false);
		setFavored(true);
		setSheilded(false);
		
		topictype=0;
		topiccity="";
	}
	
	public String getTopicCode()
	{
		return topiccode;
	}
	
	public String getUserLogo()
	{
		return userlogo;
	}
	
	public String getUserName()
	{
		return username;
	}
	
	public int getUserSex()
	{
		return usersex;
	}
	
	/**
	 * Chooses between two StaticFunction.getTimeDescription overloads: true passes the long
	 * timestamp, false passes its decimal text, so 1500 becomes "1500".
	 */
	public String getTopicTime(boolean longDescription)
	{		
		return longDescription?StaticFunction.getTimeDescription(topictime) : StaticFunction.getTimeDescription(""+topictime);
	}
	
	public long getTopicTime()
	{		
		return topictime;
	}
	
	public String getTopicContent()
	{
		return content;
	}
	
	/**
	 * Returns the stored list itself, so callers that modify it change this moment and any copy
	 * that shares the list.
	 */
	public ArrayList<String> getTopicImages()
	{
		return photos;
	}
	
	public String getTopicLocation()
	{
		return location;
	}
	
	public int getCommentCount()
	{
		return this.commentcount;
	}
	
	public int getPraiseCount()
	{
		return this.praisecount;
	}
	
	public int getReportCount()
	{
		return this.reportcount;
	}
	
	public int getUserLevel()
	{
		return this.userlevel;
	}

	public boolean isPraised()
	{
		return praised;
	}

	public void setPraised(boolean praised)
	{
		this.praised=praised;
	}

	public boolean isReported()
	{
		return reported;
	}

	public void setReported(boolean reported)
	{
		this.reported=reported;
	}

	public boolean isFavored()
	{
		return favored;
	}

	public void setFavored(boolean favored)
	{
		this.favored=favored;
	}

	public boolean isSheilded()
	{
		return sheilded;
	}

	public void setSheilded(boolean sheilded)
	{
		this.sheilded=sheilded;
	}

	public String getUserCode()
	{
		return usercode;
	}

	public int getTopicType()
	{
		return topictype;
	}

	public String getTopicCity()
	{
		return topiccity;
	}
	
	public String getFirstImage()
	{
		// Returns "" rather than throwing when the list is null or empty.
		return photos==null||photos.isEmpty()?"":photos.get(0);
	}
	
	public int getImageCount()
	{
		return photos==null||photos.isEmpty()?0:photos.size();
	}
}
