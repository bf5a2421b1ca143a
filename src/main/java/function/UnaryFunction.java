package function;

/**
 * A function of one argument, such as a channel's onUndeliveredElement handler.
 */
public interface UnaryFunction {
   Object invoke(Object argument);
}
