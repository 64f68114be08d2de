/*
 * Holds behaviour records waiting for upload as persisted blocks of at most 100 records each and
 * sends them one block at a time through the uploader. While an upload is in flight, new records
 * go to a separate persisted waiting buffer, which is merged into the blocks when the uploader
 * reports back. A successful block is deleted from storage and memory and the next non-empty block
 * is sent at once, while a failed block stays in place until a later flush. All work synchronizes
 * on one lock, which the nested internal calls take again freely.
 */
package com.raldefen.onlinefinance.data_point;

import android.content.Context;

import com.raldefen.onlinefinance.data_point.bean.AbstractPointing;
import com.raldefen.onlinefinance.data_point.bean.PointingBatch;
import com.raldefen.onlinefinance.data_point.util.PointingLogger;

import java.util.List;

/**
 * 行为数据，服务端发送队列，每个队列最多一百条，当队列被填充满时，会创建另一队列。
 */
public class PointingUploadQueue implements PointingUploader.UploadListener {
    private final String TAG = PointingUploadQueue.class.getSimpleName();

    private final Object lock = new Object();

    private final PointingPreferences preferences;
    private final PointingUploader uploader;
    /**
     * 行为数据发送队列,队列最大支持100条，发送后，如果成功，则自动删除，失败则继续存储到此处
     */
    private final List<PointingBatch> queues;
    /**
     * 有数据正在发送时，暂存待发送数据的等待缓存区
     */
    private final PointingBatch currentQueue;


    public PointingUploadQueue(Context context, String account) {
        preferences = new PointingPreferences(context.getApplicationContext());
        uploader = new PointingUploader(account, context);
        uploader.setUploadListener(this);
        // Blocks and the waiting buffer are restored from preferences, and the buffer is merged
        // into the blocks right away so restored records do not wait for a callback.
        queues = preferences.loadAllStores();
        currentQueue = preferences.getSendTempStore();
        refillQueue(currentQueue);
    }

    /**
     * 添加一个用户行为数据集合，到队列中，如果没有发送中的，则直接发送
     *
     * @param pointings 一个批次
     */
    public void enqueue(List<AbstractPointing> pointings) {
        synchronized (lock) {
            if ((pointings != null) && (pointings.size() > 0)) {
                // When idle, the records join the blocks and the first non-empty block is sent;
                // otherwise they are persisted in the waiting buffer until the current upload
                // reports back.
                if (!uploader.isUploading()) {//没有发送中的
                    addToQueues(pointings);
                    sendNextQueue();
                } else {//存在发送中的
                    PointingLogger.logInfo(TAG, "已经有用户行为记录正在发送，请耐心等待...");
                    //对于没有完成发送的排队数据，单独存储
                    currentQueue.addAll(pointings);//添加到等待存储的集合中
                    preferences.saveStore(currentQueue);//存储到文件中
                    PointingLogger.logInfo(TAG, "已经将您要发送的用户行为记录，缓存到等待队列当中," + "当前等待队列大小：" + currentQueue.size() + "  发送队列大小：" + getPendingCount());
                }
            }

        }
    }

    /**
     * 尝试发送队列，判断其他队列是否有未成功发送的
     */
    public void flush() {
        synchronized (lock) {
            if (!uploader.isUploading()) {//没有发送中的
                sendNextQueue();
            } else {//存在发送中的
                PointingLogger.logInfo(TAG, "已经有用户行为记录正在发送，请耐心等待...");
            }
        }
    }

    /**
     * 计算队列中数据总长度
     */
    private int getPendingCount() {
        int count = 0;
        if (queues != null) {
            for (PointingBatch batch : queues) {
                count += batch.size();
            }
        }
        return count;
    }


    /**
     * 发送下一个批次的数据，只发送不为空的集合
     */
    private void sendNextQueue() {
        synchronized (lock) {
            // Sends at most one block per call; the next one is sent only from the success
            // callback. Empty blocks are skipped with an error log but stay in the list.
            if ((queues != null) && (queues.size() > 0)) {
                for (int i = 0; i < queues.size(); i++) {
                    PointingBatch batch = queues.get(i);
                    if (batch.size() > 0) {
                        PointingLogger.logInfo(TAG, "正在发送用户行为记录到服务器，发送条数：" + batch.size()
                                + "  发送队列总大小:" + getPendingCount());
                        uploader.upload(batch);
                        break;
                    } else {
                        PointingLogger.logError(TAG, "发送数据的服务器的时候，发现有为空的数据  " + batch.getBatchName());
                    }
                }
            } else {
                PointingLogger.logInfo(TAG, "用户行为记录已经全部发送到服务器，已经没有可发送的数据");
            }
        }
    }

    /**
     * 当一个批次数据发送结果，更新
     */
    @Override
    public void onUploadResult(boolean successful, PointingBatch batch) {
        synchronized (lock) {
            if (successful) {
                PointingLogger.logInfo(TAG, "用户行为记录发送成功...  成功条数:" + batch.size());
                // Removing both the stored copy and the in-memory block prevents a resend of
                // records the server accepted.
                preferences.removeStore(batch);
                queues.remove(batch);

                //发送结果处理，处理最后余留的，未发完的缓存
                refillQueue(currentQueue);
                PointingLogger.logInfo(TAG, "尝试再次发送用户行为记录");
                sendNextQueue();//尝试发送下一批
            } else {
                PointingLogger.logInfo(TAG, "用户行为记录发送失败  失败条数:" + batch.size());
                // On failure the block is kept for the next flush with no immediate retry; only
                // the waiting buffer is merged.
                refillQueue(currentQueue);
            }
        }
    }

    /**
     * 判断当前等待缓存区是否有数据，如果有，填入发送队列中
     *
     * @param batch 当前等待缓存区
     */
    private void refillQueue(PointingBatch batch) {
        synchronized (lock) {
            if ((batch != null) && (batch.size() > 0)) {
                PointingLogger.logInfo(TAG, "发现需要添加到发送队列的数据，将其添加进来  "
                        + "size:" + batch.size());
                // The buffer's records move into blocks and its stored copy is deleted, so a
                // restart does not add them again.
                addToQueues(batch.getPointings());
                preferences.removeStore(batch);
            }
        }
    }

    /**
     * 添加一批发送数据到队列中，先检查现有队列，判断是否还能放得下，如果不能，则创建新队列
     */
    private void addToQueues(List<AbstractPointing> pointings) {
        synchronized (lock) {
            if ((pointings != null) && (pointings.size() > 0)) {
                PointingLogger.logInfo(TAG, "正在添加用户行为记录，到发送队列中");
                PointingLogger.logInfo(TAG, "正在为您添加到已有的队列块中...  当前总队列块个数为：" + queues.size());

                //遍历队列，填充信息
                if (queues.size() > 0) {
                    // Existing blocks are filled in list order, and each one that received records
                    // is persisted; this call empties the given list.
                    for (int i = 0; i < queues.size(); i++) {
                        if (fillQueue(pointings, queues.get(i))) {
                            preferences.saveStore(queues.get(i));
                        }
                        if (pointings.size() <= 0) {
                            break;
                        }
                    }
                }

                //如果还有多余的需要填充进来的，创建新的队列块
                while (pointings.size() > 0) {
                    PointingLogger.logInfo(TAG, "现有的队列块都已经满了，正在为您创建新的队列块   " + "剩余未添加进的记录大小：" + pointings.size());
                    PointingBatch batch = createQueue();
                    fillQueue(pointings, batch);
                    queues.add(batch);
                    preferences.saveStore(batch);
                }


            }
        }
    }

    /**
     * 填充新数据到行为数据发送队列块
     */
    private boolean fillQueue(List<AbstractPointing> pointings, PointingBatch batch) {
        synchronized (lock) {
            boolean success = false;
            if ((batch != null) && (pointings != null) && (pointings.size() > 0)) {
                // Each block holds at most 100 records.
                int freeSize = 100 - batch.size();
                PointingLogger.logInfo(TAG, "当前队列(" + batch.getBatchName() + ")块剩余大小为："
                        + freeSize + "  待添加的大小为:" + pointings.size());
                if (freeSize > 0) {
                    if (freeSize >= pointings.size()) {//剩余空间足够放下全部待添加数据
                        batch.addAll(pointings);
                        pointings.clear();
                    } else {
                        // Moves records from the head of the list; with 97 stored and 5 pending,
                        // freeSize is 3, so 3 move and 2 remain for the next block.
                        while (freeSize > 0) {
                            AbstractPointing pointing = pointings.remove(0);
                            freeSize--;
                            batch.add(pointing);
                        }
                    }
                    PointingLogger.logInfo(TAG, "添加到当前队列(" + batch.getBatchName()
                            + ")块成功   队列块空间大小为：" + batch.size()
                            + "  剩余未添加个数为:" + pointings.size());
                    // True means at least one record was added; a full block returns false and is
                    // not saved again by the caller.
                    success = true;
                }
            }
            return success;
        }
    }

    /**
     * 创建发送队列块，名称形如 pointStore1，序号取现有最大序号加一
     */
    private PointingBatch createQueue() {
        PointingBatch batch;
        if ((queues != null) && (queues.size() > 0)) {
            int max = 0;
            for (int i = 0; i < queues.size(); i++) {
                String batchName = queues.get(i).getBatchName();
                // The suffix after "pointStore" is parsed as the block number; names with a
                // non-numeric suffix are logged and ignored.
                String number = batchName.substring("pointStore".length());
                try {
                    int value = Integer.parseInt(number);
                    if (value > max) {
                        max = value;
                    }
                } catch (Exception ex) {
                    PointingLogger.logException(ex);
                    PointingLogger.logError(TAG, "在获取新的SayingStore  时发现，xmlKeyName（" + batchName + "） 并不是以数字结尾  xmlKeyName：");
                }
            }
            // The new number is one above the highest parsed, so pointStore1 and pointStore4 give
            // pointStore5; if none parse, max stays 0 and the result is pointStore1.
            batch = new PointingBatch("pointStore" + ++max);
        } else {
            batch = new PointingBatch("pointStore1");
        }
        return batch;
    }


}
