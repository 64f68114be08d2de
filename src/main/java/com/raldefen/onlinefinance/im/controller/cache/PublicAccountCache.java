package com.raldefen.onlinefinance.im.controller.cache;

import com.raldefen.onlinefinance.im.model.PublicAccountMdl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 公众号缓存，由公众号推送填充，按账号 id 保存
 */
public class PublicAccountCache {

    private static PublicAccountCache instance;

    private final Map<Integer, PublicAccountMdl> accountMap = new LinkedHashMap<Integer, PublicAccountMdl>();

    private PublicAccountCache() {
    }

    public static synchronized PublicAccountCache getInstance() {
        if (instance == null) {
            instance = new PublicAccountCache();
        }
        return instance;
    }

    /**
     * 同一账号 id 的旧记录被替换
     */
    public synchronized void addOrUpdate(PublicAccountMdl mdl) {
        if (mdl == null) {
            return;
        }
        accountMap.put(mdl.getId(), mdl);
    }

    /**
     * 按账号 id 查找，找不到返回 null
     */
    public synchronized PublicAccountMdl find(int id) {
        return accountMap.get(id);
    }
}
