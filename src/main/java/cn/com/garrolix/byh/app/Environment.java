/*
 * Resolves app cache directories under the external cache directory, creating the temp and
 * .Attachment subfolders on demand so callers get a path inside them.
 */
package cn.com.garrolix.byh.app;

import android.content.Context;

import java.io.File;

public class Environment {

    /**
     * 得到缓存的根目录
     */
    public static File getRootDirectory(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * temp 目录
     */
    public static File getTempDirectory(Context context) {
        File root = getRootDirectory(context);
        File dir = new File(root, "temp");
        // mkdir creates only this one level below the cache root, and its result is not checked
        // before the directory is returned.
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static File getAttachmentDirectory(Context context) {
        File root = getRootDirectory(context);
        File dir = new File(root, ".Attachment");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }


}
