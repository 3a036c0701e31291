/*
 * Starts AudioPlayerService through intents and checks that it plays the given media in the
 * foreground and stops on the right signals. start() makes every data source report a length, so
 * the shadow player can prepare and play. It then runs the main looper, so posted start-up work is
 * done before the asserts.
 */
package com.lt.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.plugin.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    static AudioPlayerService start(Intent intent) {
        // MediaInfo(60000, 0) means 60000 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // startCommand(0, 1) means no flags and start id 1.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void playsUntilItsNotificationOpensTheApp() {
        AudioPlayerService s = start(new Intent().putExtra("k_MediaPath", "https://example.com/a.mp3")
                .putExtra("k_Message", "New order").putExtra("k_ClickToRemoveNotification", true));
        assertTrue(s.mediaController.player.isPlaying());
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("New order", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New order", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Notify", n.getChannelId());

        // the user taps the notification
        Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        // With k_ClickToRemoveNotification set, opening the app this way ends the service.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void playsSandboxFileAndStopsOnlyOnActOne() throws Exception {
        java.io.File file = Tools.findFile(App.instance, "fs://a.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        AudioPlayerService s = start(new Intent().putExtra("k_MediaPath", "fs://a.mp3"));
        assertTrue(s.mediaController.player.isPlaying());
        assertEquals(DataSource.toDataSource(file.getPath()), ((ShadowMediaPlayer) shadowOf(s.mediaController.player)).getDataSource());
        assertNull(shadowOf(shadowOf(s).getLastForegroundNotification().contentIntent).getSavedIntent()
                .getStringExtra("k_LaunchedBroadCast_Action"));

        // An act of 2 leaves the service running; an act of 1 stops it. Each check runs only after
        // the looper has delivered the broadcast.
        Tools.dispatchIntent(App.instance, new Intent("k_AudioPlayer_Action").putExtra("k_act", "2"));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(s).isStoppedBySelf());
        Tools.dispatchIntent(App.instance, new Intent("k_AudioPlayer_Action").putExtra("k_act", "1"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }
}
