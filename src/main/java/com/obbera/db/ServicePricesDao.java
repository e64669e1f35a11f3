/*
 * Keeps price rows per service in the servicesprices table and turns them into ServicePrice
 * objects. After open, callers can list all prices or list one service's prices filtered by
 * plan_model '0' or '1'. They can also save a row with REPLACE, or delete prices by service, for
 * every service, or by service type through a subquery on the services table. Each of the three
 * readers repeats the same cursor-to-object copy, so a new column must be added to all three.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbera.classes.AppConfig;
import com.obbera.model.ServicePrice;

import java.util.ArrayList;

public class ServicePricesDao {

    Context context;
    SQLiteDatabase database;
    DatabaseHelper helper;

    public ServicePricesDao(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method; each call builds a new DatabaseHelper and replaces the
     * stored database reference.
     */
    public void open() {
        helper = new DatabaseHelper(context, AppConfig.databaseName, null, AppConfig.databaseVersion);
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
        helper.close();
    }

    /**
     * Returns every row with no ordering or filter; an empty table yields an empty list.
     */
    public ArrayList<ServicePrice> getAllPrices() {
        ArrayList<ServicePrice> prices = new ArrayList<ServicePrice>();
        String sqlServicesPrices = "SELECT * FROM servicesprices";
        Cursor cServicesPrices = database.rawQuery(sqlServicesPrices, null);
        while (cServicesPrices.moveToNext()) {
            ServicePrice prc = new ServicePrice();
            prc.balance = cServicesPrices.getString(cServicesPrices.getColumnIndex("balance"));
            prc.duration = cServicesPrices.getString(cServicesPrices.getColumnIndex("duration"));
            prc.serviceId = cServicesPrices.getString(cServicesPrices.getColumnIndex("serviceid"));
            prc.disconnectTime = cServicesPrices.getString(cServicesPrices.getColumnIndex("disconnect_time"));
            prc.planModel = cServicesPrices.getString(cServicesPrices.getColumnIndex("plan_model"));
            prices.add(prc);
        }
        cServicesPrices.close();
        return prices;
    }

    /**
     * Matches plan_model against the text '0'. A service whose rows are all under plan '1' returns
     * an empty list here, and so does an unknown ServiceId.
     */
    public ArrayList<ServicePrice> getServicePricesPlan0(String ServiceId) {
        ArrayList<ServicePrice> prices = new ArrayList<ServicePrice>();
        String sqlServicesPrices = "SELECT * FROM servicesprices WHERE serviceid=? and plan_model='0'";
        Cursor cServicesPrices = database.rawQuery(sqlServicesPrices,
                new String[]{ServiceId});
        while (cServicesPrices.moveToNext()) {
            ServicePrice prc = new ServicePrice();
            prc.balance = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("balance"));
            prc.duration = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("duration"));
            prc.serviceId = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("serviceid"));
            prc.disconnectTime = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("disconnect_time"));
            prc.planModel = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("plan_model"));
            prices.add(prc);
        }
        cServicesPrices.close();
        return prices;
    }

    /**
     * Identical to the plan '0' reader except that the filter is plan_model '1'.
     */
    public ArrayList<ServicePrice> getServicePricesPlan1(String ServiceId) {
        ArrayList<ServicePrice> prices = new ArrayList<ServicePrice>();
        String sqlServicesPrices = "SELECT * FROM servicesprices WHERE serviceid=? and plan_model='1'";
        Cursor cServicesPrices = database.rawQuery(sqlServicesPrices,
                new String[]{ServiceId});
        while (cServicesPrices.moveToNext()) {
            ServicePrice prc = new ServicePrice();
            prc.balance = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("balance"));
            prc.duration = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("duration"));
            prc.serviceId = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("serviceid"));
            prc.disconnectTime = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("disconnect_time"));
            prc.planModel = cServicesPrices.getString(cServicesPrices
                    .getColumnIndex("plan_model"));
            prices.add(prc);
        }
        cServicesPrices.close();
        return prices;
    }

    public void savePrice(ServicePrice price) {
        // The column order here starts with duration, unlike the readers, so the bind array must
        // follow duration, balance, serviceid, disconnect_time, plan_model.
        String sqlBundlesPrices = "REPLACE INTO servicesprices(duration, balance, serviceid, disconnect_time, plan_model) VALUES (?, ?, ?, ?, ?);";
        database.execSQL(sqlBundlesPrices, new String[]{price.duration, price.balance, price.serviceId, price.disconnectTime, price.planModel});

    }

    public void deleteAllPrices() {
        database.execSQL("DELETE FROM servicesprices");
    }

    /**
     * Removes every row of one service, whatever its plan_model value.
     */
    public void deletePricesForService(String ServiceId) {
        database.execSQL("DELETE FROM servicesprices WHERE serviceid=?",
                new String[]{ServiceId});
    }

    /**
     * Deletes prices whose serviceid matches an id in services with type 'vod' and the given
     * is_movie value. For example, is_movie "1" clears only those vod services flagged "1", and
     * services of other types keep their prices.
     */
    public void deletePricesForVodMovie(String is_movie) {
        database.execSQL(
                "DELETE FROM servicesprices WHERE serviceid IN (SELECT id FROM services WHERE type='vod' AND is_movie=?)",
                new String[]{is_movie});
    }

    /**
     * Uses the same subquery pattern for type 'live'; price rows whose serviceid has no match in
     * services are left untouched.
     */
    public void deleteLivePrices() {
        database.execSQL("DELETE FROM servicesprices WHERE serviceid IN (SELECT id FROM services WHERE type='live')");
    }

}
