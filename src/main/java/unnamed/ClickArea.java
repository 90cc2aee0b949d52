package unnamed;

/** Which part of the ad a click event came from. */
public enum ClickArea {
  GRAPHIC,
  /**
   * Reported when a reason is picked from the close feedback list.
   */
  NEGATIVE,
  BUTTON,
  DIRECT_ACTION_BTN
}
