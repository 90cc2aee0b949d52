package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public final class TagViewFactory {
  private TagViewFactory() {
  }

  /** A small one-line label showing the tag; the caller sets its colours and place. */
  public static TextView createTagView(Context context, String text) {
    TextView tag = new TextView(context);
    tag.setText(text);
    tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    // Kept to one line, with an ellipsis at the end when the text is too long.
    tag.setSingleLine();
    tag.setEllipsize(TextUtils.TruncateAt.END);
    // 4dp left and right and 2dp top and bottom, each rounded to px.
    int horizontal = DimensionUtils.dp2px(context, 4f);
    int vertical = DimensionUtils.dp2px(context, 2f);
    tag.setPadding(horizontal, vertical, horizontal, vertical);
    return tag;
  }
}
