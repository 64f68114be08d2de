/*
 * Sends a card scan result from the OCR SDK to a cloud parsing endpoint and turns the JSON reply
 * into view data for the caller. The constructor picks the endpoint by type (1 for ID cards, 2 for
 * bank cards) and passes it to LFHttpRequestUtils.initClient. The two post methods then send the
 * raw card result through LFHttpRequestUtils.postDecodeCard. Each reply is parsed with fastjson
 * into LFIdCardResult or LFBankCardResult and mapped into IDCardViewData or LFBankCardViewData.
 * Success or failure is then reported to the caller's callback, provided one was given.
 */
package com.raldefen.onlinefinance.ocr;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.idcard.IDCard;

public class OCRUtils {
    /**
     * Both post methods send these credentials with every decode request.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String BANK_BASE_URL = "https://cloudapi.linkface.cn/ocr/parse_bankcard_ocr_result";
    private static String IDCARD_BASE_URL = "https://cloudapi.linkface.cn/ocr/parse_idcard_ocr_result";

    /**
     * A type other than 1 or 2 leaves initClient uncalled by this constructor.
     */
    public OCRUtils(int type) {
        if (type == 1) {
            LFHttpRequestUtils.initClient(IDCARD_BASE_URL);
        } else if (type == 2) {
            LFHttpRequestUtils.initClient(BANK_BASE_URL);
        }
    }

    /**
     * A null idcard fails at once with code -200 and makes no network call. Otherwise the result
     * is posted, and the reply is handled in the LFNetworkCallback below.
     */
    public void getIDCardViewData(IDCard idcard, final IDCardResultCallback cardResultCallback) {
        if (idcard != null) {
            LFHttpRequestUtils.postDecodeCard(APP_ID, APP_SECRET, idcard.getCardResult(), new LFNetworkCallback() {
                @Override
                public void failed(int statusCode, String errorStr) {
                    super.failed(statusCode, errorStr);
                    // A null or empty error text is replaced with a generic parse-failure message,
                    // so the caller never receives an empty one.
                    if (TextUtils.isEmpty(errorStr)) {
                        errorStr = "解析失败";
                    }
                    if (cardResultCallback != null) {
                        cardResultCallback.fail(statusCode, errorStr);
                    }
                }

                @Override
                public void completed(String response) {
                    // A null or empty body is reported as failure -200 rather than being parsed.
                    if (!TextUtils.isEmpty(response)) {
                        LFIdCardResult lfIdCardResult = JSON.parseObject(response, LFIdCardResult.class);
                        IDCardViewData idCardViewData = getIDCardViewResult(lfIdCardResult);
                        if (cardResultCallback != null) {
                            cardResultCallback.callback(idCardViewData);
                        }
                    } else if (cardResultCallback != null) {
                        cardResultCallback.fail(-200, "解析数据失败");
                    }
                }
            });
        } else {
            if (cardResultCallback != null) {
                cardResultCallback.fail(-200, "IDCard为空");
            }
        }
    }

    /**
     * Unlike the ID card path, a failure passes only the error text: the status code is dropped,
     * and the text is forwarded unchanged even when it is empty.
     */
    public void getCardViewData(BankCard bankCard, final IBankCardResultCallback cardResultCallback) {
        LFHttpRequestUtils.postDecodeCard(APP_ID, APP_SECRET, bankCard.getCardResult(), new LFNetworkCallback() {
            @Override
            public void failed(int statusCode, String errorStr) {
                super.failed(statusCode, errorStr);
                if (cardResultCallback != null) {
                    cardResultCallback.fail(errorStr);
                }
            }

            @Override
            public void completed(String response) {
                if (!TextUtils.isEmpty(response)) {
                    LFBankCardResult lfBankCardResult = JSON.parseObject(response, LFBankCardResult.class);
                    LFBankCardViewData cardViewData = getBankCardViewData(lfBankCardResult);
                    if (cardResultCallback != null) {
                        cardResultCallback.callback(cardViewData);
                    }
                } else {
                    if (cardResultCallback != null) {
                        cardResultCallback.fail("解析数据失败");
                    }
                }

            }


        });
    }

    /**
     * Always returns a new object. For a null result, only the constructor's scanId and xoff are
     * set. Otherwise only the number and the four descriptive strings are copied, and the position
     * arrays stay null.
     */
    public LFBankCardViewData getBankCardViewData(LFBankCardResult lfBankCardResult) {
        LFBankCardViewData viewData = new LFBankCardViewData();
        if (lfBankCardResult != null) {
            viewData.setNumber(lfBankCardResult.getNumItem().getDigitContent());
            viewData.setBankName(lfBankCardResult.getBankName());
            viewData.setBankID(lfBankCardResult.getBankId());
            viewData.setCardName(lfBankCardResult.getCardName());
            viewData.setCardType(lfBankCardResult.getCardType());
        }
        return viewData;
    }

    /**
     * Each field goes through getRegionInfoText, so a missing region becomes an empty string
     * instead of null. Validity and side come from the top-level result, so they are set even when
     * the info block is null.
     */
    private IDCardViewData getIDCardViewResult(LFIdCardResult lfIdCardResult) {
        IDCardViewData idCardViewData = new IDCardViewData();
        if (lfIdCardResult != null) {
            LFIdCardInfo lfIdCardInfo = lfIdCardResult.getInfo();
            if (lfIdCardInfo != null) {
                LFIdCardRegionInfo idCardNameItem = lfIdCardInfo.getName();
                LFIdCardRegionInfo idCardNumItem = lfIdCardInfo.getIdNum();

                idCardViewData.setStrName(getRegionInfoText(idCardNameItem));
                idCardViewData.setStrSex(getRegionInfoText(lfIdCardInfo.getSex()));
                idCardViewData.setStrNation(getRegionInfoText(lfIdCardInfo.getNation()));
                idCardViewData.setStrYear(getRegionInfoText(lfIdCardInfo.getYear()));
                idCardViewData.setStrMonth(getRegionInfoText(lfIdCardInfo.getMonth()));
                idCardViewData.setStrDay(getRegionInfoText(lfIdCardInfo.getDay()));
                idCardViewData.setStrAddress(getRegionInfoText(lfIdCardInfo.getAddress()));
                idCardViewData.setStrID(getRegionInfoText(idCardNumItem));
                idCardViewData.setStrAuthority(getRegionInfoText(lfIdCardInfo.getAuthority()));
                idCardViewData.setStrValidity(getRegionInfoText(lfIdCardInfo.getValidity()));

                // The 32 slots hold 8 rectangles of four ints each (left, top, right, bottom). The
                // name fills rectangle 0 (indices 0 to 3) and the ID number fills rectangle 7
                // (indices 28 to 31). Every other slot stays 0.
                int[] digitsPos = new int[32];
                digitsPos = setValueRests(digitsPos, idCardNameItem, 0);
                digitsPos = setValueRests(digitsPos, idCardNumItem, 7);
                idCardViewData.setValueRects(digitsPos);
            }
            idCardViewData.setValidity(lfIdCardResult.getValid());
            idCardViewData.setSide(getRecognizeSide(lfIdCardResult.getSide()));
        }
        return idCardViewData;
    }

    /**
     * 获取识别面
     */
    private IDCardViewData.Side getRecognizeSide(int side) {
        // FRONT is the default, so every value other than 2, including 0 and unknown codes, maps
        // to FRONT.
        IDCardViewData.Side retSide = IDCardViewData.Side.FRONT;
        switch (side) {
            case 1:
                retSide = IDCardViewData.Side.FRONT;
                break;
            case 2:
                retSide = IDCardViewData.Side.BACK;
                break;
        }
        return retSide;
    }

    /**
     * Writes the item's text region into the four ints starting at numIndex*4; for example,
     * numIndex 7 writes indices 28 to 31. It changes and returns the same array, and leaves it
     * untouched when the item or its region is null.
     */
    private int[] setValueRests(int[] valuePos, LFIdCardRegionInfo idCardItem, int numIndex) {
        LFRegion lfRegion;
        if (idCardItem != null) {
            lfRegion = idCardItem.getTextRegion();
            if (lfRegion != null) {
                valuePos[numIndex * 4] = lfRegion.getLeft();
                valuePos[numIndex * 4 + 1] = lfRegion.getTop();
                valuePos[numIndex * 4 + 2] = lfRegion.getRight();
                valuePos[numIndex * 4 + 3] = lfRegion.getBottom();
            }
        }
        return valuePos;
    }

    private String getRegionInfoText(LFIdCardRegionInfo lfIdCardRegionInfo) {
        // A null item yields an empty string, but a non-null item whose text is null still yields
        // null.
        String retStr = "";
        if (lfIdCardRegionInfo != null) {
            retStr = lfIdCardRegionInfo.getText();
        }
        return retStr;
    }


    /***************************************************  interface   *******************************************************/
    public interface IBankCardResultCallback {
        void fail(String errorStr);
        void callback(LFBankCardViewData cardViewData);
    }


    /**
     * fail receives -200 for local failures (a null card or an empty reply), and otherwise the
     * status code reported by the network callback.
     */
    public interface IDCardResultCallback {
        void fail(int statusCode, String errorStr);
        void callback(IDCardViewData cardViewData);
    }

    /***************************************************  interface   *******************************************************/
}
