/*
 * Shows the details of one activité record, either fetched from the web service or read from the
 * local database, and lets the user save or delete it. onCreate binds the views and opens the data
 * sources. It reads the "onLine" mode and the request from saved state or the intent, then starts
 * the matching load. Online, getActiviteInfo restarts a RESTLoader whose JSON result
 * onLoadFinished parses into an Activite and renders. Offline, getActiviteInfoOffLine reads the
 * row directly and renders it the same way. The isConnected flag drives the listeners,
 * makeWidgetStyle and which of onSaveClick or onDeleteClick acts; the data sources are reopened in
 * onResume and closed in onPause.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.privifen.dao.ActiviteDataSource;
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.RestoDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Activite;
import com.privifen.serializable.SearchActiviteRequest;
import com.privifen.serializable.SearchVilleRequest;
import com.privifen.utils.NavigationView;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.Util;
import com.privifen.views.CustomMapFragment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The activity is its own loader callback for the REST response and is handed to the
 * NavigationView as its click listener in onCreate, so the navigation bar calls back into the
 * methods of this class.
 */
public class ActiviteInfoActivity extends AbsListViewBaseActivity implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, NavigationView.NavigationListener {

    /**
     * Default image options built in onCreate with memory and disk caching; both render paths
     * replace them with disk-only options scaled EXACTLY before loading the banner image.
     */
    DisplayImageOptions options;
    private ScrollView                     scrollView;
    private ImageView                      imageActivite;
    private TextView                       nom;
    private TextView                       desc;
    private LinearLayout                   labelDesc, labelMap;
    private RelativeLayout                 descriptifActivite ;
    private RelativeLayout                 divPrixMenu;
    private LinearLayout                   divAdresse;
    private LinearLayout                   divEmail;
    private LinearLayout                   divTel;
    private LinearLayout                   divOuverture;
    private RelativeLayout                 footer;
    private RelativeLayout                 bulleNbVille, bulleNbHotel, bulleNbResto, bulleNbActivite;
    private RelativeLayout                 portLogo;
    private TextView                       nomVille, nomVilleMg, aeroport;
    private TextView                       adresse, email, tel;
    private ProgressDialog mProgressDialog;
    private TextView                       tvNbVille, tvNbHotel, tvNbResto, tvNbActivite, tvLblMHO;
    private GoogleMap                      map;
    private CustomMapFragment              supportMapFragment;
    /**
     * Tracks whether the description panel is open; false matches the GONE state set in onCreate,
     * and each click on the title flips it.
     */
    private boolean                        showDescriptif = false;
    /**
     * Holds the last loader returned by onCreateLoader, or null when the arguments lacked a key;
     * the progress dialog's cancel listener stops it.
     */
    private Loader<RESTLoader.RESTResponse>  loader;
    /**
     * Taken from saved state first, then from the intent; its id selects the record in both modes,
     * the online path writes the town id into it, and onSaveClick passes it to the relaunched
     * screen.
     */
    private SearchActiviteRequest request;
    private TextView                       monvoyage                      = null;

    private ActiviteDataSource             activiteDataSource;
    private HotelDataSource                hotelDataSource;
    private RestoDataSource                restoDataSource;
    private VilleDataSource                villeDataSource;

    /**
     * activite_a_inserer is set only by a successful online parse and read by onSaveClick;
     * activite_a_supprimer is set only when the offline lookup finds a row and is read by
     * onDeleteClick.
     */
    private Activite                       activite_a_inserer, activite_a_supprimer;

    /**
     * Number of saved activités, used only to build the count label in onCreate.
     */
    private int total_occurence_bdd = 0;
    
    private ImageButton                    bConnect                       = null;
    private ImageButton                    imbSwitchOffline;
    private FrameLayout                    imbSave;
    
    /**
     * Per-category saved counts read once in onCreate; makeWidgetStyle shows them in the offline
     * bubbles, and they are not refreshed when onResume reopens the sources.
     */
    private int                            nombre_occurence_activite, nombre_occurence_hotel, 
	                                   nombre_occurence_resto,
	                                   nombre_occurence_ville;
    
    /**
     * 1 means online; any other value is treated as offline by every check in this class.
     */
    private int                            isConnected                    = 1;
    private TextView nombre_element;
    private ImageLoadingListener           animateFirstListener			= new AnimateFirstDisplayListener();
    /**
     * Remote image address from the "real_img" JSON field; it stays empty until a parse supplies
     * it, and it is both the banner source and the download source for onSaveClick.
     */
    private String real_image_path 			= "";
    
    private RelativeLayout                 port_image                     = null, navHeader;
    private TextView tvMonVoyage                 = null;
    /**
     * Target size for every banner bitmap: the screen width and the banner container's declared
     * height. For example, a 1080-pixel-wide screen and a 400-pixel banner give a 1080x400 bitmap
     * whatever the source proportions.
     */
    int targetW, targetH;
    
    /*
     * Réception de l'evenement de coupure d'internet après chargement de la page
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
	// Switches to offline styling only when neither the current nor the other network reports
	// connected. It never switches back to online, and it only restyles the widgets without
	// reloading the shown record.
	public void onReceive(Context context, Intent intent) {
	    NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	    NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            if (!(currentNetworkInfo != null && currentNetworkInfo.isConnected()) &&
            	!(otherNetworkInfo != null && otherNetworkInfo.isConnected())) {
            	Toast.makeText(ActiviteInfoActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
            	isConnected = 0;
            	makeWidgetStyle(isConnected);
            }
	}
    };
    
    /**
     * Reopens the activité list in offline mode and finishes this screen, so the back button does
     * not return to a detail page loaded in the other mode.
     */
    private View.OnClickListener switchOffLineListener = new View.OnClickListener() {
 	   public void onClick(View v) {
 		  Intent intent = new Intent();
		  intent.setClass(ActiviteInfoActivity.this, ActiviteActivity.class);
		  intent.putExtra("onLine", 0);
		  startActivity(intent);
		  finish();
 	   }
       };
       
    /*
     * Listener pour se connecter en ligne
     */
    private View.OnClickListener switchOnLineListener = new View.OnClickListener() {
   	   // Reopens the activité list in online mode and finishes this screen.
   	   public void onClick(View v) {
   		  isConnected = 1;
	  	   Intent intent = new Intent();
	  	   intent.setClass(ActiviteInfoActivity.this, ActiviteActivity.class);
	  	   intent.putExtra("onLine", isConnected);
	  	   startActivity(intent);
	  	   finish();
   	   }
         };
         
    /**
     * requestWindowFeature must run before setContentView, or Android throws; the orientation is
     * locked to portrait, so targetW stays valid for the screen's life.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	RESTLoader.disableConnectionReuseIfNecessary();

    	setContentView(R.layout.activity_info_resto_new);
    	NavigationView navBar = (NavigationView) findViewById(R.id.navigation);
    	
    	scrollView = (ScrollView) findViewById(R.id.scrollView);
    	imageActivite = (ImageView) findViewById(R.id.image_resto);

    	nom = (TextView) findViewById(R.id.nom);
    	desc = (TextView) findViewById(R.id.desc);
    	labelDesc = (LinearLayout) findViewById(R.id.titre_desc);
    	descriptifActivite = (RelativeLayout) findViewById(R.id.port_desc);
    	divPrixMenu = (RelativeLayout) findViewById(R.id.port_prix2);
    	divAdresse = (LinearLayout) findViewById(R.id.port_adresse);
    	divEmail = (LinearLayout) findViewById(R.id.port_email);
    	divTel = (LinearLayout) findViewById(R.id.port_tel);
    	divOuverture = (LinearLayout) findViewById(R.id.port_site);
    	footer = (RelativeLayout) findViewById(R.id.footer);
    	navHeader = (RelativeLayout) findViewById(R.id.nav_header);
    	
    	bulleNbVille = (RelativeLayout) findViewById(R.id.picto_nb_ville);
    	bulleNbHotel = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
    	bulleNbResto = (RelativeLayout) findViewById(R.id.picto_nb_resto);
    	bulleNbActivite = (RelativeLayout) findViewById(R.id.picto_nb_activite);
    	
    	portLogo = (RelativeLayout) findViewById(R.id.port_logo);
    	nomVille = (TextView) findViewById(R.id.activite_nom_ville);
    	nomVilleMg = (TextView) findViewById(R.id.activite_nom_ville_mg);
    	aeroport = (TextView) findViewById(R.id.activite_aeroport);
    	adresse = (TextView) findViewById(R.id.adresse);
    	email = (TextView) findViewById(R.id.email);
    	tel = (TextView) findViewById(R.id.tel);
    	bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
    	labelMap = (LinearLayout) findViewById(R.id.map);
    	imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
    	imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);
    	
    	tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
    	tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
    	tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
    	tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);
    	tvLblMHO = (TextView) findViewById(R.id.lblMHO);
    	tvMonVoyage = (TextView) findViewById(R.id.monvoyage);
    	
    	// The count bubbles start hidden; makeWidgetStyle shows them only in offline mode and only
    	// for categories with at least one saved item.
    	bulleNbVille.setVisibility(View.GONE);
    	bulleNbHotel.setVisibility(View.GONE);
    	bulleNbResto.setVisibility(View.GONE);
    	bulleNbActivite.setVisibility(View.GONE);
    	
    	port_image = (RelativeLayout) findViewById(R.id.port_banniere); 
		DisplayMetrics ecran = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		targetW = ecran.widthPixels;
		// This reads the height declared in the layout parameters, not a measured size, because
		// nothing has been laid out yet this early.
		targetH = port_image.getLayoutParams().height;
		
    	supportMapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
        // The touch hook makes the scroll view stop intercepting touches, so a drag on the map
        // pans the map instead of scrolling the page.
        if (supportMapFragment != null) {
        	map = supportMapFragment.getMap();
        	supportMapFragment.getView().setDrawingCacheBackgroundColor(0);
        	supportMapFragment.getView().setDrawingCacheEnabled(false);
        	supportMapFragment.setListener(new CustomMapFragment.OnTouchListener() {
				@Override
				public void onTouch() {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
			});
        }
        
        // The map label and fragment start hidden; makeWidgetStyle later shows the label in online
        // mode, and onLoadFinished hides it again.
        labelMap.setVisibility(View.GONE);
        supportMapFragment.getView().setVisibility(View.GONE);
       	divPrixMenu.setVisibility(View.GONE);
       	divOuverture.setVisibility(View.GONE);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	
	// The dialog can be cancelled with back but not by tapping outside; cancelling asks the
	// current loader to stop loading.
	mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loader != null) {
                    loader.stopLoading();
                }
            }
        });
        
        // The description starts collapsed; each tap on its title toggles it between GONE and
        // VISIBLE through showDescriptif.
        descriptifActivite.setVisibility(View.GONE);
        labelDesc.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDescriptif =!showDescriptif;
				descriptifActivite.setVisibility(!showDescriptif ? View.GONE : View.VISIBLE);
			}
		});
        
        navBar.setNavigationClickListener(this);
        navBar.showBtnSaveFiche();
        navBar.setImageBtn(3, 0);
        
        //Nombre d'éléments enregistrés par catégorie
        
        setUpDS();
	    nombre_occurence_activite = activiteDataSource.getCount();
	    nombre_occurence_hotel = hotelDataSource.getCount();
	    nombre_occurence_resto = restoDataSource.getCount();
	    nombre_occurence_ville = villeDataSource.getCount();
        
        //Donnees BDD
	
        total_occurence_bdd = activiteDataSource.getCount();
        nombre_element = (TextView)findViewById(R.id.nbr_monvoyage);
        
        monvoyage = (TextView)findViewById(R.id.monvoyage);
    	
        if (total_occurence_bdd > 0) {
        	if (total_occurence_bdd > 1)
        		nombre_element.setText("("+total_occurence_bdd+" activités)");
        	else
        		nombre_element.setText("("+total_occurence_bdd+" activité)");
        } else
        	nombre_element.setText("(0 activité)");
        
        // A missing intent or a missing extra both default to online mode.
        isConnected = getIntent() != null ? getIntent().getIntExtra("onLine", 1) : 1;
			
        // Online, the footer goes offline while the connect button and logo reload the online
        // list. Offline, the footer goes online while the connect button and logo reload the
        // offline list.
        footer.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
        bConnect.setOnClickListener(isConnected != 1 ? switchOffLineListener : switchOnLineListener);
        portLogo.setOnClickListener(isConnected != 1 ? switchOffLineListener : switchOnLineListener);
		
		// Saved state takes precedence over the intent; both use the "GetActiviteInfo" key.
		request = (SearchActiviteRequest) (savedInstanceState != null ? savedInstanceState.getSerializable("GetActiviteInfo") : null);
		if (request == null) {
		    Intent intent = getIntent();
			request = (SearchActiviteRequest) (intent != null ? intent.getSerializableExtra("GetActiviteInfo") : null);
		}
		
	    navBar.setIsConnected(isConnected);
	    //Récupérer l'activité en ligne ou depuis la bdd
	    if (isConnected == 1)
	        getActiviteInfo(request);
	    else
	        getActiviteInfoOffLine(request);
	    
	    // The online load is asynchronous, so this styling is applied before its data arrives;
	    // onLoadFinished later hides the map label.
	    makeWidgetStyle(isConnected);
    }
    
    /*
     * Réinitialisation des images déjà affichées en cas de retour vers la précédente activité
     */
    public void onBackPressed() {
		// Empties the shared fade-in history, so images fade in again the next time they are
		// displayed.
		AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
        
    }
    
    
    /*
     * Eteindre la barre de chargement et fermer les sources de données
     */
    protected void onPause(){
        // The dismiss and the unregister mirror onResume, which registers the receiver and reopens
        // the data sources, so the sources are closed whenever the screen is not in the
        // foreground.
        super.onPause();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        	
	unregisterReceiver(mConnReceiver);
       if (activiteDataSource != null)
    	  activiteDataSource.close();

       if (villeDataSource != null)
	      villeDataSource.close();

       if (hotelDataSource != null)
	      hotelDataSource.close();

       if (restoDataSource != null)
	      restoDataSource.close();
    }
    
    public void onResume(){
    	super.onResume();
	registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setUpDS();
    }
    
    /**
     * Method to get info about an activite from the local database
     */
    public void getActiviteInfoOffLine(SearchActiviteRequest request) {
    	// A record missing from the local database leaves every view as laid out, and only the
    	// scroll reset below runs.
    	Activite activite = activiteDataSource.get((int)request.getId());
        if (activite != null) {
        	//Changement de l'image pour les éléments à supprimer
		try {
		    // A saved record seen offline turns the save button into a delete button;
		    // onDeleteClick uses activite_a_supprimer.
		    imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.suppression));
		} catch (Resources.NotFoundException e) {
		    Log.i(getClass().getName(), "" + e.getMessage());
		}
		activite_a_supprimer = activite;
    		// Disk-only caching with EXACTLY scaling; the listener below rescales the decoded
    		// bitmap anyway.
    		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
    				.showImageForEmptyUri(R.drawable.ic_empty)
    				.showImageOnFail(R.drawable.ic_empty).cacheOnDisc(true)
    				.imageScaleType(ImageScaleType.EXACTLY)
    				.displayer(new SimpleBitmapDisplayer()).build();
    		
    		ViewGroup.LayoutParams layout;
    		DisplayMetrics ecran = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(ecran);
    		int largeur = ecran.widthPixels;
    		layout = imageActivite.getLayoutParams();
    		// Forces the banner view to the full screen width before the image arrives.
    		layout.width = largeur;
    		imageActivite.setLayoutParams(layout);
    		
    		imageLoader.loadImage("file://" + activite.getImg(),
    				options, new SimpleImageLoadingListener() {
    					@Override
    					public void onLoadingComplete(String imageUri, View view,
    							Bitmap loadedImage) {
    						imageActivite.setImageBitmap(Bitmap
    								.createScaledBitmap(loadedImage, targetW, targetH, false));
    					}
    				});
            	       
        // A title "Kayak" with the town "Nosy" becomes "Kayak - Nosy"; an empty town leaves just
        // "Kayak", and an empty title blanks the line even when a town exists.
        nom.setText(!TextUtils.isEmpty(activite.getTitre()) ? new StringBuilder(activite.getTitre()).append(!TextUtils.isEmpty(activite.getNomVille()) ? " - " + activite.getNomVille() : "").toString(): "");
        // The description is rendered as HTML, and LinkMovementMethod makes its links tappable.
        desc.setText(!TextUtils.isEmpty(activite.getDescription()) ? (Html.fromHtml(activite.getDescription())) : "");
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The address row is reused to show the town name; tapping it opens the town screen for
        // the stored town id, passing the current mode along.
        if (TextUtils.isEmpty(activite.getNomVille())) {
        	divAdresse.setVisibility(View.GONE);
        } else {
        	divAdresse.setVisibility(View.VISIBLE);
        	nomVille.setText("Nom : ");
        	adresse.setText(activite.getNomVille());
        	final int idVille = activite.getIdVille();
        	adresse.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					SearchVilleRequest request = new SearchVilleRequest();
					request.setId(idVille);
					Intent intent = new Intent();
					intent.setClass(ActiviteInfoActivity.this, VilleInfoActivity.class);
					intent.putExtra("GetVilleInfo", request);
					intent.putExtra("onLine", isConnected);
					startActivity(intent);
				}
			});
        }
		
		// The e-mail row is reused for the town's Malagasy name and opens the same town screen on
		// tap.
		if (TextUtils.isEmpty(activite.getNomVilleMg())) {
		    divEmail.setVisibility(View.GONE);
		} else {
		    nomVilleMg.setText("Nom malgache : ");
		    email.setText(activite.getNomVilleMg());
		    final int idVille = activite.getIdVille();
        	email.setOnClickListener(new View.OnClickListener() {
				
			public void onClick(View v) {
				SearchVilleRequest request = new SearchVilleRequest();
				request.setId(idVille);
				Intent intent = new Intent();
				intent.setClass(ActiviteInfoActivity.this, VilleInfoActivity.class);
				intent.putExtra("GetVilleInfo", request);
				intent.putExtra("onLine", isConnected);
				startActivity(intent);
			}
		    });
		}
		
		// Builds the airport line: an empty name and an empty code give null, which hides the row.
		// The name "Airport A" with the code "XYZ" gives "Airport A (XYZ)", and an empty code
		// gives just the name.
		String aeroportCode = (TextUtils.isEmpty(activite.getAeroport()) && TextUtils.isEmpty(activite.getAeroportCode())) ? null : 
		    new StringBuilder(String.valueOf(activite.getAeroport())).append((TextUtils.isEmpty(activite.getAeroportCode()) ? "" : " (" + activite.getAeroportCode() + ")")).toString();
		if (TextUtils.isEmpty(aeroportCode)) {
		    divTel.setVisibility(View.GONE);
		} else {
	            aeroport.setText("Aéroport : ");
	            tel.setText(aeroportCode);
		}
		
        } 
        
        // Returns to the top, since the panels above may have changed height.
        scrollView.smoothScrollTo(0, 0);
    }
    
    
    /**
     * Method to get info about an activite from the web service
     */
    protected void getActiviteInfo(SearchActiviteRequest request) {
    	// A null request does nothing, so no dialog is shown and no loader is started.
    	if (request != null) {
    		if (mProgressDialog != null)
    			mProgressDialog.show();
		// The record's id is appended to the service path; params stays null, so onCreateLoader
		// picks GET.
		Uri uri = Uri.parse("http://api.example/api_rest/v4/activite/"+request.getId());
		Log.d("http://api.example/api_rest/v4/activite/"+request.getId(), "http://api.example/api_rest/v4/activite/"+request.getId());
	
		Bundle params = null;
		
	    Bundle args = new Bundle();
	    args.putParcelable(RESTLoader.ARGS_URI, uri);
	    args.putParcelable(RESTLoader.ARGS_PARAMS, params);
	    // restartLoader discards any earlier loader with this id, so each call fetches again
	    // instead of reusing a cached result; the response arrives in onLoadFinished.
	    getSupportLoaderManager().restartLoader(RESTLoader.ACTIVITE_INFO, args, this);
	}
    }
    
    /**
     * Indices 0 to 3 open the hotel, town, restaurant and activité lists in the current mode
     * without finishing this screen; 4 and 5 only log.
     */
    public void onNavigationClick(int btnIndex) {
	    Intent intent = new Intent();
		intent.putExtra("onLine", isConnected);
		switch(btnIndex) {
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
			default : 
				break;
		}

	}
    
    /**
     * Returns to the home screen in the current mode and removes this screen from the back stack.
     */
    public void onBackToHPClick() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("onLine", isConnected);
        startActivity(intent);
        finish();
    }

    // Loader
    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
	// putParcelable with a null value still creates the key, so the arguments built by
	// getActiviteInfo pass this check and reach the GET branch below.
	if (args == null || !args.containsKey(RESTLoader.ARGS_URI) || !args.containsKey(RESTLoader.ARGS_PARAMS))
	    return loader = null;

	Uri action = args.getParcelable(RESTLoader.ARGS_URI);
	Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
	if (params == null)
	    return loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, action, params);
	else
	    return loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action, params);
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
    	if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
	if (loader == null || data == null)
	    return;

	int code = data.getCode();
	String json = data.getData();
		
	if (code == HttpURLConnection.HTTP_OK) {
	   switch(loader.getId()) {
	       case RESTLoader.ACTIVITE_INFO:
	    	   if (!TextUtils.isEmpty(json)) {
	    		   Log.i(getClass().getName(), "json : " + json);
	    		   JsonFactory jf = new JsonFactory();
	    		   Activite activite = null;
	    		   try {
		               	JsonParser jp = jf.createJsonParser(json);
		           	// Only a top-level JSON object is read; each loop step takes the field name,
		           	// then advances to its value, and names not listed leave the record untouched.
		           	if (jp.nextToken() == JsonToken.START_OBJECT) {
		           	       activite = new Activite();
		           	       while (jp.nextToken() != JsonToken.END_OBJECT) {
		           		  String fieldname = jp.getCurrentName();
		           		  jp.nextToken();
		           		  
		           		  if ("id".equals(fieldname)) {
		           		     activite.setId(jp.getValueAsInt());
		           		  } else if ("id_ville".equals(fieldname)) {
		           		     activite.setIdVille(jp.getValueAsInt());
		           		  } else if ("titre".equals(fieldname)) {
		           		     activite.setTitre(jp.getText());
		           		  } else if ("ville".equals(fieldname)) {
		           		     activite.setNomVille(jp.getText());
		           		  } else if ("img".equals(fieldname)) {
		           		     activite.setImg(jp.getText());
		           		  } else if ("real_img".equals(fieldname)) {
		           		     // "real_img" goes to the activity field, not the record, because it
		           		     // is the remote source for display and download, while "img" is kept
		           		     // on the record.
		           		     real_image_path = jp.getText();
		           		  } else if ("description".equals(fieldname)) {
		           		     activite.setDescription(jp.getText());
		           		  } else if ("short_desc".equals(fieldname)) {
		           		     activite.setShortDesc(jp.getText());
		           		  } else if ("ville_mg".equals(fieldname)) {
		           		     activite.setNomVilleMg(jp.getText());
		           		  } else if ("aeroport".equals(fieldname)) {
		           		     activite.setAeroport(jp.getText());
		           		  } else if ("aeroport_code".equals(fieldname)) {
		           		     activite.setAeroportCode(jp.getText());
		           		  } 
		           	       }
		           	}
		           	// The parser is closed only on the success path; on a parse or read error the
		           	// partly filled record is still kept if one was created.
		           	jp.close();
	    		   } catch (JsonParseException e) {
		           	Log.e(getClass().getName(), "JsonParseException", e);
		           } catch (IOException e) {
		           	Log.e(getClass().getName(), "IOException", e);
		           }
	    		   
	    		   // When parsing produced no object, the fields keep their previous content, but
	    		   // the map label is still hidden and the view still scrolls to the top.
	    		   if (activite != null) {
	    			   activite_a_inserer = activite;
	    			   //Changement de l'image pour les éléments déjà insérés
				   if (activiteDataSource.get(activite_a_inserer.getId()) != null) {
				      try {
					  imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
				      } catch (Resources.NotFoundException e) {
					  Log.i(getClass().getName(), "" + e.getMessage());
				      }
				   }
				   // Copies the town id into the shared request, so the relaunch after saving
				   // carries it.
				   request.setVille(activite.getIdVille());
		    		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
		    				.showImageForEmptyUri(R.drawable.ic_empty)
		    				.showImageOnFail(R.drawable.ic_empty).cacheOnDisc(true)
		    				.imageScaleType(ImageScaleType.EXACTLY)
		    				.displayer(new SimpleBitmapDisplayer()).build();
		    		
		    		ViewGroup.LayoutParams layout;
		    		DisplayMetrics ecran = new DisplayMetrics();
		    		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		    		int largeur = ecran.widthPixels;
		    		layout = imageActivite.getLayoutParams();
		    		layout.width = largeur;
		    		imageActivite.setLayoutParams(layout);
		    		// Online display uses the remote real_img address, not the img value.
		    		imageLoader.loadImage(real_image_path,
		    				options, new SimpleImageLoadingListener() {
		    					@Override
		    					public void onLoadingComplete(String imageUri, View view,
		    							Bitmap loadedImage) {
		    						imageActivite.setImageBitmap(Bitmap
		    								.createScaledBitmap(loadedImage, targetW, targetH, false));
		    					}
		    				});
		    		
		    	    nom.setText(!TextUtils.isEmpty(activite.getTitre()) ? new StringBuilder(activite.getTitre()).append(!TextUtils.isEmpty(activite.getNomVille()) ? " - " + activite.getNomVille() : "").toString(): "");
		            desc.setText(!TextUtils.isEmpty(activite.getDescription()) ? (Html.fromHtml(activite.getDescription())) : "");
		            desc.setMovementMethod(LinkMovementMethod.getInstance());
		            
		            if (TextUtils.isEmpty(activite.getNomVille())) {
		            	divAdresse.setVisibility(View.GONE);
		            } else {
		            	divAdresse.setVisibility(View.VISIBLE);
		            	nomVille.setText("Nom : ");
		            	adresse.setText(activite.getNomVille());
		            	final int idVille = activite.getIdVille();
		            	// Tapping the town name opens the town screen for this record's town id.
		            	adresse.setOnClickListener(new View.OnClickListener() {
								
						public void onClick(View v) {
							SearchVilleRequest request = new SearchVilleRequest();
							request.setId(idVille);
							Intent intent = new Intent();
							intent.setClass(ActiviteInfoActivity.this, VilleInfoActivity.class);
							intent.putExtra("GetVilleInfo", request);
							startActivity(intent);
						}
					});
		            }
				
				if (TextUtils.isEmpty(activite.getNomVilleMg())) {
				    divEmail.setVisibility(View.GONE);
				} else {
				    nomVilleMg.setText("Nom malgache : ");
				    email.setText(activite.getNomVilleMg());
				    final int idVille = activite.getIdVille();
		        	email.setOnClickListener(new View.OnClickListener() {
						
					public void onClick(View v) {
						SearchVilleRequest request = new SearchVilleRequest();
						request.setId(idVille);
						Intent intent = new Intent();
						intent.setClass(ActiviteInfoActivity.this, VilleInfoActivity.class);
						intent.putExtra("GetVilleInfo", request);
						startActivity(intent);
					}
				    });
				}
				
				String aeroportCode = (TextUtils.isEmpty(activite.getAeroport()) && TextUtils.isEmpty(activite.getAeroportCode())) ? null : 
				    new StringBuilder(String.valueOf(activite.getAeroport())).append((TextUtils.isEmpty(activite.getAeroportCode()) ? "" : " (" + activite.getAeroportCode() + ")")).toString();
				if (TextUtils.isEmpty(aeroportCode)) {
				    divTel.setVisibility(View.GONE);
				} else {
				            aeroport.setText("Aéroport : ");
				            tel.setText(aeroportCode);
				}
	    		   }
	    	   }
		       
		    // Hides the map label that makeWidgetStyle showed in online mode, whether or not a
		    // record was parsed.
		    labelMap.setVisibility(View.GONE);
		    
		    scrollView.smoothScrollTo(0, 0);
		    break;
	       default :
		    break;
	   }
	}
	
    }

    /**
     * No view holds the response data, so nothing needs clearing when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }
    
    /*
     * Sauvegarde de l'activité en cours dans la bdd
     */
    public void onSaveClick() {
    	// Saves only in online mode, only after a successful parse and only when the id is not
    	// already stored. The image download runs in the background while the row is inserted
    	// right away.
    	if (isConnected == 1 && activite_a_inserer != null && activiteDataSource.get(activite_a_inserer.getId()) == null) {
    		new SynchSaveClass(real_image_path, "activite_" + activite_a_inserer.getId() + ".jpg").execute();
    		//On recupère la position où l'image sera stockée
    		String imgPath = Environment.getExternalStorageDirectory().toString()+"/MHO/"+"activite_"+activite_a_inserer.getId()+".jpg";
    		activite_a_inserer.setImg(imgPath);
    		
    		activiteDataSource.insertActivite(activite_a_inserer); //insertion dans la BDD
    		Toast.makeText(this, "Activité bien enregistrée dans votre carnet d'adresse", Toast.LENGTH_LONG).show();
    		Intent intent = new Intent();
    		// Relaunches this screen with the same request and mode, so the reload shows the
    		// disabled save icon for the newly stored record.
    		intent.setClass(ActiviteInfoActivity.this, ActiviteInfoActivity.class);
    		intent.putExtra("GetActiviteInfo", request);
    		intent.putExtra("onLine", isConnected);
    		startActivity(intent);
    		finish();
    	}
    }
    
    /*
     * Suppression de l'activité en cours de la bdd et de son image
     */
    public void onDeleteClick() {
        // Deletes only in offline mode. If the image file exists, the row is removed only once the
        // file is deleted; a missing file counts as success.
        if (isConnected != 1) {
    	    boolean imageDeleteOK = true;
	    if (activite_a_supprimer != null) {
	    	File file = new File(activite_a_supprimer.getImg());
	    	if (file.exists()) {
	    		imageDeleteOK = file.delete();
	    	}
	    	
	    	if (imageDeleteOK) {
	    	    activiteDataSource.delete(activite_a_supprimer);
	            Toast.makeText(ActiviteInfoActivity.this, "Activité bien supprimée de votre carnet d'adresse", Toast.LENGTH_LONG).show();
		    Intent intent = new Intent();
		    // Opens the offline list after deletion; this screen is not finished here.
		    intent.setClass(ActiviteInfoActivity.this, ActiviteActivity.class);
		    intent.putExtra("onLine", 0);
		    startActivity(intent);
	    	}
	    }
        }
    }
    
    /**
     * Each data source is created on the first call only and opened on every call, which lets
     * onResume reopen what onPause closed; the null checks after creation always pass.
     */
    private void setUpDS() {
    	if (villeDataSource == null)
    		villeDataSource = new VilleDataSource(this);
    	
    	if (villeDataSource != null)
    		villeDataSource.open();
    	
    	if (activiteDataSource == null)
			activiteDataSource = new ActiviteDataSource(this);
	
	if (activiteDataSource != null)
		activiteDataSource.open();
	
	if (hotelDataSource == null)
		hotelDataSource = new HotelDataSource(this);
	
	if (hotelDataSource != null)
		hotelDataSource.open();
	    
	if (restoDataSource == null)
		restoDataSource = new RestoDataSource(this);
	
	if (restoDataSource != null)
		restoDataSource.open();
    }
    
    /**
     * Offline mode sets the travel-book titles, fills and shows the count bubbles and hides the
     * saved-count label. Online mode leaves the title blank and shows the map label. The arrow
     * icons and the header and footer colours swap between the two modes.
     */
    private void makeWidgetStyle(int currentMode) {
    	int nbCachedVille = nombre_occurence_ville, nbCachedHotel = nombre_occurence_hotel, 
    		nbCachedResto = nombre_occurence_resto, nbCachedActivite = nombre_occurence_activite;
    	String titreHp = "";
    	String texteMonVoyage = "Carnet de voyage";
    	
	nombre_element.setVisibility(View.VISIBLE);
    	
    	if (currentMode != 1) {
        	titreHp = "Mon carnet de voyage";
        	texteMonVoyage = "Retour à annuaire.example";
        	tvNbVille.setText(""+nbCachedVille);
        	tvNbHotel.setText(""+nbCachedHotel);
        	tvNbResto.setText(""+nbCachedResto);
        	tvNbActivite.setText(""+nbCachedActivite);
        	
        	bulleNbVille.setVisibility(nbCachedVille > 0 ? View.VISIBLE : View.GONE);
        	bulleNbHotel.setVisibility(nbCachedHotel > 0 ? View.VISIBLE : View.GONE);
        	bulleNbResto.setVisibility(nbCachedResto > 0 ? View.VISIBLE : View.GONE);
        	bulleNbActivite.setVisibility(nbCachedActivite > 0 ? View.VISIBLE : View.GONE);
	    
		nombre_element.setVisibility(View.GONE);
        }  
        tvLblMHO.setText(titreHp);
        tvMonVoyage.setText(texteMonVoyage);
        labelMap.setVisibility(currentMode == 1 ? View.VISIBLE : View.GONE);
        
        try {
	    	bConnect.setBackgroundDrawable(currentMode != 1 ? getResources().getDrawable(R.drawable.fleche) : getResources().getDrawable(R.drawable.fleche2));
	    	imbSwitchOffline.setBackgroundDrawable(currentMode != 1 ? getResources().getDrawable(R.drawable.fleche2) : getResources().getDrawable(R.drawable.fleche));
	    	
	    	navHeader.setBackgroundColor(currentMode != 1 ? getResources().getColor(R.color.orange_footer) : getResources().getColor(R.color.violet));
		footer.setBackgroundColor(currentMode != 1 ? getResources().getColor(R.color.violet) : getResources().getColor(R.color.orange_footer));
        } catch (Resources.NotFoundException e) {
            Log.i(getClass().getName(), "" + e.getMessage());
        }
    }
    

    /*
     * Affichage d'image progressif
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    	/**
    	 * Shared by every instance and synchronized, because completion callbacks may come from
    	 * several loads; each URI fades in over 500 ms only the first time it completes.
    	 */
    	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
    
    /*
     * Téléchargement de l'image de l'activité en tâche de fond
     */
    class SynchSaveClass extends AsyncTask<Void, Void, Void>{
	
	private String fileName, url;
	
	public SynchSaveClass(String url, String fileName){
	    this.url = url;
	    this.fileName = fileName;
	}
	
	    @Override
	    protected void onPreExecute() {
		if (mProgressDialog != null)
    		    mProgressDialog.show();
	    }
	
	    @Override
	    protected Void doInBackground(Void... params) {
		Util.downloadImage(ActiviteInfoActivity.this, url, fileName);
		return null;
	    }

	    @Override
	    protected void onPostExecute(Void result){
		    mProgressDialog.dismiss();
	    }
    }
}
