/*
 * Robolectric tests for BannerAdView that bind creatives written as JSON in several styles. They
 * then check the layout, the image load result and the AdEvent reported for the close, button and
 * image views. Every test goes through bind, which builds a fresh Activity, binds the creative,
 * makes the banner the content view and pumps the main looper until a load result arrives. The
 * listener fields keep every event and load result in order and keep growing across binds within
 * one test, so tests index events by the order of their taps.
 */
package com.norvabex.sspsdk.banner;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdCreative;
import unnamed.AdEvent;
import unnamed.AdEventListener;
import unnamed.ClickArea;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
  /**
   * A file URL to the test resource ad.png, so the image can load without a network.
   */
  private static final String IMAGE = "file:" + BannerAdViewTest.class.getResource("/ad.png").getPath();

  private final List<AdEvent> events = new ArrayList<>();
  private final List<Integer> loadResults = new ArrayList<>();
  private final AdEventListener listener = new AdEventListener() {
    @Override
    public void onAdEvent(AdEvent event) {
      events.add(event);
    }

    @Override
    public void onLoadResult(int result) {
      loadResults.add(result);
    }
  };

  private BannerAdView bind(String json, QyBannerStyle style, boolean showClose) throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    BannerAdView banner = new BannerAdView(activity);
    banner.setListener(listener);
    banner.setShowClose(showClose);
    // The JSON uses unquoted keys and single-quoted values, which org.json's lenient parser
    // accepts.
    banner.bind(new AdCreative(new JSONObject(json)), false, style);
    activity.setContentView(banner, new FrameLayout.LayoutParams(-1, -2));
    // Idles the main looper and sleeps in turns, up to 250 rounds of 20 ms (about five seconds),
    // and stops as soon as any load result has arrived.
    for (int i = 0; i < 250 && loadResults.isEmpty(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    return banner;
  }

  /**
   * Taps the centre of target by sending a down and then, 50 ms later, an up to the banner itself,
   * so the banner's own touch handling sees the events. The coordinates come from target's left
   * and top, which are relative to its parent.
   */
  private static void tap(View banner, View target) {
    float x = target.getLeft() + target.getWidth() / 2f;
    float y = target.getTop() + target.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    // Runs click handling posted to the main looper before the test reads events.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void bindLoadsTheImageAndReportsEachClick() throws Exception {
    BannerAdView banner = bind("{imageUrl:'" + IMAGE + "', clickType:DEEPLINK, buttonText:Open,"
        + " creative:{title:Title}}", QyBannerStyle.QYBANNER_TITLEDOWN, true);
    // The image URL points at the bundled file, so exactly one LOAD_SUCCESS is expected.
    assertEquals(List.of(QYNiceImageView.LOAD_SUCCESS), loadResults);
    View image = banner.findViewById(R.id.banner_image);
    assertTrue(image.getWidth() > 0 && image.getHeight() > 0);

    // Clicking close only opens the reasons dialog, and no event is reported until a reason is
    // picked.
    banner.findViewById(R.id.banner_close).performClick();
    // The dialog's content view holds the reason list as its first child, with one row per reason.
    ViewGroup reasons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(events.isEmpty());
    // Picking the second reason reports a NEGATIVE click and dismisses the dialog.
    reasons.getChildAt(1).performClick();
    assertEquals(ClickArea.NEGATIVE, events.get(0).getClickArea());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    View button = banner.findViewById(R.id.banner_button);
    tap(banner, button);
    // Index 1 because the negative event came first.
    AdEvent click = events.get(1);
    assertEquals(ClickArea.BUTTON, click.getClickArea());
    assertSame(button, click.getView());
    // The view info is the simple class name, then '#', then the id's resource entry name.
    assertEquals("DownloadButtonView#banner_button", click.getViewInfo());
    assertEquals(button.getLeft() + button.getWidth() / 2f, click.getTouchPosition()[0], 0.01);

    tap(banner, image);
    AdEvent graphic = events.get(2);
    assertEquals(ClickArea.GRAPHIC, graphic.getClickArea());
    // For an image tap, the reported view is the banner rather than the image, while the touch
    // position still records where the tap landed.
    assertSame(banner, graphic.getView());
    assertEquals(image.getTop() + image.getHeight() / 2f, graphic.getTouchPosition()[1], 0.01);
  }

  @Test
  public void aTagMakesButtonClicksDirectAndAnchorsTheCardButton() throws Exception {
    // With no imageUrl the load fails and LOAD_FAILED is recorded. A tag makes the card style
    // stack the button directly above the tag.
    BannerAdView banner = bind("{clickType:DEEPLINK, tag:Hot}", QyBannerStyle.QYBANNER_CARD, true);
    assertEquals(List.of(QYNiceImageView.LOAD_FAILED), loadResults);
    View tag = banner.findViewById(R.id.banner_tag);
    View button = banner.findViewById(R.id.banner_button);
    assertEquals(R.id.banner_tag, ((ConstraintLayout.LayoutParams) button.getLayoutParams()).bottomToTop);
    assertTrue(tag.getTop() >= button.getBottom());
    // The card style has no close view, even though showClose is true.
    assertNull(banner.findViewById(R.id.banner_close));
    button.performClick();
    // With a tag, a button click is reported as DIRECT_ACTION_BTN rather than BUTTON.
    assertEquals(ClickArea.DIRECT_ACTION_BTN, events.get(0).getClickArea());
  }

  @Test
  public void withoutCloseTheButtonEndsAtTheContainer() throws Exception {
    // With showClose false, the button is constrained to the container's right edge, 10 dp in, and
    // the check allows 1 px for rounding.
    BannerAdView banner = bind("{clickType:DEEPLINK}", QyBannerStyle.QYBANNER_ICONTOP, false);
    assertNull(banner.findViewById(R.id.banner_close));
    View button = banner.findViewById(R.id.banner_button);
    assertEquals(R.id.banner_container, ((ConstraintLayout.LayoutParams) button.getLayoutParams()).rightToRight);
    assertEquals(banner.getWidth() - button.getRight(), button.getResources().getDisplayMetrics().density * 10, 1);
  }

  @Test
  public void clickTypeDecidesWhetherThereIsAButton() throws Exception {
    // Without a clickType the creative is UNKNOWN and gets no button, so a click on the banner is
    // reported as GRAPHIC with download state 0.
    BannerAdView unknown = bind("{buttonText:Go}", QyBannerStyle.QYBANNER_TITLEDOWN, true);
    assertNull(unknown.findViewById(R.id.banner_button));
    unknown.performClick();
    assertEquals(ClickArea.GRAPHIC, events.get(0).getClickArea());
    assertEquals(0, events.get(0).getDownloadState());

    BannerAdView direct = bind("{clickType:DIRECT_DOWNLOAD, buttonText:Go}", QyBannerStyle.QYBANNER_TITLEIN, true);
    // A DIRECT_DOWNLOAD button in style 1 exists for clicks but is hidden and keeps no text.
    TextView button = direct.findViewById(R.id.banner_button);
    assertEquals(View.GONE, button.getVisibility());
    assertEquals("", button.getText().toString());
  }

  @Test
  public void displayOnlyAndRichMediaCreativesTakeNoClicks() throws Exception {
    // displayOnly leaves neither the banner nor its button with a click listener.
    BannerAdView displayOnly = bind("{clickType:DEEPLINK, displayOnly:true}", QyBannerStyle.QYBANNER_TITLEDOWN, true);
    assertFalse(displayOnly.hasOnClickListeners());
    assertFalse(displayOnly.findViewById(R.id.banner_button).hasOnClickListeners());

    // An html templateType leaves the banner with no child views.
    BannerAdView html = bind("{templateType:html}", QyBannerStyle.QYBANNER_TITLEDOWN, true);
    assertEquals(0, html.getChildCount());
  }

  @Test
  public void hidingTitleAndLogo() throws Exception {
    // In TITLEIN style both hide calls set their view to GONE, while in ROW style hideTitleInStyle
    // leaves the title visible.
    BannerAdView titleIn = bind("{creative:{title:T}}", QyBannerStyle.QYBANNER_TITLEIN, true);
    titleIn.hideLogo();
    titleIn.hideTitleInStyle();
    assertEquals(View.GONE, titleIn.findViewById(R.id.banner_title).getVisibility());
    assertEquals(View.GONE, titleIn.findViewById(R.id.banner_logo).getVisibility());

    BannerAdView row = bind("{creative:{title:T}}", QyBannerStyle.QYBANNER_ROW, true);
    row.hideTitleInStyle();
    assertEquals(View.VISIBLE, row.findViewById(R.id.banner_title).getVisibility());
  }
}
