/*
 * Static place and chat-room lookups for the app. Each list getter returns an array cached in a
 * static field, reading it from the local database through DBOpenHelper. When the database yields
 * nothing, or CommonConfig's next-location-map flag is set, a background request goes out through
 * HTTPConnectHelper. Its Handler writes the reply rows into the database and then sets that flag.
 * The current call returns the cache as it stood, which may be null; fetched data appears only
 * after a later call rereads the database.
 */
package com.lorvotec.android.huban.utility;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvotec.android.huban.base.DBOpenHelper;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.PagerCityByProvinceRequest;
import com.lorvotec.android.huban.struct.PagerGroupByTypeRequest;
import com.lorvotec.android.huban.struct.PagerProvinceRequest;
import com.lorvotec.android.huban.struct.SingleCityInfo;
import com.lorvotec.android.huban.struct.SingleProvinceInfo;

public class GlobalDataSet {
	/**
	 * Fixed list of five names, not read from the database; it is public and not final, so any
	 * caller can replace or edit it.
	 */
	public static String hotCityList[] = { "北京", "上海", "深圳", "广州", "杭州" };
	/**
	 * These caches stay null until a database read returns an array, and nothing here clears them.
	 */
	private static String provinceList[] = null;
	private static String airportList[] = null;
	private static String railwaystationList[] = null;
	private static String busstationList[] = null;
	/**
	 * Shared by getProvinceList and its callback; the callback reads whichever request is stored
	 * here at the moment the reply arrives.
	 */
	private static PagerProvinceRequest ppr = null;

	/**
	 * Loads the bus, airport and railway lists in that order and discards the arrays, so its
	 * effect is filling the caches and starting any needed server fetches.
	 */
	public static void getChatRoomList() {
		getChatRoomList(ProjectDefine.GROUP_TYPE_BUS);
		getChatRoomList(ProjectDefine.GROUP_TYPE_AIRPORT);
		getChatRoomList(ProjectDefine.GROUP_TYPE_RAILWAY);
	}

	/**
	 * An unknown type matches no case and returns null. The bus branch rereads the database only
	 * while its cache is null, while the airport and railway branches also reread when the flag is
	 * set.
	 */
	public static String[] getChatRoomList(int intype) {
		String[] ret = null;

		switch (intype) {
		case ProjectDefine.GROUP_TYPE_BUS:
			// 各大班车
			if (busstationList == null) {
				busstationList = DBOpenHelper.getInstance().queryBusStations();

				// The fetch only fills the database, so a null result stays null in this call.
				if ((busstationList == null) || CommonConfig.getNextLocationMapFlag()) {
					// 从服务器加载该交通工具类型
					rtrvChatRoomList(ProjectDefine.GROUP_TYPE_BUS);
				}
			}

			ret = busstationList;
			break;
		case ProjectDefine.GROUP_TYPE_AIRPORT: {
			// 各大航班
			if ((airportList == null) || CommonConfig.getNextLocationMapFlag()) {
				airportList = DBOpenHelper.getInstance().queryAirports();

				if ((airportList == null) || CommonConfig.getNextLocationMapFlag()) {
					// 从服务器加载该交通工具类型
					rtrvChatRoomList(ProjectDefine.GROUP_TYPE_AIRPORT);
				}
			}

			ret = airportList;
		}
			break;
		case ProjectDefine.GROUP_TYPE_RAILWAY: {
			// 各大车次,各大动车
			if ((railwaystationList == null) || CommonConfig.getNextLocationMapFlag()) {
				railwaystationList = DBOpenHelper.getInstance().queryRailwayStations();

				if ((railwaystationList == null) || CommonConfig.getNextLocationMapFlag()) {
					// 从服务器加载该交通工具类型
					rtrvChatRoomList(ProjectDefine.GROUP_TYPE_RAILWAY);
				}
			}

			ret = railwaystationList;
		}
			break;
		default:
			break;
		}

		return ret;
	}

	public static String getChatRoomCode(String name) {
		return DBOpenHelper.getInstance().queryGroupcodeByName(name);
	}

	public static String getChatRoomName(String code) {
		return DBOpenHelper.getInstance().queryGroupNameByCode(code);
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, and the replies run on that thread. Each successful reply row is passed
	 * to addChatRoom with all nine of its fields.
	 */
	private static void rtrvChatRoomList(int intype) {
		// 每种类型各用自己的请求: 三种同时取时, 回调不会读到别的类型的结果
		final PagerGroupByTypeRequest pgyr = new PagerGroupByTypeRequest(intype);
		HTTPConnectHelper.getInstance().doSomethingBackground(pgyr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS: {
					// 添加到本地数据库
					for (int i = 0; i < pgyr.getRespondCount(); i++) {
						DBOpenHelper.getInstance().addChatRoom(pgyr.getGroupCode(i), pgyr.getGroupName(i), pgyr.getGroupType(i),
								pgyr.getGroupDesc(i), pgyr.getGroupLogo(i), pgyr.getProvCode(i), pgyr.getProvName(i),
								pgyr.getCityCode(i), pgyr.getCityName(i));
					}

					// Runs once, after every row is stored; the getters consult
					// getNextLocationMapFlag to decide whether to reread the database and fetch
					// again.
					CommonConfig.setNextLocationMapFlag();
				}
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED: {
					// On failure, msg.obj is expected to hold the error text; a null obj would
					// throw here.
					Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Reads the database only while the cache is null, but fetches whenever the flag is set. The
	 * success callback stores each province and then starts one city request per province, so a
	 * reply with 30 provinces issues 30 further background requests.
	 */
	public static String[] getProvinceList() {
		if (provinceList == null) {
			provinceList = DBOpenHelper.getInstance().queryProvinces();
		}

		// Runs even when the cache was already filled, if the flag is set.
		if ((provinceList == null) || CommonConfig.getNextLocationMapFlag()) {
			ppr = new PagerProvinceRequest(0, 50);
			HTTPConnectHelper.getInstance().doSomethingBackground(ppr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case ProjectDefine.NETWORK_RESULT_SUCCESS: {
						SingleProvinceInfo temp;
						for (int i = 0; i < ppr.getRespondCount(); i++) {
							temp = new SingleProvinceInfo(ppr.getProvCode(i), ppr.getProvName(i), ppr.getProvFullname(i),
									ppr.getProvMemo(i), ppr.getCenterPoint(i));
							DBOpenHelper.getInstance().addProvince(temp);

							// 刷新对应省份下所有城市
							refreshCityListByProvinceCode(temp.getProvCode());
						}

						CommonConfig.setNextLocationMapFlag();
					}
						break;
					case ProjectDefine.NETWORK_RESULT_FAILED: {
						Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
						break;
					default:
						break;
					}
				}
			});
		}

		return provinceList;
	}

	/**
	 * A name containing 省, 市 or 区 is looked up by full name, otherwise by short name. For example,
	 * "广东省" takes the full-name query and "广东" takes the short-name one. A null input, or a lookup
	 * that returns null, ends in the caught NullPointerException and returns null.
	 */
	public static String[] getCityListByProvinceName(String in) {
		String[] ret = null;
		String pcode;

		try {
			if (in.contains("省") || in.contains("市") || in.contains("区")) {
				pcode = DBOpenHelper.getInstance().queryProvByFullName(in).getProvCode();
			} else {
				pcode = DBOpenHelper.getInstance().queryProvByName(in).getProvCode();
			}
		} catch (NullPointerException se) {
			return ret;
		}

		ret = DBOpenHelper.getInstance().queryCitysByProvCode(pcode);

		return ret;
	}

	/**
	 * Unlike getCityListByProvinceName, this method and the lookups below do not catch the
	 * NullPointerException raised when a query returns null.
	 */
	public static String getCityCodeByFullname(String in) {
		return DBOpenHelper.getInstance().queryCityByFullName(in).getCityCode();
	}

	public static String getProvCodeByFullname(String in) {
		return DBOpenHelper.getInstance().queryProvByFullName(in).getProvCode();
	}

	public static String getCityCodeByname(String in) {
		return DBOpenHelper.getInstance().queryCityByName(in).getCityCode();
	}

	public static String getCityNameByCode(String in) {
		return DBOpenHelper.getInstance().queryCityByCode(in).getCityName();
	}

	public static String getCityNameByFullname(String in) {
		return DBOpenHelper.getInstance().queryCityByFullName(in).getCityName();
	}

	public static String getProvNameByFullname(String in) {
		return DBOpenHelper.getInstance().queryProvByFullName(in).getProvName();
	}

	public static String getProvCodeByCityCode(String citycode) {
		return DBOpenHelper.getInstance().queryCityByCode(citycode).getProvCode();
	}

	/**
	 * Takes two lookups: the city code gives a province code, and that code gives the province
	 * name.
	 */
	public static String getProvNameByCityCode(String citycode) {
		return DBOpenHelper.getInstance().queryProvByCode(DBOpenHelper.getInstance().queryCityByCode(citycode).getProvCode())
				.getProvName();
	}

	/**
	 * Each call builds its own request, so the per-province calls started by getProvinceList do
	 * not share reply state.
	 */
	public static void refreshCityListByProvinceCode(String provcode) {
		PagerCityByProvinceRequest pcpr = new PagerCityByProvinceRequest(provcode, 0, 50);
		HTTPConnectHelper.getInstance().doSomethingBackground(pcpr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
			// The request is passed in through setRequest, not captured, because pcpr is not
			// final. setRequest returns the Handler itself so it can be handed over inline.
			private PagerCityByProvinceRequest request = null;

			public Handler setRequest(PagerCityByProvinceRequest in) {
				request = in;
				return this;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				SingleCityInfo temp;

				switch (msg.what) {
				case ProjectDefine.NETWORK_RESULT_SUCCESS:
					for (int i = 0; i < request.getRespondCount(); i++) {
						temp = new SingleCityInfo(request.getProvCode(i), request.getCityCode(i), request.getCityName(i),
								request.getCityFullname(i), request.getCityLevel(i), request.getCenterPoint(i));
						DBOpenHelper.getInstance().addCity(temp);
					}

					CommonConfig.setNextLocationMapFlag();
					break;
				case ProjectDefine.NETWORK_RESULT_FAILED:
					Toast.makeText(CommonConfig.getGlobleContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}.setRequest(pcpr));
	}

	/**
	 * These three fan-out methods each call the topic, user and push data sets in that same order.
	 */
	public static void clearAllData() {
		TopicDataSet.clearAllData();
		UserDataSet.clearAllData();
		PushDataSet.clearAllData();
	}
	
	public static void loadAllData() {
		TopicDataSet.loadAllData();
		UserDataSet.loadAllData();
		PushDataSet.loadAllData();
	}
	
	public static void cacheAllData() {
		TopicDataSet.cacheAllData();
		UserDataSet.cacheAllData();
		PushDataSet.cacheAllData();
	}
}
