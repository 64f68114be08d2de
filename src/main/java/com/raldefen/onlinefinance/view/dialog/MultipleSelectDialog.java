/*
 * Shows a list of HashMap rows in a dialog where tapping a row toggles a boolean stored in that
 * same map under KEY_SELECTED, and the OK button passes every flagged map to the listener. The
 * static create methods build it, optionally turning display strings into indexes first;
 * markSelected writes an explicit flag into every row before the list is wrapped in
 * HeightAdjustAdapter. The flags live in the caller's maps, so item clicks, updateData,
 * setSelectedValues and clearSelection all change the caller's objects in place. initView binds
 * the views and must run before setTitleGravity, which dereferences titleView.
 */
package com.raldefen.onlinefinance.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.adapter.HeightAdjustAdapter;
import com.belvoria.dialog.base.IDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多选dialog
 */
public class MultipleSelectDialog extends IDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 数据中用以展示的字段
     */
    public static final String KEY_SHOW = "key_show";
    /**
     * 数据中标记选中状态
     */
    public static final String KEY_SELECTED = "MultipleSelectDialogSelect";
    public static final String KEY_VALUE_CODE = "key_value_code";

    private final String title;
    private TextView titleView;

    private String cancelText;
    private Button cancelButton;
    private ListView mListView;
    /**
     * Also settable through setListener; the confirm path depends on it being non-null.
     */
    public OnMultipleSelectListener listener;
    private HeightAdjustAdapter adapter;

    /**
     * dataList must be non-null, because markSelected iterates it at once.
     */
    private MultipleSelectDialog(Context context, String title, List<HashMap<String, Object>> dataList, int[] selectIndexes) {
        super(context, R.style.mydialog);
        this.title = title;
        markSelected(dataList, selectIndexes);
        adapter = new HeightAdjustAdapter(new MultipleSelectAdapter(dataList), 6.5f);
        setInnerView(R.layout.dialog_multiple_select);
    }

    /**
     * 判断index在selectIndex中是否存在
     *
     * @param index
     * @param selectIndex
     * @return true 存在  否则不存在
     */
    public boolean containsIndex(int index, int[] selectIndex) {
        // A null or empty array matches nothing, so markSelected then sets every row to false.
        if (selectIndex != null && selectIndex.length > 0) {
            for (int i = 0; i < selectIndex.length; i++) {
                if (index == selectIndex[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only updates the stored text; unlike setCancelText it does not touch an existing button, so
     * it only takes effect if called before initView.
     */
    public void setCancelLabel(String cancel) {
        this.cancelText = cancel;
    }

    public static MultipleSelectDialog create(Context context, String title, List<HashMap<String, Object>> dataList, int[] defSelectIndexes) {
        return new MultipleSelectDialog(context, title, dataList, defSelectIndexes);
    }

    /**
     * Display strings become indexes first, e.g. rows showing "A","B","C" with selectValues
     * {"C","A"} give {2,0}.
     */
    public static MultipleSelectDialog create(Context context, String title, List<HashMap<String, Object>> dataList, String[] selectValues) {
        int[] defSelectIndexes = findSelectedIndexes(dataList, selectValues);
        return new MultipleSelectDialog(context, title, dataList, defSelectIndexes);
    }

    public void clearAndSetData(List<HashMap<String, Object>> dataList) {
        // Passing null indexes sets every row to unselected, then refreshes and shows the dialog.
        updateData(dataList, (int[]) null);
    }

    /**
     * Marks the new list, points the inner adapter at it, refreshes the wrapper, and shows the
     * dialog if it is not already showing.
     */
    public void updateData(List<HashMap<String, Object>> dataList, int[] defSelectIndexes) {
        markSelected(dataList, defSelectIndexes);
        ((MultipleSelectAdapter) adapter.getInnerAdapter()).setData(dataList);
        adapter.notifyDataSetChanged();
        if (!isShowing()) {
            show();
        }
    }

    private void markSelected(List<HashMap<String, Object>> dataList, int[] defSelectIndexes) {
        // Every row gets true or false, so any earlier flag is overwritten rather than merged.
        for (int j = 0; j < dataList.size(); j++) {
            HashMap<String, Object> item = dataList.get(j);
            if (containsIndex(j, defSelectIndexes)) {
                item.put(KEY_SELECTED, true);
            } else {
                item.put(KEY_SELECTED, false);
            }
        }
    }


    /**
     * For each value, takes the first row whose KEY_SHOW text equals it; unmatched values are
     * dropped, e.g. {"X","B"} against rows "A","B","C" gives {1}. A null selectValues returns null
     * (no selection), while an empty one returns an empty array. A row without KEY_SHOW compares
     * as the text "null".
     */
    public static int[] findSelectedIndexes(List<HashMap<String, Object>> dataList, String[] selectValues) {
        int[] defSelectIndexes = null;
        if (selectValues != null) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < selectValues.length; i++) {
                String value = selectValues[i];
                int index = -1;
                for (int j = 0; j < dataList.size(); j++) {
                    HashMap<String, Object> map = dataList.get(j);
                    String showStr = String.valueOf(map.get(KEY_SHOW));
                    if (showStr.equals(value)) {
                        index = j;
                        break;
                    }
                }
                if (index >= 0) {
                    indexes.add(index);
                }
            }
            defSelectIndexes = new int[indexes.size()];
            for (int j = 0; j < indexes.size(); j++) {
                defSelectIndexes[j] = indexes.get(j);
            }
        }
        return defSelectIndexes;
    }

    /**
     * 根据要选择的value值，找到在dataList中的index，自动设置
     * 数据中需要设置key为KEY_SHOW
     *
     * @param dataList
     * @param selectValues
     */
    public void setSelectedValues(List<HashMap<String, Object>> dataList, String[] selectValues) {
        // Same lookup as the string form of create, followed by updateData, which also shows the
        // dialog.
        int[] defSelectIndexes = findSelectedIndexes(dataList, selectValues);
        updateData(dataList, defSelectIndexes);
    }

    @Override
    public void initView(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        titleView.setText(title);
        // Left alignment is the default here; setTitleGravity can change it afterwards.
        titleView.setGravity(Gravity.LEFT);

        mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        // An empty or null cancelText leaves the button label from the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * 设置取消按钮文字
     *
     * @param cancelText
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * 设置标题的对齐方式
     *
     * @param gravity
     */
    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    public void setListener(OnMultipleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the flag in place inside the shared map; a row with no flag yet counts as
        // unselected, so the first tap sets it to true.
        HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
        if (item.containsKey(KEY_SELECTED)) {
            boolean isSel = (boolean) item.get(KEY_SELECTED);
            if (isSel) {
                item.put(KEY_SELECTED, false);
            } else {
                item.put(KEY_SELECTED, true);
            }
        } else {
            item.put(KEY_SELECTED, true);
        }
        // Redraws the rows so the checkbox icon follows the new flag.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Cancel always dismisses, whether or not a listener is set.
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel(this);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            MultipleSelectAdapter mAdapter = (MultipleSelectAdapter) adapter.getInnerAdapter();
            List<HashMap<String, Object>> selectedList = mAdapter.getSelectedItems();
            // Dismissal happens only inside this check, so with no listener the OK button leaves
            // the dialog open.
            if (listener != null) {
                listener.onConfirm(this, selectedList);
                dismiss();
            }
        }
    }

    public void clearSelection() {
        // Sets every row in the current list to false and refreshes the inner adapter.
        MultipleSelectAdapter mAdapter = (MultipleSelectAdapter) adapter.getInnerAdapter();
        mAdapter.clearSelection();
    }

    /**
     * Holds a reference to the list it is given, not a copy, so its rows are the same maps the
     * caller passed in.
     */
    public class MultipleSelectAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> mDataList;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public MultipleSelectAdapter(List<HashMap<String, Object>> list) {
            mDataList = list;
        }

        public void setData(List<HashMap<String, Object>> list) {
            mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        public HashMap<String, Object> getItemAt(int index) {
            // An index at or past the end, or a missing list, yields null instead of throwing.
            if (mDataList == null || mDataList.size() <= index) {
                return null;
            }
            return mDataList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HashMap<String, Object> item = mDataList.get(position);
            // String.valueOf turns a missing KEY_SHOW into the text "null".
            String name = String.valueOf(item.get(KEY_SHOW));

            MultipleSelectAdapter.ViewHolder holder;
            // Reuses a holder only when the recycled view carries one in its tag; otherwise it
            // inflates the row layout and looks up the text and check views.
            if (convertView != null && convertView.getTag() instanceof MultipleSelectAdapter.ViewHolder) {
                holder = (MultipleSelectAdapter.ViewHolder) convertView.getTag();
            } else {
                holder = new MultipleSelectAdapter.ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.adapter_text_select, null);
                holder.textView = (TextView) convertView.findViewById(R.id.textview1);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            }
            if (name != null) {
                holder.textView.setText(name);
            }
            // A row with no flag is drawn as unchecked, matching how onItemClick treats it.
            if (item.containsKey(KEY_SELECTED)) {
                boolean isSel = (boolean) item.get(KEY_SELECTED);
                if (isSel) {
                    holder.checkIcon.setImageResource(R.drawable.im_checkbox_check);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.im_checkbox_normal);
                }
            } else {
                holder.checkIcon.setImageResource(R.drawable.im_checkbox_normal);
            }
            return convertView;
        }


        /**
         * Returns the flagged maps themselves, in list order, for the OK callback.
         */
        private List<HashMap<String, Object>> getSelectedItems() {
            List<HashMap<String, Object>> selectItems = new ArrayList<>();
            for (int i = 0; i < mDataList.size(); i++) {
                HashMap<String, Object> item = mDataList.get(i);
                if (item.containsKey(KEY_SELECTED)) {
                    if ((boolean) item.get(KEY_SELECTED)) {
                        selectItems.add(item);
                    }
                }
            }
            return selectItems;
        }

        private void clearSelection() {
            if (mDataList != null) {
                for (int i = 0; i < mDataList.size(); i++) {
                    HashMap<String, Object> item = mDataList.get(i);
                    item.put(KEY_SELECTED, false);
                }
            }
            notifyDataSetChanged();
        }

        public class ViewHolder {
            private TextView textView;
            private ImageView checkIcon;
        }
    }

    public interface OnMultipleSelectListener {
        /**
         * 点击取消按钮回调
         *
         * @param dialog
         */
        void onCancel(MultipleSelectDialog dialog);

        /**
         * selectList holds the same map objects the dialog displays, each with KEY_SELECTED set to
         * true.
         */
        void onConfirm(MultipleSelectDialog dialog, List<HashMap<String, Object>> selectList);
    }

}
