/*
 * Sends two caller-supplied numbers with the stored usercode, then decodes the reply into a state
 * code, a credit amount and a text. Unlike the other requests here, it defines no method name and
 * flags every parameter false.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class SignupRequest extends SingleRequests{
	
	public SignupRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public SignupRequest(int nr_1,int nr_2)
	{
		super(new Object[]{"100001","json","zh_CN",nr_1,nr_2,CommonConfig.getUsercode()});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		requestParaName=new String[]{"appcode","format","locale","req_1","req_2","usercode"};
		requestParaIdentify=new Boolean[]{false,false,false,false,false,false};
		respondParaName=new String[]{"hassignin","notexist","creditadd","rankextra","credittext","burst","success"};
	}
	
	/**
	 * Checks the flags in priority order: hassignin gives 1, notexist 3, burst 2 and success 0. A
	 * missing reply or no true flag also gives 3. A reply can be read up to index 6.
	 */
	public int getState(){
		if(respondParaValue!=null){
			if(respondParaValue[0].toString().equalsIgnoreCase("true")){
				return 1;
			}
			else if(respondParaValue[1].toString().equalsIgnoreCase("true")){
				return 3;
			}
			else if(respondParaValue[5].toString().equalsIgnoreCase("true")){
				return 2;
			}
			else if(respondParaValue[6].toString().equalsIgnoreCase("true")){
				return 0;
			}
		}
		return 3;
	}
	/**
	 * Parses the creditadd value at index 2 as an int; with no reply it returns 0.
	 */
	public int getCreditAdd(){
		return (respondParaValue!=null)?(Integer.parseInt(respondParaValue[2].toString())):0;
	}
	
	public String getText(){
		return (respondParaValue!=null)?(respondParaValue[4].toString()):"";
	}
}
