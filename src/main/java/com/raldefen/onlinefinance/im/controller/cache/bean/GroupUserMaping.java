package com.raldefen.onlinefinance.im.controller.cache.bean;

import EnumDefinition.E_MEMBER_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;
import EnumDefinition.E_PROJECT_ROLE_TYPE;

import java.io.Serializable;

/**
 * 群成员：群内昵称、头像、群角色、项目角色和消息屏蔽状态
 */
public class GroupUserMaping implements Serializable {
    private static final long serialVersionUID = 1L;

    private int groupId;
    private int userId;
    private String nickName;
    private String aliasName;
    private String avator;
    private E_MSG_BLOCK_TYPE blockType;
    private E_MEMBER_TYPE member_type;
    private E_PROJECT_ROLE_TYPE bizType;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public E_MSG_BLOCK_TYPE getBlockType() {
        return blockType;
    }

    public void setBlockType(E_MSG_BLOCK_TYPE blockType) {
        this.blockType = blockType;
    }

    public E_MEMBER_TYPE getMember_type() {
        return member_type;
    }

    public void setMember_type(E_MEMBER_TYPE member_type) {
        this.member_type = member_type;
    }

    public E_PROJECT_ROLE_TYPE getBizType() {
        return bizType;
    }

    public void setBizType(E_PROJECT_ROLE_TYPE bizType) {
        this.bizType = bizType;
    }
}
