/*
 * Lets the user pick up to selectlimit local images from the buckets supplied by
 * PhotoUpAlbumHelper, or take one new photo, and hands the chosen paths back. AlbumsAdapter lists
 * the buckets and marks the current one through lastcheck. PhotosAdapter shows curBucket and reads
 * photoselected and photoFromCamera straight from this activity. showBucket and the grid click
 * handler both end in showCount, so the OK label always matches the selection. done either returns
 * at once or, in the profile picture case, uploads first and finishes only after the server path
 * comes back.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.adapter.AlbumsAdapter;
import com.lorvotec.android.huban.adapter.PhotosAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.PhotoUpImageBucket;
import com.lorvotec.android.huban.struct.FileUploadRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.PhotoUpAlbumHelper;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图: 入参selectlimit为最多张数, 完成时RESULT_OK带回"photos"(本地路径).
 * ActivityUserInfoConfig选头像(1张)时, 先上传图片并存CommonConfig.setUserLogo, 再返回.
 */
public class ActivityAlbums extends Activity {
	/** PhotosAdapter的格子 */
	public class Holder {
		public Button camera;
		public ImageView image;
		public CheckBox check;
	}

	/** AlbumsAdapter的目录行 */
	public class HolderEx {
		public TextView text;
		public TextView count;
		public ImageView image;
		public CheckBox check;
	}

	/** 拍照的保存路径, PhotosAdapter在启动相机前设置 */
	public String photoFromCamera = null;
	/** 已选图片路径 */
	public ArrayList<CharSequence> photoselected = new ArrayList<CharSequence>();

	/**
	 * Upper bound on photoselected.size(), checked both in the grid click handler and in
	 * onActivityResult; it is 1 when the caller passes no extra.
	 */
	private int selectlimit;
	/**
	 * True only when ActivityUserInfoConfig asks for a single image; it switches done into
	 * upload-before-return mode.
	 */
	private boolean forLogo;
	private List<PhotoUpImageBucket> buckets;
	private PhotoUpImageBucket curBucket;
	/**
	 * Held as a field so the upload Handler can read the request's state and server path once the
	 * background call ends.
	 */
	private FileUploadRequest fur = null;

	private Button btnOK;
	private Button btnBucket;
	private ListView lvBuckets;
	private AlbumsAdapter albumsAdapter;
	private PhotosAdapter photosAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_albums);

		selectlimit = getIntent().getIntExtra("selectlimit", 1);
		// 资料页选头像时只选1张, 由这里上传
		forLogo = selectlimit == 1 && getCallingActivity() != null
				&& ActivityUserInfoConfig.class.getName().equals(getCallingActivity().getClassName());

		btnOK = (Button) findViewById(R.id.albums_title_ok);
		btnBucket = (Button) findViewById(R.id.albums_btn_bucket);
		lvBuckets = (ListView) findViewById(R.id.albums_list_buckets);
		GridView gvPhotos = (GridView) findViewById(R.id.albums_grid_photos);

		// showBucket(0) below reads the first entry, so this list must not be empty.
		buckets = PhotoUpAlbumHelper.getInstance().getImagesBucketList();
		albumsAdapter = new AlbumsAdapter(this);
		albumsAdapter.setArrayList(buckets);
		lvBuckets.setAdapter(albumsAdapter);
		photosAdapter = new PhotosAdapter(this, true);
		gvPhotos.setAdapter(photosAdapter);
		// Selects the first bucket so curBucket is set before any grid click can arrive.
		showBucket(0);

		findViewById(R.id.albums_title_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoselected.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
				} else {
					done();
				}
			}
		});
		btnBucket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvBuckets.setVisibility(lvBuckets.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		lvBuckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switching buckets keeps photoselected, so picks made in other buckets still
				// count toward the limit.
				showBucket(position);
				lvBuckets.setVisibility(View.GONE);
			}
		});
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "All Photo"的第0格是拍照按钮
				int index = curBucket.getBucketName() == PhotoUpAlbumHelper.ALL_PHOTO ? position - 1 : position;
				// Example: in the all-photo bucket with 10 images, position 0 maps to -1 and is
				// ignored, and position 10 maps to index 9; any index outside 0..count-1 returns
				// without a change.
				if (index < 0 || index >= curBucket.getCount())
					return;
				String path = curBucket.getImageList().get(index).getImagePath();
				// Tapping an already selected image always deselects it, even at the limit; only
				// new additions are refused.
				if (photoselected.contains(path)) {
					photoselected.remove(path);
				} else if (photoselected.size() >= selectlimit) {
					// Returns before showCount because the selection did not change.
					Toast.makeText(getApplicationContext(), "最多选择" + selectlimit + "张", Toast.LENGTH_SHORT).show();
					return;
				} else {
					photoselected.add(path);
				}
				showCount();
				// Redraws the grid so the adapter can refresh its checkboxes from photoselected.
				photosAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private void showBucket(int position) {
		curBucket = buckets.get(position);
		albumsAdapter.lastcheck = position;
		albumsAdapter.notifyDataSetChanged();
		photosAdapter.setArrayList(curBucket);
		photosAdapter.notifyDataSetChanged();
		btnBucket.setText(curBucket.getBucketName());
		showCount();
	}

	private void showCount() {
		// Example: 2 picks with a limit of 9 shows 完成(2/9).
		btnOK.setText("完成(" + photoselected.size() + "/" + selectlimit + ")");
	}

	/** 返回所选; 选头像时先上传 */
	private void done() {
		// Outside the avatar case the paths go back without any network call.
		if (!forLogo) {
			Intent data = new Intent();
			data.putCharSequenceArrayListExtra("photos", photoselected);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// forLogo implies a limit of 1, and done is only reached with a non-empty selection, so
		// this first entry is the only image.
		String path = photoselected.get(0).toString();
		// Stays disabled until the Handler runs, so a second tap cannot start a second upload.
		btnOK.setEnabled(false);
		fur = new FileUploadRequest("", StaticFunction.getFileName(path), "", 0, path);
		HTTPConnectHelper.getInstance().doSomethingBackground(fur, HTTPConnectHelper.REQUEST_TYPE_POSTFILE, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Re-enabled on both outcomes, so the user can retry after a failure.
				btnOK.setEnabled(true);
				// All three checks must pass: the network result code, the request's own state,
				// and a server path that passes StaticFunction.checkInvalid; only then is the
				// avatar stored and the result set.
				if (msg.what == ProjectDefine.NETWORK_RESULT_SUCCESS && fur.getState() && StaticFunction.checkInvalid(fur.getServerFilePath())) {
					CommonConfig.setUserLogo(fur.getServerFilePath());
					Intent data = new Intent();
					data.putCharSequenceArrayListExtra("photos", photoselected);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// On failure the activity stays open and keeps the selection.
					Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照返回(PhotosAdapter用请求码1): 加入所选并直接完成
		if (requestCode == RESULT_FIRST_USER && resultCode == RESULT_OK && photoFromCamera != null
				&& new File(photoFromCamera).exists()) {
			// Reached only when the camera result is OK and its output file exists. If the limit
			// is already full, the photo is not added and the activity stays open. Otherwise it is
			// added and done runs at once, returning any earlier picks with it.
			if (photoselected.size() >= selectlimit) {
				Toast.makeText(getApplicationContext(), "最多选择" + selectlimit + "张", Toast.LENGTH_SHORT).show();
			} else {
				photoselected.add(photoFromCamera);
				done();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
