// Stand-in for LinkFace OCR (com.linkface.idcard.IDCardActivity): the ID card scan screen, with the side to recognise.
package com.linkface.idcard;

import com.linkface.card.CardActivity;

public abstract class IDCardActivity extends CardActivity {
    private IDCardRecognizer.Mode recognizeMode = IDCardRecognizer.Mode.FRONT;

    public void setRecognizeMode(IDCardRecognizer.Mode mode) {
        this.recognizeMode = mode;
    }

    public IDCardRecognizer.Mode getRecognizeMode() {
        return recognizeMode;
    }
}
