/*
 * Shrinks a bitmap and blurs it with repeated box blurs over a packed ARGB int array, and
 * separately draws a bitmap scaled into an oval. fastblur copies the pixels out once, runs boxBlur
 * six times on that same array (rows, then columns, three times), and writes the result back.
 * boxBlur works in place and keeps no state between calls. getCircleBitmap uses none of the blur
 * code.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理：模糊背景、圆形头像
 */
public final class BitmapUtils {
    /**
     * The picture is blurred at one eighth of its size, with the radius scaled alike; the views
     * that show it stretch it back.
     */
    private static final int SCALE = 8;

    /**
     * 模糊处理，返回新的图片（缩小后的尺寸），原图不变
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        // The floor of 1 keeps the size valid for a very thin source: a 100x5 picture gives 12x1
        // rather than a zero height.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        // The copy is a mutable ARGB_8888 bitmap, which setPixels needs, and it means the source
        // bitmap is never written.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        // Any radius under 16 still blurs with r = 1, and radius 20 gives r = 2, a 5-pixel window.
        int r = Math.max(1, radius / SCALE);
        // Row-major with a stride of width, so the pixel at (x, y) is at index y * width + x.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box blurs in each direction come close to a gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, r, true);
            boxBlur(pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur along rows (horizontal) or columns, with a running sum per channel. Pixels past
     * the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        // Rows are walked with step 1. Columns are walked with step width, starting at the column
        // index: with width 10, column 3 reads indexes 3, 13, 23 and so on.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // The line is copied out first because the loop below overwrites pixels while it still
        // needs the unblurred neighbours.
        int[] line = new int[length];
        int window = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * width : l;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            // Sums are per channel and seeded with the clamped window around index 0: for r = 2
            // the sum is three times line[0] plus line[1] and line[2].
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = line[Math.min(length - 1, Math.max(0, i))];
                // The unsigned shift keeps the alpha byte from being sign-extended; the other
                // channels are masked to 0..255.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each average stays within 0..255, so the shifted channels don't overlap.
                pixels[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                // The window slides by removing the pixel at i - r and adding the one at i + r +
                // 1, clamped at both ends: with length 5 and r = 2, at i = 3 the incoming pixel is
                // line[4].
                int out = line[Math.max(0, i - r)];
                int in = line[Math.min(length - 1, i + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * 把图片缩放到 width x height 后裁成内切圆（或椭圆），圆外透明
     */
    public static Bitmap getCircleBitmap(Bitmap source, int width, int height) {
        // A zero or negative size falls back to the source size, which makes the shader scale 1.
        if (width <= 0 || height <= 0) {
            width = source.getWidth();
            height = source.getHeight();
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The scale maps the whole source onto the output, and CLAMP repeats the edge pixels if
        // any sampling falls outside it.
        matrix.setScale((float) width / source.getWidth(), (float) height / source.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // The oval fills the full rectangle, so it is a circle only when width equals height.
        // Pixels outside it stay transparent, because the new bitmap starts empty.
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        return output;
    }

    private BitmapUtils() {
    }
}
