/*
 * Serializable record for one notification, holding its list position, id, title, text, type,
 * payload, status, read flag and date, all filled by the constructor.
 */
package work.paybox.paybox_android.model;

import java.io.Serializable;

public class NotificationItemHolder implements Serializable {

    public int index;
    public String description;
    public String title;
    public String data = "";
    public String type = "";
    public int id;
    public String status;
    public String date;

    public NotificationItemHolder(int index, int id, String title, String description, String type, String data,String status, Boolean read,String date) {
        this.index = index;
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.data = data;
        this.read = read;
        this.status = status;
        this.date = date;
    }
    /**
     * Field initializers run before the constructor body, so this false default is always replaced
     * by the Boolean passed in, which may be null.
     */
    public Boolean read = false;
}
