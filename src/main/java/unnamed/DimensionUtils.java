package unnamed;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

public final class DimensionUtils {
  /** The screen width, in dp, that the SDK's text sizes were chosen for. */
  private static final float DESIGN_WIDTH_DP = 360f;

  private DimensionUtils() {
  }

  public static int dp2px(Context context, float dp) {
    // Rounds to the nearest px: 0.5dp is 1px at density 1.5 (0.75 rounded) but 0px at density
    // 0.75.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Scales a text size by the screen's width in dp against a 360dp design width: 16 stays 16 on a
   * 360dp screen and becomes 14.2 on a 320dp one.
   */
  public static float scaleTextSize(Context context, float size) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // widthPixels / density is the current screen width in dp, which changes with orientation. At
    // density 2 and 640px wide, that is 320dp, so 16 becomes 16 * 320 / 360 = 14.2.
    return size * (metrics.widthPixels / metrics.density) / DESIGN_WIDTH_DP;
  }

  /** Clips the view to a rounded outline of the given radius in px. */
  public static void setRoundCorner(View view, final float radius) {
    view.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View target, Outline outline) {
        // The size is read each time the outline is asked for, so the corners follow the view's
        // current size.
        outline.setRoundRect(0, 0, target.getWidth(), target.getHeight(), radius);
      }
    });
    // Without this the outline only shapes the shadow and the content is not clipped.
    view.setClipToOutline(true);
  }

  /**
   * Widens the view's touch area by the given px on each side, through a TouchDelegate on its
   * parent that follows the view's layout.
   */
  public static void expandTouchArea(View view, final int left, final int top, final int right, final int bottom) {
    // The area is rebuilt on every layout so it moves with the view.
    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View target, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // l, t, r and b are in the parent's coordinates, which is what the parent's TouchDelegate
        // needs. A parent holds one delegate, so a second expanded child replaces the first.
        Rect area = new Rect(l - left, t - top, r + right, b + bottom);
        ((View) target.getParent()).setTouchDelegate(new TouchDelegate(area, target));
      }
    });
  }

  /** Shows a tag in the given colour: its text and a thin rounded outline. */
  public static void setTagColor(TextView tag, int color) {
    GradientDrawable outline = new GradientDrawable();
    outline.setCornerRadius(dp2px(tag.getContext(), 2f));
    // At least 1px, because 0.5dp rounds to 0 on low densities and would draw no stroke.
    outline.setStroke(Math.max(1, dp2px(tag.getContext(), 0.5f)), color);
    tag.setBackground(outline);
    tag.setTextColor(color);
  }
}
