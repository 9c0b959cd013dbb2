/*
 * Configures the process-wide Universal Image Loader: a disk cache in the given directory, memory
 * and disk caching on, and placeholder drawables. It must run before any displayImage call, such
 * as those in NineGridlayout.
 */
package com.lorvotec.android.huban.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorvotec.android.huban.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Universal Image Loader 初始化: 磁盘缓存目录及默认显示选项
 */
public class ImageLoaderConfig {

	public static void initImageLoader(Context context, String diskCacheDir) {
		File dir = new File(diskCacheDir);
		// Created up front so the disk cache has a directory to write into.
		dir.mkdirs();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_img)
				.showImageForEmptyUri(R.drawable.load_img_fail)
				.showImageOnFail(R.drawable.load_img_fail)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(dir))
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
