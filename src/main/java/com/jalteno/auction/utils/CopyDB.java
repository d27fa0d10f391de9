/*
 * Runs as a thread: run lists the folder that holds auction_database.db, creates the target folder
 * on external storage if needed, and copies each file there in 8 KB chunks, overwriting files of
 * the same name.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies every file of the app's databases folder to <external storage>/<package>/database, off
 * the main thread, so the databases can be read from the SD card.
 */
public class CopyDB extends Thread {

    private final Context context;

    public CopyDB(Context context) {
        // The application context is kept so the thread holds no activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        File[] files = context.getDatabasePath("auction_database.db").getParentFile().listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and nothing is copied
        // then.
        if (files == null) {
            return;
        }
        File target = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/database");
        if (!target.exists() && !target.mkdirs()) {
            LogUtil.w("CopyDB", "cannot create " + target);
            return;
        }
        for (File file : files) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(new File(target, file.getName()))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                LogUtil.i("CopyDB", "copied " + file.getName() + " to " + target);
            } catch (IOException e) {
                // A failed file is logged and the loop goes on with the next one.
                LogUtil.e("CopyDB", "copy failed: " + file.getName(), e);
            }
        }
    }
}
