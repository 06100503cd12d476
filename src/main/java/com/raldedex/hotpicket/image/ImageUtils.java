package com.raldedex.hotpicket.image;

import android.widget.ImageView;

import com.lidroid.mutils.utils.BitmapHelp;
import com.raldedex.hotpicket.MyApplication;

/**
 * Shows images through BitmapHelp, which keeps a file copy of each one in the app's cache.
 */
public class ImageUtils {

    private static BitmapHelp bitmapHelp;

    public static void display(ImageView view, String url) {
        if (bitmapHelp == null) {
            bitmapHelp = new BitmapHelp(MyApplication.getInstance());
        }
        bitmapHelp.display(view, url);
    }
}
