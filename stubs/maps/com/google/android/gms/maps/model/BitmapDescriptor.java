// Stand-in de Google Play Services maps (bibliothèque non servie ici) : l'icone d'un marqueur,
// qui n'est pas dessinée.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
