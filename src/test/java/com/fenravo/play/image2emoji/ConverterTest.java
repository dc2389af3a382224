/*
 * Robolectric tests that drive each converter through its real UI. A two-colour picture is written
 * to a temporary PNG, returned from the gallery pick and passed through a real cropper activity.
 * The quality bar is then set and Convert clicked, and the tests check the size and pixels of the
 * bitmap the ImageView shows. The conversion's AsyncTask executor is replaced so it runs inline,
 * and await idles the main looper until the progress dialog closes. The shared static step is
 * reset after every test because Setting and one test change it.
 */
package com.fenravo.play.image2emoji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The four converters, driven as a user would: open, pick, crop, convert, cancel and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConverterTest {
    @After
    public void resetStep() {
        // step is static on each activity, so a value left by
        // settingChangesTheTileSizeOfTheNextConversion would carry into later tests in the same
        // JVM. 32 is the tile size the expected widths such as 14 * 32 are written for.
        MultiActivity.step = SingleActivity.step = SingleActivity_2.step = SingleActivity_multicolor.step = 32;
    }

    /** A picture whose left half is one colour and right half another. */
    static Bitmap picture(int width, int height, int left, int right) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole picture is filled with right first, then columns 0 to width/2 - 1 are
        // overwritten. For width 20 that puts left in x 0..9 and right in x 10..19. An odd width
        // gives the extra column to right.
        picture.eraseColor(right);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                picture.setPixel(x, y, left);
            }
        }
        return picture;
    }

    /** Opens the picture with storage granted: Open, the gallery's pick, then the cropper's answer. */
    static void open(Activity activity, Bitmap picture, int openId) throws IOException {
        // The gallery result carries a file URI, so the picture must really exist on disk for the
        // cropper to load it.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With the permission already granted, the click goes straight to the gallery.
        // openAsksForStorageThenPicksCropsAndSetsTheButtons covers the case where it is not
        // granted and the click asks first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(openId).performClick();
        ShadowActivity screen = shadowOf(activity);
        // getNextStartedActivityForResult removes the start it returns, so the gallery start must
        // be taken before the crop start that follows it.
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        // Answers the gallery request with the same intent it was started with, so the activity's
        // result handler treats it as the pick and starts the crop request.
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(screen);
    }

    static void crop(ShadowActivity screen) {
        // The crop request is run in a real CropImageActivity. The result code and intent that
        // activity sets are then fed back unchanged, so the converter receives what the library
        // itself produced.
        Intent request = screen.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).create().get();
        screen.receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1200 times with 50 ms sleeps, about one minute. The main looper is idled
        // after each sleep so posted work, such as the dialog's dismissal, can run. The assertTrue
        // fails the test if the condition never became true.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sets the quality bar, converts, waits for the progress dialog to close, returns what is shown.
     * The task runs as soon as it is started, so it sees only what was set before it.
     */
    static Bitmap convert(Activity activity, int qualityId, int quality, int convertId, int imageId)
            throws InterruptedException {
        // With Runnable::run, the background work runs synchronously inside performClick. Anything
        // it posts to the main thread still waits for await to idle the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((SeekBar) activity.findViewById(qualityId)).setProgress(quality);
        activity.findViewById(convertId).performClick();
        // Taken after the click, this is the dialog the conversion just showed. The cast expects
        // the converters to use a ProgressDialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        return shown(activity, imageId);
    }

    static Bitmap shown(Activity activity, int imageId) {
        // Expects the ImageView to hold a BitmapDrawable, both for the opened picture and for a
        // result. Any other drawable type throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
    }

    /** The number of pixels of the cell at column x, row y that differ from the background. */
    static int drawn(Bitmap result, int step, int x, int y, int background) {
        int count = 0;
        for (int i = 0; i < step; i++) {
            for (int j = 0; j < step; j++) {
                // Cell (x, y) spans pixels x*step to x*step+step-1 in each direction. With step 32
                // a cell has 1024 pixels, so the asserts read more than 200 as an emoji drawn
                // there and 0 as an empty cell.
                if (result.getPixel(x * step + i, y * step + j) != background) count++;
            }
        }
        return count;
    }

    static int centre(Bitmap result, int step, int x, int y) {
        // Reads the cell's middle pixel, where the emoji's own colour sits rather than its edge or
        // the background. For example, cell (13, 6) at step 32 reads pixel (432, 208).
        return result.getPixel(x * step + step / 2, y * step + step / 2);
    }

    @Test
    public void multiDrawsTheNearestLibraryEmojiForEachPixel() throws Exception {
        MultiActivity activity = Robolectric.setupActivity(MultiActivity.class);
        // The two halves are chosen so that the checks below expect pure red in the first cell and
        // the library's 0x2ca0e3 entry in the last.
        open(activity, picture(20, 10, 0xffe01020, 0xff30a0e0), R.id.button_open_multi);
        // Quality 10 gives a longest side of 14 cells: 14 x 7 tiles of 32 px.
        Bitmap result = convert(activity, R.id.quality_seek_multi, 10, R.id.button_convert_multi, R.id.imageView_multi);
        assertEquals(14 * 32, result.getWidth());
        assertEquals(7 * 32, result.getHeight());
        assertEquals(0xffff0000, centre(result, 32, 0, 0));
        assertEquals(0xff2ca0e3, centre(result, 32, 13, 6));
        // Pixel (0, 0) is a cell corner, outside the emoji, so it shows the white background.
        assertEquals(Color.WHITE, result.getPixel(0, 0));
        // Save is enabled once a conversion has finished. cancelledConversionIsDropped checks that
        // it stays off after a cancel.
        assertTrue(activity.button_save.isEnabled());
    }

    @Test
    public void singleSizesTheEmojiByGreyLevelOnTheChosenBackground() throws Exception {
        SingleActivity activity = Robolectric.setupActivity(SingleActivity.class);
        open(activity, picture(20, 10, Color.BLACK, Color.WHITE), R.id.button_open_single);
        ((SeekBar) activity.findViewById(R.id.seek_red_single)).setProgress(255);
        Bitmap result = convert(activity, R.id.quality_seek_single, 10, R.id.button_convert_single, R.id.imageView_single);
        assertEquals(14 * 32, result.getWidth());
        assertEquals(Color.RED, result.getPixel(0, 0));
        // The black cell gets a large emoji and the white cell gets none. The inverse run below
        // swaps the two.
        assertTrue(drawn(result, 32, 0, 0, Color.RED) > 200);
        assertEquals(0, drawn(result, 32, 13, 0, Color.RED));

        ((CheckBox) activity.findViewById(R.id.checkBox_inverse_single)).setChecked(true);
        // The same quality is set again. The task reads the checkbox state, which was changed
        // before the click.
        result = convert(activity, R.id.quality_seek_single, 10, R.id.button_convert_single, R.id.imageView_single);
        assertEquals(0, drawn(result, 32, 0, 0, Color.RED));
        assertTrue(drawn(result, 32, 13, 0, Color.RED) > 200);
    }

    @Test
    public void single2TintsTheEmojiToTheGreyLevelDarkenedByContrast() throws Exception {
        SingleActivity_2 activity = Robolectric.setupActivity(SingleActivity_2.class);
        // An all-white 10 px picture at quality 5 gives a 7 x 7 grid, so cell (3, 3) is the middle
        // one.
        open(activity, picture(10, 10, Color.WHITE, Color.WHITE), R.id.button_open_single_2);
        Bitmap result = convert(activity, R.id.quality_seek_single_2, 5, R.id.button_convert_single_2, R.id.imageView_single_2);
        assertEquals(7 * 32, result.getWidth());
        // This converter's background is black, and at the default brightness a white cell keeps a
        // white emoji centre.
        assertEquals(Color.BLACK, result.getPixel(0, 0));
        assertEquals(Color.WHITE, centre(result, 32, 3, 3));

        ((SeekBar) activity.findViewById(R.id.brightness_seek_single_2)).setProgress(0);
        result = convert(activity, R.id.quality_seek_single_2, 5, R.id.button_convert_single_2, R.id.imageView_single_2);
        int darker = centre(result, 32, 3, 3);
        // Brightness 0 darkens the tint, so the green and blue channels at least fall below full.
        assertTrue(Color.green(darker) < 255 && Color.blue(darker) < 255);
    }

    @Test
    public void multicolorTintsEachEmojiWithItsCellColour() throws Exception {
        SingleActivity_multicolor activity = Robolectric.setupActivity(SingleActivity_multicolor.class);
        // Mid-range colours are used so the result shows the tint follows the cell's colour.
        // assertNear lets each channel differ by less than 40.
        int blue = 0xff2060c0, orange = 0xffc06020;
        open(activity, picture(20, 10, blue, orange), R.id.button_open_single_multicolor);
        Bitmap result = convert(activity, R.id.quality_seek_single_multicolor, 10,
                R.id.button_convert_single_multicolor, R.id.imageView_single_multicolor);
        assertEquals(7 * 32, result.getHeight());
        assertEquals(Color.BLACK, result.getPixel(0, 0));
        assertNear(blue, centre(result, 32, 0, 0));
        assertNear(orange, centre(result, 32, 13, 6));
    }

    @Test
    public void qualityZeroOrAThinPictureStillGivesCells() throws Exception {
        Class<?>[] screens = {MultiActivity.class, SingleActivity.class, SingleActivity_2.class, SingleActivity_multicolor.class};
        // Each row lines up with the screen at the same index in screens and holds its open,
        // quality, convert and image view ids.
        int[][] ids = {
                {R.id.button_open_multi, R.id.quality_seek_multi, R.id.button_convert_multi, R.id.imageView_multi},
                {R.id.button_open_single, R.id.quality_seek_single, R.id.button_convert_single, R.id.imageView_single},
                {R.id.button_open_single_2, R.id.quality_seek_single_2, R.id.button_convert_single_2, R.id.imageView_single_2},
                {R.id.button_open_single_multicolor, R.id.quality_seek_single_multicolor,
                        R.id.button_convert_single_multicolor, R.id.imageView_single_multicolor}};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = Robolectric.setupActivity(screens[i].asSubclass(Activity.class));
            // A 400 x 2 strip: the short side is far smaller than one cell at either quality.
            open(activity, picture(400, 2, Color.RED, Color.BLUE), ids[i][0]);
            Bitmap result = convert(activity, ids[i][1], 0, ids[i][2], ids[i][3]);
            // Even at quality 0, each side gets one 32 px cell rather than an empty bitmap.
            assertEquals(32, result.getWidth());
            assertEquals(32, result.getHeight());
            // Quality 10 gives 14 cells across; the 2 px side rounds to no row at all.
            result = convert(activity, ids[i][1], 10, ids[i][2], ids[i][3]);
            assertEquals(14 * 32, result.getWidth());
            assertEquals(32, result.getHeight());
        }
    }

    static void assertNear(int expected, int actual) {
        // The failure message is the actual colour in hex. Alpha is not compared.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void openAsksForStorageThenPicksCropsAndSetsTheButtons() throws Exception {
        MultiActivity activity = Robolectric.setupActivity(MultiActivity.class);
        ShadowActivity screen = shadowOf(activity);
        // No permission has been granted yet, so the click asks for it. Robolectric records the
        // permission request as a start for result with the same request code, which is the 10
        // checked next.
        activity.button_open.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(10, screen.getNextStartedActivityForResult().requestCode);

        // Calls the callback by hand as if the user had granted request 10. The activity then
        // starts the gallery with request code 1.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        // The started intent carries the ACTION_PICK intent inside EXTRA_INTENT, the way a chooser
        // wraps its target.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(1, gallery.requestCode);

        // This URI points to no file. Only the crop request it produces is checked here, never a
        // crop result.
        Uri picked = Uri.parse("file:///picked.png");
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult cropRequest = screen.getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropRequest.requestCode);
        assertEquals(picked, cropRequest.intent.getData());

        // Convert stays disabled because the crop request above was never answered.
        assertFalse(activity.button_convert.isEnabled());
        open(activity, picture(40, 20, Color.RED, Color.RED), R.id.button_open_multi);
        assertTrue(activity.button_convert.isEnabled());
        assertFalse(activity.button_save.isEnabled());
        assertEquals(R.drawable.mybutton_ok, shadowOf(activity.button_open.getBackground()).getCreatedFromResId());
        // At 40 px the picture is far under the decode limit, so it keeps its full width.
        assertEquals(40, activity.opened_bitmap.getWidth());

        // Over 3000 px on the longest side, the picture is decoded subsampled.
        open(activity, picture(3500, 10, Color.RED, Color.RED), R.id.button_open_multi);
        // The 3500 px side is halved: 3500 / 2 = 1750.
        assertEquals(1750, activity.opened_bitmap.getWidth());
    }

    @Test
    public void cancelledConversionIsDropped() throws Exception {
        SingleActivity activity = Robolectric.setupActivity(SingleActivity.class);
        open(activity, picture(100, 100, Color.BLACK, Color.GRAY), R.id.button_open_single);
        ((SeekBar) activity.findViewById(R.id.quality_seek_single)).setProgress(100);
        // Clicks directly instead of calling convert, which would install the inline executor and
        // finish the task inside the click.
        activity.button_convert.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits for the first progress report, so the cancel lands while the task is still
        // working.
        await(() -> progress.getProgress() > 0);
        progress.onBackPressed();
        // Idling delivers the cancel before the wait for the dialog to close.
        shadowOf(getMainLooper()).idle();
        await(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.convertingc), ShadowToast.getTextOfLatestToast());
        // The view still shows the 100 px picture as it was opened, not a converted bitmap.
        assertEquals(100, shown(activity, R.id.imageView_single).getWidth());
        assertFalse(activity.button_save.isEnabled());
    }

    @Test
    public void saveWritesThePictureShown() throws Exception {
        SingleActivity_multicolor activity = Robolectric.setupActivity(SingleActivity_multicolor.class);
        open(activity, picture(10, 5, Color.RED, Color.BLUE), R.id.button_open_single_multicolor);
        Bitmap result = convert(activity, R.id.quality_seek_single_multicolor, 5,
                R.id.button_convert_single_multicolor, R.id.imageView_single_multicolor);
        activity.button_save.performClick();
        // Save toasts the absolute path, which is read back here as the file to check.
        File saved = new File(ShadowToast.getTextOfLatestToast());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap read;
        try (FileInputStream in = new FileInputStream(saved)) {
            read = BitmapFactory.decodeStream(in);
        }
        // The decoded file must have the same size as the bitmap that was shown.
        assertEquals(result.getWidth(), read.getWidth());
        assertEquals(result.getHeight(), read.getHeight());
        assertEquals(R.drawable.mybutton_ok, shadowOf(activity.button_save.getBackground()).getCreatedFromResId());
    }

    @Test
    public void settingChangesTheTileSizeOfTheNextConversion() throws Exception {
        ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class).setup();
        ((SeekBar) setting.get().findViewById(R.id.step_seek)).setProgress(0);
        setting.get().findViewById(R.id.back).performClick();
        // Back finishes Setting. The new step remains because it is static.
        assertTrue(setting.get().isFinishing());

        MultiActivity activity = Robolectric.setupActivity(MultiActivity.class);
        open(activity, picture(10, 10, Color.RED, Color.RED), R.id.button_open_multi);
        Bitmap result = convert(activity, R.id.quality_seek_multi, 5, R.id.button_convert_multi, R.id.imageView_multi);
        // Quality 5 on a 10 px picture gives 7 cells, so the width is 7 * 16 = 112.
        assertEquals(7 * 16, result.getWidth());
    }
}
