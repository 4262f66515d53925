/*
 * Reads and writes restaurant records in the "resto" table of the SQLite database inherited from
 * DataSource, mapping each row column by column to and from a Resto object. The same
 * column-to-setter mapping appears in get, getAll and getByIdVille. Writes either insert with the
 * object's own id as _id, or overwrite the row whose _id matches it. insertResto combines get, add
 * and update into a single call. Every query opens a cursor and closes it before returning, so no
 * cursor outlives the call.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Resto;

import java.util.ArrayList;
import java.util.List;

public class RestoDataSource extends DataSource<Resto> {

    public RestoDataSource(Context context) {
        super(context);
    }

    @Override
    public long add(Resto object) {
        ContentValues cv = new ContentValues();

        // The row key is taken from the object rather than generated, so the stored _id equals the
        // restaurant's own id.
        cv.put("_id", object.getId());
        cv.put("id_ville", object.getIdVille());
        cv.put("nom", object.getNom());
        cv.put("nom_ville", object.getNomVille());
        cv.put("intro", object.getIntro());
        cv.put("img", object.getImg());
        cv.put("prix_menu", object.getPrixMenu());
        cv.put("adresse", object.getAdresse());
        cv.put("description", object.getDescription());
        cv.put("telephone", object.getTelephone());
        cv.put("mail", object.getMail());
        cv.put("web_site", object.getWebsite());
        cv.put("ouverture", object.getOuverture());
        cv.put("latitude", object.getLatitude());
        cv.put("longitude", object.getLongitude());
        cv.put("map", object.getMap());
        cv.put("formated_address", object.getFormattedAddress());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return this.database.insert("resto", null, cv);
    }

    @Override
    public Resto get(int id) {
        Resto object = null;

        // A null column list returns every column, and the selection matches the single _id.
        Cursor cursor = this.database.query("resto", null, "_id = " + id, null, null,
                null, null, null);

        // moveToFirst is false when no row has this id, so the method then returns null instead of
        // an empty Resto.
        if (cursor != null && cursor.moveToFirst()) {
            object = new Resto();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the table, rather than reading a wrong index.
            object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            object.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
            object.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
            object.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
            object.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
            object.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
            object.setPrixMenu(cursor.getString(cursor.getColumnIndexOrThrow("prix_menu")));

            object.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
            object.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            object.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
            object.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
            object.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("web_site")));
            object.setOuverture(cursor.getString(cursor.getColumnIndexOrThrow("ouverture")));
            // Coordinates are read as doubles and the two ids as ints; every other column is read
            // as a string.
            object.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            object.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            object.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
            object.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
        }

        // Closing here frees the cursor on both the found and not-found paths.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return object;
    }

    @Override
    public List<Resto> getAll() {
        // The list is created only once a first row exists, so an empty table yields null and
        // callers must check for null rather than for an empty list.
        List<Resto> objects = null;
        String selectQuery = "SELECT  * FROM resto";
        Cursor cursor = this.database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            objects = new ArrayList<>();
            // A do/while is needed because moveToFirst already sits on the first row; a loop that
            // started with moveToNext would skip it.
            do {
                Resto object = new Resto();
                object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                object.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
                object.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                object.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
                object.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
                object.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                object.setPrixMenu(cursor.getString(cursor.getColumnIndexOrThrow("prix_menu")));

                object.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
                object.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                object.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
                object.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
                object.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("web_site")));
                object.setOuverture(cursor.getString(cursor.getColumnIndexOrThrow("ouverture")));
                object.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                object.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                object.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
                object.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));

                objects.add(object);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return objects;
    }

    public List<Resto> getByIdVille(int idVille) {
        List<Resto> objects = null;
        // The city id is appended as a number, so the query selects only rows whose id_ville
        // equals it; results map exactly as in getAll and are null when no row matches.
        String selectQuery = "SELECT  * FROM resto WHERE id_ville = " + idVille;
        Cursor cursor = this.database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            objects = new ArrayList<>();
            do {
                Resto object = new Resto();
                object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                object.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
                object.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
                object.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
                object.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
                object.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                object.setPrixMenu(cursor.getString(cursor.getColumnIndexOrThrow("prix_menu")));

                object.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
                object.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                object.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
                object.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
                object.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("web_site")));
                object.setOuverture(cursor.getString(cursor.getColumnIndexOrThrow("ouverture")));
                object.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                object.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                object.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
                object.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));

                objects.add(object);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return objects;
    }

    @Override
    public int getCount() {
        // The count comes from fetching every row and reading the cursor's row count, so it is 0
        // when the table is empty.
        String countQuery = "SELECT  * FROM resto";
        Cursor cursor = this.database.rawQuery(countQuery, null);

        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count;
    }

    public int getCountByIdVille(int idVille) {
        // Same counting approach as getCount, limited to one city; a city with no restaurants
        // gives 0.
        String countQuery = "SELECT  * FROM resto WHERE id_ville = " + idVille;
        Cursor cursor = this.database.rawQuery(countQuery, null);

        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count;
    }

    @Override
    public int update(Resto object) {
        ContentValues cv = new ContentValues();

        // _id is left out because it is the match key; every other column is overwritten,
        // including with nulls the object holds.
        cv.put("id_ville", object.getIdVille());
        cv.put("nom", object.getNom());
        cv.put("nom_ville", object.getNomVille());
        cv.put("intro", object.getIntro());
        cv.put("img", object.getImg());
        cv.put("prix_menu", object.getPrixMenu());

        cv.put("adresse", object.getAdresse());
        cv.put("description", object.getDescription());
        cv.put("telephone", object.getTelephone());
        cv.put("mail", object.getMail());
        cv.put("web_site", object.getWebsite());
        cv.put("ouverture", object.getOuverture());
        cv.put("latitude", object.getLatitude());
        cv.put("longitude", object.getLongitude());
        cv.put("map", object.getMap());
        cv.put("formated_address", object.getFormattedAddress());

        // Returns the number of rows changed, which is 0 when no row has this id.
        return this.database.update("resto", cv, "_id = " + object.getId(), null);
    }

    @Override
    public void delete(Resto object) {
        this.database.delete("resto", "_id = " + object.getId(), null);
    }

    @Override
    public void deleteAll() {
        // A null where clause removes every row in the table.
        this.database.delete("resto", null, null);
    }

    public long insertResto(Resto resto) {
        // Existence is tested by a full read through get, so a row with this id is updated and
        // otherwise inserted.
        if (get(resto.getId()) == null) {
            // The result is the new row id here, but the count of updated rows in the other
            // branch, so callers cannot treat it as a row id in both cases.
            return add(resto);
        } else {
            return update(resto);
        }
    }
}
