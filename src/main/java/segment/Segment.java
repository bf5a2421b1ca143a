package segment;

import async.AsyncContext;

/**
 * A run of cells in a doubly linked list of segments ordered by id. A segment whose cells are all
 * cleaned, and that no pointer holds, leaves the list. The links are guarded by one lock.
 */
public abstract class Segment {
   private static final Object LOCK = new Object();

   public final long id;
   private final int pointers;
   private Segment prev;
   private Segment next;
   private int cleaned;
   private boolean removed;

   protected Segment(long id, Segment prev, int pointers) {
      this.id = id;
      this.pointers = pointers;
      synchronized (LOCK) {
         this.prev = prev;
         if (prev != null) {
            prev.next = this;
         }
      }
   }

   public final Segment getNext() {
      synchronized (LOCK) {
         return this.next;
      }
   }

   public final boolean isRemoved() {
      synchronized (LOCK) {
         return this.removed;
      }
   }

   /**
    * Drops the link to the segments before this one once nothing reads them, so they can be freed.
    */
   public final void cleanPrev() {
      synchronized (LOCK) {
         this.prev = null;
      }
   }

   public final void markSlotCleaned() {
      synchronized (LOCK) {
         if (++this.cleaned < this.getSegmentSize() || this.pointers > 0) {
            return;
         }
         this.removed = true;
         if (this.prev != null) {
            this.prev.next = this.next;
         }
         if (this.next != null) {
            this.next.prev = this.prev;
         }
      }
   }

   public abstract int getSegmentSize();

   public abstract void onCancellation(int index, Throwable cause, AsyncContext context);
}
