/*
 * Shows the live services stored in ServiceDatabase as a tab list, keeps that list in step with
 * the database and extends it page by page from the network. onViewCreated fills the shared
 * services list that the adapter renders, and refreshServices and the search receiver later clear
 * and refill that same list in place before notifying the adapter. Pull-to-refresh starts
 * RefreshTask and scrolling to the bottom starts LoadMoreServicesTask; both report back through
 * onResponse, which branches on the task tag. The isSearching, isLoading and isResumed flags gate
 * paging and reloads. The search receiver is registered from onResume to onPause, and the bus
 * subscriber from onStart to onStop.
 */
package com.obbera.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.network.LoadMoreServicesTask;
import com.obbera.network.RefreshTask;
import com.obbera.network.ResponseListener;
import com.obbera.classes.ActivityResult;
import com.obbera.classes.AppUtils;
import com.obbera.classes.AppConfig;
import com.obbera.classes.MainThreadBus;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.adapters2.ServicesAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesFragment extends Fragment implements ResponseListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * After onViewCreated this list is only changed in place (clear, add, addAll) and never
     * reassigned, so the instance handed to ServicesAdapter stays the same one.
     */
    ArrayList<Service2> services;
    /**
     * True while a non-empty search query is shown; the scroll listener skips paging while it is
     * set.
     */
    boolean isSearching = false;
    /**
     * Cleared in onPause and set in onResume; refreshServices does nothing while it is false.
     */
    boolean isResumed = true;
    LinearLayoutManager layoutManager;
    /**
     * True means a next page may be requested. The scroll listener clears it when it starts a
     * request. A refresh response or a parsed page sets it again, and a 204 reply leaves it false.
     */
    private boolean isLoading = true;
    /**
     * Most recent measurements taken by the scroll listener, kept as fields between scroll events.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Read in onCreateView and passed to RefreshTask on pull-to-refresh.
     */
    String userToken;

     /**
      * An empty query restores the full list through refreshServices. Any other query replaces the
      * list with the matches from searchLiveServices. Both branches re-register the list with the
      * pager helper afterwards.
      */
     BroadcastReceiver searchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Bundle b = intent.getExtras();

            // Broadcasts without a "searchquery" extra change nothing.
            if (b.containsKey("searchquery")) {
                String searchquery = b.getString("searchquery");
                if (searchquery.equals("")) {
                    isSearching = false;
                    refreshServices();
                    MaterialViewPagerHelper.registerRecyclerView(ServicesFragment.this.getActivity(), recyclerView,null);

                } else {
                    isSearching = true;
                    services.clear();
                    ServiceDatabase serv = new ServiceDatabase(getActivity());
                    serv.open();
                    // This local list shadows the field, which is why the copy loop names
                    // ServicesFragment.this.services explicitly.
                    ArrayList<Service2> services = serv.searchLiveServices(searchquery);
                    for (int i = 0; i < services.size(); i++) {
                        ServicesFragment.this.services.add(services.get(i));
                    }
                    serv.close();
                    adapter.notifyDataSetChanged();
                    MaterialViewPagerHelper.registerRecyclerView(ServicesFragment.this.getActivity(), recyclerView,null);

                }

            }

        }

    };


    public static ServicesFragment newInstance() {
        return new ServicesFragment();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View rootview = inflater.inflate(R.layout.service_fragment_recyclerview, container, false);
        // Mode 0 is private; the token is an empty string when the key is absent.
        SharedPreferences pref = getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
        userToken = pref.getString(AppConfig.languagesKey, "");
        return rootview;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // The local variable shadows the field, so it is copied into the field here for use by the
        // refresh callback and onResponse.
        this.swipeRefresh = swipeRefresh;
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once because no task will call
                // onResponse to stop it.
                try {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        new RefreshTask(getActivity(), ServicesFragment.this)
                                .execute(userToken);
                    } else {
                        ServicesFragment.this.swipeRefresh.setRefreshing(false);
                        AppUtils.showNotConnectedDialog(getActivity());
                    }
                } catch (Exception ex2) {
                    Log.v("setOnUpdateTask", "" + ex2.getMessage());
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Empty filter arguments load every live service. The database is opened only for this
        // read and closed straight after.
        ServiceDatabase serv = new ServiceDatabase(getActivity());
        serv.open();
        services = serv.getLiveServices("", "");
        serv.close();
        adapter = new com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter(new ServicesAdapter(services,getActivity()));

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger paging.
                if (dy > 0) //check for scroll down
                {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (isLoading && !isSearching) {
                        // For example, with 10 children visible, first visible position 90 and 100
                        // items in total, 10 + 90 >= 100 triggers a load. Clearing isLoading first
                        // stops further scroll events from starting duplicate requests.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            isLoading = false;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data

                            loadMoreServices();
                        }
                    }
                }
            }
        });

        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView,null);
    }

    /**
     * The offset sent is the current list size, so with 40 services loaded the task receives "40".
     * When offline isLoading stays false, so paging waits until a later response sets it back to
     * true.
     */
    public void loadMoreServices(){
        if (AppUtils.isNetworkConnected(getActivity())) {
            new LoadMoreServicesTask(getActivity(), this).execute(String.valueOf(services.size()));
        } else {

            AppUtils.showNotConnectedDialog(getActivity());
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        Log.v("setUserVisibleHint", "isVisibleToUser:" + isVisibleToUser);

        // The list is null until onViewCreated runs, and this hint can arrive earlier. For fewer
        // than 6 items the header animator is reset to scroll offset 0 when the tab becomes
        // visible.
        if (services != null) {
            if (services.size() < 6 && isVisibleToUser) {
                MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null,0);

            }
        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Log.v("setMenuVisibility", "menuVisible:" + menuVisible);

    }


    @Override
    public void onPause() {
        // Pairs with the registration in onResume; the receiver is only registered while the
        // fragment is resumed.
        getActivity().unregisterReceiver(searchReceiver);
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v("onDestroy", "Channels onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("OnDetach", "Channels OnDetach");
    }


    @Override
    public void onResume() {

        // The filter matches the search action broadcast by MainActivity together with the default
        // category.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction(MainActivity.searchAction);
        intentFilter
                .addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver, intentFilter);
        isResumed = true;
        // Reloading on each resume brings in database changes made while the fragment was paused.
        if (isResumed) {
            refreshServices();
        }

        super.onResume();
    }


    public void refreshServices() {

        // The guard avoids touching the list and adapter while paused; a reload also ends any
        // active search.
        if (isResumed) {
            isSearching = false;
            services.clear();
            ServiceDatabase serv = new ServiceDatabase(getActivity());
            serv.open();
            services.addAll(serv.getLiveServices("", ""));
            serv.close();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResponse(String FromClass, int status, String jsonResponse) {


        // Responses are told apart by the sending task's tag; tags that match neither branch are
        // ignored.
        if (FromClass.equals(RefreshTask.pullToRefreshTag)) {

            // A refresh re-enables paging even if an earlier 204 had switched it off.
            isLoading = true;

            try {
                // On 200 the list is reloaded from the database rather than from jsonResponse. On
                // 203 the splash screen opens, and 401, 400/500 and every other status each show
                // their own dialog.
                if (status == 200) {
                   refreshServices();
                    swipeRefresh.setRefreshing(false);
                } else if (status == 401) {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(getActivity());
                } else if (status == 400 || status == 500) {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.e("Exception onTaskCompleted", e.getMessage() + "");
            } finally {
                // Runs on every branch, including 203 and exceptions, so the spinner never stays
                // on.
                swipeRefresh.setRefreshing(false);
            }
        }

        else if(FromClass.equals(LoadMoreServicesTask.taskName)){

            try {
                if (status == 200) {

                    // A page is processed only when the body is non-empty and has a non-null
                    // "status" field; otherwise isLoading stays false.
                    if (!jsonResponse.equals("")) {
                      JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            ServiceDatabase serv = new ServiceDatabase(getActivity());
                            ServicePricesDao servprices = new ServicePricesDao(getActivity());
                            servprices.open();
                            serv.open();
                            JSONArray jsonServices = json.getJSONArray("services");
                            for (int l = 0; l < jsonServices.length(); l++) {
                                // Each entry has its own try, so one malformed entry is logged and
                                // skipped while the remaining entries are still saved.
                                try{
                                JSONObject jsonServ = jsonServices.getJSONObject(l);

                                // Only entries of type "live" are stored and appended; other types
                                // are skipped.
                                if (jsonServ.getString("service_type").equals("live")) {

                                    Service2 service = new Service2();
                                    service.id = jsonServ.getString("service_id");
                                    service.name = jsonServ.getString("service_name");
                                    service.description = jsonServ.getString("service_description");
                                    service.type = jsonServ.getString("service_type");
                                    service.logo = jsonServ.getString("logo");
                                    service.isPpm = jsonServ.getString("is_ppm");
                                    service.isPpv = jsonServ.getString("is_ppv");
                                    service.isFree = jsonServ.getString("is_free");
                                     service.status = jsonServ.getString("status");
                                     service.favId = jsonServ.getString("fav_id");
                                    service.isFav = jsonServ.getString("is_fav");
                                    service.logoBig = jsonServ.getString("logo_big");
                                    // When "service_price" is null or missing, price keeps
                                    // whatever value Service2 starts with.
                                    if (!jsonServ.isNull("service_price")) {
                                        service.price = jsonServ.getString("service_price");
                                    }
                                    service.link = "";
                                    service.isMovie = jsonServ.getString("is_movie");
                                    service.isOwnership = jsonServ.getString("is_ownership");
                                    service.isHotNew = jsonServ.getString("is_hotnew");
                                    service.fromSearch = "0";
                                    serv.saveService(service);
                                    // New services are appended to the end of the shown list,
                                    // matching the size-based offset used for the next request.
                                    services.add(service);

                                    JSONArray ArrPrices = jsonServ.getJSONArray("prices");

                                    // Old prices are deleted before inserting, so reloading a
                                    // service replaces its price rows instead of adding copies.
                                    servprices.deletePricesForService(service.id);
                                    for (int t = 0; t < ArrPrices.length(); t++) {
                                        JSONObject jsonPrice = ArrPrices.getJSONObject(t);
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
                                catch(Exception ee){
                                    Log.v("SQLITE INSERT SERVICES","" + ee.getMessage());
                                }
                            }
                            servprices.close();
                            serv.close();
                            // Re-enabled only after the whole page is saved, so the next bottom
                            // scroll can request the following page.
                            isLoading=true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                else if(status==204){
                    // A 204 reply leaves isLoading false, so the scroll listener makes no further
                    // page requests.
                    isLoading=false;
                    adapter.notifyDataSetChanged();
                    Log.v("Error","204");
                }
                else if (status == 401) {

                    AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(getActivity());
                } else if (status == 400 || status == 500) {
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            }
            catch(Exception e){
                Log.v("Exception","" + e.getMessage());
            }

        }


    }


    /**
     * Bus events carrying an activity result are passed to this fragment's onActivityResult; it
     * only receives them while registered between onStart and onStop.
     */
    private Object eventSubscriber = new Object() {

        @Subscribe
        public void onActivityResultEvent(ActivityResult event) {
            final int requestCode = event.getRequestCode();
            final int resultCode = event.getResultCode();
            final Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data); // Delegate to the fragment's onActivityResult() method.

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The anonymous subscriber is registered instead of the fragment, so the bus only looks
        // for @Subscribe methods on that object.
        MainThreadBus.getInstance().register(this.eventSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainThreadBus.getInstance().unregister(this.eventSubscriber);
    }

    /**
     * Reached both from the framework and through eventSubscriber; both paths end up here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8000 returning reloads the list from the local database
        if (requestCode == 8000) {
           refreshServices();
        }
    }
}
