/*
 * Defines the schema of the app's local SQLite store as thirteen tables. Every column is text
 * except the integer autoincrement id of notifications. SQLiteOpenHelper calls onCreate the first
 * time the file is opened without a schema, and onUpgrade when the stored version is lower than
 * the one passed to the constructor. The upgrade path drops every table and recreates it from the
 * same statements, so a version increase empties the whole cache. No table references another, so
 * neither creation nor drop order carries any dependency.
 */
package com.obbera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each DAO in this package constructs its own instance with AppConfig's name and version, so all
 * of them open the same file and share this schema.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * name and version are passed straight through. On getWritableDatabase the framework compares
	 * version with the file's stored user_version to decide whether onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs once when the file has no schema yet (stored version 0), inside the framework's
	 * transaction, so a failing statement leaves no partial schema behind.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only bundles, menu, services, videos and bundlesservices (keyed on the pair) have a
		// unique key. REPLACE INTO on them overwrites the row with the same key, while on every
		// other table it always appends.
		String CreateTableBundles = "CREATE TABLE IF NOT EXISTS bundles(id text primary key, name text, description text, logo text, status text, from_search text, is_hotnew text, logo_big text);";
		String CreateTableMenu = "CREATE TABLE IF NOT EXISTS menu(id text primary key, name text, logo text, function text, ordernb text, mobile_logo text, mobile_color text);";
		String CreateTableServices = "CREATE TABLE IF NOT EXISTS services(id text primary key, name text, description text, type text, logo text, is_ppm text, is_ppv text, is_free text, status text, price text, link text, is_movie text, is_ownership text, from_search text, is_hotnew text, fav_id text, is_fav text, logo_big text);" ;
		// ownedcontent, bundlesprices, servicesprices, history, playlist, captions and
		// owneddevices have no key. Duplicate rows are therefore possible, and updates by a column
		// such as orderid touch every copy.
		String CreateTableOwnedServices = "CREATE TABLE IF NOT EXISTS ownedcontent(bundle_id text, service_id text, object_name text, expires text, type text, service_type text, is_renew text, orderid text, disconnect_time  text, is_disconnect text);";
		String CreateTableBundlesPrices = "CREATE TABLE IF NOT EXISTS bundlesprices(duration text, balance text, bundleid text, disconnect_time  text, plan_model text);";
		String CreateTableServicesPrices = "CREATE TABLE IF NOT EXISTS servicesprices(duration text, balance text, serviceid text, disconnect_time text, plan_model text);";
		String CreateTableBelongs = "CREATE TABLE IF NOT EXISTS bundlesservices(bundle_id text, service_id text, primary key(bundle_id, service_id) );";
		String CreateTableHistory = "CREATE TABLE IF NOT EXISTS history(orderid text, username text, bundle_id text, service_id text, object_name text, balance text, is_paid text, duration text, created text, paid_on text);";
		String CreateTablePlaylist = "CREATE TABLE IF NOT EXISTS playlist(service_id text, service_name text, url text, logo text);";
		String CreateTableVideos = "CREATE TABLE IF NOT EXISTS videos(video_id text primary key, video_name text, video_title text, video_description text, video_duration text, logo text, video_price text, service_id text, status text, video_trailer text, is_trailer text, from_search text, is_hotnew text,fav_id text, is_fav text, logo_big text, rating text, duration text);";
		String CreateTableCaption = "CREATE TABLE IF NOT EXISTS captions(id text, language text, video_id text);";
		String CreateTableOwnedDevices = "CREATE TABLE IF NOT EXISTS owneddevices(device_id text, device_type text, device_os text, device_osversion text, device_appversion text, active_device text);";
		// notifications is the only table with INTEGER PRIMARY KEY AUTOINCREMENT. SQLite assigns
		// id when an insert omits it and does not reuse the id of a deleted row while the table
		// exists.
		String CreateTableNotification = "CREATE TABLE IF NOT EXISTS notifications( id INTEGER PRIMARY KEY AUTOINCREMENT, message text, title text, type text, logo text, service_id text, service_type text, object text, time text, is_read text);";
		
		// IF NOT EXISTS makes each statement a no-op when its table is already there. Running
		// onCreate against an existing schema therefore changes nothing and keeps its rows.
		db.execSQL(CreateTableBundles);
		Log.v("DBConnect", CreateTableBundles);
		db.execSQL(CreateTableMenu);
		Log.v("DBConnect", CreateTableMenu);
		
		db.execSQL(CreateTableServices);
		Log.v("DBConnect", CreateTableServices);
		db.execSQL(CreateTableOwnedServices);
		Log.v("DBConnect", CreateTableOwnedServices);
		db.execSQL(CreateTableBundlesPrices);
		Log.v("DBConnect", CreateTableBundlesPrices);
		db.execSQL(CreateTableServicesPrices);
		Log.v("DBConnect", CreateTableServicesPrices);
		
		db.execSQL(CreateTableBelongs);
		Log.v("DBConnect", CreateTableBelongs);
		db.execSQL(CreateTableHistory);
		Log.v("DBConnect", CreateTableHistory);
		
		db.execSQL(CreateTablePlaylist);
		Log.v("DBConnect", CreateTablePlaylist);
		db.execSQL(CreateTableVideos);
		Log.v("DBConnect", CreateTableVideos);
		db.execSQL(CreateTableOwnedDevices);
		Log.v("DBConnect", CreateTableOwnedDevices);
		db.execSQL(CreateTableCaption);
		Log.v("DBConnect", CreateTableCaption);
		db.execSQL(CreateTableNotification);
		Log.v("DBConnect", CreateTableNotification);
	}

	/**
	 * Called when the stored version is below AppConfig's, inside the framework's transaction. It
	 * keeps no data. A schema change must be written both in onCreate and in the statements below,
	 * or fresh installs and upgraded installs end up with different columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table that onCreate makes has a matching drop here. A table added in one place but
		// not the other would survive an upgrade with its old columns, because the later CREATE
		// TABLE IF NOT EXISTS skips it.
		String DropTableBundles = "DROP TABLE IF EXISTS bundles";
		String DropTableServices = "DROP TABLE IF EXISTS services";
		String DropTableMenu = "DROP TABLE IF EXISTS menu";
		String DropTableOwnedServices = "DROP TABLE IF EXISTS ownedcontent";
		String DropTableBundlesPrices = "DROP TABLE IF EXISTS bundlesprices";
		String DropTableServicesPrices = "DROP TABLE IF EXISTS servicesprices";
		
		String DropTableBelongs = "DROP TABLE IF EXISTS bundlesservices";
		String DropTableHistory = "DROP TABLE IF EXISTS history";
		String DropTablePlaylist = "DROP TABLE IF EXISTS playlist";
		String DropTableVideos = "DROP TABLE IF EXISTS videos";
		String DropTableCaption = "DROP TABLE IF EXISTS captions";
		String DropTableOwnedDevices = "DROP TABLE IF EXISTS owneddevices";
		String DropTableNotification = "DROP TABLE IF EXISTS notifications";
		// IF EXISTS lets an upgrade from a schema that lacked some table go through without an
		// error.
		db.execSQL(DropTableBundles);
		db.execSQL(DropTableServices);
		db.execSQL(DropTableMenu);
		db.execSQL(DropTableOwnedServices);
		db.execSQL(DropTableBundlesPrices);
		db.execSQL(DropTableServicesPrices);
		
		db.execSQL(DropTableBelongs);
		db.execSQL(DropTableHistory);
		db.execSQL(DropTablePlaylist);
		db.execSQL(DropTableVideos);
		db.execSQL(DropTableCaption);
		
		db.execSQL(DropTableOwnedDevices);
		db.execSQL(DropTableNotification);

		// These strings repeat onCreate's. The services statement differs only in the missing
		// space before fav_id, which SQLite ignores.
		String CreateTableBundles = "CREATE TABLE IF NOT EXISTS bundles(id text primary key, name text, description text, logo text, status text, from_search text, is_hotnew text, logo_big text);";
		String CreateTableMenu = "CREATE TABLE IF NOT EXISTS menu(id text primary key, name text, logo text, function text, ordernb text, mobile_logo text, mobile_color text);";
		String CreateTableServices = "CREATE TABLE IF NOT EXISTS services(id text primary key, name text, description text, type text, logo text, is_ppm text, is_ppv text, is_free text, status text, price text, link text, is_movie text, is_ownership text, from_search text, is_hotnew text,fav_id text, is_fav text, logo_big text);";
		String CreateTableOwnedServices = "CREATE TABLE IF NOT EXISTS ownedcontent(bundle_id text, service_id text, object_name text, expires text, type text, service_type text, is_renew text, orderid text, disconnect_time  text, is_disconnect text);";
		String CreateTableBundlesPrices = "CREATE TABLE IF NOT EXISTS bundlesprices(duration text, balance text, bundleid text, disconnect_time  text, plan_model text);";
		String CreateTableServicesPrices = "CREATE TABLE IF NOT EXISTS servicesprices(duration text, balance text, serviceid text, disconnect_time text, plan_model text);";
		String CreateTableBelongs = "CREATE TABLE IF NOT EXISTS bundlesservices(bundle_id text, service_id text, primary key(bundle_id, service_id) );";
		String CreateTableHistory = "CREATE TABLE IF NOT EXISTS history(orderid text, username text, bundle_id text, service_id text, object_name text, balance text, is_paid text, duration text, created text, paid_on text);";
		String CreateTablePlaylist = "CREATE TABLE IF NOT EXISTS playlist(service_id text, service_name text, url text, logo text);";
		String CreateTableVideos = "CREATE TABLE IF NOT EXISTS videos(video_id text primary key, video_name text, video_title text, video_description text, video_duration text, logo text, video_price text, service_id text, status text, video_trailer text, is_trailer text, from_search text, is_hotnew text,fav_id text, is_fav text, logo_big text, rating text, duration text);";
		String CreateTableCaption = "CREATE TABLE IF NOT EXISTS captions(id text, language text, video_id text);";
		String CreateTableOwnedDevices = "CREATE TABLE IF NOT EXISTS owneddevices(device_id text, device_type text, device_os text, device_osversion text, device_appversion text, active_device text);";
		String CreateTableNotification = "CREATE TABLE IF NOT EXISTS notifications( id INTEGER PRIMARY KEY AUTOINCREMENT, message text, title text, type text, logo text, service_id text, service_type text, object text, time text, is_read text);";
		
		// All tables were just dropped, so IF NOT EXISTS always creates them here, and every table
		// is empty once the upgrade returns.
		db.execSQL(CreateTableBundles);
		Log.v("DBConnect", CreateTableBundles);
		db.execSQL(CreateTableMenu);
		Log.v("DBConnect", CreateTableMenu);
		db.execSQL(CreateTableServices);
		Log.v("DBConnect", CreateTableServices);
		db.execSQL(CreateTableOwnedServices);
		Log.v("DBConnect", CreateTableOwnedServices);
		db.execSQL(CreateTableBundlesPrices);
		Log.v("DBConnect", CreateTableBundlesPrices);
		db.execSQL(CreateTableServicesPrices);
		Log.v("DBConnect", CreateTableServicesPrices);
		
		db.execSQL(CreateTableBelongs);
		Log.v("DBConnect", CreateTableBelongs);
		db.execSQL(CreateTableHistory);
		Log.v("DBConnect", CreateTableHistory);
		db.execSQL(CreateTablePlaylist);
		Log.v("DBConnect", CreateTablePlaylist);
		db.execSQL(CreateTableVideos);
		Log.v("DBConnect", CreateTableVideos);
		db.execSQL(CreateTableOwnedDevices);
		Log.v("DBConnect", CreateTableOwnedDevices);
		db.execSQL(CreateTableCaption);
		Log.v("DBConnect", CreateTableCaption);
		db.execSQL(CreateTableNotification);
		Log.v("DBConnect", CreateTableNotification);
	}

}
