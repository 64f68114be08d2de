/*
 * Feeds a ListView of circle posts, picking one of four row layouts from each Blog's msgType and,
 * for msgType 3, its custom id, then filling that row from the post. getView reuses a recycled row
 * or inflates a fresh one holding a RowTag, and bindItem fills the parts common to every post
 * through ItemViewHolder before the type-specific binder sets pictures, a project panel or a link
 * card. Rows keep the Blog, a project id or a share bean in their views' tags. The single
 * ItemClickListener reads those tags back to open screens or call BlogActionListener. Long-press
 * on the post text opens a copy/report dialog, and menuView holds whichever row's menu button was
 * tapped last, so only one menu is open at a time.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.CircleCommonShareBean;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.im.model.circle.CircleLocationInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.ui.activity.ChatLocationInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.ComplainCircleActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleCommentTextView;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleCommentViewList;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleInformationActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CirclePictureGrid;
import com.raldefen.onlinefinance.im.ui.activity.circle.ProjectInfoPanel;
import com.raldefen.onlinefinance.im.ui.activity.circle.ServiceNoInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.ShareLinkView;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.AvatarOnTouchListener;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the long-click handler for every row's content text. Its own onImageClick does nothing,
 * because bindPictures gives each grid its own click handler.
 */
public class CircleBlogAdapter2 extends BaseAdapter implements View.OnLongClickListener,
        CirclePictureGrid.OnImageClickListener {
    /**
     * Used by setExpandableText to draw the post text with its expression markup.
     */
    private ExpressionUtil expressionUtil;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Never null after setData, so getCount and getBlog can index it directly.
     */
    private List<Blog> dataList;
    private BlogActionListener listener;
    private CircleCommentTextView.CommentActionListener commentListener;
    private ClipboardManager clipboardManager;
    /**
     * Loads author avatars and project images. Its shared displayConfig shows the avatar drawable
     * both while loading and when a load fails.
     */
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;
    /**
     * Menu button that was tapped last, in any row. ItemClickListener reads it to close the open
     * menu before another one opens.
     */
    private View menuView;

    /**
     * One instance serves every row. It is built in the constructor after context is set, because
     * its initializer loads animations from context.
     */
    private ItemClickListener itemClickListener;

    @Override
    public Object getItem(int position) {
        return getBlog(position);
    }

    /**
     * A null list becomes an empty one. Nothing here notifies the ListView, so callers that
     * replace the data refresh it themselves.
     */
    public void setData(List<Blog> data) {
        this.dataList = data == null ? new ArrayList<Blog>() : data;
    }

    /**
     * Order matters here: context must be set before the clipboard service, bitmap loader,
     * ExpressionUtil and ItemClickListener are created from it.
     */
    public CircleBlogAdapter2(Activity context, List<Blog> blogList, BlogActionListener blogListener,
                              CircleCommentTextView.CommentActionListener commentListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = blogListener;
        this.setData(blogList);
        this.commentListener = commentListener;
        clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        bitmapLoader = FinalBitmap.create(this.context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        expressionUtil = new ExpressionUtil(context);
        itemClickListener = new ItemClickListener();
    }

    /**
     * Row view types returned by getItemViewType, with 0 left for unknown posts. TYPE_TEXT and
     * TYPE_IMAGE double as msgType values in its switch.
     */
    static final int TYPE_TEXT = 1;
    static final int TYPE_IMAGE = 2;
    static final int TYPE_SHARE_PROJECT = 3;
    static final int TYPE_SHARE_LINK = 4;
    static final int TYPE_SHARE_COMMON = 5;

    /**
     * msgType 1 gives 1 and msgType 2 gives 2. msgType 3 picks by custom id: id 3 gives 5
     * (TYPE_SHARE_COMMON), 4 gives 3 (TYPE_SHARE_PROJECT) and 5 gives 4 (TYPE_SHARE_LINK). Any
     * other msgType or custom id stays 0, which getView draws as a text row. For example, msgType
     * 3 with custom id 5 returns 4.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (getBlog(position).getMsgType()) {
            case TYPE_TEXT:
                type = 1;
                break;
            case TYPE_IMAGE:
                type = 2;
                break;
            case 3:
                switch (getBlog(position).getMsgContent().getCustomId()) {
                    case 3:
                        type = 5;
                        break;
                    case 4:
                        type = 3;
                        break;
                    case 5:
                        type = 4;
                        break;
                }
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than the highest type getItemViewType returns (5), so types 0 through 5
        // each recycle only their own rows.
        return 6;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    public Blog getBlog(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is whatever Blog.hashCode returns for the post at this position.
        return dataList.get(position).hashCode();
    }

    /**
     * With a recycled row, the tag passed in is the one read from that row and is put back
     * unchanged. Only a fresh inflate builds a RowTag. Text rows fill no pictureGrid, projectPanel
     * or shareLinkView, so those stay null.
     */
    private View inflateTextItem(RowTag tag, View convertView, ViewGroup parent) {
        if (convertView == null) {
            tag = new RowTag();
            convertView = inflater.inflate(R.layout.item_circle_listview_text, parent, false);
            tag.commentView = (CircleCommentViewList) convertView.findViewById(R.id.commentView);
            tag.holder = new ItemViewHolder(convertView);
        }
        convertView.setTag(tag);
        return convertView;
    }

    /**
     * Same reuse rule as the text row. Picture rows also capture the picture grid, which
     * bindPictures relies on.
     */
    private View inflatePictureTextItem(RowTag tag, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_listview_picture_text, parent, false);

            tag = new RowTag();
            tag.pictureGrid = (CirclePictureGrid) convertView.findViewById(R.id.gvPicture);
            tag.commentView = (CircleCommentViewList) convertView.findViewById(R.id.commentView);
            tag.holder = new ItemViewHolder(convertView);
        }
        convertView.setTag(tag);
        return convertView;
    }

    /**
     * Project rows capture the project panel but no comment list in the RowTag. The holder still
     * finds commentView by id.
     */
    private View inflateShareProjectItem(RowTag tag, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_listview_share_project, parent, false);

            tag = new RowTag();
            tag.projectPanel = (ProjectInfoPanel) convertView.findViewById(R.id.panelProject);
            tag.holder = new ItemViewHolder(convertView);
        }
        convertView.setTag(tag);
        return convertView;
    }

    /**
     * Serves both TYPE_SHARE_LINK and TYPE_SHARE_COMMON. Both share this layout, and only the
     * binder chosen in bindItem differs.
     */
    private View inflateShareLinkItem(RowTag tag, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_listview_share_link, parent, false);

            tag = new RowTag();
            tag.shareLinkView = (ShareLinkView) convertView.findViewById(R.id.share_link_view);

            tag.holder = new ItemViewHolder(convertView);
        }
        convertView.setTag(tag);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row normally carries a RowTag. If reading it throws, a fresh RowTag is used
        // instead.
        RowTag tag = null;
        Blog blog = getBlog(position);
        View returnView = null;
        try {
            if (null != convertView)
                tag = (RowTag) convertView.getTag();

        } catch (Exception e) {
            tag = new RowTag();
        }

        // The view type decides the layout. Type 0 and any unlisted type fall back to the text
        // layout.
        switch (getItemViewType(position)) {

            case TYPE_TEXT:
                returnView = inflateTextItem(tag, convertView, parent);
                break;
            case TYPE_IMAGE:
                returnView = inflatePictureTextItem(tag, convertView, parent);
                break;
            case TYPE_SHARE_PROJECT:
                returnView = inflateShareProjectItem(tag, convertView, parent);
                break;
            case TYPE_SHARE_LINK:
                returnView = inflateShareLinkItem(tag, convertView, parent);
                break;
            case TYPE_SHARE_COMMON:
                returnView = inflateShareLinkItem(tag, convertView, parent);
                break;
            default:
                returnView = inflateTextItem(tag, convertView, parent);
                break;
        }
        // Binding runs only when the row has a tag, which the inflate helpers always set.
        if (null != returnView && returnView.getTag() != null) {
            bindItem((RowTag) returnView.getTag(), blog, position);
        }
        return returnView;
    }

    /**
     * Shows the grid only when the post has images and this layout has a grid. Text rows have no
     * grid, so they skip both branches, while picture rows without images hide it.
     */
    private void bindPictures(RowTag tag, final Blog blog) {
        if (blog.hasImages() && tag.pictureGrid != null) {
            tag.pictureGrid.setVisibility(View.VISIBLE);
            tag.pictureGrid.setImageData(blog.getMsgContent().getFiles(), blog.getMsgId());
            // A new listener is set on every bind, so it always refers to the post now shown in
            // the recycled row.
            tag.pictureGrid.setOnItemClickListener(new CirclePictureGrid.OnImageClickListener() {

                @Override
                public void onImageClick(int position, List<CircleImageBean> imgages) {
                    ArrayList<PictureInfo> imageList = toPictureInfos(imgages, blog.getMsgId());
                    Intent intent = new Intent(context, MyImageActivity.class);
                    intent.putExtra("object", imageList);
                    // A position of -1 opens the viewer at the first picture.
                    intent.putExtra("position", position == -1 ? 0 : position);
                    context.startActivity(intent);
                }
            });
        } else if (tag.pictureGrid != null) {
            tag.pictureGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a ShareProjectBean from the post's JSON custom data and draws it compactly. The
     * project id goes into the panel tag for ItemClickListener's panelProject branch.
     */
    private void bindShareProject(RowTag tag, Blog blog) {
        tag.projectPanel.setVisibility(View.VISIBLE);
        try {
            // A JSONException from this parse skips the rest and lands in the catch below.
            ShareProjectBean bean = new ShareProjectBean(new JSONObject(blog.getMsgContent().getCustomData()));
            tag.projectPanel.bindProjectCompact(bean, bitmapLoader, displayConfig);
            tag.projectPanel.setOnClickListener(itemClickListener);
            tag.projectPanel.setTag(bean.getProjectId());
            tag.projectPanel.updateTag(true, bean.getProjectType());
        } catch (JSONException e) {
            e.printStackTrace();
            // a recycled row must not keep the previous post's project
            tag.projectPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the same bean as a project share and draws it as link type 1 with the project id, a
     * thumbnail of the head image and the title.
     */
    private void bindShareLink(RowTag tag, Blog blog) {
        try {
            ShareProjectBean bean = new ShareProjectBean(new JSONObject(blog.getMsgContent().getCustomData()));
            // The id is parsed with Integer.valueOf, so an empty id becomes "0". For example, a
            // missing id is bound as bindLink(1, 0, "", thumb, title).
            if (TextUtils.isEmpty((bean.getProjectId()))) {
                bean.setProjectId("0");
            }
            tag.shareLinkView.bindLink(1, Integer.valueOf(bean.getProjectId()), "",
                    StringUtil.getThumbPicturUrls(bean.getHeadImage()), bean.getProjectTitle());

            tag.shareLinkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            tag.shareLinkView.setTag(bean.getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
            // On bad JSON the recycled card is drawn blank rather than keeping the previous post's
            // link.
            tag.shareLinkView.bindLink(1, 0, "", "", "");
        }
    }

    /**
     * Draws a CircleCommonShareBean as link type 0 with its URL, thumbnail and title. The bean is
     * kept in the view tag so a tap can open the URL.
     */
    private void bindCommonShare(RowTag tag, Blog blog) {
        try {
            CircleCommonShareBean bean = new CircleCommonShareBean((new JSONObject(blog.getMsgContent()
                    .getCustomData())));
            tag.shareLinkView.bindLink(0, 0, bean.linkUrl, StringUtil.getThumbPicturUrls(bean.imageUrl),
                    bean.shareTitle);
            tag.shareLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bean from the tag set after this listener. The listener itself
                    // holds no reference to the post, so a recycled row opens its current link.
                    CircleCommonShareBean bean = (CircleCommonShareBean) (v.getTag());
                    Intent intent = new Intent(context, NWWebViewActivity.class);
                    intent.putExtra("url", bean.linkUrl);
                    intent.putExtra("title", bean.shareTitle);
                    context.startActivity(intent);
                }
            });
            tag.shareLinkView.setTag(bean);
        } catch (JSONException e) {
            e.printStackTrace();
            // On bad JSON the card is blanked and its click listener removed, so a tap no longer
            // opens the previous post's link.
            tag.shareLinkView.bindLink(0, 0, "", "", "");
            tag.shareLinkView.setOnClickListener(null);
        }
    }

    /**
     * Fills the common header, text, comments and action bar first, then the part for this view
     * type. TYPE_SHARE_LINK (custom id 5) is drawn as a common share, and TYPE_SHARE_COMMON
     * (custom id 3) as a project-style link.
     */
    private void bindItem(RowTag tag, Blog blog, int position) {
        if (null != blog) {
            tag.holder.bind(blog);
            switch (this.getItemViewType(position)) {
                case TYPE_TEXT:
                case TYPE_IMAGE:
                    bindPictures(tag, blog);
                    break;
                case TYPE_SHARE_PROJECT:
                    bindShareProject(tag, blog);
                    break;
                case TYPE_SHARE_LINK:
                    bindCommonShare(tag, blog);
                    break;
                case TYPE_SHARE_COMMON:
                    bindShareLink(tag, blog);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Only the content text reacts. Its tag holds the Blog set in ItemViewHolder.bind.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tvContent) {
            final Blog blog = (Blog) v.getTag();
            String[] rows = {"复制", "举报"};
            // For author ids 2001 and 2002 the dialog offers the copy row only, so index 1 never
            // occurs for them.
            if (blog.getAuthorImid() == 2001 || blog.getAuthorImid() == 2002) {
                rows = new String[]{"复制"};
            }
            if (null == blog) {
                return false;
            }

            // Copies what the TextView shows, which is the text ExpressionUtil drew, not the raw
            // custom data.
            final String shownText = ((TextView) v).getText().toString();
            new AlertDialog.Builder(context).setItems(rows, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Indexes follow the order of rows: 0 copies the text shown in the row, 1 opens the
                    // complaint screen.
                    switch (which) {
                        case 0:
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("comment", StringUtil.doEmpty(
                                    shownText, "")));
                            ToastUtil.showToast("已复制");
                            break;
                        case 1:
                            Intent intent = new Intent(context, ComplainCircleActivity.class);
                            intent.putExtra("circleData", blog);
                            context.startActivity(intent);
                            break;

                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            }).create().show();

        }

        // Returns false in every case, so the long press is never reported as consumed.
        return false;
    }

    @Override
    public void onImageClick(int position, List<CircleImageBean> imgages) {

    }

    /**
     * Converts grid images into viewer entries. Each entry gets the image's URL for this message
     * and its thumbnail URL, in order. A null list yields an empty one.
     */
    public ArrayList<PictureInfo> toPictureInfos(List<CircleImageBean> infos, long msgId) {
        ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
        if (infos != null) {
            int len = infos.size();
            for (int i = 0; i < len; i++) {
                PictureInfo info = new PictureInfo();
                info.setPicServiceUrl(infos.get(i).getUrl(msgId));
                info.setPicServiceThumbnailUrl(StringUtil.getThumbPicturUrls(infos.get(i).getUrl(msgId)));
                pictures.add(info);
            }
        }

        return pictures;
    }

    /**
     * Callbacks the adapter passes posts to: onResend, onComment and onLike get the post from the
     * tapped view's tag, and onDelete also gets the delete view.
     */
    public interface BlogActionListener {
        public void onResend(Blog blog);

        public void onComment(Blog blog);

        public void onLike(Blog blog);

        public void onDelete(Blog blog, View menuView);

    }

    /**
     * Routes every clickable view in a row by its view id and reads the data it needs from that
     * view's tag, which bind refreshes each time a row is drawn.
     */
    class ItemClickListener implements View.OnClickListener {
        Animation showAnim, hideAnim;

        {
            // The slide-in and slide-out animations are loaded once and reused for every menu.
            showAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_tran_alpha_in);
            hideAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_tran_alpha_out);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvName:
                case R.id.ivAvatar:
                    // The Blog comes from the avatar or name tag and feeds the author's nickname,
                    // avatar and IM id to the profile screen.
                    Blog blog = (Blog) v.getTag();
                    CircleHeaderInfo headerInfo = new CircleHeaderInfo();
                    headerInfo.setNickname(blog.getAuthorNick());
                    headerInfo.setAvatar(blog.getAuthorAvatar());
                    headerInfo.setUserId(blog.getAuthorImid());

                    Intent intent;
                    // isMember 1 opens the service screen and anything else opens the normal
                    // profile. The value is passed along in both cases.
                    if (blog.getIsMember() == 1) {
                        intent = new Intent(context, ServiceNoInfoActivity.class);
                    } else {
                        intent = new Intent(context, CircleInformationActivity.class);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("object", headerInfo);
                    bundle.putInt("isMember", blog.getIsMember());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case R.id.tvLocation:
                    CircleLocationInfo location = (CircleLocationInfo) v.getTag();
                    // A location with a zero latitude or zero longitude is ignored and no map
                    // opens.
                    if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                        Intent locationIntent = new Intent(context, ChatLocationInfoActivity.class);
                        Bundle locationBundle = new Bundle();
                        locationBundle.putDouble("latitude", location.getLatitude());
                        locationBundle.putDouble("longitude", location.getLongitude());
                        locationBundle.putString("data", location.getAddress());
                        locationIntent.putExtras(locationBundle);
                        context.startActivity(locationIntent);
                    }
                    break;
                case R.id.tvLike:
                    if (listener != null) {
                        listener.onLike((Blog) v.getTag());
                    }
                    break;
                case R.id.tvComment:

                    OnLineApplication.getContext().getUserBasicInfo();
                    String key = AdvancedSP.getInstance().getUserId("key_deposit_info");
                    AdvancedSP.getInstance().getDepositInfo(key);
                    // Commenting needs a deposit account. Without one the open-account prompt is
                    // shown and onComment is not called.
                    if (!VerifyUtil.isOpenLoanDeposit()) {
                        DepositUtil.showDepositOpenAccount(context);
                        return;
                    }

                    if (listener != null) {
                        listener.onComment((Blog) v.getTag());
                    }
                    break;
                case R.id.ivFailed:
                    if (listener != null) {
                        listener.onResend((Blog) v.getTag());
                    }
                    break;
                case R.id.panelProject:
                    String projectId = (String) v.getTag();
                    // The tag holds the project id string set in bindShareProject and is parsed as
                    // a long.
                    UIHelper.uiMarkDetail(context, Long.parseLong(projectId));
                    break;
                case R.id.tvDelete:
                    if (listener != null) {
                        listener.onDelete((Blog) v.getTag(), v);
                    }
                    break;
                case R.id.imgMenu:

                    // If another row's menu is still open, clicking its button runs this branch
                    // for that button and closes it. For example, with row A's menu open and row
                    // B's button tapped, A closes, then menuView becomes B and B opens.
                    if (menuView != null && menuView != v) {// 切换菜单
                        if (((View) menuView.getTag()).getVisibility() == View.VISIBLE) {
                            menuView.performClick();
                        }
                    }
                    menuView = v;
                    // The menu button's tag is its row's menu layout, set in the holder
                    // constructor.
                    View layout = (View) v.getTag();
                    // Toggles the layout and swaps the button icon. On hide, the slide-out starts
                    // and the view is set GONE straight away.
                    if (layout.getVisibility() == View.GONE) {
                        layout.setVisibility(View.VISIBLE);
                        layout.startAnimation(showAnim);
                        ((ImageView) v).setImageResource(R.drawable.menu_circle_btn_focus);
                    } else {
                        layout.startAnimation(hideAnim);
                        layout.setVisibility(View.GONE);
                        ((ImageView) v).setImageResource(R.drawable.menu_circle_btn);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds one row's shared views and binds the header, text, mentions, location and action bar
     * from a Blog. It is built once per inflated row and refilled on each reuse.
     */
    class ItemViewHolder {
        ImageView avatarView, failedIcon;
        ChatLinkTv contentView;
        TextView tvName, tv_viewmore, tvTime, tvLike, tvComment, tvDelete;
        TextView tvLocation, tvMentionedUser;
        CircleCommentViewList commentView;
        View menuLayout;
        ImageView menuButton;

        /**
         * Every layout must contain these ids, since the listeners are set without null checks.
         * Listeners are attached once here, and only the tags change on later binds.
         */
        ItemViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
            tv_viewmore = (TextView) convertView.findViewById(R.id.tv_viewmore);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
            tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            tvLike = (TextView) convertView.findViewById(R.id.tvLike);
            tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            commentView = (CircleCommentViewList) convertView.findViewById(R.id.commentView);

            tvMentionedUser = (TextView) convertView.findViewById(R.id.tvMentionedUser);
            tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            failedIcon = (ImageView) convertView.findViewById(R.id.ivFailed);
            contentView = (ChatLinkTv) convertView.findViewById(R.id.tvContent);

            menuLayout = convertView.findViewById(R.id.layMenu);
            menuButton = (ImageView) convertView.findViewById(R.id.imgMenu);

            tvName.setOnClickListener(itemClickListener);
            tvLike.setOnClickListener(itemClickListener);
            tvComment.setOnClickListener(itemClickListener);
            tvLocation.setOnClickListener(itemClickListener);
            tvDelete.setOnClickListener(itemClickListener);
            failedIcon.setOnClickListener(itemClickListener);
            menuButton.setOnClickListener(itemClickListener);
            avatarView.setOnTouchListener(new AvatarOnTouchListener());
            contentView.setOnLongClickListener(CircleBlogAdapter2.this);
            // Links the button to its own menu layout so ItemClickListener can toggle it.
            menuButton.setTag(menuLayout);
        }

        /**
         * Rebinds every view a recycled row might have shown, so nothing from the previous post is
         * left visible.
         */
        void bind(final Blog blog) {

            bitmapLoader.display(avatarView, StringUtil.getThumbPicturUrls(blog.getAuthorAvatar()), displayConfig);
            avatarView.setTag(blog);
            avatarView.setOnClickListener(itemClickListener);
            tvName.setTag(blog);
            tvName.setText(blog.getAuthorNick());
            commentView.bind(blog, blog.getThumbUp(), blog.getComment(), commentListener, false);
            tvTime.setText(DateUtil.getStandardDate(blog.getCreateTime()));
            if (blog.isMyBlog()) {// 如果是自己的帖子就显示删除
                tvDelete.setVisibility(View.VISIBLE);
                tvDelete.setTag(blog);
                // For the reader's own posts, a send status of 1 shows the failed icon, which
                // triggers onResend. All other posts hide both the icon and delete.
                if (blog.getSendStatus() == 1) {
                    failedIcon.setVisibility(View.VISIBLE);
                    failedIcon.setTag(blog);
                } else {
                    failedIcon.setVisibility(View.GONE);
                }

            } else {
                tvDelete.setVisibility(View.GONE);
                failedIcon.setVisibility(View.GONE);
            }
            String content = null;
            // Project shares (custom id 3 or 4) show the bean's remark and common shares (id 5)
            // show theirs. Any other msgType shows the raw custom data. A JSON failure leaves
            // content null, so the text is hidden.
            if (blog.getMsgType() == 3) {
                if (blog.getMsgContent().getCustomId() == 3 || blog.getMsgContent().getCustomId() == 4) {
                    try {
                        ShareProjectBean bean = new ShareProjectBean(new JSONObject(blog.getMsgContent()
                                .getCustomData()));
                        content = bean.getRemark();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (blog.getMsgContent().getCustomId() == 5) {
                    try {
                        CircleCommonShareBean bean = new CircleCommonShareBean((new JSONObject(blog.getMsgContent()
                                .getCustomData())));
                        content = bean.remark;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                content = blog.getMsgContent().getCustomData();
            }

            // The Blog is put in the text tag for the long-press dialog.
            if (!StringUtil.isEmpty(content)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setTag(blog);
                setExpandableText(contentView, tv_viewmore, content, blog);
            } else {
                contentView.setVisibility(View.GONE);
            }

            if (null == blog.getAtUser() || blog.getAtUser().isAtUserEmpty()) {
                tvMentionedUser.setVisibility(View.GONE);
            } else {
                tvMentionedUser.setVisibility(View.VISIBLE);
                tvMentionedUser.setText("提到了 " + blog.getAtUser().getAtUserString());
            }

            // Without a location, the text is cleared and hidden. Otherwise the place name and
            // coordinates go into the tag for the map click.
            if (StringUtil.isEmpty(blog.getMsgContent().getLocation())) {
                tvLocation.setVisibility(View.GONE);
                tvLocation.setText("");
            } else {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(blog.getMsgContent().getLocation());
                tvLocation.setTag(new CircleLocationInfo(blog.getMsgContent().getLocation(), blog.getMsgContent()
                        .getCoordinate()));
            }

            // The label flips on isThumbUp, and the tagged Blog tells onLike which post to toggle.
            tvLike.setText(blog.isThumbUp() ? "取消" : "赞");
            tvLike.setTag(blog);
            tvComment.setTag(blog);
            // A recycled row always starts with its menu closed and the plain icon.
            menuLayout.setVisibility(View.GONE);
            menuButton.setImageResource(R.drawable.menu_circle_btn);

        }

        /**
         * Draws the text capped at 8 lines. After layout it shows the toggle only when the text
         * runs past 8 lines. The toggle's Boolean tag is true when the next tap should expand, and
         * the choice is kept on the Blog so a redrawn row keeps its state.
         */
        public void setExpandableText(final TextView tv, final TextView cp, String contentStr, final Blog blog) {
            final String content = contentStr;
            tv.setMaxLines(8);
            // Writes through the holder's contentView, which is the same view as tv when called
            // from bind.
            expressionUtil.setText(contentView, content, true);
            // A post already expanded starts uncapped, with the collapse label and a false tag.
            if (blog.isShowAllContent()) {
                cp.setText("收起");
                tv.setMaxLines(Integer.MAX_VALUE);
                cp.setTag(false);
            }
            // Deferred until the text has been laid out, because the line count is not known
            // before then.
            tv.post(new Runnable() {

                @Override
                public void run() {
                    if (content.length() < 1) {
                        expressionUtil.setText(contentView, content, true);
                        cp.setVisibility(View.GONE);
                        cp.invalidate();
                    } else {
                        // When the text runs past 8 lines, the collapse label set earlier is kept
                        // for an expanded post, and other posts get the expand label with a true
                        // tag.
                        if (tv.getLineCount() > 8) {
                            cp.setVisibility(View.VISIBLE);
                            if (!blog.isShowAllContent()) {
                                cp.setText("全文");
                                cp.setTag(true);
                            }
                            cp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // True expands to Integer.MAX_VALUE lines and marks the post,
                                    // and false goes back to 8. The tag flips each time, so taps
                                    // alternate.
                                    if ((Boolean) v.getTag()) {
                                        blog.setIsShowAllContent(true);
                                        cp.setText("收起");
                                        tv.setMaxLines(Integer.MAX_VALUE);
                                        v.setTag(false);
                                    } else {
                                        blog.setIsShowAllContent(false);
                                        cp.setText("全文");
                                        tv.setMaxLines(8);
                                        v.setTag(true);
                                    }
                                    tv.invalidate();
                                }
                            });
                        } else {
                            expressionUtil.setText(contentView, content, true);
                            cp.setVisibility(View.GONE);
                        }
                        cp.invalidate();
                    }
                }
            });
        }

    }

    /**
     * Returns the menu button tapped last, or null if none has been tapped.
     */
    public View getMenuView() {
        return this.menuView;
    }

    /**
     * Per-row holder stored as the row view's tag. Only the fields for that row's layout are
     * filled, and the rest stay null.
     */
    class RowTag {

        CirclePictureGrid pictureGrid;
        CircleCommentViewList commentView;
        ProjectInfoPanel projectPanel;
        ShareLinkView shareLinkView;

        ItemViewHolder holder;
    }
}
