/*
 * Find tab of the main screen. It shows a title and a list fed by FindViewAdapter, and rebuilds
 * the adapter's static data whenever HandleHelper delivers a life-topic dot or clear message.
 * Tapping certain rows opens the life moment, around-people or station selector screens; opening
 * life moments first tells HandleHelper to clear the new-moment marker. Resume and pause report
 * page start and end to the Umeng analytics agent.
 */
package com.lorvotec.android.huban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.FindViewAdapter;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.GlobalDataSet;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.umeng.analytics.MobclickAgent;

/*
 * Fragment page to show the "find" tab of main activity, with entrances to
 * life moment, around people and station selector.
 */
public class ActivityFind extends Fragment {

	private View rootView = null;

	private TextView dummyTextView = null;

	private ListView dummyListView = null;

	private FindViewAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {

			GlobalDataSet.getChatRoomList();

			rootView = inflater.inflate(R.layout.fragment_activity_main_dummy,
					container, false);

			dummyTextView = (TextView) rootView
					.findViewById(R.id.list_view_title);
			dummyListView = (ListView) rootView
					.findViewById(R.id.list_view_itemlist);

			adapter = new FindViewAdapter(getActivity(),
					R.layout.listitem_activity_find);

			// A new handler is registered on every onCreateView call. It passes true to initData
			// for a dot message and false for a clear message, then notifies the adapter so the
			// list redraws.
			HandleHelper.getInstance().registerNewLifeTopicHandler(
					new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							switch (msg.what) {
							case ProjectDefine.MSG_TABDOT_LIFETOPIC:
								FindViewAdapter.initData(true);
								adapter.notifyDataSetChanged();
								break;
							case ProjectDefine.MSG_TABCLEAR_LIFETOPIC:
								FindViewAdapter.initData(false);
								adapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					});

			String fragmentitle = CommonConfig.getGlobleContext().getString(
					R.string.title_section3);
			dummyTextView.setText(fragmentitle);

			// The no-argument initData fills the adapter's data before setAdapter, so the list has
			// rows on first layout; later updates come through the boolean overloads in the
			// handler above.
			FindViewAdapter.initData();
			dummyListView.setAdapter(adapter);

			dummyListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Only positions 1, 3 and 4 open a screen, with request codes 1, 2 and 3.
					switch (position) {
					case 1:
						// Signals through HandleHelper that new life moments have been seen,
						// before the moment list opens.
						HandleHelper.getInstance().notifyNewLifeMomentClear();

						Intent intentMoment = new Intent(
								CommonConfig.getGlobleContext(),
								ActivityLifeMoment.class);
						// startActivityForResult is called on the fragment, and the fragment
						// overrides no onActivityResult, so the results of request codes 1 to 3
						// are not handled here.
						startActivityForResult(intentMoment, 1);
						break;
					case 3:

						Intent intentAround = new Intent(
								CommonConfig.getGlobleContext(),
								ActivityAroundPeople.class);
						startActivityForResult(intentAround, 2);
						break;
					case 4:
						Intent intentStation = new Intent(
								CommonConfig.getGlobleContext(),
								ActivityStationSelector.class);
						startActivityForResult(intentStation, 3);

					default:
						break;
					}

				}
			});

		} catch (Exception e) {
			LogUtility.i("ActivityFind", e.getMessage());
		}

		LogUtility.i("ActivityFind", "Create View Success");

		// If inflation threw, this returns null, because rootView starts as null and the exception
		// is only logged.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtility.i("ActivityFind", "Create Success");
	}

	@Override
	public void onStart() {
		super.onStart();

		LogUtility.i("ActivityFind", "Start Success");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics agent measures how long this tab is
		// visible.
		MobclickAgent.onPageStart("ActivityFind");

		LogUtility.i("ActivityFind", "Resume Success");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityFind");

		LogUtility.i("ActivityFind", "Pause Success");
	}

}
