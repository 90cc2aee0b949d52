package com.norvabex.sspsdk;

/** The banner's layouts, in the order that BannerAdView.bind picks them by ordinal. */
public enum QyBannerStyle {
  /** The image alone, with logo and close button over it. */
  QYBANNER_PIC("32:5"),
  /** The title laid over the bottom of the image. */
  QYBANNER_TITLEIN("16:9"),
  /** Title, description and button below the image. */
  QYBANNER_TITLEDOWN("16:9"),
  /** Icon and title above the image, ad label, description and button below it. */
  QYBANNER_ICONTOP("16:9"),
  /** A "banner_pic" image, or else a thumbnail, title and button in one row. */
  QYBANNER_ROW("32:5"),
  /** A rounded image, title, source label and a large button, stacked. */
  QYBANNER_CARD("16:9");

  /**
   * Width:height; "32:5" at 320 px wide gives 50 px high. bind picks styles by ordinal, so
   * reordering the constants changes which layout each style gets.
   */
  private final String imageRatio;

  QyBannerStyle(String imageRatio) {
    this.imageRatio = imageRatio;
  }

  /** The image's width:height, as a ConstraintLayout dimensionRatio. */
  public String getImageRadio() {
    return imageRatio;
  }
}
