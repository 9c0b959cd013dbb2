/* Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.NormalFileMessageBody. */
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	public NormalFileMessageBody(File file) {
		super(file);
	}
}
