/*
 * Lists hotels either from the web service (online mode) or from the local SQLite data sources
 * (offline mode), selected by the integer "onLine" intent extra, where 1 means online. onCreate
 * builds the views, opens the data sources, reads any pending search request and starts the first
 * search. Online searches go as a JSON body through a RESTLoader, and onLoadFinished parses the
 * reply. Offline searches read the DAOs directly. Both paths store their results in mHotelList,
 * which ItemAdapter reads to draw each row. Switching mode starts a new instance of this screen
 * with the other "onLine" value.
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
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.privifen.pojo.Hotel;
import com.privifen.pojo.Service;
import com.privifen.serializable.SearchHotelRequest;
import com.privifen.utils.AutoCompleteAdapter;
import com.privifen.utils.MyGridView;
import com.privifen.utils.NavigationView;
import com.privifen.utils.RESTLoader;
import com.privifen.utils.ServiceGridAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Serves as the loader callback for its own REST search and as the listener for the shared
 * navigation bar. Data sources are opened in onCreate and onResume and closed in onPause, so DAO
 * calls are only valid between resume and pause.
 */
public class HotelActivity extends AbsListViewBaseActivity implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, NavigationView.NavigationListener {

    /**
     * Current result set, shared by both finders and ItemAdapter. It is replaced as a whole only
     * when a search returns at least one hotel. An empty search detaches the adapter and leaves
     * the old list in place.
     */
    List<Hotel> mHotelList ;
    private ProgressDialog mProgressDialog;
    /**
     * Last loader built by onCreateLoader, kept so that cancelling the progress dialog can stop
     * it. It is null when the loader arguments were incomplete.
     */
    private Loader<RESTLoader.RESTResponse> loader;
    /**
     * Mirrors the hotelsDuMois argument of the last online search, so that onLoadFinished can skip
     * the result-count toast for the default listing.
     */
    private boolean hotelsDuMois = false;
    /**
     * Image options used for every row. In offline mode ItemAdapter.getView overwrites this field
     * with a variant that uses EXACTLY scaling.
     */
    DisplayImageOptions options;
    /**
     * French-locale number format for prices, with at most two decimals. For example, 1234.567 is
     * shown as "1 234,57": comma decimal separator, locale grouping separator, half-even rounding.
     */
    private DecimalFormat df;
    private AutoCompleteTextView acVille;
    private ImageButton imbSwitchOffline, imbSwitchOnline;
    private Button btnShowLegende;
    private RelativeLayout blocLegende;
    private ActiviteDataSource activiteDataSource = null;
    private ChambreDataSource chambreDataSource = null;
    private HotelDataSource hotelDataSource = null;
    private InfoVilleDataSource infoVilleDataSource = null;
    private PlaceDataSource placeDataSource = null;
    private RestoDataSource restoDataSource = null;
    private ServiceDataSource serviceDataSource = null;
    private VilleDataSource villeDataSource = null;
    /**
     * City id last picked in the autocomplete field. search() reuses it until the text box is
     * emptied, which resets it to 0.
     */
    private long idVille;
    /**
     * Mode flag: 1 means online, and any other value (0 in practice) means offline. Every branch
     * tests it against 1, so only the value 1 counts as online.
     */
    private int isConnected = 1;
    private TextView nombre_element;
    /**
     * Row counts read once in onCreate. makeWidgetStyle shows them in the offline bubbles.
     */
    private int nombre_occurence_activite, nombre_occurence_hotel, nombre_occurence_resto;
    private ImageButton bConnect = null;
    private FrameLayout imbSave = null;
    private RelativeLayout portLogo = null;
    private TextView monvoyage = null;
    private RelativeLayout bulleNbVille, bulleNbHotel, bulleNbResto, bulleNbActivite, moteur, footer, navHeader;
    private TextView tvNbVille, tvNbHotel, tvNbResto, tvNbActivite, tvLblMHO, tvMonVoyage;
    private int nombre_occurence_ville = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced and the title bar is removed before setContentView, because
        // requestWindowFeature must be called before content is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RESTLoader.disableConnectionReuseIfNecessary();

        setContentView(R.layout.activity_hotel_new);
        
        NavigationView navBar = (NavigationView) findViewById(R.id.navigation);
        navBar.setImageBtn(0, 0);

        listView = (ListView) findViewById(R.id.hotel_list);
        acVille = (AutoCompleteTextView) findViewById(R.id.autocomplete);
        imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
        imbSwitchOnline = (ImageButton) findViewById(R.id.b_switch_connecte);
        moteur = (RelativeLayout) findViewById(R.id.port_moteur2);
        footer = (RelativeLayout) findViewById(R.id.footer_true);
        navHeader =	(RelativeLayout) findViewById(R.id.nav_header);
        bulleNbVille = (RelativeLayout) findViewById(R.id.picto_nb_ville);
        bulleNbHotel = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
        bulleNbResto = (RelativeLayout) findViewById(R.id.picto_nb_resto);
        bulleNbActivite = (RelativeLayout) findViewById(R.id.picto_nb_activite);
        portLogo = (RelativeLayout) findViewById(R.id.port_logo);
        imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);
        bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
        tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
        tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
        tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
        tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);
        tvLblMHO = (TextView) findViewById(R.id.lblMHO);
        tvMonVoyage = (TextView) findViewById(R.id.monvoyage);
        
        // The cast to DecimalFormat relies on NumberFormat returning a DecimalFormat for the
        // French locale. applyPattern then fixes grouping by thousands and at most two fraction
        // digits.
        df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
		df.applyPattern("###,###.##");
		
		// A missing drawable only logs the error, so the screen still opens with the save button
		// keeping its default background.
		try{
			imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
		}catch(Resources.NotFoundException e){
			Log.i(this.getClass().getName(), ""+e.getMessage());
		}
        // Data sources must be open before the getCount calls below and before any offline search
        // started at the end of onCreate.
        setUpDS();
        
        bulleNbVille.setVisibility(View.GONE);
        bulleNbHotel.setVisibility(View.GONE);
        bulleNbResto.setVisibility(View.GONE);
        bulleNbActivite.setVisibility(View.GONE);
        
        // These counts feed the offline bubbles. Only the hotel count is used for the "(n hotels)"
        // label.
        nombre_occurence_activite = activiteDataSource.getCount();
        nombre_occurence_hotel = hotelDataSource.getCount();
        nombre_occurence_resto = restoDataSource.getCount();
        nombre_occurence_ville = villeDataSource.getCount();
        int total_occurence_bdd = nombre_occurence_hotel;

        nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
        monvoyage = (TextView) findViewById(R.id.monvoyage);
        
        // Singular or plural label: 3 gives "(3 hotels)", 1 gives "(1 hotel)", and 0 falls to the
        // else branch and gives "(0 hotel)".
        if(total_occurence_bdd > 0){
        	if (total_occurence_bdd > 1) {
        		nombre_element.setText("("+total_occurence_bdd+" hotels)");
            } else{
            	nombre_element.setText("("+total_occurence_bdd+" hotel)");
            }
		} else{
			nombre_element.setText("(0 hotel)");
		}
       
        // UIL
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_empty)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();
        // Indicator
        mProgressDialog = new ProgressDialog(this);
        // The dialog can be cancelled with the back key but not by tapping outside it. Cancelling
        // goes through the listener below, which stops the running loader.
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
        navBar.setNavigationClickListener(this);
        navBar.setImageBtn(0, 0);

        // The mode defaults to online when the extra is absent, so a launch without "onLine"
        // behaves like an online launch.
        final Intent intent = this.getIntent();
        if(intent!=null){
        	isConnected = intent.getIntExtra("onLine", 1);
        }
        // The connect button starts the opposite mode: offline screens get the switch-online
        // listener, and online screens get the switch-offline one.
        bConnect.setOnClickListener((isConnected != 1) ? switchOnLineListener : switchOffLineListener);

        // Suggestions are requested only after three characters have been typed. The adapter
        // fetches them from the autocomplete endpoint.
        acVille.setThreshold(3);
        acVille.setAdapter(new AutoCompleteAdapter(this, R.layout.list_item,"http://www.island-stays.example/api_rest/v1/hotel/villes/autocomplete"));
        // The adapter's item id is taken as the city id, and the web-service finder is called
        // whatever the current mode is.
        acVille.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                idVille = id;
                setHotelFinder(false, null, idVille, 0);
            }
        });
        // Click event pour chaque element de la liste
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// The clicked Hotel is read back from the adapter for its city id, while the
                	// request id comes from getItemId, which is the hotel id. HotelInfoActivity
                	// receives the current mode, so it can choose online or offline data.
                	Hotel hotel = null;
                	if (parent != null) {
                		hotel = (Hotel) parent.getItemAtPosition(position);
					}
                	SearchHotelRequest request = new SearchHotelRequest();
                	request.setId(id);
                	if (hotel != null) {
                		request.setVille(hotel.getIdVille());
                	}
                    Intent intent = new Intent();
                    intent.setClass(HotelActivity.this, HotelInfoActivity.class);
                    intent.putExtra("GetHotelInfo", request);
                    intent.putExtra("onLine", isConnected);
                    startActivity(intent);
                }
            });
        // Afficher les resultats si necessaire (depuis onSavedInstanceState ou depuis un intent)
        SearchHotelRequest request = (savedInstanceState != null) ? (SearchHotelRequest)savedInstanceState.getSerializable("SearchHotelRequest") : null;
        // A request from saved state takes priority over one passed in the launching intent. If
        // neither is present, the default listing is loaded below.
        if ((request == null) && (intent != null)) {
            request = (SearchHotelRequest)intent.getSerializableExtra("SearchHotelRequest");
        }
        // Both switch buttons are wired. Only one is visible, chosen by mode just below: offline
        // screens show the switch-online button, and online screens show the switch-offline one.
        imbSwitchOnline.setOnClickListener(switchOnLineListener);
        imbSwitchOffline.setOnClickListener(switchOffLineListener);
        footer.setOnClickListener((isConnected != 1) ? switchOnLineListener : switchOffLineListener);
        bConnect.setOnClickListener((isConnected != 1) ? switchOnLineListener : switchOffLineListener);
        portLogo.setOnClickListener((isConnected != 1) ? switchOnLineListener : switchOffLineListener);
        
        imbSwitchOnline.setVisibility((isConnected != 1) ? View.VISIBLE : View.GONE);
        imbSwitchOffline.setVisibility((isConnected != 1) ? View.GONE : View.VISIBLE);
        
        // A request with a positive city id searches that city in the current mode and puts the
        // request's name back into the text field. For example, a request with ville 12 while
        // offline calls setHotelFinderOffLine(false, null, 12, 0).
        if (request != null && request.getVille() > 0) {
        	if (isConnected != 1){
        		setHotelFinderOffLine(false, null, request.getVille(), 0);
        	}else{
        		setHotelFinder(false, null, request.getVille(), 0);
        	}
            if (!TextUtils.isEmpty(request.getName())) {
                acVille.setText(request.getName());
            }
        }else{
            // Without a usable request, the hotelsDuMois listing is loaded: all local hotels
            // offline, or the web service's hotelsDuMois query online.
            if (isConnected != 1){
            	setHotelFinderOffLine(true, null, 0, 0);
	    	}else{
            	setHotelFinder(true, null, 0, 0);
	        }
        }        
        // Styling is applied last, after the counts and the listeners are set, because
        // makeWidgetStyle reads the count fields.
        makeWidgetStyle(isConnected);
    }

    @Override
    public void onBackPressed() {
        // Clearing the static set of shown image URIs makes images fade in again the next time a
        // hotel list screen is opened.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered in onResume, so this unregister keeps the pair balanced. The
        // dialog is dismissed so it does not outlive the paused window.
        unregisterReceiver(mConnReceiver);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Every data source opened by setUpDS is closed here. The objects are kept, and onResume
        // reopens them through setUpDS.
        if (this.activiteDataSource != null) {
			this.activiteDataSource.close();
		}
        if (this.villeDataSource != null) {
			this.villeDataSource.close();
		}
		if (this.chambreDataSource != null) {
			this.chambreDataSource.close();
		}
		if (this.hotelDataSource != null) {
			this.hotelDataSource.close();
		}
		if (this.infoVilleDataSource != null) {
			this.infoVilleDataSource.close();
		}
		if (this.placeDataSource != null) {
			this.placeDataSource.close();
		}
		if (this.restoDataSource != null) {
			this.restoDataSource.close();
		}
		if (this.serviceDataSource != null) {
			this.serviceDataSource.close();
		}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Connectivity changes are only listened to while the screen is in the foreground.
    	registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); 
    	setUpDS();  	
	}
    
    /*
     * Evenement clic sur le bouton recherche de la zone AutoComplete (destination)
     */
    public void search(View view) {
        // Clearing the text box drops the previously picked city. Example: pick a city (idVille
        // 12), erase the text, then search: the request carries no destId and no destName, only
        // imageWidth. This button always uses the web-service finder.
        if ((acVille != null) && (TextUtils.isEmpty(acVille.getText().toString()))) {
            idVille = 0;
        }
        setHotelFinder(false, (acVille != null) ? acVille.getText().toString() : null, idVille, 0);
    }
    /*
     * Recherche des hotels dans la base locale
     */
    protected void setHotelFinderOffLine(boolean hotelsDuMois, String destName, long destId, int limit) {
    	// Starts with an empty list, so a call with hotelsDuMois false and destId 0 ends in the
    	// "no result" toast.
    	List<Hotel> hotelList = new ArrayList<Hotel>();
    	// When hotelsDuMois is true and destId is positive, the city query below replaces the full
    	// list. The long city id is narrowed to int for the DAO.
    	if (hotelsDuMois) {
    		hotelList = hotelDataSource.getAll();
		}
    	if(destId > 0){
    		hotelList = hotelDataSource.getByIdVille((int) destId);
    	}
    	if(hotelList != null && hotelList.size() > 0){
    		for (final Hotel hotel : hotelList) {
    			// Local hotels carry no services of their own, so each one is given the services
    			// that the service table links to its id, one query per hotel.
    			List<Service> serviceList = serviceDataSource.getByIdHotel(hotel.getId());
				hotel.setServices(serviceList);
			}
    		mHotelList = hotelList;
        	if (listView != null) {
                listView.setAdapter(new ItemAdapter());
            }
        	// The count toast is skipped for the default listing. Otherwise, for example, 4 hotels
        	// gives "4 " plus the result string plus "s", and 1 hotel adds no "s".
        	if (!hotelsDuMois) 
        		Toast.makeText(HotelActivity.this, (Integer.toString(hotelList.size())+" "+getResources().getString(R.string.resultat)+((hotelList.size()>1)?"s":"")), Toast.LENGTH_LONG).show();
    	}else{
    		if (listView != null) {
                listView.setAdapter(null);
            }
    		Toast.makeText(HotelActivity.this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG).show();
    	}
    }
    
    /*
     * Recherche des hotels avec le webservice
     */
    protected void setHotelFinder(boolean hotelsDuMois, String destName, long destId, int limit) {
        JsonFactory f = new JsonFactory(); 
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Screen density sets the image width requested from the server. The cast applies to (0.5
        // + density) before the multiply, so density 1.0 gives 60, 1.5 and 2.0 give 120, and 3.0
        // gives 180.
        final float scale = getResources().getDisplayMetrics().density;
        int imageWidthMdpi = 60;
        try { 
            // Builds a UTF-8 JSON object with only the filters that are set. For example, destId
            // 12 on a 1.5 density screen gives {"destId":12,"imageWidth":120}. A hotelsDuMois
            // listing gives {"hotelsDuMois":true,"imageWidth":...}.
            JsonGenerator g = f.createJsonGenerator(out, JsonEncoding.UTF8); 
            g.writeStartObject(); 
            if (hotelsDuMois) {
                g.writeBooleanField("hotelsDuMois", hotelsDuMois); 
            }
            if (!TextUtils.isEmpty(destName)) {
                g.writeStringField("destName", destName); 
            }
            if (destId > 0) {
                g.writeNumberField("destId", destId); 
            }
            if (limit > 0) {
                g.writeNumberField("limit", limit); 
            }
            
            if(scale > 0.0f){
            	g.writeNumberField("imageWidth", (int) (0.5f + scale) * imageWidthMdpi);
            }
            g.writeEndObject(); 
            g.close();
        } catch (JsonGenerationException e) {
        } catch (IOException e) {
        }
        // The dialog is shown before the loader starts. onLoadFinished dismisses it, and so do
        // onPause and the dialog's own cancel.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        // The parameter is copied to the field because onLoadFinished runs later and has no other
        // way to know which kind of search produced the reply.
        this.hotelsDuMois = hotelsDuMois;
    	Log.i(this.getClass().getName(),out.toString());
        Uri uri = Uri.parse("http://www.island-stays.example/api_rest/v2/hotels");
        Bundle params = new Bundle();
        params.putString("json", out.toString());
        Log.d("http://www.island-stays.example/api_rest/v2/hotels", out.toString());
        Bundle args = new Bundle();
        args.putParcelable(RESTLoader.ARGS_URI, uri);
        args.putParcelable(RESTLoader.ARGS_PARAMS, params);
        // restartLoader discards any loader already running under HOTEL_FINDER, so only the latest
        // search delivers results. The JSON is passed under the "json" key of the params bundle.
        getSupportLoaderManager().restartLoader(RESTLoader.HOTEL_FINDER, args, this);
    }

    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        // Both keys must be present, or no loader is made and the field is cleared. A null params
        // bundle selects GET, and a non-null one selects POST, so searches from setHotelFinder
        // always go out as POST.
        if ((args != null) && args.containsKey(RESTLoader.ARGS_URI) && args.containsKey(RESTLoader.ARGS_PARAMS)) {
            Uri action = args.getParcelable(RESTLoader.ARGS_URI);
            Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
            if (params == null) {
                return loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, action, params);
            } else {
                return loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action, params);
            }
        }
        loader = null;
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
        // The dialog is dismissed for every reply, success or failure, before the response code is
        // examined.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Only HTTP 200 replies to HOTEL_FINDER are parsed. A 200 reply for any other loader id
        // does nothing, and every other code goes to the relaunch branch.
        if ((loader != null) && (data != null)) {
            int code = data.getCode();
            String json = data.getData();
            switch (code) {
            case HttpURLConnection.HTTP_OK:
                    switch (loader.getId()) {
                    case RESTLoader.HOTEL_FINDER:
                        Log.i(this.getClass().getName(),"HOTEL_FINDER : " + json);
                        JsonFactory jf = new JsonFactory();
                        List<Hotel> hotelList = null;
                        try {
                            // Streaming parse: the reply must be an object. Each field name is
                            // read, the parser steps to its value, and only "hotels" is processed
                            // further.
                            JsonParser jp = jf.createJsonParser(json);
                            if (jp.nextToken() == JsonToken.START_OBJECT) {
                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    String fieldname = jp.getCurrentName();
                                    jp.nextToken();
                                    // "hotels" must be an array of objects. Each object becomes
                                    // one Hotel, and its fields are copied by name.
                                    if ("hotels".equals(fieldname)) {
                                        if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                                            hotelList = new ArrayList<Hotel>();
                                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                                                    Hotel hotel = new Hotel();
                                                    List<Service> serviceList = null;
                                                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                                                        fieldname = jp.getCurrentName();
                                                        jp.nextToken();
                                                        // Numbers go through getValueAsInt and
                                                        // getValueAsDouble, so a numeric string is converted
                                                        // as well. "euro" fills the main price and "ariary"
                                                        // fills the second price. The city id is not read
                                                        // from this reply.
                                                        if ("id".equals(fieldname)) {
                                                            hotel.setId(jp.getValueAsInt());
                                                        } else if ("nom".equals(fieldname)) {
                                                            hotel.setNom(jp.getText());
                                                        } else if ("img".equals(fieldname)) {
                                                            hotel.setImg(jp.getText());
                                                        } else if ("nom_ville".equals(fieldname)) {
                                                            hotel.setNomVille(jp.getText());
                                                        } else if ("type".equals(fieldname)) {
                                                            hotel.setType(jp.getText());
                                                        } else if ("nb_chambre".equals(fieldname)) {
                                                            hotel.setNbChambre(jp.getValueAsInt());
                                                        } else if ("etoile".equals(fieldname)) {
                                                            hotel.setEtoile(jp.getValueAsInt());
                                                        } else if ("euro".equals(fieldname)) {
                                                            hotel.setTarif(jp.getValueAsDouble());
                                                        } else if ("ariary".equals(fieldname)) {
                                                            hotel.setTarifAriary(jp.getValueAsDouble());
                                                     
                                                        } else if ("services".equals(fieldname)) {
                                                            // Each service object contributes its id, name and
                                                            // image, and the resulting list is attached to its
                                                            // hotel.
                                                            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                                                                serviceList = new ArrayList<Service>();
                                                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                                                    if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                                                                        Service service = new Service();
                                                                        while (jp.nextToken() != JsonToken.END_OBJECT) {
                                                                            fieldname = jp.getCurrentName();
                                                                            jp.nextToken();
                                                                            if ("id".equals(fieldname)) {
                                                                                service.setId(jp.getValueAsInt());
                                                                            } else if ("nom".equals(fieldname)) {
                                                                                service.setNom(jp.getText());
                                                                            } else if ("img".equals(fieldname)) {
                                                                                service.setImg(jp.getText());
                                                                            }
                                                                        }
                                                                        serviceList.add(service);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // An empty "services" array leaves the hotel's
                                                    // services unset, so the row shows no service grid.
                                                    if ((serviceList != null) && (serviceList.size() > 0)) {
                                                        hotel.setServices(serviceList);
                                                    }
                                                    hotelList.add(hotel);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // On a parse error the exception is logged. Hotels already added to
                            // hotelList before the error are still shown by the code below.
                            jp.close(); 
                        } catch (JsonParseException e) {
                            Log.e(this.getClass().getName(),"JsonParseException",e);
                        } catch (IOException e) {
                            Log.e(this.getClass().getName(),"IOException",e);
                        }
	                	// Same display rule as the offline finder: a non-empty result replaces
	                	// mHotelList and gets a fresh adapter, and an empty or missing one clears
	                	// the list view and shows the "no result" toast.
	                	if ((hotelList != null) && (hotelList.size() >0)) {
	                		mHotelList = hotelList;
                            // Connecter l'adaptateur de liste
	                        if (listView != null) {
	                            listView.setAdapter(new ItemAdapter());
	                        }
	                        // Uses the field saved by setHotelFinder, so the default listing shows
	                        // no count toast.
	                        if (!hotelsDuMois) 
	                        	Toast.makeText(HotelActivity.this, (Integer.toString(hotelList.size())+" "+getResources().getString(R.string.resultat)+((hotelList.size()>1)?"s":"")), Toast.LENGTH_LONG).show();
	                    } else {
	                        // S'il n'y a pas de resultat
	                    	if (listView != null) {
	                            listView.setAdapter(null);
	                        }
	                    	Toast.makeText(HotelActivity.this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG).show();
	                    }
                        break;
                    default:
                        break;
                    }
                break;
            // Any non-200 code restarts this screen once with the same mode; if the restarted
            // screen fails too, the error is shown.
            default: // Autre code : relancer l'ecran
            	if (getIntent().getBooleanExtra("relance", false)) {
            		Toast.makeText(HotelActivity.this, getResources().getString(R.string.une_erreur_s_est_produite_veuillez_reessayer_plus_tard), Toast.LENGTH_LONG).show();
            		break;
            	}
            	// The relaunch intent carries only the mode and the "relance" flag, without a
            	// search request, so the new screen loads the default listing. The flag stays on
            	// that screen's intent, so its next failure shows the error toast and does not
            	// relaunch again.
            	Intent intent = new Intent();
               	intent.putExtra("onLine", isConnected);
               	intent.putExtra("relance", true);
              	intent.setClass(HotelActivity.this, HotelActivity.class);
		        startActivity(intent);
		        finish();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
    }
    
	/**
	 * Starts a fresh HotelActivity in offline mode. The current screen is not finished, so it
	 * stays on the back stack. The field is also set to 0 on the current screen.
	 */
	private final View.OnClickListener switchOffLineListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        // Relancer l'ecran en mode non connecte
	    	isConnected = 0;
	    	Intent intent = new Intent();
	    	intent.setClass(HotelActivity.this, HotelActivity.class);
    		intent.putExtra("onLine", isConnected);
		    startActivity(intent);
	    }
	};
	/**
	 * Same as the offline switch, but with "onLine" set to 1, so the new screen queries the web
	 * service.
	 */
	private final View.OnClickListener switchOnLineListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        // Relancer l'ecran en mode connecte
	    	isConnected = 1;
	    	Intent intent = new Intent();
	    	intent.setClass(HotelActivity.this, HotelActivity.class);
    		intent.putExtra("onLine", isConnected);
		    startActivity(intent);
	    }
	};
	@Override
	public void onNavigationClick(int btnIndex) {
		Intent intent = new Intent();
    	intent.putExtra("onLine", isConnected);
		// Only indexes 1, 2 and 3 open another screen (cities, restaurants, activities), each
		// given the current mode. Indexes 0, 4 and 5, and any other value, only log or do nothing.
		switch (btnIndex) {
	        case 0:
	            Log.i(this.getClass().getName(), "Button 1 clicked !");
	            break;
	        case 1:
	        	Log.i(this.getClass().getName(), "Button 2 clicked !");
	        	intent.setClass(HotelActivity.this, VilleActivity.class);
			    startActivity(intent);
	            break;
	        case 2:
	        	Log.i(this.getClass().getName(), "Button 3 clicked !");
	        	intent.setClass(HotelActivity.this, RestoActivity.class);
			    startActivity(intent);
	            break;
	        case 3:
	        	Log.i(this.getClass().getName(), "Button 4 clicked !");
	        	intent.setClass(HotelActivity.this, ActiviteActivity.class);
			    startActivity(intent);
	            break;
	        case 4:
	        	Log.i(this.getClass().getName(), "Button 5 clicked !");
	            break;
	        case 5:
	        	Log.i(this.getClass().getName(), "Button 6 clicked !");
	            break;
	        default:
	        	break;
		}
	}

	/**
	 * Adapter over the activity's mHotelList, read on every call and not copied. A new instance is
	 * set after each successful search so the list view rebinds.
	 */
	class ItemAdapter extends BaseAdapter {

        /**
         * One listener per adapter, whose static URI list decides whether an image fades in.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        /**
         * Holds the row views found once on inflation, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView nomHotel, nomVille, type, nombreChambre, euro, ariary;
            public ImageView img;
            public MyGridView optionList;
        }
        @Override
        public int getCount() {
            // A null list counts as empty, which keeps the list view valid before the first
            // search.
            return (mHotelList != null) ? mHotelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mHotelList != null) ? mHotelList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Returns the hotel's own id. The list view's click handler uses it as the request id
            // passed to HotelInfoActivity.
            return (mHotelList != null) ? mHotelList.get(position).getId() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A null convertView means a new row must be inflated and tagged with its holder.
            // Otherwise the holder is read back from the tag.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_list_hotel_new, parent, false);
                holder = new ViewHolder();
                holder.nomHotel = ((TextView) view.findViewById(R.id.nom));
                holder.nomVille = ((TextView) view.findViewById(R.id.nom_ville));
                holder.type = ((TextView) view.findViewById(R.id.type_hotel));
                holder.nombreChambre = ((TextView) view.findViewById(R.id.nombre_chambre));
                holder.euro = ((TextView) view.findViewById(R.id.prix_hotel));
                holder.ariary = ((TextView) view.findViewById(R.id.prix_ariary));
                holder.img = ((ImageView) view.findViewById(R.id.img));
                holder.optionList = (MyGridView) view.findViewById(R.id.grid_services);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Hotel hotel= (mHotelList != null) ? mHotelList.get(position) : null;
            if (hotel != null) {
            	// Star ratings 1 to 5 become that many asterisks appended to the name. For
            	// example, a 3-star hotel shows "Name ***", and 0 or values above 5 add only a
            	// space.
            	String etoile = "";
            	if (hotel.getEtoile() == 1){
            		etoile = "*";
            	}else if(hotel.getEtoile() == 2){
            		etoile = "**";
            	}else if(hotel.getEtoile() == 3){
            		etoile = "***";
            	}else if(hotel.getEtoile() == 4){
            		etoile = "****";
            	}else if(hotel.getEtoile() == 5){
            		etoile = "*****";
            	}
            	holder.nomHotel.setText((!TextUtils.isEmpty(hotel.getNom())) ? (hotel.getNom()+" "+etoile):"");
            	if (!TextUtils.isEmpty(hotel.getNomVille())) {
                    holder.nomVille.setText(hotel.getNomVille());
                } else {
                    holder.nomVille.setText(null);
                }
            	
                if (!TextUtils.isEmpty(hotel.getType())) {
                    holder.type.setText(hotel.getType());
                } else {
                    holder.type.setText(null);
                }
                // The room-count line is shown only for a positive count. Empty values are set to
                // null or "" so that a recycled row does not show the previous hotel's text.
                if (hotel.getNbChambre() > 0) {
                	holder.nombreChambre.setText(getResources().getString(R.string.Nb_Chambres)+" : "+hotel.getNbChambre());
                } else {
                    holder.nombreChambre.setText(null);
                }
                // Prices of 0 or below show nothing. Otherwise the amount is formatted with df
                // followed by the currency string, for example 85.5 gives "85,5" plus the euro
                // label.
                holder.euro.setText((hotel.getTarif() > 0) ? (df.format(hotel.getTarif())+" "+getResources().getString(R.string.euro)):"");
                holder.ariary.setText((hotel.getTarifAriary() > 0) ? (df.format(hotel.getTarifAriary())+" "+getResources().getString(R.string.ariary)):"");
                
                // A new grid adapter is built for each bind. A tap on any service opens the same
                // hotel's detail screen as a tap on the row.
                if ((hotel.getServices() != null) && (hotel.getServices().size() > 0)) {
                    ServiceGridAdapter adapter = new ServiceGridAdapter(HotelActivity.this, hotel.getServices());
                    adapter.setServiceListListener(new ServiceGridAdapter.ServiceListListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int pos) {
                        	SearchHotelRequest request = new SearchHotelRequest();
                        	request.setId(hotel.getId());
                    		request.setVille(hotel.getIdVille());
                    		Intent intent = new Intent();
                    		intent.setClass(HotelActivity.this, HotelInfoActivity.class);
                    		intent.putExtra("GetHotelInfo", request);
                    		intent.putExtra("onLine", isConnected);
        		    		startActivity(intent);
        		    		
                        }
                    });
                    if (holder.optionList != null) {
                    	holder.optionList.setAdapter(adapter);
                    }
                } else if (holder.optionList != null) {
                	// une ligne recyclee ne garde pas les services de l'hotel precedent
                	holder.optionList.setAdapter(null);
                }
                // The row view gets its own click listener, which opens the detail screen for the
                // hotel captured at this bind.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	SearchHotelRequest request = new SearchHotelRequest();
                    	request.setId(hotel.getId());
                		request.setVille(hotel.getIdVille());
                		Intent intent = new Intent();
                		intent.setClass(HotelActivity.this, HotelInfoActivity.class);
                		intent.putExtra("GetHotelInfo", request);
                		intent.putExtra("onLine", isConnected);
    		    		startActivity(intent);
                    }
                });
                if(isConnected == 1){
                	imageLoader.displayImage(hotel.getImg(), holder.img, options, animateFirstListener);
                }else{
                	final float scale = getResources().getDisplayMetrics().density;
                	int imageWidthMdpi = 60;
					// Limits the offline image width with the same density formula the online
					// request uses. For example, density 2.0 gives 120.
					holder.img.setMaxWidth((int) (0.5f + scale) * imageWidthMdpi);
                    
                	if(isConnected != 1){
                    	// This rebuilds the shared options field on every offline row, adding
                    	// EXACTLY scaling. Later loads, from this or any other row, use the new
                    	// options.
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
                	imageLoader.displayImage("file://"+hotel.getImg(), holder.img, options, animateFirstListener);
                }	
            }
            return view;
        }
	}
    /**
     * Fades an image in for 500 ms the first time its URI finishes loading. Later loads of the
     * same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of shown URIs is shared by every adapter and
         * activity instance until onBackPressed clears it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Failed loads (null bitmap) are not recorded, so a later successful load of that
                // URI still fades in.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	
	/**
	 * Goes to the home screen with the current mode and finishes this one, so back does not return
	 * here.
	 */
	@Override
	public void onBackToHPClick() {
		Intent intent = new Intent();
		intent.setClass(HotelActivity.this, MainActivity.class);
		intent.putExtra("onLine", isConnected);
	    startActivity(intent);
	    finish();
	}

	@Override
	public void onSaveClick() {
	}
	
    /**
     * Each data source is created once per activity instance and opened on every call, which lets
     * onResume reopen what onPause closed.
     */
    private void setUpDS(){
		if(this.activiteDataSource == null) this.activiteDataSource = new ActiviteDataSource(this);(this.activiteDataSource).open();
		if(this.villeDataSource == null) this.villeDataSource = new VilleDataSource(this);(this.villeDataSource).open();
		if(this.chambreDataSource == null) this.chambreDataSource = new ChambreDataSource(this);(this.chambreDataSource).open();
		if(this.hotelDataSource == null) this.hotelDataSource = new HotelDataSource(this);(this.hotelDataSource).open();
		if(this.infoVilleDataSource == null) this.infoVilleDataSource = new InfoVilleDataSource(this);(this.infoVilleDataSource).open();
		if(this.placeDataSource == null) this.placeDataSource = new PlaceDataSource(this);(this.placeDataSource).open();
		if(this.restoDataSource == null) this.restoDataSource = new RestoDataSource(this);(this.restoDataSource).open();
		if(this.serviceDataSource == null) this.serviceDataSource = new ServiceDataSource(this);(this.serviceDataSource).open();
	}

	@Override
	public void onDeleteClick() {
	    
	}
	
    /*
     * Recepteur des changements d'etat.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can carry both the network that changed and an alternative network.
            // Offline mode is entered only when neither is connected.
            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            if ((currentNetworkInfo == null) || (!currentNetworkInfo.isConnected())) {
                if ((otherNetworkInfo == null) || (!otherNetworkInfo.isConnected())) {
                	Toast.makeText(HotelActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
                	// Only the mode flag and styling change here. The listed hotels and the click
                	// listeners chosen in onCreate stay as they were, and no code in this receiver
                	// ever switches back to online.
                	isConnected = 0;
                	makeWidgetStyle(isConnected);
                }
            }
        }
    };
    
    /**
     * The parameter shadows the field of the same name, and callers pass the field's current
     * value. Online mode only sets the titles, arrow and colours.
     */
    private void makeWidgetStyle(int isConnected){
    	String titreHp = "", texteMonVoyage = "Carnet de voyage";
    	nombre_element.setVisibility(View.VISIBLE);
    	try{
    		// Offline mode shows a count bubble only for tables with at least one row, and hides
    		// the search engine block and the hotel-count label.
    		if(isConnected != 1){
    			titreHp = "Mon carnet de voyage";
    			texteMonVoyage = "Retour à island-stays.example";
    			tvNbVille.setText(""+nombre_occurence_ville);
				tvNbHotel.setText(""+nombre_occurence_hotel);
				tvNbResto.setText(""+nombre_occurence_resto);
				tvNbActivite.setText(""+nombre_occurence_activite);
				
    			bulleNbVille.setVisibility((nombre_occurence_ville > 0) ? View.VISIBLE : View.GONE);
    			bulleNbHotel.setVisibility((nombre_occurence_hotel > 0) ? View.VISIBLE : View.GONE);
    			bulleNbResto.setVisibility((nombre_occurence_resto > 0) ? View.VISIBLE : View.GONE);
    			bulleNbActivite.setVisibility((nombre_occurence_activite > 0) ? View.VISIBLE : View.GONE);
				moteur.setVisibility(View.GONE);
	    		nombre_element.setVisibility(View.GONE);
    		}
    		tvLblMHO.setText(titreHp);
    		tvMonVoyage.setText(texteMonVoyage);
    		// The arrow icon and the header and footer colours swap between the two modes: the
    		// header is orange offline and violet online, and the footer is the reverse.
    		bConnect.setBackgroundDrawable((isConnected != 1) ? getResources().getDrawable(R.drawable.fleche) : getResources().getDrawable(R.drawable.fleche2));
    		navHeader.setBackgroundColor((isConnected != 1) ? getResources().getColor(R.color.orange_footer) : getResources().getColor(R.color.violet));
    		footer.setBackgroundColor((isConnected != 1) ? getResources().getColor(R.color.violet) : getResources().getColor(R.color.orange_footer));
    	}catch(Resources.NotFoundException e){
			Log.i(this.getClass().getName(), ""+e.getMessage());
		}
	}
}
