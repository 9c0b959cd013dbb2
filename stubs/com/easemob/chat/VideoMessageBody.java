/* Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.VideoMessageBody (only the video file is kept). */
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	public VideoMessageBody(File video, String thumbPath, int seconds, long size) {
		super(video);
	}
}
