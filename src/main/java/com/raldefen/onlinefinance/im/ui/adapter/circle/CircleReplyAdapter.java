/*
 * Lists notifications about the user's circle posts, each row pairing the original post with what
 * someone did to it. For each row, getView parses the message's talkTxt JSON into a MessageContent
 * and picks the post preview from talkType. A text post is shown with emoticons, an image post as
 * the thumbnail of its first URL, and a custom post as an icon chosen by custom id. commentType
 * then fills the comment area with the comment text, a praise icon or a fixed mention text. It
 * also decides whether the nickname and avatar come from the commenting user or from the user
 * fields. The time is rendered as month-day hour:minute from a value in seconds.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import EnumDefinition.E_SNS_NTF_TYPE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.CircleCommentMsg;
import com.raldefen.onlinefinance.im.model.circle.new30.MessageContent;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.BitmapIconSpan;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CircleReplyAdapter extends BaseAdapter {
    private Context mContext;
    private List<CircleCommentMsg> messages;

    private FinalBitmap bitmapUtils;
    private BitmapDisplayConfig avatarConfig;
    private BitmapDisplayConfig imageConfig;
    private ExpressionUtil expressionUtil;

    public CircleReplyAdapter(Context context, List<CircleCommentMsg> circleMsgs) {
        this.mContext = context;
        // The caller's list is kept by reference; null is replaced by an empty list so getCount
        // and getView never see null.
        this.messages = circleMsgs;
        if (this.messages == null) {
            this.messages = new ArrayList<CircleCommentMsg>();
        }
        bitmapUtils = FinalBitmap.create(context);

        // Avatars and post images get separate configs so each shows its own placeholder while
        // loading and on failure.
        avatarConfig = bitmapUtils.loadDefautConfig();
        avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
        avatarConfig.setLoadingBitmapRes(R.drawable.avater);

        imageConfig = bitmapUtils.loadDefautConfig();
        imageConfig.setLoadfailBitmapRes(R.drawable.my_picture);
        imageConfig.setLoadingBitmapRes(R.drawable.my_picture);

        expressionUtil = new ExpressionUtil(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it carries no identity across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CircleCommentMsg mCircleMsg = messages.get(position);
        // Logs the whole message on every bind, including each time a row is recycled.
        Logs.v("查看别人对我的所说的评论-tostring", mCircleMsg.toString());
        ViewHolderReplyed holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_reply_messageitem, parent, false);
            holder = new ViewHolderReplyed();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.commentText = (ChatLinkTv) convertView.findViewById(R.id.tv_comment_content);
            holder.messageImage = (ImageView) convertView.findViewById(R.id.ivMessageImage);
            holder.blogText = (ChatLinkTv) convertView.findViewById(R.id.tv_blog_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderReplyed) convertView.getTag();
        }
        MessageContent mMessageContent = null;
        // A missing or malformed talkTxt leaves mMessageContent null, and each talkType branch
        // below handles that null.
        try {
            mMessageContent = new MessageContent(new JSONObject(mCircleMsg.talkTxt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CircleCommentMsg.TALK_MSG_TYPE.MESSAGE_TXT == mCircleMsg.talkType) {
            holder.messageImage.setVisibility(View.GONE);
            holder.blogText.setVisibility(View.VISIBLE);
            if (mMessageContent != null) {
                // Emoticon images are sized to 1.3 times the text size and truncated to int; for
                // example, 14 px text gives 14 × 1.3 = 18.2, so the images are 18 px.
                SpannableString spannableString = expressionUtil.getEmoticonsText(getCommentText(mMessageContent), (int) (holder.blogText.getTextSize() * 1.3));
                holder.blogText.setText(spannableString);
                Logs.v("查看别人对我的所说的评论", "查看别人对我的所说的评论");
                Logs.v("查看别人对我的所说的评论", spannableString.toString());
            } else {
                holder.blogText.setText("");
            }
        } else if (CircleCommentMsg.TALK_MSG_TYPE.MESSAGE_IMAGE == mCircleMsg.talkType) {
            holder.messageImage.setVisibility(View.VISIBLE);
            holder.blogText.setVisibility(View.GONE);
            // getImageUrl returns an empty string when there is no content or no URL, and that
            // empty string is still handed to display.
            String headUrl = getImageUrl(mMessageContent);
            bitmapUtils.display(holder.messageImage, headUrl, imageConfig);
        } else if (CircleCommentMsg.TALK_MSG_TYPE.MESSAGE_CUSTOM == mCircleMsg.talkType) {
            holder.blogText.setVisibility(View.GONE);
            holder.messageImage.setVisibility(View.VISIBLE);
            if (mMessageContent != null) {
                // Custom ids 3, 4 and 5 each map to a fixed icon; any other id, or missing
                // content, clears the image with resource 0.
                switch (mMessageContent.getCustomId()) {
                    case 3:
                        holder.messageImage.setImageResource(R.drawable.icon_cpy_circle);
                        break;
                    case 4:
                        holder.messageImage.setImageResource(R.drawable.icon_project);

                        break;
                    case 5:
                        holder.messageImage.setImageResource(R.drawable.icon_web_link);
                        break;
                    default:
                        holder.messageImage.setImageResource(0);
                        break;
                }
            } else {
                holder.messageImage.setImageResource(0);
            }
        } else {
            // An unknown talkType only logs, so the preview views keep whatever visibility and
            // content the recycled row last had.
            Logs.logD("Reply-Adapter", "mCircleMsg.talkType --- " + mCircleMsg.talkType);
        }
        // Both stay null when commentType matches none of the branches, and are then passed on to
        // the avatar load and to doEmpty.
        String nickName = null;
        String avatarUrl = null;
        if (mCircleMsg.commentType == E_SNS_NTF_TYPE.TYPE_SNS_COMMENTS_TYPE) {
            SpannableString spannableString = expressionUtil.getEmoticonsText(mCircleMsg.commentTxt, (int) (holder.commentText.getTextSize() * 1.3));
            holder.commentText.setText(spannableString);
            nickName = mCircleMsg.commentUserNick;
            avatarUrl = mCircleMsg.commentUserAvatar;
        } else if (mCircleMsg.commentType == E_SNS_NTF_TYPE.TYPE_SNS_LOVE_TYPE) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The four characters of "icon" are a placeholder: the span over 0..4 replaces them
            // with the praise bitmap, so the text must stay exactly four characters long.
            spannableStringBuilder.append("icon");
            // The bitmap is decoded from resources again on each bind of a praise row.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.circle_praise02);
            spannableStringBuilder.setSpan(new BitmapIconSpan(mContext, bitmap), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.commentText.setText(spannableStringBuilder, BufferType.SPANNABLE);

            nickName = mCircleMsg.commentUserNick;
            avatarUrl = mCircleMsg.commentUserAvatar;
        } else if (mCircleMsg.commentType == E_SNS_NTF_TYPE.TYPE_AT) {
            holder.commentText.setText("提到了你");
            // A mention takes the name and avatar from userNick and userAvatar, whereas comments
            // and praise use the commenting user's fields.
            nickName = mCircleMsg.userNick;
            avatarUrl = mCircleMsg.userAvatar;
        } else {
            Logs.v("Reply-Adapter", "mCircleMsg.commentType --- " + mCircleMsg.commentType);
        }
        bitmapUtils.display(holder.avatar, StringUtil.getThumbPicturUrls(avatarUrl), avatarConfig);
        holder.nickName.setText(StringUtil.doEmpty(nickName));
        holder.timeText.setText(formatTime(mCircleMsg.time));
        return convertView;
    }

    private String getImageUrl(MessageContent messageContent) {
        if (messageContent == null) {
            return "";
        } else {
            if (messageContent.getUrl() == null || messageContent.getUrl().length == 0) {
                return "";
            } else {
                // Only the first URL of the post is shown, converted to its thumbnail form.
                return StringUtil.getThumbPicturUrls(messageContent.getUrl()[0]);
            }
        }
    }

    private String getCommentText(MessageContent messageContent) {
        if (messageContent == null) {
            return "";
        } else {
            // The preview text of a text post comes from the content's customData field.
            return StringUtil.doEmpty(messageContent.getCustomData());
        }
    }

    final String format = "MM-dd HH:mm";
    SimpleDateFormat dateFormat;

    /**
     * The formatter is created lazily on first use and reused for every later row.
     */
    private String formatTime(long time) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        }
        // The time is in seconds and is scaled to milliseconds for Date; for example, 1000 becomes
        // 1,000,000 ms.
        return dateFormat.format(new Date(time * 1000));
    }

    final class ViewHolderReplyed {
        CircleImageView avatar;
        TextView nickName;
        TextView timeText;
        ChatLinkTv commentText;
        ImageView messageImage;
        ChatLinkTv blogText;
    }
}
