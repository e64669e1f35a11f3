/*
 * Maintains the bundlesservices link table, which records which services belong to which bundle.
 * Each link is carried in a Credentials object used as a plain pair: value holds bundle_id and key
 * holds service_id, in both reads and writes. Links can be looked up by pair, by bundle, by
 * service or all at once, and deleted by the same criteria; open must run before any of these.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbera.classes.AppConfig;
import com.obbera.model.Credentials;

import java.util.ArrayList;

public class BundleServiceDao {
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	Context context;
	
	public BundleServiceDao(Context con){
		context = con;
	}

	public void open(){
		dbHelper = new DatabaseHelper(context , AppConfig.databaseName , null , AppConfig.databaseVersion);
		database = dbHelper.getWritableDatabase();
	}

	public void close(){
		database.close();
		dbHelper.close();
	}
	
	/**
	 * Returns null when the bundle and service are not linked, so a null result means no link.
	 */
	public Credentials getBundleService(String BundleId , String ServiceID){
		Credentials  blngs = null;
		
		String sqlBelongs = "select * from bundlesservices WHERE bundle_id=? and service_id=?";
		Cursor cBelongs = database.rawQuery(sqlBelongs,new String[]{BundleId,ServiceID});
		if(cBelongs.moveToNext()){
			blngs = new Credentials();
			// value takes the bundle id and key takes the service id; swapping them here would
			// break the round trip with saveBundleService.
			blngs.value = cBelongs.getString(cBelongs.getColumnIndex("bundle_id"));
			blngs.key = cBelongs.getString(cBelongs.getColumnIndex("service_id"));
		}
		cBelongs.close();
		return blngs;
	}
	

	public ArrayList<Credentials> getAllBundleServices(){

		ArrayList<Credentials>  blngs = new ArrayList<Credentials>();
		
		String sqlBelongs = "select * from bundlesservices";
		Cursor cBelongs = database.rawQuery(sqlBelongs,null);
		while(cBelongs.moveToNext()){
			Credentials bl = new Credentials();
			bl.value = cBelongs.getString(cBelongs.getColumnIndex("bundle_id"));
			bl.key = cBelongs.getString(cBelongs.getColumnIndex("service_id"));
			blngs.add(bl);
		}
		cBelongs.close();
		return blngs;
	}

	public ArrayList<Credentials> getBundleServicesByBundle(String BundleId){

		ArrayList<Credentials>  blngs = new ArrayList<Credentials>();
		
		String sqlBelongs = "select * from bundlesservices WHERE bundle_id=?";
		Cursor cBelongs = database.rawQuery(sqlBelongs,new String[]{BundleId});
		while(cBelongs.moveToNext()){
			Credentials bl = new Credentials();
			bl.value = cBelongs.getString(cBelongs.getColumnIndex("bundle_id"));
			bl.key = cBelongs.getString(cBelongs.getColumnIndex("service_id"));
			blngs.add(bl);
		}
		cBelongs.close();
		return blngs;
	}

	public ArrayList<Credentials> getBundleServicesByService(String ServiceId){
		ArrayList<Credentials>  blngs = new ArrayList<Credentials>();
		
		String sqlBelongs = "select * from bundlesservices WHERE service_id=?";
		Cursor cBelongs = database.rawQuery(sqlBelongs,new String[]{ServiceId});
		while(cBelongs.moveToNext()){
			Credentials bl = new Credentials();
			bl.value = cBelongs.getString(cBelongs.getColumnIndex("bundle_id"));
			bl.key = cBelongs.getString(cBelongs.getColumnIndex("service_id"));
			blngs.add(bl);
		}
		cBelongs.close();
		return blngs;
	}
	
	/**
	 * bln.value is written as bundle_id and bln.key as service_id, matching the mapping the
	 * readers above use.
	 */
	public void saveBundleService(Credentials bln){
		String sql = "REPLACE INTO bundlesservices(bundle_id, service_id) VALUES(?, ?);";
		database.execSQL(sql,new String[]{bln.value,bln.key});
	}
	
	public void deleteAllBundleServices(){
		String sql = "delete from bundlesservices;";
		database.execSQL(sql);
	}
	
	public void deleteBundleServicesByBundle(String BundleId){
		String sql = "delete from bundlesservices where bundle_id=?";
		database.execSQL(sql, new String[]{BundleId});
	}
	
	/**
	 * Removes the service from every bundle that lists it.
	 */
	public void deleteBundleServicesByService(String ServiceId){
		String sql = "delete from bundlesservices where service_id=?";
		database.execSQL(sql, new String[]{ServiceId});
	}
	
}
