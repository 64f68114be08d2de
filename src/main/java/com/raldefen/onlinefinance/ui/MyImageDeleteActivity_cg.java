/*
 * Shows a swipeable, full-screen gallery of pictures handed over in the launching intent, starting
 * at a given index. As pages change, the title shows the one-based position and total, and a
 * missing network is reported once per screen. The adapter receives this activity as its
 * long-press and tap listener. A long press opens a bottom dialog whose save option writes the
 * image to the phone. A single tap closes the screen.
 */
package com.raldefen.onlinefinance.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.ui.adapter.MyImageAdapter;
import com.raldefen.onlinefinance.util.BitmapUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.OptionItemView;
import com.raldefen.onlinefinance.view.PictureChildViewPager;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.frame.controller.bitmap.FinalBitmap;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyImageDeleteActivity_cg extends BelvoRiaBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {
    private PictureChildViewPager viewPager;    //滑动图片
    private List<PictureInfo> pictureList = null;//获取取图片集合
    private MyImageAdapter adapter;
    private int mPosition;
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_DATA_PIC_INFO = "DATA_PIC_INFO";
    private TitleView mTitleView;

    private boolean saving;

    private final int saveActionCode = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_image_delete_layout);
        // Start index defaults to 0 when the caller passes none.
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // Callers must supply this list, since the title and adapter both read its size.
        pictureList = (List<PictureInfo>) getIntent().getSerializableExtra(EXTRA_DATA_PIC_INFO);
        init();
    }

    @Override
    protected void setBackText() {
    }

    private void init() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        final Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("返回");
        viewPager = (PictureChildViewPager) findViewById(R.id.viewpager);
        viewPager.setPageMargin(0);
        viewPager.addOnPageChangeListener(this);
        adapter = new MyImageAdapter(getApplicationContext(), pictureList, this, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mPosition);
        // Called directly so the title is set even when the start index is 0, where the pager sees
        // no page change and would not notify the listener.
        onPageSelected(mPosition);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    private boolean isTipNetWork = false;
    private boolean isTipSave = false;

    @Override
    public void onPageSelected(int position) {
        // For example, position 2 of a five-picture list shows "3/5".
        mTitleView.setTitle((position + 1) + "/" + pictureList.size());
        mPosition = position;
        // The flag limits the offline toast to the first page shown without network, however many
        // pages are swiped afterwards.
        if (!Tools.isNetWorkAvailable() && !isTipNetWork) {
            ToastUtil.showToast("网络连接异常，请检查网络");
            isTipNetWork = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 长按图片 显示保存到手机菜单选项
     */
    @Override
    public boolean onLongClick(View v) {
        // The cast assumes long presses only come from the adapter's PhotoView pages; returning
        // false leaves the event unconsumed.
        showSaveDialog((PhotoView) v);
        return false;
    }

    /**
     * 轻按图片，退出编辑界面
     */
    @Override
    public void onViewTap(View view, float v, float v2) {
        // Any single tap on a photo leaves the gallery.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onException(int requestId, int code, String msg) {
        super.onException(requestId, code, msg);
        // Clears any progress indicator before showing the failure message returned with the
        // error.
        dismissProgress();
        ToastUtil.showToast(msg);
    }


    /**
     * 长按显示保存图片
     */
    private void showSaveDialog(final PhotoView img) {

        // The picture's info is read from the view's tag, and without it no dialog is offered.
        final PictureInfo pictureInfo = (PictureInfo) img.getTag();

        if (pictureInfo == null) {
            return;
        }
        ContentDialog saveDialog = ContentDialog.create(this);
        // Only this item carries saveActionCode; the blank (-2) and cancel (-1) items reach the
        // default branch and just close the dialog.
        saveDialog.addItem(new OptionItemView(saveActionCode, R.layout.view_item_single_textview, "保存到手机"));
        // blank separator item
        saveDialog.addItem(new OptionItemView(-2, R.layout.pitem_blank, ""));
        // cancel item
        saveDialog.addItem(new OptionItemView(-1, R.layout.view_item_single_textview, "取消"));
        saveDialog.setClickListener(new ButtonClickListener() {
                    @Override
                    public void onItemClick(ContentDialog dialog, int actionCode) {
                        dialog.dismiss();
                        switch (actionCode) {
                            case saveActionCode:
                                // The cached bitmap for the picture's service URL is preferred; if
                                // it is not cached, the view's drawing cache, meaning what is
                                // rendered on screen, is used instead.
                                Bitmap bmp = FinalBitmap.create(MyImageDeleteActivity_cg.this).getBitmapFromCache(pictureInfo.getPicServiceUrl());
                                if (bmp == null) {
                                    img.setDrawingCacheEnabled(true);
                                    bmp = img.getDrawingCache();
                                }
                                // When neither source yields a bitmap, nothing is saved and no
                                // success toast appears.
                                if (bmp != null) {
                                    BitmapUtil.saveImage(getApplicationContext(), bmp, false);

                                    ToastUtil.ShowAlphaToast(R.drawable.icon_success, "已保存到手机");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).showFromBottom();
    }


}
