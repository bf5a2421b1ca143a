package channels;

/**
 * What a send into a full buffer does: SUSPEND refuses it, DROP_OLDEST makes room for it.
 */
public enum BufferOverflow {
   SUSPEND,
   DROP_OLDEST
}
