/*
 * Status bar flags of a page; both default to false.
 */
package model;

public class StatusBarConfig {
    public boolean hidden;
    public boolean translucent;
}
