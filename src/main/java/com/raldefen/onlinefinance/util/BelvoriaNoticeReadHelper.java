package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.raldefen.onlinefinance.bean_cg.operate.NoticeListBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.ui.activity.BelvoriaNoticeListActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

/**
 * 平台公告的已读记录：首页红点比较最新公告 id 与用户最后看过的最新公告 id。
 */
public class BelvoriaNoticeReadHelper {

    private static final String KEY_NEWEST_NOTICE_ID = "belvoria_newest_notice_id";
    private static final String KEY_READ_NEWEST_NOTICE_ID = "belvoria_read_newest_notice_id";
    private static final String KEY_READ_NOTICE_PREFIX = "belvoria_notice_read_";
    /** 公告详情页，在 H5 站点下 */
    private static final String NOTICE_DETAIL_PATH = "/h5/notice/detail.html?noticeId=";

    private static BelvoriaNoticeReadHelper instance;

    private BelvoriaNoticeReadHelper() {
    }

    public static synchronized BelvoriaNoticeReadHelper getInstace() {
        if (instance == null) {
            instance = new BelvoriaNoticeReadHelper();
        }
        return instance;
    }

    /**
     * 保存接口返回的最新公告 id（"0" 或空表示没有公告）。
     */
    public void saveNewstBelvoriaNoticeId(String noticeId) {
        AdvancedSP.getInstance().saveStringPref(KEY_NEWEST_NOTICE_ID, noticeId == null ? "" : noticeId);
    }

    /**
     * 有最新公告且用户还没看过公告列表中的它时为 true。
     */
    public boolean hasNewstNoticeNeedRead() {
        String newest = AdvancedSP.getInstance().loadStringPref(KEY_NEWEST_NOTICE_ID, "");
        if (TextUtils.isEmpty(newest) || "0".equals(newest) || "null".equals(newest)) {
            return false;
        }
        return !newest.equals(AdvancedSP.getInstance().loadStringPref(KEY_READ_NEWEST_NOTICE_ID, ""));
    }

    /**
     * 打开公告列表，最新公告随之记为已看。
     */
    public void readNoticeList(Activity activity) {
        String newest = AdvancedSP.getInstance().loadStringPref(KEY_NEWEST_NOTICE_ID, "");
        AdvancedSP.getInstance().saveStringPref(KEY_READ_NEWEST_NOTICE_ID, newest);
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, BelvoriaNoticeListActivity.class),
                    BelvoriaNoticeListActivity.REQUEST_CODE);
        }
    }

    /**
     * 标记该公告已读并打开详情页。
     */
    public void readNoticeDetail(Activity activity, NoticeListBean.NoticeBean notice) {
        if (activity == null || notice == null) {
            return;
        }
        String noticeId = String.valueOf(notice.getNoticeId());
        notice.setRead(true);
        AdvancedSP.getInstance().saveBooleanPref(KEY_READ_NOTICE_PREFIX + noticeId, true);
        Intent intent = new Intent(activity, NWWebViewActivity.class);
        intent.putExtra("url", ServerConfig.getH5Url() + NOTICE_DETAIL_PATH + noticeId);
        intent.putExtra("title", notice.getNoticeTitle());
        activity.startActivity(intent);
    }
}
