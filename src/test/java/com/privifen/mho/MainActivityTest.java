package com.privifen.mho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.TextView;

import com.privifen.dao.HotelDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Hotel;
import com.privifen.pojo.Ville;

/**
 * La page d'accueil, lancée comme le lanceur la lance, et les pages qu'elle ouvre.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static Intent lanceur() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.privifen.mho");
	}

	private static String texte(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Une ville et un hôtel dans le carnet, par les sources de données. */
	private static void remplirCarnet() {
		VilleDataSource villes = new VilleDataSource(RuntimeEnvironment.getApplication());
		villes.open();
		Ville ville = new Ville();
		ville.setId(1);
		ville.setNomFr("Antsirabe");
		villes.insertVille(ville);
		villes.close();
		HotelDataSource hotels = new HotelDataSource(RuntimeEnvironment.getApplication());
		hotels.open();
		Hotel hotel = new Hotel();
		hotel.setId(2);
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
		assertEquals("(2 éléments)", texte(accueil, R.id.nbr_monvoyage));
	}

	@Test
	public void basculeHorsConnexionOuvreLeCarnet() {
		remplirCarnet();
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, lanceur()).setup().get();
		accueil.findViewById(R.id.b_switch_non_connecte).performClick();
		Intent suivant = shadowOf(accueil).getNextStartedActivity();
		assertEquals(0, suivant.getIntExtra("onLine", 1));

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
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Bascule en mode non connecté", ShadowToast.getTextOfLatestToast());
		assertEquals("Mon carnet de voyage", texte(accueil, R.id.texte_hp));
	}

	@Test
	public void lesBoutonsOuvrentLesPages() {
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, lanceur()).setup().get();
		Object[][] attendus = {
				{ R.id.bt_hotel, HotelActivity.class }, { R.id.bt_ville, VilleActivity.class },
				{ R.id.bt_resto, RestoActivity.class }, { R.id.bt_activite, ActiviteActivity.class },
				{ R.id.bt_transport, TransportActivity.class },
				{ R.id.bt_infos, InfosPratiquesActivity.class } };
		for (Object[] attendu : attendus) {
			accueil.findViewById((Integer) attendu[0]).performClick();
			Intent suivant = shadowOf(accueil).getNextStartedActivity();
			assertEquals(((Class<?>) attendu[1]).getName(), suivant.getComponent().getClassName());
			if (((Class<?>) attendu[1]).getSuperclass() != android.support.v4.app.FragmentActivity.class) {
				assertEquals(1, suivant.getIntExtra("onLine", -1));
			}
		}
	}

	@Test
	public void lesPagesStatiquesMontrentLeurTexteEtRamenentALAccueil() {
		for (Class<? extends Activity> page : new Class[] { TransportActivity.class, InfosPratiquesActivity.class }) {
			Activity activity = Robolectric.buildActivity(page).setup().get();
			assertTrue(texte(activity, R.id.devisRef).length() > 100);
			activity.findViewById(R.id.header).performClick();
			assertEquals(MainActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
