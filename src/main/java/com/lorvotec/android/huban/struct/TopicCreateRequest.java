/*
 * Sends a topic.create call carrying a new post's city, province, geo type, coordinates, location
 * text, content, image string and visibility, plus the session read from CommonConfig at
 * construction time. Parameter names are kept in alphabetical order, and the constructor's value
 * list follows that same order. The single response value is the new topic code, or an empty
 * string when it is absent.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class TopicCreateRequest extends SingleRequests
{
	@Override
	protected void initRequestInfo()
	{		
		// Set to 0 here as in UpdateUserRequest; the other requests in this package leave
		// respondType unset.
		respondType=0;
		
		requestParaName=new String[]{"appcode", "citycode", "format", "geotype", "latitude", "locale", "location", "longitude", "method", "provcode", "session", "topiccontent", "topicimages", "v", "visibletype"};
		requestParaIdentify=new Boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
		
		respondParaName=new String[]{"topiccode"};
	}

	private final static String REQ_METHOD="topic.create";
	
	public TopicCreateRequest(String[] params)
	{
		super(params);
		initRequestInfo();
	}

	public TopicCreateRequest(String topicCity, byte geoType, double lati, String topicLocal, double logi, String topicProvince, String topicContent, String topicPhotos, int visibleType)
	{
		// geoType, lati, logi and visibleType are boxed into Byte, Double, Double and Integer
		// objects to fit this array.
		super(new Object[] {	"100001",// request parameters order must same to paras array
								topicCity,
								"json",
								geoType,
								lati,
								"zh_CN",
								topicLocal,
								logi,
								REQ_METHOD,
								topicProvince,
								CommonConfig.getSession(),
								topicContent,
								topicPhotos,
								"1.0",
								visibleType});
		
		initRequestInfo();
	}
	
	public String getTopicCode()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>0?this.respondParaValue[0].toString():"";
	}
}
