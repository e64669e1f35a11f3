/*
 * Shows a paged home screen whose tabs come from menu entries stored in a local database. onCreate
 * reads the entries and builds two index-aligned lists, one of page fragments and one of tab
 * titles; entries with unknown ids add nothing. onCreateView picks a tab font from the saved
 * language and binds an adapter over those lists to a MaterialViewPager. Each time a different
 * page becomes primary, the adapter fades the header to that menu entry's colour and image,
 * falling back to blue and the app logo if parsing fails. onDestroy empties the page list and
 * drops the adapter.
 */
package com.obbera.mobile.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.obbera.classes.AppConfig;
import com.obbera.classes.TypefaceOverrider;
import com.obbera.db.MenuDao;
import com.obbera.model.MenuItem2;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.fragments.BundlesFragment;
import com.obbera.mobile.fragments.ServicesFragment;
import com.obbera.mobile.fragments.VodFragment;

import java.util.ArrayList;

public class HomeFragment extends Fragment 
{
	
	
	MaterialViewPager materialPager;
	View headerView;
	
	ImageView logoImage;
	Toolbar toolbar;
	FragmentStatePagerAdapter pagerAdapter;
	/**
	 * Index i here and index i in pageTitles describe the same tab, so both lists must always be
	 * appended together.
	 */
	ArrayList<Fragment> pageFragments = new ArrayList<Fragment>();
	ArrayList<String> pageTitles = new ArrayList<String>();
	/**
	 * Loaded once in onCreate; its order decides tab order, and setPrimaryItem reads it again to
	 * colour the header.
	 */
	ArrayList<MenuItem2> menuItems;
	String language;
	SharedPreferences prefs;
	Typeface typeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// The DAO is opened only long enough to read the menus; the returned list is kept and used
		// after close.
		MenuDao	menu =	new MenuDao(getActivity());
	    menu.open();
	    menuItems	=	menu.getMenus();
	   
	    Log.v("onCreate", "menus size: "+menuItems.size());
		menu.close();
        
		// Each known id adds one fragment and one title in the order the menus were returned, so
		// ids "1","2","7" give a channel tab then a movie tab, and "7" is skipped; a repeated id
		// gives a repeated tab.
		for (int i = 0; i < menuItems.size(); i++) 
		{
			MenuItem2 mn =	menuItems.get(i);
			if(mn.menuId.equals("2"))
			{
				// The string passed to VodFragment picks the content kind: menu "2" maps to "1",
				// "8" to "0", "9" to "2" and "13" to "3".
				pageFragments.add(VodFragment.newInstance("1"));
		    	// Two spaces on each side widen the tab label in the strip.
		    	String name = "  "+getResources().getString(R.string.movie)+"  ";
		    	pageTitles.add(name);
			}
			if(mn.menuId.equals("8"))
			{
				pageFragments.add(VodFragment.newInstance("0"));
		    	String name = "  "+getResources().getString(R.string.clip)+"  ";
		    	pageTitles.add(name);
			}
			if(mn.menuId.equals("9"))
			{
				pageFragments.add(VodFragment.newInstance("2"));
		    	String name ="  "+ getResources().getString(R.string.series)+"  ";
		    	pageTitles.add(name);
			}
			if(mn.menuId.equals("13"))
			{
				pageFragments.add(VodFragment.newInstance("3"));
		    	String name = "  "+getResources().getString(R.string.plays)+"  ";
		    	pageTitles.add(name);
			}
			if(mn.menuId.equals("5"))
			{
				pageFragments.add(BundlesFragment.newInstance());
		    	String name = "  "+getResources().getString(R.string.bundles)+"  ";
		    	pageTitles.add(name);
			}
			if(mn.menuId.equals("1"))
			{
				pageFragments.add(ServicesFragment.newInstance());
		    	String name = "  "+getResources().getString(R.string.channel)+"  ";
		    	pageTitles.add(name);
			}
		}
	}

	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView	= inflater.inflate(R.layout.fragment_home, container, false);
		
		((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.home));
		prefs	= getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
		 // A missing language key gives "", which falls through to the last branch: the andalus
		 // font with the flag forced to true.
		 language = prefs.getString(AppConfig.languagesKey, "");
		 if(language.equals("ar"))
				typeface = TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.andalusFontPath,AppConfig.defaultEnabled);
			else if(language.equals("en") || language.equals("fr"))
				typeface = TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.blackFontPath,AppConfig.defaultEnabled);
			else 
				typeface = TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.andalusFontPath,true);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.materialviewpager_pagerTitleStrip);
		// Style 1 is Typeface.BOLD.
		tabs.setTypeface(typeface, 1);
		tabs.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_strip_color));
		
		// for logo click
		logoImage = (ImageView) rootView.findViewById(R.id.headerLogoContent);
		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "msg msg", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		
		materialPager	=	(MaterialViewPager) rootView.findViewById(R.id.materialViewPager);
		Log.v("FragmentHome", "1");

		// The adapter reads pageFragments and pageTitles directly, so getItem hands back the same
		// instances built in onCreate rather than new ones.
		pagerAdapter	=	new FragmentStatePagerAdapter(getChildFragmentManager())
		{
			// page last made primary; header is only updated when it changes
			int lastPosition = -1;

			@Override
			public Fragment getItem(int position) 
			{
				return pageFragments.get(position);
			}
			
			@Override
			public int getCount()
			{
				return pageFragments.size();
			}
			
			@Override
			public CharSequence getPageTitle(int position) 
			{
				return pageTitles.get(position);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				// The base class records the primary fragment first; the header update below comes
				// after it.
				super.setPrimaryItem(container,position,object);
				// The ViewPager calls setPrimaryItem many times for the same page while laying out
				// and scrolling, so this guard restarts the header fades only on a real page
				// change.
				if(lastPosition != position) 
				{
					lastPosition = position;
					// If no branch below matches, these defaults stay, and the empty colour makes
					// parsing throw, which leads to the fallback header.
					String imageUrl	=	"null";
					String TabColor	=	"";
					
				for (int i = 0; i < menuItems.size(); i++) 
				{
					// The shared search view in MainActivity is cleared and collapsed whenever the
					// page changes.
					if(MainActivity.searchView != null)
					{
						MainActivity.searchView.setQuery("", true);
						MainActivity.searchView.setIconified(true);
					}
						// The entry is chosen by page position, and any of the known ids copies
						// that entry's image URL and colour.
						MenuItem2 mn =	menuItems.get(position);
						if(mn.menuId.equals("8"))
						{
							imageUrl	=	mn.imageUrl;
							TabColor	=	mn.tabColor;
							Log.v("Movies Image URL", "URL: "+menuItems.get(i).imageUrl);
							Drawable	d	=	getResources().getDrawable(R.drawable.ticket);
						}
						else if(mn.menuId.equals("2"))
						{
							imageUrl	=	mn.imageUrl;
							TabColor	=	mn.tabColor;
							Log.v("Clips Image URL", "URL: "+menuItems.get(i).imageUrl);
							Drawable	d	=	getResources().getDrawable(R.drawable.ticket);
						}
						else if(mn.menuId.equals("9"))
						{
							imageUrl	=	mn.imageUrl;
							TabColor	=	mn.tabColor;
							Log.v("Series Image URL", "URL: "+menuItems.get(i).imageUrl);
							Drawable	d	=	getResources().getDrawable(R.drawable.ticket);
						}
						else if(mn.menuId.equals("5"))
						{
							imageUrl	=	mn.imageUrl;
							TabColor	=	mn.tabColor;
							Log.v("Bundles Image URL", "URL: "+menuItems.get(i).imageUrl);
							Drawable	d	=	getResources().getDrawable(R.drawable.ticket);
						}
						else if(mn.menuId.equals("1"))
						{
							imageUrl	=	mn.imageUrl;
							TabColor	=	mn.tabColor;
							Log.v("Channels Image URL", "URL: "+menuItems.get(i).imageUrl);
							Drawable	d	=	getResources().getDrawable(R.drawable.ticket);
						}
						else if(mn.menuId.equals("13"))
						{
							imageUrl	=	mn.imageUrl;
							TabColor	=	mn.tabColor;
							Log.v("Channels Image URL", "URL: "+menuItems.get(i).imageUrl);
							Drawable	d	=	getResources().getDrawable(R.drawable.ticket);
						}
					}
					int fadeDuration	=	175;
				try 
				{
					// Colours are stored without the hash, so "ff5722" becomes "#FF5722" before
					// parsing; a null colour or bad hex throws here.
					int color = Color.parseColor("#"+TabColor.toUpperCase());// parse color from db
					materialPager.setColor(color,fadeDuration);
					materialPager.setImageUrl(imageUrl, fadeDuration);
				}
				catch (Exception e)
				{
					Log.v("SQLITE INSERT MENU", "" + e.getMessage());
					materialPager.setColor(Color.BLUE,fadeDuration);
					materialPager.setImageUrl(String.valueOf(R.drawable.aplitvlogo1), fadeDuration);
				}
				}
			}
		};
		
		materialPager.getViewPager().setAdapter(pagerAdapter);
		// The limit is the menu count, which is at least the page count, so every page stays alive
		// off screen.
		materialPager.getViewPager().setOffscreenPageLimit(menuItems.size());
		
		// The tab strip is bound after the adapter is set so it can read titles from getPageTitle.
		materialPager.getPagerTitleStrip().setViewPager(materialPager.getViewPager());
		
		
		

		// for toolbar with setVisibility GONE
		toolbar = materialPager.getToolbar();
		
		
		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Shrinks headerView to zero scale, swaps the logo while it is invisible, then scales it back,
	 * so the whole change takes twice the given duration.
	 */
	private void animateLogoChange(final Drawable newLogo, final int newColor, int duration) {
		AnimatorSet animatorSetDisappear = new AnimatorSet();
		animatorSetDisappear.setDuration(duration);
		animatorSetDisappear.playTogether(
				ObjectAnimator.ofFloat(headerView, "scaleX", 0),
				ObjectAnimator.ofFloat(headerView, "scaleY", 0)
		);

		final AnimatorSet animatorSetAppear = new AnimatorSet();
		animatorSetAppear.setDuration(duration);
		animatorSetAppear.playTogether(
				ObjectAnimator.ofFloat(headerView, "scaleX", 1),
				ObjectAnimator.ofFloat(headerView, "scaleY", 1)
		);

		// The appear animation is started only from the end of the disappear one, which keeps the
		// swap hidden and the two phases in order.
		animatorSetDisappear.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				logoImage.setImageDrawable(newLogo);
				animatorSetAppear.start();
			}
		});
		animatorSetDisappear.start();
		
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onDetach() {
		
		super.onDetach();
		Log.v("OnDetach", "Home");
		
	}
	
	@Override
	public void onDestroy() 
	{
		// Clearing the list and notifying makes getCount return 0 before the adapter reference is
		// dropped.
		pageFragments.clear();
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter	=	null;

		super.onDestroy();
		Log.v("onDestroy", "Home onDestroy");


	
	}
	
}
