// Stand-in de Google Play Services maps (bibliothèque non servie ici) : fabrique des
// déplacements de caméra.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	/**
	 * Works before any map exists, unlike the library, which throws until maps are initialized.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
