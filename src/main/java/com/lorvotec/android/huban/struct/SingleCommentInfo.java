/*
 * Holds one comment: its author, feedback target, region codes, text, images, position and time.
 * commentid is the only public field; the rest are read through getters, and the time is exposed
 * only as a description.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.Serializable;

public class SingleCommentInfo implements Serializable{

	private static final long serialVersionUID = 5840612690306369406L;
	public int commentid;
	private String usercode;
	private String username;
	private String userlogo;
	private String feedbackcode;
	private String feedbackname;
	private String citycode;
	private String provcode;
	private long commenttime;
	private String commentmsg;
	private String commentimg;
	private double latitude;
	private double longitude;
	private String location;
	private byte geotype;
	/**
	 * The creation time is the last argument, after geo, and the id goes into the public
	 * commentid, which has no getter.
	 */
	public SingleCommentInfo( int id,String ucode, String uname, String ulogo,String fcode,String fname,
			String ccode,String pcode, String cmsg, String cimg, double lat, double lon, String loc,
			byte geo,long ctime)
	{
		commentid=id;
		usercode=ucode;
		username=uname;
		userlogo=ulogo;
		feedbackcode=fcode;
		feedbackname=fname;
		citycode=ccode;
		provcode=pcode;
		commenttime=ctime;
		commentmsg=cmsg;
		commentimg=cimg;
		latitude=lat;
		longitude=lon;
		location=loc;
		geotype=geo;
	}
	public  String getUserCode()
	{
		return usercode;
	}
	public  String getUserName()
	{
		return username;
	}
	public  String getUserLogo()
	{
		return userlogo;
	}
	public  String getFeedBackCode()
	{
		return feedbackcode;
	}
	public  String getFeedbackName()
	{
		return feedbackname;
	}
	public  String getCityCode()
	{
		return citycode;
	}
	public  String getProvCode()
	{
		return provcode;
	}
	public  String getContent()
	{
		return commentmsg;
	}
	/**
	 * Returns the stored image string as given, without splitting it.
	 */
	public String getImages()
	{
		return commentimg;
	}

	public double getLatitude()
	{
		return latitude;
	}
	public double getLongitude()
	{
		return longitude;
	}
	public String getLocation()
	{
		return location;
	}
	public byte getGeoType()
	{
		return geotype;
	}
	/**
	 * Returns StaticFunction.getTimeDescription of the stored time rather than the raw long, so
	 * callers never see the number itself.
	 */
	public String getTopicTime()
	{
		return StaticFunction.getTimeDescription(commenttime);
	}
}
