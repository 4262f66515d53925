/*
 * Shows one city's details, either from a REST service when online or from local data sources when
 * offline, depending on the "onLine" intent extra. Online, onCreate calls getVilleInfo, which
 * starts a loader; onLoadFinished parses the JSON into a Ville, fills the views, then chains a
 * nearby search whose places become map markers. Offline, getVilleInfoOffLine reads the stored
 * city and its infos directly and fills the same views. Both paths sort info entries by type into
 * four collapsible sections, and opening one section, or the map, hides the others. Save stores
 * the loaded city and downloads its image and a static map in background tasks, delete removes the
 * rows and files, and data sources are opened by setUpDS in onCreate and onResume and closed in
 * onPause.
 */
package com.privifen.mho;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.privifen.dao.ActiviteDataSource;
import com.privifen.dao.ChambreDataSource;
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.InfoVilleDataSource;
import com.privifen.dao.PlaceDataSource;
import com.privifen.dao.RestoDataSource;
import com.privifen.dao.ServiceDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.InfoVille;
import com.privifen.pojo.Place;
import com.privifen.pojo.Ville;
import com.privifen.serializable.SearchActiviteRequest;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.serializable.SearchRestoRequest;
import com.privifen.serializable.SearchVilleRequest;
import com.privifen.utils.NavigationView;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.Util;
import com.privifen.views.CustomMapFragment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class VilleInfoActivity extends AbsListViewBaseActivity implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, NavigationView.NavigationListener {
	
	/**
	 * City being shown, restored from saved state or the launching intent. Its id builds the REST
	 * URL and the hotel, restaurant and activity searches; its name is filled from the loaded city
	 * when it arrives empty.
	 */
	private SearchVilleRequest request;
	
	/**
	 * 1 means online and any other value offline. It starts at 1, is replaced in onCreate by the
	 * intent extra, set to 0 by the connectivity receiver and set back to 1 by
	 * switchOnLineListener.
	 */
	private int isConnected = 1;
	
	private ProgressDialog mProgressDialog;
	
	private LayoutInflater inflator;
	
	/**
	 * Last loader built by onCreateLoader, kept so that cancelling the progress dialog can stop
	 * it.
	 */
	private Loader<RESTLoader.RESTResponse> loader;
	
	private ScrollView scrollView;
	/**
	 * Flipped by lireLaSuite; true means the full description is shown in place of the intro.
	 */
	private boolean isWrapContent = false;
	private ImageView imageVille;
	private ImageView mapOffline;
	private TextView nom;
	private TextView nomMg;
	private TextView nomSurImage;
	private TextView nomRegion;
	private TextView aVoir;
	private TextView intro;
	private TextView desc;
	private TextView nbHotel;

	/**
	 * Set only after an online parse succeeds; onSaveClick inserts this object into the local
	 * store.
	 */
	private Ville ville_a_inserer;
	private CustomMapFragment supportMapFragment;
	private GoogleMap map;
	private Marker markerVille;
	/**
	 * City position, set only when the online response carries a formatted address and the map
	 * exists; tapping the name over the image recentres on it.
	 */
	private LatLng point;
	/**
	 * Screen width in pixels and the image container's layout-param height, set in onCreate; both
	 * load paths scale the city bitmap to exactly this size.
	 */
	int targetW;
	int targetH;
	/**
	 * Starts with memory caching on; both load paths replace it with options that skip the memory
	 * cache and use EXACTLY scaling.
	 */
	DisplayImageOptions options;

	private LinearLayout labelBanques, labelPharmacies, labelMedecins, labelAirmad, labelMap;
	private LinearLayout listInfosBanques, listInfosPharmacies, listInfosHopitaux, listInfosAirMad;
	private RelativeLayout containerInfosBanques, containerInfosPharmacies, containerInfosHopitaux, containerInfosAirMad;
	
	private RelativeLayout footer;
	private RelativeLayout portLogo;
	private RelativeLayout navHeader;

	private FrameLayout imbSave;

	private Button bShowHotel;
	private Button bShowRestaurant;
	private Button bShowActivites;

	private TextView tvNbVille;
	private TextView tvNbHotel;
	private TextView tvNbResto;
	private TextView tvNbActivite;
	private TextView tvMonVoyage;
	/**
	 * Local-store counts read once in onCreate and shown in the offline header badges by
	 * makeWidgetStyle.
	 */
	private int nombre_occurence_ville = 0;
	 /**
	  * Filled from the "real_img" JSON field. It is used both to display the online image and as
	  * the download source when saving.
	  */
	 private String real_image_path = "";
	 
	private RelativeLayout bulleNbVille, bulleNbHotel, bulleNbResto, bulleNbActivite;

	private TextView tvLblMHO;

	private ImageButton bConnect;
	private ImageButton imbSwitchOffline;
	private ImageButton lireSuite;
	/**
	 * Open state of each collapsible section and of the map; each click handler in onCreate flips
	 * one flag and clears the others when it opens.
	 */
	private boolean showBanques = false;
	private boolean showPharmacies = false;
	private boolean showHopitaux = false;
	private boolean showAirMad = false;
	private boolean showMap = false;

	private RelativeLayout port_image;
	private TextView monvoyage = null;

	private ActiviteDataSource activiteDataSource     = null;
	private ChambreDataSource  chambreDataSource      = null;
	private HotelDataSource    hotelDataSource        = null;
	private InfoVilleDataSource infoVilleDataSource   = null;
	private PlaceDataSource   placeDataSource         = null;
	private RestoDataSource    restoDataSource        = null;
	private ServiceDataSource  serviceDataSource      = null;
	private VilleDataSource    villeDataSource        = null;

	/**
	 * Set by the offline load; onDeleteClick removes this city and its files.
	 */
	private Ville ville_a_supprimer = null;
	private int nombre_occurence_hotel     = 0;
	private int nombre_occurence_resto     = 0;
	private int nombre_occurence_activite  = 0;
	private TextView nombre_element;
	/**
	 * Holds the same city count as nombre_occurence_ville and feeds the "(n ville)" label built in
	 * onCreate.
	 */
	private int total_occurence_bdd = 0;
	
    /**
     * Used only for the offline static-map image, so it fades in the first time each map URI is
     * shown.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Reacts only to a loss of connectivity and never switches back online. Only the isConnected
	 * flag and the header and footer styling change; the loaded content and the listeners bound in
	 * onCreate stay as they were.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			NetworkInfo currentNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

			// Offline is declared only when both the current and the other network are missing or
			// disconnected, so losing one of two networks is ignored.
			if ((currentNetworkInfo == null || !currentNetworkInfo
					.isConnected())
					&& (otherNetworkInfo == null || !otherNetworkInfo
							.isConnected())) {
				Toast.makeText(VilleInfoActivity.this,
						"Bascule en mode non connecté", Toast.LENGTH_LONG)
						.show();
				isConnected = 0;
				makeWidgetStyle(isConnected);
			}
		}

	};
	
	/**
	 * Binds views, wires the section toggles and the map, then reads the connection mode and the
	 * request and starts the matching load. Data sources must be opened before the counts are
	 * read, and makeWidgetStyle runs last so it reflects the final isConnected value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Portrait only and no title bar; requestWindowFeature has to run before setContentView,
		// or Android rejects it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RESTLoader.disableConnectionReuseIfNecessary();

		inflator = LayoutInflater.from(this);

		setContentView(R.layout.activity_info_ville_new);

		NavigationView navBar = (NavigationView) findViewById(R.id.navigation);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		imageVille = (ImageView) findViewById(R.id.image_ville);
		mapOffline = (ImageView) findViewById(R.id.mapOffline);

		nom = (TextView) findViewById(R.id.nom);
		nomMg = (TextView) findViewById(R.id.nom_mg);
		nomSurImage = (TextView) findViewById(R.id.name_ville);

		nomRegion = (TextView) findViewById(R.id.aeroport);
		aVoir = (TextView) findViewById(R.id.a_voir);

		intro = (TextView) findViewById(R.id.intro);
		desc = (TextView) findViewById(R.id.desc);
		lireSuite = (ImageButton) findViewById(R.id.lire_suite);

		nbHotel = (TextView) findViewById(R.id.nbr_hotel);

		labelBanques = (LinearLayout) findViewById(R.id.titre_desc);
		labelPharmacies = (LinearLayout) findViewById(R.id.titre2);
		labelMedecins = (LinearLayout) findViewById(R.id.titre3);
		labelAirmad = (LinearLayout) findViewById(R.id.titre4);

		containerInfosBanques = (RelativeLayout) findViewById(R.id.port_info_banque);
		// containerInfosHopitaux wraps the port_info_medecin view and containerInfosPharmacies
		// wraps port_info_hopitaux; the show and hide code below goes by these field names.
		containerInfosHopitaux = (RelativeLayout) findViewById(R.id.port_info_medecin);
		containerInfosPharmacies = (RelativeLayout) findViewById(R.id.port_info_hopitaux);
		containerInfosAirMad = (RelativeLayout) findViewById(R.id.port_info_airmad);

		footer = (RelativeLayout) findViewById(R.id.footer);
		navHeader = (RelativeLayout) findViewById(R.id.nav_header);

		bulleNbVille = (RelativeLayout) findViewById(R.id.picto_nb_ville);
		bulleNbHotel = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
		bulleNbResto = (RelativeLayout) findViewById(R.id.picto_nb_resto);
		bulleNbActivite = (RelativeLayout) findViewById(R.id.picto_nb_activite);

		portLogo = (RelativeLayout) findViewById(R.id.port_logo);

		bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
		listInfosBanques = (LinearLayout) findViewById(R.id.info_ville_banque);
		listInfosHopitaux = (LinearLayout) findViewById(R.id.info_ville_medecin);
		listInfosPharmacies = (LinearLayout) findViewById(R.id.info_ville_pharmacie);
		listInfosAirMad = (LinearLayout) findViewById(R.id.info_ville_airmad);
		labelMap = (LinearLayout) findViewById(R.id.map);
		labelMap.setDrawingCacheBackgroundColor(0);

		imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
		imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);

		bShowHotel = (Button) findViewById(R.id.showhotel);
		bShowRestaurant = (Button) findViewById(R.id.showrestaurant);
		bShowActivites = (Button) findViewById(R.id.showactivites);

		tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
		tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
		tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
		tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);

		tvLblMHO = (TextView) findViewById(R.id.lblMHO);
		tvMonVoyage = (TextView) findViewById(R.id.monvoyage);

		bulleNbVille.setVisibility(View.GONE);
		bulleNbHotel.setVisibility(View.GONE);
		bulleNbResto.setVisibility(View.GONE);
		bulleNbActivite.setVisibility(View.GONE);
		port_image = (RelativeLayout) findViewById(R.id.port_image);

		// targetW is the full screen width, and targetH is copied from the image container's
		// layout params instead of a measured height, because nothing has been laid out yet at
		// this point.
		DisplayMetrics ecran = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		targetW = ecran.widthPixels;
		ViewGroup.LayoutParams params = port_image.getLayoutParams();
		targetH = params.height;

		supportMapFragment = ((CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap));
		// The map fragment and the GoogleMap can both be absent; map stays null then, and every
		// later map use checks for it.
		if (supportMapFragment != null) {
			map = supportMapFragment.getMap();

			supportMapFragment.getView().setDrawingCacheBackgroundColor(0);
			supportMapFragment.getView().setDrawingCacheEnabled(false);
			
			// Keep the scroll view from stealing touch events while the map is dragged
			supportMapFragment.setListener(new CustomMapFragment.OnTouchListener() {
		           @Override
		           public void onTouch() {
		                scrollView.requestDisallowInterceptTouchEvent(true);
		           }
		       });
		}
		if(map != null)
			map.setMyLocationEnabled(true);
		
		// All four info lists and both forms of the map start hidden; their labels reveal them on
		// demand.
		listInfosBanques.setVisibility(View.GONE);
		listInfosPharmacies.setVisibility(View.GONE);
		listInfosHopitaux.setVisibility(View.GONE);
		listInfosAirMad.setVisibility(View.GONE);
		
		mapOffline.setVisibility(View.GONE);
		supportMapFragment.getView().setVisibility(View.GONE);
		
		// Tapping a section label toggles its own list. Opening it closes the other three lists
		// and both map forms, so at most one section is open; closing it hides only its own list.
		labelAirmad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAirMad = !showAirMad;
				listInfosAirMad.setVisibility(showAirMad ? View.VISIBLE : View.GONE);

				if (showAirMad) {
					showBanques = false;
					showPharmacies = false;
					showHopitaux = false;
					showMap = false;

					listInfosBanques.setVisibility(View.GONE);
					listInfosPharmacies.setVisibility(View.GONE);
					listInfosHopitaux.setVisibility(View.GONE);
					
					mapOffline.setVisibility(View.GONE);
					supportMapFragment.getView().setVisibility(View.GONE);
				}

			}
		});

		labelMedecins.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHopitaux = !showHopitaux;
				listInfosHopitaux.setVisibility(showHopitaux ? View.VISIBLE : View.GONE);

				if (showHopitaux) {
					showBanques = false;
					showPharmacies = false;
					showAirMad = false;
					showMap = false;

					listInfosBanques.setVisibility(View.GONE);
					listInfosPharmacies.setVisibility(View.GONE);
					listInfosAirMad.setVisibility(View.GONE);
					
					mapOffline.setVisibility(View.GONE);
					supportMapFragment.getView().setVisibility(View.GONE);
				}
			}
		});

		labelBanques.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBanques = !showBanques;
				listInfosBanques.setVisibility(showBanques ? View.VISIBLE : View.GONE);

				if (showBanques) {
					showPharmacies = false;
					showHopitaux = false;
					showAirMad = false;
					showMap = false;

					listInfosPharmacies.setVisibility(View.GONE);
					listInfosHopitaux.setVisibility(View.GONE);
					listInfosAirMad.setVisibility(View.GONE);
					
					mapOffline.setVisibility(View.GONE);
					supportMapFragment.getView().setVisibility(View.GONE);
				}
			}
		});

		labelPharmacies.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPharmacies = !showPharmacies;
				listInfosPharmacies.setVisibility(showPharmacies ? View.VISIBLE : View.GONE);

				if (showPharmacies) {
					showBanques = false;
					showHopitaux = false;
					showAirMad = false;
					showMap = false;

					listInfosBanques.setVisibility(View.GONE);
					listInfosHopitaux.setVisibility(View.GONE);
					listInfosAirMad.setVisibility(View.GONE);
					
					mapOffline.setVisibility(View.GONE);
					supportMapFragment.getView().setVisibility(View.GONE);
				}
			}
		});

		// The map label shows the stored static map image when offline and the live map fragment
		// when online. Opening it collapses every info list.
		labelMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap = !showMap;
				
				if(isConnected != 1)
					mapOffline.setVisibility(showMap ? View.VISIBLE : View.GONE);
				else
					supportMapFragment.getView().setVisibility(showMap ? View.VISIBLE : View.GONE);

				if (showMap) {
					showPharmacies = false;
					showBanques = false;
					showHopitaux = false;
					showAirMad = false;
					
					listInfosBanques.setVisibility(View.GONE);
					listInfosHopitaux.setVisibility(View.GONE);
					listInfosAirMad.setVisibility(View.GONE);
					listInfosPharmacies.setVisibility(View.GONE);
					
					// Posted so the scroll runs after the newly visible map has been laid out;
					// scrolling straight away would stop short of the new bottom.
					scrollView.post(new Runnable() {
					    @Override
					    public void run() {
					        scrollView.fullScroll(View.FOCUS_DOWN);
					    }
					});

				}
			}
		});
		
		// Tapping the name over the image recentres the live map at zoom 15, closer than the 13
		// used when the city loads, and reopens the marker's info window. It does nothing until an
		// online load has set point.
		nomSurImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(map != null && point != null)
				{
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
					if(markerVille != null)
						markerVille.showInfoWindow();
				}
			}
		});

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement...");
		// Cancelling the dialog stops the running loader, so a slow request can be abandoned with
		// the back key, while touches outside the dialog are ignored.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (loader != null)
				{
					loader.stopLoading();
				}
			}
		});

		navBar.setNavigationClickListener(this);
		navBar.showBtnSaveFiche();
		navBar.setImageBtn(1, 0);

		desc.setVisibility(View.GONE);

		// Counts are read once at creation, so the offline badges do not follow later saves or
		// deletes until the activity is recreated.
		setUpDS();
		nombre_occurence_activite = activiteDataSource.getCount();
		nombre_occurence_hotel = hotelDataSource.getCount();
		nombre_occurence_resto = restoDataSource.getCount();
		nombre_occurence_ville = villeDataSource.getCount();
		total_occurence_bdd = villeDataSource.getCount();
		nombre_element = (TextView)findViewById(R.id.nbr_monvoyage);
		monvoyage = (TextView)findViewById(R.id.monvoyage);

		// Singular or plural label, for example 0 gives "(0 ville)", 1 gives "(1 ville)" and 3
		// gives "(3 villes)".
		if(total_occurence_bdd > 0)
		{
			if(total_occurence_bdd > 1)
				nombre_element.setText("("+total_occurence_bdd+" villes)");
			else
				nombre_element.setText("("+total_occurence_bdd+" ville)");
		}
		else
			nombre_element.setText("(0 ville)");

		Intent defaultIntent = getIntent();
		// Defaults to online when there is no intent or the extra is missing.
		isConnected = defaultIntent != null ? defaultIntent.getIntExtra("onLine", 1) : 1;

		// The footer gets the opposite action from bConnect and portLogo. For example, with
		// onLine=0 the footer switches back online while bConnect and portLogo reopen the offline
		// city list.
		footer.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
		bConnect.setOnClickListener(isConnected != 1 ? switchOffLineListener : switchOnLineListener);
		portLogo.setOnClickListener(isConnected != 1 ? switchOffLineListener : switchOnLineListener);

		// Saved state takes priority over the launching intent; both use the key "GetVilleInfo".
		request = savedInstanceState != null ? (SearchVilleRequest) savedInstanceState.getSerializable("GetVilleInfo") : null;
		if (request == null)
		{
			Intent intent = getIntent();
			request = intent != null ? (SearchVilleRequest) intent.getSerializableExtra("GetVilleInfo") : null;
		}

		navBar.setIsConnected(isConnected);

		// The mode chosen here decides which of the two load paths fills the shared views.
		if(isConnected == 1)
			getVilleInfo(request);
		else
			getVilleInfoOffLine(request);

		makeWidgetStyle(isConnected);
	}
	
	/**
	 * Clears the fade-in record so images fade again on the next visit, and returns the current
	 * connection mode to the caller as a result extra.
	 */
	@Override
	public void onBackPressed()
	{
		AnimateFirstDisplayListener.displayedImages.clear(); 
		Intent returnIntent = new Intent();
		returnIntent.putExtra("onLine",isConnected);
		setResult(RESULT_OK,returnIntent);
		super.onBackPressed();
	}
	
	/**
	 * Click handler bound from the layout. The first tap swaps the short intro for the full
	 * description; the button then hides itself, so it cannot switch back.
	 */
	public void lireLaSuite(View view)
	{
		isWrapContent = !isWrapContent;
		if (isWrapContent)
		{
			intro.setVisibility(View.GONE);
			desc.setVisibility(View.VISIBLE);
		} else
		{
			desc.setVisibility(View.GONE);
			intro.setVisibility(View.VISIBLE);
		}
		lireSuite.setVisibility(View.GONE);
	}
	
	/**
	 * Dismisses the dialog so it does not outlive the window, unregisters the receiver registered
	 * in onResume, and closes the five data sources that setUpDS opens again on resume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		unregisterReceiver(mConnReceiver);
		if(activiteDataSource != null)
		{ 
			activiteDataSource.close();
		}
		if(villeDataSource != null)
		{ 
			villeDataSource.close();
		}
		if(hotelDataSource != null)
		{ 
			hotelDataSource.close();
		}
		if(infoVilleDataSource != null)
		{ 
			infoVilleDataSource.close();
		}
		if(restoDataSource != null)
		{ 
			restoDataSource.close();
		}	
	}
	
	/**
	 * The connectivity receiver is active only between onResume and onPause; setUpDS reopens the
	 * sources that onPause closed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		registerReceiver(mConnReceiver,new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION));
		setUpDS();

	}
	
	/**
	 * A null request does nothing, and no dialog is shown. restartLoader with the VILLE_INFO id
	 * replaces any previous load of that id, and the null params make onCreateLoader choose GET.
	 */
	protected void getVilleInfo(SearchVilleRequest request)
	{
		if (request != null)
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.show();
			}
			Uri uri = Uri.parse("http://www.travel-api.example/api_rest/v4/villes/" + request.getId());
			Log.d("http://www.travel-api.example/api_rest/v4/villes/" + request.getId(), "http://www.travel-api.example/api_rest/v4/villes/" + request.getId());

			Bundle args = new Bundle();
			args.putParcelable(RESTLoader.ARGS_URI, uri);
			args.putParcelable(RESTLoader.ARGS_PARAMS, null);

			getSupportLoaderManager().restartLoader(RESTLoader.VILLE_INFO, args, this);
		}
	}
	
	/**
	 * Called only from onLoadFinished once the city has parsed. It uses its own loader id so it
	 * does not replace the city load, and it shows no progress dialog.
	 */
	private void nearbysearch(int id)
	{
		Uri uri = Uri.parse("http://www.travel-api.example/api_rest/v1/nearbysearch/villes/" + id);
		Log.d("http://www.travel-api.example/api_rest/v1/nearbysearch/villes/" + id, "http://www.travel-api.example/api_rest/v1/nearbysearch/villes/" + id);

		Bundle args = new Bundle();
		args.putParcelable(RESTLoader.ARGS_URI, uri);
		args.putParcelable(RESTLoader.ARGS_PARAMS, null);

		getSupportLoaderManager().restartLoader(RESTLoader.NEARBY_SEARCH, args, this);
	}
	
	/**
	 * Both keys must be present; the params key counts as present even when it holds null, as the
	 * callers do. Null params give a GET loader and a Bundle gives a POST, while missing keys make
	 * the method return null.
	 */
	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args)
	{
		if (args != null && args.containsKey(RESTLoader.ARGS_URI) && args.containsKey(RESTLoader.ARGS_PARAMS))
		{
			Uri action = args.getParcelable(RESTLoader.ARGS_URI);
			Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
			if (params == null)
			{
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, action, params);
			} else
			{
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action, params);
			}
		} else
		{
			loader = null;
		}

		return loader;
	}
	
	/**
	 * Dismisses the dialog for any outcome, drops null results and ignores any status other than
	 * 200. It then dispatches on the loader id, either to render the city or to add map markers.
	 */
	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data)
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}

		// Check that there's actually something to process:
		if (loader == null || data == null)
		{
			return;
		}

		int code = data.getCode();
		String json = data.getData();
		Ville ville = null;
		Place place = null;
		List<InfoVille> infoList = null;
		List<Place> placeList = null;
		
		if (code == HttpURLConnection.HTTP_OK)
		{
			int loaderId = loader.getId();

			switch (loaderId)
			{
			case RESTLoader.VILLE_INFO:

				if(!TextUtils.isEmpty(json))
				{
					Log.i(getClass().getName(), "json : " + json);

					JsonFactory jf = new JsonFactory();
					try
					{
						// Jackson streaming parse: the root must be an object. Each loop turn
						// reads a field name, then advances to its value.
						JsonParser jp = jf.createJsonParser(json);
						if(jp.nextToken() == JsonToken.START_OBJECT)
						{
							ville = new Ville();

							while(jp.nextToken() != JsonToken.END_OBJECT)
							{ 
								String fieldname = jp.getCurrentName();
								jp.nextToken();

								// Each element of the "infos" array is read as an object whose
								// known fields fill one InfoVille; unknown fields are skipped by
								// name.
								if("infos".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY)
								{
									infoList = new ArrayList<InfoVille>();
									while(jp.nextToken() != JsonToken.END_ARRAY)
									{
										InfoVille info = new InfoVille();
										while(jp.nextToken() != JsonToken.END_OBJECT)
										{
											String namefield = jp.getCurrentName();
											jp.nextToken(); 

											if ("id".equals(namefield))
												info.setId(jp.getValueAsInt());
											else if ("type".equals(namefield))
												info.setType(jp.getValueAsInt());
											else if ("nom".equals(namefield))
												info.setNom(jp.getText());
											else if ("adresse".equals(namefield))
												info.setAdresse(jp.getText());
											else if ("telephone".equals(namefield))
												info.setTelephone(jp.getText());
											else if ("mail".equals(namefield))
												info.setMail(jp.getText());
										}
										infoList.add(info);
									}
								}
								// This chain runs after the infos branch as well; "infos" matches
								// none of its names, so the array is not reapplied to the city.
								if ("id".equals(fieldname))
									ville.setId(jp.getValueAsInt());
								else if ("nom".equals(fieldname))
									ville.setNomFr(jp.getText());
								else if ("nom_mg".equals(fieldname)) 
									ville.setNomMg(jp.getText());
								else if ("aeroport".equals(fieldname))
									ville.setAeroport(jp.getText());
								else if ("aeroport_code".equals(fieldname))
									ville.setAeroportCode(jp.getText());
								else if ("img".equals(fieldname))
									ville.setImg(jp.getText());
								else if ("real_img".equals(fieldname))
									real_image_path = jp.getText();
								else if ("a_voir".equals(fieldname))
									ville.setaVoir(jp.getText());
								else if ("short_desc".equals(fieldname))
									ville.setShortDesc(jp.getText());
								else if ("intro".equals(fieldname))
									ville.setIntro(jp.getText());
								else if ("description".equals(fieldname))
									ville.setDescription(jp.getText());
								else if ("nom_region".equals(fieldname))
									ville.setNomRegion(jp.getText());
								else if ("nb_hotel".equals(fieldname))
									ville.setNbHotel(jp.getValueAsInt());
								else if ("nb_resto".equals(fieldname))
									ville.setNbResto(jp.getValueAsInt());
								else if ("nb_activite".equals(fieldname))
									ville.setNbActivite(jp.getValueAsInt());
								else if ("latitude".equals(fieldname))
									ville.setLatitude(jp.getValueAsDouble());
								else if ("longitude".equals(fieldname))
									ville.setLongitude(jp.getValueAsDouble());
								else if ("formatted_address".equals(fieldname))
									ville.setFormattedAddress(jp.getText());
							}
						}
						// If parsing throws, ville keeps whatever fields were set before the
						// error, and the rendering below still runs on it.
						jp.close();

					} catch (JsonParseException e)
					{
						Log.e(getClass().getName(), "JsonParseException", e);
					} catch (IOException e)
					{
						Log.e(getClass().getName(), "IOException", e);
					}

					if(ville != null)
					{
						// The nearby search starts before rendering; its markers arrive later
						// through a second onLoadFinished call.
						nearbysearch(ville.getId());
						
						// A marker is added only when a formatted address exists, and it is placed
						// at the parsed coordinates even if they are zero. The map opens at zoom
						// 13 on the city.
						if(map != null && !TextUtils.isEmpty(ville.getFormattedAddress()))
						{
							point = new LatLng(ville.getLatitude(), ville.getLongitude());
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
							markerVille = map.addMarker(new MarkerOptions().title(ville.getFormattedAddress()).position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_map_ville)));
							markerVille.showInfoWindow();
			         }
						
						// Gives the hotel, restaurant and activity searches a display name when
						// the launching request carried none.
						if (request != null && TextUtils.isEmpty(request.getName()))
								request.setName(ville.getNomFr());
						
						// Only a non-empty info list is attached, so the grouping below is skipped
						// when the response had no infos.
						if(infoList != null && infoList.size()>0)
							ville.setInfos(infoList);

						// Each listing button appears only when the server reports at least one
						// item of that kind.
						bShowHotel.setVisibility(ville.getNbHotel() > 0 ? View.VISIBLE : View.GONE);
						bShowRestaurant.setVisibility(ville.getNbResto() > 0 ? View.VISIBLE : View.GONE);
						bShowActivites.setVisibility(ville.getNbActivite() > 0 ? View.VISIBLE : View.GONE);

						DisplayMetrics ecran = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(ecran);
						int largeur = ecran.widthPixels;

						ViewGroup.LayoutParams layout = imageVille.getLayoutParams();
						layout.width = largeur;
						imageVille.setLayoutParams(layout);
						
						options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new SimpleBitmapDisplayer()).build();
						// The bitmap is loaded off-screen and then scaled to targetW by targetH
						// without filtering before it is set, so the image fills the container
						// whatever its source size.
						imageLoader.loadImage(real_image_path, options, new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								imageVille.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, targetW, targetH, false));
							}
						});
						this.nom.setText(!TextUtils.isEmpty(ville.getNomFr()) ? ville.getNomFr() : "");
						nomMg.setText(new StringBuilder(getResources().getString(R.string.Nom_malgache)).append(" : ").append(!TextUtils.isEmpty(ville.getNomMg()) ? ville.getNomMg() : "").toString());
						nomSurImage.setText(!TextUtils.isEmpty(ville.getNomMg()) ? ville.getNomMg() : "");
						
						// With no value for nom_mg, both views that show it are hidden instead of
						// displaying an empty label.
						if(TextUtils.isEmpty(ville.getNomMg()))
						{
							nomMg.setVisibility(View.GONE);
							nomSurImage.setVisibility(View.GONE);
						}
						
						nomRegion.setText(!TextUtils.isEmpty(ville.getNomRegion()) ? ville.getNomRegion() : "");
						
						// With no "a_voir" text, its heading is hidden along with the text;
						// otherwise the HTML is rendered with clickable links.
						if(TextUtils.isEmpty(ville.getaVoir()))
						{
							findViewById(R.id.text_savoir).setVisibility(View.GONE);
							aVoir.setVisibility(View.GONE);
						}
						else
						{
							aVoir.setText(Html.fromHtml(ville.getaVoir()));
							aVoir.setMovementMethod(LinkMovementMethod.getInstance());
						}
						
						if(TextUtils.isEmpty(ville.getaVoir()))
							aVoir.setVisibility(View.GONE);
						
						// Intro and description are HTML with live links. The description also
						// stays hidden until lireLaSuite shows it.
						intro.setText(!TextUtils.isEmpty(ville.getIntro()) ? Html.fromHtml(ville.getIntro()) : "");
						intro.setMovementMethod(LinkMovementMethod.getInstance());
						if(TextUtils.isEmpty(ville.getIntro()))
							intro.setVisibility(View.GONE);
						desc.setText(!TextUtils.isEmpty(ville.getDescription()) ? Html.fromHtml(ville.getDescription()) : "");
						desc.setMovementMethod(LinkMovementMethod.getInstance());
						if(TextUtils.isEmpty(ville.getDescription()))
							desc.setVisibility(View.GONE);
						
						nbHotel.setText(Integer.toString(ville.getNbHotel()));

						// Entries are grouped by type: 1 for banques, 2 for pharmacies, 3 for
						// hopitaux and 4 for AirMad; any other type is dropped. For example, types
						// [1, 1, 3, 7] give two bank rows and one hospital row, and the pharmacy
						// and AirMad containers stay hidden.
						if(ville.getInfos() != null && ville.getInfos().size() > 0)
						{
							List<InfoVille> infoBanques = null;
							List<InfoVille> infoPharmacies= null;
							List<InfoVille> infoHopitaux = null;
							List<InfoVille> infoAirMad = null;
							
							for(InfoVille infoVille : ville.getInfos())
							{
								switch (infoVille.getType())
								{
								case 1:
									if(infoBanques == null)
										infoBanques = new ArrayList<InfoVille>();
									
									infoBanques.add(infoVille);									
									break;
								case 2:
									if(infoPharmacies == null)
										infoPharmacies = new ArrayList<InfoVille>();
									
									infoPharmacies.add(infoVille);									
									break;
								case 3:
									if(infoHopitaux == null)
										infoHopitaux = new ArrayList<InfoVille>();
									
									infoHopitaux.add(infoVille);
									break;
								case 4:
									if(infoAirMad == null)
										infoAirMad = new ArrayList<InfoVille>();
									
									infoAirMad.add(infoVille);
									break;
								}
							}
							
							// All four containers are hidden first, and each reappears only if its
							// group is non-empty. This step runs only when the city has infos;
							// otherwise the containers keep their layout visibility.
							containerInfosBanques.setVisibility(View.GONE);
							containerInfosHopitaux.setVisibility(View.GONE);
							containerInfosPharmacies.setVisibility(View.GONE);
							containerInfosAirMad.setVisibility(View.GONE);
							
							if(infoBanques != null && infoBanques.size() > 0)
							{
								containerInfosBanques.setVisibility(View.VISIBLE);
								for(InfoVille info : infoBanques)
								{
									if(info != null)
									{
										// Each entry inflates one row with no parent, so the row's
										// layout params come from its own layout. Empty address,
										// mail or phone fields hide their part of the row, and
										// rows are appended to whatever the list already holds.
										View view = inflator.inflate(R.layout.item_list_info_ville, null);
										
										TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
										TextView adresse = (TextView) view.findViewById(R.id.adresse);
										TextView mail = (TextView) view.findViewById(R.id.mail);
										TextView telephone = (TextView) view.findViewById(R.id.tel);
										LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
										LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
										LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
										
										nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
										adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
										adresse.setMovementMethod(LinkMovementMethod.getInstance());
										telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
										telephone.setMovementMethod(LinkMovementMethod.getInstance());
										mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
										mail.setMovementMethod(LinkMovementMethod.getInstance());
										
										if(TextUtils.isEmpty(info.getAdresse()))
											divAdresse.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getMail()))
											divEmail.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getTelephone()))
											divTel.setVisibility(View.GONE);
										
										listInfosBanques.addView(view);
									}
								}
							}
							
							// Same row building as for banks, for type 2 entries.
							if(infoPharmacies != null && infoPharmacies.size() > 0)
							{
								containerInfosPharmacies.setVisibility(View.VISIBLE);
								for(InfoVille info : infoPharmacies)
								{
									if(info != null)
									{
										View view = inflator.inflate(R.layout.item_list_info_ville, null);
										
										TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
										TextView adresse = (TextView) view.findViewById(R.id.adresse);
										TextView mail = (TextView) view.findViewById(R.id.mail);
										TextView telephone = (TextView) view.findViewById(R.id.tel);
										LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
										LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
										LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
										
										nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
										adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
										adresse.setMovementMethod(LinkMovementMethod.getInstance());
										telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
										telephone.setMovementMethod(LinkMovementMethod.getInstance());
										mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
										mail.setMovementMethod(LinkMovementMethod.getInstance());
										
										if(TextUtils.isEmpty(info.getAdresse()))
											divAdresse.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getMail()))
											divEmail.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getTelephone()))
											divTel.setVisibility(View.GONE);
										
										listInfosPharmacies.addView(view);
									}
								}
							}
							
							// Same row building as for banks, for type 3 entries.
							if(infoHopitaux != null && infoHopitaux.size() > 0)
							{
								containerInfosHopitaux.setVisibility(View.VISIBLE);
								for(InfoVille info : infoHopitaux)
								{
									if(info != null)
									{
										View view = inflator.inflate(R.layout.item_list_info_ville, null);
										
										TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
										TextView adresse = (TextView) view.findViewById(R.id.adresse);
										TextView mail = (TextView) view.findViewById(R.id.mail);
										TextView telephone = (TextView) view.findViewById(R.id.tel);
										LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
										LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
										LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
										
										nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
										adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
										adresse.setMovementMethod(LinkMovementMethod.getInstance());
										telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
										telephone.setMovementMethod(LinkMovementMethod.getInstance());
										mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
										mail.setMovementMethod(LinkMovementMethod.getInstance());
										
										if(TextUtils.isEmpty(info.getAdresse()))
											divAdresse.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getMail()))
											divEmail.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getTelephone()))
											divTel.setVisibility(View.GONE);
										
										listInfosHopitaux.addView(view);
									}
								}
							}
							
							// Same row building as for banks, for type 4 entries.
							if(infoAirMad != null && infoAirMad.size() > 0)
							{
								containerInfosAirMad.setVisibility(View.VISIBLE);
								for(InfoVille info : infoAirMad)
								{
									if(info != null)
									{
										View view = inflator.inflate(R.layout.item_list_info_ville, null);
										
										TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
										TextView adresse = (TextView) view.findViewById(R.id.adresse);
										TextView mail = (TextView) view.findViewById(R.id.mail);
										TextView telephone = (TextView) view.findViewById(R.id.tel);
										LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
										LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
										LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
										
										nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
										adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
										adresse.setMovementMethod(LinkMovementMethod.getInstance());
										telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
										telephone.setMovementMethod(LinkMovementMethod.getInstance());
										mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
										mail.setMovementMethod(LinkMovementMethod.getInstance());
										
										if(TextUtils.isEmpty(info.getAdresse()))
											divAdresse.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getMail()))
											divEmail.setVisibility(View.GONE);
										
										if(TextUtils.isEmpty(info.getTelephone()))
											divTel.setVisibility(View.GONE);
										
										listInfosAirMad.addView(view);
									}
								}
							}
						}
					}
					
					// Each info is stamped with the city id so that insertInfoVille links it to
					// the city when saved. If the city is already stored, the save button shows
					// its disabled drawable.
					if(ville != null)
					{
						if(ville.getInfos() != null && ville.getInfos().size() > 0)
						{
							for(InfoVille infoVille : ville.getInfos())
								infoVille.setIdVille(ville.getId());
						}
						ville_a_inserer = ville;
						if(villeDataSource.get(ville_a_inserer.getId()) != null)
						{
							try {
								imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
							} catch (Resources.NotFoundException enf) {
								Log.i(getClass().getName(), ""+enf.getMessage());
							}
						}
					}
				}
				
				// Returns to the top after the city load, including when the body was empty.
				scrollView.smoothScrollTo(0, 0);
				break;
				
			// Flattens the "infos", "hotels" and "resto" arrays into one place list, tagging each
			// place with the array it came from. The Ville created here only records that a root
			// object was seen.
			case RESTLoader.NEARBY_SEARCH:
				if(!TextUtils.isEmpty(json))
				{
					Log.i(getClass().getName(), "json : " + json);

					JsonFactory jf = new JsonFactory();
					try
					{
						JsonParser jp = jf.createJsonParser(json);
						if(jp.nextToken() == JsonToken.START_OBJECT)
						{
							ville = new Ville();

							while(jp.nextToken() != JsonToken.END_OBJECT)
							{ 
								String fieldname = jp.getCurrentName();
								jp.nextToken();

								if("infos".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY)
								{
									if(placeList == null)
										placeList = new ArrayList<Place>();
									
									while(jp.nextToken() != JsonToken.END_ARRAY)
									{
										place = new Place();
										while(jp.nextToken() != JsonToken.END_OBJECT)
										{
											String namefield = jp.getCurrentName();
											jp.nextToken(); 

											if ("nom".equals(namefield))
												place.setNom(jp.getText());
											else if ("latitude".equals(namefield))
											{
												place.setLatitude(jp.getValueAsDouble());
												Log.i("Place latitude:", place.getNom() + " " + place.getLatitude());
											}else if ("longitude".equals(namefield))
												place.setLongitude(jp.getValueAsDouble());
										}
										
										place.setType("infos");
										placeList.add(place);
									}
								}
								else if("hotels".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY)
								{
									if(placeList == null)
										placeList = new ArrayList<Place>();
									
									while(jp.nextToken() != JsonToken.END_ARRAY)
									{
										place = new Place();
										while(jp.nextToken() != JsonToken.END_OBJECT)
										{
											String namefield = jp.getCurrentName();
											jp.nextToken(); 

											if ("nom".equals(namefield))
												place.setNom(jp.getText());
											else if ("latitude".equals(namefield))
												place.setLatitude(jp.getValueAsDouble());
											else if ("longitude".equals(namefield))
												place.setLongitude(jp.getValueAsDouble());
										}
										
										place.setType("hotel");
										placeList.add(place);
									}
								}
								else if("resto".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY)
								{
									if(placeList == null)
										placeList = new ArrayList<Place>();
									
									while(jp.nextToken() != JsonToken.END_ARRAY)
									{
										place = new Place();
										while(jp.nextToken() != JsonToken.END_OBJECT)
										{
											String namefield = jp.getCurrentName();
											jp.nextToken(); 

											if ("nom".equals(namefield))
												place.setNom(jp.getText());
											else if ("latitude".equals(namefield))
												place.setLatitude(jp.getValueAsDouble());
											else if ("longitude".equals(namefield))
												place.setLongitude(jp.getValueAsDouble());
										}
										
										place.setType("resto");
										placeList.add(place);
									}
								}
							}
						}
						jp.close();

					} catch (JsonParseException e)
					{
						Log.e(getClass().getName(), "JsonParseException", e);
					} catch (IOException e)
					{
						Log.e(getClass().getName(), "IOException", e);
					}

					// Markers need both a parsed root and a live map. Places at exactly (0,0) are
					// skipped; the rest get the hotel icon when the test below matches the "hotel"
					// tag, and the restaurant icon otherwise, "infos" places included.
					if(ville != null && map != null)
					{
						if(placeList != null && placeList.size()>0)
						{
							for(Place _place : placeList)
							{
								if(_place.getLatitude() != 0 || _place.getLongitude() != 0)
								{
									if(_place.getType() == "hotel")
									{
										
										map.addMarker(new MarkerOptions()
										.title(_place.getNom())
										.position(new LatLng(_place.getLatitude(), _place.getLongitude()))
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_map_hotel)));
									}
									else
									{
										map.addMarker(new MarkerOptions()
										.title(_place.getNom())
										.position(new LatLng(_place.getLatitude(), _place.getLongitude()))
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_map_restaurant)));
									}
								}
							}
						}
						
					}
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Nothing here holds a reference to loader data, so there is nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader)
	{
		// Do nothing:
	}
	
	/**
	 * Layout click handler. It needs a request with a positive id and builds a hotel search
	 * limited to this city; the local request shadows the field, which is reached through
	 * this.request.
	 */
	public void goToHotelListOfVille(View view)
	{
		if(request != null && request.getId() > 0)
		{
			SearchHotelRequest request = new SearchHotelRequest();
			request.setVille(this.request.getId());
			request.setName(this.request.getName());
			Intent intent = new Intent();
			intent.setClass(this, HotelActivity.class);
			intent.putExtra("SearchHotelRequest", request);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
		}
	}
	
	/**
	 * Same as goToHotelListOfVille, for restaurants.
	 */
	public void goToRestoListOfVille(View view)
	{
		if(request != null && request.getId() > 0)
		{
			SearchRestoRequest request = new SearchRestoRequest();
			request.setVille(this.request.getId());
			request.setName(this.request.getName());
			Intent intent = new Intent();
			intent.setClass(this, RestoActivity.class);
			intent.putExtra("SearchRestoRequest", request);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
		}
	}
	
	/**
	 * Same as goToHotelListOfVille, for activities.
	 */
	public void goToActiviteListOfVille(View view)
	{
		if(request != null && request.getId() > 0)
		{
			SearchActiviteRequest request = new SearchActiviteRequest();
			request.setVille(this.request.getId());
			request.setName(this.request.getName());
			Intent intent = new Intent();
			intent.setClass(this, ActiviteActivity.class);
			intent.putExtra("SearchActiviteRequest", request);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
		}
	}
	
	/**
	 * Every intent carries the current connection mode. Indexes 0 to 3 open the hotel, city,
	 * restaurant and activity lists; 4 and 5 only log.
	 */
	@Override
	public void onNavigationClick(int btnIndex)
	{
		Intent intent = new Intent();
		intent.putExtra("onLine",isConnected);
		switch (btnIndex)
		{
		case 0:
			Log.i(getClass().getName(), "Button 1 clicked !");
			intent.setClass(this, HotelActivity.class);
			startActivity(intent);
			break;

		case 1:
			Log.i(getClass().getName(), "Button 2 clicked !");
			intent.setClass(this, VilleActivity.class);
			startActivity(intent);
			break;

		case 2:
			Log.i(getClass().getName(), "Button 3 clicked !");
			intent.setClass(this, RestoActivity.class);
			startActivity(intent);
			break;

		case 3:
			Log.i(getClass().getName(), "Button 4 clicked !");
			intent.setClass(this, ActiviteActivity.class);
			startActivity(intent);
			break;

		case 4:
			Log.i(getClass().getName(), "Button 5 clicked !");
			break;

		case 5:
			Log.i(getClass().getName(), "Button 6 clicked !");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Finishes this activity so that back from the home screen does not return here.
	 */
	@Override
	public void onBackToHPClick()
	{
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("onLine",isConnected);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Fades an image in for 500 ms only the first time its URI is shown. The list is static, so
	 * the record is shared by every instance until onBackPressed clears it, and it is synchronized
	 * because load callbacks can add to it from other threads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Offline counterpart of the city branch in onLoadFinished: it reads the stored row with the
	 * id narrowed to int and renders nothing if the row is absent. Counts are recomputed from the
	 * local tables, and the save button turns into the delete control.
	 */
	public void getVilleInfoOffLine(SearchVilleRequest request) {

		Ville ville = villeDataSource.get((int) request.getId());
		if(ville != null)
		{
			int nb_hotel   = hotelDataSource.getCountByIdVille(ville.getId());
			int nb_resto   = restoDataSource.getCountByIdVille(ville.getId());
			int nb_activite     = activiteDataSource.getCountByIdVille(ville.getId());
			ville.setNbActivite(nb_activite);
			ville.setNbHotel(nb_hotel);
			ville.setNbResto(nb_resto);
			
			bShowHotel.setVisibility(ville.getNbHotel() > 0 ? View.VISIBLE : View.GONE);
			bShowRestaurant.setVisibility(ville.getNbResto() > 0 ? View.VISIBLE : View.GONE);
			bShowActivites.setVisibility(ville.getNbActivite() > 0 ? View.VISIBLE : View.GONE);
			
			try {
				imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.suppression));
			} catch (Resources.NotFoundException e) {
				Log.i(getClass().getName(), ""+e.getMessage());
			}
			// Remembered so that onDeleteClick knows which city, infos and files to remove.
			ville_a_supprimer = ville;
			
			if (request != null && TextUtils.isEmpty(request.getName()))
				request.setName(ville.getNomFr());

			DisplayMetrics ecran = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(ecran);
			int largeur = ecran.widthPixels;

			ViewGroup.LayoutParams layout = imageVille.getLayoutParams();
			layout.width = largeur;
			imageVille.setLayoutParams(layout);
			
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new SimpleBitmapDisplayer()).build();
			imageLoader.loadImage("file://" + ville.getImg(), options, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					imageVille.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, targetW, targetH, false));
				}
			});
			
			// With no stored static map, the map label itself is hidden, so the offline map cannot
			// be opened empty.
			if(!TextUtils.isEmpty(ville.getMap()))
			{
				imageLoader.displayImage("file://" + ville.getMap(), mapOffline, options, animateFirstListener);
			}
			else
			{
				labelMap.setVisibility(View.GONE);
			}
			
			this.nom.setText(!TextUtils.isEmpty(ville.getNomFr()) ? ville.getNomFr() : "");
			nomMg.setText(new StringBuilder(getResources().getString(R.string.Nom_malgache)).append(" : ").append(!TextUtils.isEmpty(ville.getNomMg()) ? ville.getNomMg() : "").toString());
			nomSurImage.setText(!TextUtils.isEmpty(ville.getNomMg()) ? ville.getNomMg() : "");
			
			if(TextUtils.isEmpty(ville.getNomMg()))
			{
				nomMg.setVisibility(View.GONE);
				nomSurImage.setVisibility(View.GONE);
			}
			
			nomRegion.setText(!TextUtils.isEmpty(ville.getNomRegion()) ? ville.getNomRegion() : "");
			
			if(TextUtils.isEmpty(ville.getaVoir()))
			{
				findViewById(R.id.text_savoir).setVisibility(View.GONE);
				aVoir.setVisibility(View.GONE);
			}
			else
			{
				aVoir.setText(Html.fromHtml(ville.getaVoir()));
				aVoir.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			if(TextUtils.isEmpty(ville.getaVoir()))
				aVoir.setVisibility(View.GONE);
			
			intro.setText(!TextUtils.isEmpty(ville.getIntro()) ? Html.fromHtml(ville.getIntro()) : "");
			intro.setMovementMethod(LinkMovementMethod.getInstance());
			if(TextUtils.isEmpty(ville.getIntro()))
				intro.setVisibility(View.GONE);
			desc.setText(!TextUtils.isEmpty(ville.getDescription()) ? Html.fromHtml(ville.getDescription()) : "");
			desc.setMovementMethod(LinkMovementMethod.getInstance());
			if(TextUtils.isEmpty(ville.getDescription()))
				desc.setVisibility(View.GONE);
			
			nbHotel.setText(Integer.toString(ville.getNbHotel()));
			// Infos come from their own table, keyed by the city id set when the city was saved.
			List<InfoVille> infoList = infoVilleDataSource.getByIdVille(ville.getId());
			ville.setInfos(infoList);
			
			if(ville.getInfos() != null && ville.getInfos().size() > 0)
			{
				List<InfoVille> infoBanques = null;
				List<InfoVille> infoPharmacies= null;
				List<InfoVille> infoHopitaux = null;
				List<InfoVille> infoAirMad = null;
				
				for(InfoVille infoVille : ville.getInfos())
				{
					switch (infoVille.getType())
					{
					case 1:
						if(infoBanques == null)
							infoBanques = new ArrayList<InfoVille>();
						
						infoBanques.add(infoVille);									
						break;
					case 2:
						if(infoPharmacies == null)
							infoPharmacies = new ArrayList<InfoVille>();
						
						infoPharmacies.add(infoVille);									
						break;
					case 3:
						if(infoHopitaux == null)
							infoHopitaux = new ArrayList<InfoVille>();
						
						infoHopitaux.add(infoVille);
						break;
					case 4:
						if(infoAirMad == null)
							infoAirMad = new ArrayList<InfoVille>();
						
						infoAirMad.add(infoVille);
						break;
					}
				}
				
				containerInfosBanques.setVisibility(View.GONE);
				containerInfosHopitaux.setVisibility(View.GONE);
				containerInfosPharmacies.setVisibility(View.GONE);
				containerInfosAirMad.setVisibility(View.GONE);
				
				if(infoBanques != null && infoBanques.size() > 0)
				{
					containerInfosBanques.setVisibility(View.VISIBLE);
					for(InfoVille info : infoBanques)
					{
						if(info != null)
						{
							View view = inflator.inflate(R.layout.item_list_info_ville, null);
							
							TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
							TextView adresse = (TextView) view.findViewById(R.id.adresse);
							TextView mail = (TextView) view.findViewById(R.id.mail);
							TextView telephone = (TextView) view.findViewById(R.id.tel);
							LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
							LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
							LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
							
							nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
							adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
							adresse.setMovementMethod(LinkMovementMethod.getInstance());
							telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
							telephone.setMovementMethod(LinkMovementMethod.getInstance());
							mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
							mail.setMovementMethod(LinkMovementMethod.getInstance());
							
							if(TextUtils.isEmpty(info.getAdresse()))
								divAdresse.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getMail()))
								divEmail.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getTelephone()))
								divTel.setVisibility(View.GONE);
							
							listInfosBanques.addView(view);
						}
					}
				}
				
				if(infoPharmacies != null && infoPharmacies.size() > 0)
				{
					containerInfosPharmacies.setVisibility(View.VISIBLE);
					for(InfoVille info : infoPharmacies)
					{
						if(info != null)
						{
							View view = inflator.inflate(R.layout.item_list_info_ville, null);
							
							TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
							TextView adresse = (TextView) view.findViewById(R.id.adresse);
							TextView mail = (TextView) view.findViewById(R.id.mail);
							TextView telephone = (TextView) view.findViewById(R.id.tel);
							LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
							LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
							LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
							
							nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
							adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
							adresse.setMovementMethod(LinkMovementMethod.getInstance());
							telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
							telephone.setMovementMethod(LinkMovementMethod.getInstance());
							mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
							mail.setMovementMethod(LinkMovementMethod.getInstance());
							
							if(TextUtils.isEmpty(info.getAdresse()))
								divAdresse.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getMail()))
								divEmail.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getTelephone()))
								divTel.setVisibility(View.GONE);
							
							listInfosPharmacies.addView(view);
						}
					}
				}
				
				if(infoHopitaux != null && infoHopitaux.size() > 0)
				{
					containerInfosHopitaux.setVisibility(View.VISIBLE);
					for(InfoVille info : infoHopitaux)
					{
						if(info != null)
						{
							View view = inflator.inflate(R.layout.item_list_info_ville, null);
							
							TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
							TextView adresse = (TextView) view.findViewById(R.id.adresse);
							TextView mail = (TextView) view.findViewById(R.id.mail);
							TextView telephone = (TextView) view.findViewById(R.id.tel);
							LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
							LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
							LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
							
							nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
							adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
							adresse.setMovementMethod(LinkMovementMethod.getInstance());
							telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
							telephone.setMovementMethod(LinkMovementMethod.getInstance());
							mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
							mail.setMovementMethod(LinkMovementMethod.getInstance());
							
							if(TextUtils.isEmpty(info.getAdresse()))
								divAdresse.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getMail()))
								divEmail.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getTelephone()))
								divTel.setVisibility(View.GONE);
							
							listInfosHopitaux.addView(view);
						}
					}
				}
				
				if(infoAirMad != null && infoAirMad.size() > 0)
				{
					containerInfosAirMad.setVisibility(View.VISIBLE);
					for(InfoVille info : infoAirMad)
					{
						if(info != null)
						{
							View view = inflator.inflate(R.layout.item_list_info_ville, null);
							
							TextView nom =  (TextView) view.findViewById(R.id.nom_banque);
							TextView adresse = (TextView) view.findViewById(R.id.adresse);
							TextView mail = (TextView) view.findViewById(R.id.mail);
							TextView telephone = (TextView) view.findViewById(R.id.tel);
							LinearLayout divAdresse = (LinearLayout) view.findViewById(R.id.contenneur_addr);
							LinearLayout divEmail = (LinearLayout) view.findViewById(R.id.port_mail);
							LinearLayout divTel = (LinearLayout) view.findViewById(R.id.div_tel);
							
							nom.setText(!TextUtils.isEmpty(info.getNom()) ? info.getNom() : "");
							adresse.setText(!TextUtils.isEmpty(info.getAdresse()) ? Html.fromHtml(info.getAdresse()) : "");
							adresse.setMovementMethod(LinkMovementMethod.getInstance());
							telephone.setText(!TextUtils.isEmpty(info.getTelephone()) ? Html.fromHtml(info.getTelephone()) : "");
							telephone.setMovementMethod(LinkMovementMethod.getInstance());
							mail.setText(!TextUtils.isEmpty(info.getMail()) ? Html.fromHtml(info.getMail()) : "");
							mail.setMovementMethod(LinkMovementMethod.getInstance());
							
							if(TextUtils.isEmpty(info.getAdresse()))
								divAdresse.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getMail()))
								divEmail.setVisibility(View.GONE);
							
							if(TextUtils.isEmpty(info.getTelephone()))
								divTel.setVisibility(View.GONE);
							
							listInfosAirMad.addView(view);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The parameter shadows the field. Online, the title is empty and the city count label shows
	 * while the badges keep their state; offline, the badges show local counts, each only when
	 * above zero, and the count label hides. Arrows and the header and footer colours are swapped
	 * between the modes, and a missing resource skips the remaining styling.
	 */
	private void makeWidgetStyle(int isConnected) {
		String titreHp = "";
		String texteMonVoyage = "Carnet de voyage";
		
		nombre_element.setVisibility(View.VISIBLE);

		try {
			if(isConnected != 1){
				titreHp = "Mon carnet de voyage";
				texteMonVoyage = "Retour à guide.example";

				tvNbVille.setText(""+nombre_occurence_ville);
				tvNbHotel.setText(""+nombre_occurence_hotel);
				tvNbResto.setText(""+nombre_occurence_resto);
				tvNbActivite.setText(""+nombre_occurence_activite);

				bulleNbVille.setVisibility(nombre_occurence_ville > 0 ? View.VISIBLE : View.GONE);
				bulleNbHotel.setVisibility(nombre_occurence_hotel > 0 ? View.VISIBLE : View.GONE);
				bulleNbResto.setVisibility(nombre_occurence_resto > 0 ? View.VISIBLE : View.GONE);
				bulleNbActivite.setVisibility(nombre_occurence_activite > 0 ? View.VISIBLE : View.GONE);

				nombre_element.setVisibility(View.GONE);
			}

			tvLblMHO.setText(titreHp);
			
			tvMonVoyage.setText(texteMonVoyage);

			bConnect.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche) : getResources().getDrawable(R.drawable.fleche2));
			imbSwitchOffline.setBackgroundDrawable(isConnected != 1? getResources().getDrawable(R.drawable.fleche2) : getResources().getDrawable(R.drawable.fleche));
			navHeader.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.orange_footer) : getResources().getColor(R.color.violet));
			footer.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.violet) : getResources().getColor(R.color.orange_footer));
		}
		catch (Resources.NotFoundException e) {
			Log.i(getClass().getName(), ""+e.getMessage());
		}
	}
	
	/**
	 * Creates each of the five sources the first time and opens all of them on every call. onPause
	 * closes the same five.
	 */
	private void setUpDS()
	{
		if(villeDataSource == null)
			villeDataSource = new VilleDataSource(this);
		if(villeDataSource != null)
			villeDataSource.open();
		if(infoVilleDataSource == null)
			infoVilleDataSource = new InfoVilleDataSource(this);
		if(infoVilleDataSource != null)
			infoVilleDataSource.open();
		if(activiteDataSource == null)
			activiteDataSource = new ActiviteDataSource(this);
		if(activiteDataSource != null)
			activiteDataSource.open();
		if(hotelDataSource == null)
			hotelDataSource = new HotelDataSource(this);
		if(hotelDataSource != null)
			hotelDataSource.open();
		if(restoDataSource == null)
			restoDataSource = new RestoDataSource(this);
		if(restoDataSource != null)
			restoDataSource.open();
	}
	
	/**
	 * Reopens the city list in offline mode and finishes this screen.
	 */
	private View.OnClickListener switchOffLineListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent();
			intent.setClass(VilleInfoActivity.this, VilleActivity.class);
			intent.putExtra("onLine",0);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Marks the mode online, reopens the city list with it and finishes this screen.
	 */
	private View.OnClickListener switchOnLineListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			isConnected = 1;
			Intent intent = new Intent();
			intent.setClass(VilleInfoActivity.this, VilleActivity.class);
			intent.putExtra("onLine",isConnected);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Online only, once the city is loaded, and only if it is not stored yet. The image downloads
	 * run in the background while the row is inserted at once. The stored paths point to files that
	 * may not be written yet when the row is saved.
	 */
	@Override
	public void onSaveClick() {
		
		if (isConnected == 1 && ville_a_inserer != null && villeDataSource.get(ville_a_inserer.getId()) == null) {
			Log.i(getClass().getName(), "id ville_a_inserer= : " + ville_a_inserer.getId());
			
			// Downloads the online image in the background as ville_<id>.jpg.
			new SynchSaveClass(real_image_path, "ville_"+ville_a_inserer.getId()+".jpg").execute();

			// The stored path is built separately from the download and has to match where
			// Util.downloadImage writes fileName, or the offline load will not find the image. For
			// example, id 12 gives <external storage>/MHO/ville_12.jpg.
			String imgPath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/MHO/").append("ville_").append(ville_a_inserer.getId()).append(".jpg").toString();
			ville_a_inserer.setImg(imgPath);

			// Infos are inserted before the city row; each already carries the city id stamped in
			// onLoadFinished.
			if (ville_a_inserer.getInfos() != null) {
				for (InfoVille infoVille : ville_a_inserer.getInfos()) {
					Log.i(getClass().getName(), "insertion infoVille id = : " + infoVille.getId());
					infoVilleDataSource.insertInfoVille(infoVille);

				}
			}
			
			// A Google Static Maps image is fetched only when both coordinates are non-zero. For
			// latitude -18.9 and longitude 47.5 the request centres on "-18.9,47.5" at zoom 13,
			// 400x400, with a blue marker labelled V; %7C is the URL-encoded "|" separator.
			// Otherwise the stored map path is empty, which hides the map label offline.
			if(ville_a_inserer.getLatitude() != 0 && ville_a_inserer.getLongitude() != 0)
			{
				String gStaticMapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" + ville_a_inserer.getLatitude() + "," + ville_a_inserer.getLongitude() + "&zoom=13&size=400x400&sensor=false";
				gStaticMapUrl += "&markers=color:blue%7Clabel:V%7C"+ville_a_inserer.getLatitude()+","+ville_a_inserer.getLongitude();
				new SynchSaveClass(gStaticMapUrl, "map_"+ville_a_inserer.getId()+"_ville.jpg").execute();
				
				String gMapPath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/MHO/").append("map_").append(ville_a_inserer.getId()).append("_ville.jpg").toString();
				ville_a_inserer.setMap(gMapPath);
			}
			else
				ville_a_inserer.setMap("");

			// The city row is written after its image and map paths are set, so both paths are
			// stored with it.
			villeDataSource.insertVille(ville_a_inserer);

			Toast.makeText(this, "Ville bien enregistrée dans votre carnet d'adresse", Toast.LENGTH_LONG).show();
			// Relaunches this screen for the same city; the intent has no "onLine" extra, so it
			// opens online, finds the row stored and shows the disabled save drawable.
			Intent intent = new Intent();
			intent.setClass(this, VilleInfoActivity.class);
			intent.putExtra("GetVilleInfo", request);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onDeleteClick() {
		// Runs only offline, after getVilleInfoOffLine has set the city. Info rows go first, the
		// files are removed in the background and the city row is deleted last.
		if (isConnected != 1 && ville_a_supprimer != null) {
			infoVilleDataSource.deleteByIdVille(ville_a_supprimer.getId());
			
			if(ville_a_supprimer.getMap() != null || ville_a_supprimer.getMap() != "")
			{
				new SynchDeleteClass(ville_a_supprimer.getMap(),ville_a_supprimer.getImg()).execute();
			}

			villeDataSource.delete(ville_a_supprimer);

			Toast.makeText(this, "Ville bien supprimée de votre carnet d'adresse", Toast.LENGTH_LONG).show();
			// Opens the offline city list; this activity is not finished, so it stays on the back
			// stack.
			Intent intent = new Intent();
			intent.setClass(this, VilleActivity.class);
			intent.putExtra("onLine",0);
			startActivity(intent);
		}
	}

	/**
	 * Downloads one URL to a named file off the main thread. It shows the shared progress dialog
	 * before the download and dismisses it afterwards; with two saves running, the first to finish
	 * dismisses the dialog for both.
	 */
	class SynchSaveClass extends AsyncTask<Void, Void, Void> {

		private String url;
		private String fileName;

		public SynchSaveClass(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			if(mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			Util.downloadImage(VilleInfoActivity.this,url,fileName);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

            mProgressDialog.dismiss();

		}
	}

	/**
	 * Deletes the stored image and static-map files off the main thread, skipping any file that
	 * does not exist, with the same shared progress dialog around the work.
	 */
	class SynchDeleteClass extends AsyncTask<Void, Void, Void> {

		private String map;
		private String image;

		public SynchDeleteClass(String map, String image) {
			this.map = map;
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			if(mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			File file = new File(image);
			if(file.exists())
				file.delete();

			File mapFile = new File(map);
			if(mapFile.exists())
				mapFile.delete();
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			mProgressDialog.dismiss();

		}
	}
}
