package segment;

import async.AsyncContext;
import function.UnaryFunction;

public final class UndeliveredElements {
   private UndeliveredElements() {
   }

   /**
    * Hands an element that no receiver got to the channel's handler.
    */
   public static void callOnUndeliveredElement(UnaryFunction handler, Object element, AsyncContext context) {
      handler.invoke(element);
   }
}
