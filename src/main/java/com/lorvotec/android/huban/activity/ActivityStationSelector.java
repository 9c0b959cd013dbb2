/*
 * Hosts the station lists as swipeable tabs. A StationPagerAdapter supplies the pages to a
 * ViewPager, a TabPageIndicator shows and switches the tabs, and the return button closes the
 * screen. onCreate does this setup in a try block whose failure is only logged. Its finally block
 * logs how long setup took, and onResume reports to the Umeng analytics agent.
 */
package com.lorvotec.android.huban.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.StationPagerAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.LogUtility;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class ActivityStationSelector extends FragmentActivity {
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator ;
	private Button mBtnRet;
	StationPagerAdapter mStationPagerAdapter;
	private int oldPosition = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        long start = System.currentTimeMillis();
        try { 
        	mStationPagerAdapter = new  StationPagerAdapter(getSupportFragmentManager(),this);
	        setContentView(R.layout.activity_stationselector);
	        mBtnRet = (Button)findViewById(R.id.station_title_return);
	        mViewPager = (ViewPager) findViewById(R.id.pager);
	        mIndicator =   (TabPageIndicator)findViewById(R.id.pager_title_strip );  
	        mViewPager.setAdapter(mStationPagerAdapter);
	        // Keeps up to count-1 pages alive on each side of the current one, so a tab built once
	        // is not rebuilt while swiping. For 5 tabs the limit is 4.
	        mViewPager.setOffscreenPageLimit(mStationPagerAdapter.getCount()-1);
	        // Binds the indicator to the pager with tab oldPosition, 0, selected first.
	        mIndicator.setViewPager(mViewPager, oldPosition);
	        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	        mBtnRet.setOnClickListener
			(new Button.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					finish();
				}});
        } catch (Exception e) {
        	LogUtility.i("ActivityStationSelector", e.getMessage());
        } finally {
        	// Runs whether or not setup threw, so the cost is logged in both cases.
        	LogUtility.i("ActivityStations", "Create Selector Cost " + 
            		(System.currentTimeMillis() - start) + " millisecond");
        }
        
    }

	@Override
	protected void onStart() {
		super.onStart();
		LogUtility.i("ActivityStations", "Start Success");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		LogUtility.i("ActivityStations", "Resume Success");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
