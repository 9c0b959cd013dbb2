/*
 * A background thread counts one-minute sleeps and, after ten of them, posts to a Handler. That
 * Handler sends a keepalive request carrying CommonConfig's session through HTTPConnectHelper. The
 * Handler is built with the thread object, so it runs on the thread that constructed the instance,
 * which needs a Looper. The reply's state goes into a field of the per-request callback.
 */
package com.lorvotec.android.huban.utility;

import android.os.Handler;
import android.os.Message;

import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.KeepaliveRequest;

/**
 * A Thread starts only once: after stopKeepAlive has ended run, startKeepAlive starts a new
 * instance in place of the dead thread.
 */
public class KeepAliveOperator extends Thread {
	private static KeepAliveOperator instance = null;
	private int count = 0;
	private boolean isStop = false;
	private KeepaliveRequest kaq = null;

	/**
	 * Bound to the constructing thread; the loop thread only posts to it, so the network call
	 * never starts on the sleeping thread.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			keepAlive();
		}
	};

	public static KeepAliveOperator getInstance() {
		if (instance == null) {
			instance = new KeepAliveOperator();
		}

		return instance;
	}

	/**
	 * The field is replaced on each call, and the callback reads it when the reply arrives.
	 */
	private void keepAlive() {
		kaq = new KeepaliveRequest(CommonConfig.getSession());
		HTTPConnectHelper.getInstance().doSomethingBackground(kaq, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
			boolean keepAliveState = false;
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS: {
					keepAliveState = kaq.getState();
				}
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED: {							
					keepAliveState = false;
				}
					break;
				default:
					keepAliveState = false;
					
					break;
				}
			}
		});
	}

	/**
	 * Works on the static instance, not necessarily on this.
	 */
	public void startKeepAlive() {
		// 停止后再开始: 还在睡眠的线程继续运行, 已结束的线程换成新的
		instance.isStop = false;
		if (instance.getState() == State.TERMINATED) {
			instance = new KeepAliveOperator();
		}
		if (instance.isAlive() == false) {
			instance.start();
		}
	}

	/**
	 * The loop sees the flag only at its next check, which can be up to a minute away during a
	 * sleep.
	 */
	public void stopKeepAlive() {
		isStop = true;
	}

	@Override
	public void run() {
		super.run();

		try {
			// 每十分钟发送一次保活请求
			while (!isStop) {
				// Starting from 0, ten 60000 ms sleeps raise count to 10. The next pass sends once
				// and resets count, so the first request goes out after about ten minutes.
				if (count < 10) {
					sleep(60000);

					count++;
				} else {
					handle.sendEmptyMessage(0);

					count = 0;
				}
			}
		} catch (InterruptedException e) {
			LogUtility.i("KeepAlive", e.getMessage());
		}
	}
}
