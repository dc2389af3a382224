/*
 * Handles both steps of picking an image. Any other successful result is taken as the gallery pick
 * and starts the crop screen. The crop screen's own result is decoded into a bitmap, shown in the
 * view and returned. After a successful crop the buttons reset so convert is enabled and save is
 * disabled until the new image is converted. Every other path returns null, which the caller reads
 * as no new image.
 */
package com.fenravo.play.image2emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.io.InputStream;

public class on_activity_result {
    public  static Bitmap run(int requestCode, int resultCode, Intent data, Button button_open, Button button_convert, Button button_save, ImageView imageview, Activity this_activity) {
        Bitmap bitmap = null;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // Reached for any successful crop whether or not decoding works, so the buttons still
            // reset and null comes back after an IOException.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                if (resultUri != null) {

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the size, so the image is not decoded in full
                        // just to measure it.
                        options.inJustDecodeBounds = true;
                        InputStream boundsStream = this_activity.getContentResolver().openInputStream(resultUri);
                        BitmapFactory.decodeStream(boundsStream,null,options);
                        boundsStream.close();
                        double real_size = (options.outHeight>options.outWidth?options.outHeight:options.outWidth);
                        // A longer side of up to 3000 gives 0, which BitmapFactory treats as 1
                        // (full size). 6000 gives 2, and 4500 gives 1.5, rounded up to 2, halving
                        // both sides.
                        double sample_size = (real_size>3000?real_size/3000:0);
                        sample_size = Math.ceil(sample_size);
                        // A second stream is opened because the bounds pass has already read the
                        // first.
                        InputStream inputStream = this_activity.getContentResolver().openInputStream(resultUri);
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = (int)sample_size;
                        bitmap = BitmapFactory.decodeStream(inputStream,null,options);
                        inputStream.close();

                        imageview.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                button_open.setBackgroundResource(R.drawable.mybutton_ok);
                button_convert.setBackgroundResource(R.drawable.mybutton_standar);
                button_save.setBackgroundResource(R.drawable.mybutton_standar);
                button_save.setEnabled(false);
                button_convert.setEnabled(true);
                return bitmap;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }

        } else if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            String crop_title = this_activity.getString(R.string.crop);
            CropImage.activity(imageUri)
                    .setCropMenuCropButtonIcon(R.drawable.ic_artboard_1check)
                    .setCropMenuCropButtonTitle(crop_title)
                    .start(this_activity);
        }

        return null;
    }
}
