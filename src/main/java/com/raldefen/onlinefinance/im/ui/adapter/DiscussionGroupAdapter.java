/*
 * Shows the members of a discussion group as cells capped at MAX_SIZE, with optional add and edit
 * action tiles in the last visible cells. getView stamps each bound UserItem with a type (0
 * member, 1 add, 2 edit) and tags it on the avatar and action views; onClick reads that type to
 * either fire the callback or open the member's profile. addItems inserts new members before the
 * action placeholders and may append an edit placeholder, while removeUsers deletes members by
 * user id and may drop that placeholder again, so hasEditItem must track whether the list holds
 * one.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import EnumDefinition.E_MEMBER_TYPE;
import EnumDefinition.E_PROJECT_ROLE_TYPE;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.new_im.bean.UserItem;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class DiscussionGroupAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * At most this many cells are shown, however long the data list is.
     */
    public static final int MAX_SIZE = 20;

    private LayoutInflater inflater;
    private List<UserItem> dataList;
    private FinalBitmap mFb;
    /**
     * When set, the last visible cell (edit) and/or the one before it (add) are drawn as action
     * tiles instead of members.
     */
    private boolean hasAddItem = false, hasEditItem = false;
    private Context context;
    private BitmapDisplayConfig displayConfig;
    private ResultCallback listener;// 1-->add 2-->edit

    @Override
    public Object getItem(int position) {
        return getUserItem(position);
    }

    public void setHasAddItem(boolean hasAddItem) {
        this.hasAddItem = hasAddItem;
    }

    public void setHasEditItem(boolean hasEditItem) {
        this.hasEditItem = hasEditItem;
    }

    public DiscussionGroupAdapter(Context context, List<UserItem> dataList, ResultCallback listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFb = FinalBitmap.create(context);
        displayConfig = mFb.loadDefautConfig();
        displayConfig.setCornerPx(6);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    public void setDataList(List<UserItem> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null gives 0, otherwise min(size, MAX_SIZE): 12 items give 12, 25 give 20.
        return dataList == null || dataList.size() <= MAX_SIZE ? (dataList == null ? 0 : dataList.size()) : MAX_SIZE;
    }

    public UserItem getUserItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscussionGroupHolder holder;
        if (convertView == null) {
            holder = new DiscussionGroupHolder();
            convertView = inflater.inflate(R.layout.discussion_group_info_item, parent,
                    false);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.lay);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.itemImage);
            holder.tagView = (ImageView) convertView.findViewById(R.id.imgTag);
            holder.actionView = (ImageView) convertView.findViewById(R.id.actionImage);
            holder.textView = (TextView) convertView.findViewById(R.id.itemText);

            holder.deleteView = (ImageView) convertView.findViewById(R.id.deleteId);

            convertView.setTag(holder);
        }
        // Read back in both paths, so fresh and recycled views bind the same way.
        holder = (DiscussionGroupHolder) convertView.getTag();

        // Action tiles take their items from the end of the list, not from the position; with 25
        // items and both flags, cell 18 shows item 23 (add) and cell 19 shows item 24 (edit),
        // while with 5 items the add and edit cells are 3 and 4, matching their own indexes.
        UserItem item = isAddItem(position) ? dataList.get(hasEditItem ? dataList.size() - 2 : dataList.size() - 1)
                : (isEditItem(position) ? dataList.get(dataList.size() - 1) : dataList.get(position));
        holder.deleteView.setVisibility(View.GONE);

        if (!isAddItem(position) && !isEditItem(position)) {
            // The type is written onto the data item itself so onClick can dispatch without
            // knowing the position.
            item.setType(0);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.actionView.setVisibility(View.GONE);
            mFb.displayThumbnail(holder.avatar, item.getMap().getAvator(), displayConfig);

            if (!TextUtils.isEmpty(item.getMap().getAliasName())) {
                holder.textView.setText(item.getMap().getAliasName().trim());
            } else {
                holder.textView.setText(item.getMap().getNickName().trim());
            }
            // The tag icon is hidden first so a recycled cell does not keep a stale badge when no
            // branch below matches.
            holder.tagView.setVisibility(View.GONE);
            if (item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_BORROWER_BIZ_TYPE) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.jie_icon_flag);
            } else if (item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_BIZ_TYPE
                    || item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_INVESTMENT_BIZ_TYPE) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.dan_flag_icon);
            } else if (item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_INVESTMENT_BIZ_TYPE) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.tou_icon_flag);
            } else if (item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_BIZ_TYPE
                    || item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_INVESTMENT_BIZ_TYPE) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.jin_icon_flag);
            }
            // For unknown and ordinary roles the member type decides: main members get the admin
            // icon, others have the badge hidden.
            if (item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_UNKNOWN_BIZ_TYPE || item.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_ORDINARY_PEOPLE_BIZ_TYPE) {
                if (E_MEMBER_TYPE.TYPE_MAIN_MEMBER == item.getMap().getMember_type()) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setImageResource(R.drawable.group_admin_icon);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.textView.setText("");
            // INVISIBLE keeps the content's space so action tiles stay the same size as member
            // cells.
            holder.contentLayout.setVisibility(View.INVISIBLE);
            holder.actionView.setVisibility(View.VISIBLE);
            if (isAddItem(position)) {
                item.setType(1);
                holder.actionView.setImageResource(R.drawable.selector_add_dotted_line);
            } else {
                item.setType(2);
                holder.actionView.setImageResource(R.drawable.selector_edit_dotted_line);
            }
        }
        // Both views carry the item on every bind, so a click on a recycled cell reports the item
        // now shown.
        holder.actionView.setTag(item);
        holder.actionView.setOnClickListener(this);

        holder.avatar.setTag(item);
        holder.avatar.setOnClickListener(this);
        return convertView;
    }

    private boolean isAddItem(int position) {
        // With both flags the add cell is MAX_SIZE - 2 or size - 2, whichever comes first; with
        // only the add flag it is the last visible cell, e.g. 7 items and no edit tile puts it at
        // position 6.
        return hasAddItem ? (hasEditItem ? (dataList.size() > MAX_SIZE ? (MAX_SIZE - 2) : dataList.size() - 2)
                : (dataList.size() > MAX_SIZE ? (MAX_SIZE - 1) : dataList.size() - 1)) == position : false;
    }

    private boolean isEditItem(int position) {
        // The edit cell, when enabled, is always the last visible cell: position 19 for long
        // lists, size - 1 otherwise.
        return hasEditItem ? (dataList.size() > MAX_SIZE ? (MAX_SIZE - 1) : dataList.size() - 1) == position : false;
    }

    @Override
    public void onClick(View v) {
        UserItem item = (UserItem) v.getTag();
        // Types 1 and 2 go to the listener only when one is set; any other case opens
        // UserInfoActivity with the member's user id under "mid".
        if (listener != null && item.getType() == 1) {
            listener.onEvent(1, item);
        } else if (listener != null && item.getType() == 2) {
            listener.onEvent(2, item);
        } else {
            Intent intent = new Intent(context, UserInfoActivity.class);
            intent.putExtra("mid", item.getMap().getUserId());
            context.startActivity(intent);
        }
    }

    public void addItems(List<UserItem> items, boolean addBtn) {
        if (items == null || items.size() < 1) {
            return;
        }
        // Finds the last entry that is neither an add nor an edit placeholder, so new members land
        // before the action tiles.
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            UserItem entry = dataList.get(i);
            if (entry.getType() != 1 && entry.getType() != 2) {
                index = i;
            }
        }
        // Insert just after that entry, or at the front if none exists; e.g. [A, B, add] plus [C]
        // becomes [A, B, C, add].
        index = index >= 0 ? index + 1 : 0;
        if (index > dataList.size()) {
            index = dataList.size();
        }
        dataList.addAll(index, items);
        // Continuing the example: with addBtn true the list now has 4 > 2 entries, so an edit
        // placeholder is appended, giving [A, B, C, add, edit].
        if (addBtn && dataList.size() > 2 && !hasEditItem) {
            hasEditItem = true;
            UserItem it = new UserItem();
            it.setType(2);
            dataList.add(it);
        }
        this.notifyDataSetInvalidated();
    }

    public void removeUsers(int[] ids, boolean deleteBtn) {
        // Locks on the list object itself, which only excludes other code that also synchronizes
        // on this list.
        synchronized (dataList) {
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < dataList.size(); j++) {
                    UserItem item = dataList.get(j);
                    if (item.getType() == 0) {
                        // Only member entries (type 0) with a mapping are matched; the break
                        // removes at most one entry per id and stops the inner loop before shifted
                        // indexes are visited.
                        if (item.getMap() != null && ids[i] == item.getMap().getUserId()) {
                            dataList.remove(j);
                            break;
                        }
                    }
                }
            }
            // With exactly three entries left and an edit tile present, the last entry is dropped
            // and the flag cleared, e.g. [A, add, edit] becomes [A, add].
            if (deleteBtn
                    && dataList.size() == 3
                    && hasEditItem) {
                hasEditItem = false;
                dataList.remove(dataList.size() - 1);
            }
            this.notifyDataSetChanged();
        }
    }

    class DiscussionGroupHolder {
        ImageView tagView;
        ImageView deleteView;
        CircleImageView avatar;
        ImageView actionView;
        TextView textView;
        RelativeLayout contentLayout;
    }

    public List<UserItem> getDataList() {
        return dataList;
    }

}
