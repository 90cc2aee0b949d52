package com.norvabex.sspsdk.ssp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.norvabex.sspsdk.endcard.EndCardHost;

import org.json.JSONObject;

import unnamed.AdCreative;
import unnamed.Logger;
import unnamed.VideoAdController;

/**
 * The rewarded video: plays the creative of its Intent with the compact end card over it, then
 * unlocks the reward and shows the full card. A failed video shows the full card without reward.
 */
public class QyTrueViewActivity extends Activity implements SurfaceHolder.Callback {
  /** The creative JSON, as a String extra. */
  public static final String EXTRA_CREATIVE = "creative";
  /** The card's "watch another" link: play the video again. */
  public static final int ACTION_REPLAY = 2;

  private AdCreative creative;
  private VideoAdController controller;
  private EndCardHost host;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // A missing or malformed extra ends the activity before any view is made.
      creative = new AdCreative(new JSONObject(getIntent().getStringExtra(EXTRA_CREATIVE)));
    } catch (Exception e) {
      Logger.d("ssp_activity", "no creative", e);
      finish();
      // Returns with controller still null, which onDestroy allows for.
      return;
    }
    final FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(Color.BLACK);
    final SurfaceView videoView = new SurfaceView(this);
    videoView.getHolder().addCallback(this);
    // Centred, so a resized video sits in the middle with black bars.
    root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
    setContentView(root);

    // The host gets the video view so that it can hide it for the full card.
    host = new EndCardHost(this, creative, root, videoView);
    controller = new VideoAdController(this);
    // Fits the video view to the video's aspect ratio inside the screen.
    controller.sizeListener = (width, height) -> {
      // Skipped until both the video and the root have sizes; this also keeps width and height
      // from being divisors of zero.
      if (width <= 0 || height <= 0 || root.getWidth() == 0 || root.getHeight() == 0) {
        return;
      }
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
      // Compares aspect ratios by cross-multiplying in long, so large sizes cannot overflow. For
      // root 1080x1920 and video 1920x1080, 1,166,400 < 3,686,400, so the width is fitted: 1080 x
      // 607.
      if ((long) root.getWidth() * height > (long) root.getHeight() * width) {
        params.height = root.getHeight();
        params.width = root.getHeight() * width / height;
      } else {
        params.width = root.getWidth();
        params.height = root.getWidth() * height / width;
      }
      videoView.setLayoutParams(params);
    };
    controller.playbackListener = new VideoAdController.PlaybackListener() {
      @Override
      public void onStateChanged(int state) {
        // State 8 shows the full card with the reward, -1 without. Other states leave the card as
        // it is.
        if (state == 8) {
          host.showFull(true);
        } else if (state == -1) {
          host.showFull(false);
        }
      }

      @Override
      public void onPlaybackError() {
        // Only logged; the card changes only on the states above.
        Logger.d("ssp_activity", creative.getId() + ", playback error", null);
      }
    };
    // The compact card goes up before playback starts.
    host.showCompact();
    controller.play(creative);
  }

  /** Runs an action of the end card; ACTION_REPLAY plays the video again with a fresh compact card. */
  public void performAction(int action) {
    if (action == ACTION_REPLAY) {
      // A new compact card replaces the full card and shows the video view again before the
      // replay.
      host.showCompact();
      controller.replay();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The surface comes after setContentView, so the controller gets it only when it exists.
    controller.setSurface(holder.getSurface());
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Cleared so the controller stops drawing to a destroyed surface.
    controller.setSurface(null);
  }

  @Override
  protected void onDestroy() {
    // Null when onCreate finished early.
    if (controller != null) {
      controller.release();
    }
    super.onDestroy();
  }
}
