/*
 * Turns an opened picture into a mosaic of emoji tiles. The image is shrunk so its longer side has
 * a chosen number of pixels, and each remaining pixel becomes a square tile with the typed text
 * drawn in that pixel's color over a background the user picks. Opening goes through open_click
 * and then, after the pick and crop, through on_activity_result, which hands back the bitmap kept
 * in opened_bitmap. Convert reads the quality, text size and emoji fields on the UI thread, then
 * mytask draws in the background while a cancelable progress dialog counts tiles. Save writes out
 * whatever the view shows.
 */
package com.fenravo.play.image2emoji;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class SingleActivity_multicolor extends AppCompatActivity {

    /**
     * Text size in pixels for the emoji in each tile; convert_dialog sets it, and it is 28 when
     * the size box is empty.
     */
    int emoji_size;

    /**
     * The picked and cropped image. It stays the conversion source across conversions, because
     * results only go to the image view.
     */
    Bitmap opened_bitmap;
    ImageView imageview;
    Button button_open, button_convert, button_save;
    EditText type_emoji, type_emoji_size;
    emoLibrary emo_library;
    IndicatorSeekBar quality_seek;
    ScrollView scrollview;
    ProgressDialog progress;
    /**
     * Set by the progress dialog's cancel listener on the UI thread and polled by the drawing loop
     * on the background thread; convert_dialog resets it to false before each run.
     */
    boolean cancel_task;
    PhotoViewAttacher photoViewAttacher;
    IndicatorSeekBar red, green, blue;
    /**
     * image_quality is the longer side of the shrunk image in pixels, taken from the seek bar and
     * scaled by 140/100. imageBackColor fills the result before tiles are drawn and is set by the
     * three color seek bars.
     */
    int image_quality = 0, imageBackColor = Color.BLACK;
    LinearLayout linearlayout_color_single;
    /**
     * Side in pixels of each square tile, so the result is 32 times the shrunk image in each
     * direction.
     */
    static int step = 32;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_multicolor);

        imageview = (ImageView) findViewById(R.id.imageView_single_multicolor);
        // Wraps the image view for pinch zoom up to ten times; update() is called after each new
        // bitmap so the zoom matrix matches it.
        photoViewAttacher = new PhotoViewAttacher(imageview);
        photoViewAttacher.setMaximumScale(10);
        photoViewAttacher.setMediumScale(5);
        photoViewAttacher.setMinimumScale(1);

        ImageView back = (ImageView) findViewById(R.id.back);
        button_open = (Button) findViewById(R.id.button_open_single_multicolor);
        button_convert = (Button) findViewById(R.id.button_convert_single_multicolor);
        button_save = (Button) findViewById(R.id.button_save_single_multicolor);
        type_emoji = (EditText) findViewById(R.id.type_emoji_multicolor);
        type_emoji_size = (EditText) findViewById(R.id.type_emoji_size_single_multicolor);
        quality_seek = (IndicatorSeekBar) findViewById(R.id.quality_seek_single_multicolor);
        scrollview = (ScrollView) findViewById(R.id.scrollView_single_multicolor);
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
                new open_click(SingleActivity_multicolor.this).run();
            }
        });

        button_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the source image again before converting, so an earlier result is not on
                // screen while the new one is drawn.
                imageview.setImageBitmap(opened_bitmap);
                System.gc();
                convert_dialog();
            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever bitmap the view now shows, which is the converted mosaic because
                // save is only enabled after a conversion. The cast holds because every bitmap
                // here reaches the view through setImageBitmap, which wraps it in a
                // BitmapDrawable.
                new SaveFile().SaveNow(((BitmapDrawable) imageview.getDrawable()).getBitmap(), SingleActivity_multicolor.this, button_save);
                ads_set.ads_show_int_show(SingleActivity_multicolor.this);
                ads_set.ads_show_int(SingleActivity_multicolor.this);
            }
        });

        ads_set.ads_show_banner(this);
        ads_set.ads_show_int(this);

        color_setting();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // open_click requests read storage first, so grantResults[0] is that permission. The
        // request code is not checked, and a grant goes straight on to the gallery pick.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new open_click(SingleActivity_multicolor.this).open_gallery();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On every move of any of the three bars, reads all three into imageBackColor, shows it behind
     * the color panel and sets both labels to the inverted color. For example, background (200,
     * 50, 0) gives text (55, 205, 255). Each listener reads all three bars, so moving one keeps
     * the other two channels.
     */
    public void color_setting() {
        red = (IndicatorSeekBar) findViewById(R.id.seek_red_single_multicolor);
        green = (IndicatorSeekBar) findViewById(R.id.seek_green_single_multicolor);
        blue = (IndicatorSeekBar) findViewById(R.id.seek_blue_single_multicolor);

        linearlayout_color_single = (LinearLayout) findViewById(R.id.linearlayout_color_single_multicolor);

        TextView tb = (TextView) findViewById(R.id.title_background_multicolor);
        TextView cb = (TextView) findViewById(R.id.comment_background_multicolor);

        red.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                imageBackColor = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);
                int textColor = Color.rgb(255 - Color.red(imageBackColor), 255 - Color.green(imageBackColor), 255 - Color.blue(imageBackColor));
                tb.setTextColor(textColor);
                cb.setTextColor(textColor);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        green.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                imageBackColor = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);
                int textColor = Color.rgb(255 - Color.red(imageBackColor), 255 - Color.green(imageBackColor), 255 - Color.blue(imageBackColor));
                tb.setTextColor(textColor);
                cb.setTextColor(textColor);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        blue.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                imageBackColor = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);
                int textColor = Color.rgb(255 - Color.red(imageBackColor), 255 - Color.green(imageBackColor), 255 - Color.blue(imageBackColor));
                tb.setTextColor(textColor);
                cb.setTextColor(textColor);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns a bitmap only after a successful crop. The gallery-pick result
        // returns null and starts the crop, so opened_bitmap keeps its old value until the crop
        // comes back.
        Bitmap temp = on_activity_result.run(requestCode, resultCode, data, button_open, button_convert, button_save, imageview, this);
        if (temp != null) {
            opened_bitmap = temp;
        }
        photoViewAttacher.update();
        System.gc();

    }

    public void convert_dialog() {
        image_quality = quality_seek.getProgress();
        // Integer division: progress 50 gives 70 and 1 gives 1, while 0 gives 0, which
        // multi_pixel_generate2 raises to 1.
        image_quality = image_quality * 140 / 100;
        cancel_task = false;

        // An empty box gives the default 28; any other text is parsed, and text that is not a
        // whole number makes Integer.valueOf throw here on the UI thread.
        if (type_emoji_size.getText().toString().equals("")) {
            emoji_size = 28;
        }
        if (!type_emoji_size.getText().toString().equals("")) {
            emoji_size = Integer.valueOf(type_emoji_size.getText().toString());
        }
        // The size is set before the task starts, as the task reads it.
        new mytask().execute(opened_bitmap, step);
    }

    /**
     * Runs one conversion. The dialog is built and shown on the UI thread before the work, the
     * drawing runs off it, and the result is shown only if no cancel came.
     */
    private class mytask extends AsyncTask<Object, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(SingleActivity_multicolor.this);
            progress.setTitle(R.string.converting);
            progress.setMessage("Image 2 Emoji");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setProgress(0);
            progress.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog, but a touch outside cannot; the cancel listener is
            // attached here, so a cancel before the drawing starts is not lost.
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {


                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel_task = true;
                    Toast.makeText(SingleActivity_multicolor.this, R.string.convertingc, Toast.LENGTH_SHORT).show();
                }
            });
            progress.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progress.dismiss();
            // A cancelled run still arrives here with a partly drawn bitmap; it is dropped, and
            // the view keeps the source image.
            if (!cancel_task) {
                OnNewUiData(bitmap);
                // Marks convert as done and enables save; on_activity_result disables save again
                // when a new image is picked.
                button_convert.setBackgroundResource(R.drawable.mybutton_ok);
                button_save.setBackgroundResource(R.drawable.mybutton_standar);
                button_save.setEnabled(true);
                scrollview.smoothScrollTo(0, 0);
                scrollview.fullScroll(View.FOCUS_BACKWARD);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Params are the source bitmap and the tile side, in the order convert_dialog passes
            // them.
            return multi_pixel_generate2((Bitmap) params[0], (Integer) params[1]);
        }
    }

    /**
     * Shrinks the image, reads its pixels and stamps one tinted tile per pixel. With quality 70, a
     * 1000x500 image becomes 70x35, giving 2450 tiles and a 2240x1120 result. The max(1, ...)
     * guards keep both sides at least one pixel when quality is 0 or the image is very thin.
     */
    private Bitmap multi_pixel_generate2(Bitmap myimg, int step) {

        int quality = Math.max(1, image_quality);
        int width = myimg.getWidth();
        int height = myimg.getHeight();
        // The longer side gets exactly quality pixels and the shorter side is scaled in proportion
        // with integer division; a square image takes the else branch.
        if (width > height) {
            myimg = Bitmap.createScaledBitmap(myimg, quality, Math.max(1, height * quality / width), false);
        } else {
            myimg = Bitmap.createScaledBitmap(myimg, Math.max(1, width * quality / height), quality, false);
        }
        List<Integer> pixels = new ArrayList<>();
        // Pixels are stored column by column, with x outer and y inner, the same order the drawing
        // loop walks the tiles, so counter always indexes the pixel for the current tile.
        for (int i = 0; i < myimg.getWidth(); i++) {
            for (int j = 0; j < myimg.getHeight(); j++) {
                pixels.add(myimg.getPixel(i, j));
            }
        }
        Bitmap result = Bitmap.createBitmap(myimg.getWidth() * step, myimg.getHeight() * step, Bitmap.Config.ARGB_8888);
        // Fills the background first; the parts of each tile the glyph leaves transparent show
        // this color.
        result.eraseColor(imageBackColor);
        int w = result.getWidth(), h = result.getHeight();
        Canvas canvas = new Canvas(result);

        int counter = 0;

        // One progress tick per tile.
        progress.setMax(pixels.size());

        Paint paint = new Paint();
        for (int x = 0; x < w; x = x + step) {
            for (int y = 0; y < h; y = y + step) {
                // break leaves only the inner loop. Each later column breaks at once as well, so
                // the method returns the partly drawn bitmap and onPostExecute drops it.
                if (cancel_task) {
                    break;
                } else {
                    int color_light = pixels.get(counter);
                    // Each channel is raised by one and capped at 255; for example, pixel (255,
                    // 10, 0) gives (255, 11, 1).
                    int plus_light = 1;
                    if (Color.red(color_light) + plus_light > 255) {
                        plus_light = 255 - Color.red(color_light);
                    }
                    int red_light = Color.red(color_light) + plus_light;
                    plus_light = 1;
                    if (Color.green(color_light) + plus_light > 255) {
                        plus_light = 255 - Color.green(color_light);
                    }
                    int green_light = Color.green(color_light) + plus_light;
                    plus_light = 1;
                    if (Color.blue(color_light) + plus_light > 255) {
                        plus_light = 255 - Color.blue(color_light);
                    }
                    int blue_light = Color.blue(color_light) + plus_light;

                    // The filter multiplies each channel by 0x22 out of 255 and adds this color,
                    // and it leaves alpha alone. The glyph is drawn black, so its channels become
                    // just the added color, while transparent tile pixels stay transparent.
                    ColorFilter colorfilter = new LightingColorFilter(0x222222, Color.rgb(red_light, green_light, blue_light));
                    paint.setColorFilter(colorfilter);
                    // A new tile bitmap is made for every pixel; with mask false its content does
                    // not depend on the pixel, so only the filter gives it the pixel's color.
                    canvas.drawBitmap(make_same_color(pixels.get(counter), step, false), x, y, paint);
                    counter++;
                    progress.incrementProgressBy(1);
                }
            }
        }
        return result;
    }

    /**
     * Draws the emoji text in black and centered on a size x size tile when mask is false, and
     * every caller in this class passes false. color is used only by the mask branch.
     */
    private Bitmap make_same_color(int color, int size, boolean mask) {
        Bitmap temp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        if (!mask) {
            Canvas canvas = new Canvas(temp);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // A text size larger than the tile side is clipped at the tile edges.
            paint.setTextSize(emoji_size);
            paint.setTextAlign(Paint.Align.CENTER);
            String text_emoji = String.valueOf(type_emoji.getText());
            // An empty emoji field falls back to a fixed default character.
            if (text_emoji.equals("")) {
                text_emoji ="\u2764";
            }

            // Align.CENTER at half the width centers the glyph sideways. The baseline moves down
            // by half of ascent plus descent (ascent is negative), which centers the glyph box;
            // with a 32 tile, ascent -26 and descent 7, it lands at 16 + 9.5, cast to 25.
            canvas.drawText(text_emoji, canvas.getWidth() / 2, (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)), paint);

        }
        if (mask) {
            // Only reached with mask true; the gray level comes from the red channel of color.
            int setting = Color.red(color);
            double countmask = 0.1;

            int setColor = Color.rgb(setting, setting, setting);
            int setColor2 = setColor & ((int) -((setting << 24) / countmask));
            temp.eraseColor(setColor2);
        }
        return temp;
    }

    /**
     * Puts the bitmap in the view on the UI thread. Called from onPostExecute it is already there,
     * so runOnUiThread runs it at once; update() then refreshes the zoom bounds for the new bitmap
     * size.
     */
    public void OnNewUiData(final Bitmap data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageview.setImageBitmap(data);
                photoViewAttacher.update();

            }
        });
    }
}
