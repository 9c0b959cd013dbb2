/*
 * Runs once per process before any activity. It stores the application as the global context read
 * through CommonConfig, for example by DBOpenHelper. It then sets up the Baidu map SDK and a
 * shared location client, and initialises the Easemob chat SDK and EaseUI.
 */
package com.lorvotec.android.huban.base;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.lorvotec.android.huban.importutils.EaseUI;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.ProjectDefine;

/**
 * 应用入口: 全局Context、百度地图与定位、环信及其通知
 */
public class BaseApplication extends Application {
	/**
	 * Configured but not started in this class. Each fix only calls
	 * HandleHelper.notifyLocationChanged, and the BDLocation itself is not passed on.
	 */
	public static LocationClient mLocationClient = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so later calls through CommonConfig have a context.
		CommonConfig.setGlobleContext(this);

		//--百度地图及定位: 需要地址信息, gcj02坐标
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setCoorType(ProjectDefine.GEO_TYPE_STR_GCJ);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				HandleHelper.getInstance().notifyLocationChanged();
			}
		});

		//--环信及其通知
		EMChat.getInstance().init(this);
		EaseUI.getInstance().init(this);
	}
}
