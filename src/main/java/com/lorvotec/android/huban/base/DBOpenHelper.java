/*
 * Single SQLite file holding province, city and chat room rows as plain columns, and user, contact
 * and topic objects as Java-serialised blobs keyed by their code. Every write goes through
 * insert-or-replace, so writing an existing key overwrites that row. queryStrings collects the
 * first column of each row for the name lists, while readObject and queryContacts deserialise
 * blobs. Unreadable data becomes null or is skipped. One shared instance is used and is rebuilt
 * whenever CommonConfig's global context changes.
 */
package com.lorvotec.android.huban.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.mapapi.model.LatLng;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.struct.SearchUserInfo;
import com.lorvotec.android.huban.struct.SingleCityInfo;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.struct.SingleProvinceInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 本地数据库: 省、市、聊天室, 以及用户、联系人、圈子(对象序列化存于data列)
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this runs onUpgrade, which drops every table and loses all stored rows.
	 */
	private static final int DB_VERSION = 1;
	private static DBOpenHelper instance = null;
	private final Context context;

	//--绑定当前的全局Context, 换了Application时重建
	public static synchronized DBOpenHelper getInstance() {
		// Compared by reference; a different context object gives a new helper on the same
		// database file.
		if (instance == null || instance.context != CommonConfig.getGlobleContext()) {
			instance = new DBOpenHelper(CommonConfig.getGlobleContext());
		}
		return instance;
	}

	private DBOpenHelper(Context ctx) {
		super(ctx, CommonConfig.DATABASE_FILE, null, DB_VERSION);
		context = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Coordinates are kept in two REAL columns and rebuilt into a LatLng when read.
		db.execSQL("CREATE TABLE province(provcode TEXT PRIMARY KEY, provname TEXT, provfullname TEXT, provmemo TEXT, lat REAL, lng REAL)");
		db.execSQL("CREATE TABLE city(citycode TEXT PRIMARY KEY, provcode TEXT, cityname TEXT, cityfullname TEXT, citylevel TEXT, lat REAL, lng REAL)");
		db.execSQL("CREATE TABLE chatroom(groupcode TEXT PRIMARY KEY, groupname TEXT, grouptype INTEGER, groupdesc TEXT, grouplogourl TEXT, provcode TEXT, provname TEXT, citycode TEXT, cityname TEXT)");
		// Blob tables keep only the key as a column. contact also copies valid and block out of
		// the object, so queryContacts can filter in SQL without deserialising.
		db.execSQL("CREATE TABLE userinfo(usercode TEXT PRIMARY KEY, data BLOB)");
		db.execSQL("CREATE TABLE contact(usercode TEXT PRIMARY KEY, valid INTEGER, block INTEGER, data BLOB)");
		db.execSQL("CREATE TABLE topic(topiccode TEXT PRIMARY KEY, data BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String t : new String[] { "province", "city", "chatroom", "userinfo", "contact", "topic" })
			db.execSQL("DROP TABLE IF EXISTS " + t);
		onCreate(db);
	}

	//---------------通用---------------------------------------
	private void replace(String table, ContentValues cv) {
		// CONFLICT_REPLACE deletes any row with the same primary key before inserting, so columns
		// missing from cv end up null rather than keeping old values.
		getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	//--第一列的所有值
	private String[] queryStrings(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// Sized from the cursor count, so an empty result gives a zero-length array, never
			// null.
			String[] ret = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
				ret[i] = c.getString(0);
			return ret;
		} finally {
			c.close();
		}
	}

	private String queryString(String sql, String... args) {
		String[] ret = queryStrings(sql, args);
		// Value from the first row, or null when nothing matched.
		return ret.length == 0 ? null : ret[0];
	}

	private static byte[] toBytes(Serializable obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			return bos.toByteArray();
		} catch (Exception e) {
			// Serialisation failures are rethrown unchecked, so a failed write surfaces to the
			// caller; on the read side, fromBytes returns null instead.
			throw new RuntimeException(e);
		}
	}

	private static Object fromBytes(byte[] data) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			// Any stream or class error yields null, so callers cannot tell a corrupt blob from a
			// missing row.
			return null;
		}
	}

	//--按key读出data列的对象, 没有时为null
	private Object readObject(String sql, String key) {
		// A null bind argument would make rawQuery throw, so a null key is answered as not found.
		if (key == null)
			return null;
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { key });
		try {
			return c.moveToFirst() ? fromBytes(c.getBlob(0)) : null;
		} finally {
			c.close();
		}
	}

	//---------------省-----------------------------------------
	public void addProvince(SingleProvinceInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("provcode", info.getProvCode());
		cv.put("provname", info.getProvName());
		cv.put("provfullname", info.getProvFullName());
		cv.put("provmemo", info.getProvMemo());
		cv.put("lat", info.getLatitude());
		cv.put("lng", info.getLongitude());
		replace("province", cv);
	}

	//--省名列表, 为空时返回null
	public String[] queryProvinces() {
		String[] ret = queryStrings("SELECT provname FROM province ORDER BY provcode");
		// Unlike queryCitysByProvCode, an empty result becomes null here.
		return ret.length == 0 ? null : ret;
	}

	private SingleProvinceInfo queryProv(String column, String value) {
		// column is always one of the three fixed names passed by the wrappers below; only the
		// value is bound as a parameter.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT provcode, provname, provfullname, provmemo, lat, lng FROM province WHERE " + column + "=?",
				new String[] { value });
		try {
			if (!c.moveToFirst())
				return null;
			return new SingleProvinceInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					new LatLng(c.getDouble(4), c.getDouble(5)));
		} finally {
			c.close();
		}
	}

	public SingleProvinceInfo queryProvByName(String name) {
		return queryProv("provname", name);
	}

	public SingleProvinceInfo queryProvByFullName(String name) {
		return queryProv("provfullname", name);
	}

	public SingleProvinceInfo queryProvByCode(String code) {
		return queryProv("provcode", code);
	}

	//---------------市-----------------------------------------
	public void addCity(SingleCityInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("citycode", info.getCityCode());
		cv.put("provcode", info.getProvCode());
		cv.put("cityname", info.getCityName());
		cv.put("cityfullname", info.getCityFullName());
		cv.put("citylevel", info.getCityLevel());
		cv.put("lat", info.getLatitude());
		cv.put("lng", info.getLongitude());
		replace("city", cv);
	}

	//--省内城市名, 没有时为空数组
	public String[] queryCitysByProvCode(String provcode) {
		return queryStrings("SELECT cityname FROM city WHERE provcode=? ORDER BY citycode", provcode);
	}

	private SingleCityInfo queryCity(String column, String value) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT provcode, citycode, cityname, cityfullname, citylevel, lat, lng FROM city WHERE " + column + "=?",
				new String[] { value });
		try {
			if (!c.moveToFirst())
				return null;
			// provcode comes before citycode here, matching the SELECT order and the
			// SingleCityInfo constructor rather than the table's column order.
			return new SingleCityInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					new LatLng(c.getDouble(5), c.getDouble(6)));
		} finally {
			c.close();
		}
	}

	public SingleCityInfo queryCityByName(String name) {
		return queryCity("cityname", name);
	}

	public SingleCityInfo queryCityByFullName(String name) {
		return queryCity("cityfullname", name);
	}

	public SingleCityInfo queryCityByCode(String code) {
		return queryCity("citycode", code);
	}

	//---------------聊天室(11机场, 12火车站, 13汽车站)-------------------
	public void addChatRoom(String groupcode, String groupname, int grouptype, String groupdesc, String grouplogourl,
			String provcode, String provname, String citycode, String cityname) {
		ContentValues cv = new ContentValues();
		cv.put("groupcode", groupcode);
		cv.put("groupname", groupname);
		cv.put("grouptype", grouptype);
		cv.put("groupdesc", groupdesc);
		cv.put("grouplogourl", grouplogourl);
		cv.put("provcode", provcode);
		cv.put("provname", provname);
		cv.put("citycode", citycode);
		cv.put("cityname", cityname);
		replace("chatroom", cv);
	}

	//--按拼音排序(同首字母相邻), 没有时为null
	private String[] queryStations(int type) {
		// grouptype is bound as text; the INTEGER column's affinity makes SQLite compare it
		// numerically.
		String[] ret = queryStrings("SELECT groupname FROM chatroom WHERE grouptype=?", String.valueOf(type));
		if (ret.length == 0)
			return null;
		// Sorted in Java by pinyin, compared case-insensitively, so names whose pinyin starts with
		// b always come before those starting with c.
		Arrays.sort(ret, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return StaticFunction.getPinYin(a).compareToIgnoreCase(StaticFunction.getPinYin(b));
			}
		});
		return ret;
	}

	public String[] queryAirports() {
		return queryStations(ProjectDefine.GROUP_TYPE_AIRPORT);
	}

	public String[] queryRailwayStations() {
		return queryStations(ProjectDefine.GROUP_TYPE_RAILWAY);
	}

	public String[] queryBusStations() {
		return queryStations(ProjectDefine.GROUP_TYPE_BUS);
	}

	public String queryGroupcodeByName(String name) {
		// If several rooms share a name, the first row returned wins.
		return queryString("SELECT groupcode FROM chatroom WHERE groupname=?", name);
	}

	public String queryGroupNameByCode(String code) {
		return queryString("SELECT groupname FROM chatroom WHERE groupcode=?", code);
	}

	//---------------用户---------------------------------------
	public SearchUserInfo getUserinfo(String usercode) {
		// Only setUserInfo writes this table, so the cast holds. The result is null when the row
		// is absent or unreadable.
		return (SearchUserInfo) readObject("SELECT data FROM userinfo WHERE usercode=?", usercode);
	}

	public void setUserInfo(SearchUserInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("usercode", info.getUserCode());
		cv.put("data", toBytes(info));
		replace("userinfo", cv);
	}

	//---------------联系人-------------------------------------
	public ContactUserInfo getContact(String usercode) {
		return (ContactUserInfo) readObject("SELECT data FROM contact WHERE usercode=?", usercode);
	}

	public void setContact(ContactUserInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("usercode", info.getUserCode());
		// Stored as 1 or 0 so the where clauses in queryValidContacts and queryBlockedContacts can
		// test them directly.
		cv.put("valid", info.getValid() ? 1 : 0);
		cv.put("block", info.getBlock() ? 1 : 0);
		cv.put("data", toBytes(info));
		replace("contact", cv);
	}

	public void delContact(String usercode) {
		// Deleting an absent code changes nothing.
		getWritableDatabase().delete("contact", "usercode=?", new String[] { usercode });
	}

	private ContactUserInfo[] queryContacts(String where) {
		// where is one of two fixed strings from the callers. Rows come out in rowid order, which
		// follows insertion, and setContact on an existing contact reinserts its row.
		Cursor c = getReadableDatabase().rawQuery("SELECT data FROM contact WHERE " + where + " ORDER BY rowid", null);
		ArrayList<ContactUserInfo> list = new ArrayList<ContactUserInfo>();
		try {
			while (c.moveToNext()) {
				ContactUserInfo info = (ContactUserInfo) fromBytes(c.getBlob(0));
				// Blobs that fail to deserialise are skipped, so the array never holds null
				// entries.
				if (info != null)
					list.add(info);
			}
		} finally {
			c.close();
		}
		return list.toArray(new ContactUserInfo[list.size()]);
	}

	//--有效且未拉黑, 从不返回null
	public ContactUserInfo[] queryValidContacts() {
		return queryContacts("valid=1 AND block=0");
	}

	//--已拉黑, 从不返回null
	public ContactUserInfo[] queryBlockedContacts() {
		return queryContacts("block=1");
	}

	//---------------圈子---------------------------------------
	public SingleMomentInfo getTopicinfo(String topiccode) {
		return (SingleMomentInfo) readObject("SELECT data FROM topic WHERE topiccode=?", topiccode);
	}

	public void setTopicInfo(SingleMomentInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("topiccode", info.getTopicCode());
		cv.put("data", toBytes(info));
		replace("topic", cv);
	}

	public void delTopcInfo(String topiccode) {
		getWritableDatabase().delete("topic", "topiccode=?", new String[] { topiccode });
	}
}
