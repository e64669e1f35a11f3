/*
 * Maps rows of the history table to History objects and back. A caller constructs it with a
 * Context, then calls open() before any other method. It can then look up one row by orderid, read
 * all rows, append rows or clear the table, and finally calls close(). The SQLiteDatabase that
 * open() stores is shared by all of these methods.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbera.classes.AppConfig;
import com.obbera.model.History;

import java.util.ArrayList;

public class HistoryDao {
	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public HistoryDao (Context context){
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
	 * Returns the first row whose orderid matches, or null when none does. The table has no key,
	 * so several rows can share an orderid, and without ORDER BY SQLite decides which comes first.
	 */
	public History getHistory(String HistoryId){
		History hist=null; 
		
		//read History from sqlite 
		String sqlHistory = "select * from history where orderid=?"; 
		Cursor cHistory = database.rawQuery(sqlHistory, new String[]{HistoryId});
		
		// On a fresh cursor moveToNext steps to row 0, so this reads at most one row and ignores
		// the rest.
		if(cHistory.moveToNext()){
			hist = new History();
			hist.orderId = cHistory.getString(cHistory.getColumnIndex("orderid"));
			hist.username = cHistory.getString(cHistory.getColumnIndex("username"));
			hist.bundleId = cHistory.getString(cHistory.getColumnIndex("bundle_id"));
			hist.serviceId = cHistory.getString(cHistory.getColumnIndex("service_id"));
			hist.objectName = cHistory.getString(cHistory.getColumnIndex("object_name"));
			hist.balance = cHistory.getString(cHistory.getColumnIndex("balance"));
			hist.isPaid = cHistory.getString(cHistory.getColumnIndex("is_paid"));
			hist.duration = cHistory.getString(cHistory.getColumnIndex("duration"));
			hist.created = cHistory.getString(cHistory.getColumnIndex("created"));
			hist.paidOn = cHistory.getString(cHistory.getColumnIndex("paid_on"));
		}
		cHistory.close();
		return hist;
	}
	
	/**
	 * Returns an empty list, not null, when the table is empty. Row order is unspecified because
	 * the query has no ORDER BY.
	 */
	public ArrayList<History> getAllHistory(){
		ArrayList<History> History = new ArrayList<History>(); 
		
		//read History from sqlite 
		String sqlHistory = "select * from history"; 
		Cursor cHistory = database.rawQuery(sqlHistory, null);
		
		while(cHistory.moveToNext()){
			History hist = new History();
			hist.orderId = cHistory.getString(cHistory.getColumnIndex("orderid"));
			hist.username = cHistory.getString(cHistory.getColumnIndex("username"));
			hist.bundleId = cHistory.getString(cHistory.getColumnIndex("bundle_id"));
			hist.serviceId = cHistory.getString(cHistory.getColumnIndex("service_id"));
			hist.objectName = cHistory.getString(cHistory.getColumnIndex("object_name"));
			hist.balance = cHistory.getString(cHistory.getColumnIndex("balance"));
			hist.isPaid = cHistory.getString(cHistory.getColumnIndex("is_paid"));
			hist.duration = cHistory.getString(cHistory.getColumnIndex("duration"));
			hist.created = cHistory.getString(cHistory.getColumnIndex("created"));
			hist.paidOn = cHistory.getString(cHistory.getColumnIndex("paid_on"));
			History.add(hist);
		}
		cHistory.close();
		return History;
	}
	
	/**
	 * history has no unique key, so REPLACE never matches an existing row and each call appends.
	 * For example, inserting the same order twice gives two rows, and getAllHistory returns both.
	 */
	public void insertHistory(History hist){
		String sql = "REPLACE INTO history(orderid, username, bundle_id, service_id, object_name, balance, is_paid, duration, created, paid_on) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// The field order must match the ten columns in the statement. A field left null is bound
		// as SQL NULL and comes back as null from getString.
		database.execSQL(sql, new String[] {hist.orderId, hist.username, hist.bundleId, hist.serviceId, hist.objectName, hist.balance, hist.isPaid, hist.duration, hist.created, hist.paidOn}); 
	}
	
	public void clearHistory(){
		String sql = "delete from history;";
		database.execSQL(sql); 
	}
}
