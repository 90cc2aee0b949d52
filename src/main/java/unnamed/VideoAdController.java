package unnamed;

import android.content.Context;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays an ad's video through its SspMediaPlayer, whose callbacks move the state: 1 preparing,
 * 2 prepared, 3 play requested and prepared, 4 playing, 5 paused, 6 buffering, 7 buffering while
 * paused, 8 completed, then 9 with plays remaining or 11, and -1 failed. Its methods run on the UI
 * thread, where the player's callbacks arrive too.
 */
public class VideoAdController {
  /** How many times a failed source is set again before the failure is reported. */
  static final int MAX_RETRIES = 2;

  public interface PlaybackListener {
    void onStateChanged(int state);

    void onPlaybackError();
  }

  public interface SizeListener {
    void onSizeChanged(int width, int height);
  }

  final SspMediaPlayer player;
  AdCreative ad;
  int state;
  int remainingCount;
  int retryCount;
  final AtomicBoolean prepared = new AtomicBoolean(false);
  final AtomicBoolean playRequested = new AtomicBoolean(false);
  public PlaybackListener playbackListener;
  public SizeListener sizeListener;

  public VideoAdController(Context context) {
    AppContextHolder.setContext(context);
    player = new SspMediaPlayer(new VideoAdControllerListener(this));
  }

  static boolean shouldRetry(VideoAdController controller, int retryCount, AdEventFailure failure) {
    // Retries while fewer than MAX_RETRIES have been made: with 2, the third failure is the one
    // reported.
    return retryCount < MAX_RETRIES;
  }

  public void setSurface(Surface surface) {
    player.setSurface(surface);
  }

  /** Prepares the ad's video and plays it once it is prepared. */
  public void play(AdCreative ad) {
    this.ad = ad;
    // A new play starts with the full retry allowance and as not prepared.
    retryCount = 0;
    prepared.set(false);
    // This is set before the source so that preparing ends in a play.
    playRequested.set(true);
    state = 1;
    player.setDataSource(ad.getId(), ad.getVideoUrl());
  }

  public void pause() {
    playRequested.set(false);
    // Only states where the player may be running are paused on it; buffering becomes 7 so it is
    // not lost.
    if (state == 3 || state == 4 || state == 6) {
      player.pause();
      state = state == 6 ? 7 : 5;
      dispatchState(state);
    } else if (state == 1) {
      state = 5;
    }
  }

  public void resume() {
    playRequested.set(true);
    if (state == 5 || state == 7) {
      // If not prepared yet, the state goes back to 1, and playRequested is already set for when
      // preparing ends.
      if (prepared.get()) {
        state = 3;
        dispatchState(state);
      } else {
        state = 1;
      }
    }
  }

  /** Plays the video again from its start. */
  public void replay() {
    playRequested.set(true);
    // Dispatching 3 starts the player after the seek.
    player.seekTo(0);
    state = 3;
    dispatchState(state);
  }

  public void release() {
    player.release();
  }

  /** Starts the player on state 3, and tells the playback listener of every state. */
  void dispatchState(int newState) {
    // Every move to 3 starts the player, whichever method caused it.
    if (newState == 3) {
      player.start();
    }
    if (playbackListener != null) {
      playbackListener.onStateChanged(newState);
    }
  }

  /** Counts the retry and sets the same source again. */
  void retry() {
    retryCount++;
    prepared.set(false);
    // The player is reset before the same source is set again.
    player.reset();
    player.setDataSource(ad.getId(), ad.getVideoUrl());
  }
}
