/*
 * Robolectric tests for EndCardHost's cards shown over a video view on one FrameLayout screen.
 * They cover each CardState's compact layout, the full card with and without its R.id.E view, the
 * click area reported for each view, and a direct-download button's installed state. show builds a
 * host from a JSON creative with handleClick overridden to record each AdEvent before calling the
 * real handler, then shows the compact card and idles the main looper. The activity, screen, video
 * view and click list are fields, so clicks keeps growing when one test calls show more than once.
 */
package com.norvabex.sspsdk.endcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdCreative;
import unnamed.AdEvent;
import unnamed.CardState;
import unnamed.ClickArea;

@RunWith(RobolectricTestRunner.class)
public class EndCardViewTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final FrameLayout screen = new FrameLayout(activity);
  private final View video = new View(activity);
  private final List<AdEvent> clicks = new ArrayList<>();

  private EndCardHost show(String json) throws Exception {
    // addView throws if video already has a parent, which is why each repeated call to show comes
    // after screen.removeAllViews().
    screen.addView(video);
    activity.setContentView(screen);
    // Overriding handleClick without a modifier means it is package-private in EndCardHost, which
    // this test can reach because it shares that package.
    EndCardHost host = new EndCardHost(activity, new AdCreative(new JSONObject(json)), screen, video) {
      @Override
      void handleClick(AdEvent event) {
        clicks.add(event);
        super.handleClick(event);
      }
    };
    host.showCompact();
    ShadowLooper.idleMainLooper();
    return host;
  }

  private static ConstraintLayout.LayoutParams params(View card, int id) {
    return (ConstraintLayout.LayoutParams) card.findViewById(id).getLayoutParams();
  }

  @Test
  public void everyCardStateLaysOutItsCompactCard() throws Exception {
    // For every CardState, the same creative must give a visible card with R.id.z inside its
    // bounds and the video still visible. R.id.G must be present for all states except ICON_ROW,
    // and R.id.E must be absent.
    for (CardState state : CardState.values()) {
      screen.removeAllViews();
      show("{clickType:DEEPLINK, tipTag:Tip, buttonText:Go, cardState:" + state + ", app:{name:App, title:Title}}");
      View card = screen.findViewById(R.id.I);
      View button = card.findViewById(R.id.z);
      assertEquals(state.name(), View.VISIBLE, card.getVisibility());
      assertTrue(state.name(), button.getWidth() > 0 && button.getRight() <= card.getWidth() && button.getBottom() <= card.getHeight());
      assertEquals(state.name(), View.VISIBLE, video.getVisibility());
      assertEquals(state.name(), state != CardState.ICON_ROW, card.findViewById(R.id.G) != null);
      assertNull(state.name(), card.findViewById(R.id.E));
    }
    // After the loop this is the card for the last CardState value, and its bottom must meet
    // R.id.y's bottom exactly.
    View card = screen.findViewById(R.id.I);
    assertEquals("the column layout chains down to the tip", card.getHeight() - card.findViewById(R.id.y).getBottom(), 0);
  }

  @Test
  public void theCompactRowIsLaidOutAgainstTheCard() throws Exception {
    show("{clickType:DEEPLINK, buttonText:Go, app:{name:App}}");
    View card = screen.findViewById(R.id.I);
    View button = card.findViewById(R.id.z);
    // Margins are checked in px converted from dp, each within 1 px. At a density of 2, R.id.z's
    // right edge must be the card width minus 32 px, and the card must end 20 px below R.id.D.
    float density = activity.getResources().getDisplayMetrics().density;
    assertEquals(card.getWidth() - 16 * density, button.getRight(), 1);
    assertEquals(card.findViewById(R.id.D).getBottom() + 10 * density, card.getHeight(), 1);
  }

  @Test
  public void theFullCardHasTheRewardLinkOnlyOnceUnlocked() throws Exception {
    // showFull(true) hides the video, stretches the card to MATCH_PARENT height, and places R.id.E
    // between R.id.z above and R.id.y below.
    show("{tipTag:Tip, app:{name:App}}").showFull(true);
    View card = screen.findViewById(R.id.I);
    assertEquals(View.GONE, video.getVisibility());
    assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, card.getLayoutParams().height);
    assertEquals(R.id.E, params(card, R.id.z).bottomToTop);
    assertEquals(R.id.E, params(card, R.id.y).topToBottom);

    // showFull(false) leaves R.id.E out, so R.id.z constrains its bottom directly to R.id.y.
    screen.removeAllViews();
    show("{tipTag:Tip, app:{name:App}}").showFull(false);
    card = screen.findViewById(R.id.I);
    assertNull(card.findViewById(R.id.E));
    assertEquals(R.id.y, params(card, R.id.z).bottomToTop);
  }

  @Test
  public void clicksReachTheHostWithTheirArea() throws Exception {
    // With a tipTag, the R.id.z click is DIRECT_ACTION_BTN, clicks on R.id.D and on the card are
    // GRAPHIC, and the clickUrl becomes the data of the started activity.
    show("{clickType:DEEPLINK, clickUrl:'app://open', tipTag:Tip, app:{name:App}}");
    screen.findViewById(R.id.z).performClick();
    screen.findViewById(R.id.D).performClick();
    screen.findViewById(R.id.I).performClick();
    assertEquals(ClickArea.DIRECT_ACTION_BTN, clicks.get(0).getClickArea());
    assertEquals(ClickArea.GRAPHIC, clicks.get(1).getClickArea());
    assertEquals("QYNiceImageView#D", clicks.get(1).getViewInfo());
    assertEquals(ClickArea.GRAPHIC, clicks.get(2).getClickArea());
    assertEquals("app://open", shadowOf(activity).getNextStartedActivity().getDataString());
    // Clears the started-activity queue so the later null check sees only what the second creative
    // starts.
    shadowOf(activity).clearNextStartedActivities();

    screen.removeAllViews();
    // Without a tipTag the same click is reported as BUTTON, at index 3 because clicks still holds
    // the first three events.
    show("{clickType:DEEPLINK, app:{name:App}}");
    screen.findViewById(R.id.z).performClick();
    assertEquals(ClickArea.BUTTON, clicks.get(3).getClickArea());
    assertNull("no click URL opens nothing", shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void aDirectDownloadButtonShowsWhetherTheAppIsInstalled() throws Exception {
    String json = "{clickType:DIRECT_DOWNLOAD, tipTag:Tip, app:{name:App, packageName:'com.example.game'}}";
    show(json);
    DownloadButtonView button = screen.findViewById(R.id.z);
    assertEquals(DownloadButtonView.STATE_NORMAL, button.getState());

    // Registering the package with the shadow PackageManager makes the next show find it
    // installed, so the button starts in STATE_INSTALLED at progress 100.
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.game";
    shadowOf(activity.getPackageManager()).installPackage(installed);
    screen.removeAllViews();
    show(json);
    button = screen.findViewById(R.id.z);
    assertEquals(DownloadButtonView.STATE_INSTALLED, button.getState());
    assertEquals(100, button.getProgress());
  }
}
