/*
 * Process-wide setup that runs once when the application starts. onCreate keeps the application
 * context in a static field for code with no Context of its own. It then makes sure a device
 * identifier is stored in preferences, and configures the shared image loader singleton.
 * getSafeContext returns null until onCreate has run.
 */
package com.android.newsp;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.newsp.data.PreferencesData;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class NewSpApplication extends Application {
    private static Context sContext;
    private static final String TAG = "NewSpApplication";

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate( ) {
        // The static context is assigned before the two init calls, so anything they reach through
        // getSafeContext already sees it.
        super.onCreate();
        sContext = getApplicationContext();
        initImei();
        initImageLoader(getApplicationContext());

    }

    /**
        application context
     */
    public static Context getSafeContext() {
        return sContext;
    }

    /**
     * Builds the global ImageLoader configuration and installs it. It must run before the loader
     * is used elsewhere.
     */
    public static void initImageLoader(Context context) {

        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // getMemoryClass is the per-app heap limit in megabytes.
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // Integer division drops the remainder first. For example, 64 MB gives 8 MB (8388608
            // bytes), and 20 MB gives 2 MB.
            memoryCacheSize = (memClass / 8) * 1024 * 1024; // 1/8 of app memory
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }
        // Lower thread priority keeps decoding behind the UI. LIFO loads the most recently
        // requested images first. The disc cache has no size bound and lives under
        // "Newsp/ImageCache".
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
        		.denyCacheImageMultipleSizesInMemory()
        		.discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "Newsp/ImageCache")))
        		.tasksProcessingOrder(QueueProcessingType.LIFO)
        		.build();
        ImageLoader.getInstance().init(config);
    }
    
    /**
     * (First Start)fetch imei from TelephonyManager & save in sharedpreferences
     */
    public void initImei() {
        // Only the first launch, or a launch after the stored value was cleared, reaches the
        // telephony lookup. Later launches reuse the stored value.
        String imei = PreferencesData.getImei(this);
        if(TextUtils.isEmpty(imei)) {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        if(TextUtils.isEmpty(imei)) {
            // The fallback keeps the stored value non-empty, so the lookup is not retried on every
            // start.
            imei = "-999";
        }
        PreferencesData.setImei(this, imei);
        Log.d(TAG, "imei="+imei);
        }
    }
}
