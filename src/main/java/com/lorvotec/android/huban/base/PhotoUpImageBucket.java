/*
 * Plain holder for one album directory's display name and its images, filled directly through the
 * public fields.
 */
package com.lorvotec.android.huban.base;

import java.util.List;

/**
 * 一个相册目录: 名称和其中的图片
 */
public class PhotoUpImageBucket {
	public String bucketName;
	public List<PhotoUpImageItem> imageList;

	public String getBucketName() {
		return bucketName;
	}

	public List<PhotoUpImageItem> getImageList() {
		return imageList;
	}

	public int getCount() {
		// An unset list counts as 0 instead of throwing.
		return imageList == null ? 0 : imageList.size();
	}
}
