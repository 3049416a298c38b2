/*
 * Works in pixels of the current zoom. The editor passes the selection, offset and playback
 * position as pixels, and the conversion methods turn seconds or milliseconds into pixels and
 * back. setSoundFile resets the view, and the waveform appears only once recomputeHeights has
 * built normalized frame heights and then one height a pixel. Zooming rebuilds the pixel heights
 * and rescales the selection and offset. onDraw paints the selection band, the lines, the time
 * scale and the playback line in that order, then tells the listener.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;

/**
 * Draws a sound file's frame gains as a waveform, one vertical line a pixel, at one of five
 * zoom levels (2.5 to 40 pixels a second, each twice the last). Pixel offset + x is drawn at
 * screen x. The selection, the playback position and a time scale are drawn over it. Touches and
 * flings are handed to the listener, which also hears of every redraw.
 */
public class WaveformView extends View {

    /**
     * What the ring editor does on touches of the waveform and after each redraw.
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    /**
     * Level 2 (10 pixels a second) is the start. Each step up doubles the pixels a second, which
     * zoomIn relies on when it doubles positions.
     */
    private static final double[] PIXELS_PER_SECOND = {2.5, 5, 10, 20, 40};

    private Paint mGridPaint;
    private Paint mSelectedLinePaint;
    private Paint mUnselectedLinePaint;
    private Paint mSelectionPaint;
    private Paint mPlaybackLinePaint;
    private Paint mTimecodePaint;

    private CheapSoundFile mSoundFile;
    /** Each frame's gain scaled to 0..1. */
    private double[] mFrameHeights;
    /**
     * One height a pixel at the current zoom, maxPos() entries long. It stays null until
     * recomputeHeights runs.
     */
    private double[] mHeights;
    private int mZoomLevel = 2;
    private int mDisplayWidth;
    private int mSelectionStart;
    private int mSelectionEnd;
    private int mOffset;
    private int mSelectionShift;
    private int mPlaybackPos = -1;
    private float mDensity = 1.0f;
    private boolean mInitialized;
    private WaveformListener mListener;
    private GestureDetector mGestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mGridPaint = newPaint(0x33FFFFFF);
        mSelectedLinePaint = newPaint(0xFFF0503C);
        mUnselectedLinePaint = newPaint(0xFF9E9E9E);
        mSelectionPaint = newPaint(0x22FFFFFF);
        mPlaybackLinePaint = newPaint(0xFFFFFFFF);
        mTimecodePaint = newPaint(0xFFBDBDBD);
        // The detector is consulted only when a listener is set, so onFling calls the listener
        // without a null check.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mListener.waveformFling(velocityX);
                return true;
            }
        });
    }

    private static Paint newPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(color);
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling ends the touch by itself: the listener then hears no touch end.
        if (mListener == null || mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        mInitialized = false;
        mFrameHeights = null;
        mHeights = null;
    }

    /**
     * Scales the gains to 0..1 between the quietest and the loudest frame and builds the heights
     * of the current zoom level. The density sizes the time scale's text.
     */
    public void recomputeHeights(float density) {
        mDensity = density;
        mTimecodePaint.setTextSize(12 * density);
        if (mSoundFile == null) {
            return;
        }
        int numFrames = mSoundFile.getNumFrames();
        int[] gains = mSoundFile.getFrameGains();
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int i = 0; i < numFrames; i++) {
            min = Math.min(min, gains[i]);
            max = Math.max(max, gains[i]);
        }
        // Equal gains give a range of 1, so every height is 0 and nothing is divided by zero.
        // Gains from 10 to 50 map 30 to 0.5.
        double range = max > min ? max - min : 1;
        mFrameHeights = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            mFrameHeights[i] = (gains[i] - min) / range;
        }
        computeZoomHeights();
        mInitialized = true;
    }

    /**
     * One height a pixel: the mean of the frames that the pixel covers, or at high zoom the frame
     * under it.
     */
    private void computeZoomHeights() {
        // Example: 8000 Hz with 800 samples a frame is 10 frames a second. At level 0 that is 4
        // frames a pixel, so pixel 0 averages frames 0 to 3.
        double framesPerPixel = framesPerSecond() / PIXELS_PER_SECOND[mZoomLevel];
        int numPixels = maxPos();
        mHeights = new double[numPixels];
        for (int p = 0; p < numPixels; p++) {
            int first = (int) (p * framesPerPixel);
            // At high zoom a pixel covers less than a frame, so last is raised to first + 1. At
            // level 4, 0.25 frames a pixel makes pixels 0 to 3 all show frame 0.
            int last = Math.max(first + 1, (int) ((p + 1) * framesPerPixel));
            // Clipping keeps the final pixel's range inside the frame array.
            last = Math.min(last, mFrameHeights.length);
            double sum = 0;
            for (int f = first; f < last; f++) {
                sum += mFrameHeights[f];
            }
            mHeights[p] = last > first ? sum / (last - first) : 0;
        }
    }

    private double framesPerSecond() {
        return (double) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * The screen width that zooming keeps its centre on.
     */
    public void displayMetrics(int width) {
        mDisplayWidth = width;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Before recomputeHeights only the level is stored. Unlike zoomIn and zoomOut, this leaves the
     * selection and offset as they are.
     */
    public void setZoomLevel(int zoomLevel) {
        mZoomLevel = zoomLevel;
        if (mInitialized) {
            computeZoomHeights();
        }
    }

    public boolean canZoomIn() {
        return mZoomLevel < PIXELS_PER_SECOND.length - 1;
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    /**
     * Doubles the scale; the selection doubles with it and the offset keeps the screen's centre
     * on the same moment.
     */
    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(mZoomLevel + 1);
            mSelectionStart *= 2;
            mSelectionEnd *= 2;
            // The pixel at mid screen doubles like every other. With width 400 and offset 100, the
            // centre is 200 and (100 + 200) * 2 - 200 = 400, so pixel 300 becomes 600, again at
            // mid screen.
            mOffset = (mOffset + centre()) * 2 - centre();
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(mZoomLevel - 1);
            // Integer halving drops odd pixels: start 7 becomes 3, and zooming in again gives 6.
            mSelectionStart /= 2;
            mSelectionEnd /= 2;
            mOffset = (mOffset + centre()) / 2 - centre();
            invalidate();
        }
    }

    private int centre() {
        // Until displayMetrics is called, the view's own measured width is used.
        return (mDisplayWidth > 0 ? mDisplayWidth : getMeasuredWidth()) / 2;
    }

    /**
     * The number of pixels the whole file takes at the current zoom.
     */
    public int maxPos() {
        if (mSoundFile == null) {
            return 0;
        }
        // Example: 1000 frames at 10 frames a second is 100 seconds, which is 1000 pixels at level
        // 2.
        return (int) (mSoundFile.getNumFrames() / framesPerSecond() * PIXELS_PER_SECOND[mZoomLevel]);
    }

    public int secondsToFrames(double seconds) {
        // Rounds to the nearest frame: 1.26 s at 10 frames a second is 12.6 + 0.5, so 13 frames.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * PIXELS_PER_SECOND[mZoomLevel] + 0.5);
    }

    /**
     * Seconds as pixels of the current zoom, the unit the editor's positions are in.
     */
    public int secondsToFramesCurrentScale(int seconds) {
        return secondsToPixels(seconds);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / PIXELS_PER_SECOND[mZoomLevel];
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * PIXELS_PER_SECOND[mZoomLevel] / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // At level 0, 3 pixels are 1200 ms, and converting back gives 3 pixels again.
        return (int) (pixels * 1000.0 / PIXELS_PER_SECOND[mZoomLevel] + 0.5);
    }

    /**
     * The selection runs from start to end; it is drawn from screen x start - selectionShift, so
     * a shift of minus the editor's margin holds it between markers that stay in place while the
     * waveform scrolls by offset.
     */
    public void setParameters(int start, int end, int offset, int selectionShift) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
        mSelectionShift = selectionShift;
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * The pixel being played, or -1 for none.
     */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int selectionLeft = mSelectionStart - mSelectionShift;
        int selectionRight = mSelectionEnd - mSelectionShift;
        canvas.drawRect(selectionLeft, 0, selectionRight, height, mSelectionPaint);
        if (mHeights != null) {
            int ctr = height / 2;
            // Heights of 0 to 1 reach up to half the view less 2 density pixels. Adding 1 keeps a
            // silent pixel as a short line. With height 200 at density 1, ctr is 100 and half is
            // 98, and height 0 draws from 99 to 101.
            float half = ctr - 2 * mDensity;
            for (int x = 0; x < width; x++) {
                int p = mOffset + x;
                // Screen columns before the file's start or past its end stay empty, as with a
                // negative offset.
                if (p < 0 || p >= mHeights.length) {
                    continue;
                }
                Paint paint = x >= selectionLeft && x < selectionRight ? mSelectedLinePaint : mUnselectedLinePaint;
                float h = (float) (mHeights[p] * half) + 1;
                canvas.drawLine(x, ctr - h, x, ctr + h, paint);
            }
            drawTimeScale(canvas, width, height);
        }
        if (mPlaybackPos >= 0) {
            // The playback line is drawn wherever it falls, and an x outside the view lands off
            // the canvas.
            int x = mPlaybackPos - mOffset;
            canvas.drawLine(x, 0, x, height, mPlaybackLinePaint);
        }
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }

    /**
     * A line a second, marked m:ss every five seconds (every ten at the smallest zooms).
     */
    private void drawTimeScale(Canvas canvas, int width, int height) {
        // Below 10 pixels a second (levels 0 and 1), labels come every 10 seconds and the small
        // ticks are skipped. From level 2, every second gets a tick and every fifth a label.
        int labelEvery = PIXELS_PER_SECOND[mZoomLevel] < 10 ? 10 : 5;
        // A negative offset is clamped to second 0, so the scale starts at the file's start.
        int firstSecond = (int) Math.max(0, Math.floor(pixelsToSeconds(mOffset)));
        // The loop ends at the right edge or at the file's end in pixels, whichever comes first.
        for (int s = firstSecond; ; s++) {
            int x = secondsToPixels(s) - mOffset;
            if (x >= width || secondsToPixels(s) > maxPos()) {
                break;
            }
            if (s % labelEvery == 0) {
                canvas.drawLine(x, 0, x, height, mGridPaint);
                // 75 seconds reads 1:15 and 65 reads 1:05.
                String label = s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
                canvas.drawText(label, x + 2 * mDensity, 12 * mDensity, mTimecodePaint);
            } else if (PIXELS_PER_SECOND[mZoomLevel] >= 10) {
                canvas.drawLine(x, 0, x, 4 * mDensity, mGridPaint);
            }
        }
    }
}
