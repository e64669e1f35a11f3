/*
 * Shows the user's order history and keeps it in step with the server. LogHistoryTask loads it
 * when the screen opens and again after a detail screen returns result 200, and HistoryRefreshTask
 * loads it on pull-to-refresh. Both deliver their reply to onResponse. onResponse rewrites the
 * local history table, caches any video, service or bundle rows not yet stored, and replaces their
 * price lists. It then calls populateHistoryList, which rebuilds the ListView from that table.
 * Tapping a row opens the matching detail screen, and going back reports result 45 if a reload
 * happened meanwhile.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppUtils;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.HistoryDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.VideoDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.History;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.model.Video;
import com.obbera.mobile.adapters2.HistoryAdapter;
import com.obbera.network.HistoryRefreshTask;
import com.obbera.network.LogHistoryTask;
import com.obbera.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the ResponseListener of both network tasks, so every server reply for this
 * screen arrives in onResponse and is told apart there by the FromClass tag.
 */
public class LogHistoryActivity extends AppCompatActivity implements  ResponseListener{
    HistoryAdapter historyAdapter;
    Tracker tracker;
    /**
     * Backing list handed by reference to the adapter. populateHistoryList clears and refills it
     * in place, and the item click listener indexes into it by row position, so it must hold the
     * same rows, in the same order, as the adapter shows.
     */
    ArrayList<History> historyItems = new ArrayList<>();
    ListView historyListView;
    /**
     * Row last tapped. It is replaced on each online click before its ids are tested.
     */
    History selectedItem = new History();
    TextView toolbarTitle;
    String placeholder = "";
    /**
     * Pull-to-refresh container. Each refresh outcome handled in onResponse calls
     * setRefreshing(false) to stop its spinner, and onRefresh stops it itself when there is no
     * network.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once a detail screen started from this list returns result 200 and the history is
     * reloaded. onBackPressed then reports result 45 to the caller. Nothing here sets it back to
     * false.
     */
    boolean resultChanged = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        View decoreView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decoreView,this);
        // The tracker comes from the application object. The screen name is set before the hit is
        // built, so the screen view is recorded under this name.
        tracker= ((ApplicationClass)getApplication()).getTracker(
                ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName("LogHistoryActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        historyListView = (ListView) findViewById(R.id.history_listview);
        String title = getResources().getString(R.string.title_activity_log_history);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is shown in a custom TextView inside the toolbar. The action bar's built-in
        // title is switched off just after setSupportActionBar, so only this one is drawn.
        toolbarTitle =(TextView) mToolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(title);

        // The back arrow goes through onBackPressed rather than finish, so the result-45 logic
        // there also runs when the toolbar arrow is used.
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Initial load. The task gets this activity both as context and as listener, so its reply
        // comes back to onResponse under LogHistoryTask.logTag. The list stays empty until that
        // reply has been parsed and populateHistoryList has run.
        new LogHistoryTask(this,this).execute();

        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Pull-to-refresh uses a separate task whose replies carry HistoryRefreshTask.logTag. That
        // tag is what tells onResponse to stop the spinner on each outcome.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                try
                {
                    // A request starts only when online. Otherwise the spinner that the gesture
                    // started is stopped here, because no reply will come back to stop it.
                    if(AppUtils.isNetworkConnected((Context) LogHistoryActivity.this)) {

                        new HistoryRefreshTask(LogHistoryActivity.this, LogHistoryActivity.this).execute();
                    }
                    else
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        AppUtils.showNotConnectedDialog(LogHistoryActivity.this);
                    }
                }
                catch (Exception e1)
                {
                    // A failure while starting the refresh is only logged.
                    Log.v("Exception Refresh","" + e1.getMessage());
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @SuppressLint("InflateParams")
    void populateHistoryList(){
        // The list is cleared and refilled in place, so after each call historyItems mirrors the
        // local history table exactly. A fresh adapter is then built on that same list.
        historyItems.clear();
        HistoryDao his = new HistoryDao(this);
        // The DAO is opened before reading and closed only after the adapter has been set.
        his.open();
        ArrayList<History> Histo = his.getAllHistory();
        historyItems.addAll(Histo);
        historyAdapter = new HistoryAdapter(this,  historyItems);
        historyListView.setAdapter(historyAdapter);
        his.close();



        // AdapterView keeps a single click listener, so setting it on every reload replaces the
        // previous one instead of stacking handlers.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
            {
                try
                {

                    // Detail screens are opened only when online. An offline tap shows a notice
                    // and opens nothing.
                    if(AppUtils.isNetworkConnected((Context) LogHistoryActivity.this)) {
                        selectedItem = historyItems.get(position);
                        // Ids equal to the text "null" count as absent. The checks run in order. A
                        // service id with objectName "null" means a whole service, and a service
                        // id with an object name means one video of that service. The bundle id is
                        // looked at only when serviceId is "null". For example, serviceId "7" with
                        // objectName "null" takes the first branch even if bundleId is also set. A
                        // row where all three are "null" does nothing.
                        if(!selectedItem.serviceId.equals("null") && selectedItem.objectName.equals("null")){
                            Log.v("ServiceType live",""+selectedItem.serviceId);
                            // The lookup id is read from the tapped row's serviceid TextView, not
                            // from selectedItem, so it is whatever text the adapter placed there.
                            TextView serviceid =( TextView)v.findViewById(R.id.serviceid);
                            String SelectedServiceId = serviceid.getText().toString();
                            ServiceDatabase serv = new ServiceDatabase(LogHistoryActivity.this);
                            serv.open();
                            // Looks up the service in the local catalogue, which onResponse may
                            // have filled from history data. If no service is found, or its type
                            // is neither "live" nor "vod", nothing opens, but the database is
                            // still closed.
                            Service2 service =serv.getServiceById(SelectedServiceId);
                            if(service!=null) {
                                if (service.type.equals("live")) {
                                    Intent intent = new Intent(LogHistoryActivity.this, ShopServicesDetailsActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("serviceid", SelectedServiceId);
                                    intent.putExtras(b);
                                    // Every detail screen here is started with request code 4200,
                                    // which onActivityResult watches for result 200.
                                    startActivityForResult(intent, 4200);
                                } else if (service.type.equals("vod")) {
                                    Intent intent = new Intent(LogHistoryActivity.this, DisplayVODServiceDetails.class);
                                    Bundle b = new Bundle();
                                    b.putString("serviceid", SelectedServiceId);
                                    intent.putExtras(b);
                                    startActivityForResult(intent, 4200);
                                }
                            }
                            serv.close();
                        }else if(!selectedItem.serviceId.equals("null") && !selectedItem.objectName.equals("null")){
                            // Video rows are resolved differently from service rows: the video by
                            // its name from the history row, and the service by
                            // selectedItem.serviceId rather than by the row's text.
                            Log.v("ServiceType vod",""+selectedItem.objectName);
                            TextView serviceid =( TextView)v.findViewById(R.id.serviceid);
                            String SelectedVideoId = serviceid.getText().toString();
                            Log.v("ServiceType vod",""+SelectedVideoId);
                            VideoDao dbVideos = new VideoDao(LogHistoryActivity.this);
                            Video vid = new Video();
                            dbVideos.open();
                            // getVideoByName replaces the empty Video created just above. The
                            // screen opens only if both the video and the service exist locally,
                            // and it receives the video's own id, not the displayed one.
                            vid =dbVideos.getVideoByName(selectedItem.objectName);
                            dbVideos.close();

                            ServiceDatabase serv = new ServiceDatabase(LogHistoryActivity.this);
                            serv.open();

                            Service2 service =serv.getServiceById(selectedItem.serviceId);
                            serv.close();
                            // If either lookup returns null the tap does nothing and no notice is
                            // shown.
                            if(service!=null && vid!=null) {
                                Intent intent = new Intent(LogHistoryActivity.this, ShopVODDetailsActivity.class);
                                intent.putExtra("serviceid", selectedItem.serviceId);
                                intent.putExtra("videoid", vid.videoId);
                                startActivityForResult(intent, 4200);
                            }
                        }
                        else if(!selectedItem.bundleId.equals("null")){
                            TextView serviceid =( TextView)v.findViewById(R.id.serviceid);
                            String SelectedBundleId = serviceid.getText().toString();
                            Intent intent = new Intent(LogHistoryActivity.this, ShopBundlesDetailsActivity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("bundleid", SelectedBundleId);
                            intent.putExtras(b1);
                            startActivityForResult(intent,4200);
                        }
                    }else
                    {
                        // Offline taps show the same not-connected notice that onResponse uses for
                        // unknown statuses.
                        AppUtils.showNoticeDialog(LogHistoryActivity.this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                } catch (Exception ex) {
                    // An exception from the lookups or the launches is only logged, and the tap
                    // then has no effect.
                    Log.v("History Listview Ex",""+ex.getMessage());
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {Log.v("onActivityResult","1");


        // Only screens started from this list (code 4200) that finish with result 200 cause a
        // reload. Any other request code or result leaves the list as it is.
        if (requestCode==4200)
        {
            if (resultCode==200)
            {
                try
                {
                    // The flag is set before the reload starts, so going back reports result 45
                    // even if that reload later fails.
                    resultChanged = true;
                    // The reload goes through LogHistoryTask, not the refresh task, so its reply
                    // takes the branch of onResponse that makes no spinner calls.
                    new LogHistoryTask(this,this).execute();
                }
                catch (Exception ex)
                {
                    Log.v("Exception",""+ex.getMessage());
                }
            }
        }
    }

    @Override
    public void onResponse(String FromClass, int status, String jsonResponse)
    {
        // The two tasks' replies are told apart by their logTag. Both branches parse the same
        // reply shape and show the same dialogs. Only this refresh branch also calls
        // setRefreshing(false).
        if(FromClass.equals(HistoryRefreshTask.logTag))
        {
            try
            {
                // Only a status of 200, with a non-empty body and a non-null "status" key, changes
                // any stored data.
                if(status==200)
                {
                    if (!jsonResponse.equals(""))
                    {

                        JSONObject json = new JSONObject(jsonResponse);
                        if(!json.isNull("status")) {
                            // The "msg" array holds one object per history entry. Each object must
                            // carry every key read below, because getString throws on a missing
                            // key and the exception ends the whole loop.
                            JSONArray jsonHist = json.getJSONArray("msg");
                            HistoryDao historyDao = new HistoryDao(this);
                            historyDao.open();
                            // The table is wiped before any entry is parsed, so the stored history
                            // becomes exactly the entries in this reply. If parsing throws part
                            // way, the table keeps only the entries inserted so far. The list on
                            // screen is then not rebuilt, because populateHistoryList is never
                            // reached.
                            historyDao.clearHistory();
                            for (int i = 0; i < jsonHist.length(); i++) {
                                JSONObject jsonHst = jsonHist.getJSONObject(i);
                                History hst = new History();
                                hst.orderId = jsonHst.getString("orderid");
                                hst.username = jsonHst.getString("username");
                                hst.bundleId = jsonHst.getString("bundle_id");
                                hst.serviceId = jsonHst.getString("service_id");
                                hst.objectName = jsonHst.getString("object_name");
                                hst.balance = jsonHst.getString("balance");
                                hst.isPaid = jsonHst.getString("is_paid");
                                hst.duration = jsonHst.getString("duration");
                                hst.created = jsonHst.getString("created");
                                hst.paidOn = jsonHst.getString("paid_on");
                                JSONObject info;

                                // The shape of info depends on "type". For a video entry it wraps
                                // separate "video" and "service" objects; for a service or bundle
                                // entry it is that object itself.
                                info = jsonHst.getJSONObject("info");

                                // All five catalogue DAOs are created and opened for each entry,
                                // whatever its type, and closed again at the end of that entry.
                                VideoDao videos = new VideoDao(this);
                                ServiceDatabase serv = new ServiceDatabase(this);
                                ServicePricesDao servprices = new ServicePricesDao(this);

                                servprices.open();
                                serv.open();
                                videos.open();

                                BundleDao bndls = new BundleDao(this);
                                BundlePriceDao bndlprices = new BundlePriceDao(this);
                                bndls.open();
                                bndlprices.open();

                                // A type other than video, service or bundle stores no catalogue
                                // data, but its history row is still inserted below.
                                if (jsonHst.getString("type").equals("video")) {

                                    JSONObject videoJson = info.getJSONObject("video");

                                    // A null video_id skips only the video. The nested service
                                    // object is still processed.
                                    if (!videoJson.isNull("video_id")) {
                                        Video vid = new Video();
                                        vid.videoId = videoJson.getString("video_id");
                                        vid.name = videoJson.getString("video_name");
                                        vid.title = videoJson.getString("video_title");
                                        vid.description = videoJson.getString("video_description");
                                        vid.videoDuration = videoJson.getString("video_duration");
                                        vid.logo = videoJson.getString("logo");
                                        vid.price = videoJson.getString("video_price");
                                        vid.trailer = videoJson.getString("video_trailer");
                                        vid.isTrailer = videoJson.getString("is_trailer");
                                        vid.status = videoJson.getString("status");
                                        vid.isHotNew = videoJson.getString("is_hotnew");
                                        vid.favId = videoJson.getString("fav_id");
                                        vid.isFav = videoJson.getString("is_fav");
                                        vid.logoBig = videoJson.getString("logo_big");
                                        vid.rating = videoJson.getString("rating");
                                        vid.duration = videoJson.getString("duration");

                                        // Catalogue rows are inserted only when absent, with
                                        // fromSearch set to "1". An existing video, service or
                                        // bundle is never updated from history data.
                                        if (videos.getVideoById(vid.videoId) == null) {
                                            vid.fromSearch = "1";
                                            videos.saveVideo(vid);
                                        }
                                    }

                                    JSONObject Services = info.getJSONObject("service");
                                    Service2 service = new Service2();
                                    // service.price is set only when service_price is non-null;
                                    // otherwise it keeps whatever value a new Service2 starts
                                    // with. link is always the empty string and is never read from
                                    // the reply.
                                    if (!Services.isNull("service_id")) {
                                        service.id = Services.getString("service_id");
                                        service.name = Services.getString("service_name");
                                        service.description = Services.getString("service_description");
                                        service.type = Services.getString("service_type");
                                        service.logo = Services.getString("logo");
                                        service.isPpm = Services.getString("is_ppm");
                                        service.isPpv = Services.getString("is_ppv");
                                        service.isFree = Services.getString("is_free");
                                        service.status = Services.getString("status");
                                        service.favId = Services.getString("fav_id");
                                        service.isFav = Services.getString("is_fav");
                                        service.logoBig = Services.getString("logo_big");
                                        if (!Services.isNull("service_price")) {
                                            service.price = Services.getString("service_price");
                                        }
                                        service.link = "";
                                        service.isMovie = Services.getString("is_movie");
                                        service.isOwnership = Services.getString("is_ownership");
                                        service.isHotNew = Services.getString("is_hotnew");

                                        if (serv.getServiceById(service.id) == null) {
                                            service.fromSearch = "1";
                                            serv.saveService(service);
                                        }

                                        // Prices are replaced even when the service row already
                                        // existed. The old rows for this id are deleted, then each
                                        // array item is saved. For example, 4 stored prices and a
                                        // reply array of 2 leave 2 rows, and an empty array leaves
                                        // none.
                                        JSONArray ArrPrices = Services.getJSONArray("prices");
                                        servprices.deletePricesForService(service.id);
                                        for (int j = 0; j < ArrPrices.length(); j++) {
                                            JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                                            ServicePrice servprice = new ServicePrice();
                                            servprice.serviceId = service.id;
                                            servprice.balance = jsonPrice.getString("balance");
                                            servprice.duration = jsonPrice.getString("duration");
                                            servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                            servprice.planModel = jsonPrice.getString("plan_model");
                                            servprices.savePrice(servprice);
                                        }
                                    }

                                } else if (jsonHst.getString("type").equals("service")) {

                                    // For a service entry, info is the service object itself, with
                                    // the same keys as the service nested inside a video entry.
                                    if (!info.isNull("service_id")) {
                                        Service2 service = new Service2();
                                        service.id = info.getString("service_id");
                                        service.name = info.getString("service_name");
                                        service.description = info.getString("service_description");
                                        service.type = info.getString("service_type");
                                        service.logo = info.getString("logo");
                                        service.isPpm = info.getString("is_ppm");
                                        service.isPpv = info.getString("is_ppv");
                                        service.isFree = info.getString("is_free");
                                        service.status = info.getString("status");
                                        service.favId = info.getString("fav_id");
                                        service.isFav = info.getString("is_fav");
                                        service.logoBig = info.getString("logo_big");
                                        if (!info.isNull("service_price")) {
                                            service.price = info.getString("service_price");
                                        }
                                        service.link = "";
                                        service.isMovie = info.getString("is_movie");
                                        service.isOwnership = info.getString("is_ownership");
                                        service.isHotNew = info.getString("is_hotnew");

                                        if (serv.getServiceById(service.id) == null) {
                                            service.fromSearch = "1";
                                            serv.saveService(service);
                                        }

                                        // The service's prices are replaced in full here too,
                                        // whether or not its catalogue row already existed.
                                        JSONArray ArrPrices = info.getJSONArray("prices");
                                        servprices.deletePricesForService(service.id);
                                        for (int j = 0; j < ArrPrices.length(); j++) {
                                            JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                                            ServicePrice servprice = new ServicePrice();
                                            servprice.serviceId = service.id;
                                            servprice.balance = jsonPrice.getString("balance");
                                            servprice.duration = jsonPrice.getString("duration");
                                            servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                            servprice.planModel = jsonPrice.getString("plan_model");
                                            servprices.savePrice(servprice);
                                        }
                                    }

                                } else if (jsonHst.getString("type").equals("bundle")) {

                                    // Bundles follow the same pattern: the catalogue row is
                                    // inserted only when absent, while the price list is always
                                    // deleted and rebuilt.
                                    if (!info.isNull("bundle_id")) {
                                        Bundle2 bundle = new Bundle2();
                                        bundle.id = info.getString("bundle_id");
                                        bundle.name = info.getString("bundle_name");
                                        bundle.description = info.getString("bundle_description");
                                        bundle.logo = info.getString("logo");
                                        bundle.status = info.getString("status");
                                        bundle.isHotNew = info.getString("is_hotnew");
                                        bundle.logoBig = info.getString("logo_big");

                                        if (bndls.getBundle(bundle.id) == null) {
                                            bundle.fromSearch = "1";
                                            bndls.saveBundle(bundle);
                                        }

                                        // Each price object is fetched from the array once per
                                        // field, and every BundlePrice is tied to this bundle id.
                                        JSONArray ArrPrices = info.getJSONArray("prices");
                                        bndlprices.deleteBundlePricesByBundle(bundle.id);
                                        for (int j = 0; j < ArrPrices.length(); j++) {
                                            BundlePrice price = new BundlePrice();
                                            price.balance = ArrPrices.getJSONObject(j).getString("balance");
                                            price.duration = ArrPrices.getJSONObject(j).getString("duration");
                                            price.disconnectTime = ArrPrices.getJSONObject(j).getString("disconnect_time");
                                            price.planModel = ArrPrices.getJSONObject(j).getString("plan_model");
                                            price.bundleId = bundle.id;
                                            bndlprices.saveBundlePrice(price);
                                        }
                                    }
                                }
                                // These closes match the per-entry opens above, so each entry
                                // opens and closes its own set of DAOs.
                                videos.close();
                                servprices.close();
                                serv.close();
                                bndls.close();
                                bndlprices.close();

                                    // History rows are inserted one per entry, in reply order,
                                    // after that entry's catalogue data has been stored.
                                    historyDao.insertHistory(hst);
                                    historyDao.getAllHistory();
                                }
                                // The list is rebuilt from the table rather than from the parsed
                                // objects, so the screen shows exactly what was stored.
                                historyDao.close();
                        populateHistoryList();
                        // On success, the spinner stops only after the list has been rebuilt.
                        swipeRefreshLayout.setRefreshing(false);

                        }
                    }

                }
                else if(status==204)
                {
                    // 204 means no content. The spinner stops and a notice is shown, while the
                    // stored history and the list stay as they were.
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showNoContentDialog(this);
                }
                else if(status==203)
                {
                    // 203 hands control to the splash screen.
                    AppUtils.openSplashScreen(this);
                }
                else if(status==401)
                {
                    swipeRefreshLayout.setRefreshing(false);
                    // 401 shows the registration dialog with an unauthorized-access message.
                    AppUtils.showRegistrationDialog(this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }
                else if(status==400 || status==500)
                {swipeRefreshLayout.setRefreshing(false);
                    // 400 and 500 are both reported as a server problem and invite a later retry.
                    AppUtils.showNoticeDialog(this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    // Any other status is reported as not connected.
                    AppUtils.showNoticeDialog(this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            }
            catch (Exception e1)
            {
                // A parse or database failure stops the spinner and is only logged. By this point
                // the history table may already have been cleared.
                swipeRefreshLayout.setRefreshing(false);
                Log.v("ExceptionRefresh Call",""+e1.getMessage());
            }
        }
        else if(FromClass.equals(LogHistoryTask.logTag))
        {
            try
            {
                if(status==200)
                {
                    if (!jsonResponse.equals(""))
                    {

                        JSONObject json = new JSONObject(jsonResponse);
                        if(!json.isNull("status")) {
                            JSONArray jsonHist = json.getJSONArray("msg");
                            HistoryDao historyDao = new HistoryDao(this);
                            historyDao.open();
                            // The history table is cleared here as well, so this reply also fully
                            // replaces the stored history.
                            historyDao.clearHistory();
                            for (int i = 0; i < jsonHist.length(); i++) {
                                JSONObject jsonHst = jsonHist.getJSONObject(i);
                                History hst = new History();
                                hst.orderId = jsonHst.getString("orderid");
                                hst.username = jsonHst.getString("username");
                                hst.bundleId = jsonHst.getString("bundle_id");
                                hst.serviceId = jsonHst.getString("service_id");
                                hst.objectName = jsonHst.getString("object_name");
                                hst.balance = jsonHst.getString("balance");
                                hst.isPaid = jsonHst.getString("is_paid");
                                hst.duration = jsonHst.getString("duration");
                                hst.created = jsonHst.getString("created");
                                hst.paidOn = jsonHst.getString("paid_on");
                                JSONObject info;

                                // info is read for every entry, so an entry without an "info"
                                // object throws and stops the loop.
                                info = jsonHst.getJSONObject("info");

                                VideoDao videos = new VideoDao(this);
                                ServiceDatabase serv = new ServiceDatabase(this);
                                ServicePricesDao servprices = new ServicePricesDao(this);

                                servprices.open();
                                serv.open();
                                videos.open();

                                BundleDao bndls = new BundleDao(this);
                                BundlePriceDao bndlprices = new BundlePriceDao(this);
                                bndls.open();
                                bndlprices.open();

                                // The branch taken follows the entry's "type" exactly as in the
                                // refresh branch; any other type stores only the history row.
                                if (jsonHst.getString("type").equals("video")) {

                                        JSONObject videoJson = info.getJSONObject("video");

                                        if (!videoJson.isNull("video_id")) {
                                            Video vid = new Video();
                                            vid.videoId = videoJson.getString("video_id");
                                            vid.name = videoJson.getString("video_name");
                                            vid.title = videoJson.getString("video_title");
                                            vid.description = videoJson.getString("video_description");
                                            vid.videoDuration = videoJson.getString("video_duration");
                                            vid.logo = videoJson.getString("logo");
                                            vid.price = videoJson.getString("video_price");
                                            vid.trailer = videoJson.getString("video_trailer");
                                            vid.isTrailer = videoJson.getString("is_trailer");
                                            vid.status = videoJson.getString("status");
                                            vid.isHotNew = videoJson.getString("is_hotnew");
                                            vid.favId = videoJson.getString("fav_id");
                                            vid.isFav = videoJson.getString("is_fav");
                                            vid.logoBig = videoJson.getString("logo_big");
                                            vid.rating = videoJson.getString("rating");
                                            vid.duration = videoJson.getString("duration");

                                            if (videos.getVideoById(vid.videoId) == null) {
                                                vid.fromSearch = "1";
                                                videos.saveVideo(vid);
                                            }
                                        }

                                        // The nested service of a video entry is cached, and its
                                        // prices replaced, independently of whether the video had
                                        // a video_id.
                                        JSONObject Services = info.getJSONObject("service");
                                        Service2 service = new Service2();
                                        if (!Services.isNull("service_id")) {
                                            service.id = Services.getString("service_id");
                                            service.name = Services.getString("service_name");
                                            service.description = Services.getString("service_description");
                                            service.type = Services.getString("service_type");
                                            service.logo = Services.getString("logo");
                                            service.isPpm = Services.getString("is_ppm");
                                            service.isPpv = Services.getString("is_ppv");
                                            service.isFree = Services.getString("is_free");
                                            service.status = Services.getString("status");
                                            service.favId = Services.getString("fav_id");
                                            service.isFav = Services.getString("is_fav");
                                            service.logoBig = Services.getString("logo_big");
                                            if (!Services.isNull("service_price")) {
                                                service.price = Services.getString("service_price");
                                            }
                                            service.link = "";
                                            service.isMovie = Services.getString("is_movie");
                                            service.isOwnership = Services.getString("is_ownership");
                                            service.isHotNew = Services.getString("is_hotnew");

                                            if (serv.getServiceById(service.id) == null) {
                                                service.fromSearch = "1";
                                                serv.saveService(service);
                                            }

                                            // The stored prices for this service are deleted and
                                            // rebuilt from the reply array.
                                            JSONArray ArrPrices = Services.getJSONArray("prices");
                                            servprices.deletePricesForService(service.id);
                                            for (int j = 0; j < ArrPrices.length(); j++) {
                                                JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                                                ServicePrice servprice = new ServicePrice();
                                                servprice.serviceId = service.id;
                                                servprice.balance = jsonPrice.getString("balance");
                                                servprice.duration = jsonPrice.getString("duration");
                                                servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                                servprice.planModel = jsonPrice.getString("plan_model");
                                                servprices.savePrice(servprice);
                                            }
                                        }
                                    }
                                    else if (jsonHst.getString("type").equals("service"))
                                    {

                                        // A null service_id skips catalogue and price storage, but
                                        // the history row is still inserted.
                                        if (!info.isNull("service_id")) {
                                            Service2 service = new Service2();
                                            service.id = info.getString("service_id");
                                            service.name = info.getString("service_name");
                                            service.description = info.getString("service_description");
                                            service.type = info.getString("service_type");
                                            service.logo = info.getString("logo");
                                            service.isPpm = info.getString("is_ppm");
                                            service.isPpv = info.getString("is_ppv");
                                            service.isFree = info.getString("is_free");
                                            service.status = info.getString("status");
                                            service.favId = info.getString("fav_id");
                                            service.isFav = info.getString("is_fav");
                                            service.logoBig = info.getString("logo_big");
                                            if (!info.isNull("service_price")) {
                                                service.price = info.getString("service_price");
                                            }
                                            service.link = "";
                                            service.isMovie = info.getString("is_movie");
                                            service.isOwnership = info.getString("is_ownership");
                                            service.isHotNew = info.getString("is_hotnew");

                                            if (serv.getServiceById(service.id) == null) {
                                                service.fromSearch = "1";
                                                serv.saveService(service);
                                            }

                                            JSONArray ArrPrices = info.getJSONArray("prices");
                                            servprices.deletePricesForService(service.id);
                                            for (int j = 0; j < ArrPrices.length(); j++) {
                                                JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                                                ServicePrice servprice = new ServicePrice();
                                                servprice.serviceId = service.id;
                                                servprice.balance = jsonPrice.getString("balance");
                                                servprice.duration = jsonPrice.getString("duration");
                                                servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                                servprice.planModel = jsonPrice.getString("plan_model");
                                                servprices.savePrice(servprice);
                                            }
                                        }

                                    }
                                    else if (jsonHst.getString("type").equals("bundle")) {

                                        // A null bundle_id likewise skips catalogue storage but
                                        // keeps the history row.
                                        if (!info.isNull("bundle_id")) {
                                            Bundle2 bundle = new Bundle2();
                                            bundle.id = info.getString("bundle_id");
                                            bundle.name = info.getString("bundle_name");
                                            bundle.description = info.getString("bundle_description");
                                            bundle.logo = info.getString("logo");
                                            bundle.status = info.getString("status");
                                            bundle.isHotNew = info.getString("is_hotnew");
                                            bundle.logoBig = info.getString("logo_big");

                                            if (bndls.getBundle(bundle.id) == null) {
                                                bundle.fromSearch = "1";
                                                bndls.saveBundle(bundle);
                                            }

                                            // The bundle's price list is replaced in full by the
                                            // reply's array.
                                            JSONArray ArrPrices = info.getJSONArray("prices");
                                            bndlprices.deleteBundlePricesByBundle(bundle.id);
                                            for (int j = 0; j < ArrPrices.length(); j++) {
                                                BundlePrice price = new BundlePrice();
                                                price.balance = ArrPrices.getJSONObject(j).getString("balance");
                                                price.duration = ArrPrices.getJSONObject(j).getString("duration");
                                                price.disconnectTime = ArrPrices.getJSONObject(j).getString("disconnect_time");
                                                price.planModel = ArrPrices.getJSONObject(j).getString("plan_model");
                                                price.bundleId = bundle.id;
                                                bndlprices.saveBundlePrice(price);
                                            }
                                        }
                                    }
                                    videos.close();
                                    servprices.close();
                                    serv.close();
                                    bndls.close();
                                    bndlprices.close();

                                    // Each entry's history row is written after its DAOs are
                                    // closed, as in the refresh branch.
                                    historyDao.insertHistory(hst);
                                    historyDao.getAllHistory();
                                }
                                historyDao.close();
                                // Rebuilds the list from the freshly written table. This is the
                                // call that first fills the screen after onCreate.
                                populateHistoryList();

                            }
                        }

                }
                else if(status==204)
                {
                    // 204 shows the no-content notice and leaves the list unchanged.
                    AppUtils.showNoContentDialog(this);
                }
                else if(status==203)
                {
                    // 203 opens the splash screen, as in the refresh branch.
                    AppUtils.openSplashScreen(this);
                }
                else if(status==401)
                {
                    // 401 shows the same registration dialog as the refresh branch.
                    AppUtils.showRegistrationDialog(this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }
                else if(status==400 || status==500)
                {
                    // 400 and 500 show the server-issue notice.
                    AppUtils.showNoticeDialog(this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }
                else
                {
                    // Any other status shows the not-connected notice.
                    AppUtils.showNoticeDialog(this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            }
            catch (Exception e1)
            {
                // A failure here is only logged, and the screen keeps whatever list it showed
                // before.
                Log.v("Exception",""+e1.getMessage());
            }
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity reporting is paired: it starts here and stops in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Matches reportActivityStart in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed()
    {
        // setResult must come before super.onBackPressed, because that call finishes the activity
        // and the result must already be set to reach the caller. Without a reload, the caller
        // gets the default result of a finished activity, RESULT_CANCELED.
        if(resultChanged)
        {
            // The intent that started this activity is sent back as the result data.
            Intent i= getIntent();
            setResult(45,i);
        }
        super.onBackPressed();
    }
}
