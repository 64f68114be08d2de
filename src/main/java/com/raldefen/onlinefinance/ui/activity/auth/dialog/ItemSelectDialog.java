/*
 * Shows a titled list dialog of ItemSelectVo entries and reports which entry was tapped. show
 * stores the list and the activity in fields, then hands an ItemAdapter to CommonDialog. The
 * adapter reads those same fields to draw each row, with the row icon visible only for selected
 * entries. A tap passes the entry, its position and the type given at construction to the
 * listener, then dismisses the dialog.
 */
package com.raldefen.onlinefinance.ui.activity.auth.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.auth.bean.ItemSelectVo;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.ItemClickCallback;
import com.belvoria.dialog.base.CDialogType;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectDialog {

    private List<ItemSelectVo> mList;
    private OnItemSelectedListener listener;
    private Context mContext;
    /**
     * Never read by this class; it is handed back unchanged as the third argument of selected, so
     * one listener shared by several dialogs can tell which dialog fired.
     */
    private int mType;//对应不同type的对象串

    public ItemSelectDialog(int type) {
        this.mType = type;
    }

    public ItemSelectDialog(int type, OnItemSelectedListener l) {
        this.mType = type;
        this.listener = l;
    }

    public void show(@NonNull Activity context, String title,
                     List<ItemSelectVo> objects) {
        // The list is kept by reference, so changes the caller makes to it later show up in the
        // adapter and in the click lookup.
        mList = objects;
        // getView inflates rows with this context, so it has to be set before the dialog asks the
        // adapter for views.
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 and the dialog opens with no
        // rows instead of throwing.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        CommonDialog.create(context, CDialogType.C_TYPE_LIST)
                .setDividerHeight(Tools.dip2px(0.3f))
                .setTitleGravity(Gravity.CENTER)
                .setDialogWidth(Tools.dip2px(280))
                .showWithList(title, new ItemAdapter(), new ItemClickCallback() {

                    @Override
                    public void onItemClick(CommonDialog commonDialog,
                                            View selectView, int position) {
                        // The single-argument constructor leaves the listener null until
                        // setListener is called; a tap then only dismisses the dialog.
                        if (ItemSelectDialog.this.listener != null) {
                            // The entry is looked up in mList when the tap happens, so the
                            // position maps onto the list given to the most recent show call.
                            ItemSelectDialog.this.listener.selected(mList.get(position), position, mType);
                        }
                        commonDialog.dismiss();
                    }
                });
    }

    /**
     * 用于设置列表对话框
     *
     * @param context
     * @param titleRes
     * @param objects
     */
    public void showByResId(@NonNull Activity context,
                            @StringRes int titleRes, List<ItemSelectVo> objects) {
        // Resolves the string resource through the activity and then follows the same path as
        // show.
        this.show(context, context.getString(titleRes), objects);
    }

    class ItemViewHolder {
        ImageView icon;
        TextView valueText;
    }

    /**
     * Has no list of its own; every method reads the outer mList, so each ItemAdapter reflects
     * whatever list show last stored.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemVo(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public ItemSelectVo getItemVo(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; rows have no stable identity beyond their index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; its ItemViewHolder is
            // stored in the tag so later binds skip findViewById.
            if (convertView == null) {
                ItemViewHolder holder = new ItemViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.auth_dialog_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.iflag);
                holder.valueText = (TextView) convertView.findViewById(R.id.valueTv);
                convertView.setTag(holder);
            }

            // This lookup works for fresh and recycled rows alike, because every row was tagged
            // with a holder when it was first inflated.
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            ItemSelectVo vo = getItemVo(position);

            holder.valueText.setText(vo.getName());
            if (vo.isSelected()) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so row text
                // stays aligned whether or not an entry is selected.
                holder.icon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public void setListener(OnItemSelectedListener l) {
        this.listener = l;
    }

    public interface OnItemSelectedListener {
        /**
         * position is the index in the list passed to show, and type is the value given to the
         * constructor.
         */
        void selected(ItemSelectVo vo, int position, int type);
    }
}
