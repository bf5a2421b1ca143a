/*
 * Fails with NullPointerException on null; BufferedChannel.trySend uses it to refuse null
 * elements.
 */
package checks;

public final class Checks {
   private Checks() {
   }

   public static void checkNotNull(Object value) {
      if (value == null) {
         throw new NullPointerException();
      }
   }
}
