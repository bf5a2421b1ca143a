package async;

import sync.Waiter;

/**
 * A receiver parked in a channel cell; resume hands it the element that was sent.
 */
public interface AsyncCallback extends Waiter {
   void resume(Object value);
}
