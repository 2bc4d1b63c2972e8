package model;

import java.io.Serializable;

/**
 * A row of TipoEvento: name, colour, icon file and priority of a kind of event.
 */
public class EventType implements Serializable {
    /**
     * Stands for "no type", as when a join found no TipoEvento row.
     */
    public static final EventType EMPTY = new EventType();

    private String id;
    private String name;
    private int color;
    private String icon;
    private int priority;
    private boolean active = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
