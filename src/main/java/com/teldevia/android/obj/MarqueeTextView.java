/*
 * Scrolls its single line of text horizontally with a linear Scroller: scrollText starts a first
 * pass from the left edge, and computeScroll applies each offset and, when a pass ends, starts
 * another that enters from the right edge.
 */
package com.teldevia.android.obj;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
  Scroller scroller;
  int textWidth;
  int scrollDuration;
  float scrollSpeed;
  public MarqueeTextView(Context context) {
    super(context);
    initScroller();
  }

  public MarqueeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initScroller();
  }

  public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initScroller();
  }

  private int calcScrollWidth(boolean first, float speed) {
    Rect bounds = new Rect();
    Paint textPaint = getPaint();
    String text = getText().toString();
    textPaint.getTextBounds(text, 0, text.length(), bounds);

    int textWidth = bounds.width();
    if (!first) {
      textWidth += getWidth();
    }
    this.textWidth = textWidth;
    // Scroller durations are milliseconds, so speed multiplies the pixel distance: speed 20 with
    // 150 px of text gives 3000 ms.
    scrollDuration = (int) (speed * textWidth);
    return textWidth;
  }

  private void initScroller() {
    setSingleLine();
    scroller = new Scroller(getContext(), new LinearInterpolator());
    setScroller(scroller);
  }

  @Override public void computeScroll() {
    super.computeScroll();

    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
    } else if (scroller.isFinished()) {
      // Starting at -getWidth() puts the text just past the right edge, and text width plus view
      // width carries it fully off the left. calcScrollWidth runs as an argument before
      // scrollDuration is read, so the new duration applies.
      scroller.startScroll(-getWidth(), 0, calcScrollWidth(false, scrollSpeed), 0, scrollDuration);
    }
  }

  public void scrollText(float pxPerSecond) {
    scrollSpeed = pxPerSecond;
    scroller.startScroll(0, 0, calcScrollWidth(true, pxPerSecond), 0, scrollDuration);
  }
}
