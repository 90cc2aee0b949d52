package unnamed;

/** The SDK's version and the User-Agent that its requests carry. */
final class SdkInfo {
  private static final SdkInfo INSTANCE = new SdkInfo();
  private static final String VERSION = "1.0.0";

  private SdkInfo() {
  }

  static SdkInfo getInstance() {
    return INSTANCE;
  }

  /** The platform's HTTP agent, with the SDK's name and version. */
  String getUserAgent() {
    // The prefix is "Android" when http.agent is unset, giving "Android SspSdk/1.0.0".
    return System.getProperty("http.agent", "Android") + " SspSdk/" + VERSION;
  }

  String getVersion() {
    return VERSION;
  }
}
