/*
 * Lists cities for a travel guide in one of two modes, online or offline, held in isConnected (1
 * means online). Online, the search bar and the initial load go through setVilleFinder, which
 * builds a JSON request body and runs a RESTLoader. onLoadFinished then parses the reply into
 * mVilleList. Offline, setVilleFinderOffLine fills mVilleList straight from the local city
 * database. In both modes ItemAdapter renders mVilleList, and a tap opens VilleInfoActivity with
 * the mode passed along. Data sources are opened in setUpDS (from onCreate and onResume) and
 * closed in onPause. A connectivity receiver and the switch buttons move between modes.
 */
package com.privifen.mho;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.privifen.pojo.Ville;
import com.privifen.serializable.SearchVilleRequest;
import com.privifen.utils.AutoCompleteAdapter;
import com.privifen.utils.NavigationView;
import com.privifen.utils.NavigationView.NavigationListener;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.RESTLoader.RESTResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

@SuppressWarnings("deprecation")
public class VilleActivity extends AbsListViewBaseActivity
		implements LoaderManager.LoaderCallbacks<RESTResponse>, NavigationListener {

	/**
	 * Copy of the principalOnly flag from the last online request, kept because the reply arrives
	 * later in onLoadFinished, which uses it to decide whether to toast the result count.
	 */
	private boolean principalOnly = false;
	
	private AutoCompleteTextView acVille;
	
	/**
	 * Indeterminate dialog shown while an online request runs. Cancelling it with back stops the
	 * loader.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Last loader built by onCreateLoader, kept so the progress dialog's cancel listener can stop
	 * it. It is null when the loader args were incomplete.
	 */
	private Loader<RESTResponse> loader;
	
	/**
	 * Cities currently shown. ItemAdapter reads this field directly, so it must be set before a
	 * new adapter is attached.
	 */
	List<Ville> mVilleList;
	
	DisplayImageOptions options;
	
	private TextView monvoyage = null;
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
	 * Mode flag: 1 means online and any other value means offline. It comes from the "onLine"
	 * extra and defaults to 1 when the extra is absent.
	 */
	private int isConnected = 1;
	
	private ImageButton bConnect = null;
	private FrameLayout imbSave = null;
	private ImageButton imbSwitchOffline = null;
	private ImageButton imbSwitchOnline = null;
	private RelativeLayout moteur = null;
	private RelativeLayout footer = null;
	private RelativeLayout navHeader = null;
	private RelativeLayout portLogo = null;
	
	private TextView tvNbVille = null;
	private TextView tvNbHotel = null;
	private TextView tvNbResto = null;
	private TextView tvNbActivite = null;
	private TextView tvLblMHO = null;
	private TextView tvMonVoyage = null;
	
	private RelativeLayout bulleNbVille = null;
	private RelativeLayout bulleNbHotel = null;
	private RelativeLayout bulleNbResto = null;
	private RelativeLayout bulleNbActivite = null;
	
	/**
	 * Row counts of the local tables, read once in onCreate and shown as bubbles by
	 * makeWidgetStyle in offline mode.
	 */
	private int nombre_occurence_ville = 0;
	private int nombre_occurence_hotel;
	private int nombre_occurence_resto;
	private int nombre_occurence_activite;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is locked to portrait and has no title bar. requestWindowFeature must run
		// before setContentView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RESTLoader.disableConnectionReuseIfNecessary();
		
		setContentView(R.layout.activity_ville_new);
		NavigationView navBar = (NavigationView) findViewById(R.id.navigation);
		
		listView = (ListView) findViewById(R.id.ville_list);
		acVille = (AutoCompleteTextView) findViewById(R.id.ac_ville);
	    
		imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
		imbSwitchOnline = (ImageButton) findViewById(R.id.b_switch_connecte);
		moteur = (RelativeLayout) findViewById(R.id.port_moteur2);
		footer = (RelativeLayout) findViewById(R.id.footer);
		navHeader = (RelativeLayout) findViewById(R.id.nav_header);
		
		bulleNbVille  = (RelativeLayout) findViewById(R.id.picto_nb_ville);
		bulleNbHotel  = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
		bulleNbResto  = (RelativeLayout) findViewById(R.id.picto_nb_resto);
		bulleNbActivite  = (RelativeLayout) findViewById(R.id.picto_nb_activite);
		portLogo = (RelativeLayout) findViewById(R.id.port_logo);
		imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);
		bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
		
		tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
		tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
		tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
		tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);
		tvLblMHO = (TextView) findViewById(R.id.lblMHO);
		tvMonVoyage = (TextView) findViewById(R.id.monvoyage);
		
		try{
			imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
		}catch(NotFoundException nfe){
			Log.i(getClass().getName(), nfe.getMessage()+"");
		}
		
		// Data sources must be open before the getCount calls below. onResume calls setUpDS again
		// to reopen them after onPause closed them.
		setUpDS();
		
		//Etape : bulles avec le nombre de lignes de chaque table dans la BDD, masquées par défaut
		bulleNbVille.setVisibility(View.GONE);
		bulleNbHotel.setVisibility(View.GONE);
		bulleNbResto.setVisibility(View.GONE);
		bulleNbActivite.setVisibility(View.GONE);
		nombre_occurence_activite = activiteDataSource.getCount();
	    nombre_occurence_hotel = hotelDataSource.getCount();
	    nombre_occurence_resto = restoDataSource.getCount();
	    nombre_occurence_ville = villeDataSource.getCount();
	    
	    // Only the city count feeds the label. For example, 0 gives "(0 ville)", 1 gives "(1
	    // ville)" and 3 gives "(3 villes)".
	    int total_occurence_bdd = nombre_occurence_ville;
	    
	    // mis en place du msg Mon voyage, nombre ville
	    nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
	    monvoyage = (TextView) findViewById(R.id.monvoyage);
	    
	    if (total_occurence_bdd > 0) {
	    	if (total_occurence_bdd > 1) {
	    		nombre_element.setText("("+total_occurence_bdd+" villes)");
	    	}else {
	    		nombre_element.setText("("+total_occurence_bdd+" ville)");
	    	}
	   }else {
		   nombre_element.setText("(0 ville)");
	   }
	
		// Online image options: placeholder while loading, on an empty URI and on failure, with
		// memory and disk caching. In offline mode ItemAdapter replaces this shared field.
		options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty) 
                .showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement...");
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (loader != null) loader.stopLoading();
			}
		});
		
		navBar.setNavigationClickListener(VilleActivity.this);
		
		navBar.setImageBtn(1, 0);
		
		// The mode must be read before the adapters and listeners below, because they branch on
		// it.
		Intent intent = getIntent();
		if (intent != null) {
			isConnected = intent.getIntExtra("onLine", 1);
		}
		
		// Passes the row id, which ItemAdapter.getItemId takes from the city's id, to
		// VilleInfoActivity together with the current mode.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchVilleRequest searchVilleRequest = new SearchVilleRequest();
				searchVilleRequest.setId(id);
				Intent intent = new Intent();
				intent.setClass(VilleActivity.this, VilleInfoActivity.class);
				intent.putExtra("GetVilleInfo", searchVilleRequest);
				intent.putExtra("onLine", isConnected);
				startActivity(intent);
			}
        });
		
		// Suggestions start after three typed characters. Online, the adapter queries the remote
		// autocomplete endpoint. Offline, it also receives villeDataSource.
		acVille.setThreshold(3);
		if (isConnected == 1) {
			acVille.setAdapter(new AutoCompleteAdapter(VilleActivity.this, R.layout.list_item, "http://www.travel-api.example/api_rest/v1/villes/autocomplete"));
		}else {
			acVille.setAdapter(new AutoCompleteAdapter(this, R.layout.list_item, "http://www.travel-api.example/api_rest/v1/villes/autocomplete", 0, villeDataSource));
		}
		// Picking a suggestion opens the city details with request code 1, so onActivityResult can
		// take back a changed mode.
		acVille.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				SearchVilleRequest searchVilleRequest = new SearchVilleRequest();
				searchVilleRequest.setId(id);
				Intent intent = new Intent();
				intent.setClass(VilleActivity.this, VilleInfoActivity.class);
				intent.putExtra("GetVilleInfo", searchVilleRequest);
				intent.putExtra("onLine", isConnected);
				startActivityForResult(intent, 1);
			}
		});
		
		imbSwitchOnline.setOnClickListener(switchOnLineListener);
		imbSwitchOffline.setOnClickListener(switchOffLineListener);
		
		// Footer, connect button and logo each switch to the opposite of the current mode, while
		// only one of the two switch icons is shown.
		footer.setOnClickListener(isConnected == 1?switchOffLineListener:switchOnLineListener);
		bConnect.setOnClickListener(isConnected == 1?switchOffLineListener:switchOnLineListener);
		portLogo.setOnClickListener(isConnected == 1?switchOffLineListener:switchOnLineListener);
		
		imbSwitchOnline.setVisibility(isConnected == 1?View.GONE:View.VISIBLE);
		imbSwitchOffline.setVisibility(isConnected == 1?View.VISIBLE:View.GONE);
		// Initial load, limited to 10 and marked principalOnly so no count toast appears. Online,
		// the body sent is {"principalOnly":true,"limit":10,"imageWidth":...}. Offline, all cities
		// are read from the database.
		if (isConnected == 1) {
				setVilleFinder(false, true, null, 10);
		}else {
			setVilleFinderOffLine(true, true, null, 10);
		}
		
		makeWidgetStyle(isConnected);
	}
    
	@Override
	public void onBackPressed() {
		// Clears the record of images already faded in, so the next display of this list animates
		// them again.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume. Dialogs and every data source are closed here
		// and reopened by setUpDS in onResume.
		unregisterReceiver(mConnReceiver);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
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

		registerReceiver(mConnReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		setUpDS();
	}
	
	/**
	 * Search action. When the text box is empty it asks for all cities. Otherwise it searches by
	 * the typed name. Limit 0 means no limit field, and principalOnly false means the count is
	 * toasted.
	 */
	public void search(View view) {
		
		if (isConnected == 1) {
			setVilleFinder(acVille != null && TextUtils.isEmpty(acVille.getText().toString()), false, acVille != null ? acVille.getText().toString() : null, 0);
		}else {
			setVilleFinderOffLine(acVille != null && TextUtils.isEmpty(acVille.getText().toString()), false, acVille != null ? acVille.getText().toString() : null, 0);
		}
	}
	
	/**
	 * Offline counterpart of setVilleFinder. getAll loads every city. A non-empty name then
	 * replaces that list with a name-like match. principalOnly only suppresses the count toast.
	 * Null or empty results clear the list and show the no-result message.
	 */
	protected void setVilleFinderOffLine(boolean getAll, boolean principalOnly, String name, int limit) {
		List<Ville> villeList = new ArrayList<Ville>();
		
		if (getAll) {
			villeList = villeDataSource.getAll();
		}
		if (!TextUtils.isEmpty(name)) {
			villeList = villeDataSource.getByNameLike(name);
		}
		
		if (villeList != null && villeList.size() > 0) {
			mVilleList = villeList;
			if (listView != null) {
				((ListView)listView).setAdapter(new ItemAdapter());
			}
			// Count toast, pluralised by appending "s" when there is more than one result. For
			// example, 3 results give "3 " + resultat + "s".
			if (!principalOnly) Toast.makeText(VilleActivity.this, Integer.toString(villeList.size()) + " " + getResources().getString(R.string.resultat) + (villeList.size() > 1 ? "s" : ""), Toast.LENGTH_LONG).show();
		}else {
			if (listView != null) ((ListView)listView).setAdapter(null);
			Toast.makeText(VilleActivity.this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the request body with Jackson, writing only the fields that apply. For example,
	 * getAll true with name "Tana" and limit 0 gives
	 * {"getAll":true,"searchByName":"Tana","imageWidth":...}. The result is sent through a
	 * RESTLoader restarted under VILLE_FINDER, so a new search replaces a running one.
	 */
	protected void setVilleFinder(boolean getAll, boolean principalOnly, String name, int limit) {
		JsonFactory f = new JsonFactory();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		float scale = getResources().getDisplayMetrics().density;
		try {
			JsonGenerator g = f.createJsonGenerator(out, JsonEncoding.UTF8);
			g.writeStartObject();
			if (getAll) g.writeBooleanField("getAll", getAll);
			if (principalOnly) g.writeBooleanField("principalOnly", principalOnly);
			if (!TextUtils.isEmpty(name)) g.writeStringField("searchByName", name);
			if (limit > 0) g.writeNumberField("limit", limit);
			// The cast applies before the multiplication. Density 1.5 gives (int)2.0 * 60 = 120,
			// density 2.0 gives (int)2.5 * 60 = 120, and density 0.75 gives 60.
			if (scale > 0) g.writeNumberField("imageWidth", (int) (0.5f + scale) * 60);
			g.writeEndObject();
			g.close();
		} catch (JsonGenerationException e) {
			
		} catch (IOException e) {
			
		}
		// An empty buffer means generation failed before writing anything, and then no request is
		// made and no dialog is shown.
		if (!TextUtils.isEmpty(out.toString())) {
			if (mProgressDialog != null) mProgressDialog.show();
			// Stored for onLoadFinished, which runs after this method returns.
			this.principalOnly = principalOnly;
			Uri uri = Uri.parse("http://www.travel-api.example/api_rest/v1/villes");
			Bundle params = new Bundle();
			params.putString("json", out.toString());
			Log.d("http://www.travel-api.example/api_rest/v1/villes", out.toString());
			
			Bundle args = new Bundle();
			args.putParcelable(RESTLoader.ARGS_URI, uri);
			args.putParcelable(RESTLoader.ARGS_PARAMS, params);
			getSupportLoaderManager().restartLoader(RESTLoader.VILLE_FINDER, args, this);
		}
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		// Without both keys no loader is created. A null params bundle selects GET and any other
		// selects POST, so setVilleFinder, which always puts a params bundle, sends POST.
		if (args != null && args.containsKey(RESTLoader.ARGS_URI) && args.containsKey(RESTLoader.ARGS_PARAMS)) {
			Uri uri = args.getParcelable(RESTLoader.ARGS_URI);
			Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
			if (params == null) {
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, uri, params);
				return loader;
			}else {
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params);
				return loader;
			}
		}else {
			loader = null;
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse data) {
		// The dialog is dismissed first, whatever the outcome.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (loader != null && data != null) {
			int code = data.getCode(); 
			String json = data.getData();
			if (code == HttpURLConnection.HTTP_OK) {
				switch (loader.getId()) {
					case RESTLoader.VILLE_FINDER:
						JsonFactory jf = new JsonFactory();
						JsonParser jp;
						List<Ville> villeList = null;
						try {
							jp = jf.createJsonParser(json);
							// Expects an object holding a "villes" array of city objects, each
							// read field by field into a Ville. Unlisted city fields are ignored.
							// If "villes" is missing, villeList stays null and the no-result
							// message appears. An empty array gives the same message.
							if (jp.nextToken() == JsonToken.START_OBJECT) {
								while (jp.nextToken() != JsonToken.END_OBJECT) {
						    		String fieldname = jp.getCurrentName();
						            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
						            if ("villes".equals(fieldname) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
						            	villeList = new ArrayList<Ville>();
						            	while (jp.nextToken() != JsonToken.END_ARRAY) {
						            		Ville ville = new Ville();
						            		String namefield;
											while (jp.nextToken() != JsonToken.END_OBJECT) {
									    		namefield = jp.getCurrentName();
									            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
												if ("id".equals(namefield)) {
													ville.setId(jp.getValueAsInt());
												}else if ("nom".equals(namefield)) {
													ville.setNomFr(jp.getText());
												}else if ("nom_mg".equals(namefield)) {
													ville.setNomMg(jp.getText());
												}else if ("aeroport".equals(namefield)) {
													ville.setAeroport(jp.getText());
												}else if ("aeroport_code".equals(namefield)) {
													ville.setAeroportCode(jp.getText());
												}else if ("img".equals(namefield)) {
													ville.setImg(jp.getText());
												}else if ("a_voir".equals(namefield)) {
													ville.setaVoir(jp.getText());
												}else if ("nom_region".equals(namefield)) {
													ville.setNomRegion(jp.getText());
												}else if ("nb_hotel".equals(namefield)) {
													ville.setNbHotel(jp.getValueAsInt());
												}
											}
											villeList.add(ville);
										}
						            }
						    	}
							}
							jp.close();
						} catch (JsonParseException e) {
							Log.e(getClass().getName(), "JsonParseException", e);
						} catch (IOException e1) {
							Log.e(getClass().getName(), "IOException", e1);
						}
						
						if (villeList != null && villeList.size() > 0) {
							mVilleList = villeList;
							if (listView != null) {
								((ListView)listView).setAdapter(new ItemAdapter());
							}
							if (!this.principalOnly) Toast.makeText(VilleActivity.this, Integer.toString(villeList.size()) + " " + getResources().getString(R.string.resultat) + (villeList.size() > 1 ? "s" : ""), Toast.LENGTH_LONG).show();
						}else {
							if (listView != null) ((ListView)listView).setAdapter(null);
							Toast.makeText(VilleActivity.this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG).show();
						}
						break;
	
					default:
						break;
				}
			}else if (getIntent().getBooleanExtra("relance", false)) { // déjà relancée : on affiche l'erreur
				Toast.makeText(VilleActivity.this, getResources().getString(R.string.une_erreur_s_est_produite_veuillez_reessayer_plus_tard), Toast.LENGTH_LONG).show();
			}else { // autre code retour : on relance l'activité une fois
				Intent intent = new Intent();
				intent.putExtra("onLine", isConnected);
				intent.putExtra("relance", true);
				intent.setClass(VilleActivity.this, VilleActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {
		
	}

	/**
	 * 
	 * NavigationListener impl
	 */
	@Override
	public void onNavigationClick(int btnIndex) {
		Intent intent = new Intent();
		intent.putExtra("onLine", isConnected);
		switch (btnIndex) {
			case 0:
				Log.i(getClass().getName(), "Button 1 clicked !");
				
				intent.setClass(VilleActivity.this, HotelActivity.class);
				startActivity(intent);
				break;
			case 1:
				Log.i(getClass().getName(), "Button 2 clicked !");
				break;
			case 2:
				Log.i(getClass().getName(), "Button 3 clicked !");
				intent.setClass(VilleActivity.this, RestoActivity.class);
				startActivity(intent);
				break;
			case 3:
				Log.i(getClass().getName(), "Button 4 clicked !");
				intent.setClass(VilleActivity.this, ActiviteActivity.class);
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

	@Override
	public void onBackToHPClick() {
		Intent intent = new Intent();
		intent.setClass(VilleActivity.this, MainActivity.class);
		intent.putExtra("onLine", isConnected);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onSaveClick() {

	}

	@Override
	public void onDeleteClick() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies to the autocomplete selection (request code 1) that end with RESULT_OK
		// update the mode.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			isConnected = data.getIntExtra("onLine", 1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Creates each data source on first use and opens it on every call. onCreate needs them before
	 * reading counts, and onResume needs them after onPause closed them.
	 */
	private void setUpDS() {
		if(activiteDataSource == null) {
			activiteDataSource = new ActiviteDataSource(this);
		}
		if (activiteDataSource != null) {
			activiteDataSource.open();
		}
		if(villeDataSource == null) {
			villeDataSource = new VilleDataSource(this);
		}
		if (villeDataSource != null) {
			villeDataSource.open();
		}
		if(chambreDataSource == null) {
			chambreDataSource = new ChambreDataSource(this);
		}
		if (chambreDataSource != null) {
			chambreDataSource.open();
		}
		if(hotelDataSource == null) {
			hotelDataSource = new HotelDataSource(this);
		}
		if (hotelDataSource != null) {
			hotelDataSource.open();
		}
		if(infoVilleDataSource == null) {
			infoVilleDataSource = new InfoVilleDataSource(this);
		}
		if (infoVilleDataSource != null) {
			infoVilleDataSource.open();
		}
		if(placeDataSource == null) {
			placeDataSource = new PlaceDataSource(this);
		}
		if (placeDataSource != null) {
			placeDataSource.open();
		}
		if(restoDataSource == null) {
			restoDataSource = new RestoDataSource(this);
		}
		if (restoDataSource != null) {
			restoDataSource.open();
		}
		if(serviceDataSource == null) {
			serviceDataSource = new ServiceDataSource(this);
		}
		if (serviceDataSource != null) {
			serviceDataSource.open();
		}
	}
	
	/**
	 * Renders mVilleList with the view holder pattern: row views are inflated once and their child
	 * views cached in the tag for reuse.
	 */
	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return mVilleList != null ? mVilleList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mVilleList != null ? mVilleList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return mVilleList != null ? mVilleList.get(position).getId() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_list_ville, parent, false);
				holder = new ViewHolder();
				holder.nom = (TextView) view.findViewById(R.id.nom);
				holder.aeroport = (TextView) view.findViewById(R.id.aeroport);
				holder.aVoir = (TextView) view.findViewById(R.id.a_voir);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.nomRegion = (TextView) view.findViewById(R.id.nom_region);
				holder.nbHotel = (TextView) view.findViewById(R.id.nb_hotel);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final Ville ville = mVilleList != null ? mVilleList.get(position) : null;

			// Shows the French name followed by " / " and the second name when one is present, for
			// example "Antananarivo / Tana".
			holder.nom.setText((ville != null && !TextUtils.isEmpty(ville.getNomFr()) ? ville.getNomFr() : "") + (ville != null && !TextUtils.isEmpty(ville.getNomMg()) ? " / " +  ville.getNomMg() : ""));
			holder.aeroport.setText(Html.fromHtml("<b>Aéroport</b> : " + (ville != null && !TextUtils.isEmpty(ville.getAeroport()) ? ville.getAeroport() : "") + (ville != null && !TextUtils.isEmpty(ville.getAeroportCode()) ? " (" + ville.getAeroportCode() + ")" : "")));
			// When both airport name and code are empty, the bold "Aéroport" label is cleared as
			// well, leaving the line blank.
			if (ville == null || (TextUtils.isEmpty(ville.getAeroport()) && TextUtils.isEmpty(ville.getAeroportCode()))) holder.aeroport.setText(null);
			
			if (ville != null && !TextUtils.isEmpty(ville.getaVoir())) {
				holder.aVoir.setText(Html.fromHtml("<b>A voir, à faire</b> : " + ville.getaVoir()));
			}else {
				holder.aVoir.setText(null);
			}
			

			// Tapping a row opens the city details for this row's city, passing the current mode.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchVilleRequest searchVilleRequest = new SearchVilleRequest();
					searchVilleRequest.setId(ville.getId());
					Intent intent = new Intent();
					intent.setClass(VilleActivity.this, VilleInfoActivity.class);
					intent.putExtra("GetVilleInfo", searchVilleRequest);
					intent.putExtra("onLine", isConnected);
					startActivity(intent);
				}
			});

			holder.nomRegion.setText(ville != null && !TextUtils.isEmpty(ville.getNomRegion()) ? ville.getNomRegion() : "");
			holder.nbHotel.setText(ville != null ? Integer.toString(ville.getNbHotel()) : "0");
			if (isConnected == 1) {
				imageLoader.displayImage(ville.getImg(), holder.img, options, animateFirstListener);
			}else {
				float scale = getResources().getDisplayMetrics().density;
				holder.img.setMaxWidth((int) (0.5f + scale) * 60);
				if (isConnected != 1) {
					options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ic_empty) 
							.showImageForEmptyUri(R.drawable.ic_empty)
							.showImageOnFail(R.drawable.ic_empty)
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.displayer(new SimpleBitmapDisplayer())
							.build();
				}
				imageLoader.displayImage("file://" + ville.getImg(), holder.img, options, animateFirstListener);
			}
			
			return view;
		}

		private class ViewHolder {
			public ImageView img;
			public TextView nom;
			public TextView aeroport;
			public TextView aVoir;
			public TextView nomRegion;
			public TextView nbHotel;
		}
	}

	/**
	 * Fades in each image URI the first time it finishes loading. The static synchronized list
	 * keeps the URIs already shown across adapters until onBackPressed clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
	
	/**
     * Mise en style des widgets de la page selon le mode connecté ou non
     */
	private void makeWidgetStyle(int isConnected) {
		String titreHp = "";
		String texteMonVoyage = "Carnet de voyage";
		nombre_element.setVisibility(View.VISIBLE);
		if (isConnected != 1) {
			titreHp = "Mon carnet de voyage";
			texteMonVoyage = "Retour à Guide.example";
			tvNbVille.setText(""+nombre_occurence_ville);
    		
    		tvNbHotel.setText(""+nombre_occurence_hotel);
    		tvNbResto.setText(""+nombre_occurence_resto);
    		tvNbActivite.setText(""+nombre_occurence_activite);
		
			bulleNbVille.setVisibility(nombre_occurence_ville > 0 ? View.VISIBLE : View.GONE);
			bulleNbHotel.setVisibility(nombre_occurence_hotel > 0 ? View.VISIBLE : View.GONE);
			bulleNbResto.setVisibility(nombre_occurence_resto > 0 ? View.VISIBLE : View.GONE);
			bulleNbActivite.setVisibility(nombre_occurence_activite > 0 ? View.VISIBLE : View.GONE);
			moteur.setVisibility(View.GONE);
			nombre_element.setVisibility(View.GONE);
		}
		tvLblMHO.setText(titreHp);
		tvMonVoyage.setText(texteMonVoyage);
		
		try {
			bConnect.setBackgroundDrawable(isConnected != 1?getResources().getDrawable(R.drawable.fleche):getResources().getDrawable(R.drawable.fleche2));
			navHeader.setBackgroundColor(isConnected != 1?getResources().getColor(R.color.orange_footer):getResources().getColor(R.color.violet));
			footer.setBackgroundColor(isConnected != 1?getResources().getColor(R.color.violet):getResources().getColor(R.color.orange_footer));
		} catch (NotFoundException nfe) {
			Log.i(getClass().getName(), nfe.getMessage()+"");
		}
		
		
	}
	
	/**
	 * Switches to offline only when both the current and the other network are missing or
	 * disconnected. It restyles the screen in place and never switches back to online by itself.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo currentNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			if ((currentNetworkInfo == null || !currentNetworkInfo.isConnected())
					&& (otherNetworkInfo == null || !otherNetworkInfo.isConnected())) {
				Toast.makeText(VilleActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
				isConnected = 0;
				makeWidgetStyle(isConnected);
			}
		}
	};
	
	/**
	 * Both switch listeners start a new VilleActivity carrying the chosen mode. The current
	 * instance is not finished.
	 */
	private OnClickListener switchOffLineListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isConnected = 0;
			Intent intent = new Intent();
			intent.setClass(VilleActivity.this, VilleActivity.class);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
		}
	};
	private OnClickListener switchOnLineListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isConnected = 1;
			Intent intent = new Intent();
			intent.setClass(VilleActivity.this, VilleActivity.class);
			intent.putExtra("onLine", isConnected);
			startActivity(intent);
		}
	};
	
}
