/*
 * Shows a project card, with head image and project title, in the circle composer and publishes it
 * as a circle message. handleCallback takes a ShareProjectBean, or a fresh empty one for null, and
 * binds it to the ivAvatar and tvTitle views. publish stores the typed text as the project's
 * remark and serializes the bean into the inherited message content under custom id 4. It then
 * adds a type-3 BlogMsgRequestMdl30 to CircleMsgFailDb and starts the circle send service.
 * ProjectShareHolder serializes the same bean type but differs in view ids, placeholder image and
 * custom id.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.CircleMessageUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class ProjectShareCardHolder extends CirclePublisher {
    /**
     * Null until handleCallback runs; publish writes the remark into it.
     */
    private ShareProjectBean mProject;
    private ImageView ivImage;
    private TextView tvTitle;
    private FinalBitmap mFb;
    private BitmapDisplayConfig mImageConfig;

    public ProjectShareCardHolder(Context context, ViewGroup holder, int contentViewId) {
        super(context, holder, contentViewId);
        ivImage = (ImageView) holder.findViewById(R.id.ivAvatar);
        tvTitle = (TextView) holder.findViewById(R.id.tvTitle);
        // Unlike the other share holders, the bitmap loader here is built from the passed context.
        mFb = FinalBitmap.create(context);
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
        // A null argument gives an empty ShareProjectBean, so getHeadImage and getProjectTitle
        // have an object to read; any other type fails the cast.
        if (data != null) {
            mProject = (ShareProjectBean) data;
        } else {
            mProject = new ShareProjectBean();
        }
        mFb.display(ivImage, mProject.getHeadImage(), mImageConfig);
        tvTitle.setText(mProject.getProjectTitle());
    }
    @Override
    public void publish(String content, MyLocationPoiSearchInfo mPoiInfo, List<UserInfo> users) {
        BlogMsgRequestMdl30 blogMsgRequestMdl3 = new BlogMsgRequestMdl30();
        blogMsgRequestMdl3.setMsgType(3);
        // If handleCallback never ran, the remark is dropped and getJsonString below receives
        // null.
        if (mProject != null) {
            mProject.setRemark(content);
        }
        setAtUsers(users);
        blogMsgRequestMdl3.setTargetUser(mTargetUser);
        // Custom id 4 separates this card from ProjectShareHolder's id 3, although both serialize
        // ShareProjectBean.
        this.mMessageContent.setCustomId(4);
        this.mMessageContent.setCustomData(ShareProjectBean.getJsonString(mProject));
        // Here the message content is attached before setLocationInfo runs, the reverse of the
        // order in CommonShareHolder.
        blogMsgRequestMdl3.setMessageContent(this.mMessageContent);
        setLocationInfo(mPoiInfo);
        // Queued for the send service rather than sent inline.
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
