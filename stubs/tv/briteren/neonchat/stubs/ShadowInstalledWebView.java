// Stand-in for a device's WebView provider: Robolectric names no installed WebView package,
// and Capacitor's Bridge reads its versionName to check the WebView is recent enough.
package tv.briteren.neonchat.stubs;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowInstalledWebView extends ShadowWebView {

    /**
     * Returns a fixed package and version, unlike Android, which reports the installed provider.
     */
    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        info.versionName = "120.0";
        return info;
    }
}
