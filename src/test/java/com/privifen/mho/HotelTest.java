/*
 * Robolectric tests of the hotel screens against the travel server. They cover the online list
 * with search and city autocompletion, and the detail screen with rooms, services, gallery and
 * map. They also cover the carnet, where a saved hotel's rows and image files are written, read
 * back offline and deleted. Navigation follows the app: suivant takes the next intent an activity
 * started, and ouvrir builds and sets up the activity that intent names. These static helpers are
 * also used by ContactTest. Within one test the carnet's database rows and image files persist
 * between steps, so saving must finish before the offline checks, and deletion comes last.
 */
package com.privifen.mho;

import static com.privifen.mho.RestoTest.carte;
import static com.privifen.mho.RestoTest.fichier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privifen.dao.ChambreDataSource;
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.ServiceDataSource;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.stub.ServeurVoyage;

/**
 * Les hôtels : liste, fiche, carnet (enregistrer, relire hors connexion, supprimer), par les
 * écrans comme l'application les enchaîne, contre le serveur de remplacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

	@BeforeClass
	public static void serveur() throws Exception {
		// Started once before the class; online screens load lists, details and images from it.
		ServeurVoyage.demarrer();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T ouvrir(Intent intent) throws Exception {
		// Builds the class named by the intent's component, with that intent, and runs setup to
		// reach the resumed state. The unchecked cast leaves the caller in charge of asking for
		// the right type.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static Intent suivant(Activity activity) {
		// Takes the next started intent off the activity's queue, or null when none was started,
		// so each call reads a new one.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String texte(View vue, int id) {
		// Replaces every Unicode space separator with an ASCII space, so formatted values such as
		// 250 000 Ar compare equal to a plain literal whatever space the formatter used.
		return ((TextView) vue.findViewById(id)).getText().toString().replaceAll("\\p{Zs}", " ");
	}

	/** La liste des hôtels en ligne, ouverte par le bouton Hôtels de l'accueil. */
	static HotelActivity liste() throws Exception {
		// The online list as reached from the home screen; three rows is the unfiltered first
		// load.
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();
		accueil.findViewById(R.id.bt_hotel).performClick();
		return attendreLignes(ouvrir(suivant(accueil)), 3);
	}

	static HotelActivity attendreLignes(HotelActivity liste, final int n) throws Exception {
		final ListView vue = (ListView) liste.findViewById(R.id.hotel_list);
		// The adapter is null until the first answer and can be replaced by later searches, so
		// both the adapter and its count are checked on each pass.
		Attente.jusqua(() -> vue.getAdapter() != null && vue.getAdapter().getCount() == n);
		return liste;
	}

	static View ligne(HotelActivity liste, int position) {
		ListView vue = (ListView) liste.findViewById(R.id.hotel_list);
		// Builds a fresh row with no view to recycle, so it can be read without laying out the
		// ListView. The row carries its own click handler, which fiche relies on.
		return vue.getAdapter().getView(position, null, vue);
	}

	/** La fiche ouverte d'un tap sur la première ligne, une fois chargée. */
	static HotelInfoActivity fiche(HotelActivity liste, final String titre) throws Exception {
		ligne(liste, 0).performClick();
		// Waits for the title, which the screen shows as name - city.
		final HotelInfoActivity fiche = ouvrir(suivant(liste));
		Attente.jusqua(() -> texte(fiche.getWindow().getDecorView(), R.id.nom_hotel).equals(titre));
		return fiche;
	}

	/** La grille mise en page : sa première icône a la taille des colonnes, chargée ou non. */
	static void iconeALaTailleDeLaGrille(GridView grille) {
		// Lays the grid out 480 px wide with free height, since only a laid-out grid has children.
		// The first child must then be exactly as tall as the requested column width.
		grille.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		grille.layout(0, 0, 480, grille.getMeasuredHeight());
		assertTrue(grille.getRequestedColumnWidth() > 0 && grille.getChildCount() > 0);
		assertEquals(grille.getRequestedColumnWidth(), grille.getChildAt(0).getHeight());
	}

	static HotelDataSource hotels() {
		HotelDataSource hotels = new HotelDataSource(RuntimeEnvironment.getApplication());
		hotels.open();
		return hotels;
	}

	@Test
	public void listeEnLigneRechercheEtAutocompletion() throws Exception {
		HotelActivity liste = liste();
		View ligne = ligne(liste, 0);
		assertEquals("Hôtel des Jacarandas ****", texte(ligne, R.id.nom));
		assertEquals("Antananarivo", texte(ligne, R.id.nom_ville));
		assertEquals("Hôtel", texte(ligne, R.id.type_hotel));
		assertEquals("Nb chambres : 2", texte(ligne, R.id.nombre_chambre));
		assertEquals("85 €", texte(ligne, R.id.prix_hotel));
		assertEquals("250 000 Ar", texte(ligne, R.id.prix_ariary));
		// The first hotel's row shows three service icons.
		assertEquals(3, ((GridView) ligne.findViewById(R.id.grid_services)).getAdapter().getCount());
		iconeALaTailleDeLaGrille((GridView) ligne.findViewById(R.id.grid_services));

		AutoCompleteTextView ville = (AutoCompleteTextView) liste.findViewById(R.id.autocomplete);
		ville.setText("antan");
		// Searching antan leaves two rows and a plural count toast.
		liste.findViewById(R.id.btn_search).performClick();
		attendreLignes(liste, 2);
		assertEquals("2 résultats", ShadowToast.getTextOfLatestToast());

		ville.setText("Morondava");
		liste.findViewById(R.id.btn_search).performClick();
		Attente.jusqua(() -> "Aucun résultat trouvé".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no match removes the adapter instead of leaving an empty one.
		assertNull(((ListView) liste.findViewById(R.id.hotel_list)).getAdapter());

		// Typing Tam fills the suggestion adapter in the background with a single city, Tamatave.
		ville.setText("Tam");
		final ListAdapter villes = ville.getAdapter();
		Attente.jusqua(() -> villes.getCount() == 1 && "Tamatave".equals(villes.getItem(0)));
		// Calls the suggestion listener as a tap on the first suggestion would. The selection
		// starts a search for that city, which gives one row.
		ville.getOnItemClickListener().onItemClick(null, null, 0, villes.getItemId(0));
		attendreLignes(liste, 1);
		assertEquals("Hôtel de la Plage ***", texte(ligne(liste, 0), R.id.nom));
	}

	@Test
	public void ficheEnLigneEtDemandesDeDevis() throws Exception {
		// Detail screen of the first hotel, reached through the list.
		final HotelInfoActivity fiche = fiche(liste(), "Hôtel des Jacarandas - Antananarivo");
		View page = fiche.getWindow().getDecorView();
		assertEquals("Hôtel des Jacarandas", texte(page, R.id.name_hotel));
		assertEquals("Antananarivo", texte(page, R.id.ville_hotel));
		assertEquals("Rue Rainitovo", texte(page, R.id.adresse_hotel));
		assertEquals("020 22 201 01", texte(page, R.id.telephone_hotel));
		assertEquals("www.jacarandas.example", texte(page, R.id.website_hotel));
		assertFalse(texte(page, R.id.descriptif_hotel).isEmpty());
		assertEquals("85 €", texte(page, R.id.prix_hotel));
		LinearLayout chambres = (LinearLayout) fiche.findViewById(R.id.list_chambres);
		// The hotel has two rooms, the second being Suite at 120 €.
		assertEquals(2, chambres.getChildCount());
		assertEquals("Suite", texte(chambres.getChildAt(1), R.id.nom));
		assertEquals("120 €", texte(chambres.getChildAt(1), R.id.prix_chambre_basse));

		GridView services = (GridView) fiche.findViewById(R.id.grid_services);
		iconeALaTailleDeLaGrille(services);
		// Tapping a service icon toasts its name; position 1 is Piscine.
		services.getAdapter().getView(1, null, services).performClick();
		assertEquals("Piscine", ShadowToast.getTextOfLatestToast());

		final ViewFlipper galerie = (ViewFlipper) fiche.findViewById(R.id.view_flipper);
		// The gallery reaches five children, and the map text lists nearby places only after both
		// loads finish, so the test waits for both together.
		Attente.jusqua(() -> galerie.getChildCount() == 5 && carte(fiche).contains("La Varangue"));
		// swipe_left moves forward one image and swipe_right moves back.
		fiche.findViewById(R.id.swipe_left).performClick();
		assertEquals(1, galerie.getDisplayedChild());
		fiche.findViewById(R.id.swipe_right).performClick();
		assertEquals(0, galerie.getDisplayedChild());
		// carte renders the map as text: the centre and zoom first, then the hotel marker, then
		// other places.
		assertTrue(carte(fiche).startsWith("Carte : -18.907, 47.526 (zoom 13.0)\nHôtel des Jacarandas\n"));
		assertTrue(carte(fiche).contains("Le Grill du Rova") && carte(fiche).contains("BNI Analakely"));

		// The contact button passes only the hotel id; a room row also passes the room id and its
		// price as a float.
		fiche.findViewById(R.id.contact_bt).performClick();
		Intent contact = suivant(fiche);
		assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(1L, contact.getLongExtra("hotelId", 0));
		chambres.getChildAt(1).performClick();
		Intent chambre = suivant(fiche);
		assertEquals(ContactActivity.class.getName(), chambre.getComponent().getClassName());
		assertEquals(1L, chambre.getLongExtra("hotelId", 0));
		assertEquals(2, chambre.getIntExtra("chambreId", 0));
		assertEquals(120f, chambre.getFloatExtra("tarifChambre", 0), 0);
	}

	@Test
	public void enregistrerRelireHorsConnexionPuisSupprimer() throws Exception {
		HotelActivity liste = liste();
		HotelInfoActivity fiche = fiche(liste, "Hôtel des Jacarandas - Antananarivo");
		final ViewFlipper galerie = (ViewFlipper) fiche.findViewById(R.id.view_flipper);
		Attente.jusqua(() -> galerie.getChildCount() == 5);
		// The sixth navigation button saves the hotel, and its images arrive through background
		// downloads.
		fiche.findViewById(R.id.nav_btn_6).performClick();
		assertEquals("Hotel bien enregistré dans votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		// The main image, the first and last gallery images, and the map; the test waits until
		// each file is non-empty.
		final String[] noms = { "hotel_1.jpg", "hotel_1_1.jpg", "hotel_1_5.jpg", "map_1_hotel.jpg" };
		Attente.jusqua(() -> {
			for (String nom : noms)
				if (fichier(nom).length() == 0)
					return false;
			return true;
		});
		HotelDataSource hotels = hotels();
		// Five gallery entries are stored as local file paths, the first pointing to
		// hotel_1_1.jpg.
		assertEquals(5, hotels.getHotelImages(1).size());
		assertEquals(fichier("hotel_1_1.jpg").getPath(), hotels.getHotelImages(1).get(0));
		ChambreDataSource chambres = new ChambreDataSource(fiche);
		chambres.open();
		assertEquals(2, chambres.getByIdHotel(1).size());
		ServiceDataSource services = new ServiceDataSource(fiche);
		services.open();
		assertEquals(3, services.getByIdHotel(1).size());

		// Saving starts the detail screen again; once it has loaded, its save button shows the
		// valide_disable background.
		final HotelInfoActivity enregistree = ouvrir(suivant(fiche));
		Attente.jusqua(() -> shadowOf(enregistree.findViewById(R.id.nav_btn_6).getBackground()).getCreatedFromResId() == R.drawable.valide_disable);
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen's carnet counter includes the saved hotel.
		assertEquals("(1 élément)", texte(accueil.getWindow().getDecorView(), R.id.nbr_monvoyage));

		int toasts = ShadowToast.shownToastCount();
		// The offline switch on the list opens the carnet list, which has one row.
		liste.findViewById(R.id.b_switch_non_connecte).performClick();
		HotelActivity carnet = attendreLignes(ouvrir(suivant(liste)), 1);
		// tout le carnet : pas de toast du nombre de résultats (GAPS D3)
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("Antananarivo", texte(ligne(carnet, 0), R.id.nom_ville));
		// une image de la galerie perdue : les autres s'affichent
		assertTrue(fichier("hotel_1_5.jpg").delete());
		// Offline, the saved hotel still shows its address and both rooms, read from the database.
		HotelInfoActivity horsLigne = fiche(carnet, "Hôtel des Jacarandas - Antananarivo");
		assertEquals("Rue Rainitovo", texte(horsLigne.getWindow().getDecorView(), R.id.adresse_hotel));
		assertEquals(2, ((LinearLayout) horsLigne.findViewById(R.id.list_chambres)).getChildCount());
		final ViewFlipper galerieHorsLigne = (ViewFlipper) horsLigne.findViewById(R.id.view_flipper);
		final ImageView plan = (ImageView) horsLigne.findViewById(R.id.mapOffline);
		// le plan enregistré remplace l'image d'attente ic_empty (64 px)
		Attente.jusqua(() -> galerieHorsLigne.getChildCount() == 4 && plan.getDrawable().getIntrinsicWidth() > 64);

		// Deletion removes the image files in the background, hence the wait, and then the hotel
		// row, its gallery and its rooms are gone.
		horsLigne.findViewById(R.id.nav_btn_6).performClick();
		assertEquals("Hotel bien supprimé de votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		Attente.jusqua(() -> !fichier("hotel_1.jpg").exists() && !fichier("hotel_1_5.jpg").exists() && !fichier("map_1_hotel.jpg").exists());
		assertNull(hotels.get(1));
		assertNull(hotels.getHotelImages(1));
		// Once the hotel is gone, the room lookup may return null or an empty list; either is
		// accepted.
		assertTrue(chambres.getByIdHotel(1) == null || chambres.getByIdHotel(1).isEmpty());
		// The screen started after deletion is the carnet list, now empty, which reports no
		// result.
		ouvrir(suivant(horsLigne));
		assertEquals("Aucun résultat trouvé", ShadowToast.getTextOfLatestToast());
	}

	/** Un hôtel sans galerie (GAPS D8) : enregistré, relu hors connexion et supprimé sans erreur. */
	@Test
	public void hotelSansGalerie() throws Exception {
		SearchHotelRequest ville = new SearchHotelRequest();
		// A city request for Antsirabe opens the list directly, and it has one result.
		ville.setVille(4);
		ville.setName("Antsirabe");
		HotelActivity liste = attendreLignes(ouvrir(new Intent(RuntimeEnvironment.getApplication(), HotelActivity.class)
				.putExtra("SearchHotelRequest", ville).putExtra("onLine", 1)), 1);
		assertEquals("1 résultat", ShadowToast.getTextOfLatestToast());
		// une ligne recyclée d'un hôtel à services ne les montre plus pour cet hôtel qui n'en a pas
		View recyclee = ligne(liste(), 0);
		ListView vue = (ListView) liste.findViewById(R.id.hotel_list);
		// The recycled row comes from a fresh online list whose first hotel has three services;
		// getView rebinds it in place to this hotel.
		vue.getAdapter().getView(0, recyclee, vue);
		assertNull(((GridView) recyclee.findViewById(R.id.grid_services)).getAdapter());
		HotelInfoActivity fiche = fiche(liste, "Hôtel des Thermes - Antsirabe");
		fiche.findViewById(R.id.nav_btn_6).performClick();
		// Saving a hotel without a gallery downloads only the main image and the map, and stores
		// no gallery list.
		Attente.jusqua(() -> fichier("hotel_4.jpg").length() > 0 && fichier("map_4_hotel.jpg").length() > 0);
		assertNull(hotels().getHotelImages(4));

		liste.findViewById(R.id.b_switch_non_connecte).performClick();
		HotelInfoActivity horsLigne = fiche(attendreLignes(ouvrir(suivant(liste)), 1), "Hôtel des Thermes - Antsirabe");
		final ViewFlipper galerie = (ViewFlipper) horsLigne.findViewById(R.id.view_flipper);
		// Offline, the gallery still ends up with a single child.
		Attente.jusqua(() -> galerie.getChildCount() == 1);
		horsLigne.findViewById(R.id.nav_btn_6).performClick();
		Attente.jusqua(() -> !fichier("hotel_4.jpg").exists() && !fichier("map_4_hotel.jpg").exists());
	}

	/** Après Retour de la fiche, la barre de navigation de la liste agit pour la liste (GAPS D1). */
	@Test
	public void barreDeLaListeApresRetour() throws Exception {
		HotelActivity liste = liste();
		ligne(liste, 0).performClick();
		ActivityController<HotelInfoActivity> fiche = Robolectric.buildActivity(HotelInfoActivity.class, suivant(liste)).setup();
		fiche.get().onBackPressed();
		fiche.pause().stop().destroy();
		// The list's logo is tapped after the detail went back and was destroyed, so it is the
		// list that must start MainActivity and finish.
		liste.findViewById(R.id.logo_mho).performClick();
		assertEquals(MainActivity.class.getName(), suivant(liste).getComponent().getClassName());
		assertTrue(liste.isFinishing());
	}
}
