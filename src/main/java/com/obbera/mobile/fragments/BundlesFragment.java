/*
 * Shows a list of bundles read from the local database through BundleDao, in a RecyclerView whose
 * adapter wraps a ServiceCardAdapter over the shared bundles list. Pulling down runs
 * PullToRefreshTask and scrolling to the end runs LoadMoreTask; both report back through
 * onResponse, which reloads from the database or parses, stores and appends a page. Search
 * broadcasts, received only between onResume and onPause, replace the list with database search
 * results. Activity results arrive over MainThreadBus between onStart and onStop, and request code
 * 1500 triggers a reload. The list is always changed in place and followed by notifyDataSetChanged
 * so the adapter sees it.
 */
package com.obbera.mobile.fragments;

import android.app.Activity;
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
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.obbera.classes.ActivityResult;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.MainThreadBus;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.adapters2.ServiceCardAdapter;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.network.LoadMoreTask;
import com.obbera.network.PullToRefreshTask;
import com.obbera.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundlesFragment extends Fragment implements ResponseListener{
    /**
     * Takes no arguments; all state is built in onCreateView and onViewCreated.
     */
    public static BundlesFragment newInstance () {
        return new BundlesFragment();
    }

    private RecyclerView recyclerView;
    private RecyclerViewMaterialAdapter bundlesAdapter;
    /**
     * True while a non-empty search query is shown, which stops scroll paging from appending pages
     * to search results.
     */
    boolean isSearching = false;
    /**
     * reloadFromDatabase acts only while this is true; onPause clears it and onResume sets it.
     */
    boolean isResumed = true;
    /**
     * The same list instance handed to ServiceCardAdapter, so it must be cleared and refilled,
     * never reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<Bundle2> bundles;
    SwipeRefreshLayout swipeRefreshLayout ;
    String userToken;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Create view.
        View rootview = inflater.inflate(R.layout.bundle_fragment_recyclerview ,container,false);
        //Token.
        SharedPreferences pref = getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
        // The string stored under AppConfig.languagesKey, empty if absent, becomes the argument of
        // each PullToRefreshTask.
        this.userToken = pref.getString(AppConfig.languagesKey, "");
        return rootview;
    }
    /**
     * Scroll measurements, updated only on downward scrolls.
     */
    int childCount,itemCount,firstVisibleItem ;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    // Without a network no response will come to stop the spinner, so it is
                    // stopped here before the dialog.
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // The result comes back to onResponse tagged with PullToRefreshTask.tag.
                        new PullToRefreshTask(getActivity(),BundlesFragment.this).execute(userToken);
                    }
                    else
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        AppUtils.showNotConnectedDialog(getActivity());
                    }
                }
                catch (Exception ed){
                    Log.v("setOnUpdateTask","" + ed.getMessage());
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        BundleDao dbBundles = new BundleDao(getActivity());
        dbBundles.open();
        // Initial contents come from getBundlesPaged with two empty arguments, the same call
        // reloadFromDatabase makes.
        bundles = dbBundles.getBundlesPaged("","");
        dbBundles.close();
        // notifyDataSetChanged is called on this wrapper, not on the inner ServiceCardAdapter.
        bundlesAdapter = new RecyclerViewMaterialAdapter (new ServiceCardAdapter(bundles,getActivity()));
        recyclerView.setAdapter(bundlesAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Upward scrolls and dy of 0 never trigger paging.
                    if (dy > 0) //check for scroll down
                    {
                        childCount = layoutManager.getChildCount();
                        itemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                   // The last item is on screen when visible count plus first visible position
                   // reaches the total. For example, 5 visible from position 15 of 20 items
                   // triggers it. hasMore is cleared before the request so later scroll events
                   // don't start duplicate loads. A stored page or a pull-to-refresh response sets
                   // it back to true.
                   if (hasMore && !isSearching && (childCount + firstVisibleItem) >= itemCount) {
                        hasMore = false;
                        Log.v("...", "Last Item Wow !");
                        loadMore();
                    }
                }
            }
        });
        // Hooks the list into the MaterialViewPager header animation; search results register it
        // again after replacing the list.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView ,null);

    }
    /**
     * Cleared before each load-more request. If loadMore finds no network it stays false, so
     * scroll paging stays off until a pull-to-refresh response sets it back.
     */
    private boolean hasMore = true;
    LinearLayoutManager layoutManager;
    public void loadMore ()
    {
        if (AppUtils.isNetworkConnected(getActivity())) {
            // The offset is the number of bundles held now, e.g. "20" after 20 rows, and the
            // returned page is appended after them.
            new LoadMoreTask(getActivity(),this).execute(String.valueOf(bundles.size()));
        }
        else{
            AppUtils.showNotConnectedDialog(getActivity());
        }
    }
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            Bundle extras = intent.getExtras();
            // An empty query ends searching and restores the paged list; any other text replaces
            // the list with name matches.
            if ( extras.containsKey( "searchquery" ) ) {
                String searchquery = extras.getString( "searchquery" );
                if(searchquery.equals("")) {
                    isSearching = false;
                    reloadFromDatabase();
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                }else{
                    isSearching = true;
                    // Cleared in place and refilled element by element so the adapter's list
                    // instance is kept.
                    bundles.clear();
                    BundleDao dbBundles = new BundleDao(getActivity());
                    dbBundles.open();
                    ArrayList<Bundle2> filteredBundles = dbBundles.searchBundlesByName(searchquery);
                    for (int i = 0; i <filteredBundles.size() ; i++) {
                        bundles.add(filteredBundles.get(i));
                    }
                    dbBundles.close();
                    bundlesAdapter.notifyDataSetChanged();
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                }

            }
        }
    };

    @Override
    public void onPause() {
        Log.v("Onpause","Bundles");
        // Paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two must stay balanced.
        getActivity().unregisterReceiver(searchReceiver);
        isResumed = false;
        super.onPause();
    }
    @Override
    public void onDestroy() {
        Log.v("onDestroy","Bundles onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v("onAttach","Bundles onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        Log.v("onDestroyView","Bundles onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.v("onDestroyView","Bundles onDestroyView");
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDetach() {
        Log.v("OnDetach","Bundles OnDetach");
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("setUserVisibleHint", "isVisibleToUser:" + isVisibleToUser);
        // bundles is null until onViewCreated runs. With fewer than 6 bundles, becoming visible
        // resets the header animation to offset 0.
        if (bundles != null) {
            if (bundles.size() < 6) {
                if (isVisibleToUser) {
                    MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0.0F);
                }
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.v("setMenuVisibility", "menuVisible:" + menuVisible);
    }

    public void reloadFromDatabase()
    {
        // Skipped while paused; onResume sets isResumed and reloads, so changes made meanwhile are
        // picked up then.
        if(isResumed) {
            bundles.clear();
            BundleDao dbBundles = new BundleDao(getActivity());
            dbBundles.open();
            // Loads the same first page as onViewCreated, discarding rows appended by paging;
            // hasMore is not changed here.
            bundles.addAll(dbBundles.getBundlesPaged("", ""));
            dbBundles.close();
            bundlesAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        // Matches broadcasts with MainActivity.searchAction and the default category, which is
        // what searchReceiver handles.
        IntentFilter searchfilter = new IntentFilter();
        searchfilter.addAction(MainActivity.searchAction);
        searchfilter.addCategory( Intent.CATEGORY_DEFAULT );
        getActivity().registerReceiver( searchReceiver, searchfilter);
        // Must be set before the reload below, whose guard would otherwise skip it after a pause.
        isResumed = true;
        if(isResumed) {
            reloadFromDatabase();
        }
        super.onResume();
    }
    private Object eventBusSubscriber = new Object() {
        @Subscribe
        public void onActivityResultEvent(ActivityResult event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            // Routes the posted result through this fragment's own onActivityResult so both paths
            // share the request-code check.
            onActivityResult(requestCode, resultCode, data);

        }
    };
    @Override
    public void onStart() {
        super.onStart();
        MainThreadBus.getInstance().register(eventBusSubscriber);
    }
    @Override
    public void onStop() {
        super.onStop();
        MainThreadBus.getInstance().unregister(eventBusSubscriber);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1500 reloads; every other code is ignored.
        if (requestCode == 1500) {
            reloadFromDatabase();
        }
    }
    @Override
    public void onResponse(String FromClass, int status, String jsonResponse) {
        // FromClass is the tag of the task that finished and selects which handler runs.
        if( FromClass.equals(PullToRefreshTask.tag))
        {
            // Any refresh response, whatever its status, re-enables scroll paging.
            hasMore = true;
            try{
                // On 200 the list is rebuilt from the database rather than from jsonResponse.
                if( status == 200 ) {
                    reloadFromDatabase();
                    swipeRefreshLayout.setRefreshing(false);
                }

                else if( status == 401 ){
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showRegistrationDialog(getActivity(),getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                }
                else if( status == 203 ){
                    // 203 opens the splash screen; the spinner is stopped after the branches.
                    AppUtils.openSplashScreen(getActivity());
                }
                else if( status == 400||status == 500 ){
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showNoticeDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                }
                else{
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            }
            catch(Exception e){
                Log.v("Exception onTaskCompleted","" + e.getMessage());
            }
            // Runs after every status branch and after an exception, so the spinner always stops
            // once a refresh response arrives.
            swipeRefreshLayout.setRefreshing(false);

        }
        else if(FromClass.equals(LoadMoreTask.tag))
        {
            try {
                if( status == 200 ) {
                        // An empty body, or a JSON object whose "status" is missing or null,
                        // stores nothing and leaves hasMore false, so paging stays off until a
                        // refresh.
                        if(!jsonResponse.equals("")) {
                                JSONObject json = new JSONObject(jsonResponse);
                                if (!json.isNull("status")) {
                                    JSONArray jsonBundles = json.getJSONArray("bundles");
                                    BundleDao dbBundles = new BundleDao(getActivity());
                                    BundlePriceDao dbPrices = new BundlePriceDao(getActivity());
                                    dbBundles.open();
                                    dbPrices.open();

                                    // Each entry is saved, appended to the list, then has its
                                    // prices replaced. An exception skips only the rest of that
                                    // entry: a missing bundle field leaves it neither saved nor
                                    // shown, while a failure in its prices leaves it saved and
                                    // shown with only the prices stored so far.
                                    for (int i = 0; i < jsonBundles.length(); i++) {
                                        try {
                                            Bundle2 currentBundle = new Bundle2();
                                            currentBundle.id = jsonBundles.getJSONObject(i).getString("bundle_id");
                                            currentBundle.name = jsonBundles.getJSONObject(i).getString("bundle_name");
                                            currentBundle.description = jsonBundles.getJSONObject(i).getString("bundle_description");
                                            currentBundle.logo = jsonBundles.getJSONObject(i).getString("logo");
                                            currentBundle.status = jsonBundles.getJSONObject(i).getString("status");
                                            currentBundle.isHotNew = jsonBundles.getJSONObject(i).getString("is_hotnew");
                                            currentBundle.logoBig = jsonBundles.getJSONObject(i).getString("logo_big");
                                            // Bundles stored through paging always get fromSearch "0".
                                            currentBundle.fromSearch = "0";
                                            dbBundles.saveBundle(currentBundle);
                                            bundles.add(currentBundle);
                                            JSONArray ArrPrices = jsonBundles.getJSONObject(i).getJSONArray("prices");
                                            // Replace the stored prices of this bundle
                                            dbPrices.deleteBundlePricesByBundle(currentBundle.id);
                                            for (int j = 0; j < ArrPrices.length(); j++) {
                                                BundlePrice currentPrice = new BundlePrice();
                                                currentPrice.balance = ArrPrices.getJSONObject(j).getString("balance");
                                                currentPrice.duration = ArrPrices.getJSONObject(j).getString("duration");
                                                currentPrice.disconnectTime = ArrPrices.getJSONObject(j).getString("disconnect_time");
                                                currentPrice.planModel = ArrPrices.getJSONObject(j).getString("plan_model");
                                                // Ties each price row to its bundle so
                                                // deleteBundlePricesByBundle can replace them on the
                                                // next load.
                                                currentPrice.bundleId = currentBundle.id;
                                                dbPrices.saveBundlePrice(currentPrice);
                                            }
                                        } catch (Exception ex) {
                                            Log.v("SQLITE INSERT BUNDLES", "" + ex.getMessage());
                                        }
                                    }
                                    dbPrices.close();
                                    dbBundles.close();
                                    // Paging is re-enabled only after a page has been stored.
                                    hasMore = true;
                                    bundlesAdapter.notifyDataSetChanged();
                                }
                        }
                }
                else if( status == 204 ){
                    // 204 leaves paging off, so later scrolls to the end send no further requests.
                    hasMore = false;
                    bundlesAdapter.notifyDataSetChanged();
                }
                else if( status == 401 ){
                    // Error statuses show the same dialogs as the refresh path but leave hasMore
                    // false and there is no spinner to stop.
                    AppUtils.showRegistrationDialog(getActivity(),getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                }
                else if( status == 203 ){
                    AppUtils.openSplashScreen(getActivity());
                }
                else if( status == 400||status == 500 ){
                    AppUtils.showNoticeDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                }
                else{
                    AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            }
            catch(Exception e){
                // JSON parsing errors outside the per-entry loop land here, skipping the database
                // close calls and leaving hasMore false.
                Log.v("Exception","" + e.getMessage());
            }

        }
    }
}
