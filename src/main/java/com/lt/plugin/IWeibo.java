package com.lt.plugin;

/** 微博分享插件 */
public interface IWeibo {
    void send();
}
