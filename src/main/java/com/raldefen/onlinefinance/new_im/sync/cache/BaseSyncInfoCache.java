/*
 * Holds a string-keyed map of SyncInfo that subclasses maintain through save, get, remove and
 * clearUnread. clearCache empties only that in-memory map and logs it.
 */
package com.raldefen.onlinefinance.new_im.sync.cache;

import com.raldefen.onlinefinance.new_im.bean.SyncInfo;
import com.belvoria.util.log.Logs;

import java.util.HashMap;

public abstract class BaseSyncInfoCache {
    protected HashMap<String, SyncInfo> syncInfos = new HashMap<String, SyncInfo>();
    
    public abstract void save(final SyncInfo syncInfo);
    public abstract void clearUnread(String session);
    public abstract SyncInfo get(String sessionId);
    public abstract void remove(String sessionId);

    public void clearCache() {
        this.syncInfos.clear();
        Logs.v("--IM--", "ISyncCache类的clearCache方法");
    }
}
