/*
 * Daemon thread with its own Looper that runs each Execute posted as a message's obj, one at a
 * time in arrival order. start blocks until run has created the handler, so handler can be used as
 * soon as start returns.
 */
package com.lormetra.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * 数据库线程：带Looper，逐个执行 handler 收到的 Execute（msg.obj）
 */
public class DBThread extends Thread {

	/** start() 返回后即可使用 */
	public Handler handler;
	private final CountDownLatch ready = new CountDownLatch(1);

	public DBThread() {
		super("DBThread");
		setDaemon(true);
	}

	@Override
	public synchronized void start() {
		super.start();
		try {
			// If the wait is interrupted, start returns early and handler may still be null; the
			// interrupt flag is restored.
			ready.await(); // 等待Looper和handler就绪
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message whose obj is not an Execute is dropped.
				if (msg.obj instanceof Execute) {
					((Execute) msg.obj).doExecute();
				}
			}
		};
		ready.countDown();
		Looper.loop();
	}

	public static abstract class Execute {
		public abstract <T> void doExecute();
	}
}
