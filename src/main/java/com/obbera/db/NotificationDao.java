/*
 * Persists notifications in the notifications table and reads them back newest first, ordered by
 * id. Each row maps to a NotificationItem whose fields are all strings, including is_read.
 * saveNotification stores is_read as given, and the mark methods set it to '1'. Callers open the
 * DAO before use and close it afterwards, as with the other DAOs that share AppConfig's database.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.NotificationItem;

import java.util.ArrayList;

public class NotificationDao {
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	Context context;

	public NotificationDao(Context ctx){
		context = ctx;
	}
	
	public void open(){
		dbHelper = new DatabaseHelper(context , AppConfig.databaseName , null , AppConfig.databaseVersion);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the database before its helper; both fields stay null until open runs.
	 */
	public void close(){
		database.close();
		dbHelper.close();
	}
	
	/**
	 * Returns the first row the cursor yields, or null when the table is empty. The query orders
	 * by id descending, so the row with the highest id comes first.
	 */
	public NotificationItem getLatestNotification(){

		NotificationItem notification = null;
		
		String sqlvid = "SELECT * FROM notifications ORDER by id DESC LIMIT 1";
		
		Cursor not = database.rawQuery(sqlvid, null);
		
		if(not.moveToNext()){
			notification = new NotificationItem();
			notification.id = not.getString(not.getColumnIndex("id"));
			notification.message = not.getString(not.getColumnIndex("message"));
			notification.title = not.getString(not.getColumnIndex("title"));
			notification.type = not.getString(not.getColumnIndex("type"));
			notification.logo = not.getString(not.getColumnIndex("logo"));
			notification.serviceId = not.getString(not.getColumnIndex("service_id"));
			notification.serviceType = not.getString(not.getColumnIndex("service_type"));
			notification.object = not.getString(not.getColumnIndex("object"));
			notification.time = not.getString(not.getColumnIndex("time"));
			notification.isRead = not.getString(not.getColumnIndex("is_read"));
		}
		not.close();
		
		return notification;
		
	}

	
	
	/**
	 * Caps the list at the 40 rows with the highest ids, newest first; older rows stay in the
	 * table but are never returned here.
	 */
	public ArrayList<NotificationItem> getNotifications(){

		ArrayList<NotificationItem> notification = new ArrayList<NotificationItem>();
		
		String sqlmenu = "SELECT * FROM notifications ORDER by id DESC LIMIT 40";
		
		Cursor cmenu = database.rawQuery(sqlmenu, null);
		
		while(cmenu.moveToNext()){
			NotificationItem not =  new NotificationItem();
			
			not.id = cmenu.getString(cmenu.getColumnIndex("id"));
			not.message = cmenu.getString(cmenu.getColumnIndex("message"));
			not.title = cmenu.getString(cmenu.getColumnIndex("title"));
			not.type = cmenu.getString(cmenu.getColumnIndex("type"));
			not.logo = cmenu.getString(cmenu.getColumnIndex("logo"));
			not.serviceId = cmenu.getString(cmenu.getColumnIndex("service_id"));
			not.serviceType = cmenu.getString(cmenu.getColumnIndex("service_type"));
			not.object = cmenu.getString(cmenu.getColumnIndex("object"));
			not.time = cmenu.getString(cmenu.getColumnIndex("time"));
			not.isRead = cmenu.getString(cmenu.getColumnIndex("is_read"));
			
			// Logs each row at verbose level with its id, message, title, service type, logo and
			// service id.
			Log.v("selectAllNotifications", "not.id: " + not.id + " not.message: " + not.message + " not.title: " + not.title + " not.service_type: " + not.serviceType + " not.logo: " + not.logo + " not.service_id: " + not.serviceId);
			
			notification.add(not);
		}
		
		cmenu.close();
		
		return notification;
	}

	/**
	 * id is not in the column list, so the stored id comes from the table's own definition and the
	 * item's id field is ignored. Every bound field must be non-null, because bindString rejects
	 * null.
	 */
	public void saveNotification(NotificationItem not){
	
		String sql = "REPLACE INTO notifications(object, message, title, type, logo, service_id, service_type, time, is_read) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
	
		SQLiteStatement stmt = database.compileStatement(sql);

		stmt.bindString(1, not.object);
		stmt.bindString(2, not.message);
		stmt.bindString(3, not.title);
		stmt.bindString(4, not.type);
		stmt.bindString(5, not.logo);
		stmt.bindString(6, not.serviceId);
		stmt.bindString(7, not.serviceType);	
		stmt.bindString(8, not.time);
		stmt.bindString(9, not.isRead);


		stmt.execute();
	}
	
	/**
	 * Matches on the item's id alone, so the item must carry the id stored in the table, as the
	 * items returned by getNotifications do.
	 */
	public void markNotificationRead(NotificationItem not){
		String sql = "Update notifications set is_read = '1'  WHERE id =?";
		database.execSQL(sql , new Object[]{not.id});
	}
	
	
	/**
	 * Marks every notification with this object value as read, across all services;
	 * markReadByObjectAndService narrows this to one service.
	 */
	public void markReadByObject(String object){
		String sql = "Update notifications set is_read='1' where object=?";
		database.execSQL(sql , new String[]{object});
	}
	
	public void markReadByObjectAndService(String object, String ServiceID){
		String sql = "Update notifications set is_read='1' where object=? and service_id=?";
		database.execSQL(sql , new String[]{object,ServiceID});
	}
	
	/**
	 * Empties the table, so getLatestNotification returns null until a new notification is saved.
	 */
	public void deleteAllNotifications(){
		String sqlnotifications = "DELETE FROM notifications";
		
		database.execSQL(sqlnotifications);
	}
}
