/*
 * Shares one image loader across the app to show remote images in an ImageView, using a single
 * placeholder image for both loading and failure. getInstance builds the instance on its first
 * call. Each later call resets the display config with the new placeholder, so displayImage uses
 * whichever placeholder getInstance set last.
 */
package com.raldefen.onlinefinance.util;

import android.widget.ImageView;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

public class PictureLoader {
    private FinalBitmap imageLoader;
    private BitmapDisplayConfig options;
    public static PictureLoader mPictureLoader;
    public PictureLoader(int defaultImageRes){
        imageLoader = FinalBitmap.create(OnLineApplication.getContext());   
        options = imageLoader.loadDefautConfig();  
        options.setLoadfailBitmapRes(defaultImageRes);  
        options.setLoadingBitmapRes(defaultImageRes);
    }
    public static PictureLoader getInstance(int defaultImageRes){
        if(mPictureLoader == null){
            mPictureLoader = new PictureLoader(defaultImageRes);
        }else{
            // Recreates the loader if it was cleared, before its default config is read.
            if(mPictureLoader.imageLoader == null){
                mPictureLoader.imageLoader = FinalBitmap.create(OnLineApplication.getContext());
            }
            mPictureLoader.options = mPictureLoader.imageLoader.loadDefautConfig();
            mPictureLoader.options.setLoadfailBitmapRes(defaultImageRes);
            mPictureLoader.options.setLoadingBitmapRes(defaultImageRes);
        }
        return mPictureLoader;
    }
    public void displayImage(String url,ImageView imageView){
        imageLoader.display(imageView, url, options);
    }
    
    public void displayThumbnailImage(String url,ImageView imageView){
        String thumbnailUrl=url;
        // Only http: URLs not already ending in _s.jpg are renamed, and every .jpg inside the URL
        // is replaced, so a/b.jpg becomes a/b_s.jpg. https and null URLs pass through unchanged.
        if(url!=null&&url.startsWith("http:")&&!url.endsWith("_s.jpg"))
            thumbnailUrl=url.replace(".jpg","_s.jpg");
        imageLoader.display(imageView, thumbnailUrl, options);
    }
    
    public BitmapDisplayConfig getBitmapDisplayConfig(){
        return options;
    }
}
