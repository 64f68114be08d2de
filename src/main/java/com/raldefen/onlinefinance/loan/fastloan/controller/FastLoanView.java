/*
 * Declares the view contract for the fast loan screen: showing a bill, optionally with phone
 * contacts, toggling loading, reporting submit success or failure, refreshing the bill and
 * receiving a status code with an error code, plus integer code constants.
 */
package com.raldefen.onlinefinance.loan.fastloan.controller;

import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.loan.fastloan.entity.FastLoanBill;

import java.util.List;

public interface FastLoanView {
    int CODE_LOAD_BILL = 12102;
    int CODE_LOAD_CONTACTS = 12103;
    int CODE_SUBMIT = 12104;
    int CODE_SUCCESS = 12105;
    int CODE_FAIL = 12106;
    int CODE_CANCEL = 12107;
    int CODE_RETRY = 12108;

    void showBill(FastLoanBill bill);

    void showBillWithContacts(FastLoanBill bill, List<PhoneContactInfo> contactInfos);

    void showLoading();

    void hideLoading();

    void showSubmitSuccess();

    void showSubmitFailure();

    void updateBill(FastLoanBill bill);

    void onStatusChanged(int statusCode, int errorCode);
}
