/*
 * Shows the members of one group, read from GroupUserCache, and in delete mode lets the user pick
 * other members and remove them. initView reads the group id and the mode from the intent extras,
 * builds the rows in loadData, then wires the title's right button and the item clicks. A tap
 * either toggles the row in selectedUsers or opens that user's profile. The right button asks for
 * confirmation and sends a remove request; on success it clears the cache, returns the removed ids
 * as the activity result and finishes. selectedUsers is shared by the click handler, the button
 * label and the request.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_MEMBER_TYPE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.ui.adapter.GroupUserAdapter;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.UserItem;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：群内用户
 */
@ELayout(Layout = R.layout.activity_group_user_list)
public class GroupUserListAct extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra keys a caller puts in the intent that starts this screen; both are read in initView.
     */
    public static class IntentKeys {
        /**
         * int 类型.
         */
        public static final String GROUP_ID = "group_id";

        /**
         * boolean 类型.
         */
        public static final String IS_DELETE_MODEL = "is_delete_model";
    }

    /**
     * Key under which the result intent carries the removed user ids; it is set only after a
     * successful removal.
     */
    public static class DeleteResultKeys {
        /**
         * int[] 类型.
         */
        public static final String DELETE_IDS = "delete_ids";
    }

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private Button rightButton;
    @EWidget(id = R.id.list)
    private ListView mList;

    /**
     * Group whose members are listed; it stays 0 when the intent has no extras.
     */
    private int groupId;

    private GroupUserAdapter userAdapter;

    /**
     * When true, taps toggle selection instead of opening profiles, and the right button is shown
     * and wired.
     */
    private boolean deleteMode;
    /**
     * Members checked for removal, in the order they were checked; their ids are sent in that same
     * order.
     */
    private List<UserItem> selectedUsers = new ArrayList<>();
    /**
     * Rows shown by the adapter; built in loadData and shrunk after a successful removal.
     */
    private ArrayList<UserItem> mUserList = null;

    @Override
    public void initView(View resource, Bundle savedInstanceState) {
        super.initView(resource, savedInstanceState);
        // The extras must be read before loadData, because loadData uses groupId and hands
        // deleteMode to the adapter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getInt(IntentKeys.GROUP_ID);
            deleteMode = bundle.getBoolean(IntentKeys.IS_DELETE_MODEL);
        }

        loadData();

        // The button is looked up even outside delete mode because updateDeleteButton below always
        // sets its text and enabled state.
        rightButton = (Button) mTitleView.findViewById(R.id.right_btn);
        if (deleteMode) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("删除");
            rightButton.setOnClickListener(this);
        }

        mList.setOnItemClickListener(this);
        // Nothing is selected yet, so this disables the button and gives it the plain label.
        updateDeleteButton();
    }

    /**
     * Orders the rows as main members first, then the current user, then everyone else in map key
     * order. Example: A (normal), B (main), C (current user, normal) gives [A], then [B, A]; C is
     * held back and inserted at index min(1, 2) = 1, giving [B, C, A].
     */
    private void loadData() {
        SparseArray<GroupUserMaping> userMap = GroupUserCache.getInstance().getAllUserByGroupId(groupId);
        mUserList = new ArrayList<>();
        boolean containsMine = false;
        UserItem mineItem = null;
        for (int i = 0; i < userMap.size(); i++) {
            UserItem userItem = new UserItem();
            // Entries are read by key through keyAt, and null mappings are skipped without adding
            // a row.
            GroupUserMaping map = userMap.get(userMap.keyAt(i));
            if (map == null) { continue; }
            userItem.setMap(map);
            userItem.setType(0);
            // The current user is recognised by comparing the member's id with the logged-in
            // account id.
            boolean isMine = (map.getUserId() == AccountUtil.getInstance().getUser().getAccountId());
            if (isMine) {
                containsMine = true;
                mineItem = userItem;
            }

            if (map.getMember_type() == E_MEMBER_TYPE.TYPE_MAIN_MEMBER) {
                // Main members go to the front; if there are several, later ones end up ahead of
                // earlier ones.
                mUserList.add(0, userItem);
                // A current user who is the main member already sits at the front, so the later
                // insertion is cancelled to avoid showing them twice.
                if (isMine) {
                    mineItem = null;
                    containsMine = false;
                }
            } else {
                // A current user who is not a main member is held back here and placed after the
                // loop.
                if (!isMine) {
                    mUserList.add(userItem);
                }
            }
        }

        // the current user goes right after the group owner
        if (containsMine && mineItem != null) {
            // min guards an empty list: with no main member and no other rows, size is 0 and the
            // user goes in at index 0.
            mUserList.add(Math.min(1, mUserList.size()), mineItem);
        }

        userAdapter = new GroupUserAdapter(this, mUserList, deleteMode);
        mList.setAdapter(userAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserItem item = userAdapter.getUser2(position);
        if (deleteMode) {
            // The current user's own row ignores taps in delete mode, so their id never reaches
            // the removal request.
            if (item.getMap().getUserId() != AccountUtil.getInstance().getUser().getAccountId() ) {
                item.setIsSelect(!item.isSelect());

                if (item.isSelect()) {
                    selectedUsers.add(item);
                } else {
                    // Tapping a selected row again drops that same item object from the selection.
                    selectedUsers.remove(item);
                }

                // Redraws the rows so the new select flag shows, then refreshes the count on the
                // button.
                userAdapter.notifyDataSetChanged();
                updateDeleteButton();
            }
        } else {
            // Outside delete mode a tap opens the member's profile, passing the user id under
            // "mid".
            Intent userintent = new Intent(GroupUserListAct.this, UserInfoActivity.class);
            userintent.putExtra("mid",item.getMap().getUserId());
            startActivity(userintent);
        }
    }

    /**
     * Example: with two members selected the label reads 删除(2) and the button is enabled; with
     * none it is disabled and reads 删除.
     */
    private void updateDeleteButton() {
        if (selectedUsers.size() > 0) {
            rightButton.setEnabled(true);
            rightButton.setText("删除" + "(" + selectedUsers.size() + ")");
        } else {
            rightButton.setEnabled(false);
            rightButton.setText("删除");
        }
    }

    @Override
    public void onClick(final View v) {
        // The size check repeats the button's disabled state, so an empty request is never built.
        if (v == rightButton && selectedUsers.size() > 0) {
            CommonDialog dialog = CommonDialog.create(GroupUserListAct.this, CDialogType.C_TYPE_TEXT);
            // The dialog cannot be closed by touching outside it, and it is 70% of the screen
            // width, e.g. 1080 px gives 756.
            dialog.setTouchOutsideCancelable(false).setDialogWidth((int)(Tools.getScreenPixelsWidth(this) * 0.7)).
                    setContentGravity(Gravity.CENTER).
                    setListener(new DialogCallback() {
                        @Override
                        public boolean okBtnClick(CommonDialog dialog) {
                            // The ids are copied from the selection as it stands when the user
                            // confirms.
                            final int[] ids = new int[selectedUsers.size()];
                            for (int i = 0; i < selectedUsers.size(); i++) {
                                ids[i]= selectedUsers.get(i).getMap().getUserId();
                            }

                            IMessage message = IMRequestBuilder.buildRemoveUserMessage(groupId, ids, new RequestCallback() {
                                @Override
                                public void successFul(Object obj) {
                                    dismissProgress();
                                    // The success payload is cast to int[]; these ids drive both
                                    // the cache cleanup and the returned result.
                                    int[] deleteIds = (int[]) obj;
                                    GroupUserCache.getInstance().clearUserFromGroup(groupId, deleteIds);
                                    // The selected rows are dropped from the shown list before the
                                    // result is set and the screen closes.
                                    for (int i = 0; i < selectedUsers.size(); i++) {
                                        mUserList.remove(selectedUsers.get(i));
                                    }

                                    userAdapter.notifyDataSetChanged();
                                    Intent intent = new Intent();
                                    intent.putExtra(DeleteResultKeys.DELETE_IDS, deleteIds);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void fail(int errorCode, String rtnCode, String rtnMsg) {
                                    // On failure the progress is hidden and the server message is
                                    // shown; the selection is kept, so the user can confirm again.
                                    dismissProgress();
                                    showToast(rtnMsg);
                                }
                            });
                            // The ids are attached to the message as carry data before it is
                            // handed to IMClient.
                            message.setCarryData(ids);
                            IMClient.getInstance().sendMessage(message);
                            // The progress shown here is dismissed in both callbacks.
                            showProgress("");
                            return super.okBtnClick(dialog);
                        }

                        @Override
                        public boolean cancelBtnClick(CommonDialog dialog) {
                            return super.cancelBtnClick(dialog);
                        }
                    }).showWithText("提示", getString(R.string.confirm_delete),
                    getString(R.string.common_confirm), getString(R.string.common_cancel));
        }
    }
}
