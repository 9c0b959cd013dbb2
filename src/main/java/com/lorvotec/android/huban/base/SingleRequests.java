/*
 * Base class for server API requests, built from parallel arrays of parameter names, sign flags
 * and values that subclasses fill in. getAssembledRequestStr turns these into a router URL: signed
 * parameters come first, then a SHA sign over them, then the unsigned ones. getRequestSign
 * computes the same sign on its own. Decoded responses are kept either as one array, through
 * setRespondParaValue, or as rows added with addRespondParaValue.
 */
package com.lorvotec.android.huban.base;

import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.EncryptWithSHA1;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class SingleRequests {
		/**
		 * Raised only by addRespondParaValue, so it always equals the number of rows in
		 * respondParaValueList.
		 */
		protected  int count = 0; //--解析的所有次数总和;
		/**
		 * Written only through setTotalCount.
		 */
		protected  int realcount = 0;//--实际的必须有的respond parameter的总和
		protected  int requestType = 0; 
		protected  int respondType = 0; 
		protected String respondString = "";
		protected String[] requestParaName = null;
		/**
		 * Same indexing as requestParaName and requestParaValue; a true entry puts the parameter
		 * into the sign and before it in the URL.
		 */
		protected Boolean[] requestParaIdentify = null;//--true for sign,false for unsigned
		protected Object[] requestParaValue = null;
		protected String[] respondParaName = null;
		protected Object[] respondParaValue = null;//---最新respond value
		protected ArrayList<Object[]> respondParaValueList = new ArrayList<Object[]>();//--所有respond value
		
		
		
		/**
		 * Only the values are stored here; names and sign flags stay null until the subclass's
		 * initRequestInfo fills them.
		 */
		public SingleRequests (Object[] requestParaValue) {
			this.requestParaValue = requestParaValue;
		}
		
		/**拿到respond type*/
		public int getRespondType(){
			return this.respondType;
		}
		
		/**拿到request  parameter總和*/
		public int getRequestCount(){
			return this.requestParaValue.length;
			
		}
		/**設置總的respond paramter總數，用做decodeJson有分支情況下*/
		public void setTotalCount(int size){
			 realcount = size;
		}
		
		/**拿到total respond paramter總數， 用做decodeJson有分支情況下*/
		public int getTotalCount(){
			return count;
		}
		
		/**拿到respond paramter總數（log的數量）*/
		public int getRespondCount(){
			return	count;
		}
		
		/**set respond String*/
		public void setRespondString(String str){
			this.respondString = str;
		}
		
		/**設置request paramter value*/
		public void setRequestParaValue(Object[] requestParaValue){
			this.requestParaValue = requestParaValue;
		}
		
		/** 回传请求容器Name*/
		public String getRequestParaName(int index){
			return this.requestParaName[index].toString();
		}
		
		/** 回请求参数容器Value，调用时记得去回传下判数值否转换正确.*/
		public String getRequestParaValue(int index){
			return this.requestParaValue[index].toString();
		}
		
		/** 拿到所有respond parameter值 */
		public String[] getRespondParaName(){
			return this.respondParaName;
		}
		
		/**直接設置respond parameter值,用做decodeJson無分支情況下*/
		public void setRespondParaValue(Object[] respondParaValue){
			this.respondParaValue = respondParaValue;
			
		}
		/**用做decodeJson比較多分支情況下*/
		/*Jason decode若有超過2筆數據, 可以選取是第幾sequence*/
		public void  addRespondParaValue(Object[] respondParaValue){
			// Each call appends one row; after two calls count is 2 and the rows are read back
			// with getRespondParaValue(0) and getRespondParaValue(1).
			respondParaValueList.add(respondParaValue);
			count++;//--解析次数，也可以當做得respond行數
		}
		
		/*Jason decode若只有一個數據返回*/
		public Object[] getRespondParaValue(){
			return this.respondParaValue;
		}
		
		/** 得到某筆respond paramter*/
		public Object[] getRespondParaValue(int index){
			return this.respondParaValueList.get(index);
		}
		
		/**拿respond String*/
		public String getRespondString(){
			return this.respondString;
		}
		
	    public String getAssembledRequestStr() throws UnsupportedEncodingException {
			String strToSign = "";
			//-----只有受认证的才需要加密, 未受认证的不加密
			String strNotSign = "";
			String requestStr = "";
			
			//---给个默认起始值
			strToSign +="1111";
			requestStr +=CommonConfig.API_URL + "router?";
			
			// All three arrays must have the same length; otherwise null is returned and a
			// mismatch is logged.
			if (requestParaName.length == requestParaIdentify.length && requestParaName.length == requestParaValue.length) {
				for (int i = 0; i < requestParaName.length; i++) {
					if(requestParaIdentify[i]){ 
						// The sign string uses raw values while the URL uses URL-encoded ones.
						// Example: signed a=1 and b="x y" plus unsigned c=2 give strToSign
						// "1111a1bx y1111" and the URL "…router?a=1&b=x+y&sign=<sha>&c=2".
						strToSign += requestParaName[i];
						strToSign += requestParaValue[i];
						requestStr += requestParaName[i];
						requestStr += "=";
						requestStr += URLEncoder.encode(String.valueOf(requestParaValue[i]), "UTF-8");
						requestStr += "&";
					}else {
						// Each unsigned pair starts with "&" so it can follow the sign directly,
						// leaving no trailing separator.
						strNotSign += "&";
						strNotSign += requestParaName[i];
						strNotSign += "=";
						strNotSign += URLEncoder.encode(String.valueOf(requestParaValue[i]), "UTF-8");
					}
					
				}
				strToSign += ("1111");
				LogUtility.i("strToSign", strToSign);
				requestStr += "sign";
				requestStr += "=";
				// Only OriginalSHA's digest is sent; the digests logged below have no effect on
				// the returned URL.
				requestStr += StaticFunction.OriginalSHA(strToSign);
				requestStr += strNotSign;
				//-------以不同编码计算SHA1并打印,首先是默认格式
				try {
					LogUtility.i("SHA1:Mine",StaticFunction.MineSHA(strToSign));
					LogUtility.i("SHA1:Original",StaticFunction.OriginalSHA(strToSign));
					LogUtility.i("SHA1:Apache",StaticFunction.ApacheSHA(strToSign));
					
					String sha = new EncryptWithSHA1().getDigestOfString(strToSign.getBytes());
					LogUtility.i("SHA1:Default", sha);
					
					sha = new EncryptWithSHA1().getDigestOfString(strToSign.getBytes("UTF-8"));
					LogUtility.i("SHA1:UTF-8", sha);
					
					sha = new EncryptWithSHA1().getDigestOfString(strToSign.getBytes("gbk"));
					LogUtility.i("SHA1:GBK", sha);
					
					sha = new EncryptWithSHA1().getDigestOfString(strToSign.getBytes("gb2312"));
					LogUtility.i("SHA1:GB2312", sha);
					
					sha = new EncryptWithSHA1().getDigestOfString(strToSign.getBytes("US-ASCII"));
					LogUtility.i("SHA1:US-ASCII", sha);
					
				} catch (UnsupportedEncodingException e) {
					// Only the charset lookups in the block can throw here; a failure is printed
					// and the URL is still returned.
					e.printStackTrace();
				}
				
				LogUtility.i("requestStr", requestStr);
				return requestStr;
			}else {
				LogUtility.i("SingleRequests","Para Count Inequal");
				return null;
			}
		}
		
		/**生成sign码*/
		public String getRequestSign() throws UnsupportedEncodingException {
			// Builds the same string as getAssembledRequestStr, so the result equals the URL's
			// sign. There is no length check, and requestParaName's length bounds the loop.
			String strToSign = "";
			//-----只有受认证的才需要加密, 未受认证的不加密
			//---给个默认起始值
			strToSign +="1111";
			for (int i = 0; i < requestParaName.length; i++) {
				if(requestParaIdentify[i]){ 
					strToSign += requestParaName[i];
					strToSign += requestParaValue[i];
				}
			}
			strToSign += ("1111");
			LogUtility.i("strToSign", strToSign);
			return StaticFunction.OriginalSHA(strToSign);
		}
		
		protected abstract void initRequestInfo();
}
