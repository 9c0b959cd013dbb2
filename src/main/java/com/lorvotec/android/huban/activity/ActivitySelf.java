/*
 * Fragment for the user's own page, showing the avatar, level badge, crown icon and credit score
 * from CommonConfig above a function list. onCreateView inflates the layout and wires the rank
 * frame to the daily sign screen. It also wires the first two list rows to the album and settings
 * screens, then fills in the user data once. onStart creates a Handler that refills that data on
 * message 11, and onResume registers it with HandleHelper. onResume and onPause also mark page
 * start and end for MobclickAgent analytics.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.SelfViewAdapter;
import com.lorvotec.android.huban.base.Userscore;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.umeng.analytics.MobclickAgent;

public class ActivitySelf  extends Fragment {
	private View rootView;

	private TextView tvTitle = null;
	private ImageView ivFace = null;
	private TextView tvName = null;
	private TextView tvLevel = null;
	private ImageView ivIdentify = null;
	private TextView tvScore = null;
	private RelativeLayout lvRank = null;
	private ListView lvFunc = null;
	
	/**
	 * Created in onStart, which runs before onResume, so it is non-null when onResume registers
	 * it.
	 */
	private Handler callback = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any exception while building the view is only logged, and the possibly partly set up
		// rootView is still returned.
		try{
			rootView = inflater.inflate(R.layout.fragment_activity_main_self, container, false);
			
			tvTitle = (TextView) rootView.findViewById(R.id.self_view_title);
			ivFace = (ImageView) rootView.findViewById(R.id.self_info_face);
			tvName = (TextView) rootView.findViewById(R.id.self_info_name);
			tvLevel = (TextView) rootView.findViewById(R.id.self_info_level);
			ivIdentify = (ImageView) rootView.findViewById(R.id.self_info_identify);
			tvScore = (TextView) rootView.findViewById(R.id.self_info_score);
			lvRank = (RelativeLayout) rootView.findViewById(R.id.self_info_frame);
			lvFunc = (ListView) rootView.findViewById(R.id.self_view_itemlist);
			
			String fragmentitle = CommonConfig.getGlobleContext().getString(R.string.title_section5);
			tvTitle.setText(fragmentitle);
			
			//Set Operation
			lvRank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonConfig.getPageURL();
					Intent intent = new Intent(CommonConfig.getGlobleContext(), ActivityDailySign.class);
					// showmore=true is passed to ActivityDailySign, which is started with request
					// code 0.
					intent.putExtra("showmore", true);
					startActivityForResult(intent, 0);
				}
			});
			
			this.initUserData();
			
			// SelfViewAdapter's data is prepared through its static initData before the adapter is
			// created.
			SelfViewAdapter.initData();
			lvFunc.setAdapter(new SelfViewAdapter(getActivity(), R.layout.listitem_activity_self));
			lvFunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Only positions 0 and 1 do anything; taps on any other row are ignored.
					switch(position){
					case 0:
						//own album
						Intent albumIntent = new Intent(CommonConfig.getGlobleContext(), ActivityUserAlbum.class);
						// Opens the album for the logged-in user's code taken from CommonConfig.
						albumIntent.putExtra("usercode", CommonConfig.getUsercode());
						startActivityForResult(albumIntent, 0);
						break;
						
					case 1:			//settings
						Intent settingIntent = new Intent(CommonConfig.getGlobleContext(), ActivitySetting.class);
						startActivityForResult(settingIntent, 0);
						break;
					}
				}
			});
		}catch(Exception e){
			LogUtility.i("ActivitySelf", e.getMessage());
		}
		LogUtility.i("ActivitySelf", "Create View Success");
		return rootView;
	}
	
	//fill the views with the current user's data
	private void initUserData(){
		// The avatar URL joins the base IMAGE_URL, the stored logo and the PIC_URL_MIN suffix, in
		// that order.
		ImageLoader.getInstance().displayImage(
				CommonConfig.IMAGE_URL + CommonConfig.getUserLogo() + ProjectDefine.PIC_URL_MIN, ivFace);
		
		// Credit below 50 always shows LV.1 whatever the stored level; otherwise the stored level
		// is shown one higher, so level 2 with credit 80 shows LV.3.
		if (CommonConfig.getUserCredit() < 50) {
			tvLevel.setText("LV.1");
		} else {
			tvLevel.setText("LV."+ (CommonConfig.getUserLevel()+1));
		}

		//level background by sex
		switch (CommonConfig.getUserSex()) {
		case ProjectDefine.USER_SEX_MALE:
			tvLevel.setBackgroundResource(R.drawable.malelevel);
			break;
			
		case ProjectDefine.USER_SEX_FEMALE:
			tvLevel.setBackgroundResource(R.drawable.femalelevel);
			break;
			
		default:
			break;
		}

		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		ivIdentify.setVisibility(CommonConfig.getUserCrown() ? View.VISIBLE
				: View.INVISIBLE);

		// Shows the credit, then a slash, then the value Userscore.userscoreMothond returns for
		// that credit.
		tvScore.setText(CommonConfig.getUserCredit() + "/"
				+ Userscore.userscoreMothond(CommonConfig.getUserCredit()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtility.i("ActivitySelf", "Create Success");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		callback = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// what == 11 re-reads CommonConfig and redraws the header; all other codes are
				// ignored.
				case 11:
					initUserData();
					break;
				default:
					break;
				}
			}
		};
		
		LogUtility.i("ActivitySelf", "Start Success");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("ActivitySelf");
		LogUtility.i("ActivitySelf", "Pause Success");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("ActivitySelf");
		// Registers the callback built in onStart with HandleHelper again on every resume.
		HandleHelper.getInstance().registerUserConfigHanlder(callback);
		
		LogUtility.i("ActivitySelf", "Resume Success");
	}
}
