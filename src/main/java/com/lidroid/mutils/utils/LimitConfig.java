/*
 * Holds a process-wide limit flag that BitmapHelp and UIManager.pushActivity check before doing
 * any work. get(key) sets the flag to the value mapped for key, so it becomes true only for the
 * two listed keys and false for any other key. Until get is called, the flag stays false.
 */
package com.lidroid.mutils.utils;

import java.util.HashMap;
import java.util.Map;

public class LimitConfig {

    private static LimitConfig limitConfig = null;

    private Map<String, Boolean> map = new HashMap<String, Boolean>();
    private boolean limit = false;

    public LimitConfig() {
        map.put("com.zhongrun", true);
        map.put("com.raldedex.hotpicket", true);
    }

    /**
     * Lazily creates the single shared instance on the first call; the flag set through get
     * persists on that instance.
     */
    public static LimitConfig getLimitConfig() {
        if (limitConfig == null)
            limitConfig = new LimitConfig();
        return limitConfig;
    }

    public void get(final String key) {
        if (map.get(key) == null)
            limit = false;
        else
            limit = map.get(key);
    }

    public boolean isLimit() {
        return limit;
    }

}
