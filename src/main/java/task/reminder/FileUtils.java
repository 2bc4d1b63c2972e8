package task.reminder;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class FileUtils {

    /**
     * The "Backup" folder in the app's external files, made when missing.
     */
    public static File getBackupDir() {
        File dir = new File(ApplicationImpl.getInstance().getExternalFilesDir(null), "Backup");
        dir.mkdirs();
        return dir;
    }

    /**
     * Read with plain streams: java.nio.file exists on Android only from API 26.
     */
    public static String readFile(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, bytes);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Copies the source byte for byte over the target, which is created or emptied first.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }
}
