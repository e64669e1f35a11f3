/*
 * Reads and writes rows of a local SQLite services table, turning each row into a Service2 object
 * and, for the owned-content queries, pairing it with an OwnedContent built from the joined
 * ownedcontent row. A caller constructs the class with a Context, calls open() to get a writable
 * database through DatabaseHelper, runs queries or updates, and finally calls close(). Every query
 * and update uses the shared database field, so none of them works before open() or after close().
 * Listing methods choose rows by type ('live' or 'vod'), by optional paging strings and by an
 * is_movie value. Update and delete methods change status, link or favourite fields, or remove
 * rows by id, by type or by bundle membership through the bundlesservices table.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.OwnedContent;
import com.obbera.model.Service2;

import java.util.ArrayList;

/**
 * Each instance owns its own DatabaseHelper and database handle, both created by open() and
 * released by close().
 */
public class ServiceDatabase {

	/**
	 * Null until open() runs; every query and update method dereferences it, so calling one first
	 * throws a NullPointerException.
	 */
	SQLiteDatabase database;
	/**
	 * Created in open() and closed in close(), after the database handle it produced.
	 */
	DatabaseHelper dbHelper;
    Context context;

    	//keep the context used later to open the database
	public ServiceDatabase(Context context) {

        this.context = context;
	}
	
	//create the opendatabase function
	public void open(){
		// Builds a fresh helper from the stored context on each call, with the database name and
		// version taken from AppConfig.
		dbHelper = new DatabaseHelper(this.context,AppConfig.databaseName,null, AppConfig.databaseVersion);
		// A writable handle is requested even for the read-only methods, because the same field
		// also serves every update and delete method below.
		database = dbHelper.getWritableDatabase();
		
	}
	
	//create the close database function
	public void close(){
		// The handle is closed before its helper; afterwards the fields still refer to the closed
		// objects, so open() must run again before any further use.
		database.close();
		dbHelper.close();
	}	
	
	/**
	 * Looks up one service by id through a bound parameter and returns it, or null when no row
	 * matches; only the first row is read even if several share the id.
	 */
	public Service2 getServiceById(String ServiceId){
		
		// This first object is discarded on both paths: it is replaced when a row is found and set
		// to null when none is.
		Service2 serv = new Service2();
		String sql = "select * from services where id=?";
		Cursor cursor = database.rawQuery(sql,new String[] {ServiceId});
		// On a fresh cursor moveToNext() moves to the first row, and it returns false when the
		// result is empty.
		if (cursor.moveToNext() == true){

			serv = new Service2();				
			// Fields are read by column name, so table column order does not matter, but each name
			// must exist: a missing one makes getColumnIndex return -1 and the getString call
			// fail.
			serv.id = cursor.getString(cursor.getColumnIndex("id"));
			serv.name = cursor.getString(cursor.getColumnIndex("name"));
			serv.description = cursor.getString(cursor.getColumnIndex("description"));
			serv.type = cursor.getString(cursor.getColumnIndex("type"));
			serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
			serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			serv.status = cursor.getString(cursor.getColumnIndex("status"));
			serv.price = cursor.getString(cursor.getColumnIndex("price"));
			serv.link = cursor.getString(cursor.getColumnIndex("link"));
			serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            // The cursor is closed on both branches before the method returns.
            cursor.close();

        } else {
			cursor.close();
			// Callers must check for null here, since no matching row produces no Service2.
			serv = null;
		}
		
		return serv;
	}
	
	//get all Live services
	public ArrayList<Service2> getLiveServices(String RowsNumber,String OffsetNumber){
	
		//define the arrayList that will contain the fetched rows
		ArrayList<Service2> services = new ArrayList<>();
		// One of three query shapes is chosen from the two paging strings; both must be non-null,
		// since equals is called on each of them.
		String sqlservices = "";
		// When both strings are empty, every live row whose from_search is '0' is returned, with
		// no paging and no ORDER BY.
		if(RowsNumber.equals("") && OffsetNumber.equals("")){
			sqlservices = "select * from services where type='live' and from_search='0'";
		}else{
			// With paging, the from_search filter is not applied and rows are sorted by name, then
			// status; an offset of "0" leaves out the OFFSET clause entirely.
			if(OffsetNumber.equals("0")){
				sqlservices = "select * from services where type='live' ORDER BY name, status ASC LIMIT "+ RowsNumber +";";
			}else{
				// The strings are placed into the SQL text as they are and must hold digits; for
				// example RowsNumber "20" and OffsetNumber "40" give LIMIT 20 OFFSET 40, the third
				// page of twenty.
				sqlservices = "select * from services where type='live' ORDER BY name, status ASC LIMIT "+ RowsNumber +" OFFSET "+ OffsetNumber +";";
			}
		}
        // Logs the chosen SQL at verbose level, which shows which of the three branches ran.
        Log.v("services query",sqlservices);
		// No bind arguments are passed because none of these three query strings has a
		// placeholder.
		Cursor cursor = database.rawQuery(sqlservices, null);
		
		// Each row becomes a new Service2 added in cursor order, so the list follows the ORDER BY
		// when paging and is empty when nothing matches.
		while (cursor.moveToNext()) {
				
			Service2 serv = new Service2();
			serv.id = cursor.getString(cursor.getColumnIndex("id"));
			serv.name = cursor.getString(cursor.getColumnIndex("name"));
			serv.description = cursor.getString(cursor.getColumnIndex("description"));
			serv.type = cursor.getString(cursor.getColumnIndex("type"));
			serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
			serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			serv.status = cursor.getString(cursor.getColumnIndex("status"));
			serv.price = cursor.getString(cursor.getColumnIndex("price"));
			serv.link = cursor.getString(cursor.getColumnIndex("link"));
			serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));

			//add the fecthed service to the services arrayList
			services.add(serv);

		}
		
		//close the cursor that was used to fetch the services
		cursor.close();
		
		//---return all services----
		return services;
		
	}
	
	//search Live services by name
	public ArrayList<Service2> searchLiveServices(String QueryName){
	
		//define the arrayList that will contain the fetched rows
		ArrayList<Service2> services = new ArrayList<>();
		
		String sqlservices = "";
		// A query string is only built for a non-empty name. An empty name returns an empty list
		// without running a query.
		if(!QueryName.equals("")){
			// The name filter is a bound parameter, and results come back ordered by id.
			sqlservices = "select * from services WHERE type='live' and name  LIKE ? ORDER BY id";
		} else {
			return services;
		}
		Log.v("services query",sqlservices);
		// The term is wrapped in % on both sides so it matches anywhere in the name, e.g. "news"
		// becomes "%news%"; a % or _ typed in the term also acts as a LIKE wildcard, and SQLite's
		// default LIKE ignores ASCII letter case.
		Cursor cursor = database.rawQuery(sqlservices, new String[] { String.valueOf("%" + QueryName + "%") });
		while (cursor.moveToNext()) {
				
			Service2 serv = new Service2();
			serv.id = cursor.getString(cursor.getColumnIndex("id"));
			serv.name = cursor.getString(cursor.getColumnIndex("name"));
			serv.description = cursor.getString(cursor.getColumnIndex("description"));
			serv.type = cursor.getString(cursor.getColumnIndex("type"));
			serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
			serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			serv.status = cursor.getString(cursor.getColumnIndex("status"));
			serv.price = cursor.getString(cursor.getColumnIndex("price"));
			serv.link = cursor.getString(cursor.getColumnIndex("link"));
			serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            //add the fecthed service to the services arrayList
			services.add(serv);

		}
		
		//close the cursor that was used to fetch the services
		cursor.close();
		
		//---return all services----
		return services;
		
	}
	
	
	//get owned Live services matching the given name
		public ArrayList<Object[]> getLiveOwnedContent(String QueryText){
		
			//define the arrayList that will contain the fetched rows
			ArrayList<Object[]> services = new ArrayList<>();
			
			// Joins each live service to its ownedcontent rows by service id and keeps only rows
			// whose bundle_id is not an id in bundles, so a service appears once for each such
			// ownedcontent row.
			String sql="select * from services,ownedcontent where services.id= ownedcontent.service_id " +
                    " and services.name like ? and services.type='live' and ownedcontent.bundle_id not in (select id from bundles) ";

			// QueryText is not checked for emptiness; an empty text becomes "%%", which matches
			// every non-null name, so every owned live service outside bundles is returned.
			Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf("%" + QueryText + "%") });
			while (cursor.moveToNext()) {
					
				Service2 serv = new Service2();
				serv.id = cursor.getString(cursor.getColumnIndex("id"));
				serv.name = cursor.getString(cursor.getColumnIndex("name"));
				serv.description = cursor.getString(cursor.getColumnIndex("description"));
				serv.type = cursor.getString(cursor.getColumnIndex("type"));
				serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
				serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
				serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
				serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
				serv.status = cursor.getString(cursor.getColumnIndex("status"));
				serv.price = cursor.getString(cursor.getColumnIndex("price"));
				serv.link = cursor.getString(cursor.getColumnIndex("link"));
				serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
				serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
				serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
				//OwnedContent bundle 
				OwnedContent owc = new OwnedContent();
				
				//fetch the owned content of the service 
				owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
				owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
				owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
				owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
				owc.type = cursor.getString(cursor.getColumnIndex("type"));
				owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
				owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
				owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
				owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
				owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));

				Log.v("owc.object_name",owc.objectName);

				// Each list entry is a two-element array, the Service2 at index 0 and its
				// OwnedContent at index 1, so callers read and cast them by position.
				Object[] obj = new Object[]{ serv , owc};
				
				//add the fecthed service to the services arrayList
				services.add(obj);
			}

			//close the cursor that was used to fetch the services
			cursor.close();
			
			//---return all services----
			return services;
			
		}
	
	//get all vod service 
	public ArrayList<Service2> getVodServices(String RowsNumber,String OffsetNumber,String is_movie){
	
		//define the arrayList that will contain the fetched rows
		ArrayList<Service2> services = new ArrayList<>();
		// Built in the same three shapes as getLiveServices, but every shape also binds is_movie
		// and leaves out one fixed id.
		String sqlservices="";
		if(RowsNumber.equals("") && OffsetNumber.equals("")){
			// Unpaged form: every vod row of the given is_movie kind whose from_search is '0',
			// except the one fixed id.
			sqlservices = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' and from_search='0'";
		}else{
			// The test reads the other way round from getLiveServices but chooses the same way:
			// any offset other than "0" adds an OFFSET clause.
			if(!OffsetNumber.equals("0")){
				// Paged forms sort by name only and, like the live version, do not filter on
				// from_search.
				sqlservices = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' ORDER BY name ASC LIMIT "+ RowsNumber +" OFFSET "+ OffsetNumber +";";
			}else{
				sqlservices = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' ORDER BY name ASC LIMIT "+ RowsNumber +";";
			}
		}

		Log.v("services query",sqlservices);
		// is_movie fills the single placeholder present in every branch, so one bind array fits
		// all three query strings.
		Cursor cursor = database.rawQuery(sqlservices, new String[] { is_movie });
		while (cursor.moveToNext()) {
				
			Service2 serv = new Service2();
			serv.id = cursor.getString(cursor.getColumnIndex("id"));
			serv.name = cursor.getString(cursor.getColumnIndex("name"));
			serv.description = cursor.getString(cursor.getColumnIndex("description"));
			serv.type = cursor.getString(cursor.getColumnIndex("type"));
			serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
			serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			serv.status = cursor.getString(cursor.getColumnIndex("status"));
			serv.price = cursor.getString(cursor.getColumnIndex("price"));
			serv.link = cursor.getString(cursor.getColumnIndex("link"));
			serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			//add the fecthed service to the services arrayList
			services.add(serv);
		}
		
		//close the cursor that was used to fetch the services
		cursor.close();
		//---return all services----
		return services;
		
	}

    //get all vod service
    public ArrayList<Service2> getVodServicesFiltered(String RowsNumber,String OffsetNumber,String is_movie){

        //define the arrayList that will contain the fetched rows
        ArrayList<Service2> services = new ArrayList<>();
        // Same query shapes as getVodServices; the only difference is which fixed id is left out.
        String sqlservices="";
        if(RowsNumber.equals("") && OffsetNumber.equals("")){
            sqlservices = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' and from_search='0'";
        }else{
            if(!OffsetNumber.equals("0")){
                sqlservices = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' ORDER BY name ASC LIMIT "+ RowsNumber +" OFFSET "+ OffsetNumber +";";
            }else{
                sqlservices = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' ORDER BY name ASC LIMIT "+ RowsNumber +";";
            }
        }

        Log.v("services query",sqlservices);
        // As in getVodServices, is_movie is the only bound value, and the paging strings are
        // already part of the SQL text.
        Cursor cursor = database.rawQuery(sqlservices, new String[] { is_movie });
        while (cursor.moveToNext()) {

            Service2 serv = new Service2();
            serv.id = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.price = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            //add the fecthed service to the services arrayList
            services.add(serv);
        }

        //close the cursor that was used to fetch the services
        cursor.close();
        //---return all services----
        return services;

    }
	
	/**
	 * Same three query shapes and paging rules as getVodServices, but no id is excluded, so every
	 * vod row of the given kind can appear.
	 */
	public ArrayList<Service2> getVodServicesByPage(String RowsNumber,String OffsetNumber,String is_movie){
		
		//define the arrayList that will contain the fetched rows
		ArrayList<Service2> services = new ArrayList<>();
		String sqlservices="";
		if(RowsNumber.equals("") && OffsetNumber.equals("")){
			sqlservices = "select * from services where type='vod' and is_movie=? and from_search='0'";
		}else{
			if(!OffsetNumber.equals("0")){
				sqlservices = "select * from services where type='vod' and is_movie=? ORDER BY name ASC LIMIT "+ RowsNumber +" OFFSET "+ OffsetNumber +";";
			}else{
				sqlservices = "select * from services where type='vod' and is_movie=? ORDER BY name ASC LIMIT "+ RowsNumber +";";
			}
		}

		Log.v("services query",sqlservices);
		// The single bind value again fills the is_movie placeholder in whichever branch was
		// chosen.
		Cursor cursor = database.rawQuery(sqlservices, new String[] { is_movie });
		while (cursor.moveToNext()) {
				
			Service2 serv = new Service2();
			serv.id = cursor.getString(cursor.getColumnIndex("id"));
			serv.name = cursor.getString(cursor.getColumnIndex("name"));
			serv.description = cursor.getString(cursor.getColumnIndex("description"));
			serv.type = cursor.getString(cursor.getColumnIndex("type"));
			serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
			serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			serv.status = cursor.getString(cursor.getColumnIndex("status"));
			serv.price = cursor.getString(cursor.getColumnIndex("price"));
			serv.link = cursor.getString(cursor.getColumnIndex("link"));
			serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			//add the fecthed service to the services arrayList
			services.add(serv);
		}
		
		//close the cursor that was used to fetch the services
		cursor.close();
		
		//---return all services----
		return services;
		
	}
	
	//get owned vod services matching the given name
	public ArrayList<Object[]> getVodOwnedContent(String QueryName){
	
		//define the arrayList that will contain the fetched rows
		ArrayList<Object[]> services = new ArrayList<>();
		// Like getLiveOwnedContent(String), but limited to vod services whose is_ppv and is_free
		// are both '0', still excluding owned rows whose bundle_id appears in bundles.
		String sql="select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='vod'" +
                " and services.is_ppv='0' and services.is_free='0' and ownedcontent.bundle_id not in (select id from bundles) and name LIKE ?";

		// The name term is wrapped in % on both sides, so an empty QueryName matches every
		// non-null name.
		Cursor cursor = database.rawQuery(sql,new String[] { String.valueOf("%" + QueryName + "%") });
		while (cursor.moveToNext()) {
				
			Service2 serv = new Service2();
			serv.id = cursor.getString(cursor.getColumnIndex("id"));
			serv.name = cursor.getString(cursor.getColumnIndex("name"));
			serv.description = cursor.getString(cursor.getColumnIndex("description"));
			serv.type = cursor.getString(cursor.getColumnIndex("type"));
			serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
			serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			serv.status = cursor.getString(cursor.getColumnIndex("status"));
			serv.price = cursor.getString(cursor.getColumnIndex("price"));
			serv.link = cursor.getString(cursor.getColumnIndex("link"));
			serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			//OwnedContent bundle 
			OwnedContent owc = new OwnedContent();
			
			//fetch the owned content of the service 
			owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
			owc.type = cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
			
			// Entries use the same layout as the live owned list: Service2 at index 0,
			// OwnedContent at index 1.
			Object[] obj = new Object[]{ serv , owc};
			
			//add the fecthed service to the services arrayList
			services.add(obj);
		}
		
		//close the cursor that was used to fetch the services
		cursor.close();
		
		//---return all services----
		return services;
		
	}

		/**
		 * Returns vod services of one is_movie kind whose name contains QueryName, ordered by id;
		 * an empty name returns an empty list without touching the database.
		 */
		public ArrayList<Service2> searchVodServices(String QueryName,String is_movie_type){
		
			//define the arrayList that will contain the fetched rows
			ArrayList<Service2> services = new ArrayList<>();
			
			String sqlservices = "";
			if(!QueryName.equals("")){
				sqlservices = "select * from services WHERE type='vod' and is_movie=? and name  LIKE  ?  and type='vod' ORDER BY id";
			} else {
				return services;
			}
			// Bind order follows the placeholders: is_movie_type first, then the wrapped name
			// pattern, e.g. "1" and "%war%".
			Cursor cursor = database.rawQuery(sqlservices,new String[] { is_movie_type, String.valueOf("%" + QueryName + "%") });
			Log.v("services query",sqlservices);
			while (cursor.moveToNext()) {
					
				Service2 serv = new Service2();
				serv.id = cursor.getString(cursor.getColumnIndex("id"));
				serv.name = cursor.getString(cursor.getColumnIndex("name"));
				serv.description = cursor.getString(cursor.getColumnIndex("description"));
				serv.type = cursor.getString(cursor.getColumnIndex("type"));
				serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
				serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
				serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
				serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
				serv.status = cursor.getString(cursor.getColumnIndex("status"));
				serv.price = cursor.getString(cursor.getColumnIndex("price"));
				serv.link = cursor.getString(cursor.getColumnIndex("link"));
				serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
				serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
				serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));

                //add the fecthed service to the services arrayList
				services.add(serv);
	
			}
			
			//close the cursor that was used to fetch the services
			cursor.close();
			
			//---return all services----
			return services;
			
		}

		/**
		 * Lists the services linked to one bundle through bundlesservices rows with that
		 * bundle_id; a service linked twice to the same bundle appears twice in the list.
		 */
		public ArrayList<Service2> getServicesByBundle(String BundleId){
	
			//define the arrayList that will contain the fetched rows
			ArrayList<Service2> services = new ArrayList<>();
			
			// Only services rows that have a matching link row are returned; an unknown bundle id
			// gives an empty list.
			String sql="select * from services,bundlesservices where services.id=bundlesservices.service_id "+
	    			   "AND bundlesservices.bundle_id=?";

			Cursor cursor = database.rawQuery(sql,new String[] { BundleId });
			Log.v("services","------------------------------------------------");
			while (cursor.moveToNext()) {
					
				Service2 serv = new Service2();
				serv.id = cursor.getString(cursor.getColumnIndex("id"));
				serv.name = cursor.getString(cursor.getColumnIndex("name"));
				serv.description = cursor.getString(cursor.getColumnIndex("description"));
				serv.type = cursor.getString(cursor.getColumnIndex("type"));
				serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
				serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
				serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
				serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
				serv.status = cursor.getString(cursor.getColumnIndex("status"));
				serv.price = cursor.getString(cursor.getColumnIndex("price"));
				serv.link = cursor.getString(cursor.getColumnIndex("link"));
				serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
				serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
				serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
                // Logs each service id at verbose level, below the separator line written before
                // the loop.
                Log.v("service id",serv.id);
				Object[] os = new Object[]{serv,null};
				//add the fecthed service to the services arrayList
				services.add(serv);
			}

			//close the cursor that was used to fetch the services
			cursor.close();
			
			//---return all services----
			return services;
			
		}
		
		//get all owned Live services
		public ArrayList<Object[]> getLiveOwnedContent(){
		
			//define the arrayList that will contain the fetched rows
			ArrayList<Object[]> services = new ArrayList<>();
			
			// Same join and bundle exclusion as getLiveOwnedContent(String) but with no name
			// filter, so every owned live service outside bundles is returned and no bind
			// arguments are needed.
			String sql="select * from services,ownedcontent" +
                    " where services.id= ownedcontent.service_id and services.type='live' and ownedcontent.bundle_id not in (select id from bundles) ";


			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
					
				Service2 serv = new Service2();
				serv.id = cursor.getString(cursor.getColumnIndex("id"));
				serv.name = cursor.getString(cursor.getColumnIndex("name"));
				serv.description = cursor.getString(cursor.getColumnIndex("description"));
				serv.type = cursor.getString(cursor.getColumnIndex("type"));
				serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
				serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
				serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
				serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
				serv.status = cursor.getString(cursor.getColumnIndex("status"));
				serv.price = cursor.getString(cursor.getColumnIndex("price"));
				serv.link = cursor.getString(cursor.getColumnIndex("link"));
				serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
				serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
				serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
				//OwnedContent bundle 
				OwnedContent owc = new OwnedContent();
				
				//fetch the owned content of the service 
				owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
				owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
				owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
				owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
				owc.type = cursor.getString(cursor.getColumnIndex("type"));
				owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
				owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
				owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
				owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
				owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));

				Log.v("owc.object_name",owc.objectName);
				Object[] obj = new Object[]{ serv , owc};
				
				//add the fecthed service to the services arrayList
				services.add(obj);
			}

			//close the cursor that was used to fetch the services
			cursor.close();
			
			//---return all services----
			return services;
			
		}

//get all owned vod services
public ArrayList<Object[]> getVodOwnedContent(){
	
	//define the arrayList that will contain the fetched rows
	ArrayList<Object[]> services = new ArrayList<>();

	// Same vod filters as getVodOwnedContent(String) without the name test: type 'vod', is_ppv and
	// is_free both '0', and owned rows not belonging to any bundle.
	String sql="select * from services,ownedcontent" +
            " where services.id= ownedcontent.service_id and services.type='vod' and services.is_ppv='0' and services.is_free='0' and ownedcontent.bundle_id not in (select id from bundles) ";

	Cursor cursor = database.rawQuery(sql, null);
	while (cursor.moveToNext()) {
			
		Service2 serv = new Service2();
		serv.id = cursor.getString(cursor.getColumnIndex("id"));
		serv.name = cursor.getString(cursor.getColumnIndex("name"));
		serv.description = cursor.getString(cursor.getColumnIndex("description"));
		serv.type = cursor.getString(cursor.getColumnIndex("type"));
		serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
		serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
		serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
		serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
		serv.status = cursor.getString(cursor.getColumnIndex("status"));
		serv.price = cursor.getString(cursor.getColumnIndex("price"));
		serv.link = cursor.getString(cursor.getColumnIndex("link"));
		serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
		serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
		serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
        serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
        serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
        serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
        serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
		//OwnedContent bundle 
		OwnedContent owc = new OwnedContent();
		
		//fetch the owned content of the service 
		owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
		owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
		owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
		owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
		owc.type = cursor.getString(cursor.getColumnIndex("type"));
		owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
		owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
		owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
		owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
		owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));


		// Each entry pairs the Service2 at index 0 with its OwnedContent at index 1, matching the
		// other owned-content lists.
		Object[] obj = new Object[]{ serv , owc};
		
		//add the fecthed service to the services arrayList
		services.add(obj);
	}
	

	//close the cursor that was used to fetch the services
	cursor.close();
	
	//---return all services----
	return services;
	
}

//insert a row contains service info details
public void saveService(Service2 serv){
	
	// REPLACE INTO inserts the row, or, when it conflicts with an existing row on a unique key,
	// deletes that row first, so saving the same key twice leaves one row holding the later
	// values.
	String sql = "REPLACE INTO services(id, name, description, type, logo, is_ppm, is_ppv, is_free, status, price, link, is_movie, is_ownership, from_search, is_hotnew, fav_id, is_fav, logo_big) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	
	// Values are bound by 1-based position in the column order listed above; bindString rejects
	// null, so all 18 fields of the Service2 must be set before saving.
	SQLiteStatement stmt = database.compileStatement(sql);
	stmt.bindString(1,serv.id);
	stmt.bindString(2,serv.name);
	stmt.bindString(3,serv.description);
	stmt.bindString(4,serv.type);
	stmt.bindString(5,serv.logo);
	stmt.bindString(6,serv.isPpm);
	stmt.bindString(7,serv.isPpv);
	stmt.bindString(8,serv.isFree);
	stmt.bindString(9,serv.status);
	stmt.bindString(10,serv.price);
	stmt.bindString(11,serv.link);
	stmt.bindString(12,serv.isMovie);
	stmt.bindString(13,serv.isOwnership);
	stmt.bindString(14,serv.fromSearch);
    stmt.bindString(15,serv.isHotNew);
    stmt.bindString(16,serv.favId);
    stmt.bindString(17,serv.isFav);
    stmt.bindString(18,serv.logoBig);

    // execute() runs the statement once and returns neither a row id nor a count.
    stmt.execute();
	Log.v("","");
}

//update service link and status within the database by service id
public void unlockServiceWithLink(Service2 service){
	
	// Takes the link from the object and sets status to the literal 'unlocked'; only the id and
	// link fields of the Service2 are read.
	String sql = "Update services set link = ? , status='unlocked' WHERE id =?";
	database.execSQL(sql,new String[]{ service.link, service.id});
}

	public void updateServiceLinkStatus(Service2 service, String Status){

		// Like unlockServiceWithLink, but the caller supplies the status instead of 'unlocked'.
		String sql = "Update services set link = ? , status= ? WHERE id =?";
		database.execSQL(sql,new String[]{ service.link, Status, service.id});
	}

	public void updateServiceLink(Service2 service){

		// Only the link changes; the status is kept as it is.
		String sql = "Update services set link = ? WHERE id =?";
		database.execSQL(sql,new String[]{ service.link, service.id});
	}

	public void updateFavoriteStatus(Service2 service){

		// Writes both favourite fields together from the object, keyed by its id; no other column
		// changes.
		String sql = "Update services set fav_id=?, is_fav=? WHERE id=?";
		database.execSQL(sql,new String[]{ service.favId,service.isFav, service.id});
	}

//update service status within the database by service id
public void unlockServiceById(String ServiceId){
	
	// Only status changes; the stored link stays as it is. An id with no row changes nothing.
	String sql = "Update services set status='unlocked' where id=?";
	 database.execSQL(sql,new String[]{ServiceId});
}

public void updateServiceStatus(String ServiceId,String Status){

	// The status is bound first and the id second, matching the order of the two placeholders.
	String sql = "Update services set status=? where id=?";
	database.execSQL(sql,new String[]{Status,ServiceId});
}

//update service status belongs to a Bundle by the Bundle id
public void unlockBundleServices(String BundleId){
	
	// The subquery collects every service id linked to the bundle in bundlesservices, so all of
	// those services are unlocked in one statement.
	String sql ="update services set status='unlocked' where id in (select service_id from bundlesservices where bundle_id=? )";
	database.execSQL(sql,new String[]{BundleId});
}

public void updateBundleStatusInline(String BundleId,String Status){
	// Runs the same statement as updateBundleStatus below, setting the given status on every
	// service linked to the bundle.
	String sql ="update services set status= ? where id in (select service_id from bundlesservices where bundle_id=? )";
	database.execSQL(sql,new String[]{Status,BundleId});
}

public void updateBundleStatus(String BundleId,String Status){
	// Status is bound first and the bundle id second, following the placeholder order of the outer
	// update and the subquery.
	String sql ="update services set status= ? where id in (select service_id from bundlesservices where bundle_id=? )";
	database.execSQL(sql,new String[]{Status,BundleId});
}

public void deleteAllServices(){
	// Removes every services row of any type; clearServices below runs the same statement.
	database.execSQL("DELETE FROM services");
}

//delete all service records within table
public void clearServices(){
	 database.execSQL("DELETE FROM services");
}

//delete service record specified by service Id
public void deleteServiceById(String ServiceId){
	 // Deletes only the row with this id; the bound parameter means an unknown id deletes nothing.
	 database.execSQL("DELETE FROM services where id=?" , new String[] { ServiceId });
}

//delete service belongs to bundle according to bundle id
public void deleteBundleServices(String BundleId){
	 // Deletes the services linked to the bundle but leaves the bundlesservices rows in place, so
	 // a later getServicesByBundle for that id finds nothing to join to.
	 database.execSQL("delete from services where id in (select service_id from bundlesservices where bundle_id=? )" , new String[] { BundleId });
}

public void deleteLiveServices(){
	// Removes every live row whatever its status, link or from_search value; vod rows stay.
	database.execSQL(" DELETE FROM services WHERE type='live'");
}  

public void deleteVodServices(String is_movie){
	// Removes only vod rows of the given is_movie kind; live rows and vod rows of the other kind
	// stay.
	database.execSQL("DELETE FROM services WHERE type='vod' AND is_movie=?" , new String[] { is_movie });
} 

public void deleteVodServiceById(String is_movie,String ServiceId){
	// The row is deleted only if it is vod and its is_movie also matches; otherwise nothing
	// changes.
	database.execSQL("DELETE FROM services WHERE type='vod' AND is_movie=? AND id=?" , new String[] { is_movie,ServiceId });
} 


}
