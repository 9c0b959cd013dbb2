/*
 * Counts from 60 down to 0 on a background thread, sending each count to the handler as
 * Message.what and sleeping one second between counts, so 61 messages in all. setHandler must be
 * called before start.
 */
package com.lorvotec.android.huban.activity;

import android.os.Handler;
import android.os.Message;

import com.lorvotec.android.huban.utility.LogUtility;

class ThreadLoop extends Thread
{
	Handler handler;
	Boolean flag = true;

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public void setFlag(Boolean flag)
	{
		this.flag = flag;
	}

	@Override
	public void run()
	{
		int i = 60;
		while (i >= 0)
		{
			try
			{
				// Setting flag to false ends the countdown early: one last message with what 0 is
				// sent and the loop exits. An interrupt during sleep ends it with no final
				// message.
				if (flag == true)
				{
					Message message = Message.obtain();
					message.what = i;
					handler.sendMessage(message);
					LogUtility.i("ThreadLoop", "Count:" + i);
					Thread.sleep(1000);
					i--;
				}
				else
				{
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
					break;
				}
			}
			catch (InterruptedException e)
			{
				LogUtility.i("ThreadLoop", e.getMessage());
				break;
			}
		}
	}
};
