package model;

import java.util.List;

/**
 * The rows of a JSON backup, read through Gson by BackupHelper.importBackup.
 */
public class BackupContent {
    public List<Event> events;
    public List<EventType> eventTypes;
    public List<EventReminder> alarms;
    public List<Task> tasks;
    public List<ReminderRecord> reminders;
}
