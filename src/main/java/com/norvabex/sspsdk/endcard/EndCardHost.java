package com.norvabex.sspsdk.endcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AdCreative;
import unnamed.AdEvent;
import unnamed.CardContext;
import unnamed.CardState;
import unnamed.ClickType;
import unnamed.DimensionUtils;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Owns the end card on screen: shows it compact over the playing video, full-screen after it, and
 * opens the creative's click target when the card is clicked.
 */
public class EndCardHost {
  final Activity activity;
  private final AdCreative creative;
  private final FrameLayout container;
  private final View videoView;
  private EndCardView card;

  public EndCardHost(Activity activity, AdCreative creative, FrameLayout container, View videoView) {
    this.activity = activity;
    this.creative = creative;
    this.container = container;
    this.videoView = videoView;
  }

  /**
   * Shows a fresh compact card in the creative's layout: over the video for OVERLAY, else at the
   * bottom. It shows once the card is laid out; when the card is rebuilt, it covers the screen and
   * the video view is hidden.
   */
  public void showCompact() {
    // Drops the card of an earlier call, so a replay does not stack cards.
    container.removeView(card);
    CardContext cardContext = new CardContext();
    // Final and captured, so this listener changes only this card, even after a later call
    // replaces the card field.
    final EndCardView shown = new EndCardView(activity, creative, cardContext);
    card = shown;
    cardContext.setListener(event -> {
      // Any event other than LAYOUT is taken as the rebuild.
      if (event == CardEvents.LAYOUT) {
        shown.setVisibility(View.VISIBLE);
      } else {
        videoView.setVisibility(View.GONE);
        shown.setBackgroundColor(Color.WHITE);
        // -1 both ways fills the container, replacing the bottom-gravity params.
        shown.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      }
    });
    shown.setCallback(new HostListener(this));
    CardState state = creative.getCardState();
    // -2 wraps the content. OVERLAY fills the container; the bar layouts get a fixed 76 dp.
    int height = -2;
    if (state == CardState.OVERLAY) {
      height = -1;
    } else if (state == CardState.BAR || state == CardState.BAR_ALT) {
      height = DimensionUtils.dp2px(activity, 76f);
    }
    // 0x99 alpha is 153/255, about 60% black, so the video shows through the overlay.
    shown.setBackgroundColor(state == CardState.OVERLAY ? 0x99000000 : Color.WHITE);
    // Hidden until the card reports LAYOUT.
    shown.setVisibility(View.INVISIBLE);
    container.addView(shown, new FrameLayout.LayoutParams(-1, height, Gravity.BOTTOM));
    // Shows the video again, in case an earlier rebuild hid it.
    videoView.setVisibility(View.VISIBLE);
    shown.onStateChanged(View.INVISIBLE, state);
  }

  /** Rebuilds the card full-screen, with the reward link when the reward is unlocked. */
  public void showFull(boolean rewardUnlocked) {
    // Needs showCompact to have run first; otherwise card is null.
    card.setRewardUnlocked(rewardUnlocked);
    card.onStateChanged(View.GONE, creative.getCardState());
  }

  /** Opens the download URL of a DIRECT_DOWNLOAD creative, else its click URL. */
  void handleClick(AdEvent event) {
    // Only DIRECT_DOWNLOAD opens the download URL. UNKNOWN and every other type open the click
    // URL.
    String url = creative.getClickType() == ClickType.DIRECT_DOWNLOAD ? creative.getDownloadUrl() : creative.getClickUrl();
    Logger.d("ssp_card", creative.getId() + ", click " + event.getClickArea() + ": " + url, null);
    // An empty URL opens nothing. startActivity throws if no app handles the URL.
    if (!StringUtils.isEmpty(url)) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
  }
}
