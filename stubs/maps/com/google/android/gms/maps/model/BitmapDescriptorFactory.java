// Stand-in de Google Play Services maps (bibliothèque non servie ici) : fabrique des icones de
// marqueur.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Ignores the id; the library loads that drawable as the icon.
		return new BitmapDescriptor();
	}
}
