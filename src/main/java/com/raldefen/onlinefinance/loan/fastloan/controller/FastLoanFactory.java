/*
 * Provides a static factory that returns a new FastLoanController built from the given tag, typed
 * as FastLoanView.
 */
package com.raldefen.onlinefinance.loan.fastloan.controller;

import com.raldefen.onlinefinance.controller_cg.FastLoanController;

/**
 * FastLoanView创建工厂
 */
public class FastLoanFactory {

    public static FastLoanView createController(String tag) {
        return new FastLoanController(tag);
    }

}
