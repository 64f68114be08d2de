package com.raldefen.onlinefinance.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.adapter.HeightAdjustAdapter;
import com.belvoria.dialog.base.IDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Simple Dialog to show list content and return attachment and selected index
 *
 * usage should call {@link MapSelectDialog#show()}
 * to show dialog. Or the dialog will not be shown until
 * any data input from #refreshItems
 */

public class MapSelectDialog extends IDialog implements AdapterView.OnItemClickListener {

    /**
     * Each map's KEY_SHOW value is both the row text and the lookup key. It is turned into text
     * with String.valueOf.
     */
    public static final String KEY_SHOW = "key_show";
    public static final String KEY_VALUE_CODE = "key_value_code";
    private HeightAdjustAdapter adapter;
    public boolean firstShow = true;
    private ListView mListView;
    private TextView titleView;
    public OnMapItemSelectedListener itemClickListener;
    private final String title;
    private int selectedIndex;

    private MapSelectDialog(Context context, String title, List<HashMap<String, Object>> mDataList, int selectedItem) {
        super(context, R.style.mydialog);
        this.title = title;
        this.selectedIndex = selectedItem;
        MapListAdapter innerAdapter = new MapListAdapter(mDataList);
        adapter = new HeightAdjustAdapter(innerAdapter, 6.5f);
        setInnerView(R.layout.dialog_single_select);
    }

    /**
     * Generate {@link MapSelectDialog} object to be used
     *
     * @param context      the current context
     * @param title        Title of dialog
     * @param mDataList    a List which contains {@link HashMap} type of entities for show
     * @param selectedItem The initial selected item
     * @return a dialog object
     */
    public static MapSelectDialog newInstance(Context context, String title, List<HashMap<String, Object>> mDataList, int selectedItem) {
        return new MapSelectDialog(context, title, mDataList, selectedItem);
    }

    /**
     * Generate {@link MapSelectDialog} object to be used
     *
     * @param context      the current context
     * @param title        Title of dialog
     * @param mDataList    a List which contains {@link HashMap} type of entities for show
     * @param selectedItem The initial selected key
     * @return a dialog object
     */
    public static MapSelectDialog newInstanceByKey(Context context, String title, List<HashMap<String, Object>> mDataList, String selectedItem) {
        // A key that is not found gives -1, so no row is checked.
        int index = findIndexByKey(mDataList, selectedItem);
        return new MapSelectDialog(context, title, mDataList, index);
    }

    /**
     * Refresh list content
     *
     * @param mDataList list for show
     */
    public void refreshItems(List<HashMap<String, Object>> mDataList) {
        // Same as updateItems with -1: the current selection is kept and a hidden dialog is shown.
        updateItems(mDataList, -1);
    }

    /**
     * Update list content
     *
     * @param mDataList       list for show
     * @param selectedIndex   new selected index, -1 keeps the current one
     */
    public void updateItems(List<HashMap<String, Object>> mDataList, int selectedIndex) {
        // Only -1 means "keep". Other negative values are stored and clear the check mark.
        if (selectedIndex != -1) {
            this.selectedIndex = selectedIndex;
        }
        ((MapListAdapter) adapter.getInnerAdapter()).setData(mDataList);
        adapter.notifyDataSetChanged();
        if (!this.isShowing()) {
            show();
        }
    }

    /**
     * find key position in a {@link List} by the shown text of each item
     *
     * @param datalist the data to be searched
     * @param key      key to be search
     * @return item position, or -1 when not found
     */
    public static int findIndexByKey(List<HashMap<String, Object>> datalist, String key) {
        // The first matching row wins. A map without KEY_SHOW compares as the text "null", so the
        // key "null" matches it. A null key never matches, and a null list throws.
        for (int position = 0; position < datalist.size(); position++) {
            if (String.valueOf(datalist.get(position).get(KEY_SHOW)).equals(key)) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Update list content by key
     *
     * @param mDataList list for show
     * @param key       new selected key
     */
    public void updateItemsByKey(List<HashMap<String, Object>> mDataList, String key) {
        // A key that is not found yields -1, which updateItems treats as "keep", so the previous
        // row stays checked.
        updateItems(mDataList, findIndexByKey(mDataList, key));
    }

    @Override
    public void show() {
        super.show();
        // on later shows, scroll to the selected item
        if (!firstShow) {
            // A negative index leaves the scroll position unchanged.
            if (selectedIndex >= 0) {
                mListView.setSelection(selectedIndex);
            }
        }
        firstShow = false;
    }

    @Override
    public void initView(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // Unlike SingleSelectDialog, the title bar is shown even when the title is empty, and the
        // title is left-aligned.
        titleView.setText(title);
        titleView.setGravity(Gravity.LEFT);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * for changing gravity of title
     *
     * @param gravity gravity of the title text
     */
    public void setTitleGravity(int gravity) {
        // Only valid after initView has run.
        titleView.setGravity(gravity);
    }

    /**
     * Add Listener for clicking Item in a listview
     *
     */
    public void setOnItemSelectedListener(OnMapItemSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnMapItemSelectedListener {
        public void onItemSelected(MapSelectDialog dialog, int position, HashMap<String, Object> selectedItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
        // The listener receives the list's own map, and it runs before selectedIndex changes.
        // Without a listener the selection is not updated. The dialog closes on every click.
        if (item != null && itemClickListener != null) {
            itemClickListener.onItemSelected(MapSelectDialog.this, position, item);
            selectedIndex = position;
        }
        dismiss();
    }

    public class MapListAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> mDataList;

        public MapListAdapter(List<HashMap<String, Object>> dataList) {
            this.mDataList = dataList;
        }

        public void setData(List<HashMap<String, Object>> dataList) {
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public HashMap<String, Object> getItemAt(int position) {
            return mDataList != null && mDataList.size() > position ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row without KEY_SHOW shows the text "null".
            String item = String.valueOf(mDataList.get(position).get(KEY_SHOW));// text for show
            MapItemHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof MapItemHolder)) {
                holder = new MapItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.adapter_text_select, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.textview1);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            } else {
                holder = (MapItemHolder) convertView.getTag();
            }

            if (item != null) {
                holder.titleText.setText(item);
            }
            if (selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so text stays aligned across rows.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public class MapItemHolder {
            private TextView titleText;
            private ImageView checkIcon;
        }
    }
}
