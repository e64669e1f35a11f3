/*
 * Persists OwnedContent records in the ownedcontent table. It reads them back either all at once
 * or only those whose object_name holds the text 'null'. Like the other DAOs here, open() builds a
 * DatabaseHelper and keeps its writable SQLiteDatabase, which every query, update and insert uses
 * until close().
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.OwnedContent;

import java.util.ArrayList;

public class OwnedContentDao {
	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public OwnedContentDao (Context context){
		this.context = context;
	}
	
	public void open(){
		dbHelper = new DatabaseHelper(context, AppConfig.databaseName, null, AppConfig.databaseVersion); 
		database = dbHelper.getWritableDatabase();
	}
	
	public void close(){
		database.close();
		dbHelper.close();
	}
	
	/**
	 * Builds one OwnedContent per row with all ten columns copied as strings. An empty table
	 * yields an empty list, not null.
	 */
	public ArrayList<OwnedContent> getOwnedContents(){
		ArrayList<OwnedContent> owcs = new ArrayList<OwnedContent>(); 
		
		//read owned content from sqlite 
		String sqlOwnedContent = "select * from ownedcontent"; 
		Cursor cOwnedContent = database.rawQuery(sqlOwnedContent, null);
		
		while(cOwnedContent.moveToNext()){
			OwnedContent owc = new OwnedContent();
			owc.bundleId = cOwnedContent.getString(cOwnedContent.getColumnIndex("bundle_id"));
			owc.serviceId = cOwnedContent.getString(cOwnedContent.getColumnIndex("service_id"));
			owc.objectName = cOwnedContent.getString(cOwnedContent.getColumnIndex("object_name"));
			owc.expires = cOwnedContent.getString(cOwnedContent.getColumnIndex("expires"));
			owc.type = cOwnedContent.getString(cOwnedContent.getColumnIndex("type"));
			owc.serviceType = cOwnedContent.getString(cOwnedContent.getColumnIndex("service_type"));
			owc.isRenew = cOwnedContent.getString(cOwnedContent.getColumnIndex("is_renew"));
			owc.orderId = cOwnedContent.getString(cOwnedContent.getColumnIndex("orderid"));
			owc.disconnectTime = cOwnedContent.getString(cOwnedContent.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cOwnedContent.getString(cOwnedContent.getColumnIndex("is_disconnect"));
			owcs.add(owc);
		}
		cOwnedContent.close();
		return owcs;
	}
	
	public ArrayList<OwnedContent> getNullObjectOwnedContents(){
		ArrayList<OwnedContent> owcs = new ArrayList<OwnedContent>(); 
		
		//read owned content without object name from sqlite 
		String sqlOwnedContent = "select * from ownedcontent where ownedcontent.object_name = 'null'"; 
		Cursor cOwnedContent = database.rawQuery(sqlOwnedContent, null);
		
		while(cOwnedContent.moveToNext()){
			OwnedContent owc = new OwnedContent();
			owc.bundleId = cOwnedContent.getString(cOwnedContent.getColumnIndex("bundle_id"));
			owc.serviceId = cOwnedContent.getString(cOwnedContent.getColumnIndex("service_id"));
			owc.objectName = cOwnedContent.getString(cOwnedContent.getColumnIndex("object_name"));
			owc.expires = cOwnedContent.getString(cOwnedContent.getColumnIndex("expires"));
			owc.type = cOwnedContent.getString(cOwnedContent.getColumnIndex("type"));
			owc.serviceType = cOwnedContent.getString(cOwnedContent.getColumnIndex("service_type"));
			owc.isRenew = cOwnedContent.getString(cOwnedContent.getColumnIndex("is_renew"));
			owc.orderId = cOwnedContent.getString(cOwnedContent.getColumnIndex("orderid"));
			owc.disconnectTime = cOwnedContent.getString(cOwnedContent.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cOwnedContent.getString(cOwnedContent.getColumnIndex("is_disconnect"));
			owcs.add(owc);
		}
		cOwnedContent.close();
		return owcs;
	}
	
	public void updateRenewStatus(OwnedContent ow){
		
	// Sets is_renew on every row sharing this orderid, since the table has no key. Zero matching
	// rows is not an error and changes nothing.
	String sql = "Update ownedcontent set is_renew = ? WHERE orderid =?"; 
	database.execSQL(sql, new String[] {ow.isRenew, ow.orderId}); 
	Log.v("updateOwnedContent", "sql: "+ sql);
		
	}
	/**
	 * REPLACE finds no unique key in ownedcontent, so each call adds a row even for an orderid
	 * already stored. updateRenewStatus then changes every one of those copies.
	 */
	public void insertOwnedContent(OwnedContent owc){
	String sql = "REPLACE INTO ownedcontent(bundle_id, service_id, object_name, expires, type, service_type,  is_renew, orderid, disconnect_time, is_disconnect) VALUES"
			+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	// The array order must match the ten columns listed above. For example, swapping type and
	// serviceType would store each in the other's column.
	database.execSQL(sql, new String[] {owc.bundleId, owc.serviceId, owc.objectName, owc.expires, owc.type, owc.serviceType, owc.isRenew, owc.orderId, owc.disconnectTime, owc.isDisconnect}); 
	
	Log.v("insertOwnedContent", "sql: "+ owc.isDisconnect +" "+ owc.disconnectTime);
	}

	/**
	 * Removes every row in one statement.
	 */
	public void clearOwnedContents(){
		String sqlDelete = "DELETE FROM ownedcontent";
		database.execSQL(sqlDelete);
	}
	
}
