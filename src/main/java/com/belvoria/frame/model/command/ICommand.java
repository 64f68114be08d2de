package com.belvoria.frame.model.command;

/**
 * 命令：命令号和随命令带的数据，由 Facede 交给注册了该命令号的 IMediator
 */
public class ICommand {

    private final int commandId;
    private Object data;

    public ICommand(int commandId) {
        this.commandId = commandId;
    }

    public ICommand(int commandId, Object data) {
        this.commandId = commandId;
        this.data = data;
    }

    public int getCommandId() {
        return commandId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ICommand[" + commandId + "]";
    }
}
