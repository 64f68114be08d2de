// Stand-in for Face++ ID card (com.megvii.idcardlib.FaceIDCardSingleScanActivity): the one-side ID card scan; closes cancelled because the licence refuses.
package com.megvii.idcardlib;

public class FaceIDCardSingleScanActivity extends LicensedScanActivity {
}
