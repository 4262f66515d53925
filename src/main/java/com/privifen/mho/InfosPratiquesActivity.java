/*
 * Shows a static page of travel information. The activity locks itself to portrait, hides the
 * window title, and fills one text view with a fixed French HTML string rendered through
 * Html.fromHtml. Tapping the header opens MainActivity, and the footer is hidden.
 */
package com.privifen.mho;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfosPratiquesActivity extends FragmentActivity {
	private RelativeLayout header = null;
	private RelativeLayout footer = null;
	
	/**
	 * Starts MainActivity as a new intent without finishing this activity, so the header works as
	 * the back control.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InfosPratiquesActivity.this, MainActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infopratique);
		
		TextView tv_texte = (TextView) findViewById(R.id.devisRef);
		// The HTML uses only p, b, i, h3 and br tags, which Html.fromHtml turns into styled spans
		// in the text view.
		String html = "<p>Une saison sèche d’avril à octobre et une saison des pluies de novembre à mars caractérisent le climat malgache. Pour venir à Madagascar évitez les mois entre juin et septembre dans l’est, qui connaît toujours des pluies abondantes à cette saison. En saison sèche, la plupart des routes seront praticables.</p>Le <b>décalage horaire</b> (Fuseau horaire : GMT + 3) : Par rapport à l'Europe le décalage horaire est de deux heures en hiver (octobre à avril) et d'une heure en été (mai à septembre).<h3>Obtention d'un visa</h3><p>Le visa est obligatoire. Les formalités se font auprès des ambassades ou des consulats les plus proches de votre lieu de départ ou peuvent être consultées via leurs sites.</p><p>Pour les ressortissants de l'Union Européenne et de la Suisse, le visa de tourisme peut être délivré par le consulat de Madagascar avant le départ ou délivré lors de l'arrivée à Madagascar en présentant le passeport.</p><p>Cette option est possible dans les aéroports d'Ivato – Antananarivo, de Sainte Marie, de Nosy be et de Majunga pour un séjour de trois mois maximum. Munissez-vous d'un passeport avec une validité de plus de six mois après la date de retour sur le billet</p><p><b>Pour un séjour moins de 30 jours le visa de tourisme est gratuit.</b> Si vous restez à Madagascar entre trente jours et soixante jours, le visa est à 70€ / personne et entre soixante jours à quatre vingt dix jours c'est 100€ / personne. Le règlement est à faire en espèces.</p><p>Le visa long séjour est destiné aux hommes d'affaires ou aux investisseurs. Les visas de court séjour touristique ne peuvent pas être transformés en visa de long séjour sur place à Madagascar.</p><h3>Les vaccins obligatoires</h3><p>Aucun vaccin n'est obligatoire pour les voyageurs en provenance d'Europe mais <b><i>il est conseillé de mettre à jour les vaccins de l’hépatite A, B, DTCP, fièvre typhoïde et fièvre jaune</i></b> pour certaines régions de Madagascar.<br/>Une assurance maladie, accident et rapatriement est toujours utile.</p><h3>Permis de conduire</h3><p>Si vous comptez louer une voiture lors de votre séjour, un permis international en cours de validité ou un permis français sont valables.<br/>Pour éviter tout désagrément, gardez une copie de vos documents sur vous (permis de conduire, passeport et carte d’identité), faites certifier les copies dans une mairie.</p>";
		tv_texte.setText(Html.fromHtml(html));
		
		header = (RelativeLayout) findViewById(R.id.header);
		header.setClickable(true);
		// The header is the only interactive element on this page.
		header.setOnClickListener( backListener );
		footer = (RelativeLayout) findViewById(R.id.footer);
		// INVISIBLE hides the footer but keeps its space in the layout, unlike GONE.
		footer.setVisibility(View.INVISIBLE);
	}
}
