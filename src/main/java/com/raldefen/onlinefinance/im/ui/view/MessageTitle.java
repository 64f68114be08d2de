/*
 * Banner that slides down in a chat screen to show one of three notices: a followed user, a
 * stranger with a follow button, or an @-mention with the sender's avatar, name and last message.
 * show clears the previous content, inflates the layout for the given type and binds its widgets.
 * It then schedules the fill-in and slide-in half a second later. The close buttons call dismiss,
 * which slides the banner up and hides it, and the follow button hands its tagged object to the
 * IMediator set through setMediator.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;

public class MessageTitle extends LinearLayout implements View.OnClickListener {

    /**
     * 显示LAYOUT类型
     */
    public enum SHOW_TYPE {
        TYPE_MYATTENTION,//已关注TA
        TYPE_STRANGER,//陌生人
        TYPE_AT//有人@你
    }

    private IMediator mediator;
    /**
     * Image loader created once per view and used for the mention sender's avatar.
     */
    private FinalBitmap mFb;
    private BitmapDisplayConfig displayConfig;
    //显示关注头像
    private ImageView avatarView;
    private TextView contentView;
    //显示关闭按钮
    private ImageView closeView;
    //显示关闭按钮
    private ImageView attenCloseView;
    //显示关注
    private Button attentionButton;

    public MessageTitle(Context context) {
        this(context, null);
    }

    public MessageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The banner stays hidden until the delayed step of show has run.
        setVisibility(GONE);
        //加载图片
        mFb = FinalBitmap.create(context);
    }

    /**
     * 显示的地方*
     */
    public void show(final SHOW_TYPE type, final Object obj) {
        // Hiding and removing the children first makes a repeated call replace the old notice
        // rather than stack under it.
        setVisibility(GONE);
        removeAllViews();
        View view = null;
        if (type == SHOW_TYPE.TYPE_MYATTENTION) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.ui_show_chat_himattention, null);
        } else if (type == SHOW_TYPE.TYPE_STRANGER) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.ui_show_chat_stranger, null);
        } else if (type == SHOW_TYPE.TYPE_AT) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.ui_show_chat_at, null);
        }
        if (view != null) {
            // An unknown or null type inflates nothing, so the banner stays hidden.
            addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            bindViews(view, type);
            requestLayout();
            showWithDelay(type, obj);
        }
    }

    private void showWithDelay(final SHOW_TYPE type, final Object obj) {
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (type == SHOW_TYPE.TYPE_MYATTENTION) {

                    } else if (type == SHOW_TYPE.TYPE_STRANGER) {
                        // The object is stored on the button so onClick can pass the same object
                        // to the mediator.
                        attentionButton.setTag(obj);
                    } else if (type == SHOW_TYPE.TYPE_AT) {
                        // If obj is not a ChatMessage the cast throws, the catch below logs it,
                        // and the banner stays hidden.
                        ChatMessage chatMessage = (ChatMessage) obj;
                        //初始化加载配置
                        displayConfig = mFb.loadDefautConfig();
                        //默认加载出错
                        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
                        //设置加载
                        displayConfig.setLoadingBitmapRes(R.drawable.avater);
                        GroupUserMaping newMapping = GroupUserCache.getInstance().getBean(chatMessage.getChatId(), chatMessage.getSenderID());
                        UserInfo userInfo = FriendCache.getInstance().findUserByMid(getContext(), chatMessage.getSenderID());
                        // Name precedence is the sender's alias in this chat's group mapping, then
                        // the friend nickname. If neither is found, only the message text follows
                        // the separator.
                        if (newMapping != null && !TextUtils.isEmpty(newMapping.getAliasName())) {
                            contentView.setText(newMapping.getAliasName());
                        } else if (userInfo != null) {
                            contentView.setText(userInfo.getNickName());
                        }
                        if (userInfo != null) {
                            mFb.display(avatarView, userInfo.getAvatar(), displayConfig);
                        }
                        String content = ChatHelper.getLastMessage(chatMessage);
                        // E.g. alias "Tom" and last message "hi" give "Tom:hi".
                        contentView.setText(contentView.getText() + ":" + content);
                    }
                    // Clears any running animation, such as an unfinished exit, before showing the
                    // banner.
                    clearAnimation();
                    setVisibility(VISIBLE);
                    startAnimation(enterAnimation());
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }
        }, 500);
    }

    /**
     * 进入动画
     */
    @SuppressWarnings("deprecation")
    private Animation enterAnimation() {
        // Y moves from -1 to 0 of the view's own height, so the banner slides down from just above
        // into place over 500 ms; fill-after keeps the final position.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 走出动画
     */
    @SuppressWarnings("deprecation")
    private Animation exitAnimation() {
        // Moves the banner up by its full height. The listener then sets it GONE and clears the
        // animation so the filled-after offset does not persist.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                clearAnimation();
            }
        });
        return animation;
    }

    /**
     * 绑定view
     */
    private void bindViews(View view, SHOW_TYPE type) {
        // Each branch looks up its own layout's close or follow control and wires it to this
        // view's onClick.
        if (type == SHOW_TYPE.TYPE_MYATTENTION) {
            attenCloseView = (ImageView) view.findViewById(R.id.attenClose);
            attenCloseView.setOnClickListener(this);
        } else if (type == SHOW_TYPE.TYPE_STRANGER) {
            attentionButton = (Button) view.findViewById(R.id.attentionBtn);
            attentionButton.setOnClickListener(this);
        } else if (type == SHOW_TYPE.TYPE_AT) {
            avatarView = (ImageView) view.findViewById(R.id.iv_avator);
            contentView = (TextView) view.findViewById(R.id.content);
            closeView = (ImageView) view.findViewById(R.id.closeImg);
            closeView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both close icons, from the mention layout and the followed-user layout, dismiss the
            // banner.
            case R.id.closeImg:
            case R.id.attenClose://关闭按钮
                dismiss();
                break;
            case R.id.attentionBtn:
                if (mediator != null) {
                    // The action code goes in an int array together with the object tagged in
                    // showWithDelay; without a mediator nothing happens.
                    mediator.doWithAction(new int[]{8008}, view.getTag());
                }
                break;
        }
    }

    public IMediator getMediator() {
        return mediator;
    }

    public void setMediator(IMediator mediator) {
        this.mediator = mediator;
    }

    public void dismiss() {
        // Clearing first lets the exit start even while the enter slide is still running.
        clearAnimation();
        startAnimation(exitAnimation());
    }
}
