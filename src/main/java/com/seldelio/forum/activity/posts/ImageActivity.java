/*
 * Full-screen image viewer. initData splits the comma-separated urls extra into pages, builds one
 * view per URL up front, and opens the pager at the page whose URL equals the url extra. GIFs go
 * to a SimpleDraweeView and other images to a MatrixImageView loaded through ImageLoader; the
 * first load of either kind to end hides the shared progress bar. A small adapter attaches and
 * detaches those prebuilt views, while the arrows and the page listener move the pager and keep
 * the "n/total" counter in step. initData uses viewPager and image_num, so findView must run
 * before it.
 */
package com.seldelio.forum.activity.posts;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;
import com.seldelio.forum.view.MatrixImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 原图查看
 */
public class ImageActivity extends BaseFragmentActivity {

    protected TextView back;
    protected TextView title;
    protected TextView rightText;

    private TextView image_num;
    private ImageView image_left;
    private ImageView image_right;
    private ViewPager viewPager;
    private String currentUrl;
    /**
     * Holds one prebuilt page per entry of urls, in the same order, so an adapter position is also
     * an index into urls.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private String[] urls;

    public void findView() {

        back = (TextView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);
        image_num = (TextView) findViewById(R.id.image_num);
        image_left = (ImageView) findViewById(R.id.image_left);
        image_right = (ImageView) findViewById(R.id.image_right);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("图片");

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The previous arrow stops at page 0 and does not wrap around.
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                if (currentItem - 1 >= 0) {
                    viewPager.setCurrentItem(currentItem - 1);
                }
            }
        });

        // The next arrow stops at the last page, urls.length - 1; it reads urls, which initData
        // fills.
        image_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                if ((currentItem + 1) < urls.length)
                    viewPager.setCurrentItem(currentItem + 1);
            }
        });
    }

    public void initData() {
        currentUrl = getIntent().getStringExtra("url");
        urls = getIntent().getStringExtra("urls").split(",");
        // num ends as the last index whose URL equals currentUrl and stays 0 with no match.
        // Example: urls "a.jpg,b.gif,c.png" and url "b.gif" give num 1 and the counter "2/3".
        int num = 0;
        for (int i = 0; i < urls.length; i++) {

            // Only a lowercase or all-uppercase .gif suffix matches; mixed-case or other
            // extensions take the MatrixImageView branch.
            if (urls[i].endsWith(".gif") || urls[i].endsWith(".GIF")) {
                SimpleDraweeView imageView = new SimpleDraweeView(this);
                SimpleDraweeViewUtil.setSimpleDraweeImageURI(imageView, urls[i]);
                // A GIF that finishes or fails hides the shared progress bar too.
                ((AbstractDraweeController) imageView.getController()).addControllerListener(new BaseControllerListener<Object>() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });
                imageViews.add(imageView);
            } else {
                MatrixImageView imageView = new MatrixImageView(this);
                // Failure, completion and cancellation all hide the progress bar; nothing happens
                // when loading starts.
                ImageLoader.getInstance().displayImage(urls[i], imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });
                imageViews.add(imageView);
            }
            if (currentUrl.equals(urls[i])) {
                num = i;
            }
        }
        viewPager.setAdapter(new ViewPagerAdapter());
        // Keeps up to three pages on each side of the current one attached, so nearby pages are
        // not detached and re-added while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new OnPageChangeListener());
        viewPager.setCurrentItem(num);
        // The counter is one-based: index 0 of three pages shows "1/3".
        image_num.setText((num + 1) + "/" + urls.length);
    }

    public int getContentView() {
        return R.layout.activity_image;
    }

    /**
     * Pages are never created here. instantiateItem attaches the stored view and returns it as its
     * own key, which is why isViewFromObject is an identity check. destroyItem only detaches the
     * view, so its loaded image is kept for when the page returns.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position), 0);
            return imageViews.get(position);
        }

    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the counter in step with both swipes and arrow taps, since setCurrentItem also
         * selects the page.
         */
        @Override
        public void onPageSelected(int position) {
            image_num.setText((position + 1) + "/" + urls.length);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
