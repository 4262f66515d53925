// Stand-in de Google Play Services maps (bibliothèque non servie ici) : un déplacement de la
// caméra (centre et zoom), que GoogleMap.moveCamera écrit en texte.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng position;
	final float zoom;

	CameraUpdate(LatLng position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}
}
