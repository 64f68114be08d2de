// Stand-in for Face++ ID card (the scan screens' shared start): the recogniser needs the ID card quality licence, which always refuses, so the screen tells the user and closes cancelled.
package com.megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

abstract class LicensedScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new IDCardQualityLicenseManager(this).checkCachedLicense() <= 0) {
            Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
