package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A RatingBar that draws its stars itself, as large as its height allows, with a set padding
 * between them: grey stars, filled from the left by the rating in the progress tint.
 */
public class StarRatingBar extends RatingBar {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path star = new Path();
  private int starPadding;

  public StarRatingBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** The space between two stars, in px. */
  public void setStarPadding(int starPadding) {
    this.starPadding = starPadding;
    invalidate();
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    int count = getNumStars();
    // Each star is square. With width 200, 5 stars and padding 10: min(height, (200 - 40) / 5) =
    // 32.
    float size = Math.min(getHeight(), (getWidth() - starPadding * (count - 1f)) / count);
    // A zero-sized view, or padding wider than the view, draws nothing.
    if (size <= 0) {
      return;
    }
    ColorStateList tint = getProgressTintList();
    // Without a progress tint, the filled part is yellow.
    int filled = tint != null ? tint.getDefaultColor() : Color.YELLOW;
    for (int i = 0; i < count; i++) {
      float left = i * (size + starPadding);
      starPath(left, size);
      paint.setColor(Color.LTGRAY);
      canvas.drawPath(star, paint);
      // The share of this star to fill, from 0 to 1. A rating of 3.5 fills stars 0 to 2 fully,
      // star 3 half, and none after.
      float fill = Math.max(0f, Math.min(1f, getRating() - i));
      if (fill > 0f) {
        canvas.save();
        // The coloured second draw is clipped to the filled width, measured from the star's left
        // edge.
        canvas.clipRect(left, 0, left + size * fill, size);
        paint.setColor(filled);
        canvas.drawPath(star, paint);
        canvas.restore();
      }
    }
  }

  /** A five-pointed star in the size-by-size square at left. */
  private void starPath(float left, float size) {
    star.reset();
    float radius = size / 2f;
    // Ten points, 36 degrees apart, alternate outer tips and inner corners, starting straight up.
    for (int point = 0; point < 10; point++) {
      double angle = Math.PI * point / 5 - Math.PI / 2;
      // Inner corners sit at 40% of the outer radius.
      float r = point % 2 == 0 ? radius : radius * 0.4f;
      float x = left + radius + (float) (r * Math.cos(angle));
      float y = radius + (float) (r * Math.sin(angle));
      if (point == 0) {
        star.moveTo(x, y);
      } else {
        star.lineTo(x, y);
      }
    }
    star.close();
  }
}
