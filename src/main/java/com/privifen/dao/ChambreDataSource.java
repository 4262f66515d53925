/*
 * Stores Chambre rooms in the SQLite table chambre through the database handle opened by
 * DataSource. Each object is written from its getters into ContentValues and read back from a
 * Cursor, with both seasonal tariffs stored and read as floats. Rooms can be fetched singly by
 * _id, all at once, or by id_hotel, and the list queries return null when nothing matches.
 * insertChambre replaces a room by deleting any row with its _id and inserting it again, and
 * deleteByIdHotel clears every room of one hotel.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Chambre;

import java.util.ArrayList;
import java.util.List;

public class ChambreDataSource extends DataSource<Chambre> {

    /**
     * Class Chambre
     * @param context
     */
    public ChambreDataSource(Context context) {
        // Creates the helper only; open() must still be called before any query.
        super(context);
    }

    /**
     * Ajouter une chambre
     * @param object
     * @return long
     */
    @Override
    public long add(Chambre object) {
        ContentValues values = new ContentValues();
        // The room keeps the caller's id as its _id, which delete and insertChambre later match
        // on.
        values.put("_id", object.getId());
        values.put("id_hotel", object.getIdHotel());
        values.put("nom", object.getNom());
        values.put("img", object.getImg());
        values.put("description", object.getDescription());
        values.put("tarif_basse_saison", object.getTarifBasseSaison());
        values.put("tarif_haute_saison", object.getTarifHauteSaison());

        // Returns the new row id, or -1 if SQLite rejects the insert.
        long id = database.insert("chambre", null, values);
        return id;
    }

    /**
     * Obtenir une chambre avec son id
     * @param id
     * @return Chambre
     */
    @Override
    public Chambre get(int id) {
        Chambre chambre = null;

        // All columns of the row whose _id equals the argument; the id is concatenated into the
        // selection text.
        Cursor cursor = database.query("chambre", null, "_id = " + id,
                null, null, null, null, null);
        // When no row matches, moveToFirst is false and null is returned.
        if (cursor != null)
            if (cursor.moveToFirst()) {
                chambre = new Chambre();
                chambre.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                chambre.setIdHotel(cursor.getInt(cursor.getColumnIndexOrThrow("id_hotel")));
                chambre.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                chambre.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                chambre.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                // Tariffs are read with getFloat, so they come back as float values whatever
                // numeric form they were stored in.
                chambre.setTarifBasseSaison(cursor.getFloat(cursor.getColumnIndexOrThrow("tarif_basse_saison")));
                chambre.setTarifHauteSaison(cursor.getFloat(cursor.getColumnIndexOrThrow("tarif_haute_saison")));

            }
        // The cursor is closed whether or not a row was found.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return chambre;
    }

    /**
     * Obtenir tous les chambres dans la base de donnée
     * @return List Chambres
     */
    @Override
    public List<Chambre> getAll() {
        List<Chambre> chambreList = null;
        String selectQuery = "SELECT  * FROM chambre";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            if (cursor.moveToFirst()) {
                // Created only when at least one row exists, so an empty table yields null.
                chambreList = new ArrayList<>();
                // do-while keeps the first row that moveToFirst already selected; moveToNext
                // returning false ends the loop.
                do {
                    Chambre chambre = new Chambre();
                    chambre.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    chambre.setIdHotel(cursor.getInt(cursor.getColumnIndexOrThrow("id_hotel")));
                    chambre.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                    chambre.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                    chambre.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    chambre.setTarifBasseSaison(cursor.getFloat(cursor.getColumnIndexOrThrow("tarif_basse_saison")));
                    chambre.setTarifHauteSaison(cursor.getFloat(cursor.getColumnIndexOrThrow("tarif_haute_saison")));

                    chambreList.add(chambre);
                } while (cursor.moveToNext());
            }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return chambreList;
    }

    /**
     * Obtenir les chambres appartenant à un hotel
     * @param id_hotel
     * @return List Chambres
     */
    public List<Chambre> getByIdHotel(int id_hotel) {
        List<Chambre> chambreList = null;
        // Selects every room whose id_hotel equals the argument.
        String selectQuery = "SELECT  * FROM chambre WHERE id_hotel = " + id_hotel;

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            if (cursor.moveToFirst()) {
                // A hotel without rooms gives null here, not an empty list.
                chambreList = new ArrayList<>();
                do {
                    Chambre chambre = new Chambre();
                    chambre.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    chambre.setIdHotel(cursor.getInt(cursor.getColumnIndexOrThrow("id_hotel")));
                    chambre.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                    chambre.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                    chambre.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    chambre.setTarifBasseSaison(cursor.getFloat(cursor.getColumnIndexOrThrow("tarif_basse_saison")));
                    chambre.setTarifHauteSaison(cursor.getFloat(cursor.getColumnIndexOrThrow("tarif_haute_saison")));

                    chambreList.add(chambre);
                } while (cursor.moveToNext());
            }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return chambreList;
    }

    /**
     * Obtenir le nombre total des chambres dans la base de donnée
     * @return int
     */
    @Override
    public int getCount() {
        // Counts by loading all rows and reading the cursor size; a null cursor counts as 0.
        String countQuery = "SELECT  * FROM chambre";
        int count;
        Cursor cursor = database.rawQuery(countQuery, null);
        if (cursor == null)
            count = 0;
        else {
            count = cursor.getCount();
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Mise à jour d'une chambre dans la BD
     * @param object
     * @return integer
     */
    @Override
    public int update(Chambre object) {
        ContentValues values = new ContentValues();
        // Unlike the activity update, _id is written too, set to the same value used in the where
        // clause, so the key is unchanged.
        values.put("_id", object.getId());
        values.put("id_hotel", object.getIdHotel());
        values.put("nom", object.getNom());
        values.put("img", object.getImg());
        values.put("description", object.getDescription());
        values.put("tarif_basse_saison", object.getTarifBasseSaison());
        values.put("tarif_haute_saison", object.getTarifHauteSaison());

        // Number of rows changed; 0 when no room has this id.
        int count = database.update("chambre", values, "_id = " + object.getId(), null);

        return count;
    }

    /**
     * Supprimer une chambre de la BD
     * @param object
     */
    @Override
    public void delete(Chambre object) {
        // Matches on the room's id alone.
        database.delete("chambre", "_id = " + object.getId(), null);
    }

    /**
     * Supprimer toutes les chambres de la BD
     */
    @Override
    public void deleteAll() {
        // Null where clause deletes every room.
        database.delete("chambre", null, null);
    }

    /**
     * Supprimer toutes les chambres d'un hotel
     * @param id_hotel
     */
    public void deleteByIdHotel(int id_hotel) {
        // Removes all rooms whose id_hotel matches; a hotel with none leaves the table unchanged.
        database.delete("chambre", "id_hotel = " + id_hotel, null);
    }

    /**
     * supprimer la chambre passée en paramètre
     * puis l'ajouter en BD
     * @param chambre
     * @return long integer
     */
    public long insertChambre(Chambre chambre) {
        // Clearing any row with the same _id first makes the insert below act as a replace when
        // the room already exists.
        delete(chambre);
        // The result is the new row id; if the insert fails it is -1 and the old row has already
        // been deleted.
        return add(chambre);
    }
}
