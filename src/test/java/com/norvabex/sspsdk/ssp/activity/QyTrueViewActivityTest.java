/*
 * Robolectric tests for QyTrueViewActivity playing a creative passed as a JSON string extra, with
 * ShadowMediaPlayer supplying the video and LooperClock moving time forward. One test follows a
 * 10-second video to its end, through the switch from the compact card to the full card, the
 * download click, and the replay started from R.id.E. The other makes the source throw and expects
 * the full card with no R.id.E.
 */
package com.norvabex.sspsdk.ssp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import unnamed.LooperClock;

@RunWith(RobolectricTestRunner.class)
public class QyTrueViewActivityTest {
  private static final String VIDEO = "https://ads.example.com/v.mp4";
  private static final String CREATIVE = "{id:3, videoUrl:'" + VIDEO + "', clickType:DIRECT_DOWNLOAD,"
      + " downloadUrl:'https://ads.example.com/a.apk', clickUrl:'https://ads.example.com/l', tipTag:Tip,"
      + " buttonText:Get, app:{name:App, title:Title}}";

  private QyTrueViewActivity start() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyTrueViewActivity.class)
        .putExtra(QyTrueViewActivity.EXTRA_CREATIVE, new JSONObject(CREATIVE).toString());
    QyTrueViewActivity activity = Robolectric.buildActivity(QyTrueViewActivity.class, intent).setup().get();
    // Lets 500 ms pass on LooperClock so work scheduled during startup runs before the test looks
    // at views.
    LooperClock.advance(500);
    return activity;
  }

  private static View videoView(QyTrueViewActivity activity) {
    // The activity's root is the first child of the content view, and its first child must be the
    // SurfaceView.
    ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(root.getChildAt(0) instanceof SurfaceView);
    return root.getChildAt(0);
  }

  @Test
  public void playsWithTheCompactCardThenRewardsWithTheFullCard() throws Exception {
    // MediaInfo(10000, 200) gives a 10 000 ms duration and a 200 ms preparation delay, so
    // advancing another 10 000 ms later runs playback past its end.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 200));
    QyTrueViewActivity activity = start();
    View compact = activity.findViewById(R.id.I);
    assertEquals(View.VISIBLE, compact.getVisibility());
    // The compact card must be shorter than the video. After the end, the video is GONE and the
    // card takes the video's height.
    assertTrue(compact.getHeight() < videoView(activity).getHeight());
    assertNull(activity.findViewById(R.id.E));

    LooperClock.advance(10000);
    assertEquals(View.GONE, videoView(activity).getVisibility());
    assertEquals(videoView(activity).getHeight(), activity.findViewById(R.id.I).getHeight());
    View reward = activity.findViewById(R.id.E);
    assertEquals(View.VISIBLE, reward.getVisibility());

    // With DIRECT_DOWNLOAD, clicking R.id.z starts an ACTION_VIEW intent on the downloadUrl, not
    // on the clickUrl.
    activity.findViewById(R.id.z).performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://ads.example.com/a.apk", opened.getDataString());

    // Clicking R.id.E replaces the card with a new one, removes R.id.E and shows the video again.
    // Another 10 000 ms then brings R.id.E back.
    reward.performClick();
    LooperClock.advance(500);
    assertNotSame(compact, activity.findViewById(R.id.I));
    assertNull(activity.findViewById(R.id.E));
    assertEquals(View.VISIBLE, videoView(activity).getVisibility());
    LooperClock.advance(10000);
    assertNotNull("the video played again to its end", activity.findViewById(R.id.E));
  }

  @Test
  public void aFailedVideoShowsTheFullCardWithoutReward() throws Exception {
    // addException makes setting this source throw an IOException. The activity then hides the
    // video and shows R.id.z but no R.id.E.
    ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO), new IOException("gone"));
    QyTrueViewActivity activity = start();
    assertEquals(View.GONE, videoView(activity).getVisibility());
    assertNotNull(activity.findViewById(R.id.z));
    assertNull(activity.findViewById(R.id.E));
  }
}
