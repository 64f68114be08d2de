/*
 * Declares the contract for a mediator that handles commands by numeric id. It states which
 * command ids it receives, gets error and hand-back callbacks, sends one or many commands, and
 * initializes its view. A name is created and then read back through the last two methods.
 */
package com.belvoria.frame.view.interf;

import android.os.Bundle;
import android.view.View;

import com.belvoria.frame.model.command.ICommand;

/**
 * Mediator 中介者
 */
public interface IMediator {

    void onHandCommand(int cmdId, Object params);

    int[] registerReceiveCmdId();

    @Deprecated
    void onException(int code, int commandId, String message);

    @Deprecated
    void onException(int code, int commandId, String message, String dataName);

    /**
     * Unlike the two deprecated overloads, this one takes the command id before the error code and
     * adds a sub code.
     */
    void onException(int commandId, int code, String message, String dataName,String subCode);

    void onHandBack(Object o, int backCode);

    void sendCommand(ICommand command);
    /**
     * 发送一组Command
     */
    void sendCommands(ICommand... command);

    void doWithAction(int[] actions, Object view);
    /**
     * 初始化控件
     */
    void initView(View view, Bundle savedInstanceState);

    void createMediatorName();

    String getMediatorName();
}
