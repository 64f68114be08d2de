/*
 * Sends circle posts cached in the local fail database one at a time. A non-cancel intent rereads
 * the whole cache, sends command 5043, queues each post that is not marked failed, not in flight
 * and not already queued, and starts sending when idle. `CirclePostUploader` reports back through
 * `PublishCallback`: a success clears the current task and starts the next, or stops the service
 * when the queue is empty, while failures other than 26007 record the error and stop the service.
 * A cancel intent drops the matching queued tasks and cancels the one in flight.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.raldefen.onlinefinance.im.model.circle.CirclePostTask;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.CircleMessageUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 发说说服务类
 */
public class CirclePostService
        extends IntentService
        implements CirclePostUploader.PublishCallback {

    /**
     * 取消发送
     */
    public static final int ACTION_CANCEL = 11;

    /**
     * 待发送的任务
     */
    private List<CirclePostTask> pendingTasks;

    /**
     * 当前发送的任务
     */
    private CirclePostTask currentTask;

    /**
     * 发说说服务
     */
    private CirclePostUploader sender;

    public CirclePostService() {
        // The name labels the IntentService worker thread, on which `onHandleIntent` handles
        // queued intents one at a time.
        super("circle_post_service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.logV("CIRCLE-INFO", "------- 服务开启 ------- ");
        // One uploader per service instance, with this service as its callback.
        sender = new CirclePostUploader(this, this);
    }

    private void startNextTask() {

        // The head of the queue is taken only when nothing is in flight; if nothing is in flight
        // and the queue is empty, the service stops.
        if (currentTask == null && pendingTasks != null && !pendingTasks.isEmpty()) {
            currentTask = pendingTasks.remove(0);
        }

        if (currentTask == null) {
            Logs.logV("CIRCLE-INFO", "------- 发送任务完成,关闭服务 ------- ");
            stopSelf();
        } else {
            if (sender != null) {
                sender.execute(currentTask);
            }
        }
    }

    /**
     * 发送完成
     *
     * @param localId 本地id
     * @param realId  服务器返回的id
     */
    private void finishCurrentTask(String localId, long realId) {
        // A null or empty id, as passed by `cancelTask`, skips the update command and only clears
        // the current task.
        if (!StringUtil.isEmpty(localId)) {
            sendUpdateCommand(localId, realId);
        }
        currentTask = null;
    }

    /**
     * 发送更新命令
     *
     * @param localId 发送的id,本地id
     * @param realId  服务器返回的id
     */
    private void sendUpdateCommand(String localId, long realId) {
        Logs.logV("CIRCLE-INFO", "发送更新命令 REAL " + realId);
        ICommand updateCommand = new ICommand(5044);
        // The cached row is read before it is deleted below, because it is what the Blog is built
        // from; command 5044 is still sent, without data, if the row or the conversion is missing.
        BlogMsgRequestMdl30 requestEntity = CircleMsgFailDb.getInstance(this).readMsgByLocalId(localId);
        if (requestEntity != null) {
            Blog sendMessage = Blog.getCircleMessageByPostData(requestEntity);
            if (null != sendMessage) {
                sendMessage.setMsgId(realId);
                updateCommand.setData(sendMessage);
            }
        }
        Facede.getInstance().sendCommand(updateCommand);
        CircleMsgFailDb.getInstance(this).delete(localId);
    }

    /**
     * 取消任务
     *
     * @param localId 本地id
     */
    private void cancelTask(String localId) {
        // Shares the lock with addTasks. The cache row for localId is deleted even when nothing is
        // running. A matching task in flight ends through onPublishSuccess(null, 0), which starts
        // the next one.
        synchronized (this) {
            CircleMsgFailDb.getInstance(this).delete(localId);
            //删除待发送任务
            if (!StringUtil.isEmpty(localId) && currentTask != null) {
                Logs.logV("CIRCLE-INFO", "手动停止任务");
                if (pendingTasks != null && !pendingTasks.isEmpty()) {
                    for (int i = pendingTasks.size() - 1; i >= 0; --i) {
                        if (localId.equals(pendingTasks.get(i).msgLocalId)) {
                            pendingTasks.remove(i);
                        }
                    }
                }
                //停止发送
                if (currentTask.msgLocalId.equals(localId)) {
                    sender.cancel(currentTask);
                    sender.interrupt();
                    //通知发送结束
                    onPublishSuccess(null, 0);
                }
            }
        }
    }

    /**
     * 添加任务
     *
     * @param tasks 待发送的说说
     */
    private void addTasks(List<BlogMsgRequestMdl30> tasks) {
        // Posts in send state 1, which `handleSendFailure` treats as permanently failed, are
        // skipped, as are the task in flight and tasks already queued, compared with
        // `CirclePostTask.equals`. `pendingTasks` must already exist, which `onHandleIntent`
        // ensures.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        synchronized (this) {
            int size = tasks.size();
            for (int i = 0; i < size; ++i) {
                BlogMsgRequestMdl30 blogMsgRequestMdl30 = tasks.get(i);
                //如果发送失败将不再添加到任务列表
                if (blogMsgRequestMdl30.getSendState() == 1) {
                    Logs.logV("CIRCLE-INFO", "发送失败的说说，不添加发送任务");
                } else {
                    CirclePostTask current = new CirclePostTask(blogMsgRequestMdl30);
                    if (current.equals(currentTask)) {
                        Logs.logV("CIRCLE-INFO", "正在发送的说说，不添加发送任务");
                    } else {
                        if (!pendingTasks.contains(current)) {
                            pendingTasks.add(current);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Only type 11 cancels, taking the local id from the object extra; any other value,
            // including a missing extra (0), enqueues.
            int action = intent.getIntExtra("type", 0);
            if (action == ACTION_CANCEL) {
                String messageId = intent.getStringExtra("object");
                cancelTask(messageId);
            } else {
                if (pendingTasks == null) {
                    pendingTasks = new ArrayList<CirclePostTask>();
                }
                //读取本地缓存的说说
                List<BlogMsgRequestMdl30> fails = CircleMsgFailDb.getInstance(this).readAllCache();
                Logs.logV("CIRCLE-INFO", "发送更新命令 CACHE");
                ICommand startCommand = new ICommand(5043);
                Facede.getInstance().sendCommand(startCommand);
                //添加任务
                addTasks(fails);
                if (currentTask == null) {
                    startNextTask();
                }
            }
        }
    }

    @Override
    public void onPublishSuccess(String localId, long realId) {
        //进入下一任务
        finishCurrentTask(localId, realId);
        startNextTask();
    }

    @Override
    public void onPublishFailed(String localId, int errorCode, String error) {
        // For 26007 the error is shown and recorded, but the service is neither stopped nor moved
        // to the next task here.
        if (errorCode == 26007) {
            ToastUtil.showToast(error);
            handleSendFailure(localId, errorCode);
        } else {
            // For -1001 the cache row is dropped, the error shown and command 9002 sent with the
            // local id; for 26006 the error is shown and the failure recorded, and any other code
            // records the failure silently.
            if (errorCode == -1001) {
                CircleMsgFailDb.getInstance(this).delete(localId);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                ICommand cmd = new ICommand(9002);
                cmd.setData(localId);
                Facede.getInstance().sendCommand(cmd);
            } else if (errorCode != 26006 && errorCode != 26007) {
                handleSendFailure(localId, errorCode);
            } else {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                handleSendFailure(localId, errorCode);
            }

            Logs.logV("CIRCLE-INFO", "------- 发送失败,关闭服务 ------- ");
            stopSelf();
        }
    }

    /**
     * `CircleMessageUtil` updates the cached row first, so rereading it shows whether the post has
     * now reached send state 1; only then is command 5045 sent with the local id.
     */
    private void handleSendFailure(String localId, int errorCode) {
        //更新发送失败的数据
        CircleMessageUtil.onCircleMessageSendFail(this, localId, errorCode);
        //查到更新之后的发送数据
        BlogMsgRequestMdl30 entity = CircleMsgFailDb.getInstance(this).readMsgByLocalId(localId);
        // 将item的状态更新成不可再编辑状态
        if (entity != null && entity.getSendState() == 1) {
            Logs.logV("CIRCLE-INFO", "超过发送次数，标记发送失败");
            ICommand cmd = new ICommand(5045);
            cmd.setData(localId);
            Facede.getInstance().sendCommand(cmd);
        }
    }
}
