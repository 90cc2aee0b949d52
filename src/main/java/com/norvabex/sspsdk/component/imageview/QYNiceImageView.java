package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.ValueCallback;

/** An ImageView that loads its image from an http or file URL off the UI thread. */
public class QYNiceImageView extends ImageView {
  public static final int LOAD_SUCCESS = 0;
  public static final int LOAD_FAILED = -1;

  private ValueCallback<Integer> loadCallback;

  public QYNiceImageView(Context context) {
    super(context);
  }

  /** Gets LOAD_SUCCESS or LOAD_FAILED on the UI thread when a load ends. */
  public void setLoadCallback(ValueCallback<Integer> loadCallback) {
    this.loadCallback = loadCallback;
  }

  public void setCircle(boolean circle) {
    // A circle clips to the oval of the view's current size. Otherwise the outline follows the
    // background, and clipping is off.
    setOutlineProvider(circle ? new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
      }
    } : ViewOutlineProvider.BACKGROUND);
    setClipToOutline(circle);
  }

  /** Loads and shows the image; an empty URL or one that gives no image fails. */
  public void setImageUrl(final String url) {
    // The network read runs on a worker; only the result goes back to the UI thread.
    ThreadPools.workerThread().execute(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap = null;
        // An empty URL skips the read and reports LOAD_FAILED.
        if (!StringUtils.isEmpty(url)) {
          try (InputStream in = new URL(url).openStream()) {
            // decodeStream gives null for data that is not an image, and that counts as a failure.
            bitmap = BitmapFactory.decodeStream(in);
          } catch (Exception e) {
            Logger.d("ssp_image", "load " + url, e);
          }
        }
        final Bitmap image = bitmap;
        // The bitmap and the callback are handed to the UI thread, where views may be changed.
        ThreadPools.uiThread().post(new Runnable() {
          @Override
          public void run() {
            // A failed load keeps whatever image was shown before.
            if (image != null) {
              setImageBitmap(image);
            }
            // The callback is read when the result arrives, so one set after setImageUrl still
            // gets it.
            if (loadCallback != null) {
              loadCallback.onValue(image != null ? LOAD_SUCCESS : LOAD_FAILED);
            }
          }
        });
      }
    });
  }
}
