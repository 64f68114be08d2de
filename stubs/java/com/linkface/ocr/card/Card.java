// Stand-in for LinkFace OCR (com.linkface.ocr.card.Card): a recognised card, carried between screens as a Parcelable.
package com.linkface.ocr.card;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Card implements Parcelable {
    public enum Side {
        FRONT,
        BACK
    }

    /** The recogniser's raw result, sent on to the cloud parser. */
    protected byte[] cardResult;

    protected Card(byte[] cardResult) {
        this.cardResult = cardResult;
    }

    protected Card(Parcel in) {
        this.cardResult = in.createByteArray();
    }

    public byte[] getCardResult() {
        return cardResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(cardResult);
    }
}
