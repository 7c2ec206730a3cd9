/*
 * Test helper that acts as the web layer. It launches MainActivity from the package's launch
 * intent, then sends plugin calls to Capacitor's JavaScript interface in the same JSON shape the
 * JavaScript uses. After sending, it idles every looper until the work has settled, and returns
 * the last JavaScript the WebView evaluated, which holds the answer.
 */
package tv.briteren.neonchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the web layer's part: starts the app as the launcher would and calls its plugins through
 * Capacitor's bridge, as Capacitor's JavaScript does.
 */
final class WebLayer {
    private WebLayer() {}

    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // Using the package's launch intent tests the activity the manifest marks as the launcher.
        // setup runs the activity up to resumed, so the bridge and WebView exist before the
        // activity is returned.
        return Robolectric.buildActivity(
            MainActivity.class,
            context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
        ).setup().get();
    }

    /** Returns the JavaScript the bridge evaluated with the call's answer. */
    static String call(MainActivity activity, String pluginId, String methodName, String options) {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // The options are inserted as they are, so they must be valid JSON. The callback id is
        // always "1", which is fine because each call is read back before the next one is sent.
        bridge.postMessage("{\"callbackId\":\"1\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\""
            + methodName + "\",\"options\":" + options + "}");
        // Plugin work may run on other threads' loopers. The main looper is idled again last, so
        // anything those loopers posted back to it runs before the answer is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest evaluation is returned, so any earlier JavaScript from the same call is
        // not seen.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
