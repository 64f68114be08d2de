package com.raldefen.onlinefinance.new_im.util.imgGet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片确认界面基类：显示 Intent 中的图片，确认时带回图片Uri(RESULT_OK)，取消时返回 RESULT_CONFIM_CANCEL
 */
public abstract class ConfimActivity extends Activity {
    /**
     * 与 ImageIntentHelper 的 REQ_CONFIM 相同：表示放弃这张图片
     */
    public static final int RESULT_CONFIM_CANCEL = 4004;

    private Uri imageUri;

    public abstract int loadLayoutResource();

    public abstract void init(Bundle savedInstanceState);

    public abstract void loadFile(Uri uri);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadLayoutResource());
        init(savedInstanceState);
        imageUri = getIntent().getData();
        if (imageUri != null) {
            loadFile(imageUri);
        }
    }

    /**
     * 确认使用这张图片
     */
    public void confim() {
        Intent intent = new Intent();
        intent.setData(imageUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 放弃这张图片
     */
    public void cancel() {
        setResult(RESULT_CONFIM_CANCEL);
        finish();
    }

    /**
     * Uri 对应的文件：file 直接取路径，其他按媒体库查询
     */
    public File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new File(uri.getPath());
    }
}
