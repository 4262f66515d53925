// Stand-in de Google Play Services maps (bibliothèque non servie ici) : un marqueur posé sur la
// carte. Son titre est déjà écrit dans la vue de la carte, la bulle n'ajoute rien.
package com.google.android.gms.maps.model;

public final class Marker {

	public void showInfoWindow() {
	}
}
