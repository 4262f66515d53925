/*
 * Defines the app's local SQLite database, mho.db, and keeps it current. String constants name
 * every table and column, and CREATE statements built from them define nine permanent tables plus
 * a "_tmp" twin for eight of them. getInstance hands out one lazily created helper. When no
 * database file exists, onCreate runs the permanent CREATE statements. When the stored version is
 * older than DATABASE_VERSION, onUpgrade rebuilds each table inside one transaction: depending on
 * the old version, it either copies the rows through the table's _tmp twin or drops the table and
 * recreates it empty.
 */
package com.privifen.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper opens mho.db and, from the version stored in the file, decides whether onCreate
 * or onUpgrade runs before the database is returned to the caller.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open call onUpgrade with the stored version as oldVersion
     * and this value as newVersion; the thresholds 0, 6, 7 and 8 in onUpgrade are compared against
     * that old version.
     */
    public static final int DATABASE_VERSION = 11;
    public static final String DATABASE_NAME = "mho.db";

    //table ville/colonne
    public static final String COL_ID = "_id";
    public static final String COL_NBRE_HOTEL = "nbre_hotel";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_NOM_FR = "nom_fr";
    public static final String COL_NOM_MG = "nom_mg";
    public static final String COL_AEROPORT = "aeroport";
    public static final String COL_IMG = "img";
    public static final String COL_AEROPORT_CODE = "aeroport_code";
    public static final String COL_A_VOIR = "a_voir";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_INTRO = "intro";
    public static final String COL_NOM_REGION = "nom_region";
    public static final String COL_SHORT_DESC = "short_desc";
    public static final String COL_MAP = "map";
    /**
     * The column is stored under the string value "formated_address", not the constant's spelling;
     * the literal INSERT ... SELECT lists in onUpgrade repeat that spelling, so changing the value
     * here means editing those lists as well.
     */
    public static final String COL_FORMATTED_ADDRESS ="formated_address";
    
    //table activité/colonne
    public static final String COL_ID_VILLE = "id_ville";
    public static final String COL_TITRE = "titre";
    public static final String COL_NOM_VILLE = "nom_ville";
    public static final String COL_NOM_VILLE_MG = "nom_ville_mg";
    
    //table chambre/colonne
    public static final String COL_ID_HOTEL = "id_hotel";
    /**
     * Column constants are shared between tables: this one appears in the chambre, hotel,
     * info_ville, place, resto and service statements, so changing its value renames the column in
     * all of them at once.
     */
    public static final String COL_NOM = "nom";
    public static final String COL_TARIF_BASSE_SAISON = "tarif_basse_saison";
    public static final String COL_TARIF_HAUTE_SAISON = "tarif_haute_saison";
    
    //table hotel/colonne
    public static final String COL_NBRE_CHAMBRE = "nbre_chambre";
    public static final String COL_ETOILE = "etoile";
    public static final String COL_TARIF = "tarif";
    public static final String COL_TARIF_ARIARY = "tarif_ariary";
    public static final String COL_TYPE = "type";
    public static final String COL_ADRESSE = "adresse";
    public static final String COL_TELEPHONE = "telephone";
    public static final String COL_WEB_SITE = "web_site";
    
    //table info_ville/colonne
    public static final String COL_ID_INFO_VILLE = "id_info_ville";
    public static final String COL_MAIL = "mail";
    
    //table resto/colonne
    public static final String COL_PRIX_MENU = "prix_menu";
    public static final String COL_OUVERTURE = "ouverture";

    //table service/colonne
    public static final String COL_ID_SERVICE = "id_service";

    //table activite
    public static final String TABLE_ACTIVITE = "activite";
    /**
     * Exists only inside onUpgrade, where it is created, filled from activite, then renamed to
     * activite in the same transaction, so no table keeps this name after the upgrade finishes.
     */
    public static final String TABLE_ACTIVITE_TMP = "activite_tmp";
    
    /**
     * Only id_ville and titre are NOT NULL, so inserting a row without either fails; _id is
     * INTEGER PRIMARY KEY, SQLite's alias for the rowid.
     */
    private static final String CREATE_TABLE_ACTIVITE = "CREATE TABLE "
            + TABLE_ACTIVITE + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_TITRE + " TEXT NOT NULL, "
            + COL_NOM_VILLE + " TEXT, "
            + COL_NOM_VILLE_MG + " TEXT, "
            + COL_AEROPORT + " TEXT, "
            + COL_AEROPORT_CODE + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_SHORT_DESC + " TEXT, "
            + COL_DESCRIPTION + " TEXT);";

    /**
     * Same columns as activite except that titre lacks NOT NULL; because this table is renamed
     * into activite during onUpgrade, an upgraded database accepts a NULL titre while one built by
     * onCreate rejects it.
     */
    private static final String CREATE_TABLE_ACTIVITE_TMP = "CREATE TABLE "
            + TABLE_ACTIVITE_TMP + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_TITRE + " TEXT, "
            + COL_NOM_VILLE + " TEXT, "
            + COL_NOM_VILLE_MG + " TEXT, "
            + COL_AEROPORT + " TEXT, "
            + COL_AEROPORT_CODE + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_SHORT_DESC + " TEXT, "
            + COL_DESCRIPTION + " TEXT);";
    
    //table chambre
    public static final String TABLE_CHAMBRE = "chambre";
    public static final String TABLE_CHAMBRE_TMP = "chambre_tmp";
    private static final String CREATE_TABLE_CHAMBRE = "CREATE TABLE "
            + TABLE_CHAMBRE + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_HOTEL + " INTEGER NOT NULL, "
            + COL_NOM + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_TARIF_BASSE_SAISON + " REAL, "
            + COL_TARIF_HAUTE_SAISON + " REAL);";
    
    /**
     * Column-for-column copy of CREATE_TABLE_CHAMBRE; the two definitions must change together, or
     * databases built by onCreate and those rebuilt by onUpgrade end up with different schemas.
     */
    private static final String CREATE_TABLE_CHAMBRE_TMP = "CREATE TABLE "
            + TABLE_CHAMBRE_TMP + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_HOTEL + " INTEGER NOT NULL, "
            + COL_NOM + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_TARIF_BASSE_SAISON + " REAL, "
            + COL_TARIF_HAUTE_SAISON + " REAL);";
    
    //table hotel
    public static final String TABLE_HOTEL = "hotel";
    public static final String TABLE_HOTEL_TMP = "hotel_tmp";
    /**
     * Only id_ville and nom are required; the prices and coordinates are REAL, so SQLite stores
     * them as floating point.
     */
    private static final String CREATE_TABLE_HOTEL = "CREATE TABLE "
            + TABLE_HOTEL + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_NBRE_CHAMBRE + " INTEGER, "
            + COL_ETOILE + " INTEGER, "
            + COL_TARIF + " REAL, "
            + COL_TARIF_ARIARY +" REAL, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_NOM + " TEXT NOT NULL, "
            + COL_NOM_VILLE + " TEXT, "
            + COL_TYPE + " TEXT, "
            + COL_ADRESSE + " TEXT, "
            + COL_TELEPHONE + " TEXT, "
            + COL_WEB_SITE + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_INTRO + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_MAP + " TEXT, "
            + COL_FORMATTED_ADDRESS + " TEXT);";
    
    /**
     * Mirrors CREATE_TABLE_HOTEL exactly; the INSERT list in onUpgrade must name columns that
     * exist both here and in the old hotel table.
     */
    private static final String CREATE_TABLE_HOTEL_TMP = "CREATE TABLE "
            + TABLE_HOTEL_TMP + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_NBRE_CHAMBRE + " INTEGER, "
            + COL_ETOILE + " INTEGER, "
            + COL_TARIF + " REAL, "
            + COL_TARIF_ARIARY +" REAL, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_NOM + " TEXT NOT NULL, "
            + COL_NOM_VILLE + " TEXT, "
            + COL_TYPE + " TEXT, "
            + COL_ADRESSE + " TEXT, "
            + COL_TELEPHONE + " TEXT, "
            + COL_WEB_SITE + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_INTRO + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_MAP + " TEXT, "
            + COL_FORMATTED_ADDRESS + " TEXT);";

    //table info_ville
    public static final String TABLE_INFO_VILLE = "info_ville";
    public static final String TABLE_INFO_VILLE_TMP = "info_ville_tmp";
    /**
     * Unlike most tables here, _id uses AUTOINCREMENT, so SQLite never reuses a generated id;
     * id_info_ville is a separate required column, and type is an INTEGER here, whereas hotel
     * stores its type as TEXT.
     */
    private static final String CREATE_TABLE_INFO_VILLE = "CREATE TABLE "
            + TABLE_INFO_VILLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_ID_INFO_VILLE + " INTEGER NOT NULL, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_TYPE + " INTEGER NOT NULL, "
            + COL_ADRESSE + " TEXT, "
            + COL_NOM + " TEXT, "
            + COL_TELEPHONE + " TEXT, "
            + COL_MAIL + " TEXT, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL);";
    
    /**
     * Same definition as info_ville; copying _id explicitly during the upgrade keeps the existing
     * ids instead of letting AUTOINCREMENT assign new ones.
     */
    private static final String CREATE_TABLE_INFO_VILLE_TMP = "CREATE TABLE "
            + TABLE_INFO_VILLE_TMP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_ID_INFO_VILLE + " INTEGER NOT NULL, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_TYPE + " INTEGER NOT NULL, "
            + COL_ADRESSE + " TEXT, "
            + COL_NOM + " TEXT, "
            + COL_TELEPHONE + " TEXT, "
            + COL_MAIL + " TEXT, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL);";
    
    //table place
    public static final String TABLE_PLACE = "place";
    public static final String TABLE_PLACE_TMP = "place_tmp";
    /**
     * Both coordinates are NOT NULL, so a place row cannot be inserted without a position.
     */
    private static final String CREATE_TABLE_PLACE = "CREATE TABLE "
            + TABLE_PLACE + " (_id INTEGER PRIMARY KEY, "
            + COL_NOM + " TEXT NOT NULL, "
            + COL_LATITUDE + " REAL NOT NULL, "
            + COL_LONGITUDE + " REAL NOT NULL);";

    /**
     * The same NOT NULL rules apply during the upgrade copy: a copied row holding NULL in nom,
     * latitude or longitude would make the INSERT fail and abort the whole upgrade.
     */
    private static final String CREATE_TABLE_PLACE_TMP = "CREATE TABLE "
            + TABLE_PLACE_TMP + " (_id INTEGER PRIMARY KEY, "
            + COL_NOM + " TEXT NOT NULL, "
            + COL_LATITUDE + " REAL NOT NULL, "
            + COL_LONGITUDE + " REAL NOT NULL);";
    
    //table resto
    public static final String TABLE_RESTO = "resto";
    public static final String TABLE_RESTO_TMP = "resto_tmp";

    /**
     * resto stores a menu price as REAL and opening hours (ouverture) as free text, plus the
     * contact and location columns that hotel also has.
     */
    private static final String CREATE_TABLE_RESTO = "CREATE TABLE "
            + TABLE_RESTO + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_NOM + " TEXT NOT NULL, "
            + COL_NOM_VILLE + " TEXT, "
            + COL_INTRO + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_PRIX_MENU + " REAL, "
            + COL_ADRESSE + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_TELEPHONE + " TEXT, "
            + COL_MAIL + " TEXT, "
            + COL_WEB_SITE + " TEXT, "
            +COL_OUVERTURE+ " TEXT, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_MAP + " TEXT, "
            + COL_FORMATTED_ADDRESS + " TEXT);";
    
    private static final String CREATE_TABLE_RESTO_TMP = "CREATE TABLE "
            + TABLE_RESTO_TMP + " (_id INTEGER PRIMARY KEY, "
            + COL_ID_VILLE + " INTEGER NOT NULL, "
            + COL_NOM + " TEXT NOT NULL, "
            + COL_NOM_VILLE + " TEXT, "
            + COL_INTRO + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_PRIX_MENU + " REAL, "
            + COL_ADRESSE + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_TELEPHONE + " TEXT, "
            + COL_MAIL + " TEXT, "
            + COL_WEB_SITE + " TEXT, "
            +COL_OUVERTURE+ " TEXT, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_MAP + " TEXT, "
            + COL_FORMATTED_ADDRESS + " TEXT);";

    //table service
    public static final String TABLE_SERVICE = "service";
    public static final String TABLE_SERVICE_TMP = "service_tmp";
    /**
     * AUTOINCREMENT _id, as in info_ville; id_service, id_hotel and nom are the required fields.
     */
    private static final String CREATE_TABLE_SERVICE = "CREATE TABLE "
            + TABLE_SERVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_ID_SERVICE + " INTEGER NOT NULL, "
            + COL_ID_HOTEL + " INTEGER NOT NULL, "
            + COL_IMG + " TEXT, "
            + COL_NOM + " TEXT NOT NULL);";
    
    private static final String CREATE_TABLE_SERVICE_TMP = "CREATE TABLE "
            + TABLE_SERVICE_TMP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_ID_SERVICE + " INTEGER NOT NULL, "
            + COL_ID_HOTEL + " INTEGER NOT NULL, "
            + COL_IMG + " TEXT, "
            + COL_NOM + " TEXT NOT NULL);";
    
    //table ville
    public static final String TABLE_VILLE = "ville";
    public static final String TABLE_VILLE_TMP = "ville_tmp";
    /**
     * No column besides the key is NOT NULL, so a ville row can be inserted with any subset of its
     * fields.
     */
    private static final String CREATE_TABLE_VILLE = "CREATE TABLE "
            + TABLE_VILLE + " (_id INTEGER PRIMARY KEY, "
            + COL_NBRE_HOTEL + " INTEGER, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_NOM_FR + " TEXT, "
            + COL_NOM_MG + " TEXT, "
            + COL_AEROPORT + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_AEROPORT_CODE + " TEXT, "
            + COL_A_VOIR + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_INTRO + " TEXT, "
            + COL_NOM_REGION + " TEXT, "
            + COL_SHORT_DESC + " TEXT, "
            + COL_MAP + " TEXT, "
            + COL_FORMATTED_ADDRESS + " TEXT);";
    
      private static final String CREATE_TABLE_VILLE_TMP = "CREATE TABLE "
            + TABLE_VILLE_TMP + " (_id INTEGER PRIMARY KEY, "
            + COL_NBRE_HOTEL + " INTEGER, "
            + COL_LATITUDE + " REAL, "
            + COL_LONGITUDE + " REAL, "
            + COL_NOM_FR + " TEXT, "
            + COL_NOM_MG + " TEXT, "
            + COL_AEROPORT + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_AEROPORT_CODE + " TEXT, "
            + COL_A_VOIR + " TEXT, "
            + COL_DESCRIPTION + " TEXT, "
            + COL_INTRO + " TEXT, "
            + COL_NOM_REGION + " TEXT, "
            + COL_SHORT_DESC + " TEXT, "
            + COL_MAP + " TEXT, "
            + COL_FORMATTED_ADDRESS + " TEXT);";
    
    //table hotel_image
    public static final String TABLE_HOTEL_IMAGE = "hotel_image";
    /**
     * The only statement here that uses IF NOT EXISTS, which makes it a no-op on a database that
     * already has hotel_image; this is why onUpgrade can run it without losing stored image rows.
     */
    private static final String CREATE_TABLE_HOTEL_IMAGE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HOTEL_IMAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_ID_HOTEL + " INTEGER NOT NULL, "
            + COL_IMG + " TEXT);";

    /**
     * Shared helper returned by getInstance; it stays null until the first call.
     */
    private static DatabaseHelper mInstance = null;

    /**
     * Returns the shared helper and builds it on the first call; once it exists, later calls
     * ignore their ctx argument and return that same instance.
     */
    public static DatabaseHelper getInstance(Context ctx) {

        /** 
         * use the application context so that an Activity's
         * context is not accidentally leaked.
        */
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Passing null as the cursor factory makes SQLite use its default cursors; the name and
     * version come from the constants above.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when mho.db does not exist yet, and creates the nine permanent tables but none of
     * the _tmp ones. No foreign keys are declared, so the creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(getClass().getName()+" > création","Début création bdd");
        //ajout de la table des activité
        db.execSQL(CREATE_TABLE_ACTIVITE);
        Log.i(getClass().getName()+" > création","activite créee avec succès");
        //ajout de la table des chambre
        db.execSQL(CREATE_TABLE_CHAMBRE);
        Log.i(getClass().getName()+" > création","chambre créee avec succès");
        //ajout de la table des hotel
        db.execSQL(CREATE_TABLE_HOTEL);
        Log.i(getClass().getName()+" > création","hotel créee avec succès");
        //ajout de la table des info_ville
        db.execSQL(CREATE_TABLE_INFO_VILLE);
        Log.i(getClass().getName()+" > création","info_ville créee avec succès");
        //ajout de la table des place
        db.execSQL(CREATE_TABLE_PLACE);
        Log.i(getClass().getName()+" > création","place créee avec succès");
        //ajout de la table des resto
        db.execSQL(CREATE_TABLE_RESTO);
        Log.i(getClass().getName()+" > création","resto créee avec succès");
        //ajout de la table des service
        db.execSQL(CREATE_TABLE_SERVICE);
        Log.i(getClass().getName()+" > création","service créee avec succès");
        //ajout de la table des ville
        db.execSQL(CREATE_TABLE_VILLE);
        Log.i(getClass().getName()+" > création","ville créee avec succès");
        //ajout de la table des hotel_image
        db.execSQL(CREATE_TABLE_HOTEL_IMAGE);
        Log.i(getClass().getName()+" > création","hotel_image créee avec succès");
        
        Log.i(getClass().getName()+" > création","bdd créee avec succès");
    }

    /**
     * The old version decides which tables keep their rows. For example, from version 7 to 11:
     * activite is copied, chambre is copied (7 is not below 6), hotel is copied (7 > 0),
     * info_ville is dropped and recreated empty (7 < 8), place and resto are copied, service is
     * copied (7 is not below 7), ville is copied, and hotel_image is ensured. From 5, chambre,
     * info_ville and service would all come back empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper writes newVersion only after this method returns, so this log still
        // shows the version stored before the upgrade.
        Log.w(DatabaseHelper.class.getName(),"Database version : " + db.getVersion());

        
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);
            
        try{
            // Every rebuild below runs in this one transaction, so the rebuilt tables are
            // committed together or not at all.
            db.beginTransaction();
            Log.i(getClass().getName()+" > upgrade","Début Upgrade bdd");
            
            //upgrade table activité
            db.execSQL(CREATE_TABLE_ACTIVITE_TMP);
            // Only the named columns are copied, and any column of the new table left out of the
            // list, such as short_desc here, is NULL in the copied rows; if the old table lacks a
            // named column, this statement throws and the upgrade stops.
            db.execSQL("INSERT INTO "+TABLE_ACTIVITE_TMP+" (_id, id_ville, titre, nom_ville, nom_ville_mg, aeroport, aeroport_code, img, description) "
                    + "SELECT _id, id_ville, titre, nom_ville, nom_ville_mg, aeroport, aeroport_code, img, description "
                    + "FROM "+TABLE_ACTIVITE);
            // The original must be dropped before the rename, because ALTER TABLE ... RENAME fails
            // when the target name is already taken.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_ACTIVITE);
            db.execSQL("ALTER TABLE "+TABLE_ACTIVITE_TMP+" RENAME TO "+TABLE_ACTIVITE);
            Log.i(getClass().getName()+" > upgrade > "+TABLE_ACTIVITE,"Upgrade effectuée avec succès");
            
            //upgrade table chambre 
            if(oldVersion<6) {
                // Below version 6, chambre is not copied: the table is dropped and recreated
                // empty, so its rows are lost.
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_CHAMBRE);
                db.execSQL(CREATE_TABLE_CHAMBRE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_CHAMBRE,"Upgrade effectuée avec succès");
            } else {
                db.execSQL(CREATE_TABLE_CHAMBRE_TMP);
                // The explicit _id copy keeps the room ids, so an id_hotel or _id value held
                // elsewhere still matches after the rebuild.
                db.execSQL("INSERT INTO "+TABLE_CHAMBRE_TMP+"(_id, id_hotel, nom, img, description, tarif_basse_saison, tarif_haute_saison) "
                        + "SELECT _id, id_hotel, nom, img, description, tarif_basse_saison, tarif_haute_saison "
                        + "FROM "+TABLE_CHAMBRE);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_CHAMBRE);
                db.execSQL("ALTER TABLE "+TABLE_CHAMBRE_TMP+" RENAME TO "+TABLE_CHAMBRE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_CHAMBRE,"Upgrade effectuée avec succès");
                
            }
            
            //upgrade table hotel
            if (oldVersion>0){
                // Copies hotel through hotel_tmp; map is not in the column list, so it is NULL in
                // every copied row.
                db.execSQL(CREATE_TABLE_HOTEL_TMP);
                db.execSQL("INSERT INTO "+TABLE_HOTEL_TMP+"(_id, id_ville, nbre_chambre, etoile, tarif, tarif_ariary, latitude,longitude,nom,nom_ville,type,adresse,telephone,web_site,description,intro,img,formated_address) "
                        + "SELECT _id, id_ville, nbre_chambre, etoile, tarif, tarif_ariary, latitude,longitude,nom,nom_ville,type,adresse,telephone,web_site,description,intro,img,formated_address "
                        + "FROM "+TABLE_HOTEL);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_HOTEL);
                db.execSQL("ALTER TABLE "+TABLE_HOTEL_TMP+" RENAME TO "+TABLE_HOTEL);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_HOTEL,"Upgrade effectuée avec succès");
                
            } else{
                // Reached only when oldVersion is 0 or negative; hotel is then recreated empty
                // with the current schema.
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_HOTEL);
                db.execSQL(CREATE_TABLE_HOTEL);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_HOTEL,"Upgrade effectuée avec succès");
            }
            
            //upgrade table info_ville
            
            if(oldVersion<8) {
                // Below version 8, info_ville is recreated empty; from 8 on, its rows, including
                // the AUTOINCREMENT _id values, are copied.
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_INFO_VILLE);
                db.execSQL(CREATE_TABLE_INFO_VILLE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_INFO_VILLE,"Upgrade effectuée avec succès");
            } else {
                db.execSQL(CREATE_TABLE_INFO_VILLE_TMP);
                db.execSQL("INSERT INTO "+TABLE_INFO_VILLE_TMP+"(_id, id_info_ville, id_ville, type, adresse, nom, telephone, mail,latitude,longitude) "
                        + "SELECT _id, id_info_ville, id_ville, type, adresse, nom, telephone, mail,latitude,longitude "
                        + "FROM "+TABLE_INFO_VILLE);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_INFO_VILLE);
                db.execSQL("ALTER TABLE "+TABLE_INFO_VILLE_TMP+" RENAME TO "+TABLE_INFO_VILLE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_INFO_VILLE,"Upgrade effectuée avec succès");
                
            }
            
            //upgrade table place
                db.execSQL(CREATE_TABLE_PLACE_TMP);
                // place is rebuilt on every upgrade with no version check, so the old table must
                // already have _id, nom, latitude and longitude.
                db.execSQL("INSERT INTO "+TABLE_PLACE_TMP+"(_id, nom, latitude,longitude) "
                        + "SELECT _id, nom, latitude,longitude "
                        + "FROM "+TABLE_PLACE);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLACE);
                db.execSQL("ALTER TABLE "+TABLE_PLACE_TMP+" RENAME TO "+TABLE_PLACE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_PLACE,"Upgrade effectuée avec succès");
            
            //upgrade table resto
            if (oldVersion>0){
                // As with hotel, the resto copy leaves out map, so that column is NULL in every
                // migrated row.
                db.execSQL(CREATE_TABLE_RESTO_TMP);
                db.execSQL("INSERT INTO "+TABLE_RESTO_TMP+"(_id, id_ville, nom, nom_ville, intro, img, prix_menu, adresse, description,telephone,mail,web_site,ouverture,latitude,longitude,formated_address) "
                            + "SELECT _id, id_ville, nom, nom_ville, intro, img, prix_menu, adresse, description,telephone,mail,web_site,ouverture,latitude,longitude,formated_address "
                            + "FROM "+TABLE_RESTO);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_RESTO);
                db.execSQL("ALTER TABLE "+TABLE_RESTO_TMP+" RENAME TO "+TABLE_RESTO);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_RESTO,"Upgrade effectuée avec succès");
                    
                } else{
                    db.execSQL("DROP TABLE IF EXISTS "+TABLE_RESTO);
                    db.execSQL(CREATE_TABLE_RESTO);
                    Log.i(getClass().getName()+" > upgrade > "+TABLE_RESTO,"Upgrade effectuée avec succès");
                }
            
            //upgrade table service
            if(oldVersion<7) {
                // Below version 7, service is dropped and recreated empty; from 7 on, its rows are
                // copied through service_tmp.
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_SERVICE);
                db.execSQL(CREATE_TABLE_SERVICE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_SERVICE,"Upgrade effectuée avec succès");
            } else {
                db.execSQL(CREATE_TABLE_SERVICE_TMP);
                db.execSQL("INSERT INTO "+TABLE_SERVICE_TMP+"(_id, id_service, id_hotel, img, nom) "
                            + "SELECT _id, id_service, id_hotel, img, nom "
                            + "FROM "+TABLE_SERVICE);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_SERVICE);
                db.execSQL("ALTER TABLE "+TABLE_SERVICE_TMP+" RENAME TO "+TABLE_SERVICE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_SERVICE,"Upgrade effectuée avec succès");
            }
            
            //upgrade table ville
            if (oldVersion>0){
                db.execSQL(CREATE_TABLE_VILLE_TMP);
                // The column list includes short_desc but not map, so map is NULL after the copy.
                db.execSQL("INSERT INTO "+TABLE_VILLE_TMP+"(_id, nbre_hotel, latitude, longitude, nom_fr, nom_mg, aeroport, img, aeroport_code,a_voir,short_desc,description,intro,nom_region,formated_address) "
                            + "SELECT _id, nbre_hotel, latitude, longitude, nom_fr, nom_mg, aeroport, img, aeroport_code,a_voir,short_desc,description,intro,nom_region,formated_address "
                            + "FROM "+TABLE_VILLE);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_VILLE);
                db.execSQL("ALTER TABLE "+TABLE_VILLE_TMP+" RENAME TO "+TABLE_VILLE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_VILLE,"Upgrade effectuée avec succès");
            } else {
                // With oldVersion not above 0, ville is recreated empty rather than copied.
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_VILLE);
                db.execSQL(CREATE_TABLE_VILLE);
                Log.i(getClass().getName()+" > upgrade > "+TABLE_VILLE,"Upgrade effectuée avec succès");
            }
            
            //création de la table hotel_image
            if (oldVersion>0) {
                // Because CREATE_TABLE_HOTEL_IMAGE uses IF NOT EXISTS, this keeps an existing
                // hotel_image table and its rows, and creates the table only if it is missing.
                db.execSQL(CREATE_TABLE_HOTEL_IMAGE);
                Log.i(getClass().getName()+" > Création > "+TABLE_HOTEL_IMAGE,"création effectuée avec succès");
            }
            
            Log.i(getClass().getName()+" > upgrade","Upgrade effectué avec succès");
            // Placed after every rebuild, so the transaction is marked successful only when all
            // the statements above have run without throwing.
            db.setTransactionSuccessful();
        }catch(Exception e){
            // On any failure the message is logged and the method returns without rethrowing;
            // setTransactionSuccessful has not been reached, so the changes in this transaction
            // are not committed.
            Log.e(getClass().getName(),e.getMessage());
            return;
        }finally{
            // Runs after both the normal path and the catch's return, and ends the transaction: a
            // commit if it was marked successful, otherwise a rollback.
            db.endTransaction();
        }
    }  
    
}
