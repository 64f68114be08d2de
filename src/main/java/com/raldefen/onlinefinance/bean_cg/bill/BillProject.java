/*
 * Describes one bill project and orders its list of amount items for display. getClassifyList must
 * run first: it gives each item an index whose sign records whether its amount is positive.
 * orderList then sorts by that index, highest first, and emits items in pairs: a positive item (or
 * a placeholder with index 100) followed by the next unused negative item (or a placeholder with
 * index -100). isShow and secondList hold the expand state and the child rows of the project.
 */
package com.raldefen.onlinefinance.bean_cg.bill;

import com.raldefen.onlinefinance.bean.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillProject extends BaseBean
{

    /**
     * billId
     */
    public long billId;

    /**
     * orderId
     */
    public long orderId;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * projectId
     */
    public long projectId;

    /**
     * 内容
     */
    public String title;

    /**
     * 图片
     */
    public String relationImgSrc;

    public List<ItemProject> amountTotalDetails;

    /**
     * compareTo returns 1 when the other item's index is larger, so sorting puts higher indexes
     * first. Indexes from getClassifyList never repeat, so equal indexes do not arise after that
     * step.
     */
    public static class ItemProject implements Comparable<ItemProject>
    {
        public String codeDesc;

        public double amount;
        //对比值
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int compareTo(ItemProject another) {
            if (another.index > this.index){
                return 1;
            }else {
                return -1;
            }
        }
    }

    //是否展开下方列表
    private boolean isShow = false;

    public boolean isShow(){
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    //二级列表
    private List<BillProjectChildBean> secondList;

    public List<BillProjectChildBean> getSecondList() {
        return secondList;
    }

    public void setSecondList(List<BillProjectChildBean> secondList) {
        this.secondList = secondList;
    }

    /**
     * @param data 子项目
     */
    public static List<ItemProject> getClassifyList(List<ItemProject> data)
    {
        List<ItemProject> show = new ArrayList<>();
        // Null or empty input returns a new empty list.
        if (data == null || data.isEmpty()) return show;
        /**金额为正的取正序号（越靠前越大），其余取负序号*/
        int dataSize = data.size();
        // The passed items are changed in place, and the returned list holds those same objects.
        // Example: amounts 5, -2, 3 get indexes 3, -2, 1. A positive index shrinks with position,
        // and a negative one is minus the position plus one.
        for (int i = 0; i < dataSize; i++)
        {
            ItemProject itemProject = data.get(i);
            if (itemProject.amount > 0)
            {
                itemProject.setIndex(dataSize - i);
            } else
            {
                itemProject.setIndex((i + 1) * -1);
            }
            show.add(itemProject);
        }
        return show;
    }


    /**
     * 设置排序
     */
    public static List<ItemProject> orderList(List<ItemProject> data)
    {
        List<ItemProject> show = new ArrayList<>();
        // An empty or null list gives an empty list. A single item is copied over as is, with no
        // sort and no pairing.
        if (data == null || data.isEmpty()) return show;
        if (data.size() ==1){
            show.addAll(data);
            return show;
        }

        int dataSize = data.size();
        // The caller's list is sorted in place. Positive indexes end up ahead of negative ones.
        Collections.sort(data);
        List<Integer> cache = new ArrayList<>();
        //下一次查找负序号项的起点
        int start = 0;

        // Trace for sorted indexes 3, 1, -2: when i is 0, the code emits 3 and then finds -2 at
        // position 2, which is cached. When i is 1, it emits 1, finds no negative left and adds
        // -100. When i is 2, that position is cached and skipped. The result is 3, -2, 1, -100.
        for (int i = 0;i < dataSize;i++){
            if (!cache.isEmpty() && cache.indexOf(i) != -1){
                continue;
            }else {
                ItemProject item = data.get(i);
                if (item.getIndex() > 0){
                    show.add(item);
                }else {
                    // The placeholder has a null codeDesc and an amount of 0. It only fills the
                    // first slot of the pair when the current item is negative.
                    item = new ItemProject();
                    item.setIndex(100);
                    show.add(item);
                }
            }
            boolean isFind = false;
            // The search resumes at start, so each negative item is paired at most once, in sorted
            // order.
            for (int j = start; j < dataSize;j++){
                ItemProject itemProject = data.get(j);
                int index = itemProject.getIndex();
                if (index < 0){
                    cache.add(j);
                    show.add(itemProject);
                    isFind = true;
                    start = j+1;
                    break;
                }
            }
            if (!isFind){
                ItemProject item = new ItemProject();
                item.setIndex(-100);
                show.add(item);
            }
        }

        return show;
    }

}
