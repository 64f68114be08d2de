/*
 * A tappable share card with one image and one line of text. init inflates the layout and, outside
 * the layout editor, finds both views and prepares a FinalBitmap with a placeholder icon for
 * loading and failure. bindLink then stores the type, id and link URL and fills the views. This
 * class only stores those values and hands them back through the getters and setters.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

public class ShareLinkView extends LinearLayout {
    /**
     * Named values for the card type; bindLink stores nType as given and does not check it against
     * these.
     */
    public static final int TYPE_PROJECT = 0;
    public static final int TYPE_LINK = 1;
	private ImageView mImageView;
    private TextView mTextView;
    private int mType;
    private int cpyId;
    private String linkUrl;
    private FinalBitmap mFb;
    private BitmapDisplayConfig displayConfig;
    

    public ShareLinkView(Context context) {
        super(context);
        init();
    }

    public ShareLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.view_share_link, this);
        setBackgroundResource(R.drawable.bg_light_gray_no_stroke_sel);

        // This is skipped in the layout editor, where the views and the image loader stay null.
        if (!isInEditMode())
        {
            mImageView = (ImageView)findViewById(R.id.iv_link);
            mTextView = (TextView) findViewById(R.id.tv_link);

            mFb = FinalBitmap.create(getContext());
            displayConfig = mFb.loadDefautConfig();
            displayConfig.setLoadingBitmapRes(R.drawable.icon);
            displayConfig.setLoadfailBitmapRes(R.drawable.icon);
        }
    }

    public void bindLink(int nType, int nCpyId, String strLinkUrl, String strImgUrl, String strText)
    {
        mType = nType;
        cpyId = nCpyId;
        linkUrl = strLinkUrl;
        // An empty image URL shows the bundled share drawable instead of going through the loader.
        if (StringUtil.isEmpty(strImgUrl))
        {
            mImageView.setImageResource(R.drawable.ano_loan_share);
        }
        else
        {
            mFb.display(mImageView, strImgUrl, displayConfig);
        }
        mTextView.setText(strText);
    }

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getmCpyId() {
		return cpyId;
	}

	public void setmCpyId(int cpyId) {
		this.cpyId = cpyId;
	}

	public String getmLinkUrl() {
		return linkUrl;
	}

	public void setmLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
