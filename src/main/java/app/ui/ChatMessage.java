/*
 * Holds one chat list entry as plain public fields, with no checks on any of them.
 */
package app.ui;

public class ChatMessage
{
    public String name;
    public String title;
    public String url;
    public long timestamp;
    public Integer type;
    public int count;

    /**
     * The short form leaves url and type null and count zero; type is boxed so that null can mean
     * no type.
     */
    public ChatMessage(String name, String title, long timestamp)
    {
        this.name = name;
        this.title = title;
        this.timestamp = timestamp;
    }

    public ChatMessage(String name, String title, String url, int count, Integer type, long timestamp)
    {
        this.name = name;
        this.title = title;
        this.url = url;
        this.timestamp = System.currentTimeMillis();
        this.type = type;
        this.count = count;
        this.timestamp = timestamp;
    }
}
