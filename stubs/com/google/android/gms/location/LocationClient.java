// Stand-in for Google Play services (renders nothing, no device): only the members this app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected;
	private android.location.LocationListener platformListener;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	@Override
	public void connect() {
		// Calls onConnected synchronously and never fails, whereas Play services connects
		// asynchronously and may report failure.
		connected = true;
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	@Override
	public void disconnect() {
		if (platformListener != null) {
			manager().removeUpdates(platformListener);
			platformListener = null;
		}
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (platformListener != null)
			manager().removeUpdates(platformListener);
		platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		// Uses GPS only, ignoring priority and whether connected, unlike the fused provider.
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, platformListener, Looper.getMainLooper());
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
