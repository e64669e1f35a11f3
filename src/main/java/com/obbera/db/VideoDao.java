/*
 * Reads and writes rows of the SQLite videos table, and joins it with ownedcontent, turning each
 * cursor row into a Video, plus an OwnedContent for the joined queries, by copying columns field
 * by field. A caller builds it with a Context and must call open() before any query or update,
 * because the database handle is set only there; close() releases it. Every read maps the same
 * eighteen videos columns onto the same Video fields, so a column added to the table has to be
 * added to each mapping block and to saveVideo. Values go through ? placeholders, each list reader
 * returns an empty list rather than null when nothing matches, and every cursor is closed before a
 * normal return.
 */
package com.obbera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.model.OwnedContent;
import com.obbera.model.Video;

import java.util.ArrayList;

public class VideoDao {
    /**
     * Kept only so that open() can build the DatabaseHelper from it.
     */
    Context context;
    /**
     * Null until open() runs, so calling any query or update first throws a NullPointerException;
     * the one writable handle serves both reads and writes.
     */
    SQLiteDatabase database;
    /**
     * Set in open() and closed in close() after the database handle.
     */
    DatabaseHelper dbHelper;

    public VideoDao(Context context) {
        this.context = context;
    }

    public void open() {
        // Database name and version both come from AppConfig, and each call builds a new helper,
        // so open() should be paired with one close().
        this.dbHelper = new DatabaseHelper(this.context, AppConfig.databaseName, null, AppConfig.databaseVersion);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void close() {
        // The handle is closed before its helper; calling close() without a prior open() throws a
        // NullPointerException because both fields are still null.
        this.database.close();
        this.dbHelper.close();
    }

    /**
     * Returns null when no row has this id; if several rows share it, only the first row the
     * cursor returns is mapped.
     */
    public Video getVideoById(String VideoId) {
        Video vid = null;
        Cursor cvid = this.database.rawQuery("SELECT * FROM videos where video_id=?", new String[]{VideoId});
        // A fresh cursor sits before its first row, so moveToNext() lands on the first result and
        // returns false on an empty result, leaving vid null.
        if (cvid.moveToNext()) {
            vid = new Video();
            // Columns are found by name, so the mapping does not depend on the column order of
            // SELECT *; a name missing from the result gives index -1, and reading it fails.
            vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
            vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
            vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
            vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
            vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
            vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
            vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
            vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
            vid.status = cvid.getString(cvid.getColumnIndex("status"));
            vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
            vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
            vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
            vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
            vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
            vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
            vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
            vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
            vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
        }
        // The values are already copied into the Video's Strings, so closing the cursor before
        // returning loses nothing.
        cvid.close();
        return vid;
    }

    /**
     * Lists every row whose is_trailer is '0', in whatever order SQLite returns them; rows with
     * any other is_trailer value, NULL included, are left out.
     */
    public ArrayList<Video> getAllVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        Video vid = null;
        // No arguments are bound, so the second parameter is null.
        Cursor cvid = this.database.rawQuery("SELECT * FROM videos WHERE is_trailer='0'", null);
        while (cvid.moveToNext()) {
            vid = new Video();
            vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
            vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
            vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
            vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
            vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
            vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
            vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
            vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
            vid.status = cvid.getString(cvid.getColumnIndex("status"));
            vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
            vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
            vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
            vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
            vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
            vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
            vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
            vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
            vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
            videos.add(vid);
        }
        cvid.close();
        return videos;
    }

    /**
     * An empty QueryName returns an empty list without touching the database, while a null one
     * throws a NullPointerException from equals().
     */
    public ArrayList<Video> searchVideos(String QueryName) {
        ArrayList<Video> videos = new ArrayList<>();
        // Results are ordered by video_id, and trailer rows are excluded as in getAllVideos.
        String sqlvideos = "select * from videos WHERE is_trailer='0' AND video_title  LIKE ? ORDER BY video_id";
        if (!QueryName.equals("")) {
            // The query is wrapped in % on both sides to make a substring match: "mat" becomes
            // "%mat%" and matches "The Matrix", since SQLite's default LIKE ignores case for ASCII
            // letters. A % or _ typed in the query is not escaped, so it also acts as a wildcard.
            Cursor cvid = this.database.rawQuery(sqlvideos, new String[]{"%" + QueryName + "%"});
            while (cvid.moveToNext()) {
                Video vid = new Video();
                vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
                vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
                vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
                vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
                vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
                vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
                vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
                vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
                vid.status = cvid.getString(cvid.getColumnIndex("status"));
                vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
                vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
                vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
                vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
                vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
                vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
                vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
                vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
                vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
                videos.add(vid);
            }
            cvid.close();
            return videos;
        }
        return videos;
    }

    /**
     * Same substring search as searchVideos, restricted to one service_id and with the same
     * empty-query short cut.
     */
    public ArrayList<Video> searchVideosByService(String QueryName, String ServiceId) {
        ArrayList<Video> videos = new ArrayList<>();
        // GROUP BY video_id collapses rows that share an id into one; with no ORDER BY, the result
        // order is left to SQLite.
        String sql = "select * from videos where videos.service_id =? And is_trailer='0' AND video_title LIKE ? group by video_id;";
        if (!QueryName.equals("")) {
            // Bind order follows the placeholders: ServiceId fills service_id =? and the wrapped
            // pattern fills LIKE ?. String.valueOf on a String returns the same text.
            Cursor cvid = this.database.rawQuery(sql, new String[]{ServiceId, String.valueOf("%" + QueryName + "%")});
            while (cvid.moveToNext()) {
                Video vid = new Video();
                vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
                vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
                vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
                vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
                vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
                vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
                vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
                vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
                vid.status = cvid.getString(cvid.getColumnIndex("status"));
                vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
                vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
                vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
                vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
                vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
                vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
                vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
                vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
                vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
                videos.add(vid);
            }
            cvid.close();
            return videos;
        }
        return videos;
    }

    /**
     * Unlike getVideoById, a miss does not return null: the caller gets a Video built by its
     * no-argument constructor with no column copied into it.
     */
    public Video getVideoByName(String objectName) {
        Video vid = new Video();
        Cursor cvid = this.database.rawQuery("SELECT * FROM videos where video_name=?", new String[]{objectName});
        if (cvid.moveToNext()) {
            // On a match the pre-made object is replaced by a new one, so the empty default is
            // only returned when the cursor is empty.
            vid = new Video();
            vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
            vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
            vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
            vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
            vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
            vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
            vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
            vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
            vid.status = cvid.getString(cvid.getColumnIndex("status"));
            vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
            vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
            vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
            vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
            vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
            vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
            vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
            vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
            vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
        }
        cvid.close();
        return vid;
    }

    // Each entry is {Video, OwnedContent}.
    public ArrayList<Object[]> searchOwnedVideos(String QueryName) {
        ArrayList<Object[]> videos = new ArrayList<>();
        // The SQL text matches searchUnlockedOwnedVideos. There is no empty-query check here, so
        // "" becomes "%%" and returns every unlocked, non-trailer video that has a non-null title
        // and an ownedcontent row with the same name.
        String sql = "select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer='0'and videos.video_title  LIKE ? and videos.status='unlocked' group by video_id;";
        // Plain string concatenation is used, so a null QueryName becomes the pattern "%null%"
        // rather than throwing.
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf("%" + QueryName + "%")});
        while (cursor.moveToNext()) {
            Video vid = new Video();
            vid.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
            vid.name = cursor.getString(cursor.getColumnIndex("video_name"));
            vid.title = cursor.getString(cursor.getColumnIndex("video_title"));
            vid.description = cursor.getString(cursor.getColumnIndex("video_description"));
            vid.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vid.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vid.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vid.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vid.status = cursor.getString(cursor.getColumnIndex("status"));
            vid.trailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vid.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vid.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vid.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vid.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vid.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vid.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vid.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vid.duration = cursor.getString(cursor.getColumnIndex("duration"));
            OwnedContent owc = new OwnedContent();
            // These columns come from the ownedcontent side of the join and fill the second
            // element of each entry.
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
            // Logs each matched object name at verbose level, one line per result row.
            Log.v("owc.object_name", owc.objectName);
            // Callers read the pair by position: index 0 is the Video and index 1 is the
            // OwnedContent.
            Object[] obj = {vid, owc};
            videos.add(obj);
        }
        cursor.close();
        return videos;
    }

    // Each entry is {Video, OwnedContent}.
    public ArrayList<Object[]> searchUnlockedOwnedVideos(String QueryName) {
        // Same join, filters and grouping as searchOwnedVideos, but the OwnedContent reads stop at
        // orderid.
        ArrayList<Object[]> videos = new ArrayList<>();
        // A video is matched to an owned row by name (video_name = object_name), and the group by
        // collapses the result to one row per video_id. Which ownedcontent row supplies the values in each
        // result is left to SQLite.
        String sql = "select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer = '0' and videos.video_title  LIKE ? and videos.status='unlocked' group by video_id;";
        // As in searchOwnedVideos, an empty query matches every titled row, and a null one
        // searches for the text "null".
        Cursor cursor = this.database.rawQuery(sql, new String[]{"%" + QueryName + "%"});
        while (cursor.moveToNext()) {
            Video vid = new Video();
            vid.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
            vid.name = cursor.getString(cursor.getColumnIndex("video_name"));
            vid.title = cursor.getString(cursor.getColumnIndex("video_title"));
            vid.description = cursor.getString(cursor.getColumnIndex("video_description"));
            vid.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vid.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vid.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vid.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vid.status = cursor.getString(cursor.getColumnIndex("status"));
            vid.trailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vid.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vid.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vid.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vid.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vid.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vid.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vid.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vid.duration = cursor.getString(cursor.getColumnIndex("duration"));
            OwnedContent owc = new OwnedContent();
            owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            owc.type = cursor.getString(cursor.getColumnIndex("type"));
            owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            Log.v("owc.object_name", owc.objectName);
            Object[] obj = {vid, owc};
            videos.add(obj);
        }
        cursor.close();
        return videos;
    }

    /**
     * Lists the non-trailer videos of ServiceId except the one with VideoId. For example, a
     * service holding videos 4, 7 and 9 queried with VideoId 7 yields 4 and 9.
     */
    public ArrayList<Video> getOtherVideosInService(String ServiceId, String VideoId) {
        ArrayList<Video> videos = new ArrayList<>();
        Video vid = null;
        // The ServiceId and VideoId binds follow the order of the two placeholders.
        Cursor cvid = this.database.rawQuery("SELECT * FROM videos where is_trailer='0' AND service_id=? AND video_id <> ?", new String[]{ServiceId, VideoId});
        while (cvid.moveToNext()) {
            vid = new Video();
            vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
            vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
            vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
            vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
            vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
            vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
            vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
            vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
            vid.status = cvid.getString(cvid.getColumnIndex("status"));
            vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
            vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
            vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
            vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
            vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
            vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
            vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
            vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
            vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
            videos.add(vid);
        }
        cvid.close();
        return videos;
    }

    /**
     * Lists every non-trailer video of one service in SQLite's own order; an unknown ServiceId
     * gives an empty list.
     */
    public ArrayList<Video> getVideosByService(String ServiceId) {
        ArrayList<Video> videos = new ArrayList<>();
        Video vid = null;
        String sqlvid = "SELECT * FROM videos where is_trailer='0' and service_id=?";
        Cursor cvid = this.database.rawQuery(sqlvid, new String[]{ServiceId});
        while (cvid.moveToNext()) {
            vid = new Video();
            vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
            vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
            vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
            vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
            vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
            vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
            vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
            vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
            vid.status = cvid.getString(cvid.getColumnIndex("status"));
            vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
            vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
            vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
            vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
            vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
            vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
            vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
            vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
            vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
            videos.add(vid);
        }
        cvid.close();
        return videos;
    }

    /**
     * Picks at most six locked, non-trailer videos of the service, leaving out VideoId, in a fresh
     * random order on each call. With nine eligible rows six come back; with three eligible rows,
     * all three come back.
     */
    public ArrayList<Video> getLockedRandomVideos(String ServiceId, String VideoId) {
        ArrayList<Video> videos = new ArrayList<>();
        Video vid = null;
        // ORDER BY RANDOM() shuffles all eligible rows before LIMIT 6 takes the first six, so the
        // whole filtered set is sorted each call.
        Cursor cvid = this.database.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=? and status='locked' and video_id <> ?  ORDER BY RANDOM() LIMIT 6", new String[]{ServiceId, VideoId});
        while (cvid.moveToNext()) {
            vid = new Video();
            vid.videoId = cvid.getString(cvid.getColumnIndex("video_id"));
            vid.name = cvid.getString(cvid.getColumnIndex("video_name"));
            vid.title = cvid.getString(cvid.getColumnIndex("video_title"));
            vid.description = cvid.getString(cvid.getColumnIndex("video_description"));
            vid.videoDuration = cvid.getString(cvid.getColumnIndex("video_duration"));
            vid.logo = cvid.getString(cvid.getColumnIndex("logo"));
            vid.price = cvid.getString(cvid.getColumnIndex("video_price"));
            vid.serviceId = cvid.getString(cvid.getColumnIndex("service_id"));
            vid.status = cvid.getString(cvid.getColumnIndex("status"));
            vid.trailer = cvid.getString(cvid.getColumnIndex("video_trailer"));
            vid.isTrailer = cvid.getString(cvid.getColumnIndex("is_trailer"));
            vid.fromSearch = cvid.getString(cvid.getColumnIndex("from_search"));
            vid.isHotNew = cvid.getString(cvid.getColumnIndex("is_hotnew"));
            vid.favId = cvid.getString(cvid.getColumnIndex("fav_id"));
            vid.isFav = cvid.getString(cvid.getColumnIndex("is_fav"));
            vid.logoBig = cvid.getString(cvid.getColumnIndex("logo_big"));
            vid.rating = cvid.getString(cvid.getColumnIndex("rating"));
            vid.duration = cvid.getString(cvid.getColumnIndex("duration"));
            videos.add(vid);
        }
        cvid.close();
        return videos;
    }

    // Each entry is {Video, OwnedContent}.
    public ArrayList<Object[]> getOwnedVideos() {
        ArrayList<Object[]> videos = new ArrayList<>();
        // Unlike the two search methods, this has no status filter and no GROUP BY, so locked
        // videos are included, and a video whose name matches two ownedcontent rows appears twice,
        // once paired with each row.
        String sql = "select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer='0'";
        // No arguments are bound, so the second parameter is null.
        Cursor cursor = this.database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Video vid = new Video();
            vid.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
            vid.name = cursor.getString(cursor.getColumnIndex("video_name"));
            vid.title = cursor.getString(cursor.getColumnIndex("video_title"));
            vid.description = cursor.getString(cursor.getColumnIndex("video_description"));
            vid.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vid.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vid.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vid.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vid.status = cursor.getString(cursor.getColumnIndex("status"));
            vid.trailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vid.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vid.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vid.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vid.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vid.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vid.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vid.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vid.duration = cursor.getString(cursor.getColumnIndex("duration"));
            OwnedContent owc = new OwnedContent();
            owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            owc.type = cursor.getString(cursor.getColumnIndex("type"));
            owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            // searchUnlockedOwnedVideos leaves disconnect_time and is_disconnect unread, so those
            // OwnedContent fields stay unset there.
            owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            Log.v("owc.object_name", owc.objectName);
            Object[] obj = {vid, owc};
            videos.add(obj);
        }
        cursor.close();
        return videos;
    }

    /**
     * Only vid.status and vid.videoId are read; every other field of vid is ignored. When no row
     * has that id, nothing changes and no error is raised.
     */
    public void updateVideo(Video vid) {
        String sql = "update videos set status=? where video_id=?";
        this.database.execSQL(sql, new String[]{vid.status, vid.videoId});
    }

    /**
     * This runs the same statement as updateVideo.
     */
    public void updateVideoStatusById(Video vid) {
        String sql = "update videos set status=? where video_id=?";
        this.database.execSQL(sql, new String[]{vid.status, vid.videoId});
    }

    /**
     * Writes one Video's status and isHotNew into every row sharing its serviceId, trailer rows
     * included; the remaining fields of vid are ignored.
     */
    public void updateServiceVideos(Video vid) {
        String sql = "update videos set status=?, is_hotnew=? where service_id=?";
        this.database.execSQL(sql, new String[]{vid.status, vid.isHotNew, vid.serviceId});
    }

    /**
     * Each of the eighteen Video fields must be non-null, because SQLiteStatement.bindString
     * throws an IllegalArgumentException when given null.
     */
    public void saveVideo(Video vid) {
        // REPLACE removes any existing row that conflicts with the new one on a uniqueness
        // constraint, then inserts, so saving an already stored video overwrites its row instead
        // of failing.
        String sql = "REPLACE INTO videos(video_id, video_name, video_title, video_description, video_duration, logo, video_price, service_id, status, video_trailer, is_trailer, from_search, is_hotnew, fav_id, is_fav, logo_big, rating, duration) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement stmt = this.database.compileStatement(sql);
        // Bind indexes start at 1 and follow the column list in the SQL, so index 9 is status and
        // index 18 is duration; reordering either side without the other swaps values.
        stmt.bindString(1, vid.videoId);
        stmt.bindString(2, vid.name);
        stmt.bindString(3, vid.title);
        stmt.bindString(4, vid.description);
        stmt.bindString(5, vid.videoDuration);
        stmt.bindString(6, vid.logo);
        stmt.bindString(7, vid.price);
        stmt.bindString(8, vid.serviceId);
        stmt.bindString(9, vid.status);
        stmt.bindString(10, vid.trailer);
        stmt.bindString(11, vid.isTrailer);
        stmt.bindString(12, vid.fromSearch);
        stmt.bindString(13, vid.isHotNew);
        stmt.bindString(14, vid.favId);
        stmt.bindString(15, vid.isFav);
        stmt.bindString(16, vid.logoBig);
        stmt.bindString(17, vid.rating);
        stmt.bindString(18, vid.duration);
        // execute() runs the compiled REPLACE once with the bound values.
        stmt.execute();
    }

    /**
     * Only favId, isFav and videoId are read from the argument; every other column of the row is
     * kept.
     */
    public void updateFavorite(Video videos) {
        String sql = "Update videos set fav_id=?, is_fav=? WHERE video_id=?";
        this.database.execSQL(sql, new String[]{videos.favId, videos.isFav, videos.videoId});
    }

    public void deleteAllVideos() {
        // Empties the videos table, trailer rows included; ownedcontent rows are not touched here.
        this.database.execSQL("DELETE FROM videos");
    }

    public void deleteVideoById(String VideoId) {
        // Deletes at most the rows with this id; an unknown id deletes nothing and raises no
        // error.
        this.database.execSQL("DELETE FROM videos where video_id=?", new String[]{VideoId});
    }

    public void deleteVideosByService(String ServiceId) {
        // Removes every row of the service, trailer rows included, even though the readers in this
        // class skip trailers.
        this.database.execSQL("DELETE FROM videos where service_id=?", new String[]{ServiceId});
    }

    public void removeVideoById(String VideoId) {
        // Runs the same DELETE as deleteVideoById, so either one can be called with the same
        // effect.
        this.database.execSQL("DELETE FROM videos where video_id=?", new String[]{VideoId});
    }
}
