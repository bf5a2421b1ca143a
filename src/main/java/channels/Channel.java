package channels;

public interface Channel extends ChannelReceiver {
   /**
    * Sends without waiting; false when the channel does not take the element.
    */
   boolean trySend(Object element);

   final class Companion {
      private Companion() {
      }

      /**
       * The buffer size of a BUFFERED (-2) channel.
       */
      public static int getDefaultCapacity() {
         return 64;
      }
   }
}
