/*
 * Turns path data into an Android Path once at construction, tokenising it with a regex and
 * replaying the commands while tracking the current point and the start of the open subpath. At
 * draw time the stored path is mapped from the 24 x 24 box into the bounds, written into a reused
 * Path, and filled with the one paint that setColor, setAlpha and setColorFilter change.
 */
package com.telmerex.globalLibrary.gwidget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An icon given as SVG path data in a 24 x 24 box (the icon_* strings), filled in one colour and
 * scaled to the bounds. Holes are cut by the even-odd rule. The commands M, L, H, V, C, Q and Z
 * are read, in upper case (absolute) and lower case (relative).
 */
class IconDrawable extends Drawable {
    private static final float VIEWPORT = 24f;
    /**
     * Splits the data into single letters and numbers; commas and spaces only separate, and a
     * minus starts a new number, so "1-2.5e1" gives the tokens 1 and -2.5e1.
     */
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z]|-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private final Path path;
    /**
     * Reused by every draw to hold the path mapped to the current bounds.
     */
    private final Path scaled = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    IconDrawable(String pathData, int color) {
        // Null data parses as an empty path, which draws nothing.
        path = parse(pathData == null ? "" : pathData);
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    static Path parse(String data) {
        Path path = new Path();
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(data);
        while (m.find()) {
            tokens.add(m.group());
        }
        // Current point and the start of the open subpath; relative commands and Z both depend on
        // them.
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 'M';
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                i++;
                if (command == 'Z' || command == 'z') {
                    path.close();
                    // Z moves the current point back to the subpath start, so a following relative
                    // command is measured from there.
                    x = startX;
                    y = startY;
                }
                continue;
            }
            // Lower-case commands add the current point to every coordinate: "m2,3 4,5" moves to
            // (2,3), then the second pair becomes a relative line to (6,8).
            boolean relative = Character.isLowerCase(command);
            float dx = relative ? x : 0;
            float dy = relative ? y : 0;
            float[] v;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    v = numbers(tokens, i, 2);
                    x = v[0] + dx;
                    y = v[1] + dy;
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Pairs after a move are lines.
                    command = relative ? 'l' : 'L';
                    i += 2;
                    break;
                case 'L':
                    v = numbers(tokens, i, 2);
                    x = v[0] + dx;
                    y = v[1] + dy;
                    path.lineTo(x, y);
                    i += 2;
                    break;
                case 'H':
                    // H keeps y and sets only x; for h the value is added to x, so h5 from (2,3)
                    // ends at (7,3).
                    x = numbers(tokens, i, 1)[0] + dx;
                    path.lineTo(x, y);
                    i += 1;
                    break;
                case 'V':
                    y = numbers(tokens, i, 1)[0] + dy;
                    path.lineTo(x, y);
                    i += 1;
                    break;
                case 'C':
                    v = numbers(tokens, i, 6);
                    // All control points of a relative curve are offset from the same start point,
                    // not from the previous control point.
                    path.cubicTo(v[0] + dx, v[1] + dy, v[2] + dx, v[3] + dy, v[4] + dx, v[5] + dy);
                    x = v[4] + dx;
                    y = v[5] + dy;
                    i += 6;
                    break;
                case 'Q':
                    v = numbers(tokens, i, 4);
                    path.quadTo(v[0] + dx, v[1] + dy, v[2] + dx, v[3] + dy);
                    x = v[2] + dx;
                    y = v[3] + dy;
                    i += 4;
                    break;
                default:
                    // An unknown command's numbers are skipped.
                    i++;
                    break;
            }
        }
        return path;
    }

    private static float[] numbers(List<String> tokens, int from, int count) {
        // Reads the needed values from the given index; values past the end of the tokens stay 0,
        // so a truncated "L5" draws a line to (5,0).
        float[] v = new float[count];
        for (int k = 0; k < count && from + k < tokens.size(); k++) {
            String token = tokens.get(from + k);
            v[k] = Character.isLetter(token.charAt(0)) ? 0 : Float.parseFloat(token);
        }
        return v;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the result: 48 x 32 bounds scale the box by
        // 32/24 to 32 x 32 and shift it 8 pixels right.
        matrix.setRectToRect(new RectF(0, 0, VIEWPORT, VIEWPORT), new RectF(bounds), Matrix.ScaleToFit.CENTER);
        path.transform(matrix, scaled);
        canvas.drawPath(scaled, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the filled path leaves the rest of the bounds
        // clear.
        return PixelFormat.TRANSLUCENT;
    }
}
