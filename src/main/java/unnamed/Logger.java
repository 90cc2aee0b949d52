package unnamed;

import android.util.Log;

public final class Logger {
  private Logger() {
  }

  /** Android's debug log; the throwable may be null. */
  public static void d(String tag, String message, Throwable throwable) {
    // When a throwable is given, Log.d prints its stack trace too.
    Log.d(tag, message, throwable);
  }
}
