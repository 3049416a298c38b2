package com.telmerex.imusic.controller.playerpage.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.xjiting.R;

import java.io.File;
import java.util.List;

/**
 * Draws the lyric rows with the current one in the highlight colour. Style 0 keeps the current
 * row in the middle with as many rows above and below as fit; style 1 shows only the current row
 * and the next. Alignment 0 centres the text, 1 puts it at the left.
 */
public class LyricView extends View {
    private LyricParser lyricParser = new LyricParser();
    private TextPaint normalPaint;
    private TextPaint currentPaint;
    private int highlightColor = Color.GREEN;
    private int lineOffset;
    private int alig;
    private int style;
    private int musicTime;
    private int currentIndex = -1;
    private String lyricText;
    private File lyricFile;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lyricView);
        highlightColor = a.getColor(R.styleable.lyricView_highlightColor, highlightColor);
        int lrcColor = a.getColor(R.styleable.lyricView_lrcColor, 0xFF999999);
        lineOffset = a.getDimensionPixelSize(R.styleable.lyricView_lineOffset, (int) (12 * density));
        float currentTextSize = a.getDimension(R.styleable.lyricView_lrcCurrentTextSize, 17 * density);
        alig = a.getInt(R.styleable.lyricView_alig, 0);
        style = a.getInt(R.styleable.lyricView_style, 0);
        a.recycle();
        normalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(lrcColor);
        normalPaint.setTextSize(15 * density);
        currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setTextSize(currentTextSize);
    }

    public LyricParser getLyricParser() {
        return lyricParser;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    /**
     * Empty text clears the rows. The rows are wrapped to the view's width, and again when the
     * width changes.
     */
    public void setLyric(String lyric) {
        lyricText = lyric;
        lyricFile = null;
        if (TextUtils.isEmpty(lyric)) {
            lyricParser.clear();
        } else {
            lyricParser.parser(lyric, currentPaint, lineWidth());
        }
        setMusicTime(musicTime);
        invalidate();
    }

    public void setLyric(File lyric) {
        lyricText = null;
        lyricFile = lyric;
        if (lyric == null || !lyric.isFile()) {
            lyricParser.clear();
        } else {
            lyricParser.parser(lyric, currentPaint, lineWidth());
        }
        setMusicTime(musicTime);
        invalidate();
    }

    public void setMusicTime(int time) {
        musicTime = time;
        int index = lyricParser.getCurrentLyricIndex(time);
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    private int lineWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lyricFile != null) {
            setLyric(lyricFile);
        } else if (lyricText != null) {
            setLyric(lyricText);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<String> rows = lyricParser.getAllLyric();
        if (rows.isEmpty()) {
            return;
        }
        currentPaint.setColor(highlightColor);
        float lineHeight = currentPaint.getTextSize() + lineOffset;
        int current = Math.max(currentIndex, 0);
        if (style == 1) {
            float y = getPaddingTop() + currentPaint.getTextSize();
            for (int i = current; i < rows.size() && i <= current + 1; i++) {
                y = drawRow(canvas, rows.get(i), y, lineHeight, i == currentIndex ? currentPaint : normalPaint);
            }
            return;
        }
        // The current row's first line sits at the middle; rows above are drawn upwards.
        float middle = getHeight() / 2f;
        float y = middle;
        for (int i = current; i < rows.size() && y - lineHeight < getHeight(); i++) {
            y = drawRow(canvas, rows.get(i), y, lineHeight, i == currentIndex ? currentPaint : normalPaint);
        }
        y = middle;
        for (int i = current - 1; i >= 0 && y > 0; i--) {
            String[] lines = rows.get(i).split("\n");
            y -= lines.length * lineHeight;
            drawRow(canvas, rows.get(i), y, lineHeight, normalPaint);
        }
    }

    /**
     * Draws a row's lines from baseline y and returns the baseline after them.
     */
    private float drawRow(Canvas canvas, String row, float y, float lineHeight, TextPaint paint) {
        for (String line : row.split("\n")) {
            float x = alig == 1 ? getPaddingLeft()
                    : getPaddingLeft() + (lineWidth() - paint.measureText(line)) / 2;
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
        return y;
    }
}
