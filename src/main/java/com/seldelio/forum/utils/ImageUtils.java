/*
 * Reads an image's pixel size without loading it: with inJustDecodeBounds set, BitmapFactory
 * parses only the header, returns no bitmap and fills outWidth and outHeight, which BitMapWH
 * carries back unchanged.
 */
package com.seldelio.forum.utils;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Image file helpers.
 */
public class ImageUtils {

    /**
     * Width and height of an image file, read from its header without decoding the pixels.
     * Both are -1 when the file is not an image.
     */
    public static BitMapWH getBitMapWH(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new BitMapWH(options.outWidth, options.outHeight);
    }

    /**
     * A width and height pair, set once in the constructor and only read afterwards.
     */
    public static class BitMapWH {
        private int w;
        private int h;

        public BitMapWH(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
