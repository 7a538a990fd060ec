/*
 * Application-wide receiver for SD card mount and unmount broadcasts. Screens join through attach
 * and leave through detach. The receiver registers with the application context when the first
 * listener joins and unregisters when the last one leaves. Every broadcast is passed to each
 * joined listener as a single available flag.
 */
package cn.soltetro.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import cn.soltetro.pad.lib.SDCardStateInterface;
import cn.soltetro.pad.lib.SolteTroApplication;

/** SD 卡插拔的广播: 有界面加入时注册, 把卡是否可用通知给加入的界面 */
public class SDCardBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Single shared instance, created lazily under the class lock in getInstance.
	 */
	private static SDCardBroadcastReceiver instance;
	private final ArrayList<SDCardStateInterface> list = new ArrayList<SDCardStateInterface>();

	public static synchronized SDCardBroadcastReceiver getInstance() {
		if (instance == null) {
			instance = new SDCardBroadcastReceiver();
		}
		return instance;
	}

	public synchronized void attach(SDCardStateInterface i) {
		// Adding the same listener twice is ignored, so it is never notified twice.
		if (list.contains(i)) {
			return;
		}
		list.add(i);
		Context context = SolteTroApplication.getContext();
		// Registering only on the change from zero to one listener keeps the receiver registered
		// at most once. A null application context skips registration.
		if (list.size() == 1 && context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file: data URI, and without this scheme the filter would
			// not match them.
			filter.addDataScheme("file");
			context.registerReceiver(this, filter);
		}
	}

	public synchronized void detach(SDCardStateInterface i) {
		// remove returns false for a listener that never joined, so an unknown detach cannot
		// unregister the receiver.
		if (list.remove(i) && list.isEmpty()) {
			Context context = SolteTroApplication.getContext();
			if (context != null) {
				context.unregisterReceiver(this);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_MEDIA_MOUNTED means available. Unmount, removal, bad removal and eject all
		// report false.
		boolean available = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
		ArrayList<SDCardStateInterface> copy;
		synchronized (this) {
			// Listeners are called on a copy outside the lock, so a listener may attach or detach
			// inside update without disturbing this loop.
			copy = new ArrayList<SDCardStateInterface>(list);
		}
		for (SDCardStateInterface i : copy) {
			i.update(available);
		}
	}
}
