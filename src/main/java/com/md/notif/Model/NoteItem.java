/*
 * Holds one note as a plain value object. All six values come from the constructor, and only the
 * id and the date can be replaced afterwards through setters.
 */
package com.md.notif.Model;

//заметка: строка таблицы t_notes
public class NoteItem {
    private int id;
    private int type;
    private String title;
    private String text;
    private String date;
    private int color;

    /**
     * In the tests a new note is built with id -1 and an empty title, and its real id is taken
     * from the value NoteRepositary.addNote returns.
     */
    public NoteItem(int id, int type, String title, String text, String date, int color) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.text = text;
        this.date = date;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getColor() {
        return color;
    }
}
