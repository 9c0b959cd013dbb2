/*
 * Shows a city list from CitySelectorAdapter in which only one province row is open at a time. The
 * adapter's static data is prepared by initData before the adapter is built. A failure there is
 * only logged, so the screen still opens. This activity only tracks which row is open; choosing a
 * city is handled by the adapter.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.CitySelectorAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.LogUtility;

/**
 * 选城市: 入参hot为是否列热门城市. 点城市按钮时由CitySelectorAdapter带"city"返回RESULT_OK.
 */
public class ActivityCitySelector extends Activity {
	private CitySelectorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_cityselector);

		findViewById(R.id.cityselector_title_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Final so the click listener can use it to know how many fixed rows lead the list.
		final boolean hot = getIntent().getBooleanExtra("hot", false);
		try {
			CitySelectorAdapter.initData(hot);
		} catch (Exception e) {
			// 省份表还没取到时只列当前城市
			LogUtility.i("ActivityCitySelector", e.getMessage());
		}
		adapter = new CitySelectorAdapter(this, R.layout.listitem_citylist);
		ListView lvCity = (ListView) findViewById(R.id.cityselector_list);
		lvCity.setAdapter(adapter);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 当前城市和热门城市总是展开, 省份行点一下展开, 再点收起
				if (position < (hot ? 2 : 1))
					return;
				// Example with hot true: rows 0 and 1 are fixed. Tapping row 4 opens it, tapping
				// row 4 again sets -1 and closes it, and tapping row 6 then moves the open row to
				// 6.
				adapter.setClickedPosition(adapter.getClickedPosition() == position ? -1 : position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
