/* Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.VoiceMessageBody. */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File file, int seconds) {
		super(file);
		length = seconds;
	}

	public int getLength() {
		return length;
	}
}
