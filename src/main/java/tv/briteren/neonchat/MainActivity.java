/*
 * Hosts the Capacitor bridge after registering two plugins, then draws the app edge to edge with
 * light bar icons on a dark background. System-bar, cutout and keyboard insets are turned into
 * padding on the web view's parent, so the page is resized rather than covered. The web view's own
 * scroll position is held at the origin, both after each inset pass and by a scroll listener. The
 * lifecycle overrides only log before delegating.
 */
package tv.briteren.neonchat;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate because the bridge that loads the plugins is
        // set up there.
        registerPlugin(NeonVoiceServicePlugin.class);
        registerPlugin(NeonClipboardPlugin.class);
        super.onCreate(savedInstanceState);
        Log.i("NeonChatLifecycle", "Activity onCreate");
        // Once content draws under the bars, the window no longer insets it, so the listener below
        // supplies that spacing as padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
            .setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
            .setAppearanceLightNavigationBars(false);
        WebView webView = getBridge().getWebView();
        // The web view's parent gets the padding so the web view itself shrinks inside it.
        View content = (View) webView.getParent();
        content.setBackgroundColor(Color.rgb(8, 13, 24));
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
            int systemAndCutout = WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout();
            int ime = WindowInsetsCompat.Type.ime();
            Insets systemBars = insets.getInsets(systemAndCutout);
            Insets keyboard = insets.isVisible(ime) ? insets.getInsets(ime) : Insets.NONE;
            // The keyboard inset replaces the bar inset instead of being added to it: with a 48px
            // navigation bar, a visible 900px keyboard gives a bottom padding of 900, and a hidden
            // keyboard gives 48.
            int bottom = keyboard.bottom > 0 ? keyboard.bottom : systemBars.bottom;
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, bottom);
            // Resizing can leave the web view scrolled, so it is reset on every inset change.
            webView.scrollTo(0, 0);
            // The handled types are zeroed in the returned insets so that child views do not pad
            // for them again.
            return new WindowInsetsCompat.Builder(insets)
                .setInsets(systemAndCutout | ime, Insets.NONE)
                .build();
        });
        webView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The guard stops the loop, because the change reported by scrollTo(0, 0) has both
            // values at zero.
            if (scrollX != 0 || scrollY != 0) {
                view.scrollTo(0, 0);
            }
        });
        // Forces a first inset pass so the padding is in place before any change arrives.
        ViewCompat.requestApplyInsets(content);
    }

    @Override
    public void onResume() {
        Log.i("NeonChatLifecycle", "Activity onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("NeonChatLifecycle", "Activity onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("NeonChatLifecycle", "Activity onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i("NeonChatLifecycle", "Activity onDestroy");
        super.onDestroy();
    }
}
