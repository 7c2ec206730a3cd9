/*
 * Starts the voice foreground service with the channel and server names from the web call as
 * intent extras, and stops it again. Each method resolves the call as soon as the request is
 * handed to Android, without waiting for the service to start or stop.
 */
package tv.briteren.neonchat;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Exposed to the web layer as "NeonVoiceService"; starts and stops the voice notification.
 */
@CapacitorPlugin(name = "NeonVoiceService")
public class NeonVoiceServicePlugin extends Plugin {

    @PluginMethod
    public void start(PluginCall call) {
        Intent intent = new Intent(getContext(), NeonVoiceForegroundService.class)
            .putExtra(NeonVoiceForegroundService.EXTRA_CHANNEL_NAME, call.getString("channelName"))
            .putExtra(NeonVoiceForegroundService.EXTRA_SERVER_NAME, call.getString("serverName"));
        // Starting with startForegroundService lets this work while the app is in the background
        // on newer Android, but the service must then call startForeground promptly or the system
        // stops it.
        ContextCompat.startForegroundService(getContext(), intent);
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        getContext().stopService(new Intent(getContext(), NeonVoiceForegroundService.class));
        call.resolve();
    }
}
