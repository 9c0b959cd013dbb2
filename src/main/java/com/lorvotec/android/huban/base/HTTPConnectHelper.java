/*
 * Runs requests against the server API on a background thread and turns the JSON replies into
 * values stored on the request object. A caller passes a SingleRequests and a REQUEST_TYPE_* value
 * to doSomethingBackground, which picks doPost, doGet, doPostFile, doPostFileList or doSign. Each
 * of these builds the HTTP call from the request's parameters, reads the whole body into one
 * string, stores it with setRespondString, and then fills parameter values through parseObjectJSON
 * or parseArrayJSON, chosen by getRespondType. Those parsers first run ValidSuccess, so a
 * server-side error becomes an exception whose text reaches the caller's Handler as
 * NETWORK_RESULT_FAILED. The request object is both input and output: the Handler's receiver reads
 * the results from the same instance it passed in.
 */
package com.lorvotec.android.huban.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lorvotec.android.huban.struct.FileUploadRequest;
import com.lorvotec.android.huban.struct.MultiFileUploadRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPConnectHelper extends HttpServlet {
	private static HTTPConnectHelper instance = null;
	/**
	 * Returns one shared instance, created on the first call and reused by every later call.
	 */
	public static HTTPConnectHelper getInstance(){
		if(instance == null){
			instance = new HTTPConnectHelper();
		}
		return instance;
	}
	private static final long serialVersionUID = 1L;
	/**
	 * These values are the cases of the switch in doSomethingBackground. Any other int sends no
	 * request and is reported to the Handler as success.
	 */
	public static final int REQUEST_TYPE_POST = 0;
	public static final int REQUEST_TYPE_GET = 1;
	public static final int REQUEST_TYPE_POSTFILE = 2;
	public static final int REQUEST_TYPE_PUTFILELIST = 3;
	public static final int REQUEST_TYPE_SIGN = 4;
	
	/**
	 * Chooses how a reply is unpacked. OBJECT fills one value per requested key through
	 * setRespondParaValue. LIST adds one key-aligned array per element of the reply's "list" array
	 * through addRespondParaValue.
	 */
	public static final int RESPOND_TYPE_OBJECT = 0;
	public static final int RESPOND_TYPE_LIST = 1;
	
	/**
	 * Reads the top-level "count" field of a reply. A missing field or unparsable JSON surfaces as
	 * JSONException.
	 */
	public int getJSONCount(String src) throws JSONException{
		String count = "";
		try{
			JSONObject json = new JSONObject(src);
			count = json.getString("count");
		} catch (JSONException e) {
			throw new JSONException(e.getMessage());
		} 
		// A count that is not a decimal integer, for example "abc", throws NumberFormatException.
		// In doPost this is caught by its catch-all and rethrown as IOException.
		return Integer.parseInt(count);
	}
	/**
	 * Returns the "session" field of the reply. Bad JSON or a missing field is only printed, and
	 * the method then returns the four-letter string "null", not a null reference.
	 */
	public String parseObjectJSON(String src){
		String session_id = "null";
		try {
			JSONObject json = new JSONObject(src);
			session_id = json.getString("session");
		} catch (JSONException e){
			e.printStackTrace();
		}
		return session_id;
	}
	
	/**
	 * The returned array is index-aligned with keys, so callers read values by the same position
	 * as the names they asked for.
	 */
	public String[] parseObjectJSON(String src,String[] keys) throws JSONException{
		String[] return_keys = new String[keys.length];
		try{
			JSONObject json = new JSONObject(src);
			// Validation runs before any key is read, so an error reply throws with the server's
			// message and yields no partial values.
			String errstr = ValidSuccess(json);
			if(!errstr.isEmpty())
				throw new JSONException(errstr);
		    for(int i =0; i < keys.length;i ++){
		    	// A missing key yields an empty string rather than an exception. For example, keys
		    	// {"id","name"} against {"id":"7"} give {"7",""}.
		    	if(json.has(keys[i])){
		   	     return_keys[i] = json.getString(keys[i]);
		    	}else {
		    		return_keys[i] = "";
		    	}
		    }
	    }catch(JSONException e){
	    	throw new JSONException(e.getMessage());
	    }
    	return return_keys;
	}
	/**
	 * Expects the reply to carry a "list" array of objects. Each object becomes one String[]
	 * aligned with keys, and the arrays are added to the result in list order.
	 */
	public ArrayList<String[]> parseArrayJSON(String src,String[] keys) throws JSONException{
		ArrayList<String[]> ret = new ArrayList<String[]>();
	    try{
	    	JSONObject json = new JSONObject(src);
	    	String errstr = ValidSuccess(json);
			if(!errstr.isEmpty())
				throw new JSONException(errstr);
			// A reply without a "list" array throws JSONException, so an empty result means the
			// list was present but empty.
			JSONArray list = json.getJSONArray("list");
		    for(int i = 0; i< list.length();i++){
		        JSONObject son = (JSONObject)list.opt(i);  
		        String[] son_keys = new String[keys.length];
		        for(int j =0; j < keys.length;j ++){
		    	    // Unlike the single-object parser, every key must exist in every element. One
		    	    // missing key throws JSONException and discards the elements already read.
		    	    son_keys[j] = son.getString(keys[j]);
		        }
		        ret.add(son_keys);
            }
	    }catch(JSONException e){
	    	throw new JSONException(e.getMessage());
	    }
	    return ret;
	}
	
	public String parseArrayInObjectJSON(String src){
		String ret = "";
		try{
			JSONObject json = null;
			json = new JSONObject(
					"{\"username\":\"陈一凡\"," +
				    "age:" +
				    "11," +
				    "\"jicheng\":[" +
				    "{\"zhengshu\":\"PMP\",\"date\":\"2011年\"}," +
				    "{\"zhengshu\":\"信息系统项目管理师\",\"date\":\"2012年\"}" +
				    "]," +
				    "\"addr\":\"江西\"}");
			
			ret = "名字:"+json.getString("username");
			ret += "工龄:"+json.getString("age");
			ret += "证书:";
			JSONArray list = json.getJSONArray("jicheng");
			for(int i = 0; i< list.length();i++){
                JSONObject son = (JSONObject)list.opt(i);  
                ret +=son.getString("zhengshu");
                ret +="年份：";
                ret +=son.getString("date");
                
           }
			ret +="籍贯";
			ret +=json.getString("addr");
			
			
		} catch (JSONException e){
			e.printStackTrace();
		}
		return ret;
	}
	public String parseArrayJSON(String src){
		String ret = "";
		String a = "[{\"devid\":\"1234567800\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\"},{\"devid\":\"1234567832\",\"latitude\":\"29.4943\",\"longitude\":\"1161.129\"}]";
		try{
			JSONArray list = new JSONArray(a);
			for(int i = 0; i< list.length();i++){
                JSONObject son = (JSONObject)list.opt(i);  
                ret +="第"+i+"个,"+"devid:";
                ret +=son.getString("devid");
                ret +="维度:";
                ret +=son.getString("latitude");
                ret +="经度:";
                ret +=son.getString("longitude");
                ret +="\n";
           }
		} catch (JSONException e){
			e.printStackTrace();
		}
		return ret;
	}
	//解析船的多点gps轨迹 object
	public String parseArrayLayerJSON(String src){
		String ret = "";
		String tes = "[{\"devid\":\"1234567800\",\"gps\":" +
                  "[{\"time\":\"2014-11-12\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\"},"+
                   "{\"time\":\"2014-11-12\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\" }]," +
                   "\"devname\":\"赣01\"}," +
                   " {\"devid\":\"1234567800\",\"gps\":" +
                   "[{\"time\":\"2014-11-12\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\"},"+
                    "{\"time\":\"2014-11-12\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\" }]," +
                    "\"devname\":\"赣92\"}," +
                    " {\"devid\":\"1234567800\",\"gps\":" +
                    "[{\"time\":\"2014-11-12\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\"},"+
                     "{\"time\":\"2014-11-12\",\"latitude\":\"29.4963\",\"longitude\":\"116.189\" }]," +
                     "\"devname\":\"赣43\"}"+
                "]";
		try{
			JSONArray list = new JSONArray(tes);
			for(int i=0; i<list.length(); i++){
				String inf ="";
			  JSONObject ship = (JSONObject)list.opt(i);
			  ret +="第"+i+"条船，设备号devid:";
			  ret +=ship.getString("devid");
			  JSONArray gps = ship.getJSONArray("gps");
			  for(int j=0; j<gps.length(); j++){
				  JSONObject gpsPoint = (JSONObject)gps.opt(j);
				  inf ="采集时间:"+gpsPoint.getString("time");
				  inf +="维度";
				  inf +=gpsPoint.getString("latitude");
				  inf +="经度:";
				  inf +=gpsPoint.getString("longitude");
			  }
			  ret +=inf;
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public void doConnect() throws ServletException,IOException{
		URL url;
		try {
			url = new URL(CommonConfig.API_URL + "router");
			HttpURLConnection conn =(HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				conn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns an empty string when the reply counts as success, otherwise the error text. A reply
	 * lacking "code" or "message", or holding null for either, counts as success.
	 */
	public String ValidSuccess(JSONObject json) throws JSONException{
		String ret = "";
		if(json == null)
			throw new JSONException("请求JSON数据为空");
		if(json != null && (!json.isNull("code")) && !json.isNull("message")){
			String errCode = json.getString("code");
			String errmsg = json.getString("message");
			// These three codes always count as errors, with the top-level message as the text.
			// For example, {"code":"21","message":"x"} returns "x".
			if(("1".equals(errCode)) || ("20".equals(errCode))||("21".equals(errCode))){
				ret = errmsg;
			}else {
				// For any other code, the reply is an error only when "subErrors" is present. The
				// first sub-error's message is used, or the top-level message if the array is
				// empty. Without "subErrors", {"code":"0","message":"ok"} returns "" and counts as
				// success.
				if(!json.isNull("subErrors")){
				  JSONArray list = json.getJSONArray("subErrors");
				  if(list != null && list.length() > 0){
				  JSONObject errobj = (JSONObject)list.opt(0);
				  // The returned value is unused, but the call still requires the first sub-error
				  // to contain "code"; otherwise a JSONException is thrown.
				  errobj.getString("code");
				  errmsg = errobj.getString("message");
				  }
				  ret = errmsg;
				}
			}
		}
		return ret;
	}
	/**
	 * Returns the response body as a single string and does no JSON validation. Each line is
	 * logged as it arrives.
	 */
	public String doGet(String request_str) throws ServletException, IOException {
	   String ret = "";
	   HttpClient hc = new DefaultHttpClient();
	   HttpGet hg = new HttpGet(request_str);
	   try{
	   HttpResponse hr = hc.execute(hg);
	   HttpEntity he = hr.getEntity();
	   BufferedReader br = new BufferedReader(new InputStreamReader
			      (he.getContent()));
	   String line = null;
	   // readLine strips line terminators, so a multi-line body is joined without separators:
	   // "a\nb" becomes "ab".
	   while((line = br.readLine()) != null)
	   {//处理数据
		LogUtility.i("HttpConnectHelper:GET:Response", line);
		ret += line;   
	   }
	   }catch (Exception e){
		LogUtility.i("HttpConnectHelper", e.getMessage());   
	   }
	   return ret;   
	    }
	/**
	 * Sends the request's pre-assembled URL and unpacks the reply into the request. Every failure,
	 * including error replies found by ValidSuccess, leaves as IOException so
	 * doSomethingBackground can report it.
	 */
	private void doGet(SingleRequests request) throws ServletException, IOException {
	   String ret = "";
	   HttpClient hc = new DefaultHttpClient();
	   hc.getParams().setParameter("http.protocol.content-charset", "UTF-8");  
       hc.getParams().setParameter("Content-Encoding", "UTF-8");  
       hc.getParams().setParameter("; charset=", "UTF-8");  
       hc.getParams().setParameter("US-ASCII", "UTF-8");  
	   HttpGet hg = new HttpGet(request.getAssembledRequestStr());
	   hg.getParams().setParameter("http.protocol.content-charset", "UTF-8");  
	   hg.getParams().setParameter("Content-Encoding", "UTF-8");  
	   hg.getParams().setParameter("; charset=", "UTF-8");  
	   hg.getParams().setParameter("US-ASCII", "UTF-8");
	   hg.setHeader("Content-Type", "application/json;charset=UTF-8");
	   try{
	   HttpResponse hr = hc.execute(hg);
	   HttpEntity he = hr.getEntity();
	   BufferedReader br = new BufferedReader(new InputStreamReader
			      (he.getContent()));
	   String line = null;
	   while((line = br.readLine()) != null)
	   {//处理数据
		ret += line;   
	   }
	   request.setRespondString(ret);
	   LogUtility.i("HttpConnectHelper:POST:Response",ret);
	   // Unlike the POST path, the LIST branch here does not call setTotalCount.
	   if(request.getRespondType() == RESPOND_TYPE_OBJECT){
		 request.setRespondParaValue(parseObjectJSON(ret,request.getRespondParaName()));
	   }else if(request.getRespondType() == RESPOND_TYPE_LIST){
		 ArrayList<String[]> rets = parseArrayJSON(ret,request.getRespondParaName());
		 for(int index =0;index<rets.size();index++){
			 request.addRespondParaValue(rets.get(index));
		 }
	   }
	   }catch (Exception e){
		throw new IOException(e.getMessage());   
	   }
	    }
	
	/**
	 * Sends a POST with no body to the given URL and returns the raw reply. Like the String GET
	 * variant, it only logs failures and returns what was read.
	 */
	public String  doPost(String request_str) throws ServletException, IOException {
	   String ret = "";
	   HttpClient hc = new DefaultHttpClient();
	   HttpPost hp = new HttpPost(request_str);
	   try{
	   HttpResponse hr = hc.execute(hp);
	   HttpEntity he = hr.getEntity();
	   BufferedReader br = new BufferedReader(new InputStreamReader
			      (he.getContent()));
	   String line = null;
	   while((line = br.readLine()) != null)
	   {//处理数据
		LogUtility.i("HttpConnectHelper:POST:Response", line);
		ret += line;   
	   }
	   }catch (Exception e){
		LogUtility.i("HttpConnectHelper", e.getMessage());   
	   }
	   return ret;   
	    }
	
	/**
	 * Uploads several files in one multipart POST together with the request's string parameters,
	 * then unpacks the reply like the other request methods. No sign field is added on this path.
	 */
	private void doPostFileList(SingleRequests  request) 
			throws ServletException, IOException 
	{
		String ret = "";
		HttpClient hc = new DefaultHttpClient();
		// Both values are milliseconds: 10 seconds to connect and 60 seconds between reads of the
		// reply.
		HttpConnectionParams.setConnectionTimeout(hc.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(hc.getParams(), 60000);
		HttpPost hp = new HttpPost(CommonConfig.API_URL + "file");
		hp.addHeader("charset", "UTF-8");
		hp.addHeader("enctype", "multipart/form-data");
		// The current session from CommonConfig travels as a header, not as a form field.
		hp.addHeader("session", CommonConfig.getSession());
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setContentType(ContentType.create("multipart/form-data", Consts.UTF_8));//支持中文
		Charset chars = Charset.forName("UTF-8");
		builder.setCharset(chars);
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Parameters are added first as UTF-8 text parts, each named by its parameter name, before
		// any file part.
		for(int para = 0;para <request.getRequestCount();para++)
		{
			StringBody sb = new StringBody(request.getRequestParaValue(para), ContentType.create("multipart/form-data", Consts.UTF_8));
			builder.addPart(request.getRequestParaName(para), sb);
		}
		// The request must be a MultiFileUploadRequest for this cast. A null file list is rejected
		// with IOException before any connection is opened.
		String[] filelist = ((MultiFileUploadRequest)request).getFileList();
		if(filelist == null){
			throw new IOException("null filelist pointer");
		}
		for(int index = 0; index < filelist.length; index++){
			File file = new File(filelist[index].trim());
			FileBody fb = new FileBody(file, ContentType.create("application/octet-stream", Consts.UTF_8));
			// Each file part is named by the file name that StaticFunction derives from the
			// trimmed path, so two paths that yield the same name produce two parts with that same
			// name.
			builder.addPart(StaticFunction.getFileName(filelist[index].trim()), fb);
		}	
		HttpEntity entity = null;
		try {
			// A RuntimeException while building the entity is reported as ServletException, which
			// doSomethingBackground also turns into a failure message.
			entity = builder.build();
			hp.setEntity(entity);
		} catch (RuntimeException e) {
			throw new ServletException(e.getMessage());
		}
		try {
			HttpResponse hr = hc.execute(hp);
			HttpEntity he = hr.getEntity();
			// The status code is only logged here. Any status is accepted, and the body is read
			// and parsed.
			LogUtility.i("HttpConnectHelper:POST:Response",
					"" + hr.getStatusLine().getStatusCode());
			BufferedReader br = new BufferedReader(new InputStreamReader(
					he.getContent()));
			String line = null;
			while ((line = br.readLine()) != null){
				// 处理数据
				
				ret += line;
			}
			request.setRespondString(ret);
			LogUtility.i("HttpConnectHelper:POST:Response",ret);
			if(request.getRespondType() == RESPOND_TYPE_OBJECT){
				  request.setRespondParaValue(parseObjectJSON(ret,request.getRespondParaName()));
			}else if(request.getRespondType() == RESPOND_TYPE_LIST){
				 ArrayList<String[]> rets = parseArrayJSON(ret,request.getRespondParaName());
				 for(int index =0;index<rets.size();index++){
					 request.addRespondParaValue(rets.get(index));
				 }
			 }
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Uploads one file as a form-encoded field, together with the request's parameters and sign,
	 * then unpacks the reply into the request.
	 */
	private void doPostFile(SingleRequests  request) 
			throws ServletException, IOException 
	{
	   String ret = "";
	   HttpClient hc = new DefaultHttpClient();
	   HttpPost hp = new HttpPost(CommonConfig.API_URL + "router");//上传文件URL
	   hp.addHeader("charset", "UTF-8");
	   hp.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	   ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
	   for(int index =0; index < request.getRequestCount();index++)
	   {
		   nameValuePairs.add(new BasicNameValuePair(
	   		        request.getRequestParaName(index), request.getRequestParaValue(index)));   
	   }
	   nameValuePairs.add(new BasicNameValuePair("sign",request.getRequestSign()));
	   // The request must be a FileUploadRequest. Its getFileData string is sent as the "filedata"
	   // form field, so the file travels inside the URL-encoded body rather than as a multipart
	   // part.
	   nameValuePairs.add(new BasicNameValuePair("filedata",((FileUploadRequest)request).getFileData()));
	   UrlEncodedFormEntity formentry = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");	  
	   hp.setEntity(formentry);
	   try{
	   HttpResponse hr = hc.execute(hp);
	   // Any status other than 200 throws here. The catch below turns it into IOException with the
	   // text "invalid responds status", so the body is never parsed.
	   if(hr.getStatusLine().getStatusCode() != 200){
		   throw new ServletException("invalid responds status");
	   }
	   HttpEntity he = hr.getEntity();
	   BufferedReader br = new BufferedReader(new InputStreamReader(he.getContent()));
	   String line = null;
	   while((line = br.readLine()) != null)
	   {//处理数据
		ret += line;   
	   }
	   request.setRespondString(ret);
	   LogUtility.i("HttpConnectHelper:POST:Response",ret);
	   if(request.getRespondType() == RESPOND_TYPE_OBJECT){
	   	   request.setRespondParaValue(parseObjectJSON(ret,request.getRespondParaName()));
	   }else if(request.getRespondType() == RESPOND_TYPE_LIST){
		 ArrayList<String[]> rets = parseArrayJSON(ret,request.getRespondParaName());
		 for(int index =0;index<rets.size();index++){
			 request.addRespondParaValue(rets.get(index));
		 }
	   }
	   }catch (Exception e){
		 throw new IOException(e.getMessage());
	   }
	}
	
	/**
	 * Posts the request's parameters and sign as a UTF-8 form to the API "router" endpoint, then
	 * unpacks the reply into the request.
	 */
	private void doPost(SingleRequests  request) 
			throws ServletException, IOException 
	{
	   String ret = "";
	   HttpClient hc = new DefaultHttpClient();
	   HttpPost hp = new HttpPost(CommonConfig.API_URL + "router");
	   hp.addHeader("charset", "UTF-8");
	   hp.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	   ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
	   for(int index =0; index < request.getRequestCount();index++)
	   {
		   nameValuePairs.add(new BasicNameValuePair(
	   		        request.getRequestParaName(index), request.getRequestParaValue(index)));   
	   }
	   // The sign is appended after all regular parameters, so it is always the last form field.
	   nameValuePairs.add(new BasicNameValuePair("sign",request.getRequestSign()));
	   UrlEncodedFormEntity formentry = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
	   hp.setEntity(formentry);
	   try{
	   HttpResponse hr = hc.execute(hp);
	   HttpEntity he = hr.getEntity();
	   BufferedReader br = new BufferedReader(new InputStreamReader
			      (he.getContent()));
	   String line = null;
	   while((line = br.readLine()) != null)
	   {//处理数据
		ret += line;   
	   }
	   request.setRespondString(ret);
	   LogUtility.i("HttpConnectHelper:POST:Response",ret);
	   if(request.getRespondType() == RESPOND_TYPE_OBJECT){
	   	   request.setRespondParaValue(parseObjectJSON(ret,request.getRespondParaName()));
	    }else if(request.getRespondType() == RESPOND_TYPE_LIST){
	       // The total count is read before the list items. A LIST reply without "count" therefore
	       // fails the whole call, even when its "list" array is valid.
	       request.setTotalCount(getJSONCount(ret));
	   	   ArrayList<String[]> rets = parseArrayJSON(ret,request.getRespondParaName());
		   for(int index =0;index<rets.size();index++){
			   request.addRespondParaValue(rets.get(index));
	  	   }
	   }
	   }catch (Exception e){
		throw new IOException(e.getMessage());   
	   }
	    }
	/**
	 * Same form POST as doPost, but sent to CommonConfig.SIGN_URL, and the LIST branch does not
	 * read a total count.
	 */
	private void doSign(SingleRequests  request) 
			throws ServletException, IOException 
	{
		   String ret = "";
		   HttpClient hc = new DefaultHttpClient();
		   HttpPost hp = new HttpPost(CommonConfig.SIGN_URL);
		   hp.addHeader("charset", "UTF-8");
		   hp.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		   ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		   for(int index =0; index < request.getRequestCount();index++)
		   {
			   nameValuePairs.add(new BasicNameValuePair(
		   		        request.getRequestParaName(index), request.getRequestParaValue(index)));   
		   }
		   nameValuePairs.add(new BasicNameValuePair("sign",request.getRequestSign()));
		   UrlEncodedFormEntity formentry = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		   hp.setEntity(formentry);
		   try{
		   HttpResponse hr = hc.execute(hp);
		   HttpEntity he = hr.getEntity();
		   BufferedReader br = new BufferedReader(new InputStreamReader
				      (he.getContent()));
		   String line = null;
		   while((line = br.readLine()) != null)
		   {//处理数据
			ret += line;   
		   }
		   request.setRespondString(ret);
		   LogUtility.i("HttpConnectHelper:POST:Response",ret);
		   if(request.getRespondType() == RESPOND_TYPE_OBJECT){
		   	   request.setRespondParaValue(parseObjectJSON(ret,request.getRespondParaName()));
		   }else if(request.getRespondType() == RESPOND_TYPE_LIST){
		   	   ArrayList<String[]> rets = parseArrayJSON(ret,request.getRespondParaName());
			   for(int index =0;index<rets.size();index++){
				   request.addRespondParaValue(rets.get(index));
		  	   }
		   }
		   }catch (Exception e){
			throw new IOException(e.getMessage());   
		   }
		}
	//异步进程
	public void doSomethingBackground(final SingleRequests  request, final int requestType,final Handler handle) 
	{
		AsyncTask<SingleRequests,Integer, String> backTask = new AsyncTask<SingleRequests,Integer, String>()
		{
			@Override
	           protected String doInBackground(SingleRequests... params) {
				   // When there is no network, nothing is sent and this text is returned as the
				   // error, so the Handler gets NETWORK_RESULT_FAILED with it.
				   if(!StaticFunction.isNetworkConnected()){
					   return  "请检查网络设置";
				   }
				   String err = null;
				   try{
		            // Each case runs one request method. A requestType that matches no case leaves
		            // err null, which is then reported as success.
		            switch(requestType){
		                case REQUEST_TYPE_POST:
		                	doPost(params[0]);
		                	break;
		                case REQUEST_TYPE_GET:
		                	doGet(params[0]);
		                	break;
		                case REQUEST_TYPE_POSTFILE:
		                	doPostFile(params[0]);
		                	break;
		                case REQUEST_TYPE_PUTFILELIST:
		                	doPostFileList(params[0]);
		                	break;
		                case REQUEST_TYPE_SIGN:
		                	doSign(params[0]);
		                	break;
		            }
				   }catch(ServletException  e){
					   err = e.getMessage();
				   }catch(IOException e){
					   err = e.getMessage();
				   }
	            return err;
	        }
	  
	      @Override
	      protected void onPostExecute(String result)   
	      {  
	          if(handle != null)
	          {  
	        	  // A null result means success and sends an empty NETWORK_RESULT_SUCCESS message.
	        	  // Otherwise the error text travels as the obj of a NETWORK_RESULT_FAILED
	        	  // message.
	        	  if(result == null) {
	          			handle.sendEmptyMessage(ProjectDefine.NETWORK_RESULT_SUCCESS);  			  
	          	   }else {
	          		   	Message hdmsg = Message.obtain();
	          		    hdmsg.what = ProjectDefine.NETWORK_RESULT_FAILED;
			  			hdmsg.obj = result;
			  			handle.sendMessage(hdmsg);   
	          	      }	   
	          }  
	      }  
	    };
		backTask.execute(request);
	}

	}
