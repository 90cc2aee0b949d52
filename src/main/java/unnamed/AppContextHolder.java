package unnamed;

import android.content.Context;

/** The application context, kept from the first Context that the SDK gets. */
final class AppContextHolder {
  private static Context context;

  private AppContextHolder() {
  }

  static synchronized void setContext(Context given) {
    // The first call wins; later calls are ignored. The application context is kept, not the given
    // one, so a given Activity is not held.
    if (context == null) {
      context = given.getApplicationContext();
    }
  }

  /**
   * Null until setContext has run.
   */
  static synchronized Context getContext() {
    return context;
  }
}
