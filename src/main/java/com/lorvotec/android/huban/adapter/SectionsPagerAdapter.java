/*
 * Supplies the main screen's five fixed pages. Each page's fragment is created on first request,
 * tagged with its position, and cached in pages for later calls. Titles come from five string
 * resources, upper-cased in the default locale.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityChats;
import com.lorvotec.android.huban.activity.ActivityCityMoment;
import com.lorvotec.android.huban.activity.ActivityContacts;
import com.lorvotec.android.huban.activity.ActivityFind;
import com.lorvotec.android.huban.activity.ActivitySelf;
import com.lorvotec.android.huban.utility.CommonConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Indexed by page position; each slot holds null until getItem creates that fragment.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>();
	
	public SectionsPagerAdapter(FragmentManager fm, Context ct) {
		super(fm);
		
		// Five null slots let get and set by position work before any fragment exists.
		pages.add(null);
		pages.add(null);
		pages.add(null);
		pages.add(null);
		pages.add(null);
	}

	@Override
	public Fragment getItem(int position) {
		// Fragments are created once per page and cached.
		Fragment fragment = null; 
		if(pages.get(position)!=null)
			fragment = pages.get(position);
		else
		{
			switch(position)
			{
				case 0:
					fragment = new ActivityChats();
					break;
				case 1:
					fragment = new ActivityContacts();
					break;
				case 2:
					fragment = new ActivityFind();
					break;
				case 3:
					fragment = new ActivityCityMoment();
					break;
				case 4:
					fragment = new ActivitySelf();
					break;
				default :
					break;
			}
			Bundle args = new Bundle();
			// Each fragment receives its own position under "section_number".
			args.putInt("section_number", position); 
			fragment.setArguments(args);
			
			// Caching means a second request for the same position returns the same fragment
			// instance.
			pages.set(position, fragment);
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		// This must equal the five preset slots and switch cases, because pages.get(5) would
		// throw.
		return 5;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		CharSequence title = null;
		switch (position) {
		case 0:
			title = CommonConfig.getGlobleContext().getString(R.string.title_section1).toUpperCase(l);
			break;
		case 1:
			title = CommonConfig.getGlobleContext().getString(R.string.title_section2).toUpperCase(l);
			break;
		case 2:
			title = CommonConfig.getGlobleContext().getString(R.string.title_section3).toUpperCase(l);
			break;
		case 3:
			title = CommonConfig.getGlobleContext().getString(R.string.title_section4).toUpperCase(l);
			break;
		case 4:
			title = CommonConfig.getGlobleContext().getString(R.string.title_section5).toUpperCase(l);
			break;
		}
		return title;
	}
}
