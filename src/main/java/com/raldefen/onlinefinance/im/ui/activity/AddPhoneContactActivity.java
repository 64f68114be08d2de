/*
 * Lists the phone's address book as letter-grouped rows beside a side letter index, then lets the
 * user follow a contact, send an SMS invite, or pick a contact to return to the caller.
 * loadContacts runs PhoneContactLoadTask, which reports back through mHandler with message code
 * 666 and a map of contacts. The handler groups them with groupByLetter and, depending on mType,
 * either fills the list directly or first asks UserController for account data (request 8023). The
 * result of that request arrives in onHandBack or onException. needReload records a
 * missing-permission result so onStart can retry quietly when the user comes back.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.controller.task.PhoneContactLoadTask;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.im.ui.adapter.PhoneContactAdapter;
import com.raldefen.onlinefinance.im.ui.view.MyFriendIndex;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通讯录列表
 */
@ELayout(Layout = R.layout.activity_add_phone_contact)
public class AddPhoneContactActivity extends BelvoRiaBaseActivity
        implements View.OnClickListener, MyFriendIndex.IndexCallback, ReloadTipsView.OnReloadListener {
    /**
     * Intent extra holding the mode; onCreate defaults it to 2, which adds the server lookup of
     * registered users.
     */
    public static final String KEY_TYPE_FUNCTION = "type_function";
    public static final String KEY_TIPS = "tips";
    /**
     * Grouped list (letter headers plus members) that the adapter shows; onClick indexes it by the
     * row tag, so it must stay in display order.
     */
    private List<PhoneContactInfo> contacts;
    private LinearLayout footerView;
    private AttentionController attentionController;
    private UserController userController;
    private PhoneContactAdapter contactAdapter;
    @EWidget(id = R.id.index)
    private MyFriendIndex friendIndex;
    @EWidget(id = R.id.loadTips)
    private ReloadTipsView reloadTipsView;
    @EWidget(id = R.id.layNoData)
    private RelativeLayout emptyLayout;
    /**
     * Row position of the last follow tap, kept so the 8008 response can mark that row.
     */
    private int clickedPosition;
    private String tips;
    @EWidget(id = R.id.text_middle)
    private TextView middleTextView;
    /**
     * Flat, ungrouped contacts from the load task; applyUserInfo writes server data into these
     * same objects.
     */
    private List<PhoneContactInfo> mList;
    @EWidget(id = R.id.listView)
    private ListView mListView;
    private int mType;
    @EWidget(id = R.id.layEmptyData)
    private View emptyDataView;
    @EWidget(id = R.id.head_tips)
    private TextView headTipsView;

    @EWidget(id = R.id.head_tip_layout)
    private View headTipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        mType = getIntent().getExtras().getInt(KEY_TYPE_FUNCTION, 2);
        tips = getIntent().getExtras().getString(KEY_TIPS);
        userController = new UserController(mediatorName);
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friend_footer_view, null);
        contacts = new ArrayList<PhoneContactInfo>();
        attentionController = new AttentionController(mediatorName);
        mList = new ArrayList<PhoneContactInfo>();
        reloadTipsView.setOnReloadDataListener(this);
        // The first load shows the loading view; later reloads from onStart skip it.
        loadContacts(true);
        findViewById(R.id.btnSet).setOnClickListener(this);
    }

    /**
     * Online, the task runs on its own single-thread executor; shutdown only stops new
     * submissions, so the queued task still completes and the thread then ends. Offline, the error
     * state is posted after 500 ms instead.
     */
    private void loadContacts(boolean showProgress) {
        if (showProgress) {
            reloadTipsView.showLoading();
        }
        if (Tools.isNetWorkAvailable()) {
            PhoneContactLoadTask contactLoadTask = new PhoneContactLoadTask(this, mHandler, false, true);
            ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
            contactLoadTask.executeOnExecutor(loadExecutor);
            loadExecutor.shutdown();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadTipsView.showError();
                    showToast("网络访问失败");
                    friendIndex.setVisibility(View.GONE);
                }
            }, 500);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        hideSoftInputDelay(middleTextView, 100);
        // Set only when the last load found no contacts and no read permission, so returning from
        // settings triggers a silent reload.
        if (needReload) {
            loadContacts(false);
        }
    }

    boolean needReload = false;

    /**
     * 更新底部总人数
     */
    private void updateFooterCount(int count) {
        TextView tv = (TextView) footerView.findViewById(R.id.count);
        tv.setText(count + "位联系人");
        // Removing before adding keeps a single footer across reloads. Failures of either call are
        // logged.
        try {
            mListView.removeFooterView(footerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mListView.addFooterView(footerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A map that is null or empty leaves the list hidden and returns early. It shows the
            // empty-data view if contacts are readable, otherwise the permission layout with
            // needReload set. Only a non-empty map reaches the grouping and mode branches below.
            if (msg.what == 666) {
                Map<String, Object> map = null;
                String phoneStr;
                if (msg.obj != null) {
                    map = (Map<String, Object>) msg.obj;
                }
                emptyDataView.setVisibility(View.GONE);
                reloadTipsView.hideContent();
                emptyLayout.setVisibility(View.GONE);
                if (null != map && map.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    friendIndex.setVisibility(View.VISIBLE);
                    needReload = false;
                } else {
                    //通信录无联系人
                    if (DeviceTools.isRedContacts(AddPhoneContactActivity.this, true)) {
                        emptyDataView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        friendIndex.setVisibility(View.GONE);
                    }
                    //无通讯录权限
                    else {
                        mListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        friendIndex.setVisibility(View.GONE);
                        reloadTipsView.hideContent();
                        needReload = true;
                    }
                    return true;
                }
                // The map must hold the flat list under "key_phone_info"; in mode 2
                // "key_phone_str" is the phone-number string sent to the server.
                mList = (List<PhoneContactInfo>) map.get("key_phone_info");
                updateFooterCount(mList.size());
                contacts = groupByLetter(mList);
                // Mode 2 renders only after request 8023 answers, and without a token it shows a
                // permanent error with reload disabled. Modes 1 and 3 render at once, with mode 3
                // also showing the header tip passed in KEY_TIPS.
                if (mType == 2) {
                    phoneStr = (String) map.get("key_phone_str");
                    if (!TextUtils.isEmpty(AccessTokenHelper.getToken().getToken())) {
                        userController.getUserInfoByMobileNo(8023,
                                phoneStr);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("请退出重新登录");
                                reloadTipsView.showError();
                                reloadTipsView.setTextTip("访问通讯录失败");
                                reloadTipsView.setTextTip("请关闭App程序后重新打开");
                                reloadTipsView.setOnReloadDataListener(null);
                                friendIndex.setVisibility(View.GONE);
                            }
                        }, 500);

                    }

                } else if (mType == 1) {
                    headTipLayout.setVisibility(View.GONE);
                    reloadTipsView.hideContent();
                    refreshContactList();
                } else if (mType == 3) {
                    reloadTipsView.hideContent();
                    headTipLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(tips)) {
                        headTipsView.setText(tips);
                    }
                    refreshContactList();
                }
            }
            // Returns false after handling a loaded map, but true on the empty path.
            return false;
        }
    });

    @Override
    public void onHandBack(Object jsonObject, int id) {
        super.onHandBack(jsonObject, id);
        switch (id) {
            case 8008:
                dismissProgress();
                contactAdapter.markAttentionStatus(clickedPosition);
                break;
            case 8023:
                applyUserInfo(jsonObject);
                refreshContactList();
                break;
            default:
                break;
        }
        reloadTipsView.hideContent();

    }

    @Override
    public void onException(int status, int exceptionId, String exceptionMsg) {
        super.onException(status, exceptionId, exceptionMsg);

        // A failed 8023 always switches to the error view. If the message is "无token" it also
        // disables reload and returns before the generic toast.
        if (status == 8023) {
            reloadTipsView.showError();
            friendIndex.setVisibility(View.GONE);
            if (exceptionMsg.equals("无token")) {

                showToast("请退出重新登录");

                reloadTipsView.setTextTip("访问通讯录失败");
                reloadTipsView.setTextTip("请关闭App程序后重新打开");
                reloadTipsView.setOnReloadDataListener(null);
                return;
            }
        }
        dismissProgress();
        ToastUtil.showToast(exceptionMsg);
    }

    /**
     * Creates the adapter and index wiring only once. Later calls regroup the current grouped
     * list, which keeps the same order because groupByLetter skips existing header rows.
     */
    private void refreshContactList() {
        if (contactAdapter == null) {
            contactAdapter = new PhoneContactAdapter(this, contacts, this, mType);
            mListView.setAdapter(contactAdapter);
            friendIndex.setListView(mListView);
            friendIndex.setCallBack(this);
        } else
            contactAdapter.replaceContacts(groupByLetter(contacts));
        friendIndex.postInvalidate();
    }

    /**
     * Each server entry is matched by "mobile" against every contact's phone number, so duplicate
     * numbers all receive the same userId and attentionStatus; fields absent in the JSON become 0
     * through optInt.
     */
    private void applyUserInfo(Object jsonObject) {
        try {
            if (jsonObject != null) {
                JSONArray JSONArray = new JSONArray(jsonObject.toString());
                if (JSONArray == null || JSONArray.length() == 0)
                    return;
                for (int i = 0; i < JSONArray.length(); i++) {
                    String mobile;
                    mobile = JSONArray.getJSONObject(i).optString("mobile");
                    for (int j = 0; j < mList.size(); j++) {
                        if (mobile.equals(mList.get(j).getPhoneNo())) {
                            mList.get(j).setUserId(JSONArray.getJSONObject(i).optInt("userId"));
                            mList.get(j).setAttentionStatus(JSONArray.getJSONObject(i).optInt("attentionStatus"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        PhoneContactInfo contactInfo = null;
        // The row tag holds the position in contacts. Status 0 or 2 sends a follow request with
        // argument 3 under a non-cancellable progress dialog, and status -1 opens an SMS invite.
        // Other statuses do nothing.
        if (v.getId() == R.id.btnStatus) {
            try {
                clickedPosition = (Integer) v.getTag();
                if (contacts != null && contacts.size() > clickedPosition) {
                    contactInfo = contacts.get(clickedPosition);
                }

                if (contactInfo != null) {
                    switch (contactInfo.getAttentionStatus()) {
                        case 0:
                        case 2:
                            showProgressNoCancle(null);
                            attentionController.attentionFriend(contactInfo.getUserId(), 3);
                            break;
                        case -1:
                            Tools.sendSMS(this, contactInfo.getPhoneNo(),
                                    "不仅轻松赚钱，还能广结人脉，推荐您下载首个移动社交金融产品——示例应用（ 下载地址: http://www.app.example/app.html ），快来下载体验吧");
                            break;
                        default:
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btnSet) {
            Intent intent = new Intent(this, NWWebViewActivity.class);
            intent.putExtra("url", OnlineConstant.H5Urls.URL_CONTACTS_HELP);
            startActivity(intent);
        } else if (v.getId() == R.id.phoneName) {
            try {
                clickedPosition = (Integer) v.getTag();
                if (contacts != null && contacts.size() > clickedPosition) {
                    contactInfo = contacts.get(clickedPosition);
                }
                if (contactInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", contactInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLetterSelected(String letter) {
        if (middleTextView != null) {
            middleTextView.setVisibility(View.VISIBLE);
            middleTextView.setText(letter);
        }
    }

    @Override
    public void onTouchReleased() {
        if (middleTextView != null)
            middleTextView.setVisibility(View.GONE);
    }

    /**
     * Builds one header row per letter followed by that letter's contacts, then concatenates the
     * buckets in MyFriendIndex.LETTERS order. For example, A1("A"), B1("B"), A2("A") becomes hdrA,
     * A1, A2, hdrB, B1. Letters missing from LETTERS are dropped, and null input returns null.
     */
    private ArrayList<PhoneContactInfo> groupByLetter(List<PhoneContactInfo> contacts) {
        if (contacts == null)
            return null;
        List<PhoneContactInfo> contactList;
        ArrayList<PhoneContactInfo> contactArrayList = new ArrayList<PhoneContactInfo>();
        Map<String, List<PhoneContactInfo>> listHashMap = new HashMap<String, List<PhoneContactInfo>>();
        for (int i = 0; i < contacts.size(); i++) {
            contactList = listHashMap.get(contacts.get(i).getLetter());
            if (contactList == null) {
                contactList = new ArrayList<PhoneContactInfo>();
                PhoneContactInfo contact = new PhoneContactInfo();
                contact.setLetter(contacts.get(i).getLetter());
                contact.setGroup(true);
                contactList.add(contact);
                // An incoming header row is replaced by the fresh one, so regrouping an already
                // grouped list does not duplicate headers.
                if (!contacts.get(i).isGroup())
                    contactList.add(contacts.get(i));
                listHashMap.put(contacts.get(i).getLetter(), contactList);
            } else
                contactList.add(contacts.get(i));
        }
        for (int i = 0; i < MyFriendIndex.LETTERS.length; i++) {
            contactList = listHashMap.get(MyFriendIndex.LETTERS[i]);
            if (contactList != null)
                contactArrayList.addAll(contactList);
        }
        return contactArrayList;
    }

    @Override
    public void onReload() {
        loadContacts(true);
    }
}
