/*
 * Tests MainActivity under Robolectric. Each test launches the activity the way the launcher does,
 * then reaches the Capacitor WebView and its parent content view. Insets are dispatched to the
 * content view, and a listener on the WebView records whatever reaches it, so the tests can check
 * the padding that was applied and that the insets were used up before reaching the WebView.
 */
package tv.briteren.neonchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int BARS = WindowInsetsCompat.Type.systemBars();
    private static final int IME = WindowInsetsCompat.Type.ime();
    private static final int CUTOUT = WindowInsetsCompat.Type.displayCutout();

    private WebView webView;
    private View content;
    private WindowInsetsCompat webViewInsets;

    @Before
    public void startAsTheLauncherWould() {
        MainActivity activity = WebLayer.start();
        webView = activity.getBridge().getWebView();
        content = (View) webView.getParent();
        // This listener replaces the WebView's own insets handling and only records what the
        // parent passes down, so a non-empty result means the parent left insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(webView, (view, insets) -> webViewInsets = insets);
    }

    @Test
    public void bridgeShowsTheNeonChatWebViewOnTheDarkBackground() {
        assertTrue(webView instanceof NeonChatWebView);
        assertEquals(Color.rgb(8, 13, 24), ((ColorDrawable) content.getBackground()).getColor());
    }

    /**
     * Bars, cutout and keyboard get separate values and the keyboard's visibility is set on its
     * own, so one test can show or hide the keyboard while keeping the same sizes.
     */
    private void dispatch(Insets bars, Insets cutout, Insets keyboard, boolean keyboardShown) {
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
            .setInsets(BARS, bars)
            .setInsets(CUTOUT, cutout)
            .setInsets(IME, keyboard)
            .setVisible(IME, keyboardShown)
            .build();
        ViewCompat.dispatchApplyWindowInsets(content, insets);
    }

    @Test
    public void keyboardReplacesTheBottomBarInsetAndInsetsAreConsumed() {
        // Bars give 24 top and 48 bottom, and the shown keyboard gives 300. The bottom padding is
        // 300, not 348, so the keyboard inset takes the place of the bar inset rather than adding
        // to it.
        dispatch(Insets.of(0, 24, 0, 48), Insets.NONE, Insets.of(0, 0, 0, 300), true);
        assertEquals(24, content.getPaddingTop());
        assertEquals(300, content.getPaddingBottom());
        assertEquals(Insets.NONE, webViewInsets.getInsets(BARS | CUTOUT | IME));

        // With the same sizes but the keyboard hidden, the bottom falls back to the 48 from the
        // bars.
        dispatch(Insets.of(0, 24, 0, 48), Insets.NONE, Insets.of(0, 0, 0, 300), false);
        assertEquals(48, content.getPaddingBottom());
    }

    @Test
    public void deeperCutoutSetsTheTopPadding() {
        // The cutout's 40 is larger than the bars' 24 at the top, and the larger one wins.
        dispatch(Insets.of(0, 24, 0, 48), Insets.of(0, 40, 0, 0), Insets.NONE, false);
        assertEquals(40, content.getPaddingTop());
    }

    @Test
    public void webViewStaysAtTheOrigin() {
        // Both absolute and relative scrolling are ignored, so the WebView stays at 0,0.
        webView.scrollTo(30, 400);
        webView.scrollBy(5, 50);
        assertEquals(0, webView.getScrollX());
        assertEquals(0, webView.getScrollY());
    }
}
