/*
 * Drives the activity-search list screen, which shows either results from a REST search service or
 * records from the local database, depending on an online flag. onCreate wires the views, opens
 * the data sources, reads the "onLine" flag and any previous search request, then starts a first
 * search. Online searches send a JSON body through a LoaderManager-run RESTLoader, and
 * onLoadFinished parses the reply and appends rows to mActiviteList. An endless-scroll listener
 * asks for later pages with the stored last-search parameters. ItemAdapter renders that list, and
 * the connectivity receiver, the switch buttons and makeWidgetStyle move the screen between the
 * online and offline looks.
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
import com.privifen.dao.HotelDataSource;
import com.privifen.dao.PlaceDataSource;
import com.privifen.dao.RestoDataSource;
import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Activite;
import com.privifen.serializable.SearchActiviteRequest;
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

public class ActiviteActivity extends AbsListViewBaseActivity
        implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, NavigationView.NavigationListener {

    /**
     * Parameters of the last online search. searchActivite stores them so the scroll listener can
     * request the next page with the same criteria.
     */
    private boolean coupDeCoeur = false;
    private String destName;
    private long destId;
    /**
     * City id taken from the autocomplete pick. search() resets it to 0 when the field is empty,
     * so a cleared field no longer filters by the old city.
     */
    private long idVille;

    private TextView tvNbActivite;
    private TextView tvNbHotel;
    private TextView tvNbResto;
    private TextView tvNbVille;

    /**
     * Paging state. hasMoreData comes from the server's has_more_data field and gates further page
     * loads. toastShown limits the result-count toast to one per new search. clearScrollListener
     * resets all three.
     */
    private boolean hasMoreData = false;
    private boolean toastShown = false;
    private int totalRows;
    private ProgressDialog mProgressDialog;
    private AutoCompleteTextView acVille;
    private TextView monvoyage = null;
    private TextView nombre_element;
    private int nombre_occurence_hotel;
    private int nombre_occurence_resto;
    private int nombre_occurence_activite;

    private ActiviteDataSource activiteDataSource = null;
    private HotelDataSource hotelDataSource = null;
    private PlaceDataSource placeDataSource = null;
    private RestoDataSource restoDataSource = null;
    private VilleDataSource villeDataSource = null;
    private Loader<RESTLoader.RESTResponse> loader;
    /**
     * 1 means online mode and any other value means offline. Every check compares against 1, so
     * only the exact value 1 selects the online path.
     */
    private int isConnected = 1;
    private ImageButton bConnect = null;
    private ImageButton imbSwitchOnline,
            imbSwitchOffline;
    private RelativeLayout moteur, footer, navHeader;
    private FrameLayout imbSave = null;
    private RelativeLayout bulleNbVille, bulleNbHotel, bulleNbResto, bulleNbActivite;
    private RelativeLayout portLogo = null;
    private TextView tvLblMHO, tvMonVoyage = null;
    DisplayImageOptions options;

    private ItemAdapter itemAdapter;
    /**
     * Backing list shared with ItemAdapter. Search results are appended to it, so a new search
     * must empty it first through clearScrollListener.
     */
    List<Activite> mActiviteList;

    private int nombre_occurence_ville = 0;


    /**
     * Switches the screen to offline styling when neither the current nor the other network
     * reports a connection. Nothing in this receiver switches it back to online. onResume
     * registers it and onPause unregisters it.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            // Both networks must be down. A null NetworkInfo counts as not connected, so a
            // broadcast carrying neither extra also triggers offline mode.
            if ((null == currentNetworkInfo || !currentNetworkInfo.isConnected()) && (null == otherNetworkInfo || !otherNetworkInfo.isConnected())) {
                Toast.makeText(ActiviteActivity.this, "Bascule en mode non connecté", Toast.LENGTH_LONG).show();
                isConnected = 0;
                makeWidgetStyle(isConnected);
            }
        }
    };

    /**
     * Restarts this same activity with "onLine" set to 0. The new instance reads the flag in
     * onCreate and builds itself in offline mode.
     */
    private View.OnClickListener switchOffLineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isConnected = 0;
            Intent i = new Intent();
            i.setClass(ActiviteActivity.this, ActiviteActivity.class);
            i.putExtra("onLine", isConnected);
            startActivity(i);
        }
    };

    /**
     * Same restart as the offline listener, but with "onLine" set to 1. The new instance therefore
     * searches the REST service and loads images from URLs.
     */
    private View.OnClickListener switchOnLineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isConnected = 1;
            Intent i = new Intent();
            i.setClass(ActiviteActivity.this, ActiviteActivity.class);
            i.putExtra("onLine", isConnected);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Pour desactiver l'orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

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
        imbSave = (FrameLayout) findViewById(R.id.nav_btn_6);
        bConnect = (ImageButton) findViewById(R.id.bouton_connecter);
        bulleNbVille = (RelativeLayout) findViewById(R.id.picto_nb_ville);
        bulleNbHotel = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
        bulleNbResto = (RelativeLayout) findViewById(R.id.picto_nb_resto);
        bulleNbActivite = (RelativeLayout) findViewById(R.id.picto_nb_activite);
        portLogo = (RelativeLayout) findViewById(R.id.port_logo);
        tvNbVille = (TextView) findViewById(R.id.tv_nbre_ville);
        tvNbHotel = (TextView) findViewById(R.id.tv_nbre_hotel);
        tvNbResto = (TextView) findViewById(R.id.tv_nbre_resto);
        tvNbActivite = (TextView) findViewById(R.id.tv_nbre_activite);
        tvLblMHO = (TextView) findViewById(R.id.lblMHO);
        tvMonVoyage = (TextView) findViewById(R.id.monvoyage);

        try {
            imbSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.valide_disable));
        } catch (Resources.NotFoundException rnfe) {
            Log.i(getClass().getName(), "" + rnfe.getMessage());
        }

        bulleNbVille.setVisibility(View.GONE);
        bulleNbHotel.setVisibility(View.GONE);
        bulleNbResto.setVisibility(View.GONE);
        bulleNbActivite.setVisibility(View.GONE);

        // The data sources must be open before the counts below and before any offline search that
        // runs later in onCreate.
        setUpDS();

        // These counts feed the "(n activités)" label and the offline count bubbles drawn by
        // makeWidgetStyle.
        nombre_occurence_activite = activiteDataSource.getCount();
        nombre_occurence_hotel = hotelDataSource.getCount();
        nombre_occurence_resto = restoDataSource.getCount();
        nombre_occurence_ville = villeDataSource.getCount();

        // Only activities are counted for the label. For example, 1 gives "(1 activité)", 4 gives
        // "(4 activités)" and 0 gives "(0 activité)".
        int total_occurence_bdd = nombre_occurence_activite;

        nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
        monvoyage = (TextView) findViewById(R.id.monvoyage);
        if (total_occurence_bdd > 0) {
            if (total_occurence_bdd > 1)
                nombre_element.setText("(" + total_occurence_bdd + " activités)");
            else
                nombre_element.setText("(" + total_occurence_bdd + " activité)");
        } else
            nombre_element.setText("(0 activité)");

        // Default image options for online rows. They show ic_empty while loading, on an empty URI
        // or on failure, and cache in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);

        // Indeterminate loading dialog shown by searchActivite. Cancelling it stops the current
        // loader, but touching outside does not cancel it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // loader is set by onCreateLoader, so it is null until the first online search has
                // created one.
                if (loader != null)
                    loader.stopLoading();
            }
        });

        navBar.setNavigationClickListener(this);
        navBar.setImageBtn(3, 0);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra defaults to 1, so a plain launch without "onLine" is treated as
            // online.
            isConnected = intent.getIntExtra("onLine", 1);
        }

        // Offline mode uses the fleche_nonconnecter arrow here. makeWidgetStyle later replaces
        // this background based on the same flag.
        try {
            //Recupere les icones dans drawable

            bConnect.setBackgroundDrawable((isConnected != 1) ? getResources().getDrawable(R.drawable.fleche_nonconnecter) : getResources().getDrawable(R.drawable.fleche));

        } catch (Resources.NotFoundException rnfe) {
            Log.i(getClass().getName(), "" + rnfe.getMessage());
        }

        //Evenement clique sur la liste des resultats
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Activite activite = null;

                // Reads the row's Activite from the adapter and copies its city id into the
                // request. The id argument comes from ItemAdapter.getItemId, which returns the
                // activity id.
                if (parent != null) {
                    activite = (Activite) parent.getItemAtPosition(position);
                }

                // The request is passed to ActiviteInfoActivity as a Serializable extra, together
                // with the current online flag.
                SearchActiviteRequest request = new SearchActiviteRequest();
                request.setId(id);
                if (activite != null)
                    request.setVille(activite.getIdVille());

                Intent intent = new Intent();
                intent.setClass(ActiviteActivity.this, ActiviteInfoActivity.class);
                intent.putExtra("GetActiviteInfo", request);
                intent.putExtra("onLine", isConnected);
                startActivity(intent);
            }
        });

        // Suggestions start only after three typed characters. The adapter fetches them from the
        // autocomplete endpoint.
        acVille.setThreshold(3);
        acVille.setAdapter(new AutoCompleteAdapter(this, R.layout.list_item, "http://www.hotel-guide.example/api_rest/v1/activite/villes/autocomplete"));
        acVille.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // The reset comes first so the new results replace the old rows instead of being
                // appended to them. The listener is re-applied afterwards so scrolling pages
                // through the new city. This picker always runs the online search.
                clearScrollListener();

                idVille = id;
                searchActivite(false, null, idVille, 0, 5);

                applyScrollListener();
            }
        });

        imbSwitchOnline.setOnClickListener(switchOnLineListener);
        imbSwitchOffline.setOnClickListener(switchOffLineListener);
        // Footer, connect arrow and logo all toggle to the opposite mode. The on/off buttons show
        // only the switch that leads away from the current mode.
        footer.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
        bConnect.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
        portLogo.setOnClickListener(isConnected != 1 ? switchOnLineListener : switchOffLineListener);
        imbSwitchOnline.setVisibility(isConnected != 1 ? View.VISIBLE : View.GONE);
        imbSwitchOffline.setVisibility(isConnected != 1 ? View.GONE : View.VISIBLE);

        // A saved request takes priority over the launching intent's extra. A request with a city
        // id above 0 searches that city; otherwise the default search with coupDeCoeur set to true
        // runs.
        SearchActiviteRequest request = (savedInstanceState != null) ? (SearchActiviteRequest) savedInstanceState.getSerializable("SearchActiviteRequest") : null;
        if (request == null)
            request = (intent != null) ? (SearchActiviteRequest) intent.getSerializableExtra("SearchActiviteRequest") : null;
        if (request != null && request.getVille() > 0) {
            if (isConnected != 1)
                searchActiviteOffLine(false, null, request.getVille(), 0, 5);
            else
                searchActivite(false, null, request.getVille(), 0, 5);

            // Refills the field with the request name so the user sees which city the results
            // belong to.
            if (!TextUtils.isEmpty(request.getName())) // Affichage de la derniere ville recherchee
                acVille.setText(request.getName());

        } else {
            // With no city, the online request sets coupDeCoeur and no destination. The offline
            // branch returns every stored activity.
            if (isConnected != 1)
                searchActiviteOffLine(true, null, 0, 0, 5);
            else
                searchActivite(true, null, 0, 0, 5);
        }

        // Applies the mode-specific colours, labels and count bubbles after all views are bound.
        // It uses the counts loaded above.
        makeWidgetStyle(isConnected);

        // Attached after the first search so later scrolling requests page 1 onward with the
        // stored parameters.
        applyScrollListener();
    }

    /**
     * Resets paging, removes the scroll listener and empties the shared list so the next search
     * starts from page 0 on an empty screen.
     */
    private void clearScrollListener() {
        hasMoreData = false;
        toastShown = false;
        totalRows = 0;

        if (listView != null) {
            listView.setOnScrollListener(null);
        }

        // removeAll with the list itself as the argument empties it in place. The adapter keeps
        // the same list reference.
        if (mActiviteList != null && mActiviteList.size() > 0)
            mActiviteList.removeAll(mActiviteList);

        // Re-attaching the adapter also restores it after an empty result set the ListView adapter
        // to null.
        if (itemAdapter != null)
            listView.setAdapter(itemAdapter);
    }

    /**
     * Installs a listener that loads pages of 5. Each extra page calls the online searchActivite
     * with the last stored coupDeCoeur, destName and destId, and only while hasMoreData is true.
     */
    private void applyScrollListener() {
        if (listView != null) {
            listView.setOnScrollListener(new EndlessScrollListener(5) {
                @Override
                protected void loadMoreData(int pageCourante) {
                    searchActivite(coupDeCoeur, destName, destId, pageCourante, 5);
                }

                @Override
                protected boolean hasMoreDataToLoad() {
                    return hasMoreData;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the shared set of already-faded URIs lets images fade in again the next time a
        // list screen shows them.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a showing dialog from outliving the paused window.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // Matches the registration in onResume. Both must stay paired, or Android throws on
        // unregistering a receiver that was never registered.
        unregisterReceiver(mConnReceiver);

        // Data sources are closed on every pause and reopened by setUpDS in onResume. Code that
        // runs while paused must not rely on them.
        if (activiteDataSource != null)
            activiteDataSource.close();

        if (villeDataSource != null)
            villeDataSource.close();

        if (hotelDataSource != null)
            hotelDataSource.close();

        if (placeDataSource != null)
            placeDataSource.close();

        if (restoDataSource != null)
            restoDataSource.close();
    }

    public void onResume() {
        super.onResume();
        // Reopens the data sources closed in onPause. setUpDS reuses existing instances and calls
        // open on them again.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setUpDS();
    }

    /**
     * Listener renseigné dans le champ XML de la vue
     */
    public void search(View v) {

        // Starts a fresh search, using the field text as a name filter and idVille as the city. It
        // always uses the online search. Example: an empty field gives idVille 0 and a
        // null-equivalent empty name, so only paging fields are sent.
        clearScrollListener();

        if (acVille != null && TextUtils.isEmpty(acVille.getText())) {
            idVille = 0;
        }
        searchActivite(false, acVille != null ? acVille.getText().toString() : null, idVille, 0, 5);

        applyScrollListener();
    }

    /**
     * Recherche d'activité offline
     *
     * @param coupDeCoeur
     * @param destName
     * @param destId
     */
    protected void searchActiviteOffLine(boolean coupDeCoeur, String destName, long destId, int page, int limit) {

        // Reads from the local activity table instead of the network, so the page and limit
        // arguments play no part here.
        List<Activite> listData = new ArrayList<>();

        // If both flags apply, the city query below replaces this full list. With neither flag,
        // the list stays empty and the "no result" toast appears.
        if (coupDeCoeur)
            listData = activiteDataSource.getAll();

        if (destId > 0)
            listData = activiteDataSource.getByIdVille((int) destId);

        // Results are appended to the shared list, so callers must clear it first for a new
        // search.
        if (listData != null && listData.size() > 0) {
            if (listView != null) {
                if (mActiviteList == null)
                    mActiviteList = new ArrayList<>();

                mActiviteList.addAll(listData);
                itemAdapter.notifyDataSetChanged();
            }

            // Toast de resultat
            if (!coupDeCoeur && !toastShown) {
                // The count is the number of rows returned. For example, 3 rows give "3 " followed
                // by the result string and "s", while 1 row gets no "s". Searches with the
                // coupDeCoeur flag never show this toast.
                totalRows = listData.size();
                Toast.makeText(this, new StringBuilder(Integer.toString(totalRows)).append(" ").append(getResources().getString(R.string.resultat)).append(((totalRows) > 1 ? "s" : "")).toString(), Toast.LENGTH_LONG).show();
                toastShown = true;
            }
        } else {
            if (listView != null)
                listView.setAdapter(null);

            if (!toastShown) {
                Toast.makeText(this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG).show();
                toastShown = true;
            }
        }
    }

    /**
     * Recherche d'activité avec les parametres
     *
     * @param coupDeCoeur
     * @param destName
     * @param destId
     */
    protected void searchActivite(boolean coupDeCoeur, String destName, long destId, int page, int limit) {

        // Builds the POST body as UTF-8 JSON in memory. Optional fields are written only when set,
        // and page and limit are always sent.
        JsonFactory jsonFactory = new JsonFactory();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        float scale = this.getResources().getDisplayMetrics().density;
        // Target thumbnail width in pixels at density 1. The server is asked for a width scaled to
        // the device.
        int imageWidthMdpi = 60;

        try {
            JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(buffer, JsonEncoding.UTF8);
            jsonGenerator.writeStartObject();

            if (coupDeCoeur)
                jsonGenerator.writeBooleanField("coupDeCoeur", coupDeCoeur);
            if (!TextUtils.isEmpty(destName))
                jsonGenerator.writeStringField("searchByName", destName);
            if (destId > 0)
                jsonGenerator.writeNumberField("searchByDest", destId);
            jsonGenerator.writeNumberField("page", page);
            jsonGenerator.writeNumberField("limit", limit);

            // The int cast rounds the density before multiplying. For example, density 1.5 gives
            // (int)2.0 = 2, so 120. Density 0.75 gives (int)1.25 = 1, so 60.
            if (scale > 0) //Largeur des images en function de la desnsite ecran
                jsonGenerator.writeNumberField("imageWidth", (int) (scale + 0.5f) * imageWidthMdpi);

            jsonGenerator.writeEndObject();
            jsonGenerator.close();
        } catch (JsonGenerationException jgx) {
        } catch (IOException iex) {
        }

        // Shown before the loader starts and dismissed in onLoadFinished. Cancelling it stops the
        // loader.
        if (mProgressDialog != null)
            mProgressDialog.show();

        // Stored for the endless-scroll listener, which repeats these criteria with the next page
        // number.
        this.coupDeCoeur = coupDeCoeur;
        this.destName = destName;
        this.destId = destId;

        Log.i(getClass().getName(), buffer.toString());

        // Launch asynchronous call via the LoaderManager; the params Bundle
        // carries the JSON sent to the REST service.
        Uri uri = Uri.parse("http://www.hotel-guide.example/api_rest/v1/activite");
        // The JSON is wrapped in a params Bundle. Because params is non-null, onCreateLoader
        // builds a POST loader.
        Bundle params = new Bundle();
        params.putString("json", buffer.toString());

        Log.d("http://www.hotel-guide.example/api_rest/v1/activite", buffer.toString());

        Bundle args = new Bundle();
        args.putParcelable(RESTLoader.ARGS_URI, uri);
        args.putParcelable(RESTLoader.ARGS_PARAMS, params);
        // restartLoader drops any load running under the same id, so only the newest search or
        // page reaches onLoadFinished.
        getSupportLoaderManager().restartLoader(RESTLoader.ACTIVITE_SEARCH_RESPONSE, args, ActiviteActivity.this);
    }

    /**
     * Index 0 opens hotels, 1 opens cities and 2 opens restaurants, each with the current online
     * flag. Indexes 3 to 5 only log.
     */
    public void onNavigationClick(int btnIndex) {

        Intent i = new Intent();
        i.putExtra("onLine", isConnected);

        switch (btnIndex) {
            case 0: {
                Log.i(getClass().getName(), "Button 1 clicked !");
                i.setClass(ActiviteActivity.this, HotelActivity.class);
                startActivity(i);

                break;
            }
            case 1: {
                Log.i(getClass().getName(), "Button 2 clicked !");
                i.setClass(ActiviteActivity.this, VilleActivity.class);
                startActivity(i);
                break;
            }
            case 2: {
                Log.i(getClass().getName(), "Button 3 clicked !");
                i.setClass(ActiviteActivity.this, RestoActivity.class);
                startActivity(i);
                break;
            }
            // Index 3 is the button set up in onCreate through setImageBtn(3, 0), and it starts
            // nothing here.
            case 3: {
                Log.i(getClass().getName(), "Button 4 clicked !");
                break;
            }
            case 4: {
                Log.i(getClass().getName(), "Button 5 clicked !");
                break;
            }
            case 5: {
                Log.i(getClass().getName(), "Button 6 clicked !");
                break;
            }
        }
    }

    public void onBackToHPClick() {

        Intent i = new Intent();
        i.setClass(ActiviteActivity.this, MainActivity.class);
        i.putExtra("onLine", isConnected);
        startActivity(i);
        // finish removes this screen so going back from the home screen does not return here.
        finish();
    }

    public void onSaveClick() {
    }

    public void onDeleteClick() {
    }

    /**
     * Requires both the URI and params keys. Otherwise it returns null and clears the field, so
     * the cancel handler then has nothing to stop.
     */
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {

        if (args != null && args.containsKey(RESTLoader.ARGS_URI) && args.containsKey(RESTLoader.ARGS_PARAMS)) {

            Uri action = args.getParcelable(RESTLoader.ARGS_URI);
            Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);

            // A null params Bundle selects GET. searchActivite always supplies one, so its
            // searches go out as POST.
            if (params == null) {
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, action, params);
                return (loader);
            } else {
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action, params);
                return (loader);
            }
        }

        loader = null;
        return (null);
    }

    /**
     * Handles every REST reply. A 200 reply is parsed and appended to the list. Any other status
     * restarts this activity once, and if that relaunch fails too, the error toast is shown.
     */
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse result) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // A null result means no reply to handle. The progress dialog is still dismissed above.
        if (loader != null && result != null) {
            int code = result.getCode();
            String json = result.getData();

            if (code == HttpURLConnection.HTTP_OK) {
                switch (loader.getId()) {
                    case RESTLoader.ACTIVITE_SEARCH_RESPONSE:

                        Log.i(getClass().getName(), "ACTIVITE_SEARCH_RESPONSE : " + json);

                        JsonFactory jf = new JsonFactory();
                        List<Activite> activiteList = null;
                        Activite activite;
                        try {
                            // Expects an object whose "activites" field is an array of flat
                            // objects. Other top-level fields are skipped by reading past their
                            // value token.
                            JsonParser jp = jf.createJsonParser(json);
                            JsonToken current = jp.nextToken();
                            if (current == JsonToken.START_OBJECT) {
                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    // The parser sits on a field name here. The following
                                    // nextToken moves onto its value, such as START_ARRAY for
                                    // "activites".
                                    String currentChild = jp.getCurrentName();
                                    current = jp.nextToken();
                                    if ("activites".equals(currentChild) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
                                        activiteList = new ArrayList<>();
                                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                                            activite = new Activite();
                                            // Reads one activity object field by field. Unknown
                                            // field names are ignored after their value token is
                                            // read.
                                            while (jp.nextToken() != JsonToken.END_OBJECT) {
                                                String name = jp.getCurrentName();
                                                // Each value is read right after its name, so the
                                                // recognised fields must hold scalar values for the
                                                // parser to stay in step.
                                                jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

                                                if ("id".equals(name)) {
                                                    activite.setId(jp.getValueAsInt());
                                                } else if ("id_ville".equals(name)) {
                                                    activite.setIdVille(jp.getValueAsInt());
                                                } else if ("titre".equals(name)) {
                                                    activite.setTitre(jp.getText());
                                                } else if ("ville".equals(name)) {
                                                    activite.setNomVille(jp.getText());
                                                } else if ("img".equals(name)) {
                                                    activite.setImg(jp.getText());
                                                } else if ("description".equals(name)) {
                                                    activite.setDescription(jp.getText());
                                                }else if ("has_more_data".equals(name)) {
                                                    // has_more_data and total_rows are read from inside
                                                    // each item. The last item's values win and drive
                                                    // the scroll listener and the result toast.
                                                    hasMoreData = jp.getValueAsBoolean();
                                                }else if ("total_rows".equals(name)) {
                                                    totalRows = jp.getValueAsInt();
                                                }
                                            }
                                            activiteList.add(activite);
                                        }
                                    }
                                }
                            }
                            // On a parse error this close is skipped. Any activities parsed before
                            // the error are still kept in activiteList and shown.
                            jp.close(); // ensure resources get cleaned up timely and properly
                        } catch (JsonParseException jpx) {
                            Log.e(getClass().getName(), "JsonParseException", jpx);
                        } catch (IOException iox) {
                            Log.e(getClass().getName(), "IOException", iox);
                        }

                        // Affichage liste
                        if (activiteList != null && activiteList.size() > 0) {
                            if (listView != null) {
                                if (mActiviteList == null)
                                    mActiviteList = new ArrayList<>();

                                // Rows are appended, so page 2 adds below page 1. The toast that
                                // follows uses the server's total_rows, not the page size.
                                mActiviteList.addAll(activiteList);
                                itemAdapter.notifyDataSetChanged();
                            }

                            // Toast de resultat
                            if (!coupDeCoeur && !toastShown) {
                                Toast.makeText(this, new StringBuilder(Integer.toString(totalRows)).append(" ").append(getResources().getString(R.string.resultat)).append(((totalRows) > 1 ? "s" : "")).toString(), Toast.LENGTH_LONG).show();
                                toastShown = true;
                            }
                        } else {
                            // une page suivante vide laisse les lignes deja affichees
                            if (listView != null && (mActiviteList == null || mActiviteList.isEmpty()))
                                listView.setAdapter(null);

                            if (!toastShown) {
                                Toast.makeText(this, getResources().getString(R.string.Aucun_resultat_trouve), Toast.LENGTH_LONG).show();
                                toastShown = true;
                            }
                        }
                        break;
                }
            } else if (getIntent().getBooleanExtra("relance", false)) { // deja relancee : affichage de l'erreur
                // The relaunched instance carries "relance", so a second failed reply shows this
                // message instead of restarting again.
                Toast.makeText(this, getResources().getString(R.string.une_erreur_s_est_produite_veuillez_reessayer_plus_tard), Toast.LENGTH_LONG).show();
            } else {  // relance de l'activite en cas de reponse en erreur, une fois
                // The relaunch carries only the online flag and "relance", not the previous search
                // request. The new instance therefore runs the default search.
                Intent i = new Intent();
                i.putExtra("onLine", isConnected);
                i.putExtra("relance", true);
                i.setClass(ActiviteActivity.this, ActiviteActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
    }

    /**
     * Creates each data source once and opens it on every call, so it serves both onCreate and
     * each onResume.
     */
    private void setUpDS() {

        if (activiteDataSource == null)
            activiteDataSource = new ActiviteDataSource(ActiviteActivity.this);

        if (activiteDataSource != null)
            activiteDataSource.open();

        if (villeDataSource == null)
            villeDataSource = new VilleDataSource(ActiviteActivity.this);

        if (villeDataSource != null)
            villeDataSource.open();

        if (hotelDataSource == null)
            hotelDataSource = new HotelDataSource(ActiviteActivity.this);

        if (hotelDataSource != null)
            hotelDataSource.open();

        if (restoDataSource == null)
            restoDataSource = new RestoDataSource(ActiviteActivity.this);

        if (restoDataSource != null)
            restoDataSource.open();
    }

    /**
     * Styles the header, footer, labels and count bubbles for the given mode. Online keeps the
     * search bar and the "Carnet de voyage" label. Offline hides the search bar and label and
     * shows a bubble for each non-zero local count.
     */
    private void makeWidgetStyle(int isConnected) {

        String titre_hp = "";
        String texte_monvoyage = "Carnet de voyage";

        // Visibility is set back to visible first, but it is hidden again below in offline mode.
        nombre_element.setVisibility(View.VISIBLE);
        try {
            if (isConnected != 1) {

                titre_hp = "Mon carnet de voyage";
                texte_monvoyage = "Retour à hotel-guide.example";

                tvNbVille.setText("" + nombre_occurence_ville);
                tvNbHotel.setText("" + nombre_occurence_hotel);
                tvNbResto.setText("" + nombre_occurence_resto);
                tvNbActivite.setText("" + nombre_occurence_activite);

                // A bubble appears only for a positive count. For example, 0 cities with 2 hotels
                // shows only the hotel bubble.
                bulleNbVille.setVisibility((nombre_occurence_ville > 0) ? View.VISIBLE : View.GONE);
                bulleNbHotel.setVisibility((nombre_occurence_hotel > 0) ? View.VISIBLE : View.GONE);
                bulleNbResto.setVisibility((nombre_occurence_resto > 0) ? View.VISIBLE : View.GONE);
                bulleNbActivite.setVisibility((nombre_occurence_activite > 0) ? View.VISIBLE : View.GONE);

                moteur.setVisibility(View.GONE);
                nombre_element.setVisibility(View.GONE);
            }

            tvLblMHO.setText(titre_hp);
            tvMonVoyage.setText(texte_monvoyage);
            // Mode colours are swapped: online uses a violet header with an orange footer, and
            // offline uses the reverse.
            bConnect.setBackgroundDrawable((isConnected != 1) ? getResources().getDrawable(R.drawable.fleche) : getResources().getDrawable(R.drawable.fleche2));
            navHeader.setBackgroundColor((isConnected != 1) ? getResources().getColor(R.color.orange_footer) : getResources().getColor(R.color.violet));
            footer.setBackgroundColor((isConnected != 1) ? getResources().getColor(R.color.violet) : getResources().getColor(R.color.orange_footer));

        } catch (Resources.NotFoundException rnfe) {
            Log.i(getClass().getName(), "" + rnfe.getMessage());
        }
    }

    //--------------------------------------------------------------------
    // Adapter et holder pour le chargement des images en arrieres plan
    //--------------------------------------------------------------------

    class ItemAdapter extends BaseAdapter {

        /**
         * Adapter over mActiviteList with recycled row views. Each row shows title, city and HTML
         * description, then loads its image by URL online or as a local file offline.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        /**
         * A null list counts as empty, so the ListView can be bound before the first search
         * returns.
         */
        public int getCount() {
            return mActiviteList != null ? mActiviteList.size() : 0;
        }

        public Object getItem(int position) {
            return mActiviteList != null ?mActiviteList.get(position) : null;
        }

        public long getItemId(int position) {
            return mActiviteList != null ? mActiviteList.get(position).getId() : 0;
        }

        /**
         * Inflates a row only when no recycled view is given. The ViewHolder stored in the tag
         * saves repeated findViewById calls on reused rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_list_restaurant_new, parent, false);
                holder = new ViewHolder();

                holder.nom = ((TextView) view.findViewById(R.id.nom));
                holder.img = ((ImageView) view.findViewById(R.id.img));
                holder.nomVille = ((TextView) view.findViewById(R.id.type_hotel));
                holder.description = ((TextView) view.findViewById(R.id.type_label));
                holder.divPrixMenu = (LinearLayout) view.findViewById(R.id.div_prix_menu);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A recycled view keeps its old listener and image until the code below overwrites
            // them, so each bound row must set both.
            Activite activite = mActiviteList != null ? mActiviteList.get(position) : null;

            if (activite != null) {
                holder.nom.setText(!TextUtils.isEmpty(activite.getTitre()) ? activite.getTitre() : "");
                holder.nomVille.setText(!TextUtils.isEmpty(activite.getNomVille()) ? activite.getNomVille(): "");
                Log.i(getClass().getName(), "" + activite.getDescription());
                // Descriptions are rendered as HTML, and an empty one clears the text so a reused
                // row does not keep earlier content.
                holder.description.setText(!TextUtils.isEmpty(activite.getDescription()) ? Html.fromHtml(activite.getDescription()) : "");

                // The price block belongs to the shared restaurant row layout and is always hidden
                // for activities.
                holder.divPrixMenu.setVisibility(View.GONE);

                // Captured as final so the click listener opens the activity bound at this moment,
                // even after the view is recycled for another row.
                final Activite clickedActivite = activite;
                view.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {

                        SearchActiviteRequest request = new SearchActiviteRequest();
                        request.setId(clickedActivite.getId());
                        request.setVille(clickedActivite.getIdVille());

                        Intent intent = new Intent();
                        intent.setClass(ActiviteActivity.this, ActiviteInfoActivity.class);
                        intent.putExtra("onLine", isConnected);
                        intent.putExtra("GetActiviteInfo", request);
                        startActivity(intent);

                    }
                });

                if (isConnected == 1) {
                    imageLoader.displayImage(activite.getImg(), holder.img, options, animateFirstListener);
                } else {

                    float scale = ActiviteActivity.this.getResources().getDisplayMetrics().density;
                    int imageWidthMdpi = 60;
                    // Same width rule as the server request. For example, density 2.0 gives
                    // (int)2.5 = 2, so a 120-pixel maximum.
                    holder.img.setMaxWidth((int) (scale + 0.5f) * imageWidthMdpi);
                    if (isConnected != 1) {
                        // Replaces the shared options field with EXACTLY scaling. Every later row
                        // then uses these rebuilt options.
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

                    imageLoader.displayImage("file://" + activite.getImg(), holder.img, options, animateFirstListener);
                }
            }
            return view;
        }

        /**
         * Caches one row's child views so getView can reuse them from the view tag.
         */
        private class ViewHolder {
            public TextView nom;
            public ImageView img;
            public TextView nomVille;
            public TextView description;
            public LinearLayout divPrixMenu;
        }

    }

    /**
     * Fades an image in for 500 ms only the first time its URI finishes loading. Later loads of
     * the same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of shown URIs is shared by all instances and can
         * be updated from loader callbacks. onBackPressed clears it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains followed by add is two separate calls, so the first-display check holds
                // per URI only as long as loads of one URI do not complete at the same moment.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
