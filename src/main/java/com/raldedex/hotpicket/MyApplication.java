/*
 * Process-wide singleton that sets itself up in onCreate. It stores itself as the static instance,
 * primes the mutils limit config and bitmap cache path, prepares dip conversion, and starts the
 * global ImageLoader with options that cache in memory and on disk. Screens read the login token
 * from it and show toasts through it. They can also register CloseMe callbacks, which
 * notifyCloseMe closes together after a change is saved.
 */
package com.raldedex.hotpicket;

import android.app.Application;
import android.widget.Toast;

import com.lidroid.mutils.utils.BitmapHelp;
import com.lidroid.mutils.utils.LimitConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raldedex.hotpicket.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /** 上次检查新版本的时间 */
    public static long timeGetEditionNoNew;

    private static MyApplication instance;
    private String token;
    /**
     * Screens waiting to be closed together. It only grows through addCloseMeHistory and is
     * emptied by notifyCloseMe.
     */
    private final List<CloseMe> closeMeHistory = new ArrayList<CloseMe>();

    public interface CloseMe {
        void closeMe();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so getInstance and getApplication return this from the
        // first Activity onward. Until then the static field is still null.
        instance = this;
        LimitConfig.getLimitConfig().get(getPackageName());
        BitmapHelp.setImgPath(getCacheDir().getPath());
        Utils.initDip2px(this);
        // The default display options come from getDefaultOptionBuilder, the same builder
        // PersonalMessageActivity uses for its own image options.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getDefaultOptionBuilder().build()).build());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getApplication() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void addCloseMeHistory(CloseMe closeMe) {
        closeMeHistory.add(closeMe);
    }

    /** 关闭所有登记过的界面, 每个只关一次 */
    public void notifyCloseMe() {
        // The loop works on a copy and the list is cleared first. A callback that registers again
        // while closing lands in the fresh list instead of the one being iterated, and each
        // registered screen is closed at most once per call.
        List<CloseMe> list = new ArrayList<CloseMe>(closeMeHistory);
        closeMeHistory.clear();
        for (CloseMe closeMe : list) {
            closeMe.closeMe();
        }
    }

    /** 只保留字母、数字和汉字 */
    public static String stringFilter(String str) {
        // Example: "ab-12中!" becomes "ab12中".
        return str.replaceAll("[^a-zA-Z0-9\u4E00-\u9FA5]", "");
    }

    public static DisplayImageOptions.Builder getDefaultOptionBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }
}
