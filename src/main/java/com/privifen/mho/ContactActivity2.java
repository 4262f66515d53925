/*
 * Shows the contact form for an information request and sends it as JSON to a REST endpoint. In
 * onCreate the booking values are read from saved state first, then from the launching intent, and
 * eight SQLite data sources are opened so four of them can be counted for the header badges;
 * onDestroy closes them. sendRequest checks the required fields, builds the JSON with Jackson and
 * restarts a RESTLoader; onCreateLoader picks POST because parameters are present, and
 * onLoadFinished reports the outcome. The integer taken from the "onLine" extra sets the colours
 * and texts, and it decides which listener restarts this same activity with the flag flipped and
 * the booking extras copied over.
 */
package com.privifen.mho;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

/**
 * cette activité est celle gérant le formulaire de demande d'informations.
 */
public class ContactActivity2 extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, NavigationView.NavigationListener {

//	les variables membres de l'activité

    private long hotelId;
    /**
     * Arrival date as a raw string; it is never parsed here, only copied into the JSON and into
     * the restart intents.
     */
    private String dateArrivee;
    /**
     * Nights, guest counts and room type all use zero to mean "absent": zero from saved state
     * falls back to the intent, and zero values are left out of the JSON.
     */
    private long nombreNuit;
    private long nombreAdulte;
    private long nombreEnfant;
    private long nombreBebe;
    private long typeChambres;
    private Spinner selectTitre;
    private EditText lastname;
    private EditText firstname;
    private EditText email;
    private EditText telephone;
    private EditText commentaire;
    /**
     * Only written to the JSON when true, so a refusal is sent by leaving the key out.
     */
    private boolean recevoirDevis = false;
    /**
     * Set by the spinner callback; while null, the "titre" key is omitted from the request.
     */
    private String titre;
    /**
     * Shown while a request runs and dismissed in onLoadFinished; cancelling it stops the current
     * loader.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Last loader returned by onCreateLoader, kept so the progress dialog's cancel listener can
     * stop it.
     */
    private Loader<RESTLoader.RESTResponse> loader;
    private RelativeLayout footer;
    /**
     * Looked up with the same view id as imbSwitchOffline, so both fields hold the view that
     * findViewById returns for that id.
     */
    private ImageButton imbSwitch;
    private ImageButton imbSwitchOffline;
    private ImageButton imbSwitchOnline;
    private RelativeLayout bulleNbVille;
    private RelativeLayout bulleNbHotel;
    private RelativeLayout bulleNbResto;
    private RelativeLayout bulleNbActivite;
    private TextView tvNbVille;
    private TextView tvNbHotel;
    private TextView tvNbResto;
    private TextView tvNbActivite;
    private TextView nombre_element;
    private TextView monvoyage = null;
    private TextView tvLblMHO;
    private RelativeLayout portLogo = null;
    private ActiviteDataSource activiteDataSource = null;
    private ChambreDataSource chambreDataSource = null;
    private HotelDataSource hotelDataSource = null;
    private InfoVilleDataSource infoVilleDataSource = null;
    private PlaceDataSource placeDataSource = null;
    private RestoDataSource restoDataSource = null;
    private ServiceDataSource serviceDataSource = null;
    private VilleDataSource villeDataSource = null;
    /**
     * Defaults to 1 and is overwritten from the "onLine" extra; 1 and any other value select
     * opposite styling and opposite switch listeners.
     */
    private int isConnected = 1;
    private ImageButton bConnect = null;
    private RelativeLayout moteur;
    private ImageButton imbSwitchCarnet = null;
    private FrameLayout imbSave = null;
    private RelativeLayout navHeader = null;
    /**
     * Counts read once in onCreate; they feed both the "(n éléments)" label and the badges drawn
     * by makeWidgetStyle.
     */
    private int nombre_occurence_activite;
    private int nombre_occurence_hotel;
    private int nombre_occurence_resto;
    private TextView tvMonVoyage = null;
    private int nombre_occurence_ville = 0;

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The orientation is fixed to portrait, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, or Android throws, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RESTLoader.disableConnectionReuseIfNecessary();
        // The layout must be set before any findViewById call below, or they all return null.
        setContentView(R.layout.activity_formulaire_etape2);
        selectTitre = (Spinner) findViewById(R.id.spinner1);
        lastname = (EditText) findViewById(R.id.nom);
        firstname = (EditText) findViewById(R.id.pnom);
        email = (EditText) findViewById(R.id.editText1);
        telephone = (EditText) findViewById(R.id.editText2);
        commentaire = (EditText) findViewById(R.id.editText3);
        NavigationView navBar = (NavigationView) findViewById(R.id.navigation);
        footer = (RelativeLayout) findViewById(R.id.footer);
        navHeader = (RelativeLayout) findViewById(R.id.nav_header);
        bulleNbVille = (RelativeLayout) findViewById(R.id.picto_nb_ville);
        bulleNbHotel = (RelativeLayout) findViewById(R.id.picto_nb_hotel);
        bulleNbResto = (RelativeLayout) findViewById(R.id.picto_nb_resto);
        bulleNbActivite = (RelativeLayout) findViewById(R.id.picto_nb_activite);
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

        // A missing drawable throws NotFoundException; it is logged so the rest of onCreate still
        // runs.
        try {
            imbSave.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.valide_disable));
        } catch (Resources.NotFoundException e1) {
            Log.i(getClass().getName(), "" + e1.getMessage());
        }
        // The sources must be opened before the getCount calls below.
        setUpDS();
        // All badges start hidden; makeWidgetStyle shows each one again only in the non-1 mode and
        // only when its count is positive.
        bulleNbVille.setVisibility(View.GONE);
        bulleNbHotel.setVisibility(View.GONE);
        bulleNbResto.setVisibility(View.GONE);
        bulleNbActivite.setVisibility(View.GONE);
        nombre_occurence_activite = activiteDataSource.getCount();
        nombre_occurence_hotel = hotelDataSource.getCount();
        nombre_occurence_resto = restoDataSource.getCount();
        nombre_occurence_ville = villeDataSource.getCount();
        // Sum of the four stored item counts; chambre, infoVille, place and service sources are
        // opened but not counted.
        int total_occurence_bdd = nombre_occurence_ville
                + nombre_occurence_activite + nombre_occurence_hotel
                + nombre_occurence_resto;

        nombre_element = (TextView) findViewById(R.id.nbr_monvoyage);
        monvoyage = (TextView) findViewById(R.id.monvoyage);

        // The count picks the label's plural form: 3 items give "(3 éléments)", 1 gives "(1
        // élément)", and 0 falls to the else branch.
        if (total_occurence_bdd > 0) {
            if (total_occurence_bdd > 1)
                nombre_element.setText("(" + total_occurence_bdd
                        + " éléments)");
            else
                nombre_element.setText("(" + total_occurence_bdd
                        + " élément)");
        } else {
            nombre_element.setText("(0 élément)");
        }

        // The dialog can be dismissed with Back but not by touching outside it; its cancel
        // listener stops the running request.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // Before the first request the loader is still null, so cancelling then does
                // nothing.
                if (loader != null)
                    loader.stopLoading();

            }

        });

//	nous ajoutons les listeners sur l'objet navBar.

        navBar.setNavigationClickListener(this);
        navBar.setImageBtn(0, 0);

//	la ligne suivante permet de récuperer l'id de l'hôtel

        hotelId = savedInstanceState != null ? savedInstanceState.getLong(
                "hotelId", 0) : 0;
        // Zero is both the Bundle default and the "missing" marker, so a stored 0 also falls
        // through to the intent, and an absent extra leaves 0.
        if (hotelId == 0) {
            Intent intent = getIntent();
            hotelId = intent != null ? intent.getLongExtra("hotelId", 0L) : 0L;
        }

//	la ligne suivante attribut à la variable dateArrivée la date d'arrivée
//	récuperée à partir des arguments de l'intent.

        dateArrivee = savedInstanceState != null ? savedInstanceState
                .getString("dateArrivee") : null;
        // isEmpty covers both null and "", so an empty saved date is also replaced from the
        // intent.
        if (TextUtils.isEmpty(dateArrivee)) {
            Intent intent = getIntent();
            dateArrivee = intent != null ? intent.getStringExtra("dateArrivee")
                    : null;
        }

//	la ligne suivante attribut à la variable nombreNuit la valeur du nombre
//	de nuitée récuperée à partir des arguments de l'intent.

        nombreNuit = savedInstanceState != null ? savedInstanceState.getLong(
                "nombreNuit", 0) : 0;
        // The same saved-state-then-intent order is repeated for each remaining booking value.
        if (nombreNuit == 0) {
            Intent intent = getIntent();
            nombreNuit = intent != null ? intent.getLongExtra("nombreNuit", 0L)
                    : 0L;
        }

//	la ligne suivante attribut à la variable nombreAdulte la valeur du nombre
//	d'adulte récuperée à partir des arguments de l'intent.

        nombreAdulte = savedInstanceState != null ? savedInstanceState.getLong(
                "nombreAdulte", 0) : 0;
        // A zero adult count kept here is replaced by 2 later, in sendRequest, just before the
        // JSON is built.
        if (nombreAdulte == 0) {
            Intent intent = getIntent();
            nombreAdulte = intent != null ? intent
                    .getLongExtra("nombreAdulte", 0L) : 0L;
        }

//	la ligne suivante attribut à la variable nombreEnfant la valeur du nombre
//	d'enfant récuperée à partir des arguments de l'intent.

        nombreEnfant = savedInstanceState != null ? savedInstanceState
                .getLong("nombreEnfant", 0) : 0;
        if (nombreEnfant == 0) {
            Intent intent = getIntent();
            nombreEnfant = intent != null ? intent.getLongExtra("nombreEnfant",
                    0L) : 0L;
        }

//	la ligne suivante attribut à la variable nombreBebe la valeur du nombre
//	de bébé récuperée à partir des arguments de l'intent.

        nombreBebe = savedInstanceState != null ? savedInstanceState.getLong(
                "nombreBebe", 0) : 0;
        if (nombreBebe == 0) {
            Intent intent = getIntent();
            nombreBebe = intent != null ? intent.getLongExtra("nombreBebe", 0L)
                    : 0L;
        }

//	la ligne suivante attribut à la variable typeChambres la valeur du type
//	de chambres récuperée à partir des arguments de l'intent.

        typeChambres = savedInstanceState != null ? savedInstanceState.getLong(
                "typeChambres", 0) : 0;
        if (typeChambres == 0) {
            Intent intent = getIntent();
            typeChambres = intent != null ? intent.getLongExtra("typeChambres",
                    0L) : 0L;
        }

        // The mode flag comes only from the intent, not from saved state; without the extra it is
        // 1.
        isConnected = getIntent() != null ? getIntent().getIntExtra("onLine",
                1) : 1;

        imbSwitchOnline.setOnClickListener(switchOnLineListener);
        imbSwitchOffline.setOnClickListener(switchOffLineListener);
        // Footer, connect button and logo all get the listener that flips the flag: with 1 they
        // get switchOffLineListener (sets 0), otherwise switchOnLineListener (sets 1).
        footer.setOnClickListener(isConnected != 1 ? switchOnLineListener
                : switchOffLineListener);
        bConnect.setOnClickListener(isConnected != 1 ? switchOnLineListener
                : switchOffLineListener);
        portLogo.setOnClickListener(isConnected != 1 ? switchOnLineListener
                : switchOffLineListener);
        // Exactly one of the two switch buttons is visible, because the two conditions are
        // complementary.
        imbSwitchOnline.setVisibility(isConnected != 1 ? View.VISIBLE
                : View.GONE);
        imbSwitchOffline.setVisibility(isConnected == 1 ? View.VISIBLE
                : View.GONE);

//	la ligne suivante permet de changer le style de widgets.

        makeWidgetStyle(isConnected);
        // Each selection overwrites titre with the entry's text; onNothingSelected leaves the last
        // value in place.
        selectTitre
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {

                        // getClass() here is the anonymous listener class, so this log tag differs
                        // from the activity's other logs.
                        Log.i(getClass().getName(), parent.getItemAtPosition(pos)
                                .toString());
                        titre = parent.getItemAtPosition(pos).toString();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

    }

    /**
     * Cette méthode permet de gérer le onRadioButtonClicked.
     *
     * @param view
     */
    public void onRadioButtonClicked(View view) {

        // The cast requires the clicked view to be a RadioButton; any other view throws
        // ClassCastException.
        boolean checked = ((RadioButton) view).isChecked();

        // A button changes recevoirDevis only when it is checked; an unchecked click leaves the
        // previous value, and unknown ids do nothing.
        switch (view.getId()) {

            case R.id.radioButton1:
                if (checked)
                    recevoirDevis = true;

                break;

            case R.id.radioButton2:
                if (checked)
                    recevoirDevis = false;

                break;

            default:

                break;

        }

    }

    /**
     * Cette méthode permet d'envoyer de json (au serveur), puis notre application
     * attend la réponse du serveur.
     *
     * @param v
     */
    public void sendRequest(View v) {

        // Required fields are checked in order: name, email, telephone, comment. The first one
        // that fails shows its toast and nothing is sent. A whitespace-only entry fails the trim
        // check. The first name is not required.
        if (lastname != null
                && !TextUtils.isEmpty(lastname.getText().toString())
                && lastname.getText().toString().trim().length() != 0) {

            if (email != null
                    && !TextUtils.isEmpty(email.getText().toString())
                    && email.getText().toString().trim().length() != 0) {

                if (telephone != null
                        && !TextUtils.isEmpty(telephone.getText().toString())
                        && telephone.getText().toString().trim().length() != 0) {

                    if (commentaire != null
                            && !TextUtils.isEmpty(commentaire.getText()
                            .toString())
                            && commentaire.getText().toString().trim()
                            .length() != 0) {

                        Log.i(getClass().getName(), "nombreAdulte = "
                                + nombreAdulte);
                        // The default is stored back into the field, so an intent without
                        // nombreAdulte sends "nombreAdulte":2, and later taps and restart intents
                        // also carry 2.
                        nombreAdulte = nombreAdulte == 0 ? 2 : nombreAdulte;
                        // The JSON is built into an in-memory buffer in UTF-8 and sent later as
                        // one string.
                        JsonFactory f = new JsonFactory();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        JsonGenerator g;

                        try {

                            g = f.createJsonGenerator(out, JsonEncoding.UTF8);
                            g.writeStartObject();

                            // Optional values are written only when positive or non-empty: hotelId
                            // 42 with zero nights gives {"hotelId":42,"nombreAdulte":2,...} with
                            // no "nombreNuit" key.
                            if (hotelId > 0)
                                g.writeNumberField("hotelId", hotelId);

                            if (!TextUtils.isEmpty(dateArrivee))
                                g.writeStringField("dateArrivee", dateArrivee);

                            if (nombreNuit > 0)
                                g.writeNumberField("nombreNuit", nombreNuit);

                            if (nombreAdulte > 0)
                                g.writeNumberField("nombreAdulte", nombreAdulte);

                            if (nombreEnfant > 0)
                                g.writeNumberField("nombreEnfant", nombreEnfant);

                            if (nombreBebe > 0)
                                g.writeNumberField("nombreBebe", nombreBebe);

                            if (typeChambres > 0)
                                g.writeNumberField("typeChambres", typeChambres);

                            if (!TextUtils.isEmpty(titre))
                                g.writeStringField("titre", titre);

                            // Text fields are written as typed, without trimming, so leading or
                            // trailing spaces reach the server.
                            if (!TextUtils.isEmpty(lastname.getText()
                                    .toString()))
                                g.writeStringField("lastname", lastname
                                        .getText().toString());

                            if (!TextUtils.isEmpty(firstname.getText()
                                    .toString()))
                                g.writeStringField("firstname", firstname
                                        .getText().toString());

                            if (!TextUtils.isEmpty(email.getText().toString()))
                                g.writeStringField("email", email.getText()
                                        .toString());

                            if (!TextUtils.isEmpty(telephone.getText()
                                    .toString()))
                                g.writeStringField("telephone", telephone
                                        .getText().toString());

                            if (!TextUtils.isEmpty(commentaire.getText()
                                    .toString()))
                                g.writeStringField("commentaire", commentaire
                                        .getText().toString());

                            // Written only when true; the value written is therefore always true.
                            if (recevoirDevis)
                                g.writeBooleanField("recevoirDevis",
                                        recevoirDevis);

                            // Closing the generator flushes its buffered output into out, which
                            // must happen before out.toString() reads the JSON.
                            g.writeEndObject();
                            g.close();

                        } catch (JsonGenerationException e) {

                        } catch (IOException e) {

                        }
                        // envoi de la demande d'infos
                        if (mProgressDialog != null)
                            mProgressDialog.show();
                        final String SERVICE_DEMANDEINFO = "https://www.backend.example/api_rest/v1/demandeinfo";
                        Uri demandeInfoUri = Uri.parse(SERVICE_DEMANDEINFO);
                        // The JSON travels under the single key "json"; a non-null params Bundle
                        // is what makes onCreateLoader choose POST.
                        Bundle demandeInfoParams = new Bundle();
                        demandeInfoParams.putString("json", out.toString());

                        Bundle args = new Bundle();
                        // RESTLoader reads the target and the parameters back from these two keys,
                        // and onCreateLoader requires both to be present.
                        args.putParcelable(RESTLoader.ARGS_URI, demandeInfoUri);
                        args.putParcelable(RESTLoader.ARGS_PARAMS,
                                demandeInfoParams);
                        // restartLoader discards any earlier loader with this id and calls
                        // onCreateLoader again, so every valid tap sends a fresh request; the id
                        // is what onLoadFinished switches on.
                        getSupportLoaderManager().restartLoader(RESTLoader.HOTEL_REQUEST, args, this);

                    } else

                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.veuillez_saisir_un_commentaire),
                                Toast.LENGTH_LONG).show();
                } else

                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.veuillez_saisir_votre_telephone),
                            Toast.LENGTH_LONG).show();
            } else

                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.veuillez_saisir_votre_email),
                        Toast.LENGTH_LONG).show();
        } else

            Toast.makeText(
                    this,
                    getResources().getString(R.string.veuillez_saisir_votre_nom),
                    Toast.LENGTH_LONG).show();

    }

    /* (non-Javadoc)
     * @see com.privifen.utils.NavigationView$NavigationListener#onNavigationClick(int)
     */
    @Override
    public void onNavigationClick(int btnIndex) {

        // The mode flag goes with every navigation target so the next screen keeps the same
        // styling.
        Intent intent = new Intent();
        intent.putExtra("onLine", isConnected);
        // Indices 0 to 3 open the hotel, city, restaurant and activity lists; 4, 5 and any other
        // value only log.
        switch (btnIndex) {

            case 0:
                Log.i(getClass().getName(), "Button 1 clicked !");
                intent.setClass(this, HotelActivity.class);
                startActivity(intent);
                break;

            case 1:
                Log.i(getClass().getName(), "Button 4 clicked !");
                intent.setClass(this, VilleActivity.class);
                startActivity(intent);
                Log.i(getClass().getName(), "Button 2 clicked !");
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
        // finish() runs for every index, so indices 4, 5 and unknown values also close this screen
        // without opening another.
        finish();

    }

    @Override
    public void onBackToHPClick() {
        // The home screen receives only the mode flag; this activity is finished afterwards.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("onLine", isConnected);
        startActivity(intent);
        finish();
    }

    /**
     * Only the mode flag and hotelId are passed on; dates and guest counts are not, and this
     * screen is finished.
     */
    public void goToContact(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ContactActivity.class);
        intent.putExtra("onLine", isConnected);
        intent.putExtra("hotelId", hotelId);
        startActivity(intent);
        finish();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        // Both keys must be present; otherwise the method returns null and nothing is loaded.
        if (args != null && args.containsKey(RESTLoader.ARGS_URI)
                && args.containsKey(RESTLoader.ARGS_PARAMS)) {
            Uri action = args.getParcelable(RESTLoader.ARGS_URI);
            Bundle params = args.getParcelable(RESTLoader.ARGS_PARAMS);
            // A null parameter bundle means GET; sendRequest always supplies one, so its requests
            // use POST.
            if (params == null) {
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, action,
                        params);
            } else {
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action,
                        params);
            }
        } else {
            loader = null;
        }
        // Stored in the field as well as returned, so the dialog's cancel listener can reach it.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {

        // The dialog is dismissed first, whatever the outcome, so a failed or empty response never
        // leaves it spinning.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // The parameter named loader hides the field of the same name inside this method.
        if (loader != null && data != null) {
            int code = data.getCode();
            String json = data.getData();

            // Any status other than 200 ends here silently, apart from the dismissed dialog.
            if (code == HttpURLConnection.HTTP_OK) {

                switch (loader.getId()) {

                    case RESTLoader.HOTEL_REQUEST:
                        // An empty body with status 200 shows no toast at all.
                        if (!TextUtils.isEmpty(json)) {
                            Log.i(getClass().getName(), "json : " + json);
                            // Success needs the body to be exactly "OK", case-sensitive; "ok" or
                            // "OK\n" takes the error branch.
                            if ("OK".equals(json)) {
                                Toast.makeText(
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.votre_demande_a_ete_envoye_avec_succes),
                                        Toast.LENGTH_LONG).show();

                                // The hotel screen opens only for a positive hotelId; this
                                // activity is not finished, so it stays on the back stack under
                                // it.
                                if (hotelId > 0) {
                                    SearchHotelRequest getHotelInfoRequest = new SearchHotelRequest();
                                    getHotelInfoRequest.setId(hotelId);

                                    Intent intent = new Intent();
                                    intent.setClass(this, HotelInfoActivity.class);
                                    intent.putExtra("GetHotelInfo",
                                            getHotelInfoRequest);
                                    startActivity(intent);
                                }

                            } else {
                                Toast.makeText(
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.une_erreur_s_est_produite_veuillez_reessayer_plus_tard),
                                        Toast.LENGTH_LONG).show();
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
     * No data from the response is kept, so there is nothing to release when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }

    /**
     * The save and delete navigation callbacks have no effect on this screen.
     */
    @Override
    public void onSaveClick() {

    }

    @Override
    public void onDeleteClick() {

    }

    @Override
    protected void onDestroy() {
        // Each of the eight sources opened in setUpDS is closed when it is non-null, matching the
        // open calls one for one.
        super.onDestroy();
        // Les connexions ouvertes par setUpDS dans onCreate sont fermées avec l'écran.
        if (activiteDataSource != null)
            activiteDataSource.close();
        if (villeDataSource != null)
            villeDataSource.close();
        if (chambreDataSource != null)
            chambreDataSource.close();
        if (hotelDataSource != null)
            hotelDataSource.close();
        if (infoVilleDataSource != null)
            infoVilleDataSource.close();
        if (placeDataSource != null)
            placeDataSource.close();
        if (restoDataSource != null)
            restoDataSource.close();
        if (serviceDataSource != null)
            serviceDataSource.close();
    }

    /**
     * Cette méthode permet d'ouvrir les connexions vers les SQLite Data Source.
     */
    private void setUpDS() {

        // Each source is created only when absent and then opened; the same order is used for all
        // eight, and onDestroy must close each one.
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
        if (infoVilleDataSource == null)
            infoVilleDataSource = new InfoVilleDataSource(this);
        if (infoVilleDataSource != null)
            infoVilleDataSource.open();
        if (placeDataSource == null)
            placeDataSource = new PlaceDataSource(this);
        if (placeDataSource != null)
            placeDataSource.open();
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
     * Cette méthode permet de modifier la couleur/le texte des boutons de
     * l'interface.
     *
     * @param isConnected
     */
    private void makeWidgetStyle(int isConnected) {

        // The parameter hides the field of the same name. The defaults below apply when it is 1,
        // and the block is used only for other values.
        String titreHp = "";
        String texteMonVoyage = "Carnet de voyage";
        nombre_element.setVisibility(View.VISIBLE);

        try {

            // In this mode each badge shows its count and appears only when the count is positive:
            // 3 cities and 0 hotels show the city badge with "3" and hide the hotel badge.
            if (isConnected != 1) {
                titreHp = "Mon carnet de voyage";
                texteMonVoyage = "Retour à portail.example";
                // Nombres d'occurences à afficher
                tvNbVille.setText("" + nombre_occurence_ville);
                tvNbHotel.setText("" + nombre_occurence_hotel);
                tvNbResto.setText("" + nombre_occurence_resto);
                tvNbActivite.setText("" + nombre_occurence_activite);

                bulleNbVille
                        .setVisibility(nombre_occurence_ville > 0 ? View.VISIBLE
                                : View.GONE);
                bulleNbHotel
                        .setVisibility(nombre_occurence_hotel > 0 ? View.VISIBLE
                                : View.GONE);
                bulleNbResto
                        .setVisibility(nombre_occurence_resto > 0 ? View.VISIBLE
                                : View.GONE);
                bulleNbActivite
                        .setVisibility(nombre_occurence_activite > 0 ? View.VISIBLE
                                : View.GONE);
                // In this mode the per-type badges replace the "(n éléments)" label, so the label
                // is hidden.
                nombre_element.setVisibility(View.GONE);
            }
            tvLblMHO.setText(titreHp);
            tvMonVoyage.setText(texteMonVoyage);
            // The arrow drawables and the header and footer colours swap between the two modes; in
            // the non-1 mode the header is orange and the footer violet.
            bConnect.setBackgroundDrawable(isConnected != 1 ? getResources()
                    .getDrawable(R.drawable.fleche) : getResources()
                    .getDrawable(R.drawable.fleche2));
            imbSwitch.setBackgroundDrawable(isConnected != 1 ? getResources()
                    .getDrawable(R.drawable.fleche2) : getResources()
                    .getDrawable(R.drawable.fleche));
            navHeader.setBackgroundColor(isConnected != 1 ? getResources()
                    .getColor(R.color.orange_footer) : getResources().getColor(
                    R.color.violet));
            footer.setBackgroundColor(isConnected != 1 ? getResources().getColor(
                    R.color.violet) : getResources().getColor(
                    R.color.orange_footer));

        } catch (Resources.NotFoundException e1) {

            // A missing resource stops the remaining styling steps, but it is only logged.
            Log.i(getClass().getName(), "" + e1.getMessage());
        }
    }

//	Listeners

    private View.OnClickListener switchOffLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sets the flag to 0 and starts a new copy of this activity with every booking extra.
            // Text typed in the form is not carried over, and the current instance is not
            // finished.
            isConnected = 0;
            Intent intent = new Intent();
            intent.setClass(ContactActivity2.this, ContactActivity2.class);
            intent.putExtra("onLine", isConnected);
            intent.putExtra("hotelId", hotelId);
            intent.putExtra("dateArrivee", dateArrivee);
            intent.putExtra("nombreNuit", nombreNuit);
            intent.putExtra("nombreAdulte", nombreAdulte);
            intent.putExtra("nombreEnfant", nombreEnfant);
            intent.putExtra("nombreBebe", nombreBebe);
            intent.putExtra("typeChambres", typeChambres);
            startActivity(intent);
        }
    };

    private View.OnClickListener switchOnLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same as the other listener but with the flag set to 1, so the new instance gets the
            // opposite styling and listeners.
            isConnected = 1;
            Intent intent = new Intent();
            intent.setClass(ContactActivity2.this, ContactActivity2.class);
            intent.putExtra("onLine", isConnected);
            intent.putExtra("hotelId", hotelId);
            intent.putExtra("dateArrivee", dateArrivee);
            intent.putExtra("nombreNuit", nombreNuit);
            intent.putExtra("nombreAdulte", nombreAdulte);
            intent.putExtra("nombreEnfant", nombreEnfant);
            intent.putExtra("nombreBebe", nombreBebe);
            intent.putExtra("typeChambres", typeChambres);
            startActivity(intent);

        }
    };

}
