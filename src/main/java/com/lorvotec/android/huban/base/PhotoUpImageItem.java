/*
 * Immutable pair of an image's MediaStore ID and file path, both kept as strings exactly as read
 * from the cursor.
 */
package com.lorvotec.android.huban.base;

/**
 * 一张本机图片: MediaStore的_ID和文件路径
 */
public class PhotoUpImageItem {
	private String imageId;
	private String imagePath;

	public PhotoUpImageItem(String imageId, String imagePath) {
		this.imageId = imageId;
		this.imagePath = imagePath;
	}

	public String getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}
}
