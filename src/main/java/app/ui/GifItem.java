package app.ui;

/**
 * One GIF of a Giphy search or of an in-call message. loaded turns true once its image has been
 * shown in the sheet; only loaded items can be sent.
 */
public class GifItem {
    public String url;
    public int width;
    public int height;
    public boolean loaded;

    public GifItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
