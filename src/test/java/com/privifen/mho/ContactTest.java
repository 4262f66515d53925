/*
 * Robolectric tests of the two-step quote request for a hotel. Step 1 (ContactActivity) collects
 * the room type, counts and arrival date. Step 2 (ContactActivity2) collects the contact fields
 * and sends the request to the travel server, whose received requests are read back through
 * demandes. Screens are chained the way the app chains them, by building the activity named in the
 * next started intent with HotelTest's ouvrir and suivant. The helpers etape1, choisirDate, etape2
 * and saisir build on each other, so etape2 always reaches step 2 through step 1 with a date
 * chosen.
 */
package com.privifen.mho;

import static com.privifen.mho.HotelTest.ouvrir;
import static com.privifen.mho.HotelTest.suivant;
import static com.privifen.mho.HotelTest.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privifen.dao.DataSource;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.stub.ServeurVoyage;
import com.privifen.utils.RESTLoader;

/**
 * La demande de devis d'un hôtel, ses deux étapes et son envoi au serveur de remplacement. Sans
 * Conscrypt : installé en tête des fournisseurs, il fait échouer l'initialisation du TLS du JDK
 * (courbes ECFieldF2m), dont se servent le client https et le serveur de remplacement.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactTest {

	/**
	 * Requests received by the server, kept across tests. A test records the size before sending
	 * and reads the new entry from that index, so it does not depend on test order.
	 */
	private static List<Map<String, Object>> demandes;

	@BeforeClass
	public static void serveur() throws Exception {
		// demarrer returns the running server, whose request list is kept for every test in the
		// class.
		demandes = ServeurVoyage.demarrer().getDemandes();
	}

	/** L'étape 1, une fois la liste des chambres reçue du serveur. */
	static ContactActivity etape1(Intent intent) throws Exception {
		ContactActivity etape1 = ouvrir(intent);
		final Spinner chambres = (Spinner) etape1.findViewById(R.id.spinner5);
		// Room types come from the server. The spinner gets its adapter only when the answer
		// arrives, so reading it sooner would find no items.
		Attente.jusqua(() -> chambres.getAdapter() != null);
		return etape1;
	}

	static void choisirDate(ContactActivity etape1) {
		// The date field opens a DatePickerDialog; the looper is run so the dialog is shown before
		// getLatestDialog reads it.
		etape1.findViewById(R.id.date_arrivee).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 6 is July and the field then reads 14/07/2026.
		dialog.updateDate(2026, 6, 14);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the looper again so the date-set callback has written the field before the caller
		// reads it or taps Suivant.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** L'étape 2, comme l'ouvre l'étape 1 venue du bouton contact de la fiche de l'hôtel 1. */
	static ContactActivity2 etape2() throws Exception {
		// Uses the same extras as the detail screen's contact button: hotel id 1 as a long, and
		// the online flag.
		ContactActivity etape1 = etape1(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)
				.putExtra("hotelId", 1L).putExtra("onLine", 1));
		// Step 1 will not go on without an arrival date, so the date is picked before Suivant.
		choisirDate(etape1);
		etape1.findViewById(R.id.btn_suivant).performClick();
		return ouvrir(suivant(etape1));
	}

	static void saisir(ContactActivity2 etape2, int id, String texte) {
		((EditText) etape2.findViewById(id)).setText(texte);
	}

	@Test
	public void etape1DepuisLaFicheEtDepuisUneChambre() throws Exception {
		SearchHotelRequest requete = new SearchHotelRequest();
		requete.setId(1);
		final HotelInfoActivity fiche = ouvrir(new Intent(RuntimeEnvironment.getApplication(), HotelInfoActivity.class)
				.putExtra("GetHotelInfo", requete).putExtra("onLine", 1));
		final LinearLayout chambres = (LinearLayout) fiche.findViewById(R.id.list_chambres);
		// Waits for the two room rows; the second one is tapped at the end of this test.
		Attente.jusqua(() -> chambres.getChildCount() == 2);
		fiche.findViewById(R.id.contact_bt).performClick();
		ContactActivity etape1 = etape1(suivant(fiche));
		Spinner types = (Spinner) etape1.findViewById(R.id.spinner5);
		// The room-type spinner has three entries, with Suite at position 2. The other spinners
		// have fixed sizes, and spinner2 starts on item id 2.
		assertEquals(3, types.getCount());
		assertEquals("Suite", types.getItemAtPosition(2));
		assertEquals(30, ((Spinner) etape1.findViewById(R.id.spinner1)).getCount());
		assertEquals(2L, ((Spinner) etape1.findViewById(R.id.spinner2)).getSelectedItemId());
		assertEquals(10, ((Spinner) etape1.findViewById(R.id.spinner3)).getCount());
		assertEquals(10, ((Spinner) etape1.findViewById(R.id.spinner4)).getCount());

		etape1.findViewById(R.id.btn_suivant).performClick();
		assertEquals("Veuillez choisir la date d'arrivée", ShadowToast.getTextOfLatestToast());
		// Without a date the tap only shows the toast, and suivant returns null because nothing
		// was started.
		assertNull(suivant(etape1));
		choisirDate(etape1);
		assertEquals("14/07/2026", texte(etape1.getWindow().getDecorView(), R.id.date_arrivee));
		etape1.findViewById(R.id.btn_suivant).performClick();
		Intent etape2 = suivant(etape1);
		assertEquals(ContactActivity2.class.getName(), etape2.getComponent().getClassName());
		assertEquals(1L, etape2.getLongExtra("hotelId", 0));
		assertEquals("14/07/2026", etape2.getStringExtra("dateArrivee"));
		// With no other choice made, the night count is one.
		assertEquals(1L, etape2.getLongExtra("nombreNuit", 0));

		// Back from step 1 starts the hotel detail again for the same hotel and finishes step 1.
		etape1.onBackPressed();
		Intent retour = suivant(etape1);
		assertEquals(HotelInfoActivity.class.getName(), retour.getComponent().getClassName());
		assertEquals(1L, ((SearchHotelRequest) retour.getSerializableExtra("GetHotelInfo")).getId());
		assertTrue(etape1.isFinishing());

		// Tapping the second room row opens step 1 with that room preselected at position 2 and
		// its price shown. texte turns any Unicode space separator in 120 € into a plain space
		// before comparing.
		chambres.getChildAt(1).performClick();
		ContactActivity depuisChambre = etape1(suivant(fiche));
		assertEquals(2, ((Spinner) depuisChambre.findViewById(R.id.spinner5)).getSelectedItemPosition());
		assertEquals("(120 €)", texte(depuisChambre.getWindow().getDecorView(), R.id.tarif_chambre));
	}

	@Test
	public void etape2ChaqueChampObligatoire() throws Exception {
		ContactActivity2 etape2 = etape2();
		// The title spinner has three entries, with Mme second.
		Spinner titre = (Spinner) etape2.findViewById(R.id.spinner1);
		assertEquals(3, titre.getCount());
		assertEquals("Mme", titre.getItemAtPosition(1));
		int[] champs = { R.id.nom, R.id.editText1, R.id.editText2, R.id.editText3 };
		int[] messages = { R.string.veuillez_saisir_votre_nom, R.string.veuillez_saisir_votre_email,
				R.string.veuillez_saisir_votre_telephone, R.string.veuillez_saisir_un_commentaire };
		// Each pass taps Send with one more field filled. The first pass, with all fields empty,
		// reports the name; once the name is typed the email is reported, then the phone, then the
		// comment. The order of the fields and messages arrays must match the order of the form's
		// checks.
		for (int i = 0; i < champs.length; i++) {
			etape2.findViewById(R.id.btn_envoyer).performClick();
			assertEquals(etape2.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			saisir(etape2, champs[i], "x");
		}
		// No REST loader was ever created, so none of the four refused taps sent anything.
		assertNull(etape2.getSupportLoaderManager().getLoader(RESTLoader.HOTEL_REQUEST));
	}

	@Test
	public void etape2EnvoiAccepteRefuseEtRetour() throws Exception {
		ContactActivity2 etape2 = etape2();
		saisir(etape2, R.id.nom, "Rakoto");
		saisir(etape2, R.id.editText1, "rakoto@exemple.mg");
		saisir(etape2, R.id.editText2, "0340000000");
		saisir(etape2, R.id.editText3, "Arrivée tardive");
		// radioButton1 is what makes recevoirDevis arrive as true.
		etape2.findViewById(R.id.radioButton1).performClick();
		// Size before sending, so the new request is demandes.get(avant).
		int avant = demandes.size();
		etape2.findViewById(R.id.btn_envoyer).performClick();
		final String succes = etape2.getString(R.string.votre_demande_a_ete_envoye_avec_succes);
		Attente.jusqua(() -> succes.equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> demande = demandes.get(avant);
		// Numbers arrive as Integer values in the received request. nombreAdulte 2 matches the
		// default that step 1 preselects, and titre M. comes from the untouched title spinner.
		assertEquals(1, demande.get("hotelId"));
		assertEquals("14/07/2026", demande.get("dateArrivee"));
		assertEquals(2, demande.get("nombreAdulte"));
		assertEquals("M.", demande.get("titre"));
		assertEquals("Rakoto", demande.get("lastname"));
		assertEquals("rakoto@exemple.mg", demande.get("email"));
		assertEquals("Arrivée tardive", demande.get("commentaire"));
		assertEquals(true, demande.get("recevoirDevis"));
		// On success, step 2 starts the detail screen of hotel 1.
		Intent fiche = suivant(etape2);
		assertEquals(1L, ((SearchHotelRequest) fiche.getSerializableExtra("GetHotelInfo")).getId());

		// An email of rakoto brings the error toast, and the request list does not grow past avant
		// + 1.
		saisir(etape2, R.id.editText1, "rakoto");
		etape2.findViewById(R.id.btn_envoyer).performClick();
		final String erreur = etape2.getString(R.string.une_erreur_s_est_produite_veuillez_reessayer_plus_tard);
		Attente.jusqua(() -> erreur.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(avant + 1, demandes.size());

		// Retour goes back to step 1 for the same hotel and finishes step 2.
		etape2.findViewById(R.id.btn_retour).performClick();
		Intent retour = suivant(etape2);
		assertEquals(ContactActivity.class.getName(), retour.getComponent().getClassName());
		assertEquals(1L, retour.getLongExtra("hotelId", 0));
		assertTrue(etape2.isFinishing());
	}

	/** L'étape 2 ferme en partant les connexions au carnet qu'elle a ouvertes. */
	@Test
	public void etape2FermeSesConnexionsAuCarnet() {
		// Builds step 2 directly and takes it through its whole lifecycle, down to destroy.
		ActivityController<ContactActivity2> etape2 = Robolectric.buildActivity(ContactActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActivity2.class).putExtra("hotelId", 1L).putExtra("onLine", 1)).setup();
		etape2.pause().stop().destroy();
		// Each named field is read by reflection, and its database must be closed after destroy.
		// The names must match the screen's fields or getField fails; each name also serves as the
		// assertion message.
		for (String source : new String[] { "activiteDataSource", "villeDataSource", "chambreDataSource", "hotelDataSource",
				"infoVilleDataSource", "placeDataSource", "restoDataSource", "serviceDataSource" })
			assertFalse(source, ((DataSource<?>) ReflectionHelpers.getField(etape2.get(), source)).getDatabase().isOpen());
	}
}
