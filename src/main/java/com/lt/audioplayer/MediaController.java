package com.lt.audioplayer;

import android.media.MediaPlayer;
import android.os.Binder;

/**
 * Binder of AudioPlayerService: holds the service and its player, both cleared when it is destroyed.
 */
public final class MediaController extends Binder {
    public AudioPlayerService service;
    public MediaPlayer player;

    /**
     * Starts playback as soon as the player is prepared. An error resets the player to idle, so the
     * next start request can set a new source.
     */
    public static final class PlayerListener implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.reset();
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The service and its notification stay until the k_AudioPlayer_Action broadcast stops it.
        }
    }
}
