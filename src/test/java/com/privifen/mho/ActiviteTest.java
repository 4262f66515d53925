/*
 * Robolectric tests of the activity screens against the travel server that ServeurVoyage starts.
 * They cover the online list with and without a chosen city, search, the detail screen and its
 * link to the city, and saving to the local carnet, then reading and deleting offline. Screens are
 * opened and read through RestoTest's helpers, and Attente.jusqua runs the main looper until
 * background loads have landed. Results are read from the latest toast and the next started
 * intent, so each assertion must follow the step that produced it.
 */
package com.privifen.mho;

import static com.privifen.mho.RestoTest.choisirVille;
import static com.privifen.mho.RestoTest.defilerJusquEnBas;
import static com.privifen.mho.RestoTest.ecran;
import static com.privifen.mho.RestoTest.fichier;
import static com.privifen.mho.RestoTest.lignes;
import static com.privifen.mho.RestoTest.ouvrirLigne;
import static com.privifen.mho.RestoTest.rechercher;
import static com.privifen.mho.RestoTest.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;

import com.privifen.dao.ActiviteDataSource;
import com.privifen.serializable.SearchActiviteRequest;
import com.privifen.serializable.SearchVilleRequest;
import com.privifen.stub.ServeurVoyage;

/**
 * Les activités, sur les écrans des restaurants : liste et recherche en ligne, fiche, carnet de
 * voyage hors connexion.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiviteTest {

	/**
	 * Runs once before the class; every screen opened with online flag 1 loads from this server.
	 */
	@BeforeClass
	public static void serveur() throws Exception {
		ServeurVoyage.demarrer();
	}

	@Test
	public void enLigneCoupsDeCoeurPuisVilleChoisiePageParPage() throws Exception {
		// The second argument of ecran is the online flag: 1 here, and 0 in the carnet test for
		// offline screens. There is no extra name or request, so the list loads without a city.
		ActiviteActivity liste = ecran(ActiviteActivity.class, 1, null, null);
		Attente.jusqua(() -> lignes(liste) == 3);
		// The first load of three rows shows no result-count toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// la liste passe ses positions à l'écouteur dès qu'elle se dessine : 5 lignes sous le seuil
		// de 5 demandent déjà la page suivante, la dernière ici ; au bas de la liste, plus rien
		choisirVille(liste, "Antana");
		Attente.jusqua(() -> lignes(liste) == 6);
		// The count toast takes the plural past one result, as in 6 résultats here against 1
		// résultat later.
		assertEquals("6 résultats", ShadowToast.getTextOfLatestToast());
		defilerJusquEnBas(liste);
		// A dialog must have been shown earlier for getLatestDialog to return one. After scrolling
		// to the end it is no longer showing, and the row count stays at 6.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, lignes(liste));
	}

	@Test
	public void rechercheSansResultatPuisRechercheSuivante() throws Exception {
		ActiviteActivity liste = ecran(ActiviteActivity.class, 1, null, null);
		Attente.jusqua(() -> lignes(liste) == 3);

		// A search with no match gives the no-result toast and empties the list, rather than
		// keeping the previous three rows.
		rechercher(liste, "Introuvable");
		Attente.jusqua(() -> "Aucun résultat trouvé".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lignes(liste));

		// A search that follows an empty one still loads, and a single match gives the singular
		// toast.
		rechercher(liste, "Morondava");
		Attente.jusqua(() -> lignes(liste) == 1);
		assertEquals("1 résultat", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ficheEnLigneEtSaVille() throws Exception {
		ActiviteActivity liste = ecran(ActiviteActivity.class, 1, null, null);
		Attente.jusqua(() -> lignes(liste) == 3);
		// ouvrirLigne taps row 0 and builds the activity that the tap starts.
		ActiviteInfoActivity fiche = ouvrirLigne(liste, 0, ActiviteInfoActivity.class);
		// The name field is filled only once the detail answer arrives, so later reads wait for
		// it.
		Attente.jusqua(() -> texte(fiche, R.id.nom).length() > 0);

		assertEquals("Visite du Rova - Antananarivo", texte(fiche, R.id.nom));
		// The screen reuses the address, email and phone views for city data. Each label view is
		// joined with its value view, so Nom : plus Antananarivo must read Nom : Antananarivo.
		assertEquals("Nom : Antananarivo", texte(fiche, R.id.activite_nom_ville) + texte(fiche, R.id.adresse));
		assertEquals("Nom malgache : Antananarivo", texte(fiche, R.id.activite_nom_ville_mg) + texte(fiche, R.id.email));
		assertEquals("Aéroport : Ivato (TNR)", texte(fiche, R.id.activite_aeroport) + texte(fiche, R.id.tel));
		// Online, the saved-map image view stays hidden.
		assertEquals(View.GONE, fiche.findViewById(R.id.mapOffline).getVisibility());

		View descriptif = fiche.findViewById(R.id.port_desc);
		// The description starts collapsed and opens when its title is tapped.
		assertEquals(View.GONE, descriptif.getVisibility());
		fiche.findViewById(R.id.titre_desc).performClick();
		assertEquals(View.VISIBLE, descriptif.getVisibility());
		assertEquals("Le palais de la Reine.", texte(fiche, R.id.desc));

		// The city value view acts as a link: the next started intent targets VilleInfoActivity,
		// with a SearchVilleRequest for city 1 under GetVilleInfo.
		fiche.findViewById(R.id.adresse).performClick();
		Intent ville = shadowOf(fiche).getNextStartedActivity();
		assertEquals(VilleInfoActivity.class.getName(), ville.getComponent().getClassName());
		assertEquals(1, ((SearchVilleRequest) ville.getSerializableExtra("GetVilleInfo")).getId());
	}

	@Test
	public void carnetEnregistrerLireHorsConnexionSupprimer() throws Exception {
		// Opens the detail screen directly and online, with the request under the GetActiviteInfo
		// extra, skipping the list.
		SearchActiviteRequest demande = new SearchActiviteRequest();
		demande.setId(1);
		ActiviteInfoActivity fiche = ecran(ActiviteInfoActivity.class, 1, "GetActiviteInfo", demande);
		Attente.jusqua(() -> texte(fiche, R.id.nom).length() > 0);
		// The sixth navigation button saves the shown activity, then starts a new screen with
		// onLine 1, which the next assertion checks.
		fiche.findViewById(R.id.nav_btn_6).performClick();
		assertEquals("Activité bien enregistrée dans votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(fiche).getNextStartedActivity().getIntExtra("onLine", -1));
		// The image is written by a background download, so the test waits for a non-empty
		// activite_1.jpg before reading the database.
		Attente.jusqua(() -> fichier("activite_1.jpg").length() > 0);
		ActiviteDataSource carnet = new ActiviteDataSource(RuntimeEnvironment.getApplication());
		carnet.open();
		// The stored title is the bare title, without the city suffix that the screen adds.
		assertEquals("Visite du Rova", carnet.get(1).getTitre());

		// hors connexion : tout le carnet (sans toast), puis les activités d'une ville
		int toasts = ShadowToast.shownToastCount();
		// Offline flag 0 with no request lists one row, the saved activity.
		assertEquals(1, lignes(ecran(ActiviteActivity.class, 0, null, null)));
		assertEquals(toasts, ShadowToast.shownToastCount());
		SearchActiviteRequest ville = new SearchActiviteRequest();
		ville.setVille(1);
		// With a city filter, the same row comes back and the count toast appears, unlike for the
		// whole carnet.
		ActiviteActivity deLaVille = ecran(ActiviteActivity.class, 0, "SearchActiviteRequest", ville);
		assertEquals(1, lignes(deLaVille));
		assertEquals("1 résultat", ShadowToast.getTextOfLatestToast());

		ActiviteInfoActivity enregistree = ouvrirLigne(deLaVille, 0, ActiviteInfoActivity.class);
		assertEquals("Visite du Rova - Antananarivo", texte(enregistree, R.id.nom));
		// Offline, the phone view holds the saved airport on its own, without the label it was
		// joined with online.
		assertEquals("Ivato (TNR)", texte(enregistree, R.id.tel));

		// The same button now deletes: a toast, a restart with onLine 0, no database row, and the
		// image file removed.
		enregistree.findViewById(R.id.nav_btn_6).performClick();
		assertEquals("Activité bien supprimée de votre carnet d'adresse", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(enregistree).getNextStartedActivity().getIntExtra("onLine", -1));
		assertNull(carnet.get(1));
		assertEquals(false, fichier("activite_1.jpg").exists());
		carnet.close();
	}

	/** Une activité que le serveur n'a pas : son bouton enregistrer ne fait rien. */
	@Test
	public void activiteInconnueDuServeur() throws Exception {
		// For id 99 the screen receives no data. After the tap the carnet stays empty, and a null
		// latest toast means no toast was shown in this test.
		SearchActiviteRequest demande = new SearchActiviteRequest();
		demande.setId(99);
		ActiviteInfoActivity fiche = ecran(ActiviteInfoActivity.class, 1, "GetActiviteInfo", demande);
		fiche.findViewById(R.id.nav_btn_6).performClick();
		ActiviteDataSource carnet = new ActiviteDataSource(fiche);
		carnet.open();
		assertEquals(0, carnet.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
