/*
 * Builds and draws the rows of a city picker list. initData fills the shared static listItem with
 * a current-city row, an optional hot-cities row and one row per province, where each row holds a
 * header text and a String[] of city names. getView reads those maps by position: it fills a
 * GridLayout with one bordered button per city for rows that are expanded, and hides the grid for
 * the rest. setClickedPosition chooses which province row is expanded. Tapping a city button hands
 * the city name back to the hosting activity as a "city" extra with RESULT_OK and finishes that
 * activity. Because listItem and showHot are static, every instance shares the same rows, and
 * initData must run before the list draws.
 */
package com.lorvotec.android.huban.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityCitySelector;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.LogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelectorAdapter extends SimpleAdapter {

	/**
	 * Records whether row 1 is the hot-cities row; both initData and the always-expanded threshold
	 * in getView depend on it.
	 */
	private static boolean showHot = true;
	/**
	 * The two arrays are paired by index: key 0 holds the header text shown in view 0, and key 1
	 * holds the String[] of cities placed in grid view 1.
	 */
	private static String[] mapkey = new String[] { "ItemStatic", "ItemValue" };
	private static int[] mapres = new int[] { R.id.city_static_group, R.id.city_button_group };
	/**
	 * One static list shared by all adapters; the first two constructors hand it to SimpleAdapter,
	 * so the row count follows its size.
	 */
	private static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * A value of -1 means no province row is expanded; only one position can be stored at a time.
	 */
	private int expandedPosition = -1;

	/**
	 * Used to create the buttons and, in the click listener, cast to ActivityCitySelector to
	 * return the result.
	 */
	Context ctx;

	public CitySelectorAdapter(Context context, int resource) {
		super(context, listItem, resource, mapkey, mapres);
		ctx = context;
	}

	public CitySelectorAdapter(Context context, int resource, String[] from, int[] to) {
		super(context, listItem, resource, from, to);
		ctx = context;
	}

	public CitySelectorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		ctx = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LogUtility.i("CitySelectorAdapter", "Get View Start:" + position);

		View listView = convertView;
		// A recycled row is reused as it is; only a fresh row is inflated.
		if (listView == null) {
			listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(R.layout.listitem_citylist,
					parent, false);
		}

		try {
			TextView innertv = (TextView) listView.findViewById(mapres[0]);
			GridLayout innergv = (GridLayout) listView.findViewById(mapres[1]);
			ImageView innerIV = (ImageView) listView.findViewById(R.id.city_button_extend);
			innertv.setText((String) listItem.get(position).get(mapkey[0]));

			// The current city (and hot cities) are always expanded; provinces only when clicked
			if (position < ((showHot) ? (2) : (1)) || position == expandedPosition) {
				String[] curCityList = (String[]) listItem.get(position).get(mapkey[1]);
				// Clears any buttons left in a recycled row from a different position before
				// adding this row's cities.
				innergv.removeAllViews();
				// A single border drawable is built per row and shared by all of that row's
				// buttons.
				GradientDrawable gdbutton = new GradientDrawable();
				gdbutton.setShape(GradientDrawable.RECTANGLE);
				gdbutton.setStroke(1, CommonConfig.getGlobleContext().getResources().getColor(R.color.time_text));
				gdbutton.setColor(CommonConfig.getGlobleContext().getResources().getColor(R.color.transparent));
				for (int i = 0; i < curCityList.length; i++) {
					RelativeLayout rl = new RelativeLayout(ctx);
					// Density/160 converts dp to pixels; at density 320 on a 1080 px list each
					// cell is (1080 - 48) / 3 = 344 px wide and 70 px high, all in integer math.
					RelativeLayout.LayoutParams rc = new RelativeLayout.LayoutParams((parent.getWidth()
							- 24 * CommonConfig.getScreenDensity() / 160) / 3, 35 * CommonConfig.getScreenDensity()
							/ 160);
					rl.setLayoutParams(rc);
					Button hotCityButton = new Button(ctx);
					hotCityButton.setText(curCityList[i]);
					hotCityButton.setWidth(85 * CommonConfig.getScreenDensity() / 160);
					hotCityButton.setHeight(30 * CommonConfig.getScreenDensity() / 160);
					hotCityButton.setTextColor(CommonConfig.getGlobleContext().getResources()
							.getColor(R.color.title_text));
					hotCityButton.setTextSize(12);
					hotCityButton.setGravity(Gravity.CENTER);
					hotCityButton.setPadding(0, 0, 0, 0);
					hotCityButton.setBackground(gdbutton);
					hotCityButton.setOnClickListener(new cityClickListener());
					RelativeLayout.LayoutParams avl = new RelativeLayout.LayoutParams(85 * CommonConfig
							.getScreenDensity() / 160, 30 * CommonConfig.getScreenDensity() / 160);
					// Centres the fixed 85x30 dp button inside its wider grid cell.
					avl.addRule(RelativeLayout.CENTER_IN_PARENT);
					rl.addView(hotCityButton, avl);
					innergv.addView(rl);
				}
				innergv.setVisibility(View.VISIBLE);
				// An arrow rotation of 0 marks an expanded row and 270 marks a collapsed one.
				innerIV.setRotation(0);
			} else {
				innergv.setVisibility(View.GONE);
				innerIV.setRotation(270);
			}
		} catch (Exception ex) {
			// Any exception while filling the row is only logged, and the row is returned in
			// whatever state it reached.
			LogUtility.i("CitySelectorAdapter", ex.getMessage());
		}

		return listView;
	}

	/**
	 * Rows are built while the list is empty, and built again when a caller wants the hot row and
	 * the last one did not, or the other way round.
	 */
	public static void initData(boolean show_hotcity) {

		if (showHot != show_hotcity) listItem.clear();
		showHot = show_hotcity;

		// Rows go in this order: the current city at 0, hot cities at 1 when shown, then the
		// provinces in getProvinceList order. Every province index therefore shifts by one with
		// showHot.
		if (listItem.size() <= 0) {
			HashMap<String, Object> mapcurrent = new HashMap<String, Object>();
			mapcurrent.put(
					mapkey[0],
					CommonConfig.getGlobleContext().getResources().getString(R.string.string_static_curcity));
			// The single current city is wrapped in a one-element array, so getView handles it
			// like any other row.
			mapcurrent.put(mapkey[1], new String[] { CommonConfig.getCurrentCityName() });
			listItem.add(mapcurrent);

			if (show_hotcity) {
				HashMap<String, Object> maphot = new HashMap<String, Object>();
				maphot.put(mapkey[0],
						CommonConfig.getGlobleContext().getResources().getString(R.string.string_static_hotcity));
				maphot.put(mapkey[1], GlobalDataSet.hotCityList);
				listItem.add(maphot);
			}

			for (int i = 0; i < GlobalDataSet.getProvinceList().length; i++) {
				HashMap<String, Object> mapprovince = new HashMap<String, Object>();
				mapprovince.put(mapkey[0], GlobalDataSet.getProvinceList()[i]);
				mapprovince
						.put(mapkey[1],
								GlobalDataSet.getCityListByProvinceName(GlobalDataSet.getProvinceList()[i]));
				listItem.add(mapprovince);
			}
		}
	}

	/**
	 * The new value shows only once getView runs again for the affected rows.
	 */
	public void setClickedPosition(int position) {
		expandedPosition = position;
	}

	public int getClickedPosition() {
		return expandedPosition;
	}
	
	/**
	 * One instance is created per city button; the result it returns is the text of the button
	 * that was tapped.
	 */
	class cityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			Bundle bd = new Bundle();
			bd.putString("city", ((Button) v).getText().toString());
			Intent intent = new Intent();  
			intent.putExtras(bd);  
		    ((ActivityCitySelector) ctx).setResult(Activity.RESULT_OK, intent);  
		    ((ActivityCitySelector) ctx).finish();  
		}

	}
}
