// Stand-in de Google Play Services maps (bibliothèque non servie ici) : la carte.
// Elle ne dessine rien : elle écrit dans la vue de son fragment la position de la caméra puis le
// titre de chaque marqueur ajouté, une ligne par marqueur.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private TextView vue;
	private CameraUpdate camera;
	private List<String> titres = new ArrayList<String>();

	GoogleMap(TextView vue) {
		this.vue = vue;
		afficher();
	}

	/**
	 * Ignored here; the library shows the location layer and needs location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		afficher();
	}

	public Marker addMarker(MarkerOptions options) {
		titres.add(options.getTitle());
		afficher();
		return new Marker();
	}

	private void afficher() {
		StringBuilder texte = new StringBuilder("Carte");
		if (camera != null)
			texte.append(" : ").append(camera.position.latitude).append(", ")
					.append(camera.position.longitude).append(" (zoom ").append(camera.zoom).append(")");
		for (String titre : titres)
			texte.append("\n").append(titre);
		vue.setText(texte);
	}
}
