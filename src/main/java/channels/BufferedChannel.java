package channels;

import async.AsyncCallback;
import checks.Checks;

/**
 * A channel whose cells lie in ChannelSegments: cell n in segment n / SEGMENT_SIZE at index
 * n % SEGMENT_SIZE. Senders and receivers each take the cells in order. A cell in which a sent
 * element waits keeps a null state; a receiver that finds no element parks its callback as the
 * state of the next receive cell, and the send that reaches that cell hands the element to it.
 */
public class BufferedChannel implements Channel {
   public final function.UnaryFunction onUndeliveredElement;
   private final int capacity;
   private ChannelSegment head;
   private long sendIndex;
   private long receiveIndex;

   public BufferedChannel(int capacity, function.UnaryFunction onUndeliveredElement) {
      if (capacity < 0) {
         throw new IllegalArgumentException("Invalid channel capacity: " + capacity + ", should be >=0");
      }
      this.capacity = capacity;
      this.onUndeliveredElement = onUndeliveredElement;
   }

   /**
    * A rendezvous channel (capacity 0) hands over only to a parked receiver; a buffered one keeps
    * up to capacity elements; an UNLIMITED one (Integer.MAX_VALUE) keeps every element.
    */
   @Override
   public boolean trySend(Object element) {
      Checks.checkNotNull(element);
      AsyncCallback receiver = null;
      synchronized (this) {
         while (receiver == null && this.sendIndex < this.receiveIndex) {
            long cell = this.sendIndex++;
            ChannelSegment segment = this.segment(cell);
            int index = (int) (cell % ChannelConstants.SEGMENT_SIZE);
            // cells of cancelled receivers are passed by
            if (segment != null && segment.getState(index) instanceof AsyncCallback) {
               receiver = (AsyncCallback) segment.getState(index);
               segment.setState(index, ChannelConstants.stateResumedReceiver());
            }
         }
         if (receiver == null) {
            if (this.capacity != Integer.MAX_VALUE && this.sendIndex - this.receiveIndex >= this.capacity) {
               return false;
            }
            long cell = this.sendIndex++;
            this.segment(cell).storeElement((int) (cell % ChannelConstants.SEGMENT_SIZE), element);
            return true;
         }
      }
      receiver.resume(element);
      return true;
   }

   @Override
   public Object tryReceive() {
      return this.receive(null);
   }

   @Override
   public Object receiveSuspend(async.AsyncCallback callback) {
      return this.receive(callback);
   }

   /**
    * The oldest element; or, with none there, stateBroken without a callback, or the callback
    * parked and suspended.
    */
   private synchronized Object receive(AsyncCallback callback) {
      while (this.receiveIndex < this.sendIndex) {
         long cell = this.receiveIndex++;
         ChannelSegment segment = this.segment(cell);
         int index = (int) (cell % ChannelConstants.SEGMENT_SIZE);
         if (segment != null && segment.getState(index) == null) {
            segment.setState(index, ChannelConstants.stateDone);
            return segment.getAndClearElement(index);
         }
      }
      if (callback == null) {
         return ChannelConstants.stateBroken();
      }
      long cell = this.receiveIndex++;
      this.segment(cell).setState((int) (cell % ChannelConstants.SEGMENT_SIZE), callback);
      return ChannelConstants.suspended();
   }

   /**
    * The cell counts as cancelled: sends and receives pass it by.
    */
   public synchronized void cleanCell(long globalIndex) {
      ChannelSegment segment = this.segment(globalIndex);
      if (segment != null) {
         segment.setState((int) (globalIndex % ChannelConstants.SEGMENT_SIZE), ChannelConstants.stateCancelled());
      }
   }

   /**
    * The segment of a cell, made when the cell is first reached; null when the segment has left
    * the list, all its cells being cleaned. Segments that both senders and receivers have passed
    * are let go.
    */
   private ChannelSegment segment(long cell) {
      long id = cell / ChannelConstants.SEGMENT_SIZE;
      long passed = Math.min(cell, Math.min(this.sendIndex, this.receiveIndex)) / ChannelConstants.SEGMENT_SIZE;
      while (this.head != null && (this.head.isRemoved() || this.head.id < passed)) {
         this.head = (ChannelSegment) this.head.getNext();
         if (this.head != null) {
            this.head.cleanPrev();
         }
      }
      if (this.head == null) {
         this.head = new ChannelSegment(id, null, this, 0);
         return this.head;
      }
      ChannelSegment segment = this.head;
      while (segment.id < id) {
         ChannelSegment next = (ChannelSegment) segment.getNext();
         segment = next != null ? next : new ChannelSegment(id, segment, this, 0);
      }
      return segment.id == id ? segment : null;
   }
}
