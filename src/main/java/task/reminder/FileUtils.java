package task.reminder;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
