/*
 * Renders one comment of a blog post as a single line of styled text: the author's nickname, an
 * optional reply target, a full-width colon, then the content with emoticons substituted. Each
 * part carries a clickable span, so tapping a name opens that user's profile and tapping the
 * content reports the blog and comment to the listener. A movement method shared by all comment
 * views turns a press and release on a span into a click. The view's own touch handling paints a
 * grey background under the pressed span and clears it on release. A long press offers to copy the
 * comment's text. setMsg must be called before bind, because bind reads the blog's message id.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.Comment;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;

public class CircleCommentTextView extends ChatLinkTv implements View.OnLongClickListener {

    /**
     * Set by setComment and overwritten by bind; openUserDetail and the copy action read it.
     */
    private Comment comment;
    /**
     * Blog the comment belongs to; bind compares its message id, and content taps pass it to the
     * listener.
     */
    private Blog blog;
    /**
     * Receives content taps; may stay null, in which case tapping the content does nothing.
     */
    private CommentActionListener callback;
    /**
     * Obtained in bind, which is also where the long-click listener is installed, so it is set
     * before onLongClick can run.
     */
    private ClipboardManager clipboardManager;

    /**
     * Receives the blog and comment when the content part of a comment is tapped.
     */
    public interface CommentActionListener {
        public void onAction(Blog blog, Comment comment);
    }

    public CircleCommentTextView(Context context) {
        super(context);
    }

    public CircleCommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void setMsg(Blog blog) {
        this.blog = blog;
    }

    public void setCallback(CommentActionListener listener) {
        callback = listener;
    }

    /**
     * Builds the spanned text from the comment and styles the view. If expressionUtil is null or
     * returns null, the content becomes an empty string and only the header shows.
     */
    public void bind(Comment comment, ExpressionUtil expressionUtil) {
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        this.setTextColor(getResources().getColor(R.color.color_4A4E52));
        this.comment = comment;
        StringBuffer header = new StringBuffer();
        // Null nicknames become empty strings, so the header and the index arithmetic below never
        // see null.
        String name = StringUtil.doEmpty(comment.getAuthorNick(), "");
        String content = comment.getCommentContent();
        String replymsg = StringUtil.doEmpty(comment.getpNick(), "");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString extention = null;
        if (!StringUtil.isEmpty(content) && expressionUtil != null) {
            // Emoticon images are sized at 1.3 times the text size, truncated; with 14 px text
            // they are 18 px.
            extention = expressionUtil.getEmoticonsText(content, (int) (getTextSize() * 1.3));
        }
        if (extention == null) {
            extention = new SpannableString("");
        }
        header.append(name);
        // blog must already be set through setMsg. The reply target appears only when the
        // comment's parent message id differs from the blog's and a parent nickname exists; for
        // author Ann replying to Bob the header is Ann回复Bob：.
        if (comment.getpMsgId() != blog.getMsgId() && !StringUtil.isEmpty(replymsg)) {
            header.append("回复").append(replymsg);
        }
        header.append("：");
        String headerString = header.toString();
        builder.append(headerString);
        builder.append(extention);

        // The header always begins with the name, so start is 0 and the name span covers the first
        // name.length() characters.
        int start = headerString.indexOf(name);
        CommentSpan nameSpan = new CommentSpan(this.comment, CommentSpan.TYPE_NAME, getResources().getColor(R.color.color_159957));
        builder.setSpan(nameSpan, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Searches for the reply nickname only after the name. With header Ann回复Bob： the rest is
        // 回复Bob：, Bob is found at 2, giving 5, and the span runs to 9, so it also covers the
        // colon. When no reply was appended the search returns -1, and an empty nickname returns
        // 0, so the result is at most name.length() and no reply span is added.
        int startofReply = name.length() + headerString.substring(name.length()).indexOf(replymsg);
        if (startofReply > name.length()) {
            CommentSpan replySpan = new CommentSpan(this.comment, CommentSpan.TYPE_REPLY, getResources().getColor(R.color.color_159957));
            builder.setSpan(replySpan, startofReply, startofReply + replymsg.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // A string's indexOf itself is 0, so the content span starts right after the header and
        // covers all of the content.
        int startofContent = headerString.length() + extention.toString().indexOf(extention.toString());
        CommentSpan contentSpan = new CommentSpan(this.comment, CommentSpan.TYPE_CONTENT, getResources().getColor(R.color.color_010101));
        builder.setSpan(contentSpan, startofContent, startofContent + extention.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        setText(builder, BufferType.SPANNABLE);
        // The movement method is one instance shared by all comment views, so the press time it
        // records is also shared.
        setMovementMethod(CommentLinkMovement.obtain());
        setOnLongClickListener(this);
        // The comment is stored as the tag so it can be read back from the view.
        setTag(comment);
        setPadding(Tools.dip2px(2f), Tools.dip2px(1f), Tools.dip2px(2f), Tools.dip2px(1f));
    }

    /**
     * Opens the profile screen for the replied-to user when isReply is true, otherwise for the
     * author, passing a CircleHeaderInfo under the key object.
     */
    private void openUserDetail(boolean isReply) {
        Intent intent = new Intent(getContext(), CircleInformationActivity.class);
        Bundle bundle = new Bundle();
        CircleHeaderInfo header = new CircleHeaderInfo();
        header.setUserId(isReply ? comment.getpImid() : comment.getAuthorImid());
        header.setNickname(isReply ? comment.getpNick() : comment.getAuthorNick());
        bundle.putSerializable("object", header);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Link movement method that fires a span's click only when the finger lifts within CLICK_DELAY
     * of going down on a span; obtain hands out one reused instance.
     */
    public static class CommentLinkMovement extends LinkMovementMethod {
        private static final long CLICK_DELAY = 700;// 按下到抬起的最长间隔，超过则不算点击
        private static CommentLinkMovement instance;
        private long lastClickTime;// 上一次按下时间

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll, then to the character offset under it.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                final ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                // On a span, DOWN selects its text and records the time. UP clicks the first span
                // found only if less than 700 ms have passed, so pressing at 0 ms and releasing at
                // 800 ms does nothing. Both cases consume the event.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastClickTime) < CLICK_DELAY) {
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                        lastClickTime = System.currentTimeMillis();
                    }
                    return true;
                } else {
                    // Touches outside any span clear the selection and fall through to the default
                    // handling, as do moves and other actions.
                    Selection.removeSelection(buffer);
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }

        /**
         * Lazily creates the instance on first call and returns the same one afterwards.
         */
        public static CommentLinkMovement obtain() {
            if (instance == null) {
                instance = new CommentLinkMovement();
            }
            return instance;
        }
    }

    /**
     * Inner span that reaches the enclosing view's openUserDetail, callback and blog; its type
     * picks the click action and fontColor sets the text colour.
     */
    public class CommentSpan extends ClickableSpan {
        public static final int TYPE_NAME = 1;
        public static final int TYPE_CONTENT = 2;
        public static final int TYPE_REPLY = 3;
        private Comment comment;
        /**
         * Colour used when the two-argument constructor is called; the three-argument one replaces
         * it.
         */
        private int fontColor = getResources().getColor(R.color.color_404040);
        private int type = TYPE_NAME;

        public CommentSpan(Comment comment, int type) {
            this.comment = comment;
            this.type = type;
        }

        public CommentSpan(Comment comment, int type, int color) {
            this(comment, type);
            this.fontColor = color;
        }

        @Override
        public void onClick(View widget) {
            // Name opens the author's profile, reply opens the replied-to user's, and content goes
            // to the callback if one is set; any other type value does nothing.
            switch (type) {
                case TYPE_NAME:
                    openUserDetail(false);
                    break;
                case TYPE_CONTENT:
                    if (callback != null) {
                        callback.onAction(blog, this.comment);
                    }
                    break;
                case TYPE_REPLY:
                    openUserDetail(true);
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the theme's link colour with this span's colour and removes the link
            // underline.
            ds.setColor(fontColor);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                clipboardManager.setPrimaryClip(ClipData.newPlainText("comment", comment == null ? "" : comment.getCommentContent()));
                                ToastUtil.showToast("已复制");
                                break;
                        }

                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        return false;
    }


    /**
     * Range of the span currently highlighted by a press, reset to -1 after release. Both start at
     * 0, so the range checks below pass before the first press.
     */
    int mStart;
    int mEnd;

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is kept only when the text is empty or not spannable; otherwise it
        // is replaced below.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        CharSequence tx = this.getText();

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        if (!TextUtils.isEmpty(tx) && tx instanceof Spannable) {
            Spannable sp = (Spannable) tx;
            ClickableSpan[] spans = sp.getSpans(off, off, ClickableSpan.class);
            if (spans.length != 0) {
                // DOWN on a span greys that span's range.
                if (action == MotionEvent.ACTION_DOWN) {
                    mStart = sp.getSpanStart(spans[0]);
                    mEnd = sp.getSpanEnd(spans[0]);
                    if (mStart >= 0 && mEnd >= mStart) {
                        sp.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.color_CCCCCC)), mStart, mEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // UP or CANCEL lays a transparent background over the remembered range, clears
                    // the selection and forgets the range.
                    if (mStart >= 0 && mEnd >= mStart) {
                        sp.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStart, mEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Selection.removeSelection(sp);
                        mStart = mEnd = -1;
                    }
                }
                // Touches on a span are always reported as handled.
                handled = true;
            } else {
                // Away from any span, the remembered highlight is cleared, and returning false
                // lets the parent handle the touch.
                if (mStart >= 0 && mEnd >= mStart) {
                    sp.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStart, mEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(sp);
                    mStart = mEnd = -1;
                }
                handled = false;
            }
        }
        return handled;
    }

}
