package channels;

/**
 * The cell size of a segment and the markers that channel cells hold as their states.
 */
public final class ChannelConstants {
   public static final int SEGMENT_SIZE = 32;

   /** A receiver took the element that waited in the cell. */
   public static final Object stateDone = marker("DONE");

   private static final Object RESUMED_SENDER = marker("RESUMED_SENDER");
   private static final Object RESUMED_RECEIVER = marker("RESUMED_RECEIVER");
   private static final Object INTERRUPTED_SEND = marker("INTERRUPTED_SEND");
   private static final Object INTERRUPTED_RECEIVE = marker("INTERRUPTED_RECEIVE");
   private static final Object BROKEN = marker("BROKEN");
   private static final Object CANCELLED = marker("CANCELLED");
   private static final Object SUSPENDED = marker("SUSPENDED");

   private ChannelConstants() {
   }

   private static Object marker(String name) {
      return new Object() {
         @Override
         public String toString() {
            return name;
         }
      };
   }

   public static Object stateResumedSender() {
      return RESUMED_SENDER;
   }

   /** A sender handed its element to the receiver parked in the cell. */
   public static Object stateResumedReceiver() {
      return RESUMED_RECEIVER;
   }

   public static Object stateInterruptedSend() {
      return INTERRUPTED_SEND;
   }

   public static Object stateInterruptedReceive() {
      return INTERRUPTED_RECEIVE;
   }

   /** What tryReceive answers when no element was there. */
   public static Object stateBroken() {
      return BROKEN;
   }

   /** A cell that cleanCell took out: sends and receives pass it by. */
   public static Object stateCancelled() {
      return CANCELLED;
   }

   /** What receiveSuspend answers when it parked its callback. */
   public static Object suspended() {
      return SUSPENDED;
   }
}
