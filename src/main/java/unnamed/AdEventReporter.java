/*
 * Sends a failure report as one GET to the creative's tracking URL. The URL is built on the
 * caller's thread and the request is sent on a worker thread, through one shared instance.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Reports failures to the ad server, as a GET to the creative's tracking URL. */
final class AdEventReporter {
  private static final AdEventReporter INSTANCE = new AdEventReporter();
  private static final int TIMEOUT_MS = 10000;

  private AdEventReporter() {
  }

  static AdEventReporter getInstance() {
    return INSTANCE;
  }

  /** Sends the failure's code and the params off the UI thread; nothing without a tracking URL. */
  void reportFailure(AdCreative ad, AdEventFailure failure, Map<String, String> params) {
    // AdCreative reads a missing tracking URL as an empty string, so such creatives send nothing.
    if (StringUtils.isEmpty(ad.getTrackingUrl())) {
      return;
    }
    // code comes first, then each param in the map's iteration order; AD_EVENT_FAILURE_TIMEOUT
    // adds code=2.
    Uri.Builder builder = Uri.parse(ad.getTrackingUrl()).buildUpon()
        .appendQueryParameter("code", String.valueOf(failure.code));
    for (Map.Entry<String, String> param : params.entrySet()) {
      builder.appendQueryParameter(param.getKey(), param.getValue());
    }
    final String url = builder.build().toString();
    ThreadPools.workerThread().execute(new Runnable() {
      @Override
      public void run() {
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          connection.setConnectTimeout(TIMEOUT_MS);
          connection.setReadTimeout(TIMEOUT_MS);
          connection.setRequestProperty("User-Agent", SdkInfo.getInstance().getUserAgent());
          // Reading the status sends the request. The response body is not read, any status is
          // accepted, and an IOException, timeouts included, is only logged.
          connection.getResponseCode();
          connection.disconnect();
        } catch (IOException e) {
          Logger.d("ssp_report", "report " + url, e);
        }
      }
    });
  }
}
