/*
 * Writes the bitmap, then indexes it, turns the save button to its ok background and toasts the
 * file's absolute path, which a caller can read back as the saved location. If opening, writing or
 * closing the file throws an IOException, the message is toasted and the method returns before the
 * scan and before the button changes.
 */
package com.fenravo.play.image2emoji;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture as a PNG, named by the time, in the app's folder under the public Pictures
 * directory, and has the media scanner index it.
 */
public class SaveFile {
    public void SaveNow(Bitmap bitmap, Activity activity, Button button_save) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Image2Emoji");
        File file = new File(folder, "emoji_" + System.currentTimeMillis() + ".png");
        // The folder is created only after both File objects are built. Its result is not checked,
        // so a folder that cannot be made shows up as the stream's IOException below.
        folder.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // close sits in finally so the stream is released even when compress throws. A
                // failure in close lands in the same catch.
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        button_save.setBackgroundResource(R.drawable.mybutton_ok);
        Toast.makeText(activity, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }
}
