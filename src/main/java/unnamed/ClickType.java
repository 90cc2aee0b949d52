package unnamed;

/** What a click on the ad does, from the creative's "clickType"; anything else is UNKNOWN. */
public enum ClickType {
  /**
   * Used when clickType is absent or not recognised; banners then show no button.
   */
  UNKNOWN,
  DIRECT_DOWNLOAD,
  DEEPLINK
}
