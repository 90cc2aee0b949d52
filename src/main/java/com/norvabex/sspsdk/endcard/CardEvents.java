package com.norvabex.sspsdk.endcard;

/** The events that an end card reports to its CardContext. */
public enum CardEvents {
  /**
   * EndCardHost shows the card on LAYOUT and turns it full-screen on any other event.
   */
  LAYOUT,
  REBUILD;

  /** The compact card has its views. */
  public static CardEvents layout() {
    return LAYOUT;
  }

  /** The card was rebuilt as the full-screen card. */
  public static CardEvents rebuild() {
    return REBUILD;
  }
}
