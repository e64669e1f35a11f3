/*
 * Shows a scrollable list of video-on-demand services for one "is_movie" category, filled from the
 * local ServiceDatabase and extended from the network. onViewCreated loads the first page from the
 * database into the shared services list, wraps ServicesAdapter2 in a RecyclerViewMaterialAdapter
 * and calls reloadServices. Swipe-to-refresh starts VodRefreshTask and scrolling to the end starts
 * LoadMoreServicesTask; both report back through onResponse, which tells them apart by the
 * FromClass tag. A broadcast on MainActivity.searchAction swaps the list for local search results,
 * or restores the first page when the query is empty, and activity results arriving on
 * MainThreadBus while started are routed to onActivityResult.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.obbera.classes.ActivityResult;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.MainThreadBus;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.adapters2.ServicesAdapter2;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.network.LoadMoreServicesTask;
import com.obbera.network.ResponseListener;
import com.obbera.network.VodRefreshTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodFragment extends Fragment implements ResponseListener{

	SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	ArrayList <Service2> services;
	private RecyclerView.Adapter adapter;
	LinearLayoutManager layoutManager;
	/**
	 * Scroll metrics, rewritten on each downward scroll and compared to decide whether the last
	 * item has been reached.
	 */
	int firstVisibleItem, visibleItemCount,totalItemCount;
	String userToken;
	/**
	 * Category filter passed to every database query and network task; empty until onViewCreated
	 * copies it from the "is_movie" argument.
	 */
	String isMovie = "";
	/**
	 * True while search results are shown; blocks paging so that server pages are not appended to
	 * a list of search matches.
	 */
	boolean searching = false;
	/**
	 * Set in onResume and cleared in onPause; reloadServices does nothing while it is false.
	 */
	boolean active = true;
	/**
	 * Cleared when a page request starts so that further scroll events do not launch duplicate
	 * tasks; set again after a refresh response or a page with content, and left false after a 204
	 * response.
	 */
	private boolean canLoadMore = true;
	
	/**
	 * Stores the category under "is_movie" in the arguments bundle, which onViewCreated reads
	 * back.
	 */
	public static VodFragment newInstance(String isMovie){
		VodFragment frag = new VodFragment();
		Bundle bn = new Bundle();
		bn.putString("is_movie", isMovie);
		frag.setArguments(bn);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootview  = inflater.inflate(R.layout.vod_fragment_recyclerview,container,false);
		
		// Mode 0 is Context.MODE_PRIVATE. userToken gets the string stored under
		// AppConfig.languagesKey, or "" when absent, and is passed to VodRefreshTask.
		SharedPreferences pref = getActivity().getSharedPreferences(AppConfig.preferencesName, 0); 
		userToken = pref.getString(AppConfig.languagesKey, "");
		
		return rootview;
	}
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
            public void onRefresh() {
				try{
					if(AppUtils.isNetworkConnected(getActivity())){
						new VodRefreshTask(getActivity(),VodFragment.this).execute(isMovie,userToken);
					}
					else{
						// With no connection no task runs, so onResponse will never stop the
						// spinner; it is stopped here instead.
						swipeRefreshLayout.setRefreshing(false);
						AppUtils.showNotConnectedDialog(getActivity());
					}
				}
			    catch(Exception e1){
			    	Log.v("setOnUpdateTask", "" + e1.getMessage());
			    }
			}
		});

		// This must run before the database query below, otherwise the first page would be loaded
		// with an empty category.
		Bundle bn = getArguments();
		if(bn!=null&&bn.containsKey("is_movie")){
			Log.v("ismovie", "ismovie");
			isMovie = bn.getString("is_movie");
		}
		
		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		ServiceDatabase serv = new ServiceDatabase(getActivity());
       	serv.open();
		// The same list object is handed to the adapter; all later code changes it in place with
		// clear and add and then notifies the adapter, so the field must not be reassigned.
		services =  serv.getVodServicesByPage("","",isMovie);
		adapter = new ServicesAdapter2( services,getActivity());
		// The wrapper is what the RecyclerView holds, so every notifyDataSetChanged call in this
		// class goes through it.
		adapter=new RecyclerViewMaterialAdapter(adapter);
		recyclerView.setAdapter(adapter);
		
		
		// Clears and refills the list from the database; since active starts true, this repeats
		// the query just made.
		reloadServices();
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                   // Only downward scrolls can reach the end. Example: 5 visible children starting
                   // at position 15 with 20 items gives 5 + 15 >= 20, so canLoadMore is cleared
                   // and the next page is requested.
                   if(dy>0) //check for scroll down
                   {
                   visibleItemCount = layoutManager.getChildCount();
                   totalItemCount = layoutManager.getItemCount();
                   firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                   if (canLoadMore && !searching)
                   {
                	   if ((visibleItemCount + firstVisibleItem) >= totalItemCount)
                	   {
                		   canLoadMore = false;
                		   Log.v("...", "Last Item Wow !");
                		   loadMoreServices();
                	   }
                   }
                   }
                 }
            });
		
		
		MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);

	}
	
	/**
	 * Sends the current number of loaded services and the category to the task. When offline,
	 * canLoadMore, already cleared by the scroll listener, stays false until a later response sets
	 * it.
	 */
	public void loadMoreServices(){
		if(AppUtils.isNetworkConnected(getActivity())){
			new LoadMoreServicesTask(getActivity(),this).execute(String.valueOf(services.size()),isMovie);
		}else
			AppUtils.showNotConnectedDialog(getActivity());
		
	}
	
	BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bnd = intent.getExtras();
			if(bnd.containsKey("searchquery")){
				String searchquery = bnd.getString("searchquery");
				// An empty query ends search mode and restores the first database page; any other
				// query replaces the list contents with local matches in the same category.
				if(searchquery.equals("")){
					searching = false;
					reloadServices();
					// Registered again after each content change so the MaterialViewPager header
					// keeps tracking this RecyclerView.
					MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
				}else{
					searching = true;
					services.clear();
					ServiceDatabase serv = new ServiceDatabase(getActivity());
		        	serv.open();
					ArrayList <Service2> srv = serv.searchVodServices(searchquery,isMovie);
					for(int i=0;i<srv.size();i++)
						services.add(srv.get(i));
					serv.close();
					adapter.notifyDataSetChanged();
					MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
				}
				
			}
		}
	};
	@Override
	public void onResume() {
		// The receiver is registered only while resumed and is unregistered in onPause, so
		// searches sent while paused are not applied.
		IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.searchAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver, filter);
        active = true;
        if(active)
        	reloadServices();
		super.onResume();
	}
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(searchReceiver);
		Log.v("onPause", "onPause");
		active = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy", "VOD onDestroy");
	}
	@Override
	public void onDetach() {
        super.onDetach();
        Log.v("OnDetach", "VOD OnDetach");
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v("onOptionsItemSelected", "VOD");
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.v("setUserVisibleHint", "is_movie:"+isMovie+" isVisibleToUser:"+isVisibleToUser);
		// With fewer than six services and the page becoming visible, the header animator is set
		// back to scroll offset 0.
		if(services!=null&&(services.size()<6)&&isVisibleToUser){
				MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null,0);
			}
		 
	}
	
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		
		Log.v("setMenuVisibility", "is_movie:"+isMovie+" menuVisible:"+menuVisible);
		
	}
	
	/**
	 * Replaces the list contents with the first database page for the category and ends search
	 * mode; it does nothing while the fragment is paused.
	 */
	public void reloadServices (){
		if(active){
			searching = false;
			services.clear();
			ServiceDatabase serv = new ServiceDatabase(getActivity());
        	serv.open();
			services.addAll(serv.getVodServicesByPage("","",isMovie));
			serv.close();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponse(String FromClass, int status, String data) {
		
    	// Refresh result: canLoadMore is reset whatever the status, and a 200 reloads the list
    	// from the database. 401 shows the registration dialog, 203 opens the splash screen, 500
    	// and 400 show a server notice, and any other status shows a not-connected notice.
    	if(FromClass.equals(VodRefreshTask.vodRefreshTag)){
    		canLoadMore = true;
    		try{
				if(status == 200){
					reloadServices();
					swipeRefreshLayout.setRefreshing(false);
					Log.v("onTaskCompleted VOD", "200");
				}else if(status == HttpURLConnection.HTTP_UNAUTHORIZED){
					swipeRefreshLayout.setRefreshing(false);
					AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
				}
				else if(status == HttpURLConnection.HTTP_NOT_AUTHORITATIVE){
					AppUtils.openSplashScreen(getActivity());
				}
				else if(status == HttpURLConnection.HTTP_INTERNAL_ERROR  || status == HttpURLConnection.HTTP_BAD_REQUEST ){
					swipeRefreshLayout.setRefreshing(false);
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				}else{
					swipeRefreshLayout.setRefreshing(false);
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			}
			catch(Exception e1)
			{
				Log.v("Exception", ""+e1.getMessage());
			 }
			// Runs after every refresh outcome, including an exception above, so the spinner is
			// stopped in each case.
			swipeRefreshLayout.setRefreshing(false);
 		}else if(FromClass.equals(LoadMoreServicesTask.taskName)){
    		try{
    			
				if(status == 200){
						// An empty body, or one whose "status" is missing or null, changes nothing
						// and leaves canLoadMore false.
						if(!data.equals("")){
						JSONObject json = new JSONObject(data);
						if(!json.isNull("status")){
							Log.v("LoadMoreServices", ""+status);
							ServiceDatabase serv = new ServiceDatabase(getActivity());
							ServicePricesDao servprices = new ServicePricesDao(getActivity());
							servprices.open();
							serv.open();
					       	
							JSONArray ArrServ = json.getJSONArray("services");
					       	for (int i=0;i<ArrServ.length();i++) {
					        	try{
					        		JSONObject jObj = ArrServ.getJSONObject(i);
					        		// Only entries whose service_type is "vod" are kept. Each kept
					        		// entry is saved to the database, appended to the shown list,
					        		// and has its stored prices replaced; an exception inside one
					        		// entry is logged and the loop moves on to the next.
					        		if(jObj.getString("service_type").equals("vod")){
					        			Service2 srv = new Service2();
					        			srv.id =jObj.getString("service_id");
					        			srv.name =jObj.getString("service_name");
					        			srv.description =jObj.getString("service_description");
					        			srv.type =jObj.getString("service_type");
					        			srv.logo =jObj.getString("logo");
					        			srv.isPpm =jObj.getString("is_ppm");
					        			srv.isPpv =jObj.getString("is_ppv");
					        			srv.isFree =jObj.getString("is_free");
					        			srv.status =jObj.getString("status");
					        			srv.favId =jObj.getString("fav_id");
					        			srv.isFav =jObj.getString("is_fav");
					        			srv.logoBig =jObj.getString("logo_big");
					    				// service_price is optional; when it is null or absent,
					    				// srv.price keeps its default.
					    				if(!jObj.isNull("service_price"))
					        				srv.price =jObj.getString("service_price");
					        			srv.link ="";
					        			srv.isMovie =jObj.getString("is_movie");
					        			srv.isOwnership =jObj.getString("is_ownership");
					        			srv.isHotNew =jObj.getString("is_hotnew");
					        			// Paged items are saved with fromSearch "0".
					        			srv.fromSearch = "0";
	
					        			serv.saveService(srv);
					        			services.add(srv);
					        			JSONArray ArrPrices = jObj.getJSONArray("prices");
					        			// Old prices for this service are deleted before the new
					        			// ones are inserted, so fetching the same service again
					        			// does not duplicate its price rows.
					        			servprices.deletePricesForService(srv.id);
					        			for (int j=0;j<ArrPrices.length();j++) {
					        				JSONObject jPrice = ArrPrices.getJSONObject(j);
					        				ServicePrice servprice = new ServicePrice();
					        				servprice.serviceId = srv.id;
					        				servprice.balance = jPrice.getString("balance");
					        				servprice.duration = jPrice.getString("duration");
					        				servprice.disconnectTime = jPrice.getString("disconnect_time");
					        				servprice.planModel = jPrice.getString("plan_model");
					        				servprices.savePrice(servprice);
					        			}
					        		 }
					        }catch(Exception e1){
					        	Log.v("SQLITE INSERT SERVICES","" + e1.getMessage());
						        	
					        }
					        
					        }
					       	servprices.close();
					       	serv.close();
					       	
					       	canLoadMore = true;
					        adapter.notifyDataSetChanged();
						}	
					}
				}else if(status == HttpURLConnection.HTTP_NO_CONTENT){
					canLoadMore = false;
	    			adapter.notifyDataSetChanged();
					Log.v("LoadMoreServices VOD", ""+status);
				}else if(status == HttpURLConnection.HTTP_UNAUTHORIZED){
					// For this and the statuses below, canLoadMore stays false after the dialog or
					// the splash screen.
					AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
				}
				else if(status == HttpURLConnection.HTTP_NOT_AUTHORITATIVE){
					AppUtils.openSplashScreen(getActivity());
				}
				else if(status == HttpURLConnection.HTTP_INTERNAL_ERROR  || status == HttpURLConnection.HTTP_BAD_REQUEST ){
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				}else{
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}
				}
				catch(Exception e1)
				{
					Log.v("Exception", "" + e1.getMessage());
				}
    	}
}
	
	   // Receives activity results posted on the bus and forwards them to onActivityResult
	   private Object busSubscriber = new Object() {
	    		// Registered on the bus only between onStart and onStop, so results posted while
	    		// stopped are not delivered here.
	    		@Subscribe public void onActivityResultEvent(ActivityResult event) {
	    			int requestCode = event.getRequestCode();
	    			int resultCode = event.getResultCode();
	    			Intent data = event.getData();
	                onActivityResult(requestCode, resultCode, data);
	    		}
	    	};
	    	
	    	@Override
			public void onStart() {
				super.onStart();
				// Paired with the unregister in onStop so the bus never holds the subscriber of a
				// stopped fragment.
				MainThreadBus.getInstance().register(busSubscriber);
			}
			@Override
			public void onStop() {
				super.onStop();
				MainThreadBus.getInstance().unregister(busSubscriber);
			}
			
	    	

	       @Override
	       public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				
		    	// Only request code 4000 is handled, by reloading the list from the database;
		    	// other codes only reach the superclass.
		    	switch(requestCode)
		    	{
	    	case 4000:
	    		reloadServices();
				break;
			}
					
			}
}
