/*
 * Keeps voice running in the foreground. onCreate creates the notification channel and requests
 * voice-communication audio focus. onStartCommand builds the ongoing notification from the
 * intent's channel and server names and enters the foreground. onDestroy abandons focus and
 * removes the notification. The audio manager and focus request are stored in onCreate and reused
 * in onDestroy, so focus is abandoned with the same objects that requested it.
 */
package tv.briteren.neonchat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service shown while voice is connected; it posts an ongoing
 * notification and holds voice-communication audio focus.
 */
public class NeonVoiceForegroundService extends Service {
    /**
     * The same ID is used to create the channel and to build the notification; if they differed,
     * the notification would have no channel on O and later.
     */
    private static final String CHANNEL_ID = "neonchat_voice_active";
    /**
     * Serves as both the foreground notification ID and the PendingIntent request code, so
     * repeated starts replace one notification.
     */
    private static final int NOTIFICATION_ID = 9401;
    public static final String EXTRA_CHANNEL_NAME = "channelName";
    public static final String EXTRA_SERVER_NAME = "serverName";

    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    /**
     * The listener only logs. A loss or regain of focus does not change what the service does.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
        focusChange -> Log.i("NeonVoiceService", "Audio focus changed: " + focusChange);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NeonVoiceService", "onCreate");
        // onCreate runs before the first onStartCommand, so the channel already exists when the
        // notification is posted.
        createChannel();
        requestAudioFocus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets the defaults. An intent without an extra yields null, which the
        // content text concatenation shows as "null".
        String channelName = intent == null
            ? "Voice"
            : intent.getStringExtra(EXTRA_CHANNEL_NAME);
        String serverName = intent == null
            ? "NeonChat"
            : intent.getStringExtra(EXTRA_SERVER_NAME);
        Notification notification = buildNotification(channelName, serverName);
        // From Q on, the three-argument form gives microphone as the foreground service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            );
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        Log.i("NeonVoiceService", "onStartCommand channel=" + channelName + " server=" + serverName + " sdk=" + Build.VERSION.SDK_INT);
        // If the process is killed, the system does not restart the service until it is started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private Notification buildNotification(String channelName, String serverName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launch activity. FLAG_IMMUTABLE keeps other
        // code from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        return new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_neonchat)
            .setContentTitle("NeonChat voice connected")
            .setContentText(channelName + " · " + serverName)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build();
    }

    private void createChannel() {
        // Notification channels exist only from O. Earlier versions use the builder's priority
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }

        // Creating a channel whose ID already exists does not duplicate it, so running onCreate
        // again is harmless.
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            "Active voice",
            NotificationManager.IMPORTANCE_LOW
        );
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        Log.i("NeonVoiceService", "onDestroy");
        abandonAudioFocus();
        // STOP_FOREGROUND_REMOVE also takes down the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Accepting delayed gain means focus may arrive later, reported through the listener,
            // instead of the request being refused.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build())
                .setOnAudioFocusChangeListener(audioFocusListener)
                .setAcceptsDelayedFocusGain(true)
                .build();
            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            // Below O, focus is requested on the voice-call stream with the same listener that
            // abandonAudioFocus later passes.
            audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN
            );
        }
    }

    private void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }

        // On O and later, audioFocusRequest is set whenever audioManager is, so the listener form
        // runs only below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }
}
