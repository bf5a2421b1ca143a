/*
 * Holds a fixed block of SEGMENT_SIZE channel cells, each made of an element and a state, inside a
 * single atomic array. Element writes use lazySet, while state changes use full atomic set,
 * getAndSet or compare-and-set. On cancellation of a waiter in a cell, onCancellation moves the
 * state to a resumed marker, clears the element, tells the owning BufferedChannel which global
 * cell was freed, and passes a lost element to the channel's undelivered-element handler.
 */
package channels;

import java.util.concurrent.atomic.AtomicReferenceArray;

import checks.Checks;

import sync.Waiter;

import segment.Segment;
import segment.UndeliveredElements;

public final class ChannelSegment extends Segment {
   private final BufferedChannel channel;
   /**
    * Interleaved layout: cell i keeps its element at 2*i and its state at 2*i+1, so cell 3 uses
    * slots 6 and 7.
    */
   private final AtomicReferenceArray data;

   public final Object getElement(int index) {
      return this.data.get(index * 2);
   }

   public final void storeElement(int index, Object element) {
      this.storeElementLazy(index, element);
   }

   /**
    * lazySet gives an ordered write without a full fence; readers see the element reliably only
    * after a following state write publishes it.
    */
   private final void storeElementLazy(int index, Object element) {
      this.data.lazySet(index * 2, element);
   }

   public final void clearElement(int index) {
      this.storeElementLazy(index, null);
   }

   /**
    * Reads then clears in two separate steps, returning null if the cell held no element.
    */
   public final Object getAndClearElement(int index) {
      Object element = this.getElement(index);
      this.clearElement(index);
      return element;
   }

   public final Object getState(int index) {
      return this.data.get(index * 2 + 1);
   }

   public final void setState(int index, Object state) {
      this.data.set(index * 2 + 1, state);
   }

   public final Object getAndSetState(int index, Object state) {
      return this.data.getAndSet(index * 2 + 1, state);
   }

   public final boolean casState(int index, Object from, Object to) {
      return this.data.compareAndSet(index * 2 + 1, from, to);
   }

   public final BufferedChannel getChannel() {
      BufferedChannel channel = this.channel;
      Checks.checkNotNull(channel);
      return channel;
   }

   @Override
   public void onCancellation(int index, Throwable cause, async.AsyncContext context) {
      // An index at or past SEGMENT_SIZE marks a receiver's cancellation; with a size of 32, index
      // 35 means receiver cell 3.
      boolean isReceiver = index >= ChannelConstants.SEGMENT_SIZE;
      if (isReceiver) {
         index -= ChannelConstants.SEGMENT_SIZE;
      }

      // The element is read before the loop so the handler still gets it after the cell is cleared
      // below.
      Object element = this.getElement(index);

      // Retries until the state is one this method can settle; a failed CAS means another thread
      // changed it first.
      while(true) {
         Object state = this.getState(index);
         if (state instanceof Waiter || state instanceof WaiterWrapper) {
            // A receiver's waiting cell is set to the resumed-sender marker and a sender's to the
            // resumed-receiver marker.
            if (this.casState(index, state, isReceiver ? ChannelConstants.stateResumedSender() : ChannelConstants.stateResumedReceiver())) {
               this.clearElement(index);
               // !isReceiver is passed, so only sender-side cancellations make the channel clean
               // the global cell.
               this.onSlotCleaned(index, !isReceiver);
               if (isReceiver) {
                  function.UnaryFunction handler = this.getChannel().onUndeliveredElement;
                  if (handler != null) {
                     UndeliveredElements.callOnUndeliveredElement(handler, element, context);
                  }
               }
               break;
            }
         } else {
            // Already resumed: the element is dropped without marking the slot cleaned.
            if (state == ChannelConstants.stateResumedSender() || state == ChannelConstants.stateResumedReceiver()) {
               this.clearElement(index);
               if (isReceiver) {
                  function.UnaryFunction handler = this.getChannel().onUndeliveredElement;
                  if (handler != null) {
                     UndeliveredElements.callOnUndeliveredElement(handler, element, context);
                  }
               }
               break;
            }

            // Interrupted states match no exit here, so the loop spins until the state changes;
            // broken, done and cancelled end it, and any other state throws.
            if (state != ChannelConstants.stateInterruptedSend() && state != ChannelConstants.stateInterruptedReceive()) {
               if (state != ChannelConstants.stateBroken() && state != ChannelConstants.stateDone) {
                  if (state == ChannelConstants.stateCancelled()) {
                     break;
                  }

                  throw new IllegalStateException("unexpected state: " + state);
               }
               break;
            }
         }
      }

   }

   public final void onSlotCleaned(int index, boolean receiver) {
      if (receiver) {
         // Global cell number is id * SEGMENT_SIZE + index; with size 32, segment 2 cell 5 gives
         // 69.
         this.getChannel().cleanCell(this.id * ChannelConstants.SEGMENT_SIZE + index);
      }

      this.markSlotCleaned();
   }

   @Override
   public int getSegmentSize() {
      return ChannelConstants.SEGMENT_SIZE;
   }

   public ChannelSegment(long id, ChannelSegment prev, BufferedChannel channel, int pointers) {
      super(id, prev, pointers);
      this.channel = channel;
      // Two slots per cell, one element and one state.
      this.data = new AtomicReferenceArray(ChannelConstants.SEGMENT_SIZE * 2);
   }
}
