package com.module.basis.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /**
     * The app's cache folder: the external one when preferExternal is set and external storage is
     * mounted, else the internal one; created when create is set.
     */
    public static File getDiskCacheDir(Context context, boolean preferExternal, boolean create) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // Internal cache is used when external was not asked for, is not mounted, or
        // getExternalCacheDir returned null.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
