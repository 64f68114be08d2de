// Stand-in for LinkFace OCR (com.linkface.ocr.idcard.IDCard): one recognised side of an ID card.
package com.linkface.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkface.ocr.card.Card;

public class IDCard extends Card {
    private final Side side;

    public IDCard(byte[] cardResult, Side side) {
        super(cardResult);
        this.side = side;
    }

    protected IDCard(Parcel in) {
        super(in);
        int ordinal = in.readInt();
        this.side = ordinal < 0 ? null : Side.values()[ordinal];
    }

    public Side getSide() {
        return side;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(side == null ? -1 : side.ordinal());
    }

    public static final Parcelable.Creator<IDCard> CREATOR = new Parcelable.Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel source) {
            return new IDCard(source);
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
