/*
 * A Picasso transformation that applies a stack blur, a fast approximation of a Gaussian blur, to
 * a mutable copy of the bitmap. A horizontal pass blurs each row into separate r, g and b arrays.
 * A vertical pass then blurs those arrays column by column and writes the result back with the
 * original alpha. Each pass keeps a circular stack of the last 2*radius+1 samples plus running
 * sums, so each output pixel costs constant work whatever the radius. The radius is fixed per
 * instance and is part of key(), so each radius is cached separately.
 */
package com.mad.tihh.mixtapes.transform;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.squareup.picasso.Transformation;

public final class StackBlurTransformation implements Transformation {
    private int radius;

    public StackBlurTransformation(int radius) {
        super();
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred;
        if (this.radius > 0) {
            try {
                // A mutable copy is needed for setPixels. The source is recycled right away, as
                // Picasso expects when a new bitmap is returned.
                blurred = source.copy(source.getConfig() != null ? source.getConfig() : Config.ARGB_8888, true);
                source.recycle();
                int source_width = blurred.getWidth();
                int source_height = blurred.getHeight();
                int pixelCount = source_width * source_height;
                int[] pix = new int[pixelCount];
                blurred.getPixels(pix, 0, source_width, 0, 0, source_width, source_height);
                int xMax = source_width - 1;
                int yMax = source_height - 1;
                int wh = source_width * source_height;
                // div is the window width: radius 5 gives 11 samples.
                int div = (this.radius + this.radius) + 1;
                int[] r = new int[wh];
                int[] g = new int[wh];
                int[] b = new int[wh];
                int[] vmin = new int[Math.max(source_width, source_height)];
                // divsum becomes (radius+1)^2, the total weight of the triangle kernel whose
                // weights run 1..radius+1..1. For radius 5 that is 36.
                int divsum = (div + 1) >> 1;
                divsum *= divsum;
                // dv replaces division with a table lookup, where dv[i] = i / divsum. A weighted
                // sum is at most 255 * divsum, which stays below the table length divsum * 256.
                // For radius 5, 9180 < 9216.
                int[] dv = new int[divsum * 256];
                int i = 0;
                while (i < divsum * 256) {
                    dv[i] = i / divsum;
                    ++i;
                }

                // Circular buffer of the RGB values in the current window; stackpointer marks the
                // centre sample.
                int[][] stack = new int[div][3];
                int rinsum;
                int ginsum;
                int binsum;
                int routsum;
                int goutsum;
                int boutsum;
                int rsum;
                int gsum;
                int bsum;
                int r1 = this.radius + 1;
                // yw is the index where the current row starts, and yi is the index of the current
                // output pixel. Both advance through the flat arrays row by row.
                int yw = 0;
                int yi = 0;
                int y = 0;

                // Horizontal pass: blur each row into the r, g and b channel arrays
                while(y < source_height) {
                    bsum = 0;
                    gsum = 0;
                    rsum = 0;
                    boutsum = 0;
                    goutsum = 0;
                    routsum = 0;
                    binsum = 0;
                    ginsum = 0;
                    rinsum = 0;
                    // Primes the window for a row over sample offsets -radius..radius, with
                    // positions clamped to the row so edge pixels repeat. Weight falls linearly
                    // from r1 at the centre. Samples right of centre go to the in-sums, and the
                    // centre and left samples go to the out-sums.
                    int sir = -this.radius;
                    while(sir <= this.radius) {
                        int p = pix[Math.min(xMax, Math.max(sir, 0)) + yi];
                        int[] stackEntry = stack[sir + this.radius];
                        // The masks pick the red, green and blue bytes of an ARGB int; alpha is
                        // not read here.
                        stackEntry[0] = (p & 16711680) >> 16;
                        stackEntry[1] = (p & 65280) >> 8;
                        stackEntry[2] = p & 255;
                        int rbs = r1 - Math.abs(sir);
                        rsum += stackEntry[0] * rbs;
                        gsum += stackEntry[1] * rbs;
                        bsum += rbs * stackEntry[2];
                        if (sir > 0) {
                            rinsum += stackEntry[0];
                            ginsum += stackEntry[1];
                            binsum += stackEntry[2];
                        }
                        else {
                            routsum += stackEntry[0];
                            goutsum += stackEntry[1];
                            boutsum += stackEntry[2];
                        }

                        ++sir;
                    }

                    int stackpointer = this.radius;
                    int x = 0;

                    while(true) {
                        if(x >= source_width) {
                            break;
                        }

                        r[yi] = dv[rsum];
                        g[yi] = dv[gsum];
                        b[yi] = dv[bsum];
                        // Slides the window one step. Subtracting the out-sum lowers each left
                        // sample's weight by one, and the oldest stack slot is reused for the new
                        // right-edge sample.
                        rsum -= routsum;
                        gsum -= goutsum;
                        bsum -= boutsum;
                        int[] stackEntry = stack[(stackpointer - this.radius + div) % div];
                        routsum -= stackEntry[0];
                        goutsum -= stackEntry[1];
                        boutsum -= stackEntry[2];
                        if (y == 0) {
                            // The clamped index of the incoming pixel, x + radius + 1, depends
                            // only on x. It is computed on the first row and reused for every
                            // later row.
                            vmin[x] = Math.min(this.radius + x + 1, xMax);
                        }

                        int p = pix[vmin[x] + yw];
                        stackEntry[0] = (p & 16711680) >> 16;
                        stackEntry[1] = (p & 65280) >> 8;
                        stackEntry[2] = p & 255;
                        rinsum += stackEntry[0];
                        ginsum += stackEntry[1];
                        binsum += stackEntry[2];
                        // Adding the in-sum raises each right-side sample's weight by one, which
                        // completes the shift.
                        rsum += rinsum;
                        gsum += ginsum;
                        bsum += binsum;
                        // Advancing the pointer moves the new centre sample from the in-sums to
                        // the out-sums.
                        stackpointer = (stackpointer + 1) % div;
                        stackEntry = stack[stackpointer % div];
                        routsum += stackEntry[0];
                        goutsum += stackEntry[1];
                        boutsum += stackEntry[2];
                        rinsum -= stackEntry[0];
                        ginsum -= stackEntry[1];
                        binsum -= stackEntry[2];
                        ++yi;
                        ++x;
                    }

                    yw += source_width;
                    ++y;
                }

                int yp;
                int sir;
                // Starts radius rows above the top; Math.max(0, yp) below clamps those rows to row
                // 0.
                int yStart = -this.radius * source_width;
                int x = 0;

                // Vertical pass: blur each column and write the result back into pix
                while(x < source_width) {
                    bsum = 0;
                    gsum = 0;
                    rsum = 0;
                    boutsum = 0;
                    goutsum = 0;
                    routsum = 0;
                    binsum = 0;
                    ginsum = 0;
                    rinsum = 0;
                    yp = yStart;
                    sir = -this.radius;
                    while(sir <= this.radius) {
                        yi = Math.max(0, yp) + x;
                        int[] stackEntry = stack[sir + this.radius];
                        stackEntry[0] = r[yi];
                        stackEntry[1] = g[yi];
                        stackEntry[2] = b[yi];
                        int rbs = r1 - Math.abs(sir);
                        rsum += r[yi] * rbs;
                        gsum += g[yi] * rbs;
                        bsum += b[yi] * rbs;
                        if (sir > 0) {
                            rinsum += stackEntry[0];
                            ginsum += stackEntry[1];
                            binsum += stackEntry[2];
                        }
                        else {
                            routsum += stackEntry[0];
                            goutsum += stackEntry[1];
                            boutsum += stackEntry[2];
                        }

                        // Stops moving down once the last row is reached, so images shorter than
                        // the window repeat their bottom row. With yMax 2 and radius 5, yp stops
                        // at row 2.
                        if (sir < yMax) {
                            yp += source_width;
                        }

                        ++sir;
                    }

                    int stackpointer = this.radius;
                    yi = x;
                    y = 0;

                    while(true) {
                        if(y >= source_height) {
                            break;
                        }

                        // The top byte of the original pixel is kept as alpha, and the blurred
                        // channels replace the lower three bytes.
                        pix[yi] = pix[yi] & -16777216 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                        rsum -= routsum;
                        gsum -= goutsum;
                        bsum -= boutsum;
                        int[] stackEntry = stack[(stackpointer - this.radius + div) % div];
                        routsum -= stackEntry[0];
                        goutsum -= stackEntry[1];
                        boutsum -= stackEntry[2];
                        if (x == 0) {
                            // Here vmin holds the pixel offset of the incoming row. It is computed
                            // on column 0 and reused by every later column.
                            vmin[y] = Math.min(y + r1, yMax) * source_width;
                        }

                        int p = vmin[y] + x;
                        stackEntry[0] = r[p];
                        stackEntry[1] = g[p];
                        stackEntry[2] = b[p];
                        rinsum += stackEntry[0];
                        ginsum += stackEntry[1];
                        binsum += stackEntry[2];
                        rsum += rinsum;
                        gsum += ginsum;
                        bsum += binsum;
                        stackpointer = (stackpointer + 1) % div;
                        stackEntry = stack[stackpointer];
                        routsum += stackEntry[0];
                        goutsum += stackEntry[1];
                        boutsum += stackEntry[2];
                        rinsum -= stackEntry[0];
                        ginsum -= stackEntry[1];
                        binsum -= stackEntry[2];
                        yi += source_width;
                        ++y;
                    }

                    ++x;
                }

                blurred.setPixels(pix, 0, source_width, 0, 0, source_width, source_height);
            } catch(Exception e) {
                ErrorLogger.log(e);
                blurred = Bitmap.createBitmap(500, 500, Config.ARGB_8888);
            }
        }
        else {
            // A radius of zero or below returns the input as is, without a copy.
            blurred = source;
        }

        return blurred;
    }

    @Override
    public String key() {
        // For example, radius 5 gives "stackblur5".
        return "stackblur" + this.radius;
    }
}
