package com.norvabex.sspsdk;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.AdCreative;

/** For the examples: reads their creative and prints what a screen shows. */
public final class ExampleScreen {
  private ExampleScreen() {
  }

  /** The creative JSON named by -Dcreative, or the sample one. */
  public static String creativeJson() throws Exception {
    // The path is read relative to the working directory, so the default works only when run from
    // the project root.
    String path = System.getProperty("creative", "src/example/resources/creative.json");
    return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
  }

  public static AdCreative creative() throws Exception {
    return new AdCreative(new JSONObject(creativeJson()));
  }

  /** Runs the UI thread until the condition holds (work from other threads lands there). */
  public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
    // Waits at most 250 rounds of 20 ms, about 5 s, then goes on without failing, whether or not
    // the condition holds.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    // One more idle so work posted during the last sleep runs, even when the condition already
    // held at the start.
    ShadowLooper.idleMainLooper();
  }

  /** Each view: class, id, text, visibility and bounds on screen, indented by depth. */
  public static void print(View view, String indent) {
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    if (view.getId() != View.NO_ID) {
      try {
        // Ids made at runtime have no resource entry and throw NotFoundException; those print as
        // the number instead.
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (Resources.NotFoundException e) {
        line.append(" #").append(view.getId());
      }
    }
    if (view instanceof TextView) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    int visibility = view.getVisibility();
    // Anything not VISIBLE or INVISIBLE prints as gone.
    line.append(visibility == View.VISIBLE ? " visible" : visibility == View.INVISIBLE ? " invisible" : " gone");
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    // Screen position plus size; a view at (0, 100) that is 720 x 120 prints as [0,100][720,220].
    Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    System.out.println(line.append(' ').append(bounds.toShortString()));
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
