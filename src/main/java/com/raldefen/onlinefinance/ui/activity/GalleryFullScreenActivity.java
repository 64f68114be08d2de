/*
 * Shows a list of GalleryBeans in a swipeable pager and lets the user check or uncheck them, up to
 * a cap, before returning the checked ones under "object". The list, start position, cap and
 * button label come from the launching Intent. Checks live on the beans in images, and
 * countChecked recounts them for both the limit and the button label. Submit returns RESULT_OK;
 * back, the back button and a tap on a photo return RESULT_CANCELED with the same checked list.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.raldefen.onlinefinance.ui.adapter.MyImageAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.PictureChildViewPager;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

@ELayout(Layout = R.layout.gallery_full_screen)
public class GalleryFullScreenActivity extends BelvoRiaBaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

    @EWidget(id = R.id.viewPager)
    private PictureChildViewPager viewPager;

    @EWidget(id = R.id.textTitle)
    private TextView titleText;

    @EWidget(id = R.id.btnBack)
    private Button btnBack;

    @EWidget(id = R.id.rightBtn)
    private ImageView checkImage;

    @EWidget(id = R.id.btnSubmit)
    private Button submitButton;

    private MyImageAdapter imageAdapter;
    private List<GalleryBean> images;
    /**
     * The page now shown; onPageSelected updates it, and the check button and check icon act on
     * it.
     */
    private int mPosition;
    private String confirmText;
    private int maxCount = GalleryActivity.MAX_COUNT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = (List<GalleryBean>) getIntent().getSerializableExtra("object");
        mPosition = getIntent().getIntExtra("position", 0);
        maxCount = getIntent().getIntExtra("MAX_COUNT", maxCount);
        init();
    }

    private void init() {
        changeStatusBarColor(getResources().getColor(R.color.color_000000), getResources().getColor(R.color.color_000000));
        if (this.images == null) {
            images = new ArrayList<GalleryBean>();
        }
        titleText.setText("1" + "/" + images.size());
        // The listener is registered before setCurrentItem, so a start position other than 0 fires
        // onPageSelected and replaces the "1/N" title.
        viewPager.setOnPageChangeListener(this);
        imageAdapter = new MyImageAdapter(this, images, null, this);
        viewPager.setAdapter(imageAdapter);
        int position = mPosition;
        viewPager.setCurrentItem(position);
        updateCheckIcon(mPosition);
        btnBack.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        confirmText = getIntent().getStringExtra("COMMON_KEY");
        if (StringUtil.isEmpty(confirmText)) {
            confirmText = "确定";
        }
        updateSubmitButton();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the gallery still gets the
        // checked list on back.
        setResultData(false);
        super.onBackPressed();
    }

    /**
     * The checked list is always sent; only isConfirm picks RESULT_OK over RESULT_CANCELED.
     */
    private void setResultData(boolean isConfirm) {
        Intent intent = new Intent();
        intent.putExtra("object", getCheckedImages());
        setResult(isConfirm ? RESULT_OK : RESULT_CANCELED, intent);
    }

    private ArrayList<GalleryBean> getCheckedImages() {
        ArrayList<GalleryBean> selectedImages = new ArrayList<GalleryBean>();
        for (int i = 0; i < images.size(); ++i) {
            if (images.get(i).isCheck()) {
                selectedImages.add(images.get(i));
            }
        }
        return selectedImages;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (images != null) {
            titleText.setText((position + 1) + "/" + images.size());
            mPosition = position;
            updateCheckIcon(mPosition);
        }
    }

    private void updateCheckIcon(int position) {
        // The bounds check covers an empty list and a start position past its end.
        if (position >= 0 && position < images.size()) {
            if (images.get(position).isCheck()) {
                checkImage.setImageResource(R.drawable.gallery_icon_check);
            } else {
                checkImage.setImageResource(R.drawable.gallery_icon_uncheck);
            }
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        setResultData(false);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                setResultData(false);
                finish();
                break;
            }
            case R.id.btnSubmit: {
                setResultData(true);
                finish();
                break;
            }
            case R.id.rightBtn: {
                // An empty list leaves mPosition out of range, so the tap does nothing.
                if (mPosition < 0 || mPosition >= images.size()) {
                    break;
                }
                int selectedCount = countChecked();
                GalleryBean image = images.get(mPosition);
                // With a cap of 8 and 8 checked, a new check is refused with a toast, while
                // unchecking still works.
                if (!image.isCheck() && selectedCount >= maxCount) {
                    ToastUtil.showToast("最多选择" + maxCount + "张图片");
                    return;
                }
                image.setIsCheck(!image.isCheck());
                updateCheckIcon(mPosition);
                updateSubmitButton();
            }
        }
    }

    private int countChecked() {
        int count = 0;
        for (int i = 0; i < images.size(); ++i) {
            if (images.get(i).isCheck()) {
                count++;
            }
        }
        return count;
    }

    private void updateSubmitButton() {
        // Recounts every bean, e.g. "确定(2/8)", and disables submit when none are checked.
        int selectedImages = countChecked();
        submitButton.setText(confirmText + "(" + selectedImages + "/" + maxCount + ")");
        if (selectedImages > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
