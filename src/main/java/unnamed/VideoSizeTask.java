package unnamed;

/** Logs a new video size against its ad, on the worker thread. */
class VideoSizeTask implements Runnable {
  private final VideoAdControllerListener listener;
  private final int width;
  private final int height;

  VideoSizeTask(VideoAdControllerListener listener, int width, int height) {
    this.listener = listener;
    this.width = width;
    this.height = height;
  }

  @Override
  public void run() {
    // The controller's ad is read when the task runs, not when it was created.
    Logger.d("ssp_player", listener.controller.ad.getId() + ", video size: " + width + "x" + height, null);
  }
}
