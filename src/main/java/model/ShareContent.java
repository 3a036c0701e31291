package model;

import java.util.List;

/**
 * A page's share: text and link, or content.images, or content.file. imageUrl is the thumbnail of a
 * WeChat link share.
 */
public final class ShareContent {
    public String title;
    public String text;
    public String url;
    public String imageUrl;
    public Content content;

    public static final class Content {
        public List<String> images;
        public FileInfo file;
    }

    public static final class FileInfo {
        public String url;
        public String mimeType;
    }
}
