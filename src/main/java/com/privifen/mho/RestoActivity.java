/*
 * Shows a scrolling list of restaurants. The rows come either from a paged remote JSON search when
 * isConnected is 1 (online), or from the local database for any other value (offline). Online
 * searches are built as a JSON body by searchResto, sent through a RESTLoader restarted under
 * RESTO_SEARCH_RESPONSE, and parsed in onLoadFinished, which appends each page to mRestoList for
 * ItemAdapter to draw. A search begins with clearScrollListener, which resets the list and paging
 * state, and ends with applyScrollListener, whose endless-scroll callback replays the last filters
 * for the next page while hasMoreData holds. The mode arrives as the "onLine" intent extra, drives
 * colours and labels in makeWidgetStyle, and is flipped by relaunching the activity. Local data
 * sources are opened in onCreate and onResume and closed in onPause.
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.privifen.pojo.Resto;
import com.privifen.serializable.SearchRestoRequest;
import com.privifen.utils.AutoCompleteAdapter;
import com.privifen.utils.EndlessScrollListener;
import com.privifen.utils.NavigationView;
import com.privifen.utils.RESTLoader;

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

/**
 * List screen that is its own loader callback for REST responses and its own navigation bar
 * listener; listView and imageLoader are used here but are declared in the base class.
 */
public class RestoActivity extends AbsListViewBaseActivity implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, NavigationView.NavigationListener {

    /**
     * Holds every page of results shown so far. It stays null until the first non-empty result,
     * and clearScrollListener empties it in place rather than replacing it, so ItemAdapter always
     * reads the same list.
     */
    List<Resto> mRestoList;
    /**
     * Image display options, built in onCreate for online use; getView rebuilds them with exact
     * scaling when offline, and the last assignment applies to later rows.
     */
    DisplayImageOptions options;
    /**
     * Filters of the last online search (with destName and destId below), kept so the scroll
     * callback can request the next page with the same criteria; onLoadFinished also reads this
     * field to decide whether to toast.
     */
    private boolean coupDeCoeur = false;
    private String destName;
    /**
     * idVille holds the id picked in the city autocomplete; search() resets it to 0 when the text
     * box is empty.
     */
    private long destId,idVille;
    /**
     * Indeterminate dialog shown during each online search; cancelling it stops the current
     * loader.
     */
    private ProgressDialog mProgressDialog;
    private AutoCompleteTextView acVille;
    private TextView tvNbVille, tvNbHotel, tvNbResto, tvNbActivite, tvLblMHO, tvMonVoyage;
    private RelativeLayout bulleNbVille, bulleNbHotel, bulleNbResto, bulleNbActivite, moteur, footer, navHeader, portLogo;
    private TextView nombre_element;
    /**
     * Set from has_more_data in each response; the scroll listener loads another page only while
     * it is true, and clearScrollListener resets it to false.
     */
    private boolean hasMoreData = false;
    /**
     * Limits the result toast to one per search; clearScrollListener clears it again.
     */
    private boolean toastShown = false;
    /**
     * Match count shown in the toast. Online it comes from total_rows in the response; offline it
     * is the size of the local list.
     */
    private int totalRows;
    private TextView monvoyage = null;
    private ActiviteDataSource activiteDataSource = null;
    private ChambreDataSource chambreDataSource = null;
    private HotelDataSource hotelDataSource = null;
    private InfoVilleDataSource infoVilleDataSource = null;
    private PlaceDataSource placeDataSource = null;
    private RestoDataSource restoDataSource = null;
    private ServiceDataSource serviceDataSource = null;
    private VilleDataSource villeDataSource = null;
    /**
     * Row counts per local table, read in onCreate and shown in the offline badges by
     * makeWidgetStyle.
     */
    private int nombre_occurence_activite = 0, nombre_occurence_hotel = 0, nombre_occurence_resto = 0,
            nombre_occurence_ville = 0;

    /**
     * 1 means online, and any other value is treated as offline throughout; onCreate keeps 1 when
     * the intent has no "onLine" extra.
     */
    private int isConnected = 1;
    private ImageButton imbSwitchOffline, imbSwitchOnline, bConnect;
    private FrameLayout imbSave;
    /**
     * Last loader created by onCreateLoader, kept so the dialog's cancel handler can stop it; it
     * is null when the loader arguments were incomplete.
     */
    private Loader<RESTLoader.RESTResponse> loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Empêche le changement de l'orientation de
        // l'écran au basculement du
        // téléphone
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RESTLoader.disableConnectionReuseIfNecessary();
        setContentView(R.layout.activity_resto_new);
        NavigationView navBar = (NavigationView) findViewById(R.id.navigation);

        acVille = (AutoCompleteTextView) findViewById(R.id.ac_resto);
        listView = (ListView) findViewById(R.id.resto_list);
        imbSwitchOffline = (ImageButton) findViewById(R.id.b_switch_non_connecte);
        imbSwitchOnline = (ImageButton) findViewById(R.id.b_switch_connecte);
        moteur = (RelativeLayout) findViewById(R.id.port_moteur2);
        footer = (RelativeLayout) findViewById(R.id.footer);
        navHeader = (RelativeLayout) findViewById(R.id.nav_header);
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
        // The drawable lookup is wrapped so that a missing resource only logs its message instead
        // of ending onCreate.
        try {
            imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
        } catch (Resources.NotFoundException e) {
            Log.i(this.getClass().getName(), "" + e.getMessage());
        }
        // Count badges start hidden; makeWidgetStyle shows the non-empty ones only in offline
        // mode.
        bulleNbVille.setVisibility(View.GONE);
        bulleNbHotel.setVisibility(View.GONE);
        bulleNbResto.setVisibility(View.GONE);
        bulleNbActivite.setVisibility(View.GONE);

        // The data sources must be open before the getCount calls below; onResume opens them again
        // after onPause has closed them.
        setUpDS();

        nombre_occurence_activite = this.activiteDataSource.getCount();
        nombre_occurence_hotel = this.hotelDataSource.getCount();
        nombre_occurence_resto = this.restoDataSource.getCount();
        nombre_occurence_ville = this.villeDataSource.getCount();
        // Only the restaurant count feeds this label: 0 gives "(0 restaurant)", 1 gives "(1
        // restaurant)" and 3 gives "(3 restaurants)".
        int total_occurence_bdd = nombre_occurence_resto;
        nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
        monvoyage = (TextView) findViewById(R.id.monvoyage);
        if (total_occurence_bdd > 0) {
            if (total_occurence_bdd > 1)
                nombre_element.setText("(" + total_occurence_bdd + " restaurants)");
            else
                nombre_element.setText("(" + total_occurence_bdd + " restaurant)");
        } else {
            nombre_element.setText("(0 restaurant)");
        }

        // Loading, empty-URI and failed images all fall back to the same placeholder, and loaded
        // images are cached both in memory and on disc.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();

        // The adapter reads mRestoList directly, so it is attached once here and later pages only
        // need notifyDataSetChanged.
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);

        mProgressDialog = new ProgressDialog(this);
        // The dialog can be cancelled with the back key but not by touching outside it; the cancel
        // handler stops the running loader.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (loader != null)
                    loader.stopLoading();
            }
        });
        navBar.setNavigationClickListener(this);
        navBar.setImageBtn(2, 0);

        final Intent intent = getIntent(); // recuperer l'intent de l'activity anterieure et recupérer l'argument onLine
        if (intent != null) {
            // The default of 1 keeps the screen online when the caller passed no mode.
            isConnected = intent.getIntExtra("onLine", 1);
        }

        try {
            // The arrow icon is chosen by mode here, and makeWidgetStyle later sets the button
            // background again.
            bConnect.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche_nonconnecter)
                    : getResources().getDrawable(R.drawable.fleche));
        } catch (Resources.NotFoundException e) {
            Log.i(this.getClass().getName(), "" + e.getMessage());
        }

        // Tapping a row opens RestoInfoActivity with the row id and, when the adapter item is
        // available, its city id; this path does not add the "onLine" extra that the row's own
        // click listener in getView adds.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resto item = null;
                if (parent != null)
                    item = (Resto) parent.getItemAtPosition(position);
                SearchRestoRequest request = new SearchRestoRequest();
                request.setId(id);
                if (item != null)
                    request.setVille(item.getIdVille());
                Intent intent = new Intent();
                intent.setClass(RestoActivity.this, RestoInfoActivity.class);
                intent.putExtra("GetRestoInfo", request);
                startActivity(intent);
            }

        });

        // AutoCompletion de la ville
        acVille.setThreshold(3);
        // Suggestions are fetched from the city autocomplete endpoint, and only once three
        // characters have been typed (threshold set just above).
        acVille.setAdapter(new AutoCompleteAdapter(this, R.layout.list_item,
                "http://www.guide-voyage.example/api_rest/v1/resto/villes/autocomplete"));
        acVille.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a suggestion starts a new search, so the old rows, paging flag and toast
                // state are reset first; the scroll listener is attached again only after the
                // first page request has been sent.
                clearScrollListener();
                //Quand l'utilisateur selectionne l'ac
                idVille = id;
                // The selected suggestion's id becomes the city filter; the typed name is not
                // sent.
                searchResto(false, null, idVille, 0, 0, 5);
                applyScrollListener();
            }
        });

        imbSwitchOnline.setOnClickListener(switchOnLineListener); // ajout du click event pour le changement de connexion
        imbSwitchOffline.setOnClickListener(switchOffLineListener);
        // The footer, arrow button and logo all switch to the opposite mode: offline they use
        // switchOnLineListener, online they use switchOffLineListener.
        footer.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
        bConnect.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
        portLogo.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);

        // Only the switch button that leads to the other mode is shown.
        imbSwitchOnline.setVisibility(isConnected != 1 ? View.VISIBLE : View.GONE);
        imbSwitchOffline.setVisibility(isConnected != 1 ? View.GONE : View.VISIBLE);

        // The initial search criteria come from saved state first, and otherwise from the
        // launching intent's "SearchRestoRequest" extra.
        SearchRestoRequest request = savedInstanceState != null ? (SearchRestoRequest) savedInstanceState
                .getSerializable("SearchRestoRequest") : null;
        if (request == null)
            request = intent != null ? (SearchRestoRequest) intent.getSerializableExtra("SearchRestoRequest") : null;
        // With a city id, the first page is filtered by that city and the city name, if any, is
        // put back in the search box; without one, the coupDeCoeur list is loaded instead, from
        // local or remote data according to the mode.
        if (request != null && request.getVille() > 0) {
            if(isConnected != 1)
                searchRestoOffLine(false, null, request.getVille(), 0L, 0, 5);
            else
                searchResto(false, null, request.getVille(), 0L, 0, 5);
            if (!TextUtils.isEmpty(request.getName()))
                acVille.setText(request.getName());
        } else if (isConnected != 1)
            searchRestoOffLine(true, null, 0, 0L, 0, 5);
        else
            searchResto(true, null, 0, 0L, 0, 5);
        makeWidgetStyle(isConnected); //changement de couleur pour la connexion on et off
        applyScrollListener(); // ajoute l'endless scrolling au bas de la liste
    }

    private ItemAdapter itemAdapter;

    @Override
    public void onBackPressed() {
        // Clearing the static fade-in history makes images fade in again the next time this list
        // is shown.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed before the window goes away. The receiver and the four local
        // data sources are released here to match their setup in onResume.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        unregisterReceiver(mConnReceiver);
        if (this.activiteDataSource != null)
            this.activiteDataSource.close();
        if (this.villeDataSource != null)
            this.villeDataSource.close();
        if (this.hotelDataSource != null)
            this.hotelDataSource.close();
        if (this.restoDataSource != null)
            this.restoDataSource.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for connectivity changes only while the activity is in the foreground;
        // unregisterReceiver in onPause undoes this.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setUpDS();
    }

    /**
     * Runs an online search by the typed name and the last picked city id. An empty box also
     * clears the city id, so the request then carries no name or city filter at all.
     */
    public void search(View view) {
        clearScrollListener();
        if (acVille != null && TextUtils.isEmpty(acVille.getText().toString()))
            this.idVille = 0;
        searchResto(false, acVille != null ? acVille.getText().toString() : null, this.idVille, 0, 0, 5);
        applyScrollListener();
    }

    /**
     * Offline counterpart of searchResto, reading from RestoDataSource. coupDeCoeur loads all
     * rows, a positive destId loads that city's rows and takes precedence, and with neither the
     * list stays empty; the whole local result is added in one step.
     */
    private void searchRestoOffLine(boolean coupDeCoeur, String destName, long destId,long idBudget, int page,
                            int limit) {
        List<Resto> restoList = new ArrayList<Resto>();
        if(coupDeCoeur)
            restoList = this.restoDataSource.getAll();
        if(destId > 0)
            restoList = this.restoDataSource.getByIdVille((int)destId);
        // Found rows are appended to mRestoList, and the toast count here is the size of this
        // local result.
        if (restoList != null && restoList.size() > 0) {
            if (listView != null) {
                if (mRestoList == null)
                    mRestoList = new ArrayList<Resto>();
                mRestoList.addAll(restoList);
                itemAdapter.notifyDataSetChanged();
            }
            // coupDeCoeur listings show no count toast. For other searches it shows once, e.g. 3
            // rows give "3 " plus the result string plus "s".
            if (!coupDeCoeur && !toastShown) {
                totalRows = restoList.size();
                Toast.makeText(this, new StringBuilder(Integer.toString(totalRows)).append(" ")
                        .append(getResources().getString(R.string.resultat)).append(totalRows > 1 ? "s" : "").toString(),
                        Toast.LENGTH_LONG).show();
                toastShown = true;
            }
        } else {
            // With no local rows the adapter is detached entirely; clearScrollListener attaches it
            // again before the next search.
            if (listView != null)
                listView.setAdapter(null);
            if (!toastShown) {
                Toast.makeText(this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG)
                        .show();
                toastShown = true;
            }
        }
    }

    // Prendre la liste des restaurants
    @SuppressWarnings("deprecation")
    protected void searchResto(boolean coupDeCoeur, String destName, long destId, long idBudget, int page, int limit) {
        // Builds the request body as a JSON object holding only the filters that are set:
        // coupDeCoeur when true, searchByName when non-empty, searchByDest and menuPrice when
        // positive, and always page, limit and imageWidth.
        JsonFactory jsonFactory = new JsonFactory();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        float scale = getResources().getDisplayMetrics().density;
        int imageWidthMdpi = 60; // width personalisé
        try {
            JsonGenerator jg = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8);
            jg.writeStartObject();
            if (coupDeCoeur)
                jg.writeBooleanField("coupDeCoeur", coupDeCoeur);
            if (!TextUtils.isEmpty(destName))
                jg.writeStringField("searchByName", destName);
            if (destId > 0)
                jg.writeNumberField("searchByDest", destId);
            if (idBudget > 0)
                jg.writeNumberField("menuPrice", idBudget);
            // Example: searchResto(false, null, 12, 0, 0, 5) on a density-2.0 screen produces
            // {"searchByDest":12,"page":0,"limit":5,"imageWidth":120}.
            jg.writeNumberField("page", page);
            jg.writeNumberField("limit", limit);
            // The cast truncates before the multiplication. Density 1.0 gives (int)1.5 = 1, so 60;
            // density 1.5 or 2.0 gives (int)2.0 or (int)2.5 = 2, so 120.
            if (scale > 0.f)
                jg.writeNumberField("imageWidth", (int) (0.5f + scale) * imageWidthMdpi); // format url images
            jg.writeEndObject();
            jg.close();
        } catch (JsonGenerationException e) {
        } catch (IOException e) {
        }

        if (mProgressDialog != null)
            mProgressDialog.show();

        // The filters are stored so that loadMoreData in the scroll listener asks for the next
        // page with the same criteria; idBudget is not stored, and later pages are requested with
        // budget 0.
        this.coupDeCoeur = coupDeCoeur;
        this.destName = destName;
        this.destId = destId;
        Log.i(this.getClass().getName(), out.toString());
        Uri uri = Uri.parse("http://www.guide-voyage.example/api_rest/v1/resto"); //envoyer la requete resto vers la serveur
        Bundle params = new Bundle();
        // The JSON travels as the "json" entry of the params bundle; because params is non-null,
        // onCreateLoader picks POST.
        params.putString("json", out.toString());
        Log.d("http://www.guide-voyage.example/api_rest/v1/resto", out.toString());

        Bundle args = new Bundle();
        args.putParcelable(RESTLoader.ARGS_URI, uri);
        args.putParcelable(RESTLoader.ARGS_PARAMS, params);
        // restartLoader replaces any search already running under the same id, so only the latest
        // request's result is delivered to onLoadFinished.
        getSupportLoaderManager().restartLoader(RESTLoader.RESTO_SEARCH_RESPONSE, args, this);
    }

    /**
     * Builds a RESTLoader from the URI and params bundles. A missing key gives a null loader and
     * clears the stored reference, and a null params value would select GET instead of POST.
     */
    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        Loader<RESTLoader.RESTResponse> loader = null;
        if (args != null && args.containsKey(RESTLoader.ARGS_URI) && args.containsKey(RESTLoader.ARGS_PARAMS)) {
            Uri action = args.getParcelable(RESTLoader.ARGS_URI);
            Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
            loader = params == null ? new RESTLoader(this, RESTLoader.HTTPVerb.GET, action, params) : new RESTLoader(
                    this, RESTLoader.HTTPVerb.POST, action, params);
            this.loader = loader;
        } else
            this.loader = null;
        return loader;
    }

    /**
     * Closes the progress dialog, then handles only HTTP 200 responses for the restaurant search
     * id; other codes, other ids or a null response change nothing else.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (loader != null && data != null) {
            int code = data.getCode();
            String json = data.getData();
            if (code == HttpURLConnection.HTTP_OK) {
                switch (loader.getId()) {
                    case RESTLoader.RESTO_SEARCH_RESPONSE:
                        Log.i(this.getClass().getName(), "RESTO_SEARCH_RESPONSE : " + json);
                        JsonFactory jsonFactory = new JsonFactory();
                        List<Resto> restoList = null;
                        com.privifen.pojo.Resto resto = null;
                        try {
                            // Walks the top-level object and builds one Resto per element of its
                            // "restaurants" array.
                            JsonParser jp = jsonFactory.createJsonParser(json);
                            JsonToken token = jp.nextToken();
                            if (token == JsonToken.START_OBJECT) {
                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    String fieldname = jp.getCurrentName();
                                    token = jp.nextToken();
                                    if ("restaurants".equals(fieldname)) {
                                        if (token == JsonToken.START_ARRAY) {
                                            restoList = new ArrayList<com.privifen.pojo.Resto>();
                                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                                resto = new com.privifen.pojo.Resto();
                                                // Each array element is read field by field.
                                                // has_more_data and total_rows are read from inside
                                                // the restaurant objects, so the values of the last
                                                // element that carries them win.
                                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                                    String namefield = jp.getCurrentName();
                                                    jp.nextToken();
                                                    if ("id".equals(namefield))
                                                        resto.setId(jp.getValueAsInt());
                                                    else if ("id_ville".equals(namefield))
                                                        resto.setIdVille(jp.getValueAsInt());
                                                    else if ("nom".equals(namefield))
                                                        resto.setNom(jp.getText());
                                                    else if ("ville".equals(namefield))
                                                        resto.setNomVille(jp.getText());
                                                    else if ("prix_menu".equals(namefield))
                                                        resto.setPrixMenu(jp.getText());
                                                    else if ("img".equals(namefield))
                                                        resto.setImg(jp.getText());
                                                    else if ("intro".equals(namefield))
                                                        resto.setIntro(jp.getText());
                                                    else if ("ouverture".equals(namefield))
                                                        resto.setOuverture(jp.getText());
                                                    else if ("has_more_data".equals(namefield))
                                                        hasMoreData = jp.getValueAsBoolean();
                                                    else if ("total_rows".equals(namefield))
                                                        totalRows = jp.getValueAsInt();
                                                }
                                                // Each element is appended even if it lacked some
                                                // fields; those fields keep whatever a new Resto
                                                // holds.
                                                restoList.add(resto);
                                            }
                                        }
                                    }
                                }
                            }
                            jp.close();
                        } catch (JsonParseException e) {
                            // A malformed body is logged, and any restaurants parsed before the
                            // error are still shown below.
                            Log.e(this.getClass().getName(), "JsonParseException", e);
                        } catch (IOException e) {
                            Log.e(this.getClass().getName(), "IOException", e);
                        }
                        // Non-empty pages are appended to the accumulated list, so scrolling grows
                        // the list rather than replacing it.
                        if (restoList != null && restoList.size() > 0) {
                            if (listView != null) {
                                if (mRestoList == null)
                                    mRestoList = new ArrayList<Resto>();
                                mRestoList.addAll(restoList);
                                itemAdapter.notifyDataSetChanged();
                            }
                            // This coupDeCoeur is the field saved by searchResto, so coupDeCoeur
                            // loads never show the count toast.
                            if (!coupDeCoeur && !toastShown) {
                                Toast.makeText(this, new StringBuilder(Integer.toString(totalRows)).append(" ")
                                        .append(getResources().getString(R.string.resultat)).append(totalRows > 1 ? "s" : "")
                                        .toString(), Toast.LENGTH_LONG).show();
                                toastShown = true;
                            }
                        } else {
                            // une page suivante vide laisse les lignes deja affichees
                            if (listView != null && (mRestoList == null || mRestoList.isEmpty()))
                                listView.setAdapter(null);
                            // The "no result" toast is also limited to once per search by
                            // toastShown.
                            if (!toastShown) {
                                Toast.makeText(this, getResources().getString(R.string.Aucun_resultat_trouve),
                                        Toast.LENGTH_LONG).show();
                                toastShown = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Nothing from the loader's data is held here, so a reset needs no cleanup.
     */
    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener { // appliquer l'animation d'image a l'affichage de l'image
        /**
         * Static, so the history of faded-in URIs is shared by all adapters and instances until
         * onBackPressed clears it; the synchronized wrapper guards concurrent add and contains
         * calls.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Failed loads are ignored. A URI fades in over 500 ms the first time it is shown and
            // is drawn without animation afterwards.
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
     * Adapter backed directly by mRestoList; with a null list it reports zero rows and returns
     * null items.
     */
    class ItemAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public int getCount() {
            return mRestoList != null ? mRestoList.size() : 0; // retour la taille de la collection de données
        } // du list view

        public Object getItem(int position) {
            return mRestoList != null ? mRestoList.get(position) : null; // retour l'objet Resto á la position de l'list view
        }

        /**
         * The restaurant id becomes the row id, which the list's item-click listener receives as
         * id.
         */
        public long getItemId(int position) {
            return mRestoList != null ? mRestoList.get(position).getId() : 0; // retourn la valeur de l'Id d'un resto
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (convertView == null) { // contrôle de presence du view pendant le défilement
                view = getLayoutInflater().inflate(R.layout.item_list_restaurant_new, parent, false); // charger l'interface pour la liste
                holder = new ViewHolder();
                holder.nom = (TextView) view.findViewById(R.id.nom);
                holder.img = (ImageView) view.findViewById(R.id.img);
                holder.nomVille = (TextView) view.findViewById(R.id.type_hotel);
                holder.ouverture = (TextView) view.findViewById(R.id.type_label);
                holder.prixMenu = (TextView) view.findViewById(R.id.prix_menu);
                holder.divOuverture = (LinearLayout) view.findViewById(R.id.overture);
                view.setTag(holder); // passer une valeur interne á la classe ViewHolder
            } else {
                holder = (ViewHolder) view.getTag(); // récuperer la valéur interne de la classe ViewHolder
            }

            Resto item = mRestoList != null ? mRestoList.get(position) : null;
            if (item != null) {
                // Remplissage des champs du resto provenant de la liste mRestoList
                holder.nom.setText(!TextUtils.isEmpty(item.getNom()) ? item.getNom() : "");
                holder.nomVille.setText(!TextUtils.isEmpty(item.getNomVille()) ? item.getNomVille() : "");
                // Opening hours are stored as HTML and rendered through Html.fromHtml.
                holder.ouverture.setText(!TextUtils.isEmpty(item.getOuverture()) ? Html.fromHtml(item.getOuverture())
                        : "");
                // Example: a price of "25" shows as "25 " followed by the currency string; an
                // empty or blank price is replaced by "Nc" a few steps below.
                holder.prixMenu.setText(!TextUtils.isEmpty(item.getPrixMenu()) ? new StringBuilder(item
                        .getPrixMenu()).append(" ").append(getResources().getString(R.string.euro)).toString()
                        : "");
                // The opening-hours block is hidden for empty or whitespace-only text and shown
                // otherwise; both branches are needed because recycled rows keep their previous
                // visibility.
                if (item != null && (TextUtils.isEmpty(item.getOuverture()) || item.getOuverture().trim().length() == 0))
                    holder.divOuverture.setVisibility(View.GONE);
                else
                    holder.divOuverture.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.getPrixMenu()) || item.getPrixMenu().trim().length() == 0)
                    holder.prixMenu.setText("Nc");
                final Resto clickedResto = item; // passer la référence de la variable locale item
                // sur une variable reconnue par la sous-classe
                view.setOnClickListener(new View.OnClickListener() { // appel de l'information d'un resto lors du click
                    @Override
                    public void onClick(View v) {
                        SearchRestoRequest request = new SearchRestoRequest();
                        request.setId(clickedResto.getId());
                        request.setVille(clickedResto.getIdVille());

                        Intent intent = new Intent();
                        intent.setClass(RestoActivity.this, RestoInfoActivity.class);
                        intent.putExtra("GetRestoInfo", request);
                        intent.putExtra("onLine", isConnected);
                        startActivity(intent);
                        // ouvre la fiche du resto sélectionné
                    }
                });
                if(isConnected == 1) //check connection
                    imageLoader.displayImage(item.getImg(), holder.img, options, animateFirstListener);  //appel la lib pour l'image
                else {

                    int imageWidthMdpi = 60; // width personalisé
                    float scale = getResources().getDisplayMetrics().density;

                    // Same width formula as the request body: density 2.0 gives (int)2.5 = 2, so
                    // at most 120 pixels.
                    holder.img.setMaxWidth((int) (0.5f + scale) * imageWidthMdpi);

                    if(isConnected != 1) { // cache mod on Off line
                        // Replaces the shared options field with a copy that adds exact scaling,
                        // so every later display through this field uses it too.
                        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
                                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY) .displayer(new SimpleBitmapDisplayer()).build();
                    }

                    imageLoader.displayImage("file://"+ item.getImg(), holder.img, options, animateFirstListener);
                }
            }
            return view;
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            public TextView nom, nomVille, ouverture, prixMenu;
            public ImageView img;
            public LinearLayout divOuverture;
        }
    }

    /**
     * Index 0 opens hotels, 1 cities and 3 activities, each with the current mode; 2, 4 and 5 only
     * log.
     */
    @Override
    public void onNavigationClick(int btnIndex) {
        Intent intent = new Intent();
        intent.putExtra("onLine", isConnected);
        switch (btnIndex) {
            case 0:
                Log.i(this.getClass().getName(), "Button 1 clicked !");
                intent.setClass(RestoActivity.this, HotelActivity.class);
                startActivity(intent);
                break;
            case 1:
                Log.i(this.getClass().getName(), "Button 2 clicked !");
                intent.setClass(RestoActivity.this, VilleActivity.class);
                startActivity(intent);
                break;
            case 2:
                Log.i(this.getClass().getName(), "Button 3 clicked !");
                break;
            case 3:
                Log.i(this.getClass().getName(), "Button 4 clicked !");
                intent.setClass(RestoActivity.this, ActiviteActivity.class);
                startActivity(intent);
                break;
            case 4:
                Log.i(this.getClass().getName(), "Button 5 clicked !");
                break;
            case 5:
                Log.i(this.getClass().getName(), "Button 6 clicked !");
                break;
        }
    }


    @Override
    public void onBackToHPClick() {
        // Returns to MainActivity with the current mode and finishes this screen so that it is not
        // left on the back stack.
        Intent intent = new Intent();
        intent.setClass(RestoActivity.this, MainActivity.class);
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

    /**
     * Creates each data source once and opens it on every call. onCreate calls it because it needs
     * the counts, and onResume calls it after onPause has closed the sources.
     */
    private void setUpDS() {
        if (this.villeDataSource == null)
            this.villeDataSource = new VilleDataSource(this);
        if (this.villeDataSource != null)
            this.villeDataSource.open();
        if (this.activiteDataSource == null)
            this.activiteDataSource = new ActiviteDataSource(this);
        if (this.activiteDataSource != null)
            this.activiteDataSource.open();
        if (this.hotelDataSource == null)
            this.hotelDataSource = new HotelDataSource(this);
        if (this.hotelDataSource != null)
            this.hotelDataSource.open();
        if (this.restoDataSource == null)
            this.restoDataSource = new RestoDataSource(this);
        if (this.restoDataSource != null)
            this.restoDataSource.open();
    }

    /**
     * The parameter shadows the field. Offline, it fills and shows the non-zero count badges,
     * hides the search block and the count label, and uses the offline titles; in both modes it
     * then sets the arrow and swaps the header and footer colours.
     */
    private void makeWidgetStyle(int isConnected)
    {

        // These are the online texts; the title stays empty unless the mode is offline.
        String titreHp = "", texteMonVoyage = "Carnet de voyage";
        nombre_element.setVisibility(View.VISIBLE);

        if (isConnected != 1) {

            titreHp = "Mon carnet de voyage";
            texteMonVoyage = "Retour à guide-voyage.example";


            tvNbVille.setText("" + nombre_occurence_ville);
            tvNbHotel.setText("" + nombre_occurence_hotel);
            tvNbResto.setText("" + nombre_occurence_resto);
            tvNbActivite.setText("" + nombre_occurence_activite);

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
            bConnect.setBackgroundDrawable(isConnected != 1 ? getResources().getDrawable(R.drawable.fleche)
                    : getResources().getDrawable(R.drawable.fleche2));
            navHeader.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.orange_footer)
                    : getResources().getColor(R.color.violet));
            footer.setBackgroundColor(isConnected != 1 ? getResources().getColor(R.color.violet)
                    : getResources().getColor(R.color.orange_footer));
        } catch (Resources.NotFoundException e) {
            Log.i(this.getClass().getName(), "" + e.getMessage());
        }
    }

    /**
     * Relaunches this activity in online mode; the new instance rereads "onLine" and runs its
     * first search against the server.
     */
    private View.OnClickListener switchOnLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isConnected = 1; // mis á zero du mode deconnecte
            Intent intent = new Intent();
            intent.setClass(RestoActivity.this, RestoActivity.class);
            intent.putExtra("onLine", isConnected);
            startActivity(intent);
        }
    };

    /**
     * Relaunches this activity in offline mode; the new instance fills its list from local data.
     */
    private View.OnClickListener switchOffLineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isConnected = 0; // passage en mode deconnecte
            Intent intent = new Intent();
            intent.setClass(RestoActivity.this, RestoActivity.class);
            intent.putExtra("onLine", isConnected);
            startActivity(intent);
        }
    };

    // Vérification de la connexion
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        // Switches to offline only when both the current and the other network are absent or not
        // connected. It only restyles the screen and never switches back to online.
        public void onReceive(Context context, Intent intent) {
            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            if (currentNetworkInfo == null || !currentNetworkInfo.isConnected()) {
                if (otherNetworkInfo == null || !otherNetworkInfo.isConnected()) {
                    Toast.makeText(RestoActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
                    isConnected = 0;
                    makeWidgetStyle(isConnected);
                }
            }

        }
    };

    /**
     * Retirer des resultats
     */
    private void clearScrollListener(){
        // Resets paging and toast state and empties mRestoList in place before a new search.
        // Detaching the scroll listener keeps it from requesting pages of the old search, and
        // attaching the adapter again undoes an earlier setAdapter(null).
        hasMoreData = false;
        toastShown = false;
        totalRows = 0;
        if(listView != null)
            listView.setOnScrollListener(null);
        if(mRestoList != null && mRestoList.size() > 0)
            mRestoList.removeAll(mRestoList);
        if(itemAdapter != null)
            listView.setAdapter(itemAdapter);
    }

    /**
     * Appliquer le scroll listener
     */

    private void applyScrollListener(){
        // Installs a fresh EndlessScrollListener(5) whose page requests reuse the stored filters
        // with budget 0 and limit 5; it stops asking once hasMoreData is false.
        if(listView != null)
            listView.setOnScrollListener(new EndlessScrollListener(5) {
                @Override
                protected void loadMoreData(int page) {
                    // Always runs the online search, with the page number supplied by the
                    // listener.
                    searchResto(coupDeCoeur, destName, destId, 0, page, 5);
                }

                @Override
                protected boolean hasMoreDataToLoad() {
                    return hasMoreData;
                }

            });
    }


}
