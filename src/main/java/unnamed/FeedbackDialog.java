/*
 * A title-less dialog that lists three fixed reason labels as tappable rows built in code. A tap
 * on a row dismisses the dialog and then passes that row's index and label to the listener set
 * through setOnSelectListener. show(View) moves the window's top-left corner to the anchor's
 * bottom-left on screen before showing it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The reasons a user may give for closing an ad, shown beside the ad's close button. */
public class FeedbackDialog extends Dialog {
  /**
   * The index given to onSelect is the position in this array, so reordering it changes what
   * callers receive.
   */
  private static final String[] REASONS = {"不感兴趣", "重复出现", "内容质量差"};

  public interface OnSelectListener {
    void onSelect(int index, String label);
  }

  private OnSelectListener listener;

  public FeedbackDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    list.setBackgroundColor(Color.WHITE);
    int padding = DimensionUtils.dp2px(context, 12f);
    for (int i = 0; i < REASONS.length; i++) {
      final int index = i;
      TextView item = new TextView(context);
      item.setText(REASONS[i]);
      item.setTextColor(Color.BLACK);
      item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      item.setPadding(padding, padding, padding, padding);
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The dialog closes on every tap, even when no listener has been set.
          dismiss();
          if (listener != null) {
            listener.onSelect(index, REASONS[index]);
          }
        }
      });
      list.addView(item);
    }
    setContentView(list);
  }

  /**
   * Returns this so the call can be chained onto the constructor.
   */
  public FeedbackDialog setOnSelectListener(OnSelectListener listener) {
    this.listener = listener;
    return this;
  }

  /** Shows the reasons just below the anchor. */
  public void show(View anchor) {
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    Window window = getWindow();
    // TOP|START makes x and y offsets from the top-left, so the anchor's on-screen position can be
    // used as is, with y moved down by the anchor's height to sit below it.
    window.setGravity(Gravity.TOP | Gravity.START);
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.x = location[0];
    attributes.y = location[1] + anchor.getHeight();
    window.setAttributes(attributes);
    show();
  }
}
