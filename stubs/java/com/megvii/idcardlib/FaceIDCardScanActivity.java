// Stand-in for Face++ ID card (com.megvii.idcardlib.FaceIDCardScanActivity): the two-sided ID card scan; closes cancelled because the licence refuses.
package com.megvii.idcardlib;

public class FaceIDCardScanActivity extends LicensedScanActivity {
}
