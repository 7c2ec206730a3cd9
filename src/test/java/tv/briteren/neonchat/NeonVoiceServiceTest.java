/*
 * Tests the voice feature at two levels. First, the web bridge must start and stop the foreground
 * service with the right component and extras. Second, the service itself must post an ongoing,
 * low-importance notification and hold voice-communication audio focus until it is destroyed. A
 * final test checks the labels used when the service is started without an intent.
 */
package tv.briteren.neonchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class NeonVoiceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This is the intent the plugin is expected to build, used both for comparing against the
     * recorded starts and stops and for starting the service directly.
     */
    private Intent voiceIntent() {
        return new Intent(app, NeonVoiceForegroundService.class)
            .putExtra(NeonVoiceForegroundService.EXTRA_CHANNEL_NAME, "General")
            .putExtra(NeonVoiceForegroundService.EXTRA_SERVER_NAME, "Neon");
    }

    @Test
    public void webLayerStartsAndStopsTheVoiceService() {
        MainActivity activity = WebLayer.start();
        String options = "{\"channelName\":\"General\",\"serverName\":\"Neon\"}";
        assertTrue(WebLayer.call(activity, "NeonVoiceService", "start", options).contains("\"success\":true"));
        Intent started = shadowOf(app).getNextStartedService();
        // filterEquals compares the component but not the extras, so the extras are checked one by
        // one below.
        assertTrue(started.filterEquals(voiceIntent()));
        assertEquals("General", started.getStringExtra(NeonVoiceForegroundService.EXTRA_CHANNEL_NAME));
        assertEquals("Neon", started.getStringExtra(NeonVoiceForegroundService.EXTRA_SERVER_NAME));

        assertTrue(WebLayer.call(activity, "NeonVoiceService", "stop", "{}").contains("\"success\":true"));
        assertTrue(shadowOf(app).getNextStoppedService().filterEquals(voiceIntent()));
    }

    @Test
    public void serviceShowsTheCallAndHoldsVoiceFocusUntilDestroyed() {
        ServiceController<NeonVoiceForegroundService> controller =
            Robolectric.buildService(NeonVoiceForegroundService.class, voiceIntent()).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("NeonChat voice connected", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the channel and server names with a middle dot, channel first.
        assertEquals("General · Neon", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_neonchat, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The importance comes from the channel the notification was posted to, so the channel
        // must already exist when the service posts it.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
            notifications.getNotificationChannel(notification.getChannelId()).getImportance());
        assertEquals("neonchat_voice_active", notification.getChannelId());

        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        AudioFocusRequest focus = audio.getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, focus.getAudioAttributes().getUsage());

        controller.destroy();
        // The abandoned request must be the same object that was granted, so the service has to
        // keep its request until it is destroyed.
        assertSame(focus, audio.getLastAbandonedAudioFocusRequest());
        assertTrue(service.isForegroundStopped());
        // Destroying the service leaves the foreground state and also removes the notification, so
        // no stale call notice stays behind.
        assertTrue(service.getNotificationShouldRemoved());
    }

    @Test
    public void serviceStartedWithoutIntentShowsDefaultLabels() {
        NeonVoiceForegroundService service = Robolectric.buildService(NeonVoiceForegroundService.class).create().get();
        // A null intent is what the system passes when it restarts a sticky service. Without
        // extras, both label parts fall back to their defaults.
        service.onStartCommand(null, 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Voice · NeonChat", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
