/*
 * Declares an empty public class in the loan package; it has no fields or methods.
 */
package com.raldefen.onlinefinance.loan;

  public class LoanMarkerC {
  }
