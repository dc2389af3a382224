package io.fabric.sdk.android;

/** Stand-in for Fabric's Kit (crash reporting service, not rebuilt). */
public abstract class Kit {
}
