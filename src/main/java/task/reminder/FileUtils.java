package task.reminder;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class FileUtils {

    /**
     * The "Backup" folder in the app's external files, made when missing.
     */
    public static File getBackupDir() {
        File dir = new File(ApplicationImpl.getInstance().getExternalFilesDir(null), "Backup");
        dir.mkdirs();
        return dir;
    }

    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
