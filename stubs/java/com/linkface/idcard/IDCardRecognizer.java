// Stand-in for LinkFace OCR (com.linkface.idcard.IDCardRecognizer): the side to recognise.
package com.linkface.idcard;

public class IDCardRecognizer {
    public enum Mode {
        FRONT,
        BACK
    }
}
