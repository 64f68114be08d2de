/*
 * Lets the user choose a region (province, city, district) and type a detail address, then returns
 * both as the activity result. Labels, hint, tips, title and button text come from the layout
 * unless the caller passes non-empty intent extras, and EXTRA_EDIT_ENABLE false turns the screen
 * into a read-only view. The region is picked in AreaSelectionActivity and the detail text in
 * MultipleEditActivity, each answered in onNiWooActivityResult. When KEY_LOCATION is true,
 * location and POI results fill whichever of the two fields is still empty. Saving checks both
 * fields and writes the values into the launching intent before finishing.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseLocationActivity;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

@ELayout(Layout = R.layout.auth_address_activity)
public class SelectAddressActivity extends BaseLocationActivity implements View.OnClickListener {

    /**
     * 是否使用定位功能
     */
    public static final String KEY_LOCATION = "KEY_LOCATION";
    /**
     * 标题
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    /**
     * 类型 备用/默认 TYPE_ALTERNATE / DEFAULT_TYPE
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    /**
     * 提示语句
     */
    public static final String EXTRA_TIPS = "KEY_TIPS";
    /**
     * 选择标签
     */
    public static final String EXTRA_CHECK_TAG = "KEY_CHECK_TAG";
    /**
     * 编辑标签
     */
    public static final String EXTRA_EDIT_TAG = "KEY_EDIT_TAG";
    /**
     * 编辑框Hint
     */
    public static final String EXTRA_EDIT_HINT = "KEY_EDIT_HINT";
    /**
     * 按钮文字
     */
    public static final String EXTRA_BUTTON_TAG = "KEY_BUTTON_TAG";
    /**
     * 是否可编辑
     */
    public static final String EXTRA_EDIT_ENABLE = "KEY_EDIT_ENABLE";
    /**
     * 返回接口，返回地址详情
     */
    public static final String EXTRA_DETAIL_ADDRESS = "KEY_DETAIL_ADDRESS";

    /**
     * 1代表备用类型
     */
    public static int TYPE_ALTERNATE = 1;
    /**
     * 0代表默认类型
     */
    public static int DEFAULT_TYPE = 0;

    private int addressType;

    /**
     * init uses these widgets right after super.onCreate, so they must be bound to their ids by
     * then.
     */
    @EWidget(id = R.id.addressLay)
    private RelativeLayout addressLayout;
    @EWidget(id = R.id.detailLay)
    private LinearLayout detailLayout;
    @EWidget(id = R.id.tips)
    private TextView tipsView;
    @EWidget(id = R.id.editTextAddress)
    private TextView addressView;
    @EWidget(id = R.id.editTextRoad)
    private TextView roadView;

    @EWidget(id = R.id.addressTv)
    private TextView addressLabel;
    @EWidget(id = R.id.detailTv)
    private TextView detailLabel;

    @EWidget(id = R.id.btnSave)
    private TextView saveButton;

    /**
     * Region parts as plain strings. They start from the intent, are replaced by area selection
     * or, while the region field is empty, by location, and are returned on save.
     */
    private String province;
    private String city;
    private String area;

    /**
     * Region text last set from the intent or from area selection; location results do not update
     * it.
     */
    private String fullAddress;

    private boolean editEnabled;

    /**
     * Request codes for the two child screens; final with constant values, so they can serve as
     * switch case labels.
     */
    private final int REQUEST_AREA = 22;
    private final int REQUEST_DETAIL = 33;

    private String title;
    private String tipsText;
    /**
     * Label names used in the save toasts when the caller passes none; in that case the layout's
     * own labels stay unchanged.
     */
    private String defaultCheckTag = "所在地区";
    private String checkTag;
    private String defaultEditTag = "详细地址";
    private String editTag;
    private String editHint;
    private String buttonText;

    private String detailAddress;

    /**
     * True only between onResume and onStop, so location and POI callbacks that arrive while the
     * screen is not visible are ignored.
     */
    private boolean isRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Read-only mode disables saving and both pickers and hides the arrow image and tips; the
        // fields still show the passed values.
        if (!editEnabled) {
            saveButton.setVisibility(View.GONE);
            addressLayout.setClickable(false);
            detailLayout.setClickable(false);
            findViewById(R.id.img).setVisibility(View.INVISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
        }

        boolean useLocation = getIntent().getBooleanExtra(KEY_LOCATION, false);
        // Passes the caller's choice to BaseLocationActivity; false is the default.
        setLocation(useLocation);
    }

    @Override
    protected void onLocationSuccess(String address, double latitude, double longitude, float radius) {

    }

    @Override
    protected void onLocationResult(LocationInfo bdLocation) {
        super.onLocationResult(bdLocation);
        //定位结束后的数据回调, 地址为空时填写省市区
        if (isRun && bdLocation != null) {
            // Fills the region only while it is still empty, so a passed or chosen region is never
            // overwritten; missing parts become empty strings.
            if (StringUtil.isEmpty(addressView.getText().toString())) {
                province = bdLocation.getProvince() == null ? "" : bdLocation.getProvince();
                city = bdLocation.getCity() == null ? "" : bdLocation.getCity();
                area = bdLocation.getDistrict() == null ? "" : bdLocation.getDistrict();
                // When province and city match, the names shift up one level and the district slot
                // is cleared: province P, city P, district D becomes province P, city D, area
                // empty.
                if (province.equals(city)) {
                    province = city;
                    city = area;
                    area = "";
                }
                addressView.setText(StringUtil.getAddress(province, city, area, null));
            }
        }
    }

    @Override
    protected void onPoiSearchResult(List<MyLocationPoiSearchInfo> poiList, int totalPoiNum) {
        super.onPoiSearchResult(poiList, totalPoiNum);
        if (poiList != null && poiList.size() > 0) {
            // Only the first POI is used, and only to fill an empty detail field.
            MyLocationPoiSearchInfo poiSearchInfo = poiList.get(0);
            if (isRun && poiSearchInfo != null) {
                //填写第一个 poi 的数据
                if (StringUtil.isEmpty(roadView.getText().toString())) {
                    roadView.setText(poiSearchInfo.getTitle());
                }
            }
        }
    }

    /**
     * Reads all intent extras and sets up the views; for each text the layout value is the default
     * and a non-empty extra replaces it.
     */
    private void init() {

        Intent intent = getIntent();
        // Editable unless the caller passes false.
        editEnabled = intent.getBooleanExtra(EXTRA_EDIT_ENABLE, true);

        addressType = intent.getIntExtra(KEY_TYPE, DEFAULT_TYPE);

        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        title = titleView.getTitleString();
        String titleUser = intent.getStringExtra(KEY_TITLE);
        if (!StringUtil.isEmpty(titleUser)) {
            title = titleUser;
            titleView.setTitle(title);
        }

        tipsText = tipsView.getText().toString();
        String tipsUser = intent.getStringExtra(EXTRA_TIPS);
        if (!StringUtil.isEmpty(tipsUser)) {
            tipsText = tipsUser;
            tipsView.setText(tipsText);
        }

        checkTag = defaultCheckTag;
        String checkTagUser = intent.getStringExtra(EXTRA_CHECK_TAG);
        if (!StringUtil.isEmpty(checkTagUser)) {
            checkTag = checkTagUser;
            addressLabel.setText(checkTag);
        }

        editTag = defaultEditTag;
        String editTagUser = intent.getStringExtra(EXTRA_EDIT_TAG);
        if (!StringUtil.isEmpty(editTagUser)) {
            editTag = editTagUser;
            detailLabel.setText(editTag);
        }

        editHint = roadView.getHint().toString();
        String editHintUser = intent.getStringExtra(EXTRA_EDIT_HINT);
        if (!StringUtil.isEmpty(editHintUser)) {
            editHint = editHintUser;
            roadView.setHint(editHint);
        }

        buttonText = saveButton.getText().toString();
        String buttonTextUser = intent.getStringExtra(EXTRA_BUTTON_TAG);
        if (!StringUtil.isEmpty(buttonTextUser)) {
            buttonText = buttonTextUser;
            saveButton.setText(buttonText);
        }

        // Region parts use the same keys as AreaSelectionActivity and the result; any of them may
        // be null here.
        province = intent.getStringExtra("province_name");
        city = intent.getStringExtra("city_name");
        area = intent.getStringExtra("area_name");
        fullAddress = StringUtil.getAddress(province, city, area, null);
        detailAddress = intent.getStringExtra(EXTRA_DETAIL_ADDRESS);
        addressView.setText(StringUtil.getAddress(province, city, area, null));
        if (!StringUtil.isEmpty(detailAddress)) {
            roadView.setText(detailAddress);
        }

        addressLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Both fields are trimmed and must be non-empty; the toasts name the current
                // labels, which are the default tags when no extras were given.
                String address = addressView.getText().toString().trim();
                String road = roadView.getText().toString().trim();
                if (StringUtil.isEmpty(address)) {
                    ToastUtil.showToast("请选择" + checkTag);
                    return;
                }
                if (StringUtil.isEmpty(road)) {
                    ToastUtil.showToast("请输入" + editTag);
                    return;
                }
                // The trimmed detail text is returned, and the region comes from the fields rather
                // than from addressView.
                returnResult(road);
                break;
            case R.id.addressLay:
                //选择所在地区
                Intent intent = new Intent(this, AreaSelectionActivity.class);
                // The current values are passed so the picker can start from them; its answer
                // arrives under REQUEST_AREA.
                intent.putExtra("province_name", province);
                intent.putExtra("city_name", city);
                intent.putExtra("area_name", area);
                startActivityForResult(intent, REQUEST_AREA);
                break;
            // Opens the multi-line editor with the current trimmed text and a title and hint built
            // from editTag; its answer arrives under REQUEST_DETAIL.
            case R.id.detailLay:
                //选择详细地址
                MultipleEditActivity.start(this, "填写" + editTag, 50,0, roadView.getText().toString().trim(), "请输入" + editTag, REQUEST_DETAIL);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the launching intent as the result, so its original extras go back along with the new
     * values. address_name is built with StringUtil.getAddress2, while the screen shows
     * StringUtil.getAddress.
     */
    private void returnResult(String address) {
        Intent intent = getIntent();
        intent.putExtra("province_name", province);
        intent.putExtra("city_name", city);
        intent.putExtra("area_name", area);
        intent.putExtra("address_name", StringUtil.getAddress2(province, city, area));
        intent.putExtra(EXTRA_DETAIL_ADDRESS, address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Cancelled or empty answers leave both fields unchanged.
     */
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //回调选择省市区的界面
            case REQUEST_AREA:
                if (data != null && resultCode == RESULT_OK) {
                    province = data.getStringExtra("province_name");
                    city = data.getStringExtra("city_name");
                    area = data.getStringExtra("area_name");
                    // Shows the region text the picker returns rather than one rebuilt here.
                    fullAddress = data.getStringExtra("address_name");
                    addressView.setText(fullAddress);
                }
                break;
            //回调填写详细地址的界面
            case REQUEST_DETAIL:
                if (resultCode == RESULT_OK && data != null) {
                    // The editor returns its text under the "text" key.
                    roadView.setText(data.getStringExtra("text"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRun = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRun = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
