/*
 * Shows a generic share card in the circle post composer and publishes it as a circle message.
 * handleCallback receives a CircleCommonShareBean, or builds an empty one when given null, and
 * fills the card's image and title from it. publish then writes the typed text into that bean as
 * its remark and serializes it into the inherited message content under custom id 5. It then
 * queues a BlogMsgRequestMdl30 of message type 3 in CircleMsgFailDb and starts the circle send
 * service. handleCallback has to run before publish for the bean to exist.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.CircleCommonShareBean;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.CircleMessageUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

/**
 * 圈子分享
 */
public class CommonShareHolder extends CirclePublisher {
    /**
     * Set only by handleCallback; publish reads it and writes the remark into it.
     */
    private CircleCommonShareBean mShareBean;
    private ImageView ivImage;
    private TextView tvTitle;
    FinalBitmap mFb;
    BitmapDisplayConfig mImageConfig;

    public CommonShareHolder(Context context, ViewGroup holder, int contentViewId) {
        super(context, holder, contentViewId);
        ivImage = (ImageView) holder.findViewById(R.id.iv_link);
        tvTitle = (TextView) holder.findViewById(R.id.tv_link);
        // The bitmap loader is built from the application context, not the passed context, and the
        // avater drawable is shown both while loading and when loading fails.
        mFb = FinalBitmap.create(OnLineApplication.getContext());
        mImageConfig = mFb.loadDefautConfig();
        mImageConfig.setLoadfailBitmapRes(R.drawable.avater);
        mImageConfig.setLoadingBitmapRes(R.drawable.avater);
        holder.setBackgroundColor(context.getResources().getColor(R.color.color_F3F3F3));
    }

    @Override
    public boolean validate(String content) {
        // Every input passes, including null or empty text.
        return true;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void handleCallback(Object data) {
        // Null data yields an empty bean, so the display calls below still get an object; data of
        // any other type than CircleCommonShareBean fails the cast.
        if (data == null) {
            mShareBean = new CircleCommonShareBean();
        } else {
            mShareBean = (CircleCommonShareBean) data;
        }
        mFb.display(ivImage, mShareBean.imageUrl, mImageConfig);
        tvTitle.setText(mShareBean.shareTitle);
    }
    @Override
    public void publish(String content, MyLocationPoiSearchInfo mPoiInfo, List<UserInfo> users) {
        BlogMsgRequestMdl30 blogMsgRequestMdl3 = new BlogMsgRequestMdl30();
        blogMsgRequestMdl3.setMsgType(3);
        // When handleCallback has not run, the remark is skipped and the null bean is still handed
        // to getJsonString below.
        if (mShareBean != null) {
            mShareBean.remark =content;
        }
        // mTargetUser is read only after setAtUsers has run with this call's users.
        setAtUsers(users);
        blogMsgRequestMdl3.setTargetUser(mTargetUser);
        // Custom id 5 marks this payload; ProjectShareCardHolder uses 4 and ProjectShareHolder 3,
        // all under message type 3.
        mMessageContent.setCustomId(5);
        mMessageContent.setCustomData(CircleCommonShareBean.getJsonString(mShareBean));
        setLocationInfo(mPoiInfo);
        blogMsgRequestMdl3.setMessageContent(mMessageContent);
        // The request is stored in CircleMsgFailDb first and the send service is started
        // afterwards, instead of sending from here.
        CircleMsgFailDb.getInstance(mContext).add(blogMsgRequestMdl3);
        CircleMessageUtil.startCircleSendService(mContext);
    }

    @Override
    public void onActivityResultData(Intent data) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public boolean hasContent(String content) {
        // Reports no content whatever text is passed.
        return false;
    }

    @Override
    public void clearImageUrls() {

    }
}
