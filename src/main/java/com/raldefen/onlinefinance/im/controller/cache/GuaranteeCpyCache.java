package com.raldefen.onlinefinance.im.controller.cache;

import android.text.TextUtils;

import com.raldefen.onlinefinance.bean.guarantee_cpy.IMGuaranteeCpyMdl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 微担保公司缓存，由 IM 推送填充，按公司 id 保存
 */
public class GuaranteeCpyCache {

    private static GuaranteeCpyCache instance;

    private final Map<Integer, IMGuaranteeCpyMdl> cpyMap = new LinkedHashMap<Integer, IMGuaranteeCpyMdl>();

    private GuaranteeCpyCache() {
    }

    public static synchronized GuaranteeCpyCache getInstance() {
        if (instance == null) {
            instance = new GuaranteeCpyCache();
        }
        return instance;
    }

    /**
     * 同一公司 id 的旧记录被替换
     */
    public synchronized void addOrUpdate(IMGuaranteeCpyMdl mdl) {
        if (mdl == null) {
            return;
        }
        cpyMap.put(mdl.getCpyId(), mdl);
    }

    /**
     * 按公司 id 查找，找不到返回 null
     */
    public synchronized IMGuaranteeCpyMdl find(int cpyId) {
        return cpyMap.get(cpyId);
    }

    /**
     * 按公司创建人 id 查找，找不到返回 null
     */
    public synchronized IMGuaranteeCpyMdl findByCreatorId(String creatorId) {
        if (TextUtils.isEmpty(creatorId)) {
            return null;
        }
        for (IMGuaranteeCpyMdl mdl : cpyMap.values()) {
            if (creatorId.equals(mdl.getCpyCreatorId())) {
                return mdl;
            }
        }
        return null;
    }
}
