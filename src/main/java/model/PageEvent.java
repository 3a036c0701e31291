package model;

/** An event for the page: window.dispatchEvent(new CustomEvent(name, {detail: data})). */
public class PageEvent {
    public String name;
    /** JSON or null. */
    public String data;
}
