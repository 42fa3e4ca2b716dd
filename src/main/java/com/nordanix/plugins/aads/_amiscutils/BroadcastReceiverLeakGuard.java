/*
 * Remembers the receiver passed to init through a weak reference, so the next init can first
 * unregister the previous receiver from LocalBroadcastManager if it is still reachable. destroy
 * forgets the stored receiver without unregistering it. A guard built with enabled false stores
 * nothing, and its init always returns true.
 */
package com.nordanix.plugins.aads._amiscutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class BroadcastReceiverLeakGuard {

	private WeakReference<BroadcastReceiver> _broadcastReceiver;
	private final boolean _enabled;

	public BroadcastReceiverLeakGuard() {
		this(true);
	}

	public BroadcastReceiverLeakGuard(boolean enabled) {
		_enabled = enabled;
	}

	/**
	 * Swaps the stored receiver under the lock and returns the old one, or null if none was stored
	 * or it has been garbage collected.
	 */
	private synchronized BroadcastReceiver getAndSet(BroadcastReceiver receiver) {
		final BroadcastReceiver existing = _broadcastReceiver != null ? _broadcastReceiver.get() : null;

		_broadcastReceiver = null;
		if(receiver != null) {
			_broadcastReceiver = new WeakReference<BroadcastReceiver>(receiver);
		}

		return existing;
	}

	public void destroy() {
		getAndSet(null);
	}


	/**
	 * Initialize the broadcast receiver guard
	 * @return true if no previously registered receiver was found or if BroadcastReceiverLeakGuard is disabled
	 */
	public boolean init(Context context, BroadcastReceiver broadcastReceiver) {
		boolean clean = true;
		if(_enabled) {
			final BroadcastReceiver existing = getAndSet(broadcastReceiver);
			if(existing != null) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(existing);
				clean = false;
			}
		}

		return clean;
	}
}
