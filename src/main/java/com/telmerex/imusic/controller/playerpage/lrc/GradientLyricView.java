package com.telmerex.imusic.controller.playerpage.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The desktop lyric: one row on a line, the part already sung painted over in a two-colour
 * gradient, the rest in the text colour. A row wider than the view slides left as it is sung, so
 * the singing point stays in sight.
 */
public class GradientLyricView extends TextView {
    private LyricParser lyricParser = new LyricParser();
    private int startColor = 0xffab5fdc;
    private int endColor = 0xff33afe9;
    private int viewWidth;
    private int musicTime;
    private String current = "";

    public GradientLyricView(Context context) {
        super(context);
        init();
    }

    public GradientLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setShadowLayer(2, 1, 1, 0xff000000);
    }

    public LyricParser getLyricParser() {
        return lyricParser;
    }

    public void setLrcTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setViewWidth(int width) {
        viewWidth = width;
        invalidate();
    }

    public void setGradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setLyric(String lyric) {
        if (TextUtils.isEmpty(lyric)) {
            lyricParser.clear();
        } else {
            lyricParser.parser(lyric, null, 0);
        }
        setMusicTime(musicTime);
    }

    public void setLyric(File lyric) {
        if (lyric == null || !lyric.isFile()) {
            lyricParser.clear();
        } else {
            lyricParser.parser(lyric, null, 0);
        }
        setMusicTime(musicTime);
    }

    public void setMusicTime(int time) {
        musicTime = time;
        int index = lyricParser.getCurrentLyricIndex(time);
        List<String> rows = lyricParser.getAllLyric();
        current = index >= 0 && index < rows.size() ? rows.get(index) : "";
        setText(current);
        invalidate();
    }

    private float progress() {
        int index = lyricParser.getCurrentLyricIndex(musicTime);
        return index < 0 ? 0f : lyricParser.getLyricProgress(index, musicTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current.length() == 0) {
            return;
        }
        TextPaint paint = getPaint();
        int width = (viewWidth > 0 ? Math.min(viewWidth, getWidth()) : getWidth())
                - getPaddingLeft() - getPaddingRight();
        float textWidth = paint.measureText(current);
        float sung = textWidth * progress();
        float x = getPaddingLeft() + Math.max(0, (width - textWidth) / 2);
        if (textWidth > width) {
            // Keeps the singing point at most two thirds across.
            x -= Math.min(textWidth - width, Math.max(0, sung - width * 2 / 3f));
        }
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
        paint.setShader(null);
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(current, x, y, paint);
        canvas.save();
        canvas.clipRect(x, 0, x + sung, getHeight());
        paint.setShader(new LinearGradient(0, y + paint.ascent(), 0, y + paint.descent(),
                startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawText(current, x, y, paint);
        paint.setShader(null);
        canvas.restore();
    }
}
