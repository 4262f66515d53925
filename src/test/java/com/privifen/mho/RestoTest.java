/*
 * Robolectric tests of the restaurant screens: the online list with its city autocomplete, search
 * and paging, the detail screen with its description and map, and saving to and removing from the
 * travel book. The server is started once for the class, and screens are built from intents that
 * always carry "onLine" and may carry a request. Static helpers here read texts, list rows, the
 * map's text and files in the MHO folder of external storage. MainActivityTest and VilleTest also
 * use them.
 */
package com.privifen.mho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.privifen.dao.RestoDataSource;
import com.privifen.serializable.SearchRestoRequest;
import com.privifen.stub.ServeurVoyage;

/**
 * Les restaurants : liste et recherche en ligne, fiche, carnet de voyage hors connexion.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoTest {

	@BeforeClass
	public static void serveur() throws Exception {
		// Runs once before the first test of the class; the online tests below expect the names,
		// prices and counts this server answers with.
		ServeurVoyage.demarrer();
	}

	/** Un écran lancé comme l'app le lance : "onLine" et, s'il y a lieu, la demande sous sa clé. */
	static <T extends Activity> T ecran(Class<T> classe, int onLine, String cle, java.io.Serializable request) {
		// The intent names its class explicitly; the request goes in only when not null, so cle is
		// ignored in that case.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), classe).putExtra("onLine", onLine);
		if (request != null)
			intent.putExtra(cle, request);
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	static int lignes(Activity liste) {
		ListView lv = (ListView) liste.findViewById(R.id.resto_list);
		// A list with no adapter yet counts as 0 rows, so a wait on a row count can begin before
		// the first load ends.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	static String texte(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Choisit la première ville que propose l'autocomplétion pour ce texte. */
	static void choisirVille(Activity liste, String saisie) throws Exception {
		final AutoCompleteTextView ville = (AutoCompleteTextView) liste.findViewById(R.id.ac_resto);
		ville.setText(saisie);
		// Suggestions must exist before the drop-down opens; idling the looper lets the popup
		// build, and item 0 is clicked through the popup held in the private mPopup field, read by
		// reflection.
		Attente.jusqua(() -> ville.getAdapter().getCount() > 0);
		ville.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		ListPopupWindow suggestions = ReflectionHelpers.getField(ville, "mPopup");
		suggestions.performItemClick(0);
	}

	static void rechercher(Activity liste, String saisie) {
		((TextView) liste.findViewById(R.id.ac_resto)).setText(saisie);
		// The search button sends whatever text was just set, including the empty string.
		liste.findViewById(R.id.btn_search).performClick();
	}

	/** Fait défiler la liste jusqu'en bas : elle passe ses positions à son écouteur de défilement. */
	static void defilerJusquEnBas(Activity liste) {
		ListView lv = (ListView) liste.findViewById(R.id.resto_list);
		// Selecting the last position, count minus one, scrolls the list, and idling the looper
		// runs the layout so the scroll listener sees the new positions.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ouvre la ligne d'une liste comme un toucher, et rend l'écran qu'elle lance. */
	static <T extends FragmentActivity> T ouvrirLigne(Activity liste, int position, Class<T> classe) {
		ListView lv = (ListView) liste.findViewById(R.id.resto_list);
		// The looper is idled so the rows are laid out first; getChildAt takes an index among
		// visible rows, so position 0 with first visible position 0 gives child 0.
		shadowOf(Looper.getMainLooper()).idle();
		lv.getChildAt(position - lv.getFirstVisiblePosition()).performClick();
		Intent intent = shadowOf(liste).getNextStartedActivity();
		// The click must have started the expected class, and the returned screen is built from
		// that very intent, extras included.
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** Le texte de la carte (le stand-in écrit la caméra puis un marqueur par ligne). */
	static String carte(FragmentActivity fiche) {
		// Goes down through the first child at each level from the map fragment's root view to the
		// first view that is not a group, which must be a TextView.
		View vue = fiche.getSupportFragmentManager().findFragmentById(R.id.gmap).getView();
		while (vue instanceof ViewGroup)
			vue = ((ViewGroup) vue).getChildAt(0);
		return ((TextView) vue).getText().toString();
	}

	static File fichier(String nom) {
		// Files sit in an MHO folder directly under the external storage directory, named by the
		// caller, such as resto_1.jpg.
		return new File(Environment.getExternalStorageDirectory() + "/MHO/" + nom);
	}

	@Test
	public void enLigneCoupsDeCoeurPuisVilleChoisiePageParPage() throws Exception {
		RestoActivity liste = ecran(RestoActivity.class, 1, null, null);
		// With no city chosen, the online list shows 3 rows and no count toast.
		Attente.jusqua(() -> lignes(liste) == 3);
		assertNull(ShadowToast.getTextOfLatestToast());

		// la liste passe ses positions à l'écouteur dès qu'elle se dessine : 5 lignes sous le seuil
		// de 5 demandent déjà la page suivante, la dernière ici ; au bas de la liste, plus rien
		choisirVille(liste, "Antana");
		Attente.jusqua(() -> lignes(liste) == 6);
		assertEquals("6 résultats", ShadowToast.getTextOfLatestToast());
		defilerJusquEnBas(liste);
		// After the scroll to the bottom, the latest dialog is not showing and the list still
		// holds 6 rows, so no further page was loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, lignes(liste));
	}

	@Test
	public void rechercheSansResultatPuisRechercheSuivante() throws Exception {
		RestoActivity liste = ecran(RestoActivity.class, 1, null, null);
		Attente.jusqua(() -> lignes(liste) == 3);

		rechercher(liste, "Introuvable");
		// A search without results toasts that fact and empties the list to 0 rows; the next
		// search still fills it, and 1 row gives the singular "1 résultat".
		Attente.jusqua(() -> "Aucun résultat trouvé".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lignes(liste));

		rechercher(liste, "Sakamanga");
		Attente.jusqua(() -> lignes(liste) == 1);
		assertEquals("1 résultat", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ficheEnLigne() throws Exception {
		RestoActivity liste = ecran(RestoActivity.class, 1, null, null);
		Attente.jusqua(() -> lignes(liste) == 3);
		RestoInfoActivity fiche = ouvrirLigne(liste, 0, RestoInfoActivity.class);
		Attente.jusqua(() -> texte(fiche, R.id.nom).length() > 0);

		// The detail name is the restaurant name followed by " - " and its city.
		assertEquals("La Varangue - Antananarivo", texte(fiche, R.id.nom));
		assertEquals("20 €", texte(fiche, R.id.prix_menu));
		assertEquals("17 rue Prince Ratsimamanga", texte(fiche, R.id.adresse));
		assertEquals("varangue@resto.example", texte(fiche, R.id.email));
		assertEquals("020 22 273 97", texte(fiche, R.id.tel));
		assertEquals("12h-14h, 19h-22h", texte(fiche, R.id.ouverture));

		View descriptif = fiche.findViewById(R.id.port_desc);
		// The description stays hidden until its title is clicked.
		assertEquals(View.GONE, descriptif.getVisibility());
		fiche.findViewById(R.id.titre_desc).performClick();
		assertEquals(View.VISIBLE, descriptif.getVisibility());
		assertEquals("Table réputée de la ville haute.", texte(fiche, R.id.desc));

		// la carte : le restaurant puis les hôtels proches
		Attente.jusqua(() -> carte(fiche).contains("Hôtel des Jacarandas"));
		assertTrue(carte(fiche).contains("BNI Analakely"));
		// The map text starts with the camera line, then the restaurant; Résidence Ivato must not
		// appear among the nearby hotels.
		assertTrue(carte(fiche).startsWith("Carte : -18.908, 47.527 (zoom 13.0)\nLa Varangue\n"));
		assertFalse(carte(fiche).contains("Résidence Ivato"));
		fiche.findViewById(R.id.map).performClick();
		assertEquals(View.VISIBLE, fiche.getSupportFragmentManager().findFragmentById(R.id.gmap).getView().getVisibility());
	}

	@Test
	public void carnetEnregistrerLireHorsConnexionSupprimer() throws Exception {
		SearchRestoRequest demande = new SearchRestoRequest();
		demande.setId(1);
		RestoInfoActivity fiche = ecran(RestoInfoActivity.class, 1, "GetRestoInfo", demande);
		Attente.jusqua(() -> texte(fiche, R.id.nom).length() > 0);
		// The same nav_btn_6 saves here, toasts, and starts a next screen with "onLine" 1, read
		// with default -1.
		fiche.findViewById(R.id.nav_btn_6).performClick();
		assertEquals("Restaurant bien enregistré dans votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(fiche).getNextStartedActivity().getIntExtra("onLine", -1));
		// Both images are named after the restaurant id, here 1: resto_1.jpg and map_1_resto.jpg.
		Attente.jusqua(() -> fichier("resto_1.jpg").length() > 0 && fichier("map_1_resto.jpg").length() > 0);
		RestoDataSource carnet = new RestoDataSource(RuntimeEnvironment.getApplication());
		carnet.open();
		assertEquals("La Varangue", carnet.get(1).getNom());

		// hors connexion : tout le carnet (sans toast), puis les restaurants d'une ville
		int toasts = ShadowToast.shownToastCount();
		assertEquals(1, lignes(ecran(RestoActivity.class, 0, null, null)));
		assertEquals(toasts, ShadowToast.shownToastCount());
		SearchRestoRequest ville = new SearchRestoRequest();
		ville.setVille(1);
		RestoActivity deLaVille = ecran(RestoActivity.class, 0, "SearchRestoRequest", ville);
		assertEquals(1, lignes(deLaVille));
		assertEquals("1 résultat", ShadowToast.getTextOfLatestToast());

		// Offline, the detail built from the stored row shows the same name and phone as online.
		RestoInfoActivity enregistree = ouvrirLigne(deLaVille, 0, RestoInfoActivity.class);
		assertEquals("La Varangue - Antananarivo", texte(enregistree, R.id.nom));
		assertEquals("020 22 273 97", texte(enregistree, R.id.tel));

		// On a stored row the button removes it: a toast, a next screen with "onLine" 0, a null
		// row, and both images deleted.
		enregistree.findViewById(R.id.nav_btn_6).performClick();
		assertEquals("Restaurant bien supprimé de votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(enregistree).getNextStartedActivity().getIntExtra("onLine", -1));
		assertNull(carnet.get(1));
		Attente.jusqua(() -> !fichier("resto_1.jpg").exists() && !fichier("map_1_resto.jpg").exists());
		carnet.close();
	}
}
