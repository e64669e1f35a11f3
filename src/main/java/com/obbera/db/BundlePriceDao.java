/*
 * Reads and writes rows of the bundlesprices table, each mapped to a BundlePrice whose five string
 * fields mirror the columns balance, duration, disconnect_time, bundleid and plan_model. As with
 * the other DAOs here, open must come before any query, and close releases the database and its
 * helper. A bundle's prices can be fetched by plan model '0' or '1', deleted by bundle, or
 * replaced one row at a time.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbera.classes.AppConfig;
import com.obbera.model.BundlePrice;

import java.util.ArrayList;

public class BundlePriceDao {

	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	Context context;

	public BundlePriceDao(Context ctx){
		context = ctx;
	}

	public void open(){
		dbHelper = new DatabaseHelper(context , AppConfig.databaseName , null , AppConfig.databaseVersion);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database before its helper; both fields are null unless open was called.
	 */
	public void close(){
		database.close();
		dbHelper.close();
	}
	
	/**
	 * Returns every price row for every bundle, in the order SQLite yields them; an empty table
	 * gives an empty list.
	 */
	public ArrayList<BundlePrice> getAllBundlePrices(){
		ArrayList<BundlePrice> bndlsprices = new  ArrayList<BundlePrice>();
		String sql = "SELECT * FROM bundlesprices";
		Cursor cBundlesPrices = database.rawQuery(sql, null);
		while(cBundlesPrices.moveToNext()){
			BundlePrice price  = new BundlePrice();
			price.balance = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("balance"));
			price.duration = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("duration"));
			price.disconnectTime = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("disconnect_time"));
			price.bundleId = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("bundleid"));
			price.planModel = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("plan_model"));
			bndlsprices.add(price);
		}
		cBundlesPrices.close();
		return bndlsprices;
	}
	
	/**
	 * Only rows whose plan_model is exactly the string '0' are returned; the same bundle's rows
	 * with plan_model '1' come from getPlanModel1Prices instead.
	 */
	public ArrayList<BundlePrice> getPlanModel0Prices(String BundleId){
		ArrayList<BundlePrice> bndlsprices = new  ArrayList<BundlePrice>();
		String sql = "SELECT * FROM bundlesprices WHERE bundleid=? and plan_model='0'";
		Cursor cBundlesPrices = database.rawQuery(sql,new String[]{BundleId});
		while(cBundlesPrices.moveToNext()){
			BundlePrice price  = new BundlePrice();
			price.balance = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("balance"));
			price.duration = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("duration"));
			price.disconnectTime = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("disconnect_time"));
			price.bundleId = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("bundleid"));
			price.planModel = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("plan_model"));
			bndlsprices.add(price);
		}
		cBundlesPrices.close();
		return bndlsprices;
	}

	public ArrayList<BundlePrice> getPlanModel1Prices(String BundleId){
		ArrayList<BundlePrice> bndlsprices = new  ArrayList<BundlePrice>();
		String sql = "SELECT * FROM bundlesprices WHERE bundleid=? and plan_model='1'";
		Cursor cBundlesPrices = database.rawQuery(sql,new String[]{BundleId});
		while(cBundlesPrices.moveToNext()){
			BundlePrice price  = new BundlePrice();
			price.balance = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("balance"));
			price.duration = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("duration"));
			price.disconnectTime = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("disconnect_time"));
			price.bundleId = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("bundleid"));
			price.planModel = cBundlesPrices.getString(cBundlesPrices.getColumnIndex("plan_model"));
			bndlsprices.add(price);
		}
		cBundlesPrices.close();
		return bndlsprices;
	}


	/**
	 * The array order must follow the column list duration, balance, bundleid, disconnect_time,
	 * plan_model, which differs from the field order used when reading. REPLACE overwrites a row
	 * that conflicts on a unique key instead of adding a duplicate.
	 */
	public void saveBundlePrice(BundlePrice price){
		String sqlBundlesPrices = "REPLACE INTO bundlesprices(duration, balance, bundleid, disconnect_time, plan_model) VALUES (?, ?, ?, ?, ?);";
		database.execSQL(sqlBundlesPrices , new String[]{price.duration ,price.balance, price.bundleId,price.disconnectTime,price.planModel});	
	}


	public void deleteAllBundlePrices(){
		String sqlBundlesPrices = "DELETE FROM bundlesprices";
		database.execSQL(sqlBundlesPrices);
	}
	
	/**
	 * Removes one bundle's prices for every plan model, leaving other bundles' rows in place.
	 */
	public void deleteBundlePricesByBundle(String BundleId){
		String sqlBundlesPrices = "DELETE FROM bundlesprices WHERE bundleid=?";
		database.execSQL(sqlBundlesPrices,new String[]{BundleId});
	}

}
