package com.norvabex.sspsdk.endcard;

/** The card's callback: hands its clicks to the host that shows it. */
public class HostListener implements CardBaseView.ViewCallback {
  /**
   * The host whose card this listener serves.
   */
  final EndCardHost host;

  HostListener(EndCardHost host) {
    this.host = host;
  }
}
