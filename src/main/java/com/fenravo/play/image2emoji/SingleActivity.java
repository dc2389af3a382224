/*
 * Turns a picked image into a picture made of repeated emoji or text, one glyph per sampled pixel,
 * with each glyph's size set by that pixel's brightness, and saves the result. The open button and
 * onActivityResult supply opened_bitmap; the convert button runs convert_dialog, which stores the
 * slider and text settings in fields and starts mytask. The background task runs
 * multi_pixel_generate2, which samples the image and draws one make_same_color cell per sample
 * onto a background chosen by three RGB sliders. image_quality, emoji_size, imageBackColor,
 * cancel_task and progress are fields shared between the UI thread and the background task, so
 * they must be set before the task is executed.
 */
package com.fenravo.play.image2emoji;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class SingleActivity extends AppCompatActivity {

    /**
     * Side in pixels of each output cell, passed to the task as overscale; a 140x70 sample grid
     * becomes a 4480x2240 image.
     */
    static int step=32;

    PhotoViewAttacher photoViewAttacher ;
    AlertDialog.Builder builder;
    ImageView imageview;
    Button button_open,button_convert,button_save;
    EditText type_emoji,type_emoji_size;
    CheckBox checkBox_inverse;

    emoLibrary emo_library;

    IndicatorSeekBar quality_seek,red,green,blue;
    Bitmap opened_bitmap;
    AlertDialog dialog;
    ScrollView scrollview;

    LinearLayout linearlayout_color_single;
    /**
     * Longest side of the sample grid in cells, set by convert_dialog from the quality slider.
     */
    int image_quality=0;
    /**
     * Set by the progress dialog's cancel listener and read by the drawing loop and onPostExecute;
     * convert_dialog clears it before each run.
     */
    boolean cancel_task;
    int  emoji_size;
    /**
     * Fill color behind the glyphs, recomputed by any of the three color sliders; black until one
     * is moved.
     */
    int imageBackColor=Color.BLACK;
    /**
     * Created in onPreExecute and kept as a field so the background drawing loop can set its
     * maximum and advance it.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);

        imageview = (ImageView) findViewById(R.id.imageView_single);
        // Zoom on the shown image ranges from 1x to 10x, with 5x as the middle step.
        photoViewAttacher = new PhotoViewAttacher(imageview);
        photoViewAttacher.setMaximumScale(10F);
        photoViewAttacher.setMediumScale(5F);
        photoViewAttacher.setMinimumScale(1F);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //---init
        button_open = (Button) findViewById(R.id.button_open_single);
        button_convert = (Button) findViewById(R.id.button_convert_single);
        button_save = (Button) findViewById(R.id.button_save_single);
        type_emoji = (EditText)findViewById(R.id.type_emoji);
        type_emoji_size = (EditText)findViewById(R.id.type_emoji_size);
        quality_seek = (IndicatorSeekBar)findViewById(R.id.quality_seek_single);
        checkBox_inverse = (CheckBox)findViewById(R.id.checkBox_inverse_single);
        scrollview = (ScrollView) findViewById(R.id.scrollView_single);

        emo_library=new emoLibrary();

        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new open_click(SingleActivity.this).run();
            }
        });

        button_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the unconverted image back in the view while a new conversion is prepared.
                imageview.setImageBitmap(opened_bitmap);
                System.gc();
                convert_dialog();
            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever bitmap the view shows, which after a conversion is the emoji
                // picture set by OnNewUiData.
                new SaveFile().SaveNow(((BitmapDrawable) imageview.getDrawable()).getBitmap(),
                        SingleActivity.this, button_save);
                ads_set.ads_show_int_show(SingleActivity.this);
                ads_set.ads_show_int(SingleActivity.this);
            }
        });

        ads_set.ads_show_banner(SingleActivity.this);
        ads_set.ads_show_int(SingleActivity.this);
        color_setting();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The gallery is reopened only when the first requested permission was granted; on denial
        // nothing else happens here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new open_click(this).open_gallery();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each listener rebuilds the color from all three sliders, so the result does not depend on
     * which slider moved. The title and comment text take the inverted color to stay readable,
     * e.g. background (200, 50, 0) gives text (55, 205, 255).
     */
    public void color_setting() {

        red=(IndicatorSeekBar)findViewById(R.id.seek_red_single);
        green=(IndicatorSeekBar)findViewById(R.id.seek_green_single);
        blue=(IndicatorSeekBar)findViewById(R.id.seek_blue_single);
        linearlayout_color_single = (LinearLayout) findViewById(R.id.linearlayout_color_single);

        final TextView titleBackground = (TextView) findViewById(R.id.title_background);
        final TextView commentBackground = (TextView) findViewById(R.id.comment_background);

        red.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                imageBackColor= Color.rgb(red.getProgress(),green.getProgress(),blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);

                int textColor = Color.rgb(255 - Color.red(imageBackColor), 255 - Color.green(imageBackColor),
                        255 - Color.blue(imageBackColor));
                titleBackground.setTextColor(textColor);
                commentBackground.setTextColor(textColor);
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
        });

        green.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                imageBackColor= Color.rgb(red.getProgress(),green.getProgress(),blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);

                int textColor = Color.rgb(255 - Color.red(imageBackColor), 255 - Color.green(imageBackColor),
                        255 - Color.blue(imageBackColor));
                titleBackground.setTextColor(textColor);
                commentBackground.setTextColor(textColor);
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
        });

        blue.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                imageBackColor= Color.rgb(red.getProgress(),green.getProgress(),blue.getProgress());
                linearlayout_color_single.setBackgroundColor(imageBackColor);

                int textColor = Color.rgb(255 - Color.red(imageBackColor), 255 - Color.green(imageBackColor),
                        255 - Color.blue(imageBackColor));
                titleBackground.setTextColor(textColor);
                commentBackground.setTextColor(textColor);
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null bitmap replaces opened_bitmap, so a failed or abandoned pick keeps the
        // previous image.
        Bitmap bitmap=on_activity_result.run(requestCode,resultCode,data,button_open,button_convert,button_save,imageview,this);

        if (bitmap!=null) opened_bitmap = bitmap;

        // Refreshes the zoom handler so its bounds match the image now shown.
        photoViewAttacher.update();
        System.gc();
    }

    /**
     * Reads the settings and starts the background conversion. The slider is scaled by 140/100, so
     * 50 gives a longest side of 70 cells and 100 gives 140. A progress of 0 still gives one
     * cell.
     */
    public void convert_dialog (){
        image_quality=  quality_seek.getProgress();
        image_quality=(image_quality*140/100);

        // Without this reset, a cancel from an earlier run would make the new result be discarded.
        cancel_task=false;
        // An empty size field falls back to 28.
        if (type_emoji_size.getText().toString().equals("")){ emoji_size=28; }
        if (!type_emoji_size.getText().toString().equals("")){
            emoji_size = Integer.valueOf(type_emoji_size.getText().toString());
        }
        // The size is set before the task starts, as the task reads it.
        new mytask().execute(opened_bitmap,step);
    }

    /**
     * Takes the bitmap and cell size as untyped params, in the order given to execute, and returns
     * the finished picture; the progress bar counts drawn cells.
     */
    private class mytask extends AsyncTask<Object,Integer,Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(SingleActivity.this);
            progress.setTitle(R.string.converting);
            progress.setMessage("Image 2 Emoji");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setProgress(0);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            // Cancelling only raises the flag; the background loop then stops drawing cells and
            // onPostExecute drops the partial result.
            progress.setOnCancelListener( new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel_task=true;
                    Toast.makeText(SingleActivity.this,R.string.convertingc,Toast.LENGTH_SHORT).show();
                }
            });
            progress.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The result is shown, the convert button restyled and saving enabled only when the
            // run was not cancelled.
            if (!cancel_task){
                OnNewUiData(bitmap);
                button_convert.setBackgroundResource(R.drawable.mybutton_ok);
                button_save.setBackgroundResource(R.drawable.mybutton_standar);
                button_save.setEnabled(true);
                // Scrolls back to the top so the new image is in view.
                scrollview.smoothScrollTo(0,0);
                scrollview.fullScroll(View.FOCUS_BACKWARD);
            }
            // The dialog is dismissed whether or not the run was cancelled.
            progress.dismiss();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return multi_pixel_generate2((Bitmap)params[0], (int)params[1]);
        }
    }
    /**
     * The longest side becomes output_size and the other side keeps the aspect ratio. For example,
     * output 140 and a 400x200 source give 140x70, and the result is then 140*32 by 70*32 =
     * 4480x2240. A very thin side that integer division rounds down to 0 keeps one cell.
     */
    private Bitmap multi_pixel_generate2(Bitmap original, int overscale) {
        int output_size=Math.max(1,image_quality);
        int target_width=output_size;
        int target_height=output_size;

        int width = original.getWidth();
        int height = original.getHeight();
        // Square and tall images take the else branch, e.g. output 140 and a 200x400 source give
        // 70x140.
        if (width>height){
            target_width=output_size;
            target_height=Math.max(1,output_size*height/width);
        }else{
            target_width=Math.max(1,output_size*width/height);
            target_height=output_size;
        }

        // Without filtering, each sample is taken from one source pixel, not blended from
        // neighbours.
        Bitmap original_resize = Bitmap.createScaledBitmap(original,target_width,target_height,false);
        List<Integer> colorList = new ArrayList<>();
        float hsv[]=new float[3];

        // collect greyscale colors column by column
        for (int x = 0; x < original_resize.getWidth(); x++) {
            for (int y = 0; y < original_resize.getHeight(); y++) {
                int color = original_resize.getPixel(x, y);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                int a = Color.alpha(color);
                // Zeroing saturation keeps hue and value, so the grey equals the brightest
                // channel: (200, 50, 0) becomes (200, 200, 200); the sample's alpha is kept.
                Color.RGBToHSV(r,g,b,hsv);
                hsv[1]=0;
                int greyScale=Color.HSVToColor(a,hsv);
                original_resize.setPixel(x,y,Color.HSVToColor(hsv));
                colorList.add(greyScale);
            }
        }

        Bitmap result = Bitmap.createBitmap(target_width*overscale,target_height*overscale, Bitmap.Config.RGB_565);
        result.eraseColor(Color.WHITE);
        // Fills the whole output with the chosen background; RGB_565 has no alpha, so transparent
        // cell areas show this color.
        result.eraseColor(imageBackColor);

        int width_=result.getWidth();
        int height_=result.getHeight();
        Canvas canvas = new Canvas(result);
        int list_position=0;

        // One progress step per cell, target_width * target_height in all, the same count as the
        // samples collected above.
        progress.setMax(colorList.size());

     // Stepping by overscale gives target_width columns and target_height rows, so the loops visit
     // exactly colorList.size() cells.
     for (int w=0;w<width_; w=w+overscale){
                for (int h=0;h<height_; h=h+overscale){
                    // After a cancel the loops run on without drawing, and the partly drawn bitmap
                    // is still returned.
                    if (!cancel_task) {
                        canvas.drawBitmap(make_same_color(colorList.get(list_position), overscale), w, h, null);
                        list_position=list_position + 1;
                        progress.incrementProgressBy(1);
                    }
                }
            }

        return result;
    }

    /**
     * Builds one transparent size x size cell with the glyph drawn in black at its center.
     */
    private Bitmap make_same_color(int original, int size) {

        Bitmap cell = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cell);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Dropping alpha leaves a value from 0 to 0xffffff; for greys it rises with brightness.
        original=original&0xffffff;

        // text size scales with the color's brightness
        double textSize1 = Math.ceil( original*(long)emoji_size/0xffffff);
        double textSize2 = Math.ceil( Math.abs(textSize1-emoji_size));
        double textSize= checkBox_inverse.isChecked()?textSize1:textSize2;
        paint.setTextSize((int) textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        String text = String.valueOf(type_emoji.getText());
        // An empty emoji field falls back to a default symbol.
        if (text.equals("")){text="☺";}

        // Ascent is negative and descent positive, so subtracting their average shifts the
        // baseline down until the glyph's middle sits at the cell's vertical center.
        float yPos = (canvas.getHeight() / 2) - ((paint.descent() + paint.ascent() ) / 2);
        int xPos = canvas.getWidth() / 2;

        canvas.drawText(text, xPos, (int)yPos, paint);  //draw text work with emoji

        return cell;
    }

    /**
     * Called from onPostExecute, which already runs on the UI thread, so runOnUiThread runs the
     * Runnable at once; the zoom handler is refreshed for the new image size.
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
