/*
 * Runs a category-scoped content search. The query typed into the toolbar SearchView is sent by
 * search() to one of several network tasks, chosen by the checked button in the segmented group.
 * Each task reports back through onResponse with a source tag, an HTTP-style status and a JSON
 * body; onResponse caches the returned bundles, services, videos and prices in local DAOs, appends
 * SearchItem rows to the items list shown by SearchAdapter, and writes the category's result count
 * into resultCountText. Tapping a row looks its id up again in those local tables and opens a
 * shop, details or player screen with request code 2210, and a result of 200 from those screens
 * clears the list and reruns the last search. When started with extras, the screen is locked to
 * the videos of the one service named by the "serviceid" extra.
 */
package com.obbera.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.VideoDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.SearchItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.model.Video;
import com.obbera.network.AllVideosTask;
import com.obbera.network.AvailableBundlesTask;
import com.obbera.network.ResponseListener;
import com.obbera.network.SearchServicesTask;
import com.obbera.network.VideosTask;
import com.obbera.classes.SegmentedGroup;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.mobile.adapters2.SearchAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements ResponseListener
{
	/**
	 * Created in onCreateOptionsMenu, not onCreate, so it is null until the options menu has been
	 * built.
	 */
	SearchView searchView;
	/**
	 * Last query text. onQueryTextChange updates it on every keystroke and search stores it again.
	 * It is null only until the user first types, which is what onCheckedChanged and
	 * onActivityResult test before rerunning a search.
	 */
	String query;
	ListView listView;

	RadioButton clipsButton, playsButton, moviesButton, seriesButton, bundlesButton, channelsButton,allVideosButton,videosButton;
	TextView resultCountText,noResultText;

	SearchAdapter adapter;
	SegmentedGroup segmentedGroup;
	SharedPreferences preferences;
	/**
	 * Checked button id recorded by the last search call. The handlers pass it back into search,
	 * but search takes the category from the group's current selection, so this value does not
	 * choose the request.
	 */
	int queryRadioId;
	/**
	 * Size of items when a handler last counted it. It is shown in parentheses after the category
	 * string, e.g. three listed bundles give the bundles string followed by " (3)".
	 */
	int resultCount = 0;
	Bundle extras;

	Tracker tracker;
	/**
	 * Rows shown by SearchAdapter. The category, submit and result handlers clear it and
	 * onResponse appends to it. SearchItem.id holds a bundle, service or video id, depending on
	 * the category that produced the row.
	 */
	ArrayList<SearchItem> items = new ArrayList<SearchItem>();
	/**
	 * serviceId stays empty unless the activity was started with extras. In that mode it scopes
	 * VideosTask and is stamped onto every video saved from that task's response.
	 */
	String serviceId="",serviceName="";

	/**
	 * Wires views, analytics and listeners. No search is sent from here, because the initial check
	 * on clipsButton or videosButton happens before the group's change listener is attached below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		View decoreView = getWindow().getDecorView();
		AppUtils.setLightStatusBar(decoreView, this);

		ApplicationClass application = (ApplicationClass) getApplication();
		tracker = application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);

		// Reports one screen view each time onCreate runs.
		tracker.setScreenName("SearchActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented2);
		clipsButton = (RadioButton) findViewById(R.id.clipsButton);
		playsButton = (RadioButton) findViewById(R.id.playsButton);
		moviesButton = (RadioButton) findViewById(R.id.moviesButton);
		seriesButton = (RadioButton) findViewById(R.id.seriesButton);
		bundlesButton = (RadioButton) findViewById(R.id.bundlesButton);
		channelsButton = (RadioButton) findViewById(R.id.channelsButton);
		allVideosButton = (RadioButton) findViewById(R.id.allvideosButton);
		videosButton = (RadioButton) findViewById(R.id.videosButton);

		// The videos category belongs to the service-scoped mode only. That mode hides the whole
		// group and checks this button in code, so the button is hidden from the normal tab bar.
		videosButton.setVisibility(View.GONE);
		Log.v("onCreate","OnCreate");

		listView = (ListView) findViewById(R.id.search_listview);

		resultCountText = (TextView) findViewById(R.id.servicename);
		resultCountText.setVisibility(View.GONE);
		noResultText = (TextView) findViewById(R.id.noresultfound);
		noResultText.setVisibility(View.GONE);
		// Clips is the default category. The listener is not attached yet, so this check starts no
		// request and the label only reads the clip string with " (0)".
		clipsButton.setChecked(true);

		resultCountText.setText(getResources().getString(R.string.clip)+" ("+resultCount+")");
		resultCountText.setVisibility(View.VISIBLE);

		// Any extras bundle switches to service-scoped mode, so a caller that passes extras must
		// include "serviceid". The result of getServiceById is used without a null check, so that
		// service must already be in the local ServiceDatabase.
		extras = getIntent().getExtras();
		if (extras != null) {
			serviceId = extras.getString("serviceid");
			Log.v("ServiceName","ServiceName "+serviceName);
			// With the group hidden, videosButton stays the selection, so every later search in
			// this mode goes to VideosTask with serviceId.
			segmentedGroup.setVisibility(View.GONE);

			clipsButton.setChecked(false);
			videosButton.setChecked(true);

			ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
			serv.open();

			Service2 services = serv.getServiceById(serviceId);
			serv.close();
			// The label shows the service name at first. A successful VideosTask response
			// overwrites it with the videos string and count.
			resultCountText.setText(services.name);
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Service id on create ",""+serviceId);
		}
        // The title is set on the activity, but the toolbar is told below not to display titles.
        String title = getResources().getString(R.string.search);
        setTitle(title);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
		// The navigation icon goes through onBackPressed, which only defers to the default back
		// handling.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The adapter is given the items list that the handlers below clear and fill. They call
		// notifyDataSetChanged after doing so.
		adapter = new SearchAdapter(SearchActivity.this, items);
		listView.setAdapter(adapter);

		// Switching category discards the previous category's rows and, when a query exists,
		// reruns it. search reads the group's checked id, which already equals checkedId by the
		// time this callback runs.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				items.clear();
				adapter.notifyDataSetChanged();
				noResultText.setVisibility(View.GONE);
				// query is non-null once anything has been typed, even if the box was cleared
				// again, so an empty string can be resent here. Before the first keystroke,
				// switching tabs only resets the label.
				if (null!=query){
					search(queryRadioId,query);
					Log.v("Queryyyy",""+query);
				}

				// Each branch re-checks the button already reported and shows a zero count for its
				// category. When a search was started above, onResponse replaces that zero with
				// the real count or the no-result text.
				if (checkedId == R.id.bundlesButton) {
					bundlesButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "radioBundles");
				} else if (checkedId == R.id.clipsButton) {
					clipsButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "clipsButton");
				} else if (checkedId == R.id.playsButton) {
					playsButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "clipsButton");
				} else if (checkedId == R.id.moviesButton) {
					moviesButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "moviesButton");
				} else if (checkedId == R.id.seriesButton) {
					seriesButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "seriesButton");
				} else if (checkedId == R.id.channelsButton) {
					channelsButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "channelsButton");
				} else if(checkedId == R.id.allvideosButton){
					allVideosButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "channelsButton");
				} else if(checkedId == R.id.videosButton){
					videosButton.setChecked(true);
					resetResultCounts();
					Log.v("Radioid", "videosButton");
				}
			}
		});
		// Resolves the tapped row back to a cached record and routes by the current category. The
		// id is read from the row's serviceid TextView and is treated as a bundle, service or
		// video id according to the checked button. It must exist in the local tables that
		// onResponse filled.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
									long id) {
				// Hides the soft keyboard left open by the expanded SearchView before another
				// screen opens.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				int radioId = segmentedGroup.getCheckedRadioButtonId();
				TextView serviceid;
				if (radioId == R.id.bundlesButton) {

                    // Bundles open the shop details with the id alone; no local lookup is made.
                    serviceid = (TextView) v.findViewById(R.id.serviceid);
                    String SelectedBundleId = serviceid.getText().toString();
					Intent intent = new Intent(SearchActivity.this, ShopBundlesDetailsActivity.class);
					Bundle b1 = new Bundle();
					b1.putString("bundleid", SelectedBundleId);

					intent.putExtras(b1);
					// 2210 is the request code that onActivityResult checks before refreshing.
					startActivityForResult(intent, 2210);

				} else if (radioId == R.id.channelsButton) {
					// Channels act only on cached services of type "live". Locked ones go to the
					// shop screen and the others start the live player. Any other type, or an id
					// not in the cache, does nothing.
					serviceid = (TextView) v.findViewById(R.id.serviceid);
					String SelectedServiceId = serviceid.getText().toString();
					ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
					serv.open();
					Service2 service = serv.getServiceById(SelectedServiceId);
					if (null != service)
					{
						if (service.type.equals("live"))
						{
							if(service.status.equals("locked")){
								Intent intent = new Intent(SearchActivity.this, ShopServicesDetailsActivity.class);
								Bundle b1 = new Bundle();
								b1.putString("serviceid", SelectedServiceId);
								intent.putExtras(b1);
								startActivityForResult(intent, 2210);
							}else{
								Log.v("serviceid", SelectedServiceId);
								AppUtils.startWatchNowPlayer(SearchActivity.this, SelectedServiceId, true);
							}
						}

					}
					serv.close();
				} else if (radioId == R.id.clipsButton ||
						radioId == R.id.seriesButton||
						radioId == R.id.playsButton) {
					// Clips, series and plays rows are whole VOD services, so the details screen
					// receives the cached service's own id. An id that is not in the cache does
					// nothing.
					serviceid = (TextView) v.findViewById(R.id.serviceid);
					String SelectedServiceId = serviceid.getText().toString();
					ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
					serv.open();
					Service2 service = serv.getServiceById(SelectedServiceId);
					if (service != null) {
						Intent intent = new Intent(SearchActivity.this, DisplayVODServiceDetails.class);
						Bundle b1 = new Bundle();
						b1.putString("serviceid", service.id);
						intent.putExtras(b1);
						startActivityForResult(intent, 2210);

						serv.close();
					}

				}else if(radioId == R.id.moviesButton){
					// Movies rows carry a video id. getVideoById's result is used without a null
					// check, so the video must have been saved by the movies response. Locked
					// videos go to the VOD shop with the fromSearchMovies marker; the others play
					// directly.
					serviceid = (TextView) v.findViewById(R.id.serviceid);
					String SelectedVideoId = serviceid.getText().toString();
					VideoDao vids = new VideoDao(SearchActivity.this);
					vids.open();
					Video vid = vids.getVideoById(SelectedVideoId);
					if(vid.status.equals("locked")){
						Intent intent = new Intent(SearchActivity.this, ShopVODDetailsActivity.class);
						Bundle b1 = new Bundle();
						b1.putString("serviceid", vid.serviceId);
						b1.putString("videoid", vid.videoId);
						b1.putString("fromSearchMovies","fromSearchMovies");
						intent.putExtras(b1);
						startActivityForResult(intent, 2210);
					}
					else
					{
						AppUtils.startVideoPlayer(SearchActivity.this, vid.serviceId, vid);
					}
					vids.close();

				}else if(radioId == R.id.videosButton ){
					// Service-scoped videos: both the video and its service are read, and both
					// tables are closed, before branching. The routing below uses only the loaded
					// objects.
					serviceid = (TextView) v.findViewById(R.id.serviceid);
					String SelectedVideoId = serviceid.getText().toString();
					VideoDao vids = new VideoDao(SearchActivity.this);
					vids.open();
					Video vid = vids.getVideoById(SelectedVideoId);
					vids.close();
					ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
					serv.open();
					// vid.serviceId was stamped from the launching extra by the videos response,
					// so this reads the scoped service.
					Service2 service = serv.getServiceById(vid.serviceId);
					serv.close();

					// Locked videos go to the VOD shop without the fromSearchMovies marker that
					// the movies branch adds.
					if(vid.status.equals("locked")){
						Intent intent = new Intent(SearchActivity.this, ShopVODDetailsActivity.class);
						Bundle b1 = new Bundle();
						b1.putString("serviceid", vid.serviceId);
						b1.putString("videoid", vid.videoId);
						intent.putExtras(b1);
						startActivityForResult(intent, 2210);
					}
					else
					{
						// Unlocked videos pick a player by the service's isMovie value. "0", "2"
						// and "3" open the series player with plain extras and no result callback;
						// "1" uses AppUtils.startVideoPlayer; any other value does nothing.
						if(service.isMovie.equals("0")||service.isMovie.equals("2")||service.isMovie.equals("3")){
							Intent intent = new Intent(SearchActivity.this, VideoPlayerEXOWatchSeries.class);
							intent.putExtra("serviceid", vid.serviceId);
							intent.putExtra("videoid", vid.videoId);
							startActivity(intent);
						}else if(service.isMovie.equals("1")){
							AppUtils.startVideoPlayer(SearchActivity.this, vid.serviceId, vid);
						}
					}

				}else if(radioId == R.id.allvideosButton ){
					// All-videos rows always open the VOD shop screen, whatever the video's
					// status, so a refresh can come back through onActivityResult.
					serviceid = (TextView) v.findViewById(R.id.serviceid);
					String SelectedVideoId = serviceid.getText().toString();
					VideoDao vids = new VideoDao(SearchActivity.this);
					vids.open();
					Video vid = vids.getVideoById(SelectedVideoId);
					Log.v("VideoID",""+vid.videoId);
					Log.v("ServiceIDee",""+vid.serviceId);
					vids.close();

					Intent intent = new Intent(SearchActivity.this, ShopVODDetailsActivity.class);
					Bundle b1 = new Bundle();
					b1.putString("serviceid", vid.serviceId);
					b1.putString("videoid", vid.videoId);
					Log.v("serviceid",""+vid.serviceId);
					Log.v("videoidss",""+vid.videoId);
					intent.putExtras(b1);
					startActivityForResult(intent, 2210);

				}
			}
		});
	}

	/**
	 * Screens opened with request code 2210 ask for a refresh by returning result code 200.
	 * Activity.RESULT_OK is -1, so it does not take this path. The rerun uses the current checked
	 * category and the last query text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2210 && resultCode == 200)
		{
			items.clear();
			adapter.notifyDataSetChanged();
			Log.v("onActivityResult Search","1");
			if (null!=query){
				search(queryRadioId,query);
			}

		}
	}

	// Starts the request matching the checked category
	public void search(int position, String query)
	{
		// The category comes from the group's current selection. It is remembered with the query
		// for the reruns triggered by onCheckedChanged and onActivityResult.
		int radioId = segmentedGroup.getCheckedRadioButtonId();
		queryRadioId=radioId;
		this.query=query;
		// Without a connection no task starts, and the list stays as the caller left it. Each
		// caller in this class has already cleared it.
		if (AppUtils.isNetworkConnected(this))
		{
			// For services, the second execute argument selects the VOD kind and matches the
			// isMovie values that onResponse uses for labels: "0" clips, "1" movies, "2" series,
			// "3" plays. Channels and bundles send the query alone. Only movies use
			// searchMoviesTag, so only their response is parsed as videos rather than services.
			if (radioId == R.id.bundlesButton) {
				Log.v("bundlesButton","1");
            new AvailableBundlesTask(this, this).execute(query);
			} else if (radioId == R.id.channelsButton) {
				new SearchServicesTask(this, this, SearchServicesTask.searchServicesTag).
						execute(query);
				Log.v("channelsButton","2");
			} else if (radioId == R.id.playsButton) {
				new SearchServicesTask(this, this, SearchServicesTask.searchServicesTag).
						execute(query,"3");
				Log.v("channelsButton","2");
			} else if (radioId == R.id.clipsButton) {
				new SearchServicesTask(this, this, SearchServicesTask.searchServicesTag).
						execute(query,"0");
				Log.v("ClipsButton","2");
			} else if (radioId == R.id.moviesButton) {
				new SearchServicesTask(this, this, SearchServicesTask.searchMoviesTag).
						execute(query,"1");
				Log.v("moviesButton","3");
			} else if (radioId == R.id.seriesButton) {
				new SearchServicesTask(this, this, SearchServicesTask.searchServicesTag).
						execute(query,"2");
				Log.v("seriesButton","4");
			}else if (radioId == R.id.allvideosButton) {
			// All videos and the scoped videos category use their own tasks. VideosTask also
			// receives serviceId, which is empty outside the scoped mode.
			new AllVideosTask(this, this).execute(query);
			Log.v("seriesButton","4");
		}else if (radioId == R.id.videosButton) {
			new VideosTask(this, this).execute(query,serviceId);
			Log.v("videosButton","5");
		}

		}
		else
		{
			AppUtils.showNotConnectedDialog(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		Log.v("onCreateOptionsMenu","3");
		inflater.inflate(R.menu.search_activity_menu, menu);
		Log.v("onCreateOptionsMenu","4");
		// The SearchView lives in the options menu, so searchView and its listener exist only
		// after the menu is created.
		searchView = (SearchView) menu.findItem(R.id.search_activity_menu)
				.getActionView();
		// Expanding the view and requesting focus lets the user type without first tapping the
		// search icon.
		searchView.setIconified(false);
		searchView.onActionViewExpanded();
		searchView.requestFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String arg0) {
				Log.v("onQueryTextChange","QueryText: " + arg0);
				query = arg0;
				Log.v("NewQuery",""+query);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Any non-null submit clears the list, but a request is sent only for non-empty
				// text. The search uses the query field, which onQueryTextChange has already set
				// to the same text.
				if (null != arg0) {
					items.clear();
					adapter.notifyDataSetChanged();
					if(!arg0.equals("")) {
						search(queryRadioId, query);
						Log.v("onQueryTextSubmit", "onQueryTextSubmit: " + query);
					}
				}
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item closes the screen directly, while the toolbar's navigation icon goes
		// through onBackPressed.
		boolean sup;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				sup = true;
				break;
			default:
				sup = super.onOptionsItemSelected(item);
				break;
		}
		return sup;

	}

	/**
	 * One callback serves all task kinds, told apart by FromClass. The status follows HTTP codes:
	 * 200 parses the body, 204 shows the no-result text with the query, 401 shows a registration
	 * dialog, 203 opens the splash screen, 400 and 500 show a server notice, and any other status
	 * shows the not-connected notice. A 200 with an empty body or without a "status" key changes
	 * nothing.
	 */
	@Override
	public void onResponse(String FromClass, final int status, String jsonResponse)
	{
		if (FromClass.equals(AvailableBundlesTask.availableBundlesTag))
		{
			try
			{
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json =new JSONObject(jsonResponse);
						// Only the presence of "status" is checked here, not its value; the
						// bundles are read from the "bundles" array.
						if(!json.isNull("status"))
						{
							JSONArray jsonBundles = json.getJSONArray("bundles");
							BundleDao bndls = new BundleDao(SearchActivity.this);
							BundlePriceDao bndlprices = new BundlePriceDao(SearchActivity.this);

							bndls.open();
							bndlprices.open();
							for (int i = 0; i < jsonBundles.length(); i++)
							{
								// Each bundle has its own try, so a malformed entry is logged and
								// skipped while the rest load. A failure after items.add leaves
								// that row listed, even if not all of its prices were saved.
								try {

									Bundle2 bundle = new Bundle2();
									bundle.id = jsonBundles.getJSONObject(i).getString("bundle_id");
									bundle.name = jsonBundles.getJSONObject(i).getString("bundle_name");
									bundle.description = jsonBundles.getJSONObject(i).getString("bundle_description");
									bundle.logo = jsonBundles.getJSONObject(i).getString("logo");
									bundle.status = jsonBundles.getJSONObject(i).getString("status");
									bundle.isHotNew = jsonBundles.getJSONObject(i).getString("is_hotnew");
									bundle.logoBig = jsonBundles.getJSONObject(i).getString("logo_big");
									// Bundles already stored are kept as they are. Only new ones
									// are inserted, flagged with fromSearch "1". The listed row
									// still uses the values from this response.
									if(null== bndls.getBundle(bundle.id))
									{
										bundle.fromSearch = "1";
										bndls.saveBundle(bundle);
									}
									SearchItem search=new SearchItem();
									search.id=bundle.id;
									search.name=bundle.name;
									search.description=bundle.description;
									search.logo=bundle.logo;
									search.status=bundle.status;
									search.tag=bundle.isHotNew;

									items.add(search);
									JSONArray ArrPrices = jsonBundles.getJSONObject(i).getJSONArray("prices");
									// Prices are replaced, not merged: the bundle's stored prices
									// are deleted before each entry of "prices" is saved, so an
									// empty array leaves the bundle with none.
									bndlprices.deleteBundlePricesByBundle(bundle.id);
									for (int j = 0; j < ArrPrices.length(); j++)
									{
										BundlePrice price = new BundlePrice();
										price.balance = ArrPrices.getJSONObject(j).getString("balance");
										price.duration = ArrPrices.getJSONObject(j).getString("duration");
										price.disconnectTime = ArrPrices.getJSONObject(j).getString("disconnect_time");
										price.planModel = ArrPrices.getJSONObject(j).getString("plan_model");
										price.bundleId = bundle.id;
										bndlprices.saveBundlePrice(price);
									}
								}
								catch (Exception e)
								{
									Log.v("SearchAvailableBundles onTask","" + e.getMessage());
								}
							}
							bndlprices.close();
							bndls.close();
							adapter.notifyDataSetChanged();
							noResultText.setVisibility(View.GONE);
							// The count is the list size after the whole array. For example, five
							// bundles with one malformed before items.add give " (4)".
							resultCount =items.size();
							resultCountText.setText(getResources().getString(R.string.bundles)+" ("+resultCount+")");
							resultCountText.setVisibility(View.VISIBLE);

						}

					}
				}else if(status==204){
					// The label drops to zero for the checked category, and the no-result text
					// quotes the query.
					resetResultCounts();
					resultCountText.setVisibility(View.VISIBLE);
					noResultText.setText(getResources().getString(R.string.no_result_found)+" '"+query+"'");
					noResultText.setVisibility(View.VISIBLE);
					Log.v("Error", "204");
				}else if(status==401){
					AppUtils.showRegistrationDialog(SearchActivity.this,getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));
				}else if(status==400||status==500){
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
							getResources().getString(R.string.please_try_again_later));
				}else if(status == 203){
					AppUtils.openSplashScreen(SearchActivity.this);
				}else{
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e)
			{
				Log.v("Exception","" + e.getMessage());
			}

		}
		else if (FromClass.equals(SearchServicesTask.searchServicesTag))
		{
			// Services of types other than "live" and "vod" are skipped. Each entry has its own
			// try, as in the bundles branch, so one bad entry does not stop the rest.
			try
			{
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json =new JSONObject(jsonResponse);
						if(!json.isNull("status"))
						{
							ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
							ServicePricesDao servprices = new ServicePricesDao(SearchActivity.this);
							servprices.open();
							serv.open();
							JSONArray jsonServices = json.getJSONArray("services");
							for (int i = 0; i < jsonServices.length(); i++)
							{
								try {
									JSONObject jsonServ = jsonServices.getJSONObject(i);
									// Live services are cached if new and their prices replaced.
									// The label shows the channel string with the running list
									// size after each entry.
									if (jsonServ.getString("service_type").equals("live"))
									{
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
										// service_price is optional. When it is null or absent,
										// price is left unset.
										if(!jsonServ.isNull("service_price"))
										{
											service.price = jsonServ.getString("service_price");
										}

										service.link = "";
										service.isMovie = jsonServ.getString("is_movie");
										service.isOwnership = jsonServ.getString("is_ownership");
										service.isHotNew = jsonServ.getString("is_hotnew");
										if (null == serv.getServiceById(service.id)) {
											service.fromSearch = "1";
											serv.saveService(service);
										}
										SearchItem search=new SearchItem();
										search.id=service.id;
										search.name=service.name;
										search.description=service.description;
										search.logo=service.logo;
										search.status=service.status;
										search.tag=service.isHotNew;

										items.add(search);

										JSONArray ArrPrices = jsonServ.getJSONArray("prices");
										servprices.deletePricesForService(service.id);
										for (int j = 0; j < ArrPrices.length(); j++)
										{
											JSONObject jsonPrice = ArrPrices.getJSONObject(j);
											ServicePrice servprice = new ServicePrice();
											servprice.serviceId = service.id;
											servprice.balance = jsonPrice.getString("balance");
											servprice.duration = jsonPrice.getString("duration");
											servprice.disconnectTime = jsonPrice.getString("disconnect_time");
											servprice.planModel = jsonPrice.getString("plan_model");
											servprices.savePrice(servprice);
										}
										if(service.type.equals("live")){
											resultCount =items.size();
											resultCountText.setText(getResources().getString(R.string.channel)+" ("+resultCount+")");
											resultCountText.setVisibility(View.VISIBLE);
										}
									}
									else if (jsonServ.getString("service_type").equals("vod"))
									{
										// VOD services follow the same caching steps. The label is
										// chosen by isMovie: an entry with is_movie "2", after two
										// earlier rows, shows the series string with " (3)". For
										// is_movie "1" or any other value, the label is left
										// unchanged.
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
										if(!jsonServ.isNull("service_price"))
										{
											service.price = jsonServ.getString("service_price");
										}
										service.link = "";
										service.isMovie = jsonServ.getString("is_movie");
										service.isOwnership = jsonServ.getString("is_ownership");
										service.isHotNew = jsonServ.getString("is_hotnew");

										if (null == serv.getServiceById(service.id)) {
											service.fromSearch = "1";
											serv.saveService(service);
										}
										SearchItem search=new SearchItem();
										search.id=service.id;
										search.name=service.name;
										search.description=service.description;
										search.logo=service.logo;
										search.status=service.status;
										search.tag=service.isHotNew;

										items.add(search);
										JSONArray ArrPrices = jsonServ.getJSONArray("prices");
										servprices.deletePricesForService(service.id);
										for (int j = 0; j < ArrPrices.length(); j++)
										{
											JSONObject jsonPrice = ArrPrices.getJSONObject(j);
											ServicePrice servprice = new ServicePrice();
											servprice.serviceId = service.id;
											servprice.balance = jsonPrice.getString("balance");
											servprice.duration = jsonPrice.getString("duration");
											servprice.disconnectTime = jsonPrice.getString("disconnect_time");
											servprice.planModel = jsonPrice.getString("plan_model");
											servprices.savePrice(servprice);
										}
										resultCount =items.size();
										if(service.type.equals("vod")){
											if(service.isMovie.equals("0")){
												resultCountText.setText(getResources().getString(R.string.clip)+" ("+resultCount+")");
												resultCountText.setVisibility(View.VISIBLE);
											}else if(service.isMovie.equals("2")){
												resultCountText.setText(getResources().getString(R.string.series)+" ("+resultCount+")");
												resultCountText.setVisibility(View.VISIBLE);
											}else if(service.isMovie.equals("3")){
												resultCountText.setText(getResources().getString(R.string.plays)+" ("+resultCount+")");
												resultCountText.setVisibility(View.VISIBLE);
											}
										}

									}

								}catch(Exception e){
									Log.v("SQLITE INSERT SERVICES","" + e.getMessage());
								}
							}
							// The label is set only inside the loop. An empty services array
							// leaves it as resetResultCounts or an earlier response left it.
							servprices.close();
							serv.close();
							adapter.notifyDataSetChanged();
							noResultText.setVisibility(View.GONE);
						}

					}
				}else if(status==204){
					// Same no-result handling as for bundles: zero count for the checked category
					// and the query quoted in the message.
					resetResultCounts();
					noResultText.setText(getResources().getString(R.string.no_result_found)+" '"+query+"'");
					noResultText.setVisibility(View.VISIBLE);
					Log.v("Error", "204");
				}
				else if(status==401){
					AppUtils.showRegistrationDialog(SearchActivity.this,getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));
				}else if(status == 203){
					AppUtils.openSplashScreen(SearchActivity.this);
				}else if(status==400||status==500){
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
							getResources().getString(R.string.please_try_again_later));
				}else{
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e)
			{
				Log.v("Exception","" + e.getMessage());
			}
		}else if (FromClass.equals(AllVideosTask.allVideosTag))
		{
			try
			{
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json =new JSONObject(jsonResponse);
						if(!json.isNull("status")) {
							// A "status" of "Failed" shows the server's "msg" in a dialog instead
							// of loading videos.
							if (json.getString("status").equals("Failed")) {
								AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), json.getString("msg"));
							} else {
								JSONArray JsonVideos = json.getJSONArray("videos");
								VideoDao vids = new VideoDao(SearchActivity.this);
								ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
								ServicePricesDao servprices = new ServicePricesDao(SearchActivity.this);
								servprices.open();
								serv.open();
								vids.open();
								// deleteAllVideos runs on the video table before the loop, which
								// the movies branch does not do. The onItemClick lookups for these
								// rows read the same VideoDao.
								vids.deleteAllVideos();
								// No try wraps a single video here. A missing key ends the loop in
								// the outer catch, and the videos after it are not loaded.
								for (int i = 0; i < JsonVideos.length(); i++) {
									JSONObject jsonVid = JsonVideos.getJSONObject(i);
									Video vid = new Video();
									vid.videoId = jsonVid.getString("video_id");
									vid.name = jsonVid.getString("video_name");
									vid.title = jsonVid.getString("video_title");
									vid.description = jsonVid.getString("video_description");
									vid.videoDuration = jsonVid.getString("video_duration");
									vid.logo = jsonVid.getString("logo");
									vid.price = jsonVid.getString("video_price");
									vid.trailer = jsonVid.getString("video_trailer");
									vid.serviceId = jsonVid.getString("service_id");
									vid.isTrailer = jsonVid.getString("is_trailer");
									vid.status = jsonVid.getString("status");
									vid.isHotNew = jsonVid.getString("is_hotnew");
									vid.favId = jsonVid.getString("fav_id");
									vid.isFav = jsonVid.getString("is_fav");
									vid.logoBig = jsonVid.getString("logo_big");
									vid.rating = jsonVid.getString("rating");
									vid.duration = jsonVid.getString("duration");

									if (null == vids.getVideoById(vid.videoId)) {
										vid.fromSearch = "1";
										vids.saveVideo(vid);
									}

									// Each video carries its service under "info". That service is
									// cached if new and its prices replaced, as in the services
									// branch.
									JSONObject info = jsonVid.getJSONObject("info");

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

									if (null == serv.getServiceById(service.id)) {
										service.fromSearch = "1";
										serv.saveService(service);
										Log.v("From_Search profile video service live ","if "+service.fromSearch);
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

									// An optional "trailer" object is stored as a separate video
									// when new. It is never added to the list.
									if (!jsonVid.isNull("trailer")) {
										JSONObject jsonVidTrailer = jsonVid.getJSONObject("trailer");

										Video vidd = new Video();
										vidd.videoId = jsonVidTrailer.getString("video_id");
										vidd.name = jsonVidTrailer.getString("video_name");
										vidd.title = jsonVidTrailer.getString("video_title");
										vidd.description = jsonVidTrailer.getString("video_description");
										vidd.videoDuration = jsonVidTrailer.getString("video_duration");
										vidd.logo = jsonVidTrailer.getString("logo");
										vidd.price = jsonVidTrailer.getString("video_price");
										vidd.trailer = jsonVidTrailer.getString("video_trailer");
										vidd.isTrailer = jsonVidTrailer.getString("is_trailer");
										vidd.status = jsonVidTrailer.getString("status");
										vidd.isHotNew = jsonVidTrailer.getString("is_hotnew");
										vidd.favId = jsonVidTrailer.getString("fav_id");
										vidd.isFav = jsonVidTrailer.getString("is_fav");
										vidd.logoBig = jsonVidTrailer.getString("logo_big");
										vidd.rating = jsonVidTrailer.getString("rating");
										vidd.duration = jsonVidTrailer.getString("duration");

										Log.v("vid.logo_big search", "" + vid.logoBig);
										if (null == vids.getVideoById(vidd.videoId)) {
											vidd.fromSearch = "1";
											vids.saveVideo(vidd);
										}
									}

									SearchItem search=new SearchItem();
									search.id=vid.videoId;
									search.name=vid.title;
									search.description=vid.description;
									search.logo=vid.logo;
									search.status=vid.status;
									search.tag=vid.isHotNew;
									// Only videos with is_trailer "0" are listed, but the count is
									// refreshed on every iteration. For example, three videos of
									// which one is a trailer end at " (2)".
									if(vid.isTrailer.equals("0")) {
										items.add(search);
									}
									resultCount =items.size();
									resultCountText.setText(getResources().getString(R.string.videos)+" ("+resultCount+")");
								}
								serv.close();
								servprices.close();
								vids.close();
								adapter.notifyDataSetChanged();
								noResultText.setVisibility(View.GONE);
								resultCountText.setVisibility(View.VISIBLE);
							}
						}
					}
				}else if(status==204){
					// 204 recounts the list and then resets the label to zero for the checked
					// category before showing the no-result text.
					resultCount =items.size();
					resetResultCounts();
					noResultText.setText(getResources().getString(R.string.no_result_found)+" '"+query+"'");
					noResultText.setVisibility(View.VISIBLE);
					Log.v("Error", "204");
				}
				else if(status==401){
					AppUtils.showRegistrationDialog(SearchActivity.this,getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));
				}else if(status == 203){
					AppUtils.openSplashScreen(SearchActivity.this);
				}else if(status==400||status==500){
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
							getResources().getString(R.string.please_try_again_later));
				}
				else{
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e)
			{
				Log.v("Exception","" + e.getMessage());
			}
		}else if (FromClass.equals(SearchServicesTask.searchMoviesTag))
		{
			// Movies are parsed like the all-videos branch, except that the video table is not
			// cleared first, and the label uses the movie string.
			try
			{
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json =new JSONObject(jsonResponse);
						if(!json.isNull("status"))
						{
							if(json.getString("status").equals("Failed")){
								AppUtils.showPurchaseConfirmationDialog(this,getResources().getString(R.string.failed),json.getString("msg"));
							}else {
								JSONArray JsonVideos = json.getJSONArray("videos");
								VideoDao vids = new VideoDao(SearchActivity.this);
								ServiceDatabase serv = new ServiceDatabase(SearchActivity.this);
								ServicePricesDao servprices = new ServicePricesDao(SearchActivity.this);
								servprices.open();
								serv.open();
								vids.open();
								for (int i = 0; i < JsonVideos.length(); i++) {
									JSONObject jsonVid = JsonVideos.getJSONObject(i);
									Video vid = new Video();
									vid.videoId = jsonVid.getString("video_id");
									vid.name = jsonVid.getString("video_name");
									vid.title = jsonVid.getString("video_title");
									vid.description = jsonVid.getString("video_description");
									vid.videoDuration = jsonVid.getString("video_duration");
									vid.logo = jsonVid.getString("logo");
									vid.price = jsonVid.getString("video_price");
									vid.trailer = jsonVid.getString("video_trailer");
									vid.serviceId = jsonVid.getString("service_id");
									vid.isTrailer = jsonVid.getString("is_trailer");
									vid.status = jsonVid.getString("status");
									vid.isHotNew = jsonVid.getString("is_hotnew");
									vid.favId = jsonVid.getString("fav_id");
									vid.isFav = jsonVid.getString("is_fav");
									vid.logoBig = jsonVid.getString("logo_big");
									vid.rating = jsonVid.getString("rating");
									vid.duration = jsonVid.getString("duration");

									Log.v("vid.logo_big search", "" + vid.logoBig);
									if (null == vids.getVideoById(vid.videoId)) {
										vid.fromSearch = "1";
										vids.saveVideo(vid);
									}

									JSONObject info = jsonVid.getJSONObject("info");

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

									if (null == serv.getServiceById(service.id)) {
										service.fromSearch = "1";
										serv.saveService(service);
										Log.v("From_Search profile video service live ","if "+service.fromSearch);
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

									if (!jsonVid.isNull("trailer")) {
										JSONObject jsonVidTrailer = jsonVid.getJSONObject("trailer");

										Video vidd = new Video();
										vidd.videoId = jsonVidTrailer.getString("video_id");
										vidd.name = jsonVidTrailer.getString("video_name");
										vidd.title = jsonVidTrailer.getString("video_title");
										vidd.description = jsonVidTrailer.getString("video_description");
										vidd.videoDuration = jsonVidTrailer.getString("video_duration");
										vidd.logo = jsonVidTrailer.getString("logo");
										vidd.price = jsonVidTrailer.getString("video_price");
										vidd.trailer = jsonVidTrailer.getString("video_trailer");
										vidd.isTrailer = jsonVidTrailer.getString("is_trailer");
										vidd.status = jsonVidTrailer.getString("status");
										vidd.isHotNew = jsonVidTrailer.getString("is_hotnew");
										vidd.favId = jsonVidTrailer.getString("fav_id");
										vidd.isFav = jsonVidTrailer.getString("is_fav");
										vidd.logoBig = jsonVidTrailer.getString("logo_big");
										vidd.rating = jsonVidTrailer.getString("rating");
										vidd.duration = jsonVidTrailer.getString("duration");

										Log.v("vid.logo_big search", "" + vid.logoBig);
										if (null == vids.getVideoById(vidd.videoId)) {
											vidd.fromSearch = "1";
											vids.saveVideo(vidd);
										}
									}

									SearchItem search = new SearchItem();
									search.id = vid.videoId;
									search.name = vid.title;
									search.description = vid.description;
									search.logo = vid.logo;
									search.status = vid.status;
									search.tag = vid.isHotNew;
									if(vid.isTrailer.equals("0")){
										items.add(search);
									}
										resultCount = items.size();
										resultCountText.setText(getResources().getString(R.string.movie)+" ("+resultCount+")");
								}
								serv.close();
								servprices.close();
								vids.close();
								adapter.notifyDataSetChanged();
								noResultText.setVisibility(View.GONE);
								resultCountText.setVisibility(View.VISIBLE);
							}
						}

					}
				}else if(status==204){
					// This 204 branch does not call resetResultCounts. The label keeps the zero
					// from the category switch or whatever it showed before.
					resultCount =items.size();
					noResultText.setText(getResources().getString(R.string.no_result_found)+" '"+query+"'");
					noResultText.setVisibility(View.VISIBLE);
					Log.v("Error", "204");
				}else if(status==401){
					AppUtils.showRegistrationDialog(SearchActivity.this,getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));
				}else if(status == 203){
					AppUtils.openSplashScreen(SearchActivity.this);
				}else if(status==400||status==500){
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
							getResources().getString(R.string.please_try_again_later));
				}
				else{
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e)
			{
				Log.v("Exception","" + e.getMessage());
			}
		}else if (FromClass.equals(VideosTask.videosTag))
		{
			try
			{
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json =new JSONObject(jsonResponse);
						if(!json.isNull("status")) {
							if (json.getString("status").equals("Failed")) {
								AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), json.getString("msg"));
							} else {
								JSONArray JsonVideos = json.getJSONArray("videos");
								VideoDao vids = new VideoDao(SearchActivity.this);
								vids.open();
								// The video table is cleared before the loop, as in the all-videos
								// branch. No service info or prices are read in this branch.
								vids.deleteAllVideos();
								for (int i = 0; i < JsonVideos.length(); i++) {
									JSONObject jsonVid = JsonVideos.getJSONObject(i);
									Video vid = new Video();
									vid.videoId = jsonVid.getString("video_id");
									vid.name = jsonVid.getString("video_name");
									vid.title = jsonVid.getString("video_title");
									vid.description = jsonVid.getString("video_description");
									vid.videoDuration = jsonVid.getString("video_duration");
									vid.logo = jsonVid.getString("logo");
									vid.price = jsonVid.getString("video_price");
									vid.trailer = jsonVid.getString("video_trailer");
									// The service id comes from the launching extra rather than
									// from the JSON. This ties every saved video to the scoped
									// service that onItemClick later reads through vid.serviceId.
									vid.serviceId = serviceId;
									vid.isTrailer = jsonVid.getString("is_trailer");
									vid.status = jsonVid.getString("status");
									vid.isHotNew = jsonVid.getString("is_hotnew");
									vid.favId = jsonVid.getString("fav_id");
									vid.isFav = jsonVid.getString("is_fav");
									vid.logoBig = jsonVid.getString("logo_big");
									vid.rating = jsonVid.getString("rating");
									vid.duration = jsonVid.getString("duration");

									if (null == vids.getVideoById(vid.videoId)) {
										vid.fromSearch = "1";
										vids.saveVideo(vid);
									}

									if (!jsonVid.isNull("trailer")) {
										JSONObject jsonVidTrailer = jsonVid.getJSONObject("trailer");

										Video vidd = new Video();
										vidd.videoId = jsonVidTrailer.getString("video_id");
										vidd.name = jsonVidTrailer.getString("video_name");
										vidd.title = jsonVidTrailer.getString("video_title");
										vidd.description = jsonVidTrailer.getString("video_description");
										vidd.videoDuration = jsonVidTrailer.getString("video_duration");
										vidd.logo = jsonVidTrailer.getString("logo");
										vidd.price = jsonVidTrailer.getString("video_price");
										vidd.trailer = jsonVidTrailer.getString("video_trailer");
										vidd.isTrailer = jsonVidTrailer.getString("is_trailer");
										vidd.status = jsonVidTrailer.getString("status");
										vidd.isHotNew = jsonVidTrailer.getString("is_hotnew");
										vidd.favId = jsonVidTrailer.getString("fav_id");
										vidd.isFav = jsonVidTrailer.getString("is_fav");
										vidd.logoBig = jsonVidTrailer.getString("logo_big");
										vidd.rating = jsonVidTrailer.getString("rating");
										vidd.duration = jsonVidTrailer.getString("duration");

										if (null == vids.getVideoById(vidd.videoId)) {
											vidd.fromSearch = "1";
											vids.saveVideo(vidd);
										}
									}

									SearchItem search = new SearchItem();
									search.id = vid.videoId;
									search.name = vid.title;
									search.description = vid.description;
									search.logo = vid.logo;
									search.status = vid.status;
									search.tag = vid.isHotNew;
									// Trailers are excluded from the list here too, while the
									// count is refreshed on every iteration.
									if(vid.isTrailer.equals("0")){
										items.add(search);
									}
										resultCount = items.size();
										resultCountText.setText(getResources().getString(R.string.videos)+" ("+resultCount+")");
								}
								vids.close();
								adapter.notifyDataSetChanged();
								// The label's visibility is not touched here, so it stays visible
								// as onCreate left it.
								noResultText.setVisibility(View.GONE);
							}
						}

					}
				}else if(status==204){
					resultCount =items.size();
					noResultText.setText(getResources().getString(R.string.no_result_found)+" '"+query+"'");
					noResultText.setVisibility(View.VISIBLE);
					Log.v("Error", "204");
				}
				else if(status==401){
					AppUtils.showRegistrationDialog(SearchActivity.this,getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));
				}else if(status == 203){
					AppUtils.openSplashScreen(SearchActivity.this);
				}else if(status==400||status==500){
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
							getResources().getString(R.string.please_try_again_later));
				}
				else{
					AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e)
			{
				Log.v("Exception","" + e.getMessage());
			}
		}
	}

	// Shows a zero count for the checked category
	public void resetResultCounts()
	{
		// Re-checks the button already selected and writes a zero count for its category. The
		// bundles label has a space before "(0)" and the others do not. In the scoped videos mode
		// the label is hidden instead.
		int radioId =segmentedGroup.getCheckedRadioButtonId();

		if (radioId == R.id.bundlesButton) {
			bundlesButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.bundles)+ " (0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "radioBundles");
		} else if (radioId == R.id.clipsButton) {
			clipsButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.clip)+ "(0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "clipsButton");
		} else if (radioId == R.id.playsButton) {
			playsButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.plays)+ "(0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "clipsButton");
		}  else if (radioId == R.id.moviesButton) {
			moviesButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.movie)+ "(0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "moviesButton");
		} else if (radioId == R.id.seriesButton) {
			seriesButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.series)+ "(0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "seriesButton");
		} else if (radioId == R.id.channelsButton) {
			channelsButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.channel)+ "(0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "channelsButton");
		}else if (radioId == R.id.allvideosButton) {
			allVideosButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.videos)+ "(0)");
			resultCountText.setVisibility(View.VISIBLE);
			Log.v("Radioid", "videosButton");
		}else if (radioId == R.id.videosButton) {
			videosButton.setChecked(true);
			resultCountText.setText(getResources().getString(R.string.videos)+ "(0)");
			resultCountText.setVisibility(View.GONE);
			Log.v("Radioid", "videosButton");
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Locale most recently applied by setLanguage. It stays null while the saved language is
	 * empty.
	 */
	private Locale locale;
	/**
	 * An empty code keeps the current configuration. Otherwise the language becomes the default
	 * Locale and is applied to the base context's resources through a fresh Configuration that
	 * sets only the locale. onStart calls this after onCreate, so texts set during onCreate were
	 * built before it runs.
	 */
	public void setLanguage(String language){
		if(!language.equalsIgnoreCase("")){
			locale = new Locale(language);
			Log.v("changeLang",language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The saved language is reapplied every time the screen starts, before analytics records
		// the start.
		preferences = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
		setLanguage(preferences.getString(AppConfig.languagesKey,""));
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the reportActivityStart call in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
