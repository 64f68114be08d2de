/*
 * Shows the pictures from the "object" extra in a pager. When COMMON_KEY is true or absent, the
 * user can delete the current picture after a confirm dialog. Deletion is either local only
 * ("keyboolean") or a server request through AccountRequest, whose success is handled in
 * onHandBack as command 719. Both paths end in removePicture, which drops the picture, records its
 * index, rebuilds the adapter and reselects a page. finish is overridden so that, once anything
 * was removed, the caller receives the trimmed list, the removed indexes and flags, whichever way
 * the page closes.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.ui.adapter.MyImageAdapter;
import com.raldefen.onlinefinance.util.BitmapUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.OptionItemView;
import com.raldefen.onlinefinance.view.PictureChildViewPager;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.frame.controller.bitmap.FinalBitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 显示图库页面，showDeleteButton为true时右上角显示删除按钮
 */
public class MyImageDeleteActivity extends BelvoRiaBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {
    private final int saveToPhoneMenuId = 11;
    private MyImageAdapter adapter;
    private int mPosition;
    private TitleView mTitleView;
    /**
     * Every message dismisses progress, and what 100 also toasts msg.obj as text. Returning false
     * lets the Handler's own handleMessage run afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private AccountRequest pictureDeleter;
    private List<PictureInfo> pictureList;
    /**
     * Index each removed picture had at the moment of its removal, in removal order. Later entries
     * are relative to the already shortened list; for example, deleting index 1 twice from [a, b,
     * c] records 1 and 1 (b, then c).
     */
    private List<Integer> deletedPositions = new ArrayList<Integer>();
    private PictureChildViewPager viewPager;
    /**
     * Set by removePicture. finish returns a result only when it is true.
     */
    private boolean changed = false;
    /**
     * Limits the no-network toast on page changes to once per activity instance.
     */
    private boolean networkWarned = false;
    /**
     * Set when a server-deleted picture's assort name is 手持照, and returned under "keyboolean".
     */
    private boolean handHeldDeleted = false;        //手持照删除标识
    private boolean localOnly = false;            //为true时只在本地移除图片，不请求服务器删除
    private boolean showDeleteButton;            //是否有删除按钮

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_image_delete_layout);
        pictureDeleter = new AccountRequest(mediatorName);
        pictureList = (List<PictureInfo>) getIntent().getSerializableExtra("object");
        mPosition = getIntent().getIntExtra("position", 0);
        // COMMON_KEY and keyboolean are reused as keys. On input they mean "show the delete
        // button" and "local-only deletion"; in finish they carry changed and handHeldDeleted.
        showDeleteButton = getIntent().getBooleanExtra("COMMON_KEY", true);
        localOnly = getIntent().getBooleanExtra("keyboolean", localOnly);
        if (pictureList != null) {
            for (PictureInfo pictureInfo : pictureList) {
                normalizeThumbUrl(pictureInfo);
            }
        }
        init();
    }

    /**
     * Same rewrite as in the viewer: an http URL ending in _s plus jpg, jpeg, png, bmp or gif
     * loses the _s, so a_s.png becomes a.png. Anything else stays.
     */
    private void normalizeThumbUrl(PictureInfo pictureInfo) {
        String thumbUrl = pictureInfo.getPicServiceUrl();
        if (thumbUrl != null) {
            if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.jpg")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.jpg", ".jpg"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.jpeg")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.jpeg", ".jpeg"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.png")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.png", ".png"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.bmp")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.bmp", ".bmp"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.gif")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.gif", ".gif"));
            }
        }
    }

    private void init() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        if (showDeleteButton) {
            Button rightBtn = (Button) findViewById(R.id.right_btn);
            rightBtn.setBackgroundResource(R.drawable.head_icon_delete_sel);
            rightBtn.setText("");
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(this);
        }
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("返回");
        viewPager = (PictureChildViewPager) findViewById(R.id.viewpager);
        viewPager.setPageMargin(0);
        viewPager.addOnPageChangeListener(this);
        adapter = new MyImageAdapter(getApplicationContext(), pictureList, this, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mPosition);
        // Called directly so the title counter and network check run for the starting page even
        // when setCurrentItem reports no page change.
        onPageSelected(mPosition);
    }

    /**
     * Does nothing without a network, even in local-only mode, and ignores positions past the end.
     * Local-only removes the picture at once. Otherwise a blocking progress and server request
     * start only if the picture has a file id, and removal waits for the reply.
     */
    public void deletePicture(int position) {
        if (!Tools.isNetWorkAvailable()) {
            ToastUtil.showToast("网络连接异常，请检查网络");
            return;
        }
        if (position < pictureList.size()) {
            // The index is recorded in removePicture, only once the picture is actually removed.
            PictureInfo pictureInfo = pictureList.get(position);
            if (localOnly) {
                removePicture(pictureInfo);
            } else if (!TextUtils.isEmpty(pictureInfo.getFileID())) {
                showProgressNoCancle(null);
                pictureDeleter.deleteUploadFile(pictureInfo);
            }
        }
    }

    @Override
    public void finish() {
        // With no change the result is left at its default, and only when something was removed
        // are the extras attached to the launching intent with RESULT_OK.
        if (changed) {
            Intent intent = getIntent();
            intent.putExtra("object", (Serializable) pictureList);
            intent.putExtra("deleteList", (Serializable) deletedPositions);
            intent.putExtra("COMMON_KEY", changed);
            intent.putExtra("keyboolean", handHeldDeleted);

            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void setBackText() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // 1-based title; for example, page 0 of 4 reads "1/4". mPosition is what the delete button
        // acts on.
        mTitleView.setTitle((position + 1) + "/" + pictureList.size());

        mPosition = position;

        if (!Tools.isNetWorkAvailable() && !networkWarned) {
            ToastUtil.showToast("网络连接异常，请检查网络");
            networkWarned = true;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        showImageMenu((PhotoView) v);
        return false;
    }

    @Override
    public void onViewTap(View arg0, float arg1, float arg2) {
        // A tap closes the page through the overridden finish, so a pending result is still
        // delivered.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                CommonDialog.create(this, CDialogType.C_TYPE_TEXT)
                        .setDialogWidth(Tools.dip2px(260.0F))
                        .setListener(new DialogCallback() {
                            @Override
                            public boolean okBtnClick(CommonDialog dialog) {
                                // Deletes whichever page is current when the user confirms.
                                MyImageDeleteActivity.this.deletePicture(MyImageDeleteActivity.this.mPosition);
                                return super.okBtnClick(dialog);
                            }
                        })
                        .showWithText(null, "确定要删除该照片吗？", "确定", "取消");
                break;

            default:
                break;
        }
    }

    @Override
    public void onException(int command, int status, String msg) {
        super.onException(command, status, msg);
        dismissProgress();
        // A failure dismisses progress and shows the message; the picture stays in the list.
        ToastUtil.showToast(msg);
    }

    @Override
    public void onHandBack(Object obj, int cmdId) {
        dismissProgress();
        switch (cmdId) {
            case 719:
                // The payload is a ResultInfo whose data is the deleted PictureInfo. A 手持照 assort
                // name marks handHeldDeleted before removal.
                PictureInfo pictureInfo = (PictureInfo) ((ResultInfo) obj).getData();
                if ("手持照".equals(pictureInfo.getAssortName())) {
                    handHeldDeleted = true;
                }
                removePicture(pictureInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Finds the picture with indexOf (so by equals), records that index, removes it and marks the
     * result changed; an empty list also requests finish. The adapter is rebuilt on the shortened
     * list. If the current page was the last, the position steps back one: deleting page index 2
     * of 3 leaves mPosition 1 in a list of 2.
     */
    private void removePicture(PictureInfo pictureInfo) {
        int removedIndex = pictureList.indexOf(pictureInfo);
        if (removedIndex >= 0) {
            deletedPositions.add(removedIndex);
        }
        pictureList.remove(pictureInfo);
        changed = true;
        if (pictureList.size() == 0) {
            finish();
        }
        adapter = new MyImageAdapter(this, pictureList, this, this);
        viewPager.setAdapter(adapter);
        if (mPosition == pictureList.size()) {
            mPosition--;
        }
        viewPager.setCurrentItem(mPosition);
        onPageSelected(mPosition);
    }

    /**
     * 显示图片菜单
     */
    private void showImageMenu(final PhotoView obj) {
        final PictureInfo pictureInfo = (PictureInfo) obj.getTag();
        // No menu is shown when the page view carries no PictureInfo tag. Only save and cancel are
        // offered here.
        if (pictureInfo != null) {
            ContentDialog dialog = ContentDialog.create(this);
            dialog.addItem(new OptionItemView(saveToPhoneMenuId, R.layout.view_item_single_textview, "保存到手机"));
            dialog.addItem(new OptionItemView(-2, R.layout.pitem_blank, ""));
            dialog.addItem(new OptionItemView(-1, R.layout.view_item_single_textview, "取消"));
            dialog.setClickListener(new ButtonClickListener() {
                @Override
                public void onItemClick(ContentDialog dialog, int type) {
                    dialog.dismiss();
                    Bitmap bitmap;
                    switch (type) {
                        case saveToPhoneMenuId:
                            FinalBitmap fb = FinalBitmap.create(MyImageDeleteActivity.this);
                            // Prefers the cached bitmap for the service URL and falls back to the
                            // view's drawing cache. If neither is available it skips saving
                            // without a toast.
                            bitmap = fb.getBitmapFromCache(pictureInfo.getPicServiceUrl());
                            if (bitmap == null) {
                                obj.setDrawingCacheEnabled(true);
                                bitmap = obj.getDrawingCache();
                            }

                            if (bitmap != null) {
                                BitmapUtil.saveImage(getApplicationContext(), bitmap, false);
                                ToastUtil.ShowAlphaToast(R.drawable.icon_success, "已保存到手机");
                            }
                            break;
                    }
                }
            }).showFromBottom();
        }
    }
}
