package unnamed;

import android.content.pm.PackageManager;

import com.norvabex.sspsdk.component.button.DownloadButtonView;

/** Keeps the download target of a download button, and shows on it whether that app is installed. */
public class DownloadBinder {
  private final DownloadButtonView button;
  private final ValueCallback<Integer> callback;
  private String downloadUrl;
  private String apkName;

  /** The callback, which may be null, gets the button's state when it changes. */
  public DownloadBinder(DownloadButtonView button, ValueCallback<Integer> callback) {
    this.button = button;
    this.callback = callback;
  }

  /**
   * Only stored here; bind overwrites apkName again.
   */
  public void setDownloadInfo(String downloadUrl, String apkName) {
    this.downloadUrl = downloadUrl;
    this.apkName = apkName;
  }

  /** Sets the button to the installed state when the app with this package is installed. */
  public void bind(String packageName, String apkName) {
    this.apkName = apkName;
    // Without a package name, the button keeps its state and the callback is not called.
    if (StringUtils.isEmpty(packageName)) {
      return;
    }
    try {
      // This throws when the package is not installed, and the button is then left as it was.
      button.getContext().getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return;
    }
    // The installed state is shown with progress 100. The callback only ever hears about this
    // state.
    button.setState(DownloadButtonView.STATE_INSTALLED, 100);
    button.setButtonText("打开");
    if (callback != null) {
      callback.onValue(DownloadButtonView.STATE_INSTALLED);
    }
  }
}
