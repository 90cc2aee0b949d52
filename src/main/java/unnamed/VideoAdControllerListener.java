package unnamed;

/** Hands SspMediaPlayer's callbacks to the controller whose states they move. */
class VideoAdControllerListener implements MediaEventListener {
  /**
   * Package-visible so tasks like VideoSizeTask can reach the ad.
   */
  final VideoAdController controller;

  VideoAdControllerListener(VideoAdController controller) {
    this.controller = controller;
  }
}
