/*
 * Keeps static device facts, mainly a scaled display density that callers must set, and sorts it
 * into density buckets. It also gives external-storage helpers that choose between platform calls
 * by SDK level.
 */
package com.dorsatix.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DeviceManager {

    public static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Both static fields start at 0 until something sets them, so before setScaledDensity is
     * called isDpiLow returns true.
     */
    public static int sdk ;

    public static float scaledDensity;

    /**
     * This overlaps the buckets below: exactly 2.0 counts as very high and as extra high, but not
     * as extra-extra high.
     */
    public static boolean isVeryHigh(){
        return scaledDensity>=2.0;
    }

    public static boolean isDpiXXHigh(){
        return (scaledDensity>2.0);
    }

    /**
     * isDpiLow through isDpiXXHigh split the range with no gaps and no overlaps; for example 1.5
     * is high and 1.75 is extra high.
     */
    public static boolean isDpiXHigh(){
        return (scaledDensity<=2.0) && (scaledDensity>1.5);
    }

    public static boolean isDpiHigh() {
        return (scaledDensity<=1.5 && scaledDensity>1.0);
    }

    public static boolean isDpiMedium() {
        return (scaledDensity<=1.0 && scaledDensity>0.75);
    }

    public static boolean isDpiLow() {
        return (scaledDensity<=0.75);
    }

    public static void setScaledDensity(float scaledDensity){
        DeviceManager.scaledDensity =  scaledDensity ;
    }

    @SuppressLint("NewApi")
    public static boolean isExternalStorageRemovable() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        // Below Gingerbread the storage is treated as removable.
        return true;
    }

    public static File getExternalCacheDir(Context context) {
        if ( hasExternalCacheDir()  ) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File( Environment.getExternalStorageDirectory().getPath() + cacheDir );
    }


    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }



}
