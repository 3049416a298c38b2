/*
 * Shows lyrics as three stacked text views in a vertical LinearLayout: all lines before the
 * current one, the highlighted current line, and all lines after it. setLyric hands text or a file
 * to a LyricParser, then re-renders at the last stored time. setMusicTime asks the parser for the
 * line index at a time, rebuilds the three texts and animates the parent ScrollView so the current
 * line sits a fixed offset above its middle. lrcMoving, set from outside, suppresses that
 * auto-scroll, and lastLyricIndex skips work while the line hasn't changed.
 */
package com.telmerex.imusic.controller.playerpage.lrc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmerex.imusic.utils.ViewUtil;
import com.fenberen.xjiting.R;

import java.io.File;
import java.util.List;

public class ScrollLyricView extends LinearLayout {
    private Context context;
    /**
     * While true, setMusicTime still updates the texts but does not scroll the parent; both
     * setLyric overloads reset it to false.
     */
    private boolean lrcMoving = false;
    public void setLrcMoveing(boolean lrcMoving) {
        this.lrcMoving = lrcMoving;
    }

   public  LyricParser getLyricParser(){
       return lyricParser;
   }
    private LyricParser lyricParser ;
    private TextView topLineView,currentLineView,nextLineView;
    /**
     * Size in dip for the current line only; the other two lines always use a fixed 17.
     */
    private int currentTextSize = 17;
    private float lineSpacingAdd = 5;
    private float lineSpacingMult = 1.5f;
    /**
     * Paint of 16 from dip2px, handed to the parser together with the usable width whenever lyrics
     * are parsed.
     */
    private TextPaint textPaint;
    private int highlightColor = 0;
    private int normalColor = 0xff999999;

    /**歌词时间**/
    private int musicTime;
    /**上一句歌词位置**/
    private int lastLyricIndex;

    public ScrollLyricView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Reads colors from the lyricView styleable by index: 0 for the highlight (green if unset) and
     * 1 for the normal color. The array is recycled before initViews, so the colors are in place
     * when the views are built.
     */
    public ScrollLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,  R.styleable.lyricView);
        highlightColor = a.getColor(0,Color.GREEN);
        normalColor=   a.getColor(1,normalColor);
        currentTextSize = a.getColor(3,currentTextSize);;

        a.recycle();
        initViews();
    }

    public ScrollLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,  R.styleable.lyricView);
        highlightColor = a.getColor(0,Color.GREEN);
        normalColor=   a.getColor(1,normalColor);
        currentTextSize = a.getColor(3,currentTextSize);;
        a.recycle();
        initViews();
    }

    /**
     * Builds the children in the order top, current, next, each full width and centered; that
     * addView order puts past lines above and upcoming lines below. Top and next take normalColor
     * here, while the current line's highlight color is applied on every render in setMusicTime.
     */
    private void initViews() {
        topLineView = new TextView(context);
        currentLineView = new TextView(context);
        nextLineView = new TextView(context);
        topLineView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 17);
        currentLineView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, currentTextSize);
        nextLineView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 17);
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        topLineView.setLayoutParams(params);
        currentLineView.setLayoutParams(params);
        nextLineView.setLayoutParams(params);
        topLineView.setLineSpacing(lineSpacingAdd,lineSpacingMult);
        currentLineView.setLineSpacing(lineSpacingAdd,lineSpacingMult);
        nextLineView.setLineSpacing(lineSpacingAdd,lineSpacingMult);
        topLineView.setIncludeFontPadding(false);
        currentLineView.setIncludeFontPadding(false);
        nextLineView.setIncludeFontPadding(false);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Extra vertical padding around the current line: with the defaults this is 4 × 5 ×
            // 1.5 = 30 px above and below.
            currentLineView.setPadding(0,(int)(4*lineSpacingAdd*lineSpacingMult),0,(int)(4*lineSpacingAdd*lineSpacingMult));
        }
        currentLineView.setShadowLayer(0.2f,1,1,0xff666666);
        topLineView.setTextColor(normalColor);
        nextLineView.setTextColor(normalColor);
        nextLineView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        currentLineView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        topLineView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        addView(topLineView);
        addView(currentLineView);
        addView(nextLineView);
        textPaint = new TextPaint();
        textPaint.setTextSize(ViewUtil.dip2px(context,16));
        textPaint.setAntiAlias(true);
        lyricParser = new LyricParser();
    }

    /**
     * Only stores the values; views already built keep the spacing applied in initViews.
     */
    public void setLineSpacing(float add,float mult ) {
        lineSpacingAdd = add;
        lineSpacingMult = mult;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Width left after horizontal padding, passed to the parser as the maximum line width.
     */
    private int getLineMaxWidth(){
        return getWidth()-getPaddingLeft()-getPaddingRight();
    }


    /**
     * Empty or null text clears the parser and all three views; otherwise the text is parsed.
     * Either way the view re-renders at the stored musicTime with auto-scroll re-enabled, so
     * lyrics loaded mid-song jump straight to the matching line.
     */
    public void setLyric(String lyric){
        if (TextUtils.isEmpty(lyric)){
            clear();
        }else{
            lyricParser.parser(lyric,textPaint,getLineMaxWidth());
        }
        lrcMoving = false;
        setMusicTime(musicTime);
    }

    public void clear(){
        lyricParser.clear();
        clearTexts();
    }

    /**
     * Same flow as the String overload; a null, missing or directory path is treated like empty
     * lyrics.
     */
    public void setLyric(File lyric){
        if (lyric == null || !lyric.exists() || lyric.isDirectory()){
            clear();
        }else{
            lyricParser.parser(lyric,textPaint,getLineMaxWidth());
        }
        lrcMoving = false;
        setMusicTime(musicTime);
    }

    public void setMusicTime(int time){
        this.musicTime = time;
        final int currentLine = lyricParser.getCurrentLyricIndex(time);
        // A non-positive index always re-renders. A positive index equal to the last one returns
        // early, so repeated time ticks within one line do no work.
        if (currentLine > 0 && currentLine == lastLyricIndex){
            return;
        }else{
            lastLyricIndex = currentLine;
        }
        List<String> lyrics = lyricParser.getAllLyric();
        StringBuilder top = new StringBuilder();
        StringBuilder next = new StringBuilder();
        String current = "";
        // Splits lines around the current index. For example, lines [a, b, c, d] at index 2 give
        // top "\na\nb", current "c" and next "d\n". An index below zero puts every line into next;
        // an index past the end leaves current empty.
        for (int i=0;i<lyrics.size();i++){
            String lyric = lyrics.get(i);
            if (i < currentLine){ // top
                top.append("\n"+lyric);
            }else if (i == currentLine){ //current
                current = lyric;
            }else if (i > currentLine){ // next
                next.append(lyric +"\n");
            }
        }
        String topLine = top.toString();
        final String nextLine = next.toString();
        if (topLine != null && topLineView!=null){
            topLineView.setText(topLine);
        }
        if (current != null && currentLineView!=null){
            currentLineView.setTextColor(highlightColor);
            currentLineView.setText(current);
        }
        if (nextLine != null && nextLineView!=null){
            nextLineView.setText(nextLine);
        }
        // The parent is cast to ScrollView, so this view must be placed directly inside one.
        final ScrollView scroll = (ScrollView) getParent();
        // getTop reflects the last completed layout, not the texts just set.
        int y = currentLineView.getTop();
        if (scroll != null && !lrcMoving){
            // Target scroll places the current line the dip2px(32) offset above the scroll view's
            // middle. For example, with height 800, offset 64 and top 1000: d = 1000 − (400 − 64)
            // = 664.
            int d = y - (scroll.getHeight()/ 2 - ViewUtil.dip2px(context, 32));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Animates from the present scroll position to d over 500 ms, calling scrollTo on
                // each frame; before Honeycomb it falls back to smoothScrollTo.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(scroll.getScrollY(), d);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        scroll.scrollTo(0, value);
                    }
                });
                valueAnimator.start();
            }else {
                scroll.smoothScrollTo(0, d);
            }
        }
    }

    private void clearTexts() {
        if (topLineView != null) topLineView.setText("");
        if (currentLineView != null) currentLineView.setText("");
        if (nextLineView != null) nextLineView.setText("");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LyricView ? this.getId() == ((LyricView) o).getId() : super.equals(o);
    }
    /**
     * 为三行歌词及自身都设置点击监听
     */
    public void setOnClickListener2(OnClickListener onClickListener) {
        if(nextLineView!=null)
        nextLineView.setOnClickListener(onClickListener);
        if(topLineView!=null)
            topLineView.setOnClickListener(onClickListener);
        if(currentLineView !=null)
            currentLineView.setOnClickListener(onClickListener);
        this.setOnClickListener(onClickListener);
    }
}
