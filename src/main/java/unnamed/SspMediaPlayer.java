/*
 * Wraps one android MediaPlayer for video ad playback. Every call that changes the player is
 * posted to a player looper, and player events are relayed to the UI thread. There they change and
 * dispatch the state of the VideoAdController reached through the VideoAdControllerListener
 * callback. A timer looper holds a delayed message that turns a prepare or buffering stall longer
 * than playbackTimeout into a timeout error. The timer path and onPrepared share the timedOut
 * flag, so only one of them reports for a given source.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class SspMediaPlayer
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener
{
  /**
   * Static, so a value set through setPrepareTimeout on any instance applies to timeouts armed
   * later by every instance. It is in milliseconds: the default 20000 is 20 seconds.
   */
  private static int playbackTimeout = 20000;
  /**
   * Created and written on the player looper by initPlayer and release, but read directly by the
   * position and duration getters on whatever thread calls them. It is null until initPlayer's
   * runnable runs and again after release.
   */
  MediaPlayer mediaPlayer = null;
  /**
   * Every relayed event casts this to VideoAdControllerListener. When it is null, the event
   * methods post nothing.
   */
  private MediaEventListener callback = null;
  private final Handler playerHandler;
  private final Handler timeoutHandler;
  /**
   * Cleared when setDataSource or a buffering start arms a timeout. It is set by whichever of
   * handleTimeout or onPrepared claims it first.
   */
  private final AtomicBoolean timedOut;
  /**
   * Written by setDataSource on the caller's thread and used only to tag log lines.
   */
  int sspId = 0;
  
  SspMediaPlayer(MediaEventListener paramMediaEventListener)
  {
    this.timedOut = new AtomicBoolean(false);
    this.timeoutHandler = new Handler(ThreadPools.timerLooper())
    {
      public void handleMessage(@NonNull Message paramAnonymousMessage)
      {
        // message 110 marks an expired prepare/buffering timeout
        if (paramAnonymousMessage.what == 110) {
          SspMediaPlayer.handleTimeout(SspMediaPlayer.this);
        }
      }
    };
    this.callback = paramMediaEventListener;
    this.playerHandler = new Handler(ThreadPools.playerLooper());
    // Creation is posted to the player looper, and a Handler's looper runs posts in order. So
    // every later posted call, such as setDataSource or start, queues behind it and sees the new
    // MediaPlayer.
    initPlayer();
  }
  
  /**
   * Removes every pending timeout message, including extras queued by repeated buffering starts.
   * It runs on the caller's thread, so it takes effect before the posted player work of release,
   * reset or stop.
   */
  private void cancelTimeout()
  {
    if (this.timeoutHandler.hasMessages(110)) {
      this.timeoutHandler.removeMessages(110);
    }
  }
  
  private void initPlayer()
  {
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        // MediaPlayer delivers its listener callbacks through the looper of the thread that
        // constructed it. Creating it here therefore routes onPrepared, onInfo and the other
        // events through the player looper.
        SspMediaPlayer.this.mediaPlayer = new MediaPlayer();
        SspMediaPlayer.this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        SspMediaPlayer.this.mediaPlayer.setScreenOnWhilePlaying(true);
        SspMediaPlayer.this.mediaPlayer.setOnPreparedListener(SspMediaPlayer.this);
        SspMediaPlayer.this.mediaPlayer.setOnCompletionListener(SspMediaPlayer.this);
        SspMediaPlayer.this.mediaPlayer.setOnBufferingUpdateListener(SspMediaPlayer.this);
        SspMediaPlayer.this.mediaPlayer.setOnErrorListener(SspMediaPlayer.this);
        SspMediaPlayer.this.mediaPlayer.setOnInfoListener(SspMediaPlayer.this);
        SspMediaPlayer.this.mediaPlayer.setOnVideoSizeChangedListener(SspMediaPlayer.this);
      }
    });
  }
  
  static void handleTimeout(SspMediaPlayer player)
  {
    // The timeout and onPrepared run on two loopers and each claims timedOut: only the first acts.
    // -110 is the code onError maps to a timeout failure instead of an HTTP error. timedOut is set
    // first, so a late onPrepared for the same source is ignored.
    if (!player.timedOut.compareAndSet(false, true)) {
      return;
    }
    // onError only posts work to the UI thread, so it does the same work whether the timer looper
    // or the player looper calls it.
    player.onError(player.mediaPlayer, MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
  }
  
  /**
   * Reads the field directly rather than through playerHandler. It copies the field to a local so
   * the null check and the call use the same reference even if release nulls the field meanwhile.
   * It returns 0 when there is no player or the call throws.
   */
  int getCurrentPosition()
  {
    try
    {
      MediaPlayer localMediaPlayer = this.mediaPlayer;
      if (localMediaPlayer != null)
      {
        return localMediaPlayer.getCurrentPosition();
      }
    }
    catch (Exception localException)
    {
      Logger.d("ssp_media", this.sspId + ", getCurrentPosition: ", localException);
    }
    return 0;
  }
  
  /**
   * Follows the same pattern as getCurrentPosition: it returns 0 for no player or any exception,
   * otherwise MediaPlayer's duration in milliseconds.
   */
  int getDuration()
  {
    try
    {
      MediaPlayer localMediaPlayer = this.mediaPlayer;
      if (localMediaPlayer != null)
      {
        return localMediaPlayer.getDuration();
      }
    }
    catch (Exception localException)
    {
      Logger.d("ssp_media", this.sspId + ", getDuration: ", localException);
    }
    return 0;
  }
  
  public void onBufferingUpdate(MediaPlayer paramMediaPlayer, final int paramInt)
  {
    if (this.callback != null) {
      ThreadPools.uiThread().post(new Runnable()
      {
        public void run()
        {
          ((VideoAdControllerListener)SspMediaPlayer.this.callback).controller.ad.getId();
        }
      });
    }
  }
  
  /**
   * Completion moves the controller through two dispatched states: 8 first, then 9 when
   * remainingCount is above 0 (for example 2), or 11 when it is 0 or below.
   */
  public void onCompletion(MediaPlayer paramMediaPlayer)
  {
    if (this.callback != null) {
      ThreadPools.uiThread().post(new Runnable()
      {
        public void run()
        {
          VideoAdControllerListener localVideoAdControllerListener = (VideoAdControllerListener)SspMediaPlayer.this.callback;
          localVideoAdControllerListener.controller.state = 8;
          localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
          localVideoAdControllerListener.controller.ad.getId();
          if (localVideoAdControllerListener.controller.remainingCount > 0) {
            localVideoAdControllerListener.controller.state = 9;
          } else {
            localVideoAdControllerListener.controller.state = 11;
          }
          localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
        }
      });
    }
  }
  
  /**
   * Handles failures from MediaPlayer and from this class's own catch blocks and timeout, which
   * pass what -1 or -110. Returning true marks the error as handled, so MediaPlayer does not
   * follow it with onCompletion.
   */
  public boolean onError(MediaPlayer paramMediaPlayer, final int what, final int extra)
  {
    if (this.callback != null) {
      ThreadPools.uiThread().post(new Runnable()
      {
        public void run()
        {
          VideoAdControllerListener localVideoAdControllerListener = (VideoAdControllerListener)SspMediaPlayer.this.callback;
          Logger.d("ssp_player", localVideoAdControllerListener.controller.ad.getId() + ", onError ——> STATE_ERROR ———— what：" + what + ", extra: " + extra, null);
          // When either code is -38, the event is only logged: no state change, retry or report
          // follows.
          if ((what != -38) && (extra != -38))
          {
            // Any code other than -110 counts as an HTTP error. A catch block's what -1 is
            // reported as an HTTP error, while handleTimeout's -110 is reported as a timeout.
            AdEventFailure localAdEventFailure = AdEventFailure.AD_EVENT_FAILURE_HTTP_ERROR;
            if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
              localAdEventFailure = AdEventFailure.AD_EVENT_FAILURE_TIMEOUT;
            }
            if (localVideoAdControllerListener.controller.playbackListener != null) {
              localVideoAdControllerListener.controller.playbackListener.onPlaybackError();
            }
            // A retry happens only when a playbackListener exists and shouldRetry approves the
            // current retryCount and failure type. The return comes before the error state is set,
            // so a retried error is neither reported nor dispatched.
            if ((localVideoAdControllerListener.controller.playbackListener != null) && (VideoAdController.shouldRetry(localVideoAdControllerListener.controller, localVideoAdControllerListener.controller.retryCount, localAdEventFailure)))
            {
              localVideoAdControllerListener.controller.retry();
              return;
            }
            localVideoAdControllerListener.controller.state = -1;
            HashMap<String, String> localHashMap = new HashMap<>();
            // The raw what and extra codes go with the failure report as strings, for example
            // "-110" and "0" for a timeout.
            localHashMap.put("pec", String.valueOf(what));
            localHashMap.put("pem", String.valueOf(extra));
            AdEventReporter.getInstance().reportFailure(localVideoAdControllerListener.controller.ad, localAdEventFailure, localHashMap);
            localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
          }
        }
      });
    }
    return true;
  }
  
  /**
   * Returns false. State changes run later on the UI thread, while the timeout arming below
   * happens at once on the calling thread.
   */
  public boolean onInfo(MediaPlayer paramMediaPlayer, final int what, int extra)
  {
    if (this.callback != null) {
      ThreadPools.uiThread().post(new Runnable()
      {
        public void run()
        {
          VideoAdControllerListener localVideoAdControllerListener = (VideoAdControllerListener)SspMediaPlayer.this.callback;
          localVideoAdControllerListener.controller.ad.getId();
          if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
          {
            localVideoAdControllerListener.controller.state = 4;
            localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
            localVideoAdControllerListener.controller.ad.getId();
          }
          else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
          {
            // A buffering start in state 5 or 7 goes to 7; any other state goes to 6. The
            // buffering end branch then maps 6 to 4 and 7 to 5.
            if ((localVideoAdControllerListener.controller.state == 5) || (localVideoAdControllerListener.controller.state == 7))
            {
              localVideoAdControllerListener.controller.state = 7;
              localVideoAdControllerListener.controller.ad.getId();
            }
            else
            {
              localVideoAdControllerListener.controller.state = 6;
              localVideoAdControllerListener.controller.ad.getId();
            }
            localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
          }
          else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
          {
            if (localVideoAdControllerListener.controller.state == 6)
            {
              localVideoAdControllerListener.controller.state = 4;
              localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
              localVideoAdControllerListener.controller.ad.getId();
            }
            // This is checked after the state-6 branch, but that branch leaves the state at 4. So
            // at most one of the two fires per event.
            if (localVideoAdControllerListener.controller.state == 7)
            {
              localVideoAdControllerListener.controller.state = 5;
              localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
              localVideoAdControllerListener.controller.ad.getId();
            }
          }
          else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE)
          {
            localVideoAdControllerListener.controller.ad.getId();
          }
          else
          {
            localVideoAdControllerListener.controller.ad.getId();
          }
        }
      });
    }
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
    {
      // A buffering stall arms the same timeout as preparation, so a stall that lasts longer than
      // playbackTimeout is reported through onError as -110, a timeout failure. timedOut is cleared
      // so that this timeout can claim it.
      this.timedOut.set(false);
      // Each buffering start queues another delayed message without removing an earlier one.
      // timedOut lets only the first to fire report, and buffering end removes all of them.
      this.timeoutHandler.sendEmptyMessageDelayed(110, playbackTimeout);
    }
    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
    {
      // timedOut is left as it is, so a buffering timeout that already reported keeps it true
      // until the next arm.
      this.timeoutHandler.removeMessages(110);
    }
    return false;
  }
  
  public void onPrepared(MediaPlayer paramMediaPlayer)
  {
    // A prepare that completes after the timeout has already fired is dropped, so the controller
    // never moves to a prepared state after an error was reported. A prepare that claims timedOut
    // first keeps a timeout that is already running from reporting.
    if ((this.callback != null) && (this.timedOut.compareAndSet(false, true)))
    {
      this.timeoutHandler.removeMessages(110);
      ThreadPools.uiThread().post(new Runnable()
      {
        public void run()
        {
          VideoAdControllerListener localVideoAdControllerListener = (VideoAdControllerListener)SspMediaPlayer.this.callback;
          localVideoAdControllerListener.controller.prepared.set(true);
          localVideoAdControllerListener.controller.ad.getId();
          // prepared is set even when the state is 5, but the state moves only otherwise: to 2,
          // then on to 3 if play was already requested. Each step is dispatched.
          if (localVideoAdControllerListener.controller.state != 5)
          {
            localVideoAdControllerListener.controller.state = 2;
            localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
            if (localVideoAdControllerListener.controller.playRequested.get())
            {
              localVideoAdControllerListener.controller.state = 3;
              localVideoAdControllerListener.controller.dispatchState(localVideoAdControllerListener.controller.state);
            }
          }
        }
      });
    }
  }
  
  /**
   * Size changes go first to the sizeListener on the UI thread, then to a VideoSizeTask handed to
   * a worker thread. The task therefore starts only after the listener call has returned.
   */
  public void onVideoSizeChanged(MediaPlayer paramMediaPlayer, final int width, final int height)
  {
    if (this.callback != null) {
      ThreadPools.uiThread().post(new Runnable()
      {
        public void run()
        {
          VideoAdControllerListener localVideoAdControllerListener = (VideoAdControllerListener)SspMediaPlayer.this.callback;
          if (localVideoAdControllerListener.controller.sizeListener != null) {
            localVideoAdControllerListener.controller.sizeListener.onSizeChanged(width, height);
          }
          ThreadPools.workerThread().execute(new VideoSizeTask(localVideoAdControllerListener, width, height));
          localVideoAdControllerListener.controller.ad.getId();
        }
      });
    }
  }
  
  /**
   * As in start, seekTo and reset, a failure here is logged and passed to onError with what -1,
   * which onError reports as an HTTP error failure.
   */
  void pause()
  {
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null) {
            SspMediaPlayer.this.mediaPlayer.pause();
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", start: ", localException);
          SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
        }
      }
    });
  }
  
  /**
   * Only calls prepareAsync. Unlike setDataSource, it neither clears timedOut nor arms the
   * timeout.
   */
  public void prepare()
  {
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null) {
            SspMediaPlayer.this.mediaPlayer.prepareAsync();
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", prepareAsync: ", localException);
          SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
        }
      }
    });
  }
  
  /**
   * cancelTimeout runs at once on the caller's thread, and the player work follows on the player
   * looper. If there is no MediaPlayer, the calls throw and the exception is logged; the field is
   * set to null either way. Calls posted later find null: most do nothing, but setDataSource
   * reports onError.
   */
  void release()
  {
    cancelTimeout();
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          SspMediaPlayer.this.mediaPlayer.setSurface(null);
          SspMediaPlayer.this.mediaPlayer.release();
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", release: ", localException);
        }
        SspMediaPlayer.this.mediaPlayer = null;
      }
    });
  }
  
  /**
   * Returns the MediaPlayer to its idle state so a new setDataSource can follow. timedOut is left
   * for setDataSource to clear.
   */
  void reset()
  {
    cancelTimeout();
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null) {
            SspMediaPlayer.this.mediaPlayer.reset();
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", reset: ", localException);
          SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
        }
      }
    });
  }
  
  /**
   * On API 26 and up, SEEK_CLOSEST seeks to the nearest frame rather than a sync frame. Below
   * that, the long is cast to int, so values past Integer.MAX_VALUE wrap: 3,000,000,000 ms becomes
   * -1,294,967,296.
   */
  void seekTo(final long positionMs)
  {
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              SspMediaPlayer.this.mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
            } else {
              SspMediaPlayer.this.mediaPlayer.seekTo((int)positionMs);
            }
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", start: ", localException);
          SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
        }
      }
    });
  }
  
  /**
   * sspId is written at once, but the source is set on the player looper after any calls already
   * queued there.
   */
  void setDataSource(final int id, @NonNull final String url)
  {
    this.sspId = id;
    Logger.d("ssp_player", id + ", data: " + url, null);
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null)
          {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", SdkInfo.getInstance().getUserAgent() + ";QYPlayer/Android/" + SdkInfo.getInstance().getVersion());
            SspMediaPlayer.this.mediaPlayer.setDataSource(AppContextHolder.getContext(), Uri.parse(url), headers);
            SspMediaPlayer.this.mediaPlayer.prepareAsync();
            // onPrepared arrives through the player looper, which is busy running this runnable.
            // So clearing timedOut after prepareAsync cannot overwrite a claim that onPrepared
            // made for this source.
            SspMediaPlayer.this.timedOut.set(false);
            // Removing any earlier message first leaves a single pending timeout for this source,
            // measured from now.
            SspMediaPlayer.this.timeoutHandler.removeMessages(110);
            SspMediaPlayer.this.timeoutHandler.sendEmptyMessageDelayed(110, SspMediaPlayer.playbackTimeout);
          }
          else
          {
            // With no player, for example after release, the attempt is reported as a failure with
            // what -1.
            SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", id + ", setDataSource: ", localException);
          SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
        }
      }
    });
  }
  
  /**
   * Zero or negative values are ignored and the previous timeout is kept. A new value is static
   * and applies to timeouts armed later by every instance.
   */
  void setPrepareTimeout(int timeoutMs)
  {
    if (timeoutMs > 0) {
      playbackTimeout = timeoutMs;
    }
  }
  
  /**
   * Unlike most player calls here, a failure is only logged and not passed to onError.
   */
  void setSurface(final Surface paramSurface)
  {
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null) {
            SspMediaPlayer.this.mediaPlayer.setSurface(paramSurface);
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", start: ", localException);
        }
      }
    });
  }
  
  /**
   * Posted like the other calls, so the volume change applies after earlier queued player work,
   * including initPlayer's creation of the player.
   */
  void setVolume(float paramFloat)
  {
    this.playerHandler.post(new SetVolumeTask(this, paramFloat));
  }
  
  void start()
  {
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (SspMediaPlayer.this.mediaPlayer != null) {
            SspMediaPlayer.this.mediaPlayer.start();
          }
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", start: ", localException);
          SspMediaPlayer.this.onError(SspMediaPlayer.this.mediaPlayer, -1, 0);
        }
      }
    });
  }
  
  /**
   * There is no null check and no onError call: a stop on a released player throws, and the
   * exception is only logged.
   */
  void stop()
  {
    cancelTimeout();
    this.playerHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          SspMediaPlayer.this.mediaPlayer.stop();
        }
        catch (Exception localException)
        {
          Logger.d("ssp_media", SspMediaPlayer.this.sspId + ", stop: ", localException);
        }
      }
    });
  }
}
