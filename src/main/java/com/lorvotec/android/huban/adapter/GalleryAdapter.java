/*
 * Supplies ViewPager pages, each an ImageView showing one URL from a shared static list. initData
 * appends the URLs and getCount reports Integer.MAX_VALUE. instantiateItem picks the URL by
 * position modulo the list size, so paging cycles through the list. Each page's key object is the
 * view itself, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Static, so every adapter shares it, and initData appends to it on each call.
     */
    private static ArrayList<String> imgList = new ArrayList<>();

    public GalleryAdapter(Context ctx) {
    	this.mContext=ctx;
    }

    // effectively endless paging; items wrap around imgList
    @Override
    public int getCount() {
    	return Integer.MAX_VALUE;
    }
    /**
     * Must run before the first page is built, because instantiateItem takes the position modulo
     * the list size.
     */
    public static void initData(){
    	imgList.add("http://www.touxiang.cn/uploads/20131114/14-065802_226.jpg");
    	imgList.add("http://p4.gexing.com/G1/M00/CA/43/rBABFFHflSKimYo7AAAZiDG7IEk793_200x200_3.jpg");
    	imgList.add("http://file.qqkj.cn/upload/avatar/201407/08/09/30/53a58a354e264682.jpg!200x200.jpg");
    	imgList.add("http://d.hiphotos.baidu.com/zhidao/pic/item/b03533fa828ba61e5b65454b4734970a314e59cf.jpg");
    	imgList.add("http://v1.qzone.cc/avatar/201309/29/14/16/5247c5d5249c7550.jpg!200x200.jpg");
    	imgList.add("http://dynamic-image.yesky.com/300x-/uploadImages/upload/20140909/upload/201409/vrxnxsqcqahjpg.jpg");
    	imgList.add("http://v1.qzone.cc/avatar/201306/10/08/51/51b5230d13a18502.jpg!200x200.jpg");
    	imgList.add("http://v1.qzone.cc/avatar/201407/28/07/04/53d585660c7f3674.jpg!200x200.jpg");
    	imgList.add("http://v1.qzone.cc/avatar/201308/17/15/21/520f2495be542462.jpg!200x200.jpg");
    	imgList.add("http://v1.qzone.cc/avatar/201310/18/16/36/5260f30603230659.jpg!200x200.jpg");
    	
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

          // instantiateItem returns the ImageView as the key object, so identity matches a page to
          // its view.
          return view == object;
    }

    @Override
	public void destroyItem(ViewGroup container , int position,
			Object object) {
        container.removeView((View)object);
    }

     @Override
     public Object instantiateItem(ViewGroup container, int position) {
    	 LogUtility.i("GalleryAdapter", ""+position);
	     ImageView img = new ImageView(mContext);
	     // Each image is 30 dp square: density × 30 / 160, e.g. 60 px at density 320.
	     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.getScreenDensity()  * 30 / 160,CommonConfig.getScreenDensity() * 30 / 160);
	     // With the ten URLs added in initData, position 23 shows the URL at index 3.
	     ImageLoader.getInstance().displayImage(imgList.get(position % imgList.size()), img);
         container.addView(img, lp);
         return img;

     }

}
