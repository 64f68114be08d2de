package com.raldefen.onlinefinance.new_im.bean;

import EnumDefinition.E_APPLY_STATUS;

import java.util.List;

/**
 * 邀请入群的结果：服务端返回的状态和被邀请的用户
 */
public class InviteBean {
    private E_APPLY_STATUS status;
    private List list;

    public E_APPLY_STATUS getStatus() { return status; }
    public void setStatus(E_APPLY_STATUS status) { this.status = status; }

    public List getList() { return list; }
    public void setList(List list) { this.list = list; }
}
