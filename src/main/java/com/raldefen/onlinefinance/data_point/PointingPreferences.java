package com.raldefen.onlinefinance.data_point;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldefen.onlinefinance.data_point.bean.AbstractPointing;
import com.raldefen.onlinefinance.data_point.bean.LocationInfo2;
import com.raldefen.onlinefinance.data_point.bean.PointingBatch;
import com.raldefen.onlinefinance.data_point.util.CommonUtil;
import com.raldefen.onlinefinance.data_point.util.PointingLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 行为数据的本地存储：每个批次按名字存一条（各记录的 JSON 以 RECORD_SEPARATOR 相连），
 * 另存发送队列的批次名列表、当前用户和最近位置。
 */
public class PointingPreferences {

    private static final String TAG = PointingPreferences.class.getSimpleName();
    private static final String FILE_NAME = "pointing_store";
    private static final String KEY_STORE_NAMES = "store_names";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_LOCATION = "location";
    private static final String NAME_SEPARATOR = ",";
    private static final String RECORD_SEPARATOR = "\n";
    /** 等待凑满一批的记录 */
    private static final String WAIT_TEMP_STORE = "pointWaitTemp";
    /** 有批次发送中时暂存的记录 */
    private static final String SEND_TEMP_STORE = "pointSendTemp";

    private final SharedPreferences sp;

    public PointingPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public PointingBatch getWaitTempStore() {
        return loadStore(WAIT_TEMP_STORE);
    }

    public PointingBatch getSendTempStore() {
        return loadStore(SEND_TEMP_STORE);
    }

    /**
     * 发送队列中的所有批次（不含两个暂存区）。
     */
    public synchronized List<PointingBatch> loadAllStores() {
        List<PointingBatch> batches = new ArrayList<PointingBatch>();
        for (String name : storeNames()) {
            PointingBatch batch = loadStore(name);
            if (batch.size() > 0) {
                batches.add(batch);
            } else {
                sp.edit().remove(name).commit();
            }
        }
        saveStoreNames(batches);
        return batches;
    }

    public synchronized void saveStore(PointingBatch batch) {
        if (batch == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(batch.getBatchName(), batch.toSaveXml(RECORD_SEPARATOR));
        if (isQueueStore(batch.getBatchName())) {
            Set<String> names = storeNames();
            names.add(batch.getBatchName());
            editor.putString(KEY_STORE_NAMES, CommonUtil.joinStrings(names, NAME_SEPARATOR));
        }
        editor.commit();
    }

    public synchronized void removeStore(PointingBatch batch) {
        if (batch == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(batch.getBatchName());
        Set<String> names = storeNames();
        if (names.remove(batch.getBatchName())) {
            editor.putString(KEY_STORE_NAMES, CommonUtil.joinStrings(names, NAME_SEPARATOR));
        }
        editor.commit();
    }

    public String getUsername() {
        return sp.getString(KEY_USERNAME, "");
    }

    public void saveUsername(String username) {
        sp.edit().putString(KEY_USERNAME, username == null ? "" : username).commit();
    }

    public LocationInfo2 getLocation() {
        return LocationInfo2.parse(sp.getString(KEY_LOCATION, ""));
    }

    public void saveLocation(LocationInfo2 location) {
        if (location == null) {
            sp.edit().remove(KEY_LOCATION).commit();
        } else {
            sp.edit().putString(KEY_LOCATION, location.serialize()).commit();
        }
    }

    private PointingBatch loadStore(String name) {
        PointingBatch batch = new PointingBatch(name);
        String body = sp.getString(name, "");
        if (CommonUtil.isEmpty(body)) {
            return batch;
        }
        for (String record : body.split(RECORD_SEPARATOR)) {
            if (CommonUtil.isEmpty(record)) {
                continue;
            }
            AbstractPointing pointing = AbstractPointing.parse(record);
            if (pointing != null) {
                batch.add(pointing);
            } else {
                PointingLogger.logError(TAG, "无法解析的行为记录，已丢弃：" + record);
            }
        }
        return batch;
    }

    private boolean isQueueStore(String name) {
        return !WAIT_TEMP_STORE.equals(name) && !SEND_TEMP_STORE.equals(name);
    }

    private Set<String> storeNames() {
        String names = sp.getString(KEY_STORE_NAMES, "");
        Set<String> result = new LinkedHashSet<String>();
        if (!CommonUtil.isEmpty(names)) {
            result.addAll(Arrays.asList(names.split(NAME_SEPARATOR)));
        }
        result.remove("");
        return result;
    }

    private void saveStoreNames(List<PointingBatch> batches) {
        sp.edit().putString(KEY_STORE_NAMES, CommonUtil.joinBatchNames(batches, NAME_SEPARATOR)).commit();
    }
}
