package unnamed;

/**
 * The end card's compact layout while the video plays, picked by ordinal in
 * EndCardView.onStateChanged.
 */
public enum CardState {
  /** Icon, name and title in a row with a small button, the tip below. */
  ICON_ROW,
  /** Large icon, name and rating over the video, a wide button near the bottom. */
  OVERLAY,
  /** A short bar: square icon, name, rating or title, button on the right. */
  BAR,
  /** The same bar. */
  BAR_ALT,
  /** The full card's column, without the reward link. */
  COLUMN,
  /** The same column. */
  COLUMN_ALT,
  /** The same column. */
  COLUMN_WIDE,
  /** The same column. */
  COLUMN_TALL
}
