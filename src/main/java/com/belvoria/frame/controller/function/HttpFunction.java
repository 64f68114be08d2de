/*
 * Delivers the results of HTTP tasks to an IMediator on the main thread. Each callback posts a
 * Runnable to a Handler bound to the main Looper, so the mediator's onHandBack and onException run
 * on the UI thread whichever thread the call came from. Errors with the code SYS10000 never reach
 * the mediator; at most they show a single text dialog titled as a system maintenance notice that
 * carries the reason.
 */
package com.belvoria.frame.controller.function;

import android.os.Handler;
import android.os.Looper;

import com.belvoria.dialog.listener.OnDialogClickListener;
import com.belvoria.dialog.ExtendsCDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.controller.interf.IFunction;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.frame.view.interf.IMediator;

public class HttpFunction implements IFunction {
    private IMediator mediator;
    private ExtendsCDialog cDialog;
    private Handler handler;

    public HttpFunction(IMediator mediator) {
        this.mediator = mediator;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 成功回调
     */
    @Override
    public void excuete(final Object data, final int taskId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mediator.onHandBack(data, taskId);
                }
            });
        }
    }

    @Override
    public void excuteException(final int taskId, final int code,
                                final String errorCode, final String reason, final String errorData) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A dialog is shown only when taskId is not 18001 and no dialog is registered
                    // as current. If a registered dialog exists but is hidden, the outer check
                    // passes but the inner null check fails, so no dialog is shown and the
                    // mediator is not told either.
                    if (errorCode.equals("SYS10000")) {// 系统维护
                        if (taskId != 18001 && (ExtendsCDialog.getCurrentDialog() == null || !ExtendsCDialog.getCurrentDialog().isShowing())) {
                            if(ExtendsCDialog.getCurrentDialog()==null) {
                                cDialog = ExtendsCDialog.createDialog(BaseApplication.currentActivity(), CDialogType.C_TYPE_TEXT, cDialog
                                ).setStyle(3).setOnClickListener(new OnDialogClickListener() {

                                    @Override
                                    public boolean okBtnClick(ExtendsCDialog extendsCDialog) {
                                        return true;
                                    }
                                }).show("系统维护提示",reason, "确定", "");
                                // Registering the new dialog as current stops later SYS10000
                                // errors from opening another dialog while this one stays
                                // registered.
                                ExtendsCDialog.setCurrentDialog(cDialog);
                            }
                        }
                    } else {
                        // All three onException overloads are called in turn with the same
                        // failure, so a mediator can handle whichever variant carries the details
                        // it needs.
                        mediator.onException(taskId, code, reason);
                        mediator.onException(taskId, code, reason, errorData);
                        mediator.onException(taskId, code, errorCode, reason,
                                errorData);
                    }
                }
            });
        }
    }

    public IMediator getMediator() {
        return mediator;
    }

}
