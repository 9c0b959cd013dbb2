/*
 * Holds one incoming contact request: the sender's code, id, name and logo, the request text, a
 * type number and a confirm-log id. It is Serializable with a fixed serialVersionUID, and the type
 * is the only value that can change after construction.
 */
package com.lorvotec.android.huban.struct;

import java.io.Serializable;

public class ContactRequestInfo implements Serializable {

	private static final long serialVersionUID = -3279109317096077242L;

	/**
	 * Leaves userlogo null. confirmlogid is "" from its field initializer, and the type defaults
	 * to 1.
	 */
	public ContactRequestInfo() {
		userid = "";
		usercode = "";
		username = "";
		requestcontent = "";
		requestype = 1;
	}

	/**
	 * The arguments come in a different order from the fields: code, name, id, logo, content,
	 * type, and then the confirm-log id as log.
	 */
	public ContactRequestInfo(String code, String name, String id, String logo,
			String content, int type, String log) {
		userid = id;
		usercode = code;
		requestcontent = content;
		username = name;
		userlogo = logo;
		requestype = type;
		confirmlogid = log;
	}

	private String userid;
	private String usercode;
	private String username;
	private int requestype;
	private String requestcontent = "";
	private String userlogo;
	private String confirmlogid = "";

	public String getUserId() {
		return userid;
	}

	public String getUserName() {
		return username;
	}

	public String getUserCode() {
		return usercode;
	}

	public String getRequestContent() {
		return requestcontent;
	}

	public String getUserFace() {
		return userlogo;
	}

	public String getRequestID() {
		return confirmlogid;
	}

	public int getRequestType() {
		return requestype;
	}

	public void setRequestType(int type) {
		requestype = type;
	}
}
