package com.jalteno.im.util.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Local file directories. The root is the given path, or else the app's external files directory,
 * or else its internal one; each StorageType is a subdirectory of it.
 */
public class StorageUtil {

    private static String root;

    public static void init(Context context, String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            rootPath = dir.getAbsolutePath();
        }
        root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        for (StorageType type : StorageType.values()) {
            new File(root + type.getStoragePath()).mkdirs();
        }
    }

    /**
     * The directory of a type, ending with "/".
     */
    public static String getDirectoryByDirType(StorageType fileType) {
        String dir = root + fileType.getStoragePath();
        new File(dir).mkdirs();
        return dir;
    }

    public static String getWritePath(String fileName, StorageType fileType) {
        return getDirectoryByDirType(fileType) + fileName;
    }
}
