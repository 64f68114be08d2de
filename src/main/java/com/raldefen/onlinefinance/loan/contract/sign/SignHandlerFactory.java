/*
 * Hands out new instances of the sign and authorization prompt implementations, so callers depend
 * only on the two interfaces.
 */
package com.raldefen.onlinefinance.loan.contract.sign;

import com.raldefen.onlinefinance.loan.contract.sign.impl.AuthDialogHandlerImpl;
import com.raldefen.onlinefinance.loan.contract.sign.impl.SignDialogHandlerImpl;

public class SignHandlerFactory {

    public static SignDialogHandler createSignHandler() {
        return new SignDialogHandlerImpl();
    }

    public static AuthDialogHandler createAuthHandler() {
        return new AuthDialogHandlerImpl();
    }
}
