/*
 * Shows the first step of a booking request for one hotel and sends the choices to
 * ContactActivity2. It collects a room type, arrival date, number of nights, adults, children and
 * babies. On start it requests the hotel's room types through a RESTLoader GET, reads the JSON
 * with the Jackson streaming parser, and fills the room-type spinner while a progress dialog is
 * shown. It also styles a navigation header and footer for an online or offline mode held in
 * isConnected, and shows counts of locally saved items. The local data sources are opened in
 * setUpDS from onCreate and onResume and closed in onPause, where the connectivity receiver
 * registered in onResume is also unregistered.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.utils.NavigationView;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.RESTLoader.RESTResponse;
import com.privifen.utils.SelectAdapter;
import com.privifen.views.DatePickerFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Implements three callback roles: the loader callbacks receive the room-type response, the
 * navigation listener handles the bar buttons, and the date picker listener writes the chosen
 * arrival date into the date button.
 */
public class ContactActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<RESTResponse>, NavigationView.NavigationListener, DatePickerFragment.DatePickerListener {

	/**
	 * Shown while the room-type request runs and dismissed in onLoadFinished or onPause;
	 * cancelling it stops the current loader.
	 */
	private ProgressDialog mProgressDialog;

	private Spinner selectTypeChambre;
	private Spinner selectNbNuit;
	private Spinner selectNbAdulte;
	private Spinner selectNbEnfant;
	private Spinner selectNbBebe;

	/**
	 * Its text is the only record of the chosen arrival date, and goToContactForm2 refuses to
	 * continue while it is empty.
	 */
	private Button dateArrivee;
	private TextView txtTarifChambre;

	/**
	 * Price taken from saved state or the intent; it is displayed as soon as the room types
	 * arrive, before the user picks anything.
	 */
	private float tarifChambre;
	/**
	 * A value of 0 means no hotel: then no room types are requested and the back button and
	 * goBackToFiche do nothing.
	 */
	private long hotelId;
	/**
	 * Room to preselect once the room types load; 0 leaves the placeholder entry selected.
	 */
	private int chambreId;

	/**
	 * The four counters and typeChambres hold the id the matching spinner reports for its chosen
	 * item, and they are sent as long extras to the next step.
	 */
	private long nombreNuit;
	private long nombreAdulte;
	private long nombreEnfant;
	private long nombreBebe;
	private long typeChambres;

	/**
	 * Kept index for index with the room-type spinner entries, with -1 at index 0 for the
	 * placeholder, so a spinner position can be used directly as an index into this list.
	 */
	private ArrayList<Float> chambreTarifList;

	private Loader<RESTResponse> loader;

	/**
	 * Set up in onCreate with French grouping and at most two decimals, so 1234.5 is shown as "1
	 * 234,5".
	 */
	private DecimalFormat df;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

	private TextView monvoyage = null;

	/**
	 * Counts of locally saved items, read once in onCreate and shown by makeWidgetStyle in offline
	 * mode.
	 */
	private int nombre_occurence_activite;
	private int nombre_occurence_hotel;
	private int nombre_occurence_resto;
	private TextView nombre_element;

	private ActiviteDataSource activiteDataSource = null;
	private ChambreDataSource chambreDataSource = null;
	private HotelDataSource hotelDataSource = null;
	private InfoVilleDataSource infoVilleDataSource = null;
	private PlaceDataSource placeDataSource = null;
	private RestoDataSource restoDataSource = null;
	private ServiceDataSource serviceDataSource = null;
	private VilleDataSource villeDataSource = null;

	/**
	 * 1 means online and any other value means offline; it comes from the "onLine" extra and is
	 * changed by the switch listeners and the connectivity receiver.
	 */
	private int isConnected = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Force the screen to remain in Portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A window feature must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RESTLoader.disableConnectionReuseIfNecessary();

		setContentView(R.layout.activity_formulaire);

		selectTypeChambre = (Spinner) findViewById(R.id.spinner5);
		selectNbNuit = (Spinner) findViewById(R.id.spinner1);
		selectNbAdulte = (Spinner) findViewById(R.id.spinner2);
		selectNbEnfant = (Spinner) findViewById(R.id.spinner3);
		selectNbBebe = (Spinner) findViewById(R.id.spinner4);

		dateArrivee = (Button) findViewById(R.id.date_arrivee);
		txtTarifChambre = (TextView) findViewById(R.id.tarif_chambre);

		NavigationView navBar = (NavigationView)findViewById(R.id.navigation); 
		footer = (RelativeLayout)findViewById(R.id.footer);
		navHeader = (RelativeLayout) findViewById(R.id.nav_header);

		bulleNbVille = (RelativeLayout)findViewById(R.id.picto_nb_ville);
		bulleNbHotel = (RelativeLayout)findViewById(R.id.picto_nb_hotel);
		bulleNbResto = (RelativeLayout)findViewById(R.id.picto_nb_resto);
		bulleNbActivite = (RelativeLayout)findViewById(R.id.picto_nb_activite);
		portLogo = (RelativeLayout) findViewById(R.id.port_logo);

		imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
		imbSwitchOnline = (ImageButton) findViewById(R.id.b_switch_connecte);
		imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);
		bConnect = (ImageButton) findViewById(R.id.bouton_connecter);		
		tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
		tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
		tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
		tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);
		tvLblMHO = (TextView) findViewById(R.id.lblMHO);
		tvMonVoyage = (TextView) findViewById(R.id.monvoyage);
		imbSwitch = (ImageButton) findViewById(R.id.b_switch_non_connecte);
		imbSwitchCarnet = (ImageButton) findViewById(R.id.b_switch_carnet);

		try{
			// The save button starts with its disabled look; a missing drawable is only logged.
			imbSave.setBackgroundDrawable((getResources()).getDrawable(R.drawable.valide_disable));
		} catch (Resources.NotFoundException exception){
			Log.i(getClass().getName(), "" + exception.getMessage());
		}

		// Must run before the getCount calls below, because it creates the data sources they read.
		setUpDS();

		bulleNbVille.setVisibility(View.GONE);
		bulleNbHotel.setVisibility(View.GONE);
		bulleNbResto.setVisibility(View.GONE);
		bulleNbActivite.setVisibility(View.GONE);

		nombre_occurence_activite = activiteDataSource.getCount();
		nombre_occurence_hotel = hotelDataSource.getCount();
		nombre_occurence_resto = restoDataSource.getCount();
		nombre_occurence_ville = villeDataSource.getCount();

		// Example: 2 cities, 1 hotel, no restaurants and no activities give 3, shown as "(3
		// éléments)"; a total of 1 uses the singular and 0 shows "(0 élément)".
		int total_occurence_bdd = nombre_occurence_ville + nombre_occurence_activite + nombre_occurence_hotel + nombre_occurence_resto;

		nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
		monvoyage = (TextView) findViewById(R.id.monvoyage);

		if (total_occurence_bdd > 0) {
			if (total_occurence_bdd > 1) {
				nombre_element.setText("(" + total_occurence_bdd + " éléments)");
			}else{
				nombre_element.setText("(" + total_occurence_bdd + " élément)");
			}
		}
		else {
			nombre_element.setText(("(0 élément)"));
		}

		mProgressDialog = new ProgressDialog(this);
		// The dialog can be closed with back but not by touching outside it; closing it fires the
		// cancel listener below.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement...");
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The loader field is null until onCreateLoader runs, for example when hotelId is
				// 0 and no request was made.
				if(loader != null) {
					loader.stopLoading();
				}
			}
		});

		navBar.setNavigationClickListener(this);
		navBar.setImageBtn(0, 0);

		txtTarifChambre.setText("");
		df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
		df.applyPattern("###,###.##");

		// Each value is read from saved state first and from the intent otherwise; a saved 0 also
		// falls back to the intent, so 0 cannot override an intent value.
		hotelId = (savedInstanceState != null ? savedInstanceState.getLong("hotelId", 0) : 0);
		if(hotelId == 0) {
			Intent intent = getIntent();
			hotelId = (intent != null ? intent.getLongExtra("hotelId", 0) : 0);
		}
		chambreId = (savedInstanceState != null ? savedInstanceState.getInt("chambreId", 0) : 0);
		if(chambreId == 0) {
			Intent intent = getIntent();
			chambreId = (intent != null ? intent.getIntExtra("chambreId", 0) : 0);
		}
		tarifChambre = (savedInstanceState != null ? savedInstanceState.getFloat("tarifChambre", 0f) : 0f);
		if(tarifChambre == 0) {
			Intent intent = getIntent();
			tarifChambre = (intent != null ? intent.getFloatExtra("tarifChambre", 0f) : 0f);
		}

		// Without an "onLine" extra the screen starts in online mode.
		isConnected = getIntent() != null ? getIntent().getIntExtra("onLine",1) : 1;

		imbSwitchOnline.setOnClickListener(switchOnLineListener);
		imbSwitchOffline.setOnClickListener(switchOffLineListener);
		// The footer, the connect button and the logo get the listener for the opposite mode, so
		// clicking them in online mode switches to offline and the reverse; this choice is made
		// once here.
		footer.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
		bConnect.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
		portLogo.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);

		// Only one of the two switch buttons is visible at a time, the one that leads to the other
		// mode.
		imbSwitchOnline.setVisibility(isConnected != 1 ? View.VISIBLE : View.GONE);
		imbSwitchOffline.setVisibility(isConnected != 1 ? View.GONE : View.VISIBLE);

		makeWidgetStyle(isConnected);

		// Starts the asynchronous room-type request; the spinner it fills is only populated later,
		// in onLoadFinished.
		getTypesChambres(hotelId);

		ArrayList<Integer> nbNuitIdList = new ArrayList<Integer>();
		ArrayList<String> nbNuitList = new ArrayList<String>();
		// Nights range from 1 to 30, with each label equal to its id.
		for(int nombre = 1 ; nombre<=30;nombre++) {
			nbNuitIdList.add(nombre);
			nbNuitList.add(Integer.toString(nombre));
		}

		if(nbNuitIdList != null && nbNuitList != null) {
			SelectAdapter myAdapter = new SelectAdapter(this, android.R.layout.simple_spinner_item, nbNuitList, nbNuitIdList);	
			myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if(selectNbNuit != null) {
				selectNbNuit.setAdapter(myAdapter);
			}
		}

		selectNbNuit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				nombreNuit = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected the night count falls back to 1.
				nombreNuit = 1;				
			}
		});

		ArrayList<Integer> nbAdulteIdList = new ArrayList<Integer>();
		ArrayList<String> nbAdulteList = new ArrayList<String>();
		// Adults range from 1 to 9.
		for(int nombre = 1 ; nombre<=9;nombre++) {
			nbAdulteIdList.add(nombre);
			nbAdulteList.add(Integer.toString(nombre));
		}
		if(nbAdulteIdList != null && nbAdulteList != null) {
			SelectAdapter myAdapter = new SelectAdapter(this, android.R.layout.simple_spinner_item, nbAdulteList, nbAdulteIdList);	
			myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if(selectNbAdulte != null) {
				selectNbAdulte.setAdapter(myAdapter);
			}
			// Preselects the entry whose id is 2, so two adults is the default.
			selectNbAdulte.setSelection(myAdapter.getItemPos(2L),true);
		}

		selectNbAdulte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				nombreAdulte = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				nombreAdulte = 2;					
			}
		});

		ArrayList<Integer> nbEnfantBebeIdList = new ArrayList<Integer>();
		ArrayList<String> nbEnfantBebeList = new ArrayList<String>();
		// Children and babies share one adapter with values from 0 to 9.
		for(int nombre = 0 ; nombre<=9;nombre++) {
			nbEnfantBebeIdList.add(nombre);
			nbEnfantBebeList.add(Integer.toString(nombre));
		}
		if(nbEnfantBebeIdList != null && nbEnfantBebeList != null) {
			SelectAdapter myAdapter = new SelectAdapter(this, android.R.layout.simple_spinner_item, nbEnfantBebeList, nbEnfantBebeIdList);	
			myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if(selectNbEnfant != null) {
				selectNbEnfant.setAdapter(myAdapter);
			}

			if(selectNbBebe != null) {
				selectNbBebe.setAdapter(myAdapter);
			}
		}

		selectNbEnfant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				nombreEnfant = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				nombreEnfant = 0;	
			}
		});

		selectNbBebe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				nombreBebe = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				nombreBebe = 0;				
			}
		});

		selectTypeChambre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				// The room id comes from the adapter id, while the price is looked up by position
				// in chambreTarifList.
				typeChambres = id;

				if(chambreTarifList != null && chambreTarifList.size() > 0) {
					// The placeholder has price -1 and a room priced 0 also fails this test, so
					// both clear the price text instead of showing it.
					if(chambreTarifList.get(pos) > 0) {		
						// Example: a price of 85.5 is shown as "(85,5 " followed by the euro
						// string and ")".
						txtTarifChambre.setText("(" + df.format(chambreTarifList.get(pos)) + " " + getResources().getString(R.string.euro) + ")");
						txtTarifChambre.setVisibility(View.VISIBLE);
					}else {
						txtTarifChambre.setText("");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				typeChambres = 0;				
			}
		});
	}

	/**
	 * Both switch listeners start a new instance of this screen with the new mode flag and the
	 * hotel id; the room id and price are not passed, and this instance is not finished.
	 */
	private View.OnClickListener switchOnLineListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isConnected = 1;
			Intent intent = new Intent();
			intent.setClass(ContactActivity.this, ContactActivity.class);
			intent.putExtra("onLine", isConnected);
			intent.putExtra("hotelId", hotelId);
			startActivity(intent);
		}
	};


	private View.OnClickListener switchOffLineListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isConnected = 0;

			Intent intent = new Intent();
			intent.setClass(ContactActivity.this, ContactActivity.class);
			intent.putExtra("onLine", isConnected);
			intent.putExtra("hotelId", hotelId);
			startActivity(intent);
		}
	};

	/**
	 * Does nothing when hotelId is not positive; otherwise it shows the progress dialog and builds
	 * the room-type URI for that hotel.
	 */
	protected void getTypesChambres(long hotelId) {
		if(hotelId > 0) {

			if(mProgressDialog != null) {
				mProgressDialog.show();
			}

			Uri uri = Uri.parse("http://www.travel-guide.example/api_rest/v1/hotels/" + hotelId + "/chambres");
			Log.d("http://www.travel-guide.example/api_rest/v1/hotels/" + hotelId + "/chambres", "http://www.travel-guide.example/api_rest/v1/hotels/" + hotelId + "/chambres");

			// A null params bundle is what makes onCreateLoader choose a GET request.
			Bundle params = null;
			Bundle args = new Bundle();
			args.putParcelable(RESTLoader.ARGS_URI, uri);
			args.putParcelable(RESTLoader.ARGS_PARAMS, params);
			// restartLoader replaces any earlier loader with this id, so a repeated call starts a
			// new request instead of reusing an old result.
			getSupportLoaderManager().restartLoader(RESTLoader.HOTEL_TYPES_CHAMBRES, args, this);
		}
	}	

	/**
	 * The chosen date comes back through onDateClick, which this activity implements as the picker
	 * listener.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Opens the hotel details screen with a request that carries only the hotel id; unlike
	 * onBackPressed it leaves this screen running, and it does nothing when hotelId is 0.
	 */
	public void goBackToFiche(View view){
		if(hotelId > 0) {
			SearchHotelRequest request = new SearchHotelRequest();
			request.setId(hotelId);

			Intent intent = new Intent();
			intent.setClass(ContactActivity.this, HotelInfoActivity.class);
			intent.putExtra("GetHotelInfo", request);
			intent.putExtra("onLine",isConnected);
			startActivity(intent);
		}
	}

	@Override
	public void onNavigationClick(int btnIndex){
		Intent intent = new Intent();
		intent.putExtra("onLine", isConnected);

		switch(btnIndex){
		case 0:
			Log.i(getClass().getName(), "Button 1 clicked !");
			intent.setClass(ContactActivity.this, HotelActivity.class);
			startActivity(intent);
			break;

		case 1:
			Log.i(getClass().getName(), "Button 4 clicked !");
			intent.setClass(ContactActivity.this, VilleActivity.class);
			startActivity(intent);
			Log.i(getClass().getName(), "Button 2 clicked !");
			break;

		case 2:
			Log.i(getClass().getName(), "Button 3 clicked !");
			intent.setClass(ContactActivity.this, RestoActivity.class);
			startActivity(intent);
			break;

		case 3:
			Log.i(getClass().getName(), "Button 4 clicked !");
			intent.setClass(ContactActivity.this, ActiviteActivity.class);
			startActivity(intent);
			break;

		case 4:
			Log.i(getClass().getName(), "Button 5 clicked !");
			break;

		case 5:
			Log.i(getClass().getName(), "Button 6 clicked !");
			break;

		default: break;
		}
		finish();
	}

	@Override
	public void onBackToHPClick(){
		Intent intent = new Intent();
		intent.setClass(ContactActivity.this, MainActivity.class);
		intent.putExtra("onLine", isConnected);
		startActivity(intent);
		finish();
	}

	/**
	 * Moves to the second form step only when a date has been chosen; otherwise it shows a toast
	 * asking for the arrival date.
	 */
	public void goToContactForm2(View view){
		if(dateArrivee != null && !TextUtils.isEmpty(dateArrivee.getText().toString())) {

			Intent intent = new Intent();
			intent.setClass(this, ContactActivity2.class);
			intent.putExtra("onLine",isConnected);
			intent.putExtra("hotelId", hotelId);
			intent.putExtra("dateArrivee", dateArrivee.getText().toString());
			// The counters are long fields, so these extras are stored as longs and must be read
			// back as longs.
			intent.putExtra("nombreNuit", nombreNuit);
			intent.putExtra("nombreAdulte", nombreAdulte);
			intent.putExtra("nombreEnfant", nombreEnfant);
			intent.putExtra("nombreBebe", nombreBebe);
			intent.putExtra("typeChambres", typeChambres);
			startActivity(intent);

		}else {
			Toast.makeText(this, getResources().getString(R.string.veuillez_choisir_la_date_d_arrivee), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		if(hotelId > 0) {
			SearchHotelRequest request = new SearchHotelRequest();
			request.setId(hotelId);

			Intent intent = new Intent();
			intent.setClass(ContactActivity.this, HotelInfoActivity.class);
			intent.putExtra("GetHotelInfo", request);
			intent.putExtra("onLine",isConnected);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so both calls must stay in these two callbacks.
		unregisterReceiver(mConnReceiver);

		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// Every data source opened by setUpDS is closed here, and onResume opens them again
		// through setUpDS.
		if(activiteDataSource != null) {
			activiteDataSource.close();
		}

		if(villeDataSource != null) {
			villeDataSource.close();
		}

		if(chambreDataSource != null) {
			chambreDataSource.close();
		}

		if(hotelDataSource != null) {
			hotelDataSource.close();
		}

		if(infoVilleDataSource != null) {
			infoVilleDataSource.close();
		}

		if(placeDataSource != null) {
			placeDataSource.close();
		}

		if(restoDataSource != null) {
			restoDataSource.close();
		}

		if(serviceDataSource != null) {
			serviceDataSource.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens for network changes only while the screen is in the foreground.
		registerReceiver(mConnReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		setUpDS();
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {

		// Both keys must be present, which getTypesChambres guarantees; otherwise no loader is
		// created and null is returned.
		if( args != null && args.containsKey(RESTLoader.ARGS_URI) 
				&& args.containsKey(RESTLoader.ARGS_PARAMS) ) {

			Uri uri = args.getParcelable(RESTLoader.ARGS_URI);
			Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);

			// A null params bundle gives a GET request and any other bundle gives a POST; the
			// loader is kept in a field so the dialog's cancel listener can stop it.
			if(params == null) {
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, uri, params);
				return loader;

			} else {
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params);
				return loader;
			}
		}
		loader =  null;
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse data) {

		// The dialog is dismissed first, so it also closes when the response is empty or not
		// successful.
		if(mProgressDialog != null && mProgressDialog.isShowing() ) {
			mProgressDialog.dismiss();
		}

		if( loader == null || data == null ) {

			return;
		}

		int code = data.getCode();
		String json = data.getData();

		// Only HTTP 200 is handled; any other status is ignored without a message.
		if( code == HttpURLConnection.HTTP_OK ) {

			// Results
			switch( loader.getId() ) {

			case RESTLoader.HOTEL_TYPES_CHAMBRES:

				if( !TextUtils.isEmpty(json) ) {
					Log.i(getClass().getName(), "json : " + json );
					JsonFactory jf = new JsonFactory();
					try {
						ArrayList<Integer> chambreIdList = null;
						ArrayList<String> chambreList = null;
						JsonParser jp = jf.createJsonParser(json);
						// Expects a top-level JSON object and reads only its "chambres" array; any
						// other field is skipped with skipChildren, which passes over nested
						// objects and arrays whole.
						if( jp.nextToken() == JsonToken.START_OBJECT ) {
							while( jp.nextToken() != JsonToken.END_OBJECT ) {

								String fieldname = jp.getCurrentName();
								jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

								if( "chambres".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY ) {
									chambreIdList = new ArrayList<Integer>();
									chambreList = new ArrayList<String>();
									chambreTarifList = new ArrayList<Float>();
									// Index 0 of all three lists is the placeholder, keeping ids,
									// names and prices aligned with spinner positions.
									chambreIdList.add(0);
									chambreList.add("Sélectionnez");
									chambreTarifList.add(-1f);

									while( jp.nextToken() != JsonToken.END_ARRAY ) {

										if( jp.getCurrentToken() == JsonToken.START_OBJECT ) {

											// Each room object adds its id, name and price to the
											// matching list. Example:
											// {"chambres":[{"id":7,"nom":"Double","tarif":80}]}
											// gives ids [0, 7], names [Sélectionnez, Double] and
											// prices [-1.0, 80.0].
											while( jp.nextToken() != JsonToken.END_OBJECT ) {
												String namefield = jp.getCurrentName();
												jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

												if( "id".equals(namefield) ) {
													chambreIdList.add(jp.getValueAsInt());

												} else  if("nom".equals(namefield) ) {
													chambreList.add(jp.getText());

												}else  if("tarif".equals(namefield) ) {
													chambreTarifList.add((float)jp.getValueAsDouble());
												}
											}
										}
									}
								} else {
									jp.skipChildren();
								}
							}
						}
						jp.close(); // ensure resources get cleaned up timely and properly

						// Both lists are still null when the response had no "chambres" array, and
						// then the spinner is left unchanged.
						if(chambreIdList != null && chambreList != null) {

							// Shows the price received with the intent or saved state, not a value
							// from the parsed list.
							txtTarifChambre.setText("(" + df.format(tarifChambre) + " " + getResources().getString(R.string.euro) + ")");							

							SelectAdapter myAdapter = new SelectAdapter(this, android.R.layout.simple_spinner_item, chambreList, chambreIdList);	
							myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							if(selectTypeChambre != null) {
								selectTypeChambre.setAdapter(myAdapter);

								int pos = 0;
								int selection = 0;
								// Finds the spinner position of chambreId; with chambreId 7 and
								// ids [0, 7] the selection is 1, and if the id is absent the
								// placeholder at 0 stays selected.
								if(chambreId > 0 ) {
									for(int id:chambreIdList) {
										if(id == chambreId) {
											selection = pos;
											break;
										}
										pos++;
									}
								}

								selectTypeChambre.setSelection(selection);
							}	
						}

					} catch (JsonParseException e) {
						Log.e(getClass().getName(), "JsonParseException", e);
					} catch (IOException e) {
						Log.e(getClass().getName(), "IOException", e);
					}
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
	public void onDateClick(DialogFragment dialog, int year,
			int monthOfYear, int dayOfMonth) {

		// Starts from the current time and overwrites the date fields; monthOfYear is zero-based
		// as Calendar.MONTH expects, so the dd/MM/yyyy text shows it one higher.
		Calendar calendar = Calendar.getInstance(Locale.FRANCE);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		Log.i(getClass().getName(), "onDateSet - " + sdf.format(calendar.getTime()));

		// This text is the value goToContactForm2 checks and sends as "dateArrivee".
		dateArrivee.setText(sdf.format(calendar.getTime()));		
	}

	@Override
	public void onSaveClick() {

	}

	@Override
	public void onDeleteClick() {

	}

	/**
	 * Creates each data source once and opens it on every call; the sources are opened here from
	 * both onCreate and onResume.
	 */
	private void setUpDS(){
		if (activiteDataSource == null){
			activiteDataSource = new ActiviteDataSource(this);
		}
		if (activiteDataSource != null){
			activiteDataSource.open();
		}

		if (villeDataSource == null){
			villeDataSource = new VilleDataSource(this);
		}
		if (villeDataSource != null){
			villeDataSource.open();
		}

		if (chambreDataSource == null){
			chambreDataSource = new ChambreDataSource(this);
		}
		if (chambreDataSource != null){
			chambreDataSource.open();
		}

		if (hotelDataSource == null){
			hotelDataSource = new HotelDataSource(this);
		}
		if (hotelDataSource != null){
			hotelDataSource.open();
		}

		if (infoVilleDataSource == null){
			infoVilleDataSource = new InfoVilleDataSource(this);
		}
		if (infoVilleDataSource != null){
			infoVilleDataSource.open();
		}

		if (placeDataSource == null){
			placeDataSource = new PlaceDataSource(this);
		}
		if (placeDataSource != null){
			placeDataSource.open();
		}

		if (restoDataSource == null){
			restoDataSource = new RestoDataSource(this);
		}
		if (restoDataSource != null){
			restoDataSource.open();
		}

		if (serviceDataSource == null){
			serviceDataSource = new ServiceDataSource(this);
		}
		if (serviceDataSource != null){
			serviceDataSource.open();
		}
	}

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

			// Reacts only when neither the current nor the other network is connected; then it
			// warns the user, switches to offline mode and restyles the header. A restored
			// connection leaves the mode unchanged.
			if(			(currentNetworkInfo == null || !currentNetworkInfo.isConnected())
					&&	(otherNetworkInfo == null || !otherNetworkInfo.isConnected())) {
				Toast.makeText(ContactActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
				isConnected = 0;	
				makeWidgetStyle(isConnected);
			}
		}
	};

	/**
	 * Set by getCount in onCreate and added into the saved-item total; declared here with the
	 * header and footer widgets.
	 */
	private int nombre_occurence_ville = 0;
	private TextView tvNbVille;
	private TextView tvNbHotel;
	private TextView tvNbResto;
	private TextView tvNbActivite;
	private TextView tvLblMHO;
	private ImageButton bConnect = null;
	private ImageButton imbSwitch;
	private ImageButton imbSwitchOnline;
	private ImageButton imbSwitchOffline;
	private ImageButton imbSwitchCarnet = null;
	private FrameLayout imbSave = null;
	private RelativeLayout bulleNbVille;
	private RelativeLayout bulleNbHotel;
	private RelativeLayout bulleNbResto;
	private RelativeLayout bulleNbActivite;
	private RelativeLayout navHeader = null;
	private RelativeLayout portLogo = null;
	private RelativeLayout footer;
	private TextView tvMonVoyage = null;


	/**
	 * The parameter hides the field of the same name, so callers pass the mode to apply. In
	 * offline mode it shows the travel-book title, the per-type counts, and a bubble for each
	 * nonzero count, and it hides the total; in online mode the title is blank and the bubbles are
	 * not changed. The arrow images and the header and footer colours are swapped between the two
	 * modes, and a missing resource is only logged.
	 */
	private void makeWidgetStyle(int isConnected){

		String titreHp="", texteMonVoyage="Carnet de voyage";

		nombre_element.setVisibility(View.VISIBLE);

		if (isConnected != 1){
			titreHp="Mon carnet de voyage";
			texteMonVoyage="Retour à Mho.mg";

			tvNbVille.setText(""+nombre_occurence_ville);
			tvNbHotel.setText(""+nombre_occurence_hotel);
			tvNbResto.setText(""+nombre_occurence_resto);
			tvNbActivite.setText(""+nombre_occurence_activite);

			bulleNbVille.setVisibility(nombre_occurence_ville>0?View.VISIBLE:View.GONE);
			bulleNbHotel.setVisibility(nombre_occurence_hotel>0?View.VISIBLE:View.GONE);
			bulleNbResto.setVisibility(nombre_occurence_resto>0?View.VISIBLE:View.GONE);
			bulleNbActivite.setVisibility(nombre_occurence_activite>0?View.VISIBLE:View.GONE);

			nombre_element.setVisibility(View.GONE);
		}

		tvLblMHO.setText(titreHp);
		tvMonVoyage.setText(texteMonVoyage);

		try{	
			bConnect.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche) : getResources().getDrawable(R.drawable.fleche2));
			imbSwitch.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche2) :  getResources().getDrawable(R.drawable.fleche));
			navHeader.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.orange_footer) : getResources().getColor(R.color.violet));
			footer.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.violet) : getResources().getColor(R.color.orange_footer));
		} catch (Resources.NotFoundException exception){
			Log.i(getClass().getName(), "" + exception.getMessage());
		}
	}
}
