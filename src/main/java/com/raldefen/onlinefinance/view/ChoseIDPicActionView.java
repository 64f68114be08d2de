/*
 * Opens a bottom popup asking for one of three ID photos, with title and sample image picked by a
 * type code, and reports that type when the camera button is tapped. init puts the inflated menu
 * into a PopupWindow that exists for the view's whole life. showAt animates the panel, opens the
 * popup at the bottom of the parent's window, then sets the button label, title and image.
 * setOnItemListener must be called for the camera button to do anything.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/***
 * 选择证件照片
 * 前 背 手持 三种界面
 */
public class ChoseIDPicActionView extends LinearLayout implements View.OnClickListener {

    private LinearLayout popupLayout;
    private Context context;
    private PopupWindow popupWindow = null;
    private ImageView picImage;
    private TextView titleView;
    private TextView cameraButton;
    private int mType;
    private OnPicTypeListener listener;

    public ChoseIDPicActionView(Context context) {
        this(context, null);
    }

    public ChoseIDPicActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.identity_upload_activity_menu_cg, this);
        popupLayout = (LinearLayout) findViewById(R.id.ll_popup);
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(RadioGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
        // An empty drawable background, together with focusable and outside-touchable, lets a
        // touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        titleView = (TextView) view.findViewById(R.id.menuTitle);
        picImage = (ImageView) view.findViewById(R.id.menuImg);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        cameraButton = (TextView) findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(this);
    }

    public void show(View parent, int type) {
        showAt(parent, type, false);
    }

    public void showAt(View parent, int picType, boolean isRefrsh) {
        // 背景动画
        popupLayout.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.pic_translate_in));
        // 菜单弹出
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // The third argument only changes the camera button label; show always passes false.
        if (isRefrsh) {
            cameraButton.setText("重新拍摄");
        } else {
            cameraButton.setText("拍照");
        }
        // The type is kept so the camera click reports the code this popup was last opened with.
        // Codes other than 0, 1 and 2 keep the previous title and image.
        mType = picType;
        switch (picType) {
            case 0:
                titleView.setText("上传身份证正面照片\n如下例图");
                picImage.setImageResource(R.drawable.icon_front_bg);
                break;
            case 1:
                titleView.setText("上传身份证背面照片\n如下例图");
                picImage.setImageResource(R.drawable.icon_reverse_bg);
                break;
            case 2:
                titleView.setText("上传手持身份证正面照片\n如下例图");
                picImage.setImageResource(R.drawable.icon_shouchi_bg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCamera:
                // With no listener, tapping the camera button leaves the popup open and does
                // nothing. Cancel only closes it and stops the panel animation.
                if (listener != null) {
                    listener.onPicSelected(mType);
                    popupWindow.dismiss();
                    popupLayout.clearAnimation();
                }
                break;
            case R.id.btnCancel:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupLayout.clearAnimation();
                }
                break;
        }
    }

    public void setOnItemListener(OnPicTypeListener listener) {
        this.listener = listener;
    }

    public interface OnPicTypeListener {
        void onPicSelected(int type);
    }
}
