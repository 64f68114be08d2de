package com.raldefen.onlinefinance.ui.activity.my.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BillMenuBean implements Parcelable {

    private int type;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BillMenuBean() {
    }

    protected BillMenuBean(Parcel in) {
        type = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
    }

    public static final Creator<BillMenuBean> CREATOR = new Creator<BillMenuBean>() {
        @Override
        public BillMenuBean createFromParcel(Parcel in) {
            return new BillMenuBean(in);
        }

        @Override
        public BillMenuBean[] newArray(int size) {
            return new BillMenuBean[size];
        }
    };
}
