/*
 * Builds display labels for loan rate pickers and maps values back to picker positions. Month
 * labels come from an int array of terms, and percent labels come from an inclusive integer range.
 * indexInRange gives a value's position in those percent labels. getRepaymentDescs finds the
 * ParamsRate entry for one term and turns its repayment type codes into descriptions, and
 * indexOfString can then locate a chosen description in that array.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import com.raldefen.onlinefinance.bean.ParamsRate;
import com.raldefen.onlinefinance.bean.ProjectManagerRate;
import com.raldefen.onlinefinance.constant.OnlineConstant;

import java.util.ArrayList;
import java.util.List;

public class LoanRateUtil {
    public static final String SUFFIX_MONTH = "个月";
    private static final String SUFFIX_PERCENT = "%";

    /**
     * 根据int[]生成月份的List
     */
    public static List<String> getMonthLabels(int[] ranges) {
        List<String> items = new ArrayList<String>();
        if (ranges != null) {
            for (int i = 0; i < ranges.length; i++) {
                // For example, {3, 6} gives "3个月" and "6个月", and a null array gives an empty list.
                items.add(ranges[i] + SUFFIX_MONTH);
            }
        }
        return items;
    }

    /**
     * 获取区间数据 step-1
     */
    public static List<String> getPercentRange(int fromPercent, int toPercent) {
        List<String> items = new ArrayList<String>();
        // Both bounds are inclusive, so 10..12 gives three items; toPercent below fromPercent gives an
        // empty list.
        int depth = toPercent - fromPercent + 1;
        for (int i = 0; i < depth; i++) {
            items.add(fromPercent + i + SUFFIX_PERCENT);
        }
        return items;
    }

    /**
     * 返回百分比step-1的字符串数组, 格式为"10%, 11%"..
     */
    public static List<String> getPercentRangeLabels(int fromPercent, int toPercent) {
        List<String> items = new ArrayList<String>();
        // Counts the same inclusive way as getPercentRange, so 5..7 gives "5%", "6%" and "7%".
        int depth = toPercent - fromPercent + 1;
        for (int i = 0; i < depth; i++) {
            items.add(fromPercent + i + SUFFIX_PERCENT);
        }
        return items;
    }

    /**
     * 根据fromPercent, toPercent计算出targetPercent对应的index, 不在区间内返回-1.
     */
    public static int indexInRange(int targetPercent, int fromPercent, int toPercent) {
        // For example, target 12 in 10..15 gives 2, which is the position of "12%" in
        // getPercentRangeLabels(10, 15); 9 or 16 gives -1.
        return (targetPercent >= fromPercent && targetPercent <= toPercent) ? targetPercent - fromPercent : -1;
    }

    /**
     * 获取某个期限下, 对应的所有还款方式的描述.
     */
    public static String[] getRepaymentDescs(int loanDeadLine, ProjectManagerRate projectManagerRate) {
        List<ParamsRate> list = projectManagerRate.getParamsRateList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ParamsRate paramsRate = list.get(i);
                // Only the first entry whose term matches is used, and any later entries with the
                // same term are ignored.
                if (paramsRate.getLoanDeadLine() == loanDeadLine) {
                    int[] typeArray = paramsRate.getRepaymentTypeList();
                    String[] result = new String[typeArray.length];
                    for (int j = 0; j < typeArray.length; j++) {
                        // Descriptions keep the order of the type codes, so result[j] describes
                        // typeArray[j].
                        result[j] = OnlineConstant.RepaymentType.getByValue(typeArray[j]).FullDesc;
                    }
                    return result;
                }
            }
        }
        // A null list or a term with no match gives an empty array rather than null.
        return new String[0];
    }

    /**
     * 在数组dataSource中, 查找desc对应的index.
     */
    public static int indexOfString(String[] dataSource, String desc) {
        if (dataSource != null && desc != null) {
            for (int i = 0; i < dataSource.length; i++) {
                // equals is called on each element, so elements must be non-null; the first match
                // wins when descriptions repeat.
                if (dataSource[i].equals(desc)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 在数据dataSource中, 查找intValue的index
     */
    public static int indexOfInt(int intValue, int[] dataSource) {
        if (dataSource != null) {
            for (int i = 0; i < dataSource.length; i++) {
                // Returns the position of the first equal value, so duplicates after it are never
                // reported.
                if (intValue == dataSource[i]) {
                    return i;
                }
            }
        }
        return -1;
    }
}
