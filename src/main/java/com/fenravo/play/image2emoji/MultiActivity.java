/*
 * Turns an opened picture into a mosaic of emoji tiles and lets the user save it. Opening goes
 * through open_click and on_activity_result, which store the picture in opened_bitmap. Convert
 * reads the seek bar and runs mytask, which shrinks the picture so its longer side matches the
 * chosen quality. It then draws, for each pixel, a 32-pixel emoji tile of the closest library
 * color, inside a cancellable progress dialog. The fields cancel_task and progress are shared
 * between the dialog, the worker and the result handler.
 */
package com.fenravo.play.image2emoji;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class MultiActivity extends AppCompatActivity {
    /**
     * Side length in pixels of each emoji tile, passed to the task as its second parameter.
     */
    static int step = 32;
    AlertDialog.Builder builder;
    AlertDialog dialog;

    Button button_open;
    Button button_convert;
    Button button_save;
    ImageView imageview;
    PhotoViewAttacher photoViewAttacher;
    IndicatorSeekBar quality_seek;
    /**
     * Target length of the longer side after downscaling, set from the seek bar on each convert.
     */
    int image_quality = 0;
    emoLibrary emo_library;
    Bitmap opened_bitmap;
    ProgressDialog progress;
    boolean cancel_task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi);

        imageview = (ImageView) findViewById(R.id.imageView_multi);
        photoViewAttacher = new PhotoViewAttacher(imageview);
        photoViewAttacher.setMaximumScale(10);
        photoViewAttacher.setMediumScale(5);
        photoViewAttacher.setMinimumScale(1);
        ImageView back = (ImageView) findViewById(R.id.back);

        button_open = (Button) findViewById(R.id.button_open_multi);
        button_convert = (Button) findViewById(R.id.button_convert_multi);
        button_save = (Button) findViewById(R.id.button_save_multi);
        quality_seek = (IndicatorSeekBar) findViewById(R.id.quality_seek_multi);
        emo_library = new emoLibrary();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new open_click(MultiActivity.this).run();


            }
        });
        button_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the original picture back on screen before converting, so a previous result
                // is not what stays shown.
                imageview.setImageBitmap(opened_bitmap);
                System.gc();
                convert_dialog();

            }
        });
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves whatever bitmap is displayed, which is the mosaic after a successful
                // conversion.
                BitmapDrawable drawable = (BitmapDrawable) imageview.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                new SaveFile().SaveNow(bitmap, MultiActivity.this, button_save);

                ads_set.ads_show_int_show(MultiActivity.this);
                ads_set.ads_show_int(MultiActivity.this);
            }
        });
        ads_set.ads_show_banner(this);
        ads_set.ads_show_int(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the gallery only when the first requested permission was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            new open_click(MultiActivity.this).open_gallery();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void convert_dialog() {
        image_quality = quality_seek.getProgress();
        // Scales the seek value by 1.4 in integer math, e.g. progress 50 gives 70 and progress 0
        // gives 0.
        image_quality = image_quality * 140 / 100;
        // The flag is reset before each run so an earlier cancel does not block the new one.
        cancel_task = false;
        new mytask().execute(opened_bitmap, step);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Bitmap temp = on_activity_result.run(requestCode, resultCode, imageReturnedIntent, button_open, button_convert, button_save, imageview, MultiActivity.this);
        // A null result keeps the previously opened picture.
        if (temp != null)
            opened_bitmap = temp;
        photoViewAttacher.update();
        System.gc();
    }


    private Bitmap multi_pixel_generate2(Bitmap source, int generate_step) {

        // A quality of 0 is raised to 1 so the scaled size is never zero.
        int image_quality_to_change = Math.max(1, image_quality);
        int image_x = source.getWidth();
        int image_y = source.getHeight();

        // the longer side is scaled to image_quality, keeping the aspect ratio
        if (image_x > image_y) {
            // Example: a 400x200 picture at quality 70 becomes 70x35, since 200*70/400 is 35;
            // square pictures take the else branch.
            image_y = Math.max(1, (image_y * image_quality_to_change) / image_x);
            image_x = image_quality_to_change;
        } else {
            image_x = Math.max(1, (image_x * image_quality_to_change) / image_y);
            image_y = image_quality_to_change;
        }

        // Filtering is off, so each kept pixel is a sampled source pixel, not a blend.
        Bitmap image = Bitmap.createScaledBitmap(source, image_x, image_y, false);
        int width = image.getWidth();
        int height = image.getHeight();


        List<Integer> pixels = new ArrayList<>();
        // Pixels are stored column by column, x outer and y inner; the drawing loop below walks
        // the tiles in the same order, so index i lines up with each tile.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final int pixel = image.getPixel(x, y);
                pixels.add(pixel);
            }
        }

        // Each source pixel becomes a step x step cell, e.g. 70x35 at step 32 gives 2240x1120.
        Bitmap big_image = Bitmap.createBitmap(width * generate_step, height * generate_step, Bitmap.Config.ARGB_8888);
        width = big_image.getWidth();
        height = big_image.getHeight();

        // White shows wherever no tile gets drawn, as happens for every cell after a cancel.
        big_image.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(big_image);
        int i = 0;
        // One progress unit per pixel, so the bar fills as the last tile is drawn.
        progress.setMax(pixels.size());
        for (int x = 0; x < width; x = x + generate_step) {
            for (int y = 0; y < height; y = y + generate_step) {
                // After a cancel the loops keep running but draw nothing, and onPostExecute then
                // discards the result.
                if (!cancel_task) {
                    int pixel = pixels.get(i);
                    canvas.drawBitmap(find_same_color(pixel, generate_step), x, y, null);
                    i = i + 1;
                    progress.incrementProgressBy(1);
                }
            }
        }
        return big_image;
    }

    private Bitmap find_same_color(int color, int step) {
        Bitmap emoji;
        int[] library = emo_library.getEmo_library();
        int rl, gl, bl;
        int find = 0;
        int r2, g2, b2, r_, g_, b_;
        r2 = Color.red(color);
        g2 = Color.green(color);
        b2 = Color.blue(color);
        // Distance is the sum of absolute channel differences, at most 765, so the start value of
        // 5000 lets the first entry win; a strict < keeps the earlier entry on ties.
        int diff=5000;
        // pick the library color with the smallest RGB distance
        for (int q : library) {
            rl = Color.red(q);
            gl = Color.green(q);
            bl = Color.blue(q);
            r_ = Math.abs(rl - r2);
            g_ = Math.abs(gl - g2);
            b_ = Math.abs(bl - b2);
            int diff_now = (r_ + g_ + b_);
            if (diff_now < diff) {
                // An exact match ends the search at once.
                if (diff_now == 0) {
                    find = q;
                    break;
                }
                find = q;
                diff=diff_now;

            }
        }


        // The chosen color in base 16 forms the drawable name, looked up by name at run time.
        String hex = Integer.toString(find, 16);
        emoji = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawable/x_0x" + hex, "drawable", getPackageName()));
        // Scaled to the tile size so it fills exactly one cell.
        return Bitmap.createScaledBitmap(emoji, step, step, false);
    }


    public void OnNewUiData(final Bitmap data) {
        // Posts to the UI thread and refreshes the zoom attacher so it fits the new image.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                imageview.setImageBitmap(data);
                photoViewAttacher.update();
            }
        });
    }

    /**
     * Parameters are the source bitmap and the tile step, in the order passed to execute in
     * convert_dialog.
     */
    private class mytask extends AsyncTask<Object, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(MultiActivity.this);
            progress.setTitle(R.string.converting);
            progress.setMessage("Image 2 Emoji");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progress.setProgress(0);
            progress.setCanceledOnTouchOutside(false);
            // Back cancels the dialog, which sets cancel_task and shows a toast; touches outside
            // it do not.
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel_task = true;
                    Toast.makeText(MultiActivity.this, R.string.convertingc, Toast.LENGTH_SHORT).show();
                }
            });
            progress.show();

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Only a run that was not cancelled shows its result and enables saving.
            if (!cancel_task) {
                OnNewUiData(result);
                button_convert.setBackgroundResource(R.drawable.mybutton_ok);
                button_save.setBackgroundResource(R.drawable.mybutton_standar);
                button_save.setEnabled(true);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Casts follow the parameter order given to execute.
            return multi_pixel_generate2((Bitmap) params[0], (int) params[1]);
        }
    }


}
