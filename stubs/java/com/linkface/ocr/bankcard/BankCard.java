// Stand-in for LinkFace OCR (com.linkface.ocr.bankcard.BankCard): a recognised bank card.
package com.linkface.ocr.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkface.ocr.card.Card;

public class BankCard extends Card {

    public BankCard(byte[] cardResult) {
        super(cardResult);
    }

    protected BankCard(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BankCard> CREATOR = new Parcelable.Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel source) {
            return new BankCard(source);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };
}
