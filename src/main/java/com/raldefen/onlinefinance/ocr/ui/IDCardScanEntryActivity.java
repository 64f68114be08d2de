/*
 * Shows an ID card's front and back images and its text fields (name, sex, nation, birthday, ID
 * number, address, issuing authority, validity period), lets the user correct them, and sends them
 * for server validation. The card comes either from an IDCardBean passed in with readable image
 * files, shown read-only, or from a new scan through the in-app scanner or the face OCR flow. Scan
 * results arrive in onNiWooActivityResult, processBytesFromST decodes and caches the images, and
 * OCRUtils or FaceIDCardRecognizer fills the front and back view data. refreshData then builds a
 * new idCard from both and calls displayScanResult(true) to make the fields editable. Confirm
 * writes edits back into idCard, checks them with checkScanResult and calls validateIdCard, and
 * replies through onHandBack or the handler end the activity with result 1, or first call
 * confirmRealName when isCallServerForCheckDate is set.
 */
package com.raldefen.onlinefinance.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.ocr.IDCardViewData;
import com.raldefen.onlinefinance.ocr.OCRUtils;
import com.raldefen.onlinefinance.ocr.model.IDCardBean;
import com.raldefen.onlinefinance.ui.activity.auth.dialog.ItemSelectDialog;
import com.raldefen.onlinefinance.ui.activity.auth.bean.ItemSelectVo;
import com.raldefen.onlinefinance.ui.activity.face.utils.FaceIDCardBean;
import com.raldefen.onlinefinance.ui.activity.face.utils.FaceIDCardRecognizer;
import com.raldefen.onlinefinance.ui.activity.face.utils.IDCardCallback;
import com.raldefen.onlinefinance.util.BitmapUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.DatePickerDialog;
import com.linkface.idcard.IDCardRecognizer;
import com.linkface.ocr.idcard.IDCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.StringUtils;

/**
 * 身份证扫描和验证
 */
public class IDCardScanEntryActivity extends BelvoRiaBaseActivity {
    /**
     * Request code for the in-app scanner. The result switch keys on resultCode, so this value is
     * only passed to startActivityForResult.
     */
    public static final int REQ_IDCARD_SCAN = 101;
    /**
     * 是否强制调身份验证接口
     **/
    public static final String IS_CALL_SERVER_FOR_CHECK_DATE = "isCallServerForCheckDate";
    /**
     * ******************** 身份证result对象*********************
     **/
    public static final String KEY_FRONT_CARD_DATA = "key_front_card_data";
    /**
     * Keys under which the scanner's result intent carries the front and back IDCard parcelables,
     * read in the resultCode 1 branch.
     */
    public static final String KEY_BACK_CARD_DATA = "key_back_card_data";
    /**
     * Cache file names are prefix + current millis + suffix, for example "Front_" + millis +
     * ".JPEG".
     */
    private static final String PREFIX_FRONT = "Front_";
    private static final String PREFIX_BACK = "Back_";
    private static final String SUFFIX = ".JPEG";
    private AccountRequest myController;
    private DatePickerDialog validStartPicker;
    private DatePickerDialog validEndPicker;
    private DatePickerDialog birthdayPicker;
    /**
     * When true, a successful validation calls confirmRealName instead of returning the bean, and
     * displayScanResult locks the name, ID number and validity fields.
     */
    private boolean isCallServerForCheckDate = false;
    /**
     * Picks the face OCR flow over the in-app scanner for scanning and rescanning, and forces the
     * dotted parsing of validity dates in displayScanResult.
     */
    boolean isFace = false;
    /**
     * The card being shown and edited. refreshData replaces it with a new bean after each
     * successful recognition, so earlier edits are dropped on rescan.
     */
    private IDCardBean idCard;
    /**
     * Raw image bytes from the last scan result, decoded at half size and cached to files by
     * processBytesFromST.
     */
    private byte[] imageBytesFront;
    private byte[] imageBytesBack;
    private Bitmap frontBitmap, backBitmap;
    private File frontBitmapFile, backBitmapFile;
    /**
     * Filled by OCR callbacks. refreshData builds a bean only when both front and back view data
     * are non-null.
     */
    private IDCardViewData mFrontCardViewData;
    private IDCardViewData mBackCardViewData;
    private ImageView frontImageView, backImageView;
    private Button confirmButton, scanAgainButton;
    private EditText nameView, nationView, idNumberView, issuedView, addressView;
    private TextView sexView, birthdayView, validityPeriodViewStart, validityPeriodViewEnd;
    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Progress is dismissed before the finishing check, so the dialog is closed even when
            // the activity is already finishing.
            dismissProgress();
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // Only a message with arg1 601 and a ResultInfo payload is mapped by status
                    // code. Anything else, and any unmatched status, shows the payload's toString.
                    if (msg.arg1 == 601 && msg.obj instanceof ResultInfo) {
                        int errorCode = ((ResultInfo) msg.obj).getStatus();
                        if (errorCode == 300) {
                            ToastUtil.showScreenWidthToast(IDCardScanEntryActivity.this, getString(R.string.idcard_not_name));
                        } else if (errorCode == 301) {
                            ToastUtil.showScreenWidthToast(IDCardScanEntryActivity.this, getString(R.string.idcard_will));
                        } else if (errorCode == 302) {
                            ToastUtil.showScreenWidthToast(IDCardScanEntryActivity.this, getString(R.string.idcard_over));
                        } else if (errorCode == 303) {
                            // Status 303 shows an expiry warning but then continues exactly like a
                            // successful 601 reply in onHandBack.
                            ToastUtil.showScreenWidthToast(IDCardScanEntryActivity.this, "抱歉，您的身份证过期或即将过期，将影响您借款或担保申请。");
                            if (isCallServerForCheckDate) {
                                showProgress(null);
                                myController.confirmRealName(idCard);
                            } else {
                                Intent intent = new Intent();
                                // Same extra key that onCreate reads, so a caller can pass the
                                // returned bean straight back in.
                                intent.putExtra("com.linkface.card.scanResult", idCard);
                                setResult(1, intent);
                                finish();
                            }
                        } else {
                            ToastUtil.showScreenWidthToast(IDCardScanEntryActivity.this, msg.obj.toString());
                        }
                    } else {
                        ToastUtil.showScreenWidthToast(IDCardScanEntryActivity.this, msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_scan_entry);
        // The incoming bean may be null. In that case both paths become empty strings and
        // checkArgs fails, which starts a scan.
        idCard = (IDCardBean) getIntent().getSerializableExtra(
                "com.linkface.card.scanResult");
        isCallServerForCheckDate = getIntent().getBooleanExtra(IS_CALL_SERVER_FOR_CHECK_DATE, false);
        isFace = getIntent().getBooleanExtra("RealNameAuthActivity.Face", false);
        String strFrontPath = idCard != null ? idCard.getCardFrontImagePic() : "";
        String strBackPath = idCard != null ? idCard.getCardBackImagePic() : "";
        boolean isSuccess = checkArgs(strFrontPath, strBackPath);
        // Both image files must exist on disk before the passed-in card is shown read-only.
        // Otherwise the user goes straight to a new scan.
        if (idCard != null && isSuccess) {
            //已有图片，直接展示
            processFileFromAct(strFrontPath, strBackPath);
            displayScanResult(false);
        } else {
            //没有可用的图片，重新扫描
            if (isFace) {
                // Request code 1000 matches REQUEST_IDCARD, which the resultCode 1003 branch
                // checks before reading the face OCR images.
                UIHelper.openFaceOCR(this, 0, 0, 1000);
            } else {
                openScanActivity();
            }
        }
        // The controller is created after a scan may already have been launched. It is only used
        // later, from click handlers and server replies.
        myController = new AccountRequest(mediatorName);

    }

    @Override
    public void onHandBack(Object viewData, int operationType) {
        dismissProgress();

        if (isFinishing()) {
            return;
        }
        switch (operationType) {
            case 506:
                setResult(1, new Intent());
                finish();
                break;

            case 601:
                if (isCallServerForCheckDate) {
                    showProgress(null);
                    myController.confirmRealName(idCard);
                    // Each branch breaks on its own, so neither falls through into default.
                    break;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("com.linkface.card.scanResult", idCard);
                    setResult(1, intent);
                    finish();
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onException(int opreateTag, int withWhat, String viewData, String bundle) {
        super.onException(opreateTag,withWhat,viewData,bundle);
    }

    /**
     * 打开身份证扫描界面
     */
    private void openScanActivity() {
        // The extras configure the scanner screen and ask it to return both original and rectified
        // images. Only the "imageFront" and "image" byte arrays are read back when the result
        // arrives.
        Intent idCardScanIntent = new Intent(this, IDCardScanActivity.class);

        // 设置扫描界面的背景图片
        idCardScanIntent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);

        // 设置为识别身份证正面
        idCardScanIntent.putExtra("com.raldefen.onlinefinance.recognizeMode", IDCardRecognizer.Mode.FRONT);

        //设置扫描界面的提示文字
        idCardScanIntent.putExtra("com.linkface.card.scanTips", "请将身份证正面放入扫描框内");

        // 设置扫描界面的方向
        idCardScanIntent.putExtra("com.linkface.card.orientation", 1);

        // 输出识别成功后的正面原图像
        idCardScanIntent.putExtra("com.linkface.card.imageFront", true);

        // 输出识别成功后调正的正面图像
        idCardScanIntent.putExtra("com.linkface.card.rectifiedImageFront", true);

        // 输出识别成功后的原图像
        idCardScanIntent.putExtra("com.linkface.card.image", true);

        // 输出识别成功后调正的图像
        idCardScanIntent.putExtra("com.linkface.card.rectifiedImage", true);

        // 要求身份证位于扫描框内
        idCardScanIntent.putExtra("com.linkface.card.scan.is.in.frame", true);

        // 设置扫描框的偏移值
        idCardScanIntent.putExtra("com.linkface.card.scanRectOffset", 0);

        // 设置引导框的颜色
        idCardScanIntent.putExtra("com.linkface.card.guideColor", -16724374);

        // The result comes back through onNiWooActivityResult, which switches on the scanner's
        // resultCode.
        startActivityForResult(idCardScanIntent, REQ_IDCARD_SCAN);
    }

    /**
     * Returns early until idCard and both bitmaps exist. isConfirm true makes the fields editable
     * and attaches pickers and the confirm action; false shows them read-only.
     */
    private void displayScanResult(boolean isConfirm) {
        if (idCard == null || frontBitmap == null || backBitmap == null){
            return;
        }

        // The image views are looked up only once and reused; the other views are looked up again
        // on every call.
        frontImageView = frontImageView == null ? (ImageView) findViewById(R.id.front_image) : frontImageView;
        backImageView = backImageView == null ? (ImageView) findViewById(R.id.back_image) : backImageView;
        // 全部图像
        frontImageView.setImageBitmap(frontBitmap);
        backImageView.setImageBitmap(backBitmap);
        nameView = (EditText) findViewById(R.id.idcard_name);
        sexView = (TextView) findViewById(R.id.idcard_sex);
        nationView = (EditText) findViewById(R.id.idcard_nation);
        birthdayView = (TextView) findViewById(R.id.idcard_birthday);
        idNumberView = (EditText) findViewById(R.id.idcard_no);
        addressView = (EditText) findViewById(R.id.idcard_address);
        issuedView = (EditText) findViewById(R.id.idcard_issued);
        validityPeriodViewStart = (TextView) findViewById(R.id.idcard_validityPeriod_start);
        validityPeriodViewEnd = (TextView) findViewById(R.id.idcard_validityPeriod_end);
        confirmButton = (Button) findViewById(R.id.btn_scan_confirm);
        scanAgainButton = (Button) findViewById(R.id.btn_scan_again);

        // 设置各文本框是否可编辑
        nameView.setEnabled(isConfirm);
        sexView.setEnabled(isConfirm);
        nationView.setEnabled(isConfirm);
        birthdayView.setEnabled(isConfirm);
        idNumberView.setEnabled(isConfirm);
        addressView.setEnabled(isConfirm);
        issuedView.setEnabled(isConfirm);
        validityPeriodViewStart.setEnabled(isConfirm);
        validityPeriodViewEnd.setEnabled(isConfirm);
        // 显示各文本框内容
        nameView.setText(idCard.getName());
        sexView.setText(idCard.getSex());
        nationView.setText(idCard.getNation());
        birthdayView.setText(idCard.getBirthday());
        idNumberView.setText(idCard.getIdNumber());
        addressView.setText(idCard.getAddress());
        issuedView.setText(idCard.getIssued());
        // Validity dates are stored compact and shown dotted: "20200101" is shown as "2020.01.01".
        validityPeriodViewStart.setText(data2Display(idCard.getValidityPeriodStart()));
        validityPeriodViewEnd.setText(data2Display(idCard.getValidityPeriodEnd()));

        if (isConfirm) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sex and birthday are not read back from their text views because their
                    // selectors already write into idCard directly.
                    idCard.setName(nameView.getText().toString().trim());
                    idCard.setNation(nationView.getText().toString().trim());
                    idCard.setIdNumber(idNumberView.getText().toString().trim());
                    idCard.setAddress(addressView.getText().toString().trim());
                    idCard.setIssued(issuedView.getText().toString().trim());
                    // Dots are stripped, so "2025.06.30" is stored as "20250630". data2Display2
                    // then sends it as "2025-06-30".
                    idCard.setValidityPeriodStart(display2Data(validityPeriodViewStart.getText().toString().trim()));
                    idCard.setValidityPeriodEnd(display2Data(validityPeriodViewEnd.getText().toString().trim()));
                    // A request is sent only when every local check passes. The reply is handled
                    // by onHandBack or the handler.
                    if (checkScanResult()) {
                        showProgressNoCancle(null);
                        myController.validateIdCard(idCard.getName(), idCard.getIdNumber(),
                                data2Display2(idCard.getValidityPeriodEnd()));
                    }
                }
            });
            sexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSexSelector();
                }
            });
            birthdayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    birthdayPicker = new DatePickerDialog(IDCardScanEntryActivity.this, new DatePickerDialog.DateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The chosen date is zero-padded, for example 1990, picker month 4,
                            // day 7 becomes "1990-05-07". year, month and day are updated so
                            // checkScanResult compares against the new birthday.
                            String[] infos = getDate(new int[]{idCard.getYear(), idCard.getMonth(), idCard.getDay()}, year, month, day);
                            String birthday = infos[0] + "-" + infos[1] + "-"
                                    + infos[2];
                            birthdayView.setText(birthday);
                            idCard.setBirthday(birthday);
                            idCard.setYear(Integer
                                    .parseInt(infos[0]));
                            idCard.setMonth(Integer
                                    .parseInt(infos[1]));
                            idCard.setDay(Integer
                                    .parseInt(infos[2]));
                        }
                    }, idCard.getYear(), idCard.getMonth() - 1, idCard.getDay());
                    birthdayPicker.display();
                }
            });

            Log.e("OCR", "成功信息：" + "idCard:" + idCard.getValidityPeriodStart());
            // The start date is parsed once, when the listeners are set. Without a dot and outside
            // the face flow it is compact, so "20200101" gives 2020, 01, 01 from indexes 0-4, 4-6
            // and 6 to the end. Otherwise characters 4 and 7 are treated as separators, so
            // "2020.01.01" gives the same values.
            int startY, startM, startD;
            if (!idCard.getValidityPeriodStart().contains(".") && !isFace) {
                startY = Integer.parseInt(idCard.getValidityPeriodStart().substring(0, 4));
                startM = Integer.parseInt(idCard.getValidityPeriodStart().substring(4, 6));
                startD = Integer.parseInt(idCard.getValidityPeriodStart().substring(6));
            } else {
                startY = Integer.parseInt(idCard.getValidityPeriodStart().substring(0, 4).trim());
                startM = Integer.parseInt(idCard.getValidityPeriodStart().substring(5, 7).trim());
                startD = Integer.parseInt(idCard.getValidityPeriodStart().substring(8, idCard.getValidityPeriodStart().length()).trim());
            }
            validityPeriodViewStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validStartPicker = new DatePickerDialog(IDCardScanEntryActivity.this, new DatePickerDialog.DateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The parsed start values only seed the array. The date actually
                            // stored is the picker's choice in compact form, for example 2021,
                            // picker month 2, day 9 becomes "20210309", shown as "2021.03.09".
                            String[] infos = getDate(new int[]{startY, startM, startD}, year, month, day);
                            String startTime = infos[0] + infos[1] + infos[2];
                            validityPeriodViewStart.setText(data2Display(startTime));
                            idCard.setValidityPeriodStart(startTime);
                        }
                    }, startY, startM - 1, startD);
                    validStartPicker.display();
                }
            });
            // The end date uses the same two formats and index ranges as the start date above.
            int endY, endM, endD;
            if (!idCard.getValidityPeriodEnd().contains(".") && !isFace) {
                endY = Integer.parseInt(idCard.getValidityPeriodEnd().substring(0, 4).trim());
                endM = Integer.parseInt(idCard.getValidityPeriodEnd().substring(4, 6).trim());
                endD = Integer.parseInt(idCard.getValidityPeriodEnd().substring(6).trim());
            } else {
                endY = Integer.parseInt(idCard.getValidityPeriodEnd().substring(0, 4).trim());
                endM = Integer.parseInt(idCard.getValidityPeriodEnd().substring(5, 7).trim());
                endD = Integer.parseInt(idCard.getValidityPeriodEnd().substring(8, idCard.getValidityPeriodEnd().length()).trim());
            }

            validityPeriodViewEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validEndPicker = new DatePickerDialog(IDCardScanEntryActivity.this, new DatePickerDialog.DateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            String[] infos = getDate(new int[]{endY, endM, endD}, year, month, day);
                            String endTime = infos[0] + infos[1] + infos[2];
                            validityPeriodViewEnd.setText(data2Display(endTime));
                            idCard.setValidityPeriodEnd(endTime);
                        }
                    }, endY, endM - 1, endD);
                    validEndPicker.display();
                }
            });
        } else {
            // Read-only mode hides confirm and removes the confirm, sex and birthday listeners.
            confirmButton.setVisibility(View.GONE);
            confirmButton.setOnClickListener(null);
            sexView.setOnClickListener(null);
            birthdayView.setOnClickListener(null);
        }

        // Rescan is offered in both modes. A new result goes through onNiWooActivityResult and
        // rebuilds idCard.
        scanAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFace) {
                    UIHelper.openFaceOCR(IDCardScanEntryActivity.this, 0, 0, 1000);
                } else {
                    openScanActivity();
                }
            }
        });

        // This block runs last on purpose. setOnClickListener makes a view clickable again, so the
        // date views must be made unclickable after their listeners are attached.
        if (isCallServerForCheckDate) {
            nameView.setEnabled(false);
            idNumberView.setEnabled(false);
            validityPeriodViewStart.setClickable(false);
            validityPeriodViewEnd.setClickable(false);
        }
    }

    /**
     * The dot is escaped because replaceAll takes a regex, where an unescaped dot would match
     * every character.
     */
    private String display2Data(String strData) {
        return strData.replaceAll("\\.", "");
    }

    /**
     * Strings that already contain a dot are returned unchanged. Others must have at least eight
     * characters, which are split as yyyy.MM.dd.
     */
    private String data2Display(String strData) {
        if (!strData.contains(".")) {
            return strData.substring(0, 4) + "." + strData.substring(4, 6)
                    + "." + strData.substring(6, 8);
        } else {
            return strData;
        }
    }

    /**
     * Formats a compact date for validateIdCard, for example "20250630" becomes "2025-06-30".
     */
    private String data2Display2(String strData) {
        return strData.substring(0, 4) + "-" + strData.substring(4, 6)
                + "-" + strData.substring(6, 8);
    }

    /**
     * 判断识别的信息是否符合简单的逻辑
     */
    private boolean checkScanResult() {
        // The checks run in order and the first failure shows its toast and returns false, so only
        // one problem is reported per tap.
        if (!Utils.isChineseName(idCard.getName())) {
            showToast("您的姓名格式有误，请重新输入！");
            return false;
        } else if (StringUtil.notEmpty(Utils.IDCardValidate(idCard.getIdNumber()))) {
            showToast("您的身份证号格式错误，请核对后重新输入！");
            return false;
        } else if (Utils.getSexByIdNumber(idCard.getIdNumber()) != (idCard.getSex()
                .equals(getString(R.string.my_female)) ? 1 : 0)) {
            showToast("您的性别有误，请核对后修改");
            return false;

        } else {
            // Characters 6-13 of the ID number hold the birth date, so "...19900507..." gives
            // 1990, 5 and 7. These must match the bean's year, month and day.
            int year = Integer.parseInt(idCard.getIdNumber().substring(6, 10));
            int month = Integer.parseInt(idCard.getIdNumber().substring(10, 12));
            int day = Integer.parseInt(idCard.getIdNumber().substring(12, 14));
            if (idCard.getYear() != year || idCard.getMonth() != month || idCard.getDay() != day) {
                showToast("您的出生日期有误，请核对后修改");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Turns a date picker result into zero-padded year, month and day strings. The picker month is
     * zero-based, so one is added: month 8 gives "09" and month 9 gives "10"; day 5 gives "05".
     * The values are also written back into dateValues, but every caller passes a freshly built
     * array, so that write-back is not kept.
     */
    private String[] getDate(int[] dateValues, int year, int month, int day) {
        String[] dateTexts = new String[3];
        dateTexts[0] = year + "";
        dateValues[0] = year;
        if (month < 9) {
            dateValues[1] = month + 1;
            dateTexts[1] = "0" + dateValues[1];
        } else {
            dateValues[1] = month + 1;
            dateTexts[1] = dateValues[1] + "";
        }

        // Unlike the month test, this uses <= 9 because the day is not shifted: day 9 gives "09"
        // and day 10 gives "10".
        if (day <= 9) {
            dateValues[2] = day;
            dateTexts[2] = "0" + dateValues[2];
        } else {
            dateValues[2] = day;
            dateTexts[2] = dateValues[2] + "";
        }
        return dateTexts;
    }

    /**
     * Both paths must be non-empty and both files must exist. Empty paths return false without
     * touching the file system.
     */
    private boolean checkArgs(String strFrontPath, String strBackPath) {
        if (StringUtil.isEmpty(strFrontPath) || StringUtil.isEmpty(strBackPath)) {
            return false;
        } else {
            File frontFile = new File(strFrontPath);
            File backFile = new File(strBackPath);
            return frontFile.exists() && backFile.exists();
        }
    }

    /**
     * 从外部传入的图片路径加载图片
     *
     * @param frontPath :正面
     * @param backPath  ：反面
     */
    private void processFileFromAct(String frontPath, String backPath) {
        // BitmapFactory.decodeFile returns null for an undecodable file, in which case
        // displayScanResult returns without showing anything.
        frontBitmap = BitmapFactory.decodeFile(frontPath);
        backBitmap = BitmapFactory.decodeFile(backPath);
    }

    /**
     * byte转bitmap并存储本地
     */
    private void processBytesFromST() {
        // inSampleSize 2 halves each dimension, so a 1600x1000 image decodes to 800x500, a quarter
        // of the pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        frontBitmap = BitmapFactory.decodeByteArray(imageBytesFront, 0,
                imageBytesFront.length, options);
        backBitmap = BitmapFactory.decodeByteArray(imageBytesBack, 0,
                imageBytesBack.length, options);
        // Both names use the current time. The different prefixes keep them apart even if the
        // millis match.
        frontBitmapFile = new File(getCacheDir(), PREFIX_FRONT + System.currentTimeMillis() + SUFFIX);
        backBitmapFile = new File(getCacheDir(), PREFIX_BACK + System.currentTimeMillis() + SUFFIX);
        // These cached files become the card's image paths in refreshData, so this must run before
        // recognition completes.
        BitmapUtil.saveBitmap2File(frontBitmap, frontBitmapFile);
        BitmapUtil.saveBitmap2File(backBitmap, backBitmapFile);
    }

    /**
     * The bitmaps are recycled here and nulled so the checks above skip them if this runs again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != frontBitmap && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
            frontBitmap = null;
        }

        if (null != backBitmap && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
        //通知虚拟机可以gc了(但是不一定执行)
        System.gc();
    }

    /**
     * 选择性别
     */
    private void showSexSelector() {
        // Each option is preselected when it equals the bean's current sex text.
        List<ItemSelectVo> sexlist = new ArrayList<ItemSelectVo>();
        sexlist.add(new ItemSelectVo(getString(R.string.my_male), 1, StringUtils.equals(idCard.getSex(), getString(R.string.my_male))));
        sexlist.add(new ItemSelectVo(getString(R.string.my_female), 2, StringUtils.equals(idCard.getSex(), getString(R.string.my_female))));

        ItemSelectDialog selectSexDialog = new ItemSelectDialog(0, new ItemSelectDialog.OnItemSelectedListener() {
            @Override
            public void selected(ItemSelectVo vo, int vid, int selectIndex) {
                if (null != sexView) {
                    // The chosen label becomes the bean's sex, which checkScanResult compares
                    // against the female label.
                    idCard.setSex(vo.getName());
                    sexView.setText(vo.getName());
                }
            }
        });
        selectSexDialog.show(this, "选择性别", sexlist);
    }


    /**
     * 刷新UI
     */
    private void refreshData() {

        // OCR callbacks may arrive off the main thread, so the bean is built and the views are
        // updated on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // If either side's view data is missing, no bean is built, but the progress dialog
                // is still dismissed.
                if (mFrontCardViewData != null && mBackCardViewData != null) {
                    idCard = new IDCardBean();
                    idCard.setName(mFrontCardViewData.getStrName());
                    idCard.setSex(mFrontCardViewData.getStrSex());
                    idCard.setNation(mFrontCardViewData.getStrNation());
                    // The birthday string is stored as "year-month-day", and the parsed parts feed
                    // the birthday picker and checkScanResult.
                    idCard.setBirthday(mFrontCardViewData.getStrYear() + "-" + mFrontCardViewData.getStrMonth() + "-" + mFrontCardViewData.getStrDay());
                    idCard.setYear(Integer.parseInt(mFrontCardViewData.getStrYear()));
                    idCard.setMonth(Integer.parseInt(mFrontCardViewData.getStrMonth()));
                    idCard.setDay(Integer.parseInt(mFrontCardViewData.getStrDay()));
                    idCard.setIdNumber(mFrontCardViewData.getStrID());
                    idCard.setAddress(mFrontCardViewData.getStrAddress());
                    idCard.setIssued(mBackCardViewData.getStrAuthority());
                    // The validity text is split at "-", for example "20150101-20250101" gives
                    // start "20150101" and end "20250101".
                    idCard.setValidityPeriodStart(mBackCardViewData.getStrValidity().split("-")[0]);
                    idCard.setValidityPeriodEnd(mBackCardViewData.getStrValidity().split("-")[1]);
                    // The file fields are set by processBytesFromST, which both scan flows call
                    // before recognition starts.
                    idCard.setCardFrontImagePic(frontBitmapFile.getAbsolutePath());
                    idCard.setCardBackImagePic(backBitmapFile.getAbsolutePath());
                    displayScanResult(true);
                }
                dismissProgress();
            }
        });
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onNiWooActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case 2:
                setResult(2);
                finish();
                break;

            case 4:
                showToast("扫描失败，请重新扫描");
                break;

            case 3:
                showToast("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                break;

            case 1:
                try {
                    // The scanner returns parsed card data as IDCard parcelables, and the images
                    // as byte arrays.
                    IDCard cardFront = intent.getParcelableExtra(IDCardScanEntryActivity.KEY_FRONT_CARD_DATA);
                    IDCard cardBack = intent.getParcelableExtra(IDCardScanEntryActivity.KEY_BACK_CARD_DATA);
                    imageBytesFront = intent.getByteArrayExtra("com.linkface.card.imageFront");
                    imageBytesBack = intent.getByteArrayExtra("com.linkface.card.image");

                    // The progress dialog shown here is dismissed in refreshData, in a failure
                    // callback, or in the catch block.
                    showProgress("正在识别，请稍后...");
                    if (cardFront != null && cardBack != null) {
                        // Decoding and caching happen before the asynchronous recognition, so the
                        // image paths exist when refreshData reads them.
                        processBytesFromST();
                        final OCRUtils ocrUtils = new OCRUtils(1);
                        if (cardFront != null) {
                            // The front side is recognized first, and the back is started only
                            // from the front's success callback, so refreshData sees both results.
                            ocrUtils.getIDCardViewData(cardFront, new OCRUtils.IDCardResultCallback() {
                                @Override
                                public void callback(IDCardViewData idCardViewData) {
                                    mFrontCardViewData = idCardViewData;
                                    if (imageBytesBack != null) {
                                        ocrUtils.getIDCardViewData(cardBack, new OCRUtils.IDCardResultCallback() {
                                            @Override
                                            public void callback(IDCardViewData idCardViewData) {
                                                mBackCardViewData = idCardViewData;
                                                refreshData();
                                            }

                                            // A failure on either side shows a toast and finishes
                                            // without setting a result.
                                            @Override
                                            public void fail(int errorCode, String message) {
                                                dismissProgress();
                                                showToast("解析数据失败");
                                                finish();
                                            }

                                        });
                                    } else {
                                        refreshData();
                                    }

                                }

                                @Override
                                public void fail(int errorCode, String message) {
                                    dismissProgress();
                                    showToast("解析数据失败");
                                    finish();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                }

                break;

            // 1003 is the face OCR flow's result. Its images are used only when the request code
            // is the 1000 passed to openFaceOCR.
            case 1003:
                final int REQUEST_IDCARD = 1000;
                if (intent != null && requestCode == REQUEST_IDCARD) {
                    imageBytesFront = intent.getByteArrayExtra("frontImg");
                    imageBytesBack = intent.getByteArrayExtra("backImg");
                    // 人像图片未使用
                    intent.getByteArrayExtra("portraitImg");
                    if (imageBytesFront != null && imageBytesBack != null) {
                        // The images are cached before recognition, so refreshData can store their
                        // paths in the new bean.
                        processBytesFromST();
                        handleFaceOCRCallBack(resultCode, imageBytesFront, imageBytesBack);
                    }
                }
                break;
            // A cancelled scan returns result 0 to this activity's caller.
            case 0:
                setResult(0);
                finish();
                break;
            // Any other code shows a toast and finishes with RESULT_OK (-1), which differs from
            // the 1 returned on success elsewhere.
            default:
                Toast.makeText(getApplicationContext(), "未知结果", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;

        }
    }


    /**
     * 身份证识别
     */
    public void handleFaceOCRCallBack(int resultCode, byte[] frontFaceImg, byte[] backFaceImg) {
        // Codes 1003 and 1001 send both images, code 1002 sends only the back image, and any other
        // code starts no request. The only call here passes 1003.
        FaceIDCardRecognizer faceIDCardRecognizer = new FaceIDCardRecognizer();
        showProgress("正在识别，请稍后...");
        if (resultCode == 1003
                || resultCode == 1001) {

            faceIDCardRecognizer.recognizeIdCard("https://api.faceid.com/faceid/v1/ocridcard", frontFaceImg,
                    backFaceImg, 1, new IDCardCallback() {

                        @Override
                        public void onSuccess(int requestCode, FaceIDCardBean bean) {
                            Log.e("OCR", "成功信息：" + "code:" + requestCode + "--" + bean.toString());
                            // Each side's view data is replaced only when the response includes
                            // that side. refreshData still needs both sides to be non-null.
                            if (bean.faceFrontBean != null) {
                                mFrontCardViewData = new IDCardViewData();
                                mFrontCardViewData.setStrName(bean.faceFrontBean.name);
                                mFrontCardViewData.setStrID(bean.faceFrontBean.idNumber);
                                mFrontCardViewData.setStrSex(bean.faceFrontBean.gender);
                                mFrontCardViewData.setStrNation(bean.faceFrontBean.nation);
                                mFrontCardViewData.setStrAddress(bean.faceFrontBean.address);
                                mFrontCardViewData.setStrYear(bean.faceFrontBean.birthday.year);
                                mFrontCardViewData.setStrMonth(bean.faceFrontBean.birthday.month);
                                mFrontCardViewData.setStrDay(bean.faceFrontBean.birthday.day);
                            }
                            if (bean.faceBackBean != null) {
                                mBackCardViewData = new IDCardViewData();
                                mBackCardViewData.setStrAuthority(bean.faceBackBean.authority);
                                mBackCardViewData.setStrValidity(bean.faceBackBean.validity);
                            }
                            refreshData();
                        }

                        @Override
                        public void onPre(int requestCode) {
                        }

                        // A failed request shows a toast, dismisses the progress dialog and
                        // finishes without setting a result.
                        @Override
                        public void onFailure(int requestCode, int errorCode, String errMsg, Throwable e) {
                            showToast("解析数据失败");
                            Log.e("OCR", "失败信息：" + "code:" + requestCode +"--side:" + errorCode +"---"+errMsg);
                            dismissProgress();
                            finish();
                        }
                    });
        } else if (resultCode == 1002) {
            // Only the back data is refreshed here, so the front view data must already be held
            // from an earlier recognition for refreshData to build a bean.
            faceIDCardRecognizer.recognizeSingleSide("https://api.faceid.com/faceid/v1/ocridcard", backFaceImg,
                    1, 1, new IDCardCallback() {
                        @Override
                        public void onSuccess(int requestCode, FaceIDCardBean bean) {
                            Log.e("OCR", "成功信息：" + "code:" + requestCode + "--" + bean.toString());
                            if (bean.faceBackBean != null) {
                                mBackCardViewData = new IDCardViewData();
                                mBackCardViewData.setStrAuthority(bean.faceBackBean.authority);
                                mBackCardViewData.setStrValidity(bean.faceBackBean.validity);
                            }
                            refreshData();
                        }

                        @Override
                        public void onPre(int requestCode) {
                        }

                        // Failure is handled the same way as in the two-sided request.
                        @Override
                        public void onFailure(int requestCode, int errorCode, String errMsg, Throwable e) {
                            showToast("解析数据失败");
                            Log.e("OCR", "失败信息：" + "code:" + requestCode +"--side:" + errorCode +"---"+errMsg);
                            dismissProgress();
                            finish();
                        }
                    });
        }
    }

}
