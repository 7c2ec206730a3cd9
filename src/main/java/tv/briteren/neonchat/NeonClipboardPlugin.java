/*
 * Gives the web layer a copyImage call that puts a PNG on the system clipboard. The base64 input
 * is checked in stages: it must be present, typed as PNG, valid base64 and decodable as a bitmap.
 * Each failed stage rejects the call with its own message. The bytes are then written to one fixed
 * cache file, shared through a FileProvider URI, and set as the primary clip.
 */
package tv.briteren.neonchat;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@CapacitorPlugin(name = "NeonClipboard")
public class NeonClipboardPlugin extends Plugin {

    @PluginMethod
    public void copyImage(PluginCall call) {
        String base64 = call.getString("base64");
        // An absent mimeType defaults to PNG, so only an explicitly different type is rejected.
        String mimeType = call.getString("mimeType", "image/png");
        if (base64 == null || base64.isEmpty()) {
            call.reject("Image data is required");
            return;
        }
        if (!"image/png".equals(mimeType)) {
            call.reject("Only PNG image data can be copied");
            return;
        }

        byte[] bytes;
        try {
            // Malformed base64, such as bad padding, makes decode throw IllegalArgumentException,
            // which is reported as invalid data.
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException error) {
            call.reject("Invalid image data");
            return;
        }
        // A full bitmap decode confirms the bytes really are an image. The bitmap itself is
        // discarded.
        if (bytes.length == 0 || BitmapFactory.decodeByteArray(bytes, 0, bytes.length) == null) {
            call.reject("Could not decode image");
            return;
        }

        File cacheDir = new File(getContext().getCacheDir(), "clipboard");
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            call.reject("Could not store image");
            return;
        }
        // The name is fixed, so each copy overwrites the last file and every clip gets the same
        // URI.
        File imageFile = new File(cacheDir, "neonchat-clipboard.png");
        try (FileOutputStream output = new FileOutputStream(imageFile)) {
            output.write(bytes);
        } catch (IOException error) {
            call.reject("Could not store image");
            return;
        }

        // The authority is the package name plus ".fileprovider". getUriForFile throws if the file
        // lies outside that provider's configured paths.
        Uri imageUri = FileProvider.getUriForFile(
            getContext(),
            getContext().getPackageName() + ".fileprovider",
            imageFile
        );
        ClipData clip = new ClipData(
            new ClipDescription("Image", new String[] { mimeType }),
            new ClipData.Item(imageUri)
        );
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            call.reject("Image clipboard unavailable");
            return;
        }
        // The clip carries only the URI, so apps that paste it read the cached file through the
        // provider.
        clipboard.setPrimaryClip(clip);
        call.resolve();
    }
}
