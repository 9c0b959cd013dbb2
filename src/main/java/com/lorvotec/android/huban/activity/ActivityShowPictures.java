/*
 * Shows a swipeable gallery of the image paths passed in the launching intent, with one zoomable
 * photo page per path and a row of indicator dots. onCreate reads the extras, initViewPager builds
 * every page up front and starts each image's load, initGuideDot adds one dot per page, and
 * boundViewAction attaches the adapter, the page listener and the title buttons. The current page
 * index imgindex is shared state: onPageSelected updates it, and the long-press menu and the
 * remove button read it. Loaded bitmaps are kept in pageBMPs by page index so the long-press menu
 * can save or forward them.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.view.MyContextMenu;
import com.lorvotec.android.huban.view.photoview.EasePhotoView;
import com.lorvotec.android.huban.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class ActivityShowPictures extends Activity implements ViewPager.OnPageChangeListener {
	private final String TAG = "ActivityShowPictures";

	private String[] imgs;
	private String description;
	/**
	 * Index of the page on screen. It starts as the 'imageindex' extra, is reset to 0 by
	 * initGuideDot, and from then on follows onPageSelected.
	 */
	private int imgindex;
	private int initindex;

	private ViewGroup main;
	private Button btnRet;
	private ImageButton btnRemove;
	private ViewGroup group;
	private ViewPager viewPager;
	private ImageView imageViews[];
	private TextView tvDes;
	private RelativeLayout rlTitle;
	private ArrayList<View> pageViews;

	/**
	 * Holds one slot per page, null until that page's image finishes loading.
	 */
	private ArrayList<Bitmap> pageBMPs;

	/**
	 * A single dialog shared by the loads of all pages: each load start shows it, and any load end
	 * dismisses it.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		// Must run before setContentView, as the Android framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Any exception here is only logged, and the screen is left as far as setup had got. For
		// example, a missing 'imagelist' extra throws a NullPointerException at imgs.length.
		try {
			imgs = getIntent().getStringArrayExtra("imagelist");
			description = getIntent().getStringExtra("imagedes");
			imgindex = getIntent().getIntExtra("imageindex", -1);
			initindex = getIntent().getIntExtra("initindex", 0);

			main = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_showpicture, null);
			group = (ViewGroup) main.findViewById(R.id.photo_viewGroup);
			viewPager = (ViewPager) main.findViewById(R.id.photo_pager);
			tvDes = (TextView) main.findViewById(R.id.photo_descrip);
			rlTitle = (RelativeLayout) main.findViewById(R.id.photo_frame_title);
			btnRet = (Button) main.findViewById(R.id.photo_title_return);
			btnRemove = (ImageButton) main.findViewById(R.id.photo_title_remove);

			pd = new ProgressDialog(this);

			// With zero or one image the dots are hidden; INVISIBLE keeps their space in the
			// layout.
			if (imgs.length <= 1) {
				group.setVisibility(View.INVISIBLE);
			}
			if (description == null || description.isEmpty()) {
				tvDes.setVisibility(View.INVISIBLE);
			}
			// A negative or missing 'imageindex' hides the title bar. This check is the only use
			// of the passed value, since initGuideDot then sets imgindex to 0.
			if (imgindex < 0) {
				rlTitle.setVisibility(View.GONE);
			}

			// 显示的图片
			initViewPager();
			// 加载底部的原点图标
			initGuideDot();
			// 设置content view
			setContentView(main);
			// 处理界面中细节操作
			boundViewAction();

			// boundViewAction has already registered this activity as page listener. A nonzero
			// initindex therefore fires onPageSelected, which moves the focused dot and imgindex.
			// For 0 no event fires, and initGuideDot has already focused dot 0.
			viewPager.setCurrentItem(initindex);
		} catch (Exception e) {
			LogUtility.i(TAG, e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Leaves only the dot at position focused. With 4 pages and position 2, dots 0, 1 and 3
		// become unfocused.
		for (int i = 0; i < imageViews.length; i++) {
			// 被选中的图片
			imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
		imgindex = position;
	}

	/**
	 * 描述：加载当前图片组.
	 */
	private void initViewPager() {
		LinearLayout layout;

		// Both lists are filled in page order, so index i in imgs, pageViews and pageBMPs refers
		// to the same image.
		pageViews = new ArrayList<View>();
		pageBMPs = new ArrayList<Bitmap>();

		for (int i = 0; i < imgs.length; i++) {
			layout = new LinearLayout(this);
			LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			EasePhotoView iv = new EasePhotoView(this);
			// The tag carries the page index, so the load callback can store the bitmap in the
			// matching pageBMPs slot.
			iv.setTag(i);
			pageBMPs.add(null);

			iv.setClickable(true);
			iv.setLongClickable(true);

			// 点击后关闭界面
			iv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});

			// 长按实现转发操作
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					LogUtility.i(TAG, v.getTag() + ":LongClick");
					// Checks imgindex, the page on screen, not the pressed view's tag. A long
					// press before that page has loaded shows nothing but is still consumed by
					// returning true.
					if (pageBMPs.get(imgindex) != null) {// 图片下载完成才允许点击
						new MyContextMenu(ActivityShowPictures.this, R.style.selectorDialog, new String[] { "发送给朋友",
								"保存到本地" }, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								String filename = StaticFunction.getFileName(imgs[imgindex]);
								switch (msg.what) {
								case 0:
									// The forward intent gets BASE_IMAGE_SAVE joined with the same
									// file name handed to saveBitmap. If saveBitmap returns false,
									// only a toast is shown.
									if (StaticFunction.saveBitmap(pageBMPs.get(imgindex), filename)) {
										Intent intent = new Intent(ActivityShowPictures.this,
												FowardMessageActivity.class);
										intent.putExtra("forward_img_uri",
												CommonConfig.BASE_IMAGE_SAVE + filename);
										startActivity(intent);
									} else {
										Toast.makeText(ActivityShowPictures.this, "无法转发图片", Toast.LENGTH_SHORT)
												.show();
									}
									break;
								case 1:
									if (StaticFunction.saveBitmap(pageBMPs.get(imgindex), filename)) {
										Toast.makeText(ActivityShowPictures.this,
												"图片已保存到:" + CommonConfig.BASE_IMAGE_SAVE + filename,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ActivityShowPictures.this, "图片保存失败", Toast.LENGTH_SHORT)
												.show();
									}
									break;
								default:
									break;
								}
							}
						}).show();
					}
					return true;
				}
			});

			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			String imgpath = imgs[i];
			LogUtility.i(TAG, imgpath);

			ImageLoader.getInstance().displayImage(imgpath, iv, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					pd.dismiss();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((EasePhotoView) view).setImageBitmap(loadedImage);
					// Records the bitmap under the page index read back from the view's tag.
					pageBMPs.set((Integer) view.getTag(), loadedImage);
					pd.dismiss();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					pd.dismiss();
				}
			});

			// Each page is a full-size LinearLayout around the photo view, kept in pageViews for
			// the adapter to reuse.
			layout.addView(iv, ltp);
			pageViews.add(layout);
		}
	}

	/**
	 * 描述：加载底部的原点图标.
	 */
	private void initGuideDot() {
		// Makes one dot per built page, so this must run after initViewPager.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			// Each dot is 50 by 50 pixels, with 5 pixels of margin on the left and right.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(50, 50);
			margin.setMargins(5, 0, 5, 0);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews[i] = iv;
			if (i == 0) {
				imgindex = i;
				// 设置背景
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], margin);
		}
	}

	/**
	 * 描述：界面的注册事件、回调.
	 */
	private void boundViewAction() {
		// 为viewpage 设计adapter
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setCurrentItem(0);
		// 设置滑动事件的回调监听
		viewPager.addOnPageChangeListener(this);
		// 返回按钮
		btnRet.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 移除按钮
		btnRemove.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Returns the index of the shown page as 'rmindex' with RESULT_OK.
				intent.putExtra("rmindex", imgindex);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// No result is set on this path, so the caller receives no 'rmindex'.
		finish();
	}

	/**
	 * 描述：viewpage 的adapter.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default reports every page as unchanged, so the pager never
			// rebuilds pages on a data change.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// The prebuilt view is both the page and its key, which is why isViewFromObject
			// compares identity. The view keeps its loaded image while the pager removes and later
			// re-adds it.
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}
}
