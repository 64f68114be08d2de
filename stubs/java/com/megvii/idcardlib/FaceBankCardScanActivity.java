// Stand-in for Face++ ID card (com.megvii.idcardlib.FaceBankCardScanActivity): the bank card scan; closes cancelled because the licence refuses.
package com.megvii.idcardlib;

public class FaceBankCardScanActivity extends LicensedScanActivity {
}
