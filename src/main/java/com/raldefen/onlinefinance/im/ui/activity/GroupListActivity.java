/*
 * Lists chat groups in a pager with a common-group page and, when shown, a project-group page. On
 * first creation the options come from the intent; after recreation they come from the saved
 * state. The options are an optional passed group list, a forward flag with its message, a display
 * type and a select flag. With a passed list, groups are split by type in select mode or all put
 * on the common page otherwise; without one, both lists come from the group cache. Incoming
 * commands reload the lists, and a tap returns, forwards, chats or opens details depending on
 * those options.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_GROUP_TYPE;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.ui.adapter.GroupListAdapter;
import com.raldefen.onlinefinance.im.ui.view.GroupRelativeLayout;
import com.raldefen.onlinefinance.im.ui.view.GroupRelativeLayout.ItemClickCallback;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务群列表
 */
@ELayout(Layout = R.layout.activity_group_list)
public class GroupListActivity extends BelvoRiaBaseActivity implements ItemClickCallback {
    @EWidget(id = R.id.tabPageIndicator)
    private TabPageIndicator tabIndicator;

    @EWidget(id = R.id.vPager)
    private ViewPager mPager;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private boolean tranSend;
    /**
     * Compared with MyFriendActivity.DISPLY_TYPE values in onGroupClicked to choose what a tap
     * does.
     */
    private int type = 0;// 显示类型，对应MyFriendActivity.DISPLY_TYPE

    private GroupRelativeLayout commonLayout, projectLayout;
    private List<group_info> projectGroups, commonGroups;// 项目群，普通群列表
    private GroupListAdapter commonAdapter, projectAdapter;// 群列表显示Adapter
    /**
     * Null means the screen shows the cached groups; non-null means it shows only this list,
     * titled "加入的群".
     */
    private ArrayList<group_info> groups;// 传入的群列表

    private ChatMessage transMsg;
    /**
     * Read from the "keyboolean" key. When true, a passed list is split into common and project
     * groups, and taps select a group instead of opening its details.
     */
    private boolean selectMode = false;

    @Override
    public void initView(View contentView, Bundle bundle) {
        super.initView(contentView, bundle);

        setupPager(getIntent(), bundle);
    }

    private void setupPager(Intent intent, Bundle savedInstanceState) {
        // A recreated activity restores from the keys written in onSaveInstanceState, so both
        // branches must read the same keys. transMsg is only read when tranSend is true.
        if (savedInstanceState != null) {
            groups = (ArrayList<group_info>) savedInstanceState.getSerializable("groups");
            tranSend = savedInstanceState.getBoolean("tranSend", false);
            if (tranSend) {
                transMsg = (ChatMessage) savedInstanceState.getSerializable("transMsg");
            }
            type = savedInstanceState.getInt("type", 0);
            // 当选择群的时候是否要检索项目群
            selectMode = savedInstanceState.getBoolean("keyboolean", false);
        } else {
            groups = (ArrayList<group_info>) intent.getSerializableExtra("groups");
            // 判断是否是转发消息
            tranSend = getIntent().getBooleanExtra("tranSend", false);
            type = getIntent().getExtras().getInt("type", 0);
            if (tranSend) {
                transMsg = (ChatMessage) getIntent().getSerializableExtra("transMsg");
            }
            selectMode = getIntent().getBooleanExtra("keyboolean", false);
        }

        // Pages are added in the order common, then project. This must match the order of titles
        // in R.array.group_type, because getPageTitle indexes that array by page position.
        List<GroupRelativeLayout> views = new ArrayList<GroupRelativeLayout>();
        commonLayout = new GroupRelativeLayout(this);
        commonLayout.setOOnItemClickedListener(this);
        views.add(commonLayout);
        projectLayout = new GroupRelativeLayout(this);
        projectLayout.setOOnItemClickedListener(this);

        // 显示我加入群的时候不在显示项目群，当选择群的时候显示显示项目群
        if (groups != null && !selectMode) {
            projectLayout = null;
            tabIndicator.setVisibility(View.GONE);
        } else {
            views.add(projectLayout);
        }

        String[] mTitles = getResources().getStringArray(R.array.group_type);

        ViewPagerAdapter mAdapter = new ViewPagerAdapter(views, mTitles);
        mPager.setAdapter(mAdapter);

        // 绑定关系
        tabIndicator.setViewPager(mPager);
        // Called only after the pager and indicator are bound, so the page views already exist
        // when their list data is set.
        loadGroups(true);
        Logs.v("测试群信息", "initData(Intent intent, Bundle savedInstanceState)");

    }

    /**
     * The pages are the GroupRelativeLayout views themselves. instantiateItem returns the view as
     * the page key, so isViewFromObject can compare by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<GroupRelativeLayout> pageViews;
        private String[] mTitles;

        public ViewPagerAdapter(List<GroupRelativeLayout> xx, String[] titles) {
            pageViews = xx;
            mTitles = titles;
        }

        @Override
        public int getCount() {
            Logs.v("测试群信息", "ViewPagerAdapter");
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mTitles needs at least as many entries as there are pages, or this index fails.
            return mTitles[position];
        }

    }

    // 加载群列表并刷新页面
    private void loadGroups(boolean isFirst) {

        // Both lists are rebuilt from scratch on every call, so a reload never keeps stale
        // entries.
        commonGroups = new ArrayList<group_info>();
        projectGroups = new ArrayList<group_info>();

        // With a passed list, the cache is not read at all.
        if (groups != null) {
            mTitleView.setTitle("加入的群");
            if (selectMode) {
                for (int i = 0; i < groups.size(); i++) {
                    group_info group = groups.get(i);
                    // group_type is compared through ByteStrUtil.intValue. Only the project-group
                    // value goes to projectGroups; every other value counts as a common group.
                    if (ByteStrUtil.intValue(group.group_type) == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                        projectGroups.add(group);
                    } else {
                        commonGroups.add(group);
                    }
                }

            } else {
                // 把全部的数据添加到普通群里面去
                commonGroups.addAll(groups);
                // Keeps the project page out on every reload; setupPager has already left it out
                // of the pager in this case.
                projectLayout = null;
            }

        } else {
            // Both cache results are used directly and must be non-null, since isEmpty() is called
            // on them next.
            commonGroups = GroupCache.getInstance().findAllCommonGroupList(this);
            projectGroups = GroupCache.getInstance().findAllProjGroupList(this);
            if (commonGroups.isEmpty() && projectGroups.isEmpty()) {
                if (isFirst) {
                }
            }
        }
        // New adapters are built on each reload instead of updating the old ones.
        commonAdapter = new GroupListAdapter(this, commonGroups);
        projectAdapter = new GroupListAdapter(this, projectGroups);
        String sorece = "";
        // 选择群的时候区分普通群和项目群
        if (selectMode) {
            // Example: with 3 common groups, the common page reads "3个普通群" in select mode and
            // "3个群" otherwise.
            sorece = commonGroups.size() + "个普通群";
        } else {
            sorece = commonGroups.size() + "个群";
        }
        commonLayout.setListData(commonAdapter, sorece);
        // projectLayout is null whenever the project page was dropped, so only shown pages get
        // data; with 2 project groups the label reads "2个项目群".
        if (projectLayout != null) {
            projectLayout.setListData(projectAdapter, projectGroups.size() + "个项目群");
        }
        Logs.v("测试群信息", "initData(boolean fromNet)");
    }

    /**
     * Follows the same steps as loadGroups, except that in cache mode the group with groupId is
     * deleted from GroupCache before both lists are read again. A passed list is left unchanged.
     */
    private void reloadAfterDelete(boolean isFirst, int groupId) {
        commonGroups = new ArrayList<>();
        projectGroups = new ArrayList<>();

        if (groups != null) {
            mTitleView.setTitle("加入的群");
            if (selectMode) {
                for (int i = 0; i < groups.size(); i++) {
                    group_info group = groups.get(i);
                    if (ByteStrUtil.intValue(group.group_type) == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                        projectGroups.add(group);
                    } else {
                        commonGroups.add(group);
                    }
                }

            } else {
                // 把全部的数据添加到普通群里面去
                commonGroups.addAll(groups);
                projectLayout = null;
            }

        } else {
            // Deleting before the two reads keeps the removed group out of the refreshed lists.
            GroupCache.getInstance().deleteGroup(OnLineApplication.getContext(), groupId);
            commonGroups = GroupCache.getInstance().findAllCommonGroupList(this);
            projectGroups = GroupCache.getInstance().findAllProjGroupList(this);
            if (commonGroups.isEmpty() && projectGroups.isEmpty()) {
                if (isFirst) {
                }
            }
        }
        commonAdapter = new GroupListAdapter(this, commonGroups);
        projectAdapter = new GroupListAdapter(this, projectGroups);
        String sorece = "";
        // 选择群的时候区分普通群和项目群
        if (selectMode) {
            sorece = commonGroups.size() + "个普通群";
        } else {
            sorece = commonGroups.size() + "个群";
        }
        commonLayout.setListData(commonAdapter, sorece);
        if (projectLayout != null) {
            projectLayout.setListData(projectAdapter, projectGroups.size() + "个项目群");
        }
        Logs.v("测试群信息", "initData(boolean fromNet)");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // groups and transMsg are written only when present; after recreation, setupPager reads
        // null for a missing key.
        if (groups != null) {
            outState.putSerializable("groups", groups);
        }
        outState.putBoolean("tranSend", tranSend);
        if (transMsg != null) {
            outState.putSerializable("transMsg", transMsg);
        }
        outState.putBoolean("keyboolean", selectMode);
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
        Logs.v("测试群信息", "onSaveInstanceState");
    }

    @Override
    public int[] registerReceiveCmdId() {
        Logs.v("测试群信息", "registerReceiveCmdId");
        // These are the command ids this screen receives; each one listed here has a branch in
        // onHandCommand below.
        int[] cmdIds = new int[]{5007, 5008, 5011, 5012, 3000, 666009, -3000, 6038};
        return cmdIds;
    }

    @Override
    public void onHandCommand(int cmdId, Object data) {
        Logs.v("测试群信息", "onHandCommand");
        super.onHandCommand(cmdId, data);
        // Every received command closes the progress dialog first, whatever its id.
        dismissProgress();
        switch (cmdId) {
            // These ids reload the lists without deleting anything.
            case 5008:
            case 5007:
            case 3000:
            case 5011:
            case 5012:
                loadGroups(false);
                break;
            case 6038:
                // A null payload skips the reload for 6038. A reload failure is logged instead of
                // escaping the command handler.
                if (data != null) {
                    try {
                        loadGroups(false);
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }

                break;
            case -3000:
                // 通讯超时
                showToast("连接超时");
                break;
            case 666009:// 删除群后重新加载
                // The payload must be the deleted group's Integer id; a null payload would fail
                // when unboxed into the int parameter.
                reloadAfterDelete(false, (Integer) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClicked(Object data) {
        onGroupClicked((group_info) data);
    }

    public void onGroupClicked(group_info group) {
        Logs.v("测试群信息", "clickItem");
        if (group != null) {
            // Selection behaviour applies in select mode and whenever cached groups are shown.
            // Only a passed list outside select mode opens the group's detail screen.
            if (selectMode || groups == null) {
                if (type == MyFriendActivity.DISPLY_TYPE.SINGL_GROUP_OR_USER.getValue()) {
                    // Sends the chosen group through framework command 5029 and closes, without
                    // setting an activity result.
                    ICommand command = new ICommand(5029);
                    command.setData(group);
                    Facede.getInstance().sendCommand(command);
                    finish();
                } else if (type == MyFriendActivity.DISPLY_TYPE.SHARE_LIST.getValue()) {
                    // Returns the group to the caller under "data" with RESULT_OK.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", group);
                    intent.putExtras(bundle);

                    this.setResult(RESULT_OK, intent);
                    this.finish();
                } else {
                    // 转发消息
                    if (tranSend && transMsg != null) {
                        // Forwards only when forwarding was requested and a message is present,
                        // using the group's id and type; otherwise the tap opens the group chat.
                        MsgTranSendUtil.tranSendMsg(OnLineApplication.getContext(), transMsg,
                                ByteStrUtil.intValue(group.group_id), true, group.group_type.intValue());
                        finish();
                    } else {
                        // 开始会话
                        toGroupChat(group, false, null);
                    }
                }

            } else {
                // 显示我加入的群，进入群详情
                Bundle bundle = new Bundle();
                // GroupDetailActivity receives the group id as an int under "gid".
                bundle.putInt("gid", ByteStrUtil.intValue(group.group_id));
                changeView(GroupDetailActivity.class, bundle);
            }
        }

    }


}
