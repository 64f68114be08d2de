/*
 * Holds one bank card recognition result: the card number, bank and card descriptions, and integer
 * arrays giving digit and number-rectangle positions. Callers fill it through setters and read it
 * back through getters. The public constructor gives each instance a random UUID scan id and a
 * 16-slot xoff array. A second constructor rebuilds the strings and the three position arrays from
 * a Parcel in a fixed order. toString prints every field, with arrays expanded element by element.
 */
package com.raldefen.onlinefinance.ocr;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

/**
 * 银行卡识别结果
 */
public class LFBankCardViewData implements Serializable{
    private static final String TAG = LFBankCardViewData.class.getSimpleName();
    private String number;
    private int[] digitsPos;
    private int[] numRectPos;

    private String bankNameString;
    private String bankIDString;
    private String cardNameString;
    private String cardTypeString;
    private int[] gapIndex;

    /**
     * These four fields are package-private, so other classes in this package read and write them
     * directly instead of through accessors.
     */
    String scanId;
    boolean flipped = false;
    int[] xoff;
    int yoff;

    public LFBankCardViewData() {
        // xoff starts as 16 zeros, while yoff and flipped keep their defaults of 0 and false.
        xoff = new int[16];

        // generate scanId for each card
        scanId = UUID.randomUUID().toString();
    }

    /**
     * Reads five strings and then three int arrays, and this order must match the order they were
     * written to the Parcel or fields receive each other's values. scanId and xoff are not set
     * here, so they stay null.
     */
    private LFBankCardViewData(Parcel in) {
        number = in.readString();
        bankNameString = in.readString();
        bankIDString = in.readString();
        cardNameString = in.readString();
        cardTypeString = in.readString();

        digitsPos = in.createIntArray();
        numRectPos = in.createIntArray();
        gapIndex = in.createIntArray();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBankName() {
        return bankNameString;
    }

    public void setBankName(String bankName) {
        this.bankNameString = bankName;
    }

    /**
     * Returns the value stored by setBankID, because both methods use the bankIDString field even
     * though their names differ.
     */
    public String getBankIdentificationNumber() {
        return bankIDString;
    }

    public void setBankID(String bankID) {
        this.bankIDString = bankID;
    }

    public String getCardName() {
        return cardNameString;
    }

    public void setCardName(String cardName) {
        this.cardNameString = cardName;
    }

    public String getCardType() {
        return cardTypeString;
    }

    public void setCardType(String cardType) {
        this.cardTypeString = cardType;
    }

    /**
     * The array getters and setters store and return the caller's array reference, so later
     * changes to that array show up in this object.
     */
    public int[] getDigitsPos() {
        return digitsPos;
    }

    public void setDigitsPos(int[] digitsPos) {
        this.digitsPos = digitsPos;
    }

    public int[] getNumRectPos() {
        return numRectPos;
    }

    public void setNumRectPos(int[] numRectPos) {
        this.numRectPos = numRectPos;
    }

    private int[] getGapIndex() {
        return gapIndex;
    }

    public void setGapIndex(int[] gapIndex) {
        this.gapIndex = gapIndex;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as the text null instead of throwing.
        return "LFBankCardViewData{" +
                "number='" + number + '\'' +
                ", bankNameString='" + bankNameString + '\'' +
                ", bankIDString='" + bankIDString + '\'' +
                ", cardNameString='" + cardNameString + '\'' +
                ", cardTypeString='" + cardTypeString + '\'' +
                ", digitsPos=" + Arrays.toString(digitsPos) +
                ", numRectPos=" + Arrays.toString(numRectPos) +
                ", gapIndex=" + Arrays.toString(gapIndex) +
                ", scanId='" + scanId + '\'' +
                ", flipped=" + flipped +
                ", yoff=" + yoff +
                ", xoff=" + Arrays.toString(xoff) +
                '}';
    }

}
