package com.norvabex.sspsdk.ssp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvabex.sspsdk.ExampleScreen;
import com.norvabex.sspsdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AdCreative;
import unnamed.LooperClock;

/**
 * Starts QyTrueViewActivity under Robolectric with the creative of -Dcreative (the sample by
 * default), doing only the device's and the app's part: the video is registered with the
 * ShadowMediaPlayer (15 s long, prepared in 0.2 s) and the clock is moved on. Prints the screen
 * while the video plays, after it completes, the intent that a click on the card's button starts,
 * and the screen after the reward link. Run: mvn -q test -Dtest=RewardVideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoExample {
  @Test
  public void run() throws Exception {
    String json = ExampleScreen.creativeJson();
    AdCreative creative = new AdCreative(new JSONObject(json));
    // Duration 15000 ms and preparation delay 200 ms, registered under the creative's video URL.
    // Without this the shadow player has no media for that source.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(creative.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(15000, 200));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyTrueViewActivity.class)
        .putExtra(QyTrueViewActivity.EXTRA_CREATIVE, json);
    QyTrueViewActivity activity = Robolectric.buildActivity(QyTrueViewActivity.class, intent).setup().get();
    View screen = activity.getWindow().getDecorView().findViewById(android.R.id.content);

    // 1 s on, past the 0.2 s preparation, so the video is playing.
    LooperClock.advance(1000);
    System.out.println("== playing, with the compact card (" + creative.getCardState() + ")");
    ExampleScreen.print(screen, "  ");

    // 16 s in total, past the 15 s length, so the video has completed.
    LooperClock.advance(15000);
    System.out.println("== completed: the full card with the reward link");
    ExampleScreen.print(screen, "  ");

    System.out.println("== click the card's button");
    activity.findViewById(R.id.z).performClick();
    // Null if the click started nothing, which would throw on the next line.
    Intent started = shadowOf(activity).getNextStartedActivity();
    System.out.println("  started: " + started.getAction() + " " + started.getData());

    System.out.println("== click the reward link: the video plays again");
    activity.findViewById(R.id.E).performClick();
    // Gives the replayed video time to prepare and play.
    LooperClock.advance(1000);
    ExampleScreen.print(screen, "  ");
  }
}
