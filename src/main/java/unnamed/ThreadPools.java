package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's threads: the player's looper, the timer's looper, the UI thread and a worker pool. */
public final class ThreadPools {
  /**
   * Both are created on first use and replaced under the class lock by the looper getters.
   */
  private static HandlerThread player;
  private static HandlerThread timer;
  /**
   * A cached pool makes threads on demand and reuses idle ones.
   */
  private static final ExecutorService worker = Executors.newCachedThreadPool();

  private ThreadPools() {
  }

  public static synchronized Looper playerLooper() {
    player = started(player, "ssp-player");
    // getLooper waits until the new thread has prepared its looper.
    return player.getLooper();
  }

  public static synchronized Looper timerLooper() {
    timer = started(timer, "ssp-timer");
    return timer.getLooper();
  }

  /** A looper that has quit is replaced by a new thread. */
  private static HandlerThread started(HandlerThread thread, String name) {
    // A thread whose looper has quit is no longer alive, so a new one with the same name takes its
    // place.
    if (thread != null && thread.isAlive()) {
      return thread;
    }
    HandlerThread started = new HandlerThread(name);
    started.start();
    return started;
  }

  public static Handler uiThread() {
    // A new Handler on the main looper is made on every call.
    return new Handler(Looper.getMainLooper());
  }

  public static Executor workerThread() {
    return worker;
  }
}
