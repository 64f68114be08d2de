/*
 * Shows a bottom dialog that lists red packet prizes, with an optional "use none" header row, and
 * reports the choice to a listener. Either setter stores the list, the checked prize and the
 * usable count, then builds and shows the dialog. The dialog's view item calls initTitleBar and
 * initListView, which read that state, so it must be set first. Choosing a usable prize or the
 * header unchecks the old choice, checks the new one and notifies the listener with the prize or
 * null. It then refreshes the list and closes the dialog after 300 ms. Picking the current choice
 * again or tapping back closes it at once.
 */
package com.raldefen.onlinefinance.loan.fastloan.redpacket;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.RedPackagePrizeBean;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.view.ViewItem;

import java.util.List;

public class RedPackageSelector implements View.OnClickListener {
    private Context mContext;
    private ListView mListView;
    /**
     * Checkbox in the "use none" header; it stays null when no header was added, which is why the
     * item click checks it first.
     */
    private ImageView unuseCheckIcon;
    /**
     * 适配器
     */
    private RedPackageAdapter adapter;

    private ContentDialog dialog;
    private List<RedPackagePrizeBean> prizeList;
    /**
     * Current choice, or null when none; kept in step with the beans' checked flags.
     */
    private RedPackagePrizeBean selectedPrize;
    /**
     * 可用红包数量
     */
    private int usableCount;

    /**
     * Created on the first delayed dismiss and reused afterwards.
     */
    private Handler handler;

    private OnPrizeSelectedListener prizeListener;

    public RedPackageSelector(Context mContext, OnPrizeSelectedListener prizeListener) {
        this.mContext = mContext;
        this.prizeListener = prizeListener;
    }

    public void setPrizeList(List<RedPackagePrizeBean> prizeList) {
        this.prizeList = prizeList;
        selectedPrize = findCheckedPrize(prizeList);
        // Counts usable prizes here; setPrizeListWithCount takes the count from the caller
        // instead.
        usableCount = countUsablePrizes(prizeList);
        dialog = ContentDialog.create(mContext)
                .addItem(new RedPackageDialogView(1, R.layout.layout_redpack_dialog_content, ""))
                .showFromBottom();
    }

    public void setPrizeListWithCount(List<RedPackagePrizeBean> prizeList, int usableCount) {
        this.prizeList = prizeList;
        selectedPrize = findCheckedPrize(this.prizeList);
        this.usableCount = usableCount;
        dialog = ContentDialog.create(mContext)
                .addItem(new RedPackageDialogView(1, R.layout.layout_redpack_dialog_content, ""))
                .showFromBottom();
    }

    /**
     * 找到被{@link RedPackagePrizeBean#setChecked(boolean)}的红包
     *
     * @return 没有找到则返回null
     */
    private RedPackagePrizeBean findCheckedPrize(List<RedPackagePrizeBean> list) {
        if (list != null) {
            // Returns the first checked bean, so if several are checked only the earliest in list
            // order is used.
            for (RedPackagePrizeBean prizeBean : list) {
                if (prizeBean.isChecked())
                    return prizeBean;
            }
        }
        return null;
    }

    /**
     * 统计可用红包个数
     *
     * @return 列表为空时返回-1
     */
    private int countUsablePrizes(List<RedPackagePrizeBean> list) {
        // A null or empty list gives -1, which is nonzero, so initListView still adds the header.
        if (list != null && list.size() != 0) {
            int count = 0;
            for (RedPackagePrizeBean prize : list) {
                if (prize != null && prize.isCanUse()) {
                    count++;
                }
            }
            return count;
        }
        return -1;
    }

    private void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview_red_package);

        // The header is skipped only when the count is exactly zero.
        if (usableCount != 0) {
            View noSelectHeadView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_redpack_no_select, null);
            View headViewContent = noSelectHeadView.findViewById(R.id.layout_headview_content);
            unuseCheckIcon = (ImageView) noSelectHeadView.findViewById(R.id.btn_unuse_selected);
            // The header is shown checked when no prize is selected.
            if (selectedPrize == null) {
                unuseCheckIcon.setImageResource(R.drawable.icon_checkbox_selected);
            } else {
                unuseCheckIcon.setImageResource(R.drawable.icon_checkbox_unselected);
            }
            mListView.addHeaderView(noSelectHeadView);
            // The listener sits on the header's content view, so taps there reach onClick rather
            // than onItemClick.
            headViewContent.setOnClickListener(this);
        }

        adapter = new RedPackageAdapter(mContext, prizeList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own adapter is used because, once a header is added, ListView wraps
                // the adapter and positions count the header.
                RedPackagePrizeBean item = (RedPackagePrizeBean) parent.getAdapter().getItem(position);
                if (item.isCanUse()) {
                    if (item.isChecked()) {
                        // 当前又是被选中的项，直接关闭
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        // 程序设置原先被选中的item unchecked
                        if (selectedPrize != null) {
                            selectedPrize.setChecked(false);
                        }
                        if (unuseCheckIcon != null) {
                            unuseCheckIcon.setImageResource(R.drawable.icon_checkbox_unselected);
                        }
                        // 程序设置点击的item checked
                        item.setChecked(true);
                        // 回调选中结果，并更新列表
                        if (prizeListener != null) {
                            prizeListener.onPrizeSelected(item);
                        }
                        selectedPrize = item;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        dismissDelayed();
                    }
                }
            }
        });
    }

    /**
     * 延时关闭弹窗
     */
    private void dismissDelayed() {
        if (handler == null)
            handler = new Handler();
        // Runs on the looper of the thread that created the handler; the dialog closes 300 ms
        // after the list refresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();
            }
        }, 300);
    }

    private void initTitleBar(View view) {
        View backLayout = view.findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText("选择红包");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_headview_content:
                // Tapping "use none" when nothing is chosen just closes the dialog.
                if (selectedPrize == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    // unuseCheckIcon is set here, because this branch is reachable only from the
                    // header that was inflated with it.
                    unuseCheckIcon.setImageResource(R.drawable.icon_checkbox_selected);
                    // clearSelection unchecks selectedPrize, so it must run before the field is
                    // set to null.
                    clearSelection(-1);
                    selectedPrize = null;
                    if (prizeListener != null) {
                        prizeListener.onPrizeSelected(null);
                    }
                    dismissDelayed();
                }
                break;
            case R.id.layout_back:
                if (dialog != null)
                    dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 去除原先选中的项，将其设置为未选中的状态
     */
    private void clearSelection(int selectedIndex) {
        if (selectedPrize != null) {
            selectedPrize.setChecked(false);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private class RedPackageDialogView extends ViewItem {
        public RedPackageDialogView(int id, int layoutID, Object object) {
            super(id, layoutID, object);
        }

        @Override
        public void initView(View view, Object result) {
            super.initView(view, result);
            initTitleBar(view);
            initListView(view);
        }

    }

    /**
     * Receives the newly chosen prize, or null when "use none" is chosen.
     */
    public interface OnPrizeSelectedListener {
        void onPrizeSelected(RedPackagePrizeBean prize);
    }
}
