/*
 * Checks channel behavior by its outcomes: the class and capacity each capacity and overflow pair
 * yields, order and refusal at capacity, hand-over to parked receivers, drop-oldest reporting,
 * cancellation and segment removal. The handler appends to undelivered, and JUnit builds a fresh
 * instance per test, so each test starts with an empty list.
 */
package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import async.AsyncCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChannelsTest {
  private final List<Object> undelivered = new ArrayList<>();
  private final function.UnaryFunction handler = element -> undelivered.add(element);

  /** A receiver parked in a cell, keeping what it is handed. */
  private static final class Receiver implements AsyncCallback {
    final List<Object> received = new ArrayList<>();

    @Override
    public void resume(Object value) {
      received.add(value);
    }
  }

  private static int capacity(Channel channel) throws ReflectiveOperationException {
    Field capacity = BufferedChannel.class.getDeclaredField("capacity");
    capacity.setAccessible(true);
    return capacity.getInt(channel);
  }

  /**
   * assertSame on the class rejects subclasses, so an ArrayChannel cannot pass where a plain
   * BufferedChannel is expected.
   */
  private static void assertChannel(Class<?> kind, int capacity, Channel channel) throws ReflectiveOperationException {
    assertSame(kind, channel.getClass());
    assertEquals(capacity, capacity(channel));
  }

  @Test
  public void createChannelMakesTheKindThatItsCapacityAndOverflowName() throws ReflectiveOperationException {
    // -2 means BUFFERED: with SUSPEND it takes the default of 64, with DROP_OLDEST it becomes a
    // one-element ArrayChannel.
    assertChannel(BufferedChannel.class, 64, ChannelFactoryKt.createChannel(-2, BufferOverflow.SUSPEND, null));
    assertChannel(ArrayChannel.class, 1, ChannelFactoryKt.createChannel(-2, BufferOverflow.DROP_OLDEST, null));
    assertChannel(ArrayChannel.class, 1, ChannelFactoryKt.createChannel(-1, BufferOverflow.SUSPEND, null));
    assertChannel(BufferedChannel.class, 0, ChannelFactoryKt.createChannel(0, BufferOverflow.SUSPEND, null));
    assertChannel(ArrayChannel.class, 1, ChannelFactoryKt.createChannel(0, BufferOverflow.DROP_OLDEST, null));
    // An unlimited channel never fills, so DROP_OLDEST still yields a plain BufferedChannel.
    assertChannel(BufferedChannel.class, Integer.MAX_VALUE, ChannelFactoryKt.createChannel(Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST, null));
    assertChannel(BufferedChannel.class, 5, ChannelFactoryKt.createChannel(5, BufferOverflow.SUSPEND, null));
    assertChannel(ArrayChannel.class, 5, ChannelFactoryKt.createChannel(5, BufferOverflow.DROP_OLDEST, null));
    // Mask 3 sets the default bits of the first two parameters, so 7 and DROP_OLDEST are ignored
    // and the defaults give a rendezvous channel.
    assertChannel(BufferedChannel.class, 0, ChannelFactoryKt.createChannel$default(7, BufferOverflow.DROP_OLDEST, handler, 3, null));
    assertSame(handler, ((BufferedChannel) ChannelFactoryKt.createChannel$default(7, null, handler, 3, null)).onUndeliveredElement);
    assertThrows(IllegalArgumentException.class, () -> ChannelFactoryKt.createChannel(-1, BufferOverflow.DROP_OLDEST, null));
  }

  @Test
  public void bufferedElementsComeOutInOrderUpToTheCapacity() {
    Channel channel = ChannelFactoryKt.createChannel(40, BufferOverflow.SUSPEND, null);
    for (int i = 0; i < 40; i++) {
      assertTrue(channel.trySend(i));
    }
    // With 40 stored, sendIndex minus receiveIndex is 40, which reaches the capacity, so the 41st
    // send is refused.
    assertFalse(channel.trySend(40));
    for (int i = 0; i < 40; i++) {
      assertEquals(i, channel.tryReceive());
    }
    assertSame(ChannelConstants.stateBroken(), channel.tryReceive());
    Channel unlimited = ChannelFactoryKt.createChannel(Integer.MAX_VALUE, BufferOverflow.SUSPEND, null);
    for (int i = 0; i < 1000; i++) {
      assertTrue(unlimited.trySend(i));
    }
    // An element is waiting, so receiveSuspend returns it at once instead of parking the receiver.
    assertEquals(0, unlimited.receiveSuspend(new Receiver()));
  }

  @Test
  public void rendezvousHandsOverToAParkedReceiverAndRefusesWithNone() {
    Channel channel = ChannelFactoryKt.createChannel(0, BufferOverflow.SUSPEND, null);
    // Both indices are 0 and the capacity is 0, so with no parked receiver the send is refused.
    assertFalse(channel.trySend("lost"));
    Receiver first = new Receiver();
    Receiver second = new Receiver();
    assertSame(ChannelConstants.suspended(), channel.receiveSuspend(first));
    assertSame(ChannelConstants.suspended(), channel.receiveSuspend(second));
    assertTrue(channel.trySend("a"));
    assertTrue(channel.trySend("b"));
    // sendIndex has caught up with receiveIndex at 2, and a rendezvous channel stores nothing, so
    // the third send fails.
    assertFalse(channel.trySend("c"));
    assertEquals(Arrays.asList("a"), first.received);
    assertEquals(Arrays.asList("b"), second.received);
  }

  @Test
  public void dropOldestHandsTheDroppedElementToTheHandler() {
    // -1 acts as a one-element buffer that drops the oldest: b pushes a out to the handler, then c
    // pushes b out.
    Channel conflated = ChannelFactoryKt.createChannel(-1, BufferOverflow.SUSPEND, handler);
    for (String element : new String[] {"a", "b", "c"}) {
      assertTrue(conflated.trySend(element));
    }
    assertEquals("c", conflated.tryReceive());
    assertEquals(Arrays.asList("a", "b"), undelivered);
  }

  @Test
  public void cancellingAParkedPartyCleansItsCellOrCallsTheHandler() {
    BufferedChannel channel = (BufferedChannel) ChannelFactoryKt.createChannel(1, BufferOverflow.SUSPEND, handler);
    // 34 send-and-receive pairs leave both indices at 34, so the next receiver parks in segment 1
    // at cell 2.
    for (int i = 0; i < ChannelConstants.SEGMENT_SIZE + 2; i++) {
      channel.trySend(i);
      channel.tryReceive();
    }
    Receiver cancelled = new Receiver();
    channel.receiveSuspend(cancelled);
    // a segment standing for the channel's segment 1, where the receiver parked in cell 2
    ChannelSegment segment = new ChannelSegment(1, null, channel, 0);
    segment.setState(2, cancelled);
    segment.onCancellation(2, null, null);
    assertSame(ChannelConstants.stateResumedReceiver(), segment.getState(2));
    // the channel's own cell was cleaned: a send passes it by and a receive takes the element
    assertTrue(channel.trySend("after"));
    assertEquals("after", channel.tryReceive());
    assertTrue(cancelled.received.isEmpty());
    assertTrue(undelivered.isEmpty());

    segment.storeElement(3, "kept");
    segment.setState(3, new Receiver());
    // Global index 35 maps to cell 35 % 32 = 3; the element stored there is expected to reach the
    // handler and be cleared.
    segment.onCancellation(ChannelConstants.SEGMENT_SIZE + 3, null, null);
    assertSame(ChannelConstants.stateResumedSender(), segment.getState(3));
    assertEquals(Arrays.asList("kept"), undelivered);
    assertEquals(null, segment.getElement(3));
    // Cell 4 holds no parked party, and cancelling it is expected to throw.
    assertThrows(IllegalStateException.class, () -> segment.onCancellation(4, null, null));
  }

  @Test
  public void aSegmentWhoseCellsAreAllCleanedLeavesTheList() {
    BufferedChannel channel = new BufferedChannel(0, null);
    ChannelSegment first = new ChannelSegment(0, null, channel, 0);
    ChannelSegment cleaned = new ChannelSegment(1, first, channel, 0);
    ChannelSegment last = new ChannelSegment(2, cleaned, channel, 0);
    // 31 cleanings keep the count below the segment size of 32, so the segment stays linked.
    for (int i = 0; i < ChannelConstants.SEGMENT_SIZE - 1; i++) {
      cleaned.markSlotCleaned();
    }
    assertSame(cleaned, first.getNext());
    // The 32nd cleaning, with no pointers held, marks it removed and links first straight to last.
    cleaned.markSlotCleaned();
    assertTrue(cleaned.isRemoved());
    assertSame(last, first.getNext());
  }
}
