// Stand-in for LinkFace OCR (com.linkface.bankcard.BankCardActivity): the bank card scan screen.
package com.linkface.bankcard;

import com.linkface.card.CardActivity;

public abstract class BankCardActivity extends CardActivity {
}
