/* Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.EMChatRoom. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {
	final String id;
	final List<String> members;

	EMChatRoom(String id, List<String> members) {
		this.id = id;
		this.members = new ArrayList<String>(members);
	}

	public List<String> getMembers() {
		return members;
	}
}
