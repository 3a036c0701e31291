package model;

/**
 * A local notification from the page: title, content, the url a tap opens (in the app unless
 * openUrlInApp is false), interval in seconds before it shows (0: at once) and the badge count.
 * __requestCode is the alarm's request code, kept with the data the alarm carries.
 */
public class NotificationData {
    public String title;
    public String content;
    public String url;
    public boolean openUrlInApp;
    public int interval;
    public int badge;
    public int __requestCode;
}
