/*
 * Draws an action button whose background shows download progress: the secondary colour fills the
 * whole rounded rectangle, then the primary colour fills its left part, and TextView draws the
 * text on top. The setters for colours, radius and state invalidate, so the next draw uses the new
 * values; the binder is only stored.
 */
package com.norvabex.sspsdk.component.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.DownloadBinder;

/**
 * The ad's action button: a rounded background in the secondary colour, filled from the left to its
 * progress in the primary colour, under the button text.
 */
public class DownloadButtonView extends TextView {
  public static final int STATE_NORMAL = 0;
  public static final int STATE_INSTALLED = 1;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();
  /**
   * Both colours start at 0, fully transparent, until they are set.
   */
  private int primaryColor;
  private int secondaryColor;
  private float cornerRadius;
  private int state = STATE_NORMAL;
  private int progress;
  private DownloadBinder downloadBinder;

  public DownloadButtonView(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    setSingleLine();
    setTextColor(Color.WHITE);
  }

  public void setButtonText(CharSequence text) {
    setText(text);
  }

  public void setButtonTextColor(int color) {
    setTextColor(color);
  }

  public void setCornerRadius(float radius) {
    cornerRadius = radius;
    invalidate();
  }

  public void setPrimaryColor(int color) {
    primaryColor = color;
    invalidate();
  }

  public void setSecondaryColor(int color) {
    secondaryColor = color;
    invalidate();
  }

  public void setDownloadBinder(DownloadBinder downloadBinder) {
    this.downloadBinder = downloadBinder;
  }

  /** The download state, and its progress from 0 to 100. */
  public void setState(int state, int progress) {
    // Drawing uses only progress; state is only kept for getState.
    this.state = state;
    this.progress = progress;
    invalidate();
  }

  public int getState() {
    return state;
  }

  public int getProgress() {
    return progress;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    bounds.set(0, 0, getWidth(), getHeight());
    paint.setColor(secondaryColor);
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    // Zero or negative progress draws no fill; with width 200 and progress 30, the fill is clipped
    // at x = 60 and keeps its rounded left corners.
    if (progress > 0) {
      // save and restore keep the clip away from the text that super.onDraw draws, which runs last
      // so the text sits above both fills.
      canvas.save();
      canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
      paint.setColor(primaryColor);
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
      canvas.restore();
    }
    super.onDraw(canvas);
  }
}
