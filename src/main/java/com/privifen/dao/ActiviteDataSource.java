/*
 * Maps Activite objects to rows of the SQLite table activite and back, through the database handle
 * inherited from DataSource, which must be opened before any method here runs. Writes copy the
 * object's getters into ContentValues and go through insert, update or delete. Reads build each
 * object column by column from a Cursor, which is closed before the method returns. Lookups by id
 * or by id_ville return null rather than an empty result when no row matches. insertActivite
 * combines get, add and update into one save step keyed on _id.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Activite;

import java.util.ArrayList;
import java.util.List;

public class ActiviteDataSource extends DataSource<Activite> {

    /**
     * Class Activité
     * @param context
     */
    public ActiviteDataSource(Context context) {
        // Only builds the helper; no database handle exists until open() is called on this
        // instance.
        super(context);
    }

    /**
     * Ajouter une activité
     * @param object
     * @return long
     */
    @Override
    public long add(Activite object) {
        ContentValues values = new ContentValues();
        // The caller's own id is stored as _id, so a row keeps the same key as the object, which
        // insertActivite relies on to choose between add and update.
        values.put("_id", object.getId());
        values.put("id_ville", object.getIdVille());
        values.put("titre", object.getTitre());
        values.put("nom_ville", object.getNomVille());
        values.put("nom_ville_mg", object.getNomVilleMg());
        values.put("aeroport", object.getAeroport());
        values.put("aeroport_code", object.getAeroportCode());
        values.put("img", object.getImg());
        values.put("short_desc", object.getShortDesc());
        values.put("description", object.getDescription());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long id = database.insert("activite", null, values);
        return id;
    }

    @Override
    public Activite get(int id) {
        Activite activite = null;

        // Passing null as the column list selects every column; the id is appended straight into
        // the where clause, with no selection arguments.
        Cursor cursor = database.query("activite", null, "_id = " + id,
                null, null, null, null, null);
        // moveToFirst returns false when no row has this _id, so activite stays null and null is
        // returned.
        if (cursor != null)
            if (cursor.moveToFirst()) {
                activite = new Activite();
                activite.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                activite.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
                activite.setTitre(cursor.getString(cursor.getColumnIndexOrThrow("titre")));
                activite.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
                activite.setNomVilleMg(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville_mg")));
                activite.setAeroport(cursor.getString(cursor.getColumnIndexOrThrow("aeroport")));
                activite.setAeroportCode(cursor.getString(cursor.getColumnIndexOrThrow("aeroport_code")));
                activite.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                activite.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));

            }
        // The cursor is closed on both the found and not-found paths, before the result is handed
        // back.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return activite;
    }

    public List<Activite> getByIdVille(int idVille) {
        List<Activite> activiteList = null;
        // Selects every activity of one city id, in whatever order SQLite yields the rows.
        String selectQuery = "SELECT  * FROM activite WHERE id_ville = " + idVille;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            if (cursor.moveToFirst()) {
                // The list is created only once a first row exists, so a city with no activities
                // gives null, not an empty list; callers must check for null.
                activiteList = new ArrayList<>();
                // A do-while is used because moveToFirst already placed the cursor on the first
                // row; calling moveToNext first would skip it.
                do {
                    Activite activite = new Activite();
                    activite.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    activite.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
                    activite.setTitre(cursor.getString(cursor.getColumnIndexOrThrow("titre")));
                    activite.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
                    activite.setNomVilleMg(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville_mg")));
                    activite.setAeroport(cursor.getString(cursor.getColumnIndexOrThrow("aeroport")));
                    activite.setAeroportCode(cursor.getString(cursor.getColumnIndexOrThrow("aeroport_code")));
                    activite.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                    activite.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("short_desc")));

                    activiteList.add(activite);
                } while (cursor.moveToNext());
            }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return activiteList;
    }

    /**
     * Obtenir tous les activités dans la base de donnée
     * @return List Activités
     */
    @Override
    public List<Activite> getAll() {
        // Stays null for an empty table, the same contract as getByIdVille.
        List<Activite> activiteList = null;
        String selectQuery = "SELECT  * FROM activite";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            if (cursor.moveToFirst()) {
                activiteList = new ArrayList<>();
                // Each pass turns the current cursor row into a new Activite, then moveToNext ends
                // the loop after the last row.
                do {
                    Activite activite = new Activite();
                    activite.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    activite.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
                    activite.setTitre(cursor.getString(cursor.getColumnIndexOrThrow("titre")));
                    activite.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
                    activite.setNomVilleMg(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville_mg")));
                    activite.setAeroport(cursor.getString(cursor.getColumnIndexOrThrow("aeroport")));
                    activite.setAeroportCode(cursor.getString(cursor.getColumnIndexOrThrow("aeroport_code")));
                    activite.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                    activite.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("short_desc")));

                    activiteList.add(activite);
                } while (cursor.moveToNext());
            }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return activiteList;
    }

    /**
     * Obtenir le nombre total d'activités dans la base de donnée
     * @return int
     */
    @Override
    public int getCount() {
        // The count is taken by fetching every row and reading Cursor.getCount, so the work grows
        // with the size of the table.
        String countQuery = "SELECT  * FROM activite";
        int count;
        Cursor cursor = database.rawQuery(countQuery, null);
        // A null cursor is reported as zero rows; otherwise the cursor is closed once its size has
        // been read.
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

    public int getCountByIdVille(int idVille) {
        // Same counting approach, limited to rows whose id_ville matches; a city with no
        // activities gives 0.
        String countQuery = "SELECT  * FROM activite WHERE id_ville = " + idVille;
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
     * Mise à jour d'une activité dans la BD
     * @param object
     * @return integer
     */
    @Override
    public int update(Activite object) {
        // _id is left out of the values, so the row keeps its key and only the other columns are
        // rewritten.
        ContentValues values = new ContentValues();
        values.put("id_ville", object.getIdVille());
        values.put("titre", object.getTitre());
        values.put("nom_ville", object.getNomVille());
        values.put("nom_ville_mg", object.getNomVilleMg());
        values.put("aeroport", object.getAeroport());
        values.put("aeroport_code", object.getAeroportCode());
        values.put("img", object.getImg());
        values.put("description", object.getDescription());
        values.put("short_desc", object.getShortDesc());

        // Returns the number of rows changed, 0 when no row has the object's _id.
        int count = database.update("activite", values, "_id = " + object.getId(), null);

        return count;
    }

    /**
     * Supprimer une activité de la BD
     * @param object
     */
    @Override
    public void delete(Activite object) {
        // Only the object's id is used; its other fields play no part in choosing the row.
        database.delete("activite", "_id = " + object.getId(), null);
    }

    /**
     * Supprimer toutes les activités de la BD
     */
    @Override
    public void deleteAll() {
        // A null where clause removes every row of the table.
        database.delete("activite", null, null);
    }

    /**
     * Tester l'activité passée en paramètre dans la BD :
     *      Si l'id existe dans la BD
     *      alors on fait un update de l'activité
     *      si non add l'activité en BD
     * @param activite
     * @return long integer
     */
    public long insertActivite(Activite activite) {
        long result;

        // Existence is tested with a full get, whose built object is thrown away; only its
        // null-ness matters.
        if (get(activite.getId()) == null) {
            result = add(activite);
        } else {
            result = update(activite);
        }

        // The value means different things per branch: for an absent id 5 it is the new row id
        // from add (or -1 on failure), for a present id 5 it is the changed-row count from update,
        // 1 when the row was rewritten.
        return result;
    }

    /**
     * Limiter le nombre de carateres.
     * @param description Str
     * @return Str
     */
    String getShortDesc(String description) {
        String result = description;

        // Cuts to the first 75 characters, e.g. an 80-character text keeps indices 0 to 74; text
        // of 75 characters or fewer is returned unchanged, and a null argument throws
        // NullPointerException.
        if (description.length() > 75) {
            result = description.substring(0, 75);
        }

        return result;
    }
}
