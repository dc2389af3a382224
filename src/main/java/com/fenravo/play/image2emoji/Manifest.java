/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.fenravo.play.image2emoji;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.fenravo.play.image2emoji.permission.C2D_MESSAGE";
    }
}
