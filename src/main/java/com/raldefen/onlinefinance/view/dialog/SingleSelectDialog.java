package com.raldefen.onlinefinance.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.adapter.HeightAdjustAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.dialog.base.IDialog;

import java.util.List;

/**
 * Simple Dialog to show list content and return selected index
 *
 * usage should call {@link SingleSelectDialog#show()}
 * to show dialog. Or the dialog will not be shown until
 * any data input from #refreshItems
 */

public class SingleSelectDialog extends IDialog implements AdapterView.OnItemClickListener {
    private HeightAdjustAdapter adapter;
    public boolean firstShow = true;
    private ListView mListView;
    private LinearLayout titleLayout;
    private TextView titleView;
    public OnItemSelectedListener itemClickListener;
    private final String title;
    private int selectedIndex;

    /**
     * The list is held by reference, so later changes to it appear on the next redraw. A negative
     * selectedItem means no row is checked.
     */
    private SingleSelectDialog(Context context, String title, List<String> mDataList, int selectedItem, int gravity) {
        super(context, R.style.mydialog);
        this.title = title;
        selectedIndex = selectedItem;
        StringListAdapter innerAdapter = new StringListAdapter(mDataList, gravity);
        adapter = new HeightAdjustAdapter(innerAdapter, 6.5f);
        setInnerView(R.layout.dialog_single_select);
    }

    /**
     * Generate {@link SingleSelectDialog} object to be used
     *
     * @param context      the current context
     * @param title        Title of dialog, will not show when empty
     * @param mDataList    a List which contains entities for show
     * @param selectedItem The initial selected item
     * @return a dialog object
     */
    public static SingleSelectDialog newInstance(Context context, String title, List<String> mDataList, int selectedItem) {
        return new SingleSelectDialog(context, title, mDataList, selectedItem, 0);
    }

    /**
     * Generate {@link SingleSelectDialog} object with gravity to be used
     *
     * @param context      the current context
     * @param title        Title of dialog, will not show when empty
     * @param mDataList    a List which contains entities for show
     * @param selectedItem The initial selected item
     * @param gravity      gravity of StringListAdapter items, 0 keeps the layout's
     * @return a dialog object
     */
    public static SingleSelectDialog newInstanceWithGravity(Context context, String title, List<String> mDataList, int selectedItem, int gravity) {
        return new SingleSelectDialog(context, title, mDataList, selectedItem, gravity);
    }

    /**
     * Refresh list content
     *
     * @param mDataList list for show
     */
    public void refreshItems(List<String> mDataList) {
        // Keeps the current selection and, like updateItems, opens the dialog if it is hidden.
        updateItems(mDataList, -1);
    }

    /**
     * Update list content
     *
     * @param mDataList       list for show
     * @param selectedIndex   new selected index, -1 keeps the current one
     */
    public void updateItems(List<String> mDataList, int selectedIndex) {
        // Only -1 means "keep". Any other negative value is stored and clears the check mark.
        if (selectedIndex != -1) {
            this.selectedIndex = selectedIndex;
        }
        ((StringListAdapter) adapter.getInnerAdapter()).setData(mDataList);
        adapter.notifyDataSetChanged();
        // Updating the data is also what opens the dialog.
        if (!this.isShowing()) {
            show();
        }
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
        // Set after super.show(), so every call after the first one scrolls.
        firstShow = false;
    }

    @Override
    public void initView(View view) {
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // An empty title hides the whole title bar, not just the text.
        if (!StringUtil.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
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
        // Only valid after initView has run, because titleView is null before that.
        titleView.setGravity(gravity);
    }

    /**
     * Add Listener for show list item clicked
     *
     */
    public void setOnItemSelectedListener(OnItemSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(SingleSelectDialog dialog, int position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) adapter.getItem(position);
        // selectedIndex changes only when a listener is set, and only after the listener runs.
        // Inside the callback the dialog still holds the old selection. The dialog closes on every
        // click.
        if (item != null && itemClickListener != null) {
            itemClickListener.onItemSelected(SingleSelectDialog.this, position);
            selectedIndex = position;
        }
        dismiss();
    }

    public class StringListAdapter extends BaseAdapter {

        private List<String> mDataList;
        private int gravity;

        public StringListAdapter(List<String> dataList, int gravity) {
            this.mDataList = dataList;
            this.gravity = gravity;
        }

        public void setData(List<String> dataList) {
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Positions past the end return null instead of throwing.
            return mDataList != null && mDataList.size() > position ? mDataList.get(position) : null;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = mDataList.get(position);
            StringItemHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof StringItemHolder)) {
                holder = new StringItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.adapter_text_select, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.textview1);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);

                // Gravity 0 keeps the layout's gravity. Gravity is applied only when a row is
                // inflated, so setGravity reaches new rows only.
                if (gravity != 0) {
                    holder.titleText.setGravity(gravity);
                }
            } else {
                holder = (StringItemHolder) convertView.getTag();
            }

            if (item != null) {
                holder.titleText.setText(item);
            }
            if (selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so text does not shift
                // between checked and unchecked rows.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public class StringItemHolder {
            private TextView titleText;
            private ImageView checkIcon;
        }
    }
}
