package eventlist;

import model.Event;

/**
 * One row of an event list: a header with its title, or an event.
 */
public class EventListItem {

    public final boolean isHeader;
    public final String title;
    public final Event event;

    public EventListItem(String title) {
        this.isHeader = true;
        this.title = title;
        this.event = null;
    }

    public EventListItem(Event event) {
        this.isHeader = false;
        this.title = null;
        this.event = event;
    }
}
