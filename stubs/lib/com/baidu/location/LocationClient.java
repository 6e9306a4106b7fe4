// Stand-in for Baidu's location SDK (needs a device): start() delivers one fix at StandInPlace to
// every registered listener on a later turn of the main looper, unless stop() comes first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	// Each start() and stop() moves the run on, so only the fix of the latest start() is delivered.
	private int run;

	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public synchronized void start() {
		final int started = ++run;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				List<BDLocationListener> targets;
				synchronized (LocationClient.this) {
					if (run != started) {
						return;
					}
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				BDLocation location = new BDLocation();
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public synchronized void stop() {
		run++;
	}
}
