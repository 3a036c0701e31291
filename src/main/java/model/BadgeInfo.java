package model;

/**
 * Badge count for GtPush.setBadge; negative values are raised to 0 there.
 */
public class BadgeInfo {
    public int badge;
}
