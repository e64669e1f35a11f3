/*
 * Stores menu rows and reads back a fixed set of them sorted by their ordernb value. open() must
 * come before getMenus, insertMenu and clearMenus, which all use the database it opens. close()
 * releases it and its helper.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.MenuItem2;

import java.util.ArrayList;

public class MenuDao {
	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public MenuDao (Context context){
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
	
	public ArrayList<MenuItem2> getMenus(){
		ArrayList<MenuItem2> menus = new ArrayList<MenuItem2>(); 
		
		//read menus from sqlite 
		String sqlmenu = "SELECT * FROM menu where id in (2 , 8, 9, 5, 1, 13) order by ordernb asc"; 
		Cursor cmenu = database.rawQuery(sqlmenu, null);
		
		while(cmenu.moveToNext()){
			String id = cmenu.getString(cmenu.getColumnIndex("id"));
			
			MenuItem2 mn = new MenuItem2();
			mn.menuId = cmenu.getString(cmenu.getColumnIndex("id"));
			mn.name = cmenu.getString(cmenu.getColumnIndex("name"));
			mn.logo = cmenu.getString(cmenu.getColumnIndex("logo"));
			mn.function = cmenu.getString(cmenu.getColumnIndex("function"));
			mn.order = cmenu.getString(cmenu.getColumnIndex("ordernb"));
			mn.imageUrl = cmenu.getString(cmenu.getColumnIndex("mobile_logo"));
			mn.tabColor = cmenu.getString(cmenu.getColumnIndex("mobile_color"));
			Log.v("DbMenu for", mn.name+" "+ mn.order+" "+ mn.imageUrl+" "+ mn.tabColor+" ");
			menus.add(mn);
			
		}
		cmenu.close();
		return menus;
	}
	
	public void insertMenu(MenuItem2 mn){
		String sql = "INSERT INTO menu(id, name, logo, function, ordernb, mobile_logo, mobile_color) VALUES (?, ?, ?, ?, ?, ?, ?);";
		// A new statement is compiled on every call. Because id is menu's primary key, this plain
		// INSERT throws SQLiteConstraintException when the id already exists. Calling clearMenus
		// before re-inserting avoids that.
		SQLiteStatement stmt = database.compileStatement(sql);
		// bindString throws IllegalArgumentException on a null value, so all seven fields must be
		// non-null.
		stmt.bindString(1, mn.menuId);
		stmt.bindString(2, mn.name);
		stmt.bindString(3, mn.logo);
		stmt.bindString(4, mn.function);
		stmt.bindString(5, mn.order);
		stmt.bindString(6, mn.imageUrl);
		stmt.bindString(7, mn.tabColor);
		stmt.execute();
	}
	
	public void clearMenus(){
		database.execSQL("DELETE FROM menu");
	}
	
}
