/*
 * Maps rows of the captions table to Caption objects and back, using the SQLite database named and
 * versioned in AppConfig. A caller builds it with a Context and calls open() first. Each query,
 * insert or clear then runs on the database field that open() sets, which stays null until then.
 * close() releases both the database and its helper.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.Caption;

import java.util.ArrayList;

public class CaptionDao {
	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public CaptionDao (Context context){
		this.context = context;
	}
	
	public void open(){
		// Each open() builds a fresh helper, and getWritableDatabase runs onCreate or onUpgrade
		// here when the file is new or its stored version is lower.
		dbHelper = new DatabaseHelper(context, AppConfig.databaseName, null, AppConfig.databaseVersion); 
		database = dbHelper.getWritableDatabase();
	}
	
	public void close(){
		database.close();
		dbHelper.close();
	}
	
	public ArrayList<Caption> getCaptions(String video_id){
		ArrayList<Caption> cap = new ArrayList<Caption>(); 
		
		//read captions from sqlite 
		String sqlCaptions = "SELECT * FROM captions where video_id=? "; 
		Log.v("sqlCaptions",sqlCaptions );
		Cursor cCaptions = database.rawQuery(sqlCaptions, new String[]{video_id});
		
		// A video with no captions leaves the loop at once and returns an empty list, not null.
		while(cCaptions.moveToNext()){
			Caption capts = new Caption();
			capts.video_id = cCaptions.getString(cCaptions.getColumnIndex("video_id"));
			capts.id = cCaptions.getString(cCaptions.getColumnIndex("id"));
			capts.language = cCaptions.getString(cCaptions.getColumnIndex("language"));
			cap.add(capts);
		}
		cCaptions.close();
		return cap;
	}
	
	public void insertCaption(Caption cap){
		// REPLACE only overwrites on a unique-key conflict, and the captions table declares no
		// key, so every call adds a row even for an id already stored.
		String sqlCaptions = "REPLACE INTO captions(id, language, video_id) VALUES (?, ?, ?);";
		database.execSQL(sqlCaptions, new String[] { cap.id, cap.language, cap.video_id });
	}
	
	public void clearCaptions(){
		database.execSQL("DELETE FROM captions");
	}

}
