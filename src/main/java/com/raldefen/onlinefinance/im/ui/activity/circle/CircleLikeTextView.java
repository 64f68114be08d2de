/*
 * Shows who liked a post as one spannable line: a praise bitmap in place of the placeholder "icon
 * ", then the nicknames joined by a separator character, each one a clickable span that opens
 * CircleInformationActivity for that user. Outside inform mode, at most 20 names are shown, and
 * when the total count is over 20 a grey suffix with that count follows. onTouchEvent finds the
 * span under the finger, tints its background grey on press and sets a transparent background span
 * over it on release, on cancel or when a touch lands on no span. mStart and mEnd carry the
 * pressed range between those events.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.ThumbUp;
import com.raldefen.onlinefinance.view.BitmapIconSpan;

import java.util.List;

/*****************
 *
 *         可以设置要多个用户，显示时，最多显示20个，超过的显示等XXX个用户
 */

public class CircleLikeTextView extends TextView {
    /**
     * Text range of the pressed span, kept from ACTION_DOWN until the highlight is cleared. -1
     * marks no pressed span.
     */
    int mStart;
    int mEnd;
    public static final int MAX_DISPLAY_COUNT = 20;

    public CircleLikeTextView(Context context) {
        super(context);
    }

    public CircleLikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * count is the total number of likes. It may exceed the list size and is used only for the
     * suffix.
     */
    public void setLikeUsers(List<ThumbUp> thumbUpList, int count) {
        renderLikeUsers(thumbUpList, count, false);
    }

    /**
     * In inform mode every name in the list is shown and no count suffix is added.
     */
    public void renderLikeUsers(List<ThumbUp> thumbUpList, int count, boolean isInform) {
        if (thumbUpList == null || thumbUpList.size() == 0) {
            setText("");
            return;
        }

        StringBuilder builder = new StringBuilder();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // For example, 25 users outside inform mode gives 20 names.
        int userNum = limitDisplayCount(thumbUpList.size(), isInform);
        for (int i = 0; i < userNum; i++) {
            String nick = thumbUpList.get(i).getAuthorNick();
            builder.append(nick == null ? "" : nick);
            if (i < userNum - 1) {
                builder.append("\u3001"); // 逗号
            }
        }
        int staticsLength = 0;
        // The suffix depends on count, not on the list: a list of 20 with count 30 shows 20 names
        // plus a suffix holding 30.
        if (!isInform && count > MAX_DISPLAY_COUNT) {
            // The leading space separates the suffix from the last name.
            String statics = " \u7b49" + count + "\u4e2a\u7528\u6237";
            builder.append(statics);
            staticsLength = statics.length();
        }
        String likeUsers = builder.toString();
        // "icon " has five characters. The bitmap span covers 0..4 and the space at index 4 stays,
        // so the first name starts at 5.
        stringBuilder.append("icon ").append(likeUsers);

        // 显示点赞icon
        stringBuilder.setSpan(new BitmapIconSpan(getContext(), BitmapFactory.decodeResource(getResources(), R.drawable.circle_praise01)), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 对用户名进行Spannable处理
        int start = 5;
        // Each span covers one nickname. start then skips the name plus one separator, except
        // after the last name. E.g. "icon Al、Bo": Al spans 5..7, the separator is at 7, and Bo
        // spans 8..10. A null nickname is shown empty, gets no span and advances start only past
        // its separator.
        for (int i = 0; i < userNum; i++) {
            int end = start;
            if (thumbUpList.get(i).getAuthorNick() != null) {
                end = start + thumbUpList.get(i).getAuthorNick().length();
                stringBuilder.setSpan(new LikeUserSpan(thumbUpList.get(i)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (i != userNum - 1) {// 如果不是最后个用户名，则名字后面多一个分隔符
                end++;
            }
            start = end;
        }
        // 统计字符串
        if (staticsLength > 0) {
            // The suffix is the last staticsLength characters of the text, because it is appended
            // after every name.
            stringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), stringBuilder.length() - staticsLength, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(stringBuilder, BufferType.SPANNABLE);
        // This movement method turns clicks on the text into calls to the ClickableSpan under the
        // touch.
        setMovementMethod(CircleCommentTextView.CommentLinkMovement.obtain());
    }

    private int limitDisplayCount(int size, boolean isInform) {
        if (!isInform && size > MAX_DISPLAY_COUNT) {
            return MAX_DISPLAY_COUNT;
        }
        return size;
    }

    /**
     * Passes the liker's imid and nickname to the profile screen as a CircleHeaderInfo under the
     * key "object".
     */
    private void openUserInfo(ThumbUp thumbUp) {
        Intent intent = new Intent(getContext(), CircleInformationActivity.class);
        Bundle bundle = new Bundle();
        CircleHeaderInfo circleHeaderInfo = new CircleHeaderInfo();
        circleHeaderInfo.setUserId(thumbUp.getAuthorImid());
        circleHeaderInfo.setNickname(thumbUp.getAuthorNick());
        bundle.putSerializable("object", circleHeaderInfo);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * One span per shown nickname, holding the ThumbUp it opens when clicked.
     */
    public class LikeUserSpan extends ClickableSpan {
        private ThumbUp thumbUp;

        /**
         * The colour is read from resources once, when the span is created.
         */
        private int fontColor = getResources().getColor(R.color.color_159957);

        public LikeUserSpan(ThumbUp thumbUp) {
            this.thumbUp = thumbUp;
        }

        @Override
        public void onClick(View widget) {
            openUserInfo(thumbUp);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The fixed colour and the lack of an underline replace the default link look.
            ds.setColor(fontColor);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public boolean hasFocusable() {
        // Reports no focusable content, so parent views don't treat this text as focusable, even
        // though a movement method is set.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling runs first. Its result is returned when the text is empty or not
        // spannable.
        boolean res = super.onTouchEvent(event);
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Turns view coordinates into layout coordinates: take off the padding and add the scroll.
        // For example, a touch at x=40 with 10px left padding and no scroll is x=30 in the layout.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        CharSequence text = this.getText();

        if (TextUtils.isEmpty(text)) {
            return res;
        }
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;

            // Only the first ClickableSpan at the touched offset is used.
            ClickableSpan[] urlSpans = spannable.getSpans(off, off, ClickableSpan.class);
            if (urlSpans.length != 0) {
                if (action == MotionEvent.ACTION_DOWN) {

                    mStart = spannable.getSpanStart(urlSpans[0]);
                    mEnd = spannable.getSpanEnd(urlSpans[0]);

                    // The grey background marks the pressed name until the finger lifts.
                    if (mStart >= 0 && mEnd >= mStart) {
                        spannable.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.color_CCCCCC)), mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                    // A transparent background span is set over the pressed range, and the range
                    // is reset so this branch runs once per press.
                    if (mStart >= 0 && mEnd >= mStart) {
                        spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStart, mEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Selection.removeSelection(spannable);
                        mStart = -1;
                        mEnd = -1;
                    }
                }
                // Touches on a span are consumed so that the later events of the gesture come back
                // to this view.
                return true;
            } else {
                if (mStart >= 0 && mEnd >= mStart) {
                    spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStart, mEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(spannable);
                    mStart = -1;
                    mEnd = -1;
                }
                // Returning false for touches outside any span lets them go to the parent view.
                return false;
            }
        }
        return res;
    }
}
