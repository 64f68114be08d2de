// Stand-in for android-crop's obfuscated builder (com.soundcloud.android.crop.a): hands each call on to Crop.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class a {
    private final Crop crop;

    public a(Uri source) {
        crop = new Crop(source);
    }

    /** output */
    public a a(Uri output) {
        crop.output(output);
        return this;
    }

    /** asSquare */
    public a a() {
        crop.asSquare();
        return this;
    }

    /** withMaxSize */
    public a b(int width, int height) {
        crop.withMaxSize(width, height);
        return this;
    }

    /** start */
    public void d(Activity activity) {
        crop.start(activity);
    }

    /** getOutput */
    public static Uri a(Intent result) {
        return Crop.getOutput(result);
    }
}
