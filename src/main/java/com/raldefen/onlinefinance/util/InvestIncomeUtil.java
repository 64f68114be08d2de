package com.raldefen.onlinefinance.util;

/**
 * 计算收益
 *
 */
public class InvestIncomeUtil {

    private static final int MONTH = 12;
    private static final int DAY = 365;

    /**
     * 收益计算
     *
     * @param type     投标方式
     * @param corpus   投标金额
     * @param apr      年利率
     * @param duration 期限 如按月3个月  按天 80天
     * @return
     */
    public static double getIncome(int type, double corpus, double apr, int duration) {
        // Principal plus interest. Types 1 and 3 use flat monthly interest, e.g. 10000 at apr 0.12
        // over 3 months gives 10300. Any other type returns 0.
        double amount = 0d;
        //按月等额本息
        if (type == 2) {
            for (int i = 1; i <= duration; i++) {
                double monthCorpus = getMonthCorpus(corpus, apr, i, duration);
                double monthInterest = getMonthInterest(corpus, apr, i, duration);
                amount += monthCorpus + monthInterest;
            }
        } else if (type == 1) {//按月等息
            amount = (corpus * apr / MONTH) * duration + corpus;
        } else if (type == 3) {
            amount = (corpus * apr / MONTH) * duration + corpus;
        }
        return amount;
    }

    /**
     * 获取每月回款本金
     *
     * @param corpus   本金
     * @param apr      年利率
     * @param month    第几个月
     * @param duration 期限
     * @return
     */
    public static double getMonthCorpus(double corpus, double apr, int month, int duration) {
        double result;
        double monthlyRates = apr / MONTH;//每月

        // Principal share of payment month; it grows by a factor of (1 + r) each month. With apr 0
        // this is 0/0, so NaN.
        result = Math.pow(1 + monthlyRates, month - 1) * monthlyRates * corpus / (Math.pow(1 + monthlyRates, duration) - 1);
        return result;
    }

    /**
     * 获取每月回款利息
     *
     * @param corpus   本金
     * @param apr      年利率
     * @param month    第几月
     * @param duration 总期限
     * @return
     */
    public static double getMonthInterest(double corpus, double apr, int month, int duration) {
        double result;
        double monthlyRates = apr / MONTH;//每月
        // The fixed monthly instalment (first term) minus that month's principal share.
        result = Math.pow(1 + monthlyRates, duration) * monthlyRates * corpus / (Math.pow(1 + monthlyRates, duration) - 1)
                - Math.pow(1 + monthlyRates, (month - 1)) * monthlyRates * corpus / (Math.pow(1 + monthlyRates, duration) - 1);
        return result;
    }

    /**
     * 按月回款计息方式计算完标总利息
     *
     * @param type     回款计息方式
     * @param corpus   本金
     * @param apr      年化利率
     * @param duration 标期限 月
     * @return
     */
    public static double getTotalInterestByMonth(int type, double corpus, double apr, int duration) {
        double interest = 0d;
        //按月等额本息
        if (type == 2) {
            for (int i = 1; i <= duration; i++) {
                double monthInterest = getMonthInterest(corpus, apr, i, duration);
                interest += monthInterest;
            }
        } else if (type == 1) {//按月等息
            interest = (corpus * apr / (MONTH)) * duration;
        } else if (type == 3) {
            interest = (corpus * apr / (MONTH)) * duration;
        }
        return interest;
    }

    /**
     * 获取按天计息方式完标总利息
     *
     * @param corpus 本金
     * @param apr    年化利率
     * @param days   期限 天
     * @return
     */
    public static double getTotalInterestByDay(double corpus, double apr, int days) {
        double totalInterest;
        // Simple interest on a 365-day year, e.g. 10000 at 0.0365 for 30 days gives 30.
        totalInterest = corpus * apr / DAY * days;
        return totalInterest;
    }

    public static double getTotalInterest(int dueType, int bidRepayMode, double corpus, double apr, int duration) {
        double totalInterest = 0d;
        // dueType 为 2 时按天计息
        if (dueType == 2) {
            totalInterest = getTotalInterestByDay(corpus, apr, duration);
        } else {
            totalInterest = getTotalInterestByMonth(bidRepayMode, corpus, apr, duration);
        }
        return totalInterest;
    }
}
