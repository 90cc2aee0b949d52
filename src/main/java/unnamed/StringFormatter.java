package unnamed;

import android.content.res.Resources;
import android.view.View;

import java.util.Locale;

public final class StringFormatter {
  private StringFormatter() {
  }

  /** Shows a count short: 9999 as "9999", 12345 as "1.2万", 123456789 as "1.2亿". */
  public static String formatCount(long count) {
    if (count < 10000L) {
      return String.valueOf(count);
    }
    if (count < 100000000L) {
      // Locale.US keeps the decimal point a dot. %.1f rounds, so 99999999 shows as "10000.0万".
      return String.format(Locale.US, "%.1f万", count / 10000.0);
    }
    return String.format(Locale.US, "%.1f亿", count / 100000000.0);
  }

  /** Names a clicked view for the click report: its class and, when it has one, its id's name. */
  public static String formatView(View view) {
    String name = view.getClass().getSimpleName();
    // Without an id, only the simple class name is given, e.g. "View".
    if (view.getId() == View.NO_ID) {
      return name;
    }
    try {
      return name + "#" + view.getResources().getResourceEntryName(view.getId());
    } catch (Resources.NotFoundException e) {
      return name + "#" + view.getId();
    }
  }
}
