/*
 * Runs the offline data sources against a Robolectric SQLite database, calling them in the same
 * order the screens do. The hotel, room and service sources are opened before each test and closed
 * after it. Tests that need other sources open and close those themselves. Together the tests
 * check several rules: a saved hotel reads back whole and is removed whole, inserting an existing
 * id updates instead of adding, counts are filtered by city, and a higher database version
 * upgrades an existing file.
 */
package com.privifen.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privifen.pojo.Activite;
import com.privifen.pojo.Chambre;
import com.privifen.pojo.Hotel;
import com.privifen.pojo.InfoVille;
import com.privifen.pojo.Resto;
import com.privifen.pojo.Service;
import com.privifen.pojo.Ville;

/**
 * Les règles du carnet de voyage sur lesquelles reposent tous les écrans hors connexion, appelées
 * comme les écrans les appellent.
 */
@RunWith(RobolectricTestRunner.class)
public class CarnetTest {

	/**
	 * The Robolectric application context, shared by every data source within a test.
	 */
	private Context context;
	private HotelDataSource hotels;
	private ChambreDataSource chambres;
	private ServiceDataSource services;

	@Before
	public void ouvrir() {
		context = RuntimeEnvironment.getApplication();
		hotels = new HotelDataSource(context);
		chambres = new ChambreDataSource(context);
		services = new ServiceDataSource(context);
		hotels.open();
		chambres.open();
		services.open();
	}

	@After
	public void fermer() {
		hotels.close();
		chambres.close();
		services.close();
	}

	/**
	 * Builds a minimal hotel. The name comes from the id, so id 7 gives "Hôtel 7", and the price
	 * is fixed at 45.5 so the value read back can be compared exactly.
	 */
	private static Hotel hotel(int id, int idVille) {
		Hotel hotel = new Hotel();
		hotel.setId(id);
		hotel.setIdVille(idVille);
		hotel.setNom("Hôtel " + id);
		hotel.setTarif(45.5);
		return hotel;
	}

	@Test
	public void unHotelEnregistreSeRelitEntierEtSeSupprimeEntier() {
		Hotel hotel = hotel(7, 1);
		hotel.setHotel_images(Arrays.asList("/MHO/hotel_7_1.jpg", "/MHO/hotel_7_2.jpg"));
		Chambre chambre = new Chambre();
		chambre.setId(70);
		chambre.setNom("Double");
		chambre.setTarifBasseSaison(30.5f);
		chambre.setIdHotel(7);
		Service service = new Service();
		service.setId(3);
		service.setNom("Piscine");
		service.setIdHotel(7);
		// même ordre que HotelInfoActivity.onSaveClick
		hotels.InsertHotelImages(hotel);
		chambres.insertChambre(chambre);
		services.insertService(service);
		// The same service is inserted twice on purpose. The later check for exactly one row shows
		// that a repeated service id does not create a duplicate.
		services.insertService(service);
		// Images, rooms and services are all written before the hotel row itself.
		hotels.insertHotel(hotel);

		Hotel relu = hotels.get(7);
		assertEquals("Hôtel 7", relu.getNom());
		assertEquals(45.5, relu.getTarif(), 0);
		// The image paths must come back in the order they were stored, because list equality
		// depends on order.
		assertEquals(hotel.getHotel_images(), hotels.getHotelImages(7));
		// A delta of 0 is enough here because 30.5 is exactly representable as a float.
		assertEquals(30.5f, chambres.getByIdHotel(7).get(0).getTarifBasseSaison(), 0);
		assertEquals(1, services.getByIdHotel(7).size());
		assertEquals("Piscine", services.getByIdHotel(7).get(0).getNom());

		// même ordre que HotelInfoActivity.onDeleteClick
		chambres.deleteByIdHotel(7);
		services.deleteByIdHotel(7);
		hotels.delete(relu);
		// After deletion, each lookup for hotel 7 returns null rather than an empty list, so
		// callers must check for null.
		assertNull(hotels.get(7));
		assertNull(hotels.getHotelImages(7));
		assertNull(chambres.getByIdHotel(7));
		assertNull(services.getByIdHotel(7));
	}

	@Test
	public void insererAjoutePuisMetAJourLeMemeId() {
		VilleDataSource villes = new VilleDataSource(context);
		RestoDataSource restos = new RestoDataSource(context);
		ActiviteDataSource activites = new ActiviteDataSource(context);
		villes.open();
		restos.open();
		activites.open();

		Ville ville = new Ville();
		ville.setId(5);
		ville.setNomFr("Antsirabe");
		villes.insertVille(ville);
		ville.setNomFr("Antsirabe Ville");
		villes.insertVille(ville);
		// Two inserts with id 5 leave a count of 1 and the second name, so insert acts as an
		// update when the id already exists. Restaurants and activities below are held to the same
		// rule.
		assertEquals(1, villes.getCount());
		assertEquals("Antsirabe Ville", villes.get(5).getNomFr());

		Resto resto = new Resto();
		resto.setId(8);
		resto.setIdVille(5);
		resto.setNom("Chez Jeanne");
		resto.setPrixMenu("12");
		restos.insertResto(resto);
		resto.setPrixMenu("15");
		restos.insertResto(resto);
		assertEquals(1, restos.getCount());
		assertEquals("15", restos.get(8).getPrixMenu());

		Activite activite = new Activite();
		activite.setId(9);
		activite.setIdVille(5);
		activite.setTitre("Lac Tritriva");
		activites.insertActivite(activite);
		activite.setTitre("Lac Andraikiba");
		activites.insertActivite(activite);
		assertEquals(1, activites.getCount());
		assertEquals("Lac Andraikiba", activites.get(9).getTitre());
		villes.close();
		restos.close();
		activites.close();
	}

	@Test
	public void lesInfosDUneVilleSontRemplaceesPasDoublees() {
		InfoVilleDataSource infos = new InfoVilleDataSource(context);
		infos.open();
		InfoVille banque = new InfoVille();
		banque.setId(1);
		banque.setIdVille(5);
		banque.setType(1);
		banque.setNom("BNI");
		infos.insertInfoVille(banque);
		banque.setNom("BNI Madagascar");
		infos.insertInfoVille(banque);
		// The second insert with info id 1 replaces the first, so city 5 keeps a single bank entry
		// with the latest name.
		assertEquals(1, infos.getByIdVille(5).size());
		assertEquals("BNI Madagascar", infos.getByIdVille(5).get(0).getNom());
		infos.close();
	}

	@Test
	public void leCompteParVilleNeCompteQueCetteVille() {
		hotels.insertHotel(hotel(1, 5));
		hotels.insertHotel(hotel(2, 5));
		hotels.insertHotel(hotel(3, 6));
		assertEquals(2, hotels.getCountByIdVille(5));
		assertEquals(1, hotels.getCountByIdVille(6));
		// A city with no hotels gives a count of 0.
		assertEquals(0, hotels.getCountByIdVille(7));
	}

	@Test
	public void uneVilleSeRelitAvecSonAVoirEtSaDescriptionCourte() {
		VilleDataSource villes = new VilleDataSource(context);
		villes.open();
		Ville ville = new Ville();
		ville.setId(4);
		ville.setNomFr("Antsirabe");
		ville.setaVoir("Les lacs volcaniques");
		ville.setShortDesc("La ville d'eaux.");
		villes.insertVille(ville);
		// la liste du carnet et la recherche par nom montrent le « à voir » enregistré
		assertEquals("Les lacs volcaniques", villes.getAll().get(0).getaVoir());
		// "tsira" matches inside "Antsirabe", which shows the name search matches a substring and
		// not only a prefix.
		assertEquals("Les lacs volcaniques", villes.getByNameLike("tsira").get(0).getaVoir());
		// relue puis mise à jour, elle garde sa description courte
		Ville relue = villes.get(4);
		// The update starts from the row read back from the database. Keeping the short
		// description afterwards therefore shows both that get fills it and that insertVille
		// writes it again.
		relue.setNomFr("Antsirabe Ville");
		villes.insertVille(relue);
		assertEquals("La ville d'eaux.", villes.get(4).getShortDesc());
		villes.close();
	}

	/** Une version plus haute sur un carnet de version 11, qui a déjà sa table hotel_image. */
	@Test
	public void laMonteeDeVersionSAppliqueAUnCarnetExistant() {
		// Opening and closing through DatabaseHelper first creates the file at the current
		// version, so the next helper finds an existing database and has to upgrade it.
		new DatabaseHelper(context).getWritableDatabase().close();
		// A helper set one version above the current one, whose onUpgrade hands off to
		// DatabaseHelper, runs the real upgrade path. Its onCreate is empty because the file
		// already exists.
		SQLiteOpenHelper suivante = new SQLiteOpenHelper(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION + 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				new DatabaseHelper(context).onUpgrade(db, oldVersion, newVersion);
			}
		};
		// Reaching the new version number shows that onUpgrade ran on the existing file without
		// throwing.
		assertEquals(DatabaseHelper.DATABASE_VERSION + 1, suivante.getWritableDatabase().getVersion());
		suivante.close();
	}
}
