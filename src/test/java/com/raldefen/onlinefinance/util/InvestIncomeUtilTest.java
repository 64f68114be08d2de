package com.raldefen.onlinefinance.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The income an investment form shows (H jobs) rests on these sums. */
public class InvestIncomeUtilTest {

    @Test
    public void flatMonthlyInterestAddsInterestToPrincipal() {
        assertEquals(10300d, InvestIncomeUtil.getIncome(1, 10000, 0.12, 3), 1e-9);
    }

    @Test
    public void equalInstalmentsRepayThePrincipalExactly() {
        double principal = 0;
        for (int month = 1; month <= 12; month++) {
            principal += InvestIncomeUtil.getMonthCorpus(12000, 0.12, month, 12);
        }
        assertEquals(12000d, principal, 1e-6);
        assertEquals(0d, InvestIncomeUtil.getIncome(9, 10000, 0.12, 3), 0);
    }
}
