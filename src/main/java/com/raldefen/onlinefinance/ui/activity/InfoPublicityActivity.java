/*
 * Shows a borrower's disclosure page for one project: avatar, name and sex icon, personal and work
 * details, a timeline of collection records and a horizontal photo album. initView reads the
 * project and borrower ids from the intent extras, draws the header from those extras, and asks
 * PaymentRequest for the project. Replies arrive in handler: message 449 reveals the content and
 * fills it through showProjectInfo, and message 100 shows the reload view's error state. Retrying
 * from the reload view, tapping the avatar and tapping an album photo call loadData,
 * UserInfoActivity and MyImageActivity.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.PaymentRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.base.adapter.BaseAdapterHelper;
import com.raldefen.onlinefinance.base.adapter.QuickAdapter;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.Project;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean.guarantee_cpy.CollectionBean;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.ui.adapter.BorrowerAlbumAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.HorizontalListView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.ScrollViewListView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @类 名: InfoPublicityActivity
 * @功能描述:信息公示展示Activity
 */
@ELayout(Layout = R.layout.activity_informationannouncement)
public class InfoPublicityActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReloadTipsView.OnReloadListener {

    /**
     * Divider shown with the collection section and used as the scroll target when isFocused is
     * true. It is also hidden when the album is empty.
     */
    @EWidget(id = R.id.line2)
    private View line2View;

    @EWidget(id = R.id.line3)
    private View line3View;

    @EWidget(id = R.id.hListview)
    private HorizontalListView albumListView;

    @EWidget(id = R.id.svContent)
    private ScrollView scrollContent;

    /**
     * Timeline list fed by collectionAdapter; hidden when the project has no collection records.
     */
    @EWidget(id = R.id.CollectionListView)
    private ScrollViewListView collectionListView;

    @EWidget(id = R.id.tvName)
    private TextView nameView;

    @EWidget(id = R.id.tvProgress)
    private TextView progressView;

    @EWidget(id = R.id.info_name)
    private TextView infoNameView;
    @EWidget(id = R.id.identity_id)
    private TextView identityIdView;
    @EWidget(id = R.id.phone_number)
    private TextView phoneNumberView;
    @EWidget(id = R.id.work_unit)
    private TextView workUnitView;
    @EWidget(id = R.id.work_address)
    private TextView workAddressView;
    @EWidget(id = R.id.work_phone)
    private TextView workPhoneView;
    @EWidget(id = R.id.home_address)
    private TextView homeAddressView;
    @EWidget(id = R.id.kinship_phone)
    private TextView kinshipPhoneView;

    @EWidget(id = R.id.line1)
    private View line1View;

    @EWidget(id = R.id.ivAvater)
    private CircleImageView avatarView;

    /**
     * Extra keys callers must use when starting this activity; values such as "isFoucsed" must
     * match as spelled.
     */
    public static final String KEY_PROJECT_ID = "ProjectId";
    public static final String KEY_BORROWER_USER_ID = "BorrowerUserId";
    public static final String KEY_BORROWER_SEX = "BorrowerSex";
    public static final String KEY_BORROWER_USER_NAME = "BorrowerUserName";
    public static final String KEY_BORROWER_HEAD_IMAGE = "BorrowerHeadImage";
    public static final String KEY_IS_FOCUSED = "isFoucsed";

    /**
     * Both ids are sent to verifyProjectPayment; they stay null if the intent has no extras.
     */
    private String ProjectId;
    private String BorrowerUserId;
    private String BorrowerHeadImage;
    private String BorrowerUserName;
    /**
     * Sex code from the extras; -1 when absent, which shows no icon.
     */
    private int BorrowerSex;
    /**
     * When true, the page animates down to the collection section once records are shown.
     */
    private boolean isFocused = false;

    private PaymentRequest presenter;
    /**
     * Set only after a successful reply; until then onItemClick does nothing.
     */
    private Project project;

    private List<Project.BorrowerAlbumList> albumList;
    private List<CollectionBean> collectionList;

    QuickAdapter<CollectionBean> collectionAdapter;

    private BorrowerAlbumAdapter albumAdapter;
    private ReloadTipsView reloadView;

    private FinalBitmap imageLoader;
    private BitmapDisplayConfig displayConfig;

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        // Loading and failed avatar images both use R.drawable.avater.
        imageLoader = FinalBitmap.create(this);
        displayConfig = imageLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);

        // The header is drawn from the extras first, so it shows before the reply; showProjectInfo
        // redraws it from the Project.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ProjectId = bundle.getString(KEY_PROJECT_ID, "");
            BorrowerUserId = bundle.getString(KEY_BORROWER_USER_ID, "");
            BorrowerHeadImage = bundle.getString(KEY_BORROWER_HEAD_IMAGE, "");
            BorrowerUserName = bundle.getString(KEY_BORROWER_USER_NAME, "");
            BorrowerSex = bundle.getInt(KEY_BORROWER_SEX, -1);
            isFocused = bundle.getBoolean(KEY_IS_FOCUSED);
        }

        // This order matters: loadData uses reloadView, which initView sets, and presenter, which
        // is built on the line before.
        initView();
        presenter = new PaymentRequest(this, handler);
        loadData();

    }

    /**
     * 显示借款人头像、昵称和性别
     */
    private void bindBorrowerInfo() {
        // An empty head-image URL leaves whatever avatar is already shown. The method runs twice,
        // once from extras and once from the loaded project.
        if (!StringUtil.empty(BorrowerHeadImage)) {
            imageLoader.displayThumbnail(avatarView, BorrowerHeadImage, displayConfig);
        }
        avatarView.setOnClickListener(this);

        nameView.setText(BorrowerUserName);
        // A resource id of 0 puts no end drawable on the name. Example: sex -1 gives 0, so any
        // earlier icon is removed.
        int sexRes = 0;
        //1:男 2：女
        if (BorrowerSex == 1) {
            sexRes = R.drawable.my_icon_male;
        } else if (BorrowerSex == 2) {
            sexRes = R.drawable.my_icon_female;
        }
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, sexRes, 0);

    }

    private void initView() {
        bindBorrowerInfo();

        reloadView = new ReloadTipsView(this);
        reloadView.setVisibility(View.VISIBLE);
        // Content stays hidden until handler gets message 449 and shows it.
        scrollContent.setVisibility(View.GONE);
        reloadView = (ReloadTipsView) findViewById(R.id.viewReload);
        reloadView.setOnReloadDataListener(this);
        albumListView.setOnItemClickListener(this);

        collectionList = new ArrayList<>();
        // The adapter is backed by collectionList; showProjectInfo swaps in rows through
        // replaceAll.
        collectionAdapter = new QuickAdapter<CollectionBean>(this, R.layout.item_runescape_detial, collectionList) {
            @Override
            protected void convert(BaseAdapterHelper helper, CollectionBean item) {
                convertItem(helper, item);

            }

            protected void convertItem(BaseAdapterHelper helper, CollectionBean item) {

                TextView ivCirlceView = helper.getView(R.id.ivCirlce);
                // Row 0 gets a disabled circle view and every other row an enabled one; the item
                // layout decides how each state looks.
                if (helper.getPosition() == 0) {
                    ivCirlceView.setEnabled(false);
                } else {
                    ivCirlceView.setEnabled(true);
                }

                helper.setText(R.id.tvDate, item.getCollectionDate());
                helper.setText(R.id.tvTitle, item.getCollectionType());
                helper.setText(R.id.tvContent, item.getCollectionContent());
                helper.setText(R.id.tvTime, item.getCollectionTime());
            }
        };
        collectionListView.setAdapter(collectionAdapter);
    }

    private void showProjectInfo(Message msg) {

        // Nothing is drawn unless the message, its ResultInfo and that result's data are all
        // present; the data is cast to Project.
        if (msg != null) {
            ResultInfo info = msg.obj == null ? null : (ResultInfo) msg.obj;
            if (info != null) {
                if (info.getData() != null) {
                    project = (Project) info.getData();

                    BorrowerHeadImage = project.getBorrowerHeadImage();
                    BorrowerUserName = project.getBorrowerUserName();
                    BorrowerSex = project.getBorrowerSex();
                    bindBorrowerInfo();

                    infoNameView.setText(project.getRealUserName());
                    identityIdView.setText(project.getIdCard());
                    phoneNumberView.setText(project.getMobileNo());
                    workUnitView.setText(project.getWorkOrganization());
                    workAddressView.setText(project.getWorkSite());
                    workPhoneView.setText(project.getWorkPhone());
                    homeAddressView.setText(project.getHomeAddress());
                    kinshipPhoneView.setText(project.getHomeContactInfo());

                    //流水
                    if (collectionAdapter != null) {
                        // With records, the section headers are shown and the rows replaced; with
                        // none, the list, both dividers and the progress header are hidden.
                        if (project.getCollectionList() != null && project.getCollectionList().size() > 0) {
                            line2View.setVisibility(View.VISIBLE);
                            line3View.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.VISIBLE);
                            collectionAdapter.replaceAll(project.getCollectionList());
                            if (isFocused) {
                                // line2View's position is read only after a 500 ms delay.
                                scrollContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The timer runs for as many milliseconds as line2View's
                                        // top is in pixels and ticks each millisecond, scrolling
                                        // to top minus the time left. Example: top 800 with 300 ms
                                        // left scrolls to 500, and onFinish lands exactly on 800.
                                        // Real ticks are as frequent as the main thread allows.
                                        new CountDownTimer(line2View.getTop(), 1) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                scrollContent.scrollTo(0, (int) (line2View.getTop() - millisUntilFinished));
                                            }

                                            @Override
                                            public void onFinish() {
                                                scrollContent.scrollTo(0, line2View.getTop());
                                            }
                                        }.start();
                                    }
                                }, 500);
                            }
                        } else {
                            collectionListView.setVisibility(View.GONE);
                            line2View.setVisibility(View.GONE);
                            line3View.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                        }
                    }
                    //图片
                    albumList = project.getBorrowerAlbumList();
                    // With photos, a BorrowerAlbumAdapter on the application context fills the
                    // strip. Without them, the strip, line2 and the borrower_picture header are
                    // hidden, even if the collection section showed line2.
                    if (albumList != null && albumList.size() > 0 && !albumList.equals("")) {
                        albumAdapter = new BorrowerAlbumAdapter(OnLineApplication.getContext(), albumList);
                        albumListView.setAdapter(albumAdapter);
                    } else {
                        albumListView.setVisibility(View.GONE);
                        line2View.setVisibility(View.GONE);
                        findViewById(R.id.borrower_picture).setVisibility(View.GONE);
                    }

                }
            }
        }

    }

    /**
     * Both message codes come from the PaymentRequest given this handler. Returning true marks
     * every message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Both branches show the error view; only arg1 other than 449 also toasts
                    // msg.obj's text, or an empty string when obj is null.
                    if (msg.arg1 == 449) {
                        reloadView.showError();
                    } else {
                        reloadView.showError();
                        ToastUtil.showToast(msg.obj == null ? "" : msg.obj.toString());
                    }
                    break;
                case 449:
                    // The reload view is hidden and the scroll content revealed before the data is
                    // filled in.
                    reloadView.hideContent();
                    scrollContent.setVisibility(View.VISIBLE);
                    showProjectInfo(msg);
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvater:
                openUserInfo(BorrowerUserId);
                break;
            default:
                break;
        }
    }

    /**
     * 查看借款人
     *
     * @param borrowerUserId
     */
    private void openUserInfo(String borrowerUserId) {
        // A null or empty id makes the tap do nothing.
        if (!TextUtils.isEmpty(borrowerUserId)) {
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("userId", borrowerUserId);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a PictureInfo for every album entry from its file URL and passes the tapped
        // position, so the viewer opens on that photo with the rest available.
        if (project != null) {
            List<PictureInfo> pictureUrls = new ArrayList<>();
            for (int i = 0; i < project.getBorrowerAlbumList().size(); i++) {
                PictureInfo picture = new PictureInfo();
                picture.setPicServiceUrl(project.getBorrowerAlbumList().get(i).getFileURL());
                pictureUrls.add(picture);
            }
            Intent it = new Intent(this, MyImageActivity.class);
            it.putExtra("object", (Serializable) pictureUrls);
            it.putExtra("position", position);
            startActivity(it);
        }
    }


    private void loadData() {
        // Offline, no request is sent: a toast and the error view are shown. Online, the request
        // goes out, the loading state shows and content is hidden until the reply.
        if (Tools.isNetWorkAvailable()) {
            presenter.verifyProjectPayment(BorrowerUserId, ProjectId);
            reloadView.showLoading();
            scrollContent.setVisibility(View.GONE);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadView.showError();
        }
    }

    @Override
    public void onReload() {
        loadData();
    }


}
