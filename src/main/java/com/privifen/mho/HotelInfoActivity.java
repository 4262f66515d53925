/*
 * Shows the detail page of one hotel, either from a REST API when the "onLine" extra is 1 or from
 * the local data sources otherwise. Online, onCreate calls getHotelInfo, and onLoadFinished parses
 * the HOTEL_INFO JSON with Jackson's streaming parser and fills the views. It then starts the
 * GET_HOTEL_IMAGE loader, which adds slideshow pages, and the NEARBY_SEARCH loader, which adds map
 * markers. Offline, getHotelInfoOffLine fills the same views from the stored hotel, its rooms,
 * services and saved image files. onSaveClick copies the online hotel (hotel_a_inserer) into local
 * storage and starts file downloads, and onDeleteClick removes the offline hotel
 * (hotel_a_supprimer). The data sources are opened in setUpDS and closed in onPause, so every
 * database call has to happen between those two points.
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import com.privifen.pojo.Chambre;
import com.privifen.pojo.Hotel;
import com.privifen.pojo.Place;
import com.privifen.pojo.Service;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.utils.MyGridView;
import com.privifen.utils.NavigationView;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.RESTLoader.RESTResponse;
import com.privifen.utils.ServiceGridAdapter;
import com.privifen.utils.Util;
import com.privifen.views.CustomMapFragment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class HotelInfoActivity extends AbsListViewBaseActivity implements
		LoaderManager.LoaderCallbacks<RESTResponse>, NavigationView.NavigationListener {

	/**
	 * Counts of locally saved activities, hotels and restaurants, read once in onCreate and shown
	 * in the offline header bubbles by makeWidgetStyle.
	 */
	private int nombre_occurence_activite, nombre_occurence_hotel,
			nombre_occurence_resto;

	/**
	 * Filled from the "real_img" field of the HOTEL_INFO response; onSaveClick downloads this
	 * address as hotel_<id>.jpg.
	 */
	private String real_image_path = "";

	private ImageView mapOffline;

	/**
	 * Kept up to date by mConnReceiver; room rows built in offline mode open the contact form only
	 * while this is true.
	 */
	private boolean reseauDisponible = true;
	/**
	 * Attached to the flipper's in-animation on each swipe; all three callbacks are empty.
	 */
	private Animation.AnimationListener mAnimationListener;
	private ViewFlipper mViewFlipper;
	/**
	 * Size that every slideshow bitmap is scaled to: screen width in pixels by the banner's
	 * declared layout height.
	 */
	private int targetW, targetH;
	/**
	 * Last loader built by onCreateLoader; cancelling the progress dialog stops it.
	 */
	private Loader<RESTResponse> loader;
	private ProgressDialog mProgressDialog;
	/**
	 * Receives every touch on the view flipper and reports flings to SwipeGestureDetector.
	 */
	private final GestureDetector detector = new GestureDetector(
			new SwipeGestureDetector());
	/**
	 * Fling limits in pixels and pixels per second. For example, a fling from x=400 to x=250 (150
	 * px, more than 120) at 300 px/s (more than 200) with under 250 px of vertical drift counts as
	 * a right-to-left swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Gives the offline map image a fade-in the first time each URI is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Carries the hotel id. It comes from the saved-instance bundle or the "GetHotelInfo" intent
	 * extra, and its city is set from the loaded hotel.
	 */
	private SearchHotelRequest request;
	private ScrollView scrollView;
	private GoogleMap map;
	private LatLng point;
	private Marker markerHotel;
	/**
	 * Open state of the three collapsible sections; each toggle listener clears the other two
	 * flags so that only one section is open at a time.
	 */
	private boolean showChambres = false;
	private boolean showDescriptif = false;
	private boolean showMap = false;
	private ActiviteDataSource activiteDataSource = null;
	private ChambreDataSource chambreDataSource = null;
	private HotelDataSource hotelDataSource = null;
	private InfoVilleDataSource infoVilleDataSource = null;
	private PlaceDataSource placeDataSource = null;
	private RestoDataSource restoDataSource = null;
	private ServiceDataSource serviceDataSource = null;
	private VilleDataSource villeDataSource = null;
	/**
	 * Hotel read from local storage in offline mode; onDeleteClick deletes it.
	 */
	private Hotel hotel_a_supprimer = null;
	/**
	 * Hotel parsed from the API. GET_HOTEL_IMAGE fills its image URL list, and onSaveClick writes
	 * it to local storage.
	 */
	private Hotel hotel_a_inserer;
	/**
	 * Same object as hotel_a_inserer; AsyncSaveImagesClass reads its id to name the downloaded
	 * files.
	 */
	Hotel mHotel;
	/**
	 * Number of locally saved hotels, shown next to the travel book label.
	 */
	private int nbre_hotel_ds_carnet = 0;
	/**
	 * 1 means online mode and any other value means offline; it is read from the "onLine" intent
	 * extra, which defaults to 1.
	 */
	private int isConnected = 1;
	private ImageButton blocContact = null;
	private FrameLayout imbSave = null;
	private TextView nombre_element = null;
	private ImageButton bConnect;
	private RelativeLayout navHeader;
	private TextView tvNbVille;
	private TextView tvNbHotel;
	private TextView tvNbResto;
	private TextView tvNbActivite;
	private TextView tvLblMHO;
	private TextView tvMonVoyage;
	private ImageButton imbSwitchOffline, imbSuppr;
	private RelativeLayout footer;
	private RelativeLayout portLogo;
	private CustomMapFragment supportMapFragment;

	private RelativeLayout port_banniere = null;
	private TextView nomHotel;
	private TextView nomHotelSurImage;
	private TextView villeHotel;
	private TextView nbChambreHotel;
	private TextView adresseHotel;
	private TextView telephoneHotel;
	private TextView websiteHotel;
	private ImageView left_arrow, right_arrow;
	private ImageView imageHotel;
	private LinearLayout labelDesc;
	private LinearLayout labelChambre;
	private TextView descriptifHotel;
	private MyGridView listServices;
	private TextView tarifEuro;
	private TextView tarifAriary;
	private LinearLayout blocInfoVille;
	private LinearLayout blocNbChambre;
	private LinearLayout blocInfoAdresse;
	private LinearLayout blocInfoTel;
	private LinearLayout blocInfoWebsite;
	private LinearLayout blocInfoOptions;
	private RelativeLayout blocInfoTarif;
	private LinearLayout listChambre;
	private LinearLayout headListChambre;
	private TextView monvoyage = null;
	private LinearLayout labelMap;
	private RelativeLayout bulleNbVille;
	private RelativeLayout bulleNbHotel;
	private RelativeLayout bulleNbResto;
	private RelativeLayout bulleNbActivite;
	private int nombre_occurence_ville = 0;
	DisplayImageOptions options;
	private static int NOMBRE_IMAGE = 5;

	/**
	 * French number formatter with thousands grouping and up to two decimals, so 1234.5 formats as
	 * "1 234,5" with the French grouping separator and a decimal comma.
	 */
	private DecimalFormat df;
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only tracks connectivity while the
	 * page is in front.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			NetworkInfo currentNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			// Either the network reported by the broadcast or the other network it names being
			// connected counts as available, and the contact button then shows.
			if ((currentNetworkInfo != null && currentNetworkInfo.isConnected())
					|| (otherNetworkInfo != null && otherNetworkInfo
							.isConnected())) {
				blocContact.setVisibility(View.VISIBLE);
				HotelInfoActivity.this.reseauDisponible = true;
			}

			else {
				blocContact.setVisibility(View.GONE);
				HotelInfoActivity.this.reseauDisponible = false;
			}
		}
	};

	/**
	 * Binds views and listeners, sets up the map and image options, reads the saved counts, then
	 * decides the mode and request and fills the page. setUpDS must run before the counts and
	 * before getHotelInfoOffLine, because both query the data sources.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the page to portrait, so the banner size computed below holds for the whole life
		// of the activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Static RESTLoader setup, called before any loader is started from this page.
		RESTLoader.disableConnectionReuseIfNecessary();
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_info_hotel_new);

		NavigationView navBar = (NavigationView) findViewById(R.id.navigation);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		imageHotel = (ImageView) findViewById(R.id.image_hotel_2);
		mapOffline = (ImageView) findViewById(R.id.mapOffline);
		nomHotel = (TextView) findViewById(R.id.nom_hotel);
		nomHotelSurImage = (TextView) findViewById(R.id.name_hotel);
		villeHotel = (TextView) findViewById(R.id.ville_hotel);
		nbChambreHotel = (TextView) findViewById(R.id.nb_chambre_hotel);
		adresseHotel = (TextView) findViewById(R.id.adresse_hotel);
		telephoneHotel = (TextView) findViewById(R.id.telephone_hotel);
		websiteHotel = (TextView) findViewById(R.id.website_hotel);
		labelDesc = (LinearLayout) findViewById(R.id.titre_desc);
		labelChambre = (LinearLayout) findViewById(R.id.titre_chambre);
		descriptifHotel = (TextView) findViewById(R.id.descriptif_hotel);
		listServices = (MyGridView) findViewById(R.id.grid_services);
		tarifEuro = (TextView) findViewById(R.id.prix_hotel);
		tarifAriary = (TextView) findViewById(R.id.prix_ariary);
		blocInfoVille = (LinearLayout) findViewById(R.id.ligne_ville);
		blocNbChambre = (LinearLayout) findViewById(R.id.ligne_chambre);
		blocInfoAdresse = (LinearLayout) findViewById(R.id.ligne_address);
		blocInfoTel = (LinearLayout) findViewById(R.id.ligne_tel);
		blocInfoWebsite = (LinearLayout) findViewById(R.id.ligne_web);
		blocInfoOptions = (LinearLayout) findViewById(R.id.ligne_service);
		blocInfoTarif = (RelativeLayout) findViewById(R.id.port_prix);
		blocContact = (ImageButton) findViewById(R.id.contact_bt);
		listChambre = (LinearLayout) findViewById(R.id.list_chambres);
		portLogo = (RelativeLayout) findViewById(R.id.port_logo);
		port_banniere = (RelativeLayout) findViewById(R.id.port_banniere);
		headListChambre = (LinearLayout) findViewById(R.id.port_titre_chambre);
		bulleNbVille = (RelativeLayout) findViewById(R.id.picto_nb_ville);
		bulleNbHotel = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
		bulleNbResto = (RelativeLayout) findViewById(R.id.picto_nb_resto);
		bulleNbActivite = (RelativeLayout) findViewById(R.id.picto_nb_activite);
		labelMap = (LinearLayout) findViewById(R.id.map);
		imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);
		bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
		navHeader = (RelativeLayout) findViewById(R.id.nav_header);
		tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
		tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
		tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
		tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);
		tvLblMHO = (TextView) findViewById(R.id.lblMHO);
		tvMonVoyage = (TextView) findViewById(R.id.monvoyage);
		imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
		footer = (RelativeLayout) findViewById(R.id.footer_true);

		DisplayMetrics ecran = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		targetW = ecran.widthPixels;
		// Uses the height declared in the banner's layout params, because the view has not been
		// measured yet during onCreate.
		targetH = port_banniere.getLayoutParams().height;
		Log.i(getClass().getName(), "targetH : " + targetH);
		Log.i(getClass().getName(), "targetW : " + targetW);

		left_arrow = (ImageView) findViewById(R.id.swipe_left);
		right_arrow = (ImageView) findViewById(R.id.swipe_right);
		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		// Returning true consumes every touch so the whole gesture, down through fling, reaches
		// the detector.
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});

		mAnimationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		};

		// The right arrow shows the previous page with the right-hand animations. Stopping and
		// then starting flipping restarts the automatic advance timer from this page.
		right_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						HotelInfoActivity.this, R.anim.right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						HotelInfoActivity.this, R.anim.right_out));
				mViewFlipper.showPrevious();
				mViewFlipper.stopFlipping();
				mViewFlipper.startFlipping();
			}
		});

		// The left arrow mirrors the right one: it shows the next page with the left-hand
		// animations and restarts automatic flipping.
		left_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						HotelInfoActivity.this, R.anim.left_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						HotelInfoActivity.this, R.anim.left_out));
				mViewFlipper.showNext();
				mViewFlipper.stopFlipping();
				mViewFlipper.startFlipping();
			}
		});

		// Count bubbles start hidden; makeWidgetStyle shows those with a count above zero in
		// offline mode.
		bulleNbVille.setVisibility(View.GONE);
		bulleNbHotel.setVisibility(View.GONE);
		bulleNbResto.setVisibility(View.GONE);
		bulleNbActivite.setVisibility(View.GONE);

		supportMapFragment = (CustomMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gmap);
		if (supportMapFragment != null) {
			map = supportMapFragment.getMap();
			supportMapFragment.getView().setDrawingCacheBackgroundColor(0x00000000);
			supportMapFragment.getView().setDrawingCacheEnabled(false);
			// When the map is touched, the scroll view is told not to intercept the gesture, so
			// drags pan the map instead of scrolling the page.
			supportMapFragment
					.setListener(new CustomMapFragment.OnTouchListener() {
						@Override
						public void onTouch() {
							HotelInfoActivity.this.scrollView
									.requestDisallowInterceptTouchEvent(true);
						}
					});
		}

		if (map != null)
			map.setMyLocationEnabled(true);

		// Initial image options: empty placeholder for loading, empty URI and failure, with memory
		// and disc caching. The offline and image-list paths later replace them with disc-only
		// caching and EXACTLY scaling.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
		// The dialog can be cancelled with back but not by touching outside; cancelling stops the
		// current loader so a slow request does not keep running.
		mProgressDialog = new ProgressDialog(this);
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
		// All three sections start collapsed, matching the false state of the show flags.
		headListChambre.setVisibility(View.GONE);
		listChambre.setVisibility(View.GONE);
		descriptifHotel.setVisibility(View.GONE);
		mapOffline.setVisibility(View.GONE);
		supportMapFragment.getView().setVisibility(View.GONE);
		// Toggles the description; opening it hides the rooms and both map views and clears their
		// flags.
		labelDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDescriptif = !showDescriptif;
				descriptifHotel.setVisibility(showDescriptif ? View.VISIBLE
						: View.GONE);
				if (showDescriptif) {
					showChambres = showMap = false;
					headListChambre.setVisibility(View.GONE);
					listChambre.setVisibility(View.GONE);
					mapOffline.setVisibility(View.GONE);
					supportMapFragment.getView().setVisibility(View.GONE);
				}
			}
		});

		// Toggles the room header and list together; opening them closes the description and the
		// map.
		labelChambre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChambres = !showChambres;
				headListChambre.setVisibility(showChambres ? View.VISIBLE
						: View.GONE);
				listChambre.setVisibility(showChambres ? View.VISIBLE
						: View.GONE);
				if (showChambres) {
					showDescriptif = showMap = false;
					descriptifHotel.setVisibility(View.GONE);
					mapOffline.setVisibility(View.GONE);
					supportMapFragment.getView().setVisibility(View.GONE);
				}
			}
		});

		// Shows the saved map image offline or the live map fragment online. The scroll is posted
		// so it runs after the newly visible map is laid out; scrolling right away would stop at
		// the old bottom.
		labelMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap = !showMap;
				if (isConnected != 1)
					mapOffline.setVisibility(showMap ? View.VISIBLE : View.GONE);
				else
					supportMapFragment.getView().setVisibility(
							showMap ? View.VISIBLE : View.GONE);
				if (showMap) {
					showDescriptif = showChambres = false;
					descriptifHotel.setVisibility(View.GONE);
					headListChambre.setVisibility(View.GONE);
					listChambre.setVisibility(View.GONE);
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});

		// Tapping the name over the image centers the map on the hotel at zoom 15 and opens its
		// marker's info window. It does nothing until HOTEL_INFO has set point.
		nomHotelSurImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map != null && point != null) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
					if (markerHotel != null)
						markerHotel.showInfoWindow();
				}
			}
		});

		// This activity receives the navigation bar's button, back-to-home, save and delete
		// callbacks.
		navBar.setNavigationClickListener(this);

		navBar.showBtnSaveFiche();
		navBar.setImageBtn(0, 0);
		setUpDS();

		nombre_occurence_activite = activiteDataSource.getCount();
		nombre_occurence_hotel = hotelDataSource.getCount();
		nombre_occurence_resto = restoDataSource.getCount();
		nombre_occurence_ville = villeDataSource.getCount();

		// Queries the same count as nombre_occurence_hotel again, for the "(n hotels)" label.
		nbre_hotel_ds_carnet = hotelDataSource.getCount();
		nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
		monvoyage = (TextView) findViewById(R.id.monvoyage);
		// Builds the label, for example "(1 hotel)" for one, "(3 hotels)" for three and "(0
		// hotel)" for none.
		if (nbre_hotel_ds_carnet > 0) {
			if (nbre_hotel_ds_carnet > 1)
				nombre_element.setText("(" + nbre_hotel_ds_carnet + " hotels)");
			else
				nombre_element.setText("(" + nbre_hotel_ds_carnet + " hotel)");
		} else
			nombre_element.setText("(0 hotel)");

		df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
		df.applyPattern("###,###.##");

		isConnected = (getIntent() != null) ? getIntent().getIntExtra(
				"onLine", 1) : 1;

		// The saved-instance bundle is checked first and the intent extra only when it yields
		// nothing.
		request = (savedInstanceState != null) ? (SearchHotelRequest) savedInstanceState
				.getSerializable("GetHotelInfo") : null;

		if (request == null) {
			Intent intent = getIntent();
			request = (intent != null) ? (SearchHotelRequest) intent
					.getSerializableExtra("GetHotelInfo") : null;
		}
		navBar.setIsConnected(isConnected);
		// The footer switches to the other mode, while bConnect and portLogo relaunch the hotel
		// list in the current mode. For example, online (1) the footer gets switchOffLineListener
		// and bConnect gets switchOnLineListener.
		footer.setOnClickListener((isConnected != 1) ? switchOnLineListener
				: switchOffLineListener);

		bConnect.setOnClickListener((isConnected != 1) ? switchOffLineListener
				: switchOnLineListener);

		portLogo.setOnClickListener((isConnected != 1) ? switchOffLineListener
				: switchOnLineListener);
		// getHotelInfo does nothing for a null request, so the online page then stays empty.
		if (isConnected == 1)
			getHotelInfo(request);
		else
			getHotelInfoOffLine(request);

		// Styling depends on the mode, so it runs only after isConnected has been read.
		makeWidgetStyle(isConnected);

	}

	/**
	 * Opens the hotel list in offline mode (onLine 0) and finishes this page so it is not left in
	 * the back stack.
	 */
	private View.OnClickListener switchOffLineListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(HotelInfoActivity.this, HotelActivity.class);
			intent.putExtra("onLine", 0);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Sets online mode before passing it on, then opens the hotel list online and finishes this
	 * page.
	 */
	private View.OnClickListener switchOnLineListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isConnected = 1;
			Intent intent = new Intent();
			intent.setClass(HotelInfoActivity.this, HotelActivity.class);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Has the public void(View) signature that an android:onClick layout attribute needs. It opens
	 * the contact form for the hotel only once a request is known.
	 */
	public void goToContactForm(View view) {
		if (request != null) {
			Intent intent = new Intent();
			intent.setClass(this, ContactActivity.class);
			intent.putExtra("hotelId", request.getId());
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
		}
	}

	/**
	 * Clears the static set of faded-in URIs so images fade in again next time, and hands the
	 * current mode back to the caller as the result.
	 */
	@Override
	public void onBackPressed() {
		AnimateFirstDisplayListener.displayedImages.clear();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("onLine", isConnected);
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	/**
	 * Registers the connectivity receiver and reopens the data sources closed in onPause, so
	 * database calls made after a resume work.
	 */
	public void onResume() {
		super.onResume();
		registerReceiver(mConnReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		setUpDS();
	}

	/**
	 * Undoes onResume: it unregisters the receiver, dismisses a showing dialog so its window is
	 * not left attached, and closes the six data sources.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mConnReceiver);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (activiteDataSource != null)
			activiteDataSource.close();
		if (villeDataSource != null)
			villeDataSource.close();
		if (chambreDataSource != null)
			chambreDataSource.close();
		if (hotelDataSource != null)
			hotelDataSource.close();
		if (restoDataSource != null)
			restoDataSource.close();
		if (serviceDataSource != null)
			serviceDataSource.close();

	}

	/**
	 * Reads the hotel with the request's id from local storage and fills every section from it.
	 * When no hotel is stored under that id, no view is filled and the page only scrolls to the
	 * top.
	 */
	public void getHotelInfoOffLine(final SearchHotelRequest request) {
		Hotel hotel = hotelDataSource.get((int) request.getId());

		if (hotel != null) {
			try {
				// A stored hotel switches the save button to the deletion icon; a missing drawable
				// is only logged.
				imbSave.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.suppression));
			} catch (Resources.NotFoundException e) {
				Log.i(getClass().getName(), "" + e.getMessage());
			}
			final List<Chambre> chambreList = chambreDataSource
					.getByIdHotel(hotel.getId());
			final List<Service> serviceList = serviceDataSource
					.getByIdHotel(hotel.getId());
			// Rooms and services are attached only when the lookup returns a non-empty list, so
			// hotel.getChambres() stays as loaded otherwise.
			if (chambreList != null && chambreList.size() > 0)
				hotel.setChambres(chambreList);
			if (serviceList != null && serviceList.size() > 0)
				hotel.setServices(serviceList);
			List<String> imageList = hotelDataSource
					.getHotelImages(hotel.getId());
			// A null image list becomes an empty one, so the size check below and the later delete
			// task can iterate it.
			if (imageList == null)
				imageList = new ArrayList<String>();
			hotel.setHotel_images(imageList);

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_empty)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_empty).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();

			// With two or more saved images, AsyncLoadImageClass adds one page per file. With zero
			// or one, the single main image file is loaded instead, so the flipper gets exactly
			// one page when that image decodes.
			if (imageList.size() > 1) {
				new AsyncLoadImageClass(imageList).execute();
			} else {
				imageLoader.loadImage("file://" + hotel.getImg(), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView imageView = new ImageView(
										HotelInfoActivity.this);
								imageView
										.setImageBitmap(Bitmap
												.createScaledBitmap(loadedImage,
														targetW, targetH, false));
								mViewFlipper.addView(imageView);
							}
						});
			}

			// A non-empty map path shows the saved static map; otherwise the map section label is
			// hidden, so the map cannot be opened.
			if (hotel.getMap() != null && !hotel.getMap().equals("")) {
				imageLoader.displayImage("file://" + hotel.getMap(),
						mapOffline, options, animateFirstListener);

			} else
				labelMap.setVisibility(View.GONE);

			nomHotel.setText(hotel.getNom() + " - " + hotel.getNomVille());
			nomHotelSurImage.setText(hotel.getNom());
			villeHotel.setText(hotel.getNomVille());

			// Each info row is filled first and then hidden when its value is empty, for example
			// no city name hides the city row.
			if (TextUtils.isEmpty(hotel.getNomVille()))
				blocInfoVille.setVisibility(View.GONE);
			nbChambreHotel.setText(Integer.toString(hotel.getNbChambre()));
			if (hotel.getNbChambre() <= 0)
				blocNbChambre.setVisibility(View.GONE);
			// fromHtml renders markup in the stored text, and LinkMovementMethod makes any links
			// in it tappable.
			adresseHotel.setText(Html.fromHtml(hotel.getAdresse()));
			adresseHotel.setMovementMethod(LinkMovementMethod.getInstance());
			if (TextUtils.isEmpty(hotel.getAdresse()))
				blocInfoAdresse.setVisibility(View.GONE);
			telephoneHotel.setText(Html.fromHtml(hotel.getTelephone()));
			telephoneHotel.setMovementMethod(LinkMovementMethod.getInstance());
			if (TextUtils.isEmpty(hotel.getTelephone()))
				blocInfoTel.setVisibility(View.GONE);
			websiteHotel.setText(Html.fromHtml(hotel.getWebsite()));
			websiteHotel.setMovementMethod(LinkMovementMethod.getInstance());
			if (TextUtils.isEmpty(hotel.getWebsite()))
				blocInfoWebsite.setVisibility(View.GONE);
			tarifEuro.setText(df.format(hotel.getTarif()) + " "
					+ getResources().getString(R.string.euro));
			tarifAriary.setText(df.format(hotel.getTarifAriary()) + " "
					+ getResources().getString(R.string.ariary));
			// Hides the whole price block when either the euro or the ariary amount is zero or
			// negative.
			if (hotel.getTarif() <= 0. || hotel.getTarifAriary() <= 0.)
				blocInfoTarif.setVisibility(View.GONE);
			descriptifHotel.setText(Html.fromHtml(hotel.getDescription()));
			descriptifHotel.setMovementMethod(LinkMovementMethod.getInstance());
			if (TextUtils.isEmpty(hotel.getDescription()))
				labelDesc.setVisibility(View.GONE);
			// Inflates one row per non-null room and appends it to the room list; without rooms
			// the room section label is hidden.
			if (hotel.getChambres() != null && hotel.getChambres().size() > 0) {
				LayoutInflater inflator = LayoutInflater.from(this);
				for (final Chambre chambre : hotel.getChambres()) {
					if (chambre != null) {
						View view = inflator.inflate(
								R.layout.item_list_chambre, null);
						TextView nom = (TextView) view.findViewById(R.id.nom);
						TextView desc = (TextView) view.findViewById(R.id.desc);
						TextView tarifBasseSaison = (TextView) view
								.findViewById(R.id.prix_chambre_basse);
						TextView tarifHauteSaison = (TextView) view
								.findViewById(R.id.prix_chambre_haute);
						nom.setText((!TextUtils.isEmpty(chambre.getNom())) ? chambre
								.getNom() : "");
						desc.setText((!TextUtils.isEmpty(chambre
								.getDescription())) ? Html.fromHtml(chambre
								.getDescription()) : "");
						desc.setMovementMethod(LinkMovementMethod.getInstance());
						desc.setText((!TextUtils.isEmpty(chambre
								.getDescription())) ? chambre.getDescription()
								: "");
						tarifBasseSaison.setText(df.format(chambre
								.getTarifBasseSaison())
								+ " "
								+ getResources().getString(R.string.euro));
						tarifHauteSaison.setText(df.format(chambre
								.getTarifHauteSaison())
								+ " "
								+ getResources().getString(R.string.euro));
						// Highlights the row and opens the contact form with the hotel id, room id
						// and lower of the two season prices. For example, 80 low season and 65
						// high season sends 65. Without a request or network, the highlight is
						// reset to white.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setBackgroundColor(getResources().getColor(
										R.color.list_hover));

								if (request != null && reseauDisponible) {
									Intent intent = new Intent();
									intent.setClass(HotelInfoActivity.this,
											ContactActivity.class);
									intent.putExtra("hotelId", request.getId());
									intent.putExtra("chambreId",
											chambre.getId());
									float tarif = chambre
											.getTarifBasseSaison();
									if (chambre.getTarifHauteSaison() < tarif)
										tarif = chambre.getTarifHauteSaison();
									intent.putExtra("tarifChambre", tarif);
									intent.putExtra("onLine", isConnected);
									startActivity(intent);
								} else {
									v.setBackgroundColor(getResources()
											.getColor(R.color.blanc));
								}
							}
						});
						listChambre.addView(view);
					}
				}

			} else
				labelChambre.setVisibility(View.GONE);

			// Binds the services grid; tapping a service shows its name in a long toast.
			if (hotel.getServices() != null && hotel.getServices().size() > 0) {
				ServiceGridAdapter adapter = new ServiceGridAdapter(this,
						hotel.getServices());

				adapter.setServiceListListener(new ServiceGridAdapter.ServiceListListener() {
					@Override
					public void onItemClick(BaseAdapter adapter, int position) {
						Service service = (Service) adapter.getItem(position);
						Toast.makeText(HotelInfoActivity.this,
								service.getNom(), Toast.LENGTH_LONG).show();
					}
				});

				if (listServices != null) {
					listServices.setAdapter(adapter);
				}

			} else
				blocInfoOptions.setVisibility(View.GONE);

			// Remembered so onDeleteClick can remove this hotel and its files.
			hotel_a_supprimer = hotel;
		}
		scrollView.smoothScrollTo(0, 0);

	}

	/**
	 * Shows the progress dialog and restarts the HOTEL_INFO loader with the hotel's URI.
	 * restartLoader drops any earlier loader with that id, so each call sends a fresh request.
	 */
	protected void getHotelInfo(SearchHotelRequest request) {
		if (request != null) {
			if (mProgressDialog != null)
				mProgressDialog.show();
			Uri uri = Uri.parse("http://api.example/api_rest/v4/hotels/"
					+ request.getId());
			Log.d("http://api.example/api_rest/v4/hotels/" + request.getId(),
					"http://api.example/api_rest/v4/hotels/" + request.getId());
			// A null params bundle makes onCreateLoader build a GET request.
			Bundle params = null;
			Bundle args = new Bundle();
			args.putParcelable(RESTLoader.ARGS_URI, uri);
			args.putParcelable(RESTLoader.ARGS_PARAMS, params);
			getSupportLoaderManager().restartLoader(RESTLoader.HOTEL_INFO, args, this);
		}
	}

	/**
	 * Requests places near the hotel under the NEARBY_SEARCH id; no dialog is shown, so the page
	 * stays usable while it runs.
	 */
	private void nearbysearch(int id) {
		Uri uri = Uri
				.parse("http://api.example/api_rest/v1/nearbysearch/hotels/"
						+ id);
		Log.d("http://api.example/api_rest/v1/nearbysearch/hotels/" + id,
				"http://api.example/api_rest/v1/nearbysearch/hotels/" + id);
		Bundle params = null;
		Bundle args = new Bundle();
		args.putParcelable(RESTLoader.ARGS_URI, uri);
		args.putParcelable(RESTLoader.ARGS_PARAMS, params);
		getSupportLoaderManager().restartLoader(RESTLoader.NEARBY_SEARCH, args, this);
	}

	/**
	 * Requests the hotel's image list under the GET_HOTEL_IMAGE id, separate from HOTEL_INFO, so
	 * both loaders can be active at once.
	 */
	private void getHotelImages(int id) {
		Uri uri = Uri.parse("http://api.example/api_rest/v4/images/hotels/"
				+ id);
		Log.d("http://api.example/api_rest/v4/images/hotels/" + id,
				"http://api.example/api_rest/v4/images/hotels/" + id);
		Bundle params = null;
		Bundle args = new Bundle();
		args.putParcelable(RESTLoader.ARGS_URI, uri);
		args.putParcelable(RESTLoader.ARGS_PARAMS, params);
		getSupportLoaderManager().restartLoader(RESTLoader.GET_HOTEL_IMAGE, args, this);
	}

	/**
	 * Builds a RESTLoader only when both argument keys are present. containsKey is true even for a
	 * params key stored as null, and null params then selects GET while a bundle selects POST. The
	 * loader is kept in the field so the dialog's cancel can stop it.
	 */
	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		if (args != null && args.containsKey(RESTLoader.ARGS_URI)
				&& args.containsKey(RESTLoader.ARGS_PARAMS)) {
			Uri action = args.getParcelable(RESTLoader.ARGS_URI);
			Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
			if (params == null) {
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, action,
						params);
				return loader;
			} else {
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action,
						params);
				return loader;
			}
		}
		loader = null;
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse data) {
		// The dialog is dismissed when any loader finishes, not only HOTEL_INFO.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (loader != null && data != null) {
			int code = data.getCode();
			String json = data.getData();
			// Only HTTP 200 responses are handled; any other code leaves the page as it is, with
			// no message.
			if (code == HttpURLConnection.HTTP_OK) {
				switch (loader.getId()) {
				// Parses the top-level object field by field. Each loop reads a name, advances to
				// its value and then matches the name.
				case RESTLoader.HOTEL_INFO:
					if (!TextUtils.isEmpty(json)) {
						JsonFactory jf = new JsonFactory();
						Hotel hotel = null;
						List<Chambre> chambreList = null;
						List<Service> serviceList = null;
						try {
							JsonParser jp = jf.createJsonParser(json);
							if (jp.nextToken() == JsonToken.START_OBJECT) {
								hotel = new Hotel();
								while (jp.nextToken() != JsonToken.END_OBJECT) {
									final String fieldname = jp
											.getCurrentName();
									jp.nextToken();
									if ("chambres".equals(fieldname)
											&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
										// Each array element is one room object, whose name/value
										// pairs are read until its END_OBJECT and then added to
										// the list.
										chambreList = new ArrayList<Chambre>();
										while (jp.nextToken() != JsonToken.END_ARRAY) {
											Chambre chambre = new Chambre();
											while (jp.nextToken() != JsonToken.END_OBJECT) {
												String namefield = jp
														.getCurrentName();
												jp.nextToken();
												if ("id".equals(namefield))
													chambre.setId(jp
															.getValueAsInt());
												else if ("nom"
														.equals(namefield))
													chambre.setNom(jp.getText());
												else if ("img"
														.equals(namefield))
													chambre.setImg(jp.getText());
												else if ("description"
														.equals(namefield))
													chambre.setDescription(jp
															.getText());
												else if ("tarif_basse_saison"
														.equals(namefield))
													chambre.setTarifBasseSaison((float) jp
															.getValueAsDouble());
												else if ("tarif_haute_saison"
														.equals(namefield))
													chambre.setTarifHauteSaison((float) jp
															.getValueAsDouble());
											}
											chambreList.add(chambre);
										}
									}
									if ("services".equals(fieldname)
											&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
										// Services use the same element-by-element scheme as
										// rooms, with only id, nom and img kept.
										serviceList = new ArrayList<Service>();
										while (jp.nextToken() != JsonToken.END_ARRAY) {
											Service service = new Service();
											while (jp.nextToken() != JsonToken.END_OBJECT) {
												String namefield = jp
														.getCurrentName();
												jp.nextToken();
												if ("id".equals(namefield))
													service.setId(jp
															.getValueAsInt());
												else if ("nom"
														.equals(namefield))
													service.setNom(jp.getText());
												else if ("img"
														.equals(namefield))
													service.setImg(jp.getText());
											}
											serviceList.add(service);
										}
									}
									// Maps scalar fields onto the hotel; "chambres" and "services"
									// match none of these names, so their arrays are not read
									// twice.
									if ("id".equals(fieldname))
										hotel.setId(jp.getValueAsInt());
									else if ("nom".equals(fieldname))
										hotel.setNom(jp.getText());
									else if ("type".equals(fieldname))
										hotel.setType(jp.getText());
									else if ("id_ville".equals(fieldname))
										hotel.setIdVille(jp.getValueAsInt());
									else if ("ville".equals(fieldname))
										hotel.setNomVille(jp.getText());
									else if ("nb_chambre".equals(fieldname))
										hotel.setNbChambre(jp.getValueAsInt());
									else if ("adresse".equals(fieldname))
										hotel.setAdresse(jp.getText());
									else if ("telephone".equals(fieldname))
										hotel.setTelephone(jp.getText());
									else if ("website".equals(fieldname))
										hotel.setWebsite(jp.getText());
									else if ("description".equals(fieldname))
										hotel.setDescription(jp.getText());
									else if ("img".equals(fieldname))
										hotel.setImg(jp.getText());
									else if ("real_img".equals(fieldname))
										real_image_path = jp.getText();
									else if ("formatted_address"
											.equals(fieldname))
										hotel.setFormattedAddress(jp.getText());
									else if ("euro".equals(fieldname))
										hotel.setTarif(jp.getValueAsDouble());
									else if ("ariary".equals(fieldname))
										hotel.setTarifAriary(jp
												.getValueAsDouble());
									else if ("latitude".equals(fieldname))
										hotel.setLatitude(jp
												.getValueAsDouble());
									else if ("longitude".equals(fieldname))
										hotel.setLongitude(jp
												.getValueAsDouble());

								}
							}
							jp.close(); // ensure resources get cleaned up timely
										// and properly
						} catch (JsonParseException e) {
							Log.e(this.getClass().getName(),
									"JsonParseException", e);
						} catch (IOException e) {
							Log.e(this.getClass().getName(), "IOException", e);
						}

						if (hotel != null) {
							// Starts the image and nearby-place loaders now that the id is known;
							// their results arrive later on the main thread.
							getHotelImages(hotel.getId());
							nearbysearch(hotel.getId());
							// The camera and marker are set only when a formatted address is
							// present; otherwise point stays null and tapping the name does
							// nothing.
							if (map != null
									&& !TextUtils.isEmpty(hotel
											.getFormattedAddress())) {
								point = new LatLng(hotel.getLatitude(),
										hotel.getLongitude());
								map.moveCamera(CameraUpdateFactory
										.newLatLngZoom(point, 13));

								markerHotel = map.addMarker(new MarkerOptions()
										.title(hotel.getNom())
										.position(point)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.picto_map_hotel_principal)));

								markerHotel.showInfoWindow();
							}
							// The map section label is shown only when neither coordinate is
							// exactly 0.0.
							labelMap.setVisibility((hotel.getLatitude() != 0.0
									&& hotel.getLongitude() != 0.0) ? View.VISIBLE
									: View.GONE);
							// Copies the hotel's city id into the request, which is passed on when
							// the page is relaunched after saving.
							request.setVille(hotel.getIdVille());
							if (chambreList != null && chambreList.size() > 0)
								hotel.setChambres(chambreList);
							if (serviceList != null && serviceList.size() > 0)
								hotel.setServices(serviceList);

							nomHotel.setText(hotel.getNom() + " - "
									+ hotel.getNomVille());
							nomHotelSurImage.setText(hotel.getNom());
							villeHotel.setText(hotel.getNomVille());

							if (TextUtils.isEmpty(hotel.getNomVille()))
								blocInfoVille.setVisibility(View.GONE);
							nbChambreHotel.setText(Integer.toString(hotel
									.getNbChambre()));
							if (hotel.getNbChambre() <= 0)
								blocNbChambre.setVisibility(View.GONE);
							adresseHotel.setText(Html.fromHtml(hotel
									.getAdresse()));
							adresseHotel.setMovementMethod(LinkMovementMethod
									.getInstance());
							if (TextUtils.isEmpty(hotel.getAdresse()))
								blocInfoAdresse.setVisibility(View.GONE);
							telephoneHotel.setText(Html.fromHtml(hotel
									.getTelephone()));
							telephoneHotel
									.setMovementMethod(LinkMovementMethod
											.getInstance());
							if (TextUtils.isEmpty(hotel.getTelephone()))
								blocInfoTel.setVisibility(View.GONE);
							websiteHotel.setText(Html.fromHtml(hotel
									.getWebsite()));
							websiteHotel.setMovementMethod(LinkMovementMethod
									.getInstance());
							if (TextUtils.isEmpty(hotel.getWebsite()))
								blocInfoWebsite.setVisibility(View.GONE);
							tarifEuro.setText(df.format(hotel.getTarif()) + " "
									+ getResources().getString(R.string.euro));
							tarifAriary.setText(df.format(hotel
									.getTarifAriary())
									+ " "
									+ getResources().getString(
											R.string.ariary));
							if (hotel.getTarif() <= 0.
									|| hotel.getTarifAriary() <= 0.)
								blocInfoTarif.setVisibility(View.GONE);
							descriptifHotel.setText(Html.fromHtml(hotel
									.getDescription()));
							descriptifHotel
									.setMovementMethod(LinkMovementMethod
											.getInstance());
							if (TextUtils.isEmpty(hotel.getDescription()))
								labelDesc.setVisibility(View.GONE);
							// Builds the same room rows as the offline path. Here the click opens
							// the contact form whenever a request is set, without checking
							// reseauDisponible.
							if (hotel.getChambres() != null
									&& hotel.getChambres().size() > 0) {
								LayoutInflater inflator = LayoutInflater
										.from(this);
								for (final Chambre chambre : hotel
										.getChambres()) {
									if (chambre != null) {
										View view = inflator.inflate(
												R.layout.item_list_chambre,
												null);
										TextView nom = (TextView) view
												.findViewById(R.id.nom);
										TextView desc = (TextView) view
												.findViewById(R.id.desc);
										TextView tarifBasseSaison = (TextView) view
												.findViewById(R.id.prix_chambre_basse);
										TextView tarifHauteSaison = (TextView) view
												.findViewById(R.id.prix_chambre_haute);
										nom.setText((!TextUtils.isEmpty(chambre
												.getNom())) ? chambre.getNom()
												: "");
										desc.setText((!TextUtils
												.isEmpty(chambre
														.getDescription())) ? chambre
												.getDescription() : "");
										tarifBasseSaison
												.setText(df.format(chambre
														.getTarifBasseSaison())
														+ " "
														+ getResources()
																.getString(
																		R.string.euro));
										tarifHauteSaison
												.setText(df.format(chambre
														.getTarifHauteSaison())
														+ " "
														+ getResources()
																.getString(
																		R.string.euro));
										view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												v.setBackgroundColor(getResources()
														.getColor(
																R.color.list_hover));
												if (request != null) {
													Intent intent = new Intent();
													intent.setClass(
															HotelInfoActivity.this,
															ContactActivity.class);
													intent.putExtra("hotelId",
															request.getId());
													intent.putExtra("chambreId",
															chambre.getId());
													float tarif = chambre
															.getTarifBasseSaison();
													if (chambre
															.getTarifHauteSaison() < tarif)
														tarif = chambre
																.getTarifHauteSaison();
													intent.putExtra(
															"tarifChambre",
															tarif);
													intent.putExtra("onLine",
															isConnected);
													startActivity(intent);
												}
											}
										});
										listChambre.addView(view);
									}
								}

							} else
								labelChambre.setVisibility(View.GONE);

							if (hotel.getServices() != null
									&& hotel.getServices().size() > 0) {
								ServiceGridAdapter adapter = new ServiceGridAdapter(
										this, hotel.getServices());

								adapter.setServiceListListener(new ServiceGridAdapter.ServiceListListener() {
									@Override
									public void onItemClick(
											BaseAdapter adapter, int position) {
										Service service = (Service) adapter
												.getItem(position);
										Toast.makeText(HotelInfoActivity.this,
												service.getNom(),
												Toast.LENGTH_LONG).show();
									}
								});

								if (listServices != null) {
									listServices.setAdapter(adapter);
								}

							} else
								blocInfoOptions.setVisibility(View.GONE);

							// Both fields point to the same hotel. If the id is already stored
							// locally, the save button shows the disabled icon, and onSaveClick
							// makes the same check before writing.
							hotel_a_inserer = hotel;
							mHotel = hotel;
							if (hotelDataSource.get(hotel_a_inserer.getId()) != null)
								try {
									imbSave.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.valide_disable));
								} catch (Resources.NotFoundException e) {
									Log.i(getClass().getName(), ""
											+ e.getMessage());
								}

						}
					}
					scrollView.smoothScrollTo(0, 0);
					break;
				// Reads the "infos" and "resto" arrays into places tagged with their array name
				// and adds a marker for each. The Hotel object only records that a top-level
				// object was seen.
				case RESTLoader.NEARBY_SEARCH:
					if (!TextUtils.isEmpty(json)) {
						JsonFactory jf = new JsonFactory();
						Hotel hotel = null;
						List<Place> placeList = null;
						try {
							JsonParser jp = jf.createJsonParser(json);
							if (jp.nextToken() == JsonToken.START_OBJECT) {
								hotel = new Hotel();
								while (jp.nextToken() != JsonToken.END_OBJECT) {
									final String fieldname = jp
											.getCurrentName();
									jp.nextToken();
									if ("infos".equals(fieldname)
											&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
										if (placeList == null)
											placeList = new ArrayList<Place>();
										while (jp.nextToken() != JsonToken.END_ARRAY) {
											Place place = new Place();
											while (jp.nextToken() != JsonToken.END_OBJECT) {
												String namefield = jp
														.getCurrentName();
												jp.nextToken();
												if ("nom".equals(namefield))
													place.setNom(jp.getText());
												else if ("latitude"
														.equals(namefield))
													place.setLatitude(jp
															.getValueAsDouble());
												else if ("longitude"
														.equals(namefield))
													place.setLongitude(jp
															.getValueAsDouble());
											}
											place.setType("infos");
											placeList.add(place);
										}
									}
									if ("resto".equals(fieldname)
											&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
										if (placeList == null)
											placeList = new ArrayList<Place>();
										while (jp.nextToken() != JsonToken.END_ARRAY) {
											Place place = new Place();
											while (jp.nextToken() != JsonToken.END_OBJECT) {
												String namefield = jp
														.getCurrentName();
												jp.nextToken();
												if ("nom".equals(namefield))
													place.setNom(jp.getText());
												else if ("latitude"
														.equals(namefield))
													place.setLatitude(jp
															.getValueAsDouble());
												else if ("longitude"
														.equals(namefield))
													place.setLongitude(jp
															.getValueAsDouble());
											}
											place.setType("resto");
											placeList.add(place);
										}
									}
								}
							}
							jp.close(); // ensure resources get cleaned up timely
										// and properly
						} catch (JsonParseException e) {
							Log.e(this.getClass().getName(),
									"JsonParseException", e);
						} catch (IOException e) {
							Log.e(this.getClass().getName(), "IOException", e);
						}

						if (hotel != null && map != null && placeList != null
								&& placeList.size() > 0) {
							for (Place place : placeList) {
								// A place is skipped only when both coordinates are 0.0; a place
								// with one zero coordinate still gets a marker.
								if (!(place.getLatitude() == 0.0 && place
										.getLongitude() == 0.0)) {
									map.addMarker(new MarkerOptions()
											.title(place.getNom())
											.position(
													new LatLng(place
															.getLatitude(),
															place.getLongitude()))
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.picto_map_restaurant)));
								}
							}
						}

					}
					break;
				// Collects every "img" value found in hotel_images elements and starts an
				// asynchronous load for each. Each finished load appends a scaled page to the
				// flipper, so pages appear in completion order, not list order.
				case RESTLoader.GET_HOTEL_IMAGE:
					if (!TextUtils.isEmpty(json)) {
						Log.i(getClass().getName(), "json GET_HOTEL_IMAGE : "
								+ json);
						JsonFactory jf = new JsonFactory();
						options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.ic_empty)
								.showImageForEmptyUri(R.drawable.ic_empty)
								.showImageOnFail(R.drawable.ic_empty)
								.cacheOnDisc(true)
								.imageScaleType(ImageScaleType.EXACTLY)
								.displayer(new SimpleBitmapDisplayer()).build();
						List<String> imageList = null;
						try {
							JsonParser jp = jf.createJsonParser(json);
							if (jp.nextToken() == JsonToken.START_OBJECT) {
								while (jp.nextToken() != JsonToken.END_OBJECT) {
									final String fieldname = jp
											.getCurrentName();
									jp.nextToken();
									if ("hotel_images".equals(fieldname)
											&& jp.getCurrentToken() == JsonToken.START_ARRAY) {
										if (imageList == null)
											imageList = new ArrayList<String>();
										int imageCount = 0;
										while (jp.nextToken() != JsonToken.END_ARRAY) {

											while (jp.nextToken() != JsonToken.END_OBJECT
													&& imageCount < NOMBRE_IMAGE) {
												String namefield = jp
														.getCurrentName();
												jp.nextToken();
												if ("img".equals(namefield)) {
													imageList.add(jp.getText());
													imageLoader
															.loadImage(
																	jp.getText(),
																	options,
																	new SimpleImageLoadingListener() {
																		@Override
																		public void onLoadingComplete(
																				String imageUri,
																				View view,
																				Bitmap loadedImage) {
																			ImageView imageView = new ImageView(
																					HotelInfoActivity.this);
																			imageView
																					.setImageBitmap(Bitmap
																							.createScaledBitmap(
																									loadedImage,
																									targetW,
																									targetH,
																									false));
																			mViewFlipper
																					.addView(imageView);
																		}
																	});

												}
											}
										}
									}

								}
							}
							jp.close(); // ensure resources get cleaned up timely
										// and properly
						} catch (JsonParseException e) {
							Log.e(this.getClass().getName(),
									"JsonParseException", e);
						} catch (IOException e) {
							Log.e(this.getClass().getName(), "IOException", e);
						}

						if (imageList != null && imageList.size() > 0) {
							// The URL list goes onto hotel_a_inserer for onSaveClick to download.
							// That field is set during HOTEL_INFO handling before this loader's
							// result can arrive, because results are delivered later on the main
							// thread.
							hotel_a_inserer.setHotel_images(imageList);

						}

					}
					break;
				}
			}
		}
	}

	/**
	 * No loader data is held by this page, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {
	}

	/**
	 * Indices 0 to 3 open the hotel, city, restaurant and activity pages with the current mode,
	 * without finishing this page. Indices 4 and 5 only log.
	 */
	@Override
	public void onNavigationClick(int btnIndex) {
		Intent intent = new Intent();
		intent.putExtra("onLine", isConnected);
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
		case 5:
			Log.i(getClass().getName(), "Button 6 clicked !");
		default:
			break;
		}

	}

	/**
	 * Returns to the home page in the current mode and finishes this one.
	 */
	@Override
	public void onBackToHPClick() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("onLine", isConnected);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs only online and only when the hotel is not stored yet. It downloads the main image and
	 * gallery and records their local paths, inserts images, rooms and services, saves a static
	 * map when coordinates exist, inserts the hotel, and then reloads the page. The paths are
	 * recorded right away while the downloads finish in the background.
	 */
	@Override
	public void onSaveClick() {
		if (isConnected == 1) {
			if (hotel_a_inserer != null
					&& hotelDataSource.get(hotel_a_inserer.getId()) == null) {

				new SynchSaveClass(real_image_path, "hotel_"
						+ hotel_a_inserer.getId() + ".jpg").execute();
				// The stored image path is external storage plus /MHO/hotel_<id>.jpg, the same
				// name handed to the download above.
				hotel_a_inserer
						.setImg(Environment.getExternalStorageDirectory()
								.toString() + "/MHO/" + "hotel_"
								+ hotel_a_inserer.getId() + ".jpg");

				if (hotel_a_inserer.getHotel_images() == null)
					hotel_a_inserer.setHotel_images(new ArrayList<String>());
				// The task gets the URL list before the hotel's list is replaced below with local
				// paths, so it still downloads from the remote addresses.
				new AsyncSaveImagesClass(hotel_a_inserer.getHotel_images())
						.execute();

				// Builds the local path list with a 1-based index, matching AsyncSaveImagesClass.
				// For example, id 42 with three URLs gives hotel_42_1.jpg, hotel_42_2.jpg and
				// hotel_42_3.jpg under /MHO/.
				int indexImage = 1;
				List<String> imageList = new ArrayList<String>();
				Log.i(getClass().getName(), "hotel Image list ligne 1191 : "
						+ hotel_a_inserer.getHotel_images());
				for (String s : hotel_a_inserer.getHotel_images()) {
					String hotelImagePath = Environment
							.getExternalStorageDirectory().toString()
							+ "/MHO/"
							+ "hotel_"
							+ hotel_a_inserer.getId()
							+ "_"
							+ indexImage + ".jpg";
					imageList.add(hotelImagePath);
					indexImage++;
				}

				hotel_a_inserer.setHotel_images(imageList);
				hotelDataSource.InsertHotelImages(hotel_a_inserer);

				Log.i(getClass().getName(),
						"hotel chambre list ligne 1200 : "
								+ hotel_a_inserer.getChambres());
				if (hotel_a_inserer.getChambres() != null
						&& hotel_a_inserer.getChambres().size() > 0) {
					// Each room and service gets the hotel id before insertion, so the offline
					// lookups by hotel id find them.
					for (Chambre chambre : hotel_a_inserer.getChambres()) {
						chambre.setIdHotel(hotel_a_inserer.getId());
						Log.i(getClass().getName(), "insertion chambre id = : "
								+ chambre.getId());
						chambreDataSource.insertChambre(chambre);
					}
				}

				Log.i(getClass().getName(),
						"hotel services list ligne 1209 : "
								+ hotel_a_inserer.getServices());
				if (hotel_a_inserer.getServices() != null
						&& hotel_a_inserer.getServices().size() > 0) {
					for (Service service : hotel_a_inserer.getServices()) {
						service.setIdHotel(hotel_a_inserer.getId());
						Log.i(getClass().getName(), "insertion service id = : "
								+ service.getId());
						serviceDataSource.insertService(service);
					}

				}

				if (hotel_a_inserer.getLatitude() != 0.0
						&& hotel_a_inserer.getLongitude() != 0.0) {
					// Google Static Maps request centered on the hotel at zoom 14, 400x400 pixels.
					// The markers parameter separates color, label and position with URL-encoded
					// vertical bars, giving a blue marker labelled H.
					String gStaticMapUrl = "http://maps.googleapis.com/maps/api/staticmap?"
							+ "center="
							+ hotel_a_inserer.getLatitude()
							+ ","
							+ hotel_a_inserer.getLongitude()
							+ "&zoom=14&size=400x400&sensor=false";
					gStaticMapUrl += "&markers=color:blue%7Clabel:H%7C"
							+ hotel_a_inserer.getLatitude() + ","
							+ hotel_a_inserer.getLongitude();

					new SynchSaveClass(gStaticMapUrl, "map_"
							+ hotel_a_inserer.getId() + "_hotel.jpg").execute();
					// The map path follows the same /MHO/ naming as the download above, for
					// example map_42_hotel.jpg for id 42.
					String gMapPath = Environment
							.getExternalStorageDirectory().toString()
							+ "/MHO/"
							+ "map_"
							+ hotel_a_inserer.getId() + "_hotel.jpg";
					hotel_a_inserer.setMap(gMapPath);
				} else
					hotel_a_inserer.setMap("");

				hotelDataSource.insertHotel(hotel_a_inserer);

				Toast.makeText(this,
						"Hotel bien enregistré dans votre carnet d'adresse",
						Toast.LENGTH_LONG).show();

				// Relaunches this page with the same request. The intent has no "onLine" extra, so
				// the new page opens in online mode (default 1), finds the hotel stored and shows
				// the disabled save icon.
				Intent intent = new Intent();
				intent.setClass(this, HotelInfoActivity.class);
				intent.putExtra("GetHotelInfo", request);
				startActivity(intent);
				finish();

			}
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The shared
	 * static list remembers shown URIs across pages until onBackPressed clears it.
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
				// fade in only the first time an image is shown
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Decodes saved image files one by one off the main thread. Each decoded bitmap is posted to
	 * the UI thread, scaled to targetW by targetH and appended to the flipper, so pages keep the
	 * order of the stored list.
	 */
	class AsyncLoadImageClass extends AsyncTask<Void, Void, Void> {
		private List<String> imageList;

		public AsyncLoadImageClass(List<String> imageList) {
			this.imageList = imageList;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Rebuilds the shared options field with disc caching and EXACTLY scaling before the
			// loads.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_empty)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_empty).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();

			for (final String imageUrl : this.imageList) {

				// loadImageSync blocks until the file is decoded, which is why this runs in
				// doInBackground.
				final Bitmap bmp = imageLoader.loadImageSync("file://"
						+ imageUrl);
				// image enregistree absente ou illisible : pas de vue pour elle
				if (bmp == null)
					continue;

				// Views may only be created and added on the UI thread, so each page is built
				// there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ImageView imageView = new ImageView(HotelInfoActivity.this);
						imageView
								.setImageBitmap(Bitmap
										.createScaledBitmap(bmp,
												targetW, targetH, false));
						
						mViewFlipper.addView(imageView);
						
					}
				});
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Downloads each image URL to hotel_<id>_<n>.jpg with n counting from 1, the same names
	 * onSaveClick records. The progress dialog shows from start to finish.
	 */
	class AsyncSaveImagesClass extends AsyncTask<Void, Void, Void> {
		private List<String> imageList;

		public AsyncSaveImagesClass(List<String> imageList) {
			this.imageList = imageList;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			int indexHotel = 1;
			for (String s : this.imageList) {
				Util.downloadImage(HotelInfoActivity.this, s, "hotel_"
						+ mHotel.getId() + "_" + indexHotel + ".jpg");
				indexHotel++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Removes the main image, the map image and each gallery file, skipping any path that does not
	 * exist. The dialog shows while the files are deleted.
	 */
	class SynchDeleteClass extends AsyncTask<Void, Void, Void> {
		private String map;
		private String image;
		private List<String> imageList;

		public SynchDeleteClass(String map, String image, List<String> imageList) {
			this.map = map;
			this.image = image;
			this.imageList = imageList;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.i(getClass().getName(), "Suppression des images");

			File file = new File(image);
			if (file.exists()) {
				file.delete();
			}

			File mapFile = new File(map);
			if (mapFile.exists()) {
				mapFile.delete();
			}

			if (this.imageList.size() > 0) {
				File imageFile;
				for (String imageUrl : this.imageList) {
					imageFile = new File(imageUrl);
					Log.i(getClass().getName(), "Filepath = " + imageUrl);
					if (imageFile.exists()) {
						imageFile.delete();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Downloads one address to one file name through Util.downloadImage, with no dialog or UI
	 * update.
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

		}

		@Override
		protected Void doInBackground(Void... params) {

			Util.downloadImage(HotelInfoActivity.this, url,
					this.fileName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Creates each data source the first time and opens it on every call. Both onCreate and
	 * onResume call it, so sources closed in onPause are reopened when the page comes back.
	 */
	private void setUpDS() {
		if (activiteDataSource == null)
			activiteDataSource = new ActiviteDataSource(this);
		if (activiteDataSource != null)
			activiteDataSource.open();

		if (villeDataSource == null)
			villeDataSource = new VilleDataSource(this);
		if (villeDataSource != null)
			villeDataSource.open();

		if (chambreDataSource == null)
			chambreDataSource = new ChambreDataSource(this);
		if (chambreDataSource != null)
			chambreDataSource.open();

		if (hotelDataSource == null)
			hotelDataSource = new HotelDataSource(this);
		if (hotelDataSource != null)
			hotelDataSource.open();

		if (restoDataSource == null)
			restoDataSource = new RestoDataSource(this);
		if (restoDataSource != null)
			restoDataSource.open();

		if (serviceDataSource == null)
			serviceDataSource = new ServiceDataSource(this);
		if (serviceDataSource != null)
			serviceDataSource.open();
	}

	/**
	 * Turns a horizontal fling on the slideshow into a page change. A leftward fling shows the
	 * previous page and a rightward fling shows the next, each with the matching animations.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean flip = false;
			try {
				// Flings with more than 250 px of vertical travel are not treated as swipes.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							HotelInfoActivity.this, R.anim.left_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							HotelInfoActivity.this, R.anim.left_out));
					mViewFlipper.getInAnimation().setAnimationListener(
							mAnimationListener);
					mViewFlipper.showPrevious();
					flip = true;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							HotelInfoActivity.this, R.anim.right_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							HotelInfoActivity.this, R.anim.right_out));
					mViewFlipper.getInAnimation().setAnimationListener(
							mAnimationListener);
					mViewFlipper.showNext();
					flip = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flip;
		}
	}

	/**
	 * Offline, sets the travel book titles, writes the four counts, shows only the bubbles above
	 * zero and hides the "(n hotels)" label. In both modes it swaps the arrow drawables and the
	 * header and footer colors between orange and violet. A missing resource is logged and the
	 * rest of the styling is skipped.
	 */
	private void makeWidgetStyle(int isConnected) {
		String titreHp = "";
		String texteMonVoyage = "Carnet de voyage";
		nombre_element.setVisibility(View.VISIBLE);

		try {
			if (isConnected != 1) {
				titreHp = "Mon carnet de voyage";
				texteMonVoyage = "Retour à portail.example";
				tvNbVille.setText("" + nombre_occurence_ville);
				tvNbHotel.setText("" + nombre_occurence_hotel);
				tvNbResto.setText("" + nombre_occurence_resto);
				tvNbActivite.setText("" + nombre_occurence_activite);
				bulleNbVille
						.setVisibility((nombre_occurence_ville > 0) ? View.VISIBLE
								: View.GONE);
				bulleNbHotel
						.setVisibility((nombre_occurence_hotel > 0) ? View.VISIBLE
								: View.GONE);
				bulleNbResto
						.setVisibility((nombre_occurence_resto > 0) ? View.VISIBLE
								: View.GONE);
				bulleNbActivite
						.setVisibility((nombre_occurence_activite > 0) ? View.VISIBLE
								: View.GONE);
				nombre_element.setVisibility(View.GONE);
			}
			tvLblMHO.setText(titreHp);
			tvMonVoyage.setText(texteMonVoyage);

			bConnect.setBackgroundDrawable((isConnected != 1) ? getResources()
					.getDrawable(R.drawable.fleche) : getResources().getDrawable(
					R.drawable.fleche2));
			imbSwitchOffline.setBackgroundDrawable((isConnected != 1) ? getResources()
					.getDrawable(R.drawable.fleche2) : getResources().getDrawable(
					R.drawable.fleche));
			navHeader.setBackgroundColor((isConnected != 1) ? getResources()
					.getColor(R.color.orange_footer) : getResources()
					.getColor(R.color.violet));
			footer.setBackgroundColor((isConnected != 1) ? getResources()
					.getColor(R.color.violet) : getResources()
					.getColor(R.color.orange_footer));

		} catch (Resources.NotFoundException e) {
			Log.i(getClass().getName(), "" + e.getMessage());
		}
	}

	/**
	 * Runs only offline for a loaded hotel. It deletes the hotel's rooms and services by id,
	 * starts deleting its files, deletes the hotel row, then opens the offline hotel list without
	 * finishing this page.
	 */
	@Override
	public void onDeleteClick() {
		if (isConnected != 1 && hotel_a_supprimer != null) {
			Log.i(getClass().getName(), "id hotel_a_supprimer= : "
					+ hotel_a_supprimer.getId());
			chambreDataSource.deleteByIdHotel(hotel_a_supprimer.getId());
			serviceDataSource.deleteByIdHotel(hotel_a_supprimer.getId());

			Log.i(getClass().getName(), "imageHotel = "
					+ hotel_a_supprimer.getImg());
			Log.i(getClass().getName(), "imageHotel = "
					+ hotel_a_supprimer.getMap());

			if ((hotel_a_supprimer.getMap() != null)
					|| (hotel_a_supprimer.getMap() != "")
					|| (hotel_a_supprimer.getHotel_images() != null)) {
				new SynchDeleteClass(hotel_a_supprimer.getMap(),
						hotel_a_supprimer.getImg(),
						hotel_a_supprimer.getHotel_images()).execute();
			}

			hotelDataSource.delete(hotel_a_supprimer);

			Toast.makeText(this,
					"Hotel bien supprimé de votre carnet d'adresse",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, HotelActivity.class);
			intent.putExtra("onLine", 0);
			startActivity(intent);

		}

	}
}
