/*
 * Holds one parsed video row as public mutable fields; Fragment_Main builds these, and the list
 * adapter and the tests read them directly.
 */
package app.islamic.video.adapter;

/**
 * One video row of the server's list, in the order Fragment_Main reads the JSON fields: ID, Model,
 * View, Name, Artist, Link, NamesAlbum, Date, Img.
 */
public class ListModel {
    public int id;
    public int model;
    public int views;
    public String name;
    public String author;
    public String link;
    public String album;
    public String date;
    public String image;

    /**
     * Stores every argument as given, with no checks, so null strings pass through unchanged.
     */
    public ListModel(int id, int model, int views, String name, String author, String link, String album,
                     String date, String image) {
        this.id = id;
        this.model = model;
        this.views = views;
        this.name = name;
        this.author = author;
        this.link = link;
        this.album = album;
        this.date = date;
        this.image = image;
    }
}
