package com.seldelio.forum.localalbum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's images in a grid. With the extra "Single" true a tap picks one image and returns;
 * otherwise taps check several and "完成" returns them. The picked images are left in
 * LocalImageHelper.getCheckedItems() and the result is RESULT_OK; leaving without a pick empties
 * that list and returns RESULT_CANCELED.
 */
public class LocalAlbum extends BaseTopActivity {

    private GridView albumGrid;
    private View albumEmpty;
    private boolean single;
    private LocalImageHelper helper;
    private List<LocalImageHelper.LocalFile> images = new ArrayList<LocalImageHelper.LocalFile>();
    private AlbumAdapter adapter = new AlbumAdapter();

    @Override
    public int getContentView() {
        return R.layout.activity_local_album;
    }

    @Override
    public void findView() {
        super.findView();
        albumGrid = (GridView) findViewById(R.id.albumGrid);
        albumEmpty = findViewById(R.id.albumEmpty);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        helper = LocalImageHelper.getInstance(this);
        helper.getCheckedItems().clear();
        single = getIntent().getBooleanExtra("Single", false);
        title.setText("相册");
        if (!single) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("完成");
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (helper.getCheckedItems().isEmpty()) {
                        cancel();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
        albumGrid.setAdapter(adapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalImageHelper.LocalFile file = images.get(position);
                List<LocalImageHelper.LocalFile> checked = helper.getCheckedItems();
                if (single) {
                    checked.clear();
                    checked.add(file);
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                if (checked.contains(file)) {
                    checked.remove(file);
                } else {
                    checked.add(file);
                }
                rightText.setText(checked.isEmpty() ? "完成" : "完成(" + checked.size() + ")");
                adapter.notifyDataSetChanged();
            }
        });
        // The scan reads MediaStore, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.initImage(LocalAlbum.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images = helper.getImages();
                        albumEmpty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        helper.getCheckedItems().clear();
        setResult(RESULT_CANCELED);
        finish();
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(LocalAlbum.this).inflate(R.layout.item_local_album, parent, false);
            }
            LocalImageHelper.LocalFile file = images.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.albumImage);
            ImageView check = (ImageView) convertView.findViewById(R.id.albumCheck);
            ImageLoader.getInstance().displayImage("file://" + file.getPath(), image);
            if (single) {
                check.setVisibility(View.GONE);
            } else {
                check.setVisibility(View.VISIBLE);
                check.setImageResource(helper.getCheckedItems().contains(file) ? R.drawable.base_album_checked : R.drawable.base_album_unchecked);
            }
            return convertView;
        }
    }
}
