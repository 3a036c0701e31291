/*
 * Plain holders for one share request: common message fields, plus one nested content object that
 * Wx.share turns into the matching OpenSDK media object.
 */
package com.lt.plugin.wx;

import android.graphics.Bitmap;

public final class ShareContent {
    public Bitmap thumbImage;
    public String title;
    public String description;
    public boolean timeline;
    /**
     * Must be an instance of one of the nested classes below. For any other object, or null,
     * Wx.share sends nothing and never calls back.
     */
    public Object mediaObject;

    public static final class ImageContent {
        public String imagePath;
    }

    public static final class MusicContent {
        public String musicDataUrl;
        public String musicUrl;
        public String songAlbumUrl;
        public String songLyric;
    }

    public static final class VideoContent {
        public String videoUrl;
    }

    public static final class WebpageContent {
        public String url;
    }

    public static final class MiniProgramContent {
        public String webpageUrl; // 兼容低版本的网页链接
        public int miniprogramType;// 正式版:0，测试版:1，体验版:2
        public String userName;     // 小程序原始id
        public String path;            //小程序页面路径；
        public boolean withShareTicket;
    }


    public static final class TextContent {
        public String text;
    }
}
