package unnamed;

/** Receives an ad view's click events and its image load result. */
public interface AdEventListener {
  /**
   * Called once for each click.
   */
  void onAdEvent(AdEvent event);

  void onLoadResult(int result);
}
