/*
 * Collects analytics records under a batch name and converts them either into separator-joined
 * JSON text for storage or into one request object grouped by record type. Both conversions go
 * through AbstractPointing.toJson: SAVE_XML keeps the type tag and SEND_REQUEST leaves it out.
 * getPointings shares the underlying list with callers.
 */
package com.raldefen.onlinefinance.data_point.bean;

import com.raldefen.onlinefinance.data_point.util.PointingLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打点数据的数据集合
 */

public class PointingBatch {

    private static final String TAG = PointingBatch.class.getSimpleName();

    //区分三种上传方式
    public static final String EVENT_TYPE_START_TRACE = "&eventType=StartTrace";
    public static final String EVENT_TYPE_PAGE_TRACE = "&eventType=PageTrace";
    public static final String EVENT_TYPE_CLICK_TRACE = "&eventType=ClickTrace";

    // 表示该队列是否需要自动立刻触发上报.
    private boolean autoSend = false;
    private String batchName;
    private List<AbstractPointing> pointings = new ArrayList<>();


    public PointingBatch(String name) {
        this.batchName = name;
    }

    /**
     * With the one-argument constructor, autoSend stays false.
     */
    public PointingBatch(String name, boolean autoSend) {
        this.batchName = name;
        this.autoSend = autoSend;
    }


    public boolean isAutoSend() {
        return autoSend;
    }

    public String getBatchName() {
        return batchName;
    }

    /**
     * 将数据转换为用于持久化存储的字符串
     *
     * @param separator 每条数据的分隔符
     * @return 每条数据的集合
     */
    public String toSaveXml(String separator) {
        // Items whose toJson returns null are left out. Example: three records with separator "#"
        // give "{..}#{..}#{..}"; an empty batch gives "".
        StringBuilder sb = new StringBuilder();
        if (pointings != null && pointings.size() > 0) {
            int i = 0;
            for (AbstractPointing item : pointings) {
                JSONObject json = item.toJson(AbstractPointing.ParsingForWhat.SAVE_XML);
                if (null != json) {
                    sb.append(json.toString());
                    ++i;
                    if (i < pointings.size()) {
                        sb.append(separator);
                    }
                }
            }
        }
        return sb.toString();
    }

    public void add(AbstractPointing item) {
        pointings.add(item);
    }

    public void addAll(List<AbstractPointing> items) {
        pointings.addAll(items);
    }

    public void clear() {
        pointings.clear();
    }

    /**
     * 将数据封装为发送网络请求的Json
     *
     * @return 转换后的数据
     */
    public JSONObject toRequestJson() {
        // Start records go under the StartTrace key, access records under PageTrace and event
        // records under ClickTrace. An empty batch still yields all three keys, each with an empty
        // array. Any other element, including null, throws; the catch turns that into a null
        // result for the whole batch.
        JSONObject result = null;
        AbstractPointing item;
        try {
            result = new JSONObject();
            JSONArray typePageArr = new JSONArray();
            JSONArray typeAccessArr = new JSONArray();
            JSONArray typeStartArr = new JSONArray();

            for (int i = 0; i < pointings.size(); i++) {
                item = pointings.get(i);
                if (item instanceof AppStartPointing) {
                    typeStartArr.put(item.toJson(AbstractPointing.ParsingForWhat.SEND_REQUEST));
                } else if (item instanceof AppAccessPointing) {
                    typeAccessArr.put(item.toJson(AbstractPointing.ParsingForWhat.SEND_REQUEST));
                } else if (item instanceof AppEventPointing) {
                    typePageArr.put(item.toJson(AbstractPointing.ParsingForWhat.SEND_REQUEST));
                } else {
                    throw new RuntimeException("是不是新增了数据分析类型,没有写代码？");
                }
            }
            result.put(EVENT_TYPE_START_TRACE, typeStartArr);
            result.put(EVENT_TYPE_PAGE_TRACE, typeAccessArr);
            result.put(EVENT_TYPE_CLICK_TRACE, typePageArr);
        } catch (Exception e) {
            PointingLogger.logError(TAG, "发送数据的服务器时，封装数据出错：" + e.toString());
            PointingLogger.logException(e);
            result = null;
        }
        return result;
    }

    public int size() {
        return pointings.size();
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this batch.
     */
    public List<AbstractPointing> getPointings() {
        return this.pointings;
    }
}
