package model;

import java.io.Serializable;

/**
 * A row of EventoVirtualDados: whether the occurrence of a recurrence (task) on one date is
 * completed.
 */
public class ReminderRecord implements Serializable {
    private String id;
    private String taskId;
    private EventData data;
    private boolean completed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public EventData getData() {
        return data;
    }

    public void setData(EventData data) {
        this.data = data;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
