// Stand-in de Google Play Services maps (bibliothèque non servie ici) : le fragment de carte.
// Sa vue est un simple TextView où la carte écrit en texte la position de la caméra et le titre
// de chaque marqueur.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	/**
	 * @return la carte, null tant que la vue n'est pas créée
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shows text, unlike the library, whose view draws the map.
		TextView vue = new TextView(getActivity());
		map = new GoogleMap(vue);
		return vue;
	}
}
