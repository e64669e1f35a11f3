/*
 * Stores and lists entries of the playlist table through the same open, use and close sequence as
 * the other DAOs, keeping one writable database in a field. Entries come back sorted by service
 * name and are saved one statement at a time.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obbera.classes.AppConfig;
import com.obbera.model.PlaylistItem;

import java.util.ArrayList;

public class PlaylistDao {

    Context context;
    SQLiteDatabase database;
    DatabaseHelper helper;

    public PlaylistDao(Context context) {
        this.context = context;
    }

    public void open() {
        helper = new DatabaseHelper(context, AppConfig.databaseName, null, AppConfig.databaseVersion);
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
        helper.close();
    }

    /**
     * Sorted ascending by service_name, so "Alpha" comes before "Beta"; an empty table yields an
     * empty list.
     */
    public ArrayList<PlaylistItem> getPlaylist() {
        ArrayList<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
        String sqlmenu = "SELECT * FROM playlist ORDER BY service_name ASC";
        Cursor cmenu = database.rawQuery(sqlmenu, null);
        while (cmenu.moveToNext()) {
            PlaylistItem pl = new PlaylistItem();
            pl.serviceId = cmenu.getString(cmenu.getColumnIndex("service_id"));
            pl.name = cmenu.getString(cmenu.getColumnIndex("service_name"));
            pl.url = cmenu.getString(cmenu.getColumnIndex("url"));
            pl.logo = cmenu.getString(cmenu.getColumnIndex("logo"));
            playlist.add(pl);
        }
        cmenu.close();
        return playlist;
    }

    public void savePlaylistEntry(PlaylistItem playlistItem) {
        String sql = "REPLACE INTO playlist(service_id ,service_name, url, logo) VALUES (?, ?, ?, ?);";
        // bindString rejects null with an IllegalArgumentException, so all four PlaylistItem
        // fields must be non-null before saving.
        SQLiteStatement stmt = database.compileStatement(sql);
        stmt.bindString(1, playlistItem.serviceId);
        stmt.bindString(2, playlistItem.name);
        stmt.bindString(3, playlistItem.url);
        stmt.bindString(4, playlistItem.logo);
        stmt.execute();
    }

    public void deleteAllPlaylist() {
        database.execSQL("DELETE FROM playlist");
    }

}
