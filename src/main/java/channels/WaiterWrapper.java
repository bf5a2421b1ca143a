/*
 * Wraps a single Waiter; ChannelSegment treats a wrapped waiter in a cell like a bare one.
 */
package channels;

import sync.Waiter;

final class WaiterWrapper {
   public final Waiter waiter;

   @Override
   public String toString() {
      return "WaiterEB(" + this.waiter + ')';
   }

   public WaiterWrapper(Waiter waiter) {
      this.waiter = waiter;
   }
}
