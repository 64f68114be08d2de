// Stand-in for Face++ licence manager (com.megvii.licensemanager.Manager): no licence server is reached, so no licence is ever taken and the error says so.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final Context context;
    private final List<ILicenseManager> licenseManagers = new ArrayList<ILicenseManager>();
    private String errorType = "";

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    public void takeLicenseFromNetwork(String uuid) {
        errorType = "NO_LICENSE";
    }

    public String getErrorType() {
        return errorType;
    }
}
