package com.raldefen.onlinefinance.cache;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 列表首页数据的缓存：按整数键保存第一页的 ResultInfo 和它的消息号，打开列表时先显示缓存再刷新。
 * Kept in memory and, when the data is serializable, in the app's cache folder.
 */
public class ListDiskCache {

    /** 列表刷新时的 arg1，同列表页的 REQUEST_REFRESH */
    private static final int REQUEST_REFRESH = 1;
    private static final long REFRESH_COMPLETE_DELAY = 500;
    private static final String DIR_NAME = "list_cache";

    private static final SparseArray<Entry> memory = new SparseArray<Entry>();

    private static class Entry implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        final int what;
        final ResultInfo resultInfo;

        Entry(int what, ResultInfo resultInfo) {
            this.what = what;
            this.resultInfo = resultInfo;
        }
    }

    /**
     * 有缓存时把它作为一次刷新结果发给 handler（what 为保存时的消息号，arg1 为刷新），然后让列表开始下拉刷新。
     */
    public static void Read(int key, Handler handler, PullToRefreshListView listView) {
        Entry entry = load(key);
        if (entry != null && handler != null) {
            Message message = handler.obtainMessage(entry.what);
            message.arg1 = REQUEST_REFRESH;
            message.obj = entry.resultInfo;
            handler.sendMessage(message);
        }
        if (listView != null) {
            listView.setRefreshing();
        }
    }

    /**
     * 只缓存第一页。
     */
    public static void Write(int key, int pageIndex, ResultInfo resultInfo, int what) {
        if (pageIndex != 1 || resultInfo == null) {
            return;
        }
        Entry entry = new Entry(what, resultInfo);
        synchronized (memory) {
            memory.put(key, entry);
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(entry);
        } catch (Exception e) {
            // not serializable or no storage: the memory copy stays
            file(key).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void clearSingeCache(int key) {
        synchronized (memory) {
            memory.remove(key);
        }
        file(key).delete();
    }

    /**
     * 稍后结束列表的刷新状态。
     */
    public static void postDelayedRefreshComplete(Handler handler, final PullToRefreshListView listView) {
        if (handler == null || listView == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, REFRESH_COMPLETE_DELAY);
    }

    private static Entry load(int key) {
        synchronized (memory) {
            Entry entry = memory.get(key);
            if (entry != null) {
                return entry;
            }
        }
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            Entry entry = (Entry) in.readObject();
            synchronized (memory) {
                memory.put(key, entry);
            }
            return entry;
        } catch (Exception e) {
            Logs.logE(e);
            file.delete();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static File file(int key) {
        File dir = new File(OnLineApplication.getContext().getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "list_" + key);
    }
}
