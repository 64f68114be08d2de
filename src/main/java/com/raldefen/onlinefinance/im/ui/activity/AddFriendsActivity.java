/*
 * Lets the user find friends or groups by keyword, open phone contacts, open the QR scanner, share
 * an app invite, or show their own QR code by tapping the account label. Searches go through a
 * SearchController that is created on first use. The reply arrives later in onHandBack, which
 * clears the progress indicator and, for type 8011, hands the JSON to showSearchResult; that
 * method either opens SearchResultListActivity or shows a no-match dialog. The QR code is built on
 * a worker thread and passed to QrCodeDialog through its static qrBitmap field before the dialog
 * is shown on the main thread. onCreate must run initViews before setListener, because setListener
 * dereferences the views it finds.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.base.SocialShareBaseActivity;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.im.controller.http.SearchController;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.share.MyShareDialog;
import com.raldefen.onlinefinance.share.ShareBusinessBean;
import com.raldefen.onlinefinance.share.SharePlatForm;
import com.raldefen.onlinefinance.share.ShareUtils;
import com.raldefen.onlinefinance.share.SocialShare;
import com.raldefen.onlinefinance.ui.activity.QRScanHandler;
import com.raldefen.onlinefinance.ui.dialog.QrCodeDialog;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.KeyBoardUtil;
import com.raldefen.onlinefinance.util.QrUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.util.log.Logs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友／群组
 */
public class AddFriendsActivity extends SocialShareBaseActivity implements View.OnClickListener, MyShareDialog.MyShareCallback {
    private RelativeLayout phoneContactLayout;
    private View friendsLayout, richScanLayout;
    private ImageView searchIcon;
    private ImageView clearImage;
    private EditText keywordInput;
    /**
     * Created on the first call to searchUser and reused by every later search from this screen.
     */
    private SearchController searchController;
    private TextView niwooScanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_friend_layout);
        // mShares is only read when the share dialog opens, but filling it here means it is never
        // null by then.
        initShareMap();
        initViews();
        // setListener attaches listeners to fields set in initViews, so swapping these two calls
        // would throw a NullPointerException.
        setListener();
    }


    private void initViews() {
        setBackCancel();
        keywordInput = (EditText) findViewById(R.id.etSearchKeyword);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        clearImage = (ImageView) findViewById(R.id.imgClear);
        phoneContactLayout = (RelativeLayout) findViewById(R.id.rlPhoneContact);
        richScanLayout = findViewById(R.id.rlRichScan);
        friendsLayout = findViewById(R.id.rlFriends);
        niwooScanText = (TextView) findViewById(R.id.niwooScan);
        // The label shows the IM account id, and tapping it builds and shows the user's QR code.
        niwooScanText.setText("我的示例应用号：" + AccountUtil.getInstance().getUser().getAccountId());
        niwooScanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrCode();
            }
        });
    }

    /**
     * 显示二维码
     */
    private void showQrCode() {
        UserBasicInfoResponseBean bean = OnLineApplication.getContext().getUserBasicInfo();
        // Returns before the progress indicator appears, so nothing is left spinning when the
        // basic info or nickname is missing, and the user gets no message.
        if (bean == null || TextUtils.isEmpty(bean.getNickName())) {
            return;
        }
        // qrCodeMd is both the task argument handed to the worker thread and the model given to
        // QrCodeDialog, so both see the same id, avatar URL and nickname.
        final QrCodeMd qrCodeMd = new QrCodeMd();
        qrCodeMd.businessId = OnLineApplication.getLoginUser().getUserId();
        qrCodeMd.avatorUrl = bean.getHeadImage();
        qrCodeMd.nickName = bean.getNickName();
        qrCodeMd.type = 2;
        // This progress indicator is dismissed in each runnable posted back to the main thread, on
        // success and on failure.
        showProgress("正在准备二维码");

        ThreadUtils.getInstance().runChildThread(new ThreadCallBack<QrCodeMd>() {
            @Override
            public void prepareTask(QrCodeMd task) {
            }

            // Scales the avatar to the size of the bundled default avatar and clips it to a
            // rounded rectangle with 5dp corners. It then strokes a white border of the dip2
            // dimension and returns a new ARGB_8888 bitmap. The input bitmap is not recycled here.
            private Bitmap toRoundBmp(Bitmap oldBitmap) {
                Bitmap defBpm = BitmapFactory.decodeResource(OnLineApplication.getContext().getResources(), R.drawable.avater);

                oldBitmap = Bitmap.createScaledBitmap(oldBitmap, defBpm.getWidth(), defBpm.getHeight(), true);

                Bitmap output = Bitmap.createBitmap(
                        defBpm.getWidth(),
                        defBpm.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                // Starts from fully transparent pixels, so the corners outside the rounded
                // rectangle stay see-through in the logo.
                canvas.drawARGB(0, 0, 0, 0);

                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                final Rect rect = new Rect(0, 0, defBpm.getWidth(), defBpm.getHeight());
                final RectF rectF = new RectF(0, 0, defBpm.getWidth(), defBpm.getHeight());

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.drawARGB(0, 0, 0, 0);

                // The rounded rectangle is drawn first as a mask. With SRC_IN, the avatar drawn
                // next keeps only the pixels that fall inside that mask, which cuts off the
                // corners.
                canvas.drawRoundRect(rectF, Tools.dip2px(5.0F), Tools.dip2px(5.0F), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // The same rect serves as source and destination because oldBitmap was already
                // scaled to defBpm's size, so this draw does no further scaling.
                canvas.drawBitmap(oldBitmap, rect, rect, paint);


                // The border uses a separate paint with no xfermode, so it is drawn on top rather
                // than being clipped like the avatar.
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setAntiAlias(true);
                borderPaint.setFilterBitmap(true);
                borderPaint.setDither(true);
                borderPaint.setColor(Color.WHITE);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(OnLineApplication.getContext().getResources().getDimension(R.dimen.dip2));
                canvas.drawRoundRect(rectF, Tools.dip2px(5.0F), Tools.dip2px(5.0F), borderPaint);
                return output;
            }

            // doTask runs on the child thread, so it does the network, decoding and encoding work
            // and posts all dialog and toast work to the main looper.
            @Override
            public void doTask(QrCodeMd task) {
                try {
                    FinalBitmap fb = FinalBitmap.create(getApplicationContext());
                    Bitmap avatarBitmap = null;
                    // The FinalBitmap cache is checked first, so the network is used only on a
                    // cache miss.
                    if (!StringUtil.isEmpty(task.avatorUrl)) {
                        avatarBitmap = fb.getBitmapFromCache(task.avatorUrl);
                    }
                    try {
                        // Only http and https URLs are downloaded. Any download or decode
                        // exception is printed and swallowed, so the code falls through to the
                        // default avatar instead of failing.
                        if (avatarBitmap == null && task.avatorUrl != null && (task.avatorUrl.startsWith("http://") || task.avatorUrl.startsWith("https://"))) {
                            URL url = new URL(task.avatorUrl);
                            URLConnection urlconn = url.openConnection();
                            InputStream is = null;
                            try {
                                is = urlconn.getInputStream();
                                avatarBitmap = BitmapFactory.decodeStream(is);
                            } finally {
                                // The finally block disconnects and closes the stream even when
                                // getInputStream or decodeStream throws.
                                if (urlconn instanceof HttpURLConnection) {
                                    ((HttpURLConnection) urlconn).disconnect();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Falls back to the bundled avatar when there was no URL, the download failed,
                    // decoding returned null, or the cached bitmap had already been recycled.
                    if (avatarBitmap == null || avatarBitmap.isRecycled()) {
                        avatarBitmap = BitmapFactory.decodeResource(OnLineApplication.getContext().getResources(), R.drawable.avater);
                    }

                    avatarBitmap = toRoundBmp(avatarBitmap);

                    // The side length of the QR image comes from the dip200 dimension and is
                    // truncated to whole pixels.
                    int w = (int) OnLineApplication.getContext().getResources().getDimension(R.dimen.dip200);
                    // QrCodeDialog reads the image from this static field. Clearing it first means
                    // that a throw from createTwoDsByLogo leaves it null rather than holding an
                    // older code.
                    QrCodeDialog.qrBitmap = null;
                    // The rounded avatar is used as the centre logo, and the payload is the JSON
                    // produced by task.createJSONData().
                    QrCodeDialog.qrBitmap = QrUtils.createTwoDsByLogo(avatarBitmap, task.createJSONData(), w);
                    avatarBitmap.recycle();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            // A null qrBitmap and an exception while building or showing the
                            // dialog both lead to the same qr_create_fail toast.
                            if (QrCodeDialog.qrBitmap != null) {
                                try {

                                    QrCodeDialog qrCodeDialog = new QrCodeDialog(AddFriendsActivity.this, qrCodeMd);
                                    qrCodeDialog.show();
                                } catch (Exception e) {
                                    Logs.logE(e);
                                    showToast(R.string.qr_create_fail);
                                }
                            } else {
                                showToast(R.string.qr_create_fail);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches any exception thrown by the cache, rounding or encoding steps. The
                    // posted runnable still dismisses the progress indicator so the screen is not
                    // blocked.
                    Logs.logE(e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            showToast(R.string.qr_create_fail);
                        }
                    });
                }
            }

            @Override
            public void endTask(QrCodeMd task) {
            }
        }, qrCodeMd);
    }


    private HashMap<String, Boolean> mShares;

    /**
     * 分享列表字段配置
     */
    private void initShareMap() {
        // A LinkedHashMap keeps the entries in insertion order, and every platform is enabled. The
        // keys must match the strings compared in share(), otherwise a choice falls through to
        // SocialShare.
        mShares = new LinkedHashMap<String, Boolean>();
        mShares.put("WEIXIN_FRIEND", true); // 微信好友
        mShares.put("WEIXIN_FRIEND_CIRCLE", true);// 微信朋友圈
        mShares.put("wei_bo", true);
        mShares.put("qq", true);
        mShares.put("qqzone", true);
        mShares.put("SMS", true);// 短信
    }

    private void setListener() {
        richScanLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        phoneContactLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        // Makes the keyboard show a search action, which the editor listener below turns into a
        // search.
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when the search action was fired with a non-blank trimmed
                // keyword. Any other action returns false, so the default editor handling still
                // runs.
                boolean res = false;
                String searchKey = keywordInput.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !StringUtil.isEmpty(searchKey)) {
                    searchUser(searchKey);
                    res = true;
                }
                return res;
            }

        });
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows whenever the field has any characters, including
                // whitespace only, and hides when it is empty.
                if (s.toString().length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }
        });
        clearImage.setOnClickListener(this);
    }

    /**
     * 搜索用户
     *
     * @param searchKey 搜索关键字
     */
    private void searchUser(String searchKey) {
        // The exact keyword _MAX911_ shows the IM account id in a toast instead of searching.
        if ("_MAX911_".equals(searchKey)) {
            showToast("IMID:" + AccountUtil.getInstance().getUser().getAccountId());
            return;
        }
        // The search icon passes the trimmed text without checking it, so this guard stops an
        // empty search from reaching the controller.
        if (StringUtil.isEmpty(searchKey)) {
            return;
        }
        if (searchController == null) {
            searchController = new SearchController(mediatorName);
        }
        // Cleared in onHandBack, which dismisses progress for every callback type.
        showProgress(null);
        searchController.searchUser(searchKey);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.imgClear:
                keywordInput.setText("");
                break;
            case R.id.ivSearch:
                searchUser(keywordInput.getText().toString().trim());
                break;
            case R.id.rlPhoneContact:
                // Contacts open only when DeviceTools.isRedContacts returns true.
                // AddPhoneContactActivity receives type_function set to 2.
                if (DeviceTools.isRedContacts(this, true)) {
                    bundle = new Bundle();
                    bundle.putInt("type_function", 2);
                    changeView(AddPhoneContactActivity.class, bundle);
                }
                break;
            case R.id.rlRichScan:
                // When Utils.cameraIsCanUse reports no camera access, a dialog is shown instead of
                // the scanner. Its confirm button opens the system settings screen.
                if (Utils.cameraIsCanUse()) {
                    changeView(QRScanHandler.class);
                } else {
                    new BelvoriaCommonDialog.Builder(this).setTitle("无权限访问相机权限").setContent("请到“设置页面”，允许“示例应用”访问您的相机。").setConfirmText(getString(R.string.known_it))
                            .setListener(new ConfirmClickListener() {

                                @Override
                                public void onConfirmBtnClick() {
                                    // 跳转手机设置页面
                                    Intent settingsIntent = new Intent();
                                    settingsIntent.setAction("android.settings.SETTINGS");
                                    context.startActivity(settingsIntent);
                                }
                            }).create().show();
                }
                break;
            case R.id.rlFriends:
                // The dialog lists the platforms in mShares. Because this activity is the
                // MyShareCallback, picking one calls share() here.
                MyShareDialog shareDialog = new MyShareDialog(this, this, mShares);
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.setGravity(Gravity.BOTTOM);
                shareDialog.isShowCancle(true);
                shareDialog.isShowTitle(false);
                // Sizes the share dialog to the full screen width.
                shareDialog.setAttribute(Tools.getScreenPixelsWidth(this), 0);
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 显示搜索结果列表
     *
     * @param jsonStr 搜索结果 JSON
     */
    private void showSearchResult(String jsonStr) {
        // A null or empty string, invalid JSON, or JSON whose "user" and "group" arrays are both
        // missing or empty all end in the same no-match dialog. For example,
        // {"user":[],"group":[{}]} has one group and opens the list.
        if (!StringUtil.isEmpty(jsonStr)) {
            try {

                JSONObject something = new JSONObject(jsonStr);
                JSONArray users = something.optJSONArray("user");
                JSONArray groups = something.optJSONArray("group");
                if ((users == null || users.length() == 0) && (groups == null || groups.length() == 0)) {
                    new BelvoriaCommonDialog.Builder(this).setTitle("提示").setContent("没有符合的好友、群组").setConfirmText("确定").setListener(new ConfirmClickListener() {

                        @Override
                        public void onConfirmBtnClick() {
                            super.onConfirmBtnClick();
                        }
                    }).create().show();
                    return;
                }
            } catch (Exception e) {
                new BelvoriaCommonDialog.Builder(this).setTitle("提示").setContent("没有符合的好友、群组").setConfirmText("确定").setListener(new ConfirmClickListener() {

                    @Override
                    public void onConfirmBtnClick() {
                        super.onConfirmBtnClick();
                    }
                }).create().show();
                return;
            }
            // The raw JSON string is forwarded unchanged under "listData", so
            // SearchResultListActivity parses it again itself.
            Bundle bundle = new Bundle();
            bundle.putString("listData", jsonStr);
            changeView(SearchResultListActivity.class, bundle);
        } else {
            new BelvoriaCommonDialog.Builder(this).setTitle("提示").setContent("没有符合的好友、群组").setConfirmText("确定").setListener(new ConfirmClickListener() {

                @Override
                public void onConfirmBtnClick() {
                    super.onConfirmBtnClick();
                }
            }).create().show();
        }
    }

    @Override
    public void onHandBack(Object object, int type) {
        super.onHandBack(object, type);
        // Runs for every callback type, so any reply ends the progress indicator started in
        // searchUser.
        dismissProgress();
        // Only type 8011 with a non-null payload is handled as a search result, and the payload is
        // cast to String.
        if (type == 8011 && object != null) {
            showSearchResult((String) object);
        }
    }

    @Override
    public void share(SharePlatForm form, ShareBusinessBean temp) {
        // Every platform receives the same single text bean with contentType 1. The WeChat and QQ
        // paths use list.get(0), while Weibo takes the whole list.
        List<ShareBusinessBean> list = new ArrayList<ShareBusinessBean>();
        ShareBusinessBean bean = new ShareBusinessBean();
        bean.mShareContent = "不仅轻松赚钱，还能广结人脉，推荐您下载首个移动社交金融产品——示例应用（ 下载地址: http://www.sample-app.example/app.html ），快来下载体验吧";
        bean.contentType = 1;
        list.add(bean);
        // Nothing is shared unless the login has succeeded.
        if (!OnLineApplication.isLoginSuccess()) {
            return;
        }
        // Both WeChat choices first check that the client is installed. They differ only in the
        // last argument to shareWeiChat, which is true for the friend circle.
        if ("WEIXIN_FRIEND_CIRCLE".equals(form.platForm)) {
            if (!ShareUtils.getIntance().isWXAppInstalledAndSupported(this, getWXAPI())) {
                showToast("没有安装微信客户端");
                return;
            }
            ShareUtils.getIntance().shareWeiChat(list.get(0), getWXAPI(), this, true);
        } else if ("WEIXIN_FRIEND".equals(form.platForm)) {
            if (!ShareUtils.getIntance().isWXAppInstalledAndSupported(this, getWXAPI())) {
                showToast("没有安装微信客户端");
                return;
            }
            ShareUtils.getIntance().shareWeiChat(list.get(0), getWXAPI(), this, false);
        } else if ("wei_bo".equals(form.platForm)) {
            ShareUtils.getIntance().shareWeiBo(list, getWeiboAPI(), this);
        } else if ("qqzone".equals(form.platForm)) {

            // Qzone and QQ make the identical shareToQQ call.
            ShareUtils.getIntance().shareToQQ(list.get(0), getTencentAPI(), listener, this);
        } else if ("qq".equals(form.platForm)) {
            ShareUtils.getIntance().shareToQQ(list.get(0), getTencentAPI(), listener, this);
        } else {
            // Any other key, such as SMS, is handled by SocialShare with the social service from
            // the base activity.
            new SocialShare(getSocialService()).share(this, form, list.get(0));
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Tencent API object used by the QQ and Qzone shares.
        getTencentAPI().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard for the search field whenever the screen stops being visible.
        KeyBoardUtil.hidenKeyBoard(keywordInput, this);
    }
}
