/*
 * Drives a BannerAdView through each QyBannerStyle in a fresh Robolectric Activity and prints what
 * happens. The shared listener prints each click event and stores the load result, and show waits
 * for that result before printing the view tree. For each style, run taps close and picks the
 * first reason in the dialog, taps the download button when it is visible, and taps the image. It
 * then shows two variants: one with the close button off, and one with the logo and title hidden.
 */
package com.norvabex.sspsdk.banner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvabex.sspsdk.ExampleScreen;
import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.AdCreative;
import unnamed.AdEvent;
import unnamed.AdEventListener;

/**
 * Shows a BannerAdView in an Activity under Robolectric, bound to the creative of -Dcreative (the
 * sample by default) in each style, and prints the screen, the load result and the click events.
 * Run: mvn -q test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
  /**
   * Null until the current bind reports its load result; show clears it so that each wait covers
   * only its own bind.
   */
  private Integer loadResult;

  private final AdEventListener listener = new AdEventListener() {
    @Override
    public void onAdEvent(AdEvent event) {
      System.out.println("  event: " + event.getClickArea() + " view=" + event.getViewInfo()
          + " raw=" + Arrays.toString(event.getRawPosition()) + " touch=" + Arrays.toString(event.getTouchPosition())
          + " downloadState=" + event.getDownloadState() + " progress=" + event.getDownloadProgress());
    }

    @Override
    public void onLoadResult(int result) {
      loadResult = result;
      System.out.println("  load result: " + result);
    }
  };

  @Test
  public void run() throws Exception {
    AdCreative creative = ExampleScreen.creative();
    // values() gives the styles in declaration order, so the output follows QyBannerStyle's
    // ordinals.
    for (QyBannerStyle style : QyBannerStyle.values()) {
      System.out.println("== " + style);
      BannerAdView banner = show(creative, style, true);
      View close = banner.findViewById(R.id.banner_close);
      if (close != null) {
        System.out.println("  click close");
        close.performClick();
        // The condition already holds, so idleUntil just drains the main looper once, which lets
        // the click's dialog appear.
        ExampleScreen.idleUntil(() -> true);
        ViewGroup reasons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ExampleScreen.print(reasons, "    ");
        // The dialog content's first child is cast to a ViewGroup, and that group's first child is
        // taken as the first reason.
        System.out.println("  choose the first reason");
        ((ViewGroup) reasons.getChildAt(0)).getChildAt(0).performClick();
      }
      View button = banner.findViewById(R.id.banner_button);
      if (button != null && button.getVisibility() == View.VISIBLE) {
        System.out.println("  click download button");
        tap(banner, button);
      }
      System.out.println("  click image");
      tap(banner, banner.findViewById(R.id.banner_image));
    }

    System.out.println("== " + QyBannerStyle.QYBANNER_TITLEDOWN + " after setShowClose(false)");
    show(creative, QyBannerStyle.QYBANNER_TITLEDOWN, false);

    System.out.println("== " + QyBannerStyle.QYBANNER_TITLEIN + " after hideLogo() and hideTitleInStyle()");
    BannerAdView banner = show(creative, QyBannerStyle.QYBANNER_TITLEIN, true);
    banner.hideLogo();
    banner.hideTitleInStyle();
    // The hide calls change views after layout, so a new layout pass and an idle run are needed
    // before the printed bounds reflect them.
    banner.getRootView().requestLayout();
    ExampleScreen.idleUntil(() -> true);
    ExampleScreen.print(banner, "  ");
  }

  private BannerAdView show(AdCreative creative, QyBannerStyle style, boolean showClose) throws Exception {
    // Each call builds its own Activity, so no banner from an earlier call is on the screen that
    // gets printed.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    BannerAdView banner = new BannerAdView(activity);
    banner.setListener(listener);
    banner.setShowClose(showClose);
    // The listener and the close setting go in before bind, and loadResult is cleared right before
    // it, so the wait below sees only this bind's result.
    loadResult = null;
    banner.bind(creative, false, style);
    LinearLayout root = new LinearLayout(activity);
    root.addView(banner, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    activity.setContentView(root);
    // Waits at most 250 rounds of 20 ms, about 5 s; if no result arrives, the tree is printed
    // anyway.
    ExampleScreen.idleUntil(() -> loadResult != null);
    ExampleScreen.print(banner, "  ");
    return banner;
  }

  /** A press and release at the middle of the target, through the banner's touch handling. */
  private static void tap(View banner, View target) throws InterruptedException {
    // getLeft and getTop are in the parent's coordinates; a target at left 10 with width 100 gives
    // x = 60.
    float x = target.getLeft() + target.getWidth() / 2f;
    float y = target.getTop() + target.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // Down and up share one down time, and the up comes 50 ms later, so the banner receives a
    // complete press and release.
    banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    ExampleScreen.idleUntil(() -> true);
  }
}
