package unnamed;

/** Why an ad event failed, with the code that the failure report carries. */
enum AdEventFailure {
  /**
   * The codes go out as the report's "code" parameter; changing them changes what the server
   * receives.
   */
  AD_EVENT_FAILURE_HTTP_ERROR(1),
  AD_EVENT_FAILURE_TIMEOUT(2);

  final int code;

  AdEventFailure(int code) {
    this.code = code;
  }
}
