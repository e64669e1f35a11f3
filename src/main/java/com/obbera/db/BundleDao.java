/*
 * Stores and reads bundle rows in the app's SQLite database, and joins them with the ownership and
 * service-link tables. Callers construct it with a Context, call open to get a writable database
 * from a DatabaseHelper built from AppConfig's name and version, run queries or updates, then call
 * close. Every read maps each cursor row column by column into a Bundle2. The owned-content reads
 * also fill an OwnedContent and return the two together in an Object array. All methods use the
 * shared database field, so none of them works before open or after close.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obbera.classes.AppConfig;
import com.obbera.model.Bundle2;
import com.obbera.model.OwnedContent;

import java.util.ArrayList;

public class BundleDao {

	/**
	 * Set by open and released by close; open builds a new helper every time it runs.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	Context context;

	public BundleDao(Context ctx){
		context = ctx;
	}

	/**
	 * Must be called before any other method, because each one dereferences database, which stays
	 * null until here.
	 */
	public void open(){
		dbHelper = new DatabaseHelper(context , AppConfig.databaseName , null , AppConfig.databaseVersion);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database handle before the helper that produced it; calling this without a prior
	 * open throws NullPointerException on the null fields.
	 */
	public void close(){
		database.close();
		dbHelper.close();
	}

	/**
	 * Inserts the bundle. If the new row collides with an existing one on a unique key such as id,
	 * SQLite's REPLACE deletes the old row first, so the values are overwritten rather than
	 * merged. Each of the eight fields must be non-null, because SQLiteStatement.bindString
	 * rejects null.
	 */
	public void saveBundle(Bundle2 bndl){
		String sql = "REPLACE INTO bundles(id, name, description, logo, status, from_search, is_hotnew, logo_big) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";

		SQLiteStatement stmt = database.compileStatement(sql);

		// Bind positions follow the column list in the SQL text, so reordering either one without
		// the other stores values in the wrong columns.
		stmt.bindString(1,bndl.id);
		stmt.bindString(2,bndl.name);
		stmt.bindString(3,bndl.description);
		stmt.bindString(4,bndl.logo);
		stmt.bindString(5,bndl.status);
		stmt.bindString(6,bndl.fromSearch);
		stmt.bindString(7,bndl.isHotNew);
		stmt.bindString(8,bndl.logoBig);

		stmt.execute();
	}

	/**
	 * Returns null when no row has this id; if several rows match, only the first one the cursor
	 * yields is used.
	 */
	public Bundle2 getBundle(String BundleId) {

		Bundle2 bndl = null;

		String sqlbundles = "select * from bundles where id=?";
		Cursor cbundles = database.rawQuery(sqlbundles,new String[]{BundleId});
		if(cbundles.moveToNext()){
			bndl = new Bundle2();
			bndl.id = cbundles.getString(cbundles.getColumnIndex("id"));
			bndl.name = cbundles.getString(cbundles.getColumnIndex("name"));
			bndl.description = cbundles.getString(cbundles.getColumnIndex("description"));
			bndl.logo = cbundles.getString(cbundles.getColumnIndex("logo"));
			bndl.status = cbundles.getString(cbundles.getColumnIndex("status"));
			bndl.fromSearch = cbundles.getString(cbundles.getColumnIndex("from_search"));
			bndl.isHotNew = cbundles.getString(cbundles.getColumnIndex("is_hotnew"));
			bndl.logoBig = cbundles.getString(cbundles.getColumnIndex("logo_big"));
		}

		cbundles.close();

		return bndl;
	}

	/**
	 * Builds one of three queries from the two string arguments. Neither argument may be null,
	 * since both are compared with equals.
	 */
	public ArrayList<Bundle2> getBundlesPaged(String RowsNumber, String OffsetNumber){
		ArrayList<Bundle2> bundles = new ArrayList<Bundle2>();

		String sqlbundles;
		
		// With both arguments empty, no paging is applied: every row whose from_search is '0' is
		// returned, in whatever order SQLite yields them.
		if (RowsNumber.equals("") && OffsetNumber.equals("")){
		sqlbundles = "select * from bundles where from_search ='0';";
		} else if (OffsetNumber.equals("0")){
		sqlbundles = "select * from bundles ORDER BY name ASC LIMIT " + RowsNumber + ";"; 
		} else{
			sqlbundles = "select * from bundles ORDER BY name ASC LIMIT " + RowsNumber + " OFFSET " + OffsetNumber + ";"; 
		}
		
		Cursor cbundles = database.rawQuery(sqlbundles,null);
		while(cbundles.moveToNext()){
			Bundle2 bndl = new Bundle2();
			bndl.id = cbundles.getString(cbundles.getColumnIndex("id"));
			bndl.name = cbundles.getString(cbundles.getColumnIndex("name"));
			bndl.description = cbundles.getString(cbundles.getColumnIndex("description"));
			bndl.logo = cbundles.getString(cbundles.getColumnIndex("logo"));
			bndl.status = cbundles.getString(cbundles.getColumnIndex("status"));
			bndl.fromSearch = cbundles.getString(cbundles.getColumnIndex("from_search"));
			bndl.isHotNew = cbundles.getString(cbundles.getColumnIndex("is_hotnew"));
			bndl.logoBig = cbundles.getString(cbundles.getColumnIndex("logo_big"));
			bundles.add(bndl);
		}

		cbundles.close();

		return bundles;
	}


	/**
	 * Inner-joins bundles with ownedcontent, so a bundle with no ownership row is left out and a
	 * bundle with several ownership rows appears once per row. Element 0 of each array is the
	 * Bundle2 and element 1 is the OwnedContent, and callers must cast them accordingly.
	 */
	public ArrayList<Object[]> getOwnedBundles(){

		ArrayList<Object[]> bundles = new ArrayList<Object[]>();

		String sqlbundles = "select * from bundles,ownedcontent where bundles.id = ownedcontent.bundle_id";

		Cursor cbundles = database.rawQuery(sqlbundles,null);
		while(cbundles.moveToNext()){
			Bundle2 bndl = new Bundle2();
			bndl.id = cbundles.getString(cbundles.getColumnIndex("id"));
			bndl.name = cbundles.getString(cbundles.getColumnIndex("name"));
			bndl.description = cbundles.getString(cbundles.getColumnIndex("description"));
			bndl.logo = cbundles.getString(cbundles.getColumnIndex("logo"));
			bndl.status = cbundles.getString(cbundles.getColumnIndex("status"));
			bndl.fromSearch = cbundles.getString(cbundles.getColumnIndex("from_search"));
			bndl.isHotNew = cbundles.getString(cbundles.getColumnIndex("is_hotnew"));
			bndl.logoBig = cbundles.getString(cbundles.getColumnIndex("logo_big"));

			// The ownership fields come from the same joined row as the bundle fields above.
			OwnedContent owc = new OwnedContent();
			owc.bundleId = cbundles.getString(cbundles.getColumnIndex("bundle_id"));
			owc.serviceId = cbundles.getString(cbundles.getColumnIndex("service_id"));
			owc.objectName = cbundles.getString(cbundles.getColumnIndex("object_name"));
			owc.expires = cbundles.getString(cbundles.getColumnIndex("expires"));
			owc.type = cbundles.getString(cbundles.getColumnIndex("type"));
			owc.serviceType = cbundles.getString(cbundles.getColumnIndex("service_type"));
			owc.isRenew = cbundles.getString(cbundles.getColumnIndex("is_renew"));
			owc.orderId = cbundles.getString(cbundles.getColumnIndex("orderid"));
			owc.disconnectTime = cbundles.getString(cbundles.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cbundles.getString(cbundles.getColumnIndex("is_disconnect"));

			Object[] obj = {bndl , owc};

			bundles.add(obj);
		}

		cbundles.close();

		return bundles;
	}

	/**
	 * Returns the bundles linked to one service through bundlesservices. A service id with no
	 * links gives an empty list.
	 */
	public ArrayList<Bundle2> getBundlesByService(String ServiceId){

		ArrayList<Bundle2> bundles = new ArrayList<Bundle2>();

		String sqlbundles = "select * from bundles,bundlesservices where bundles.id=bundlesservices.bundle_id and bundlesservices.service_id=?";

		Cursor cbundles = database.rawQuery(sqlbundles,new String[]{ServiceId});
		while(cbundles.moveToNext()){
			Bundle2 bndl = new Bundle2();
			bndl.id = cbundles.getString(cbundles.getColumnIndex("id"));
			bndl.name = cbundles.getString(cbundles.getColumnIndex("name"));
			bndl.description = cbundles.getString(cbundles.getColumnIndex("description"));
			bndl.logo = cbundles.getString(cbundles.getColumnIndex("logo"));
			bndl.status = cbundles.getString(cbundles.getColumnIndex("status"));
			bndl.fromSearch = cbundles.getString(cbundles.getColumnIndex("from_search"));
			bndl.isHotNew = cbundles.getString(cbundles.getColumnIndex("is_hotnew"));
			bndl.logoBig = cbundles.getString(cbundles.getColumnIndex("logo_big"));
			bundles.add(bndl);
		}

		cbundles.close();

		return bundles;
	}


	/**
	 * With an empty query no name search is run and an empty list is returned.
	 */
	public ArrayList<Bundle2> searchBundlesByName(String QueryName){

		ArrayList<Bundle2> bundles = new ArrayList<Bundle2>();

		String sqlbundles = "";
		if (!QueryName.equals("")){
			// LIKE with % on both sides matches the query anywhere in the name, so "sport" matches
			// "Winter Sports"; SQLite's LIKE ignores case for ASCII letters by default. Results
			// are ordered by id, not by name.
			sqlbundles = "select * from bundles WHERE name LIKE  ? ORDER BY id";
		} else {
			return bundles;
		}
		Cursor cbundles = database.rawQuery(sqlbundles,new String[]{ String.valueOf("%" + QueryName + "%")});

		while(cbundles.moveToNext()){
			Bundle2 bndl = new Bundle2();
			bndl.id = cbundles.getString(cbundles.getColumnIndex("id"));
			bndl.name = cbundles.getString(cbundles.getColumnIndex("name"));
			bndl.description = cbundles.getString(cbundles.getColumnIndex("description"));
			bndl.logo = cbundles.getString(cbundles.getColumnIndex("logo"));
			bndl.status = cbundles.getString(cbundles.getColumnIndex("status"));
			bndl.fromSearch = cbundles.getString(cbundles.getColumnIndex("from_search"));
			bndl.isHotNew = cbundles.getString(cbundles.getColumnIndex("is_hotnew"));
			bndl.logoBig = cbundles.getString(cbundles.getColumnIndex("logo_big"));
			bundles.add(bndl);
		}

		cbundles.close();

		return bundles;
	}

	/**
	 * Same pairing as getOwnedBundles, limited to bundles whose name matches.
	 */
	public ArrayList<Object[]> searchOwnedBundlesByName(String QueryText){

		// Unlike searchBundlesByName, there is no early return for an empty query: the pattern
		// becomes "%%", which matches every non-null name, so every owned pairing is returned.
		ArrayList<Object[]> bundles = new ArrayList<Object[]>();

		String sqlbundles = "select * from bundles,ownedcontent where bundles.id = ownedcontent.bundle_id and bundles.name like ?";

		Cursor cbundles = database.rawQuery(sqlbundles,new String[]{String.valueOf("%" + QueryText + "%")});
		while(cbundles.moveToNext()){
			Bundle2 bndl = new Bundle2();
			bndl.id = cbundles.getString(cbundles.getColumnIndex("id"));
			bndl.name = cbundles.getString(cbundles.getColumnIndex("name"));
			bndl.description = cbundles.getString(cbundles.getColumnIndex("description"));
			bndl.logo = cbundles.getString(cbundles.getColumnIndex("logo"));
			bndl.status = cbundles.getString(cbundles.getColumnIndex("status"));
			bndl.fromSearch = cbundles.getString(cbundles.getColumnIndex("from_search"));
			bndl.isHotNew = cbundles.getString(cbundles.getColumnIndex("is_hotnew"));
			bndl.logoBig = cbundles.getString(cbundles.getColumnIndex("logo_big"));

			OwnedContent owc = new OwnedContent();
			owc.bundleId = cbundles.getString(cbundles.getColumnIndex("bundle_id"));
			owc.serviceId = cbundles.getString(cbundles.getColumnIndex("service_id"));
			owc.objectName = cbundles.getString(cbundles.getColumnIndex("object_name"));
			owc.expires = cbundles.getString(cbundles.getColumnIndex("expires"));
			owc.type = cbundles.getString(cbundles.getColumnIndex("type"));
			owc.serviceType = cbundles.getString(cbundles.getColumnIndex("service_type"));
			owc.isRenew = cbundles.getString(cbundles.getColumnIndex("is_renew"));
			owc.orderId = cbundles.getString(cbundles.getColumnIndex("orderid"));
			owc.disconnectTime = cbundles.getString(cbundles.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cbundles.getString(cbundles.getColumnIndex("is_disconnect"));
			// The element order matches getOwnedBundles, so the same casting code handles both
			// lists.
			Object[] obj = {bndl , owc};

			bundles.add(obj);
		}

		cbundles.close();

		return bundles;
	}


	/**
	 * This statement touches only the bundles table; price and service-link rows that use these
	 * ids are not removed here.
	 */
	public void deleteAllBundles(){
		String sqlbundles = "DELETE FROM bundles";
		database.execSQL(sqlbundles);
	}

	/**
	 * Deleting an id that does not exist changes nothing and raises no error.
	 */
	public void deleteBundle(String BundleId){
		String sql = "DELETE FROM bundles where id=?";
		database.execSQL(sql , new String[]{BundleId});
	}

	/**
	 * Writes the literal status 'unlocked'; use updateBundleStatus to set any other value.
	 */
	public void unlockBundle(String BundleId){
		String sql = "update bundles set status='unlocked' where id=?";
		database.execSQL(sql , new String[]{BundleId});
	}

	/**
	 * Status is bound first and the id second, matching the order of the two placeholders in the
	 * SQL text.
	 */
	public void updateBundleStatus(String BundleId, String Status){
		String sql = "update bundles set status= ? where id=?";
		database.execSQL(sql , new Object[]{Status, BundleId});
	}


	/**
	 * Runs exactly the same statement as updateBundleStatus, so the two are interchangeable.
	 */
	public void setBundleStatus(String BundleId, String Status){
		String sql = "update bundles set status= ? where id=?";
		database.execSQL(sql , new Object[]{Status, BundleId});
	}
}
