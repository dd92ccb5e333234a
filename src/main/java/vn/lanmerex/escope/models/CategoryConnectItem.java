/*
 * Plain holder for a title and an int thumbnail, read and written only through its getters and
 * setters, with no checks.
 */
package vn.lanmerex.escope.models;

public class CategoryConnectItem {
    private String title;
    private int thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }
}
