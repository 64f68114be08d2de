/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.raldefen.onlinefinance.loan.common;

public class LoanUtil {
}
