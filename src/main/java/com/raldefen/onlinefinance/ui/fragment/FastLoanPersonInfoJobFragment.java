/*
 * Collects a loan applicant's job details (company name, area, street address, phone, department,
 * position) in one form fragment. Saved data can be pre-filled through setUserData, and the area
 * may instead come from the device location through loadCurrentLocation or from
 * AreaSelectionActivity through onNiWooActivityResult. All three sources write the shared
 * province, city and district fields. collectProfessionInfo validates every field and merges the
 * values into the held UserDataInfoBean, while buildProfessionInfo copies them without checks.
 * Focusing certain fields shows a tips popup, and the host activity's touch callback clears that
 * focus and hides the popup.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.userdata.UserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserProfessionInfoBean;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity;
import com.raldefen.onlinefinance.ui.activity.my.pupup.PersonInfoTipsPopupWindow;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.PhoneSimpleTextWatcher;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.util.instance.TextDisplayInstance;
import com.raldefen.onlinefinance.view.FastLoanPersonInfoItemView;

@RequiresApi(api = 19)
public class FastLoanPersonInfoJobFragment extends BelvoRiaBaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Request code passed to startActivityForResult in openAreaSelection and matched in
     * onNiWooActivityResult when the area picker returns.
     */
    public static final int REQUEST_AREA_SELECTION = 105;
    private FastLoanPersonInfoItemView companyView;
    private FastLoanPersonInfoItemView areaView;
    private FastLoanPersonInfoItemView addressView;
    private FastLoanPersonInfoItemView telephoneView;
    private FastLoanPersonInfoItemView departmentView;
    private FastLoanPersonInfoItemView positionView;

    private PersonInfoTipsPopupWindow tipsPopupWindow;
    /**
     * Becomes true only when setUserData finds a non-empty saved area. After that,
     * loadCurrentLocation no longer overwrites the area with the device location.
     */
    private boolean areaPreset;
    /**
     * The current area, shared by the area row, the picker request and both bean builders. It may
     * be null, and it counts as unset only when all three parts are empty.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Stored as view tags on the company, address and telephone edit texts. Both onFocusChange and
     * activityListener read these tags back to tell the fields apart, so the values must stay
     * distinct and non-zero.
     */
    private final int TAG_COMPANY = 1;
    private final int TAG_ADDRESS = 2;
    private final int TAG_TELEPHONE = 3;
    /**
     * Replaced by setUserData, possibly with null. collectProfessionInfo creates a new one if it
     * is null when saving.
     */
    private UserDataInfoBean userDataInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fast_loan_person_info_job, container, false);

        // Runs before the views exist so the popup is already built when initView installs the
        // focus listeners that call showTips.
        initData();
        initView(view);
        // Must follow initView, because hints are applied to the item views found there.
        setHints();
        return view;
    }

    private void initView(View view) {
        companyView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_company);
        areaView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_area);
        addressView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_address);
        telephoneView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_telephone);
        departmentView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_department);
        positionView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_job);
        EmojiFilter.addEmojiFilter(companyView.getEditText());
        EmojiFilter.addEmojiFilter(addressView.getEditText());
        EmojiFilter.addEmojiFilter(departmentView.getEditText());
        EmojiFilter.addEmojiFilter(positionView.getEditText());

        telephoneView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        areaView.setOnClickListener(this);
        companyView.getEditText().setTag(TAG_COMPANY);
        addressView.getEditText().setTag(TAG_ADDRESS);
        telephoneView.getEditText().setTag(TAG_TELEPHONE);

        companyView.getEditText().setOnFocusChangeListener(this);
        addressView.getEditText().setOnFocusChangeListener(this);
        telephoneView.getEditText().setOnFocusChangeListener(this);

        telephoneView.getEditText().addTextChangedListener(new PhoneSimpleTextWatcher(telephoneView.getEditText()));

        // The touch callback is registered only when the host is FastLoanPersonInfoActivity. Under
        // any other host, touches never clear focus or dismiss the popup from here.
        if (getActivity() != null && getActivity() instanceof FastLoanPersonInfoActivity) {
            ((FastLoanPersonInfoActivity) getActivity()).setExtraEditTouchListener(activityListener);
        }
    }

    private void setHints() {
        // setting hints
        String companyInitHint = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_COMPANY_NAME_INIT");
        if (!TextUtils.isEmpty(companyInitHint)) {
            companyView.getEditText().setHint(companyInitHint);
        }
        String addressInitHint = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_COMPANY_ADDRESS_INIT");
        if (!TextUtils.isEmpty(addressInitHint)) {
            addressView.getEditText().setHint(addressInitHint);
        }
        String telephoneInitHint = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_COMPANY_TEL_INIT");
        if (!TextUtils.isEmpty(telephoneInitHint)) {
            telephoneView.getEditText().setHint(telephoneInitHint);
        }
        String departmentInitHint = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_COMPANY_DEPARTMENT_INIT");
        if (!TextUtils.isEmpty(departmentInitHint)) {
            departmentView.getEditText().setHint(departmentInitHint);
        }
        String positionInitHint = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_COMPANY_POSITION_INIT");
        if (!TextUtils.isEmpty(positionInitHint)) {
            positionView.getEditText().setHint(positionInitHint);
        }
    }

    private void initData() {
        userDataInfo = new UserDataInfoBean();
        tipsPopupWindow = new PersonInfoTipsPopupWindow(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_area:
                openAreaSelection(province, city, district);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Tags are set as Integer, so toString gives digits such as "1" and the parse succeeds. An
        // untagged view keeps tag 0, which matches no branch and shows nothing.
        int tag = 0;
        if (v.getTag() != null && Utils.isNumber(v.getTag().toString())) {
            tag = Integer.parseInt(v.getTag().toString());
        }
        // Tips appear only when a field gains focus. Losing focus does nothing here, because
        // dismissal is handled by activityListener.
        if (tag == TAG_COMPANY && hasFocus) {
            showTips(companyView.getEditText(), getString(R.string.tips_company_title));
        } else if (tag == TAG_ADDRESS && hasFocus) {
            showTips(addressView.getEditText(), getString(R.string.tips_address_title2));
        } else if (tag == TAG_TELEPHONE && hasFocus) {
            // The telephone tip text can be configured remotely, and the local string resource is
            // the fallback when the lookup is empty.
            String telText = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_COMPANY_TEL_NOTE");
            if (TextUtils.isEmpty(telText)) {
                telText = getString(R.string.tips_telephone_title);
            }
            showTips(telephoneView.getEditText(), telText);
        }
    }

    /**
     * Called by the host activity when an edit text is touched. For the three tagged fields, it
     * drops that field's focus and hides any visible tip. Touches on other edit texts have tag 0
     * and are ignored.
     */
    private FastLoanPersonInfoActivity.EditTextTouchListener activityListener = new FastLoanPersonInfoActivity.EditTextTouchListener() {
        @Override
        public void onTouchEditText(EditText editText) {
            int tag = 0;
            if (editText.getTag() != null && Utils.isNumber(editText.getTag().toString())) {
                tag = Integer.parseInt(editText.getTag().toString());
            }

            if (tag == TAG_COMPANY) {
                if (companyView != null) {
                    companyView.getEditText().clearFocus();
                }
                if (tipsPopupWindow != null && tipsPopupWindow.isShowing()) {
                    tipsPopupWindow.dismiss();
                }
            } else if (tag == TAG_ADDRESS) {
                if (addressView != null) {
                    addressView.getEditText().clearFocus();
                }
                if (tipsPopupWindow != null && tipsPopupWindow.isShowing()) {
                    tipsPopupWindow.dismiss();
                }
            } else if (tag == TAG_TELEPHONE) {
                if (telephoneView != null) {
                    telephoneView.getEditText().clearFocus();
                }
                if (tipsPopupWindow != null && tipsPopupWindow.isShowing()) {
                    tipsPopupWindow.dismiss();
                }
            }
        }
    };

    private void showTips(EditText view, String message) {
        // A tip already on screen is left untouched, so moving focus to another field keeps the
        // earlier title until the popup is dismissed.
        if (tipsPopupWindow != null && !tipsPopupWindow.isShowing()) {
            tipsPopupWindow.setTitle(message);
            // Anchored at x offset 0 and a y offset equal to the field's measured height, aligned
            // right and top.
            tipsPopupWindow.showAboveEditText(view, 0, view.getMeasuredHeight(), Gravity.RIGHT | Gravity.TOP);
        }
    }

    /**
     * Called from outside the fragment. It is a no-op before the views are created, once a saved
     * area was preset, or when LocationManager2 has no location.
     */
    public void loadCurrentLocation() {
        if (!areaPreset && addressView != null && areaView != null) {
            LocationInfo locationInfo = LocationManager2.getLocationInfo();
            if (locationInfo != null) {
                String title = FastLoanPersonInfoActivity.joinNonEmpty(
                        locationInfo.getProvince(),
                        locationInfo.getCity(),
                        locationInfo.getDistrict());
                // The fields are overwritten even when all three parts are empty. In that case
                // collectProfessionInfo later reports the area as missing.
                province = locationInfo.getProvince();
                city = locationInfo.getCity();
                district = locationInfo.getDistrict();
                // The joined area text controls the address row: an empty join hides it, and a
                // non-empty join shows it and puts the text on the area row.
                if (TextUtils.isEmpty(title)) {
                    addressView.setVisibility(View.GONE);
                } else {
                    addressView.setVisibility(View.VISIBLE);
                    areaView.setCenterTitle(title);
                }
            }
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Only a successful return from the area picker is handled, and any other result code
        // leaves the current area unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AREA_SELECTION:
                    if (data != null) {
                        // The extra names are the same ones openAreaSelection sends. A missing
                        // extra yields null for that part.
                        province = data.getStringExtra("province_name");
                        city = data.getStringExtra("city_name");
                        district = data.getStringExtra("area_name");

                        String content = FastLoanPersonInfoActivity.joinNonEmpty(province, city, district);
                        if (TextUtils.isEmpty(content)) {
                            addressView.setVisibility(View.GONE);
                        } else {
                            addressView.setVisibility(View.VISIBLE);
                            areaView.setCenterTitle(content);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Dereferences the item views without null checks, so it must be called after onCreateView has
     * run.
     */
    public void setUserData(UserDataInfoBean userDataInfo) {
        this.userDataInfo = userDataInfo;
        // A null bean or missing profession info still replaces userDataInfo, but the form keeps
        // whatever it currently shows.
        if (userDataInfo == null || userDataInfo.getUserProfessionInfo() == null) {
            return;
        }
        UserProfessionInfoBean professionInfoBean = userDataInfo.getUserProfessionInfo();
        String content = FastLoanPersonInfoActivity.joinNonEmpty(professionInfoBean.getCompanyProvince(), professionInfoBean.getCompanyCity(), professionInfoBean.getCompanyArea());
        if (TextUtils.isEmpty(content)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            areaView.setCenterTitle(content);
        }
        province = professionInfoBean.getCompanyProvince();
        city = professionInfoBean.getCompanyCity();
        district = professionInfoBean.getCompanyArea();
        // Only a saved area with at least one non-empty part locks the area against the device
        // location. For example, empty province, city and district leave areaPreset false.
        if (!TextUtils.isEmpty(FastLoanPersonInfoActivity.joinNonEmpty(province, city, district))) {
            areaPreset = true;
        }
        addressView.setCenterTitle(professionInfoBean.getCompanyAddress());
        companyView.setCenterTitle(professionInfoBean.getCompanyName());
        departmentView.setCenterTitle(professionInfoBean.getDepartment());
        telephoneView.setCenterTitle(professionInfoBean.getCompanyPhone());
        positionView.setCenterTitle(professionInfoBean.getPosition());
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing a toast and returning
     * null. On success it writes into the profession bean already held by userDataInfo, or a new
     * one, and attaches it. For example, a 65-character company name fails the 64 limit, and
     * nothing after it is checked.
     */
    public UserProfessionInfoBean collectProfessionInfo() {
        UserProfessionInfoBean professionInfoBean = null;
        String company = companyView.getCenterTitle();
        if (TextUtils.isEmpty(company)) {
            ToastUtil.showToast(R.string.hint_company);
        } else if (company.length() > 64) {
            ToastUtil.showToast("公司名称已超过64字符");
        } else if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(district)) {
            ToastUtil.showToast("请选择所在地区");
        } else {
            String address = addressView.getCenterTitle();
            if (TextUtils.isEmpty(address)) {
                ToastUtil.showToast(R.string.hint_input_real_address);
            } else if (address.length() > 100) {
                ToastUtil.showToast("公司地址已超过100字符");
            } else {
                String telephone = telephoneView.getCenterTitle();
                if (TextUtils.isEmpty(telephone)) {
                    ToastUtil.showToast(R.string.hint_input_real_telephone);
                } else {
                    // A result of 0 means valid. In the failure branch, 2 and 1 each pick their
                    // own toast, and any other non-zero value gets a general message.
                    int validatePhone = ValidateUtil.validatePhoneNumber(telephone);
                    if (validatePhone != 0) {
                        if (validatePhone == 2) {
                            ToastUtil.showToast("固定号码格式不正确，请重新输入！");
                        } else if (validatePhone == 1) {
                            ToastUtil.showToast("手机号码格式不正确，请重新输入！");
                        } else {
                            ToastUtil.showToast("公司电话格式不正确，请重新输入！");
                        }
                    } else {
                        String department = departmentView.getCenterTitle();
                        if (TextUtils.isEmpty(department)) {
                            ToastUtil.showToast("请填写部门");
                        } else if (department.length() > 40) {
                            ToastUtil.showToast("部门名称已超过40字符");
                        } else {
                            String position = positionView.getCenterTitle();
                            if (TextUtils.isEmpty(position)) {
                                ToastUtil.showToast("请填写职务");
                            } else if (position.length() > 40) {
                                ToastUtil.showToast("职务名称已超过40字符");
                            } else {
                                // userDataInfo may be null after setUserData(null), so a fresh one
                                // is created to hold the result.
                                if (userDataInfo == null) {
                                    userDataInfo = new UserDataInfoBean();
                                }
                                professionInfoBean = userDataInfo.getUserProfessionInfo();
                                if (professionInfoBean == null) {
                                    professionInfoBean = new UserProfessionInfoBean();
                                }
                                // Mutates the existing bean in place, so any caller holding the
                                // same UserProfessionInfoBean sees the new values.
                                professionInfoBean.setCompanyName(company);
                                professionInfoBean.setCompanyProvince(province);
                                professionInfoBean.setCompanyCity(city);
                                professionInfoBean.setCompanyArea(district);
                                professionInfoBean.setCompanyAddress(address);
                                professionInfoBean.setCompanyPhone(telephone);
                                professionInfoBean.setDepartment(department);
                                professionInfoBean.setPosition(position);
                                userDataInfo.setUserProfessionInfo(professionInfoBean);
                            }
                        }
                    }
                }
            }
        }
        return professionInfoBean;
    }

    /**
     * Only non-empty parts are sent, so the picker receives just the parts already known. Its
     * result arrives through onNiWooActivityResult with REQUEST_AREA_SELECTION.
     */
    public void openAreaSelection(String province, String city, String district) {
        Intent intent = new Intent(context, AreaSelectionActivity.class);
        if (!TextUtils.isEmpty(province)) {
            intent.putExtra("province_name", province);
        }
        if (!TextUtils.isEmpty(city)) {
            intent.putExtra("city_name", city);
        }
        if (!TextUtils.isEmpty(district)) {
            intent.putExtra("area_name", district);
        }
        startActivityForResult(intent, REQUEST_AREA_SELECTION);
    }

    /**
     * Copies the current form values into a new bean with no validation, so fields may be empty or
     * null. The bean is not attached to userDataInfo.
     */
    public UserProfessionInfoBean buildProfessionInfo() {
        UserProfessionInfoBean professionInfoBean = new UserProfessionInfoBean();
        professionInfoBean.setCompanyName(companyView.getCenterTitle());
        professionInfoBean.setCompanyProvince(province);
        professionInfoBean.setCompanyCity(city);
        professionInfoBean.setCompanyArea(district);
        professionInfoBean.setCompanyAddress(addressView.getCenterTitle());
        professionInfoBean.setCompanyPhone(telephoneView.getCenterTitle());
        professionInfoBean.setDepartment(departmentView.getCenterTitle());
        professionInfoBean.setPosition(positionView.getCenterTitle());
        return professionInfoBean;
    }
}
