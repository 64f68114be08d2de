/*
 * Shows the members of one group, other than the current user, so one can be picked for an @
 * mention, and filters them as search text changes. The group id comes from saved state or intent
 * extras and is saved again on rotation. initData reads the members from GroupUserCache, feeds the
 * adapter and installs the search watcher. A tap returns the member's nickname and user id to the
 * caller.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.ui.adapter.GroupMemberAdapter;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要@的群成员
 */
@ELayout(Layout = R.layout.activity_at_user)
public class AtUserAct extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener {

    @EWidget(id = R.id.mList)
    private ListView mListView;

    private int groupId;
    private List<GroupUserMaping> groupUsers;
    private List<GroupUserMaping> filteredUsers;
    private GroupMemberAdapter adapter;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    @Override
    public void initView(View mRootView, Bundle savedInstanceState) {
        super.initView(mRootView, savedInstanceState);
        // Saved state takes precedence over the intent so the same group is reloaded after
        // recreation; with neither, groupId stays 0.
        if(savedInstanceState != null) {
            groupId = savedInstanceState.getInt("gid");
        } else if(getIntent().getExtras() != null) {
            groupId = getIntent().getExtras().getInt("gid");
        }
        initData();
    }

    @EWidget(id = R.id.etSearch)
    private EditText searchEdit;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("gid", groupId);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        // When the cache has no entry for the group, no adapter, click listener or search watcher
        // is set up.
        SparseArray<GroupUserMaping> users = GroupUserCache.getInstance().getAllUserByGroupId(groupId);
        if (users != null) {
            groupUsers = new ArrayList<>();
            GroupUserMaping user;
            for (int i = 0; i < users.size(); i++) {
                user = users.get(users.keyAt(i));
                // Skips the signed-in account so users cannot mention themselves.
                if (AccountUtil.getInstance().getUser().getAccountId() == user.getUserId()) {
                    continue;
                }
                groupUsers.add(user);
            }
            adapter = new GroupMemberAdapter(this, groupUsers);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(groupUsers == null || groupUsers.size() < 1 || adapter == null) {
                        return;
                    }
                    // Blank input (after trimming) restores the full list. Otherwise members whose
                    // nickname or alias contains the untrimmed text are copied into the reused
                    // filteredUsers list.
                    if(StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
                        adapter.setMembers(groupUsers);
                    } else {
                        if(filteredUsers == null) {
                            filteredUsers = new ArrayList<>();
                        }
                        filteredUsers.clear();
                        for(int i = 0; i < groupUsers.size(); i++) {
                            if(groupUsers.get(i).getNickName().contains(s.toString()) || groupUsers.get(i).getAliasName().contains(s.toString())) {
                                filteredUsers.add(groupUsers.get(i));
                            }
                        }
                        adapter.setMembers(filteredUsers);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns the nickname as "data" and the user id as "chatId" with RESULT_OK.
        GroupUserMaping maping = adapter.getMember(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("data", maping.getNickName());
        bundle.putInt("chatId", maping.getUserId());
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }

}
