package com.norvabex.sspsdk.endcard;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;

import unnamed.CardContext;
import unnamed.CardState;

/** An end card: laid out by state, reporting its events to its CardContext. */
public abstract class CardBaseView extends ConstraintLayout implements View.OnClickListener {
  /** Who handles the card's clicks. */
  public interface ViewCallback {
  }

  /**
   * Kept for subclasses to build their views with.
   */
  protected final Context context;
  protected DownloadButtonView downloadButton;
  private final CardContext cardContext;

  public CardBaseView(Context context, CardContext cardContext) {
    super(context);
    this.context = context;
    this.cardContext = cardContext;
    // The compact layouts constrain their views to the card itself by this id.
    setId(R.id.I);
  }

  /**
   * Goes to the CardContext listener; with no listener set, the event is dropped.
   */
  protected void dispatchEvent(CardEvents event) {
    cardContext.dispatch(event);
  }

  protected abstract void setCallback(ViewCallback callback);

  /**
   * EndCardHost sets this just before the rebuild, so the full card knows whether to show the
   * reward link.
   */
  protected abstract void setRewardUnlocked(boolean isUnlocked);

  /**
   * EndCardHost passes INVISIBLE for the compact layout and GONE for the full rebuild.
   */
  public abstract void onStateChanged(int visibility, CardState state);
}
