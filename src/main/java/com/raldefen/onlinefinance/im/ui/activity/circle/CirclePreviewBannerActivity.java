/*
 * Full-screen pager for previewing a list of gallery images passed in through the intent, starting
 * at the given position. The page the user settles on is tracked. Back or tapping an image closes
 * the screen, while submit returns the current image's uri to the caller.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.raldefen.onlinefinance.ui.adapter.MyImageAdapter;
import com.raldefen.onlinefinance.view.PictureChildViewPager;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * banner预览界面
 */
@ELayout(Layout = R.layout.activity_circle_preview_banner)
public class CirclePreviewBannerActivity extends BelvoRiaBaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PhotoViewAttacher.OnViewTapListener {

    @EWidget(id = R.id.viewPager)
    private PictureChildViewPager viewPager;
    private MyImageAdapter imageAdapter;

    @EWidget(id = R.id.textTitle)
    private TextView titleText;

    /**
     * Index of the page currently shown. It starts from the intent's "position" extra (default 0)
     * and is used by submit.
     */
    private int mPosition = 0;
    private List<GalleryBean> galleryList;

    @EWidget(id = R.id.btnBack)
    private Button btnBack;

    @EWidget(id = R.id.btnSubmit)
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "object" extra is expected to be a serialized list of GalleryBean. A missing extra
        // becomes an empty list in init.
        galleryList = (List<GalleryBean>) getIntent().getSerializableExtra("object");
        mPosition = getIntent().getIntExtra("position", 0);
        init();
    }

    private void init() {
        changeStatusBarColor(getResources().getColor(R.color.color_000000),
                getResources().getColor(R.color.color_000000));
        // An empty list keeps the adapter from receiving null when no images were passed.
        if (galleryList == null) {
            galleryList = new ArrayList<GalleryBean>();
        }
        viewPager.setOnPageChangeListener(this);
        // The activity is passed as the tap listener, so tapping an image ends up in onViewTap.
        imageAdapter = new MyImageAdapter(this, galleryList, null, this);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(mPosition);
        btnBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (galleryList != null) {
            // Records the settled page so submit returns the image the user is looking at.
            mPosition = position;
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on the image closes the preview without returning a result.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSubmit:
                // Puts the current image's uri into the launching intent as "file_path" and
                // returns it with RESULT_OK.
                setResult(RESULT_OK, getIntent().putExtra("file_path", galleryList.get(mPosition).getUri()));
                finish();
                break;
        }
    }
}
