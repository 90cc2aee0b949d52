package unnamed;

import android.view.View;

/** A click on an ad, with where it landed and the download button's state at that moment. */
public class AdEvent {
  private ClickArea clickArea;
  private View view;
  private String viewInfo;
  /**
   * Fixed-size arrays filled in place. The getters return the same arrays, so changes made by a
   * caller show in the event.
   */
  private final float[] rawPosition = new float[2];
  private final float[] touchPosition = new float[4];
  /**
   * Set after build; 0 until then.
   */
  private int downloadState;
  private int downloadProgress;

  public ClickArea getClickArea() {
    return clickArea;
  }

  public View getView() {
    return view;
  }

  public String getViewInfo() {
    return viewInfo;
  }

  /** x and y of the press on the screen. */
  public float[] getRawPosition() {
    return rawPosition;
  }

  /** Press x and y, then touch x and y, in the ad view. */
  public float[] getTouchPosition() {
    return touchPosition;
  }

  public int getDownloadState() {
    return downloadState;
  }

  public void setDownloadState(int downloadState) {
    this.downloadState = downloadState;
  }

  public int getDownloadProgress() {
    return downloadProgress;
  }

  public void setDownloadProgress(int downloadProgress) {
    this.downloadProgress = downloadProgress;
  }

  /**
   * Writes into one event; build returns the same instance each time, so later setter calls change
   * events already built.
   */
  public static class ClickEventBuilder {
    private final AdEvent event = new AdEvent();

    public ClickEventBuilder setClickArea(ClickArea clickArea) {
      event.clickArea = clickArea;
      return this;
    }

    public ClickEventBuilder setView(View view) {
      event.view = view;
      return this;
    }

    public ClickEventBuilder setViewInfo(String viewInfo) {
      event.viewInfo = viewInfo;
      return this;
    }

    public ClickEventBuilder setRawPosition(float x, float y) {
      event.rawPosition[0] = x;
      event.rawPosition[1] = y;
      return this;
    }

    public ClickEventBuilder setTouchPosition(float downX, float downY, float x, float y) {
      event.touchPosition[0] = downX;
      event.touchPosition[1] = downY;
      event.touchPosition[2] = x;
      event.touchPosition[3] = y;
      return this;
    }

    public AdEvent build() {
      return event;
    }
  }
}
