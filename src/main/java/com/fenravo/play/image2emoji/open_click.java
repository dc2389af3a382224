/*
 * Starts the image pick by asking for storage permission when it is not yet granted, or else by
 * opening a chooser for JPEG or PNG images. The permission answer reaches the activity's
 * onRequestPermissionsResult, which calls open_gallery on a grant. The pick returns to the
 * activity's onActivityResult with request code 1.
 */
package com.fenravo.play.image2emoji;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class open_click {
    private AppCompatActivity activity;
    public open_click(AppCompatActivity context) {
        activity = context;
    }
    public void run() {
        // enable run time permission for gallery
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read and write are asked for together under request code 10, with read first, which
            // the activity's result handler checks.
            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},10);
        } else {  // permission already granted or not needed
            open_gallery();
        }

    }

    public void open_gallery() {
        Intent g = new Intent(Intent.ACTION_PICK).setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = {"image/jpeg", "image/png"};
            g.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        activity.startActivityForResult(Intent.createChooser(g,"Select a Image"), 1);
    }

    private void requestPermission(String[] permission, int reqcode) {
        ActivityCompat.requestPermissions(activity, permission, reqcode);
    }
}
