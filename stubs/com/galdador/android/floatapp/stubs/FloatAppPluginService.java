/*
 * Stand-in for a float-app plugin: another app that LaunchPadService binds through
 * IFloatAppService to open, focus, show and hide its floating window. It keeps that window's
 * state and its registered callbacks for real; its own close tells every callback, and its
 * window closes when it is unbound or destroyed.
 */
package com.galdador.android.floatapp.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galdador.android.pip.common.IFloatAppCallBack;
import com.galdador.android.pip.common.IFloatAppService;

public class FloatAppPluginService extends Service {

	private boolean mWindowOpen = false;
	private boolean mWindowShown = false;
	private boolean mFocused = false;
	private final RemoteCallbackList<IFloatAppCallBack> mCallbacks = new RemoteCallbackList<IFloatAppCallBack>();

	private final IFloatAppService.Stub mBinder = new IFloatAppService.Stub() {
		@Override
		public void openPipWindow() {
			// a window that opens comes up shown and on top
			mWindowOpen = true;
			mWindowShown = true;
			mFocused = true;
		}

		@Override
		public void changeFocus(boolean focus) {
			mFocused = mWindowOpen && focus;
		}

		@Override
		public void showPipWindow() {
			mWindowShown = mWindowOpen;
		}

		@Override
		public void hidePipWindow() {
			mWindowShown = false;
		}

		@Override
		public void registerCallback(IFloatAppCallBack cb) {
			if (cb != null) mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(IFloatAppCallBack cb) {
			if (cb != null) mCallbacks.unregister(cb);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Unbound by its last client, or destroyed, the plugin's window goes with it. */
	@Override
	public boolean onUnbind(Intent intent) {
		closeWindow();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		closeWindow();
		super.onDestroy();
	}

	private void closeWindow() {
		mWindowOpen = false;
		mWindowShown = false;
		mFocused = false;
	}

	/** The window's own close button: the window goes and every registered callback is told. */
	public void closeFloatApp() {
		closeWindow();
		int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).closeFloatApp();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	public boolean isWindowOpen() {
		return mWindowOpen;
	}

	public boolean isWindowShown() {
		return mWindowShown;
	}

	public boolean isFocused() {
		return mFocused;
	}

	public int getCallbackCount() {
		return mCallbacks.getRegisteredCallbackCount();
	}
}
