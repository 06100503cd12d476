/*
 * Stand-in for xUtils' BitmapLoadCallBack (com.lidroid.xutils.bitmap.callback): told by the
 * stand-in BitmapUtils when the image for a view is loaded (it then puts it in the view itself) or
 * could not be.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config);

	public abstract void onLoadFailed(T container, String uri);
}
