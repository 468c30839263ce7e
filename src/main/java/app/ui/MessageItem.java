/*
 * Mutable holder for one message row: sender name, text, photo url, a count and a date, all public
 * fields, with a getter for the date.
 */
package app.ui;

import java.util.Date;

public class MessageItem {
    public String name;
    public String text;
    public String photoUrl;
    public int count;
    public Date date;

    public MessageItem(String name, String text, String photoUrl, int count, Date date) {
        this.name = name;
        this.text = text;
        this.photoUrl = photoUrl;
        this.count = count;
        this.date = date;
    }

    public Date getDate() {
        return this.date;
    }
}
