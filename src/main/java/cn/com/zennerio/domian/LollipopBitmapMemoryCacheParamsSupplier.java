/*
 * Supplies Fresco's bitmap memory cache limits. The total size comes from the app's memory class
 * and the entry count depends on the platform version, while the eviction queue and per-entry
 * limits are left unbounded.
 */
package cn.com.zennerio.domian;

import android.app.ActivityManager;
import android.os.Build;

import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.Tools;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class LollipopBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private ActivityManager activityManager;

    public LollipopBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MemoryCacheParams(getMaxCacheSize(), 56, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

        } else {
            return new MemoryCacheParams(getMaxCacheSize(), 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Steps by memory class: below 32 MB gives 4 MB and below 64 MB gives 6 MB. Otherwise it gives
     * 8 MB up to Gingerbread and a quarter of the memory past it. For example, memory class 128 is
     * 128 MB and gives a 32 MB cache, and 48 gives 6 MB.
     */
    private int getMaxCacheSize() {
        final int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        Tools.print("最大可用内存1 ="+ FileUtil.getHumanSize(maxMemory));
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                return 8 * ByteConstants.MB;
            } else {
                Tools.print("最大可用内存2 ="+ FileUtil.getHumanSize(maxMemory / 4));
                return maxMemory / 4;
            }
        }
    }
}
