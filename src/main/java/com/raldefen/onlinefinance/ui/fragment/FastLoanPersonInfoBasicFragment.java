/*
 * Drives the basic-info step of the fast loan form: education and marital-status radio groups, a
 * province/city/district picker with a free-text address, two emergency contacts and an email.
 * Data comes in from bindUserData (a stored record) or prefillLocation (a cached location). User
 * taps start the area or contact picker activities, and their results are handled in
 * onNiWooActivityResult. Data goes out through collectPersonalInfo, which validates and returns
 * null on the first failure, or through buildPersonalInfo, which takes an unvalidated snapshot.
 * The fields province, city, district, relation1, relation2 and selectedItem are shared by these
 * paths, and choosing marital option 1 locks contact one to the spouse label.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userdata.UserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.im.ui.activity.AddPhoneContactActivity;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity;
import com.raldefen.onlinefinance.ui.activity.auth.dialog.ItemSelectDialog;
import com.raldefen.onlinefinance.ui.activity.auth.bean.ItemSelectVo;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity;
import com.raldefen.onlinefinance.ui.activity.my.pupup.PersonInfoTipsPopupWindow;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.util.ValuesUtil;
import com.raldefen.onlinefinance.util.instance.TextDisplayInstance;
import com.raldefen.onlinefinance.view.FastLoanPersonInfoItemView;
import com.raldefen.onlinefinance.view.RadioGroupList;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速申请-个人信息-基本信息
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class FastLoanPersonInfoBasicFragment extends BelvoRiaBaseFragment implements View.OnClickListener,View.OnFocusChangeListener, ItemSelectDialog.OnItemSelectedListener {
    // 手动填写地址的提示
    private PersonInfoTipsPopupWindow tipsPopup;

    //学历
    private RadioGroupList educationGroup;
    // 婚姻状况
    private RadioGroupList marryGroup;
    // 省市县
    private FastLoanPersonInfoItemView areaView;
    // 当前所在地址
    private FastLoanPersonInfoItemView addressView;
    /**
     * Marker stored as the address EditText's tag; onFocusChange and activityListener parse the
     * tag back into an int and compare it with 10 to recognise that field. It is a final constant,
     * which lets it serve as a switch case label in activityListener.
     */
    private final int addressTag = 10;
    // 联系人一关系
    private FastLoanPersonInfoItemView contact1View;
    // 联系人二关系
    private FastLoanPersonInfoItemView contact2View;
    // 联系人一
    private FastLoanPersonInfoItemView contact1SelectView;
    // 联系人一控件
    private View contact1Layout;
    /**
     * Name typed for contact one. A newly picked contact clears it, because the picked name goes
     * only into contact1Name.
     */
    private EditText name1Edit;
    /**
     * Shows contact one's phone number. Tapping it reopens the contact picker, and
     * collectPersonalInfo reads its text.
     */
    private TextView phone1Text;
    // 联系人二控件
    private View contact2Layout;
    /**
     * Same roles as name1Edit and phone1Text, for contact two.
     */
    private EditText name2Edit;
    private TextView phone2Text;
    // 邮箱
    private FastLoanPersonInfoItemView emailView;
    // 联系人关系
    private String relation1;
    /**
     * Relation labels chosen for the two contacts, taken from contactTypes. Each one is passed to
     * showRelationPicker so that the other contact's list leaves it out. relation1 is set to an
     * empty string whenever contact one is the spouse.
     */
    private String relation2;

    // 请求码
    public static final int REQUEST_CONTACT1 = 100;
    /**
     * Request codes for the contact picker, one per contact slot; onNiWooActivityResult routes
     * results by these values.
     */
    public static final int REQUEST_CONTACT2 = 101;
    /**
     * Request code of the area selection screen started by openAreaSelection.
     */
    public static final int REQUEST_AREA = 105;

    // 联系人关系集合
    private String[] contactTypes;
    // 联系人一姓名
    private String contact1Name;
    // 联系人二姓名
    private String contact2Name;
    // 用户资料
    private UserDataInfoBean userData;

    // 省市县数据
    private String province;
    private String city;
    /**
     * Last chosen, bound or located area names. collectPersonalInfo requires the string that
     * joinNonEmpty builds from them to be non-empty, and it sends the three names unchanged.
     */
    private String district;
    //当前所在地址是否已有数据
    private boolean addressFilled;

    /**
     * initData runs first so that contactTypes and the tips popup exist before any listener can
     * fire. initAddressHint runs after initView because it writes to addressView's edit text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fast_loan_person_info_basic, container, false);
        initData();
        initView(view);
        initAddressHint();
        return view;
    }

    /**
     * 初始化View控件
     * @param view View
     */
    private void initView(View view) {
        // Views are bound here, so bindUserData and collectPersonalInfo only work after
        // onCreateView. prefillLocation checks for null views; bindUserData does not.
        educationGroup = (RadioGroupList) view.findViewById(R.id.education_group);
        marryGroup = (RadioGroupList) view.findViewById(R.id.marry_group);
        areaView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_area);
        addressView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_address);

        contact1View = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_contact1);
        contact1SelectView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_contact1_select);
        contact2View = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_contact2);

        emailView = (FastLoanPersonInfoItemView) view.findViewById(R.id.view_email);

        contact1Layout = view.findViewById(R.id.layout_contact_1);
        name1Edit = (EditText) view.findViewById(R.id.et_name1);
        phone1Text = (TextView) view.findViewById(R.id.et_phone1);

        contact2Layout = view.findViewById(R.id.layout_contact_2);
        name2Edit = (EditText) view.findViewById(R.id.et_name2);
        phone2Text = (TextView) view.findViewById(R.id.et_phone2);

        // Both radio groups share groupListener, which tells them apart by group id.
        educationGroup.setOnItemClickListener(groupListener);
        marryGroup.setOnItemClickListener(groupListener);
        areaView.setOnClickListener(this);
        contact1View.setOnClickListener(this);
        contact2View.setOnClickListener(this);
        contact1SelectView.setOnClickListener(this);

        // The phone TextViews act as buttons: tapping one opens the contact picker for that slot
        // instead of allowing direct entry.
        phone1Text.setOnClickListener(this);
        phone2Text.setOnClickListener(this);
        //详细地址字段，添加表情过滤
        EmojiFilter.addEmojiFilter(addressView.getEditText());


        // 设置tag值
        addressView.getEditText().setTag(addressTag);
        // 设置焦点更变事件监听
        addressView.getEditText().setOnFocusChangeListener(this);
        //注册主界面输入框触摸事件回调
        if (getActivity() != null && getActivity() instanceof FastLoanPersonInfoActivity) {
            ((FastLoanPersonInfoActivity) getActivity()).setEditTouchListener(activityListener);
        }
    }

    /**
     * 设置详细地址初始化提示信息
     */
    private void initAddressHint() {
        // The layout's hint is replaced only when the display-text store holds a non-empty value
        // for this key.
        TextDisplayInstance instance = TextDisplayInstance.getInstance();
        String value = instance.getValue("JSJ_AUTH_BASICINFO_CURRENT_ADDRESS_INIT");
        if(TextUtils.isEmpty(value)==false) {
            addressView.getEditText().setHint(value);
        }
    }
    private void initData() {
        // Relation labels for the relation picker; buildRelationItems keeps each label's array
        // position as its item position.
        contactTypes = ValuesUtil.getArray(context, R.array.person_info_contact_type, null);
        tipsPopup = new PersonInfoTipsPopupWindow(context);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. Each path that opens the contact picker directly clears
        // selectedItem first, so the result handler keeps the current relation instead of applying
        // an earlier pick.
        switch (v.getId()) {
            case R.id.view_area: {// 省市县
                openAreaSelection(province, city, district);
                break;
            }
            case R.id.view_contact1: // 联系人一关系
                // Contact one's relation choices depend on marital status, so the picker is
                // refused until an option is checked (index -1 means none).
                if (marryGroup.getCheckedIndex() == -1) {// 先选择婚姻状况
                    ToastUtil.showToast("请先选择婚姻状况");
                } else {
                    showRelationPicker(1, relation1);
                }
                trackEvent(R.string.pd_click_pim_confirm_one_choose);
                break;
            case R.id.view_contact1_select: // 联系人一选择
                // Used in the spouse case: picking a contact here changes only the number, not the
                // relation.
                selectedItem = null;
                pickContact(REQUEST_CONTACT1);
                trackEvent(R.string.pd_click_pim_confirm_one_choose);
                break;
            case R.id.et_phone1: // 联系人一选择通讯录
                selectedItem = null;
                pickContact(REQUEST_CONTACT1);
                break;
            case R.id.view_contact2: // 联系人二关系
                // Contact two has no marital-status precondition.
                showRelationPicker(2, relation2);
                trackEvent(R.string.pd_click_pim_confirm_two_choose);
                break;
            case R.id.et_phone2: // 联系人二选择通讯录
                selectedItem = null;
                pickContact(REQUEST_CONTACT2);
                break;
        }
    }

    //地址焦点改变事件
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Tag stays 0 for views without a numeric tag, so only the address field can show the tip.
        int tag = 0;
        if (null != v.getTag() && Utils.isNumber(v.getTag().toString())) {
            tag = Integer.parseInt(v.getTag().toString());

        }
        // The tip is shown only when the address field gains focus while visible. Any other focus
        // change, including losing focus, clears focus from the address field.
        if (tag == addressTag && hasFocus && addressView.getVisibility() == View.VISIBLE) {
            showTips(addressView.getEditText(), getString(R.string.tips_address_title1));
        } else {
            addressView.getEditText().clearFocus();
        }
    }

    //选择关系条目
    @Override
    public void selected(ItemSelectVo item, int group, int index) {
        // Keeps the chosen relation until the contact result arrives, then opens the contact
        // picker at once. The relation is applied only if a contact comes back, so cancelling the
        // picker leaves the old relation in place.
        selectedItem = item;
        if (index == 1) {// 拉取联系人一
            pickContact(REQUEST_CONTACT1);
        } else if (index == 2) {// 拉取联系人二
            pickContact(REQUEST_CONTACT2);
        }
    }

    //Activity接口回调处理
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a non-OK code and leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //拉取联系电话或者省市区
            switch (requestCode) {
                //联系电话一
                case REQUEST_CONTACT1:
                    // 拉取联系人选择结果
                    PhoneContactInfo pickedContact1 = (PhoneContactInfo) data.getSerializableExtra("data");
                    // A result with no contact shows a failure toast and leaves both the relation
                    // and the fields as they were.
                    if (pickedContact1 == null) {
                        ToastUtil.showToast("获取联系人信息失败");
                        return;
                    }

                    // A relation chosen in the picker is applied unless marital option 1 is
                    // checked, in which case the row stays fixed to the spouse label.
                    if (selectedItem != null && marryGroup.getCheckedIndex() != 1) {
                        relation1 = selectedItem.getName();
                        contact1View.setCenterTitle(selectedItem.getName());
                    }
                    // Swaps the pick-contact row for the filled contact layout.
                    contact1SelectView.setVisibility(View.GONE);
                    contact1Layout.setVisibility(View.VISIBLE);

                    // The name field is cleared even though a name came back. The picked name goes
                    // only to contact1Name, and collectPersonalInfo validates what the user types.
                    // A contact with an empty number keeps the previous number.
                    if (!StringUtil.isEmpty(pickedContact1.getPhoneNo())) {
                        phone1Text.setText(pickedContact1.getPhoneNo());
                        contact1Name = pickedContact1.getName();
                        name1Edit.setText("");
                        trackEvent(R.string.pd_click_pim_confirm_one_result);
                    }
                    break;
                case REQUEST_CONTACT2:
                    // 拉取联系人选择结果
                    PhoneContactInfo pickedContact2 = (PhoneContactInfo) data.getSerializableExtra("data");
                    if (pickedContact2 == null) {
                        ToastUtil.showToast("获取联系人信息失败");
                        return;
                    }
                    // 给联系人关系赋值
                    if (selectedItem != null) {
                        // Contact two takes the picked relation with no marital check.
                        relation2 = selectedItem.getName();
                        contact2View.setCenterTitle(selectedItem.getName());
                    }
                    // 展示联系人二布局
                    contact2Layout.setVisibility(View.VISIBLE);

                    // Same handling as contact one: the number is shown, the picked name is cached
                    // and the typed name is cleared.
                    if (!StringUtil.isEmpty(pickedContact2.getPhoneNo())) {
                        phone2Text.setText(pickedContact2.getPhoneNo());
                        contact2Name = pickedContact2.getName();
                        name2Edit.setText("");
                        trackEvent(R.string.pd_click_pim_confirm_two_result);
                    }
                    break;
                case REQUEST_AREA:// 获取省市县数据
                    // The three names are overwritten with whatever extras came back, which may be
                    // null for a missing key. If all three join to an empty string the address
                    // field is hidden; otherwise it is shown after the delay and the joined text
                    // is displayed.
                    if (data!=null) {
                        // 获取数据
                        province = data.getStringExtra("province_name");
                        city = data.getStringExtra("city_name");
                        district = data.getStringExtra("area_name");
                        String areaStr = FastLoanPersonInfoActivity.joinNonEmpty(province, city, district);
                        if(TextUtils.isEmpty(areaStr)){
                            //如果地址未填，当前居住地址隐藏
                            addressView.setVisibility(View.GONE);
                        }else{
                            //已填地址，显示当前居住地址
                            showAddressDelayed();
                            // 赋值
                            areaView.setCenterTitle(areaStr);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * 绑定后台传来的用户资料
     * @param userData 用户实体
     */
    public void bindUserData(UserDataInfoBean userData) {
        // userData is stored even when null, so collectPersonalInfo later builds a fresh bean.
        // Returning early leaves every view as it was.
        this.userData = userData;
        if (userData == null || userData.getUserPersonalInfo() == null) return ;
        UserPersonalInfoBean infoBean = userData.getUserPersonalInfo();
        // Education and Marry map stored codes to the labels shown in the radio groups;
        // collectPersonalInfo maps them back with getKey.
        educationGroup.setChecked(UserPersonalInfoBean.Education.getValue(infoBean.getEducationLevel()));
        marryGroup.setChecked(UserPersonalInfoBean.Marry.getValue(infoBean.getMaritalStatus()));
        //省、市、区处理
        String provinceStr =infoBean.getLivingProvince();
        String cityStr = infoBean.getLivingCity();
        String areaStr = infoBean.getLivingArea();
        String areaStr2 = FastLoanPersonInfoActivity.joinNonEmpty(provinceStr, cityStr, areaStr);
        if(TextUtils.isEmpty(areaStr2)){
            //如果地址未获取，当前居住地址隐藏
            addressView.setVisibility(View.GONE);
        }else{
            //已填地址，显示当前居住地址
            // 回显省市区
            showAddressDelayed();
            areaView.setCenterTitle(areaStr2);
        }

        // The detailed address and the email are shown whether or not the area is empty.
        addressView.setCenterTitle(infoBean.getLivingAddress());
        emailView.setCenterTitle(infoBean.getEmail());
        //省市区数据缓存处理
        province =infoBean.getLivingProvince();
        city = infoBean.getLivingCity();
        district =infoBean.getLivingArea();
        areaStr = FastLoanPersonInfoActivity.joinNonEmpty(province, city, district);
        if(TextUtils.isEmpty(areaStr)==false){
            addressFilled=true;
        }
        // 联系人信息
        List<UserPersonalInfoBean.LinkManInfoListBean> linkMans = infoBean.getLinkManInfoList();
        // hidePhone1 stays true unless the first stored contact has a known relation. It decides
        // below whether a married user sees the pick-contact row or the filled contact layout.
        boolean hidePhone1 = true;
        if (linkMans != null && !linkMans.isEmpty()) {
            // Only the first two stored contacts are used, by list position. An entry whose
            // relation code maps to an empty label is skipped, and that slot stays as laid out.
            for (int i = 0; i < linkMans.size(); i++) {
                UserPersonalInfoBean.LinkManInfoListBean linkMan = linkMans.get(i);
                String relationStr = UserPersonalInfoBean.Relation.getValue(linkMan.getRelation());
                if (i == 0) {
                    if (TextUtils.isEmpty(relationStr)==false) {
                        hidePhone1 = false;
                        // 联系人一布局展示，关系、电话赋值
                        contact1Layout.setVisibility(View.VISIBLE);
                        contact1View.setCenterTitle(relationStr);
                        name1Edit.setText(linkMan.getName());
                        phone1Text.setText(linkMan.getMobileNo());
                        relation1 = relationStr;
                    }
                } else if (i == 1) {
                    if (!TextUtils.isEmpty(relationStr)) {
                        // 联系人二布局展示，关系、电话赋值
                        contact2Layout.setVisibility(View.VISIBLE);
                        contact2View.setCenterTitle(relationStr);
                        name2Edit.setText(linkMan.getName());
                        phone2Text.setText(linkMan.getMobileNo());
                        relation2 = relationStr;
                    }
                }
            }
        }
        // 联系人一已婚处理
        if ("已婚".equals(UserPersonalInfoBean.Marry.getValue(infoBean.getMaritalStatus()))) {
            // For a married user, contact one is fixed to the spouse label and is not clickable.
            // relation1 is emptied, so contact two's picker excludes no label.
            contact1View.setClickable(false);
            contact1View.setRightVisibility(View.INVISIBLE);
            relation1 = "";
            contact1View.getEditText().setText("配偶");

            if (hidePhone1) {
                contact1SelectView.setVisibility(View.VISIBLE);
                contact1Layout.setVisibility(View.GONE);
            } else {
                contact1SelectView.setVisibility(View.GONE);
                contact1Layout.setVisibility(View.VISIBLE);
            }
        } else {
            // Otherwise contact one's relation stays editable and the pick-contact row is hidden.
            contact1SelectView.setVisibility(View.GONE);
            contact1View.setClickable(true);
            contact1View.setRightVisibility(View.VISIBLE);
        }
    }


    /**
     * 采集个人信息基本信息页填写的信息
     * 输入校验
     * @return 个人资料实体
     */
    public UserPersonalInfoBean collectPersonalInfo() {
        // 学历
        String educationStr = educationGroup.getCheckedTitle();
        // Checks run in form order. The first failure shows a toast and returns null before
        // userData is touched; only after every check passes is the bean updated.
        if (TextUtils.isEmpty(educationStr)) {
            ToastUtil.showToast("请选择学历");
            return null;
        }
        // 婚姻信息
        String marryStr = marryGroup.getCheckedTitle();
        if (TextUtils.isEmpty(marryStr)) {
            ToastUtil.showToast("请选择婚姻状况");
            return null;
        }
        // The area counts as filled when at least one of province, city or district survives the
        // join.
        if(TextUtils.isEmpty(FastLoanPersonInfoActivity.joinNonEmpty(province, city, district))){
            ToastUtil.showToast("请填写现居住地址");
            return null;
        }
        String address = addressView.getCenterTitle();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("请填写详细地址");
            return null;
        }
        // Up to 100 characters pass; 101 are rejected.
        if (address.length() > 100) {
            ToastUtil.showToast("详细地址已超过100字符");
            return null;
        }
        //联系人1
        //关系
        String contact1Str = contact1View.getCenterTitle();
        // contact1Str is the displayed relation label. For a married user it is the spouse label
        // even though relation1 is empty, and Relation.getKey maps it to a code below.
        if (TextUtils.isEmpty(contact1Str)) {
            ToastUtil.showToast("请填写紧急联系人①");
            return null;
        }
        //姓名
        String name1Str = name1Edit.getText().toString().trim();
        if (TextUtils.isEmpty(name1Str)) {
            ToastUtil.showToast("请输入紧急联系人①姓名");
            return null;
        } else if (name1Str.length() > 20) {
            ToastUtil.showToast("紧急联系人①姓名长度必须小于20字符");
            return null;
        } else if (!Tools.isChineseName(name1Str)) {
            ToastUtil.showToast("紧急联系人①姓名有误");
            return null;
        }
        //电话
        String phone1Str = phone1Text.getText().toString().trim();
        if (TextUtils.isEmpty(phone1Str)) {
            ToastUtil.showToast("请输入紧急联系人①的手机号");
            return null;
        } else if (!ValidateUtil.isValidatePhone(phone1Str)) {
            ToastUtil.showToast("请填写紧急联系人①的正确手机号");
            return null;
        }
        //联系人2
        String contact2Str = contact2View.getCenterTitle();
        if (TextUtils.isEmpty(contact2Str)) {
            ToastUtil.showToast("请填写紧急联系人②");
            return null;
        }
        String name2Str = name2Edit.getText().toString().trim();
        if (TextUtils.isEmpty(name2Str)) {
            ToastUtil.showToast("请输入紧急联系人②姓名");
            return null;
        } else if (name2Str.length() > 20) {
            ToastUtil.showToast("紧急联系人②姓名长度必须小于20字符");
            return null;
        } else if (!Tools.isChineseName(name2Str)) {
            ToastUtil.showToast("紧急联系人②姓名有误");
            return null;
        }
        String phone2Str = phone2Text.getText().toString().trim();
        if (TextUtils.isEmpty(phone2Str)) {
            ToastUtil.showToast("请填写紧急联系人②的手机号");
            return null;
        } else if (!ValidateUtil.isValidatePhone(phone2Str)) {
            ToastUtil.showToast("请填写紧急联系人②的正确手机号");
            return null;
        } else if (phone1Str.equals(phone2Str)) {
            ToastUtil.showToast("紧急联系人号码一致，请重新选择");
            return null;
        }

        String emailStr = emailView.getCenterTitle();
        if (TextUtils.isEmpty(emailStr)) {
            ToastUtil.showToast("请填写电子邮箱");
            return null;
        } else if (!ValidateUtil.isValidateEmial(emailStr)) {
            ToastUtil.showToast("邮箱填写错误");
            return null;
        }

        // From here on the cached userData and its personal-info bean are mutated in place, so
        // later reads of userData see these values.
        if (userData == null) {
            userData = new UserDataInfoBean();
        }

        UserPersonalInfoBean infoBean = userData.getUserPersonalInfo();
        if (infoBean == null) {
            infoBean = new UserPersonalInfoBean();
        }

        // 联系人信息
        List<UserPersonalInfoBean.LinkManInfoListBean> linkMans = infoBean.getLinkManInfoList();
        // Link-man IDs default to 0 and 1. With one stored entry only the first ID is read and the
        // second stays 1; with two or more, the first two entries supply both IDs.
        long linkmanId1 = 0;
        long linkmanId2 = 1;
        if(linkMans==null){
            linkMans = new ArrayList<>();
        }else{
            // Any exception while reading IDs is swallowed, and the defaults or the IDs read so
            // far are kept.
            try {
                if(linkMans!=null&&linkMans.size()==1){
                    UserPersonalInfoBean.LinkManInfoListBean bean0 = linkMans.get(0);
                    linkmanId1 =bean0.getLinkManId();
                }
                if(linkMans!=null&&linkMans.size()>=2){
                    UserPersonalInfoBean.LinkManInfoListBean bean0 = linkMans.get(0);
                    UserPersonalInfoBean.LinkManInfoListBean bean1 = linkMans.get(1);
                    linkmanId1 =bean0.getLinkManId();
                    linkmanId2 =bean1.getLinkManId();
                }
            }catch (Exception e){
            }
            // The list returned by the getter is cleared and refilled with exactly two entries,
            // ordered 1 and 2.
            linkMans.clear();
        }
        UserPersonalInfoBean.LinkManInfoListBean linkManInfoListBean1 = new UserPersonalInfoBean.LinkManInfoListBean();
        linkManInfoListBean1.setOrderNo(1);
        linkManInfoListBean1.setRelation(UserPersonalInfoBean.Relation.getKey(contact1Str));
        linkManInfoListBean1.setName(name1Str);
        linkManInfoListBean1.setMobileNo(phone1Str);
        linkManInfoListBean1.setLinkManId(linkmanId1);
        linkMans.add(linkManInfoListBean1);

        UserPersonalInfoBean.LinkManInfoListBean linkManInfoListBean2 = new UserPersonalInfoBean.LinkManInfoListBean();
        linkManInfoListBean2.setOrderNo(2);
        linkManInfoListBean2.setRelation(UserPersonalInfoBean.Relation.getKey(contact2Str));
        linkManInfoListBean2.setName(name2Str);
        linkManInfoListBean2.setMobileNo(phone2Str);
        linkManInfoListBean2.setLinkManId(linkmanId2);
        linkMans.add(linkManInfoListBean2);


        infoBean.setLinkManInfoList(linkMans);
        infoBean.setEducationLevel(UserPersonalInfoBean.Education.getKey(educationStr));
        infoBean.setMaritalStatus(UserPersonalInfoBean.Marry.getKey(marryStr));
        infoBean.setLivingProvince(province);
        infoBean.setLivingCity(city);
        infoBean.setLivingArea(district);
        infoBean.setLivingAddress(address);
        infoBean.setEmail(emailStr);
        // Reattaching infoBean covers the case where it was created just above.
        userData.setUserPersonalInfo(infoBean);
        return infoBean;
    }


    // 弹出手机电话
    private void pickContact(int requestCode) {
        // Opens the picker only when READ_CONTACTS is granted. Otherwise checkContactPermission
        // shows a dialog, nothing is started and no result arrives. The extra type_function is set
        // to 3, and a tips text from the display-text store is passed along.
        if(checkContactPermission()){
            Bundle bundle = new Bundle();
            bundle.putInt("type_function", 3);
            bundle.putString("tips", TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_CONTACT_PAGE_TOP"));
            changeViewForResult(AddPhoneContactActivity.class, bundle, requestCode);
        }
    }

    //弹出选择紧急联系电话
    private void showRelationPicker(int index, String selectedStr) {
        // For contact one, onlyOne drops the last label and relation2 is excluded; for contact
        // two, every label except relation1 is offered. Example: labels A, B, C with relation2 = B
        // give contact one only A, since B is skipped and the loop stops at C.
        String unSelectStr = null;
        boolean onlyOne = false;
        if (index == 1) {
            unSelectStr = relation2;
            onlyOne = true;
        } else {
            unSelectStr = relation1;
        }
        List<ItemSelectVo> relations = buildRelationItems(selectedStr, unSelectStr, onlyOne);
        ItemSelectDialog relationDialog = new ItemSelectDialog(index, this);
        relationDialog.showByResId(getActivity(), R.string.selectContactPeople, relations);
    }

    //选择联系人条目
    private ItemSelectVo selectedItem;

    //初始化所选联系人关系条目对象
    private List<ItemSelectVo> buildRelationItems(String selectedName, String unSelectName, boolean onlyOne) {
        // Each item keeps its position in contactTypes and is marked selected when its label
        // equals selectedName; a null selectedName or unSelectName matches no label.
        List<ItemSelectVo> items = new ArrayList<ItemSelectVo>();
        for (int pos = 0; pos < contactTypes.length; pos++) {
            if (onlyOne && pos == contactTypes.length - 1) break;
            final String name = contactTypes[pos];
            if (name.equals(unSelectName)) continue;
            ItemSelectVo item = new ItemSelectVo(name, pos, name.equals(selectedName));
            items.add(item);
        }
        return items;
    }

    /**
     * 拉取定位信息
     * 定位成功，地址框显示
     */
    public void prefillLocation() {
        // Skips when stored area data was bound (addressFilled) or when the views do not exist
        // yet.
        if (addressFilled || addressView == null || areaView == null) return;
        LocationInfo locationInfo = LocationManager2.getLocationInfo();
        if (null != locationInfo) {
            String address = FastLoanPersonInfoActivity.joinNonEmpty(locationInfo.getProvince(), locationInfo.getCity(), locationInfo.getDistrict());
            // The located names replace the cached area even when all are empty, and in that case
            // the address field is hidden.
            province =locationInfo.getProvince();
            city = locationInfo.getCity();
            district =locationInfo.getDistrict();
            if(TextUtils.isEmpty(address)){
                //详细地址为空隐藏
                addressView.setVisibility(View.GONE);
            }else{
                //详细地址填写后，显示
                showAddressDelayed();
                areaView.setCenterTitle(address);
            }
        }
    }

    /**
     * 打开省市县选择页面
     * @param province 省
     * @param city 市
     * @param district 县
     */
    public void openAreaSelection(String province, String city, String district) {
        // Only non-empty names are passed, so no extra is sent for a blank level. The result
        // returns under REQUEST_AREA with the same three extra keys.
        Intent intent = new Intent(context, AreaSelectionActivity.class);
        if(TextUtils.isEmpty(province)==false){
            intent.putExtra("province_name", province);
        }
        if(TextUtils.isEmpty(city)==false){
            intent.putExtra("city_name", city);
        }
        if(TextUtils.isEmpty(district)==false){
            intent.putExtra("area_name", district);
        }
        startActivityForResult(intent, REQUEST_AREA);
    }
    /**
     * 构建个人信息
     * @return 个人信息实体
     */
    public UserPersonalInfoBean buildPersonalInfo() {
        // Builds a snapshot with no validation, order numbers or link-man IDs; unchecked groups
        // and blank fields go through the getKey mappings and setters as they are.
        UserPersonalInfoBean infoBean = new UserPersonalInfoBean();
        infoBean.setEducationLevel(UserPersonalInfoBean.Education.getKey(educationGroup.getCheckedTitle()));
        infoBean.setMaritalStatus(UserPersonalInfoBean.Marry.getKey(marryGroup.getCheckedTitle()));
        infoBean.setLivingProvince(province);
        infoBean.setLivingCity(city);
        infoBean.setLivingArea(district);
        infoBean.setLivingAddress(addressView.getCenterTitle());
        infoBean.setEmail(emailView.getCenterTitle());
        List<UserPersonalInfoBean.LinkManInfoListBean> linkMans = new ArrayList<>();
        UserPersonalInfoBean.LinkManInfoListBean linkManInfoListBean1 = new UserPersonalInfoBean.LinkManInfoListBean();
        linkManInfoListBean1.setRelation(UserPersonalInfoBean.Relation.getKey(contact1View.getCenterTitle()));
        linkManInfoListBean1.setName(name1Edit.getText().toString().trim());
        linkManInfoListBean1.setMobileNo(phone1Text.getText().toString().trim());
        linkMans.add(linkManInfoListBean1);
        UserPersonalInfoBean.LinkManInfoListBean linkManInfoListBean2 = new UserPersonalInfoBean.LinkManInfoListBean();
        linkManInfoListBean2.setRelation(UserPersonalInfoBean.Relation.getKey(contact2View.getCenterTitle()));
        linkManInfoListBean2.setName(name2Edit.getText().toString().trim());
        linkManInfoListBean2.setMobileNo(phone2Text.getText().toString().trim());
        linkMans.add(linkManInfoListBean2);
        infoBean.setLinkManInfoList(linkMans);
        return infoBean;
    }
    /**
     * 友好提示
     *
     * @param editText 顶部所在控件
     * @param title    内容
     */
    private void showTips(EditText editText, String title) {
        // Does nothing while the popup is already showing. The title is set before the activity
        // check, so a missing or finishing activity only skips the display.
        if (this.tipsPopup != null && !this.tipsPopup.isShowing()) {
            tipsPopup.setTitle(title);

            if(getActivity()==null||getActivity().isFinishing()==true){
                //页面等同不存在、关闭不显示popup
                return;
            }
            // Anchored to the edit text with a vertical offset equal to its measured height, using
            // top-right gravity.
            tipsPopup.showAboveEditText(editText, 0,
                    editText.getMeasuredHeight(), Gravity.TOP
                            | Gravity.RIGHT);
        }

    }

    /**
     * All events from this screen share the same category, label and page strings; only labelId
     * varies, and the value argument is 0.
     */
    private void trackEvent(int labelId) {
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_fast_loan),
                getString(R.string.pd_label_fast_loan_personal_basic),
                getString(labelId),
                getString(R.string.pd_page_fast_loan_personal_info),
                0);
    }
    /**
     * 检测是否存在通讯录权限
     * <p>
     * 无权限时弹框提示
     *
     * @return true：拥有、false：没有权限，请打开
     */
    private boolean checkContactPermission() {
        // Returns false whenever the permission is missing, right after showing the dialog. The
        // caller does not wait for the user's choice, so the user must tap again after granting
        // access in settings.
        boolean check = PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED;
        //有权限，正常继续往下走
        if (check) {
            return true;
        }
        //无权限，弹框，取消不处理，去授权则打开应用设置页
        String tips = "您暂未允许访问通讯录,马上授权即可快速选择联系人";
        DialogUtil.showDialogTipsGravityMiddle(getActivity(),
                false,
                false,
                "",
                tips,
                "去授权",
                "关闭",
                new DialogUtil.OnConfirmListener() {
                    @Override
                    public void confirm(String message) {
                        // Opens this app's details page in the system settings; if starting it
                        // fails, the exception is only printed.
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new DialogUtil.OnConfirmListener() {
                    // Closing the dialog does nothing.
                    @Override
                    public void confirm(String message) {

                    }
                });
        return false;
    }

    /**
     * Focus is cleared at once. The field becomes visible 500 ms later through a Handler bound to
     * the calling thread's looper.
     */
    private void showAddressDelayed() {
        //地址焦点复位
        addressView.getEditText().clearFocus();

        //此处处理当前居住地址框延迟显示
        final Handler handler = new Handler();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                addressView.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable,500);
    }

    //点击滚动视图事件处理
    private FastLoanPersonInfoActivity.EditTextTouchListener activityListener=new FastLoanPersonInfoActivity.EditTextTouchListener() {
        // Called when FastLoanPersonInfoActivity reports a touch on one of its edit texts. For the
        // address field it drops focus and dismisses a showing tip; other tags are ignored.
        @Override
        public void onTouchEditText(EditText editText) {
            int tag = 0;
            if (null != editText.getTag() && Utils.isNumber(editText.getTag().toString())) {
                tag = Integer.parseInt(editText.getTag().toString());
            }
            switch (tag) {
                case addressTag:
                    if (addressView != null) {
                        addressView.getEditText().clearFocus();
                    }
                    // 隐藏正在显示的popup
                    if (tipsPopup != null && tipsPopup.isShowing()) {
                        tipsPopup.dismiss();
                    }
                    break;
            }
        }
    };

    //关系变化监控
    private RadioGroupList.OnItemSelectListener groupListener=new RadioGroupList.OnItemSelectListener() {
        @Override
        public boolean allowSelection(int groupId, int id) {
            // Returning false vetoes the selection, and only the education group can be vetoed.
            // Marital changes are always allowed but reset contact one as a side effect.
            boolean allowed = true;
            if (groupId == R.id.marry_group) {
                // Option 1 turns contact one into the fixed spouse row: the name and phone are
                // cleared and the pick-contact row is shown. The toast appears only when some
                // marital option was already checked.
                if (id == 1) {
                    if (marryGroup.getCheckedIndex() != -1) {
                        ToastUtil.showToast("重新选择紧急联系人①");
                    }
                    // 配偶则不需要定义联系人关系
                    contact1SelectView.setVisibility(View.VISIBLE);
                    contact1Layout.setVisibility(View.GONE);
                    relation1 = "";
                    contact1View.setCenterTitle("配偶");
                    contact1View.setClickable(false);
                    contact1View.setRightVisibility(View.INVISIBLE);

                    name1Edit.setText(null);
                    phone1Text.setText(null);
                } else {
                    // Any other option re-enables the relation picker. A leftover spouse label is
                    // cleared together with the contact fields, so a new relation must be picked.
                    contact1SelectView.setVisibility(View.GONE);
                    contact1View.setClickable(true);
                    contact1View.setRightVisibility(View.VISIBLE);
                    String contact1 = contact1View.getCenterTitle();
                    if (!TextUtils.isEmpty(contact1) && contact1.equals("配偶")) {
                        ToastUtil.showToast("重新选择紧急联系人①");
                        contact1Layout.setVisibility(View.GONE);
                        contact1View.setCenterTitle(null);
                        name1Edit.setText(null);
                        phone1Text.setText(null);
                    }
                }
            } else if (groupId == R.id.education_group) {
                // Education is locked when the stored record's auth status is 1; the toast shows
                // getLimitMonth as the number of months.
                if (userData != null && userData.getUserPersonalInfo() != null) {
                    UserPersonalInfoBean infoBean = userData.getUserPersonalInfo();
                    if (infoBean.getEducationAuthStatus() == 1) {
                        ToastUtil.showToast("您的学历信息已通过认证，" + infoBean.getLimitMonth() + "个月内不允许更改！");
                        allowed = false;
                    }
                }
            }
            return allowed;
        }
    };
}
