// Stand-in for Face++ licence manager (com.megvii.licensemanager.ILicenseManager): what Manager asks of each SDK's licence holder.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** Seconds of licence left; 0 or less means none. */
    long checkCachedLicense();
}
