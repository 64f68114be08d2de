/*
 * Makes every LocationHelper as an AMapLocationHelper, either without a callback, to be set later
 * through setCallback, or with one given up front.
 */
package com.raldefen.onlinefinance.location.provider;

import android.content.Context;

import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.location.helper.AMapLocationHelper;

public class HelperFactory {

    public static LocationHelper createHelper(Context context) {
        return new AMapLocationHelper(context);
    }

    public static LocationHelper createHelperWithCallback(Context context, LocationCallback callback) {
        return new AMapLocationHelper(context, callback);
    }
}
