/*
 * Builds a channel from a capacity, an overflow policy and an optional undelivered-element
 * handler, picking BufferedChannel or ArrayChannel by capacity and policy. createChannel$default
 * fills in arguments left unset according to a bitmask and then hands off to createChannel.
 */
package channels;

public abstract class ChannelFactoryKt {
   /**
    * Each set bit in mask resets one argument: bit 1 makes capacity 0, bit 2 makes the policy
    * SUSPEND, bit 4 drops the handler. With mask 5 capacity becomes 0 and the handler null, while
    * the passed policy is kept. The trailing handler parameter is not read.
    */
   public static Channel createChannel$default(int capacity, BufferOverflow onBufferOverflow, function.UnaryFunction onUndeliveredElement, int mask, Object handler) {
      if ((mask & 1) != 0) {
         capacity = 0;
      }

      if ((mask & 2) != 0) {
         onBufferOverflow = BufferOverflow.SUSPEND;
      }

      if ((mask & 4) != 0) {
         onUndeliveredElement = null;
      }

      return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
   }

   public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, function.UnaryFunction onUndeliveredElement) {
      Channel channel;
      // Capacities -2, -1, 0 and Integer.MAX_VALUE are special cases and anything else is a plain
      // size. A non-SUSPEND policy with -2 or 0 yields an ArrayChannel of size 1. -1 accepts only
      // SUSPEND and always becomes a size-1 DROP_OLDEST ArrayChannel. MAX_VALUE ignores the
      // policy.
      switch (capacity) {
         case -2:
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
               channel = new BufferedChannel(Channel.Companion.getDefaultCapacity(), onUndeliveredElement);
            } else {
               channel = new ArrayChannel(1, onBufferOverflow, onUndeliveredElement);
            }
            break;
         case -1:
            if (onBufferOverflow != BufferOverflow.SUSPEND) {
               throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            }

            channel = new ArrayChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            break;
         case 0:
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
               channel = new BufferedChannel(0, onUndeliveredElement);
            } else {
               channel = new ArrayChannel(1, onBufferOverflow, onUndeliveredElement);
            }
            break;
         case Integer.MAX_VALUE:
            channel = new BufferedChannel(Integer.MAX_VALUE, onUndeliveredElement);
            break;
         default:
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
               channel = new BufferedChannel(capacity, onUndeliveredElement);
            } else {
               channel = new ArrayChannel(capacity, onBufferOverflow, onUndeliveredElement);
            }
      }

      return channel;
   }
}
