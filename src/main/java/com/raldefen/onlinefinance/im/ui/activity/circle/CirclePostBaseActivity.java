/*
 * Composes and publishes a circle post. `initView` reads a post type and a payload from saved
 * state or from the launching intent. It then picks one `CirclePublisher` to fill the content
 * container, wires the listeners and restores a text draft kept per account. The publisher loads
 * its own data, validates the text, publishes it with the chosen location and mentioned friends,
 * and saves and restores its own state. Location and visibility arrive as commands handled in
 * `onHandCommand`, and mentioned friends come back as an activity result, while leaving the screen
 * either asks for confirmation or saves or deletes the draft.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.controller.http.circle.CircleController;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.ChattingLocationSendActivity;
import com.raldefen.onlinefinance.im.ui.activity.MyFriendActivity;
import com.raldefen.onlinefinance.im.ui.activity.util.StringHolder;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CirclePhotoAdapter;
import com.raldefen.onlinefinance.im.ui.view.ExpressView;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.new_im.util.SoftKeyboardUtil;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;

/**
 * The activity is its own click, touch and soft-keyboard listener, so one instance serves every
 * view bound in `bindListeners`; the layout comes from the `ELayout` annotation.
 */
@ELayout(Layout = R.layout.activity_circle_post_base)
public class CirclePostBaseActivity
        extends BelvoRiaBaseActivity
        implements View.OnClickListener, View.OnTouchListener, SoftKeyboardUtil.OnSoftKeyBoardHideListener {

    //默认的文字说说
    public static final int TYPE_SCROLL_VIEW = 1;

    //分享项目样式
    public static final int TYPE_SHARE_PROJECT = 2;

    //分享链接
    public static final int TYPE_SHARE_LINK = 4;

    //分享链接
    public static final int TYPE_SHARE_LINK_DETAIL = 5;

    //key
    public static final String KEY_GALLERY_BEAN = "galleryBean";

    public static final String KEY_OK = "ok";

    public static final String KEY_MURL = "murl";

    public static final String KEY_MFILE = "mfile";

    /**
     * When a location's title equals this label, `setLocation` shows a fixed my-location label
     * instead of the title.
     */
    public static final String LOCATION_HIDDEN_TITLE = "不显示位置";

    //选择好友的requestCode
    private final int REQUEST_CODE_FRIEND = 100;

    //@提到的人
    @EWidget(id = R.id.layoutMentionFriend)
    private RelativeLayout mentionFriendLayout;

    //  表情布局
    @EWidget(id = R.id.biaoqingLayout)
    private RelativeLayout expressionLayout;

    /**
     * Whether the strip above the keyboard (`expressionLayout`) counts as shown; the edit-box
     * clicks, `onTouch` and the keyboard callback all change it, and the edit-box click branches
     * on it.
     */
    private boolean expressionVisible = false;

    /**
     * True while the emoji panel stands in for the soft keyboard; in this mode
     * `onSoftKeyBoardVisible` keeps the strip shown and sizes it to the panel.
     */
    private boolean emojiMode = false;

    private InputMethodManager inputMethodManager;

    private CircleController circleController;

    /**
     * Chosen once in `initViews` from `postType`; for a type value matching none of its branches
     * it stays null, which `loadData`, `handleExit` and the state callbacks check for.
     */
    private CirclePublisher shareView;

    @EWidget(id = R.id.titleView)
    private TitleView titleView;

    //位置
    @EWidget(id = R.id.message_position_name)
    private TextView positionNameText;

    //表情
    @EWidget(id = R.id.biaoqing)
    private TextView emojiButton;

    //谁可以看
    @EWidget(id = R.id.message_shifou_gongkai)
    private TextView publicityText;

    //分享内容的容器
    @EWidget(id = R.id.layoutX)
    private ViewGroup contentContainer;

    /**
     * Null until command 5040 delivers a location through `setLocation`; it is passed as it is to
     * `shareView.publish`.
     */
    private MyLocationPoiSearchInfo location;

    //表情控件
    @EWidget(id = R.id.expressView)
    private ExpressView expressView;

    private FinalBitmap finalBitmap;

    private ExpressionUtil expressionUtil;

    private BitmapDisplayConfig displayConfig;

    //说说编辑器
    @EWidget(id = R.id.circle_message_content)
    private EditText contentEdit;

    /**
     * Serializable payload from saved state or the intent; the three share publishers receive it
     * through `handleCallback`, and the text-and-photo publisher is never given it.
     */
    private Object mData;

    private ShareProjectBean mProject;

    /**
     * Bottom of the strip, recorded when the keyboard hides outside emoji mode; in emoji mode this
     * value minus `expressionTop` becomes the strip's height.
     */
    private int height = 0;

    private int expressionTop = 0; //表情布局的顶部位置

    @EWidget(id = R.id.right_btn, parentId = R.id.titleView)
    private Button rightButton;

    @EWidget(id = R.id.btnBack, parentId = R.id.titleView)
    private Button backButton;

    //@提到的人的头像
    @EWidget(id = R.id.layoutAvatars)
    private LinearLayout avatarsLayout;

    //谁可以看
    @EWidget(id = R.id.circle_message_who_look)
    private RelativeLayout whoLookLayout;

    //点击屏幕 隐藏软件盘,表情面板
    @EWidget(id = R.id.circle_messageLayout)
    private LinearLayout messageLayout;

    //地址
    @EWidget(id = R.id.circle_message_position)
    private RelativeLayout positionLayout;

    /**
     * Keeps this default only when neither saved state nor intent extras exist; a bundle without a
     * type key gives 0 from `getInt`, which matches no branch in `initViews`.
     */
    private int postType = TYPE_SCROLL_VIEW;

    //@提到的人
    private ArrayList<UserInfo> mentionedFriends = new ArrayList<UserInfo>();


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Saved state takes precedence over the intent, so a recreated activity keeps its type and
        // payload; both must be known before `initViews` picks the publisher.
        if (savedInstanceState != null) {
            postType = savedInstanceState.getInt("type");
            mData = savedInstanceState.getSerializable("object");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                postType = bundle.getInt("type");
                mData = bundle.getSerializable("object");
            }
        }

        // Visibility always starts as the public label; commands 666005 to 666007 replace it
        // later.
        publicityText.setText("公开");

        finalBitmap = FinalBitmap.create(OnLineApplication.getContext());

        displayConfig = finalBitmap.loadDefautConfig();
        // Mention avatars show the default avatar both while loading and when loading fails.
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);

        // Order matters here: `initViews` creates `shareView` and `expressionUtil`, which
        // `bindListeners` and `loadData` then rely on.
        initViews();

        bindListeners();

        loadData();
    }

    /**
     * Overridden with an empty body; the back button's text and icon are set in `initViews`
     * instead.
     */
    @Override
    protected void setBackText() {

    }

    private void initViews() {

        circleController = new CircleController(mediatorName);

        //初始化展示的布局
        if (postType == TYPE_SCROLL_VIEW) {
            // The text-and-photo publisher gets no payload, while each of the three share holders
            // below receives `mData` through `handleCallback` before `loadData` runs.
            shareView = new CirclePhotoPublisher(this, contentContainer, R.layout.view_scrollview);
        } else if (postType == TYPE_SHARE_PROJECT) {
            shareView = new ProjectShareCardHolder(this, contentContainer, R.layout.view_share_project_info);
            shareView.handleCallback(mData);
        } else if (postType == TYPE_SHARE_LINK) {
            shareView = new ProjectShareHolder(this, contentContainer, R.layout.view_share_link);
            shareView.handleCallback(mData);
        } else if (postType == TYPE_SHARE_LINK_DETAIL) {
            // The detail-link type reuses the link layout but with a different holder class.
            shareView = new CommonShareHolder(this, contentContainer, R.layout.view_share_link);
            shareView.handleCallback(mData);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //设置左边取消，右边是发布
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发布");
        ((Button) titleView.findViewById(R.id.btnBack)).setText("取消");
        ((Button) titleView.findViewById(R.id.btnBack)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        //表情布局
        expressionUtil = new ExpressionUtil(this);
        // Binding the edit box lets the emoji panel insert its symbols into the post text.
        expressView.setEt(contentEdit);
        // Caps the post text at 1000 characters; the filter cuts off longer input, including
        // pastes.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
    }


    private void bindListeners() {
        positionLayout.setOnClickListener(this);
        whoLookLayout.setOnClickListener(this);
        mentionFriendLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        // A touch anywhere on the outer layout closes the keyboard and both emoji views (see
        // `onTouch`).
        messageLayout.setOnTouchListener(this);

        // Registers this activity so that keyboard show and hide events reach
        // `onSoftKeyBoardVisible`.
        SoftKeyboardUtil.observeSoftKeyBoard(this, this);

        backButton.setOnClickListener(this);
    }

    private void loadData() {
        if (shareView != null)
            shareView.loadData();
        //草稿
        String draftText = AdvancedSP.getInstance().loadStringPref(getCacheKey(), "");
        // A blank or missing draft leaves the editor empty; otherwise the draft goes through
        // `expressionUtil` and the caret moves to the end, so a 12-character draft leaves the
        // cursor at index 12.
        if (!StringUtil.isEmpty(draftText)) {
            expressionUtil.setText(contentEdit, draftText);
            Editable editable = contentEdit.getText();
            if (null != editable) {
                contentEdit.setSelection(editable.toString().length());
            }
        }
    }

    /**
     * One dispatcher for every view bound in `bindListeners`, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The emoji button toggles modes: entering emoji mode hides the keyboard, shows the
            // panel and switches the button to the keyboard icon, while leaving it forces the
            // keyboard open, hides the panel and restores the emoji icon.
            case R.id.biaoqing:
                /**
                 * 表情的操作
                 */
                if (!emojiMode) {
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    emojiMode = true;
                    expressionVisible = true;
                    expressView.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.btn_skin_keyword_selector);
                } else {
                    inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
                    expressView.setVisibility(View.GONE);
                    emojiMode = false;
                    expressionVisible = true;
                    v.setBackgroundResource(R.drawable.btn_biaoqing2_selector);
                }
                break;
            // Tapping the edit box branches on `expressionVisible`: when false it leaves emoji
            // mode, asks for the keyboard and shows the strip 500 ms later; when true it hides the
            // strip and the keyboard.
            case R.id.circle_message_content:
                /**
                 * 编辑框的操作
                 */
                if (!expressionVisible) {
                    if (emojiMode) {
                        expressView.setVisibility(View.GONE);
                        emojiMode = false;
                    }
                    expressionVisible = true;
                    emojiButton.setBackgroundResource(R.drawable.btn_biaoqing2_selector);
                    inputMethodManager.showSoftInputFromInputMethod(v.getWindowToken(), 0);
                    // The handler is created on the UI thread, so the delayed Runnable also runs
                    // there, 500 ms after the tap.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    expressionLayout.setVisibility(View.GONE);
                    expressionVisible = false;
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.circle_message_position:
                // No request code is used because the chosen location comes back as command 5040,
                // which `onHandCommand` passes to `setLocation`.
                startActivity(new Intent(this, ChattingLocationSendActivity.class).putExtra("type", 1));
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                break;
            case R.id.circle_message_who_look:
                Intent intent = new Intent(this, CircleWhoCanLookActivity.class);
                // Sends the current visibility label; the new choice returns as one of commands
                // 666005 to 666007.
                intent.putExtra("selected_type", publicityText.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.layoutMentionFriend:
                Intent mentionIntent = new Intent(this, MyFriendActivity.class);
                mentionIntent.putExtra("type", MyFriendActivity.DISPLY_TYPE.MULTIPLE_SELECT.getValue());
                // The current mention list is passed in, and the picker's result replaces the
                // whole list in `onNiWooActivityResult`.
                mentionIntent.putExtra("users", mentionedFriends);
                startActivityForResult(mentionIntent, REQUEST_CODE_FRIEND);
                break;
            case R.id.btnBack:
                handleExit();
                break;
            case R.id.right_btn:
                // Copies the visibility label into the shared `StringHolder` singleton before
                // publishing; a label that matches none of the three known values leaves the
                // holder's previous text in place.
                String visibilityLabel = publicityText.getText().toString().trim();
                StringHolder selectedWho = StringHolder.getInstance();
                if (visibilityLabel.equals("公开")) {
                    selectedWho.setText("公开");
                } else if (visibilityLabel.equals("我的好友")) {
                    selectedWho.setText("我的好友");
                } else if (visibilityLabel.equals("我的粉丝")) {
                    selectedWho.setText("我的粉丝");
                }
                submitPost();
                break;
        }
    }

    /**
     * Publishing happens only when the publisher accepts the text. On success the publish button
     * is hidden, the draft is deleted, and text, location and mentions go to `shareView` before
     * the activity finishes with `RESULT_OK`; a rejected text leaves the screen unchanged.
     */
    private void submitPost() {
        // 确认发布
        if (shareView.validate(contentEdit.getText().toString())) {
            rightButton.setVisibility(View.GONE);
            AdvancedSP.getInstance().delStringPref(getCacheKey());
            shareView.publish(contentEdit.getText().toString(), location, mentionedFriends);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only `RESULT_OK` results are handled: gallery picks go to the publisher, and friend picks
     * replace the mention list.
     */
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Results for request 1001 go to the publisher unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CirclePhotoAdapter.galleryRequestCode) {
                shareView.onActivityResultData(data);
            } else if (requestCode == REQUEST_CODE_FRIEND) {
                // The returned list replaces the old one; if the extra is absent
                // `getSerializableExtra` yields null, which `refreshMentionAvatars` treats like an
                // empty list.
                mentionedFriends = (ArrayList<UserInfo>) data.getSerializableExtra("MY_FRIEND_RETURN");
                refreshMentionAvatars();
            }
        }
    }

    /**
     * A null or empty list clears the avatar row; otherwise `showMentionAvatars` rebuilds it.
     */
    private void refreshMentionAvatars() {
        if (mentionedFriends == null || mentionedFriends.size() == 0) {
            avatarsLayout.removeAllViews();
        } else {
            int count = mentionedFriends.size();
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = mentionedFriends.get(i).getmId();
            }
            showMentionAvatars();
        }
    }

    /**
     * Rebuilds the row from scratch with 34dp avatars, each with a 4dp left margin, so removed
     * friends disappear too.
     */
    private void showMentionAvatars() {
        int count = mentionedFriends.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(34), Tools.dip2px(34));
        params.setMargins(Tools.dip2px(4), 0, 0, 0);

        avatarsLayout.removeAllViews();

        // Only the first five mentions get an avatar; with eight friends, entries 0 to 4 are
        // shown.
        if (count > 5) {
            count = 5;
        }

        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(this);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            finalBitmap.display(view, mentionedFriends.get(i).getAvatar(), displayConfig);
            view.setLayoutParams(params);
            avatarsLayout.addView(view);
        }
    }

    /**
     * Picks the label in order: the hidden-location title shows the fixed my-location text; any
     * other non-empty title except the placeholder tag is shown as it is; otherwise the address is
     * shown and the title cleared, so the published location carries an empty title. With neither
     * title nor address the label stays as it was, but `location` is still replaced.
     */
    private void setLocation(Object data) {
        if (data != null) {
            location = (MyLocationPoiSearchInfo) data;
            if (LOCATION_HIDDEN_TITLE.equals(location.getTitle())) {
                positionNameText.setText("我的位置");
            } else if (!TextUtils.isEmpty(location.getTitle()) && !"[位置]".equals(location.getTitle())) {
                positionNameText.setText(location.getTitle());
            } else if (!TextUtils.isEmpty(location.getAddress())) {
                positionNameText.setText(location.getAddress());
                location.setTitle("");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the publisher add its entries to the bundle before the base implementation saves
        // it.
        if (shareView != null)
            shareView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Base restore runs first, then the publisher reads back the entries it saved.
        if (shareView != null)
            shareView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground, for example when the
        // location or friend picker opens.
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-down does anything: it closes the keyboard, the panel and the strip,
        // resets both flags, and returns true to consume the event; every other action returns
        // false.
        if (event.getAction() == MotionEvent.ACTION_DOWN && expressView != null && contentEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            emojiMode = false;
            expressView.setVisibility(View.GONE);// 隐藏表情
            expressionVisible = false;
            expressionLayout.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public void onSoftKeyBoardVisible(boolean visible, String softInputKey) {

        // The strip is hidden only when the keyboard hides outside emoji mode; every other case
        // shows it and marks it visible.
        if (!visible && !emojiMode) {
            expressionLayout.setVisibility(View.GONE);
            emojiMode = false;
            height = expressionLayout.getBottom();
            expressionVisible = false;
        } else {
            expressionLayout.setVisibility(View.VISIBLE);
            expressionVisible = true;
        }

        // With the keyboard, the strip records its top and shrinks to 40dp; in emoji mode its
        // height becomes the recorded bottom minus that top, so a bottom of 1800 and a top of 1000
        // give 800px.
        if (expressionVisible && !emojiMode) {
            expressionTop = expressionLayout.getTop();
            expressionLayout.getLayoutParams().height = Tools.dip2px(40);
        } else if (expressionVisible && emojiMode) {
            expressionLayout.getLayoutParams().height = height - expressionTop;
        }
    }

    @Override
    public void onHandCommand(int cmdId, Object data) {
        super.onHandCommand(cmdId, data);
        // Command 5040 carries a location, 666005 to 666007 each carry a new visibility label as a
        // String, and 5024 closes the screen.
        switch (cmdId) {
            case 5040:
                setLocation(data);
                break;
            case 666005:
                publicityText.setText((String) data);
                break;
            case 666006:
                publicityText.setText((String) data);
                break;
            case 666007:
                publicityText.setText((String) data);
                break;

            case 5024:
                finish();
                break;
        }
    }


    private void handleExit() {
        // When the publisher reports content, a confirmation dialog decides what happens;
        // otherwise the trimmed text is saved as the draft, or the draft deleted when the text is
        // blank, and the screen closes.
        if (shareView != null && shareView.hasContent(contentEdit.getText().toString())) {
            DialogUtil.showTwoButtonDialog(this, null, "你确定要退出编辑吗?", "取消", "确定", confirmListener);
        } else {
            if (!StringUtil.isEmpty(contentEdit.getText().toString().trim())) {
                AdvancedSP.getInstance().saveStringPref(getCacheKey(), contentEdit.getText().toString().trim());
            } else {
                AdvancedSP.getInstance().delStringPref(getCacheKey());
            }
            finish();
        }
    }

    //草稿KEY
    private String getCacheKey() {
        // Drafts are stored per account, so account 42 uses the key `42_circle_text_cache`; the
        // user from `AccountUtil` is dereferenced without a check, so one must be logged in.
        return AccountUtil.getInstance().getUser().getAccountId() + "_circle_text_cache";
    }


    /**
     * Confirming repeats the draft save-or-delete of `handleExit` and finishes; cancelling or
     * dismissing the dialog keeps the editor open.
     */
    private DialogUtil.OnNewConfirmListener confirmListener = new DialogUtil.OnNewConfirmListener() {
        @Override
        public void confirm(String value) {
            if (!StringUtil.isEmpty(contentEdit.getText().toString().trim())) {
                AdvancedSP.getInstance().saveStringPref(getCacheKey(), contentEdit.getText().toString().trim());
            } else {
                AdvancedSP.getInstance().delStringPref(getCacheKey());
            }
            finish();
        }

        @Override
        public void cancel() {
        }

        @Override
        public void dismissed() {
        }
    };

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same draft-handling exit as the cancel button
        // instead of finishing directly.
        handleExit();
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Command ids this screen subscribes to; the list matches the cases handled in
        // `onHandCommand`.
        return new int[]{
                5024,
                5040,
                //谁可以看
                666005,
                666006,
                666007,
        };
    }
}
