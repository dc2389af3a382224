package com.fenravo.play.image2emoji;

/**
 * The emoji library of the mosaic: the colour of each emoji, as 0xRRGGBB. The emoji for a colour is
 * the drawable "x_0x" plus the colour in unpadded lowercase hex.
 */
public class emoLibrary {
    private static final int[] emo_library = {
            0x000000, 0x404040, 0x808080, 0xc0c0c0, 0xffffff,
            0xff0000, 0x00ff00, 0x0000ff,
            0xffff00, 0x00ffff, 0xff00ff,
            0x2ca0e3,
    };

    public int[] getEmo_library() {
        return emo_library;
    }
}
