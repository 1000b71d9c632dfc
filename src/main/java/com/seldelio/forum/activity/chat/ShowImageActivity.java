package com.seldelio.forum.activity.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseActivity;
import com.seldelio.forum.view.MatrixImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows one zoomable image. The "url" extra is an http(s) url or, for a chat image still being
 * sent, a local file path.
 */
public class ShowImageActivity extends BaseActivity {

    private FrameLayout showImageRoot;
    private View progressBar;

    @Override
    public int getContentView() {
        return R.layout.activity_show_image;
    }

    @Override
    public void findView() {
        showImageRoot = (FrameLayout) findViewById(R.id.showImageRoot);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "file://" + url;
        }
        MatrixImageView imageView = new MatrixImageView(this);
        // Index 0 puts the image below the progress view already in showImageRoot, so the spinner
        // stays on top while loading.
        showImageRoot.addView(imageView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
