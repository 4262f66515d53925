/*
 * Stores the services offered by hotels in the "service" table, mapping each row to and from a
 * Service object. Each row carries two keys: _id, the database row id read into idBDD, and
 * id_service, the service's own id. get and update match on _id, while the delete methods match on
 * id_service and id_hotel. insertService deletes any existing row for the same hotel and service,
 * then inserts a new one.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceDataSource extends DataSource<Service> {

    public ServiceDataSource(Context context) {
        super(context);
    }

    @Override
    public long add(Service service) {
        ContentValues cv = new ContentValues();

        // _id is not written, so the row key is left to the table, and id_service holds the
        // service's own id.
        cv.put("id_service", service.getId());
        cv.put("id_hotel", service.getIdHotel());
        cv.put("img", service.getImg());
        cv.put("nom", service.getNom());

        return this.database.insert("service", null, cv);
    }

    @Override
    public Service get(int id) {
        Service object = null;

        // The argument is matched against the row _id, which is the idBDD value, not the service
        // id.
        Cursor cursor = this.database.query("service", null, "_id = " + id, null,
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            object = new Service();
            // Both keys are read back so that update, which matches on idBDD, can find this row
            // again.
            object.setIdBDD(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id_service")));
            object.setIdHotel(cursor.getInt(cursor.getColumnIndexOrThrow("id_hotel")));
            object.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
            object.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return object;
    }

    @Override
    public List<Service> getAll() {
        List<Service> objects = null;
        String selectQuery = "SELECT  * FROM service";
        Cursor cursor = this.database.rawQuery(selectQuery, null);

        // As with the other list readers, the list is null when no row exists, and the do/while
        // keeps the first row that moveToFirst selected.
        if (cursor != null && cursor.moveToFirst()) {
            objects = new ArrayList<>();
            do {
                Service object = new Service();
                object.setIdBDD(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id_service")));
                object.setIdHotel(cursor.getInt(cursor.getColumnIndexOrThrow("id_hotel")));
                object.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                object.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));

                objects.add(object);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return objects;
    }

    public List<Service> getByIdHotel(int idHotel) {
        List<Service> objects = null;
        // Only rows for this hotel are returned; a hotel with no services gives null.
        String selectQuery = "SELECT  * FROM service WHERE id_hotel = " + idHotel;
        Cursor cursor = this.database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            objects = new ArrayList<>();
            do {
                Service object = new Service();
                object.setIdBDD(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id_service")));
                object.setIdHotel(cursor.getInt(cursor.getColumnIndexOrThrow("id_hotel")));
                object.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                object.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));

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
        // Counts by fetching all rows and reading the cursor's row count.
        String countQuery = "SELECT  * FROM service";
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
    public int update(Service object) {
        ContentValues cv = new ContentValues();

        cv.put("id_service", object.getId());
        cv.put("id_hotel", object.getIdHotel());
        cv.put("img", object.getImg());
        cv.put("nom", object.getNom());

        // The match uses idBDD, so only an object read back from the table carries the _id this
        // needs; the result is the number of rows changed.
        return this.database.update("service", cv, "_id = " + object.getIdBDD(), null);
    }

    @Override
    public void delete(Service object) {
        // Only id_service is matched, so this removes that service for every hotel, while deleteBy
        // limits the removal to one hotel.
        this.database.delete("service", "id_service = " + object.getId(), null);
    }

    public void deleteBy(int idHotel, int idService) {
        this.database.delete("service", "id_hotel = " + idHotel + " AND id_service = " + idService, null);
    }

    public void deleteByIdHotel(int idHotel) {
        // Removes every service row linked to the given hotel.
        this.database.delete("service", "id_hotel = " + idHotel, null);
    }

    @Override
    public void deleteAll() {
        this.database.delete("service", null, null);
    }

    // Replaces any existing row for the same hotel and service.
    public long insertService(Service service) {
        // Deleting first means repeated calls for the same hotel and service leave one row instead
        // of duplicates; the result is add's row id, or -1 if the insert fails.
        deleteBy(service.getIdHotel(), service.getId());
        return add(service);
    }
}
