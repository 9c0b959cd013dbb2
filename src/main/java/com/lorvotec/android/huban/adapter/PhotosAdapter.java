/*
 * Feeds a photo grid from one PhotoUpImageBucket, and its host context must be ActivityAlbums,
 * since ctx is cast to it. When the bucket is the ALL_PHOTO one, position 0 is a camera button and
 * images move down one position. Check boxes mirror the host's photoselected paths. The camera
 * click records the target file on the host before starting capture. setArrayList swaps the bucket
 * without refreshing the adapter.
 */
package com.lorvotec.android.huban.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityAlbums;
import com.lorvotec.android.huban.base.PhotoUpImageBucket;
import com.lorvotec.android.huban.base.PhotoUpImageItem;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.PhotoUpAlbumHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PhotosAdapter extends BaseAdapter {

	public Context ctx;
	/**
	 * Holds the last value computed by getCount, which is returned even if computing it throws.
	 */
	private int count;
	private LayoutInflater layoutInflater;

	private PhotoUpImageBucket bucket;

	/**
	 * Images are cached in memory and on disk, decoded as RGB_565 and subsampled, with
	 * placeholders while loading and on failure.
	 */
	private DisplayImageOptions options;

	private boolean showCheckBox;

	public PhotosAdapter(Context context, boolean showcheck) {
		ctx = context;
		showCheckBox = showcheck;
		layoutInflater = LayoutInflater.from(context);
		// Starting with an empty bucket makes getCount 0 until setArrayList supplies one.
		bucket = new PhotoUpImageBucket();
		bucket.imageList = new ArrayList<PhotoUpImageItem>();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_img)
				.showImageForEmptyUri(R.drawable.load_img_fail)
				.showImageOnFail(R.drawable.load_img_fail).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public int getCount() {
		try {
			// bucket is null only after setArrayList(null).
			if (bucket == null) {
				Toast.makeText(ctx, "相册暂时没有图片。", Toast.LENGTH_SHORT).show();
				count = 0;
			} else {
				// "All Photo" has the camera button before its images
				count = bucket.getImageList().size() + (bucket.getBucketName() == PhotoUpAlbumHelper.ALL_PHOTO ? 1 : 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public Object getItem(int position) {
		return 0;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityAlbums.Holder holder = null;
		try {
			if (convertView == null) {
				// Holder is an inner class of ActivityAlbums, so it needs that instance. If ctx is
				// another type, the cast throws and is logged, and the method returns null.
				holder = ((ActivityAlbums) ctx).new Holder();
				convertView = layoutInflater.inflate(
						R.layout.listitem_activity_selectphoto, parent, false);
				holder.camera = (Button) convertView
						.findViewById(R.id.image_camera);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image_item);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.image_check);
				convertView.setTag(holder);
			} else {
				holder = (ActivityAlbums.Holder) convertView.getTag();
			}

			if (bucket.getBucketName() == PhotoUpAlbumHelper.ALL_PHOTO) {
				switch (position) {
				case 0:
					holder.camera.setVisibility(View.VISIBLE);
					holder.camera.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Calendar c = Calendar.getInstance();
							String file_str = CommonConfig.BASE_PATH;
							// formatTime pads each part to two digits. The last part keeps the
							// hundredths of a second, so 347 ms becomes 34.
							String file_name = "HB" + c.get(Calendar.YEAR)
									+ formatTime(c.get(Calendar.MONTH) + 1)
									+ formatTime(c.get(Calendar.DAY_OF_MONTH))
									+ formatTime(c.get(Calendar.HOUR_OF_DAY))
									+ formatTime(c.get(Calendar.MINUTE))
									+ formatTime(c.get(Calendar.SECOND))
									+ formatTime(
											c.get(Calendar.MILLISECOND) / 10 % 100)
									+ ".jpg";
							File picture_dir = new File(file_str + "/picture");
							final File photo_file = new File(picture_dir + "/"
									+ file_name);

							// Without mounted external storage, the click does nothing.
							if (Environment.MEDIA_MOUNTED.equals(Environment
									.getExternalStorageState())) {
								if (!picture_dir.exists())
									picture_dir.mkdirs();
								
								Intent intent_camera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// "output" is the capture intent's extra for the target URI, so
								// the camera writes the full image into photo_file. The path is
								// stored on the host so its result handler can find the file.
								intent_camera.putExtra("output",
										Uri.fromFile(photo_file));
								((ActivityAlbums) ctx).photoFromCamera = photo_file.getPath();
								((ActivityAlbums) ctx).startActivityForResult(
										intent_camera,
										Activity.RESULT_FIRST_USER);
							}

						}
					});
					holder.image.setVisibility(View.GONE);
					holder.check.setVisibility(View.GONE);
					break;
				default:
					holder.camera.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					// position - 1 skips the camera cell, so position 1 shows image 0.
					ImageLoader
							.getInstance()
							.displayImage(
									"file://"
											+ bucket
													.getImageList()
													.get(position - 1)
													.getImagePath(),
									holder.image, options);
					// The checked state is set on every bind, because a recycled cell keeps the
					// previous image's state.
					if (!showCheckBox)
						holder.check.setVisibility(View.GONE);
					else {
						holder.check.setVisibility(View.VISIBLE);
						if (((ActivityAlbums) ctx).photoselected
								.contains(bucket.getImageList()
										.get(position - 1).getImagePath()))
							holder.check.setChecked(true);
						else
							holder.check.setChecked(false);
					}
					break;
				}
			} else {
				holder.camera.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				// Buckets other than ALL_PHOTO have no camera cell, so the position indexes images
				// directly.
				ImageLoader
						.getInstance()
						.displayImage(
								"file://"
										+ bucket.getImageList()
												.get(position).getImagePath(),
								holder.image, options);
				if (!showCheckBox)
					holder.check.setVisibility(View.GONE);
				else {
					holder.check.setVisibility(View.VISIBLE);
					if (((ActivityAlbums) ctx).photoselected
							.contains(bucket.getImageList().get(position)
									.getImagePath()))
						holder.check.setChecked(true);
					else
						holder.check.setChecked(false);
				}
			}
		} catch (Exception e) {
			LogUtility.i("PhotosAdapter", e.getMessage());
		}

		return convertView;
	}

	/**
	 * This does not call notifyDataSetChanged, so the caller must refresh the adapter.
	 */
	public void setArrayList(PhotoUpImageBucket bucket) {
		this.bucket = bucket;
	}

	private String formatTime(int value) {
		// Example: 7 gives "07" and 12 gives "12".
		return value >= 10 ? "" + value : "0" + value;
	}
}
