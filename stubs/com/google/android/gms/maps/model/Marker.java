// Stand-in for Google Play services (renders nothing, no device): only the members this app calls.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private boolean draggable;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}
}
