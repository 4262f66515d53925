/*
 * Shows the home screen with counts of locally stored items and switches between online mode
 * (isConnected 1) and offline mode (0). The mode comes in through the "onLine" intent extra.
 * Switching relaunches this same activity with the flipped extra, and each finder screen receives
 * the current mode. onCreate opens the data sources through setUpDS, reads four counts and
 * restyles the screen with makeWidgetStyle. onResume and onPause pair receiver registration and
 * source opening with unregistration and closing, so those calls must stay balanced across the
 * lifecycle.
 */
package com.privifen.mho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privifen.dao.ActiviteDataSource;
import com.privifen.dao.ChambreDataSource;
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.InfoVilleDataSource;
import com.privifen.dao.PlaceDataSource;
import com.privifen.dao.RestoDataSource;
import com.privifen.dao.ServiceDataSource;
import com.privifen.dao.VilleDataSource;

/**
 *Classe de la page d'acceuil de l'application
 */

public class MainActivity extends BaseActivity{
	/**
	 * View references are bound in onCreate, and makeWidgetStyle uses them, so it must not run
	 * before they are assigned.
	 */
	private ImageButton imbSwitch;
	private ImageButton imbSwitchCarnet;
	private RelativeLayout rlTitreHp;
	private RelativeLayout bulleNbVille;
	private RelativeLayout bulleNbHotel;
	private RelativeLayout bulleNbResto;
	private RelativeLayout bulleNbActivite;
	private TextView tvNbVille;
	private TextView tvNbHotel;
	private TextView tvNbResto;
	private TextView tvNbActivite;
	private TextView tvTitreHp;
	private TextView tvMonVoyage;
	/**
	 * Counts are read once in onCreate and shown by makeWidgetStyle only in offline mode; resuming
	 * does not refresh them.
	 */
	private int nombre_occurence_hotel;
	private int nombre_occurence_resto;
	private int nombre_occurence_activite;
	private int nombre_occurence_ville;
	private RelativeLayout footer=null;
	private TextView nombre_element=null;
	/**
	 * Data sources are created lazily by setUpDS, reopened on each resume and closed in onPause;
	 * they are null only before the first setUpDS call.
	 */
	private ActiviteDataSource activiteDataSource = null;
	private ChambreDataSource chambreDataSource = null;
	private HotelDataSource hotelDataSource = null;
	private InfoVilleDataSource infoVilleDataSource = null;
	private PlaceDataSource placeDataSource = null;
	private RestoDataSource restoDataSource = null;
	private ServiceDataSource serviceDataSource = null;
    private VilleDataSource villeDataSource = null;
    /**
     * 1 means online; every check compares with 1, so 0 or any other value is treated as offline.
     */
    private int isConnected = 1;
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires requestWindowFeature before setContentView, so this order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_new);
		/*------------instantiation de baze donnee------------*/
		setUpDS();

		/*-------------on recupere la position du switch----------*/
		Intent intent=getIntent();
		if(intent!=null)
		{
			// Without an "onLine" extra the default 1 keeps the screen in online mode.
			isConnected = intent.getIntExtra("onLine", 1);
		}
		/*-------------fin de recuperation de la position du switch----------*/
		footer = (RelativeLayout)findViewById(R.id.footer);
		tvTitreHp=(TextView)findViewById(R.id.texte_hp);
		tvMonVoyage=(TextView)findViewById(R.id.monvoyage);
		tvNbVille=(TextView)findViewById(R.id.tv_nbre_ville);
		tvNbHotel=(TextView)findViewById(R.id.tv_nbre_hotel);
		tvNbResto=(TextView)findViewById(R.id.tv_nbre_resto);
		tvNbActivite=(TextView)findViewById(R.id.tv_nbre_activite);

        nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
		rlTitreHp=(RelativeLayout)findViewById(R.id.titre_hp);
		bulleNbVille=(RelativeLayout)findViewById(R.id.picto_nb_ville);
		bulleNbHotel=(RelativeLayout)findViewById(R.id.picto_nb_hotel);
		bulleNbResto=(RelativeLayout)findViewById(R.id.picto_nb_resto);
		bulleNbActivite=(RelativeLayout)findViewById(R.id.picto_nb_activite);
		imbSwitchCarnet=(ImageButton)findViewById(R.id.b_switch_carnet);
		imbSwitch=(ImageButton)findViewById(R.id.b_switch_non_connecte);

		// The listener is chosen once here: an online screen gets the one that relaunches offline,
		// and the reverse; the footer behaves the same as the switch button.
		imbSwitch.setOnClickListener((isConnected==1)?switchOffLineListener:switchOnLineListener);
		footer.setOnClickListener((isConnected==1)?switchOffLineListener:switchOnLineListener);

		/*---------------------occrence element bdd--------------------*/
		bulleNbVille.setVisibility(View.GONE);
		// Bubbles start hidden, and makeWidgetStyle shows them only in offline mode and only for
		// nonzero counts.
		bulleNbHotel.setVisibility(View.GONE);
		bulleNbResto.setVisibility(View.GONE);
		bulleNbActivite.setVisibility(View.GONE);
		//Activité
		nombre_occurence_activite = activiteDataSource.getCount();

		//Hébergement
		nombre_occurence_hotel = hotelDataSource.getCount();

		//Restaurant
		nombre_occurence_resto = restoDataSource.getCount();

		//ville
		nombre_occurence_ville=villeDataSource.getCount();
        // Only four of the eight sources are counted, e.g. 2 activities, 0 villes, 1 hotel and 0
        // restos give 3.
        int total_occurence_bdd=nombre_occurence_activite+nombre_occurence_ville+nombre_occurence_hotel+nombre_occurence_resto;

		// In offline mode makeWidgetStyle hides nombre_element, so the label set below is seen
		// only in online mode.
		makeWidgetStyle(isConnected);
        if(total_occurence_bdd>0)
        {
            // A total of 3 gives "(3 éléments)", 1 gives the singular "(1 élément)", and 0 or less
            // takes the else branch, "(0 élément)".
            if(total_occurence_bdd>1)
            {
                nombre_element.setText("("+total_occurence_bdd+" éléments)");
            }
            else
            {
                nombre_element.setText("("+total_occurence_bdd+" élément)");
            }
        }
        else
        {
            nombre_element.setText("(0 élément)");
        }
		/*---------------------fin occrence element bdd--------------------*/
	}

    /*
     * (non-Javadoc)
     * @see com.privifen.mho.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered, so the two calls must stay paired.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Reuses the existing instances and reopens the ones closed in onPause.
		setUpDS();
    }
    /*
     * (non-Javadoc)
     * @see com.privifen.mho.BaseActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnReceiver);
		// Null checks cover a pause that comes before setUpDS has created a source.
		if(activiteDataSource != null){
			activiteDataSource.close();
		}
		if(villeDataSource != null){
			villeDataSource.close();
		}
		if(chambreDataSource != null){
			chambreDataSource.close();
		}
		if(hotelDataSource != null){
			hotelDataSource.close();
		}
		if(infoVilleDataSource != null){
			infoVilleDataSource.close();
		}
		if(placeDataSource != null){
			placeDataSource.close();
		}
		if(restoDataSource != null){
			restoDataSource.close();
		}
		if(serviceDataSource != null){
			serviceDataSource.close();
		}
    }
	/**
	 * Go to HotelActivity
	 * @param view
	 */
	public void goToHotelFinder(View view) {
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, HotelActivity.class);
		// Forwards the current mode so the next screen starts in the same state.
		intent.putExtra("onLine",isConnected);
		startActivity(intent);
	}
	/**
	 * Go to VilleActivity
	 * @param view
	 */
	public void goToVilleFinder(View view) {
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, VilleActivity.class);
		intent.putExtra("onLine",isConnected);
		startActivity(intent);
	}
	/**
	 * Go to RestoActivity
	 * @param view
	 */
	public void goToRestoFinder(View view) {
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, RestoActivity.class);
		intent.putExtra("onLine",isConnected);
		startActivity(intent);
	}
	/**
	 * Go to ActiviteActivity
	 * @param view
	 */
	public void goToActiviteFinder(View view) {
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, ActiviteActivity.class);
		intent.putExtra("onLine",isConnected);
		startActivity(intent);
	}

	/**
	 * Go to TransportActivity
	 * @param v
	 */
	public void goToTransport(View v) {
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, TransportActivity.class);
		// Unlike the finder methods, this passes no "onLine" extra.
		startActivity(intent);
	}
	/**
	 * Go to InfosPratiquesActivity
	 * @param v
	 */
	public void goToInfosPratiques(View v) {
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, InfosPratiquesActivity.class);
		startActivity(intent);
	}
    @Override
    public void onBackPressed() {

        Log.i(this.getClass().getName(), "imageLoader.stop()");
        // Stops imageLoader, which comes from BaseActivity, before default back handling finishes
        // the activity.
        imageLoader.stop();
        super.onBackPressed();
    }

    private BroadcastReceiver mConnReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                    // Offline applies only when neither the current nor the other network is
                    // connected, and a missing NetworkInfo counts as disconnected; this receiver
                    // never switches back to online.
                    if((currentNetworkInfo==null || !currentNetworkInfo.isConnected())
					&& (otherNetworkInfo == null || !otherNetworkInfo.isConnected())){
						Toast.makeText(MainActivity.this,"Bascule en mode non connecté",Toast.LENGTH_LONG).show();
                        isConnected = 0;
                        // Restyles this instance in place instead of relaunching it.
                        makeWidgetStyle(isConnected);
                    }
            }
    };
    private View.OnClickListener switchOffLineListener=new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The new instance reads this value from its "onLine" extra in onCreate. Nothing
            // finishes the current instance, so it stays below the new one in the back stack.
            isConnected = 0;
            Intent intent=new Intent();
            intent.setClass(MainActivity.this, MainActivity.class);
            intent.putExtra("onLine", isConnected);
            startActivity(intent);
            Toast.makeText(MainActivity.this,"Bascule en mode non connecté",Toast.LENGTH_LONG).show();

        }
    };
    private View.OnClickListener switchOnLineListener=new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Mirror of switchOffLineListener, relaunching with "onLine" set to 1.
            isConnected = 1;
            Intent intent=new Intent();
            intent.setClass(MainActivity.this, MainActivity.class);
            intent.putExtra("onLine", isConnected);
            startActivity(intent);
            Toast.makeText(MainActivity.this,"Bascule en mode connecté",Toast.LENGTH_LONG).show();

        }
    };
	/**
	 * Initialise les Bases de donnees
	 */
    private void setUpDS(){

        // Each source is constructed only once but opened on every call, because both onCreate and
        // onResume call this method.
        if ( activiteDataSource == null){
        	activiteDataSource = new ActiviteDataSource(this);
		}
		if (activiteDataSource != null) {
			activiteDataSource.open();
		}

        if ( villeDataSource == null){
			villeDataSource = new VilleDataSource(this);
		}
		if (villeDataSource != null) {
			villeDataSource.open();
		}
			
        if ( chambreDataSource == null){
			chambreDataSource = new ChambreDataSource(this);
		}
		if (chambreDataSource != null) {
			chambreDataSource.open();
		}

        if ( hotelDataSource == null){
			hotelDataSource = new HotelDataSource(this);
		}
		if (hotelDataSource != null) {
			hotelDataSource.open();
		}

        if ( infoVilleDataSource == null){
			infoVilleDataSource = new InfoVilleDataSource(this);
		}
		if (infoVilleDataSource != null) {
			infoVilleDataSource.open();
		}

        if ( placeDataSource == null){
			placeDataSource = new PlaceDataSource(this);
		}
		if (placeDataSource != null) {
			placeDataSource.open();
		}

        if ( restoDataSource == null){
			restoDataSource = new RestoDataSource(this);
		}
		if (restoDataSource != null) {
			restoDataSource.open();
		}

        if ( serviceDataSource == null){
			serviceDataSource = new ServiceDataSource(this);
		}
		if (serviceDataSource != null) {
			serviceDataSource.open();
		}

    }
    /**
	 * Construit les widgets(Title, color, image) sur le menu, en fonction de la cible de l'utilisateur
	 *@param isConnected
	 *            recoit l'etat en ligne ou hors en ligne de l'application
	 */
    private void makeWidgetStyle(int isConnected)
    {
		CharSequence titre_hp_message = null;
		CharSequence monVoyageText = null;
		// Resets to the online defaults first (carnet switch hidden, count label shown); the
		// offline branch then overrides them.
		imbSwitchCarnet.setVisibility(View.GONE);
        nombre_element.setVisibility(View.VISIBLE);
    	try{
    		if(isConnected==1)
    		{
    			titre_hp_message="Préciser votre recherche";
    			monVoyageText = "Carnet de voyage";
    		}
    		else
    		{
    			titre_hp_message="Mon carnet de voyage";
    			monVoyageText = "Retour à Mho.mg";
    			/*-------------------début relativelyout-------------------*/
    			imbSwitchCarnet.setVisibility(View.VISIBLE);
                // String concatenation turns each int count into its decimal text, e.g. 4 becomes
                // "4".
                tvNbVille.setText(""+nombre_occurence_ville);
                tvNbHotel.setText(""+nombre_occurence_hotel);
                tvNbResto.setText(""+nombre_occurence_resto);
                tvNbActivite.setText(""+nombre_occurence_activite);

                // A bubble is shown only for a positive count, e.g. 0 hotels keeps the hotel
                // bubble GONE.
                int visibilite = nombre_occurence_ville > 0 ? View.VISIBLE : View.GONE;
                bulleNbVille.setVisibility(visibilite);
                visibilite = nombre_occurence_hotel > 0 ? View.VISIBLE : View.GONE;
                bulleNbHotel.setVisibility(visibilite);
                visibilite = nombre_occurence_resto > 0 ? View.VISIBLE : View.GONE;
				bulleNbResto.setVisibility(visibilite);
                visibilite = nombre_occurence_activite > 0 ? View.VISIBLE : View.GONE;
				bulleNbActivite.setVisibility(visibilite);
                nombre_element.setVisibility(View.GONE);
				/*-------------------fin relativelyout-------------------*/
    		}
			tvTitreHp.setText(titre_hp_message);
			tvMonVoyage.setText(monVoyageText);
    		// Uses the parameter, which shadows the field of the same name; the receiver passes
    		// the field after setting it to 0.
    		imbSwitch.setBackgroundDrawable((isConnected==1)?getResources().getDrawable(R.drawable.fleche):getResources().getDrawable(R.drawable.fleche2));
    		rlTitreHp.setBackgroundColor((isConnected==1)?getResources().getColor(R.color.violet):getResources().getColor(R.color.orange_footer));
    		footer.setBackgroundColor((isConnected==1)?getResources().getColor(R.color.orange_footer):getResources().getColor(R.color.violet));
    	}catch (Resources.NotFoundException e) {
    		// A missing resource is only logged, so the widgets keep whatever styling was applied
    		// before the exception.
    		Log.i(getClass().getName(), ""+e.getMessage());
    	}
    }
}
