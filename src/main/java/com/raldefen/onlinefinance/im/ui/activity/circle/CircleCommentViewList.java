/*
 * Shows the likes and comments under a blog post in one vertical block: a line of like names, a
 * divider and a list of comment rows built from CircleCommentTextView. bind either rebuilds every
 * comment row, or in collapsed mode fills the first ten rows already in the inflated layout and,
 * when there are more comments, shows a link that opens the full post. Taps on comment content are
 * forwarded to the listener given to bind. The whole block hides when there are neither likes nor
 * comments.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.Comment;
import com.raldefen.onlinefinance.im.model.circle.new30.ThumbUp;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;

import java.util.List;

public class CircleCommentViewList extends LinearLayout {
    /**
     * Rows shown in collapsed mode. The inflated layout is expected to hold this many comment
     * views at indices 0 to 9, then two more views at 10 and 11, the second a TextView.
     */
    public final int MAX_VISIBLE_COMMENTS = 10;

    private View   divider;
    private CircleLikeTextView likeNamesView;
    private LinearLayout commentsLayout;
    /**
     * Read when a row reports a tap, so rows bound earlier follow the latest listener passed to
     * bind.
     */
    private CircleCommentTextView.CommentActionListener callback;
    private Blog blog;
    private ExpressionUtil expressionUtil;

    public CircleCommentViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleCommentViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleCommentViewList(Context context) {
        super(context);
        init();
    }

    public void init() {
        // One ExpressionUtil is shared by every row this view binds.
        expressionUtil=new ExpressionUtil(getContext());
        this.setFocusable(false);
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflates the children into this view; the ids looked up below must exist in
        // view_comment_list.
        inflate(getContext(), R.layout.view_comment_list, this);
        commentsLayout = (LinearLayout) findViewById(R.id.layoutComments);
        divider = findViewById(com.raldefen.onlinefinance.im.R.id.line);
        likeNamesView = (CircleLikeTextView) findViewById(R.id.tvLikeNames);
        likeNamesView.setTextColor(getResources().getColor(R.color.color_159957));
        likeNamesView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
    }

    /**
     * showAll true replaces the comment rows with newly created ones. false reuses the inflated
     * rows, so it needs them still present, and a previous showAll bind on the same view removes
     * them.
     */
    public void bind(Blog blog, List<ThumbUp> likeusers, List<Comment> comments, CircleCommentTextView.CommentActionListener listener, boolean showAll) {
        callback = listener;
        this.blog = blog;
        // Likes count as absent when null or empty, comments only when null; an empty comment list
        // still shows the comment area with every row hidden.
        boolean noLikeUser = likeusers == null || likeusers.size() == 0;
        if (noLikeUser) {
            likeNamesView.setVisibility(View.GONE);
        } else {
            likeNamesView.setVisibility(View.VISIBLE);
            likeNamesView.renderLikeUsers(likeusers, blog.getThumbUpNum(), showAll);
        }

        boolean noComment = comments == null;
        int commentsNum = comments == null ? 0 : comments.size();

        if (noComment) {
            commentsLayout.setVisibility(View.GONE);
        } else {
            commentsLayout.setVisibility(View.VISIBLE);
            if (showAll) {
                commentsLayout.removeAllViews();
                for (int i = 0; i < commentsNum; i++) {
                    CircleCommentTextView textView = new CircleCommentTextView(getContext());
                    textView.setCallback(new CircleCommentTextView.CommentActionListener() {

                        @Override
                        public void onAction(Blog blog, Comment comment) {
                            if (callback != null) {
                                callback.onAction(blog, comment);
                            }
                        }

                    });
                    textView.setMsg(blog);
                    textView.setComment(comments.get(i));
                    // The row displays blog.getComment() at the same index, and bind stores that
                    // over the comment set just before, so that list must be at least as long as
                    // comments.
                    textView.bind(blog.getComment().get(i),expressionUtil);
                    commentsLayout.addView(textView);
                }
            } else {
                // Rows beyond the comment count are hidden; with 3 comments, rows 0 to 2 show and
                // rows 3 to 9 are gone.
                for (int i = 0; i < MAX_VISIBLE_COMMENTS; i++) {
                    CircleCommentTextView textView = (CircleCommentTextView) commentsLayout.getChildAt(i);
                    if (i < commentsNum) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setCallback(new CircleCommentTextView.CommentActionListener() {

                            @Override
                            public void onAction(Blog blog, Comment comment) {
                                if (callback != null) {
                                    callback.onAction(blog, comment);
                                }
                            }

                        });
                        textView.setMsg(blog);
                        textView.setComment(comments.get(i));
                        textView.bind(blog.getComment().get(i),expressionUtil);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }

            // With more than ten comments, say 15, the two views after the rows are shown, and the
            // label uses the blog's comment count, which can differ from the list size. Otherwise
            // both stay hidden.
            if (!showAll && comments.size() > MAX_VISIBLE_COMMENTS) {
                commentsLayout.getChildAt(MAX_VISIBLE_COMMENTS).setVisibility(View.VISIBLE);
                commentsLayout.getChildAt(MAX_VISIBLE_COMMENTS + 1).setVisibility(View.VISIBLE);
                ((TextView) commentsLayout.getChildAt(MAX_VISIBLE_COMMENTS + 1)).setText("显示全部" + blog.getCommentNum() + "条评论");
                commentsLayout.getChildAt(MAX_VISIBLE_COMMENTS + 1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFullCommentList();
                    }
                });
            } else if (!showAll) {
                commentsLayout.getChildAt(MAX_VISIBLE_COMMENTS + 1).setVisibility(View.GONE);
                commentsLayout.getChildAt(MAX_VISIBLE_COMMENTS).setVisibility(View.GONE);
            }
        }

        // The divider appears only when both likes and comments are present.
        if (noLikeUser && noComment) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            if (!noComment && !noLikeUser) {
                divider.setVisibility(VISIBLE);
            } else {
                divider.setVisibility(GONE);
            }
        }
    }

    /**
     * Opens the detail screen with the blog under object and key_need_request set to false.
     */
    private void openFullCommentList() {
        Intent intent = new Intent(getContext().getApplicationContext(), CircleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", blog);
        bundle.putBoolean("key_need_request", false);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

}
