package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's change event (not served). The app reads the bars themselves, so
 * it carries nothing.
 */
public class SeekParams {
}
