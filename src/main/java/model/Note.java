package model;

import java.io.Serializable;

/**
 * One row of the Note table. The content is the editor's text as HTML. An id of 0 means the note
 * has not been stored yet.
 */
public class Note implements Serializable {

    /**
     * Color of a new note; NoteColorDialog offers it first.
     */
    public static final int DEFAULT_COLOR = 0xFFFFF59D;

    private long id;
    private String title;
    private boolean isList;
    private String content;
    private int color = DEFAULT_COLOR;

    public static Note create(boolean isList) {
        Note note = new Note();
        note.setList(isList);
        return note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isList() {
        return isList;
    }

    public void setList(boolean isList) {
        this.isList = isList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
