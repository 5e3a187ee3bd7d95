/*
 * Has no setters for the JSON fields, so they hold exactly what the reply sent, or null and 0 for
 * keys it left out.
 */
package es.valrerio.valrerio;

import android.graphics.Bitmap;

/**
 * One entry of the "messages" array that GetMessagesCall reads with Gson. The thumb bitmap is
 * transient, so Gson leaves it alone; it is set once the thumb URL has been downloaded.
 */
public class Message {
    private String sender;
    /**
     * MessageCheckerTest expects a message with senderId 7 under notification id 7, and one
     * without senderId under 1001.
     */
    private int senderId;
    private String title;
    private String message;
    private String link;
    private String thumb;
    private transient Bitmap thumbBitmap;

    public String getSender() {
        return sender;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }
}
