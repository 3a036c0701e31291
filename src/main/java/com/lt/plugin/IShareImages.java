package com.lt.plugin;

/** 多图分享插件 */
public interface IShareImages {
    void share();
}
