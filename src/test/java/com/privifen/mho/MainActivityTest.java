/*
 * Robolectric tests of the home screen started with the launcher intent, of its switch between
 * online and offline modes, and of the screens its buttons start. Each test builds an activity
 * through setup, clicks a view, and reads the intent the shadow recorded as next started. Where
 * needed, it then builds that next screen from the same intent. The travel book is filled first
 * through the data-source classes, each opened, inserted into and closed in turn, and those rows
 * feed the counts the home screen shows. One test points the HTTP proxy properties at a closed
 * loopback port and puts them back in a finally block.
 */
package com.privifen.mho;

import static com.privifen.mho.RestoTest.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.privifen.dao.ActiviteDataSource;
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.RestoDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Activite;
import com.privifen.pojo.Hotel;
import com.privifen.pojo.Resto;
import com.privifen.pojo.Ville;
import com.privifen.serializable.SearchActiviteRequest;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.serializable.SearchRestoRequest;
import com.privifen.serializable.SearchVilleRequest;

/**
 * La page d'accueil, lancée comme le lanceur la lance, et les pages qu'elle ouvre.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Asks the package manager for the launch intent of the app's own package, so the home screen
	 * starts as a launcher starts it, with no extra added by the test.
	 */
	private static Intent lanceur() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.privifen.mho");
	}

	/** Textes vides, comme le serveur les envoie quand il n'a rien. */
	private static <T> T vide(T objet) {
		// getMethods also returns inherited public methods, and each one-argument setter whose
		// name starts with "set" and takes a String is called with the empty string, so no text
		// field of the object stays null.
		try {
			for (java.lang.reflect.Method m : objet.getClass().getMethods()) {
				if (m.getName().startsWith("set") && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0] == String.class) {
					m.invoke(objet, "");
				}
			}
		} catch (Exception e) {
			// Any reflection failure, including an exception thrown inside a setter, fails the
			// test as an AssertionError wrapping it.
			throw new AssertionError(e);
		}
		return objet;
	}

	/** Une ville et un hôtel dans le carnet, par les sources de données. */
	private static void remplirCarnet() {
		VilleDataSource villes = new VilleDataSource(RuntimeEnvironment.getApplication());
		villes.open();
		// vide runs before the explicit setters, so the id and name set next replace the empty
		// strings it wrote.
		Ville ville = vide(new Ville());
		ville.setId(1);
		ville.setNomFr("Antsirabe");
		villes.insertVille(ville);
		villes.close();
		HotelDataSource hotels = new HotelDataSource(RuntimeEnvironment.getApplication());
		hotels.open();
		Hotel hotel = vide(new Hotel());
		hotel.setId(2);
		// idVille 1 matches the id given to the city above, tying the hotel to it.
		hotel.setIdVille(1);
		hotel.setNom("Hôtel des Thermes");
		hotels.insertHotel(hotel);
		hotels.close();
	}

	@Test
	public void accueilEnLigneCompteLeCarnet() {
		remplirCarnet();
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, lanceur()).setup().get();
		assertEquals("Préciser votre recherche", texte(accueil, R.id.texte_hp));
		// The book holds one city and one hotel, so the home shows 1 + 1 = 2 elements.
		assertEquals("(2 éléments)", texte(accueil, R.id.nbr_monvoyage));
	}

	@Test
	public void basculeHorsConnexionOuvreLeCarnet() {
		remplirCarnet();
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, lanceur()).setup().get();
		// The switch starts a new MainActivity rather than changing this one; "onLine" is read
		// with default 1, so an intent without the extra would fail the check for 0.
		accueil.findViewById(R.id.b_switch_non_connecte).performClick();
		Intent suivant = shadowOf(accueil).getNextStartedActivity();
		assertEquals(0, suivant.getIntExtra("onLine", 1));

		// The offline screen built from that intent shows the city and hotel pictos, with a hotel
		// count of 1; restaurants and activities have no rows, so their pictos are gone.
		MainActivity carnet = Robolectric.buildActivity(MainActivity.class, suivant).setup().get();
		assertEquals("Mon carnet de voyage", texte(carnet, R.id.texte_hp));
		assertEquals(View.VISIBLE, carnet.findViewById(R.id.picto_nb_ville).getVisibility());
		assertEquals("1", texte(carnet, R.id.tv_nbre_hotel));
		assertEquals(View.GONE, carnet.findViewById(R.id.picto_nb_resto).getVisibility());
		assertEquals(View.GONE, carnet.findViewById(R.id.picto_nb_activite).getVisibility());
	}

	@Test
	public void perteDeConnexionBasculeHorsConnexion() {
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, lanceur()).setup().get();
		accueil.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast, after which the same activity, not a new
		// one, shows the offline title along with a toast.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Bascule en mode non connecté", ShadowToast.getTextOfLatestToast());
		assertEquals("Mon carnet de voyage", texte(accueil, R.id.texte_hp));
	}

	@Test
	public void lesBoutonsOuvrentLesPages() {
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, lanceur()).setup().get();
		// bouton, écran ouvert, extra "onLine" transmis (-1 : aucun)
		Object[][] attendus = {
				{ R.id.bt_hotel, HotelActivity.class, 1 }, { R.id.bt_ville, VilleActivity.class, 1 },
				{ R.id.bt_resto, RestoActivity.class, 1 }, { R.id.bt_activite, ActiviteActivity.class, 1 },
				{ R.id.bt_transport, TransportActivity.class, -1 },
				{ R.id.bt_infos, InfosPratiquesActivity.class, -1 } };
		// getNextStartedActivity consumes the intent it returns, so each click is checked against
		// its own intent in table order; the default -1 matches the rows whose screen receives no
		// "onLine" extra.
		for (Object[] attendu : attendus) {
			accueil.findViewById((Integer) attendu[0]).performClick();
			Intent suivant = shadowOf(accueil).getNextStartedActivity();
			assertEquals(((Class<?>) attendu[1]).getName(), suivant.getComponent().getClassName());
			assertEquals(attendu[2], suivant.getIntExtra("onLine", -1));
		}
	}

	@Test
	public void lesPagesStatiquesMontrentLeurTexteEtRamenentALAccueil() {
		for (Class<? extends Activity> page : new Class[] { TransportActivity.class, InfosPratiquesActivity.class }) {
			Activity activity = Robolectric.buildActivity(page).setup().get();
			// Each static page must hold more than 100 characters of text, and a click on its
			// header must start MainActivity.
			assertTrue(texte(activity, R.id.devisRef).length() > 100);
			activity.findViewById(R.id.header).performClick();
			assertEquals(MainActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void chaqueEcranSOuvreHorsConnexion() {
		// With one row of each of the four kinds, all tied to city 1, every offline list and
		// detail screen opened below has a stored row to show.
		remplirCarnet();
		RestoDataSource restos = new RestoDataSource(RuntimeEnvironment.getApplication());
		restos.open();
		Resto resto = vide(new Resto());
		resto.setId(3);
		resto.setIdVille(1);
		resto.setNom("Chez Jeanne");
		restos.insertResto(resto);
		restos.close();
		ActiviteDataSource activites = new ActiviteDataSource(RuntimeEnvironment.getApplication());
		activites.open();
		Activite activite = vide(new Activite());
		activite.setId(4);
		activite.setIdVille(1);
		activite.setTitre("Lac Tritriva");
		activites.insertActivite(activite);
		activites.close();

		// The home is started offline through the extra directly, without going through the
		// switch.
		Intent horsConnexion = lanceur().putExtra("onLine", 0);
		MainActivity carnet = Robolectric.buildActivity(MainActivity.class, horsConnexion).setup().get();
		for (int bouton : new int[] { R.id.bt_hotel, R.id.bt_ville, R.id.bt_resto, R.id.bt_activite }) {
			carnet.findViewById(bouton).performClick();
			ouvrir(shadowOf(carnet).getNextStartedActivity());
		}
		// Each detail request carries only the id of a stored row, under the key its screen reads:
		// hotel 2, city 1, restaurant 3, activity 4; both contact screens get hotel id 2 as a
		// long.
		SearchHotelRequest hotel = new SearchHotelRequest();
		hotel.setId(2);
		SearchVilleRequest ville = new SearchVilleRequest();
		ville.setId(1);
		SearchRestoRequest restoRequest = new SearchRestoRequest();
		restoRequest.setId(3);
		SearchActiviteRequest activiteRequest = new SearchActiviteRequest();
		activiteRequest.setId(4);
		ouvrir(new Intent(carnet, HotelInfoActivity.class).putExtra("GetHotelInfo", hotel));
		ouvrir(new Intent(carnet, VilleInfoActivity.class).putExtra("GetVilleInfo", ville));
		ouvrir(new Intent(carnet, RestoInfoActivity.class).putExtra("GetRestoInfo", restoRequest));
		ouvrir(new Intent(carnet, ActiviteInfoActivity.class).putExtra("GetActiviteInfo", activiteRequest));
		ouvrir(new Intent(carnet, ContactActivity.class).putExtra("hotelId", 2L));
		ouvrir(new Intent(carnet, ContactActivity2.class).putExtra("hotelId", 2L));
	}

	/** Ouvre l'écran de l'intent hors connexion ; il doit montrer sa barre de navigation. */
	private static void ouvrir(Intent intent) {
		// Sets offline mode on every intent, replacing any "onLine" value it already held.
		intent.putExtra("onLine", 0);
		try {
			// The class to build is read back from the intent's component, so the intent must name
			// an explicit Activity subclass; the simple name labels a failed assertion.
			Class<? extends Activity> ecran = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(ecran, intent).setup().get();
			// isShown is true only when the navigation bar and all of its ancestors are visible.
			assertTrue(ecran.getSimpleName(), activity.findViewById(R.id.navigation).isShown());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Serveur injoignable : chaque liste en ligne se relance une fois, puis dit l'erreur. */
	@Test
	public void serveurInjoignableUneRelancePuisLErreur() throws Exception {
		// Binding port 0 takes a free port; closing it at once leaves a loopback port with nothing
		// listening.
		ServerSocket libre = new ServerSocket(0);
		libre.close();
		// The previous proxy settings are saved first, then HTTP is routed through that closed
		// port, so requests that honour these properties cannot connect.
		String hote = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(libre.getLocalPort()));
		try {
			final String erreur = RuntimeEnvironment.getApplication().getString(R.string.une_erreur_s_est_produite_veuillez_reessayer_plus_tard);
			for (Class<? extends Activity> liste : new Class[] { HotelActivity.class, VilleActivity.class, ActiviteActivity.class }) {
				final Activity premiere = Robolectric.buildActivity(liste, new Intent().putExtra("onLine", 1)).setup().get();
				// After its failed load, the first online screen finishes and starts a new
				// instance of the same class; that recorded intent then builds the second screen.
				Attente.jusqua(() -> premiere.isFinishing());
				Intent relance = shadowOf(premiere).getNextStartedActivity();
				assertEquals(liste.getName(), relance.getComponent().getClassName());
				// Clearing the toasts prevents an older toast from matching, and the second screen
				// must show the error and start nothing, which limits the retry to one.
				ShadowToast.reset();
				final Activity seconde = Robolectric.buildActivity(liste, relance).setup().get();
				Attente.jusqua(() -> erreur.equals(ShadowToast.getTextOfLatestToast()));
				assertNull(shadowOf(seconde).getNextStartedActivity());
			}
		} finally {
			// The saved host and port are put back, or both properties are cleared when no host
			// was set, so later tests in the same JVM are not routed through the closed port.
			if (hote != null) {
				System.setProperty("http.proxyHost", hote);
				System.setProperty("http.proxyPort", port);
			} else {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}
	}
}
