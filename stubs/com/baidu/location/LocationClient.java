// Stand-in for the location SDK's client, a plain location device: after start() it reports a network fix (type 161)
// to its listeners on the main thread, then every scan span (>= 1000 ms) until stop() or its last listener leaves.
// The place comes from the system property communicate.location = "lat,lng,province,city,district".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	static final String DEFAULT_LOCATION = "30.259,120.130,浙江省,杭州市,西湖区";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			started = false;
			handler.removeCallbacks(report);
		}
	}

	/** Starting again while started changes nothing. */
	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	static BDLocation currentLocation() {
		String[] parts = System.getProperty("communicate.location", DEFAULT_LOCATION).split(",");
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), parts[2].trim(), parts[3].trim(), parts[4].trim());
	}
}
