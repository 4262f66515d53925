/*
 * Shows a fixed page of transport information rendered from inline HTML. Clicking the header opens
 * MainActivity, and the footer is hidden. There is no other state or interaction.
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

/**
 *Classe de la page d'information sur transport
 */

public class TransportActivity extends FragmentActivity {
	/**
	 * Both are bound in onCreate and are used only there and by the back listener.
	 */
	private RelativeLayout header=null;
	private RelativeLayout footer=null;	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transport);
		/* text informations*/
		TextView tv_texte=(TextView)findViewById(R.id.devisRef);
		// Html.fromHtml turns the h3, p and b tags into styled text spans, so the TextView shows
		// headings and bold text without a web view.
		tv_texte.setText(Html.fromHtml(
				"<h3>Venir à Madagascar</h3>"
				+"<p>La Durée de vol direct à partir d'une ville en Europe est d’environ 11 heures. Six différentes compagnies aériennes relient aujourd’hui Madagascar à d'autres pays : Air Madagascar, Air France, AliTalia, Corsair, Air Austral, Air Mauritius et Air China International</p>"
				+"<h3>Sur place</h3>"				
				+"<p><b>La location de voiture :</b> assez onéreuse, elle permet d’avoir plus de liberté quant aux choix des trajets. Les locations de voiture sont généralement proposées avec chauffeur.</p>"
				+"<p><b>Le taxi-brousse :</b> C'est le moyen de transport le plus fréquenté par les malgaches en raison de son prix très abordable. Moyen de transport assez fatigant, il permet cependant d'être plus proche des habitants, de mieux connaître la population.</p>"
				+"<p>Pour avoir une bonne place, il est toujours conseillé de réserver à l'avance à la gare routière régionale. <b>Les tarifs varient entre 25 à 30 euros par personne et dépendent de la distance parcourue</b>. Les horaires sont fixes.</p>"				
				+"<p><b>L’avion :</b> pour ceux qui ne restent pas longtemps sur place, l’avion est de loin le moyen de transport le plus confortable et le plus rapide. La compagnie Air Madagascar relie environ 26 villes. Le trajet moyen coûte 700€ aller/retour.</p>"
				+"<p><b>Le train :</b> Le seul trajet de chemin de fer encore en fonction est celui qui relie Fianarantsoa à Manakara. (côte Est)</p>"
				+"<p>Enfin pour circuler en ville, vous aurez le choix entre le bus, appelé taxi-be, (trajet est  de 400 à 1000 ariary environ de 0,14 à 0,33 euros) et le taxi (à partir de 5000 AR par course soit environ 1,50)€</p>"
				));
		
		//header
		header = (RelativeLayout)findViewById(R.id.header);
		header.setClickable(true);
		// Clicking the header is the screen's own way back to the home screen.
		header.setOnClickListener(backListener);
				
		footer = (RelativeLayout)findViewById(R.id.footer);
		// INVISIBLE keeps the footer's space in the layout, whereas GONE would let the other views
		// move into it.
		footer.setVisibility(View.INVISIBLE);

	}
	/**
	 * retour à MainActivity
	 */
	private View.OnClickListener backListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Starts MainActivity with no "onLine" extra, so the home screen opens in online mode
			// (default 1) whatever the mode was before. This activity is not finished here.
			Intent intent=new Intent();
			intent.setClass(TransportActivity.this, MainActivity.class);
			startActivity(intent);	
		}
	};
}
