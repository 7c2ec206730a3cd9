/*
 * Tests the NeonClipboard plugin's copyImage through the same bridge message that JavaScript
 * sends. Each result is the JavaScript the bridge evaluated, checked for a success flag or an
 * error message. Native graphics mode runs real Bitmap encoding, so the test gets real PNG bytes
 * to send and compare.
 */
package tv.briteren.neonchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeonClipboardPluginTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a freshly launched activity.
     */
    private final MainActivity activity = WebLayer.start();

    private String copyImage(String options) {
        return WebLayer.call(activity, "NeonClipboard", "copyImage", options);
    }

    @Test
    public void copiedPngIsOnTheClipboardThroughTheFileProvider() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, so it can be put straight inside the JSON string
        // without breaking it.
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        assertTrue(copyImage("{\"base64\":\"" + base64 + "\"}").contains("\"success\":true"));

        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals(1, clip.getItemCount());
        assertEquals("image/png", clip.getDescription().getMimeType(0));
        Uri uri = clip.getItemAt(0).getUri();
        // The clipboard holds a content URI under the app's file provider, not the image bytes.
        // Reading that URI back must give exactly the PNG that was sent.
        assertTrue(uri.toString().startsWith("content://tv.briteren.neonchat.fileprovider/"));
        try (InputStream image = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(png.toByteArray(), image.readAllBytes());
        }
    }

    @Test
    public void rejectsWhatIsNoPngImage() {
        // Each input trips a different check: no base64 at all, a declared type other than PNG,
        // base64 that is not an image, and data the plugin rejects as invalid.
        assertTrue(copyImage("{}").contains("\"message\":\"Image data is required\""));
        assertTrue(copyImage("{\"base64\":\"AAAA\",\"mimeType\":\"image/jpeg\"}")
            .contains("\"message\":\"Only PNG image data can be copied\""));
        assertTrue(copyImage("{\"base64\":\"bm90IGFuIGltYWdl\"}").contains("\"message\":\"Could not decode image\""));
        assertTrue(copyImage("{\"base64\":\"AAAAA\"}").contains("\"message\":\"Invalid image data\""));
    }
}
