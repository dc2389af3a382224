/*
 * Screen with one seek bar that sets the tile size in pixels. The bar starts from
 * MultiActivity.step, and every move writes the same value into the static step field of each of
 * the four converter activities. Because those fields are static, the value outlasts this screen.
 * The back view only finishes the activity.
 */
package com.fenravo.play.image2emoji;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Sets the output tile size, the step of all four converters, from 16 to 64 pixels.
 */
public class Setting extends AppCompatActivity {
    /**
     * Smallest tile size. Bar progress is added to it.
     */
    static final int MIN_STEP = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The bar runs 0..48 and is offset by MIN_STEP.
        final IndicatorSeekBar step_seek = findViewById(R.id.step_seek);
        // Only MultiActivity's step is read for the starting position, so the four fields are
        // taken to agree. For example, step 32 puts the bar at 16.
        step_seek.setProgress(MultiActivity.step - MIN_STEP);
        step_seek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress 0 gives 16 and progress 48 gives 64. The value is read from the bar
                // itself, not from seekParams.
                int step = MIN_STEP + step_seek.getProgress();
                MultiActivity.step = step;
                SingleActivity.step = step;
                SingleActivity_2.step = step;
                SingleActivity_multicolor.step = step;
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
        });
    }
}
