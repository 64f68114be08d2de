/*
 * Lists the image files in the assets "circle" folder on a background thread, then posts message
 * 100 to a main-thread Handler, which hands the list to the grid adapter. Tapping a cell copies
 * that asset once into FileUtil.IMAGE_FILE_PATH, under a name made from the hash of its asset
 * path, and opens CirclePreviewBannerActivity with the cached path as a one-item GalleryBean list.
 * When the preview returns RESULT_OK, its "file_path" extra is passed back as this screen's result
 * and the screen finishes.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CircleGalleryAdapter;
import com.raldefen.onlinefinance.util.FileUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子：图库页面
 */
@ELayout(Layout = R.layout.activity_circle_gallery)
public class CircleGalleryActivity extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Matched in onNiWooActivityResult so that only the preview's result is forwarded.
     */
    public static final int PREVIEW_REQUEST_CODE = 911;

    @EWidget(id = R.id.circle_gallery)
    private GridView gridView;
    /**
     * Null until the loader thread creates it, so the adapter is first built with null and gets
     * the filled list from the handler.
     */
    private List<String> imagePaths;
    private CircleGalleryAdapter adapter;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        gridView.setOnItemClickListener(this);
        adapter = new CircleGalleryAdapter(this, imagePaths);
        gridView.setAdapter(adapter);
        // Runs after the adapter is set, so the handler finds a non-null adapter when the load
        // finishes.
        loadData();
    }

    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (imagePaths == null) {
                    imagePaths = new ArrayList<String>();
                }
                try {
                    String[] paths = getResources().getAssets().list("circle");
                    for (String path : paths) {
                        imagePaths.add("assets://circle/" + path);
                    }
                    // The Handler was created with the activity on the main thread, so the adapter
                    // is updated there and not on this worker thread.
                    handler.sendEmptyMessage(100);
                } catch (IOException e) {
                    // On failure no message is sent and the grid stays empty.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 数据加载完成后刷新列表
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (adapter != null) {
                        adapter.setDataList(imagePaths);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String assetPath = imagePaths.get(position);
        assetPath = assetPath.replace("assets://", "");
        File cacheFile = new File(FileUtil.IMAGE_FILE_PATH + File.separator + assetPath.hashCode());
        String cachePath = "";
        if (!cacheFile.exists()) {
            try {
                cachePath = copyAssetToCache(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy opens no preview.
                return;
            }
        } else {
            cachePath = cacheFile.getAbsolutePath();
        }

        Intent intent = new Intent(getApplicationContext(), CirclePreviewBannerActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<GalleryBean> beans = new ArrayList<GalleryBean>();
        beans.add(new GalleryBean(cachePath, false));
        // The preview reads the list under the key "object".
        bundle.putSerializable("object", beans);
        intent.putExtras(bundle);
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }

    public String copyAssetToCache(String assetPath) throws IOException {
        File cacheImageDir = new File(FileUtil.IMAGE_FILE_PATH);
        // Opened before the try block, so if the asset is missing the call throws before any
        // output file exists.
        InputStream inputStream = getAssets().open(assetPath);//得到资源文件
        File outFile = new File(FileUtil.IMAGE_FILE_PATH + File.separator + fileNameFor(assetPath));
        FileOutputStream fileOutputStream = null;
        // Stays false if the copy throws, so the finally block deletes the partial file.
        boolean copied = false;
        try {
            if (!cacheImageDir.exists()) {
                cacheImageDir.mkdirs();
            }
            fileOutputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[512];
            int count = 0;
            // Copies in 512-byte chunks until read returns -1 at the end of the asset.
            while ((count = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            // Cleared after a normal close so the finally block does not close the stream a second
            // time.
            fileOutputStream = null;
            copied = true;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (!copied) {
                outFile.delete();
            }
            inputStream.close();
        }
        // Builds the same path that onItemClick checks, so the next tap on this image finds the
        // cached copy.
        return FileUtil.IMAGE_FILE_PATH + File.separator + fileNameFor(assetPath);
    }

    public String fileNameFor(String url) {
        // String.hashCode can be negative, so a file name may begin with a minus sign.
        return "" + url.hashCode();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (requestCode == PREVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            // Other request codes, or a cancelled preview, leave this screen open.
            String path = data.getStringExtra("file_path");
            setResult(RESULT_OK, getIntent().putExtra("file_path", path));
            finish();
        }
    }
}
