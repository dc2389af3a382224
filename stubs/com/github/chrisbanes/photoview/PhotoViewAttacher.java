package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (not served): keeps the shown picture fitted in its
 * view and keeps the zoom limits; it has no pinch zoom.
 */
public class PhotoViewAttacher {
    private final ImageView imageView;
    private float minimumScale = 1f, mediumScale = 1.75f, maximumScale = 3f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        update();
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** Fits the picture that the view now shows. */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.invalidate();
    }
}
