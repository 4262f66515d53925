/*
 * Robolectric tests of the city screens, reached as the app reaches them: the list opened by the
 * home button, search by name, the autocomplete, the detail screen with its sections and map, and
 * the travel book saved online, then read and deleted offline. Helpers build each screen from the
 * intent the previous one recorded and read list items from the adapter as Ville objects. Saving
 * is checked through VilleDataSource and InfoVilleDataSource rows and through image files named
 * after the city id. One test calls RESTLoader directly to see the server answer 404.
 */
package com.privifen.mho;

import static com.privifen.mho.RestoTest.carte;
import static com.privifen.mho.RestoTest.ecran;
import static com.privifen.mho.RestoTest.fichier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privifen.dao.InfoVilleDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Ville;
import com.privifen.serializable.SearchActiviteRequest;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.serializable.SearchRestoRequest;
import com.privifen.serializable.SearchVilleRequest;
import com.privifen.stub.ServeurVoyage;
import com.privifen.utils.RESTLoader;

/**
 * Les villes : liste, recherche, fiche, carnet (enregistrer, lire hors connexion, supprimer),
 * atteintes comme l'application les atteint.
 */
@RunWith(RobolectricTestRunner.class)
public class VilleTest {

	@BeforeClass
	public static void serveur() throws Exception {
		// Runs once before the first test of the class, as in RestoTest; the expected cities and
		// infos come from this server.
		ServeurVoyage.demarrer();
	}

	/**
	 * The View overload lets a row inside a section be read; the Activity overload searches the
	 * whole decor view.
	 */
	private static String texte(View vue, int id) {
		return ((TextView) vue.findViewById(id)).getText().toString();
	}

	private static String texte(Activity activity, int id) {
		return texte(activity.getWindow().getDecorView(), id);
	}

	/** La liste des villes, ouverte par le bouton de l'accueil dans le mode donné. */
	private static VilleActivity liste(int onLine) {
		// The home gets a plain intent with only "onLine", and the intent recorded from the city
		// button builds the list, so the list receives whatever extras the home passes on.
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("onLine", onLine)).setup().get();
		accueil.findViewById(R.id.bt_ville).performClick();
		return Robolectric.buildActivity(VilleActivity.class, shadowOf(accueil).getNextStartedActivity()).setup().get();
	}

	private static List<String> noms(VilleActivity liste) {
		List<String> noms = new ArrayList<String>();
		ListAdapter adapter = ((ListView) liste.findViewById(R.id.ville_list)).getAdapter();
		// Gives an empty list when no adapter is set yet; every item must be a Ville.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			noms.add(((Ville) adapter.getItem(i)).getNomFr());
		return noms;
	}

	private static void chercher(VilleActivity liste, String nom) {
		((TextView) liste.findViewById(R.id.ac_ville)).setText(nom);
		liste.findViewById(R.id.btn_search).performClick();
	}

	/** Une ligne de la liste touchée : la fiche qu'elle ouvre. */
	private static VilleInfoActivity toucher(VilleActivity liste, int ligne) throws Exception {
		ListView vue = (ListView) liste.findViewById(R.id.ville_list);
		// Asks the adapter for the row view and clicks it, so the row need not be laid out on
		// screen.
		vue.getAdapter().getView(ligne, null, vue).performClick();
		return fiche(shadowOf(liste).getNextStartedActivity());
	}

	/** Une suggestion de ac_ville choisie : la fiche qu'elle ouvre. */
	private static VilleInfoActivity suggerer(VilleActivity liste, String saisie, final String ville) throws Exception {
		final AutoCompleteTextView ac = (AutoCompleteTextView) liste.findViewById(R.id.ac_ville);
		ac.setText(saisie);
		// Waits until exactly one suggestion, equal to the expected city, is offered, then calls
		// the item click listener for position 0 with a null parent and a null view.
		Attente.jusqua(() -> ac.getAdapter().getCount() == 1 && ville.equals(ac.getAdapter().getItem(0)));
		ac.getOnItemClickListener().onItemClick(null, null, 0, ac.getAdapter().getItemId(0));
		return fiche(shadowOf(liste).getNextStartedActivity());
	}

	private static VilleInfoActivity fiche(Intent intent) throws Exception {
		final VilleInfoActivity fiche = Robolectric.buildActivity(VilleInfoActivity.class, intent).setup().get();
		// A non-empty name shows that the online or stored load has finished before the caller
		// reads other fields.
		Attente.jusqua(() -> texte(fiche, R.id.nom).length() > 0);
		return fiche;
	}

	/** La fiche en ligne d'une ville, ouverte comme la liste l'ouvre, puis son bouton enregistrer. */
	private static VilleInfoActivity enregistrer(final int id) throws Exception {
		SearchVilleRequest demande = new SearchVilleRequest();
		demande.setId(id);
		VilleInfoActivity fiche = fiche(new Intent(RuntimeEnvironment.getApplication(), VilleInfoActivity.class)
				.putExtra("GetVilleInfo", demande).putExtra("onLine", 1));
		// Saving writes two files named after the id; for id 5 these are ville_5.jpg and
		// map_5_ville.jpg.
		fiche.findViewById(R.id.nav_btn_6).performClick();
		Attente.jusqua(() -> fichier("ville_" + id + ".jpg").length() > 0 && fichier("map_" + id + "_ville.jpg").length() > 0);
		return fiche;
	}

	@Test
	public void listeEnLigneVillesPrincipalesRechercheParNomToutesEtAutocompletion() throws Exception {
		final VilleActivity liste = liste(1);
		// The online list first shows three main cities, without a count toast.
		Attente.jusqua(() -> noms(liste).equals(Arrays.asList("Antananarivo", "Tamatave", "Nosy Be")));
		assertNull(ShadowToast.getTextOfLatestToast());

		chercher(liste, "Antsirabe");
		Attente.jusqua(() -> noms(liste).equals(Arrays.asList("Antsirabe")));
		assertEquals("1 résultat", ShadowToast.getTextOfLatestToast());

		// An empty search returns all 5 cities with a plural toast.
		chercher(liste, "");
		Attente.jusqua(() -> noms(liste).size() == 5);
		assertEquals("5 résultats", ShadowToast.getTextOfLatestToast());

		// Typing "Toam" must offer only Tamatave, whose detail opens from the suggestion.
		VilleInfoActivity fiche = suggerer(liste, "Toam", "Tamatave");
		assertEquals("Tamatave", texte(fiche, R.id.nom));
	}

	@Test
	public void rechercheSansResultatLeDit() throws Exception {
		final VilleActivity liste = liste(1);
		Attente.jusqua(() -> noms(liste).size() == 3);
		chercher(liste, "Paris");
		Attente.jusqua(() -> "Aucun résultat trouvé".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown name toasts that nothing was found and leaves the list empty.
		assertEquals(0, noms(liste).size());
	}

	@Test
	public void ficheEnLigneMontreVilleInfosCarteEtListesDeLaVille() throws Exception {
		final VilleActivity liste = liste(1);
		Attente.jusqua(() -> noms(liste).size() == 3);
		VilleInfoActivity fiche = toucher(liste, 0);
		assertEquals("Antananarivo", texte(fiche, R.id.nom));
		assertEquals("Nom malgache : Antananarivo", texte(fiche, R.id.nom_mg));
		assertEquals("Analamanga", texte(fiche, R.id.aeroport));
		assertEquals("Le Rova, le lac Anosy", texte(fiche, R.id.a_voir));
		assertEquals("Ville des Mille.", texte(fiche, R.id.intro));
		assertEquals(View.GONE, fiche.findViewById(R.id.desc).getVisibility());
		// lire_suite swaps the short intro for the full description.
		fiche.findViewById(R.id.lire_suite).performClick();
		assertEquals(View.GONE, fiche.findViewById(R.id.intro).getVisibility());
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.desc).getVisibility());
		assertTrue(texte(fiche, R.id.desc).startsWith("Capitale des hautes terres"));

		// Each title opens its own section and closes the other three, and the first row of the
		// open section must match the expected name.
		int[][] sections = { { R.id.titre_desc, R.id.info_ville_banque }, { R.id.titre2, R.id.info_ville_pharmacie },
				{ R.id.titre3, R.id.info_ville_medecin }, { R.id.titre4, R.id.info_ville_airmad } };
		String[] premiers = { "BNI Analakely", "Pharmacie Métropole", "Clinique des Soeurs", "Agence Air Madagascar Analakely" };
		for (int s = 0; s < 4; s++) {
			fiche.findViewById(sections[s][0]).performClick();
			for (int t = 0; t < 4; t++)
				assertEquals(t == s ? View.VISIBLE : View.GONE, fiche.findViewById(sections[t][1]).getVisibility());
			// All four sections are read through R.id.nom_banque in their first child, so each one
			// uses that same row id.
			assertEquals(premiers[s], texte(((ViewGroup) fiche.findViewById(sections[s][1])).getChildAt(0), R.id.nom_banque));
		}

		// Opening the map closes the section left open by the loop, the airmad one, and shows the
		// map fragment.
		fiche.findViewById(R.id.map).performClick();
		assertEquals(View.GONE, fiche.findViewById(R.id.info_ville_airmad).getVisibility());
		final View carte = fiche.getSupportFragmentManager().findFragmentById(R.id.gmap).getView();
		assertEquals(View.VISIBLE, carte.getVisibility());
		Attente.jusqua(() -> carte(fiche).contains("La Varangue"));
		String points = carte(fiche);
		// The map text starts with the camera line and the city, then lists the nearby hotels,
		// restaurants and infos.
		assertTrue(points, points.startsWith("Carte : -18.8792, 47.5079 (zoom 13.0)\nAntananarivo, Madagascar"));
		assertTrue(points, points.contains("Hôtel des Jacarandas") && !points.contains("Résidence Ivato"));
		assertTrue(points, points.contains("BNI Analakely"));

		fiche.findViewById(R.id.showhotel).performClick();
		Intent hotels = shadowOf(fiche).getNextStartedActivity();
		assertEquals(HotelActivity.class.getName(), hotels.getComponent().getClassName());
		// Each of the three buttons starts its list filtered by city 1, and the activity request
		// also carries the city name.
		assertEquals(1, ((SearchHotelRequest) hotels.getSerializableExtra("SearchHotelRequest")).getVille());
		fiche.findViewById(R.id.showrestaurant).performClick();
		Intent restos = shadowOf(fiche).getNextStartedActivity();
		assertEquals(RestoActivity.class.getName(), restos.getComponent().getClassName());
		assertEquals(1, ((SearchRestoRequest) restos.getSerializableExtra("SearchRestoRequest")).getVille());
		fiche.findViewById(R.id.showactivites).performClick();
		Intent activites = shadowOf(fiche).getNextStartedActivity();
		assertEquals(ActiviteActivity.class.getName(), activites.getComponent().getClassName());
		assertEquals(1, ((SearchActiviteRequest) activites.getSerializableExtra("SearchActiviteRequest")).getVille());
		assertEquals("Antananarivo", ((SearchActiviteRequest) activites.getSerializableExtra("SearchActiviteRequest")).getName());
	}

	@Test
	public void enregistrerAuCarnetUneVilleAvecInfosEtUneSans() throws Exception {
		// City 1 is saved with its infos, city 5 without, so both cases are checked below.
		enregistrer(1);
		VilleInfoActivity fiche = enregistrer(5);
		assertEquals("Ville bien enregistrée dans votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		assertEquals(VilleInfoActivity.class.getName(), shadowOf(fiche).getNextStartedActivity().getComponent().getClassName());

		VilleDataSource villes = new VilleDataSource(fiche);
		InfoVilleDataSource infos = new InfoVilleDataSource(fiche);
		villes.open();
		infos.open();
		// The stored image and map fields hold the full paths of the saved files.
		assertEquals(fichier("ville_1.jpg").getPath(), villes.get(1).getImg());
		assertEquals(fichier("map_1_ville.jpg").getPath(), villes.get(1).getMap());
		assertEquals(4, infos.getByIdVille(1).size());
		assertEquals("Morondava", villes.get(5).getNomFr());
		// getByIdVille returns 4 rows for city 1 but null, not an empty list, for city 5.
		assertNull(infos.getByIdVille(5));
	}

	@Test
	public void carnetHorsConnexionListeAutocompletionEtFiches() throws Exception {
		enregistrer(1);
		enregistrer(5);
		// Resetting toasts lets the next check show that the offline list itself toasts nothing.
		ShadowToast.reset();
		final VilleActivity liste = liste(0);
		// Offline, the list holds only the book, in the order Antananarivo then Morondava.
		assertEquals(Arrays.asList("Antananarivo", "Morondava"), noms(liste));
		assertNull(ShadowToast.getTextOfLatestToast());

		VilleInfoActivity fiche = toucher(liste, 0);
		// Offline, the stored infos fill the sections directly.
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.port_info_banque).getVisibility());
		assertEquals("BNI Analakely", texte(fiche, R.id.nom_banque));
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.port_info_airmad).getVisibility());

		assertTrue(liste.findViewById(R.id.ac_ville).isShown());
		// The lowercase "moro" still matches Morondava.
		chercher(liste, "moro");
		assertEquals(Arrays.asList("Morondava"), noms(liste));

		final AutoCompleteTextView ac = (AutoCompleteTextView) liste.findViewById(R.id.ac_ville);
		ac.setText("Anta");
		Attente.jusqua(() -> ac.getAdapter().getCount() == 1);
		// Robolectric filtre tout de suite et imprime sur System.err l'exception d'un filtre
		PrintStream err = System.err;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// System.err is swapped only around the setText that finds no match and is restored before
		// asserting, so the capture holds only what that filtering printed.
		System.setErr(new PrintStream(trace));
		ac.setText("Paris");
		System.setErr(err);
		assertEquals(0, ac.getAdapter().getCount());
		assertFalse(trace.toString(), trace.toString().contains("Exception"));
		fiche = suggerer(liste, "Moro", "Morondava");
		// Morondava was saved without infos, so its bank section stays hidden.
		assertEquals(View.GONE, fiche.findViewById(R.id.port_info_banque).getVisibility());
		fiche.findViewById(R.id.map).performClick();
		final ImageView carte = (ImageView) fiche.findViewById(R.id.mapOffline);
		assertEquals(View.VISIBLE, carte.getVisibility());
		// The offline map image must replace the ic_empty placeholder once the saved file loads.
		Attente.jusqua(() -> shadowOf(carte.getDrawable()).getCreatedFromResId() != R.drawable.ic_empty);
	}

	/** Une ville que le serveur n'a pas : il répond 404, la fiche reste vide et n'enregistre rien. */
	@Test
	public void villeInconnueDuServeur() throws Exception {
		// A direct GET of city 99 from RESTLoader.URI plus v4/villes/99 returns code 404 with the
		// body "Introuvable".
		RESTLoader.RESTResponse reponse = new RESTLoader(RuntimeEnvironment.getApplication(), RESTLoader.HTTPVerb.GET,
				Uri.parse(RESTLoader.URI + "v4/villes/99")).loadInBackground();
		assertEquals(404, reponse.getCode());
		assertEquals("Introuvable", reponse.getData());

		SearchVilleRequest demande = new SearchVilleRequest();
		demande.setId(99);
		VilleInfoActivity fiche = ecran(VilleInfoActivity.class, 1, "GetVilleInfo", demande);
		// With no city loaded, the save button stores no row and shows no toast.
		fiche.findViewById(R.id.nav_btn_6).performClick();
		VilleDataSource villes = new VilleDataSource(fiche);
		villes.open();
		assertEquals(0, villes.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void villeSansCarteHorsConnexionCacheLeLibelleCarte() throws Exception {
		VilleDataSource villes = new VilleDataSource(RuntimeEnvironment.getApplication());
		villes.open();
		// This city is stored without vide, with an empty map path, straight into the book.
		Ville ville = new Ville();
		ville.setId(9);
		ville.setNomFr("Ambositra");
		ville.setMap("");
		villes.insertVille(ville);
		SearchVilleRequest demande = new SearchVilleRequest();
		demande.setId(9);
		VilleInfoActivity fiche = fiche(new Intent().putExtra("GetVilleInfo", demande).putExtra("onLine", 0));
		// Offline, an empty map path hides the map button.
		assertEquals(View.GONE, fiche.findViewById(R.id.map).getVisibility());
	}

	@Test
	public void supprimerDuCarnetEffaceLignesEtFichiers() throws Exception {
		enregistrer(1);
		SearchVilleRequest demande = new SearchVilleRequest();
		demande.setId(1);
		// The city saved online is opened offline, so the same button now removes it.
		VilleInfoActivity fiche = fiche(new Intent().putExtra("GetVilleInfo", demande).putExtra("onLine", 0));
		fiche.findViewById(R.id.nav_btn_6).performClick();
		Attente.jusqua(() -> !fichier("ville_1.jpg").exists() && !fichier("map_1_ville.jpg").exists());
		assertEquals("Ville bien supprimée de votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		Intent suivant = shadowOf(fiche).getNextStartedActivity();
		assertEquals(VilleActivity.class.getName(), suivant.getComponent().getClassName());
		// After removal the city list starts offline; "onLine" is read with default 1, so a
		// missing extra would fail.
		assertEquals(0, suivant.getIntExtra("onLine", 1));

		VilleDataSource villes = new VilleDataSource(fiche);
		InfoVilleDataSource infos = new InfoVilleDataSource(fiche);
		villes.open();
		infos.open();
		// Both the city row and its info rows are gone, and getByIdVille returns null.
		assertNull(villes.get(1));
		assertNull(infos.getByIdVille(1));
	}
}
