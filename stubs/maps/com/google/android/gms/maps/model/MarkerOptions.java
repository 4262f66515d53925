// Stand-in de Google Play Services maps (bibliothèque non servie ici) : la description d'un
// marqueur ; GoogleMap.addMarker en écrit le titre.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String title;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Ignored, unlike the library, which places the marker at this point.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public String getTitle() {
		return title;
	}
}
