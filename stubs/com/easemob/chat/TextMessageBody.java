/* Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.TextMessageBody. */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	// ChatViewAdapter 截取 txt:"..." 中间的文字
	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
