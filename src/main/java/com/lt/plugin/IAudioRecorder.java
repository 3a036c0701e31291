package com.lt.plugin;

import java.io.File;

/** 录音插件 */
public interface IAudioRecorder {
    /** Records with the recorder's UI; callback gets the file or null. */
    void recordAudio(PluginContext context, ValueCallback2<File> callback);
}
