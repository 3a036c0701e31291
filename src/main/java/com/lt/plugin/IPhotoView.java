package com.lt.plugin;

import android.content.Context;

import java.util.List;

/** 图片查看插件 */
public interface IPhotoView {
    void openViewer(Context context, PhotoOptions options);

    class PhotoOptions {
        public List<PhotoItem> items;
        public String share_text;
        /** 1 landscape, 2 portrait, else free. */
        public int screenOrientation;
        public boolean save;
        public boolean share;
        public int startIndex;
        /** Milliseconds; 0 no auto scroll. */
        public long autoScrollInterval;
        /** Option bits; 0 means all. */
        public long x;
    }

    class PhotoItem {
        public String url;
    }
}
