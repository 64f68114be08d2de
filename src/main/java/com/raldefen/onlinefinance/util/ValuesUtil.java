/*
 * Reads array resources: either the string entries of an array or the resource ids stored in a
 * typed array.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ValuesUtil {

    public static String[] getArray(Context mContext, int arrayId, String defValue) {
        // Returns the string-array resource.
        return mContext.getResources().getStringArray(arrayId);
    }

    public static int[] getArrayDrawable(Context context, int id) {
        // Each entry that is not a resource reference yields 0. The TypedArray is recycled after
        // every id is copied out.
        TypedArray ta = context.getResources().obtainTypedArray(id);
        int n = ta.length();
        int ids[] = new int[n];
        for (int i = 0; i < n; i++) {
            int resId = ta.getResourceId(i, 0);
            ids[i] = resId;
        }
        ta.recycle();
        return ids;
    }
}
