/*
 * Static helpers on path strings that treat a null or empty path as failure and report failure
 * through return values instead of exceptions. copy streams the source into the target in 8 KB
 * chunks, and the private close helper shuts both streams whether or not the copy succeeded.
 */
package com.jalteno.im.util.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file operations on attachment paths.
 */
public class AttachmentStore {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // False both when the file is missing and when deletion fails.
        return file.exists() && file.delete();
    }

    /**
     * Copies srcPath to dstPath, creating the target directory. Returns the bytes copied, or -1
     * when the copy failed.
     */
    public static long copy(String srcPath, String dstPath) {
        // A missing path returns -1, the same value as an I/O failure.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return -1;
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            // If the directory cannot be made, opening the output fails below and copy returns -1.
            dst.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            // An existing target file is overwritten from its start.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            // An empty source gives 0, distinct from the -1 failure.
            return total;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Each stream is closed on its own, so an error closing the input still lets the
            // output close.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
