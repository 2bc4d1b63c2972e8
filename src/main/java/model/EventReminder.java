package model;

import java.io.Serializable;

/**
 * A row of Alarme. The type is "TIPO_MINUTOS_ANTES" (minutes before the event's time) or
 * "TIPO_TIME_EM_MILLISSEG" (a fixed instant); timeMillis is when it fires. The extra holds the
 * date key of the occurrence a reminder belongs to, and the action marks the copies made for
 * occurrences of a recurrence.
 */
public class EventReminder implements Serializable {
    private String id;
    private String type;
    private String action;
    private String extra;
    private boolean enabled = true;
    private long timeMillis;
    private Integer minutesBefore;
    private String alertMode;
    private String eventId;

    public EventReminder() {
    }

    /**
     * A copy is a new reminder: it has no id until saved.
     */
    public EventReminder(EventReminder other) {
        this.type = other.type;
        this.action = other.action;
        this.extra = other.extra;
        this.enabled = other.enabled;
        this.timeMillis = other.timeMillis;
        this.minutesBefore = other.minutesBefore;
        this.alertMode = other.alertMode;
        this.eventId = other.eventId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * Null means no offset is set; ReminderEditor's rows always give one.
     */
    public Integer getMinutesBefore() {
        return minutesBefore;
    }

    public void setMinutesBefore(Integer minutesBefore) {
        this.minutesBefore = minutesBefore;
    }

    public String getAlertMode() {
        return alertMode;
    }

    public void setAlertMode(String alertMode) {
        this.alertMode = alertMode;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
