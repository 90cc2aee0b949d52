package unnamed;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Moves Robolectric's clock on, running what is due on the player, timer and UI threads. */
public final class LooperClock {
  private LooperClock() {
  }

  public static void advance(long millis) {
    idle();
    ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    idle();
  }

  private static void idle() {
    // A task on one looper may post to another, so the three loopers are drained in turn, four
    // passes deep.
    for (int i = 0; i < 4; i++) {
      shadowOf(ThreadPools.playerLooper()).idle();
      shadowOf(ThreadPools.timerLooper()).idle();
      ShadowLooper.idleMainLooper();
    }
  }
}
