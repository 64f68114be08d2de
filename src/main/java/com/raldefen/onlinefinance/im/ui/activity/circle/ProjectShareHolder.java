/*
 * Shows a project share link in the circle composer and publishes it as a circle message.
 * handleCallback takes a ShareProjectBean, or an empty one for null, and shows its head image and
 * title in the iv_link and tv_link views, the same ids CommonShareHolder uses. publish sets the
 * typed text as the bean's remark and serializes the bean into the inherited message content under
 * custom id 3. It attaches the target users and location, queues a type-3 BlogMsgRequestMdl30 in
 * CircleMsgFailDb and starts the circle send service.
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
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.CircleMessageUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class ProjectShareHolder extends CirclePublisher {
    /**
     * Filled by handleCallback; publish writes the remark into it before serializing.
     */
    private ShareProjectBean mShareBean;
    private ImageView ivImage;
    private TextView tvTitle;
    FinalBitmap mFb;
    BitmapDisplayConfig mImageConfig;

    public ProjectShareHolder(Context context, ViewGroup holder, int contentViewId) {
        super(context, holder, contentViewId);
        ivImage = (ImageView) holder.findViewById(R.id.iv_link);
        tvTitle = (TextView) holder.findViewById(R.id.tv_link);
        mFb = FinalBitmap.create(OnLineApplication.getContext());
        mImageConfig = mFb.loadDefautConfig();
        // ano_loan_share is the placeholder both while loading and on failure, in place of the
        // avater image the other share holders use.
        mImageConfig.setLoadfailBitmapRes(R.drawable.ano_loan_share);
        mImageConfig.setLoadingBitmapRes(R.drawable.ano_loan_share);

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
        // Null data yields an empty bean so the view binding below still has an object; any type
        // other than ShareProjectBean fails the cast.
        if (data == null) {
            mShareBean = new ShareProjectBean();
        } else {
            mShareBean = (ShareProjectBean) data;
        }
        mFb.display(ivImage, mShareBean.getHeadImage(), mImageConfig);
        tvTitle.setText(mShareBean.getProjectTitle());
    }
    @Override
    public void publish(String content, MyLocationPoiSearchInfo mPoiInfo, List<UserInfo> users) {
        BlogMsgRequestMdl30 blogMsgRequestMdl3 = new BlogMsgRequestMdl30();
        blogMsgRequestMdl3.setMsgType(3);
        // Skips the remark when handleCallback has not run; the null bean is still passed to
        // getJsonString.
        if (mShareBean != null) {
            mShareBean.setRemark(content);
        }
        // The JSON is built right after the remark is set, so it carries content as the remark;
        // custom id 3 distinguishes this holder from the card holder's 4.
        mMessageContent.setCustomId(3);
        mMessageContent.setCustomData(ShareProjectBean.getJsonString(mShareBean));
        setAtUsers(users);
        blogMsgRequestMdl3.setTargetUser(mTargetUser);
        setLocationInfo(mPoiInfo);
        blogMsgRequestMdl3.setMessageContent(mMessageContent);
        // Stored for the send service, which is started next, instead of being sent here.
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
