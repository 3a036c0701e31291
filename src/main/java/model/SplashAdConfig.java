package model;

/** 开屏广告的跳过设置 */
public class SplashAdConfig {
    /** Seconds in the background after which the ad shows again; negative: never. */
    public int re_ad = -1;
    /** Countdown seconds. */
    public int sec = 3;
}
