package com.google.api.services.drive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Google Drive service, which this app cannot reach here: each account's drive
 * is a folder in the app's files on the device.
 */
public class Drive {
    private final File folder;

    public Drive(Context context, String account) {
        folder = new File(context.getFilesDir(), "drive/" + account);
        folder.mkdirs();
    }

    /**
     * Stores a copy of the file in the drive under its own name.
     */
    public void upload(File file) throws IOException {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(new File(folder, file.getName()))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * The stored file whose name sorts last, or null when the drive is empty.
     */
    public File getNewest() {
        File newest = null;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.getName().compareTo(newest.getName()) > 0) {
                    newest = file;
                }
            }
        }
        return newest;
    }
}
