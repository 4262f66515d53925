package com.privifen.mho;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privifen.stub.ServeurVoyage;

/**
 * Démarrage de l'application, Robolectric faisant l'hôte (ce n'est pas un test) : le serveur de
 * voyage de remplacement démarre, MainActivity s'ouvre par l'intent du lanceur, l'écran est
 * enregistré dans target/accueil.png et ses textes sont affichés. Avec -Douvrir=bt_ville (ou
 * bt_hotel, bt_resto, bt_activite, bt_transport, bt_infos), le bouton est touché et l'écran ouvert
 * est enregistré à son tour dans target/ecran.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		ServeurVoyage.demarrer();
		// The intent a launcher would use. It is null if the package declares no launcher
		// activity.
		Intent lanceur = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.privifen.mho");
		Activity accueil = Robolectric.buildActivity(MainActivity.class, lanceur).setup().get();
		montrer(accueil, "target/accueil.png");

		String bouton = System.getProperty("ouvrir");
		if (bouton != null && !bouton.isEmpty()) {
			// The property must name an existing view id of the package. getIdentifier returns 0
			// otherwise.
			int id = accueil.getResources().getIdentifier(bouton, "id", accueil.getPackageName());
			accueil.findViewById(id).performClick();
			Intent suivant = shadowOf(accueil).getNextStartedActivity();
			Class<? extends Activity> ecran = Class.forName(suivant.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(ecran, suivant).setup().get();
			// laisse le temps au serveur de répondre
			long fin = System.currentTimeMillis() + 5000;
			// There is no condition to wait for here: the looper is pumped every 100 ms for a
			// fixed 5 s.
			while (System.currentTimeMillis() < fin) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			montrer(activity, "target/ecran.png");
		}
	}

	private static void montrer(Activity activity, String fichier) throws Exception {
		View racine = activity.getWindow().getDecorView();
		// Measured and laid out at exactly 480 by 800, the size of the bitmap below.
		racine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		racine.layout(0, 0, 480, 800);
		Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		racine.draw(new Canvas(image));
		FileOutputStream sortie = new FileOutputStream(fichier);
		// PNG is lossless, so the quality value 100 has no effect.
		image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		sortie.close();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + fichier + ")");
		afficherTextes(racine);
	}

	private static void afficherTextes(View vue) {
		// Hidden views are skipped along with all their children.
		if (vue.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts print depth first in child order, and empty ones are left out.
		if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
			System.out.println(((TextView) vue).getText());
		}
		if (vue instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
				afficherTextes(((ViewGroup) vue).getChildAt(i));
			}
		}
	}
}
