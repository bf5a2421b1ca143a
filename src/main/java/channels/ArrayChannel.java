package channels;

import segment.UndeliveredElements;

/**
 * A buffered channel that takes every send: into a full buffer, DROP_OLDEST drops the oldest
 * element and hands it to onUndeliveredElement.
 */
public class ArrayChannel extends BufferedChannel {
   private final BufferOverflow onBufferOverflow;

   public ArrayChannel(int capacity, BufferOverflow onBufferOverflow, function.UnaryFunction onUndeliveredElement) {
      super(capacity, onUndeliveredElement);
      this.onBufferOverflow = onBufferOverflow;
   }

   @Override
   public boolean trySend(Object element) {
      while (!super.trySend(element)) {
         if (this.onBufferOverflow != BufferOverflow.DROP_OLDEST) {
            return false;
         }
         Object oldest = this.tryReceive();
         if (oldest != ChannelConstants.stateBroken() && this.onUndeliveredElement != null) {
            UndeliveredElements.callOnUndeliveredElement(this.onUndeliveredElement, oldest, null);
         }
      }
      return true;
   }
}
