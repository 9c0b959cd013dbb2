/*
 * Supplies a pager with three station tabs (airport, railway, bus), each an ActivityStations
 * fragment built with the matching ProjectDefine.STATION value. A fragment is created on first
 * request and cached in pages, so later getItem calls for that position return the same instance.
 * Tab titles come from string resources, upper-cased in the default locale and logged.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityStations;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//页面适配器
public class StationPagerAdapter extends FragmentPagerAdapter {
	/**
	 * One slot per tab, indexed by position; its size must stay equal to getCount.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>();
	public StationPagerAdapter(FragmentManager fm,Context ct) {
		super(fm);
		// The three null slots let getItem call pages.get and pages.set by position before any
		// fragment exists.
		pages.add(null);
		pages.add(null);
		pages.add(null);
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment=null;
		// A non-null slot means the fragment was built earlier, so it is returned unchanged with
		// its arguments.
		if(pages.get(position)!=null){
			fragment=pages.get(position);
		}else{			
			switch (position) {
			//机场panel
			case 0:
				fragment = new ActivityStations(ProjectDefine.STATION.airport);
				break;
			//火车站panel
			case 1:
				fragment = new ActivityStations(ProjectDefine.STATION.railway);
				break;
			//汽车站panel
			case 2:
				fragment = new ActivityStations(ProjectDefine.STATION.bus);
				break;
			default:
				break;
			}
			// Each new fragment gets its tab index under "section_number", e.g. position 1 stores
			// 1 for the railway fragment.
			Bundle args = new Bundle();
			args.putInt("section_number", position);
			fragment.setArguments(args);
			pages.set(position, fragment);
		}
		return fragment;
	}
	//返回panel数目
	@Override
	public int getCount() {
		// Fixed at 3, matching the three cached slots and the three switch cases in getItem and
		// getPageTitle.
		return 3;
	}
	//生成panel标题
	@Override
	public CharSequence getPageTitle(int position) {	
		Locale l = Locale.getDefault();	
		// Positions outside 0..2 keep this empty title.
		String retTitle="";
		switch (position) {
		case 0:
			retTitle=CommonConfig.getGlobleContext().getString(R.string.title_station1).toUpperCase(l);
			break;
		case 1:
			retTitle=CommonConfig.getGlobleContext().getString(R.string.title_station2).toUpperCase(l);
			break;
		case 2:
			retTitle=CommonConfig.getGlobleContext().getString(R.string.title_station3).toUpperCase(l);
			break;
		default:
			break;
		}
		LogUtility.i("StationPagerAdapter","Title"+position+":"+retTitle);
		return retTitle;
	}
}
