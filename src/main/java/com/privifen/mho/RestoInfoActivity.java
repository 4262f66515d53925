/*
 * Shows one restaurant's detail sheet in one of two modes, chosen by the "onLine" intent extra.
 * Online, it fetches the restaurant through a REST loader and parses the JSON with a streaming
 * Jackson parser. It then fills the views, centres the Google map on the restaurant and fires a
 * second request for nearby places, whose markers are added to the same map. Offline, it reads the
 * saved row from RestoDataSource and shows the locally stored banner and static map image. Saving
 * (online) downloads images in background tasks and inserts the row, while deleting (offline)
 * removes the files and the row. The four data sources, the connectivity receiver and the fields
 * isConnected, request, resto_a_inserer and resto_a_supprimer are shared by the loader callbacks
 * and the navigation-bar callbacks.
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
import android.view.View.OnClickListener;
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
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.RestoDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Place;
import com.privifen.pojo.Resto;
import com.privifen.serializable.SearchRestoRequest;
import com.privifen.utils.NavigationView;
import com.privifen.utils.NavigationView.NavigationListener;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.RESTLoader.HTTPVerb;
import com.privifen.utils.RESTLoader.RESTResponse;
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

/**
 * Serves as the callback for both REST loaders, told apart by loader id in onLoadFinished, and as
 * the navigation bar's listener for the tab, save, delete and back-to-home actions.
 */
public class RestoInfoActivity extends AbsListViewBaseActivity implements
		LoaderManager.LoaderCallbacks<RESTResponse>,
		NavigationListener {
	
	/**
	 * Bound once in onCreate and written by both the online and the offline fill paths; rows whose
	 * value is blank are hidden through their parent containers.
	 */
	private TextView 	nom, adresse, desc, email, tel, prixMenu, ouverture ;
	/**
	 * The bulleNb* containers are count badges, hidden in onCreate and shown by makeWidgetStyle
	 * only in offline mode and only for counts above zero.
	 */
	private RelativeLayout descriptifResto, port_image,portLogo, divPrixMenu, bulleNbVille, bulleNbHotel, bulleNbResto, bulleNbActivite, footer,navHeader ;
	private LinearLayout labelDesc, labelMap, divTel,divEmail,divAdresse,divOuverture ;
	/**
	 * A single dialog shared by the restaurant request and by both AsyncTasks; cancelling it with
	 * back stops the current loader.
	 */
	private ProgressDialog mProgressDialog;
	private ScrollView scrollView;
	/**
	 * The loader last returned by onCreateLoader, or null when its args lacked the URI or params
	 * key; the dialog's cancel listener checks for null before stopping it.
	 */
	private Loader<RESTResponse> loader;
	private ImageView  imageResto, mapOffline;
	private GoogleMap map;
	/**
	 * Used for the offline static map image so that each URI fades in only the first time it is
	 * displayed.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Starts with memory and disc caching, and is replaced in both fill paths by options with
	 * exact scaling and no memory cache.
	 */
	DisplayImageOptions options;
	/**
	 * Together with showMap this tracks the two collapsible sections; both start collapsed, and
	 * opening one collapses the other.
	 */
	private boolean showDescriptif = false;
	private boolean showMap = false;
	/**
	 * Read from saved state first, then from the intent. After a load its ville is overwritten
	 * with the restaurant's city id, and onSaveClick passes it to the relaunched screen.
	 */
	private SearchRestoRequest request;
	/**
	 * Set only by an online result that has a formatted address; tapping the name uses it to
	 * recentre the map at zoom 15.
	 */
	private LatLng point;
	private Marker markerResto;
	private CustomMapFragment supportMapFragment;
	private TextView monvoyage = null, nombre_element;
	private ActiviteDataSource activiteDataSource = null;
	private HotelDataSource hotelDataSource = null;
	private RestoDataSource restoDataSource = null;
	private VilleDataSource villeDataSource = null;
	/**
	 * Set only in offline mode, when the local row for the request id exists; onDeleteClick does
	 * nothing while it is null.
	 */
	private Resto resto_a_supprimer = null;
	private ImageButton imbSwitchOffline, bConnect,imbSuppr;
	private FrameLayout imbSave;
	/**
	 * The last restaurant parsed from the server; onSaveClick replaces its img and map values with
	 * local file paths before inserting it.
	 */
	private Resto resto_a_inserer;
	/**
	 * Counts only saved restaurants, not the other categories, and feeds the "(n restaurant(s))"
	 * label.
	 */
	private int total_occurence_bdd = 0;
	private TextView tvNbVille, tvNbHotel, tvNbResto, tvNbActivite, tvLblMHO, tvMonVoyage;
	/**
	 * Read once in onCreate for the offline badges; later inserts or deletes do not refresh them.
	 */
	private int nombre_occurence_ville = 0, nombre_occurence_resto = 0, nombre_occurence_hotel = 0, nombre_occurence_activite = 0;
	/**
	 * 1 means online and any other value means offline; it defaults to 1 when the extra is absent.
	 * The connectivity receiver can drop it to 0.
	 */
	private int isConnected = 1;
	/**
	 * The banner size: targetW is the screen width and targetH is the declared banner height.
	 * Every loaded banner is scaled to exactly this size without keeping its aspect ratio.
	 */
	int targetW ;
	int targetH ;
	/**
	 * URL of the full-size image from the "real_img" JSON field. It is empty until an online
	 * response is parsed, and serves both as the displayed banner and as the download source when
	 * saving.
	 */
	private String real_image_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature request has to come before setContentView, which is why both calls
		// sit at the top.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Done before any loader is started so that every REST request made by this screen uses
		// the chosen connection setting.
		RESTLoader.disableConnectionReuseIfNecessary();

		setContentView(R.layout.activity_info_resto_new);

		NavigationView navBar = (NavigationView) findViewById(R.id.navigation);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		imageResto = (ImageView) findViewById(R.id.image_resto);
		mapOffline = (ImageView) findViewById(R.id.mapOffline);

		nom = (TextView) findViewById(R.id.nom);
		adresse = (TextView) findViewById(R.id.adresse);
		email = (TextView) findViewById(R.id.email);
		tel = (TextView) findViewById(R.id.tel);
		prixMenu = (TextView) findViewById(R.id.prix_menu);
		desc = (TextView) findViewById(R.id.desc);
		labelDesc = (LinearLayout) findViewById(R.id.titre_desc);
		descriptifResto = (RelativeLayout) findViewById(R.id.port_desc);
		divPrixMenu = (RelativeLayout) findViewById(R.id.port_prix2);
		footer = (RelativeLayout) findViewById(R.id.footer);
		navHeader = (RelativeLayout)findViewById(R.id.nav_header);
		
		bulleNbVille = (RelativeLayout)findViewById(R.id.picto_nb_ville);
		bulleNbHotel = (RelativeLayout)findViewById(R.id.picto_nb_hotel);
		bulleNbResto = (RelativeLayout)findViewById(R.id.picto_nb_resto);
		bulleNbActivite = (RelativeLayout)findViewById(R.id.picto_nb_activite);

		portLogo = (RelativeLayout) findViewById(R.id.port_logo);

		divAdresse = (LinearLayout) findViewById(R.id.port_adresse);
		divEmail = (LinearLayout) findViewById(R.id.port_email);
		divTel = (LinearLayout) findViewById(R.id.port_tel);
		ouverture = (TextView) findViewById(R.id.ouverture);
		divOuverture = (LinearLayout) findViewById(R.id.port_site);

		labelMap = (LinearLayout) findViewById(R.id.map);
		imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
		imbSave = (FrameLayout)findViewById(R.id.nav_btn_6);
		bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
		
		tvNbVille = (TextView)findViewById(R.id.tv_nbre_ville);
		tvNbHotel = (TextView)findViewById(R.id.tv_nbre_hotel);
		tvNbResto = (TextView)findViewById(R.id.tv_nbre_resto);
		tvNbActivite = (TextView)findViewById(R.id.tv_nbre_activite);
		
		tvLblMHO = (TextView)findViewById(R.id.lblMHO);
		tvMonVoyage = (TextView)findViewById(R.id.monvoyage);
		
		bulleNbVille.setVisibility(View.GONE);
		bulleNbHotel.setVisibility(View.GONE);
		bulleNbResto.setVisibility(View.GONE);
		bulleNbActivite.setVisibility(View.GONE);
		
		mapOffline.setVisibility(View.GONE);
		
		port_image = (RelativeLayout)findViewById(R.id.port_banniere);
		DisplayMetrics ecran = new DisplayMetrics();			
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		targetW = ecran.widthPixels;
		// Taken from the layout params, so this is the height declared in the layout rather than a
		// measured one.
		targetH = port_image.getLayoutParams().height;
		 
		supportMapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);

		// Asking the scroll view not to intercept touches lets a drag on the map pan the map
		// instead of scrolling the page.
		if (supportMapFragment != null) {
			map = supportMapFragment.getMap();
			supportMapFragment.getView().setDrawingCacheBackgroundColor(0);
			supportMapFragment.getView().setDrawingCacheEnabled(false);
			supportMapFragment
					.setListener(new CustomMapFragment.OnTouchListener() {
						@Override
						public void onTouch() {
							scrollView.requestDisallowInterceptTouchEvent(true);
						}
					});
		}

		if (map != null) {
			map.setMyLocationEnabled(true);
		}

		// Both sections start collapsed; the map fragment's view is hidden even when the map is
		// used later.
		descriptifResto.setVisibility(View.GONE);
		mapOffline.setVisibility(View.GONE);
		supportMapFragment.getView().setVisibility(View.GONE);

		labelDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the description collapses both the live map and the offline map image,
				// so only one section is open at a time.
				showDescriptif = !showDescriptif;
				descriptifResto.setVisibility(showDescriptif ? View.VISIBLE : View.GONE);
				
				if(showDescriptif) {
					showMap = false;
					supportMapFragment.getView().setVisibility(View.GONE);
					mapOffline.setVisibility(View.GONE);
				}
			}
		});
		
		labelMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMap = !showMap;
				// Offline mode toggles the stored static map image instead of the live map
				// fragment.
				if (isConnected != 1) {
					mapOffline.setVisibility(showMap ? View.VISIBLE : View.GONE);
				}else {
					supportMapFragment.getView().setVisibility(showMap ? View.VISIBLE : View.GONE);
				}
				if (showMap) {
					showDescriptif = false;
					descriptifResto.setVisibility(View.GONE);
					// Posted so that the scroll runs after layout has included the newly visible
					// map; scrolling right away would use the old content height.
					scrollView.post(new Runnable() {
			            @Override
			            public void run() {
			                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			            }
			        });
				}
			}
		});
		
		nom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens before an online result has set point, so tapping the name in
				// offline mode has no effect.
				if (map != null && point != null) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
					if (markerResto != null)
						markerResto.showInfoWindow();
				}
			}
		});

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();

		mProgressDialog = new ProgressDialog(this);
		// Back cancels the dialog but a touch outside does not; the cancel listener then stops the
		// running loader.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement...");

		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (loader != null)
							loader.stopLoading();
					}
				});

		navBar.setNavigationClickListener(this);
		navBar.showBtnSaveFiche();
		navBar.setImageBtn(2, 0);
		
		// The data sources must be open before they are counted. For example, 3 saved restaurants
		// give "(3 restaurants)", 1 gives "(1 restaurant)" and 0 gives "(0 restaurant)".
		setUpDS();
		nombre_occurence_activite = activiteDataSource.getCount();
		nombre_occurence_hotel = hotelDataSource.getCount();
		nombre_occurence_resto = restoDataSource.getCount();
		nombre_occurence_ville = villeDataSource.getCount();
		total_occurence_bdd = restoDataSource.getCount();

		nombre_element = (TextView)findViewById(R.id.nbr_monvoyage);
		monvoyage = (TextView)findViewById(R.id.monvoyage);
		if(total_occurence_bdd > 0){
			if(total_occurence_bdd > 1) nombre_element.setText("(" + total_occurence_bdd + " restaurants)");
			else nombre_element.setText("(" + total_occurence_bdd + " restaurant)");
		} else {
			nombre_element.setText("(0 restaurant)");
		}
		
		isConnected = getIntent() != null ? getIntent().getIntExtra("onLine", 1) : 1;
		
		// The footer always leads to the opposite mode. Online it goes to the offline list, and
		// offline it goes to the online list, while bConnect and portLogo reopen the list in the
		// current mode.
		footer.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
		bConnect.setOnClickListener(isConnected != 1 ? switchOffLineListener : switchOnLineListener);
		portLogo.setOnClickListener(isConnected != 1 ? switchOffLineListener : switchOnLineListener);
		// Saved instance state takes precedence over the launching intent, so the same restaurant
		// reloads after a recreation.
		request = savedInstanceState != null ? (SearchRestoRequest) savedInstanceState.getSerializable("GetRestoInfo") : null;

		if (request == null) {
			Intent intent = getIntent();
			request = intent != null ? (SearchRestoRequest) intent.getSerializableExtra("GetRestoInfo") : null;
		}
		
		navBar.setIsConnected(isConnected);
		// Online loads asynchronously through the loader, while offline fills the views
		// synchronously from the local database.
		if(isConnected == 1) {
			getRestoInfo(request);
		} else {
			getRestoInfoOffLine(request);
		}
		
		// Run last because it needs nombre_element, which is bound just above.
		makeWidgetStyle(isConnected);
	}

	@Override
	public void onBackPressed() {
		// The fade-in set is static, so clearing it makes images fade in again the next time any
		// detail screen displays them.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed here so that a dialog left showing is not still attached when the activity
		// goes away.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		// Pairs with the registration in onResume; the data sources closed below are reopened by
		// setUpDS on the next resume.
		unregisterReceiver(mConnReceiver);
		if (activiteDataSource != null) {
			activiteDataSource.close();
		}
		if (villeDataSource != null) {
			villeDataSource.close();
		}
		if (hotelDataSource != null) {
			hotelDataSource.close();
		}
		if (restoDataSource != null) {
			restoDataSource.close();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Reopens the data sources that onPause closed.
		setUpDS();
	}

	
	/**
	 * Looks the restaurant up by the request id narrowed to int. When no row exists, nothing is
	 * filled and the method only scrolls to the top.
	 */
	public void getRestoInfoOffLine(SearchRestoRequest request) {
		
		Resto resto = restoDataSource.get((int)request.getId());
		
		if (resto != null) {
			
			try {
				// In offline mode the save slot shows the delete picture, because this screen's
				// action there is removal.
				imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.suppression));
			} catch (Resources.NotFoundException e) {
				Log.i(getClass().getName(), ""+ e.getMessage());
			}
			
			resto_a_supprimer = resto;
			
			this.request.setVille(resto.getIdVille());
			
			DisplayMetrics ecran = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(ecran);

			int largeur = ecran.widthPixels;
			// Stretches the banner view to the full screen width before the bitmap arrives.
			ViewGroup.LayoutParams layout = imageResto.getLayoutParams();
			layout.width = largeur;
			imageResto.setLayoutParams(layout);

			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
					.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
					.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();

			// The stored image value is an absolute file path, so the file scheme is prefixed for
			// the image loader.
			imageLoader.loadImage("file://" + resto.getImg(), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					imageResto.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, targetW, targetH, false));

				}
			});

			// Without a stored static map path, the map section label is removed, so the map can
			// never be opened.
			if (!TextUtils.isEmpty(resto.getMap())) {
				imageLoader.displayImage("file://" + resto.getMap(), mapOffline, options, animateFirstListener);
			} else {
				labelMap.setVisibility(View.GONE);
			}

			 // Builds "name - city" when both are present, for example "Le Jardin - Ville" from
			 // nom "Le Jardin" and city "Ville"; with no city it shows the name alone, and with no
			 // name it shows an empty string.
			 nom.setText(!TextUtils.isEmpty(resto.getNom()) ? (resto.getNom() + (!TextUtils.isEmpty(resto.getNomVille()) ? (" - " + resto.getNomVille()) : "")) : "");
			
			 // Appends a space and the euro string resource, so a price of "15" shows as "15"
			 // followed by the currency text.
			 prixMenu.setText(!TextUtils.isEmpty(resto.getPrixMenu()) ? (resto.getPrixMenu() + " " + getResources().getString(R.string.euro)) : "");
			 // These fields are stored as HTML; fromHtml plus LinkMovementMethod makes any links
			 // in them tappable.
			 adresse.setText(!TextUtils.isEmpty(resto.getAdresse()) ?Html.fromHtml(resto.getAdresse()) : "");
			adresse.setMovementMethod(LinkMovementMethod.getInstance());
			email.setText(!TextUtils.isEmpty(resto.getMail()) ?Html.fromHtml(resto.getMail()) : "");
			email.setMovementMethod(LinkMovementMethod.getInstance());
			tel.setText(!TextUtils.isEmpty(resto.getTelephone()) ?Html.fromHtml(resto.getTelephone()) : "");
			tel.setMovementMethod(LinkMovementMethod.getInstance());
			ouverture.setText(!TextUtils.isEmpty(resto.getOuverture()) ?Html.fromHtml(resto.getOuverture()) : "");
			desc.setText(!TextUtils.isEmpty(resto.getDescription()) ?Html.fromHtml(resto.getDescription()) : "");
			desc.setMovementMethod(LinkMovementMethod.getInstance());
			
		 			
			// Rows that are empty or only whitespace are hidden, for example a telephone of "  ".
			// The description section is not hidden this way.
			if(TextUtils.isEmpty(resto.getPrixMenu()) || resto.getPrixMenu().trim().length() == 0) divPrixMenu.setVisibility(View.GONE);
	        if (TextUtils.isEmpty(resto.getAdresse()) || resto.getAdresse().trim().length() == 0) divAdresse.setVisibility(View.GONE);
	        if (TextUtils.isEmpty(resto.getMail()) || resto.getMail().trim().length() == 0) divEmail.setVisibility(View.GONE);
	        if (TextUtils.isEmpty(resto.getTelephone())	|| resto.getTelephone().trim().length() == 0) divTel.setVisibility(View.GONE);
	        if (TextUtils.isEmpty(resto.getOuverture())	|| resto.getOuverture().trim().length() == 0) divOuverture.setVisibility(View.GONE);

			
		}
		
		// Resets to the top because filling the views may have left the scroll position further
		// down.
		scrollView.smoothScrollTo(0, 0);
	}
	
	protected void getRestoInfo(SearchRestoRequest request) {
		// A null request starts nothing, and the progress dialog is not shown.
		if (request != null) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}

			Uri uri = Uri.parse("http://www.backend.example/api_rest/v4/resto/" + request.getId());

			Log.d("http://www.backend.example/api_rest/v4/resto/" + request.getId(),
					"http://www.backend.example/api_rest/v4/resto/" + request.getId());

			// Leaving params null makes onCreateLoader build a GET loader rather than a POST one.
			Bundle params = null;

			Bundle args = new Bundle();

			args.putParcelable(RESTLoader.ARGS_URI, uri);
			args.putParcelable(RESTLoader.ARGS_PARAMS, params);
			// loader 8 : fiche du restaurant
			getSupportLoaderManager().restartLoader(RESTLoader.RESTO_INFO, args, this);
		}
	}

	/**
	 * Uses a different loader id from the restaurant request, so running it does not replace the
	 * main result; onLoadFinished routes the two by id.
	 */
	private void nearbysearch(int id) {
		Uri uri = Uri.parse("http://www.backend.example/api_rest/v1/nearbysearch/resto/" + id);
		Log.d("http://www.backend.example/api_rest/v1/nearbysearch/resto/" + id,
				"http://www.backend.example/api_rest/v1/nearbysearch/resto/" + id);

		Bundle params = null;

		Bundle args = new Bundle();

		args.putParcelable(RESTLoader.ARGS_URI, uri);
		args.putParcelable(RESTLoader.ARGS_PARAMS, params);
		// loader 13 : lieux à proximité
		getSupportLoaderManager().restartLoader(RESTLoader.NEARBY_SEARCH, args, this);
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		// Missing keys yield no loader, and the field is cleared so the dialog's cancel listener
		// has nothing to stop.
		if (args == null || !args.containsKey(RESTLoader.ARGS_URI)|| !args.containsKey(RESTLoader.ARGS_PARAMS)) {
			return (loader = null);
		}
		Uri action = args.getParcelable(RESTLoader.ARGS_URI);
		Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
		
		// Null params mean a plain GET; any params bundle is sent as a POST.
		if (params == null) {
			loader = new RESTLoader(this, HTTPVerb.GET, action, params);
		} else {
			loader = new RESTLoader(this, HTTPVerb.POST, action, params);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse data) {
		// The dialog is dismissed first, so it closes on every outcome, including errors and
		// non-200 codes.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		String json = null;
		int code = -1;

		if (loader == null || data == null) {
			// error
		} else {
			code = data.getCode();
			json = data.getData();

			// Only HTTP 200 is handled; any other code, or a null loader or response, leaves the
			// screen as it is without a message.
			switch (code) {
			case HttpURLConnection.HTTP_OK:
				switch (loader.getId()) {
				case RESTLoader.RESTO_INFO: // fiche du restaurant
					
					if (!TextUtils.isEmpty(json)) {
						Log.i(getClass().getName(), "json : " + json);
						
						JsonFactory jf = new JsonFactory();
				        Resto resto = null;
				            
				        try {
				            JsonParser jp = jf.createJsonParser(json);
				            
				            // Expects a single top-level object of scalar fields. Each pass reads
				            // the field name, advances once to its value, and ignores names it
				            // does not recognise.
				            if (jp.nextToken() == JsonToken.START_OBJECT) {
				            	resto = new Resto();
				            	
				                while (jp.nextToken() != JsonToken.END_OBJECT) {
				                    String fieldname = jp.getCurrentName();
				                    jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
				                    
				                    if ("id".equals(fieldname)) {
				                    	resto.setId(jp.getValueAsInt());
				                    } else if ("id_ville".equals(fieldname)) {
				                    	resto.setIdVille(jp.getValueAsInt());
				                    } else if ("nom".equals(fieldname)) {
				                    	resto.setNom(jp.getText());
				                    } else if ("ville".equals(fieldname)) {
				                    	resto.setNomVille(jp.getText());
				                    } else if ("prix_menu".equals(fieldname)) {
				                    	resto.setPrixMenu(jp.getText());
				                    } else if ("img".equals(fieldname)) {
				                    	resto.setImg(jp.getText());
				                    } else if ("real_img".equals(fieldname)) {
				                    	// Kept in a field rather than on the Resto, so it stays
				                    	// available as the download source in onSaveClick.
				                    	real_image_path = jp.getText();	
				                    } else if ("description".equals(fieldname)) {
				                    	resto.setDescription(jp.getText());
				                    } else if ("adresse".equals(fieldname)) {
				                    	resto.setAdresse(jp.getText());
				                    } else if ("telephone".equals(fieldname)) {
				                    	resto.setTelephone(jp.getText());
				                    } else if ("mail".equals(fieldname)) {
				                    	resto.setMail(jp.getText());
				                    } else if ("website".equals(fieldname)) {
				                    	resto.setWebsite(jp.getText());
				                    } else if ("ouverture".equals(fieldname)) {
				                    	resto.setOuverture(jp.getText());
				                    } else if ("latitude".equals(fieldname)) {
				                    	resto.setLatitude(jp.getValueAsDouble());
				                    } else if ("longitude".equals(fieldname)) {
				                    	resto.setLongitude(jp.getValueAsDouble());
				                    } else if ("formatted_address".equals(fieldname)) {
				                    	resto.setFormattedAddress(jp.getText());
				                    }
				                }
				            }
				            jp.close();
				        } catch (JsonParseException e) {
				            Log.e(getClass().getName(), "JsonParseException", e);
				        } catch (IOException e) {
				        	Log.e(getClass().getName(), "IOException", e);
				        }
						
						if (resto != null) {

							resto_a_inserer = resto;
							
							// A restaurant already in the local database gets the disabled save
							// picture; onSaveClick repeats the same database check before
							// inserting.
							if(restoDataSource.get(resto_a_inserer.getId()) != null) {
								try {
									imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
								} catch (Resources.NotFoundException e) {
									Log.i(getClass().getName(), ""+ e.getMessage());
								}
							} 
							
							// The nearby-places request starts as soon as the main result is
							// parsed, so its markers are added to the map positioned below.
							nearbysearch(resto.getId());
							
							// The camera and the main marker depend on a non-empty
							// formatted_address, not on the coordinates, and use zoom 13.
							if (map != null && !TextUtils.isEmpty(resto.getFormattedAddress())) {

								point = new LatLng(resto.getLatitude(), resto.getLongitude());

								map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
								markerResto = map.addMarker(new MarkerOptions().title(resto.getNom()).position(point)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_map_restaurant_principal)));
								markerResto.showInfoWindow();
							}

							Log.i(getClass().getName(), "latitude : " + resto.getLatitude());
							Log.i(getClass().getName(), "longitude : " + resto.getLongitude());

							// The map label shows only when both coordinates are non-zero;
							// latitude 0.0 with longitude 47.5 hides it.
							labelMap.setVisibility(resto.getLatitude() != 0.0 && resto.getLongitude() != 0.0 ? View.VISIBLE : View.GONE);

							this.request.setVille(resto.getIdVille());

							DisplayMetrics ecran = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(ecran);

							int largeur = ecran.widthPixels;

							
							ViewGroup.LayoutParams layout = imageResto
									.getLayoutParams();
							layout.width = largeur;
							imageResto.setLayoutParams(layout);

							options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.ic_empty)
									.showImageForEmptyUri(R.drawable.ic_empty)
									.showImageOnFail(R.drawable.ic_empty)
									.cacheOnDisc(true)
									.imageScaleType(ImageScaleType.EXACTLY)
									.displayer(new SimpleBitmapDisplayer())
									.build();

							// The banner is loaded from the real_img URL, not from the img field.
							imageLoader.loadImage(real_image_path, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

											imageResto.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, targetW, targetH, false));

										}
									});

							nom.setText(!TextUtils.isEmpty(resto.getNom()) ? (resto.getNom() + (!TextUtils.isEmpty(resto.getNomVille()) ? (" - " + resto.getNomVille()) : "")) : "");
							
							prixMenu.setText(!TextUtils.isEmpty(resto.getPrixMenu()) ? (resto.getPrixMenu() + " " + getResources().getString(R.string.euro)) : "");
							adresse.setText(!TextUtils.isEmpty(resto.getAdresse()) ?Html.fromHtml(resto.getAdresse()) : "");
							adresse.setMovementMethod(LinkMovementMethod.getInstance());
							email.setText(!TextUtils.isEmpty(resto.getMail()) ?Html.fromHtml(resto.getMail()) : "");
							email.setMovementMethod(LinkMovementMethod.getInstance());
							tel.setText(!TextUtils.isEmpty(resto.getTelephone()) ?Html.fromHtml(resto.getTelephone()) : "");
							tel.setMovementMethod(LinkMovementMethod.getInstance());
							ouverture.setText(!TextUtils.isEmpty(resto.getOuverture()) ?Html.fromHtml(resto.getOuverture()) : "");
							desc.setText(!TextUtils.isEmpty(resto.getDescription()) ?Html.fromHtml(resto.getDescription()) : "");
							desc.setMovementMethod(LinkMovementMethod.getInstance());

							if(TextUtils.isEmpty(resto.getPrixMenu()) || resto.getPrixMenu().trim().length() == 0) divPrixMenu.setVisibility(View.GONE);
				            if (TextUtils.isEmpty(resto.getAdresse()) || resto.getAdresse().trim().length() == 0) divAdresse.setVisibility(View.GONE);
				            if (TextUtils.isEmpty(resto.getMail()) || resto.getMail().trim().length() == 0) divEmail.setVisibility(View.GONE);
				            if (TextUtils.isEmpty(resto.getTelephone())	|| resto.getTelephone().trim().length() == 0) divTel.setVisibility(View.GONE);
				            if (TextUtils.isEmpty(resto.getOuverture())	|| resto.getOuverture().trim().length() == 0) divOuverture.setVisibility(View.GONE);

						}
					}
					// Scrolls to the top even when the body was empty or did not parse.
					scrollView.smoothScrollTo(0, 0);
					break;
				case RESTLoader.NEARBY_SEARCH: // lieux à proximité
					
					if (!TextUtils.isEmpty(json)) {
						Log.i(getClass().getName(), "json : " + json);
						
						JsonFactory jf = new JsonFactory();
				        Resto resto = null;
				        List<Place> placeList = null;
			            
				        try {
				            JsonParser jp = jf.createJsonParser(json);
				            
				            // Expects an object holding "infos" and "hotels" arrays of objects
				            // with nom, latitude and longitude. Each place is tagged with its
				            // type, and other keys are ignored.
				            if (jp.nextToken() == JsonToken.START_OBJECT) {
				            	// This Resto is never filled; it only records that a top-level
				            	// object was seen, and gates the marker loop below.
				            	resto = new Resto();
				            	
				                while (jp.nextToken() != JsonToken.END_OBJECT) {
				                    String fieldname = jp.getCurrentName();
				                    jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
				                    
				                    if ("infos".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				                    	if (placeList == null) placeList = new ArrayList<Place>();
				          				
				                		while (jp.nextToken() != JsonToken.END_ARRAY) {
				                			Place place = new Place();
						                    while (jp.nextToken() != JsonToken.END_OBJECT) {
							                    String namefield = jp.getCurrentName();
							                    jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
							                    if ("nom".equals(namefield)) {
				          				  			place.setNom(jp.getText());
				          				  		} else if ("latitude".equals(namefield)) {
				          				  			place.setLatitude(jp.getValueAsDouble());
				          				  		} else if ("longitude".equals(namefield)) {
				          				  			place.setLongitude(jp.getValueAsDouble());
				          				  		}
							                }
						                    place.setType("infos");
						                    placeList.add(place);
				                		}
				                    } else if ("hotels".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				                    	if (placeList == null) placeList = new ArrayList<Place>();
				          				
				                		while (jp.nextToken() != JsonToken.END_ARRAY) {
				                			Place place = new Place();
						                    while (jp.nextToken() != JsonToken.END_OBJECT) {
							                    String namefield = jp.getCurrentName();
							                    jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
							                    if ("nom".equals(namefield)) {
				          				  			place.setNom(jp.getText());
				          				  		} else if ("latitude".equals(namefield)) {
				          				  			place.setLatitude(jp.getValueAsDouble());
				          				  		} else if ("longitude".equals(namefield)) {
				          				  			place.setLongitude(jp.getValueAsDouble());
				          				  		}
							                }
						                    place.setType("hotel");
						                    placeList.add(place);
				                		}
				                    }
				                }
				            }
				            jp.close();
				        } catch (JsonParseException e) {
				            Log.e(getClass().getName(), "JsonParseException", e);
				        } catch (IOException e) {
				        	Log.e(getClass().getName(), "IOException", e);
				        }
				        
				        if (resto != null) {
				        	if (map != null && placeList != null && placeList.size() > 0) {
				        		for (Place place : placeList) {
				        			// Places at exactly (0,0) are skipped as having no position.
				        			// Every other place gets a marker with the hotel pictogram,
				        			// whatever its type.
				        			if (place.getLatitude() == 0.0 && place.getLongitude() == 0.0) continue;
				        			map.addMarker(new MarkerOptions().title(place.getNom()).position(new LatLng(place.getLatitude(), place.getLongitude()))
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_map_hotel)));
				        		}
				        	}
	        			}
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}

			
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {

	}

	@Override
	public void onNavigationClick(int btnIndex) {
		
		Intent intent = new Intent();
		// Each destination receives the current mode, so the next screen opens online or offline
		// to match this one.
		intent.putExtra("onLine", this.isConnected);
		
		// Indices 0 to 3 open the hotel, city, restaurant and activity lists without finishing
		// this screen; 4 and 5 only log.
		switch (btnIndex) {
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
	 * Fades an image in over 500 ms only on its first successful display. The URI set is static
	 * and synchronized, so it is shared by every instance until onBackPressed clears it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	/**
	 * Deletes the stored banner and static map files on a background thread; a missing file is
	 * skipped. Note that the constructor takes the map path first.
	 */
	class SynchDeleteClass extends AsyncTask<Void, Void, Void> {

		private String image;
		private String map;

		public SynchDeleteClass(String map,String image) {
			this.map = map;
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			// Shares the activity's progress dialog, so the dialog stays up until the deletion
			// finishes.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(image);
			if (file.exists())
				file.delete();
			
			file = new File(map);
			if (file.exists())
				file.delete();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Downloads one URL into the named file on a background thread through Util.downloadImage.
	 */
	class SynchSaveClass extends AsyncTask<Void, Void, Void> {

		private String url;
		private String fileName;

		public SynchSaveClass(String url,String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			// onSaveClick can start two of these tasks; both use the same dialog, so the first one
			// to finish dismisses it.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			Util.downloadImage(RestoInfoActivity.this, url, fileName);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
		}
	}
	
	
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		
        @Override
        public void onReceive(Context context, Intent intent) {
                NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

                // Acts only when neither the current nor the other network is connected. It then
                // switches styling to offline, but does not reload the data or rewire the
                // listeners; regaining a connection changes nothing.
                if( (currentNetworkInfo == null || !currentNetworkInfo.isConnected()) && ( otherNetworkInfo == null || !otherNetworkInfo.isConnected())) {
                	Toast.makeText(RestoInfoActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
					isConnected = 0;
					makeWidgetStyle(isConnected);
                }
        }
	};
	
	
	
	/**
	 * Opens the restaurant list in offline mode and finishes this screen, so back does not return
	 * here.
	 */
	private View.OnClickListener switchOffLineListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			Intent intent = new Intent();
			intent.setClass(RestoInfoActivity.this, RestoActivity.class);
			intent.putExtra("onLine", 0);
			startActivity(intent);
			finish();
		}
	};
	
	
	private View.OnClickListener switchOnLineListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The field is set before the intent is built, so the extra carries 1.
			isConnected  = 1;
			
			Intent intent = new Intent();
			intent.setClass(RestoInfoActivity.this, RestoActivity.class);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
			finish();
		}
	};
	
	
	@Override
	public void onBackToHPClick() {
		Intent intent = new Intent();
		intent.setClass(RestoInfoActivity.this, MainActivity.class);
		intent.putExtra("onLine", this.isConnected);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Saves only online, only after a result has been parsed, and only when the row is not already
	 * stored locally.
	 */
	@Override
	public void onSaveClick() {
		if(isConnected == 1 && resto_a_inserer != null && restoDataSource.get(resto_a_inserer.getId()) == null) {
			
			// The download runs in the background while the row is inserted straight away, so the
			// stored path may point at a file that is still being written.
			new SynchSaveClass(real_image_path,"resto_" + resto_a_inserer.getId() + ".jpg").execute();
			
			String imgPath = Environment.getExternalStorageDirectory().toString() + "/MHO/" + "resto_" + resto_a_inserer.getId() + ".jpg";
			resto_a_inserer.setImg(imgPath);
			
			if(resto_a_inserer.getLatitude() != 0D && resto_a_inserer.getLongitude() != 0D) {
			
				// Builds a static map request centred on the restaurant with a blue "R" marker;
				// for example, latitude -18.9 and longitude 47.5 give center=-18.9,47.5. It is
				// skipped when either coordinate is zero, and then the map path is stored empty.
				String gStaticMapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" + resto_a_inserer.getLatitude() + "," + resto_a_inserer.getLongitude() + "&zoom=14&size=400x400&sensor=false";
		        gStaticMapUrl += "&markers=color:blue%7Clabel:R%7C" + resto_a_inserer.getLatitude() + "," + resto_a_inserer.getLongitude();
				new SynchSaveClass(gStaticMapUrl,"map_" + resto_a_inserer.getId() + "_resto.jpg").execute();
				
				String gMapPath = Environment.getExternalStorageDirectory().toString() + "/MHO/" + "map_" + resto_a_inserer.getId() + "_resto.jpg";
				resto_a_inserer.setMap(gMapPath);
			} else 
				resto_a_inserer.setMap("");
			
			restoDataSource.insertResto(resto_a_inserer);
			Toast.makeText(RestoInfoActivity.this, "Restaurant bien enregistré dans votre carnet d'adresse",Toast.LENGTH_LONG).show();
			
			// Relaunches this screen with the same request, so the fresh load finds the saved row
			// and shows the disabled save picture.
			Intent intent = new Intent();
			intent.setClass(RestoInfoActivity.this, RestoInfoActivity.class);
			intent.putExtra("GetRestoInfo", request);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
			finish();
			
		}
	}


	@Override
	public void onDeleteClick() {
		// Deletes only offline, and only when a local row was loaded. The files are removed in the
		// background and the row is deleted at once, then the offline restaurant list opens.
		if(isConnected != 1 && resto_a_supprimer != null) {
			if(resto_a_supprimer.getMap() != null || resto_a_supprimer.getMap() != "")
				new SynchDeleteClass(resto_a_supprimer.getMap(), resto_a_supprimer.getImg()).execute();
			restoDataSource.delete(resto_a_supprimer);
			Toast.makeText(RestoInfoActivity.this, "Restaurant bien supprimé de votre carnet d'adresse",Toast.LENGTH_LONG).show();		
			
			Intent intent = new Intent();
			intent.setClass(RestoInfoActivity.this, RestoActivity.class);
			intent.putExtra("onLine", 0);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Each source is created once and then opened on every call; onCreate and each onResume call
	 * this, matching the close calls in onPause.
	 */
	private void setUpDS() {
		if (villeDataSource == null) {
			villeDataSource = new VilleDataSource(this);
		}
		if (villeDataSource != null) {
			villeDataSource.open();
		}
		if (activiteDataSource == null) {
			activiteDataSource = new ActiviteDataSource(this);
		}
		if (activiteDataSource != null) {
			activiteDataSource.open();
		}
		if (hotelDataSource == null) {
			hotelDataSource = new HotelDataSource(this);
		}
		if (hotelDataSource != null) {
			hotelDataSource.open();
		}
		if (restoDataSource == null) {
			restoDataSource = new RestoDataSource(this);
		}
		if (restoDataSource != null) {
			restoDataSource.open();
		}
	}

	
	/**
	 * The parameter shadows the field, so this styles the screen for the value passed in. Offline
	 * shows the saved-item header, fills and reveals the badges for non-zero counts, and hides the
	 * restaurant count line; online clears the header title and keeps that line visible.
	 */
	private void makeWidgetStyle(int isConnected) {
		String titreHp = "";
		String texteMonVoyage = "Carnet de voyage";
		
		nombre_element.setVisibility(View.VISIBLE);
		
		if(isConnected != 1) {
			
			titreHp = "Mon carnet de voyage";
			texteMonVoyage = "Retour à Mho.mg";

			tvNbVille.setText(""
					+ nombre_occurence_ville);
			tvNbHotel.setText(""
					+ nombre_occurence_hotel);
			tvNbResto.setText(""
					+ nombre_occurence_resto);
			tvNbActivite.setText(""
					+ nombre_occurence_activite);
			
			bulleNbVille.setVisibility(nombre_occurence_ville > 0 ? View.VISIBLE : View.GONE);
			bulleNbHotel.setVisibility(nombre_occurence_hotel > 0 ? View.VISIBLE : View.GONE);
			bulleNbResto.setVisibility(nombre_occurence_resto > 0 ? View.VISIBLE : View.GONE);
			bulleNbActivite.setVisibility(nombre_occurence_activite > 0 ? View.VISIBLE : View.GONE);

			
			nombre_element.setVisibility(View.GONE);
		}
		
		tvLblMHO.setText(titreHp);
		tvMonVoyage.setText(texteMonVoyage);
		
		try {
			
			// The arrow pictures and the two bar colours swap between modes: offline has an orange
			// header and violet footer, and online is the reverse.
			bConnect.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche) : getResources().getDrawable(R.drawable.fleche2));
			imbSwitchOffline.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche2) : getResources().getDrawable(R.drawable.fleche));
			navHeader.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.orange_footer) : getResources().getColor(R.color.violet));
			footer.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.violet) : getResources().getColor(R.color.orange_footer));
		
			
		} catch (Resources.NotFoundException e) {
			Log.i(getClass().getName(), ""+ e.getMessage());
		}
	}
	
	

}
