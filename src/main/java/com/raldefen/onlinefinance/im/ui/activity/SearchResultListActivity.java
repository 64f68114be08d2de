/*
 * Shows the result of a contact search, passed in as JSON text in an intent extra. The first entry
 * of the "user" array becomes a profile card in a list header, and each "group" entry becomes a
 * list row. onCreate builds the header, click listeners, image loader, then the empty list and
 * adapter, and only then parses the JSON, because parsing fills views and the adapter's list
 * created by the earlier steps. Tapping the header card opens that user's profile. Tapping a group
 * row opens the group's detail screen with its id and name.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.SearchItemMdl;
import com.raldefen.onlinefinance.im.model.UserDetailInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.adapter.SearchContactAdapter;
import com.raldefen.onlinefinance.new_im.bean.SearchGroupBean;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ELayout(Layout = R.layout.contact_search_result_layout)
public class SearchResultListActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the JSON text; the object may hold a "user" array and a "group" array,
     * and either may be missing.
     */
    public static final String LIST_DATA_EXTRA = "listData";

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    @EWidget(id = R.id.listview)
    private ListView listView;

    /**
     * The adapter is built on this same list instance, so parsing must append to it and then
     * notify rather than replace it.
     */
    private List<SearchItemMdl> searchItems = null;
    private SearchContactAdapter searchAdapter;

    private TextView resultKeyTv;
    private TextView descTv;
    private TextView nameTv;
    private ImageView partnerMedal, identifyMedal, guaranteeMedal;
    private CircleImageView avatarView;
    private RelativeLayout contactItemLayout;
    private BitmapDisplayConfig displayConfig;
    private FinalBitmap bitmap;
    private TextView groupLabelTv;
    private TextView moreCpyTv;


    /**
     * The order matters: initHeaderView assigns moreCpyTv, which initListener uses; bitmap and
     * displayConfig must exist before showUserInfo runs; initData must create searchItems and the
     * adapter before parseSearchResult appends to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView.setTitle("搜索结果");
        initHeaderView();
        initListener();
        bitmap = FinalBitmap.create(this);
        displayConfig = bitmap.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        initData();
        String listData = getIntent().getStringExtra(LIST_DATA_EXTRA);
        parseSearchResult(listData);

    }

    //初始化头部信息
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is added here, before initData calls setAdapter; on older Android versions
        // addHeaderView throws if called after the adapter is set.
        View headerView = inflater.inflate(R.layout.search_result_contact_header, null);
        listView.addHeaderView(headerView);
        avatarView = (CircleImageView) headerView.findViewById(R.id.ivContactAvater_item);
        nameTv = (TextView) headerView.findViewById(R.id.tvContactName_item);
        descTv = (TextView) headerView.findViewById(R.id.tvContactDesc_item);
        identifyMedal = (ImageView) headerView.findViewById(R.id.medal_identify);
        guaranteeMedal = (ImageView) headerView.findViewById(R.id.medal_guarantee);
        partnerMedal = (ImageView) headerView.findViewById(R.id.medal_partner);
        contactItemLayout = (RelativeLayout) headerView.findViewById(R.id.layoutContactItem);
        resultKeyTv = (TextView) headerView.findViewById(R.id.tvContactResultKey);
        groupLabelTv = (TextView) headerView.findViewById(R.id.tv_label_group_result);
        // The card, key label and all medals start hidden; showUserInfo reveals them only when a
        // user result is present, so a group-only search shows no empty card.
        contactItemLayout.setVisibility(View.GONE);
        resultKeyTv.setVisibility(View.GONE);
        identifyMedal.setVisibility(View.GONE);
        guaranteeMedal.setVisibility(View.GONE);
        partnerMedal.setVisibility(View.GONE);
        // The card's tag is set in showUserInfo, and onClick reads the user back from it.
        contactItemLayout.setOnClickListener(this);

        // This view is looked up in the activity layout, not in the header.
        moreCpyTv = (TextView) findViewById(R.id.tv_more_cpy);
    }

    private void initListener() {
        moreCpyTv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the header, so row positions are shifted by one: position 3 maps
                // to adapter item 2. Only items carrying group_info start navigation.
                if (position != 0) {
                    SearchItemMdl entity = searchAdapter.getSearchItem(position - 1);
                    if (entity.group_info != null) {
                        Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("gid", entity.group_info.getGid());
                        bundle.putString("groupName", entity.group_info.getgName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * 解析搜索结果
     */
    private void parseSearchResult(String jsonData) {
        // A malformed group element makes getJSONObject throw before addAll runs, so no groups are
        // added. A user card already shown stays visible, because the exception is only logged.
        try {
            JSONObject json = new JSONObject(jsonData);

            //解析用户
            JSONArray userArray = json.optJSONArray("user");
            if (userArray != null && userArray.length() > 0) {
                // Only the first user element is shown; any further users are ignored.
                showUserResult(userArray.getJSONObject(0));
            }

            //解析群
            JSONArray groupArray = json.optJSONArray("group");
            if (groupArray != null && groupArray.length() > 0) {
                List<SearchGroupBean> groupList = new ArrayList<>();
                SearchGroupBean groupBean;
                for (int index = 0; index < groupArray.length(); index++) {
                    groupBean = new SearchGroupBean();
                    JSONObject object = groupArray.getJSONObject(index);
                    // The opt getters return 0 or an empty string for missing keys, so absent
                    // fields never throw.
                    groupBean.setGid(object.optInt("group_id"));
                    groupBean.setgName(object.optString("group_name"));
                    groupBean.setgAvatar(object.optString("group_avatar"));
                    groupBean.setLocation(object.optString("group_loc"));
                    groupBean.setIntrol(object.optString("group_intro"));
                    groupList.add(groupBean);
                }
                // The group label is shown only when at least one group was parsed, and hidden
                // otherwise.
                groupLabelTv.setVisibility(View.VISIBLE);
                searchItems.addAll(toSearchItems(groupList));
                searchAdapter.notifyDataSetChanged();
            } else {
                groupLabelTv.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the detail model from JSON and copies over the state of any cached user with the same
     * mid. The merged user is then written to the friend cache before display, so a known contact
     * keeps its cached state instead of the state in the payload.
     */
    private void showUserResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            UserDetailInfo userDetailInfo = new UserDetailInfo(jsonObject);
            UserInfo friend = FriendCache.getInstance().findUserByMid(this, userDetailInfo.getmId());
            if (friend != null) {
                userDetailInfo.setState(friend.getState());
            }
            FriendCache.getInstance().addUser(this, userDetailInfo);
            showUserInfo(userDetailInfo);
        } else {
            resultKeyTv.setVisibility(View.GONE);
            contactItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each group bean in a search item that has only group_info set, keeping the order; an
     * empty list gives an empty result.
     */
    private List<SearchItemMdl> toSearchItems(List<SearchGroupBean> groupList) {
        List<SearchItemMdl> result = new ArrayList<>();
        int count = groupList.size();
        for (int i = 0; i < count; i++) {
            SearchGroupBean group = groupList.get(i);
            SearchItemMdl item = new SearchItemMdl();
            item.group_info = group;
            result.add(item);
        }
        return result;
    }

    /**
     * desc:显示用户信息
     */
    public void showUserInfo(UserDetailInfo userInfo) {
        if (userInfo != null) {
            // The detail object stored here is what onClick later casts to UserInfo for the
            // profile launch.
            contactItemLayout.setTag(userInfo);
            contactItemLayout.setVisibility(View.VISIBLE);
            resultKeyTv.setVisibility(View.VISIBLE);
            bitmap.display(avatarView, userInfo.getAvatar(), displayConfig);
            nameTv.setText(userInfo.getNickName().trim());

            descTv.setText(userInfo.getIntrolduction() == null ? "" : userInfo.getIntrolduction());
            // Gender 2 puts the female icon to the right of the name, 1 puts the male icon, and
            // any other value clears the drawable.
            if (userInfo.getGender() == 2) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_icon_female, 0);
            } else if (userInfo.getGender() == 1) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_icon_male, 0);
            } else {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (userInfo.getIdentity() == 1) {
                identifyMedal.setVisibility(View.VISIBLE);
            } else {
                identifyMedal.setVisibility(View.GONE);
            }
            // Guarantee 0 hides both medals. Any other value shows the guarantee medal, and the
            // micro-company check wins over the level. Example: guarantee 3 with isMicroCompany
            // true shows the company image, and the partner medal stays hidden because the else-if
            // chain stops at the first branch.
            if (userInfo.getGuarantee() == 0) {
                guaranteeMedal.setVisibility(View.GONE);
                partnerMedal.setVisibility(View.GONE);
            } else {
                partnerMedal.setVisibility(View.GONE);
                guaranteeMedal.setVisibility(View.VISIBLE);
                if (userInfo.isMicroCompany()) {
                    // 小微企业担保
                    guaranteeMedal.setImageResource(R.drawable.guarantee_confirm_company);
                } else if (userInfo.getGuarantee() == 1) {
                    guaranteeMedal.setImageResource(R.drawable.icon_medal_guarantee_x);
                } else if (userInfo.getGuarantee() == 2) {
                    guaranteeMedal.setImageResource(R.drawable.icon_medal_guarantee_d);
                } else if (userInfo.getGuarantee() == 3) {
                    guaranteeMedal.setImageResource(R.drawable.icon_medal_guarantee_d);
                    partnerMedal.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * The adapter keeps a reference to searchItems, which parseSearchResult later fills.
     */
    private void initData() {
        searchItems = new ArrayList<SearchItemMdl>();
        searchAdapter = new SearchContactAdapter(this, searchItems);
        listView.setAdapter(searchAdapter);
    }

    /**
     * Only the header card has a case here; it opens the profile with the card's mid and a
     * friend_source_type of 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutContactItem:
                UserInfo user = (UserInfo) v.getTag();
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("mid", user.getmId());
                intent.putExtra("friend_source_type", 1);
                startActivity(intent);
                break;
        }
    }
}
