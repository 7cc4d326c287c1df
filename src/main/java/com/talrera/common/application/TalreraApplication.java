/*
 * Keeps a static reference to itself and gets the shared XMPPConnection by binding to
 * XMPPRobotService. bindXMppService starts the bind. onServiceConnected then reads the connection
 * from the binder on a new thread, unbinds, and calls notifyAll to wake callers blocked in
 * getXMPPConnection. Both sides use the application object's monitor to guard mConnection.
 */
package com.talrera.common.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.service.XMPPRobotService;
import com.dralevo.robot.util.BTEManager;

public abstract class TalreraApplication extends Application implements
		ServiceConnection {
	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	public static TalreraApplication instances;

	@Override
	public void onCreate() {
		super.onCreate();
		instances = this;
	}

	/**
	 * 绑定XMPP Service
	 */
	public void bindXMppService() {
		Intent i = new Intent(this, XMPPRobotService.class);
		bindService(i, this, BIND_AUTO_CREATE);
	}

	/**
	 * Stays null until onServiceConnected stores it.
	 */
	private XMPPConnection mConnection;

	/**
	 * 获取XMPPConnection，连接可用前阻塞等待
	 */
	public XMPPConnection getXMPPConnection() {
		synchronized (this) {
			// The loop rechecks after each wakeup. An interrupt is logged and the wait starts
			// again, so the caller keeps blocking until the connection is set.
			while (mConnection == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					BTEManager.sendException(e);
				}
			}
		}
		return mConnection;
	}

	/**
	 * 获取当前应用
	 */
	public static TalreraApplication getLocalTalrera() {
		return instances;
	}

	/**
	 * 启动XMPP Service
	 */
	public void startXmppService() {
		startService(new Intent(this, XMPPRobotService.class));
	}

	@Override
	public void onServiceConnected(ComponentName name, final IBinder service) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Locks the same monitor that getXMPPConnection waits on. That lets notifyAll
					// reach those waiters once mConnection is set.
					synchronized (TalreraApplication.this) {
						mConnection = ((XMPPRobotService.XMPPBinder) service)
								.getXMPPConnection();
						unbindService(TalreraApplication.this);
						TalreraApplication.this.notifyAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
					BTEManager.sendException(e);
				}
			}
		}).start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
