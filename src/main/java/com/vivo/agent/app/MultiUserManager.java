/*
 * Tracks which Android user is in the foreground and which user this process runs as. The lazily
 * created singleton reads both ids in its constructor, then registers an observer with the
 * activity manager through reflection, so that each completed user switch updates the foreground
 * id. The process user id is read once and never reassigned, so isSystemUser and isNonSystemUser
 * always answer from that one value.
 */
package com.vivo.agent.app;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IUserSwitchObserver;
import android.app.UserSwitchObserver;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.os.UserHandle;

import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Multi User Management.
 *
 */
public class MultiUserManager{
	private final String tag = "MutilUserManager";
	private static volatile MultiUserManager instance;

	/**
	 * Foreground user id: set by the constructor, then rewritten by onUserSwitchComplete each time
	 * a switch finishes.
	 */
	private int currentUserId = -1;
	private int myUserId = -1;

	private UserSwitchObserver userSwitchObserver;

	private MultiUserManager() {
		currentUserId = ActivityManager.getCurrentUser();
		myUserId = UserHandle.myUserId();
		LogUtils2.d(tag, "sysUid "+currentUserId+", uid "+myUserId);
		if (userSwitchObserver == null) {
			userSwitchObserver = new UserSwitchObserver() {
				@Override
				public void onUserSwitching(final int newUid,
											final IRemoteCallback reply) throws RemoteException {
					super.onUserSwitching(newUid, reply);
					LogUtils2.d(tag,"onUserSwitching newUid"+newUid);
				}

				@Override
				public void onUserSwitchComplete(final int newUid) throws RemoteException {
					super.onUserSwitchComplete(newUid);
					LogUtils2.d(tag,"onUserSwitchComplete newUid"+newUid);
					// Only a completed switch updates the id; the other callbacks just log, so
					// while onUserSwitching runs, currentUserId still holds the previous user.
					currentUserId = newUid;
				}

				@Override
				public void onForegroundProfileSwitch(final int newProfileId) throws RemoteException {
					super.onForegroundProfileSwitch(newProfileId);
					LogUtils2.d(tag,"onForegroundProfileSwitch newProfileId"+newProfileId);
				}

				@Override
				public void onLockedBootComplete(final int newUid) throws RemoteException {
					super.onLockedBootComplete(newUid);
					LogUtils2.d(tag,"onLockedBootComplete newUid"+newUid);
				}
			};
			registerUserSwitchObserver(userSwitchObserver, tag);
		}
	}

	public static MultiUserManager getInstance() {
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads, and the second check stops two threads that both passed the first from
		// each constructing the manager and registering a second observer.
		if (instance == null) {
			synchronized (MultiUserManager.class) {
				if (instance == null) {
					instance = new MultiUserManager();
				}
			}
		}
		return instance;
	}

	// 当前进程运行在非系统用户下
	public boolean isNonSystemUser() {
		// Based on the process user, not the foreground one: a process running as user 10 gets
		// true here even while user 0 is in front.
		return myUserId > 0;
	}

	// 当前进程运行在系统用户下
	public boolean isSystemUser() {
		return myUserId == 0;
	}
	/**
	 * 通过反射调用 IActivityManager.registerUserSwitchObserver 注册用户切换监听.
	 */
	private void registerUserSwitchObserver(UserSwitchObserver observer, String tag) {
		final IActivityManager iActivityManager = ActivityManagerNative
				.getDefault();
		try {
			LogUtils2.i(this.tag, "registerUserSwitchObserver : "
					+ iActivityManager);
			// The method is looked up on the proxy's runtime class with an (IUserSwitchObserver,
			// String) signature; if it is absent, the exception is logged, no switch callbacks
			// arrive, and currentUserId keeps its constructor value.
			Method m = iActivityManager.getClass().getMethod(
					"registerUserSwitchObserver", IUserSwitchObserver.class,
					String.class);
			m.invoke(iActivityManager, observer, tag);
		} catch (NoSuchMethodException e) {
			LogUtils2.e(this.tag, "", e);
		} catch (IllegalArgumentException e) {
			LogUtils2.e(this.tag, "", e);
		} catch (IllegalAccessException e) {
			LogUtils2.e(this.tag, "", e);
		} catch (InvocationTargetException e) {
			LogUtils2.e(this.tag, "", e);
		}
	}
}
