/*
 * Queries external MediaStore images on each call. It returns a list whose first entry holds every
 * image and whose remaining entries group the same items by directory. getOriginalImageID maps a
 * file path back to its MediaStore row ID. The singleton holds no state between calls.
 */
package com.lorvotec.android.huban.utility;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lorvotec.android.huban.base.PhotoUpImageBucket;
import com.lorvotec.android.huban.base.PhotoUpImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从MediaStore.Images读本机图片, 按目录分组; 第一组是全部图片"All Photo"
 */
public class PhotoUpAlbumHelper {
	//--PhotosAdapter用==比较这个名字, 须是同一个常量
	public static final String ALL_PHOTO = "All Photo";

	private static PhotoUpAlbumHelper instance = null;

	public static synchronized PhotoUpAlbumHelper getInstance() {
		if (instance == null) {
			instance = new PhotoUpAlbumHelper();
		}
		return instance;
	}

	/**
	 * 全部图片按修改时间从新到旧, 再按目录分组
	 */
	public List<PhotoUpImageBucket> getImagesBucketList() {
		PhotoUpImageBucket all = new PhotoUpImageBucket();
		all.bucketName = ALL_PHOTO;
		all.imageList = new ArrayList<PhotoUpImageItem>();
		// Keyed by BUCKET_ID rather than by name, so two directories with the same display name
		// stay separate; insertion order keeps buckets ordered by their newest image.
		LinkedHashMap<String, PhotoUpImageBucket> buckets = new LinkedHashMap<String, PhotoUpImageBucket>();

		Cursor cur = CommonConfig.getGlobleContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves only an empty "All Photo" bucket in the result.
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					// Column indices follow the projection order: 0 ID, 1 path, 2 bucket ID, 3
					// bucket name.
					PhotoUpImageItem item = new PhotoUpImageItem(cur.getString(0), cur.getString(1));
					// The same item object is shared by "All Photo" and its directory bucket.
					all.imageList.add(item);
					PhotoUpImageBucket bucket = buckets.get(cur.getString(2));
					if (bucket == null) {
						bucket = new PhotoUpImageBucket();
						bucket.bucketName = cur.getString(3);
						bucket.imageList = new ArrayList<PhotoUpImageItem>();
						buckets.put(cur.getString(2), bucket);
					}
					bucket.imageList.add(item);
				}
			} finally {
				cur.close();
			}
		}

		List<PhotoUpImageBucket> ret = new ArrayList<PhotoUpImageBucket>();
		ret.add(all);
		ret.addAll(buckets.values());
		return ret;
	}

	/**
	 * 图片路径对应的MediaStore _ID, 找不到时为-1
	 */
	public long getOriginalImageID(String imagePath) {
		long id = -1;
		Cursor cur = CommonConfig.getGlobleContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { imagePath }, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				id = cur.getLong(0);
			}
			cur.close();
		}
		return id;
	}
}
