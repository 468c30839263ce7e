/*
 * Row of a ranked list holding a title, a rank and one payload. The payload is a GifItem, a text
 * label or an EmojiItem, depending on which constructor is used; the payload fields it does not
 * set stay null.
 */
package app.ui;

public class MatchEntry {
    public int rank;
    public String title;
    public String label;
    public GifItem content;
    public EmojiItem details;

    public MatchEntry(String title, int rank, GifItem item) {
        this.rank = rank;
        this.title = title;
        content = item;
    }

    public MatchEntry(String title, int rank, String label) {
        this.rank = rank;
        this.title = title;
        this.label = label;
    }

    public MatchEntry(String title, int rank, EmojiItem item) {
        this.rank = rank;
        this.title = title;
        details = item;
    }

    /**
     * Builds a new EmojiItem from the item's url, width, height, price and msgType, so the entry
     * holds its own instance.
     */
    public static MatchEntry copy(String title, int rank, EmojiItem item) {
        return new MatchEntry(title, rank, new EmojiItem(item.url, item.width, item.height, item.price, item.msgType));
    }
}
