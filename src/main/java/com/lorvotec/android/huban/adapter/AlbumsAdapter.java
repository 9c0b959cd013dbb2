/*
 * List adapter for photo albums: each row shows the micro thumbnail of the album's first image,
 * the album name, its image count and a checkbox. Only the row at lastcheck is ticked. The context
 * must be an ActivityAlbums, because the row holder is that activity's inner HolderEx class. Rows
 * come from the list passed to setArrayList.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityAlbums;
import com.lorvotec.android.huban.base.PhotoUpImageBucket;
import com.lorvotec.android.huban.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends BaseAdapter
{
	/**
	 * Index of the one row shown as ticked. It starts at 0, so the first album is ticked until
	 * this is set.
	 */
	public int lastcheck;

	private LayoutInflater layoutInflater;
	public Context ctx;

	private List<PhotoUpImageBucket> arrayList;
	private DisplayImageOptions options;
	
	public AlbumsAdapter(Context context)
	{
		ctx = context;
		layoutInflater = LayoutInflater.from(context);
		arrayList = new ArrayList<PhotoUpImageBucket>();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_img)
				.showImageForEmptyUri(R.drawable.load_img_fail).showImageOnFail(R.drawable.load_img_fail)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount()
	{
		return arrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			ActivityAlbums.HolderEx holder = null;
			if (convertView == null)
			{
				// HolderEx is an inner class of ActivityAlbums, so it is created through the
				// casted context; any other context type throws and is caught below.
				holder = ((ActivityAlbums) ctx).new HolderEx();
				convertView = layoutInflater.inflate(R.layout.listitem_imgtextcheck, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text_item_value);
				holder.count = (TextView) convertView.findViewById(R.id.text_item_count);
				holder.image = (ImageView) convertView.findViewById(R.id.image_item_value);
				holder.check = (CheckBox) convertView.findViewById(R.id.check_item_value);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ActivityAlbums.HolderEx) convertView.getTag();
			}

			// The image id of the bucket's first image is parsed as a long to fetch a MICRO_KIND
			// thumbnail. An empty image list or a non-numeric id throws, the catch logs it, and
			// the row is returned without its text, count or check being set.
			Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(
					ctx.getContentResolver(),
					Long.parseLong(arrayList.get(position).getImageList().get(0)
							.getImageId()),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);

			holder.image.setImageBitmap(bm);

			holder.text.setText(arrayList.get(position).getBucketName());
			// For a bucket holding 12 images this shows 共12张.
			holder.count.setText("共" + arrayList.get(position).getCount() + "张");
			if (lastcheck == position)
				holder.check.setChecked(true);
			else
				holder.check.setChecked(false);
		}
		catch (Exception ex)
		{
			LogUtility.i("AlbumsAdapter", ex.getMessage());
		}

		return convertView;
	}

	/**
	 * Only the reference is replaced; notifyDataSetChanged is not called here.
	 */
	public void setArrayList(List<PhotoUpImageBucket> arrayList)
	{
		this.arrayList = arrayList;
	}
}
