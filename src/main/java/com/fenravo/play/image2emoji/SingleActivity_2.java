/*
 * Lets the user open an image and redraw it as a grid of emoji, showing the result in a zoomable
 * view that can then be saved. The open button and the two result callbacks load the picture into
 * opened_bitmap. The convert button reads the quality slider and emoji size, then runs mytask,
 * which calls multi_pixel_generate2 off the UI thread behind a progress dialog. The dialog and the
 * drawing loop share cancel_task, so cancelling stops drawing and discards the result. The three
 * RGB sliders set imageBackColor, which fills the canvas before the emoji cells are drawn.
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

public class SingleActivity_2 extends AppCompatActivity {

    /**
     * Shows the opened picture, then the converted result; the save button writes whatever bitmap
     * it currently holds.
     */
    ImageView imageview;

    PhotoViewAttacher photoViewAttacher;

    Button button_open, button_convert, button_save;
    EditText type_emoji, type_emoji_size;
    LinearLayout linearlayout_color_single;
    IndicatorSeekBar quality_seek;
    IndicatorSeekBar contrast;
    IndicatorSeekBar red,green,blue;

    ScrollView scrollview;
    Bitmap opened_bitmap;
    emoLibrary emo_library;

    /**
     * Side in pixels of the square tile each scaled source pixel becomes, so 70 cells across give
     * an output 2240 pixels wide.
     */
    static int step = 32;
    /**
     * Number of cells along the image's longer side, taken from the quality slider in
     * convert_dialog.
     */
    int image_quality = 0;
    /**
     * Set by the progress dialog's cancel listener and polled by the drawing loop in the
     * background task.
     */
    boolean cancel_task;
    ProgressDialog progress;
    /**
     * Text size in pixels for the emoji drawn in each 32-pixel tile; sizes above the tile are
     * clipped at its edges.
     */
    int emoji_size;

    /**
     * Fill colour of the output canvas, black until a colour slider moves.
     */
    int imageBackColor = Color.BLACK;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_2);

        imageview = (ImageView) findViewById(R.id.imageView_single_2);
        photoViewAttacher = new PhotoViewAttacher(imageview);
        photoViewAttacher.setMaximumScale(10);
        photoViewAttacher.setMediumScale(5);
        photoViewAttacher.setMinimumScale(1);

        ImageView back = (ImageView) findViewById(R.id.back);
        button_open = (Button) findViewById(R.id.button_open_single_2);
        button_convert=(Button) findViewById(R.id.button_convert_single_2);
        button_save=(Button) findViewById(R.id.button_save_single_2);
        type_emoji =(EditText)findViewById(R.id.type_emoji_2);
        type_emoji_size =(EditText)findViewById(R.id.type_emoji_size_single_2);
        quality_seek=(IndicatorSeekBar) findViewById(R.id.quality_seek_single_2);
        contrast =(IndicatorSeekBar)findViewById(R.id.brightness_seek_single_2);

        scrollview=(ScrollView)findViewById(R.id.scrollView_single_2);
        emo_library=new emoLibrary();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new open_click(SingleActivity_2.this).run();
            }
        });

        button_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the original picture back in the view before converting, so a cancelled run
                // leaves the original showing rather than an older result.
                imageview.setImageBitmap(opened_bitmap);
                System.gc();
                convert_dialog();
            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast needs the view's drawable to be a BitmapDrawable; after a conversion
                // this saves the emoji image.
                new SaveFile().SaveNow(((BitmapDrawable)imageview.getDrawable()).getBitmap(),SingleActivity_2.this,button_save);
                ads_set.ads_show_int_show(SingleActivity_2.this);
                ads_set.ads_show_int(SingleActivity_2.this);

            }
        });


        ads_set.ads_show_banner(this);
        ads_set.ads_show_int(this);
        color_setting();
    }

    public void color_setting(){
        red =(IndicatorSeekBar)findViewById(R.id.seek_red_single_2);
        green =(IndicatorSeekBar)findViewById(R.id.seek_green_single_2);
        blue =(IndicatorSeekBar)findViewById(R.id.seek_blue_single_2);
        linearlayout_color_single =(LinearLayout)findViewById(R.id.linearlayout_color_single_2);
        final TextView title= findViewById(R.id.title_background_2);
        final TextView comment= findViewById(R.id.comment_background_2);


        red.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                // Each slider rebuilds the colour from all three, and the labels get the inverse
                // so they stay readable, e.g. background (200,50,0) gives text (55,205,255).
                imageBackColor = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);
                int overlay = Color.rgb(255- Color.red(imageBackColor), 255-Color.green(imageBackColor), 255-Color.blue(imageBackColor));
                title.setTextColor(overlay);
                comment.setTextColor(overlay);

            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) { }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) { }
        });

        green.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                imageBackColor = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);
                int overlay = Color.rgb(255- Color.red(imageBackColor), 255-Color.green(imageBackColor), 255-Color.blue(imageBackColor));
                title.setTextColor(overlay);
                comment.setTextColor(overlay);

            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) { }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) { }
        });

        blue.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                imageBackColor = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);
                int overlay = Color.rgb(255- Color.red(imageBackColor), 255-Color.green(imageBackColor), 255-Color.blue(imageBackColor));
                title.setTextColor(overlay);
                comment.setTextColor(overlay);

            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) { }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) { }
        });
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permission, @NonNull int[] result) {
        // Only the first requested permission is checked; when it is granted the gallery is
        // opened.
        if(result.length>0 && result[0]==PackageManager.PERMISSION_GRANTED){
            new open_click(this).open_gallery();
        }
        super.onRequestPermissionsResult(code, permission, result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result keeps the previously opened bitmap, so a cancelled pick does not lose the
        // current image.
        Bitmap b=on_activity_result.run(requestCode, resultCode, data, button_open, button_convert, button_save, imageview, this);
        if(b!=null){
            opened_bitmap=b;
        }
        // Lets the zoom helper recompute its scale for the new drawable.
        photoViewAttacher.update();
        System.gc();
    }

    public void convert_dialog() {

        image_quality=quality_seek.getProgress();
        // Scales slider progress by 1.4 with integer division, e.g. 50 becomes 70 cells and 33
        // becomes 46.
        image_quality =image_quality*140/100;
        cancel_task=false;

        // An empty size field falls back to 28.
        if(type_emoji_size.getText().toString().equals("")){emoji_size=28;}
        if(!type_emoji_size.getText().toString().equals("")){emoji_size= Integer.valueOf(type_emoji_size.getText().toString());}
        // The size is set before the task starts, as the task reads it.
        new mytask().execute(opened_bitmap,step);
    }

    /**
     * Runs the conversion on a background thread; the dialog is built and shown before it starts
     * and dismissed when it ends.
     */
    private class mytask extends AsyncTask<Object, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress=new ProgressDialog(SingleActivity_2.this);
            progress.setTitle(R.string.converting);
            progress.setMessage("Image 2 Emoji");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setProgress(0);
            progress.setCanceledOnTouchOutside(false);
            // Back press can cancel the dialog, while taps outside it cannot; cancelling fires the
            // listener that raises cancel_task.
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel_task=true;
                    Toast.makeText(SingleActivity_2.this, R.string.convertingc, Toast.LENGTH_SHORT).show();
                }
            });
            progress.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progress.dismiss();
            // After a cancel the partly drawn bitmap is dropped and the buttons keep their state.
            if (!cancel_task) {
                OnNewUiData(result);
                button_convert.setBackgroundResource(R.drawable.mybutton_ok);
                button_save.setBackgroundResource(R.drawable.mybutton_standar);
                button_save.setEnabled(true);
                // Scrolls back to the top so the new image is in view.
                scrollview.smoothScrollTo(0, 0);
                scrollview.fullScroll(View.FOCUS_BACKWARD);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            // Arguments are the opened bitmap and the tile size, in the order convert_dialog
            // passes them.
            return multi_pixel_generate2((Bitmap)args[0],(Integer)args[1]);
        }
    }

    /**
     * Scales the image so its longer side is image_quality cells, then draws one emoji cell of
     * step×step pixels per scaled pixel on a canvas filled with imageBackColor. A quality of 0, or
     * a very wide or tall image whose short side rounds to 0, keeps one cell on that side.
     */
    private Bitmap multi_pixel_generate2(Bitmap image, int step) {
        int quality=Math.max(1,image_quality);
        int width, height,new_width = 0,new_height = 0;
        width = image.getWidth();
        height = image.getHeight();
        // Landscape keeps quality as the width, e.g. 800×600 at quality 70 becomes 70×52
        // (600*70/800 = 52.5, truncated).
        if(width>height){
            new_width = quality;
            new_height = Math.max(1, height * quality/width);
        }else {
            new_width = Math.max(1, width* quality /height);
            new_height = quality;
            // For portrait or square input the canvas width must follow the scaled width, e.g.
            // 600×800 at 70 gives 52×70 and quality becomes 52.
            quality = new_width;
        }

        // Nearest-neighbour scaling, so each cell takes one real source colour.
        Bitmap bitmap = Bitmap.createScaledBitmap(image, new_width, new_height, false);
        List<Integer> pixels=new ArrayList<>();
        float[] hsv = new float[3];
        // Pixels are collected column by column, x outer and y inner, the same order the drawing
        // loop reads them back.
        for(int x=0;x<bitmap.getWidth();x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel =bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                Color.RGBToHSV(r, g, b, hsv);
                // With saturation zeroed all three channels equal the brightest one, e.g.
                // (200,100,50) becomes grey 200.
                hsv[1] = 0;
                pixel = Color.HSVToColor(Color.alpha(pixel), hsv);
                pixels.add(pixel);

            }
        }

        // One step×step tile per scaled pixel, so the tile count equals pixels.size().
        Bitmap generated = Bitmap.createBitmap(quality * step, new_height * step, Bitmap.Config.ARGB_8888);
        generated.eraseColor(imageBackColor);
        width = generated.getWidth();
        height = generated.getHeight();
        Canvas canvas = new Canvas(generated);
        int count=0;
        progress.setMax(pixels.size());
        Paint paint = new Paint();
        // cii is how far the contrast slider sits below its maximum; a higher setting subtracts
        // less from each cell's grey.
        int ci=contrast.getProgress();
        int cii=(int)contrast.getMax()-ci;
        for (int x = 0; x < width; x += step){
            for (int y = 0; y < height; y += step){
                // This exits only the inner loop, but every later column exits at once too, so no
                // more cells are drawn.
                if(cancel_task){break;}
                int pixel=pixels.get(count);
                // darken each cell by the contrast setting, using the grey level as brightness
                int d=Color.green(pixel)-cii;
                if(d<0){d=0;}
                // The multiplier keeps the tile's colours and the added d lifts each channel, so
                // black emoji text is drawn as grey (180,180,180).
                ColorFilter filter = new LightingColorFilter(0xFFFFFF, Color.rgb(d,d,d));
                paint.setColorFilter(filter);
                // The tile carries the emoji in black on a transparent ground; its shade comes
                // only from the paint's filter, and the background shows around the glyph.
                canvas.drawBitmap(make_same_color(pixel,step,false), x, y, paint);
                count++;
                progress.incrementProgressBy(1);
            }
        }
        return generated;
    }

    private Bitmap make_same_color(int color, int step, boolean mask){
        Bitmap same_color_bitmap=Bitmap.createBitmap(step,step,Bitmap.Config.ARGB_8888);
        if(mask) {

            int c=Color.red(color);

            // Called only with mask=false here, so this branch is never reached.
            same_color_bitmap.eraseColor(Color.rgb(c,c,c)&(int)-((c<<24)/0.1));
        }else{

            Canvas canvas = new Canvas(same_color_bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Text size comes from emoji_size, set before the task started.
            paint.setTextSize(emoji_size);
            paint.setTextAlign(Paint.Align.CENTER);
            String set_emoji=String.valueOf(type_emoji.getText());
            // An empty emoji field falls back to a heart.
            if(set_emoji.equals("")){set_emoji="❤";}
            int xPos = canvas.getWidth() / 2;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the glyph vertically.
            int yPos = (int)(( canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2) ) ;
            canvas.drawText(set_emoji, xPos, yPos, paint);
        }

        return same_color_bitmap;
    }

    /**
     * Posts to the UI thread; from onPostExecute, already on that thread, it runs at once.
     */
    public void OnNewUiData(final Bitmap result)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                imageview.setImageBitmap(result);
                photoViewAttacher.update();
            }
        });
    }
}
