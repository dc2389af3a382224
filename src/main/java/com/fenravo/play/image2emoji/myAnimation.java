/*
 * Loads an animation resource and starts it on the given view after a delay in milliseconds,
 * loading a fresh Animation on each call.
 */
package com.fenravo.play.image2emoji;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class myAnimation {
    public static void start(View view, int anim, int offset_start, Context this_context) {
        Animation animation= AnimationUtils.loadAnimation(this_context, anim);
        animation.setStartOffset(offset_start);
        view.startAnimation(animation);
    }
}
