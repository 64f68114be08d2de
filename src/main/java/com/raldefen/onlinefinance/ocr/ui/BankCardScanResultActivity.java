/*
 * Launches the bank card scanner as soon as it is created and shows the recognised number, bank
 * name, card type and card image when the scan returns. onActivityResult receives the scanner's
 * result code. On success it passes the returned BankCard to OCRUtils, whose callback fills
 * mBankCardBean on the UI thread and refreshes the views; a direction-switch code relaunches the
 * scanner with the new orientation. The confirm button returns mBankCardBean to this screen's
 * caller with result 1, and the rescan button starts the scanner again. isVerticalCard decides
 * both the scan mode and whether the shown image is rotated.
 */
package com.raldefen.onlinefinance.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ocr.LFBankCardViewData;
import com.raldefen.onlinefinance.ocr.OCRUtils;
import com.raldefen.onlinefinance.ocr.model.BankCardBean;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.linkface.ocr.bankcard.BankCard;

/**
 * 扫描银行卡
 */
public class BankCardScanResultActivity extends FragmentActivity implements View.OnClickListener  {

    public static final String SCAN_BANKCARD_KEY="scan_bankcard_key";
    public static final String SCAN_DIRECTION_KEY = "scan_direction_key";
    /**
     * Request code for the scanner launch; onActivityResult ignores results for any other request
     * code.
     */
    public static final int SCAN_REQUEST_CODE = 1001;
    /**
     * Result code the scan overlay sends when the user switches orientation; it matches the value
     * BankCardScanEntryActivity passes to setResult.
     */
    public static final int CHECK_SCAN_DIRECTION = 1002;

    private ImageView mBankCard;
    private TextView mCardCode;
    private TextView mBankName;
    private TextView mCardType;

    private String mCardCodeNum;

    /**
     * Collects the recognised fields and image bytes and is what the confirm button returns, so
     * confirming before a successful scan returns a freshly constructed bean.
     */
    private BankCardBean mBankCardBean = new BankCardBean();
    private boolean isVerticalCard = false;
    /**
     * Rectified JPEG bytes from the last successful scan, read later on the UI thread when the
     * views are refreshed.
     */
    private byte[] imageBytes = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_scan_result);
        // initData launches the scanner before initView looks up the views; the views are only
        // used once a result arrives, after onCreate has finished.
        initData();
        initView();
    }

    private void initData() {
        if(this.getIntent().getExtras()!=null){
        }
        toScanBankCard();
    }

    private void toScanBankCard() {
        // Launches only while no card number is recorded; mCardCodeNum is not assigned anywhere in
        // this class, so every call starts a new scan.
        if(TextUtils.isEmpty(mCardCodeNum)) {
            Intent intent = new Intent(this, BankCardScanEntryActivity.class);
            // Asks the scanner to return the rectified image, which case 1 of onActivityResult
            // reads back under the same key.
            intent.putExtra("com.linkface.card.rectifiedImage", true);
            intent.putExtra("com.linkface.card.scanRectOffset", 0);
            intent.putExtra("com.linkface.card.vertical", isVerticalCard); //If it is a vertical card, then pass true, else pass false.
            intent.putExtra("com.linkface.card.scanTips", "将银行卡正面置于此区域，并对齐扫描框区域");
            intent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back); //Your back btn drawable
            intent.putExtra("com.linkface.card.guideColor", 0xff00ce6a);
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        }
    }

    /**
     * 初始化视图
     */
	private void initView() {
        mBankCard = (ImageView) findViewById(R.id.iv_scan_bankcard);
        mCardCode = (TextView) findViewById(R.id.tv_scan_card_code);
        mBankName = (TextView) findViewById(R.id.tv_scan_bank);
        mCardType = (TextView) findViewById(R.id.tv_scan_card_type);
		findViewById(R.id.btn_scan_confirm).setOnClickListener(this);
        findViewById(R.id.btn_scan_rescan).setOnClickListener(this);
	}


    @Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_scan_rescan:
                toScanBankCard();
                break;
            case R.id.btn_scan_confirm:
                // 返回结果
                Intent intent = new Intent();
                // The caller receives the filled bean under the same key the scanner uses for its
                // BankCard.
                intent.putExtra("com.linkface.card.scanResult", mBankCardBean);
                setResult(1, intent);
                finish();
                break;
		}       
}

    /**
     * 结果返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==SCAN_REQUEST_CODE){
            switch (resultCode) {
                case 1: // 扫描成功
                    final BankCard bankCard = data.getParcelableExtra("com.linkface.card.scanResult");
                    imageBytes  = data.getByteArrayExtra("com.linkface.card.rectifiedImage");
                    // Without image bytes nothing is parsed or shown, and this screen stays open
                    // with its views unfilled.
                    if(imageBytes != null) {
                        OCRUtils mOcrUtils = new OCRUtils(2);
                        if (bankCard != null) {
                            // 获取银行卡识别数据
                            mOcrUtils.getCardViewData(bankCard, new OCRUtils.IBankCardResultCallback() {
                                @Override
                                public void callback(LFBankCardViewData bankCardViewData) {
                                    refreshBankCardView(bankCardViewData);
                                }

                                @Override
                                public void fail(String tip) {
                                    ToastUtil.showToast("解析数据失败");
                                    finish();
                                }
                            });
                        } else {
                            ToastUtil.showToast("解析数据失败");
                            finish();
                        }
                    }
                    break;
                case 0: // 用户取消扫描
                    // Cancel and camera failure are passed on to the caller with the same code and
                    // this screen closes; codes 3 and 4 only show a toast and leave the screen
                    // open.
                    setResult(0);
                    finish();
                    ToastUtil.showToast("取消扫描");
                    break;
                case 2: // 打不开摄像头或者用户拒绝授权
                    setResult(2);
                    finish();
                    ToastUtil.showToast("摄像头不可用，或用户拒绝授权使用");
                    break;
                case 3: // SDK初始化失败
                    ToastUtil.showToast("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                    break;
                case 4: // 扫描有错误
                    ToastUtil.showToast("扫描失败，请重新扫描");
                    break;
                case CHECK_SCAN_DIRECTION: // 切换扫描方向
                    if (data != null) {
                        // The overlay already sends the inverted orientation, and false applies
                        // when the extra is missing; the new value also makes refreshView rotate
                        // the image after the next successful scan.
                        isVerticalCard = data.getBooleanExtra(SCAN_DIRECTION_KEY, false);
                        toScanBankCard();
                    }
                    break;
                default:
                    ToastUtil.showToast("未知结果");
                    break;
            }
        }
    }

    /**
     * 更新银行卡信息
     * @param bankCardViewData
     */
    private void refreshBankCardView(LFBankCardViewData bankCardViewData) {
        final  LFBankCardViewData cardViewData = bankCardViewData;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Copies the image bytes and the four recognised fields into the bean before
                // refreshView reads them back, all on the UI thread so the views are updated
                // safely from there.
                mBankCardBean.setImageBytes(imageBytes);
                Bitmap mCardImage = BitmapFactory.decodeByteArray(imageBytes, 0,
                        imageBytes.length);
                mBankCardBean.setBankCardNum(cardViewData.getNumber());
                mBankCardBean.setBankIdentificationNumber(cardViewData.getBankIdentificationNumber());
                mBankCardBean.setBankName(cardViewData.getBankName());
                mBankCardBean.setCardType(cardViewData.getCardType());

                cardViewData.getNumRectPos();
                refreshView(mBankCardBean);
            }
        });
    }

    /**
     * 页面显示
     * @param mBankCardBean
     */
    private void refreshView(BankCardBean mBankCardBean) {
        if(mBankCardBean != null){
            //页面显示
            mCardCode.setText(mBankCardBean.getBankCardNum());
            mBankName.setText(mBankCardBean.getBankName());
            mCardType.setText(mBankCardBean.getCardType());
            // The image is decoded from the bean's bytes, so refreshView relies on setImageBytes
            // having been called first.
            Bitmap mCardImage = BitmapFactory.decodeByteArray(mBankCardBean.getImageBytes(), 0,
                    mBankCardBean.getImageBytes().length);
            // For a vertical scan the image is rotated and stretched to the ImageView by
            // turnBitmapAsAngle; otherwise it is shown as decoded.
            if(isVerticalCard){
                Bitmap rotatedImage = turnBitmapAsAngle(mCardImage);
                mBankCard.setImageBitmap(rotatedImage);
            }else{
                mBankCard.setImageBitmap(mCardImage);
            }
        }
    }

    /**
     * 处理竖版银行卡
     * @param bit
     * @return
     */
    public Bitmap turnBitmapAsAngle(Bitmap bit){
        //顺时针旋转90度
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Rotating by 90 degrees swaps width and height, e.g. a 500 x 800 image becomes 800 x 500.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        //定义缩放比例
        Matrix scaleMatrix = new Matrix();
        // The factors map the rotated bitmap onto the ImageView's current size without keeping the
        // aspect ratio; with an 800 x 500 bitmap and a 400 x 300 view, sx is 0.5 and sy is 0.6,
        // giving 400 x 300.
        float sx = (float) mBankCard.getWidth() / rotatedBitmap.getWidth();
        float sy = (float) mBankCard.getHeight() / rotatedBitmap.getHeight();
        scaleMatrix.postScale(sx, sy);
        return Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), scaleMatrix, true);
    }



}
