/*
 * Reads and writes rows of the owneddevices table, copying each row's six columns to and from
 * DeviceInfo fields. Callers must call open before any query and close afterwards. open builds a
 * DatabaseHelper from AppConfig's name and version and keeps its writable database in a field that
 * every method uses. Lookups copy columns by name. Saves use REPLACE, so a conflicting row is
 * swapped out, and deletes remove one device or all of them.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.DeviceInfo;

import java.util.ArrayList;

public class OwnedDeviceDao {

    Context context;
    SQLiteDatabase database;
    DatabaseHelper helper;

    public OwnedDeviceDao(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh helper on each call; any query made before open meets a null database field.
     */
    public void open() {
        helper = new DatabaseHelper(context, AppConfig.databaseName, null, AppConfig.databaseVersion);
        database = helper.getWritableDatabase();
    }

    /**
     * Closes the database before the helper that opened it; calling close without open fails on
     * the null fields.
     */
    public void close() {
        database.close();
        helper.close();
    }

    /**
     * Returns a new DeviceInfo either way: when no row has this id, its fields keep whatever
     * DeviceInfo sets by default. Only the first matching row is read.
     */
    public DeviceInfo getOwnedDevice(String DeviceId) {
        DeviceInfo owc = new DeviceInfo();
        String sqlOwnedContent = "select * from owneddevices where device_id=?";
        Cursor cOwnedContent = database.rawQuery(sqlOwnedContent, new String[]{DeviceId});
        if (cOwnedContent.moveToNext()) {
            Log.v("inside if", DeviceId);
            owc.deviceId = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_id"));
            owc.deviceType = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_type"));
            owc.deviceOs = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_os"));
            owc.deviceOsVersion = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_osversion"));
            owc.deviceAppVersion = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_appversion"));
            owc.activeDevice = cOwnedContent.getString(cOwnedContent.getColumnIndex("active_device"));
        }
        cOwnedContent.close();
        return owc;
    }

    /**
     * An empty table gives an empty list, never null. Rows come in whatever order SQLite returns,
     * since the query has no ORDER BY.
     */
    public ArrayList<DeviceInfo> getAllOwnedDevices() {
        ArrayList<DeviceInfo> owcs = new ArrayList<DeviceInfo>();
        String sqlOwnedContent = "select * from owneddevices";
        Cursor cOwnedContent = database.rawQuery(sqlOwnedContent, null);
        while (cOwnedContent.moveToNext()) {
            DeviceInfo owc = new DeviceInfo();
            owc.deviceId = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_id"));
            owc.deviceType = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_type"));
            owc.deviceOs = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_os"));
            owc.deviceOsVersion = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_osversion"));
            owc.deviceAppVersion = cOwnedContent.getString(cOwnedContent.getColumnIndex("device_appversion"));
            owc.activeDevice = cOwnedContent.getString(cOwnedContent.getColumnIndex("active_device"));
            owcs.add(owc);
        }
        cOwnedContent.close();
        return owcs;
    }

    public void saveOwnedDevice(DeviceInfo owc) {
        // REPLACE makes SQLite delete any row that conflicts on a unique or primary key before
        // inserting, so saving the same key twice leaves a single row.
        String sql = "REPLACE INTO owneddevices(device_id, device_type, device_os, device_osversion, device_appversion, active_device) VALUES(?, ?, ?, ?, ?, ?);";
        database.execSQL(sql, new String[]{owc.deviceId, owc.deviceType, owc.deviceOs, owc.deviceOsVersion, owc.deviceAppVersion, owc.activeDevice});
    }

    public void deleteOwnedDevice(String deviceId) {
        String sqlDelete = "DELETE FROM owneddevices where device_id=?";
        database.execSQL(sqlDelete, new String[]{deviceId});
    }

    public void deleteAllOwnedDevices() {
        String sqlDelete = "DELETE FROM owneddevices";
        database.execSQL(sqlDelete);
    }


}
