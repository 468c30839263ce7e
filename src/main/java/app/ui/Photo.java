package app.ui;

import java.util.Date;

/**
 * Holds one Facebook album photo: its id, the "picture" value, the image url and the creation
 * time.
 */
public class Photo {
    public String id;
    public String name;
    public String url;
    public Date createTime;

    public Photo(String id, String name, String url, Date createTime) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.createTime = createTime;
    }

    public String getName() {
        return this.name;
    }
}
