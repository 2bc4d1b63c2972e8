package model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A row of Evento with its type (TipoEvento) and, for a recurring event, its Task
 * (EventoRecorrente). An event listed from a recurrence is one occurrence: its date is that
 * occurrence's date and its completion is kept per date in a ReminderRecord.
 */
public class Event implements Serializable {
    private String id;
    private String typeId;
    private EventType type;
    private EventData data;
    private EventTime time;
    private EventTime endTime;
    private String title;
    private String description;
    private boolean completed;
    private Task task;

    public Event() {
    }

    public Event(Event other) {
        this.id = other.id;
        this.typeId = other.typeId;
        this.type = other.type;
        this.data = other.data;
        this.time = other.time;
        this.endTime = other.endTime;
        this.title = other.title;
        this.description = other.description;
        this.completed = other.completed;
        this.task = other.task;
    }

    /**
     * Puts the event under "Evento", the argument EventActions and the event screens read, and
     * returns the same bundle.
     */
    public static Bundle writeToBundle(Event event, Bundle bundle) {
        bundle.putSerializable("Evento", event);
        return bundle;
    }

    /**
     * An occurrence of a recurrence: its completion is stored per date, not in Evento.
     */
    public boolean isRecurring() {
        return task != null;
    }

    /**
     * An event with no time is reminded at the start of its day, so its fixed-time reminders
     * follow its date.
     */
    public boolean usesMillisTrigger() {
        return time == null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public EventType getType() {
        return type;
    }

    /**
     * A type with an id also sets the typeId stored in EveTipo.
     */
    public void setType(EventType type) {
        this.type = type;
        if (type != null && type.getId() != null) {
            this.typeId = type.getId();
        }
    }

    public EventData getData() {
        return data;
    }

    public void setData(EventData data) {
        this.data = data;
    }

    public EventTime getTime() {
        return time;
    }

    public void setTime(EventTime time) {
        this.time = time;
    }

    public EventTime getEndTime() {
        return endTime;
    }

    public void setEndTime(EventTime endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
