/*
 * Stores Serializable values with Java object serialization, one file per key, under a named
 * subdirectory of the app cache directory. get creates that directory, put writes or deletes a
 * file, and getAsObject reads it back; I/O and class errors are logged and swallowed.
 */
package com.lorvotec.android.huban.utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 可序列化对象的文件缓存: 每个缓存名是应用缓存目录下的一个子目录, 每个key一个文件
 */
public class ACache {
	private final File cacheDir;

	private ACache(File dir) {
		cacheDir = dir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context ctx, String cacheName) {
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	private File fileOf(String key) {
		// The file name is the decimal hashCode of the key, which can be negative.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	//--value为null时删除该key
	public void put(String key, Serializable value) {
		File file = fileOf(key);
		if (value == null) {
			file.delete();
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(value);
			} finally {
				// Closing in finally releases the file even when writeObject throws.
				out.close();
			}
		} catch (Exception e) {
			LogUtility.i("ACache", "put " + key + ": " + e.getMessage());
		}
	}

	//--不存在或读取失败时返回null
	public Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtility.i("ACache", "get " + key + ": " + e.getMessage());
			// To callers, a failed read looks the same as a missing key.
			return null;
		}
	}
}
