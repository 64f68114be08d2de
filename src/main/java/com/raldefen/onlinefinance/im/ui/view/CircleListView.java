/*
 * A ListView with a profile header that stretches when pulled down at the top, a circle view that
 * turns and drops into sight as the pull grows, and a footer that loads more rows. The header
 * effects apply only when the header layout has a circle view. onTouchEvent turns a third of the
 * finger's downward travel into extra header height and avatar margin, and a long enough pull sets
 * the pending-refresh state. On release, ResetRunnable springs the header back by posting
 * shrinking margins to handler from a worker thread. When the margin reaches zero, handler either
 * starts the refresh through RefreshListener or calls collapseHeader, whose CollapseRunnable
 * slides the circle back up. onScroll asks the listener for more rows at the bottom, and
 * finishLoadMore ends each load.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import pl.droidsonroids.gif.GifImageView;

public class CircleListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Header states kept in scrollState alongside the list scroll states 0 to 2. Pending means the
     * pull went far enough and is waiting for the header to spring back; refreshing means
     * onRefresh has been called.
     */
    private static final int STATE_PENDING_REFRESH = 100;
    private static final int STATE_REFRESHING = 200;

    /**
     * The hidden circle sits this many pixels beyond its own height above its place, at topMargin
     * -(circleHeight + 5).
     */
    private static final int MARGIN_OFFSET = 5;

    private static final int MSG_HEADER_MARGIN = 6666;
    private static final int MSG_CIRCLE_MARGIN = 8888;
    private static final int MIN_LOAD_MORE_COUNT = 8;// 加载更多需要8条以上数据

    /**
     * Sizes recorded by the pre-draw listener in initHeader. The two Original values are the
     * unstretched baselines that every pull adds to; firstVisibleItem comes from onScroll.
     */
    private int firstVisibleItem, headBgOriginalHeight, avatarOriginalMargin, circleHeight, headerContentHeight;
    private float downY, moveY;
    private View headerContent;// 头部内容View
    private View footerView;// list脚引用
    private GifImageView headBgView;// 圈子动图背景View
    private ImageView avatarView;// 个人头像
    private View avatarLayout;// 个人头像框架布局
    private TextView nickNameView;// 圈子昵称
    private TextView signatureView;// 圈子签名
    private View circleView;// 圈子View
    private TextView tipsView;// 消息数提示信息
    private TipsClickListener tipsClickListener;

    private RefreshListener refreshListener;// 刷新和加载更多监听接口

    /**
     * The last damped pull value, used to work out how far the circle turns on each move.
     * collapseHeader sets it back to 0.
     */
    private int pullOffset = 0;// 垂直拉动的偏移量
    private int scrollState;
    private boolean hasMoreData = false;// 标记当前列表是否还有更多数据
    private boolean loadingMore = false;// 标记当前列表是否正在加载更多数据

    private View mHeaderView;
    private FinalBitmap bitmapLoader;// bitmap 加载器对象
    private BitmapDisplayConfig avatarConfig;
    private BitmapDisplayConfig headBgConfig;

    /**
     * onRefresh fires once a pending pull has sprung back. toLoadMore and onLoadMoreStart are
     * called together for each load, and updateFooter is called from finishLoadMore.
     */
    public interface RefreshListener {
        void onRefresh();

        void toLoadMore(View footerView);

        void updateFooter(View footerView, boolean loadingSuccess, boolean hasMore);

        void onLoadMoreStart();
    }

    public interface TipsClickListener {
        void onClick(View v);
    }

    /**
     * Created along with the view, so it runs on the thread that built it. ResetRunnable and
     * CollapseRunnable send it margin values instead of changing views from their own threads.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEADER_MARGIN:
                    setHeadViewMarginTop(msg.arg1);
                    // The header has sprung fully back. A pending pull now becomes a refresh: the
                    // scroll listener removed at the pending step is reattached and the circle
                    // starts turning. Without a pending pull, and outside a refresh, the circle is
                    // retracted instead; during a refresh nothing more happens.
                    if (scrollState == STATE_PENDING_REFRESH && msg.arg1 == 0 && refreshListener != null) {
                        scrollState = STATE_REFRESHING;// 定住不能再下拉
                        setOnScrollListener(CircleListView.this);
                        refreshListener.onRefresh();
                        circleViewShow();
                    } else if (msg.arg1 == 0 && scrollState != STATE_REFRESHING) {
                        collapseHeader();
                    }
                    break;
                case MSG_CIRCLE_MARGIN:
                    setCircleMargin(msg.arg1);
                    // 圈子收回到隐藏位置后停止动画
                    if (msg.arg1 == (-circleHeight - MARGIN_OFFSET) && circleView != null) {
                        ViewAnimationHelper.stopRotate(circleView);
                    }
                    break;
            }
            return true;
        }

    });


    /**
     * 设置圈子的marginTop
     *
     * @param margin
     */
    protected void setCircleMargin(int margin) {
        // Sets the circle's top margin directly: -(circleHeight + 5) is the hidden position, and
        // larger values lower it into view.
        if (circleView != null) {
            MarginLayoutParams circleParams = (MarginLayoutParams) circleView.getLayoutParams();
            circleParams.topMargin = margin;
            circleView.setLayoutParams(circleParams);
        }
    }

    /**
     * 开始圈子的刷新动画
     */
    private void circleViewShow() {
        if (circleView != null) {
            ViewAnimationHelper.startRotate(circleView);
        }
    }

    public CircleListView(Context context) {
        this(context, null);
    }

    /**
     * Both styled constructors read headerAttr by index: 0 is the header layout, 1 the footer
     * layout, 2 the id of the circle view inside the header and 3 the id of the header content. A
     * missing entry reads as -1, and the one-argument constructor goes through the two-argument
     * one.
     */
    public CircleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.headerAttr);
        int headRsID = typedArray.getResourceId(0, -1);
        int headBgResID = typedArray.getResourceId(2, -1);
        int headContentResID = typedArray.getResourceId(3, -1);
        int footerResID = typedArray.getResourceId(1, -1);
        typedArray.recycle();
        initHeader(context, headRsID, headBgResID, headContentResID, footerResID);
    }

    public CircleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.headerAttr);
        int headRsID = typedArray.getResourceId(0, -1);
        int headBgResID = typedArray.getResourceId(2, -1);
        int headContentResID = typedArray.getResourceId(3, -1);
        int footerResID = typedArray.getResourceId(1, -1);
        typedArray.recycle();
        initHeader(context, headRsID, headBgResID, headContentResID, footerResID);
    }

    private void initHeader(Context context, int headResID, int circleResID, int headContentResID, int footerResID) {
        // Nothing is inflated in a layout-editor preview.
        if (isInEditMode()) {
            return;
        }

        setOnScrollListener(this);
        mHeaderView = LayoutInflater.from(context).inflate(headResID, null);
        // The profile header is added as a non-selectable row, ahead of the tips header added at
        // the end of this method.
        addHeaderView(mHeaderView, "", false);// 添加头部到ListView

        // 添加底自定义加载更多view
        if (footerResID != -1) {
            footerView = LayoutInflater.from(context).inflate(footerResID, null);
            // Tag 0 lets onScroll start a load at the bottom. Tag 1, set by finishLoadMore after a
            // failed load, blocks that and lets a footer click retry instead.
            footerView.setTag(Integer.valueOf(0));
            addFooterView(footerView, "", false);
        }
        headerContent = mHeaderView.findViewById(headContentResID);
        if (circleResID != -1) {
            circleView = mHeaderView.findViewById(circleResID);
            // Kept invisible until the pre-draw listener has measured it and moved it to its
            // hidden margin.
            circleView.setVisibility(View.INVISIBLE);
        }


        headerContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Runs before each draw until headerContent has a non-zero height, then records
                // the sizes once and removes itself; returning true lets the draw go ahead. For
                // example, a 40 pixel circle gets topMargin -45.
                if (headerContent.getMeasuredHeight() > 0) {
                    // 获取headerview的总高度
                    headerContentHeight = headerContent.getMeasuredHeight();
                    if (circleView != null) {
                        // 获取circleView的总高度
                        circleHeight = circleView.getMeasuredHeight();
                        MarginLayoutParams circleParams = (MarginLayoutParams) circleView.getLayoutParams();
                        circleParams.topMargin = (-circleHeight) - MARGIN_OFFSET;
                        circleView.setLayoutParams(circleParams);
                        circleView.setVisibility(View.VISIBLE);
                        // The stretch baselines are read only here, so they stay 0 when there is
                        // no circle view. onTouchEvent returns early in that case and never uses
                        // them.
                        headBgOriginalHeight = headBgView.getLayoutParams().height;
                        avatarOriginalMargin = ((MarginLayoutParams) avatarLayout.getLayoutParams()).topMargin;
                    }
                    headerContent.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        setItemsCanFocus(true);
        bindHeaderViews(mHeaderView);
        bitmapLoader = FinalBitmap.create(context);
        avatarConfig = bitmapLoader.loadDefautConfig();
        avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
        avatarConfig.setLoadingBitmapRes(R.drawable.white_pure);
        headBgConfig = bitmapLoader.loadDefautConfig();
        headBgConfig.setLoadfailBitmapRes(R.drawable.circle_headimage_default);
        headBgConfig.setLoadingBitmapRes(R.drawable.circle_headimage_default);
        // A second header row holds the new-message tips; clicks on it reach onClick only after
        // bindUserInfo sets the listener.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_tips_circle, null);
        tipsView = (TextView) view.findViewById(R.id.circle_tips);
        addHeaderView(view);
    }

    /**
     * Replaces all four margins, so left, right and bottom become 0. Views whose params are not
     * MarginLayoutParams are left unchanged.
     */
    public static void setViewTopMargin(View view, int top) {
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
            mlp.setMargins(0, top, 0, 0);
            view.requestLayout();
        }
    }

    private void bindHeaderViews(View view) {
        if (view != null) {
            headBgView = (GifImageView) view.findViewById(R.id.circle_headbg);
            avatarLayout = view.findViewById(R.id.layoutAvatar);
            avatarView = (ImageView) view.findViewById(R.id.circle_head_Image);
            nickNameView = (TextView) view.findViewById(R.id.circle_nickName);
            signatureView = (TextView) view.findViewById(R.id.circle_signature);
        }
    }

    /**
     * 刷新新消息数
     *
     * @param tipsCount
     */
    public void showNewMessageTips(int tipsCount) {
        // For 3 the tips row shows 3 followed by the new-messages text. For 0 or less it is hidden
        // with GONE, so it takes no space.
        if (tipsCount > 0) {
            tipsView.setText(tipsCount + "条新消息");
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }


    /**
     * 绑定用户数据到头部uiview
     *
     * @param headImg       头部背景图片链接
     * @param avatarImg     头像图片链接
     * @param nickName      圈子昵称
     * @param signatureName 圈子签名
     */
    public void bindUserInfo(String headImg, String avatarImg, String nickName, String signatureName) {

        bitmapLoader.display(avatarView, avatarImg, avatarConfig);
        bitmapLoader.display(headBgView, headImg, headBgConfig);
        nickNameView.setText(StringUtil.doEmpty(nickName, ""));
        signatureView.setText(StringUtil.doEmpty(signatureName, ""));
        tipsView.setOnClickListener(this);
    }

    /**
     * 更改圈子头部背景
     *
     * @param headImg
     */
    public void setHeadBackground(String headImg) {
        bitmapLoader.display(headBgView, headImg, headBgConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every event sent to the list, even when a row handles the down
        // event itself, so downY is taken here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (circleView == null) {
            return super.onTouchEvent(ev);
        }
        moveY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is damped to a third of the finger travel, and distance is the change
                // since the last move. A finger 90 and then 108 pixels below downY gives moveValue
                // 30 and then 36, distance 6, and rotate receives 150 and 180.
                int moveValue = (int) ((moveY - downY) / 3.0);// 垂直移动值
                int distance = moveValue - pullOffset;// 第一次即0 ，第二次滑动拿最后一次的值
                pullOffset = moveValue;
                // Stretching applies only with the first row at the top, the whole header content
                // showing and a downward pull. The event is then consumed, so the list itself does
                // not scroll.
                if (firstVisibleItem == 0
                        && mHeaderView.getBottom() >= headerContentHeight && moveValue > 0 && circleView != null) {
                    setHeadViewMarginTop(moveValue);
                    ViewAnimationHelper.rotate(circleView, (pullOffset - distance) * 5,
                            pullOffset * 5);
                    // Once the list is pending or refreshing, the circle no longer follows the
                    // pull.
                    if (scrollState != STATE_PENDING_REFRESH) {
                        if (scrollState != STATE_REFRESHING) {
                            if (circleView != null) {
                                setCircleViewStay(moveValue);
                            }
                        }
                    }
                    return true;// 消费该事件
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean toCollapseHeader = false;// 是否需要收起头
                // If the avatar is still below its resting margin, the header was stretched. The
                // release is then consumed after resetList starts the spring-back.
                boolean toCollapseTopItem = (((MarginLayoutParams) avatarLayout.getLayoutParams()).topMargin > avatarOriginalMargin);
                if (toCollapseTopItem) {
                    toCollapseHeader = true;
                }
                resetList();
                if (toCollapseHeader) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置当下拉的时候marginTop,头像及其父布局也跟着改变
     *
     * @param margin
     */
    private void setHeadViewMarginTop(int margin) {
        // Negative pulls are clamped to 0. For example, a 300 pixel background and margin 30 give
        // a height of 330 and an avatar margin of the original plus 30.
        if (margin < 0) {
            margin = 0;
        }
        ViewGroup.LayoutParams layoutParams = headBgView.getLayoutParams();
        layoutParams.height = (headBgOriginalHeight + margin);
        headBgView.setLayoutParams(layoutParams);
        setViewTopMargin(avatarLayout, avatarOriginalMargin + margin);
    }

    private void resetList() {
        // A release during a refresh keeps the circle turning.
        if (scrollState == STATE_REFRESHING) {
            circleViewShow();
        }
        // Only the stretch above the resting margin is animated back. A value of 0 or less sends
        // no messages, so no refresh or collapse follows.
        int topMargin = ((MarginLayoutParams) avatarLayout.getLayoutParams()).topMargin;// 获取avatar的顶部边距
        topMargin = topMargin - avatarOriginalMargin;
        new Thread(new ResetRunnable(topMargin)).start();

    }

    /**
     * 当ListView未进入刷新状态，此时滑动，跟着调整圈子位置及状态
     *
     * @param margin
     */
    private void setCircleViewStay(int margin) {
        if (margin > 0 && circleView != null) {
            // With circleHeight 40, a pull of 30 puts the circle at topMargin 30 - 5 - 40 = -15. A
            // pull of 86 passes the check (81 > 80) and makes the list pending, with scroll
            // callbacks removed, but only when a RefreshListener is set.
            if ((margin - MARGIN_OFFSET) > (circleHeight * 2)) {
                // 下拉距离足够时转到待刷新状态
                if (refreshListener != null) {
                    setOnScrollListener(null);
                    scrollState = STATE_PENDING_REFRESH;
                }
            } else {
                MarginLayoutParams circleParams = (MarginLayoutParams) circleView.getLayoutParams();
                circleParams.topMargin = (margin - MARGIN_OFFSET) - circleHeight;
                circleView.setLayoutParams(circleParams);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // Reaching the bottom starts a load only with footer tag 0 and more data left. Away from
        // the bottom the tag is set back to 0, so after a failed load, scrolling away and back
        // lets a load start again.
        if (
                (firstVisibleItem + visibleItemCount) >= totalItemCount
                        && !loadingMore
                        && refreshListener != null
                        && footerView != null
                        && "0".equals(footerView.getTag()
                        .toString())
                        && hasMoreData) {
            // 当前滑动ListView到底部并且没有点击加载失败
            loadingMore = true;
            // 数据超过MIN_LOAD_MORE_COUNT条才加载更多
            if (getAdapter() !=null && getAdapter().getCount() > MIN_LOAD_MORE_COUNT){
                // loadingMore is already set, and the listener is called only when the wrapped
                // adapter, whose count includes the header and footer rows, reports more than
                // eight rows.
                refreshListener.toLoadMore(footerView);
                refreshListener.onLoadMoreStart();
            }
        } else if (footerView != null && refreshListener != null
                && ((firstVisibleItem + visibleItemCount) < totalItemCount)
                && hasMoreData)
            footerView.setTag(Integer.valueOf(0));// 未到底部时恢复可加载状态
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // While a pull is pending or a refresh runs, list scroll states are ignored so they cannot
        // overwrite the header state.
        if (this.scrollState != STATE_REFRESHING && this.scrollState != STATE_PENDING_REFRESH) {
            switch (scrollState) {
                // 当不滚动时
                case OnScrollListener.SCROLL_STATE_IDLE:
                    this.scrollState = OnScrollListener.SCROLL_STATE_IDLE;
                    break;
                // 当滚动时
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    this.scrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    this.scrollState = OnScrollListener.SCROLL_STATE_FLING;
                    break;
            }
        }
    }

    /**
     * 设置头部状态，0 为闲置（OnScrollListener.SCROLL_STATE_IDLE）
     */
    public void setHeaderMode(int mode) {
        // Writes the shared state directly, so it can also set or clear the pending and refreshing
        // values.
        scrollState = mode;
    }

    /**
     * 收缩头部
     */
    public void collapseHeader() {
        // Returns to idle and reattaches the scroll listener. It then animates the circle up by
        // its distance above the hidden position: a circle at topMargin 15 with circleHeight 40
        // moves 60 pixels.
        scrollState = OnScrollListener.SCROLL_STATE_IDLE;
        this.setOnScrollListener(this);
        pullOffset = 0;
        if (circleView != null) {
            MarginLayoutParams circleParams = (MarginLayoutParams) circleView.getLayoutParams();
            int topMargin = circleParams.topMargin;
            new Thread(new CollapseRunnable(topMargin + circleHeight + MARGIN_OFFSET)).start();
        }
    }

    /**
     * 执行动画实现圈子头部View向上收缩
     */
    private class CollapseRunnable implements Runnable {
        /**
         * Twenty steps run 10 ms apart, and each message is posted with a 600 ms delay, so the
         * circle starts moving about that long after collapseHeader. The step size uses the
         * unclamped offset: for offset 60 the margins run 15, 12 and so on to -39, and the last
         * step lands exactly on -45.
         */
        private int TIME = 20;
        private float stepSize;
        private float startOffset;

        public CollapseRunnable(float offset) {
            this.startOffset = offset;
            if (startOffset < 0) {
                startOffset = 1;
            }
            this.stepSize = offset / (float)TIME;
        }

        public void run() {
            for (int i = 0; i < TIME; i++) {
                float margin = 0;
                if (i == (TIME - 1)) {// 补最后一次
                    margin = -circleHeight - MARGIN_OFFSET;
                } else {
                    margin = -circleHeight - MARGIN_OFFSET + startOffset - (i * stepSize);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                Message message = Message.obtain();
                message.what = MSG_CIRCLE_MARGIN;
                message.arg1 = (int) margin;
                handler.sendMessageDelayed(message,600);
            }
        }
    }

    /**
     * 松手后逐步还原头部背景和头像的位置
     */
    private class ResetRunnable implements Runnable {
        private int count;

        /**
         * Counts the stretch down by 4 pixels every 2 ms, clamped at 0, and posts each value, so a
         * stretch of 10 sends 6, 2 and 0. The final 0 is what lets handler start a refresh or
         * collapse.
         */
        public ResetRunnable(int count) {
            this.count = count;
        }

        public void run() {
            while (count > 0) {
                count = count - 4;// 每次减小4像素
                if (count < 0) {
                    count = 0;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                }
                Message message = Message.obtain();
                message.what = MSG_HEADER_MARGIN;
                int margin = count;
                if (margin < 0) {
                    margin = 0;
                }
                message.arg1 = margin;
                handler.sendMessage(message);
                if (count == 0) {
                    break;
                }
            }
        }
    }

    /**
     * 完成加载
     *
     * @param loadingSuccess
     */
    public void finishLoadMore(boolean loadingSuccess, boolean hasMore) {
        // Has to be called to end every load, because loadingMore blocks both scroll and click
        // loads until then. A failed load sets tag 1 and makes the footer clickable for a retry;
        // none of this happens without a listener and footer.
        loadingMore = false;
        this.hasMoreData = hasMore;
        if (footerView != null && refreshListener != null) {
            refreshListener.updateFooter(footerView, loadingSuccess, hasMore);
            if (!loadingSuccess) {
                footerView.setTag(Integer.valueOf(1));
                footerView.setOnClickListener(this);
            }
        }
    }

    /**
     * 设置刷新和加载更多监听
     *
     * @param refreshListener
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置提示点击监听
     *
     * @param tipsClickListener
     */
    public void setOnTipsClickListener(TipsClickListener tipsClickListener) {
        this.tipsClickListener = tipsClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_tips:
                if (tipsClickListener != null) {
                    tipsClickListener.onClick(v);
                }
                break;

            default:
                // The footer, the only other view given this listener, retries only when no load
                // is running and its tag is not 0, that is, after a failed load.
                if (!(loadingMore || "0".equals(footerView.getTag().toString()))) {
                    loadingMore = true;
                    refreshListener.toLoadMore(footerView);
                    refreshListener.onLoadMoreStart();
                }
                break;
        }
    }
}
