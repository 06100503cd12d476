/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), which no registry serves: the display
 * overloads that BitmapHelp overrides. Loads the image at the uri (http or file:///) with
 * Universal Image Loader (initialised by the app) and puts it in the ImageView, or hands it to the
 * callback when one is given. An empty uri loads
 * nothing (the callback hears onLoadFailed). When a view is given a new uri, an older load still
 * running for it is dropped.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final Map<View, String> LATEST = new WeakHashMap<View, String>();
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).build();

	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapDisplayConfig displayConfig, final BitmapLoadCallBack<T> callBack) {
		LATEST.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			if (callBack != null) {
				callBack.onLoadFailed(container, uri);
			}
			return;
		}
		// a target of its own per load: UIL drops a load whose target id a finished load shares
		NonViewAware target = new NonViewAware(uri, new ImageSize(0, 0), ViewScaleType.CROP) {
			@Override
			public int getId() {
				return System.identityHashCode(this);
			}
		};
		ImageLoader.getInstance().displayImage(uri, target, OPTIONS, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (!uri.equals(LATEST.get(container))) {
					return;
				}
				if (callBack != null) {
					callBack.onLoadCompleted(container, uri, bitmap, displayConfig);
				} else {
					((ImageView) container).setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (callBack != null && uri.equals(LATEST.get(container))) {
					callBack.onLoadFailed(container, uri);
				}
			}
		});
	}
}
