package unnamed;

import com.norvabex.sspsdk.endcard.CardEvents;

/** What an end card reports its events to: the listener that the card's creator sets. */
public class CardContext {
  public interface Listener {
    void onCardEvent(CardEvents event);
  }

  /**
   * One listener; a later setListener replaces it.
   */
  private Listener listener;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void dispatch(CardEvents event) {
    // Events sent before a listener is set are dropped.
    if (listener != null) {
      listener.onCardEvent(event);
    }
  }
}
