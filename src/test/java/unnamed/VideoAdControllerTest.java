/*
 * Tests drive a VideoAdController against Robolectric's shadowed MediaPlayer, while a loopback
 * HTTP server collects the tracking reports the controller sends. Each test starts playback
 * through play(), which builds an AdCreative from JSON and then runs queued work on the player,
 * timer and main loopers through LooperClock. Tests then inject player events through the shadow's
 * info and error listeners, move the clock on, and check three things: the state sequence the
 * listener recorded, the controller's fields, and the query strings the server received.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;


import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest {
  private static final String VIDEO = "https://ads.example.com/video.mp4";

  /**
   * Every value passed to onStateChanged is appended in call order, so assertions compare whole
   * sequences rather than just the latest state.
   */
  private final List<Integer> states = new ArrayList<>();
  private int playbackErrors;
  private final VideoAdController.PlaybackListener playbackListener = new VideoAdController.PlaybackListener() {
    @Override
    public void onStateChanged(int state) {
      states.add(state);
    }

    @Override
    public void onPlaybackError() {
      playbackErrors++;
    }
  };
  /**
   * A blocking queue is used because the handler runs on the HttpServer's own thread, not on a
   * looper, so tests wait with poll timeouts instead of advancing the clock. Each entry is the
   * query string, a space, then "UA=" and the User-Agent header.
   */
  private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
  private HttpServer adServer;
  private ShadowMediaPlayer.MediaInfo media;
  private VideoAdController controller;

  @Before
  public void setUp() throws IOException {
    // Port 0 lets the system pick a free port, which play() reads back through
    // getAddress().getPort() to build the tracking URL.
    adServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    adServer.createContext("/track", exchange -> {
      reports.add(exchange.getRequestURI().getQuery() + " UA=" + exchange.getRequestHeaders().getFirst("User-Agent"));
      // Status 204 with length -1 sends headers only, with no response body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    adServer.start();
    // The shadow player reports a 50000 ms duration and takes 100 ms to prepare. That is why tests
    // advance 100 ms before expecting a prepared player, and 50000 ms to reach completion.
    media = new ShadowMediaPlayer.MediaInfo(50000, 100);
    // The info is keyed by the same VIDEO data source the creative carries, and it must be
    // registered before the controller's player sets that source.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), media);
    controller = new VideoAdController(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    adServer.stop(0);
  }

  private void play() throws Exception {
    String tracking = "http://127.0.0.1:" + adServer.getAddress().getPort() + "/track";
    controller.play(new AdCreative(new JSONObject().put("id", 7).put("videoUrl", VIDEO).put("trackingUrl", tracking)));
    // Advancing by zero runs pending work on all three loopers without moving time.
    LooperClock.advance(0);
  }

  /** The query parameters of a report that the ad server got. */
  private static Set<String> query(String report) {
    // For example, "code=1&pec=-1&pem=0 UA=x" keeps "code=1&pec=-1&pem=0" and splits it into three
    // parameters, so their order does not matter.
    return Set.of(report.split(" ")[0].split("&"));
  }

  private ShadowMediaPlayer shadowPlayer() {
    return shadowOf(controller.player.mediaPlayer);
  }

  @Test
  public void playsARegisteredSourceToCompletion() throws Exception {
    controller.playbackListener = playbackListener;
    play();
    LooperClock.advance(100);
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    LooperClock.advance(0);
    assertEquals(List.of(2, 3, 4), states);
    assertTrue(shadowPlayer().isReallyPlaying());
    LooperClock.advance(50000);
    assertEquals(List.of(2, 3, 4, 8, 11), states);
    // A playback that runs to completion sends no report to the tracking endpoint.
    assertNull(reports.poll());
  }

  @Test
  public void pauseBufferingAndRemainingPlays() throws Exception {
    controller.playbackListener = playbackListener;
    play();
    controller.pause();
    LooperClock.advance(100);
    assertEquals("prepared while paused keeps the pause", 5, controller.state);
    assertTrue(controller.prepared.get());
    controller.resume();
    LooperClock.advance(0);
    assertEquals(3, controller.state);
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    LooperClock.advance(0);
    controller.pause();
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    LooperClock.advance(0);
    assertEquals(List.of(3, 6, 7, 7, 5), states);
    assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer().getState());

    // With one play remaining, completion ends in 8, 9 instead of the 8, 11 seen when the count is
    // left alone.
    controller.remainingCount = 1;
    controller.resume();
    LooperClock.advance(50000);
    assertEquals(List.of(8, 9), states.subList(states.size() - 2, states.size()));
  }

  @Test
  public void commandsReachTheMediaPlayer() throws Exception {
    play();
    LooperClock.advance(100);
    controller.player.setVolume(0.25f);
    controller.player.seekTo(1200);
    LooperClock.advance(0);
    assertEquals(0.25f, shadowPlayer().getLeftVolume(), 0f);
    assertEquals(1200, controller.player.getCurrentPosition());
    assertEquals(50000, controller.player.getDuration());
    controller.player.reset();
    LooperClock.advance(0);
    assertEquals(ShadowMediaPlayer.State.IDLE, shadowPlayer().getState());
    controller.release();
    LooperClock.advance(0);
    assertNull(controller.player.mediaPlayer);
    assertEquals(0, controller.player.getDuration());
  }

  @Test
  public void errorsAreRetriedThenReportedOnce() throws Exception {
    // Every prepare of this source now fails with the IOException, so each retry fails the same
    // way.
    ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO), new IOException("no route"));
    controller.playbackListener = playbackListener;
    play();
    LooperClock.advance(0);
    assertEquals(3, playbackErrors);
    assertEquals(VideoAdController.MAX_RETRIES, controller.retryCount);
    assertEquals(List.of(-1), states);
    String report = reports.poll(5, TimeUnit.SECONDS);
    assertEquals(Set.of("code=1", "pec=-1", "pem=0"), query(report));
    assertTrue(report, report.endsWith(" UA=" + SdkInfo.getInstance().getUserAgent()));
    // The short second poll confirms that the retries produce only one report, not one per
    // failure.
    assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
  }

  @Test
  public void errorMinus38ChangesNothing() throws Exception {
    controller.playbackListener = playbackListener;
    play();
    LooperClock.advance(100);
    // A -38 is tried both as the error code and as the extra value, and neither changes the state
    // or counts as a playback error.
    shadowPlayer().invokeErrorListener(-38, 0);
    shadowPlayer().invokeErrorListener(1, -38);
    LooperClock.advance(0);
    assertEquals(List.of(2, 3), states);
    assertEquals(0, playbackErrors);
  }

  @Test
  public void aSlowPrepareTimesOutAndItsLatePreparedIsDropped() throws Exception {
    // Preparation now takes 30000 ms, longer than the controller waits, so the failure and its
    // code=2 report appear by 20000 ms. The late prepared event at 30000 ms leaves the state at
    // -1.
    media.setPreparationDelay(30000);
    play();
    LooperClock.advance(20000);
    assertEquals(-1, controller.state);
    assertEquals(Set.of("code=2", "pec=-110", "pem=0"), query(reports.poll(5, TimeUnit.SECONDS)));
    LooperClock.advance(10000);
    assertEquals(-1, controller.state);
    assertFalse(controller.prepared.get());
  }

  @Test
  public void aBufferingStallPastTheTimeoutFails() throws Exception {
    play();
    LooperClock.advance(100);
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    // This stall lasts 19000 ms and ends before the limit, whereas the next one runs 20000 ms
    // without a buffering end and fails.
    LooperClock.advance(19000);
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    LooperClock.advance(2000);
    assertEquals("a stall that ends in time goes on playing", 4, controller.state);
    shadowPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    LooperClock.advance(20000);
    assertEquals(-1, controller.state);
    assertEquals(Set.of("code=2", "pec=-110", "pem=0"), query(reports.poll(5, TimeUnit.SECONDS)));
  }
}
