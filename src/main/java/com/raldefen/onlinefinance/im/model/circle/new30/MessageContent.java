package com.raldefen.onlinefinance.im.model.circle.new30;

import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说说内容：文字或分享数据(custom_data)、分享类型(custom_id：3 项目、4 项目卡片、5 链接)、图片地址、位置。
 * 本地缓存的形式另外保存待上传图片(files)。
 */
public class MessageContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String CUSTOM_ID = "custom_id";
    public static final String CUSTOM_DATA = "custom_data";
    public static final String URL = "url";
    public static final String COMPOSITE_IMAGE = "composite_image";
    public static final String LOCATION = "location";
    public static final String COORDINATE = "coordinate";
    public static final String FILES = "files";

    private int customId;
    private String customData;
    private String[] url;
    private String compositeImage;
    private String location;
    private String coordinate;
    private List<CircleImageBean> files;

    public MessageContent() {
    }

    public MessageContent(JSONObject json) {
        if (json == null) {
            return;
        }
        customId = json.optInt(CUSTOM_ID);
        customData = json.optString(CUSTOM_DATA);
        JSONArray urls = json.optJSONArray(URL);
        if (urls != null) {
            url = new String[urls.length()];
            for (int i = 0; i < urls.length(); i++) {
                url[i] = urls.optString(i);
            }
        }
        compositeImage = json.optString(COMPOSITE_IMAGE, null);
        location = json.optString(LOCATION);
        coordinate = json.optString(COORDINATE);
        JSONArray fileArray = json.optJSONArray(FILES);
        if (fileArray != null) {
            files = new ArrayList<CircleImageBean>();
            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject item = fileArray.optJSONObject(i);
                if (item != null) {
                    CircleImageBean bean = new CircleImageBean();
                    bean.setIndex(item.optInt("index"));
                    bean.setLocalUrl(item.optString("local_url"));
                    bean.setHttpUrl(item.optString("http_url", null));
                    files.add(bean);
                }
            }
        } else if (url != null) {
            // 服务器返回的说说只有图片地址
            files = new ArrayList<CircleImageBean>();
            for (int i = 0; i < url.length; i++) {
                CircleImageBean bean = new CircleImageBean();
                bean.setIndex(i);
                bean.setHttpUrl(url[i]);
                files.add(bean);
            }
        }
    }

    /**
     * 发布请求中的内容
     */
    public JSONObject getRequestJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(CUSTOM_ID, customId);
            if (customData != null) {
                object.put(CUSTOM_DATA, customData);
            }
            if (getUrl() != null) {
                JSONArray urls = new JSONArray();
                for (String u : getUrl()) {
                    urls.put(u);
                }
                object.put(URL, urls);
            }
            if (compositeImage != null) {
                object.put(COMPOSITE_IMAGE, compositeImage);
            }
            if (location != null) {
                object.put(LOCATION, location);
            }
            if (coordinate != null) {
                object.put(COORDINATE, coordinate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 本地缓存的内容：请求内容加上待上传图片
     */
    public JSONObject getCacheJsonObject() {
        JSONObject object = getRequestJsonObject();
        try {
            if (files != null) {
                JSONArray array = new JSONArray();
                for (CircleImageBean bean : files) {
                    JSONObject item = new JSONObject();
                    item.put("index", bean.getIndex());
                    item.put("local_url", bean.getLocalUrl());
                    if (bean.getHttpUrl() != null) {
                        item.put("http_url", bean.getHttpUrl());
                    }
                    array.put(item);
                }
                object.put(FILES, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * 图片地址：有图片时按 files 的顺序，已上传的取上传后的地址，未上传的取本地路径
     */
    public String[] getUrl() {
        if (files != null && !files.isEmpty()) {
            String[] urls = new String[files.size()];
            for (int i = 0; i < urls.length; i++) {
                CircleImageBean bean = files.get(i);
                urls[i] = bean.getHttpUrl() != null ? bean.getHttpUrl() : bean.getLocalUrl();
            }
            return urls;
        }
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public String getCompositeImage() {
        return compositeImage;
    }

    public void setCompositeImage(String compositeImage) {
        this.compositeImage = compositeImage;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public List<CircleImageBean> getFiles() {
        return files;
    }

    public void setFiles(List<CircleImageBean> files) {
        this.files = files;
    }
}
