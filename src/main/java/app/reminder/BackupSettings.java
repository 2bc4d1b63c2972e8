/*
 * Typed getters and setters over the application's shared settings store, one pair per key, each
 * passing its own default and value class. Reads return the default while a key has never been
 * written: auto backup and the circle event marker default to true, the logged-in flag to false,
 * and both timestamps to 0L.
 */
package app.reminder;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

public abstract class BackupSettings {
    public static boolean isAutoBackup() {
        // The cast unboxes the Boolean returned by the store, so it needs the store to hand back a
        // non-null Boolean for this key.
        return (boolean) ApplicationImpl.getInstance().getSettingsStore().get(ApplicationImpl.getInstance(), "AUTO_BACKUP", true, Boolean.class);
    }

    public static void setAutoBackup(boolean autoBackup) {
        ApplicationImpl.getInstance().getSettingsStore().put(ApplicationImpl.getInstance(), "AUTO_BACKUP", autoBackup, Boolean.class);
    }

    public static boolean isBackupUserLogged() {
        return (boolean) ApplicationImpl.getInstance().getSettingsStore().get(ApplicationImpl.getInstance(), "BACKUP_USER_LOGADO", false, Boolean.class);
    }

    public static void setBackupUserLogged(boolean backupUserLogged) {
        ApplicationImpl.getInstance().getSettingsStore().put(ApplicationImpl.getInstance(), "BACKUP_USER_LOGADO", backupUserLogged, Boolean.class);
    }

    public static long getAutoBackupConfigTime() {
        // A result of 0L means no configuration time has been stored yet.
        return (long) ApplicationImpl.getInstance().getSettingsStore().get(ApplicationImpl.getInstance(), "TIME_AUTO_BACKUP_LAST_CONFIGURATION", 0L, Long.class);
    }

    public static void setAutoBackupConfigTime(long autoBackupConfigTime) {
        // Written with Long.class so the store takes its long branch; the getter must read the
        // same key with the same class to get it back.
        ApplicationImpl.getInstance().getSettingsStore().put(ApplicationImpl.getInstance(), "TIME_AUTO_BACKUP_LAST_CONFIGURATION", autoBackupConfigTime, Long.class);
    }

    public static long getLastBackupTime() {
        return (long) ApplicationImpl.getInstance().getSettingsStore().get(ApplicationImpl.getInstance(), "TIME_LAST_BACKUP", 0L, Long.class);
    }

    public static void setLastBackupTime(long lastBackupTime) {
       ApplicationImpl.getInstance().getSettingsStore().put(ApplicationImpl.getInstance(), "TIME_LAST_BACKUP", lastBackupTime, Long.class);
    }

	 public static boolean isCircleEventMarker() {
        return (boolean) ApplicationImpl.getInstance().getSettingsStore().get(ApplicationImpl.getInstance(), "CALENDARIO_MARCACAO_EVENTO_ESTILO_CIRCULO", true, Boolean.class);
    }
    
    public static void setCircleEventMarker(boolean circleEventMarker) {
        ApplicationImpl.getInstance().getSettingsStore().put(ApplicationImpl.getInstance(), "CALENDARIO_MARCACAO_EVENTO_ESTILO_CIRCULO", circleEventMarker, Boolean.class);
    }
}
