/*
 * Shows the user's favorite services and videos, fetched from the server. It caches their
 * services, prices and videos in local databases and opens a details or player screen when a row
 * is tapped. onCreateView binds the favorites list to the adapter and starts UserFavoritesTask.
 * onResponse, called back by both tasks, rebuilds that same list from JSON and refreshes the
 * adapter. Removal starts in onMessage, which stores pendingFavId and runs
 * RemoveUserFavoritesTask; on success the local favorite flags are cleared and the list is fetched
 * again. requestType records which request answered last, so the retry dialog can repeat it.
 */
package com.obbera.mobile.favorites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppUtils;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.VideoDao;
import com.obbera.model.FavoriteItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.model.Video;
import com.obbera.network.MessageCallback;
import com.obbera.network.RemoveUserFavoritesTask;
import com.obbera.network.ResponseListener;
import com.obbera.network.UserFavoritesTask;
import com.obbera.mobile.ApplicationClass;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.ShopServicesDetailsActivity;
import com.obbera.mobile.ShopVODDetailsActivity;
import com.obbera.mobile.VideoPlayerEXOWatchSeries;
import com.obbera.mobile.adapters2.FavoritesAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's favorite services and videos.
 */
public class FavoritesFragment extends Fragment implements MessageCallback, ResponseListener {

    LinearLayout noContentLayout;
    ListView favoritesListView;
    FavoritesAdapter favoritesAdapter;
    Tracker tracker;
    /**
     * Overwritten with each parsed video favorite's id, so after a fetch it holds the id of the
     * last one in the response.
     */
    String lastVideoId = "";
    /**
     * Replaced on every row tap with the favorite at that position.
     */
    FavoriteItem selectedItem = new FavoriteItem();
    /**
     * The adapter is built on this exact instance, so the code mutates it in place and then calls
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<FavoriteItem> favorites = new ArrayList<>();
    /**
     * Set by onMessage. Matched against FavoriteItem.id when the removal succeeds, and sent again
     * by the retry dialog.
     */
    public String pendingFavId;
    /**
     * 0 until the first response arrives. Then 1 after a fetch response and 2 after a removal
     * response. The retry button repeats whichever of these came last.
     */
    int requestType = 0;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_favorites, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.favorites));

        // A screen view is sent each time the view is created, not only on the first visit.
        tracker = ((ApplicationClass) getActivity().getApplication()).
                getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName("FragmentFavorites");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        noContentLayout = (LinearLayout) rootView.findViewById(R.id.no_content_linear_layout);
        favoritesListView = (ListView) rootView.findViewById(R.id.favorite_listview);
        favoritesAdapter = new FavoritesAdapter(getActivity(), favorites, this);
        favoritesListView.setAdapter(favoritesAdapter);

        // Without a connection no fetch starts, so the list stays empty and only the dialog
        // appears.
        if (AppUtils.isNetworkConnected(getActivity())) {
            new UserFavoritesTask(getActivity(), this).execute();
        } else {
            AppUtils.showNotConnectedDialog(getActivity());
        }

        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // position indexes favorites directly, which holds because the adapter is backed
                // by this same list.
                selectedItem = favorites.get(position);

                if (selectedItem.itemType.equals("service")) {
                    Log.v("ServiceType live", "" + selectedItem.itemType);
                    // The id comes from the row's serviceid TextView, not from selectedItem, so it
                    // relies on the adapter filling that view.
                    TextView serviceid = (TextView) v.findViewById(R.id.serviceid);
                    String SelectedServiceId = serviceid.getText().toString();

                    ServiceDatabase serv = new ServiceDatabase(getActivity());
                    serv.open();
                    Service2 service = serv.getServiceById(SelectedServiceId);

                    // A service that is missing from the local database, or whose type is not
                    // "live", does nothing on tap. The database is still closed below.
                    if (service != null && service.type.equals("live")) {
                        if (service.status.equals("locked")) {
                            // Go to service details
                            Intent intent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("serviceid", SelectedServiceId);
                            intent.putExtras(b1);
                            // Request code 2210 is the one onActivityResult checks to decide
                            // whether to reload.
                            startActivityForResult(intent, 2210);
                        } else {
                            // Play watch now
                            Log.v("serviceid", SelectedServiceId);
                            AppUtils.startWatchNowPlayer(getActivity(), SelectedServiceId, true);
                        }
                    }
                    serv.close();

                } else if (selectedItem.itemType.equals("video")) {
                    // For video rows the same serviceid view carries the video id.
                    TextView serviceid = (TextView) v.findViewById(R.id.serviceid);
                    String SelectedVideoId = serviceid.getText().toString();

                    Video vid;
                    VideoDao vids;
                    Service2 service;

                    vids = new VideoDao(getActivity());
                    vids.open();
                    vid = vids.getVideoById(SelectedVideoId);
                    vids.close();

                    ServiceDatabase serv = new ServiceDatabase(getActivity());
                    serv.open();
                    // The service is looked up with vid.serviceId only when the video is stored
                    // locally. Otherwise service stays null and the check below skips the tap.
                    service = vid != null ? serv.getServiceById(vid.serviceId) : null;
                    serv.close();

                    // A video that is not stored locally does nothing on tap.
                    if (vid != null) {

                        if (vid.status.equals("locked")) {
                            Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("serviceid", vid.serviceId);
                            b1.putString("videoid", vid.videoId);
                            intent.putExtras(b1);
                            startActivityForResult(intent, 2210);
                        } else {
                            // isMovie "0", "2" or "3" opens the series player, "1" opens the
                            // single-video player, and any other value does nothing.
                            if (service.isMovie.equals("0") || service.isMovie.equals("2") || service.isMovie.equals("3")) {
                                Intent i = new Intent(getActivity(), VideoPlayerEXOWatchSeries.class);
                                i.putExtra("serviceid", vid.serviceId);
                                i.putExtra("videoid", vid.videoId);
                                startActivity(i);
                            } else if (service.isMovie.equals("1")) {
                                AppUtils.startVideoPlayer(getActivity(), vid.serviceId, vid);
                            }
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_OK is -1, so only a screen that returns 200 triggers this. The list is
        // cleared and refreshed first, so stale rows disappear while the new fetch runs.
        if (requestCode == 2210 && resultCode == 200) {
            favorites.clear();
            favoritesAdapter.notifyDataSetChanged();
            new UserFavoritesTask(getActivity(), this).execute();
        }
    }

    @Override
    public void onResponse(String FromClass, int status, String jsonResponse) {
        // Both tasks report through this one callback, and FromClass tells them apart by task
        // name.
        if (FromClass.equals(UserFavoritesTask.taskName)) {
            try {
                // Set before the status is checked, so a 105 failure still tells the retry button
                // which request to repeat.
                requestType = 1;
                if (status == 200) {
                    // A 200 with an empty body leaves the current list untouched.
                    if (!jsonResponse.equals("")) {
                        // Cleared before parsing, so the response replaces the list instead of
                        // appending to it.
                        favorites.clear();
                        JSONObject json = new JSONObject(jsonResponse);
                        // Only the presence of status is checked, not its value. A missing "msg"
                        // array throws, and the catch at the end of the method swallows it,
                        // leaving whatever items had been added.
                        if (!json.isNull("status")) {
                            JSONArray msg = json.getJSONArray("msg");

                            for (int i = 0; i < msg.length(); i++) {
                                FavoriteItem ClFavorites = new FavoriteItem();
                                JSONObject obj = msg.getJSONObject(i);
                                ClFavorites.id = obj.getString("id");
                                ClFavorites.username = obj.getString("username");
                                ClFavorites.contentId = obj.getString("content_id");
                                if (!obj.isNull("service_id"))
                                    ClFavorites.serviceId = obj.getString("service_id");
                                ClFavorites.contentType = obj.getString("content_type");
                                ClFavorites.created = obj.getString("created");
                                // itemType copies content_type. The tap handler branches on
                                // itemType, while the parsing below branches on contentType.
                                ClFavorites.itemType = obj.getString("content_type");

                                JSONObject info = obj.getJSONObject("info");
                                // Three database helpers are opened for each array element and
                                // closed at the end of that element's iteration.
                                ServiceDatabase serv = new ServiceDatabase(getActivity());
                                ServicePricesDao servprices = new ServicePricesDao(getActivity());
                                VideoDao videos = new VideoDao(getActivity());

                                serv.open();
                                videos.open();
                                servprices.open();

                                if (ClFavorites.contentType.equals("service")) {
                                    // A service favorite whose info has a null service_id is
                                    // skipped and never added to the list.
                                    if (!info.isNull("service_id")) {
                                        ClFavorites.service.id = info.getString("service_id");
                                        ClFavorites.service.name = info.getString("service_name");
                                        ClFavorites.service.description = info.getString("service_description");
                                        ClFavorites.service.type = info.getString("service_type");
                                        ClFavorites.service.logo = info.getString("logo");
                                        ClFavorites.service.isPpm = info.getString("is_ppm");
                                        ClFavorites.service.isPpv = info.getString("is_ppv");
                                        ClFavorites.service.isFree = info.getString("is_free");
                                        ClFavorites.service.isOwnership = info.getString("is_ownership");
                                        ClFavorites.service.status = info.getString("status");
                                        ClFavorites.service.isMovie = info.getString("is_movie");
                                        ClFavorites.service.isHotNew = info.getString("is_hotnew");
                                        ClFavorites.service.favId = info.getString("fav_id");
                                        ClFavorites.service.isFav = info.getString("is_fav");
                                        ClFavorites.service.logoBig = info.getString("logo_big");
                                        // A service is inserted only when it is not already
                                        // stored, so existing rows keep their local data. New rows
                                        // are marked fromSearch "1".
                                        if (serv.getServiceById(ClFavorites.service.id) == null) {
                                            ClFavorites.service.fromSearch = "1";
                                            serv.saveService(ClFavorites.service);
                                        }

                                        // Assigned after saveService has run, so the save call
                                        // above saw the earlier value; the list item gets the new
                                        // price.
                                        if (!info.isNull("service_price")) {
                                            ClFavorites.service.price = info.getString("service_price");
                                        }
                                        // Prices are replaced, not merged: every stored price for
                                        // the service is deleted, then each server entry is
                                        // inserted. An empty "prices" array leaves none. A missing
                                        // key throws before the item is added.
                                        JSONArray ArrPrices = info.getJSONArray("prices");
                                        servprices.deletePricesForService(ClFavorites.service.id);
                                        for (int j1 = 0; j1 < ArrPrices.length(); j1++) {
                                            JSONObject jsonPrice = ArrPrices.getJSONObject(j1);
                                            ServicePrice servprice = new ServicePrice();
                                            servprice.serviceId = ClFavorites.service.id;
                                            servprice.balance = jsonPrice.getString("balance");
                                            servprice.duration = jsonPrice.getString("duration");
                                            servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                            servprice.planModel = jsonPrice.getString("plan_model");
                                            servprices.savePrice(servprice);
                                        }
                                        // Added only after every field and price has been parsed,
                                        // so any missing key drops the item and ends the loop
                                        // through the catch.
                                        favorites.add(ClFavorites);

                                    }
                                } else if (ClFavorites.contentType.equals("video")) {

                                    // Video favorites nest the parent service under info.service
                                    // and the video itself under info.video.
                                    JSONObject Services = info.getJSONObject("service");
                                    if (!Services.isNull("service_id")) {
                                        ClFavorites.service.id = Services.getString("service_id");
                                        ClFavorites.service.name = Services.getString("service_name");
                                        ClFavorites.service.description = Services.getString("service_description");
                                        ClFavorites.service.type = Services.getString("service_type");
                                        ClFavorites.service.logo = Services.getString("logo");
                                        ClFavorites.service.isPpm = Services.getString("is_ppm");
                                        ClFavorites.service.isPpv = Services.getString("is_ppv");
                                        ClFavorites.service.isFree = Services.getString("is_free");
                                        ClFavorites.service.status = Services.getString("status");
                                        ClFavorites.service.favId = Services.getString("fav_id");
                                        ClFavorites.service.isFav = Services.getString("is_fav");
                                        ClFavorites.service.logoBig = Services.getString("logo_big");
                                        if (!Services.isNull("service_price"))
                                            ClFavorites.service.price = Services.getString("service_price");
                                        // Video favorites store an empty link for their
                                        // parent service.
                                        ClFavorites.service.link = "";
                                        ClFavorites.service.isMovie = Services.getString("is_movie");
                                        ClFavorites.service.isOwnership = Services.getString("is_ownership");
                                        ClFavorites.service.isHotNew = Services.getString("is_hotnew");

                                        // As with service favorites, an already stored service
                                        // keeps its row, and a new one is marked fromSearch "1".
                                        if (serv.getServiceById(ClFavorites.service.id) == null) {
                                            ClFavorites.service.fromSearch = "1";
                                            serv.saveService(ClFavorites.service);
                                        }

                                        JSONArray ArrPrices = Services.getJSONArray("prices");
                                        servprices.deletePricesForService(ClFavorites.service.id);
                                        for (int j1 = 0; j1 < ArrPrices.length(); j1++) {
                                            JSONObject jsonPrice = ArrPrices.getJSONObject(j1);
                                            ServicePrice servprice = new ServicePrice();
                                            servprice.serviceId = ClFavorites.service.id;
                                            servprice.balance = jsonPrice.getString("balance");
                                            servprice.duration = jsonPrice.getString("duration");
                                            servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                            servprice.planModel = jsonPrice.getString("plan_model");
                                            servprices.savePrice(servprice);
                                        }

                                        JSONObject Video = info.getJSONObject("video");
                                        // With a null video_id the item is not listed, but its
                                        // parent service and prices have already been saved above.
                                        if (!Video.isNull("video_id")) {
                                            ClFavorites.video.videoId = Video.getString("video_id");
                                            lastVideoId = ClFavorites.video.videoId;
                                            ClFavorites.video.name = Video.getString("video_name");
                                            ClFavorites.video.title = Video.getString("video_title");
                                            ClFavorites.video.description = Video.getString("video_description");
                                            ClFavorites.video.videoDuration = Video.getString("video_duration");
                                            ClFavorites.video.logo = Video.getString("logo");
                                            // The video's serviceId is taken from the parent
                                            // service object, not from the video JSON.
                                            ClFavorites.video.serviceId = Services.getString("service_id");
                                            ClFavorites.video.price = Video.getString("video_price");
                                            ClFavorites.video.trailer = Video.getString("video_trailer");
                                            ClFavorites.video.isTrailer = Video.getString("is_trailer");
                                            ClFavorites.video.status = Video.getString("status");
                                            ClFavorites.video.isHotNew = Video.getString("is_hotnew");
                                            ClFavorites.video.favId = Video.getString("fav_id");
                                            ClFavorites.video.isFav = Video.getString("is_fav");
                                            ClFavorites.video.logoBig = Video.getString("logo_big");
                                            ClFavorites.video.rating = Video.getString("rating");
                                            ClFavorites.video.duration = Video.getString("duration");

                                            // Unlike services, the favorite video is saved without
                                            // first checking whether it already exists.
                                            ClFavorites.video.fromSearch = "1";
                                            videos.saveVideo(ClFavorites.video);

                                            // info.videos holds further videos of the same
                                            // service, and each one is cached so the player
                                            // screens can find them locally.
                                            JSONArray Videos = info.getJSONArray("videos");
                                            for (int ii = 0; ii < Videos.length(); ii++) {
                                                JSONObject jsonVid = Videos.getJSONObject(ii);
                                                Video vid = new Video();
                                                vid.videoId = jsonVid.getString("video_id");
                                                vid.name = jsonVid.getString("video_name");
                                                vid.title = jsonVid.getString("video_title");
                                                vid.description = jsonVid.getString("video_description");
                                                vid.videoDuration = jsonVid.getString("video_duration");
                                                vid.logo = jsonVid.getString("logo");
                                                vid.price = jsonVid.getString("video_price");
                                                vid.status = jsonVid.getString("status");
                                                vid.trailer = jsonVid.getString("video_trailer");
                                                vid.isTrailer = jsonVid.getString("is_trailer");
                                                vid.isHotNew = jsonVid.getString("is_hotnew");
                                                vid.favId = jsonVid.getString("fav_id");
                                                vid.isFav = jsonVid.getString("is_fav");
                                                vid.logoBig = jsonVid.getString("logo_big");
                                                vid.rating = jsonVid.getString("rating");
                                                vid.duration = jsonVid.getString("duration");
                                                vid.serviceId = Services.getString("service_id");
                                                vid.fromSearch = "1";
                                                // Every sibling video is saved with fromSearch
                                                // "1" under the same parent service.
                                                videos.saveVideo(vid);
                                            }
                                            favorites.add(ClFavorites);
                                        }
                                    }
                                }
                                // Notified once per array element, so the list grows as parsing
                                // goes on. A database opened above stays open if an exception
                                // skips these close calls.
                                favoritesAdapter.notifyDataSetChanged();
                                servprices.close();
                                serv.close();
                                videos.close();
                            }
                        }
                    }
                } else if (status == 401) {
                    AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    // 203 sends the user back to the splash screen.
                    AppUtils.openSplashScreen(getActivity());
                } else if (status == 105) {
                    // 105 offers a retry, which re-runs the fetch because requestType is 1.
                    showRetryDialog(getActivity(), getResources().getString(R.string.Connection_failure_title),
                            getResources().getString(R.string.Connection_failure_subtitle));

                } else if (status == 204) {
                    // The list is cleared without notifying the adapter. Hiding the ListView and
                    // showing the no-content layout is what the user sees.
                    favorites.clear();
                    favoritesListView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    Log.v("No Content", "");
                } else if (status == 400 || status == 500) {
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception ex) {
                // Any parsing or database failure is only logged, and no dialog is shown.
                Log.v("EXXXXX", "" + ex.getMessage());
            }

        } else if (FromClass.equals(RemoveUserFavoritesTask.ACTION_NAME)) {
            try {
                // Marks removal as the last request, so a 105 retry below resends pendingFavId.
                requestType = 2;

                if (status == 200) {

                    ServiceDatabase serv = new ServiceDatabase(getActivity());
                    VideoDao vids = new VideoDao(getActivity());

                    serv.open();
                    vids.open();

                    // Scratch objects: only the id and isFav are set before they are passed to the
                    // update calls. The same objects are reused for every match.
                    Service2 service = new Service2();
                    Video vid = new Video();

                    Log.v("Tarrif", "1");

                    // Each entry whose id equals pendingFavId is handled, not just the first one.
                    for (int i = 0; i < favorites.size(); i++) {
                        if (favorites.get(i).id.equals(pendingFavId)) {

                            if (favorites.get(i).contentType.equals("service")) {
                                // Service favorites are keyed by contentId, and video favorites by
                                // the nested video.videoId.
                                service.id = favorites.get(i).contentId;
                                Log.v("Fav2", "" + service.id);
                                service.isFav = "0";
                                serv.updateFavoriteStatus(service);
                                serv.getServiceById(favorites.get(i).serviceId);
                                Log.v("Fav 1", "" + service.isFav);

                            } else if (favorites.get(i).contentType.equals("video")) {
                                vid.videoId = favorites.get(i).video.videoId;
                                vid.isFav = "0";
                                vids.updateFavorite(vid);
                                Log.v("Fav", "" + vid.isFav);
                            }
                        }
                    }

                    // A fresh fetch rebuilds the list, and its response clears and repopulates
                    // favorites, so the removed row is dropped by the server data rather than
                    // locally.
                    new UserFavoritesTask(getActivity(), this).execute();

                    // The databases are closed right after the fetch is started; that fetch opens
                    // its own helpers when it answers.
                    serv.close();
                    vids.close();
                } else if (status == 401) {
                    AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    showRetryDialog(getActivity(), getResources().getString(R.string.Connection_failure_title),
                            getResources().getString(R.string.Connection_failure_subtitle));

                } else if (status == 203) {
                    AppUtils.openSplashScreen(getActivity());
                } else if (status == 400 || status == 500) {
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onMessage(String fav_id) {
        // Stored before the task starts, because the response handler and the retry button both
        // read it. A second removal started before the first answers overwrites it.
        pendingFavId = fav_id;
        new RemoveUserFavoritesTask(getActivity(), this).execute(fav_id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pass the activity object to the reportActivityStart of the singleton Analytics.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart, so Analytics sees the same activity start
        // and stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Builds a dialog from the server_issue_retry layout, with the title in icon_type_description
     * and the message in name. The confirmed button only dismisses it. retry dismisses it and
     * repeats the request that requestType names; with requestType 0 it does nothing more.
     */
    @SuppressLint("InflateParams")
    public void showRetryDialog(Activity activity, String Title, String Message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        // The dialog can be dismissed with Back but not by tapping outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);
        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button retry = (Button) dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // The task is given FavoritesFragment.this because a bare this here would be the
                // click listener, not the ResponseListener.
                if (requestType == 1) {
                    new UserFavoritesTask(getActivity(), FavoritesFragment.this).execute();
                } else if (requestType == 2) {
                    new RemoveUserFavoritesTask(getActivity(), FavoritesFragment.this).execute(pendingFavId);
                }

            }
        });

        // Concatenating with "" turns a null title or message into the text "null" instead of
        // throwing.
        ServiceName.setText("" + Title);
        Question.setText("" + Message);

    }

}
