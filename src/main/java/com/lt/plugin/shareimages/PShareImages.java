package com.lt.plugin.shareimages;

import android.content.Context;

import app.bridge.ShareDialog;

import com.lt.plugin.IShareImages;

import java.util.List;

import model.ShareContent;

/** 多图分享插件: the images are downloaded and shared with the text through the system share sheet. */
public class PShareImages implements IShareImages {
    @Override
    public void share(Context context, List<String> images, String text) {
        ShareContent share = new ShareContent();
        share.text = text;
        share.content = new ShareContent.Content();
        share.content.images = images;
        ShareDialog.share(share, context, null);
    }
}
