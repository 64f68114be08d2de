/*
 * Lists bill projects, each row showing an avatar, a title, a creation time, a grid of
 * per-category amounts and an expandable list of child records. Tapping a row's header rotates its
 * arrow and toggles expansion, and mExpandedPosition holds the one row that may be expanded at a
 * time. When a row expands without cached children, loadSecondList fetches them over HTTP, stores
 * them on the project and redraws, after which getView attaches a BillProjectChildAdapter to that
 * row. The per-project isShow flag records the arrow state, so a row collapsed because another row
 * expanded can rotate its arrow back on its next bind.
 */
package com.raldefen.onlinefinance.ui.activity.my.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bill.BillProject;
import com.raldefen.onlinefinance.bean_cg.bill.BillProjectChildBean;
import com.raldefen.onlinefinance.bean_cg.common.CommonResponse;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.ListViewMaxHeight;
import com.raldefen.onlinefinance.view.NoScrollGridView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.controller.http.HttpTask;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.OnHttpListener;
import com.belvoria.frame.model.response.PageInfo;

import java.util.Date;
import java.util.List;

public class BillProjectAdapter extends BaseAdapter {
    private List<BillProject> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared avatar loader whose config uses 6px corners and the same placeholder drawable for
     * both loading and failure.
     */
    private FinalBitmap mBitmapLoader;
    private BitmapDisplayConfig mDisplayConfig;
    /**
     * -1 means no row is expanded; any other value is the position whose child list is shown.
     */
    private int mExpandedPosition = -1;
    private int mType = 0;

    public BillProjectAdapter(Context context, int type) {
        this.mContext = context;
        this.mType = type;
        mInflater = LayoutInflater.from(context);

        mBitmapLoader = FinalBitmap.create(context);
        mDisplayConfig = mBitmapLoader.loadDefautConfig();
        mDisplayConfig.setCornerPx(6);
        mDisplayConfig.setLoadfailBitmapRes(R.drawable.avater);
        mDisplayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    public List<BillProject> getData() {
        return mList;
    }

    public void setData(List<BillProject> list) {
        // Appends for paged loading: the first list passed is kept by reference and later pages
        // are added into it. Null or empty input is ignored.
        if (list != null && !list.isEmpty()) {
            if (mList == null) {
                this.mList = list;
            } else {
                this.mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void refreshData(List<BillProject> list) {
        // Replaces the list outright; a null or empty list makes getCount return 0.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList == null || mList.isEmpty()) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    public BillProject getProject(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BillProject project;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_bill_project, parent, false);
            holder.selectorLayout = convertView.findViewById(R.id.layoutSelector);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.right_arrow);
            holder.listView = (ListViewMaxHeight) convertView.findViewById(R.id.item_listview);
            holder.line = convertView.findViewById(R.id.line2);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.no_gridView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list and grid styling is applied again on every bind, for new and recycled rows
        // alike.
        holder.listView.setDividerHeight(0);
        holder.listView.setCacheColorHint(Color.parseColor("#00000000"));
        holder.listView.setSelector(R.color.transparent);

        holder.gridView.setCacheColorHint(Color.parseColor("#00000000"));
        holder.gridView.setSelector(R.color.transparent);
        // A new classify adapter is created on each bind, so rows never share a grid adapter.
        BillProjectClassifyAdapter classifyAdapter = new BillProjectClassifyAdapter(mContext);
        holder.gridView.setAdapter(classifyAdapter);
        project = getProject(position);
        loadAvatar(project.relationImgSrc, holder.avatarView);
        holder.titleView.setText(project.title);
        // createTime is used as epoch milliseconds, following the Date constructor.
        Date createDate = new Date(project.createTime);
        String time = "";
        // A project created today shows the "today" prefix, a tab and HH:mm; any other day shows
        // the full yyyy-MM-dd HH:mm pattern.
        if (DateUtil.isToday(createDate)) {
            time = "今天\t" + DateUtil.date2Str(createDate, "HH:mm");
        } else {
            time = DateUtil.date2Str(createDate, "yyyy-MM-dd HH:mm");
        }
        // Only position 0 gets the latest-trade suffix after its time.
        if (position == 0) {
            holder.timeView.setText(time + "\t(最近交易)");
        } else {
            holder.timeView.setText(time);
        }

        // An expanded row with cached children gets a fresh child adapter, built with
        // relationImgSrc as its source type. Without children the list and divider stay hidden
        // even though the row counts as expanded.
        if (mExpandedPosition == position) {
            if (project.getSecondList() != null && !project.getSecondList().isEmpty()) {
                BillProjectChildAdapter billProjectChildAdapter = new BillProjectChildAdapter(mContext, project.relationImgSrc);
                holder.listView.setAdapter(billProjectChildAdapter);

                holder.listView.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                billProjectChildAdapter.refreshData(project.getSecondList());
            } else {
                holder.listView.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }
        } else {
            // 箭头向下的时候执行上拉动画
            holder.listView.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            // Reached when this row is not the expanded one but its project still has isShow set,
            // for example after another row was tapped. The arrow is rotated back and the flag is
            // cleared, so this happens only once.
            if (project.isShow()) {
                animateArrow(holder.arrowView, false);
                project.setShow(false);
            }
        }
        // The grid items come from amountTotalDetails and are reordered by BillProject.orderList
        // before binding.
        List<BillProject.ItemProject> classifyList = BillProject.getClassifyList(project.amountTotalDetails);
        classifyList = BillProject.orderList(classifyList);
        classifyAdapter.refreshData(classifyList);

        // Puts the holder on the header view so the click handler can reach the arrow of whatever
        // row view that header now belongs to.
        holder.selectorLayout.setTag(holder);
        holder.selectorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // The direction follows the state before the tap: a collapsed project rotates to
                // -180 and an expanded one rotates back to 0.
                animateArrow(holder.arrowView, !project.isShow());
                if (project.isShow()) {// 点击前是显示，点击后就隐藏
                    // Collapsing clears mExpandedPosition, so the redraw hides every child list.
                    mExpandedPosition = -1;
                    project.setShow(false);
                    notifyDataSetChanged();
                } else {
                    // Recording this position collapses any previously expanded row on the next
                    // redraw, whose bind then resets that row's arrow through its isShow flag.
                    mExpandedPosition = position;
                    project.setShow(true);
                    // When children are already cached, the redraw happens at once; otherwise it
                    // is left to the HTTP callbacks in loadSecondList.
                    if (project.getSecondList() != null && !project.getSecondList().isEmpty()) {
                        notifyDataSetChanged();
                    } else {
                        // 没有数据就拉取数据
                        loadSecondList(project);
                    }
                }
            }
        });
        return convertView;
    }

    private void loadAvatar(String url, CircleImageView ivAvatar) {
        mBitmapLoader.displayThumbnail(ivAvatar, url, mDisplayConfig);
    }

    /**
     * Fetches the child records of one project by its projectId. Both onSuccess and onFailure end
     * in notifyDataSetChanged, so the row binds again whatever the outcome; without stored
     * children it stays marked as shown but its list stays hidden.
     */
    private void loadSecondList(final BillProject projectBean) {
        HttpTask task = new HttpTask(new OnHttpListener() {

            @Override
            public void onProgress(int total, int process) {

            }

            @Override
            public PageInfo onSuccess(HttpResponse response, PageInfo pageInfo) {

                try {
                    CommonResponse resp = JSON.parseObject(response.getData(), CommonResponse.class);
                    // Children are parsed only when the response code equals this literal. Other
                    // codes and any parse exception leave secondList unchanged, and the redraw
                    // below still runs.
                    if ("0000".equals(resp.getRespCode())) {

                        List<BillProjectChildBean> childs = JSONArray.parseArray(resp
                                .getData(), BillProjectChildBean.class);
                        // An empty result is not stored, so a later tap on the same project
                        // fetches again.
                        if (childs != null && !childs.isEmpty()) {
                            projectBean.setSecondList(childs);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                notifyDataSetChanged();

                return null;
            }

            @Override
            public void onFailure(HttpResponse response) {
                notifyDataSetChanged();
            }

            @Override
            public Object[] analysisData(String sourceData, int cmdId,
                                         PageInfo pageInfo, HttpResponse response) {
                return new Object[0];
            }
        });
        HttpRequest request = BillController.loadBillProjectDetail(projectBean.projectId);
        task.execute(request);
    }

    /**
     * Rotates from 0 to -180 when expanding and from -180 back to 0 when collapsing, over 500 ms.
     * The start values are fixed, so the view jumps to the start angle before animating.
     */
    private void animateArrow(ImageView imageView, boolean shouldExpand) {
        ObjectAnimator animator;
        if (shouldExpand) {
            animator = ObjectAnimator.ofFloat(imageView, "rotation", 0F, -180F);
        } else {
            animator = ObjectAnimator.ofFloat(imageView, "rotation", -180F, 0F);
        }
        animator.setDuration(500);
        animator.start();
    }

    private class ViewHolder {
        CircleImageView avatarView;
        TextView timeView;
        TextView titleView;
        ImageView arrowView;
        View selectorLayout;
        ListViewMaxHeight listView;
        View line;
        NoScrollGridView gridView;
    }
}
