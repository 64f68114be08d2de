package com.raldefen.onlinefinance.new_im.session;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.new_im.bean.SyncInfo;
import com.raldefen.onlinefinance.new_im.db.SyncDb;
import com.raldefen.onlinefinance.new_im.sync.cache.BaseSyncInfoCache;

import java.util.List;

/**
 * Singleton cache of SyncInfo per session, backed by SyncDb.
 */
public class SyncInfoManager extends BaseSyncInfoCache
{
    private static BaseSyncInfoCache instance = null;

    private SyncInfoManager() {
    }

    public static BaseSyncInfoCache getInstance() {
        if (instance == null)
            instance = new SyncInfoManager();
        return instance;
    }

    @Override
    public void save(SyncInfo syncInfo) {
        // An empty map is treated as not loaded, so the table is reread on each call while it
        // stays empty.
        if ((this.syncInfos == null) || (this.syncInfos.size() < 1)) {
            loadAll();
        }

        // For a cached session, counts and last message id are copied into the cached bean. The
        // passed-in object is what gets written.
        SyncInfo bean = this.syncInfos.get(syncInfo.getSession());
        if (bean != null) {
            bean.setShowNum(syncInfo.getShowNum());
            bean.setSyncNum(syncInfo.getSyncNum());
            bean.setLastMsgId(syncInfo.getLastMsgId());
            SyncDb.getDb(OnLineApplication.getContext()).updateBean(syncInfo);
        } else {
            this.syncInfos.put(syncInfo.getSession(), syncInfo);
            SyncDb.getDb(OnLineApplication.getContext()).insertOrUpdate(syncInfo);
        }
    }

    @Override
    public void clearUnread(String session) {
        // Does not load from the database; only sessions already in memory are cleared.
        SyncInfo bean = this.syncInfos.get(session);
        if (bean != null) {
            bean.setShowNum(0);
            SyncDb.getDb(OnLineApplication.getContext()).updateBean(bean);
        }
    }

    @Override
    public SyncInfo get(String session) {
        if ((this.syncInfos == null) || (this.syncInfos.size() < 1))
            loadAll();
        return (SyncInfo) this.syncInfos.get(session);
    }

    @Override
    public void remove(String session) {
        this.syncInfos.remove(session);
        SyncDb.getDb(OnLineApplication.getContext()).deleteSyncInfo(session);
    }

    private void loadAll() {
        List<SyncInfo> list = SyncDb.getDb(OnLineApplication.getContext()).getSessionList();
        // The cache is replaced entirely. A later row with the same session overwrites an earlier
        // one.
        this.syncInfos.clear();
        for (int i = 0; i < list.size(); i++) {
            SyncInfo beans = list.get(i);
            this.syncInfos.put(beans.getSession(), beans);
        }
    }
}
