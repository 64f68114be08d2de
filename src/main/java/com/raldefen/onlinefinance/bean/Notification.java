package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Notification implements Serializable {

    private String buttonsString;
    private String notifyId;
    private String content;
    private String title;
    private ArrayList<NotificationButtonBean> buttons;
    private boolean checked;

    public String getButtonsString() {
        return buttonsString;
    }

    public void setButtonsString(String buttonsString) {
        this.buttonsString = buttonsString;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<NotificationButtonBean> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<NotificationButtonBean> buttons) {
        this.buttons = buttons;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    private int isRead;
    private String time;

    public boolean isRead() {
        return isRead == 1;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTime() {
        return time;
    }

    /** 发送时间，格式 yyyy-MM-dd HH:mm:ss */
    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeMillis() {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
